/*
 * Sets up a single-photo widget with a name: the widget id comes from the launching intent, and
 * image path, name, opacity and grayscale are read from "WidgetPrefsPD" under keys suffixed with
 * that id. The preview shows the saved image with the grayscale filter and view alpha applied, and
 * a successful UCrop result replaces it in onActivityResult. Opacity is clamped to 50–100 on load
 * and in saveSettings, which writes back the same keys. Listeners and a back-press callback are
 * attached only after the saved state is in the views.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.yalantis.ucrop.UCrop;

import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.CheckChangeHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.SliderChangeListener;
import unnamed.PermissionRequestContract;
import unnamed.PhotoResultCallback;
import unnamed.PhotoSaveClickListener;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PhotoActivityName extends BaseActivity {

    private static final String TAG = "PhotoActivityName";

    /**
     * Both launchers are registered as field initializers, as the Activity Result API requires
     * before STARTED; results reach PhotoResultCallback with modes 0 and 1.
     */
    public final ActivityResultLauncher resultLauncher =
            registerForActivityResult(new PermissionRequestContract(2), new PhotoResultCallback(this, 0));

    public final ActivityResultLauncher pickImageLauncher =
            registerForActivityResult(new PermissionRequestContract(4), new PhotoResultCallback(this, 1));

    public int widgetId;
    public Uri selectedImageUri;
    public ImageView previewImage;
    public MaterialSwitch blackAndWhiteSwitch;
    public Slider opacitySlider;
    public TextView opacityValueText;
    public TextInputEditText nameInput;
    public static final int DEFAULT_VALUE = 0;
    /**
     * 75 is the default when nothing is stored; load and save clamp it to 50–100.
     */
    public int opacity = 75;
    public boolean grayscaleEnabled = false;

    public static void applyGrayscale(ImageView imageView, boolean isGrayscale) {
        // Returns early without a drawable, so it must be called after an image is set; a
        // saturation matrix of 0 is used for grayscale.
        if (imageView.getDrawable() == null) return;

        if (isGrayscale) {
            android.graphics.ColorMatrix matrix = WidgetHelper.createSaturationMatrix(0f);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imageView.clearColorFilter();
        }
    }

    public void setPreviewOpacity(int value) {
        // Uses view alpha from 0 to 1, e.g. 75 gives 0.75, and updates the percent label.
        previewImage.setAlpha(value / 100f);
        WidgetUtils.setValueText(value,"%",opacityValueText);

    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        pickImageLauncher.launch(chooser, null);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                selectedImageUri = resultUri;
                // The grayscale filter and alpha are applied again after the new image is set,
                // since applyGrayscale does nothing without a drawable.
                previewImage.setImageURI(selectedImageUri);
                applyGrayscale(previewImage, grayscaleEnabled);
                previewImage.setAlpha(opacity/ 100f);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e(TAG, "Crop error: " + cropError.getMessage());
            }
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_name_r);

        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid widget id the activity finishes and returns before touching any view.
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
        String savedImageUri = WidgetHelper.getIndexedString(new StringBuilder("imagePD_"),widgetId, prefs, null);
        String savedName =WidgetHelper.getIndexedString(new StringBuilder("namePD_"),widgetId, prefs, "");
        int savedOpacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("opacityPD_"),widgetId, prefs, 75);
        // Stored opacity is clamped to 50–100: 40 becomes 50, 120 becomes 100, 80 stays.
        opacity = savedOpacity < 50 ? 50 : Math.min(savedOpacity, 100);
        grayscaleEnabled = WidgetHelpers.getIndexedBoolean(new StringBuilder("bwPD_"),widgetId, prefs, false);

        opacitySlider.setValue(opacity);
        blackAndWhiteSwitch.setChecked(grayscaleEnabled);

        if (savedImageUri != null) {
            // The saved string is read as a file path; decodeFile returns null for an unreadable
            // file, which leaves the preview empty.
            Bitmap bitmap = BitmapFactory.decodeFile(savedImageUri);
            previewImage.setImageBitmap(bitmap);
        }

        applyGrayscale(previewImage, grayscaleEnabled);
        setPreviewOpacity(opacity);
        nameInput.setText(savedName);
        // Listeners are attached after the saved values are set, so restoring them does not run
        // listener code.
        opacitySlider.addOnChangeListener(new SliderChangeListener(9,this));
        blackAndWhiteSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this,11));

        selectButton.setOnClickListener(new PhotoSaveClickListener(this,0));
        saveButton.setOnClickListener(new PhotoSaveClickListener(this,1));

        // Back press handling
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this,28));
    }
    public void saveSettings(int widgetId, String imageUriString, String name) {
        SharedPreferences.Editor editor = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE).edit();
        // A null image keeps the image stored before, while name, clamped opacity and grayscale
        // are written each time in one apply.
        if (imageUriString != null) {
            editor.putString("imagePD_" + widgetId, imageUriString);
        }
        editor.putString("namePD_" + widgetId, name);
        editor.putInt("opacityPD_" + widgetId, opacity < 50 ? 50 : Math.min(opacity, 100));
        editor.putBoolean("bwPD_" + widgetId, grayscaleEnabled);
        editor.apply();
    }

}
