package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.qmdeve.liquidglass.widget.LiquidGlassView;
import com.renroza.liquidglass.widgets.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.DispatchRunnable3;
import unnamed.EventRouter;
import unnamed.TaskRunner2;
import unnamed.WallpaperSaveTask;

/**
 * One wallpaper of the main screen's wallpapers tab, full screen. It is started with the
 * "wallpaper_url" and "wallpaper_name" extras (ClickDispatcher kind 13). The image loads with
 * Glide; once it shows, DispatchRunnable3 kind 26 reveals the buttons. The back, download and
 * set buttons sit on liquid glass that renders the content layout behind them (TaskRunner2 kind
 * 24). Download saves the image under Pictures/Wallpapers (WallpaperSaveTask); below Android 10 it
 * asks for the storage permission first, and the answer comes back through EventRouter. Set as
 * wallpaper puts the image on the home and lock screens.
 */
public class WallpaperDetailActivity extends BaseActivity {
    /** Read by TaskRunner2 and EventRouter; it carries no state. */
    public static final int NO_FLAGS = 0;
    /** Read by DispatchRunnable3; it carries no state. */
    public static final int DEFAULT_VALUE = 0;

    private static final String TAG = "WallpaperDetail";

    public String wallpaperUrl;
    public String wallpaperName;
    /** The loaded image; null until Glide delivers it. */
    public Bitmap wallpaperBitmap;
    /** The view group the glass renders. */
    public ViewGroup contentLayout;
    public ImageView wallpaperImage;
    public ProgressBar progressBar;
    public View buttonBar;
    public View downloadButton;
    public View setButton;
    public LiquidGlassView downloadGlass;
    public LiquidGlassView setGlass;
    public LiquidGlassView backGlass;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The storage permission request of the download below Android 10 (EventRouter kind 4). */
    @SuppressWarnings("unchecked")
    public final ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new EventRouter(4, this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_detail);
        wallpaperUrl = getIntent().getStringExtra("wallpaper_url");
        wallpaperName = getIntent().getStringExtra("wallpaper_name");

        contentLayout = findViewById(R.id.wallpaper_detail_content);
        wallpaperImage = findViewById(R.id.wallpaper_detail_image);
        progressBar = findViewById(R.id.wallpaper_detail_progress);
        buttonBar = findViewById(R.id.wallpaper_detail_buttons);
        downloadButton = findViewById(R.id.wallpaper_detail_download);
        setButton = findViewById(R.id.wallpaper_detail_set);
        downloadGlass = findViewById(R.id.wallpaper_detail_download_glass);
        setGlass = findViewById(R.id.wallpaper_detail_set_glass);
        backGlass = findViewById(R.id.wallpaper_detail_back_glass);
        TextView name = findViewById(R.id.wallpaper_detail_name);
        name.setText(wallpaperName);

        setUpGlass(backGlass, 24f);
        setUpGlass(downloadGlass, 28f);
        setUpGlass(setGlass, 28f);

        findViewById(R.id.wallpaper_detail_back).setOnClickListener(v -> finish());
        downloadButton.setOnClickListener(v -> requestDownload());
        setButton.setOnClickListener(v -> setAsWallpaper());

        // Runs after the first layout, when the buttons have their size.
        contentLayout.post(new TaskRunner2(24, this, contentLayout));
        loadWallpaper();
    }

    private void setUpGlass(LiquidGlassView glass, float cornerDp) {
        glass.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerDp,
                getResources().getDisplayMetrics()));
        glass.setBlurRadius(15f);
        glass.setDispersion(0.3f);
    }

    private void loadWallpaper() {
        Glide.with(this).asBitmap().load(wallpaperUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                wallpaperBitmap = resource;
                wallpaperImage.setImageBitmap(resource);
                progressBar.setVisibility(View.GONE);
                wallpaperImage.post(new DispatchRunnable3(26, WallpaperDetailActivity.this));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                showErrorSnackbar(getString(R.string.wallpaper_detail_load_failed));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Glide takes the bitmap back; it must not be shown or saved any more.
                wallpaperBitmap = null;
                wallpaperImage.setImageDrawable(placeholder);
            }
        });
    }

    /**
     * The wallpaper is shown: the buttons fade in and can be used, and the glass is pointed at the
     * content again so it renders the image.
     */
    public final void revealContent() {
        downloadButton.setEnabled(true);
        setButton.setEnabled(true);
        buttonBar.animate().alpha(1f).setDuration(300L).start();
        contentLayout.post(new TaskRunner2(24, this, contentLayout));
    }

    /** Below Android 10, writing to the public Pictures folder needs the storage permission. */
    private void requestDownload() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        downloadWallpaper();
    }

    /**
     * Saves the shown wallpaper in the background; WallpaperSaveTask hides the progress, enables
     * the button again and reports the result.
     */
    public final void downloadWallpaper() {
        Bitmap bitmap = wallpaperBitmap;
        if (bitmap == null) {
            showErrorSnackbar(getString(R.string.wallpaper_detail_loading));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        downloadButton.setEnabled(false);
        new WallpaperSaveTask(this, bitmap).execute();
    }

    /** Puts the shown wallpaper on the home and lock screens, off the main thread. */
    private void setAsWallpaper() {
        Bitmap bitmap = wallpaperBitmap;
        if (bitmap == null) {
            showErrorSnackbar(getString(R.string.wallpaper_detail_loading));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        setButton.setEnabled(false);
        executor.execute(() -> {
            boolean done;
            try {
                WallpaperManager.getInstance(this).setBitmap(bitmap);
                done = true;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not set the wallpaper", e);
                done = false;
            }
            boolean success = done;
            runOnUiThread(() -> {
                if (isDestroyed()) return;
                progressBar.setVisibility(View.GONE);
                setButton.setEnabled(true);
                if (success) {
                    showSnackbar(this, getString(R.string.wallpaper_detail_set_done));
                } else {
                    showErrorSnackbar(getString(R.string.wallpaper_detail_set_failed));
                }
            });
        });
    }

    /** A short message above the buttons. */
    public static void showSnackbar(WallpaperDetailActivity activity, String message) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.wallpaper_detail_root), message, Snackbar.LENGTH_SHORT);
        snackbar.setAnchorView(activity.buttonBar);
        snackbar.show();
    }

    /** A failure, shown longer and in red. */
    public final void showErrorSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.wallpaper_detail_root), message, Snackbar.LENGTH_LONG);
        snackbar.setAnchorView(buttonBar);
        snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.wallpaper_detail_error));
        snackbar.show();
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
