/*
 * Configures one home-screen photo widget, picked by the app-widget id in the launching intent. It
 * restores that widget's images, filters, interval, animation, opacity, shape and name settings
 * from the "WidgetPrefsc" preferences, with keys suffixed by the id. It then shows them in a live
 * preview: an image whose corner radius follows the chosen shape, a saturation, tint and opacity
 * filter, and a name overlay. Image decoding, crop saving and per-item decodes run as tasks on one
 * background thread. User edits reach the class through listener objects that receive the
 * activity, and those objects call back into its public state and update methods.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.helper.BackgroundPrefs;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ItemTouchHelperCallback;
import com.renroza.liquidglass.widgets.helper.Shape;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ShapeAdapter;
import unnamed.EdgeToEdgeHelper;
import unnamed.Failures;
import unnamed.ImageActionListener;
import unnamed.InsetsHelper;
import androidx.recyclerview.widget.ItemTouchHelper;
import unnamed.BaseActivity;
import unnamed.PhotoButtonListener;
import unnamed.PhotoDecodeTask;
import unnamed.ModeTextWatcher;
import unnamed.MultiplexReceiver;
import unnamed.NameFocusListener;
import unnamed.PermissionRequestContract;
import unnamed.PhotoCircleCheckListener;
import unnamed.PhotoPickerCallback;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.SelectionAdapter;
import unnamed.SliderChangeListener;
import unnamed.SpinnerSelectionListener;
import unnamed.StringFormatter;
import unnamed.TaskRunner2;
import unnamed.ViewClickDispatcher2;
import unnamed.ViewPropertyStore;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Implements ImageActionListener and passes itself to the image adapter, so positions arriving in
 * onItemClick and onItemRemoved index into imagePaths.
 */
public class PhotoActivityCircle extends BaseActivity implements ImageActionListener {

    // --- Constants ---
    public static final int UNUSED_ZERO = 0;

    // --- UI Components ---
    public ImageView currentPreviewImage;
    public MaterialCardView previewCardView;
    public FrameLayout previewImageContainer;
    public MaterialSwitch blackAndWhiteSwitch;
    public MaterialSwitch changeOnUnlockSwitch;
    public Slider intervalSlider;
    public Slider namePositionSlider;
    public Slider textSizeSlider;
    public Slider opacitySlider;
    public Spinner animationTypeSpinner;
    public TextView intervalValueText;
    public TextView textSizeValueText;
    public TextView opacityValueText;
    public MaterialButton selectButton;
    public MaterialButton saveButton;
    public RecyclerView shapeRecyclerView;
    public RecyclerView imagesRecyclerView;
    /**
     * Created in code rather than inflated, and added to previewImageContainer after the image, so
     * it draws on top of the photo.
     */
    public TextView namePreviewText; // The TextView shown ON TOP of the image
    public TextInputEditText nameEditText;

    // --- Adapters ---
    public SelectionAdapter imageAdapter;
    public ShapeAdapter shapeAdapter;

    // --- Helpers ---
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // --- State Variables ---
    public int widgetId;
    public boolean blackAndWhite = false;
    public boolean changeOnUnlock = false;
    public int selectedShapeIndex = 0;
    public int intervalMinutes = 30;
    public int animationType = 0;
    public float namePosition;
    public float textSize;
    /**
     * Percent value; onCreate raises stored values below 25 to 25, and applyPreviewFilter clamps
     * it to 25..100 again before use.
     */
    public int opacity;
    /**
     * The constructor sets an empty list, which the image adapter receives at creation; onCreate
     * then replaces this field with the loaded list, so the adapter sees loaded paths only through
     * replaceItems.
     */
    public List<String> imagePaths;

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, which is why
     * both launchers are created in the constructor rather than later.
     */
    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher imagePickerLauncher;

    // =========================================================================
    // userPresentReceiver
    // =========================================================================
    public final @NonNull MultiplexReceiver userPresentReceiver;

