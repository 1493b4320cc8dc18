/*
 * Runs the liquid-glass settings screen: sliders, a dark/light mode picker, an icon-tint switch
 * and a grid of glass templates drive a live preview glass view over a background photo. onCreate
 * binds the views, sets each slider's range, then loads the saved BlurConfig into the controls and
 * the preview. Layout listeners size the sheet and template grid to the space left. Template
 * swatches are drawn from a shared 160px copy of the photo on a one-thread executor. A generation
 * counter marks queued renders as stale whenever the photo, filter or lifecycle changes.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.GlassTemplate;
import com.renroza.liquidglass.widgets.helper.MaxHeightNestedScrollView;
import com.renroza.liquidglass.widgets.helper.SegmentedTabs;
import com.renroza.liquidglass.widgets.helper.StaticGlassPreviewBackdrop;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.qmdeve.liquidglass.widget.LiquidGlassView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.BlurConfigClickListener;
import unnamed.LayoutChangeListener;
import unnamed.PreDrawListener;
import unnamed.SwatchRenderTask;
import unnamed.BlurConfigRefreshTask;
import unnamed.ViewLayoutListener;
import unnamed.ScrollbarUpdater;
import unnamed.TabSelectionListener;
import unnamed.WidgetUtils;
import unnamed.TaskQueue;
import unnamed.SpacingDecoration;
import unnamed.TouchListener;
import unnamed.BackPressCallback2;
import unnamed.DispatchRunnable2;
import unnamed.ScrollSyncListener;
import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.ColourAdapter;
import unnamed.MultiTypeAdapter;
import unnamed.SliderChangeListener2;
import unnamed.ActivityCallback;
import unnamed.NamedThreadFactory;

public class BlurConfigActivity extends BaseActivity {
    /**
     * isTemplateVisible refuses to render swatches unless sheetState equals this value, which is
     * also its starting value.
     */
    public static final int SHEET_COLLAPSED = 0;
    public static final int UNUSED_ZERO = 0;
    /**
     * Name, under getFilesDir(), of the custom preview photo; onCreate decodes it and deletes it
     * if decoding fails.
     */
    private static final String FILE_BACKGROUND = "blur_config_background";
    /**
     * Side in pixels of the square source bitmap that renderSwatchAsync draws the preview photo
     * into.
     */
    private static final int TINT_SWATCH_SIZE_PX = 160;
    /**
     * Name, under getCacheDir(), of a file that onDestroy deletes when the activity is finishing.
     */
    private static final String FILE_PENDING_BACKGROUND = "blur_config_background.pending";
    /**
     * Set in onStart and cleared in onStop; while false, isTemplateVisible returns false, so no
     * swatch render is queued. volatile makes a write visible to reads on other threads.
     */
    public volatile boolean started;
    public Slider refractionHeightSlider;
    public Slider refractionOffsetSlider;
    public Slider blurRadiusSlider;
    public Slider dispersionSlider;
    public Slider tintHueSlider;
    public Slider tintAlphaSlider;
    public LiquidGlassView mainGlassView;
    public LiquidGlassView closeGlassView;
    public LiquidGlassView pickImageGlassView;
    public LiquidGlassView controlsGlassView;
    public LiquidGlassView saveGlassView;
    public ImageView bgImage;
    public LinearLayout controlsLayout;
    public RecyclerView templateGrid;
    public View tintIntensityTrack;
    public View darkLightDefaultButton;
    public View darkLightDarkButton;
    public View darkLightLightButton;
    public View darkLightIntensityContainer;
    public TextView darkLightIntensityLabel;
    public TextView darkLightIntensityValue;
    public Slider darkLightIntensitySlider;
    public Slider iconTintAlphaSlider;
    public Slider iconTintHueSlider;
    public LiquidGlassSwitch iconOwnColorSwitch;
    public View iconOwnColorSection;
    public View iconHueRainbowTrack;
    public Slider edgeWidthSlider;
    public Slider edgeAlphaSlider;
    public View saveWrapper;
    public View controlsWrapper;
    public PreDrawListener framePreDrawListener;
    public View resetButton;
    public Slider cornerSlider;
    public View hueRainbowTrack;
    public ImageView previewIcon;
    public StaticGlassPreviewBackdrop glassBackdrop;
    public ActivityResultLauncher<PickVisualMediaRequest> resultLauncher;
    public int sheetState = SHEET_COLLAPSED;
    /**
     * 0 selects the default button, 1 the dark button and 2 the light button, as mapped in
     * setDarkLightMode.
     */
    public int darkLightMode = 0;
    public boolean scrolling;
    /**
     * Stays -1 until onCreate sets it to dpToPx(23).
     */
    public float defaultCornerRadiusPx = -1f;
    /**
     * Posted on mainGlassView by scheduleFrame and removed in onDestroy.
     */
    public final BlurConfigRefreshTask frameCallback = new BlurConfigRefreshTask(this, 1);
    /**
     * While true, scheduleFrame posts nothing more; onDestroy resets it after removing the
     * callback.
     */
    public boolean frameQueued;
    /**
     * Raised by requestRedraw and cleared by onStop.
     */
    public boolean redrawPending;
    public int tintRgb = 0;
    /**
     * 0 means no explicit icon colour: updateIconTint then builds one from a hue slider.
     */
    public int iconTintRgb = 0;
    // Render generation handed to swatch tasks; bumped whenever pending renders are cancelled.
    public volatile int renderGeneration;
    /**
     * Created in onCreate only when the template grid exists, with a limit of 60 entries; emptied
     * by refreshBackground.
     */
    public LruCache swatchCache;
    /**
     * One worker thread, so at most one swatch render runs at a time. cancelPendingRenders clears
     * its queue and onDestroy shuts it down.
     */
    public final ThreadPoolExecutor renderExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new TaskQueue(), new NamedThreadFactory(0));
    // Measured pixel bounds for the sheet and the template grid (0 until measured;
    // the sheet is not clamped before then).
    public int sheetMaxHeightPx;
    public int templateGridMaxHeightPx;
    public MaxHeightNestedScrollView sheetScroll;
    public int cachedHeight = -1;
    public int cachedWidth = -1;
    public int lastMeasuredWidth;
    public int lastMeasuredHeight;
    /**
     * Kept as one final instance so onStop removes the same listener that onStart added.
     */
    public final PreDrawListener templatePreDrawListener = new PreDrawListener(this, 1);
    /**
     * Read once in onCreate and passed to GlassTemplate.matches by updateTemplateMatch.
     */
    public boolean borderCut;
    /**
     * Positions in this list are the global template indices that selectedTemplateIndex,
     * pendingSwatches and isTemplateVisible use.
     */
    public final List glassTemplates = GlassTemplate.all();
    /**
     * null means no filter, so every template is listed.
     */
    public String familyFilter;
    // Indices into glassTemplates that match familyFilter. Rebuilt by filterTemplates().
    public final ArrayList filteredIndices = new ArrayList<>();
    /**
     * Global index of the template matching the current controls, or -1 when none matches.
     */
    public int selectedTemplateIndex = -1;
    public MultiTypeAdapter templateAdapter;
    /**
     * Built lazily by renderSwatchAsync and shared by every swatch task; refreshBackground sets it
     * to null so the next render rebuilds it from the new photo.
     */
    public Bitmap swatchBitmap;
    /**
     * Global indices of templates with a render queued or running; add() returning false drops
     * duplicate requests. The synchronized wrapper allows access from more than one thread.
     */
    public final Set pendingSwatches = Collections.synchronizedSet(new HashSet());
    /**
     * Emptied together with swatchCache whenever the preview photo changes.
     */
    public final HashMap swatchMap = new HashMap<>();
    /** True while a picked photo waits in the cache file to be committed by saving. */
    public boolean unusedFlag;
    /** Swatches that arrived while their card was not bound. */
    public int unusedCounter;

    /** Replaces the alpha byte of a colour. */
    public static int withAlpha(int color, int alpha) {
        // Keeps the low 24 RGB bits and shifts alpha into the top byte, e.g. withAlpha(0xFF112233,
        // 0x80) gives 0x80112233; alpha is expected in 0..255, since higher bits shift out of the
        // int.
        return color & 0xFFFFFF | alpha << 24;
    }

    /**
     * Fits the template group and the sheet scroll view into the space left by the
     * sheet's other rows, and sizes the template grid to whole rows of cells.
     */
    public static void updateSheetHeights(BlurConfigActivity activity) {
        View wrapper = activity.controlsWrapper;
        // Nothing to fit until the wrapper has been laid out and sheetMaxHeightPx has been
        // measured.
        if (wrapper == null || wrapper.getHeight() <= 0 || activity.sheetMaxHeightPx <= 0) {
            return;
        }
        // The sheet is the first child group of the wrapper other than its glass view.
        ViewGroup sheet = null;
        if (wrapper instanceof ViewGroup) {
            ViewGroup wrapperGroup = (ViewGroup) wrapper;
            for (int i = 0; i < wrapperGroup.getChildCount(); i++) {
                View child = wrapperGroup.getChildAt(i);
                if (child != activity.controlsGlassView && child instanceof ViewGroup) {
                    sheet = (ViewGroup) child;
                    break;
                }
            }
        }
        if (sheet == null) {
            return;
        }
        View groupTemplate = activity.findViewById(R.id.group_template);
        View sheetScrollView = activity.findViewById(R.id.sheet_scroll);
        // Fixed height is the sheet's padding plus the height and vertical margins of every
        // visible row except the template group and the scroll view, since those two are the rows
        // being resized.
        int fixedHeight = sheet.getPaddingBottom() + sheet.getPaddingTop();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View child = sheet.getChildAt(i);
            if (child != groupTemplate && child != sheetScrollView && child.getVisibility() != View.GONE) {
                fixedHeight += child.getMeasuredHeight();
                if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                    fixedHeight += lp.topMargin + lp.bottomMargin;
                }
            }
        }
        // Falls back to the wrapper's own height unless the controls' parent is laid out and a
        // save button exists.
        int available = activity.controlsWrapper.getHeight();
        if (activity.controlsLayout.getParent() instanceof View) {
            View parent = (View) activity.controlsLayout.getParent();
            if (parent.getHeight() > 0 && activity.saveWrapper != null) {
                int saveHeight = activity.saveWrapper.getMeasuredHeight();
                if (activity.saveWrapper.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.saveWrapper.getLayoutParams();
                    saveHeight += lp.topMargin + lp.bottomMargin;
                }
                // The space is the parent's height minus the controls' vertical padding and the
                // save button's height with its margins, floored at 0.
                available = Math.max(0,
                        parent.getHeight() - activity.controlsLayout.getPaddingTop()
                        - activity.controlsLayout.getPaddingBottom() - saveHeight);
            }
        }
        // For example, with sheetMaxHeightPx 900, available 1200 and fixedHeight 400, height is
        // min(900, 800) = 800; the template group and the scroll view both get it.
        int height = Math.min(activity.sheetMaxHeightPx, Math.max(0, available - fixedHeight));
        if (groupTemplate != null) {
            ViewGroup.LayoutParams lp = groupTemplate.getLayoutParams();
            // Layout params are reapplied only on change, because setLayoutParams requests a new
            // layout and this method runs from layout listeners.
            if (lp.height != height) {
                lp.height = height;
                groupTemplate.setLayoutParams(lp);
            }
        }
        if (sheetScrollView != null) {
            ViewGroup.LayoutParams lp = sheetScrollView.getLayoutParams();
            if (lp.height != height) {
                lp.height = height;
                sheetScrollView.setLayoutParams(lp);
            }
        }
        if (sheetScrollView instanceof MaxHeightNestedScrollView) {
            ((MaxHeightNestedScrollView) sheetScrollView).setMaxHeight(height);
        }
        View grid = activity.findViewById(R.id.template_grid);
        // Reserves 50dp above the grid. One spacing is added back because the last row has no gap
        // after it. At density 2 with height 800: gridSpace 700, spacing 20, rowHeight 232, rows =
        // 720 / 232 = 3, so gridHeight is 3 * 232 - 20 = 676. The result is capped by
        // templateGridMaxHeightPx, which makes the grid 0 tall while that bound is still 0. With
        // no whole row, the full gridSpace is used.
        int gridSpace = Math.max(0, height - Math.round(activity.dpToPx(50f)));
        int spacingPx = Math.round(activity.dpToPx(10f));
        int rowHeight = Math.round(activity.dpToPx(116f));
        int rows = rowHeight > 0 ? (gridSpace + spacingPx) / rowHeight : 0;
        int gridHeight = Math.max(0, Math.min(activity.templateGridMaxHeightPx,
                rows > 0 ? rows * rowHeight - spacingPx : gridSpace));
        if (grid != null) {
            ViewGroup.LayoutParams lp = grid.getLayoutParams();
            if (lp.height != gridHeight) {
                lp.height = gridHeight;
                grid.setLayoutParams(lp);
            }
        }
        // Marks a redraw and invalidates the grid so the new sizes are drawn.
        activity.requestRedraw();
    }

    /** Sizes and positions a horizontal scrollbar thumb on its track for the given list. */
    public final void updateHorizontalScrollbar(RecyclerView list, View track, View thumb) {
        int range = list.computeHorizontalScrollRange();
        int extent = list.computeHorizontalScrollExtent();
        int offset = list.computeHorizontalScrollOffset();
        int trackWidth = track.getWidth();
        // The track has no width before layout, so the update is retried after a post.
        if (trackWidth <= 0) {
            track.post(new ScrollbarUpdater(this, list, track, thumb, 1));
            return;
        }
        // When the content fits, the track is hidden; INVISIBLE keeps its space in the layout.
        if (range <= extent) {
            track.setVisibility(View.INVISIBLE);
            return;
        }
        track.setVisibility(View.VISIBLE);
        // The thumb covers the visible fraction of the track, but never less than 14dp: range
        // 2000, extent 500 and track 400 give a thumb of 100px.
        int thumbWidth = Math.max(Math.round(dpToPx(14f)),
                Math.round((float) extent / range * trackWidth));
        ViewGroup.LayoutParams lp = thumb.getLayoutParams();
        if (lp.width != thumbWidth) {
            lp.width = thumbWidth;
            thumb.setLayoutParams(lp);
        }
        float scrollable = Math.max(0, range - extent);
        // The thumb moves by the scrolled fraction of the free track: offset 750 of 1500
        // scrollable px on that 400px track gives 0.5 * 300 = 150px.
        thumb.setTranslationX((scrollable > 0f ? offset / scrollable : 0f) * (trackWidth - thumbWidth));
    }

    /**
     * Change listeners are attached while each slider's range is set, before the saved values are
     * applied, so the later setValue calls also reach them (Material sliders report programmatic
     * changes with fromUser false).
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final com.google.android.material.slider.Slider corner;
        getOnBackPressedDispatcher().addCallback(this,
                new BackPressCallback2(this, 2));
        EdgeToEdgeHelper.apply(this);
        Window window = getWindow();
        // Lets content draw behind the status and navigation bars, which are then made
        // transparent.
        window.setDecorFitsSystemWindows(false);
        // Transparent system bars.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // Extends the window into display cutouts on the short edges.
        window.getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Registered before setContentView; the activity result API requires registration before
        // the activity is started.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(), new ActivityCallback(this, 4));
        setContentView(R.layout.activity_blur_config);
        mainGlassView =findViewById(R.id.liquidGlassView);
        closeGlassView = findViewById(R.id.glass_close);
        pickImageGlassView = findViewById(R.id.glass_pick_image);
        controlsGlassView = findViewById(R.id.glass_controls);
        saveGlassView = findViewById(R.id.glass_save);
        bgImage = findViewById(R.id.bg_image);
        controlsLayout = findViewById(R.id.controls);
        ViewGroup contentContainer = findViewById(R.id.content_container);
        refractionHeightSlider = findViewById(R.id.slider_refraction_height);
        refractionOffsetSlider = findViewById(R.id.slider_refraction_offset);
        blurRadiusSlider = findViewById(R.id.slider_blur_radius);
        dispersionSlider = findViewById(R.id.slider_dispersion);
        tintHueSlider = findViewById(R.id.slider_tint_hue);
        cornerSlider = findViewById(R.id.slider_corner_1x1);
        tintAlphaSlider = findViewById(R.id.slider_tint_alpha);
        iconTintAlphaSlider = findViewById(R.id.slider_icon_tint_alpha);
        iconTintHueSlider = findViewById(R.id.slider_icon_tint_hue);
        iconOwnColorSwitch = findViewById(R.id.switch_icon_own_color);
        iconHueRainbowTrack = findViewById(R.id.icon_hue_rainbow_track);
        iconOwnColorSection = findViewById(R.id.icon_own_color_section);
        edgeWidthSlider = findViewById(R.id.slider_edge_width);
        edgeAlphaSlider = findViewById(R.id.slider_edge_alpha);
        // Material sliders require the value to lie in range and on a step. The saved width is
        // clamped to 0..4 and snapped to the 0.25 step, e.g. 1.3 becomes round(5.2) * 0.25 = 1.25.
        if (edgeWidthSlider != null) {
            edgeWidthSlider.setValueFrom(0f);
            edgeWidthSlider.setValueTo(4f);
            edgeWidthSlider.setStepSize(0.25f);
            float ew = Math.max(0f, Math.min(4f, BlurConfig.getEdgeWidthDp(this)));
            edgeWidthSlider.setValue(
                    Math.round(ew / 0.25f) * 0.25f);
            edgeWidthSlider.addOnChangeListener(new SliderChangeListener2(this, 5));
        }
        if (edgeAlphaSlider != null) {
            edgeAlphaSlider.setValueFrom(0f);
            edgeAlphaSlider.setValueTo(100f);
            edgeAlphaSlider.setStepSize(1f);
            // The saved edge alpha is clamped into the slider's 0..100 range.
            edgeAlphaSlider.setValue(Math.max(0, Math.min(100, BlurConfig.getEdgeAlpha(this))));
            edgeAlphaSlider.addOnChangeListener(new SliderChangeListener2(this, 6));
        }
        previewIcon = findViewById(R.id.preview_icon);
        hueRainbowTrack = findViewById(R.id.hue_rainbow_track);
        tintIntensityTrack = findViewById(R.id.tint_intensity_track);
        darkLightDefaultButton = findViewById(R.id.btn_dark_light_default);
        darkLightDarkButton = findViewById(R.id.btn_dark_light_dark);
        darkLightLightButton = findViewById(R.id.btn_dark_light_light);
        darkLightIntensityContainer = findViewById(R.id.dark_light_intensity_container);
        darkLightIntensityLabel = findViewById(R.id.dark_light_intensity_label);
        darkLightIntensityValue = findViewById(R.id.dark_light_intensity_value);
        darkLightIntensitySlider = findViewById(R.id.slider_dark_light_intensity);
        resetButton = findViewById(R.id.btn_reset);
        borderCut = BlurConfig.isBorderCut(this);
        // Holds the container, the photo and all five glass views; it is started in onStart and
        // stopped in onStop and onDestroy.
        glassBackdrop = new StaticGlassPreviewBackdrop(contentContainer, bgImage, mainGlassView, closeGlassView, pickImageGlassView, controlsGlassView, saveGlassView);

        mainGlassView.setDraggableEnabled(true);
        mainGlassView.setElasticEnabled(true);
        closeGlassView.setTouchEffectEnabled(true);
        pickImageGlassView.setTouchEffectEnabled(true);
        saveGlassView.setTouchEffectEnabled(true);
        float controlsGlassCornerDp = 28f;
        float saveGlassCornerDp = 28f;
        float pickImageGlassCornerDp = 22f;
        float closeGlassCornerDp = 24f;
        closeGlassView.setCornerRadius(dpToPx(closeGlassCornerDp));
        closeGlassView.setBlurRadius(15f);
        closeGlassView.setDispersion(0.3f);
        pickImageGlassView.setCornerRadius(dpToPx(pickImageGlassCornerDp));
        pickImageGlassView.setBlurRadius(15f);
        pickImageGlassView.setDispersion(0.3f);
        controlsGlassView.setCornerRadius(dpToPx(controlsGlassCornerDp));
        controlsGlassView.setBlurRadius(15f);
        controlsGlassView.setDispersion(0.3f);
        saveGlassView.setCornerRadius(dpToPx(saveGlassCornerDp));
        saveGlassView.setBlurRadius(15f);
        saveGlassView.setDispersion(0.3f);
        View pickImageWrapper = findViewById(R.id.pick_image_wrapper);
        View closeWrapper = findViewById(R.id.close_wrapper);
        controlsWrapper = findViewById(R.id.controls_wrapper);
        // The close and pick-image glass views track their wrappers from now on; the controls
        // glass is bound after the close wrapper's insets listener is set.
        bindGlassToLayout(closeWrapper, closeGlassView);
        bindGlassToLayout(pickImageWrapper, pickImageGlassView);
        InsetsHelper.setInsetsListener(closeWrapper,new ActivityCallback(this, 3));
        closeWrapper.requestApplyInsets();
        bindGlassToLayout(controlsWrapper, controlsGlassView);
        controlsWrapper.addOnLayoutChangeListener(new LayoutChangeListener(this, 2));
        contentContainer.addOnLayoutChangeListener(new LayoutChangeListener(this, 3));
        // The custom photo is decoded downsampled to screen size; if it can't be decoded the file
        // is removed. The bundled wallpaper is the fallback. At this point templateGrid,
        // templateAdapter and swatchCache are still null, so refreshBackground mainly resets the
        // backdrop and the render generation.
        File customBg = new File(getFilesDir(), FILE_BACKGROUND);
        boolean loaded = false;
        if (customBg.isFile()) {
            Bitmap b = decodeSampledBitmap(customBg);
            if (b != null) {
                bgImage.setImageBitmap(b);
                refreshBackground();
                loaded = true;
            } else {
                customBg.delete();
            }
        }
        if (!loaded) {
            try {
                bgImage.setImageResource(R.drawable.wallpaper1);
                refreshBackground();
            } catch (Exception e) {
                Log.w("BlurConfigActivity", "could not load the bundled preview photo", e);
            }
        }
        // Corner radius range is 14..23 in whole steps; setSliderValueSnapped later keeps the
        // saved value inside it.
        if (cornerSlider != null) {
            corner = cornerSlider;
            corner.setValueFrom(14f);
            cornerSlider.setValueTo(23f);
            cornerSlider.setStepSize(1f);
            cornerSlider.addOnChangeListener(new SliderChangeListener2(this, 7));
        }
        refractionHeightSlider.setValueFrom(12);
        refractionHeightSlider.setValueTo(50f);
        refractionHeightSlider.addOnChangeListener(new SliderChangeListener2(this, 8));
        refractionOffsetSlider.setValueFrom(20f);
        refractionOffsetSlider.setValueTo(120f);
        refractionOffsetSlider.addOnChangeListener(new SliderChangeListener2(this, 9));
        blurRadiusSlider.setValueFrom(0f);
        blurRadiusSlider.setValueTo(50f);
        blurRadiusSlider.addOnChangeListener(new SliderChangeListener2(this, 10));
        dispersionSlider.setValueFrom(0f);
        dispersionSlider.setValueTo(1f);
        dispersionSlider.addOnChangeListener(new SliderChangeListener2(this, 11));
        tintHueSlider.setValueFrom(0f);
        tintHueSlider.setValueTo(360f);
        tintHueSlider.setStepSize(1f);
        // Transparent active and inactive tracks let the drawable set on the separate track view
        // show instead.
        tintHueSlider.setTrackActiveTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        tintHueSlider.setTrackInactiveTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        tintHueSlider.setHaloTintList(ColorStateList.valueOf(0x40FFFFFF));
        tintHueSlider.addOnChangeListener(new SliderChangeListener2(this, 0));
        tintAlphaSlider.setValueFrom(0f);
        tintAlphaSlider.setValueTo(100f);
        tintAlphaSlider.setStepSize(1f);
        tintAlphaSlider.setTrackActiveTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        tintAlphaSlider.setTrackInactiveTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        tintAlphaSlider.setHaloTintList(ColorStateList.valueOf(0x40FFFFFF));
        tintAlphaSlider.addOnChangeListener(new SliderChangeListener2(this, 1));
        if (iconTintAlphaSlider != null) {
            iconTintAlphaSlider.setValueFrom(0f);
            iconTintAlphaSlider.setValueTo(100f);
            iconTintAlphaSlider.setStepSize(1f);
            iconTintAlphaSlider.addOnChangeListener(new SliderChangeListener2(this, 2));
        }
        // A first listener is set here; after the saved state is read it is replaced.
        if (iconOwnColorSwitch != null) {
            iconOwnColorSwitch.setChecked(false);
            iconOwnColorSwitch.setOnCheckedChangeListener(new ActivityCallback(this, 0));
        }
        if (iconTintHueSlider != null) {
            iconTintHueSlider.setValueFrom(0f);
            iconTintHueSlider.setValueTo(360f);
            iconTintHueSlider.setStepSize(1f);
            iconTintHueSlider.setTrackActiveTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            iconTintHueSlider.setTrackInactiveTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            iconTintHueSlider.setHaloTintList(ColorStateList.valueOf(0x40FFFFFF));
            iconTintHueSlider.addOnChangeListener(new SliderChangeListener2(this, 3));
        }
        if (iconHueRainbowTrack != null) {
            // Red, yellow, green, cyan, blue, magenta and back to red span hues 0 to 360, so a
            // thumb position on the 0..360 slider sits over its own colour.
            int[] iconRainbowColors = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
                    0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
            GradientDrawable iconRainbowBg = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, iconRainbowColors);
            iconRainbowBg.setCornerRadius(dpToPx(8f));
            iconHueRainbowTrack.setBackground(iconRainbowBg);
        }
        // Rainbow background behind the tint hue slider
        int[] rainbowColors = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
                0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
        GradientDrawable rainbowBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, rainbowColors);
        rainbowBg.setCornerRadius(dpToPx(8f));
        hueRainbowTrack.setBackground(rainbowBg);
        if (controlsLayout != null && mainGlassView != null) {
            controlsLayout.addOnLayoutChangeListener(new LayoutChangeListener(this, 0));
        }

        // Segmented tabs over the control groups; only set up when every group exists.
        com.google.android.material.tabs.TabLayout tabs = findViewById(R.id.settings_tabs);
        View groupTemplate = findViewById(R.id.group_template);
        View groupShape = findViewById(R.id.group_shape);
        View groupGlass = findViewById(R.id.group_glass);
        View groupColor = findViewById(R.id.group_color);
        View groupEdge = findViewById(R.id.group_edge);
        // Groups in tab order, handed to the tab listener.
        final View[] tabGroups = {groupTemplate, groupShape, groupGlass, groupColor, groupEdge};
        if (tabs != null && groupTemplate != null && groupShape != null
                && groupGlass != null && groupColor != null && groupEdge != null) {
            final View sheetScrollView = findViewById(R.id.sheet_scroll);
            if (sheetScrollView != null) {
                sheetScrollView.post(new DispatchRunnable2(6,this, sheetScrollView));
            }
            String[] labels = {"Theme", "Corner", "Effect", "Colour", "Border", "Size"};
            for (int i = 0; i < labels.length; i++) {
                TabLayout.Tab tab = tabs.newTab();
                tab.setText(labels[i]);
                // The first tab added becomes the selected one.
                tabs.addTab(tab, tabs.getTabCount() == 0);
            }
            TabSelectionListener tabListener = new TabSelectionListener(this, tabs, tabGroups);
            // addOnTabSelectedListener keeps the listener from being added twice.
            tabs.addOnTabSelectedListener(tabListener);
            SegmentedTabs.stripTooltips(tabs);
        }
        if (darkLightIntensitySlider != null) {
            darkLightIntensitySlider.setValueFrom(0f);
            darkLightIntensitySlider.setValueTo(100f);
            darkLightIntensitySlider.setStepSize(1f);
            darkLightIntensitySlider.addOnChangeListener(new SliderChangeListener2(this, 4));
        }
        darkLightDefaultButton.setOnClickListener(new BlurConfigClickListener(this, 0));
        darkLightDarkButton.setOnClickListener(new BlurConfigClickListener(this, 1));
        darkLightLightButton.setOnClickListener(new BlurConfigClickListener(this, 2));


        // Saved values are applied only after every range above is set, so each lands inside its
        // slider's range.
        BlurConfig saved = BlurConfig.load(this);
        tintRgb = saved.tintRgb;
        iconTintRgb = saved.iconTintRgb;
        defaultCornerRadiusPx = dpToPx(23f);
        // Snapping clamps an out-of-range saved radius, e.g. 30 becomes 23 and 16.6 becomes 17.
        setSliderValueSnapped(cornerSlider, WidgetConfigureActivity.getCornerRadius(this));
        refractionHeightSlider.setValue(saved.refractionHeight);
        refractionOffsetSlider.setValue(saved.refractionOffset);
        blurRadiusSlider.setValue(saved.blurRadius);
        dispersionSlider.setValue(saved.dispersion);
        tintHueSlider.setValue(saved.tintHue);
        tintAlphaSlider.setValue(saved.tintAlpha);
        setSliderValueSnapped(darkLightIntensitySlider, saved.darkLightIntensity);
        if (iconTintAlphaSlider != null) {
            // The saved icon alpha is clamped into the slider's 0..100 range.
            iconTintAlphaSlider.setValue(Math.max(0f, Math.min(100f, saved.iconTintAlpha)));
        }
        {
            boolean ownColor = BlurConfig.isIconOwnColor(this);
            if (iconOwnColorSwitch != null) {
                // The listener is detached while the saved state is applied, so setChecked does
                // not fire it; the final listener is attached afterwards.
                iconOwnColorSwitch.setOnCheckedChangeListener(null);
                iconOwnColorSwitch.setChecked(ownColor);
                iconOwnColorSwitch.setOnCheckedChangeListener(new ActivityCallback(this, 1));
            }
            setOwnColorSectionVisible(ownColor);
            if (iconTintHueSlider != null) {
                float ih = BlurConfig.getIconTintHueOverride(this);
                setSliderValueSnapped(iconTintHueSlider, ih);
                updateIconHueThumb(ih);
            }
        }
        // Runs only after both icon sliders and the switch hold their saved values, since it reads
        // all three.
        updateIconTint();
        updateTintPreview(saved.tintHue);

        // Runs after the intensity slider is loaded, so the label shows the saved percentage.
        setDarkLightMode(saved.darkLightMode);
        // Geometric values are saved in dp and converted to pixels; blur radius and dispersion are
        // passed as stored.
        mainGlassView.setCornerRadius(dpToPx(saved.cornerRadius));
        mainGlassView.setRefractionHeight(dpToPx(saved.refractionHeight));
        mainGlassView.setRefractionOffset(dpToPx(saved.refractionOffset));
        mainGlassView.setBlurRadius(saved.blurRadius);
        mainGlassView.setDispersion(saved.dispersion);

        // One listener serves both the close wrapper and its glass view.
        View.OnClickListener closeListener = new BlurConfigClickListener(this, 3);
        findViewById(R.id.close_wrapper).setOnClickListener(closeListener);
        closeGlassView.setOnClickListener(closeListener);

        resetButton.setOnClickListener(new BlurConfigClickListener(this, 4));
        pickImageGlassView.setOnClickListener(new BlurConfigClickListener(this, 5));
        saveGlassView.setOnClickListener(new BlurConfigClickListener(this, 6));

        if (controlsLayout != null) {
            // The sheet stays open: hide the drag handle and keep the scroll view
            // clear of the save button.
            View handle = findViewById(R.id.sheet_drag_handle);
            if (handle != null) handle.setVisibility(View.GONE);
            sheetScroll = findViewById(R.id.sheet_scroll);
            saveWrapper = findViewById(R.id.save_wrapper);
            // Track the save button's height.
            if (saveWrapper != null) {
                saveWrapper.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));
            }
            // The save button isn't laid out yet, so this first call uses the 56dp and 12dp
            // defaults.
            updateSheetReservedHeight();
            InsetsHelper.setInsetsListener(controlsLayout,new ActivityCallback(this, 2));
            controlsLayout.requestApplyInsets();
        }
        if (previewIcon != null && mainGlassView != null) {
            // Held in a field so onDestroy can remove this exact listener.
            framePreDrawListener = new PreDrawListener(this, 0);
            mainGlassView.getViewTreeObserver().addOnPreDrawListener(framePreDrawListener);
            updateIconTint();
        }
        templateGrid = findViewById(R.id.template_grid);
        if (templateGrid != null) {
            // At most 60 cached entries.
            swatchCache = new LruCache<>(60);
            // The grid starts with all templates (no family filter).
            filterTemplates(null);

            // Horizontal strip of colour swatches.
            RecyclerView colours = findViewById(R.id.template_colours);
            if (colours != null) {
                colours.setLayoutManager(new LinearLayoutManager(this,
                        RecyclerView.HORIZONTAL, false));
                colours.setAdapter(new ColourAdapter(this));
                // Proportional scrollbar on the track under the strip.
                View colourTrack = findViewById(R.id.colour_scroll_track);
                View colourThumb = findViewById(R.id.colour_scroll_thumb);
                if (colourTrack != null && colourThumb != null) {
                    colours.addOnScrollListener(new ScrollSyncListener(this, colourTrack, colourThumb));
                    colours.post(new ScrollbarUpdater(this, colours, colourTrack, colourThumb, 0));
                }
            }
            // Four columns with dpToPx(10) spacing.
            templateGrid.setLayoutManager(new GridLayoutManager(this, 4));
            int spacingPx = Math.round(dpToPx(10f));
            templateGrid.addItemDecoration(new SpacingDecoration(spacingPx));

            // The adapter reads filteredIndices, which was filled just above.
            templateAdapter = new MultiTypeAdapter(this, 3);
            templateGrid.setAdapter(templateAdapter);
            templateGrid.addOnItemTouchListener(new TouchListener(0, this));

            // Must run after the adapter is set, because it returns at once while templateAdapter
            // is null.
            updateTemplateMatch();
        }
    }

    /**
     * Queued renders are cancelled first because adapter positions are about to change. Matching
     * uses equals, so templates with families A, B, A and filter "A" give filteredIndices [0, 2];
     * null lists all. The grid is then refreshed and scrolled to the top.
     */
    public final void filterTemplates(String family) {
        cancelPendingRenders();
        familyFilter = family;
        filteredIndices.clear();
        for (int i = 0; i < glassTemplates.size(); i++) {
            GlassTemplate t = (GlassTemplate) glassTemplates.get(i);
            if (family == null || family.equals(t.family)) {
                filteredIndices.add(i);
            }
        }
        if (templateAdapter != null) {
            templateAdapter.notifyDataSetChanged();
            if (templateGrid != null) templateGrid.scrollToPosition(0);
        }
    }

    /**
     * Starts a new render generation and drops the queued swatch renders and
     * the set of pending templates.
     */
    public final void cancelPendingRenders() {
        renderGeneration++;
        // Tasks still waiting in the queue are removed. A task already running is not interrupted;
        // it keeps the generation it was given, which now differs from renderGeneration.
        renderExecutor.getQueue().clear();
        pendingSwatches.clear();
    }

    /**
     * Stops the render thread and the backdrop and detaches the frame callback and pre-draw
     * listener. The pending file is deleted only when finishing, not when the activity is
     * recreated.
     */
    @Override
    public final void onDestroy() {
        renderExecutor.shutdownNow();
        if (glassBackdrop != null) glassBackdrop.stop();
        if (mainGlassView != null) {
            mainGlassView.removeCallbacks(frameCallback);
        }
        frameQueued = false;
        if (framePreDrawListener != null && mainGlassView != null
                && mainGlassView.getViewTreeObserver().isAlive()) {
            mainGlassView.getViewTreeObserver().removeOnPreDrawListener(framePreDrawListener);
        }
        framePreDrawListener = null;
        if (isFinishing()) {
            new File(getCacheDir(), FILE_PENDING_BACKGROUND).delete();
        }
        super.onDestroy();
    }

    /**
     * started is set before requestRedraw, so swatch renders triggered by the next grid pre-draw
     * are allowed.
     */
    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        if (glassBackdrop != null) glassBackdrop.start();
        if (templateGrid != null) {
            templateGrid.getViewTreeObserver().addOnPreDrawListener(templatePreDrawListener);
        }
        requestRedraw();
    }

    /**
     * Mirrors onStart: clearing started and the redraw flag first stops new renders, then queued
     * ones are dropped.
     */
    @Override
    public final void onStop() {
        started = false;
        redrawPending = false;
        if (glassBackdrop != null) glassBackdrop.stop();
        if (templateGrid != null && templateGrid.getViewTreeObserver().isAlive()) {
            templateGrid.getViewTreeObserver().removeOnPreDrawListener(templatePreDrawListener);
        }
        // Drop queued swatch renders while stopped.
        cancelPendingRenders();
        super.onStop();
    }

    /**
     * Builds a BlurConfig from the current controls. Missing sliders fall back to 16 for the
     * corner, 0 for icon alpha and 50 for intensity; the icon flag is true exactly when the icon
     * alpha is above 0. Float values are truncated to int, e.g. 37.9 becomes 37.
     */
    public final BlurConfig readConfigFromUi() {
        return new BlurConfig(
                23f,
                refractionHeightSlider.getValue(),
                refractionOffsetSlider.getValue(),
                blurRadiusSlider.getValue(),
                dispersionSlider.getValue(),
                255,
                tintHueSlider.getValue(),
                (int) tintAlphaSlider.getValue(),
                darkLightMode,
                cornerSlider != null ? cornerSlider.getValue() : 16f,
                (int) (iconTintAlphaSlider != null ? iconTintAlphaSlider.getValue() : 0f) > 0,
                (int) (iconTintAlphaSlider != null ? iconTintAlphaSlider.getValue() : 0f),
                tintRgb,
                iconTintRgb,
                darkLightIntensitySlider != null
                        ? (int) darkLightIntensitySlider.getValue() : 50);
    }

    /**
     * Reads only the image bounds first, then doubles the sample size while halving again would
     * still cover the screen in both axes. An 8000x6000 photo on a 1080x2400 screen gives sample 2
     * (4000x3000), because 1500 < 2400 stops the next step. An undecodable file reports -1 bounds,
     * keeps sample 1, and the final decode returns null.
     */
    public final Bitmap decodeSampledBitmap(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int screenW = Math.max(1, getResources().getDisplayMetrics().widthPixels);
        int screenH = Math.max(1, getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= screenW
                && bounds.outHeight / (sample * 2) >= screenH) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    /**
     * Multiplies by the display density, e.g. 10dp at density 2.75 is 27.5px.
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * The preview photo changed: drop the cached swatch source, the cached
     * swatches and pending renders, then redraw.
     */
    public final void refreshBackground() {
        if (glassBackdrop != null) glassBackdrop.invalidatePhoto();
        cancelPendingRenders();
        // Cleared so the next renderSwatchAsync rebuilds the shared source from the new photo.
        swatchBitmap = null;
        if (swatchCache != null) swatchCache.evictAll();
        swatchMap.clear();
        if (templateAdapter != null) templateAdapter.notifyDataSetChanged();
        requestRedraw();
    }

    /**
     * True when the activity is started, the sheet is collapsed, the grid is
     * shown and idle, and the template's cell is attached and intersects the
     * grid's content area.
     */
    public final boolean isTemplateVisible(int templateIndex) {
        if (!started || sheetState != SHEET_COLLAPSED
                || templateGrid == null || !templateGrid.isShown()
                || templateGrid.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return false;
        }
        // Templates live in a filtered subset — map the global template index to
        // its position in the active filter before the holder lookup.
        int pos = filteredIndices.indexOf(templateIndex);
        if (pos < 0) return false;
        RecyclerView.ViewHolder holder = templateGrid.findViewHolderForAdapterPosition(pos);
        if (holder == null || !holder.itemView.isAttachedToWindow()) return false;
        View cell = holder.itemView;
        // Partial overlap with the padded content area counts: with height 1000 and 20px padding
        // at both ends, a cell spanning 990..1200 is outside because 990 is not below 980.
        return cell.getBottom() > templateGrid.getPaddingTop()
                && cell.getTop() < templateGrid.getHeight() - templateGrid.getPaddingBottom();
    }

    /** Selects the template whose config matches the current controls. */
    public final void updateTemplateMatch() {
        // Every exception is swallowed, so a failed read leaves the selection unchanged.
        if (templateAdapter == null) return;
        try {
            BlurConfig c = readConfigFromUi();
            float ew = edgeWidthSlider != null
                    ? edgeWidthSlider.getValue() : BlurConfig.getEdgeWidthDp(this);
            int ea = edgeAlphaSlider != null
                    ? (int) edgeAlphaSlider.getValue() : BlurConfig.getEdgeAlpha(this);
            boolean cut = borderCut;
            int match = -1;
            // The first match in global order wins, even when that template is hidden by the
            // current filter.
            for (int i = 0; i < glassTemplates.size(); i++) {
                if (((GlassTemplate) glassTemplates.get(i)).matches(c, ew, ea, cut)) {
                    match = i;
                    break;
                }
            }
            // Stops here when unchanged, so rows aren't re-bound needlessly.
            if (match == selectedTemplateIndex) return;
            int prev = selectedTemplateIndex;
            selectedTemplateIndex = match;
            // prev/match are global indices into glassTemplates — map to
            // filtered positions before notifying the row.
            int prevPos = filteredIndices.indexOf(prev);
            int matchPos = filteredIndices.indexOf(match);
            // Only rows in the current filter are refreshed: prev 5 and match 9 with
            // filteredIndices [2, 5, 7] notify position 1 only.
            if (prevPos >= 0) templateAdapter.notifyItemChanged(prevPos);
            if (matchPos >= 0) templateAdapter.notifyItemChanged(matchPos);
        } catch (Exception ignored) {
        }
    }

    /**
     * Queues an off-thread swatch render for a visible template, first building
     * the shared 160px source bitmap from the preview photo if needed.
     */
    public final void renderSwatchAsync(int templateIndex, GlassTemplate tmpl) {
        if (!isTemplateVisible(templateIndex)) {
            return;
        }
        Bitmap source = swatchBitmap;
        if (source == null) {
            Drawable drawable = bgImage != null ? bgImage.getDrawable() : null;
            if (drawable != null) {
                try {
                    Drawable safeDrawable = drawable;
                    // A copy is drawn when the drawable has a constant state, so changing its
                    // bounds doesn't disturb the ImageView. Otherwise the original is drawn and
                    // its bounds are restored afterwards.
                    if (drawable.getConstantState() != null) {
                        safeDrawable = drawable.getConstantState()
                                .newDrawable(getResources()).mutate();
                    }
                    Rect savedBounds = (safeDrawable == drawable)
                            ? new Rect(safeDrawable.getBounds())
                            : null;
                    source = Bitmap.createBitmap(TINT_SWATCH_SIZE_PX, TINT_SWATCH_SIZE_PX, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(source);
                    // Black fills any area the drawable leaves uncovered or transparent.
                    canvas.drawColor(Color.BLACK);

                    int intrinsicW = safeDrawable.getIntrinsicWidth();
                    int intrinsicH = safeDrawable.getIntrinsicHeight();
                    if (intrinsicW > 0 && intrinsicH > 0) {
                        // Centre-crop: the larger scale makes the drawable cover the square. A
                        // 1080x1920 photo scales by 160/1080, about 0.148, to 160x284, so top =
                        // (160 - 284) / 2 = -62.
                        float scale = Math.max((float) TINT_SWATCH_SIZE_PX / (float) intrinsicW, (float) TINT_SWATCH_SIZE_PX / (float) intrinsicH);
                        int drawW = Math.round(intrinsicW * scale);
                        int drawH = Math.round(intrinsicH * scale);
                        int left = (TINT_SWATCH_SIZE_PX - drawW) / 2;
                        int top = (TINT_SWATCH_SIZE_PX - drawH) / 2;
                        safeDrawable.setBounds(left, top, left + drawW, top + drawH);
                    } else {
                        // Without an intrinsic size, the drawable is stretched to the whole
                        // square.
                        safeDrawable.setBounds(0, 0, TINT_SWATCH_SIZE_PX, TINT_SWATCH_SIZE_PX);
                    }
                    safeDrawable.draw(canvas);
                    if (savedBounds != null) drawable.setBounds(savedBounds);
                    swatchBitmap = source;
                } catch (Throwable t) {
                    Log.w("BlurConfigActivity", "Swatch source failed: " + t);
                    source = null;
                }
            }
        }
        if (source == null) {
            return;
        }
        // Duplicate requests for a template already pending are dropped.
        if (!pendingSwatches.add(templateIndex)) {
            return;
        }
        final Context appContext = getApplicationContext();
        // The generation at queue time travels with the task, so results can be compared against
        // later cancellations.
        final int generation = renderGeneration;
        renderExecutor.execute(new SwatchRenderTask(this, generation, templateIndex, appContext, source, tmpl));
    }

    /** Posts the frame callback on the preview glass view unless one is already queued. */
    public final void scheduleFrame() {
        if (mainGlassView != null && !frameQueued) {
            frameQueued = true;
            mainGlassView.postOnAnimation(frameCallback);
        }
    }

    /**
     * Invalidating the grid triggers a new draw pass, which calls the grid's pre-draw listener
     * while it is attached between onStart and onStop.
     */
    public final void requestRedraw() {
        redrawPending = true;
        if (templateGrid != null) templateGrid.invalidate();
    }

    public final void setDarkLightMode(int mode) {
        darkLightMode = mode;

        // All three buttons are reset before one is highlighted; any mode other than 1 or 2
        // highlights the default button.
        darkLightDefaultButton.setBackground(null);
        ((TextView) darkLightDefaultButton).setTextColor(0x99FFFFFF);
        darkLightDarkButton.setBackground(null);
        ((TextView) darkLightDarkButton).setTextColor(0x99FFFFFF);
        darkLightLightButton.setBackground(null);
        ((TextView) darkLightLightButton).setTextColor(0x99FFFFFF);

        View selected = darkLightDefaultButton;
        if (mode == 1) selected = darkLightDarkButton;
        else if (mode == 2) selected = darkLightLightButton;
        selected.setBackgroundResource(R.drawable.bg_dark_light_selected);
        ((TextView) selected).setTextColor(0xFFFFFFFF);

        updateDarkLightLabel();
        // Asks for a preview frame so the mode change is shown.
        scheduleFrame();
    }

    public final void updateDarkLightLabel() {
        // The intensity row is shown only in dark or light mode; its label says Light only for
        // mode 2.
        boolean visible = darkLightMode != 0;
        if (darkLightIntensityContainer != null) {
            darkLightIntensityContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (darkLightIntensityLabel != null) {
            darkLightIntensityLabel.setText(darkLightMode == 2
                    ? "Light Intensity" : "Dark Intensity");
        }
        if (darkLightIntensityValue != null) {
            // Shows the slider rounded to a whole percent, or 50 when the slider is missing.
            int value = darkLightIntensitySlider != null
                    ? Math.round(darkLightIntensitySlider.getValue()) : 50;
            WidgetUtils.setValueText(value, "%", darkLightIntensityValue);
        }
    }

    public final void setOwnColorSectionVisible(boolean on) {
        if (iconOwnColorSection != null) {
            iconOwnColorSection.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateIconTint() {
        if (previewIcon == null) return;
        int alphaVal = iconTintAlphaSlider != null ? (int) iconTintAlphaSlider.getValue() : 0;
        // Zero icon alpha removes the tint entirely.
        if (alphaVal <= 0) {
            previewIcon.clearColorFilter();
            return;
        }
        int base = iconTintRgb;
        if (base == 0) {
            // No explicit icon colour: use the own-colour hue when enabled, else the tint hue.
            float h = (iconOwnColorSwitch != null && (Boolean) iconOwnColorSwitch.checkedState.getValue()
                    && iconTintHueSlider != null)
                    ? iconTintHueSlider.getValue()
                    : (tintHueSlider != null ? tintHueSlider.getValue() : 0f);
            base = Color.HSVToColor(new float[]{h, 1f, 1f});
        }
        int resolved = base;
        // Maps percent to a byte: 40% becomes round(102.0) = 102.
        int alpha = Math.max(0, Math.min(255, Math.round(alphaVal / 100f * 255f)));
        int c = Color.argb(alpha, Color.red(resolved), Color.green(resolved), Color.blue(resolved));
        // ImageView.setColorFilter(int) applies the colour in SRC_ATOP mode over the icon.
        previewIcon.setColorFilter(c);
    }

    public final void updateIconHueThumb(float hueDegrees) {
        if (iconTintHueSlider == null) return;
        // Colours the thumb with the fully saturated, full-value colour of the chosen hue.
        int hueColor = Color.HSVToColor(new float[]{hueDegrees, 1f, 1f});
        iconTintHueSlider.setThumbTintList(ColorStateList.valueOf(hueColor));
    }

    /**
     * Reserves room at the bottom of the sheet scroll view for the save button,
     * using its live height when it has been laid out.
     */
    public final void updateSheetReservedHeight() {
        if (sheetScroll == null) return;
        int saveH = (saveWrapper != null && saveWrapper.getHeight() > 0)
                ? saveWrapper.getHeight()
                : (int) dpToPx(56f);
        int saveBottomMargin = saveWrapper != null
                && saveWrapper.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                    ? ((ViewGroup.MarginLayoutParams) saveWrapper.getLayoutParams()).topMargin
                    : (int) dpToPx(12f);
        // Adds 4dp of extra room. With no laid-out save button at density 2, the reserve is 112 +
        // 24 + 8 = 144px.
        sheetScroll.setReservedHeight(saveH + saveBottomMargin + (int) dpToPx(4f));
    }

    public final void updateTintPreview(float hue) {
        int tint = Color.HSVToColor(new float[]{hue, 1f, 1f});
        // The intensity track fades from the transparent hue to the opaque hue, and both tint
        // thumbs take the hue colour.
        int[] gradColors = {Color.argb(0, Color.red(tint), Color.green(tint), Color.blue(tint)), tint};
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradColors);
        bg.setCornerRadius(dpToPx(8f));
        tintIntensityTrack.setBackground(bg);
        tintHueSlider.setThumbTintList(ColorStateList.valueOf(tint));
        tintAlphaSlider.setThumbTintList(ColorStateList.valueOf(tint));
    }

    /**
     * Clamps to the range, then snaps to the nearest step from valueFrom: min 14, step 1 and
     * target 16.6 give 14 + round(2.6) = 17. The second clamp keeps float rounding within range.
     * Null or GONE sliders are left untouched.
     */
    public static void setSliderValueSnapped(Slider slider, float target) {
        if (slider == null || slider.getVisibility() == View.GONE) return;
        float min = slider.getValueFrom(), max = slider.getValueTo();
        float clamped = Math.max(min, Math.min(max, target));
        float step = slider.getStepSize();
        float snapped = step > 0f ? min + Math.round((clamped - min) / step) * step : clamped;
        slider.setValue(Math.max(min, Math.min(max, snapped)));
    }

    /**
     * One shared runnable syncs the glass with its wrapper. It is triggered by layout changes of
     * the wrapper and of each direct child other than the glass itself, and it is posted once for
     * the first sync. A null wrapper or glass is ignored.
     */
    public static void bindGlassToLayout(View wrapper, LiquidGlassView glass) {
        if (wrapper == null || glass == null) return;
        final Runnable onLayoutChange = new DispatchRunnable2(7,wrapper, glass);
        wrapper.addOnLayoutChangeListener(new ViewLayoutListener(glass, onLayoutChange, 0));
        if (wrapper instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) wrapper;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != glass) {
                    child.addOnLayoutChangeListener(new ViewLayoutListener(glass, onLayoutChange, 1));
                }
            }
        }
        wrapper.post(onLayoutChange);
    }
}
