package com.renroza.liquidglass.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.renroza.liquidglass.stubs.MoreAppsStub;
import com.renroza.liquidglass.stubs.WallpaperApiStub;
import com.renroza.liquidglass.widgets.activities.GlassTutorialActivity;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.activities.IntroActivity;
import com.renroza.liquidglass.widgets.activities.WallpaperDetailActivity;
import com.renroza.liquidglass.widgets.activities.WidgetListActivity;
import com.renroza.liquidglass.widgets.helper.ApiClient;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import unnamed.CategoryWidgetCatalog;
import unnamed.MoreAppsFragment;
import unnamed.SettingsFragment;
import unnamed.WallpapersFragmentState;
import unnamed.WidgetPickerFragment;

/**
 * The program start and the main screen: the application, MainActivity and its tabs, the intro on
 * a first start, the widget list of a category, the settings, the wallpapers from the stand-in
 * server and the donate (purchase) dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String WALLPAPER_API = "liquidglass.wallpaper.api";
    private static final String MORE_APPS_URL = "liquidglass.moreapps.url";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private WallpaperApiStub wallpaperStub;
    private MoreAppsStub moreAppsStub;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        forgetEarlierActivities();
    }

    @After
    public void tearDown() {
        forgetEarlierActivities();
        System.clearProperty(WALLPAPER_API);
        System.clearProperty(MORE_APPS_URL);
        // Later users of ApiClient build their client from their own setting again.
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        if (wallpaperStub != null) wallpaperStub.close();
        if (moreAppsStub != null) moreAppsStub.close();
    }

    /**
     * MainActivity sets AppCompat's default night mode (and each test's application sets it back
     * from its settings); a change recreates every activity that AppCompat lists as active. That
     * list is static, so it still holds the activities earlier tests left started, whose sandbox
     * is gone (on a device they were destroyed long before). Each test starts and ends without them.
     */
    private static void forgetEarlierActivities() {
        Object lock = ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegatesLock");
        synchronized (lock) {
            ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        }
    }

    /** What a user has after the intro: the intro done and the app's accessibility service on. */
    private void finishIntro() {
        GlassMode.markIntroDone(app);
        serviceOn();
    }

    private void serviceOn() {
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = app.getPackageName();
        resolve.serviceInfo.name = GlassAccessibilityService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolve);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(List.of(info));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private MainActivity startMain() {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a tab of the main screen's shell bar (shell_tab_settings, _widgets, _wallpapers, _more). */
    private static Fragment openTab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        idle();
        return shownFragment(main);
    }

    private static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void appStartsOnTheWidgetCatalog() {
        assertTrue(app instanceof DynamicColorApplication);
        finishIntro();
        MainActivity main = startMain();

        assertFalse(main.isFinishing());
        assertTrue(shownFragment(main) instanceof WidgetPickerFragment);
        RecyclerView categories = main.findViewById(R.id.widgets_recycler);
        layOut(categories);
        List<String> names = texts(categories, R.id.category_title);
        assertEquals("Battery", names.get(0));
        assertEquals("Shortcuts", names.get(1));
        TextView count = categories.getChildAt(0).findViewById(R.id.category_count);
        assertTrue(count.getText().toString().matches("\\d+ widgets"));
        // The application listens for wallpaper changes from the start.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)).stream()
                .anyMatch(r -> r == ((DynamicColorApplication) app).wallpaperReceiver));
    }

    @Test
    public void dynamicGlassOffersTheWallpaperSetupOnce() {
        finishIntro();
        GlassMode.setDynamic(app, true);
        MainActivity main = startMain();
        assertTrue(main.isFinishing());
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(GlassWallpaperActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("guided_setup", false));

        main = startMain();
        assertFalse(main.isFinishing());
        assertTrue(shownFragment(main) instanceof WidgetPickerFragment);
    }

    @Test
    public void followDialogShowsUntilAnswered() {
        finishIntro();
        startMain();
        Dialog follow = ShadowDialog.getLatestDialog();
        assertTrue(follow.isShowing());
        follow.findViewById(R.id.later_button).performClick();
        assertFalse(follow.isShowing());

        startMain();
        assertEquals(follow, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recreationKeepsTheChosenTab() {
        finishIntro();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle();
        assertTrue(openTab(controller.get(), R.id.shell_tab_settings) instanceof SettingsFragment);

        controller.recreate();
        idle();
        assertEquals(0, controller.get().currentTab);
        assertTrue(shownFragment(controller.get()) instanceof SettingsFragment);
    }

    @Test
    public void thePermissionDialogClosesWhenTheScreenIsRecreated() {
        finishIntro();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createPermissionIntent(app, "StepWidget", "ACTIVITY_RECOGNITION")).setup();
        idle();
        Dialog first = controller.get().permissionDialog;
        assertTrue(first.isShowing());

        controller.recreate();
        idle();
        assertFalse(first.isShowing());
        assertTrue(controller.get().permissionDialog.isShowing());
    }

    @Test
    public void firstStartGoesThroughTheIntro() {
        MainActivity main = startMain();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<IntroActivity> introController = Robolectric.buildActivity(IntroActivity.class, next).setup();
        IntroActivity intro = introController.get();
        intro.nextButton.performClick();
        intro.nextButton.performClick();
        idle();
        assertEquals(intro.pageTypes.length - 1, intro.pager.getCurrentItem());
        // Continue on the last page asks for the service through the disclosure first.
        intro.nextButton.performClick();
        Dialog disclosure = ShadowDialog.getLatestDialog();
        disclosure.findViewById(R.id.a11y_disclosure_agree).performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // Back from the settings with the service on: the intro goes on to the tutorial.
        serviceOn();
        introController.pause().resume();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(GlassTutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        GlassTutorialActivity tutorial = start(GlassTutorialActivity.class, next);
        tutorial.findViewById(R.id.btn_finish).performClick();
        assertTrue(GlassMode.introDone(app));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = start(MainActivity.class, next);
        assertFalse(main.isFinishing());
        assertTrue(shownFragment(main) instanceof WidgetPickerFragment);
    }

    @Test
    public void introStaysUntilTheServiceRuns() {
        GlassMode.markIntroDone(app);
        MainActivity main = startMain();
        assertTrue(main.isFinishing());
        assertEquals(IntroActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryListsItsWidgetsWithPreviews() {
        finishIntro();
        MainActivity main = startMain();
        RecyclerView categories = main.findViewById(R.id.widgets_recycler);
        layOut(categories);
        int row = texts(categories, R.id.category_title).indexOf("Calendar");
        categories.getChildAt(row).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Calendar", next.getStringExtra("category"));

        WidgetListActivity list = start(WidgetListActivity.class, next);
        assertEquals("Calendar", ((TextView) list.findViewById(R.id.custom_title)).getText().toString());
        ViewPager2 pager = list.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        Fragment page = list.getSupportFragmentManager().findFragmentByTag("f0");
        assertTrue(page instanceof CategoryWidgetCatalog);
        RecyclerView widgets = page.requireView().findViewById(R.id.widgets_recycler);
        assertEquals(CategoryWidgetCatalog.getWidgetsForCategory("Calendar").size(), widgets.getAdapter().getItemCount());
        layOut(widgets);
        View card = widgets.getChildAt(0);
        assertEquals(CategoryWidgetCatalog.getWidgetsForCategory("Calendar").get(0).getName(),
                ((TextView) card.findViewById(R.id.widget_name)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.widget_preview)).getDrawable());
    }

    @Test
    public void analogClockCategoryOpensItsWidgets() {
        finishIntro();
        MainActivity main = startMain();
        RecyclerView categories = main.findViewById(R.id.widgets_recycler);
        layOut(categories);
        categories.getChildAt(texts(categories, R.id.category_title).indexOf("Analog Clock")).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the Analog Clock category opens its list", next);
        assertEquals(WidgetListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Analog Clock", next.getStringExtra("category"));
    }

    @Test
    public void settingsKeepMaterialYou() {
        finishIntro();
        MainActivity main = startMain();
        Fragment settings = openTab(main, R.id.shell_tab_settings);
        assertTrue(settings instanceof SettingsFragment);
        LiquidGlassSwitch materialYou = settings.requireView().findViewById(R.id.materialYouSwitch);
        assertFalse((Boolean) materialYou.checkedState.getValue());

        materialYou.setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("material_you", false));
        // The screen restarts itself so the new colours apply everywhere.
        assertTrue(main.isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());

        MainActivity restarted = start(MainActivity.class, again);
        settings = openTab(restarted, R.id.shell_tab_settings);
        materialYou = settings.requireView().findViewById(R.id.materialYouSwitch);
        assertTrue((Boolean) materialYou.checkedState.getValue());
    }

    private void serveWallpapers() throws Exception {
        File root = folder.newFolder("wallpapers");
        for (String path : new String[]{"City/tower.png", "Nature/lake.png", "Nature/hill.png"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        wallpaperStub = new WallpaperApiStub(root);
        System.setProperty(WALLPAPER_API, wallpaperStub.baseUrl());
        // ApiClient keeps its Retrofit client for the process: build it again for this server.
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        // On Android, Retrofit answers on the main thread; on the JVM it would answer on OkHttp's
        // threads, where the category and wallpaper answers race on the repository's cache.
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", ApiClient.getClient().newBuilder()
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
    }

    private static List<String> wallpaperNames(WallpapersFragmentState tab) {
        RecyclerView grid = tab.requireView().findViewById(R.id.wallpapers_recycler);
        layOut(grid);
        return texts(grid, R.id.wallpaper_name);
    }

    @Test
    public void wallpapersTabListsTheServersWallpapers() throws Exception {
        serveWallpapers();
        finishIntro();
        MainActivity main = startMain();
        WallpapersFragmentState tab = (WallpapersFragmentState) openTab(main, R.id.shell_tab_wallpapers);
        AppStart.await(() -> tab.viewModel.wallpapers.getValue() != null);
        // The list shows once the loading view has shown for its two seconds.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("tower", "hill", "lake"), wallpaperNames(tab));
        assertEquals(View.GONE, tab.errorView.getVisibility());

        // A tap on a wallpaper opens it full screen.
        RecyclerView grid = tab.requireView().findViewById(R.id.wallpapers_recycler);
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("tower", detail.getStringExtra("wallpaper_name"));
        assertEquals(wallpaperStub.baseUrl() + "images/City/tower.png", detail.getStringExtra("wallpaper_url"));
    }

    @Test
    public void wallpaperCategoryShowsOnlyItsWallpapers() throws Exception {
        serveWallpapers();
        finishIntro();
        MainActivity main = startMain();
        WallpapersFragmentState tab = (WallpapersFragmentState) openTab(main, R.id.shell_tab_wallpapers);
        AppStart.await(() -> tab.viewModel.wallpapers.getValue() != null && tab.viewModel.categories.getValue() != null);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        RecyclerView strip = tab.requireView().findViewById(R.id.wallpapers_categories);
        layOut(strip);
        List<String> categories = texts(strip, R.id.category_name);
        assertEquals(List.of("All", "City", "Nature"), categories);

        strip.getChildAt(categories.indexOf("Nature")).performClick();
        assertEquals(View.VISIBLE, tab.loadingView.getVisibility());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("hill", "lake"), wallpaperNames(tab));
        assertEquals(View.GONE, tab.loadingView.getVisibility());
    }

    @Test
    public void failedWallpaperRequestShowsErrorAndRefreshRecovers() throws Exception {
        serveWallpapers();
        wallpaperStub.failWith(503);
        finishIntro();
        MainActivity main = startMain();
        WallpapersFragmentState tab = (WallpapersFragmentState) openTab(main, R.id.shell_tab_wallpapers);
        AppStart.await(() -> tab.errorView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.loadingView.getVisibility());
        assertEquals(0, tab.adapter.getItemCount());

        // Pulling down asks again; now the server answers.
        wallpaperStub.failWith(0);
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(tab.swipeRefresh, "mListener");
        refresh.onRefresh();
        assertEquals(View.GONE, tab.errorView.getVisibility());
        AppStart.await(() -> tab.viewModel.wallpapers.getValue() != null);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("tower", "hill", "lake"), wallpaperNames(tab));
    }

    @Test
    public void failedRefreshOverShownWallpapersEndsTheSpinner() throws Exception {
        serveWallpapers();
        finishIntro();
        MainActivity main = startMain();
        WallpapersFragmentState tab = (WallpapersFragmentState) openTab(main, R.id.shell_tab_wallpapers);
        AppStart.await(() -> tab.viewModel.wallpapers.getValue() != null);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);

        wallpaperStub.failWith(503);
        tab.swipeRefresh.setRefreshing(true);
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(tab.swipeRefresh, "mListener");
        refresh.onRefresh();
        AppStart.await(() -> Boolean.FALSE.equals(tab.viewModel.loading.getValue()));
        idle();
        assertFalse(tab.swipeRefresh.isRefreshing());
        assertEquals(View.GONE, tab.progressView.getVisibility());
        assertEquals(List.of("tower", "hill", "lake"), wallpaperNames(tab));
    }

    @Test
    public void noWallpaperServerShowsError() throws Exception {
        serveWallpapers();
        wallpaperStub.close();
        wallpaperStub = null;
        finishIntro();
        MainActivity main = startMain();
        WallpapersFragmentState tab = (WallpapersFragmentState) openTab(main, R.id.shell_tab_wallpapers);
        AppStart.await(() -> tab.errorView.getVisibility() == View.VISIBLE);
        assertEquals(0, tab.adapter.getItemCount());
    }

    @Test
    public void donateDialogStaysUnpaid() {
        finishIntro();
        MainActivity main = startMain();
        Fragment settings = openTab(main, R.id.shell_tab_settings);
        settings.requireView().findViewById(R.id.donateButton).performClick();
        idle();
        Dialog donate = ShadowDialog.getLatestDialog();
        assertTrue(donate.isShowing());
        // Rating needs no purchase: it opens the store listing.
        donate.findViewById(R.id.chocolateCard).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        donate.findViewById(R.id.coffeeCard).performClick();
        idle();
        assertEquals("Billing service not connected. Please try again.", ShadowToast.getTextOfLatestToast());
        // No purchase went through: the donate dialog stays and no thank-you follows.
        assertTrue(donate.isShowing());
        assertEquals(donate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsTabListsTheServersAppsButNotThisOne() throws Exception {
        File apps = folder.newFile("apps.tsv");
        String store = "https://play.google.com/store/apps/details?id=";
        Files.writeString(apps.toPath(), String.join("\n",
                "Tools\tTorch\tA bright light\t\t" + store + "com.example.torch",
                "Tools\tThis app\tOurs\t\t" + store + app.getPackageName() + "&hl=en",
                "Games\tChess\tA board game\t\t" + store + "com.example.chess"));
        moreAppsStub = new MoreAppsStub(apps);
        System.setProperty(MORE_APPS_URL, moreAppsStub.url());
        finishIntro();
        MainActivity main = startMain();
        MoreAppsFragment tab = (MoreAppsFragment) openTab(main, R.id.shell_tab_more);
        AppStart.await(() -> tab.loadingView.getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, tab.appsList.getVisibility());
        layOut(tab.appsList);
        assertEquals(List.of("Tools", "Torch", "Games", "Chess"), texts(tab.appsList, R.id.more_app_name));
    }

    @Test
    public void moreAppsWithoutServerShowsNoNetwork() throws Exception {
        moreAppsStub = new MoreAppsStub(folder.newFile("apps.tsv"));
        System.setProperty(MORE_APPS_URL, moreAppsStub.url());
        moreAppsStub.close();
        moreAppsStub = null;
        finishIntro();
        MainActivity main = startMain();
        MoreAppsFragment tab = (MoreAppsFragment) openTab(main, R.id.shell_tab_more);
        AppStart.await(() -> tab.noNetworkView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.appsList.getVisibility());
    }

    @Test
    public void moreAppsCutOffMidAnswerShowsNoNetwork() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/more.json", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write("{\"categories\":[".getBytes());
            exchange.getResponseBody().flush();
            exchange.close();
        });
        server.start();
        try {
            System.setProperty(MORE_APPS_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/more.json");
            finishIntro();
            MainActivity main = startMain();
            MoreAppsFragment tab = (MoreAppsFragment) openTab(main, R.id.shell_tab_more);
            AppStart.await(() -> tab.noNetworkView.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, tab.loadingView.getVisibility());
        } finally {
            server.stop(0);
        }
    }
}