    public PhotoActivityCircle() {
        int i = 0 << 0;
        namePosition = 0f;
        textSize = 0.25f;
        opacity = 100;
        imagePaths = new ArrayList<>();

        permissionLauncher = registerForActivityResult(
                new PermissionRequestContract(2),
                new PhotoPickerCallback(this, 0)
        );

        // Image picker result
        imagePickerLauncher = registerForActivityResult(
                new PermissionRequestContract(4),
                new PhotoPickerCallback(this, 1)
        );

        // Holds a reference to this activity; it is registered for ACTION_USER_PRESENT at the end
        // of onCreate and unregistered in onDestroy.
        userPresentReceiver = new MultiplexReceiver(5, this);
    }

    /**
     * Saves name text, position and text size preferences.
     */
    public static void saveNameSettings(Context context, int widgetId, String text, float position, float textSize) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        prefs.edit().putString("name_text_" + widgetId, text)
                .putFloat("name_position_" + widgetId, position)
                .putFloat("text_size_" + widgetId, textSize)
                .apply();
    }

    // =========================================================================
    // Adapter Callback Implementation (from ImageActionListener)
    // =========================================================================

    @Override
    public final void onItemClick(int position) {
        // Ignores out-of-range positions, such as RecyclerView's NO_POSITION value of -1, before
        // indexing the list.
        if (position < 0 || position >= imagePaths.size()) return;
        String imagePath = imagePaths.get(position);
        // Decoding runs on the background executor so the UI thread is not blocked by file reads.
        PhotoDecodeTask task = new PhotoDecodeTask(this, imagePath, 1);
        backgroundExecutor.execute(task);
    }

    @Override
    public final void onItemRemoved(int position) {
        if (position < 0 || position >= imagePaths.size()) return;
        // Removes the path from this activity's list and then hands the whole list back to the
        // adapter so both show the same items.
        imagePaths.remove(position);
        imageAdapter.replaceItems(imagePaths);
        // With nothing left there is nothing to preview or save, so the preview is cleared and
        // saving is disabled; otherwise the new first image becomes the preview.
        if (imagePaths.isEmpty()) {
            currentPreviewImage.setImageResource(android.R.color.transparent);
            saveButton.setEnabled(false);
        } else {
            String firstImagePath = imagePaths.get(0);
            PhotoDecodeTask task = new PhotoDecodeTask(this, firstImagePath, 2);
            backgroundExecutor.execute(task);
        }
    }

    // =========================================================================
    // Lifecycle Methods & UI Setup
    // =========================================================================

    public final void setBlackAndWhite(boolean blackAndWhite) {
        // Re-applies the filter immediately so the preview follows the switch without waiting for
        // a save.
        this.blackAndWhite = blackAndWhite;
        applyPreviewFilter();
    }

    public final void openImagePicker() {
        // The cap counts images already in the list, so a list that already holds 1000 blocks the
        // picker entirely.
        if (imagePaths.size() >= 1000) {
            Toast.makeText(this, "Maximum 1000 images allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        // GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets the user return several images in one pick,
        // and OPENABLE limits the results to streams the app can open.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent chooser = Intent.createChooser(intent, "Select Pictures");
        imagePickerLauncher.launch(chooser, null);
    }

    @Nullable
    public final String saveBitmap(Bitmap bitmap, String filename) {
        File imageFile = new File(getFilesDir(), filename.concat(".png"));
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("PhotoActivityCircle", "Error saving bitmap", e);
            return null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            Uri croppedUri = UCrop.getOutput(data);
            if (croppedUri != null) {
                TaskRunner2 saveTask = new TaskRunner2(3, this, croppedUri);
                backgroundExecutor.execute(saveTask);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("PhotoActivityCircle", "Crop error: " + cropError.getMessage());
            }
            Toast.makeText(this, "Image cropping failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Enable edge-to-edge display
        EdgeToEdgeHelper.enable(this);
        // Edge-to-edge is enabled before super.onCreate so the window is configured before content
        // is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_circle);

        // Handle window insets
        View rootView = findViewById(android.R.id.content);
        Failures insetsListener = new Failures(5);
        WeakHashMap<?, ?> viewPropertyMap = ViewPropertyStore.propertyMap;
        InsetsHelper.setInsetsListener(rootView, insetsListener);

        // Initialize UI components
        currentPreviewImage = findViewById(R.id.currentPreviewImage);
        previewCardView = findViewById(R.id.previewCardView);
        previewImageContainer = findViewById(R.id.previewImageContainer);
        blackAndWhiteSwitch = findViewById(R.id.blackAndWhiteSwitch);
        changeOnUnlockSwitch = findViewById(R.id.changeOnUnlockSwitch);
        intervalSlider = findViewById(R.id.intervalSlider);
        namePositionSlider = findViewById(R.id.namePositionSlider);
        textSizeSlider = findViewById(R.id.textSizeSlider);
        opacitySlider = findViewById(R.id.opacitySlider);
        animationTypeSpinner = findViewById(R.id.animationTypeSpinner);
        intervalValueText = findViewById(R.id.intervalValue);
        TextView namePositionValueText = findViewById(R.id.namePositionValue);
        textSizeValueText = findViewById(R.id.textSizeValue);
        opacityValueText = findViewById(R.id.opacityValue);
        selectButton = findViewById(R.id.selectButton);
        saveButton = findViewById(R.id.saveButton);
        shapeRecyclerView = findViewById(R.id.shapeRecyclerView);
        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
        nameEditText = findViewById(R.id.nameEditText);

        // Initial state
        saveButton.setEnabled(false);

        // Focus listener for the name input
        NestedScrollView nestedScrollView = findViewById(R.id.customizationScrollView);
        nameEditText.setOnFocusChangeListener(new NameFocusListener(this, nestedScrollView));
        MaterialButton btnpremiunShapes=findViewById(R.id.premiumShapesButton);
        btnpremiunShapes.setOnClickListener(new ViewClickDispatcher2(4,this));


        // Get widget ID from intent
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // finish() does not return early, so the setup below still runs. For a valid id,
        // RESULT_CANCELED is set up front, so leaving without saving tells the widget host not to
        // add the widget.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish(); // Close activity if widget ID is invalid
        } else {
            setResult(RESULT_CANCELED); // Set default result
        }

        // Prepare shape data for the adapter
        List<Shape> shapes = new ArrayList<>();
        shapes.add(new Shape(0, "Circle", getDrawable(R.drawable.bg_i1)));
        shapes.add(new Shape(1, "Rectangle", getDrawable(R.drawable.bg_i2)));
        shapes.add(new Shape(2, "Squircle", getDrawable(R.drawable.bg_i3)));
        shapes.add(new Shape(3, "Blob", getDrawable(R.drawable.bg_i4)));
        shapes.add(new Shape(4, "Square", getDrawable(R.drawable.bg_i5)));
        shapes.add(new Shape(5, "Octagon", getDrawable(R.drawable.bg_i6)));
        shapes.add(new Shape(6, "Diamond", getDrawable(R.drawable.bg_i7)));
        shapes.add(new Shape(7, "Hexagon", getDrawable(R.drawable.bg_i8)));
        shapes.add(new Shape(8, "Cloud", getDrawable(R.drawable.bg_i9)));
        shapes.add(new Shape(9, "Sun", getDrawable(R.drawable.bg_i10)));
        shapes.add(new Shape(10, "Sunburst", getDrawable(R.drawable.bg_i11)));
        shapes.add(new Shape(11, "Clover", getDrawable(R.drawable.bg_i12)));
        shapes.add(new Shape(12, "Pill", getDrawable(R.drawable.bg_i13)));
        shapes.add(new Shape(13, "Heart", getDrawable(R.drawable.bg_i14)));
        shapes.add(new Shape(14, "Squirclel", getDrawable(R.drawable.bg_i15)));
        shapes.add(new Shape(15, "Capsule", getDrawable(R.drawable.bg_i16)));
        shapes.add(new Shape(16, "Scallop", getDrawable(R.drawable.bg_i17)));
        shapes.add(new Shape(17, "Clover", getDrawable(R.drawable.bg_i18)));
        shapes.add(new Shape(18, "Clover", getDrawable(R.drawable.bg_i19)));
        shapes.add(new Shape(19, "Clover", getDrawable(R.drawable.bg_i20)));
        shapes.add(new Shape(20, "Clover", getDrawable(R.drawable.bg_i21)));
        shapes.add(new Shape(21, "Clover", getDrawable(R.drawable.bg_i22)));
        shapes.add(new Shape(22, "Clover", getDrawable(R.drawable.bg_i23)));
        shapes.add(new Shape(23, "Clover", getDrawable(R.drawable.bg_i24)));
        shapes.add(new Shape(24, "Clover", getDrawable(R.drawable.bg_i25)));
        shapes.add(new Shape(25, "Clover", getDrawable(R.drawable.bg_i28)));

        // Setup shape selector RecyclerView
        shapeAdapter = new ShapeAdapter(shapes, PhotoActivityCircle.this);
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(PhotoActivityCircle.this, LinearLayoutManager.HORIZONTAL, false);
        shapeRecyclerView.setLayoutManager(shapeLayoutManager);
        shapeRecyclerView.setAdapter(shapeAdapter);

        // Setup images RecyclerView
        imageAdapter = new SelectionAdapter(this, imagePaths, this);
        LinearLayoutManager imageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(imageLayoutManager);
        imagesRecyclerView.setAdapter(imageAdapter);

        // Attach the touch helper to the images list
        ItemTouchHelperCallback dragCallback = new ItemTouchHelperCallback(imageAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(imagesRecyclerView);

        // Setup animation spinner with options
        String[] animations = {"Fade", "Slide", "Zoom", "Rotate"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, animations);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        animationTypeSpinner.setAdapter(adapter);
        // Unlike the other controls, this listener is attached before the saved animation type is
        // selected further down.
        animationTypeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(1, this));

        // Create TextView overlay for showing name on top of image
        namePreviewText = new TextView(this);
        namePreviewText.setTextColor(Color.WHITE);
        // The black shadow keeps the white text legible over light photos.
        namePreviewText.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        namePreviewText.setGravity(Gravity.CENTER);

        // Load custom font for name preview
        try {
            // createFromAsset throws when the asset cannot be loaded; the catch then falls back to
            // the platform bold typeface.
            Typeface faceBold = Typeface.createFromAsset(getAssets(), "fonts/kingdom.ttf");
            namePreviewText.setTypeface(faceBold, Typeface.BOLD);
        } catch (Exception e) {
            namePreviewText.setTypeface(Typeface.DEFAULT_BOLD);
            Log.e("PhotoActivityCircle", "Error loading custom font", e);
        }

        // Add name overlay to the preview container
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        namePreviewText.setLayoutParams(layoutParams);
        // FrameLayout draws later children above earlier ones, which places the name over the
        // image; it stays hidden until a name exists.
        previewImageContainer.addView(namePreviewText);
        namePreviewText.setVisibility(View.GONE);

        // Load saved image paths from SharedPreferences
        List<String> loadedPaths;
        // Reads the JSON list key first. If it is absent, a single image path saved under
        // "imagec_<id>" becomes a one-item list, and with neither key the list is empty.
        String jsonPaths = getSharedPreferences("WidgetPrefsc", MODE_PRIVATE).getString("imagesc_list_" + widgetId, null);
        if (jsonPaths != null) {
            Gson gson = new Gson();
            // Gson returns null for the JSON text "null", hence the fallback to an empty list.
            List<String> list = gson.fromJson(jsonPaths, new TypeToken<List<String>>() {}.getType());
            loadedPaths = list != null ? list : new ArrayList<>();
        } else {
            String singlePath = getSharedPreferences("WidgetPrefsc", MODE_PRIVATE).getString("imagec_" + widgetId, null);
            if (singlePath != null) {
                loadedPaths = new ArrayList<>();
                loadedPaths.add(singlePath);
            } else {
                loadedPaths = new ArrayList<>();
            }
        }
        imagePaths = loadedPaths;

        // Restoring a non-empty list shows the first image and enables saving.
        if (!imagePaths.isEmpty()) {
            imageAdapter.replaceItems(imagePaths);
            String firstImagePath = imagePaths.get(0);
            PhotoDecodeTask initialLoadTask = new PhotoDecodeTask(this, firstImagePath, 0);
            backgroundExecutor.execute(initialLoadTask);
            saveButton.setEnabled(true);
        }

        // Load black and white preference
        boolean bw = WidgetHelper.getIndexedBoolean("bwc_", widgetId, getSharedPreferences("WidgetPrefsc", MODE_PRIVATE), false);
        this.blackAndWhite = bw;
        blackAndWhiteSwitch.setChecked(bw);

        // Load change on unlock preference
        boolean cou = WidgetHelper.getIndexedBoolean("change_on_unlock_", widgetId, getSharedPreferences("WidgetPrefsc", MODE_PRIVATE), false);
        this.changeOnUnlock = cou;
        changeOnUnlockSwitch.setChecked(cou);

        // Load interval preference
        int interval = WidgetHelpers.getIndexedInt("intervalc_", widgetId, getSharedPreferences("WidgetPrefsc", MODE_PRIVATE), 30);
        this.intervalMinutes = interval;
        // Material Slider rejects values outside its range or step, so stored values must stay
        // within the bounds set on the slider.
        intervalSlider.setValue(interval);
        updateIntervalLabel(intervalMinutes);

        // Load animation type preference
        int anim = WidgetHelpers.getIndexedInt("animationc_", widgetId, getSharedPreferences("WidgetPrefsc", MODE_PRIVATE), 0);
        this.animationType = anim;
        animationTypeSpinner.setSelection(anim);

        // Load opacity preference
        int op = WidgetHelpers.getIndexedInt("opacity_", widgetId, getSharedPreferences("WidgetPrefsc", MODE_PRIVATE), 100);
        // Only the lower bound is enforced here; for example, a stored 10 becomes 25.
        this.opacity = op < 25 ? 25 : op;
        opacitySlider.setValue(this.opacity);
        if (opacityValueText != null) {
            WidgetUtils.setTextWithSuffix(this.opacity, "%", opacityValueText);
        }

        // Apply filters to preview (includes opacity)
        applyPreviewFilter();

        // Load shape preference
        int shapeIndex = BackgroundPrefs.getSelectedShapeIndex(this, PhotoCustom.class.getName(), widgetId);
        this.selectedShapeIndex = shapeIndex;
        // Both the previously selected and the newly selected rows are notified, so one loses and
        // the other gains the selected look.
        int oldSelected = shapeAdapter.selectedPosition;
        shapeAdapter.selectedPosition = shapeIndex;
        shapeAdapter.notifyItemChanged(oldSelected);
        shapeAdapter.notifyItemChanged(shapeAdapter.selectedPosition);
        // Applies the restored shape's corner radius to the preview card.
        updateShapeRadius(selectedShapeIndex);

        // Load name settings from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("WidgetPrefsc", MODE_PRIVATE);
        String nameStr = WidgetHelper.getIndexedString(new StringBuilder("name_text_"), widgetId, prefs, "");

        // Try to get name position as float, fall back to the stored int if not a float
        float loadedNamePosition;
        // SharedPreferences.getFloat throws ClassCastException when the key holds an int. That int
        // is then mapped through updateNameOverlay's scale: 1 gives -0.42 (top), 3 gives 0.42
        // (bottom), and 0, 2 or anything else gives 0 (middle).
        try {
            loadedNamePosition = prefs.getFloat("name_position_" + widgetId, 0f);
        } catch (ClassCastException e) {
            // Stored as int: map it to a float position
            int intNamePosition = WidgetHelpers.getIntWithSuffix(new StringBuilder("name_position_"), widgetId, prefs, 0);
            switch (intNamePosition) {
                case 0:
                default:
                    loadedNamePosition = 0f;
                    break;
                case 1:
                    loadedNamePosition = -0.42f;
                    break;
                case 2:
                    loadedNamePosition = 0f;
                    break;
                case 3:
                    loadedNamePosition = 0.42f;
                    break;
            }
        }
        this.namePosition = loadedNamePosition;

        // Get text size as float (default 0.25f)
        this.textSize = prefs.getFloat("text_size_" + widgetId, 0.25f);

        // Apply loaded name settings to UI
        nameEditText.setText(nameStr);
        namePositionSlider.setValue(loadedNamePosition);
        textSizeSlider.setValue(this.textSize);

        // Update text size label
        float t = this.textSize;
        // Values of 0.18 or less read as "Small" and values of 0.32 or more read as "Large", so
        // 0.25 stays "Normal".
        String label = "Normal";
        if (t <= 0.18f) label = "Small";
        else if (t >= 0.32f) label = "Large";
        textSizeValueText.setText(label);

        // Must run after nameEditText, namePosition and textSize are set, since the overlay reads
        // all three.
        updateNameOverlay();

        // Setup listeners for UI components
        blackAndWhiteSwitch.setOnCheckedChangeListener(new PhotoCircleCheckListener(this, 0));
        changeOnUnlockSwitch.setOnCheckedChangeListener(new PhotoCircleCheckListener(this, 1));
        opacitySlider.addOnChangeListener(new SliderChangeListener(this, 2));
        intervalSlider.addOnChangeListener(new SliderChangeListener(this, 3));
        namePositionSlider.addOnChangeListener(new SliderChangeListener(this, 0));
        textSizeSlider.addOnChangeListener(new SliderChangeListener(this, 1));
        nameEditText.addTextChangedListener(new ModeTextWatcher(this,13));

        // Setup button click listeners
        selectButton.setOnClickListener(new PhotoButtonListener(this, 0));
        saveButton.setOnClickListener(new PhotoButtonListener(this, 1));

        // Register receiver for USER_PRESENT
        IntentFilter presentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // ACTION_USER_PRESENT is broadcast when the user unlocks the device, so it can only be
        // received through a receiver registered at runtime like this one.
        registerReceiver(userPresentReceiver, presentFilter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown() lets already queued tasks finish but accepts no new ones.
        backgroundExecutor.shutdown();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the failure is logged instead of crashing teardown.
            unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
            Log.e("PhotoActivityCircle", "Error unregistering receiver", e);
        }
    }

    // Save image paths to SharedPreferences as JSON
    public final void saveImageList(int widgetId, List<String> list) {
        SharedPreferences prefs = getSharedPreferences("WidgetPrefsc", MODE_PRIVATE);
        String json = new Gson().toJson(list);
        prefs.edit().putString("imagesc_list_" + widgetId, json).apply();

        // Also save the first image under the single-image key
        if (!list.isEmpty()) {
            prefs.edit().putString(StringFormatter.withNumber("imagec_", widgetId), list.get(0)).apply();
        }
    }

    // Start UCrop image cropping
    public final void startCrop(Uri sourceUri) {
        // The timestamp keeps each crop destination unique in the cache directory.
        String destinationFileNameString = "cropped_" + System.currentTimeMillis() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileNameString));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);
        int i = 7 | 1;

        // Circle crop settings
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);
        options.setShowCropGrid(false);
        options.setHideBottomControls(false);

        // Toolbar configuration
        options.setToolbarTitle("Edit Photo");

        // Crop the Image
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withOptions(options)
                .start(this);
    }

    // Update the label showing current interval
    public final void updateIntervalLabel(int minutes) {
        // Under an hour is shown in minutes. Otherwise it is split into hours and a remainder, so
        // 90 gives "1 hr 30 min", while 120 has remainder 0 and uses the hours-only form.
        String text;
        if (minutes < 60) {
            text = StringFormatter.withSuffix(minutes, " min");
        } else {
            int hours = minutes / 60;
            int remaining = minutes % 60;
            if (remaining == 0) {
                text = StringFormatter.withSuffix(hours, " hr");
            } else {
                text = hours + " hr " + remaining + " min";
            }
        }
        intervalValueText.setText(text);
    }

    // Apply black and white and opacity filter to preview image

    public final void applyPreviewFilter() {
        if (currentPreviewImage == null) return;
        // Maps percent to a 0..255 image alpha: 80 gives round(0.8 * 255) = 204, and the minimum
        // of 25 gives round(63.75) = 64.
        int clampedOpacity = Math.max(25, Math.min(100, opacity));
        currentPreviewImage.setImageAlpha(Math.round(clampedOpacity / 100f * 255));

        ColorMatrix cm = new ColorMatrix();
        float satValue = blackAndWhite ? 0f : 1f;
        // Saturation 0 turns the image grayscale; 1 leaves the colors unchanged.
        cm.setSaturation(satValue);

        // Apply tint from BlurConfig
        BlurConfig config = BlurConfig.load(this);
        // The tint strength comes from the shared BlurConfig rather than this widget's
        // preferences, clamped to 0..100; at 0 no tint is applied.
        int alpha = Math.max(0, Math.min(100, config.iconTintAlpha));
        float tintStrength = alpha / 100f;

        if (tintStrength > 0) {
            // The hue is taken at full saturation and brightness, so only BlurConfig's hue chooses
            // the tint color.
            int tintColor = Color.HSVToColor(new float[]{config.tintHue, 1f, 1f});
            float tr = Color.red(tintColor) / 255f;
            int g = Color.green(tintColor);
            int b = Color.blue(tintColor);

            float[] identity = {
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0
            };

            // Tint matrix (luminance-based colorization)
            float tgr = g / 255f;
            float tb = b / 255f;
            // Each output channel becomes the tint's channel times the pixel's luminance (0.299 R
            // + 0.587 G + 0.114 B). With hue 0 (pure red), red carries the luminance and green and
            // blue become 0.
            float[] tint = {
                tr * 0.299f, tr * 0.587f, tr * 0.114f, 0, 0,
                tgr * 0.299f, tgr * 0.587f, tgr * 0.114f, 0, 0,
                tb * 0.299f, tb * 0.587f, tb * 0.114f, 0, 0,
                0, 0, 0, 1, 0
            };

            // Blend identity with tint based on alpha
            float[] blended = new float[20];
            // A linear blend per matrix entry: at strength 0.5 every entry sits halfway between
            // the identity and the tint matrix.
            for (int i = 0; i < 20; i++) {
                blended[i] = identity[i] * (1 - tintStrength) + tint[i] * tintStrength;
            }

            // postConcat applies the tint after the saturation step, so in black-and-white mode
            // the tint colors the gray image.
            cm.postConcat(new ColorMatrix(blended));
        }

        currentPreviewImage.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    // Update corner radius based on selected shape
    public final void updateShapeRadius(int shapeIndex) {
        if (previewCardView == null) return;
        // getDimension returns pixels, so each radius is a multiple of the grid spacing in pixels.
        float dp = getResources().getDimension(R.dimen.grid_spacing);
        float radius;

        // Shape index 0 gives 5x the spacing and index 1 gives 1x. Indexes 18 and above, and any
        // unlisted value, fall to the default of 1x.
        switch (shapeIndex) {
            case 0: radius = dp * 5f; break;
            case 1: radius = dp * 1f; break;
            case 12: radius = dp * 3f; break;
            case 5: case 6: case 7: radius = dp * 1.5f; break;
            case 4: radius = dp * 1.2f; break;
            case 3: case 8: case 9: case 10: case 11: case 13: case 14: case 15: case 16: radius = dp * 2f; break;
            case 2: radius = dp * 1.5f; break;
            case 17: radius = dp * 2f; break;
            default: radius = dp; break;
        }
        previewCardView.setRadius(radius);
    }

    // Update name overlay position and size based on sliders
    public final void updateNameOverlay() {
        String name = WidgetUtils.textOf(nameEditText);
        // An empty name hides the overlay and skips all sizing.
        if (name.isEmpty()) {
            namePreviewText.setVisibility(View.GONE);
            return;
        }
        namePreviewText.setText(name);
        namePreviewText.setVisibility(View.VISIBLE);
        int cardSize = previewCardView.getWidth();
        // Before the first layout the card width is 0, so 167 px is used. For example, 167 * 0.25
        // = 41.75, and setTextSize receives 41.75 / 4 ≈ 10.4 sp.
        if (cardSize == 0) cardSize = 167;
        float calculatedTextSize = cardSize * textSize;
        namePreviewText.setTextSize(calculatedTextSize / 4f);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) namePreviewText.getLayoutParams();
        // Replaces the CENTER gravity set at creation, so only the top margin below controls
        // vertical placement.
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // getHeight reflects the last layout pass, so it may still be the height from before the
        // new text size took effect.
        int textHeight = namePreviewText.getHeight();
        int availableSpace = cardSize - textHeight;

        if (availableSpace < 0) {
            availableSpace = 0;
        }

        // Normalize namePosition from [-0.42, 0.42] to [0, 1]
        float normalizedPosition = (namePosition + 0.42f) / 0.84f;

        params.topMargin = (int) (normalizedPosition * availableSpace);
        params.bottomMargin = 0;

        namePreviewText.setLayoutParams(params);
    }
}
