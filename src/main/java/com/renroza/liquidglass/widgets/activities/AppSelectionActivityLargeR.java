/*
 * Configures one instance of the larger folder widget, which holds up to nine apps, using that
 * widget's own settings helpers and listener codes. It reads the widget id from the intent, closes
 * when it is missing, and otherwise fills the controls from stored settings: the chosen apps, icon
 * pack, grayscale flag and opacity. Icon packs come from two launcher-theme intent queries,
 * filtered to packages that provide an appfilter XML resource or asset. selectedPackages links
 * onCreate, which loads it, to updateSelectionUI, which shows its size and icons; filterApps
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
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetLargeR;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.AppEntry2;
import unnamed.AppListAdapter;
import unnamed.AppSelectionClickListener;
import unnamed.BaseActivity;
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

public class AppSelectionActivityLargeR extends BaseActivity {

    /**
     * 0, the same value as Activity.RESULT_CANCELED. Back, Up and a missing widget id all report
     * it.
     */
    public static final int NO_RESULT;
    /**
     * Stays INVALID_APPWIDGET_ID unless the intent carries one. It identifies which widget's
     * settings are read.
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
     * Chosen package names. The saved list replaces this empty one in onCreate, and the count
     * drives the "/9" text.
     */
    public ArrayList<String> selectedPackages = new ArrayList<>();

    public ArrayList<IconPackItem> iconPacks;
    public ArrayAdapter<IconPackItem> iconPackAdapter;
    public ArrayList<AppEntry2> allApps;
    public AppListAdapter appAdapter;

    static {
        NO_RESULT = 0;
    }

    /**
     * Replaces the list adapter on each call. An entry is kept when its lower-cased label contains
     * the trimmed, lower-cased query, so "MAP " finds "Maps". A null or whitespace-only query
     * passes the whole allApps list through.
     */
    public final void filterApps(String query) {
        ArrayList<AppEntry2> filtered = new ArrayList<>();
        if (query != null && !query.trim().isEmpty()) {
            String lowerQuery = query.toLowerCase().trim();
            int unusedValue = 4 << 0;
            for (AppEntry2 entry : allApps) {
                if (entry.label.toLowerCase().contains(lowerQuery)) {
                    filtered.add(entry);
                }
            }
        } else {
            // With no query, the adapter receives the allApps list object directly.
            filtered = allApps;
        }
        appAdapter = new AppListAdapter(this, this, filtered);
        appList.setAdapter(appAdapter);
        // Setting a new adapter means the item click listener, with code 1, is attached again
        // here.
        appList.setOnItemClickListener(new ItemClickListener(this, 1));
    }

    @Override
    public final void onBackPressed() {
        // Cancellation is recorded before super finishes the activity.
        setResult(NO_RESULT);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. Setup Modern UI
        EdgeToEdgeHelper.apply(this);
        setContentView(R.layout.activity_app_selection);
        // With ADJUST_RESIZE, the layout shrinks above the soft keyboard rather than being covered
        // by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Recorded first so that every later exit, including the invalid-id return, reports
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

        // No widget to configure, so the screen closes right away with the cancelled result.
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
        // The insets listener goes on the root view after edge-to-edge is applied, so window
        // insets reach it.
        ObfuscatedHolder insetsHandler = new ObfuscatedHolder(4, this);
        WeakHashMap viewMap = ViewPropertyStore.viewMap;
        InsetsHelper.setOnApplyWindowInsetsListener(mainView, insetsHandler);

        // 5. Setup Toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The navigation icon shares the listener class used by the save and select buttons; the
        // integer code tells the handlers apart.
        toolbar.setNavigationOnClickListener(new AppSelectionClickListener(this, 1));

        // 6. Build Icon Packs List
        iconPacks = new ArrayList<>();
        // The first entry is always "default". This matches the preference fallback, so a widget
        // with no saved pack selects position 0.
        iconPacks.add(new IconPackItem("Default", "default"));

        // Query for ADW and GoLauncher Icon Packs
        PackageManager pm = getPackageManager();
        // Candidates are packages with activities for either theme action. Merging the lists can
        // repeat a package, which the set filters.
        List<ResolveInfo> adwIcons = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        List<ResolveInfo> goIcons = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);

        List<ResolveInfo> allIconPacks = new ArrayList<>(adwIcons);
        allIconPacks.addAll(goIcons);
        Set<String> uniquePackages = new HashSet<>();

        for (ResolveInfo info : allIconPacks) {
            String packageName = info.activityInfo.packageName;
            // Packages enter the set only on success, so a failing duplicate is checked again and
            // skipped again.
            if (uniquePackages.contains(packageName)) continue;
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                String label = pm.getApplicationLabel(appInfo).toString();

                // Ensure the icon pack has an appfilter.xml
                Resources res = getPackageManager().getResourcesForApplication(packageName);
                // A result of 0 means no XML resource called appfilter exists. The code then opens
                // an asset of that name, and a missing asset throws into the catch, which drops
                // the package.
                int resId = res.getIdentifier("appfilter", "xml", packageName);
                if (resId == 0) res.getAssets().open("appfilter.xml").close();

                iconPacks.add(new IconPackItem(label, packageName));
                uniquePackages.add(packageName);
            } catch (Exception e) { /* skip broken/invalid apps */ }
        }

        // 7. Setup Spinner Adapter
        iconPackAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, iconPacks);
        // Each IconPackItem is displayed through its toString(), which ArrayAdapter uses for both
        // the spinner and its dropdown.
        iconPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(iconPackAdapter);

        // 8. Button Logic
        saveFab.setOnClickListener(new AppSelectionClickListener(this, 2));
        selectAppsButton.setOnClickListener(new AppSelectionClickListener(this, 3));

        // 9. Load Existing Widget Settings
        new FolderWidgetLargeR();
        // The notify below only runs if filterApps has already created the list adapter.
        selectedPackages = FolderWidgetLargeR.getSelectedApps(appWidgetId, this);
        if (appAdapter != null) appAdapter.notifyDataSetChanged();

        new FolderWidgetLargeR();
        // The key is "icon_pack_" plus the widget id, with "default" as the fallback. If no entry
        // matches, for example because the saved pack was uninstalled, the spinner keeps its first
        // item.
        String savedPack = MiscUtils.getPrefString("icon_pack_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), "default");
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).packageName.equals(savedPack)) {
                iconPackSpinner.setSelection(i);
                break;
            }
        }

        new FolderWidgetLargeR();
        // Grayscale is on by default. The switch is set before its listener exists, so loading the
        // value is not reported as a change.
        boolean isGrayscale = WidgetHelper.getPrefBoolean("grayscale_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), true);
        grayscaleSwitch.setChecked(isGrayscale);
        grayscaleSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 1));

        // 10. Icon Opacity
        opacitySlider = findViewById(R.id.opacity_slider);
        opacityValue = findViewById(R.id.opacity_value);

        new FolderWidgetLargeR();
        int currentOpacity = FolderWidgetLargeR.getIconOpacity(appWidgetId, this);
        // The allowed range is 50 to 100 in whole steps. The Slider refuses values outside that
        // range or off the step grid, so the stored opacity has to be an integer from 50 to 100.
        opacitySlider.setValueFrom(50);
        opacitySlider.setValueTo(100);
        opacitySlider.setStepSize(1);
        opacitySlider.setValue(currentOpacity);
        opacitySlider.setLabelFormatter(new SliderLabelFormatter(4));
        // Writes the initial value with a "%" suffix into the label beside the slider.
        MiscUtils.setTextWithSuffix(currentOpacity, "%", opacityValue);

        // Added after setValue, so only user changes reach it.
        opacitySlider.addOnChangeListener(new SliderChangeListener(1, this));
        updateSelectionUI();
    }

    /**
     * The message depends on the count: 0 gives the prompt, 9 gives the maximum message, and
     * anything else is formatted against "/9 apps selected", as with 5. The icon row is then
     * cleared and refilled.
     */
    public final void updateSelectionUI() {
        int count = selectedPackages.size();
        String text = (count == 0) ? "Select up to 9 apps" :
                (count == 9) ? MiscUtils.surroundCount(count, "Maximum reached: ", "/9 apps selected") :
                        StringFormatter.formatSelectedCount(count, "/9 apps selected");
        selectionInfoText.setText(text);

        // Update Preview Icons
        LinearLayout iconContainer = findViewById(R.id.selected_apps_icons);
        if (iconContainer != null) {
            // The icons are removed first so that calling this again replaces the row instead of
            // appending to it.
            iconContainer.removeAllViews();
            PackageManager pm = getPackageManager();
            float density = getResources().getDisplayMetrics().density;
            // Converts 40dp and 4dp to pixels and truncates: density 3 gives 120px icons with 12px
            // side margins.
            int iconSizePx = (int) (40 * density);
            int iconMarginPx = (int) (4 * density);

            for (String packageName : selectedPackages) {
                Drawable icon;
                try {
                    // A package that can't be resolved throws and is skipped, so fewer icons than
                    // the selected count may be shown.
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
        // Up reports cancellation and closes the screen, the same as back.
        setResult(NO_RESULT);
        finish();
        return true;
    }

}
