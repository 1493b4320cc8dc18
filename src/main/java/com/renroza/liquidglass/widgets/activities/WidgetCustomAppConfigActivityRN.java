/*
 * Configures one home screen widget instance. The widget id comes from the launching intent, and
 * the activity finishes at once when that id is absent. Otherwise it first sets a cancelled
 * result. It then builds a tabbed ViewPager2 and collects every installed package that has a
 * launch intent as a label and package pair. The pairs are sorted and their labels feed an
 * autocomplete dropdown. The dropdown and both buttons get listeners that receive the activity
 * itself, whose public fields hold the widget id, the app list and the emoji strings.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import unnamed.BaseActivity;
import unnamed.ConfigClickListener;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.ItemClickListener;
import unnamed.KeyValuePair;
import unnamed.MultiFunctionAdapter;
import unnamed.NameComparator;
import unnamed.SwipePagerAdapter;
import unnamed.ViewPropertyStore;

public class WidgetCustomAppConfigActivityRN extends BaseActivity {

    /**
     * The value 0 equals Activity.RESULT_CANCELED, so the widget host sees the setup as cancelled
     * until a later setResult replaces it.
     */
    public static final int DEFAULT_RESULT;

    static {
        DEFAULT_RESULT = 0;
    }

    /**
     * Stays invalid when the intent has no extras or no widget id entry, and onCreate then
     * finishes before building any UI.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public AutoCompleteTextView appSelector;
    public Button saveButton;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public Button cancelButton;
    public String query = "";
    /**
     * Holds one pair per launchable package, with key as the visible label and value as the
     * package name, in NameComparator order once onCreate has run.
     */
    public ArrayList<KeyValuePair> installedApps;
    public String emojiValue = "\uD83D\uDE00"; // Default emoji
    public String emojiKey = "emoji";



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_widget_custom_app_config);
        View mainView = findViewById(R.id.main);
        MultiFunctionAdapter insetsListener = new MultiFunctionAdapter(21);
        WeakHashMap viewPropertyMap = ViewPropertyStore.viewPropertyMap;
        InsetsHelper.apply(mainView, insetsListener);
        Bundle extras = getIntent().getExtras();
        int flags = 6 | 0;
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // This is set right after the id check, so leaving by back or by any path that never calls
        // setResult again reports a cancelled setup.
        setResult(DEFAULT_RESULT);

        appSelector = findViewById(R.id.app_selector);
        saveButton  = findViewById(R.id.save_button);
        cancelButton= findViewById(R.id.cancel_button);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        // Initialize the adapter before the mediator
        SwipePagerAdapter adapter = new SwipePagerAdapter(this, 0);
        viewPager.setAdapter(adapter);

        // TabLayoutMediator.attach throws if the ViewPager2 has no adapter yet, which is why
        // setAdapter must run first.
        new TabLayoutMediator(tabLayout, viewPager, new MultiFunctionAdapter(22)).attach();

        installedApps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packs = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packInfo : packs) {
            // getLaunchIntentForPackage returns null for packages with no launchable activity, so
            // those are left out of the list.
            if (pm.getLaunchIntentForPackage(packInfo.packageName) != null) {
                String label = packInfo.loadLabel(pm).toString();
                KeyValuePair app = new KeyValuePair();
                app.key = label;
                app.value = packInfo.packageName;
                installedApps.add(app);
            }
        }

        Collections.sort(installedApps, new NameComparator(18));

        ArrayList<String> appLabels = new ArrayList<>();
        // The labels are built after sorting, so they follow installedApps element for element,
        // and duplicate labels are kept.
        for (KeyValuePair app : installedApps) appLabels.add(app.key);

        ArrayAdapter<String> appAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, appLabels);
        appSelector.setAdapter(appAdapter);
        appSelector.setOnItemClickListener(new ItemClickListener(this, 9));

        // The cancel and save listeners share one class; only the int code differs, 0 here for
        // cancel and 1 for save.
        cancelButton.setOnClickListener(new ConfigClickListener(this, 0));

        int shift = 6 >> 1;
        saveButton.setOnClickListener(new ConfigClickListener(this, 1));
    }
}
