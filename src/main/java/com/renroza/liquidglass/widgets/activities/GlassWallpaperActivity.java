package com.renroza.liquidglass.widgets.activities;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.BaseActivity;
import unnamed.DataCallbackTask;
import unnamed.ViewModelFactory;
import unnamed.WallpaperAdapter;
import unnamed.WallpaperClickListener;
import unnamed.WallpaperResultHandler;
import unnamed.WallpaperViewModel;
import unnamed.WidgetPlacementTracker;

/**
 * The glass wallpaper screen. The photo under the glass comes from the gallery or from a template
 * of the wallpaper API (tapped in the grid, downloaded, then loaded like a picked photo). A chosen
 * photo is copied into the app's files and saved as "photo_uri" in the wallpaper engine's
 * preferences; "photo_rev" is bumped so a running engine reloads it. When the app's live
 * wallpaper is not set yet, the system's live-wallpaper preview (the "peek") is opened for it;
 * coming back from it with RESULT_OK turns dynamic glass on. With the "guided_setup" extra the
 * screen says what to do and closes once the wallpaper is set.
 */
public class GlassWallpaperActivity extends BaseActivity {
    /** The read permission for picked images on this Android version. */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{"android.permission.READ_MEDIA_IMAGES"}
            : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    /** The same permissions, as other screens name them. */
    public static final String[] ENTRIES = PERMISSIONS;
    public static final String[] NAMES = PERMISSIONS;
    public static final String[] DEFAULT_VALUE = PERMISSIONS;

    private static final String WALLPAPER_SERVICE = "com.renroza.liquidglass.widgets.wallpaper.GlassWallpaperService";
    private static final String TAG = "GlassWallpaperActivity";

    /** The views the wallpaper list updates. */
    public static final class Binding {
        public View wallpaperList;
        public View emptyView;
    }

    public final Binding binding = new Binding();
    public WallpaperAdapter wallpaperAdapter;
    public boolean guidedSetup;
    /** Set when the picker was opened on the way to the wallpaper; a cancelled pick reapplies. */
    public boolean pickerPending;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final ActivityResultLauncher<String> imagePicker = registerForActivityResult(
            (ActivityResultContract) new ActivityResultContracts.GetContent(), new WallpaperResultHandler(this, 0));
    /** The same picker, reopened when the live-wallpaper preview was left without setting it. */
    public final ActivityResultLauncher<String> photoPickerLauncher = imagePicker;
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final ActivityResultLauncher<Intent> peekLauncher = registerForActivityResult(
            (ActivityResultContract) new ActivityResultContracts.StartActivityForResult(), new WallpaperResultHandler(this, 1));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_wallpaper);
        guidedSetup = getIntent().getBooleanExtra("guided_setup", false);

        TextView hint = findViewById(R.id.glass_wallpaper_hint);
        hint.setText(guidedSetup ? R.string.glass_wallpaper_guided_hint : R.string.glass_wallpaper_hint);
        findViewById(R.id.glass_wallpaper_pick_photo).setOnClickListener(new WallpaperClickListener(this, 0));
        findViewById(R.id.glass_wallpaper_set).setOnClickListener(new WallpaperClickListener(this, 1));
        findViewById(R.id.glass_wallpaper_redetect).setOnClickListener(new WallpaperClickListener(this, 2));

        RecyclerView list = findViewById(R.id.glass_wallpaper_list);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        wallpaperAdapter = new WallpaperAdapter(this);
        list.setAdapter(wallpaperAdapter);
        binding.wallpaperList = list;
        binding.emptyView = findViewById(R.id.glass_wallpaper_empty);

        WallpaperViewModel viewModel = new ViewModelProvider(this, new ViewModelFactory(0, this)).get(WallpaperViewModel.class);
        viewModel.wallpapers.observe(this, new DataCallbackTask(0, this, wallpaperAdapter));
    }

    /** Whether the system's live wallpaper is this app's. Any failure counts as "not ours". */
    public final boolean isOurWallpaperActive() {
        try {
            WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();
            return info != null && getPackageName().equals(info.getPackageName());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Sets the glass wallpaper: without a saved photo the picker opens first; otherwise the
     * live-wallpaper preview opens, or, when ours is already set, the photo is applied.
     */
    public final void pickWallpaper() {
        if (savedPhoto() == null) {
            pickerPending = true;
            imagePicker.launch("image/*");
            return;
        }
        if (isOurWallpaperActive()) {
            applySavedPhoto();
            return;
        }
        Intent peek = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getPackageName(), WALLPAPER_SERVICE));
        try {
            peekLauncher.launch(peek);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.glass_wallpaper_peek_failed, Toast.LENGTH_LONG).show();
        }
    }

    /** A photo picked from the gallery. */
    public final void onPhotoPicked(Uri uri) {
        pickerPending = false;
        loadImage(uri);
    }

    /**
     * Copies the image into the app's files (so the live wallpaper can read it later), saves it
     * as the glass photo and goes on to the wallpaper.
     */
    public final void loadImage(Uri uri) {
        File target = new File(getFilesDir(), "glass_wallpaper_photo.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("No data for " + uri);
            }
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Could not read the photo " + uri, e);
            Toast.makeText(this, R.string.glass_wallpaper_photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences prefs = WidgetPlacementTracker.getPrefs(this);
        prefs.edit().putString("photo_uri", Uri.fromFile(target).toString()).apply();
        pickWallpaper();
    }

    /** The live-wallpaper preview came back with the wallpaper set: dynamic glass is on. */
    public final void onPeekSucceeded() {
        GlassMode.setDynamic(this, true);
    }

    /**
     * Tells the wallpaper engine and the widgets that the photo changed; in the guided setup the
     * screen then closes.
     */
    public final void applySavedPhoto() {
        synchronized (WidgetPlacementTracker.class) {
            SharedPreferences prefs = WidgetPlacementTracker.getPrefs(this);
            prefs.edit().putInt("photo_rev", prefs.getInt("photo_rev", 0) + 1).apply();
        }
        WidgetUpdater.updateAllWidgets(this);
        Toast.makeText(this, R.string.glass_wallpaper_applied, Toast.LENGTH_SHORT).show();
        if (guidedSetup) {
            finish();
        }
    }

    private String savedPhoto() {
        return WidgetPlacementTracker.getPrefs(this).getString("photo_uri", null);
    }
}
