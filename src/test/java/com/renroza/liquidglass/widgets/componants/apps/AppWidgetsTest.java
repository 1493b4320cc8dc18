package com.renroza.liquidglass.widgets.componants.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.LicenseRecoveryActivity;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/** The app tiles (componants.apps and apps_res): a tap opens the app, or its store page. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /** What a tap on the tile leads to: the action the tap relay hands to the configure screen. */
    private Intent tapAction(Class<? extends AppWidgetProvider> provider, int id) {
        View tile = AppStart.updateWidget(provider, id, WidgetTaps.size(110, 110));
        Intent relay = WidgetTaps.tap(tile, R.id.app_dialog_target);
        assertNotNull(provider.getSimpleName() + ": the tap started nothing", relay);
        Intent configure = relay.getParcelableExtra("widget_tap_activity");
        assertNotNull(provider.getSimpleName() + ": the tap is not a configure-screen tap", configure);
        return configure.getParcelableExtra("single_tap_action");
    }

    @Test
    public void tileOpensItsAppWhenInstalledAndItsStorePageWhenNot() {
        LicenseState.onLicensed(app);
        View tile = AppStart.updateWidget(OpenNetflix.class, 5, WidgetTaps.size(110, 110));
        Intent opened = WidgetTaps.relaySingleTap(WidgetTaps.tap(tile, R.id.app_dialog_target));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=com.netflix.mediaclient"), opened.getData());

        WidgetTaps.installLaunchable("com.netflix.mediaclient", "Netflix");
        tile = AppStart.updateWidget(OpenNetflix.class, 5, WidgetTaps.size(110, 110));
        opened = WidgetTaps.relaySingleTap(WidgetTaps.tap(tile, R.id.app_dialog_target));
        assertEquals(new ComponentName("com.netflix.mediaclient", "com.netflix.mediaclient.MainActivity"),
                opened.getComponent());
        assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Every tile whose app is missing offers the store page of one package: once that package is
     * installed, the same tile launches it (the launch and the store page name the same app).
     */
    @Test
    public void everyStoreFallbackNamesTheAppTheTileLaunches() throws Exception {
        LicenseState.onLicensed(app);
        Map<Class<? extends AppWidgetProvider>, String> storeApps = new LinkedHashMap<>();
        int id = 100;
        for (ActivityInfo receiver : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            if (!receiver.name.contains(".componants.apps.") && !receiver.name.contains(".componants.apps_res.")) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) Class.forName(receiver.name);
            Intent missing = tapAction(provider, ++id);
            assertNotNull(receiver.name + ": no tap action", missing);
            if (missing.getData() != null && "market".equals(missing.getData().getScheme())) {
                String pkg = missing.getData().getQueryParameter("id");
                assertTrue(receiver.name + ": store page without an app id", pkg != null && !pkg.isEmpty());
                storeApps.put(provider, pkg);
            }
            // else a system screen (dialer, settings, camera...), not an app of its own
        }
        assertTrue("only " + storeApps.keySet(), storeApps.size() > 50);

        for (String pkg : new HashSet<>(storeApps.values())) {
            WidgetTaps.installLaunchable(pkg, pkg);
        }
        // The ChatGPT voice tile opens the app's voice assistant screen rather than its launcher.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.openai.chatgpt", "com.openai.voice.assistant.AssistantActivity"));
        for (Map.Entry<Class<? extends AppWidgetProvider>, String> entry : storeApps.entrySet()) {
            Intent installed = tapAction(entry.getKey(), ++id);
            String launched = installed.getComponent() != null ? installed.getComponent().getPackageName()
                    : installed.getPackage();
            assertEquals(entry.getKey().getName() + " launches another app than its store page names",
                    entry.getValue(), launched);
        }
    }

    @Test
    public void resizedTileSquaresToTheSmallerSideOfItsNewOptions() {
        LicenseState.onLicensed(app);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        AppStart.updateWidget(OpenMap.class, 7, WidgetTaps.size(110, 110));
        Bundle wide = WidgetTaps.size(250, 120);
        new OpenMap().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(app, OpenMap.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, wide));
        shadowOf(Looper.getMainLooper()).idle();
        View tile = shadowOf(manager).getViewFor(7);
        View square = tile.findViewById(R.id.square_box);
        int side = Math.round(120 * app.getResources().getDisplayMetrics().density);
        assertEquals(side, square.getLayoutParams().width);
        assertEquals(side, square.getLayoutParams().height);
        // The configure screen is told the side, so it captures the glass at the square.
        Intent configure = WidgetTaps.tap(tile, R.id.app_dialog_target).getParcelableExtra("widget_tap_activity");
        assertEquals(120, configure.getIntExtra("square_size_dp", 0));
    }

    @Test
    public void unlicensedTileShowsTheLicenceLayoutWhichOpensRecovery() {
        View tile = AppStart.updateWidget(OpenPhotos.class, 9, WidgetTaps.size(110, 110));
        assertNotNull(tile.findViewById(R.id.unlicensedLayout));
        assertEquals(null, tile.findViewById(R.id.app_dialog_target));
        Intent opened = WidgetTaps.tap(tile, R.id.unlicensedLayout);
        assertEquals(LicenseRecoveryActivity.class.getName(), opened.getComponent().getClassName());
    }
}
