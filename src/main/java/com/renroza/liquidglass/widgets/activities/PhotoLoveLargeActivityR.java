/*
 * Configures one home-screen photo widget, named by the appWidgetId extra, with two image slots.
 * At creation it reads a per-widget grayscale flag and opacity from SharedPreferences, reflects
 * them on the switch, slider and previews, and queues a PhotoLoveLargeSaveTask on the
 * single-thread executor. Each crop result arriving in onActivityResult is stored in selectedUris
 * for the current 1-based slot and shown with the active filter and alpha. The save button is
 * enabled while at least one of the two slots has an image. saveBitmap writes a slot's bitmap as a
 * PNG under the app's files directory and returns its path, or null on failure.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.CheckChangeHandler;
import unnamed.SliderChangeListener;
import unnamed.PhotoLoveLargeSaveTask;
import unnamed.PhotoLoveLargeResultHandler;
import unnamed.ActionClickListener;
import unnamed.MiscUtils;
import unnamed.ViewClickDispatcher;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.PermissionRequestContract;
import unnamed.WidgetBackCallback;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.EdgeToEdgeHelper;

public class PhotoLoveLargeActivityR extends BaseActivity {
    /**
     * Two entries, matching the two-element slot arrays below.
     */
    public static final String[] imagePrefixes = {"image1_", "image2_"};
    /**
     * Tasks run sequentially on one background thread; onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two previews at indices 0 and 1, which selectedIndex refers to as 1 and 2.
     */
    public final ImageView[] selectedImages = new ImageView[2];
    public final MaterialButton[] selectButtons = new MaterialButton[2];
    /**
     * Registered as fields, so before the activity starts; both results go to
     * PhotoLoveLargeResultHandler for this activity.
     */
    public final ActivityResultLauncher cropLauncher = registerForActivityResult(new PermissionRequestContract(2), new PhotoLoveLargeResultHandler(this, 0));
    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(new PermissionRequestContract(4), new PhotoLoveLargeResultHandler(this, 1));
    /**
     * One cropped URI per slot, parallel to selectedImages, with null meaning nothing recorded.
     */
    public final Uri[] selectedUris = new Uri[2];
    public MaterialSwitch blackAndWhiteSwitch;
    public Slider opacitySlider;
    public TextView opacityValueText;
    public MaterialButton saveButton;
    /**
     * Matches the switch so that every new crop is filtered the same way.
     */
    public boolean blackAndWhite = false;
    public int widgetId;
    /**
     * After onCreate this stays within 50..100 and serves as alpha times 100.
     */
    public int opacity = 100;
    /**
     * The slot being filled, 1 or 2; a value of 0 means incoming crops are dropped.
     */
    public int selectedIndex = 0;

    /**
     * Zero saturation produces grayscale, and disabling clears the filter; views without a
     * drawable are skipped.
     */
    public static void applyGrayscale(ImageView imageView, boolean enable) {
        if (imageView.getDrawable() == null) return;
        if (enable) {
            ColorMatrix colorMatrix = WidgetHelper.createSaturationMatrix(0f);
            imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        } else {
            imageView.clearColorFilter();
        }
    }

    public final void applyOpacity(int opacity) {
        // Opacity 90 gives alpha 0.9f, applied to both views whether or not they hold an image.
        float alpha = opacity / 100f;
        for (ImageView view : selectedImages) {
            view.setAlpha(alpha);
        }
        WidgetUtils.showPercentText(opacity, "%", opacityValueText);
    }

    /**
     * A recorded URI or a BitmapDrawable with a bitmap both mark the slot as filled.
     */
    public final boolean hasImage(int index) {
        if (selectedUris[index] != null) return true;
        Drawable drawable = selectedImages[index].getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /**
     * Applies a crop only when the result is OK, the request code is UCrop's, and data is present.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            // selectedIndex is 1-based
            if (resultUri != null && selectedIndex >= 1 && selectedIndex <= 2) {
                int idx = selectedIndex - 1;
                // Recording the URI first lets the scan below see the slot as filled;
                // selectedIndex 2 maps to idx 1, the second view.
                selectedUris[idx] = resultUri;
                selectedImages[idx].setImageURI(resultUri);
                // The new image receives the current grayscale and opacity settings.
                applyGrayscale(selectedImages[idx], blackAndWhite);
                selectedImages[idx].setAlpha(opacity / 100f);
                boolean anyImage = false;
                for (int i = 0; i < 2; i++) {
                    if (hasImage(i)) {
                        anyImage = true;
                        break;
                    }
                }
                // The button is disabled only when both slots are empty.
                saveButton.setEnabled(anyImage);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            // Errors are logged if UCrop provides one, and the user always gets a message; other
            // codes are ignored.
            Throwable error = UCrop.getError(data);
            if (error != null) Log.e("PhotoLoveLargeActivityR", "Crop error: " + error.getMessage());
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before the superclass setup and layout inflation.
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_love_large_r);

        selectedImages[0] = findViewById(R.id.selectedImage1);
        selectedImages[1] = findViewById(R.id.selectedImage2);

        selectButtons[0] = findViewById(R.id.selectButton1);
        selectButtons[1] = findViewById(R.id.selectButton2);

        blackAndWhiteSwitch = findViewById(R.id.blackAndWhiteSwitch);
        opacitySlider = findViewById(R.id.opacitySlider);
        opacityValueText = findViewById(R.id.opacityValueText);
        saveButton = findViewById(R.id.saveButton);

        // Stays disabled until one of the two slots has an image.
        saveButton.setEnabled(false);

        widgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id the activity finishes, though execution continues through the rest
        // of onCreate.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            // If the user leaves without saving, the pre-set RESULT_CANCELED reports the
            // configuration as cancelled.
            setResult(Activity.RESULT_CANCELED);
        }

        // Keys are prefixed strings combined with widgetId, one set per widget.
        SharedPreferences prefs = getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE);
        blackAndWhite = WidgetHelpers.getIndexedBoolean(new StringBuilder("bws_"), widgetId, prefs, false);
        blackAndWhiteSwitch.setChecked(blackAndWhite);
        opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("opacity_"), widgetId, prefs, 100);
        // Clamps opacity into 50..100, so 20 becomes 50; a missing key gives 100.
        if (opacity < 50) opacity = 50;
        if (opacity > 100) opacity = 100;
        opacitySlider.setValue(opacity);
        applyOpacity(opacity);

        PhotoLoveLargeSaveTask saveTask = new PhotoLoveLargeSaveTask(this, 0);
        // Queued on the worker thread before any listeners are attached.
        executor.execute(saveTask);

        // Attached after the initial values are set, so loading them fires no listener.
        blackAndWhiteSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 17));
        opacitySlider.addOnChangeListener(new SliderChangeListener(15, this));
        for (int i = 0; i < 2; i++) {
            // Each of the two buttons receives its slot number, 1 or 2.
            selectButtons[i].setOnClickListener(new ActionClickListener(i + 1, 8, this));
        }
        saveButton.setOnClickListener(new ViewClickDispatcher(25, this));

        // The back callback is removed automatically when this activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 4));
    }

    @Override
    public final void onDestroy() {
        // Lets any running task complete while refusing new ones.
        executor.shutdown();
        super.onDestroy();
    }

    public final void launchImagePicker() {
        // Requests openable image content and lets the user pick the providing app.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        // The outcome is delivered to the handler registered for pickImageLauncher.
        pickImageLauncher.launch(chooser, null);
    }

    public final String saveBitmap(Bitmap bitmap, int index) {
        // Built from the slot index and widgetId, with its own base name, so re-saving a slot
        // overwrites the same file.
        String fileName = StringFormatter.buildIndexedName(index, "widget_love_large_image", "_");
        fileName = MiscUtils.appendIntAndString(fileName, widgetId, ".png");
        File file = new File(getFilesDir(), fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG ignores the quality value; the stream is closed automatically.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("PhotoLoveLargeActivityR", "Error saving bitmap", e);
            return null;
        }
    }
}
