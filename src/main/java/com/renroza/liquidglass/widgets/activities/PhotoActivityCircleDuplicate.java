/*
 * Lets the user set up one home-screen widget instance, chosen by the app widget id in the
 * launching intent. It reads that widget's image list and display options from the "WidgetPrefsc"
 * preferences and shows them in switches, sliders, a spinner and a text field. The first image is
 * previewed with opacity, grayscale and hue tint applied. Images come from a chooser launched
 * through galleryLauncher, and UCrop crops are delivered back in onActivityResult. Decoding and
 * other slow work goes to a single-thread executor, so tasks run one at a time in submission
 * order, and imagePaths is the list shared by the adapter callbacks and saveImageList.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ItemTouchHelperCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityResultHandler;
import unnamed.BaseActivity;
import unnamed.BitmapDecodeTask;
import unnamed.CheckedChangeHandler;
import unnamed.PhotoButtonListener;
import unnamed.EdgeToEdgeHelper;
import unnamed.Failures;
import unnamed.InsetsHelper;
import unnamed.ImageActionListener;
import androidx.recyclerview.widget.ItemTouchHelper;
import unnamed.MultiplexReceiver;
import unnamed.PermissionRequestContract;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.SelectionAdapter;
import unnamed.SliderChangeListener;
import unnamed.SpinnerSelectionListener;
import unnamed.StringFormatter;
import unnamed.TaskRunner2;
import unnamed.TextChangeWatcher;
import unnamed.ViewCompatCache;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PhotoActivityCircleDuplicate extends BaseActivity implements ImageActionListener {

    public ImageView previewImage;
    public FrameLayout previewContainer;
    public MaterialSwitch blackAndWhiteSwitch;
    public MaterialSwitch changeOnUnlockSwitch;
    public Slider intervalSlider;
    public Slider namePositionSlider;
    public Slider textSizeSlider;
    public Spinner animationSpinner;
    public TextView intervalValueText;
    public TextView textSizeValueText;
    public TextView previewText;
    public Slider opacitySlider;
    public TextView opacityValueText;
    public MaterialButton selectButton;
    public MaterialButton saveButton;
    public RecyclerView imagesRecyclerView;
    /**
     * Built with the list instance that exists at construction, but onCreate later replaces
     * imagePaths. For that reason every change is pushed to it through replaceItems rather than
     * relying on a shared list.
     */
    public SelectionAdapter imageAdapter;

    /**
     * Read from EXTRA_APPWIDGET_ID in onCreate; it is appended to every preference key, so each
     * widget instance keeps separate settings in the same file.
     */
    public int appWidgetId;
    public boolean blackAndWhite = false;
    public boolean changeOnUnlock = false;
    /**
     * These defaults match the fallbacks passed to the preference reads in onCreate: 30 minutes,
     * animation index 0, opacity 100 and text size 0.25.
     */
    public int intervalMinutes = 30;
    public int animationType = 0;
    public float namePosition = 0;
    public float textSize = 0.25f;
    public int opacity = 100;
    public TextInputEditText nameEditText;
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Ordered image paths; index 0 is the image shown in the preview and also stored under the
     * single-image key by saveImageList.
     */
    public List<String> imagePaths = new ArrayList<>();

    /**
     * Static so it can be called without an instance; writes three widget-suffixed keys that
     * onCreate reads back. namePosition is stored as a float here, which is why onCreate also
     * handles an older integer form; apply() commits in memory at once and writes to disk
     * asynchronously.
     */
    public static void saveWidgetText(Context context, int appWidgetId, String text,
                                       float namePosition, float textSize) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("name_text_" + appWidgetId, text)
                .putFloat("name_position_" + appWidgetId, namePosition)
                .putFloat("text_size_" + appWidgetId, textSize)
                .apply();
    }

    /**
     * A single worker thread means bitmap decodes and crop handling never overlap and finish in
     * the order they were queued.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered in a field initializer so registration happens before the activity reaches
     * STARTED, as registerForActivityResult requires.
     */
    public final ActivityResultLauncher cropLauncher = registerForActivityResult(new PermissionRequestContract(2), new ActivityResultHandler(this, 0));

    @Override
    public final void onItemClick(int position) {
        // The bounds check ignores stale positions, such as a click that arrives after the list
        // has shrunk, instead of throwing IndexOutOfBoundsException.
        if (position >= 0 && position < imagePaths.size()) {
            String selectedImage = imagePaths.get(position);
            backgroundExecutor.execute(new BitmapDecodeTask(this, selectedImage, 2));
        }
    }

    @Override
    public final void onItemRemoved(int position) {
        // After removal the adapter gets the updated list; an empty list clears the preview and
        // disables saving, otherwise the new first item is previewed. Example: removing position 0
        // from [a, b, c] leaves [b, c] and decodes b.
        if (position >= 0 && position < imagePaths.size()) {
            imagePaths.remove(position);
            imageAdapter.replaceItems(imagePaths);

            if (imagePaths.isEmpty()) {
                previewImage.setImageResource(android.R.color.transparent);
                saveButton.setEnabled(false);
            } else {
                String firstImage = imagePaths.get(0);
                backgroundExecutor.execute(new BitmapDecodeTask(this, firstImage, 1));
            }
        }
    }

    public final ActivityResultLauncher galleryLauncher = registerForActivityResult(new PermissionRequestContract(4), new ActivityResultHandler(this, 1));


    /**
     * Re-runs the whole filter, so opacity and tint are recomputed along with saturation.
     */
    public final void setBlackAndWhite(boolean blackAndWhite) {
        this.blackAndWhite = blackAndWhite;
        applyPreviewFilter();
    }

    public final void launchImagePicker() {
        // The cap is checked only against the current count before the picker opens; with 1000
        // paths already present the picker is not shown.
        if (imagePaths.size() >= 1000) {
            Toast.makeText(this, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // GET_CONTENT with CATEGORY_OPENABLE limits results to URIs that can be opened as streams,
        // and EXTRA_ALLOW_MULTIPLE lets the user return several images at once.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent chooser = Intent.createChooser(pickIntent, "Select Pictures");
        galleryLauncher.launch(chooser, null);
    }



    /**
     * Writes into the app's internal files directory with ".png" appended, so the same fileName
     * overwrites the previous file. PNG is lossless, so the quality argument has no effect.
     * Returns the absolute path, or null after logging if writing fails; try-with-resources closes
     * the stream on both paths.
     */
    public final String saveBitmapToFile(Bitmap bitmap, String fileName) {
        File file = new File(getFilesDir(), fileName.concat(".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("PhotoActivityCircleDuplicate", "Error saving bitmap", e);
            return null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                backgroundExecutor.execute(new TaskRunner2(7, this, resultUri));
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("PhotoActivityCircleDuplicate", "Crop error: " + cropError.getMessage());
            }

            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate so the window is configured before the
        // content view is attached.
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_circle_duplicate);
        View contentView = findViewById(android.R.id.content);
        Failures insetsListener = new Failures(6);
        WeakHashMap cache = ViewCompatCache.cache;
        InsetsHelper.applyInsets(contentView, insetsListener);
        previewImage = findViewById(R.id.currentPreviewImage);
        previewContainer = findViewById(R.id.previewImageContainer);
        blackAndWhiteSwitch = findViewById(R.id.blackAndWhiteSwitch);
        changeOnUnlockSwitch = findViewById(R.id.changeOnUnlockSwitch);
        intervalSlider = findViewById(R.id.intervalSlider);
        namePositionSlider = findViewById(R.id.namePositionSlider);
        textSizeSlider = findViewById(R.id.textSizeSlider);
        animationSpinner = findViewById(R.id.animationTypeSpinner);
        intervalValueText = findViewById(R.id.intervalValue);
        TextView namePositionValueText = findViewById(R.id.namePositionValue);
        textSizeValueText = findViewById(R.id.textSizeValue);
        opacitySlider = findViewById(R.id.opacitySlider);
        opacityValueText = findViewById(R.id.opacityValue);
        selectButton = findViewById(R.id.selectButton);
        saveButton = findViewById(R.id.saveButton);
        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
        nameEditText = findViewById(R.id.nameEditText);

        // Saving stays disabled until at least one image is loaded or chosen.
        saveButton.setEnabled(false);
        MaterialButton premiumShapesButton = findViewById(R.id.premiumShapesButton);
        premiumShapesButton.setOnClickListener(new PhotoButtonListener(this, 2));

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // finish() does not return from this method, so the setup below still runs with the
        // invalid id. With a valid id, RESULT_CANCELED is set first so that leaving without saving
        // makes the widget host discard the widget.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            // Return RESULT_CANCELED by default
            setResult(RESULT_CANCELED);
        }

        imageAdapter = new SelectionAdapter(this, imagePaths, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(layoutManager);
        imagesRecyclerView.setAdapter(imageAdapter);

        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(imageAdapter);
        // Touch gestures on the list rows are handled by a callback built around the same adapter.
        new ItemTouchHelper(callback).attachToRecyclerView(imagesRecyclerView);

        // The spinner index is what is stored as animationType, so this order fixes the meaning of
        // the saved numbers; index 0 is "Fade".
        String[] animations = {"Fade", "Slide", "Zoom", "Rotate"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, animations);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        animationSpinner.setAdapter(adapter);
        animationSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(2, this));

        // Dynamically initialize the overlay preview TextView
        previewText = new TextView(this);
        previewText.setTextColor(0xFFFFFFFF);
        previewText.setShadowLayer(3, 1, 1, 0xFF000000);
        previewText.setGravity(Gravity.CENTER);
        try {
            // If the asset is missing or unreadable, the preview falls back to the default bold
            // typeface and the screen still opens.
            Typeface kingdomTypeface = Typeface.createFromAsset(getAssets(), "fonts/kingdom.ttf");
            previewText.setTypeface(kingdomTypeface, Typeface.BOLD);
        } catch (Exception e) {
            previewText.setTypeface(Typeface.DEFAULT_BOLD);
            Log.e("PhotoActivityCircleDuplicate", "Error loading custom font", e);
        }
        android.widget.FrameLayout.LayoutParams textLayoutParams = new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.gravity = Gravity.CENTER;
        previewText.setLayoutParams(textLayoutParams);
        previewContainer.addView(previewText);
        previewText.setVisibility(View.GONE);

        // The JSON list key wins; if it is absent, the older single-image key becomes a one-item
        // list; if neither exists, the list starts empty.
        String savedImages = WidgetUtils.getIndexedString("imagesc_list_", appWidgetId, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (savedImages != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {}.getType();
            List<String> loadedPaths = gson.fromJson(savedImages, type);
            // Gson returns null for a stored JSON "null", so the fallback keeps imagePaths
            // non-null.
            imagePaths = loadedPaths != null ? loadedPaths : new ArrayList<>();
        } else {
            String singleImage = WidgetUtils.getIndexedString("imagec_", appWidgetId, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
            if (singleImage != null) {
                imagePaths = new ArrayList<>();
                imagePaths.add(singleImage);
            } else {
                imagePaths = new ArrayList<>();
            }
        }

        // The first image is decoded in the background, and the save button is enabled once any
        // images were restored.
        if (!imagePaths.isEmpty()) {
            imageAdapter.replaceItems(imagePaths);
            String firstImage = imagePaths.get(0);
            backgroundExecutor.execute(new BitmapDecodeTask(this, firstImage, 0));
            saveButton.setEnabled(true);
        }

        blackAndWhite = WidgetHelper.getIndexedBoolean("bwc_", appWidgetId, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
        blackAndWhiteSwitch.setChecked(blackAndWhite);

        changeOnUnlock = WidgetHelper.getIndexedBoolean("change_on_unlock_", appWidgetId, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
        changeOnUnlockSwitch.setChecked(changeOnUnlock);

        intervalMinutes = WidgetHelpers.getIndexedInt("intervalc_", appWidgetId, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 30);
        intervalSlider.setValue((float) intervalMinutes);
        updateIntervalLabel(intervalMinutes);

        animationType = WidgetHelpers.getIndexedInt("animationc_", appWidgetId, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
        animationSpinner.setSelection(animationType);

        opacity = WidgetHelpers.getIndexedInt("opacity_", appWidgetId, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 100);
        // Opacity is raised to a floor of 25, so a stored 10 is shown and later treated as 25.
        if (opacity < 25) {
            opacity = 25;
        }
        opacitySlider.setValue((float) opacity);
        if (opacityValueText != null) {
            WidgetUtils.setValueWithSuffix(opacity, "%", opacityValueText);
        }
        // Runs after both opacity and blackAndWhite are restored, so the first preview reflects
        // the saved values.
        applyPreviewFilter();

        SharedPreferences prefs = getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String name = WidgetHelper.getIndexedString(new StringBuilder("name_text_"), appWidgetId, prefs, "");
        
        // Restore namePosition, converting the older integer form if necessary
        try {
            // SharedPreferences.getFloat throws ClassCastException when the key holds an int,
            // which is how the older integer position is detected.
            namePosition = prefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // The position was stored as an integer
            int legacyPos = WidgetHelpers.getIntWithSuffix(new StringBuilder("name_position_"), appWidgetId, prefs, 0);
            // Old integer positions map as 1 to -0.42, 3 to 0.42, and 0, 2 or anything else to 0
            // (centre).
            switch (legacyPos) {
                case 1:
                    namePosition = -0.42f;
                    break;
                case 3:
                    namePosition = 0.42f;
                    break;
                case 2:
                case 0:
                default:
                    namePosition = 0f;
                    break;
            }
        }
        
        textSize = prefs.getFloat("text_size_" + appWidgetId, 0.25f);
        nameEditText.setText(name);
        namePositionSlider.setValue(namePosition);
        textSizeSlider.setValue(textSize);
        
        String sizeLabel;
        // Labels use fixed thresholds: 0.15 gives "Small", the default 0.25 gives "Normal", and
        // 0.32 or more gives "Large".
        if (textSize <= 0.18f) {
            sizeLabel = "Small";
        } else if (textSize >= 0.32f) {
            sizeLabel = "Large";
        } else {
            sizeLabel = "Normal";
        }
        textSizeValueText.setText(sizeLabel);

        // Listeners are attached only after every control has been set from preferences, so the
        // restoring setChecked and setValue calls above do not trigger them.
        blackAndWhiteSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
        changeOnUnlockSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));

        intervalSlider.addOnChangeListener(new SliderChangeListener(this, 3));

        namePositionSlider.addOnChangeListener(new SliderChangeListener(this, 0));

        textSizeSlider.addOnChangeListener(new SliderChangeListener(this, 1));

        opacitySlider.addOnChangeListener(new SliderChangeListener(this, 2));

        nameEditText.addTextChangedListener(new TextChangeWatcher(this, 0));

        selectButton.setOnClickListener(new PhotoButtonListener(this, 0));

        saveButton.setOnClickListener(new PhotoButtonListener(this, 1));

        // ACTION_USER_PRESENT is broadcast when the user unlocks the device.
        IntentFilter unlockFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, unlockFilter);
    }

    /**
     * Created with the activity, registered at the end of onCreate and unregistered in onDestroy.
     */
    public final MultiplexReceiver userPresentReceiver = new MultiplexReceiver(6, this);

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown() lets tasks already queued finish but rejects new ones. unregisterReceiver
        // throws if the receiver is not registered, so that failure is logged rather than crashing
        // teardown.
        backgroundExecutor.shutdown();
        try {
            unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
            Log.e("PhotoActivityCircleDuplicate", "Error unregistering receiver", e);
        }
    }

    /**
     * The full list is stored as JSON under the list key, and its first path is also stored under
     * the single-image key that onCreate uses when the list key is absent. An empty list stores
     * "[]" and leaves the single-image key unchanged.
     */
    public final void saveImageList(int appWidgetId, List<String> imagePaths) {
        SharedPreferences prefs = getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(imagePaths);
        prefs.edit().putString("imagesc_list_" + appWidgetId, json).apply();

        if (!imagePaths.isEmpty()) {
            String firstImagePath = imagePaths.get(0);

            prefs.edit().putString(StringFormatter.buildKey("imagec_", appWidgetId), firstImagePath).apply();

        }
    }

    public final void startCrop(Uri sourceUri) {
        // The timestamp gives each crop a distinct file in the cache directory, so an earlier
        // result is not overwritten.
        String destinationFileName = "cropped_" + System.currentTimeMillis() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));

        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);
        options.setShowCropGrid(false);
        options.setHideBottomControls(false);
        options.setToolbarTitle("Edit Photo");

        // The crop is forced to a 1:1 square with a circular dimmed overlay and limited to 512×512
        // pixels; the result returns through onActivityResult.
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);
    }

    /**
     * Values below 60 use the " min" unit. Whole hours use " hr", so 120 gives 2 with " hr", and
     * mixed values are spelled out, so 90 becomes "1 hr 30 min".
     */
    public final void updateIntervalLabel(int minutes) {
        String label;
        if (minutes < 60) {
            label = StringFormatter.formatWithUnit(minutes, " min");
        } else {
            int hours = minutes / 60;
            int remainingMinutes = minutes % 60;
            if (remainingMinutes == 0) {
                label = StringFormatter.formatWithUnit(hours, " hr");
            } else {
                label = hours + " hr " + remainingMinutes + " min";
            }
        }
        intervalValueText.setText(label);
    }

    public final void applyPreviewFilter() {
        // Returns early when previewImage is null, which happens if the method is called before
        // onCreate has bound the views.
        if (previewImage == null) {
            return;
        }

        // Apply opacity preview (alpha capped at ≥25% so the preview never disappears).
        int effectiveOpacity = Math.max(25, Math.min(100, opacity));
        // Example: opacity 50 gives 0.5 × 255 = 127.5, which rounds to alpha 128; values are first
        // clamped to the range 25 to 100.
        int alphaValue = Math.round((effectiveOpacity / 100f) * 255f);
        previewImage.setImageAlpha(alphaValue);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the image gray, while 1 leaves the colours unchanged.
        float saturation = blackAndWhite ? 0f : 1f;
        matrix.setSaturation(saturation);

        // Blend the identity matrix with a luminance-based tint of the configured hue
        BlurConfig config = BlurConfig.load(this);
        // The tint strength is clamped to 0 to 100 percent; at 0 the tint block is skipped and
        // only saturation applies.
        int safeTintAlpha = Math.max(0, Math.min(100, config.iconTintAlpha));
        float opacityFactor = safeTintAlpha / 100f;

        if (opacityFactor > 0f) {
            // The configured hue at full saturation and value gives the pure tint colour, split
            // into channels from 0 to 1.
            int pureHueRgb = android.graphics.Color.HSVToColor(new float[]{config.tintHue, 1f, 1f});
            float tr = android.graphics.Color.red(pureHueRgb) / 255f;
            float tg = android.graphics.Color.green(pureHueRgb) / 255f;
            float tb = android.graphics.Color.blue(pureHueRgb) / 255f;

            float[] identity = new float[] {
                    1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 1, 0
            };

            // These are the BT.601 luma weights used to measure a pixel's brightness.
            float lr = 0.299f;
            float lg = 0.587f;
            float lb = 0.114f;

            // Each output colour channel is the tint component multiplied by the input's
            // luminance, so a gray pixel of brightness L becomes (tr·L, tg·L, tb·L); the alpha row
            // passes alpha through unchanged.
            float[] tintMatrixArray = new float[] {
                    tr * lr, tr * lg, tr * lb, 0, 0,
                    tg * lr, tg * lg, tg * lb, 0, 0,
                    tb * lr, tb * lg, tb * lb, 0, 0,
                    0,       0,       0,       1, 0
            };

            float a = opacityFactor;
            float[] dest = new float[20];
            // Linear blend of the two matrices by tint strength. Example: with a = 0.4, the red
            // diagonal entry becomes 0.6 + 0.4·tr·0.299.
            for (int i = 0; i < 20; i++) {
                dest[i] = ((1.0f - a) * identity[i]) + (a * tintMatrixArray[i]);
            }
            // postConcat applies the tint after the saturation step, so in black-and-white mode
            // the image is grayed first and then tinted.
            matrix.postConcat(new ColorMatrix(dest));
        }

        previewImage.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
