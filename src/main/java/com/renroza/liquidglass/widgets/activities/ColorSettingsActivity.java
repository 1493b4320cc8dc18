/*
 * Lets the user pick two widget colors, an icon color and a background color, either from preset
 * palettes grouped into categories or from a custom color picker dialog. onCreate builds the fixed
 * list of palette sections and restores the last category and both colors from the default
 * SharedPreferences. It then creates one checkable chip per section and attaches listener objects,
 * most of which receive this activity, to the buttons and color options. animateCategoryChange
 * fades the palette grid out before passing the chosen section on. showColorPicker opens a dialog
 * that starts from the iconColor or bgColor field, and its listeners share one int array holding
 * the color being picked.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.util.ArrayList;

import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.AppDialog;
import unnamed.BaseActivity;
import unnamed.ColorAdapter;
import unnamed.ColorPickerChangeListener;
import unnamed.ColorPickerSaveListener;
import unnamed.ColorPreset;
import unnamed.ColorSettingsAnimator;
import unnamed.ColorSettingsClickListener;
import unnamed.ActionClickListener;
import unnamed.DialogDismissListener2;
import unnamed.DispatchRunnable2;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.ObfuscatedHolder;
import unnamed.Section;
import unnamed.SwitchCheckListener;
import unnamed.TaskRunnable2;
import unnamed.TextInputWatcher;
import unnamed.TouchListener;

public class ColorSettingsActivity extends BaseActivity {

    /**
     * Current icon color as an ARGB int; onCreate loads it from "widget_icon_color", and
     * showColorPicker uses it as the starting color when editing the icon.
     */
    public int iconColor;
    /**
     * Current background color; onCreate loads it from "widget_bg_color", and showColorPicker uses
     * it as the starting color when editing the shape.
     */
    public int bgColor;
    /**
     * Used when "widget_icon_color" has never been stored; parseColor gives an opaque int with
     * alpha 0xFF.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");
    /**
     * Used when "widget_bg_color" has never been stored.
     */
    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    public SharedPreferences preferences;
    /**
     * One Section per category, in chip order; a chip's index, selectedCategory and the argument
     * of animateCategoryChange are all indices into this list.
     */
    public ArrayList<Section> palettes;
    public View iconColorView;
    public View bgColorView;
    public RecyclerView palettesGrid;
    public ColorAdapter paletteAdapter;
    public ChipGroup categoryChipGroup;
    public MaterialButton saveButton;
    public MaterialButton moreOptionsButton;
    /**
     * Index of the category shown first; it is restored from "selected_color_category" and clamped
     * to 0 when out of range.
     */
    public int selectedCategory = 0;
    /**
     * Starts at -1, which is outside every valid index into palettes.
     */
    public int lastCategory = -1;
    public ImageView infoIcon;



    public MaterialSwitch improveVisibilitySwitch;
    public MaterialSwitch blackWhiteSwitch;

    public MaterialCardView bottomActionBar;
    /**
     * Views that start hidden and shrunk in onCreate; nulls can be added because findViewById may
     * not find an id.
     */
    public ArrayList<View> cardViews;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the window is set up before the layout is attached.
        EdgeToEdgeHelper.apply(this);

        setContentView(R.layout.activity_color_settings);
        View mainView = findViewById(R.id.main);
        // The listener is attached to the root view "main" and is created with code 13 and this
        // activity.
        InsetsHelper.setOnApplyWindowInsetsListener(mainView, new ObfuscatedHolder(13, this));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Sections are added in a fixed order, and a chip index points into this list, so
        // reordering sections changes which category a saved index restores.
        palettes = new ArrayList<>();

        Section yellow = new Section("Yellow");
        yellow.add(new ColorPreset("#000000", "#ffeb3c"));
        yellow.add(new ColorPreset("#000000", "#fac02e"));
        yellow.add(new ColorPreset("#000000", "#f9a825"));
        yellow.add(new ColorPreset("#FFFFFF", "#f47f16"));
        yellow.add(new ColorPreset("#4E1F00", "#FEBA17"));
        yellow.add(new ColorPreset("#FBF5DD", "#DDA853"));
        yellow.add(new ColorPreset("#000000", "#fff176"));
        palettes.add(yellow);

        Section green = new Section("Green");
        green.add(new ColorPreset("#FFFFFF", "#4cb050"));
        green.add(new ColorPreset("#FFFFFF", "#398e3d"));
        green.add(new ColorPreset("#FFFFFF", "#1c5e20"));
        green.add(new ColorPreset("#000000", "#8bc24a"));
        green.add(new ColorPreset("#2C7865", "#90D26D"));
        green.add(new ColorPreset("#114232", "#87A922"));
        green.add(new ColorPreset("#96BB7C", "#184D47"));
        palettes.add(green);

        Section grey = new Section("Grey");
        grey.add(new ColorPreset("#000000", "#9e9e9e"));
        grey.add(new ColorPreset("#000000", "#bdbdbd"));
        grey.add(new ColorPreset("#FFFFFF", "#757575"));
        grey.add(new ColorPreset("#FFFFFF", "#424242"));
        grey.add(new ColorPreset("#FFFFFF", "#607d8b"));
        grey.add(new ColorPreset("#000000", "#90a4ad"));
        grey.add(new ColorPreset("#FFFFFF", "#465a65"));
        palettes.add(grey);

        Section blue = new Section("Blue");
        blue.add(new ColorPreset("#FFFFFF", "#2196f3"));
        blue.add(new ColorPreset("#000000", "#64b5f6"));
        blue.add(new ColorPreset("#FFFFFF", "#1d89e4"));
        blue.add(new ColorPreset("#FFFFFF", "#0e47a1"));
        blue.add(new ColorPreset("#FFFFFF", "#03a9f5"));
        blue.add(new ColorPreset("#000000", "#4fc2f8"));
        blue.add(new ColorPreset("#FFFFFF", "#3f51b5"));
        blue.add(new ColorPreset("#FFFFFF", "#283593"));
        blue.add(new ColorPreset("#ffd500", "#00509d"));
        palettes.add(blue);


        Section red = new Section("Red");
        red.add(new ColorPreset("#FFFFFF", "#f44236"));
        red.add(new ColorPreset("#FFFFFF", "#d32f2e"));
        red.add(new ColorPreset("#FFFFFF", "#c62827"));
        red.add(new ColorPreset("#fcf6aa", "#e5475b"));
        red.add(new ColorPreset("#000000", "#ff0000"));
        red.add(new ColorPreset("#000000", "#ff2e5a"));
        palettes.add(red);


        Section lime = new Section("Lime");
        lime.add(new ColorPreset("#000000", "#e6ee9b"));
        lime.add(new ColorPreset("#000000", "#b0b42b"));
        lime.add(new ColorPreset("#FFFFFF", "#9e9e24"));
        palettes.add(lime);

        Section orange = new Section("Orange");
        orange.add(new ColorPreset("#000000", "#ffa827"));
        orange.add(new ColorPreset("#FFFFFF", "#f67c01"));
        orange.add(new ColorPreset("#FFFFFF", "#e65100"));
        orange.add(new ColorPreset("#F5F1DC", "#FF9013"));
        orange.add(new ColorPreset("#bf360c", "#fec107"));
        orange.add(new ColorPreset("#FFFFFF", "#e65100"));
        palettes.add(orange);

        Section purple = new Section("Purple");
        purple.add(new ColorPreset("#FFFFFF", "#e65100"));
        purple.add(new ColorPreset("#FFFFFF", "#301b92"));
        purple.add(new ColorPreset("#000000", "#FFFFFF"));
        purple.add(new ColorPreset("#FFFFFF", "#FFFFFF"));
        purple.add(new ColorPreset("#FFD3D5", "#540863"));
        purple.add(new ColorPreset("#FFFFFF", "#8C00FF"));
        purple.add(new ColorPreset("#FFBBE1", "#DD7BDF"));
        purple.add(new ColorPreset("#e0affe", "#81007d"));
        purple.add(new ColorPreset("#FFFFFF", "#a000fe"));
        palettes.add(purple);

        Section pink = new Section("Pink");
        pink.add(new ColorPreset("#FFFFFF", "#a000fe"));
        pink.add(new ColorPreset("#FFFFFF", "#890e4f"));
        pink.add(new ColorPreset("#FFFFFF", "#ea1e63"));
        pink.add(new ColorPreset("#000000", "#ff499b"));
        pink.add(new ColorPreset("#FFFFFF", "#c353c3"));
        pink.add(new ColorPreset("#FFFFFF", "#ff017e"));
        pink.add(new ColorPreset("#ff999a", "#ff017e"));
        palettes.add(pink);

        Section cyan = new Section("Cyan");
        cyan.add(new ColorPreset("#FFFFFF", "#00bcd5"));
        cyan.add(new ColorPreset("#000000", "#4dd0e2"));
        cyan.add(new ColorPreset("#FFFFFF", "#00828f"));
        cyan.add(new ColorPreset("#FFFFFF", "#016064"));
        cyan.add(new ColorPreset("#000000", "#01ffff"));
        palettes.add(cyan);

        Section bw = new Section("Black & White");
        bw.add(new ColorPreset("#000000", "#FFFFFF"));
        bw.add(new ColorPreset("#FFFFFF", "#000000"));
        palettes.add(bw);

        Section teal = new Section("Teal");
        teal.add(new ColorPreset("#FFFFFF", "#01ffff"));
        teal.add(new ColorPreset("#000000", "#4cb6ac"));
        teal.add(new ColorPreset("#FFFFFF", "#00695b"));
        teal.add(new ColorPreset("#000000", "#7fffd6"));
        teal.add(new ColorPreset("#000000", "#03f8c5"));
        teal.add(new ColorPreset("#FFFFFF", "#00cc9c"));
        teal.add(new ColorPreset("#FFFFFF", "#009293"));
        palettes.add(teal);

        Section mix = new Section("Mix");

        mix.add(new ColorPreset("#393D7E", "#6DC3BB"));
        mix.add(new ColorPreset("#222222", "#FF6D1F"));
        mix.add(new ColorPreset("#E7DEAF", "#007E6E"));
        mix.add(new ColorPreset("#F8F4EC", "#E83C91"));
        mix.add(new ColorPreset("#5B532C", "#FFC50F"));
        mix.add(new ColorPreset("#FFF1CB", "#B7A3E3"));
        mix.add(new ColorPreset("#FFC400", "#FF3F7F"));
        mix.add(new ColorPreset("#E0D9D9", "#432323"));
        mix.add(new ColorPreset("#FF6500", "#1E3E62"));
        mix.add(new ColorPreset("#35155D", "#8CABFF"));
        mix.add(new ColorPreset("#31694E", "#BBC863"));
        mix.add(new ColorPreset("#E0D9D9", "#2F5755"));
        mix.add(new ColorPreset("#E9B3FB", "#6F00FF"));
        mix.add(new ColorPreset("#243642", "#D2FF72"));
        mix.add(new ColorPreset("#674188", "#C8A1E0"));
        mix.add(new ColorPreset("#D0B8A8", "#C5705D"));
        mix.add(new ColorPreset("#E6FF94", "#40A578"));
        mix.add(new ColorPreset("#DFF5FF", "#5356FF"));

        palettes.add(mix);

        // A stored index may no longer match the list, for example when sections are removed; with
        // 12 sections any value of 12 or more falls back to 0 below.
        selectedCategory = preferences.getInt("selected_color_category", 0);
        if (selectedCategory >= palettes.size()) {
            selectedCategory = 0;
        }

        // connect views
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The same listener class serves the toolbar, info icon, both color options, save and
        // more-options, and each gets a different integer code from 0 to 5.
        toolbar.setNavigationOnClickListener(new ColorSettingsClickListener(this, 0));

        // handle info icon
        infoIcon = findViewById(R.id.info_icon);
        if (infoIcon != null) {
            infoIcon.setOnClickListener(new ColorSettingsClickListener(this, 1));
            // The info icon gets the shared touch listener as well as its click listener.
            consumeTouches(infoIcon);
        }

        // get references to views
        bottomActionBar = findViewById(R.id.bottom_action_bar);
        iconColorView = findViewById(R.id.widget_icon_color_view);
        bgColorView = findViewById(R.id.widget_bg_color_view);
        improveVisibilitySwitch = findViewById(R.id.improveVisibilitySwitch);
        blackWhiteSwitch = findViewById(R.id.blackWhiteSwitch);
        categoryChipGroup = findViewById(R.id.category_chip_group);
        palettesGrid = findViewById(R.id.color_palettes_grid);
        saveButton = findViewById(R.id.saveColorButton);
        moreOptionsButton = findViewById(R.id.moreOptionsButton);

        // Each optional view is null-checked, so a layout without that id still loads.
        if (saveButton != null) {
            consumeTouches(saveButton);
            saveButton.setOnClickListener(new ColorSettingsClickListener(this, 4));
        }

        if (moreOptionsButton != null) {
            consumeTouches(moreOptionsButton);
            // The more-options button shows the refresh icon set here, whatever icon the layout
            // gives it.
            moreOptionsButton.setIconResource(R.drawable.ic_refresh);
            moreOptionsButton.setOnClickListener(new ColorSettingsClickListener(this, 5));
        }

        // setup category selection
        if (categoryChipGroup != null && palettesGrid != null) {
            // Clears any chips from the layout first, so chip positions match palettes indices
            // exactly.
            categoryChipGroup.removeAllViews();
            // create category chips with colored icons
            for (int i = 0; i < palettes.size(); i++) {
                Section section = palettes.get(i);
                Chip chip = new Chip(this, null);
                // Chip styling comes from color selectors, so the checked state changes the colors
                // without extra code.
                chip.setText(section.title);
                chip.setCheckable(true);
                chip.setChipBackgroundColorResource(R.color.chip_background_selector);
                chip.setTextColor(getColorStateList(R.color.chip_text_selector));
                chip.setChipStrokeColorResource(R.color.white50);
                chip.setChipStrokeWidth(0.5f);
                // Sizes are in dp and go through dpToPx, so chips keep the same physical size on
                // any screen density.
                chip.setChipCornerRadius(dpToPx(20));
                chip.setChipMinHeight(dpToPx(40));
                chip.setTextSize(13);
                chip.setElevation(0);

                // add colored circle icon
                chip.setChipIconVisible(true);
                
                // create a drawable for the first color of this palette
                android.graphics.drawable.GradientDrawable colorDrawable = new android.graphics.drawable.GradientDrawable();
                colorDrawable.setShape(android.graphics.drawable.GradientDrawable.OVAL);
                ArrayList<ColorPreset> colors = section.items;
                if (!colors.isEmpty()) {
                    // The chip icon is a small circle in the bgColor of the section's first
                    // preset; the else branch covers a section with no presets.
                    int firstColor = colors.get(0).bgColor;
                    colorDrawable.setColor(firstColor);
                } else {
                    // fallback color if no colors in section
                    colorDrawable.setColor(0xFF888888);
                }
                // setSize gives the oval its own 16dp size in pixels; setChipIconSize below sets
                // the same size on the chip.
                colorDrawable.setSize(dpToPx(16), dpToPx(16));
                chip.setChipIcon(colorDrawable);
                chip.setChipIconSize(dpToPx(16));
                chip.setIconStartPadding(dpToPx(4));

                // The listener receives the chip's index i, which is also the section's index in
                // palettes.
                chip.setOnClickListener(new ActionClickListener(i, 1, this));
                categoryChipGroup.addView(chip);

                // Only the chip matching the restored category starts checked.
                if (i == selectedCategory) {
                    chip.setChecked(true);
                }
            }

            // setup grid
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            palettesGrid.setLayoutManager(layoutManager);
            // Turned off so the grid does not take part in nested scrolling and scrolls along with
            // the page.
            palettesGrid.setNestedScrollingEnabled(false);

            // load selected category
            animateCategoryChange(selectedCategory);
        }

        // get references to color options
        View iconColorOption = findViewById(R.id.widget_icon_color_option);
        View bgColorOption = findViewById(R.id.widget_bg_color_option);

        // load saved values
        int savedIconColor = preferences.getInt("widget_icon_color", defaultIconColor);
        int savedBgColor = preferences.getInt("widget_bg_color", defaultBgColor);
        boolean improveVisibility = preferences.getBoolean("improve_visibility", false);
        preferences.getBoolean("improve_visibility_light", false);
        preferences.getBoolean("show_border", false);

        // apply saved colors
        iconColor = savedIconColor;
        // These fields are filled before any listener can open the picker, which reads them.
        bgColor = savedBgColor;

        if (iconColorView != null) iconColorView.setBackgroundColor(savedIconColor);
        if (bgColorView != null) bgColorView.setBackgroundColor(savedBgColor);

        // load saved switch states
        if (improveVisibilitySwitch != null) {
            improveVisibilitySwitch.setChecked(improveVisibility);
            // The switch state is restored before the listener is attached, so restoring does not
            // fire the listener.
            improveVisibilitySwitch.setOnCheckedChangeListener(new SwitchCheckListener(0));
        }

        if (blackWhiteSwitch != null) {
            blackWhiteSwitch.setChecked(improveVisibility); // use same value
            blackWhiteSwitch.setOnCheckedChangeListener(new SwitchCheckListener(1));
        }

        // setup click listeners
        if (iconColorOption != null) {
            consumeTouches(iconColorOption);
            iconColorOption.setOnClickListener(new ColorSettingsClickListener(this, 2));
        }

        if (bgColorOption != null) {
            consumeTouches(bgColorOption);
            bgColorOption.setOnClickListener(new ColorSettingsClickListener(this, 3));
        }

        // collect all card views for animation
        cardViews = new ArrayList<>();
        // Holds the palette card, both color options and the bottom bar.
        cardViews.add(findViewById(R.id.color_palettes_card));
        cardViews.add(findViewById(R.id.widget_icon_color_option));
        cardViews.add(findViewById(R.id.widget_bg_color_option));
        cardViews.add(bottomActionBar);
        
        // initially hide cards for animation
        for (View card : cardViews) {
            if (card != null) {
                // Each card starts invisible, 80px lower and at 90% scale.
                card.setAlpha(0f);
                card.setTranslationY(80f);
                card.setScaleX(0.9f);
                card.setScaleY(0.9f);
            }
        }

        // Posting to the content view queues the animator on the UI thread, so it runs after
        // onCreate has returned.
        findViewById(android.R.id.content).post(new ColorSettingsAnimator(this, 1));
    }

    /**
     * Multiplies by the display density and truncates toward zero; for example 20dp at density 1.5
     * gives 30px, and 16dp at density 2.625 gives 42px.
     */
    public final int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns silently for an index outside palettes.
     */
    public final void animateCategoryChange(int category) {
        if (category < 0 || category >= palettes.size()) return;
        final Section section = palettes.get(category);
        // Fades the grid to transparent over 150ms; only after the fade ends does the end action
        // run with the section that was picked.
        palettesGrid.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction(new DispatchRunnable2(15, this, section))
                .start();
    }

    /**
     * isIconColor chooses which field gives the starting color and which title is shown; it is
     * also passed to the save listener.
     */
    public final void showColorPicker(final boolean isIconColor) {
        int currentColor = isIconColor ? iconColor : bgColor;
        String title = isIconColor ? "Select Icon Color" : "Select Shape Color";

        // inflate custom layout
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the view is then placed into the dialog through the
        // builder.
        View dialogView = inflater.inflate(R.layout.dialog_custom_color_picker, null);
        
        // get references to views
        MaterialTextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        ColorPickerView colorPickerView = dialogView.findViewById(R.id.colorPickerView);
        BrightnessSlideBar brightnessSlideBar = dialogView.findViewById(R.id.brightnessSlideBar);
        View hexColorPreview = dialogView.findViewById(R.id.hex_color_preview);
        TextInputEditText hexInput = dialogView.findViewById(R.id.hex_input);
        MaterialButton cancelButton = dialogView.findViewById(R.id.cancel_button);
        MaterialButton selectButton = dialogView.findViewById(R.id.select_button);

        // set dynamic title
        dialogTitle.setText(title);

        // create dialog with glass effect
        AlertDialogBuilder builder = new AlertDialogBuilder(this, R.style.RoundedColorPickerDialog);
        // The view must be set on the builder's params before create(), since create() builds the
        // dialog from those params.
        builder.params.view = dialogView;
        
        final AppDialog dialog = builder.create();

        // set window properties for glass effect
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_glass_bg);
            
            // set width to 85% of the screen width
            android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            // Width is 85% of the screen in pixels; on a 1080px-wide display that is 918px.
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
            dialog.getWindow().setAttributes(layoutParams);
        }

        // set current color
        final int[] selectedColor = {currentColor};
        
        // set initial color
        colorPickerView.setInitialColor(currentColor);
        hexColorPreview.setBackgroundColor(currentColor);
        // Masking with 0xFFFFFF drops the alpha byte, so the default bgColor 0xFFF5CA00 shows as
        // "F5CA00", with six digits and no leading "#".
        hexInput.setText(String.format("%06X", 0xFFFFFF & currentColor));

        // Attach brightness slider
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        // The slider gets the picker's preference name only when the picker has one.
        if (colorPickerView.getPreferenceName() != null) {
            brightnessSlideBar.setPreferenceName(colorPickerView.getPreferenceName());
        }
        // Posted so it runs after the slider has been laid out, with the starting color.
        brightnessSlideBar.post(new TaskRunnable2(currentColor, brightnessSlideBar));

        // set up color picker listener
        TextWatcher[] hexWatcher = new TextWatcher[1];
        hexWatcher[0] = new TextInputWatcher(this, hexColorPreview, selectedColor, colorPickerView);
        hexInput.addTextChangedListener(hexWatcher[0]);
        colorPickerView.setColorListener(new ColorPickerChangeListener(selectedColor, hexColorPreview, hexInput, hexWatcher));

        // set up button listeners
        cancelButton.setOnClickListener(new DialogDismissListener2(dialog, 8));
        // The select listener gets the shared array, the icon/background flag and the dialog;
        // cancel gets only the dialog.
        selectButton.setOnClickListener(new ColorPickerSaveListener(this, isIconColor, selectedColor, dialog));

        dialog.show();
    }

    /**
     * Does nothing for null, so callers can pass views that findViewById may not have found.
     */
    public static void consumeTouches(View view) {
        if (view == null) return;
        view.setOnTouchListener(new TouchListener(1));
    }
}
