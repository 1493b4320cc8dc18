/*
 * Lets the user pick which music app a given home-screen widget instance uses. It reads the widget
 * id from the launching intent and closes at once if none was given, then looks up the saved
 * package for that id in the "music_widget_prefs" store and queries the activities that answer a
 * main launch in the music-app category. A fixed "System Default" row comes first, followed by one
 * row per resolved activity, and the row matching the saved package is marked selected before the
 * list is handed to WidgetItemAdapter.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.MusicDiskItem;
import unnamed.WidgetHelper;
import unnamed.WidgetItemAdapter;

public class MusicDiskConfigActivity extends BaseActivity {

    /**
     * Widget instance being configured, taken from the launching intent.
     */
    public int appWidgetId;
    public SharedPreferences prefs;

    public MusicDiskConfigActivity() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_widget_config);

        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );

        // Without a real widget id there is nothing to configure, so the activity closes before
        // touching preferences or building the list.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);

        // Null when nothing has been saved for this widget, and that null is what selects the
        // default row below.
        String selectedPackage = WidgetHelper.getIndexedString(new StringBuilder("music_app_"), appWidgetId, prefs, null);

        RecyclerView recycler = findViewById(R.id.music_app_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

        ArrayList<MusicDiskItem> items = new ArrayList<>();
        // Placeholder row with no package and no icon, selected exactly when no package is saved
        // for this widget.
        items.add(new MusicDiskItem(
                "System Default",
                null,
                null,
                selectedPackage == null
        ));

        for (ResolveInfo app : apps) {
            String label = app.loadLabel(pm).toString();
            String pkg = app.activityInfo.packageName;
            Drawable icon = app.loadIcon(pm);
            // pkg comes from the resolved activity, so calling equals on it with a null
            // selectedPackage just yields false; if one package exposes two music activities, both
            // rows come out selected.
            boolean isSelected = pkg.equals(selectedPackage);
            items.add(new MusicDiskItem(label, pkg, icon, isSelected));
        }

        WidgetItemAdapter adapter = new WidgetItemAdapter(
                this,
                items,
                4
        );
        recycler.setAdapter(adapter);
    }

}
