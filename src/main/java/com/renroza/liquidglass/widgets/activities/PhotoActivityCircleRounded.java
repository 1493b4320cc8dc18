/*
 * Lets the user set up one home-screen widget, identified by the app-widget id in the launching
 * intent, with a list of images, grayscale, change-on-unlock, an interval, an animation, opacity
 * and a name overlay. onCreate reads each setting from the "WidgetPrefsc" preferences under a key
 * prefix plus that id, fills the views, and only then attaches listeners, so restoring values does
 * not fire them. Cropping in startCrop uses UCrop, whose result comes back through
 * onActivityResult and goes to a background task. A single-thread executor runs the bitmap tasks,
 * and the user-present receiver registered in onCreate is unregistered in onDestroy.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.ItemTouchHelperCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.CircleResultCallback;
import unnamed.CircleSliderListener;
import unnamed.CircleSwitchListener;
import unnamed.DecodeBitmapTask;
import unnamed.EdgeToEdgeHelper;
import unnamed.Failures;
import unnamed.ImageActionListener;
import androidx.recyclerview.widget.ItemTouchHelper;
import unnamed.MultiplexReceiver;
import unnamed.NameTextWatcher;
import unnamed.PermissionRequestContract;
import unnamed.PhotoActivityClickListener;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.SelectionAdapter;
import unnamed.SpinnerSelectionListener;
import unnamed.StringFormatter;
import unnamed.TaskRunner2;
import unnamed.ViewPropertyStore;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PhotoActivityCircleRounded extends BaseActivity implements ImageActionListener {

    private static final String TAG = "PhotoActivityCircleRounded";

    /**
     * Launchers are registered in field initializers because the Activity Result API only accepts
     * registration before the activity reaches STARTED; results reach CircleResultCallback with
     * the mode number given.
     */
    public final ActivityResultLauncher requestLauncher =
            registerForActivityResult(new PermissionRequestContract(2), new CircleResultCallback(this, 0));

    public int widgetId;
    /**
     * Order matters: index 0 is the image previewed on load and the one saveImageList also stores
     * under the single "imagec_" key. onCreate replaces this list object, so the adapter is
     * updated through replaceItems.
     */
    public List<String> imagePaths = new ArrayList<>();
    public RecyclerView imagesRecyclerView;
    public SelectionAdapter imagesAdapter;
    public MaterialButton saveButton,selectButton;
    public MaterialSwitch blackAndWhiteSwitch,changeOnUnlockSwitch;

    public boolean grayscaleEnabled = false;
    public boolean changeOnUnlock = false;
    public int intervalMinutes = 30;
    public int animationType = PhotoActivityCircleRounded.DEFAULT_VALUE;
    public int opacity = 100;
    public float namePosition = 0; // 0=middle, -0.42=top, 0.42=bottom
    public float textSize = 0.25f;  // 0.25=default, 0.18=smaller, 0.32=larger
    /**
     * Used as the default animation index, which is position 0, "Fade", in the spinner array.
     */
    public static final int DEFAULT_VALUE = 0;
    public ImageView previewImage;
    public TextInputEditText nameEditText;
    public Slider intervalSlider, namePositionSlider, opacitySlider,textSizeSlider;
    public android.widget.Spinner animationTypeSpinner;
    public TextView opacityValueText, textSizeValueText, overlayText;
    public FrameLayout previewContainer;
    public TextView intervalValueText;
    /**
     * One worker thread, so decode and crop tasks run one at a time in the order they were
     * submitted.
     */
    public final java.util.concurrent.ExecutorService executor =
            java.util.concurrent.Executors.newSingleThreadExecutor();
    public final android.os.Handler mainHandler =
            new android.os.Handler(android.os.Looper.getMainLooper());


    // Create the launcher at class level
    public final ActivityResultLauncher pickImageLauncher =
            registerForActivityResult(new PermissionRequestContract(4), new CircleResultCallback(this, 1));

    // User present receiver
    public final MultiplexReceiver userPresentReceiver = new MultiplexReceiver(7, this);

    @Override
    public void onItemClick(int position) {
        // Out-of-range positions are ignored; the chosen path goes to DecodeBitmapTask with mode 1
        // on the executor, keeping that work off the main thread.
        if (position < 0 || position >= imagePaths.size()) return;

        String selectedImagePath = imagePaths.get(position);
        executor.execute(new DecodeBitmapTask(this, selectedImagePath, 1));
    }


    @Override
    public void onItemRemoved(int position) {
        if (position < 0 || position >= imagePaths.size()) return;

        // The activity's list is changed first, then the whole list is pushed to the adapter. With
        // no images left the preview is cleared and saving is disabled; otherwise the new first
        // image, index 0, is decoded with mode 2.
        imagePaths.remove(position);
        imagesAdapter.replaceItems(imagePaths);

        if (imagePaths.isEmpty()) {
            previewImage.setImageResource(android.R.color.transparent);
            saveButton.setEnabled(false);
        } else {
            String lastImagePath = imagePaths.get(0);
            executor.execute(new DecodeBitmapTask(this, lastImagePath, 2));
        }
    }



    /**
     * Static, so any Context can call it; it writes the same three keys onCreate reads, each
     * suffixed with the widget id, e.g. id 7 gives "name_text_7". Position is stored as a float,
     * which is what onCreate's getFloat expects.
     */
    public static void saveNameSettings(Context context, int wId, String name, float position, float textSize) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("name_text_" + wId, name)
                .putFloat("name_position_" + wId, position)
                .putFloat("text_size_" + wId, textSize)
                .apply();
    }

    public void applyPreviewStyle(boolean isGrayscale) {
        // Without a drawable nothing is applied, neither alpha nor filter, so this must run again
        // after an image is set.
        if (previewImage.getDrawable() == null) return;

        // Opacity is clamped to 25–100 percent, then scaled to the 0–255 image alpha: 60 gives
        // 153, and a value of 10 becomes 25, so 63.75 rounds to 64.
        int appliedAlpha = Math.max(25, Math.min(100, opacity));
        previewImage.setImageAlpha(Math.round((appliedAlpha / 100f) * 255f));

        if (isGrayscale) {
            // A saturation matrix of 0 is used for the grayscale case; otherwise any filter is
            // removed.
            ColorMatrix matrix = WidgetHelper.createSaturationMatrix(0f);
            previewImage.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            previewImage.clearColorFilter();
        }
    }
    public void pickImage() {
        // The 1000-image limit is checked against the images already in the list, before the
        // chooser opens.
        if (imagePaths.size() >= 1000) {
            Toast.makeText(this, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images at once; the launcher
        // receives the chooser intent that wraps this one.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent chooser = Intent.createChooser(intent, "Select Pictures");
        pickImageLauncher.launch(chooser, null);
    }

    public String saveBitmapToFile(Bitmap bitmap, String fileName) {
        // Writes to the app's private files directory as fileName plus ".png", replacing any file
        // of that name. PNG is lossless, so the quality argument has no effect. Returns the
        // absolute path, or null after logging if opening or writing fails.
        File file = new File(getFilesDir(), fileName.concat(".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Error saving bitmap", e);
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // startCrop launches UCrop with start(this), so its result arrives here rather than
        // through a launcher. Success needs RESULT_OK, the UCrop request code and data; the
        // cropped file's Uri goes to TaskRunner2 mode 8 on the executor.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            Uri resultUri = UCrop.getOutput(data);

            if (resultUri != null) {
                // Process bitmap off main thread
                executor.execute(new TaskRunner2(8, this, resultUri));
            }

        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            // UCrop.RESULT_ERROR is matched for any request code; the toast is shown whether or
            // not a Throwable is attached.
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e(TAG, "Crop error: " + cropError.getMessage());
            }
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate and before the layout is inflated; insets
        // are then applied to the content root.
        EdgeToEdgeHelper.enableEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_circle_rounded);
        ViewPropertyStore.applyInsets(findViewById(android.R.id.content), new Failures(7));

        // Init views
        previewImage = findViewById(R.id.currentPreviewImage);
        previewContainer = findViewById(R.id.previewImageContainer);
        blackAndWhiteSwitch = findViewById(R.id.blackAndWhiteSwitch);
        changeOnUnlockSwitch = findViewById(R.id.changeOnUnlockSwitch);
        intervalSlider = findViewById(R.id.intervalSlider);
        namePositionSlider = findViewById(R.id.namePositionSlider);
        textSizeSlider = findViewById(R.id.textSizeSlider);
        animationTypeSpinner = findViewById(R.id.animationTypeSpinner);
        intervalValueText = findViewById(R.id.intervalValue);
        opacitySlider = findViewById(R.id.opacitySlider);
        opacityValueText = findViewById(R.id.opacityValue);
        TextView namePositionValueText = findViewById(R.id.namePositionValue);
        textSizeValueText = findViewById(R.id.textSizeValue);
        selectButton = findViewById(R.id.selectButton);
        saveButton = findViewById(R.id.saveButton);
        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
        nameEditText = findViewById(R.id.nameEditText);
        // Save stays disabled until there is at least one image: it is enabled below when saved
        // images load and disabled again when the last one is removed.
        saveButton.setEnabled(false); // disable initially
        MaterialButton premiumShapesButton = findViewById(R.id.premiumShapesButton);
        premiumShapesButton.setOnClickListener(new PhotoActivityClickListener(this,2));

        // Widget ID
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid widget id the activity finishes. Otherwise RESULT_CANCELED is set up
        // front, so leaving without saving reports a cancelled configuration to the widget host.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
            setResult(RESULT_CANCELED);
        }

        // Setup RecyclerView
        imagesAdapter = new SelectionAdapter(this, imagePaths, this);
        // The adapter was built with the still-empty list, and saved paths are pushed later
        // through replaceItems. The strip scrolls horizontally, and ItemTouchHelperCallback on the
        // same adapter adds drag and drop.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(layoutManager);
        imagesRecyclerView.setAdapter(imagesAdapter);

        // Enable drag & drop
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(imagesAdapter);
        new ItemTouchHelper(callback)
                .attachToRecyclerView(imagesRecyclerView);

        // Setup Animation Spinner
        String[] animations = {"Fade", "Slide", "Zoom", "Rotate"};
        // Spinner positions 0–3 are Fade, Slide, Zoom and Rotate; the saved animation index is
        // used directly as the selection.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, animations);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        animationTypeSpinner.setAdapter(adapter);
        animationTypeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(3,this));

        // Setup TextView overlay for name
        overlayText = new TextView(this);
        // The name overlay is built in code, white with a black shadow, centred in the preview
        // container, and starts hidden.
        overlayText.setTextColor(android.graphics.Color.WHITE);
        overlayText.setShadowLayer(3, 1, 1, android.graphics.Color.BLACK);
        overlayText.setGravity(android.view.Gravity.CENTER);
        // If the asset font cannot be loaded, the default bold typeface is used and the error is
        // logged.
        try {
            android.graphics.Typeface typeface = android.graphics.Typeface.createFromAsset(getAssets(), "fonts/kingdom.ttf");
            overlayText.setTypeface(typeface, android.graphics.Typeface.BOLD);
        } catch (Exception e) {
            overlayText.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            Log.e(TAG, "Error loading custom font", e);
        }
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER;
        overlayText.setLayoutParams(params);
        previewContainer.addView(overlayText);
        overlayText.setVisibility(android.view.View.GONE);

        // Load saved settings
        int preWid=widgetId;
        SharedPreferences prefs = getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String prefId="imagesc_list_";

        // Load saved image list
        String json = WidgetUtils.getIndexedString(prefId, preWid, prefs, null);;
        // The JSON list under "imagesc_list_" takes priority, and a null parse result becomes an
        // empty list. Without it, the single "imagec_" value, if present, becomes a one-item list;
        // these are the two keys saveImageList writes.
        if (json != null) {
            List<String> savedList = new Gson().fromJson(json, new com.google.common.reflect.TypeToken<List<String>>(){}.getType());
            imagePaths = (savedList != null) ? savedList : new ArrayList<>();
        } else {
            // No list found, fallback to single image key "imagec_"
            String preId="imagec_";
            String singleImage = WidgetUtils.getIndexedString(preId, preWid, prefs, null);;
            if (singleImage != null) {
                imagePaths = new ArrayList<>();
                imagePaths.add(singleImage);
            } else {
                imagePaths = new ArrayList<>();
            }
        }

        // Show in RecyclerView if items exist
        if (!imagePaths.isEmpty()) {
            // Index 0 is previewed through DecodeBitmapTask mode 0, and saving is allowed because
            // images exist.
            imagesAdapter.replaceItems(imagePaths);
            String firstImagePath = imagePaths.get(0);
            executor.execute(new DecodeBitmapTask(this, firstImagePath, 0));
            saveButton.setEnabled(true);
        }
        // Load Black & White setting
        String bwId="bwc_";
        int widId=widgetId;
        // Each setting below is read with its prefix plus the widget id and a default: grayscale
        // and change-on-unlock false, interval 30, animation 0, opacity 100.
        grayscaleEnabled = WidgetHelper.getIndexedBoolean(bwId,widId, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
        blackAndWhiteSwitch.setChecked(grayscaleEnabled);

        // Load Change on Unlock setting
        String uuId="change_on_unlock_";
        int uuuid=widgetId;
        changeOnUnlock = WidgetHelper.getIndexedBoolean(uuId,uuuid, getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
        changeOnUnlockSwitch.setChecked(changeOnUnlock);


        String interId="intervalc_";
        int intedId=widgetId;
        // Interval
        intervalMinutes = WidgetHelpers.getIndexedInt(interId,intedId,getSharedPreferences("WidgetPrefsc", MODE_PRIVATE), 30);
        intervalSlider.setValue(intervalMinutes);
        updateIntervalLabel(intervalMinutes);

        // Animation
        String aniId="animationc_";
        int aniedId=widgetId;
        animationType = WidgetHelpers.getIndexedInt(aniId,aniedId, getSharedPreferences("WidgetPrefsc", MODE_PRIVATE), PhotoActivityCircleRounded.DEFAULT_VALUE);
        animationTypeSpinner.setSelection(animationType);

        //opacity
        String opoId="opacity_";
        int opiedId=widgetId;
        opacity = WidgetHelpers.getIndexedInt(opoId,opiedId, getSharedPreferences("WidgetPrefsc", MODE_PRIVATE), 100);
        // Opacity below 25 is raised to 25, the same floor applyPreviewStyle uses.
        if (opacity < 25) opacity = 25;
        opacitySlider.setValue(opacity);
        int value=opacity;
        TextView textView=opacityValueText;
        if (textView != null) {
            WidgetUtils.setValueText(value,"%",textView);
        }
        // If the decode task has not set an image yet, this call returns without effect.
        applyPreviewStyle(grayscaleEnabled);

        // Load name and position settings
        int wid = widgetId;
        SharedPreferences namePrefs = getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String savedName = WidgetHelper.getIndexedString(new StringBuilder("name_text_"),wid, namePrefs, "");
        try {
            // getFloat throws ClassCastException when the key holds another type; the catch then
            // reads it as an int.
            namePosition = namePrefs.getFloat("name_position_" + wid, 0f);
        } catch (ClassCastException e) {
            // Position may be stored as an int: 1=top, 2=middle, 3=bottom
            int legacyPosition = WidgetHelpers.getIntWithSuffix(new StringBuilder("name_position_"), wid, namePrefs, 0);
            // 1 maps to top (-0.42) and 3 to bottom (0.42); 2 and any other value mean middle (0).
            switch (legacyPosition) {
                case 1:
                    namePosition = -0.42f;
                    break;
                case 3:
                    namePosition = 0.42f;
                    break;
                case 2:
                default:
                    namePosition = 0f;
                    break;
            }
        }
        textSize = namePrefs.getFloat("text_size_" + wid, 0.25f);
        nameEditText.setText(savedName);

        // Show existing position in slider
        namePositionSlider.setValue(namePosition);

        // Text size slider and label sync
        textSizeSlider.setValue(textSize);
        // 0.18 or less reads Small and 0.32 or more reads Large, so the default 0.25 reads Normal.
        String sizeLabel = textSize <= 0.18f ? "Small" : (textSize >= 0.32f ? "Large" : "Normal");
        textSizeValueText.setText(sizeLabel);

        // Set listeners
        blackAndWhiteSwitch.setOnCheckedChangeListener(new CircleSwitchListener(this,0));
        // These listeners, like the one above, are attached only after all saved values are in the
        // views, so restoring those values does not run listener code.
        changeOnUnlockSwitch.setOnCheckedChangeListener(new CircleSwitchListener(this,1));
        intervalSlider.addOnChangeListener(new CircleSliderListener(this,0));
        opacitySlider.addOnChangeListener(new CircleSliderListener(this,1));
        namePositionSlider.addOnChangeListener(new CircleSliderListener(this,2));
        textSizeSlider.addOnChangeListener(new CircleSliderListener(this,3));
        nameEditText.addTextChangedListener(new NameTextWatcher(this,1));
        selectButton.setOnClickListener(new PhotoActivityClickListener(this,0));
        saveButton.setOnClickListener(new PhotoActivityClickListener(this,1));

        // Register user present receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // ACTION_USER_PRESENT is broadcast after the device is unlocked; the receiver stays
        // registered until onDestroy.
        registerReceiver(userPresentReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but accepts no new ones. unregisterReceiver throws if
        // the receiver is not registered, so that failure is only logged.
        executor.shutdown();
        try {
            unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Error unregistering receiver", e);
        }
    }
    public void saveImageList(int widgetId, List<String> imagePaths) {
        SharedPreferences prefs = getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The full list is stored as JSON under "imagesc_list_" plus the id, and the first path
        // also goes under the single-image key that onCreate falls back to. An empty list leaves
        // the old single-image value in place.
        String json = new Gson().toJson(imagePaths);
        prefs.edit().putString("imagesc_list_" + widgetId, json).apply();

        // Also save first image separately as "imagec_"
        if (!imagePaths.isEmpty()) {
            String firstKey="imagec_";
            String firstImage = imagePaths.get(0);
            prefs.edit().putString(StringFormatter.formatIndexedKey(firstKey, widgetId), firstImage).apply();
        }
    }
    public void startCrop(@NonNull Uri imageUri) {
        // Each crop gets a new timestamped file in the cache directory, so earlier crops are not
        // overwritten.
        String destinationFileName = "cropped_" + System.currentTimeMillis() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));

        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);
        options.setShowCropGrid(false);
        options.setHideBottomControls(false);
        options.setToolbarTitle("Edit Photo");

        // The 1:1 aspect and the 512-pixel cap suit the circular dimmed overlay; start(this) sends
        // the result to onActivityResult.
        UCrop.of(imageUri, destinationUri)
                .withAspectRatio(1, 1) // Fixed 1:1 ratio for circular crop
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);
    }

    public void updateIntervalLabel(int minutes) {
        String text;
        // Under 60 the value is shown in minutes; otherwise it is split into hours and remainder:
        // 90 gives 1 and 30, shown as "1 hr 30 min", while 120 gives 2 and 0, formatted with the "
        // hr" suffix alone.
        if (minutes < 60) {
            text = StringFormatter.formatWithSuffix(minutes, " min");
        } else {
            int hours = minutes / 60;
            int remaining = minutes % 60;
            if (remaining == 0) {
                text = StringFormatter.formatWithSuffix(hours, " hr");
            } else {
                text = hours + " hr " + remaining + " min";
            }
        }
        intervalValueText.setText(text);
    }


}
