/*
 * Shows the stored screen time limit next to a list of per-app usage stats, and can send update
 * requests to the screen-time widget providers. onCreate reads the widget id from the launching
 * intent, sets a cancelled result in advance, wires the back callback and the button listener,
 * fills the list once from AppUsageHelper and formats the limit label. A single runnable is posted
 * to a main-thread handler in onResume and removed in onPause, so it is queued only while the
 * activity is in the foreground. refreshWidgets sends one explicit ACTION_APPWIDGET_UPDATE
 * broadcast per provider class, each carrying that provider's current instance ids.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji5R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetOvelR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetR;
import com.renroza.liquidglass.widgets.helper.AppUsageHelper;
import com.renroza.liquidglass.widgets.helper.AppUsageInfo;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import unnamed.BaseActivity;
import unnamed.DispatchRunnable;
import unnamed.EdgeToEdgeHelper;
import unnamed.MultiTypeAdapter;
import unnamed.ViewClickDispatcher;
import unnamed.WidgetBackCallback;

/**
 * Time picker activity for setting screen time limits for widgets
 */
public class TimePickerActivity extends BaseActivity {

    /**
     * Set as the result in onCreate, so a caller that started this activity for a result receives
     * a cancel unless a later setResult replaces it.
     */
    public static final int DEFAULT_RESULT = RESULT_CANCELED;

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no EXTRA_APPWIDGET_ID, because the
     * same constant is the getIntExtra fallback.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public RecyclerView appUsageList;
    public TextView limitText;
    public MultiTypeAdapter usageAdapter;
    /**
     * Bound to the main looper, so whatever it runs executes on the UI thread, where views may be
     * touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One final instance is kept so that removeCallbacks in onPause matches the exact object
     * posted in onResume; a fresh instance would not be removed.
     */
    public final DispatchRunnable refreshRunnable = new DispatchRunnable(20, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Apply edge-to-edge before super.onCreate()
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below; without the inflated layout those lookups
        // return null.
        setContentView(R.layout.activity_time_picker);

        // Get widget ID from intent
        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );

        // Important: Set result to canceled by default
        setResult(DEFAULT_RESULT);


        // Handle back press
        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 8));

        // Setup UI components
        MaterialButton selectTimeButton = findViewById(R.id.select_time_button);
        limitText = findViewById(R.id.current_limit_text);
        appUsageList = findViewById(R.id.app_usage_list);
        // A RecyclerView shows nothing without a layout manager, so one is set before the adapter
        // is attached.
        appUsageList.setLayoutManager(new LinearLayoutManager(this));

        // Load usage stats
        List<AppUsageInfo> stats = AppUsageHelper.getAppUsageStats(this);
        usageAdapter = new MultiTypeAdapter();
        // The stats list is read once here and handed to the adapter as is; nothing in this class
        // reads it again.
        usageAdapter.source = stats;
        appUsageList.setAdapter(usageAdapter);

        // Called only after limitText is assigned, because it writes into that view.
        updateLimitLabel();
        selectTimeButton.setOnClickListener(new ViewClickDispatcher(28, this));
    }

    /**
     * Reads the limit, stored as a whole number of minutes, and renders it as hours plus
     * zero-padded minutes; the only caller here is onCreate.
     */
    public final void updateLimitLabel() {
        SharedPreferences prefs = getSharedPreferences("ScreenTimePrefs", MODE_PRIVATE);
        // Returns -1 when the key has never been written.
        int timeLimit = prefs.getInt("timeLimit", -1);

        // Only positive values count as a limit; 0, -1 or any other negative value shows the
        // not-set text.
        if (timeLimit > 0) {
            int hours = timeLimit / 60;
            int minutes = timeLimit % 60;
            // For a stored 95, hours = 95 / 60 = 1 and minutes = 95 % 60 = 35, giving "Current
            // limit: 1:35 hours"; for 65, %02d pads the 5 to "05".
            limitText.setText(String.format("Current limit: %d:%02d hours", hours, minutes));
        } else {
            limitText.setText("Current limit: Not set");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posting instead of running it directly means it executes on a later turn of the main
        // loop, after onResume has returned.
        handler.post(refreshRunnable);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Drops any pending post of refreshRunnable, so it does not fire while the activity is
        // paused.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Repeats the same four steps for eleven provider classes; a new screen-time widget class
     * needs its own block here, or its instances are never sent this update.
     */
    public final void refreshWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // Update ScreenTimeWidget
        Intent intent1 = new Intent(this, ScreenTimeWidget.class);
        // Sets the standard widget update action; together with EXTRA_APPWIDGET_IDS below, this is
        // the form that AppWidgetProvider turns into an onUpdate call.
        intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Looks up every placed instance of this one provider; the broadcast below is sent even
        // when the array is empty, because nothing checks it.
        int[] ids1 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidget.class));
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids1);
        sendBroadcast(intent1);

        // Update ScreenTimeWidgetEmoji
        Intent intent2 = new Intent(this, ScreenTimeWidgetEmoji.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids2 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetEmoji.class));
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
        sendBroadcast(intent2);

        // Update ScreenTimeWidgetR
        Intent intent3 = new Intent(this, ScreenTimeWidgetR.class);
        intent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids3 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetR.class));
        intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids3);
        sendBroadcast(intent3);

        // Update ScreenTimeWidgetEmoji2R
        Intent intent4 = new Intent(this, ScreenTimeWidgetEmoji2R.class);
        intent4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids4 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetEmoji2R.class));
        intent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4);
        sendBroadcast(intent4);

        // Update ScreenTimeWidgetEmoji2
        Intent intent5 = new Intent(this, ScreenTimeWidgetEmoji2.class);
        intent5.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids5 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetEmoji2.class));
        intent5.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids5);
        sendBroadcast(intent5);

        // Update ScreenTimeWidgetEmoji3R
        Intent intent6 = new Intent(this, ScreenTimeWidgetEmoji3R.class);
        intent6.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids6 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetEmoji3R.class));
        intent6.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids6);
        sendBroadcast(intent6);

        // Update ScreenTimeWidgetEmoji3
        Intent intent7 = new Intent(this, ScreenTimeWidgetEmoji3.class);
        intent7.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids7 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetEmoji3.class));
        intent7.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids7);
        sendBroadcast(intent7);

        // Update ScreenTimeWidgetEmoji4R
        Intent intent8 = new Intent(this, ScreenTimeWidgetEmoji4R.class);
        intent8.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids8 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetEmoji4R.class));
        intent8.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids8);
        sendBroadcast(intent8);

        // Update ScreenTimeWidgetEmoji4
        Intent intent9 = new Intent(this, ScreenTimeWidgetEmoji4.class);
        intent9.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids9 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetEmoji4.class));
        intent9.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids9);
        sendBroadcast(intent9);

        // Update ScreenTimeWidgetEmoji5R
        Intent intent10 = new Intent(this, ScreenTimeWidgetEmoji5R.class);
        intent10.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids10 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetEmoji5R.class));
        intent10.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids10);
        sendBroadcast(intent10);

        // Update ScreenTimeWidgetOvelR
        Intent intent11 = new Intent(this, ScreenTimeWidgetOvelR.class);
        intent11.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Each provider gets only its own ids, since getAppWidgetIds filters by the ComponentName
        // it is given.
        int[] ids11 = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScreenTimeWidgetOvelR.class));
        intent11.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids11);
        sendBroadcast(intent11);
    }
}
