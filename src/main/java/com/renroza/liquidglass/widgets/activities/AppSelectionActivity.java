/*
 * Configures one instance of a folder widget. It reads the widget id from the launching intent and
 * finishes at once when there is none; otherwise it loads that widget's saved app list, icon pack,
 * grayscale flag and icon opacity into the controls. Icon packs are found by querying two
 * launcher-theme intent actions and keeping only packages that ship an appfilter XML resource or
 * asset. selectedPackages is the shared state: onCreate fills it from the saved settings and
 * updateSelectionUI renders it as a count message plus a row of app icons, while filterApps
 * rebuilds the list adapter over allApps.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidget;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.AppEntry;
import unnamed.AppListAdapter;
import unnamed.BaseActivity;
import unnamed.ButtonClickListener;
import unnamed.CheckChangeHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.IconPackItem;
import unnamed.InsetsHelper;
import unnamed.ItemClickListener;
import unnamed.MiscUtils;
import unnamed.WidgetHelper;
import unnamed.SliderChangeListener;
import unnamed.SliderLabelFormatter;
import unnamed.StringFormatter;
import unnamed.ViewPropertyStore;
import unnamed.ObfuscatedHolder;

public class AppSelectionActivity extends BaseActivity {

    /**
     * Equal to Activity.RESULT_CANCELED (0). It is reported on every exit path in this class, so
     * leaving without saving reads as a cancellation.
     */
    public static final int NO_RESULT;
    /**
     * Starts invalid and is overwritten from the intent extras in onCreate. Every saved setting
     * below is looked up by this id.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public Toolbar toolbar;
    public ExtendedFloatingActionButton saveFab;
    public MaterialButton resetButton;
    public MaterialButton spareButton;
    public MaterialButton selectAppsButton;
    public EditText searchBox;
    public ImageView clearSearchButton;
    public ListView appList;
    public Spinner iconPackSpinner;
    public TextView selectionInfoText;
    public SwitchMaterial grayscaleSwitch;
    public Slider opacitySlider;
    public TextView opacityValue;

    /**
     * Package names of the apps chosen for the widget. onCreate replaces this empty list with the
     * saved one, and its size picks the message in updateSelectionUI.
     */
    public ArrayList<String> selectedPackages = new ArrayList<>();

    public ArrayList<IconPackItem> iconPacks;
    public ArrayAdapter<IconPackItem> iconPackAdapter;
    public ArrayList<AppEntry> allApps;
    public AppListAdapter appAdapter;

    static {
        NO_RESULT = 0;
    }

    /**
     * Makes a new adapter on every call instead of filtering the current one. It uses a
     * case-insensitive substring match on the label: the query " Cam " becomes "cam" and matches
     * "Camera" and "Webcam". A null or blank query shows every entry.
     */
    public final void filterApps(String query) {
        ArrayList<AppEntry> filtered = new ArrayList<>();
        if (query != null && !query.trim().isEmpty()) {
            String lowerQuery = query.toLowerCase().trim();
            for (AppEntry entry : allApps) {
                if (entry.label.toLowerCase().contains(lowerQuery)) {
                    filtered.add(entry);
                }
            }
        } else {
            // The unfiltered case hands allApps itself to the adapter, not a copy.
            filtered = allApps;
        }
        appAdapter = new AppListAdapter(this, this, filtered);
        appList.setAdapter(appAdapter);
        // The item click listener is attached again because a fresh adapter was just set.
        appList.setOnItemClickListener(new ItemClickListener(this, 0));
    }

    @Override
    public final void onBackPressed() {
        // Reports cancellation before the default back handling finishes the activity.
        setResult(NO_RESULT);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. Setup Modern UI
        EdgeToEdgeHelper.apply(this);
        setContentView(R.layout.activity_app_selection);
        // Resizing the window for the soft keyboard keeps the lower controls reachable while
        // typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Set before any early exit, so the finish() below for a missing id also reports
        // cancellation.
        setResult(NO_RESULT);

        // 2. Fetch Widget ID from Intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // Without a widget id there is nothing to load or save, so the screen closes.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // 3. Bind Views
        toolbar = findViewById(R.id.toolbar);
        saveFab = findViewById(R.id.save_fab);
        selectAppsButton = findViewById(R.id.select_apps_button);
        iconPackSpinner = findViewById(R.id.icon_pack_spinner);
        selectionInfoText = findViewById(R.id.selection_info_text);
        grayscaleSwitch = findViewById(R.id.grayscale_switch);

        // 4. Handle Windows Insets
        View mainView = findViewById(R.id.main);
        // The root view's insets listener is installed after edge-to-edge drawing is enabled
        // above, so it receives the system bar insets.
        ObfuscatedHolder insetsHandler = new ObfuscatedHolder(3, this);
        WeakHashMap viewMap = ViewPropertyStore.viewMap;
        InsetsHelper.setOnApplyWindowInsetsListener(mainView, insetsHandler);

        // 5. Setup Toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The navigation icon uses the same listener class as the buttons in step 8; only the
        // integer code differs.
        toolbar.setNavigationOnClickListener(new ButtonClickListener(this, 5));

        // 6. Build Icon Packs List
        iconPacks = new ArrayList<>();
        // Always placed first, under the key "default". That key is also the fallback for the
        // saved preference, so an unsaved widget selects index 0.
        iconPacks.add(new IconPackItem("Default", "default"));

        // Query for ADW and GoLauncher Icon Packs
        PackageManager pm = getPackageManager();
        // Any package declaring an activity for either theme action is a candidate. A package can
        // appear in both lists and more than once, which is why the set below is needed.
        List<ResolveInfo> adwIcons = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        List<ResolveInfo> goIcons = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);

        List<ResolveInfo> allIconPacks = new ArrayList<>(adwIcons);
        allIconPacks.addAll(goIcons);
        Set<String> uniquePackages = new HashSet<>();

        for (ResolveInfo info : allIconPacks) {
            String packageName = info.activityInfo.packageName;
            // A package is added to the set only after it passes every check, so a duplicate entry
            // for a package that failed is tried again.
            if (uniquePackages.contains(packageName)) continue;
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                String label = pm.getApplicationLabel(appInfo).toString();

                // Ensure the icon pack has an appfilter.xml
                Resources res = getPackageManager().getResourcesForApplication(packageName);
                // getIdentifier returns 0 when there is no XML resource named appfilter. The code
                // then opens an asset of that name; if the asset is missing, the exception lands
                // in the catch and the pack is left out.
                int resId = res.getIdentifier("appfilter", "xml", packageName);
                if (resId == 0) res.getAssets().open("appfilter.xml").close();

                iconPacks.add(new IconPackItem(label, packageName));
                uniquePackages.add(packageName);
            } catch (Exception e) { /* skip broken/invalid apps */ }
        }

        // 7. Setup Spinner Adapter
        iconPackAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, iconPacks);
        // ArrayAdapter shows each IconPackItem through its toString(), both in the closed spinner
        // and in its dropdown rows.
        iconPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(iconPackAdapter);

        // 8. Button Logic
        saveFab.setOnClickListener(new ButtonClickListener(this, 3));
        selectAppsButton.setOnClickListener(new ButtonClickListener(this, 4));

        // 9. Load Existing Widget Settings
        new FolderWidget();
        // appAdapter is created only by filterApps, so this notify runs only if a list adapter
        // already exists.
        selectedPackages = FolderWidget.getSelectedApps(appWidgetId, this);
        if (appAdapter != null) appAdapter.notifyDataSetChanged();

        new FolderWidget();
        // The key is "icon_pack_" with the widget id in the "FolderWidgetPrefs" file. If the saved
        // pack is no longer installed, the loop finds no match and the spinner stays on the first
        // entry, Default.
        String savedPack = MiscUtils.getPrefString("icon_pack_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), "default");
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).packageName.equals(savedPack)) {
                iconPackSpinner.setSelection(i);
                break;
            }
        }

        new FolderWidget();
        // Grayscale defaults to true when nothing is saved. The listener is attached after
        // setChecked, so loading the value does not trigger it.
        boolean isGrayscale = WidgetHelper.getPrefBoolean("grayscale_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), true);
        grayscaleSwitch.setChecked(isGrayscale);
        grayscaleSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 0));

        // 10. Icon Opacity
        opacitySlider = findViewById(R.id.opacity_slider);
        opacityValue = findViewById(R.id.opacity_value);

        new FolderWidget();
        int currentOpacity = FolderWidget.getIconOpacity(appWidgetId, this);
        // The range is 50 to 100 in steps of 1. The Material Slider rejects a value outside the
        // range or off the step grid, so the stored opacity must be a whole number from 50 to 100.
        opacitySlider.setValueFrom(50);
        opacitySlider.setValueTo(100);
        opacitySlider.setStepSize(1);
        opacitySlider.setValue(currentOpacity);
        opacitySlider.setLabelFormatter(new SliderLabelFormatter(3));
        // Shows the starting value beside the slider with a "%" suffix.
        MiscUtils.setTextWithSuffix(currentOpacity, "%", opacityValue);

        // The listener is added after setValue, so the initial value does not reach it.
        opacitySlider.addOnChangeListener(new SliderChangeListener(0, this));

        updateSelectionUI();
    }

    /**
     * Picks one of three messages: 0 gives the prompt, 8 gives the maximum message, and any other
     * count is formatted against "/8 apps selected", for example 3. The preview row is then
     * rebuilt from scratch.
     */
    public final void updateSelectionUI() {
        int count = selectedPackages.size();
        String text = (count == 0) ? "Select up to 8 apps" :
                (count == 8) ? MiscUtils.surroundCount(count, "Maximum reached: ", "/8 apps selected") :
                        StringFormatter.formatSelectedCount(count, "/8 apps selected");
        selectionInfoText.setText(text);

        // Update Preview Icons
        LinearLayout iconContainer = findViewById(R.id.selected_apps_icons);
        if (iconContainer != null) {
            // Clearing first keeps repeated calls from stacking duplicate icons.
            iconContainer.removeAllViews();
            PackageManager pm = getPackageManager();
            float density = getResources().getDisplayMetrics().density;
            // Converts 40dp and 4dp to pixels with truncation. At density 2.75 this gives 110px
            // icons and 11px margins.
            int iconSizePx = (int) (40 * density);
            int iconMarginPx = (int) (4 * density);

            for (String packageName : selectedPackages) {
                Drawable icon;
                try {
                    // Throws for a package that is no longer installed. That package is skipped,
                    // so the row can hold fewer icons than the count in the message.
                    icon = pm.getApplicationIcon(packageName);
                } catch (Exception e) {
                    // Skip broken app packages
                    continue;
                }
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);
                params.setMargins(iconMarginPx, 0, iconMarginPx, 0);
                iv.setLayoutParams(params);
                iv.setImageDrawable(icon);
                iconContainer.addView(iv);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar Up action follows the same cancel-and-finish path as back.
        setResult(NO_RESULT);
        finish();
        return true;
    }

}
