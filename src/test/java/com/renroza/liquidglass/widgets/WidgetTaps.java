package com.renroza.liquidglass.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.services.WidgetTapService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Test support for widgets: the providers kept from hearing broadcasts meant for another, a tap on
 * an applied view, and the tap relay service run as Android runs it.
 */
public final class WidgetTaps {

    private WidgetTaps() {
    }

    /**
     * Robolectric's AppWidgetManager shadow drops partial updates; a launcher reapplies them on the
     * widget's current views, which this does. Tests name it in @Config.
     */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds) {
                View current = getViewFor(id);
                if (current != null) {
                    views.reapply(current.getContext(), current);
                }
            }
        }
    }

    /**
     * Robolectric hands a broadcast that names a component to every registered receiver whose
     * filter matches its action, so an update or a tap meant for one widget would run the ~500
     * providers of the manifest (and leave their threads and handlers to later tests); Android
     * delivers it to the named receiver alone. The providers are taken off, so such broadcasts
     * are only recorded.
     */
    public static void quietProviders() {
        Application app = ApplicationProvider.getApplicationContext();
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    /** Options of a widget of the given size in dp. */
    public static Bundle size(int widthDp, int heightDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp);
        return options;
    }

    /**
     * Clicks the view with the given id under root and returns what its pending intent started:
     * an activity, else a service, else null.
     */
    public static Intent tap(View root, int viewId) {
        Application app = ApplicationProvider.getApplicationContext();
        View target = root.findViewById(viewId);
        if (target == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(viewId));
        }
        shadowOf(app).clearNextStartedActivities();
        while (shadowOf(app).getNextStartedService() != null) {
            // drop services started before the tap
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent activity = shadowOf(app).getNextStartedActivity();
        return activity != null ? activity : shadowOf(app).getNextStartedService();
    }

    /**
     * Runs a widget tap that went to WidgetTapService as Android would, with single taps set to run
     * their action directly, and returns the activity it started once the tap window passed.
     */
    public static Intent relaySingleTap(Intent serviceIntent) {
        Application app = ApplicationProvider.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_direct_single_tap_action", true).commit();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildService(WidgetTapService.class, serviceIntent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Makes a package launchable: one activity answering MAIN/LAUNCHER. */
    public static void installLaunchable(String packageName, String label) {
        Application app = ApplicationProvider.getApplicationContext();
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
