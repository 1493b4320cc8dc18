/*
 * Configures one square folder widget instance, with a limit of four apps plus an icon pack,
 * grayscale and icon opacity. onCreate takes the widget id from the intent, closing at once if
 * there is none. It then builds the icon pack choices from installed launcher theme packages and
 * restores saved settings through FolderSquare and the FolderWidgetPrefs preferences.
 * selectedPackages is the state that refreshSelection renders as text and icons, while filterApps
 * swaps in a list adapter for a search query. Back and up both leave with RESULT_CANCELED.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.renroza.liquidglass.widgets.componants.folder.FolderSquare;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AppEntry5;
import unnamed.AppListAdapter;
import unnamed.AppSelectionClickListener2;
import unnamed.CheckChangeHandler;
import unnamed.EdgeToEdgeHelper;
import unnamed.IconPackItem;
import unnamed.ItemClickListener;
import unnamed.MiscUtils;
import unnamed.SliderChangeListener;
import unnamed.StringFormatter;
import unnamed.ViewPropertyStore;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;
import unnamed.ObfuscatedHolder;
import unnamed.BaseActivity;

public class AppSelectionActivitySquare extends BaseActivity {


    public static final int DEFAULT_VALUE = 0;

    public Toolbar toolbar;
    public ExtendedFloatingActionButton saveButton;
    public MaterialButton primaryButton;
    public MaterialButton secondaryButton;
    public MaterialButton selectAppsButton;
    public Spinner iconPackSpinner;
    public TextView selectionInfoText;
    public SwitchMaterial grayscaleSwitch;
    public Slider opacitySlider;
    public TextView opacityValue;
    public ListView appList;
    public EditText searchField;
    public ImageView iconImage;
    public ArrayList<AppEntry5> allApps;
    public AppListAdapter appListAdapter;
    /**
     * Chosen package names, filled from FolderSquare in onCreate and rendered by refreshSelection
     * in list order.
     */
    public ArrayList<String> selectedPackages = new ArrayList<>();

    /**
     * Remains invalid unless the intent carries EXTRA_APPWIDGET_ID, and an invalid id ends
     * onCreate early.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    // Icon pack options
    public ArrayList<IconPackItem> iconPackOptions;
    /**
     * Spinner positions map one to one onto iconPackOptions indexes.
     */
    public ArrayAdapter<IconPackItem> spinnerAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdgeHelper.enableEdgeToEdge(this);
        setContentView(R.layout.activity_app_selection);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Cancel is recorded first, so any exit before an explicit result, including the early
        // finish below, reports a cancel.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Settings are keyed by widget id, so nothing can be loaded without one.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        saveButton = findViewById(R.id.save_fab);
        selectAppsButton = findViewById(R.id.select_apps_button);
        iconPackSpinner = findViewById(R.id.icon_pack_spinner);
        selectionInfoText = findViewById(R.id.selection_info_text);

        grayscaleSwitch = findViewById(R.id.grayscale_switch);

        opacitySlider = findViewById(R.id.opacity_slider);
        opacityValue = findViewById(R.id.opacity_value);
        ViewPropertyStore.applyInsets(findViewById(R.id.main), new ObfuscatedHolder(6, this));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new AppSelectionClickListener2(this, 1));

        // Initialize icon pack options
        iconPackOptions = new ArrayList<>();
        // This entry is fixed at index 0, and its "default" key matches the preference fallback
        // below.
        iconPackOptions.add(new IconPackItem("Default", "default"));

        // Check for installed icon packs via launcher theme intents
        PackageManager pm = getPackageManager();
        // Packs may answer either launcher theme action, so both are queried with metadata.
        List<ResolveInfo> adwThemes = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        List<ResolveInfo> goThemes  = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);

        // The results are combined so that one loop, deduplicated by package name, handles both.
        ArrayList<ResolveInfo> allThemes = new ArrayList<>(adwThemes);
        allThemes.addAll(goThemes);

        java.util.Set<String> seenPackages = new HashSet<>();
        for (ResolveInfo theme : allThemes) {
            String pkg = theme.activityInfo.packageName;
            if (seenPackages.contains(pkg)) continue;
            try {
                String name = pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString();
                Resources res = getPackageManager().getResourcesForApplication(pkg);
                int resId = res.getIdentifier("appfilter", "xml", pkg);
                // Packs without an appfilter resource or asset throw here and are skipped
                if (resId == 0) {
                    // With no appfilter XML resource, the pack is kept only if an appfilter.xml
                    // asset opens. A missing asset throws into the catch and the pack is dropped,
                    // while an existing stream is closed immediately.
                    res.getAssets().open("appfilter.xml").close();
                }
                iconPackOptions.add(new IconPackItem(name, pkg));
                // The package is recorded only after it passes, so a failed package is checked
                // again if it is listed twice.
                seenPackages.add(pkg);
            } catch (Exception ignored) {
            }
        }
        // Setup icon pack spinner
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, iconPackOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(spinnerAdapter);

        // Setup listeners
        saveButton.setOnClickListener(new AppSelectionClickListener2(this, 2));
        selectAppsButton.setOnClickListener(new AppSelectionClickListener2(this, 3));

        // Load existing preferences
        FolderSquare folderSquare = new FolderSquare();
        // Loads the saved app list for this widget, replacing the empty initial list.
        selectedPackages = folderSquare.getSelectedApps(appWidgetId, this);

        // Only filterApps creates appListAdapter, so this notify does nothing unless that method
        // has run.
        if (appListAdapter != null) {
            appListAdapter.notifyDataSetChanged();
        }

        // The first entry whose key equals the saved value is selected, and an uninstalled pack
        // leaves the spinner at its starting position.
        String iconPack = WidgetUtils.getStringPref("icon_pack_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), "default");
        for (int i = 0; i < iconPackOptions.size(); i++) {
            if (iconPackOptions.get(i).packageName.equals(iconPack)) {
                iconPackSpinner.setSelection(i);
                break;
            }
        }

        // Grayscale is on by default for a widget with no stored value.
        boolean grayscale = WidgetHelper.getIndexedBoolean("grayscale_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), true);
        grayscaleSwitch.setChecked(grayscale);
        // Attaching the listener after setChecked keeps the restore from firing it.
        grayscaleSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 3));

        int opacity = folderSquare.getIconOpacity(appWidgetId, this);

        // Whole-number opacity from 50 to 100, with the bounds and step in place before the saved
        // value is set.
        opacitySlider.setValueFrom(50);
        opacitySlider.setValueTo(100);
        opacitySlider.setStepSize(1);
        opacitySlider.setValue(opacity);

        opacitySlider.setLabelFormatter(new unnamed.SliderLabelFormatter(6));

        // Shows the starting percentage, and the change listener is added afterwards, so the
        // initial value does not trigger it.
        WidgetUtils.setPercentText(opacity, "%", opacityValue);
        opacitySlider.addOnChangeListener(new SliderChangeListener(3, this));

        // Renders the restored selection.
        refreshSelection();
    }

    /**
     * Filters allApps by a case-insensitive substring of the trimmed query; for example, "  ma "
     * keeps "Maps" and "Gmail". A null or blank query reuses allApps itself rather than a copy.
     * Each call sets a new adapter and click listener on appList, so allApps and appList must
     * already be set.
     */
    public final void filterApps(String query) {
        ArrayList<AppEntry5> filtered = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            filtered = allApps;
        } else {
            String lower = query.toLowerCase().trim();
            for (AppEntry5 app : allApps) {
                if (app.label.toLowerCase().contains(lower)) {
                    filtered.add(app);
                }
            }
        }

        appListAdapter = new AppListAdapter(this, this, filtered);
        appList.setAdapter(appListAdapter);
        appList.setOnItemClickListener(new ItemClickListener(this, 3));
    }


    /**
     * Builds the count message from the selection size: 0 gives a prompt, 4 gives the maximum
     * message, and any other size, including more than 4, gives the count with "/4 apps selected".
     * It then redraws one icon per package.
     */
    public final void refreshSelection() {
        int count = selectedPackages.size();
        String info;
        if (count == 0) {
            info = "Select up to 4 apps";
        } else if (count == 4) {
            info = MiscUtils.surroundCount(count, "Maximum reached: ", "/4 apps selected");
        } else {
            info = StringFormatter.formatCount(count, "/4 apps selected");
        }
        selectionInfoText.setText(info);

        // The layout may lack the icon row, and then only the text changes.
        LinearLayout container = findViewById(R.id.selected_apps_icons);
        if (container != null) {
            // Removing old icons first keeps repeated calls from duplicating them.
            container.removeAllViews();
            PackageManager pm = getPackageManager();
            float density = getResources().getDisplayMetrics().density;
            // Sizes are converted from dp, so at density 3.0 an icon is 120px with 12px side
            // margins.
            int iconSizePx = (int) (40 * density);
            int marginPx = (int) (4 * density);
            for (String pkg : selectedPackages) {
                // Uninstalled packages throw on icon lookup and are skipped, so the row may show
                // fewer icons than the count.
                try {
                    Drawable icon = pm.getApplicationIcon(pkg);
                    ImageView iv = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSizePx, iconSizePx);
                    lp.setMargins(marginPx, 0, marginPx, 0);
                    iv.setLayoutParams(lp);
                    iv.setImageDrawable(icon);
                    container.addView(iv);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Back reports a cancel before the default handling closes the screen.
     */
    @Override
    public final void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Up navigation cancels and closes the screen, and returning true marks it handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

}
