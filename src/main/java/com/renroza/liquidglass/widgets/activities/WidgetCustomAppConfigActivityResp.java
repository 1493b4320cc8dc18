/*
 * Runs the configuration screen for one widget instance, driven by the appWidgetId in the
 * launching intent. Without a valid id it finishes immediately. Otherwise it marks the result
 * cancelled and sets up a ViewPager2 with a tab strip. It then gathers launchable installed apps
 * as StringPair entries, first the label and second the package name. The entries are sorted and
 * their labels are shown in an AutoCompleteTextView. Item selection, cancel and save are handled
 * by listener objects constructed with the activity, so those listeners reach the widget id, app
 * list and emoji fields through its public members.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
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
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.ItemClickListener;
import unnamed.MultiFunctionAdapter;
import unnamed.NameComparator;
import unnamed.RespClickListener;
import unnamed.StringPair;
import unnamed.SwipePagerAdapter;
import unnamed.ViewPropertyStore;

public class WidgetCustomAppConfigActivityResp extends BaseActivity {

    /**
     * Holds 0, the same value as RESULT_CANCELED, which onCreate passes to setResult directly.
     */
    public static final int DEFAULT_RESULT;

    static {
        DEFAULT_RESULT = 0;
    }

    /**
     * Left at INVALID_APPWIDGET_ID when the intent carries no extras or no widget id entry, which
     * ends the activity in onCreate.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public AutoCompleteTextView appSelector;
    public Button saveButton, cancelButton;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public String query = "";
    /**
     * Each entry pairs a display label (first) with its package name (second); the list is sorted
     * before its labels reach the dropdown.
     */
    public ArrayList<StringPair> installedApps;
    public String emojiValue = "\uD83D\uDE00";
    public String emojiKey = "emoji";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_widget_custom_app_config);

        View mainView = findViewById(R.id.main);
        MultiFunctionAdapter insetsListener = new MultiFunctionAdapter(23);
        WeakHashMap viewPropertyMap = ViewPropertyStore.viewPropertyMap;
        InsetsHelper.apply(mainView, insetsListener);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // This is set before any UI work, so backing out before save reports the setup as
        // cancelled to the widget host.
        setResult(RESULT_CANCELED);
// Find UI elements
        appSelector = findViewById(R.id.app_selector);
        saveButton = findViewById(R.id.save_button);
        cancelButton = findViewById(R.id.cancel_button);

// Initialize ViewPager2 and TabLayout
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

// Setup Adapter and Mediator
        SwipePagerAdapter swipePagerAdapter = new SwipePagerAdapter(this, 1);
        viewPager.setAdapter(swipePagerAdapter);

        // Attaching the mediator only works once the pager has an adapter; it throws otherwise, so
        // the order above matters.
        new TabLayoutMediator(tabLayout, viewPager, new MultiFunctionAdapter(24)).attach();

// Fill installed apps
        installedApps = new ArrayList<>();
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packs = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packs) {
            // Packages without a launchable activity yield a null intent and are skipped.
            if (pm.getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                String installedApp = applicationInfo.loadLabel(pm).toString();
                StringPair pair = new StringPair();
                pair.first = installedApp;
                pair.second = applicationInfo.packageName;
                installedApps.add(pair);
            }
        }

        // Sorting happens before the labels are copied, so the dropdown list and installedApps
        // share one order.
        Collections.sort(installedApps, new NameComparator(19));

        ArrayList<String> appLabels = new ArrayList<>();
        // One label per pair; two apps with the same label both appear.
        for (StringPair pair : installedApps) appLabels.add(pair.first);

        ArrayAdapter<String> appAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, appLabels);
        appSelector.setAdapter(appAdapter);

        appSelector.setOnItemClickListener(new ItemClickListener(this, 10));

        // Both buttons use RespClickListener; code 0 is wired to cancel and code 1 to save.
        cancelButton.setOnClickListener(new RespClickListener(this, 0));

        saveButton.setOnClickListener(new RespClickListener(this, 1));
    }




}
