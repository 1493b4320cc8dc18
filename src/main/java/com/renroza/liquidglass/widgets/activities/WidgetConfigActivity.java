/*
 * Shows a two-column grid for choosing a widget's background. onCreate takes the widget id from
 * the intent extras, asks AppWidgetManager which provider class owns that id, and combines that
 * class name with the id to load the saved background from the WidgetBackgroundPrefs file. The
 * grid's adapter is given this activity, and the grid plays a fall-down layout animation on its
 * first layout.
 */
package com.renroza.liquidglass.widgets.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.apps.OpenAmazon;

import unnamed.MiscUtils;
import unnamed.SpacingDecoration;
import unnamed.InsetsHelper;
import unnamed.MultiFunctionAdapter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetItemAdapter;

public class WidgetConfigActivity extends Activity {

    public static final int DEFAULT_VALUE = 0;
    public String providerClassName;
    /**
     * Starts at 0, which is also AppWidgetManager.INVALID_APPWIDGET_ID, so a launch with no extras
     * at all is treated as invalid and finishes.
     */
    public int widgetId = DEFAULT_VALUE;
    /**
     * Replaced in onCreate by the stored value, whose default there is DEFAULT_VALUE (0), not -1.
     */
    public int savedBackground = -1;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean flag = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);

        View rootView = findViewById(R.id.main);
        InsetsHelper.applyInsets(rootView, new MultiFunctionAdapter(17));
        getWindow().setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
        getWindow().setExitTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra also yields INVALID_APPWIDGET_ID, which the check below rejects.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            WidgetHelper.logDebug(new StringBuilder("Received widget ID: "), widgetId, "WidgetConfigActivity");
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.d("WidgetConfigActivity", "Invalid widget ID, finishing");
            finish();
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(widgetId);
        // When the manager has no info for this id, OpenAmazon's class name is used instead, so
        // the preference key below is still built from a class name.
        if (providerInfo != null) {
            providerClassName = providerInfo.provider.getClassName();
            MiscUtils.logBuilderWithTag(new StringBuilder("Provider info found. Widget class: "), providerClassName, "WidgetConfigActivity");
        } else {
            Log.w("WidgetConfigActivity", "No provider info found for widget ID: " + widgetId);
            providerClassName = OpenAmazon.class.getName();
        }

        MiscUtils.logBuilderWithTag(new StringBuilder("Using Widget Class: "), providerClassName, "WidgetConfigActivity");
        SharedPreferences prefs = getSharedPreferences("WidgetBackgroundPrefs", MODE_PRIVATE);

        // Keys are scoped by provider class and then by widget id, so different widget kinds keep
        // separate saved backgrounds.
        String prefKey = providerClassName + "_background_";
        // The lookup combines this prefix with the widget id; when nothing is stored for that
        // pair, 0 is returned.
        savedBackground = WidgetHelpers.getIntWithSuffix(new StringBuilder(prefKey), widgetId, prefs, DEFAULT_VALUE);
        Log.d("WidgetConfigActivity", "Loaded saved background: " + savedBackground);

        RecyclerView recyclerView = findViewById(R.id.background_recycler_view);
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        SpacingDecoration decoration = new SpacingDecoration();
        decoration.spacing = spacing;
        recyclerView.addItemDecoration(decoration);
        // Two columns; the spacing decoration added just above pads the gaps between those cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new WidgetItemAdapter(this));

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // Scheduled after the adapter is set, so the animation plays when the grid first lays out
        // its items.
        recyclerView.scheduleLayoutAnimation();
    }
}
