/*
 * Lets the user edit the stored settings of one app widget, whose id comes from the launching
 * intent: a photo decoded from a stored file path, a name, a free text, an opacity from 50 to 100
 * percent, a black-and-white toggle and a list of app keys. onCreate reads these values for that
 * id from the "WidgetPrefsPD" preferences, puts them into the views, and only then attaches the
 * change and click listeners. applyOpacity and applyGrayscale keep the preview image in line with
 * the opacity and toggle state. A successful UCrop result replaces the preview and records its
 * Uri. saveWidgetPrefs writes every value back under keys made of a prefix plus the id, such as
 * "opacityPD_42".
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.CheckChangeHandler;
import unnamed.SliderChangeListener;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BackPressCallback2;
import unnamed.PhotoResultHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.WidgetSaveClickListener;
import unnamed.PermissionRequestContract;
import androidx.activity.result.ActivityResultLauncher;

public class PhotoActivityName2 extends BaseActivity {

    public static final int STABLE;

    static {
        STABLE = 0;
    }

    public ImageView previewImage;
    public TextInputEditText nameInput, textInput;
    public Slider opacitySlider;
    public TextView opacityValueText, appsCountText, noAppsText;
    public LinearLayout selectedAppsPreview;
    public MaterialSwitch blackAndWhiteSwitch;

    /**
     * App keys chosen for the widget, in display order. The list object is final and is only
     * cleared and refilled in place. refreshSelectedApps builds the icon row from it, and
     * saveWidgetPrefs stores it.
     */
    public final ArrayList<String> selectedApps = new ArrayList<>();

    public int widgetId;
    /**
     * Percent value that starts at 75. onCreate replaces it with the stored value clamped to
     * 50–100, and applyOpacity maps it to view alpha.
     */
    public int opacity = 75;
    public boolean blackAndWhite = false;
    /**
     * Set only when a crop succeeds in onActivityResult, and null until then.
     */
    public Uri croppedUri;

    /**
     * Registering in a field initializer runs during construction, before the activity reaches
     * STARTED, which the Activity Result API requires.
     */
    public final ActivityResultLauncher appPickerLauncher = registerForActivityResult(
            new PermissionRequestContract(2), new PhotoResultHandler(this, 0));

    /**
     * openImagePicker launches its chooser through this launcher.
     */
    public final ActivityResultLauncher imagePickerLauncher = registerForActivityResult(
            new PermissionRequestContract(4), new PhotoResultHandler(this, 1));

    public static void applyGrayscale(ImageView imgView, boolean enable) {
        // With no drawable there is nothing to filter, so the call does nothing and no filter is
        // kept. The caller has to apply it again once an image is set.
        if (imgView.getDrawable() == null) return;
        if (enable) {
            // Zero saturation renders the image in grayscale
            ColorMatrix matrix = WidgetHelper.createSaturationMatrix(0f);
            imgView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imgView.clearColorFilter();
        }
    }

    public final void applyOpacity(int percent) {
        // Maps the percent to the 0–1 alpha range, so 75 becomes 0.75. The same number is passed
        // with a "%" suffix to the value label.
        previewImage.setAlpha(percent / 100f);
        WidgetUtils.setTextWithSuffix(percent, "%", opacityValueText);
    }

    public final void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        imagePickerLauncher.launch(chooser, null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful UCrop request that carries data updates the preview. UCrop's error
        // code shows a toast, and every other result is ignored.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            final Uri croppedImageUri = UCrop.getOutput(data);
            if (croppedImageUri != null) {
                croppedUri = croppedImageUri;
                previewImage.setImageURI(croppedImageUri);
                // Applied again because applyGrayscale does nothing while the view has no
                // drawable. Without this, a black-and-white choice made before any image was
                // loaded would be missing. Alpha is set directly from opacity, so the percent
                // label is left as it is.
                applyGrayscale(previewImage, blackAndWhite);
                previewImage.setAlpha(opacity / 100f);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("PhotoActivityName2", "Crop error: " + cropError.getMessage());
            }
            // The toast is shown even when UCrop supplies no Throwable to log.
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_name2_r);

        final Intent intent = getIntent();
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Without a valid id there are no keys to edit, so the activity closes before it touches
        // any views or preferences.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        previewImage = findViewById(R.id.selectedImage);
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
        MaterialButton addAppsButton = findViewById(R.id.addAppsButton);

        addAppsButton.setOnClickListener(new WidgetSaveClickListener(this, 0));

        SharedPreferences prefs = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE);
        String imagePath = WidgetHelper.getIndexedString(new StringBuilder("imagePD_"), widgetId, prefs, null);
        String nameValue = WidgetHelper.getIndexedString(new StringBuilder("namePD_"), widgetId, prefs, "");
        // Defaults to 75 when nothing is stored. The clamp below turns 30 into 50 and 120 into
        // 100, and leaves 75 as it is.
        opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("opacityPD_"), widgetId, prefs, 75);
        // Opacity is kept between 50 and 100 percent
        opacity = opacity < 50 ? 50 : Math.min(opacity, 100);

        blackAndWhite = WidgetHelpers.getIndexedBoolean(new StringBuilder("bwPD_"), widgetId, prefs, false);

        // Views are filled in before any listener is attached at the end of onCreate, so these
        // initial values do not fire the change handlers.
        opacitySlider.setValue(opacity);
        blackAndWhiteSwitch.setChecked(blackAndWhite);

        String appsCsv = WidgetHelper.getIndexedString(new StringBuilder("appsPD_"), widgetId, prefs, null);
        List<String> parsedKeys = SocialAppCatalog.splitKeys(appsCsv);
        // Only a missing entry falls back to the default keys. A stored value is used as parsed,
        // so one that yields no keys leaves the selection empty.
        List<String> keys = (appsCsv == null) ? SocialAppCatalog.defaultKeys() : parsedKeys;
        selectedApps.clear();
        selectedApps.addAll(keys);
        refreshSelectedApps();

        // With no stored path the preview is left unchanged. decodeFile returns null for a file it
        // cannot read or decode, which clears the preview.
        if (imagePath != null) {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            previewImage.setImageBitmap(bmp);
        }

        // Runs after the image is set, because applyGrayscale needs a drawable to filter.
        applyGrayscale(previewImage, blackAndWhite);
        applyOpacity(opacity);

        nameInput.setText(nameValue);
        // Reads straight from the "textPD_" key for this id, the same key saveWidgetPrefs writes.
        textInput.setText(prefs.getString("textPD_" + widgetId, ""));

        opacitySlider.addOnChangeListener(new SliderChangeListener(10, PhotoActivityName2.this));

        blackAndWhiteSwitch.setOnCheckedChangeListener(new CheckChangeHandler(PhotoActivityName2.this, 12));

        selectButton.setOnClickListener(new WidgetSaveClickListener(this, 1));

        saveButton.setOnClickListener(new WidgetSaveClickListener(this, 2));

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(PhotoActivityName2.this, 29));
    }

    public final void refreshSelectedApps() {
        // The denominator is fixed text, so three keys show "3/4". The count includes keys that
        // the catalog does not know.
        appsCountText.setText(selectedApps.size() + "/4");
        // Old icons are removed first, so repeated calls rebuild the row instead of adding
        // duplicates.
        selectedAppsPreview.removeAllViews();

        if (selectedApps.isEmpty()) {
            selectedAppsPreview.setVisibility(View.GONE);
            noAppsText.setVisibility(View.VISIBLE);
            return;
        }

        selectedAppsPreview.setVisibility(View.VISIBLE);
        noAppsText.setVisibility(View.GONE);

        // Converts 38 and 10 dp to pixels. At density 2.0 that gives 76 px icons with 20 px
        // spacing.
        final int iconSizePx = Math.round(38 * getResources().getDisplayMetrics().density);
        final int spacingPx = Math.round(10 * getResources().getDisplayMetrics().density);

        for (String key : selectedApps) {
            SocialAppCatalog.SocialApp app = SocialAppCatalog.findByKey(key);
            // Unknown keys are skipped, so the row can hold fewer icons than the label counts. If
            // no key is known, the row is visible but empty.
            if (app == null) continue;
            final ImageView iconView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);
            lp.setMarginEnd(spacingPx);
            iconView.setLayoutParams(lp);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setImageResource(app.iconRes);
            iconView.setContentDescription(app.label);
            selectedAppsPreview.addView(iconView);
        }
    }

    public final void saveWidgetPrefs(int widgetId, String imagePath, String name) {
        SharedPreferences.Editor editor = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE).edit();
        // A null path leaves any image already stored for this id in place rather than clearing
        // it.
        if (imagePath != null) editor.putString("imagePD_" + widgetId, imagePath);
        editor.putString("namePD_" + widgetId, name);
        editor.putString("textPD_" + widgetId, textInput.getText() == null ? "" : WidgetUtils.textOf(textInput));
        // Clamped again to 50–100, so the stored opacity stays in range whatever the field holds.
        editor.putInt("opacityPD_" + widgetId, opacity < 50 ? 50 : Math.min(opacity, 100));
        editor.putBoolean("bwPD_" + widgetId, blackAndWhite);
        // Joins the keys into one string, which onCreate later splits back into keys with
        // splitKeys.
        editor.putString("appsPD_" + widgetId, SocialAppCatalog.joinKeys(selectedApps));
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
