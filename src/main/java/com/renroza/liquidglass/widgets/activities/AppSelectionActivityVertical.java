/*
 * Configures a vertical folder widget that holds up to 5 apps. onCreate finishes immediately if
 * the launching intent carries no valid widget id. It then wires the views and lists installed
 * icon packs that answer either of two launcher theme actions. It restores the stored selection,
 * icon pack, grayscale flag and opacity for this widget through FolderWidgetVertical and the
 * FolderWidgetPrefs store. Helper listener classes take this activity and an int and reach it
 * through its public fields and its filterApps and refreshSelectedApps methods. selectedApps is
 * the shared state, and refreshSelectedApps must be called after it changes to redraw the summary
 * and icons.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetVertical;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.BaseActivity;
import unnamed.CheckChangeHandler;
import unnamed.SliderChangeListener;
import unnamed.WidgetHelper;
import unnamed.AppListAdapter;
import unnamed.StringFormatter;
import unnamed.WidgetUtils;
import unnamed.AppSelectionClickListener4;
import unnamed.AppEntry7;
import unnamed.IconPackItem;
import unnamed.ObfuscatedHolder;
import unnamed.ViewCompatCache;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.MiscUtils;
import unnamed.SliderLabelFormatter;
import unnamed.ItemClickListener;

public class AppSelectionActivityVertical extends BaseActivity {
    /**
     * Same value as the platform's invalid id; appWidgetId starts here, so a launch without the
     * widget-id extra ends in onCreate.
     */
    public static final int NO_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Packages chosen for this widget and shown as icons by refreshSelectedApps; onCreate swaps
     * this empty list for the saved selection.
     */
    public ArrayList<String> selectedApps = new ArrayList<>();
    public int appWidgetId = NO_WIDGET_ID;
    public Toolbar toolbar;
    public ExtendedFloatingActionButton saveFab;
    public MaterialButton selectAppsButton, secondaryButton, tertiaryButton;
    public Spinner iconPackSpinner;
    public TextView selectionInfoText;
    public android.widget.ListView appListView;
    public EditText searchEditText;
    public ImageView previewImage;
    public com.google.android.material.switchmaterial.SwitchMaterial grayscaleSwitch;
    public com.google.android.material.slider.Slider opacitySlider;
    public TextView opacityValue;
    public AppListAdapter appAdapter;
    public ArrayAdapter<IconPackItem> iconPackAdapter;
    /**
     * Source for filterApps; a blank query returns this very list, so it must be set before
     * searching.
     */
    public ArrayList<AppEntry7> allApps;
    /**
     * Spinner contents, starting with the "Default" item whose package value "default" is also the
     * fallback when no pack is saved.
     */
    public ArrayList<IconPackItem> iconPacks;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_app_selection);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Cancelled is preset so that any exit before saving reports cancellation to the caller.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id the activity returns before binding anything, leaving all view fields
        // null.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Initialize views
        toolbar = findViewById(R.id.toolbar);
        saveFab = findViewById(R.id.save_fab);
        selectAppsButton = findViewById(R.id.select_apps_button);
        iconPackSpinner = findViewById(R.id.icon_pack_spinner);
        selectionInfoText = findViewById(R.id.selection_info_text);
        grayscaleSwitch = findViewById(R.id.grayscale_switch);
        opacitySlider = findViewById(R.id.opacity_slider);
        opacityValue = findViewById(R.id.opacity_value);

        View content = findViewById(R.id.main);
        ObfuscatedHolder insetsHandler = new ObfuscatedHolder(8, this);
        WeakHashMap tags = ViewCompatCache.tags;
        InsetsHelper.setInsetsListener(content, insetsHandler);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // One listener class serves navigation, save and select-apps, distinguished by the int
        // given with this activity (3, 1, 2).
        toolbar.setNavigationOnClickListener(new AppSelectionClickListener4(this, 3));

        // Icon packs setup
        iconPacks = new ArrayList<>();
        iconPacks.add(new IconPackItem("Default", "default"));
        PackageManager pmIcons = this.getPackageManager();
        // Candidates are apps with activities for either of two theme actions; since a package may
        // answer both, duplicates are filtered below.
        List<ResolveInfo> adwIcons = pmIcons.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        List<ResolveInfo> goIcons = pmIcons.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);
        ArrayList<ResolveInfo> combined = new ArrayList<>(adwIcons);
        combined.addAll(goIcons);
        Set<String> addedPackages = new HashSet<>();
        for (ResolveInfo info : combined) {
            String packageName = info.activityInfo.packageName;
            // Each package is offered once; it is recorded only after passing the checks, so a
            // failed package is retried if it appears again.
            if (addedPackages.contains(packageName)) continue;
            // Any failure, such as an unresolvable package or a missing asset, lands in the empty
            // catch and skips this entry.
            try {
                ApplicationInfo pkgInfo = pmIcons.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                String pkgLabel = pmIcons.getApplicationLabel(pkgInfo).toString();
                Resources res = getPackageManager().getResourcesForApplication(packageName);
                // A pack needs an appfilter XML resource. When the id comes back 0 (absent), an
                // appfilter.xml asset is opened and closed just to prove it exists, and a missing
                // one throws.
                int appfilterId = res.getIdentifier("appfilter", "xml", packageName);
                if (appfilterId == 0) {
                    res.getAssets().open("appfilter.xml").close();
                }
                iconPacks.add(new IconPackItem(pkgLabel, packageName));
                addedPackages.add(packageName);
            } catch (Exception ignored) {}
        }
        // The spinner text for each IconPackItem comes from its toString, through ArrayAdapter's
        // default rendering.
        iconPackAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, iconPacks);
        iconPackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(iconPackAdapter);

        // Save FAB
        saveFab.setOnClickListener(new AppSelectionClickListener4(this, 1));

        // Select apps button
        selectAppsButton.setOnClickListener(new AppSelectionClickListener4(this, 2));

        new FolderWidgetVertical();
        // Reads the stored package list for this widget; the adapter is refreshed only if
        // filterApps has already created one.
        selectedApps = FolderWidgetVertical.getSelectedPackages(appWidgetId, this);
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }

        new FolderWidgetVertical();
        // Looks up "icon_pack_" plus this widget id, defaulting to "default", and selects the
        // first matching entry. A saved pack that is no longer installed finds no match, leaving
        // the spinner where it was when its adapter was attached.
        String iconPackPref = WidgetUtils.getStringPref("icon_pack_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), "default");
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).packageName.equals(iconPackPref)) {
                iconPackSpinner.setSelection(i);
                break;
            }
        }

        new FolderWidgetVertical();
        // Grayscale falls back to true. Its listener is registered after setChecked, so loading
        // the saved value does not trigger it.
        boolean grayscaleValue = WidgetHelper.getIndexedBoolean("grayscale_", appWidgetId, getSharedPreferences("FolderWidgetPrefs", MODE_PRIVATE), true);
        grayscaleSwitch.setChecked(grayscaleValue);
        grayscaleSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 5));
        new FolderWidgetVertical();
        // Bounds of 50 to 100 and whole-number steps are configured before setValue applies the
        // stored percentage.
        int opacityPercent1 = FolderWidgetVertical.getIconOpacity(appWidgetId, this);
        opacitySlider.setValueFrom(50f);
        opacitySlider.setValueTo(100f);
        opacitySlider.setStepSize(1f);
        opacitySlider.setValue(opacityPercent1);
        opacitySlider.setLabelFormatter(new SliderLabelFormatter(8));
        // Initial label for the slider value, for example 80 followed by "%", written before the
        // change listener is added.
        WidgetUtils.setPercentText(opacityPercent1, "%", opacityValue);
        opacitySlider.addOnChangeListener(new SliderChangeListener(5, this));

        // Renders the summary and icons for the loaded selection.
        refreshSelectedApps();
    }

    /**
     * Replaces the list adapter with apps whose label contains the query, ignoring case. A null or
     * whitespace-only query reuses allApps directly. Otherwise the query is trimmed and
     * lowercased, so "CAM" matches "Camera". Each call installs a new adapter and item click
     * listener.
     */
    public final void filterApps(String filter) {
        ArrayList<AppEntry7> filtered = new ArrayList<>();
        if (filter == null || filter.trim().isEmpty()) {
            filtered = allApps;
        } else {
            String lowercaseFilter = filter.toLowerCase().trim();
            for (AppEntry7 app : allApps) {
                if (app.label.toLowerCase().contains(lowercaseFilter)) {
                    filtered.add(app);
                }
            }
        }
        appAdapter = new AppListAdapter(this, this, filtered);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(new ItemClickListener(this, 5));
    }

    /**
     * Writes the selection summary and rebuilds the icon row. Zero shows the prompt and exactly 5
     * adds "Maximum reached: ". Any other count, for example 3, is formatted with the "/5 apps
     * selected" suffix, and that includes counts above 5.
     */
    public final void refreshSelectedApps() {
        int count = selectedApps.size();
        String info;
        if (count == 0) {
            info = "Select up to 5 apps";
        } else if (count == 5) {
            info = MiscUtils.buildIntString(count, "Maximum reached: ", "/5 apps selected");
        } else {
            info = StringFormatter.formatCountWithSuffix(count, "/5 apps selected");
        }
        selectionInfoText.setText(info);

        android.widget.LinearLayout iconsContainer = findViewById(R.id.selected_apps_icons);
        // The row is looked up each time and may be absent, in which case only the text changes.
        // Old children are cleared so icons don't pile up across calls.
        if (iconsContainer != null) {
            iconsContainer.removeAllViews();
            PackageManager pm = getPackageManager();
            float density = getResources().getDisplayMetrics().density;
            // Converts 40 dp icons and 4 dp margins to pixels; at density 3.0 that is 120 px and
            // 12 px.
            int size = (int) (40 * density);
            int margin = (int) (4 * density);

            for (String pkg : selectedApps) {
                Drawable icon;
                try {
                    // Packages with no loadable icon, such as ones removed after selection, are
                    // skipped, so fewer icons than the counted apps may appear.
                    icon = pm.getApplicationIcon(pkg);
                } catch (Exception ignored) {
                    continue;
                }
                ImageView img = new ImageView(this);
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, 0, margin, 0);
                img.setLayoutParams(lp);
                img.setImageDrawable(icon);
                iconsContainer.addView(img);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Sets the cancelled result again before the default back behaviour closes the screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Toolbar up returns cancelled and closes, returning true because the event is consumed.
        setResult(RESULT_CANCELED);
        finish();
        return true;
    }
}
