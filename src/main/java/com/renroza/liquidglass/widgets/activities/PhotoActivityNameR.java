/*
 * Edits one app widget's photo, name, opacity and black-and-white setting, using the widget id
 * taken from the launching intent. onCreate reads the values for that id from "WidgetPrefsPD",
 * clamps opacity to 50–100, fills the preview and controls, and attaches listeners only after
 * that. applyOpacity and applyGrayscale keep the preview matching the opacity and flag fields. A
 * successful UCrop result replaces the preview and stores its Uri in croppedUri. saveWidgetPrefs
 * writes the fields under keys made of a prefix and the id, such as "namePD_9".
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.yalantis.ucrop.UCrop;

import unnamed.BaseActivity;
import unnamed.CheckChangeHandler;
import unnamed.SliderChangeListener;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.PermissionRequestContract;
import unnamed.EdgeToEdgeHelper;
import unnamed.WidgetBackCallback;
import unnamed.PhotoPickResultHandler;
import unnamed.PhotoWidgetSaveClickListener;
import androidx.activity.result.ActivityResultLauncher;

public class PhotoActivityNameR extends BaseActivity {

    public static final int STABLE;

    static {
        STABLE = 0;
    }

    public ImageView previewImage;
    public TextInputEditText nameInput;
    public Slider opacitySlider;
    public TextView opacityValueText;
    public MaterialSwitch blackAndWhiteSwitch;

    public int widgetId;
    /**
     * Begins at 75 and is replaced in onCreate by the stored value, clamped to 50–100.
     */
    public int opacity = 75;
    public boolean blackAndWhite = false;
    /**
     * Assigned only when a crop finishes successfully in onActivityResult.
     */
    public Uri croppedUri;

    /**
     * Registered in field initializers, so registration happens during construction, before
     * STARTED, as the Activity Result API requires.
     */
    public final ActivityResultLauncher appPickerLauncher = registerForActivityResult(
            new PermissionRequestContract(2), new PhotoPickResultHandler(this, 0));

    public final ActivityResultLauncher imagePickerLauncher = registerForActivityResult(
            new PermissionRequestContract(4), new PhotoPickResultHandler(this, 1));

    public static void applyGrayscale(ImageView imgView, boolean enable) {
        // Nothing is filtered while the view is empty, so the call is repeated after each new
        // image.
        if (imgView.getDrawable() == null) return;
        if (enable) {
            // Zero saturation renders the image in grayscale
            final ColorMatrix matrix = WidgetHelper.createSaturationMatrix(0f);
            imgView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imgView.clearColorFilter();
        }
    }

    public final void applyOpacity(int percent) {
        // 90 percent becomes alpha 0.9, and the label shows the same value with "%".
        previewImage.setAlpha(percent / 100f);
        WidgetUtils.setTextWithSuffix(percent, "%", opacityValueText);
    }

    public final void openImagePicker() {
        // Asks for any openable image and wraps the request in a chooser before handing it to
        // imagePickerLauncher.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        final Intent chooser = Intent.createChooser(intent, "Select Picture");
        imagePickerLauncher.launch(chooser, null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful UCrop request with data changes the preview. UCrop's error code shows
        // a toast, and anything else is ignored.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            final Uri croppedImageUri = UCrop.getOutput(data);
            if (croppedImageUri != null) {
                croppedUri = croppedImageUri;
                previewImage.setImageURI(croppedImageUri);
                // Applied again because an earlier grayscale request on an empty view set no
                // filter. Alpha is restored from opacity, and the label stays unchanged.
                applyGrayscale(previewImage, blackAndWhite);
                previewImage.setAlpha(opacity / 100f);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("PhotoActivityNameR", "Crop error: " + cropError.getMessage());
            }
            // The toast appears even if no Throwable came back to log.
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_name_r);

        final Intent intent = getIntent();
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Closes immediately when the intent carries no widget id, before any view or preference
        // is touched.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        previewImage = findViewById(R.id.selectedImage);
        nameInput = findViewById(R.id.nameInput);
        opacitySlider = findViewById(R.id.opacitySlider);
        opacityValueText = findViewById(R.id.opacityValueText);
        blackAndWhiteSwitch = findViewById(R.id.blackAndWhiteSwitch);

        MaterialButton selectButton = findViewById(R.id.selectButton);
        MaterialButton saveButton = findViewById(R.id.saveButton);

        SharedPreferences prefs = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE);
        String imagePath = WidgetHelper.getIndexedString(new StringBuilder("imagePD_"), widgetId, prefs, null);
        String nameValue = WidgetHelper.getIndexedString(new StringBuilder("namePD_"), widgetId, prefs, "");
        opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("opacityPD_"), widgetId, prefs, 75);
        // Opacity is kept between 50 and 100 percent
        opacity = opacity < 50 ? 50 : Math.min(opacity, 100);
        blackAndWhite = WidgetHelpers.getIndexedBoolean(new StringBuilder("bwPD_"), widgetId, prefs, false);

        // Set before the listeners are attached at the end of onCreate, so these initial values
        // trigger no handler.
        opacitySlider.setValue(opacity);
        blackAndWhiteSwitch.setChecked(blackAndWhite);

        // Without a stored path the preview is left unchanged. A file decodeFile cannot read gives
        // null and empties the preview.
        if (imagePath != null) {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            previewImage.setImageBitmap(bmp);
        }

        // Placed after the image load, since grayscale needs a drawable to act on.
        applyGrayscale(previewImage, blackAndWhite);
        applyOpacity(opacity);

        nameInput.setText(nameValue);

        opacitySlider.addOnChangeListener(new SliderChangeListener(12, PhotoActivityNameR.this));

        blackAndWhiteSwitch.setOnCheckedChangeListener(new CheckChangeHandler(PhotoActivityNameR.this, 14));

        selectButton.setOnClickListener(new PhotoWidgetSaveClickListener(this, 0));

        int i = 3 >> 1;
        saveButton.setOnClickListener(new PhotoWidgetSaveClickListener(this, 1));

        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(PhotoActivityNameR.this, 1));
    }

    public final void saveWidgetPrefs(int widgetId, String imagePath, String name) {
        SharedPreferences.Editor editor = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE).edit();
        // A null path keeps the image already stored for this id.
        if (imagePath != null) editor.putString("imagePD_" + widgetId, imagePath);
        editor.putString("namePD_" + widgetId, name);
        // Clamped again so only 50–100 is ever stored, whatever the field holds.
        editor.putInt("opacityPD_" + widgetId, opacity < 50 ? 50 : Math.min(opacity, 100));
        editor.putBoolean("bwPD_" + widgetId, blackAndWhite);
        // apply() updates memory now and writes to disk in the background.
        editor.apply();
    }
}
