package com.zalvabex.settings;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elio.lock.screen.R;
import com.squareup.picasso.Picasso;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.permission.PermissionRequester;
import com.zalvabex.permission.PermissionType;
import com.zalvabex.util.WallpaperBlur;

/**
 * Picks the wallpaper of the lock screen from the images on the device. The picked image is
 * stored as the wallpaper image at once; its blurred copy, shown behind the PIN page, is written
 * to external storage by WallpaperBlur, which needs the storage permission first.
 */
public class WallpaperSourceSettingsActivity extends AppCompatActivity implements View.OnClickListener,
        PermissionRequester.PermissionCallback {

    private static final int pickImageRequestCode = 2301;

    private ImageView wallpaperPreview;
    private View pickButton;
    private PermissionRequester permissionHelper;

    /**
     * The picked image whose blurred copy waits for the storage permission.
     */
    private String pendingBlurUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_source);

        permissionHelper = new PermissionRequester.Builder(this).setCallback(this).build();
        wallpaperPreview = findViewById(R.id.wallpaper_preview);
        pickButton = findViewById(R.id.wallpaper_pick_button);
        pickButton.setOnClickListener(this);
        showWallpaper();
    }

    private void showWallpaper() {
        Picasso.with(this).load(Uri.parse(LockPreferences.getWallpaperImage(this))).fit().centerCrop().into(wallpaperPreview);
    }

    @Override
    public void onClick(View view) {
        if (view == pickButton) {
            pickImage();
        }
    }

    /**
     * Asks for an image through ACTION_GET_CONTENT.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, pickImageRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            onImagePicked(data);
        }
    }

    private void onImagePicked(Intent data) {
        Uri imageUri = data.getData();
        // The lock screen reads the image later from another screen; a document that grants lasting
        // access keeps it readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            try {
                getContentResolver().takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        LockPreferences.setWallpaperImage(this, imageUri.toString());
        showWallpaper();
        saveBlurredWallpaper(imageUri.toString());
    }

    /**
     * Saves the blurred copy now when the storage permission is held, or once it is granted.
     */
    private void saveBlurredWallpaper(String imageUri) {
        pendingBlurUri = imageUri;
        if (permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionType.WALLPAPER)) {
            WallpaperBlur.saveBlurredWallpaper(getApplicationContext(), imageUri);
            pendingBlurUri = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String[] permissions, PermissionType permissionType) {
        if (permissionType == PermissionType.WALLPAPER && pendingBlurUri != null) {
            WallpaperBlur.saveBlurredWallpaper(getApplicationContext(), pendingBlurUri);
            pendingBlurUri = null;
        }
    }

    @Override
    public void onPermissionDenied(String[] permissions, PermissionType permissionType) {
        if (permissionType == PermissionType.WALLPAPER) {
            pendingBlurUri = null;
            Toast.makeText(this, R.string.settings_wallpaper_blur_denied, Toast.LENGTH_LONG).show();
        }
    }
}
