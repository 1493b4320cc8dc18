package com.renroza.liquidglass.widgets.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.LicenseRecoveryActivity;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog1Widget;
import com.renroza.liquidglass.widgets.stubs.LicenseServerStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The licence check: an unlicensed widget and its way to the recovery screen, the recovery screen
 * against the licence server's stand-in (which always refuses), and a widget the test unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private LicenseServerStandIn server;

    @Before
    public void pointAtStandIn() throws Exception {
        // WorkManager is a process-wide singleton that outlives each test's application: bind it to
        // this test's application, or workers record their answers in an earlier test's state.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(app, new Configuration.Builder().build()));
        server = LicenseServerStandIn.start();
        System.setProperty(LicenseCheckWorker.SERVER_URL_PROPERTY, server.url());
    }

    @After
    public void stopStandIn() {
        System.clearProperty(LicenseCheckWorker.SERVER_URL_PROPERTY);
        server.close();
    }

    @Test
    public void unlicensedWidgetShowsLockWhoseTapOpensRecovery() {
        View shown = AppStart.updateWidget(Analog1Widget.class, 1);
        View lock = shown.findViewById(R.id.unlicensedLayout);
        assertNotNull(lock);
        assertNull(shown.findViewById(R.id.a_second));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start-up opened
        }
        lock.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LicenseRecoveryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void recoveryShowsCheckingThenFailureWithRetryAfterRefusal() {
        ActivityController<LicenseRecoveryActivity> controller =
                Robolectric.buildActivity(LicenseRecoveryActivity.class).create();
        LicenseRecoveryActivity screen = controller.get();
        assertEquals(app.getString(R.string.license_checking_title), screen.titleView.getText().toString());
        assertEquals(View.VISIBLE, screen.progressIndicator.getVisibility());
        assertEquals(View.GONE, screen.retryButton.getVisibility());

        controller.start().resume().visible();
        awaitFailureView(screen);
        assertEquals(app.getString(R.string.license_failed_title), screen.titleView.getText().toString());
        assertEquals(View.GONE, screen.progressIndicator.getVisibility());
        assertEquals(1, server.refusals());
        assertFalse(LicenseState.isUnlocked(app));
    }

    @Test
    public void unlockedWidgetDrawsItsClock() {
        LicenseState.onLicensed(app);
        View shown = AppStart.updateWidget(Analog1Widget.class, 1);
        assertNotNull(shown.findViewById(R.id.a_second));
        assertNull(shown.findViewById(R.id.unlicensedLayout));
    }

    /** One refusal is not yet final; the second in a row locks, and placed widgets lose their look. */
    @Test
    public void secondRefusalInARowLocksLicensedWidgetsAgain() {
        LicenseState.onLicensed(app);
        LicenseState.refreshAllWidgets(app);
        assertNotNull(AppStart.updateWidget(Analog1Widget.class, 1).findViewById(R.id.a_second));

        LicenseRecoveryActivity screen = Robolectric.buildActivity(LicenseRecoveryActivity.class).setup().get();
        awaitFailureView(screen);
        assertTrue(LicenseState.isUnlocked(app));

        screen.retryButton.performClick();
        assertEquals(View.GONE, screen.retryButton.getVisibility());
        awaitFailureView(screen);
        assertEquals(2, server.refusals());
        assertTrue(LicenseState.isConfirmedDenied(app));
        shadowOf(Looper.getMainLooper()).idle();
        View shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(1);
        assertNotNull(shown.findViewById(R.id.unlicensedLayout));
    }

    /** A server that can't be reached is a soft failure: the screen fails, the state is not denied. */
    @Test
    public void unreachableServerFailsWithoutDenying() {
        server.close();
        LicenseRecoveryActivity screen = Robolectric.buildActivity(LicenseRecoveryActivity.class).setup().get();
        awaitFailureView(screen);
        screen.retryButton.performClick();
        awaitFailureView(screen);
        assertFalse(LicenseState.isConfirmedDenied(app));
        assertFalse(LicenseState.isUnlocked(app));
    }

    /** A "licensed" answer without the publisher's signature counts as a refusal. */
    @Test
    public void unsignedLicensedAnswerIsRefused() throws Exception {
        HttpServer forger = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        forger.createContext("/check", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String nonce = query.replaceAll(".*nonce=([0-9]+).*", "$1");
            byte[] body = ("{\"responseCode\":0,\"signedData\":\"0|" + nonce + "|" + app.getPackageName()
                    + "|1|0|0\",\"signature\":\"AAAA\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        forger.start();
        InetSocketAddress address = forger.getAddress();
        System.setProperty(LicenseCheckWorker.SERVER_URL_PROPERTY,
                "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/check");
        try {
            LicenseRecoveryActivity screen = Robolectric.buildActivity(LicenseRecoveryActivity.class).setup().get();
            awaitFailureView(screen);
            screen.retryButton.performClick();
            awaitFailureView(screen);
            assertTrue(LicenseState.isConfirmedDenied(app));
        } finally {
            forger.stop(0);
        }
    }

    /** Idles the main looper until the check the screen follows has ended (at most 10 s). */
    private static void awaitFailureView(LicenseRecoveryActivity screen) {
        for (int i = 0; i < 200 && screen.retryButton.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(View.VISIBLE, screen.retryButton.getVisibility());
    }
}
