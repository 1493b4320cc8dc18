/*
 * Builds the app-choice list for one music widget. The widget id comes from the intent, and the
 * activity closes without a valid one. The stored package for that widget is read from
 * "music_widget_prefs". Launcher activities in the music app category are queried, and each
 * becomes a row, with the stored package marked as chosen. A "System Default" row with no package
 * is always first, and it is marked when nothing has been stored.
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

import unnamed.AppItem;
import unnamed.BaseActivity;
import unnamed.WidgetHelper;
import unnamed.WidgetItemAdapter;

public class MusicBar2RConfigActivity extends BaseActivity {

    public int widgetId;
    public SharedPreferences prefs;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_widget_config);

        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id there is no preference to read or write, so the screen closes at
        // once.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);

        // A null default means that "no stored package" reaches selectedPkg as null, which selects
        // the System Default row.
        String selectedPkg = WidgetHelper.getIndexedString(new StringBuilder("music_app_"), widgetId, prefs, null);

        RecyclerView rvMusicApps = findViewById(R.id.music_app_recycler);
        rvMusicApps.setLayoutManager(new LinearLayoutManager(this));

        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        // ACTION_MAIN together with CATEGORY_APP_MUSIC lists activities that declare themselves
        // music apps. An app with several such activities yields several rows.
        List<ResolveInfo> musicApps = pm.queryIntentActivities(mainIntent, 0);

        ArrayList<AppItem> items = new ArrayList<>();
        // The null package stands for using the system's default music handling rather than a
        // named app.
        items.add(new AppItem("System Default", null, null, selectedPkg == null));
        for (ResolveInfo appInfo : musicApps) {
            String appLabel = appInfo.loadLabel(pm).toString();
            String packageName = appInfo.activityInfo.packageName;
            Drawable icon = appInfo.loadIcon(pm);
            // Marking is by package equality, so every row of the stored package is marked, and
            // none are when selectedPkg is null.
            boolean isChecked = packageName.equals(selectedPkg);
            items.add(new AppItem(appLabel, packageName, icon, isChecked));
        }
        // The adapter receives the fully built list with the marks already set.
        rvMusicApps.setAdapter(new WidgetItemAdapter(this, items, 2));
    }
}
