/*
 * Lets the user configure one home-screen widget instance, chosen by the widget id in the
 * launching intent. onCreate reads the saved image path, name, text, opacity, grayscale flag and
 * app keys from the "WidgetPrefsPD" preferences, each keyed by a prefix plus the widget id, and
 * shows them in the preview. savePreferences writes the current state back under the same keys.
 * The listeners and result handlers receive this activity, and the fields are public so those
 * handlers can read and change its state. Every other method uses views assigned in onCreate, so
 * onCreate must run first.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog3;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultHandler;
import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.CheckChangeHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionRequestContract;
import unnamed.PersonalizationClickListener;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.SliderChangeListener;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PersonlizationActivityOval extends BaseActivity {

    private static final String TAG = "PersonlizationActivityOval";
    /**
     * opacity is a percentage that defaults to 75 and is clamped to 50..100 both when loaded and
     * when saved.
     */
    public int appWidgetId, opacity = 75;
    public boolean blackAndWhite = false;
    public Slider opacitySlider;
    public MaterialSwitch blackAndWhiteSwitch;
    public TextView opacityValueText, appsCountText, noAppsText;
    public LinearLayout selectedAppsPreview;
    public ImageView selectedImageView;
    public TextInputEditText nameInput, textInput;
    public Uri imageUri;
    /**
     * Ordered keys of the chosen apps; refreshAppPreview renders them and savePreferences stores
     * them as one joined string.
     */
    public final ArrayList<String> selectedAppKeys = new ArrayList<>();

    public static final int DEFAULT_FLAG = 0;

    /**
     * These are registered as field initializers because registerForActivityResult must be called
     * before the activity reaches the STARTED state.
     */
    public final ActivityResultLauncher cropLauncher = registerForActivityResult(
            new PermissionRequestContract(2),
            new ActivityResultHandler(this, 0)
    );
    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(
            new PermissionRequestContract(4),
            new ActivityResultHandler(this, 1)
    );

    /** Shows the image in grayscale when enabled, otherwise removes the filter */
    public static void applyGrayscale(ImageView view, boolean grayscale) {
        // With no drawable there is nothing to filter, so an existing filter stays as it is.
        if (view.getDrawable() != null) {
            if (grayscale) {
                // A saturation of 0 removes all colour, which leaves only luminance.
                ColorMatrix matrix = WidgetHelper.saturationMatrix(0.0F);
                view.setColorFilter(new ColorMatrixColorFilter(matrix));
                return;
            }
            view.clearColorFilter();
        }
    }

    /** Applies the opacity to the preview and shows it as a percentage */
    public final void setOpacity(int alpha) {
        // For example, alpha 75 gives an image alpha of 0.75 and the label "75%".
        float a = alpha / 100f;
        selectedImageView.setAlpha(a);
        WidgetUtils.setTextWithSuffix(alpha, "%", opacityValueText);
    }

    /** Open system image picker */
    public final void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        pickImageLauncher.launch(chooser, null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful crop result updates the image; the error branch below does not check
        // the request code.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                imageUri = resultUri;
                selectedImageView.setImageURI(imageUri);
                applyGrayscale(selectedImageView, blackAndWhite);
                // The new image gets the current switch and slider values so the preview matches
                // what will be saved.
                selectedImageView.setAlpha(opacity / 100f);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e(TAG, "Crop error: " + cropError.getMessage());
            }
            // The toast appears even when UCrop returns no Throwable.
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is applied before super.onCreate, before any content view exists.
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_name2_r);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid id there are no per-widget keys to read or write, so the activity closes
        // at once.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        selectedImageView = findViewById(R.id.selectedImage);
        nameInput = findViewById(R.id.nameInput);
        textInput = findViewById(R.id.textInput);
        opacitySlider = findViewById(R.id.opacitySlider);
        opacityValueText = findViewById(R.id.opacityValueText);
        blackAndWhiteSwitch = findViewById(R.id.blackAndWhiteSwitch);
        appsCountText = findViewById(R.id.appsCountText);
        noAppsText = findViewById(R.id.noAppsText);
        selectedAppsPreview = findViewById(R.id.selectedAppsPreview);
        MaterialButton selectButton = findViewById(R.id.selectButton);
        MaterialButton saveButton = findViewById(R.id.saveButton);
        MaterialButton addApps = findViewById(R.id.addAppsButton);
        addApps.setOnClickListener(new PersonalizationClickListener(this, 0));

        SharedPreferences prefs = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE);

        String keyImage = WidgetHelper.getIndexedString(new StringBuilder("imagePD_"), appWidgetId, prefs, null);
        String keyName = WidgetHelper.getIndexedString(new StringBuilder("namePD_"), appWidgetId, prefs, "");
        int keyOpacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("opacityPD_"), appWidgetId, prefs, 75);
        // Clamps the stored value to 50..100: 30 becomes 50, 120 becomes 100, and 75 stays 75.
        int safeOpacity = keyOpacity >= 50
                ? Math.min(keyOpacity, 100)  // ensure upper bound = 100
                : 50;

        opacity = safeOpacity;
        blackAndWhite = WidgetHelpers.getIndexedBoolean(new StringBuilder("bwPD_"), appWidgetId, prefs, false);

        opacitySlider.setValue(opacity);
        blackAndWhiteSwitch.setChecked(blackAndWhite);

        String savedApps = WidgetHelper.getIndexedString(new StringBuilder("appsPD_"), appWidgetId, prefs, null);
        List<String> parsed = SocialAppCatalog3.splitKeys(savedApps);
        // Only a missing key falls back to the default apps; a stored value is kept whatever it
        // parses to.
        if (savedApps == null) {
            parsed = SocialAppCatalog3.defaultKeys();
        }
        selectedAppKeys.clear();
        selectedAppKeys.addAll(parsed);
        refreshAppPreview();

        // decodeFile returns null when the file cannot be decoded, which leaves the image view
        // empty.
        if (keyImage != null) {
            Bitmap bmp = BitmapFactory.decodeFile(keyImage);
            selectedImageView.setImageBitmap(bmp);
        }

        // This must follow loading the image, because applyGrayscale does nothing while the view
        // has no drawable.
        applyGrayscale(selectedImageView, blackAndWhite);
        setOpacity(opacity);
        nameInput.setText(keyName);
        // The text is read straight from prefs, with "" as the default when nothing is stored.
        textInput.setText(prefs.getString("textPD_" + appWidgetId, ""));

        opacitySlider.addOnChangeListener(new SliderChangeListener(8, this));

        blackAndWhiteSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 10));
        selectButton.setOnClickListener(new PersonalizationClickListener(this, 1));

        saveButton.setOnClickListener(new PersonalizationClickListener(this, 2));

        // Back presses go to this callback, which is tied to the activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this, 27));

    }

    public final void refreshAppPreview() {
        // The count covers every key, including any that findByKey cannot resolve below; for
        // example, two keys show "2/3".
        appsCountText.setText(selectedAppKeys.size() + "/3");
        // Old icons are removed first so that repeated calls do not add duplicates.
        selectedAppsPreview.removeAllViews();
        if (selectedAppKeys.isEmpty()) {
            selectedAppsPreview.setVisibility(View.GONE);
            noAppsText.setVisibility(View.VISIBLE);
            return;
        }
        selectedAppsPreview.setVisibility(View.VISIBLE);
        noAppsText.setVisibility(View.GONE);
        // Converts dp to pixels: at density 2.0 the icon is 76 px and the margin is 20 px.
        int iconPx = Math.round(38f * getResources().getDisplayMetrics().density);
        int marginPx = Math.round(10f * getResources().getDisplayMetrics().density);
        for (String key : selectedAppKeys) {
            SocialAppCatalog3.SocialApp app = SocialAppCatalog3.findByKey(key);
            // Keys with no catalog entry get no icon but still count in appsCountText.
            if (app == null) continue;
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconPx, iconPx);
            lp.setMarginEnd(marginPx);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(app.iconRes);
            iv.setContentDescription(app.label);
            selectedAppsPreview.addView(iv);
        }
    }

    /** Persist current selections (including selected apps) to SharedPreferences */
    public final void savePreferences(int appWidgetId, String absolutePath, String name) {
        SharedPreferences.Editor editor = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE).edit();
        // A null path leaves the previously stored image path untouched.
        if (absolutePath != null) {
            editor.putString("imagePD_" + appWidgetId, absolutePath);
        }
        editor.putString("namePD_" + appWidgetId, name);
        // A null Editable is stored as an empty string.
        editor.putString("textPD_" + appWidgetId, textInput.getText() == null ? "" : WidgetUtils.textOf(textInput));

        // This uses the same 50..100 clamp as onCreate, so a stored value always reloads
        // unchanged.
        int safeOpacity = opacity >= 50 ? Math.min(opacity, 100) : 50;
        editor.putInt("opacityPD_" + appWidgetId, safeOpacity);

        editor.putBoolean("bwPD_" + appWidgetId, blackAndWhite);
        editor.putString("appsPD_" + appWidgetId, SocialAppCatalog3.joinKeys(selectedAppKeys));
        // apply() writes asynchronously; the in-memory preferences are updated immediately.
        editor.apply();
    }
}
