package com.renroza.liquidglass.widgets.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.helper.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The pickers of the apps that widget taps open: each lists its fixed entries and the launcher
 * apps of the device, and a tap on a row stores that app for the widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPickersTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        install("com.example.notes", "Notes", false);
        install("com.android.calculator2", "Calculator", true);
        install("com.android.systemthing", "System Thing", true);
        install("com.example.photos", "Photo Box", false);
        install("com.spotify.music", "Spotify", false);
        install("com.ss.android.ugc.aweme", "TikTok Lite", false);
        install("com.example.weather", "Sky", false);
    }

    /** Installs an app with one launcher activity; {@code system} marks it FLAG_SYSTEM. */
    private void install(String pkg, String label, boolean system) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Opens a picker and waits until its list has loaded and shows. */
    private Activity open(Class<? extends Activity> picker) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(picker, new Intent(app, picker)).setup().get();
        ConfigScreens.idleUntil(() -> activity.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The names of the rows shown, in order. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.appName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed: " + rows(activity));
    }

    /** Taps a row as the user does, then lets the list rebind. */
    private static void tap(Activity activity, String name) {
        row(activity, name).findViewById(R.id.cardView).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static boolean marked(Activity activity, String name) {
        return row(activity, name).findViewById(R.id.selectionIndicator).getVisibility() == View.VISIBLE;
    }

    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.appsCountText)).getText().toString();
    }

    @Test
    public void clockAppPickerListsLauncherAppsAndStoresTheTappedOne() throws Exception {
        Activity picker = open(AppSelectActivity.class);
        List<String> rows = rows(picker);
        assertEquals(Arrays.asList("Default (Auto Clock)", "Date & Time Settings"), rows.subList(0, 2));
        assertTrue(rows.containsAll(Arrays.asList("Notes", "Calculator", "Sky")));
        assertFalse("a system app of no known kind is left out", rows.contains("System Thing"));
        assertTrue("the default is marked until a choice is made", marked(picker, "Default (Auto Clock)"));

        tap(picker, "Notes");
        assertEquals("com.example.notes", prefs.getString("selected_clock_app", null));
        assertEquals("Notes", prefs.getString("selected_clock_app_name", null));
        assertTrue(marked(picker, "Notes"));
        assertFalse(marked(picker, "Default (Auto Clock)"));
    }

    @Test
    public void calendarPickerStoresTheTappedApp() throws Exception {
        Activity picker = open(CalendarSelectActivity.class);
        assertEquals("Default (Auto Calendar)", rows(picker).get(0));
        tap(picker, "Sky");
        assertEquals("com.example.weather", prefs.getString("selected_calendar_app", null));
        assertEquals("Sky", prefs.getString("selected_calendar_app_name", null));
    }

    @Test
    public void calculatorPickerListsCalculatorsFirstAndStoresTheTappedApp() throws Exception {
        Activity picker = open(CalcSelectActivity.class);
        assertEquals(Arrays.asList("Default (Auto Calculator)", "Calculator"), rows(picker).subList(0, 2));
        tap(picker, "Calculator");
        assertEquals("com.android.calculator2", prefs.getString("selected_calc_app", null));
        assertEquals("Calculator", prefs.getString("selected_calc_app_name", null));
    }

    @Test
    public void galleryPickerListsGalleriesFirstAndStoresTheTappedApp() throws Exception {
        Activity picker = open(GallerySelectActivity.class);
        assertEquals(Arrays.asList("Default (Auto Gallery)", "Photo Box"), rows(picker).subList(0, 2));
        tap(picker, "Photo Box");
        assertEquals("com.example.photos", prefs.getString("selected_gallery_app", null));
        assertEquals("Photo Box", prefs.getString("selected_gallery_app_name", null));
    }

    @Test
    public void gallerySearchFindsAnAppByTheNameItShows() throws Exception {
        Activity picker = open(GallerySelectActivity.class);
        ((EditText) picker.findViewById(R.id.searchField)).setText("Box");
        ConfigScreens.idleUntil(() -> rows(picker).size() == 1);
        assertEquals(Arrays.asList("Photo Box"), rows(picker));
    }

    @Test
    public void weatherPickerStoresTheTappedApp() throws Exception {
        Activity picker = open(WeatherAppSelectActivity.class);
        assertEquals(Arrays.asList("Default (Auto Weather)", "Open Widget Config"), rows(picker).subList(0, 2));
        tap(picker, "Sky");
        assertEquals("com.example.weather", prefs.getString("selected_weather_app", null));
        assertEquals("Sky", prefs.getString("selected_weather_app_name", null));
    }

    @Test
    public void weatherPickerListsAnAppWithTwoLauncherActivitiesOnce() throws Exception {
        ComponentName radar = new ComponentName("com.example.weather", "com.example.weather.Radar");
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(radar);
        activity.nonLocalizedLabel = "Sky";
        activity.applicationInfo = app.getPackageManager().getApplicationInfo("com.example.weather", 0);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(radar, launcher);

        List<String> rows = rows(open(WeatherAppSelectActivity.class));
        assertEquals(rows.toString(), 1, Collections.frequency(rows, "Sky"));
    }

    @Test
    public void tikTokPickerSeedsTheOfficialAppOnceAndStoresTheTappedApp() throws Exception {
        Activity picker = open(TikTokSelectActivity.class);
        assertEquals("com.ss.android.ugc.trill", prefs.getString("selected_tiktok_app", null));
        assertEquals("TikTok Lite", rows(picker).get(0));
        tap(picker, "TikTok Lite");
        picker.finish();

        open(TikTokSelectActivity.class);
        assertEquals("an earlier choice is kept", "com.ss.android.ugc.aweme", prefs.getString("selected_tiktok_app", null));
        assertEquals("TikTok Lite", prefs.getString("selected_tiktok_app_name", null));
    }

    @Test
    public void musicPickerStoresTheAppForAllMusicWidgetsAndSystemDefaultClearsIt() throws Exception {
        SharedPreferences music = app.getSharedPreferences("music_widget_prefs", 0);
        Activity picker = open(MusicAppSelectActivity.class);
        assertEquals(Arrays.asList("System Default", "Spotify"), rows(picker));

        tap(picker, "Spotify");
        assertEquals("com.spotify.music", music.getString("global_music_app", null));
        assertEquals("Spotify", music.getString("global_music_app_name", null));

        tap(picker, "System Default");
        assertNull(music.getString("global_music_app", null));
        assertEquals("System Default", music.getString("global_music_app_name", null));
    }

    @Test
    public void searchNarrowsTheListAndAMissShowsTheEmptyState() throws Exception {
        Activity picker = open(AppSelectActivity.class);
        EditText search = picker.findViewById(R.id.searchField);
        int all = rows(picker).size();

        search.setText("calc");
        ConfigScreens.idleUntil(() -> rows(picker).size() < all);
        assertEquals(Arrays.asList("Calculator"), rows(picker));
        assertEquals("1 of " + all + " apps match \"calc\"", count(picker));

        search.setText("zzz");
        ConfigScreens.idleUntil(() -> picker.findViewById(R.id.emptyStateLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.emptyStateLayout).getVisibility());
        assertTrue(rows(picker).isEmpty());

        picker.findViewById(R.id.clearSearchEmptyButton).performClick();
        ConfigScreens.idleUntil(() -> rows(picker).size() == all);
        assertEquals(all, rows(picker).size());
        assertEquals(all + " apps available", count(picker));
    }

    @Test
    public void tapActionScreenShowsTheChosenAppsAndOpensTheirPickers() throws Exception {
        ActivityController<TapActionConfigurationsActivity> controller =
                Robolectric.buildActivity(TapActionConfigurationsActivity.class).setup();
        Activity screen = controller.get();
        TextView clock = screen.findViewById(R.id.selected_app_text);
        assertEquals("Default (Auto Clock)", clock.getText().toString());

        screen.findViewById(R.id.widget_app_option).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSelectActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();
        Activity picker = open(AppSelectActivity.class);
        tap(picker, "Notes");
        picker.finish();
        controller.restart().resume();
        assertEquals("the choice shows on return", "Notes", clock.getText().toString());

        screen.findViewById(R.id.calendar_app_option).performClick();
        assertEquals(CalendarSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
