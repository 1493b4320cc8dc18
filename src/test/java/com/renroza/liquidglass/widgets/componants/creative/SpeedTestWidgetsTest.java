package com.renroza.liquidglass.widgets.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.stubs.SpeedTestServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * The speed test widgets, measuring against the local stand-in of the speed test server (the
 * system property speedtest.url points the app at it): a tap runs the test, the widget shows the
 * download and upload speeds, or that the test failed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class,
        ClockWidgetTesting.RecordingTextBitmapWithOutPadding.class,
        ListWidgetTesting.ExplicitWidgetBroadcasts.class})
public class SpeedTestWidgetsTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private SpeedTestServerStandIn server;
    private Locale locale;

    @Before
    public void setUp() throws IOException {
        LicenseState.onLicensed(app);
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        server = SpeedTestServerStandIn.start();
        System.setProperty(SpeedTestServerStandIn.URL_PROPERTY, server.url());
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty(SpeedTestServerStandIn.URL_PROPERTY);
        server.close();
        Locale.setDefault(locale);
        ListWidgetTesting.forgetProcessState(SpeedTestWidget.class, InternerSpeedTestOval.class);
    }

    /** Taps the widget with single taps set to run their action, and lets the test run. */
    private static void tapAndWait(View widget, int viewId, ExecutorService tester) {
        WidgetTaps.relaySingleTap(WidgetTaps.tap(widget, viewId));
        ListWidgetTesting.settle(tester);
    }

    @Test
    public void aTapMeasuresDownloadAndUploadAndTheWidgetShowsBoth() {
        // 10 MB at 20 MB/s and 2 MiB at 4 MB/s: at most 160 and 34 Mbit/s (more than half that
        // on a busy machine; a unit slip would be off by 8 or 1000).
        server.setDownloadRate(20_000_000);
        server.setUploadRate(4_000_000);
        View widget = AppStart.updateWidget(SpeedTestWidget.class, 81, WidgetTaps.size(250, 72));
        tapAndWait(widget, R.id.widget_layout, SpeedTestWidget.executor);

        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("Checking..."));
        String shown = ClockWidgetTesting.TEXTS.get(ClockWidgetTesting.TEXTS.size() - 1);
        java.util.regex.Matcher speeds = java.util.regex.Pattern.compile("\u2193(\\d+) \u2191(\\d+) Mbps").matcher(shown);
        assertTrue(shown, speeds.matches());
        assertTrue(shown, Integer.parseInt(speeds.group(1)) > 80 && Integer.parseInt(speeds.group(1)) <= 160);
        assertTrue(shown, Integer.parseInt(speeds.group(2)) > 17 && Integer.parseInt(speeds.group(2)) <= 34);
        assertEquals(2_097_152, server.lastUploadBytes());
    }

    @Test
    public void anUnavailableServerShowsThatTheTestFailed() {
        server.setUnavailable(true);
        View widget = AppStart.updateWidget(SpeedTestWidget.class, 82, WidgetTaps.size(250, 72));
        tapAndWait(widget, R.id.widget_layout, SpeedTestWidget.executor);
        assertEquals("Test Failed", ClockWidgetTesting.TEXTS.get(ClockWidgetTesting.TEXTS.size() - 1));
    }

    @Test
    public void aWidgetPlacedAgainAfterTheLastWasRemovedStillRunsTheTest() {
        server.setDownloadRate(20_000_000);
        server.setUploadRate(4_000_000);
        // The last widget is removed, then one is placed again while the process lives on.
        new SpeedTestWidget().onDisabled(app);
        new SpeedTestWidget().onEnabled(app);
        View widget = AppStart.updateWidget(SpeedTestWidget.class, 84, WidgetTaps.size(250, 72));
        tapAndWait(widget, R.id.widget_layout, SpeedTestWidget.executor);
        String shown = ClockWidgetTesting.TEXTS.get(ClockWidgetTesting.TEXTS.size() - 1);
        assertTrue(shown, shown.matches("\u2193\\d+ \u2191\\d+ Mbps"));
    }

    @Test
    public void theOvalWidgetShowsBothSpeedsAndKeepsThemForItsNextUpdate() {
        server.setDownloadRate(20_000_000);
        server.setUploadRate(4_000_000);
        View widget = AppStart.updateWidget(InternerSpeedTestOval.class, 83, WidgetTaps.size(72, 72));
        ClockWidgetTesting.TEXTS.clear();
        tapAndWait(widget, R.id.speed_oval_layout, InternerSpeedTestOval.executor);
        // "Checking..", then upload and download, each with its unit.
        List<String> shown = new ArrayList<>(ClockWidgetTesting.TEXTS);
        assertEquals(shown.toString(), List.of("Checking..", "Mbps", "Mbps"), List.of(shown.get(0), shown.get(2), shown.get(4)));
        int upload = Integer.parseInt(shown.get(1));
        int download = Integer.parseInt(shown.get(3));
        assertTrue(shown.toString(), upload > 17 && upload <= 34 && download > 80 && download <= 160);

        ClockWidgetTesting.TEXTS.clear();
        AppStart.updateWidget(InternerSpeedTestOval.class, 83, WidgetTaps.size(72, 72));
        assertEquals(shown.subList(1, 5), ClockWidgetTesting.TEXTS);
    }
}
