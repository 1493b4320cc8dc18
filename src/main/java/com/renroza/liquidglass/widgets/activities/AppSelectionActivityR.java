/*
 * Runs the configuration screen for one folder widget instance, where the user picks up to eight
 * apps, an icon pack, grayscale and icon opacity. onCreate reads the widget id from the launching
 * intent and lists the installed icon packs. It then loads this widget's saved choices into the
 * views, through FolderWidgetR and the FolderWidgetPrefs preferences. filterApps rebuilds the app
 * list for a search query, and refreshSelection redraws the count text and icon row from
 * selectedPackages. Each exit path shown here reports RESULT_CANCELED.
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
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetR;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AppEntry4;
import unnamed.AppListAdapter;
import unnamed.CheckChangeHandler;
import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.IconPackItem;
import unnamed.ItemClickListener;
import unnamed.MiscUtils;
import unnamed.SelectionClickListener;
import unnamed.SliderChangeListener;
import unnamed.StringFormatter;
import unnamed.ViewPropertyStore;
import unnamed.WidgetHelper;
import unnamed.WidgetUtils;
import unnamed.ObfuscatedHolder;

public class AppSelectionActivityR extends BaseActivity {


    public static final int DEFAULT_VALUE = 0;

    public Toolbar toolbar;
    public ExtendedFloatingActionButton saveButton;
    public MaterialButton checkAllButton;
    public MaterialButton uncheckAllButton;
    public MaterialButton selectAppsButton;
    public Spinner iconPackSpinner;
    public TextView selectionInfoText;
    public SwitchMaterial grayscaleSwitch;
    public Slider opacitySlider;
    public TextView opacityValue;
    public ListView appList;
    public EditText searchField;
    public ImageView iconImage;
    public ArrayList<AppEntry4> allApps;
    public AppListAdapter appListAdapter;
    /**
     * Package names of the chosen apps, replaced by the saved list in onCreate and drawn by
     * refreshSelection in list order.
     */
    public ArrayList<String> selectedPackages = new ArrayList<>();

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id, and onCreate closes
     * the screen in that case.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    // Icon pack options
    public ArrayList<IconPackItem> iconPackOptions;
    /**
     * Backs the icon pack spinner with iconPackOptions, so spinner position i is iconPackOptions
     * entry i.
     */
    public ArrayAdapter<IconPackItem> spinnerAdapter;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdgeHelper.enableEdgeToEdge(this);
        setContentView(R.layout.activity_app_selection);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Set before any early return, so finishing without a valid widget id, or leaving by back
        // or up, reports a cancel to the caller.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a widget id there are no per-widget settings to load, so the screen closes
        // before any view is looked up.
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
        ViewPropertyStore.applyInsets(findViewById(R.id.main), new ObfuscatedHolder(5, this));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new SelectionClickListener(this, 3));

        // Initialize icon pack options
        iconPackOptions = new ArrayList<>();
        // This entry always sits at index 0, and its "default" key is also the preference fallback
        // read below, so a widget with no saved pack selects it.
        iconPackOptions.add(new IconPackItem("Default", "default"));

        // Check for installed icon packs via launcher theme intents
        PackageManager pm = getPackageManager();
        // Both launcher theme actions are queried, and GET_META_DATA makes the resolved entries
        // carry their metadata.
        List<ResolveInfo> adwThemes = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        List<ResolveInfo> goThemes  = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);

        // The two results are merged so that a pack answering both actions is handled once by the
        // set below.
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
                    // When no appfilter XML resource exists (identifier 0), opening the asset
                    // throws if the asset is also missing, and the catch then leaves the pack
                    // unlisted. The stream is closed at once because only its existence matters.
                    res.getAssets().open("appfilter.xml").close();
                }
                iconPackOptions.add(new IconPackItem(name, pkg));
                // A package is marked seen only after it succeeds, so one that failed is tried
                // again if it appears a second time in the merged list.
                seenPackages.add(pkg);
            } catch (Exception ignored) {
            }
        }
        // Setup icon pack spinner
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, iconPackOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(spinnerAdapter);

        // Setup listeners
        saveButton.setOnClickListener(new SelectionClickListener(this, 1));
        selectAppsButton.setOnClickListener(new SelectionClickListener(this, 2));

        // Load existing preferences
        FolderWidgetR folderWidgetR = new FolderWidgetR();
        // Replaces the empty initial list with the saved selection for this widget id.
        selectedPackages = folderWidgetR.getSelectedApps(appWidgetId, this);

        // appListAdapter is only assigned by filterApps, so this refresh has an effect only if
        // that method has already run.
        if (appListAdapter != null) {
            appListAdapter.notifyDataSetChanged();
        }

        // If the saved pack is no longer installed, no entry matches and the spinner keeps its
        // starting position.
        String iconPack = WidgetUtils.getStringPref("icon_pack_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), "default");
        for (int i = 0; i < iconPackOptions.size(); i++) {
            if (iconPackOptions.get(i).packageName.equals(iconPack)) {
                iconPackSpinner.setSelection(i);
                break;
            }
        }

        // Grayscale defaults to on when nothing is stored for this widget.
        boolean grayscale = WidgetHelper.getIndexedBoolean("grayscale_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), true);
        grayscaleSwitch.setChecked(grayscale);
        // The listener is attached after setChecked, so restoring the saved state does not fire
        // it.
        grayscaleSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 2));

        int opacity = folderWidgetR.getIconOpacity(appWidgetId, this);

        // The range and step are set before the value, so the saved opacity is applied on a 50 to
        // 100 scale in whole steps.
        opacitySlider.setValueFrom(50);
        opacitySlider.setValueTo(100);
        opacitySlider.setStepSize(1);
        opacitySlider.setValue(opacity);

        opacitySlider.setLabelFormatter(new unnamed.SliderLabelFormatter(5));

        // Writes the starting label once, and the change listener is added after setValue, so
        // placing the initial value does not trigger it.
        WidgetUtils.setPercentText(opacity, "%", opacityValue);
        opacitySlider.addOnChangeListener(new SliderChangeListener(2, this));

        // Draws the count text and icon row for the loaded selection.
        refreshSelection();
    }

    /**
     * Rebuilds the list from allApps for a search query. A null, empty or blank query shows
     * allApps itself; otherwise an app is kept if its label contains the trimmed query, ignoring
     * case. For example, " Cam " becomes "cam", which keeps "Camera" but not "Clock". Each call
     * sets a new adapter and item click listener, and allApps and appList must be set beforehand.
     */
    public final void filterApps(String query) {
        ArrayList<AppEntry4> filtered = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            filtered = allApps;
        } else {
            String lower = query.toLowerCase().trim();
            for (AppEntry4 app : allApps) {
                if (app.label.toLowerCase().contains(lower)) {
                    filtered.add(app);
                }
            }
        }

        appListAdapter = new AppListAdapter(this, this, filtered);
        appList.setAdapter(appListAdapter);
        appList.setOnItemClickListener(new ItemClickListener(this, 2));
    }


    /**
     * Shows the selection count text and one icon per selected package. Counts 0 and 8 get their
     * own messages, and any other count, including one above 8, uses the count with the "/8 apps
     * selected" suffix.
     */
    public final void refreshSelection() {
        int count = selectedPackages.size();
        String info;
        if (count == 0) {
            info = "Select up to 8 apps";
        } else if (count == 8) {
            info = MiscUtils.surroundCount(count, "Maximum reached: ", "/8 apps selected");
        } else {
            info = StringFormatter.formatCount(count, "/8 apps selected");
        }
        selectionInfoText.setText(info);

        // The icon row is optional in the layout, and without it only the text is updated.
        LinearLayout container = findViewById(R.id.selected_apps_icons);
        if (container != null) {
            // The row is cleared first so that repeated calls do not stack icons.
            container.removeAllViews();
            PackageManager pm = getPackageManager();
            float density = getResources().getDisplayMetrics().density;
            // Icons are 40dp with 4dp side margins; at density 2.0 that gives 80px and 8px, and
            // the (int) cast truncates any fraction.
            int iconSizePx = (int) (40 * density);
            int marginPx = (int) (4 * density);
            for (String pkg : selectedPackages) {
                // A package that is no longer installed throws on icon lookup and is left out, so
                // the row can hold fewer icons than the count shows.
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
     * Reports a cancel before the default back handling closes the screen.
     */
    @Override
    public final void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * The toolbar up arrow also cancels and closes, and returning true marks the navigation as
     * handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }

}
