package com.renroza.liquidglass.widgets.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the config screen tests share. */
final class ConfigScreens {

    private ConfigScreens() {
    }

    /** Places widget {@code id} of {@code provider} on the home screen, with its min size in px. */
    static ComponentName placeWidget(Application app, Class<?> provider, int id, int minWidth, int minHeight) {
        ComponentName component = new ComponentName(app, provider);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, component);
        return component;
    }

    /** The APPWIDGET_UPDATE broadcasts sent so far that name {@code provider} and {@code id}. */
    static List<Intent> updatesFor(Application app, ComponentName provider, int id) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                    && provider.equals(intent.getComponent()) && ids != null) {
                for (int each : ids) {
                    if (each == id) {
                        found.add(intent);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Runs the main looper, 20 ms of clock at a time (animations end, posted steps run), until
     * {@code done} holds, giving background threads time (bounded).
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntilFinishing(Activity activity) throws InterruptedException {
        idleUntil(activity::isFinishing);
    }
}
