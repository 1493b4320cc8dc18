/*
 * Lets the user personalise one home-screen widget instance with a photo, a name, a free text, an
 * opacity between 50 and 100 percent, a black-and-white switch and a list of shortcut apps, stored
 * in the "WidgetPrefsPD" preferences under keys suffixed with the widget id. onCreate reads those
 * keys, fills the views and the opacity, blackAndWhite and selectedAppKeys fields, then attaches
 * listeners and result launchers that are handed this activity. applyImageEffects rebuilds the
 * image's colour filter from the current fields plus the shared BlurConfig tint, so a field must
 * be updated before it is called. saveWidgetPrefs writes the same keys back, clamping opacity as
 * onCreate does.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import unnamed.CheckChangeHandler;
import unnamed.SliderChangeListener;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.PermissionRequestContract;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.PersonalizationClickHandler;
import unnamed.ImagePickResultCallback;
import unnamed.EdgeToEdgeHelper;

public class PersonalizationActvityLarge extends BaseActivity {

    public static final int UNSET_VALUE = 0;

    public int widgetId;

    public ImageView selectedImageView;
    public TextInputEditText nameInput;
    public TextInputEditText textInput;
    public Slider opacitySlider;
    public TextView opacityValueText;
    public MaterialSwitch blackAndWhiteSwitch;
    public TextView appsCountText, noAppsText;
    public LinearLayout selectedAppsPreview;

    /**
     * Percentage used for the image alpha; it defaults to 75 and is held to 50..100 by the load,
     * save and apply paths.
     */
    public int opacity = 75;
    public boolean blackAndWhite = false;

    /**
     * Raw list of app key strings in display order; updateSelectedAppsPreview casts each element
     * to String and saveWidgetPrefs joins the list into the "appsPD_" entry.
     */
    public final ArrayList selectedAppKeys = new ArrayList<>();

    /**
     * Set only from a successful crop result; saveWidgetPrefs takes its image location as a
     * parameter and does not read this field.
     */
    public Uri croppedUri;

    /**
     * Both launchers are registered as field initialisers because the activity result API only
     * accepts registrations made before the activity reaches the STARTED state; each pairs a
     * contract with a callback that holds this activity.
     */
    public final ActivityResultLauncher appPickerLauncher =
            registerForActivityResult(
                    new PermissionRequestContract(2),
                    new ImagePickResultCallback(this, 0)
            );
    public final ActivityResultLauncher imagePickerLauncher =
            registerForActivityResult(
                    new PermissionRequestContract(4),
                    new ImagePickResultCallback(this, 1)
            );
    
    /**
     * Sets or clears a grayscale filter when the view has a drawable, but the closing
     * applyImageEffects call replaces that filter with one built from the blackAndWhite field and
     * the tint, not from isChecked, so callers should assign the field before calling.
     */
    public final void updateImageFilter(ImageView selectedImageView, boolean isChecked) {
            // Without a drawable there is nothing to filter, so only the effects pass runs.
            if (selectedImageView.getDrawable() != null) {
                if (isChecked) {
                    // Convert image to grayscale
                    ColorMatrix matrix = WidgetHelper.createSaturationMatrix(0f);
                    selectedImageView.setColorFilter(new ColorMatrixColorFilter(matrix));
                } else {
                    // Remove the grayscale filter
                    selectedImageView.clearColorFilter();
                }
            }
            
            applyImageEffects();
            
    }
        
    /**
     * Sets the alpha of the whole view (75 gives 0.75) and shows the percentage text;
     * applyImageEffects sets the drawable's own alpha separately, and both take effect together.
     */
    public final void applyOpacity(int percentage) {
        selectedImageView.setAlpha(percentage / 100f);
        WidgetUtils.setPercentText(percentage, "%", opacityValueText);
    }

    public final void openImagePicker(){
        // GET_CONTENT with an image MIME type and CATEGORY_OPENABLE limits the choice to images
        // that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooserIntent = Intent.createChooser(intent, "Select Picture");

        // The chooser goes through imagePickerLauncher, so the pick result reaches its
        // ImagePickResultCallback rather than onActivityResult; null means no launch options.
        imagePickerLauncher.launch(chooserIntent, null);
    }

    /**
     * Handles only the uCrop result, which arrives through the request-code path; any other result
     * passes through with no effect.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A crop is accepted only when the result code is OK and the request code is uCrop's; a
        // missing output URI is ignored.
        if(resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP){
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    croppedUri = resultUri;

                    // After the cropped image is shown, the filter and view alpha are reapplied
                    // from the current fields so the new drawable matches the switch and slider.
                    selectedImageView.setImageURI(resultUri);
                    updateImageFilter(selectedImageView, blackAndWhite);

                    selectedImageView.setAlpha(opacity / 100f);
                }
            }
        }
        else if(resultCode == UCrop.RESULT_ERROR){
            // This branch is chosen by result code alone; the log and the toast happen only when
            // result data came back.
            if(data != null){
                Throwable cropError = UCrop.getError(data);

                if(cropError != null)
                    Log.e("PersonalizationActvityLarge", "Crop error: " + cropError.getMessage());
                Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate and before the content view is set.
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_name2_r);

        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Without a valid widget id there are no keys to read, so the activity closes before any
        // view is bound.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        selectedImageView = findViewById(R.id.selectedImage);
        nameInput = findViewById(R.id.nameInput);
        textInput = findViewById(R.id.textInput);
        opacitySlider       = findViewById(R.id.opacitySlider);
        opacityValueText    = findViewById(R.id.opacityValueText);
        blackAndWhiteSwitch = findViewById(R.id.blackAndWhiteSwitch);
        appsCountText       = findViewById(R.id.appsCountText);
        noAppsText          = findViewById(R.id.noAppsText);
        selectedAppsPreview = findViewById(R.id.selectedAppsPreview);

        MaterialButton btnSelect = findViewById(R.id.selectButton);

        MaterialButton btnSave = findViewById(R.id.saveButton);

        MaterialButton addAppsButton = findViewById(R.id.addAppsButton);
        addAppsButton.setOnClickListener(new PersonalizationClickHandler(this, 0));

        // Each setting lives under a prefix plus the widget id, e.g. "namePD_12" for widget 12;
        // the image entry defaults to null and the name to an empty string.
        SharedPreferences prefs = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE);
        String imageUriStr = WidgetHelper.getIndexedString(new StringBuilder("imagePD_"), widgetId, prefs, null);
        String spName = WidgetHelper.getIndexedString(new StringBuilder("namePD_"), widgetId, prefs, "");

        opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("opacityPD_"), widgetId, prefs, 75);

        // Stored values outside the range are pulled in: 30 becomes 50, 120 becomes 100, and the
        // default 75 stays.
        opacity = opacity >= 50 ? Math.min(opacity, 100) : 50; // Ensure opacity is between 50 and 100

        blackAndWhite = WidgetHelpers.getIndexedBoolean(new StringBuilder("bwPD_"), widgetId, prefs, false);

        // The slider and switch receive their stored values before their listeners are attached
        // below, so these first assignments reach no listener.
        opacitySlider.setValue(opacity);
        blackAndWhiteSwitch.setChecked(blackAndWhite);

        String storedKeys = WidgetHelper.getIndexedString(new StringBuilder("appsPD_"), widgetId, prefs, null);

        List parsedKeys = SocialAppCatalog.splitKeys(storedKeys);

        // A null entry means apps were never saved for this widget, so the catalog defaults are
        // used; any stored string, even one that parses to no keys, is taken as the user's choice.
        List keysToLoad = storedKeys == null
                ? SocialAppCatalog.defaultKeys()
                : parsedKeys;

        selectedAppKeys.clear();
        selectedAppKeys.addAll(keysToLoad);

        updateSelectedAppsPreview();

        applyImageEffects();

        // The stored image value is decoded as a file path; BitmapFactory.decodeFile returns null
        // for a file it cannot decode, which leaves the view without an image.
        if (imageUriStr != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageUriStr);
            selectedImageView.setImageBitmap(bitmap);
        }
        // Reapplies the filter now that the drawable is in place; the earlier applyImageEffects
        // call ran before any image was set.
        updateImageFilter(selectedImageView, blackAndWhite);

        applyOpacity(opacity);

        nameInput.setText(spName);

        textInput.setText(prefs.getString("textPD_" + widgetId, ""));

        opacitySlider.addOnChangeListener(new SliderChangeListener(7, this));

        blackAndWhiteSwitch.setOnCheckedChangeListener(new CheckChangeHandler(
                this,
                9
        ));


        btnSelect.setOnClickListener(new PersonalizationClickHandler(this, 1));
        btnSave.setOnClickListener(new PersonalizationClickHandler(this, 2));

        // The back callback is tied to this activity's lifecycle, so it is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this,
                new BackPressCallback2(this, 26));
        // A last effects pass so the colour filter reflects the field values as they stand after
        // setup.
        applyImageEffects();
    }

    /**
     * Rebuilds the row of app icons from selectedAppKeys; the views are not bound to the list, so
     * this must run after every change to it.
     */
    public final void updateSelectedAppsPreview() {
        // The count uses the raw list size, so keys the catalog does not know still count though
        // they get no icon: two known keys and one unknown show "3/4" with two icons.
        appsCountText.setText(selectedAppKeys.size() + "/4");
        selectedAppsPreview.removeAllViews();
        // An empty list hides the row and shows the empty-state text instead.
        if (selectedAppKeys.isEmpty()) {
            selectedAppsPreview.setVisibility(View.GONE);
            noAppsText.setVisibility(View.VISIBLE);
            return;
        }
        selectedAppsPreview.setVisibility(View.VISIBLE);
        noAppsText.setVisibility(View.GONE);

        // Converts 38 dp and 10 dp to pixels; at density 2.75 that is round(104.5)=105 px icons
        // and round(27.5)=28 px end margins.
        int iconPx   = Math.round(38f * getResources().getDisplayMetrics().density);
        int marginPx = Math.round(10f * getResources().getDisplayMetrics().density);

        for (Object key : selectedAppKeys) {
            SocialAppCatalog.SocialApp app = SocialAppCatalog.findByKey((String) key);
            if (app == null) continue;
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(iconPx, iconPx);
            lp.setMarginEnd(marginPx);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(app.iconRes);
            iv.setContentDescription(app.label);
            selectedAppsPreview.addView(iv);
        }
    }

    /**
     * Writes the widget's settings under the same "WidgetPrefsPD" keys onCreate reads; the image
     * location and name come from the caller, the rest from the views and fields.
     */
    public final void saveWidgetPrefs(int widgetId, String imageUri, String name) {
        SharedPreferences prefs = getSharedPreferences("WidgetPrefsPD", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A null image leaves any earlier stored image in place rather than removing it.
        if (imageUri != null)
            editor.putString("imagePD_" + widgetId, imageUri);

        editor.putString("namePD_"    + widgetId, name);
        // A null editor text is stored as an empty string.
        editor.putString("textPD_"    + widgetId,
                textInput.getText() == null ? "" : WidgetUtils.getTextValue(textInput));
        // Saved with the same 50..100 clamp used at load time.
        editor.putInt   ("opacityPD_" + widgetId, opacity >= 50 ? Math.min(opacity, 100) : 50);
        editor.putBoolean("bwPD_"     + widgetId, blackAndWhite);
        editor.putString("appsPD_"    + widgetId,
                SocialAppCatalog.joinKeys(selectedAppKeys));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so readers in this process see the new values immediately.
        editor.apply();
    }

    /**
     * Builds one colour filter and one drawable alpha from opacity, blackAndWhite and the shared
     * BlurConfig tint; it replaces any filter set earlier, such as the one from updateImageFilter.
     */
    public final void applyImageEffects() {
        // Guards calls made before the views are bound.
        if (selectedImageView == null) return;

        int clampedOpacity = Math.max(50, Math.min(100, opacity));
        // Maps the clamped percentage to the drawable's 0..255 alpha: 75 gives round(191.25)=191,
        // and 50 gives round(127.5)=128.
        selectedImageView.setImageAlpha(Math.round((clampedOpacity / 100f) * 255));

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the colours to gray, and 1 leaves them as they are.
        matrix.setSaturation(blackAndWhite ? 0f : 1f);

        BlurConfig blurConfig = BlurConfig.load(this);

        // The tint strength is the config's icon tint alpha clamped to 0..100 and scaled to 0..1;
        // a strength of 0 skips tinting.
        int clampedTintAlpha = Math.max(0, Math.min(100, blurConfig.iconTintAlpha));

        float strength = clampedTintAlpha / 100f;

        if (strength > 0f) {
            // Full saturation and value give a pure hue: hue 0 is red, so tR=1, tG=0 and tB=0.
            int tintColor = Color.HSVToColor(new float[]{blurConfig.tintHue, 1f, 1f});
            float tR = Color.red(tintColor)   / 255f;
            float tG = Color.green(tintColor) / 255f;
            float tB = Color.blue(tintColor)  / 255f;

            ColorMatrix identity = new ColorMatrix(new float[]{
                    1,0,0,0,0,
                    0,1,0,0,0,
                    0,0,1,0,0,
                    0,0,0,1,0
            });

            // Each output channel is the pixel's luminance, using the Rec. 601 weights, times that
            // tint channel; with the red tint above, red becomes the luminance and green and blue
            // become 0, while alpha passes through unchanged.
            ColorMatrix tint = new ColorMatrix(new float[]{
                    tR * 0.299f, tR * 0.587f, tR * 0.114f, 0, 0,
                    tG * 0.299f, tG * 0.587f, tG * 0.114f, 0, 0,
                    tB * 0.299f, tB * 0.587f, tB * 0.114f, 0, 0,
                    0, 0, 0, 1, 0
            });

            float[] a = identity.getArray();
            float[] b = tint.getArray();
            float[] mixed = new float[20];
            // Element-wise linear mix of the two matrices: strength 0.4 keeps 60 percent of the
            // original colour and adds 40 percent of the tinted one.
            for (int i = 0; i < 20; i++) {
                mixed[i] = a[i] * (1f - strength) + b[i] * strength;
            }

            // postConcat runs the tint after the saturation step, so a black-and-white image is
            // tinted from its gray values.
            matrix.postConcat(new ColorMatrix(mixed));
        }
        selectedImageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
