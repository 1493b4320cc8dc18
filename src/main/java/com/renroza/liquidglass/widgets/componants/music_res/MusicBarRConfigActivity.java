/*
 * Lists the installed apps in the app-music category for one app-widget instance, after a leading
 * System Default entry, and marks the entry that matches the package stored for that widget.
 * onCreate reads the widget id, looks up the stored package in the "music_widget_prefs" file, and
 * queries the package manager. It wraps each result in a MusicBarRItem with its label, package,
 * icon and selected flag, then hands the list to a WidgetItemAdapter.
 */
package com.renroza.liquidglass.widgets.componants.music_res;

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

import unnamed.WidgetHelper;
import unnamed.WidgetItemAdapter;
import unnamed.MusicBarRItem;
import unnamed.BaseActivity;

public class MusicBarRConfigActivity extends BaseActivity {

    public SharedPreferences prefs;
    public int appWidgetId;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_widget_config);

        Intent intent = getIntent();
        // A missing extra leaves INVALID_APPWIDGET_ID, and the activity closes before reading
        // preferences or building the list.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);
        // A null result is what marks the System Default row as selected.
        String selectedPackage = WidgetHelper.getIndexedString(new StringBuilder("music_app_"), appWidgetId, prefs, null);

        RecyclerView recyclerView = findViewById(R.id.music_app_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

        // If no music apps are installed, the System Default row is the only entry.
        ArrayList<MusicBarRItem> list = new ArrayList<>();
        // Add "System Default" option
        list.add(new MusicBarRItem("System Default", null, null, selectedPackage == null));
        for (ResolveInfo app : apps) {
            final String label = app.loadLabel(pm).toString();
            final String pkg = app.activityInfo.packageName;
            final Drawable icon = app.loadIcon(pm);
            // A null selectedPackage matches no app. A stored package absent from the query leaves
            // every row unselected, and a package with two music activities gets two selected
            // rows.
            boolean isSelected = pkg.equals(selectedPackage);
            list.add(new MusicBarRItem(label, pkg, icon, isSelected));
        }
        recyclerView.setAdapter(new WidgetItemAdapter(this, list, 3));
    }

}
