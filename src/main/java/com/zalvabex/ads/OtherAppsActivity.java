/*
 * Full-screen activity that pages through promotional images of other apps and opens the store
 * page for the app on screen. A background task first fetches a JSON config whose "img" and "url"
 * fields hold '::'-separated image and link lists, downloads images 0 to lastIndex, and then
 * builds the pager adapter. Later images load one at a time as the user settles on the last loaded
 * page. The select button opens the link at the pager's current index, and failures in the config
 * fetch or the first image loads show a connection toast and finish the activity.
 */
package com.zalvabex.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elio.lock.screen.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class OtherAppsActivity extends Activity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor prefEditor;
    /**
     * Shared with ImagePagerAdapter, which reads it by reference, so appended images become pages
     * after a notify.
     */
    List<Drawable> images;
    /**
     * Highest index that the first run loads; with 1, images 0 and 1 load before the adapter is
     * created.
     */
    int lastIndex = 1;

    private TextView selectButton;
    /**
     * Index of the last downloaded image; 0 also means that nothing has loaded yet, which sends
     * doInBackground down the initial fetch path.
     */
    int loadedIndex = 0;
    ImageLoadTask imageLoadTask;
    ImagePagerAdapter adapter;
    String imagesString = "";
    String urlsString = "";
    /**
     * Filled by fetchConfig; both arrays stay null if the fetch returns no JSON.
     */
    String[] imageUrls = null;
    String[] linkUrls = null;
    private ProgressDialog progress;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = new ArrayList<Drawable>();
        progress = new ProgressDialog(this, R.style.DialogTheme);
        progress.setTitle(R.string.wait_message);
        progress.setMessage(getResources().getString(R.string.loading_message));
        imageLoadTask = new ImageLoadTask(this);
        setProgressBarIndeterminateVisibility(true);
        // The first task starts before setContentView. pager is assigned later in this method and
        // read only in onPostExecute, which runs on the UI thread after onCreate returns.
        imageLoadTask.execute("");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_fullscreen_interstitial);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefEditor = preferences.edit();
        pager = findViewById(R.id.dialog_android_pager);
        selectButton = findViewById(R.id.dialog_android_btn_select);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Load the next image when settling on the last loaded page
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // Example: with images 0 and 1 loaded, loadedIndex is 1, so settling on page 1
                    // fetches image 2.
                    if (loadedIndex == OtherAppsActivity.this.pager.getCurrentItem()) {
                        loadNextImage();
                    }
                }
            }
        });
    }

    /**
     * Tries the Play Store app's market link first and falls back to the web store page when no
     * activity handles that link.
     */
    public void openApp(String packageName) {

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(i);
        }
    }


    @SuppressLint("NewApi")
    private void fetchConfig() {
        try {
            // Replaces the calling thread's StrictMode policy with one that allows every
            // operation, including network access.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // The system property "otherapps.url" can point the promo list at another server.
            JSONObject jsonObject = RemoteJsonLoader.fetchJson(System.getProperty("otherapps.url", "https://promo.example/inzynierka/selfpromo/interstitiallockers.php"));
            if (jsonObject != null) {
                try {
                    imagesString = jsonObject.getString("img");
                    urlsString = jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: "a::b::c" splits into three entries; images and links pair up by index,
                // so both lists need the same order.
                imageUrls = imagesString.split("::");
                linkUrls = urlsString.split("::");
            }

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Problem with Internet connection", Toast.LENGTH_LONG).show();
                }
            });
            com.debug.log.Logger.logCall();
            OtherAppsActivity.this.finish();
        }
    }

    /**
     * Creates a new task on each call, because an AsyncTask instance can execute only once.
     */
    void loadNextImage() {
        setProgressBarIndeterminateVisibility(true);
        imageLoadTask = new ImageLoadTask(OtherAppsActivity.this);
        imageLoadTask.execute("");
    }

    class ImageLoadTask extends AsyncTask<String, String, String> {

        Context context;
        /** Images of a later run; added to images on the UI thread, as the adapter reads that list. */
        final List<Drawable> loaded = new ArrayList<Drawable>();

        public ImageLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (progress != null) {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The first run fetches the config and downloads images 0 to lastIndex straight into
            // images; later runs download only the next image, into this task's own loaded list.
            if (loadedIndex == 0) {
                fetchConfig();

                for (int i = 0; i <= lastIndex; i++) {
                    try {
                        // Casts the URL content to a stream and decodes it; loadedIndex advances
                        // only after an image is added.
                        InputStream inputStream = (InputStream) new URL(OtherAppsActivity.this.imageUrls[i]).getContent();
                        images.add(Drawable.createFromStream(inputStream, null));
                        loadedIndex = i;
                        inputStream.close();

                    } catch (Exception e) {
                        com.debug.log.Logger.logCall();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Problem with Internet connection", Toast.LENGTH_LONG).show();
                            }
                        });
                        OtherAppsActivity.this.finish();
                    }
                }
            } else if (loadedIndex + 1 < imageUrls.length) {
                try {
                    InputStream inputStream = (InputStream) new URL(OtherAppsActivity.this.imageUrls[loadedIndex + 1]).getContent();
                    loaded.add(Drawable.createFromStream(inputStream, null));
                    loadedIndex++;
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("OtherLockers", "doInBackground: " + e.getMessage());
                    OtherAppsActivity.this.finish();
                }
            }

            return "0";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // loaded is empty after the first run, since that run adds straight to images.
                images.addAll(loaded);
                setProgressBarIndeterminateVisibility(false);
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Log.e("Loaded", Integer.toString(loadedIndex));
                // The adapter is built only when the first run has reached lastIndex; later runs
                // just notify it of the appended image. If the first run stops short, adapter is
                // still null here, and the exception that follows is handled by the general catch
                // below, which shows the toast and finishes.
                if (loadedIndex == lastIndex) {
                    Log.e("OtherLockers", "onPostExecute: ");
                    adapter = new ImagePagerAdapter(OtherAppsActivity.this.getBaseContext(), images);
                    pager.setAdapter(adapter);
                }
                com.debug.log.Logger.logCall();
                adapter.notifyDataSetChanged();
            } catch (IllegalArgumentException e) {
                com.debug.log.Logger.logCall();
                Log.e("OtherLockers", "onPostExecute: " + e.getMessage());
                OtherAppsActivity.this.finish();
            } catch (Exception e) {
                com.debug.log.Logger.logCall();
                Log.e("OtherLockers", "onPostExecute: " + e.getMessage());
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Problem with Internet connection", Toast.LENGTH_LONG).show();
                    }
                });
                OtherAppsActivity.this.finish();
            }
            // The listener is set again after each load; it indexes linkUrls by the current page,
            // so the list needs at least as many entries as there are images shown.
            if (linkUrls != null && pager != null && linkUrls.length != 0) {
                selectButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openApp(linkUrls[pager.getCurrentItem()]);
                    }
                });
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses and drops the dialog, so later onPreExecute and onPostExecute calls skip it
        // through their null checks.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }
}
