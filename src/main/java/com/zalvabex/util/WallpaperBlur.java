/*
 * Makes a blurred copy of a wallpaper on a background thread and records where it is stored. The
 * image at a content URI is decoded at a quarter of each dimension, blurred with a RenderScript
 * intrinsic at radius 25 on API 18 and up, and written as PNG data to blurred.jpg in the ioslock
 * folder on external storage. After writing, the file URI is saved through LockPreferences and
 * Picasso's cache entry for it is dropped. The output path is fixed, so every run replaces the
 * previous result.
 */
package com.zalvabex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.talvelor.library.util.LockPreferences;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperBlur {

    public static void saveBlurredWallpaper(Context context, String uri) {
        // Each call starts a separate task; tasks running at the same time all write the same
        // file.
        new BlurSaveTask(context, uri).execute();
    }

    public static class BlurSaveTask extends AsyncTask<Void, Void, Void> {

        private final Context context;
        private final String imageUri;


        public BlurSaveTask(Context c, String imageUri) {
            context = c;
            this.imageUri = imageUri;
        }

        /**
         * Returns null on every path. Its steps run in a fixed order: prepare the folder and open
         * the output, decode, blur, write, then publish the URI.
         */
        protected Void saveBlurred(Void... params) {
            String outputPath = Environment.getExternalStorageDirectory().toString();

            File f = new File(Environment.getExternalStorageDirectory() + "/ioslock");

            // mkdir creates only this last folder level, which is enough because the external
            // storage root already exists.
            if (!f.exists()) {
                f.mkdir();
            }

            File file = new File(outputPath + "/ioslock", "blurred.jpg");
            FileOutputStream outStream = null;
            try {
                // The old file is removed before the new stream is opened, so from here on the
                // previous blurred image is gone even if a later step fails.
                if (file.exists()) {
                    file.delete();
                }
                outStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the output cannot be opened, the task stops before the preference or cache is
                // touched.
                return null;
            }


            try {
                // 1. Decode image
                Bitmap image = null;
                try {
                    image = decodeSampledBitmap(Uri.parse(imageUri), context);
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                }
                // A failed decode returns here, but the finally block still closes the stream, so
                // an empty file is left and the preference keeps its old value.
                if (image == null) {
                    return null;
                }

                // 2. Blur image
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    image = blurBitmap(image, 25.0f, context);
                }
                // 3. Save Image
                image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            } finally {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // This is reached only after a successful decode, so the saved URI always points at a
            // written image.
            Uri blurredUri = Uri.fromFile(file);
            LockPreferences.setBlurredWallpaperImage(context, blurredUri.toString());
            // The path never changes between runs, so Picasso would otherwise keep serving the
            // cached old bitmap for this URI.
            Picasso.with(context).invalidate(blurredUri);

            Log.e("PATH", "PATH: " + file.getAbsolutePath());


            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveBlurred(params);
        }

        // Reads the bounds first, then decodes the image downsampled by 4
        private Bitmap decodeSampledBitmap(Uri uri, Context context) throws IOException {
            // Each pass opens its own stream because a decode consumes the stream it reads.
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            boundsOptions.inDither = true;
            boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 quarters each side, so 1080x1920 decodes as 270x480, about one
            // sixteenth of the pixels.
            options.inSampleSize = 4;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        }
    }

    /**
     * Returns a new bitmap of the same size and leaves the input unchanged. The intrinsic accepts
     * radii above 0 and up to 25, so 25 is the strongest blur available.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float radius, Context context) {
        RenderScript rs = RenderScript.create(context);
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // U8_4 matches four 8-bit channels per pixel, the ARGB_8888 layout used by both the
        // decoded input and the output.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blur writes into the allocation, so the result must be copied back into the Java
        // bitmap before it can be used.
        tmpOut.copyTo(outBitmap);
        // Releases the RenderScript context created for this call; a new one is made on each call.
        rs.destroy();
        return outBitmap;
    }
}
