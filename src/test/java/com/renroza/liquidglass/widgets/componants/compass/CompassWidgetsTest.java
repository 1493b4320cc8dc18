package com.renroza.liquidglass.widgets.componants.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.services.CompassServi2;
import com.renroza.liquidglass.widgets.services.CompassService;
import com.renroza.liquidglass.widgets.services.CompassService3;
import com.renroza.liquidglass.widgets.services.CompassService4;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge2;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge3;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge4;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The compass widgets: a tap turns a compass on, which starts its service; the orientation sensor's
 * readings then turn the dial and write the heading.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassWidgetsTest {

    private static final int ID = 61;
    private final Application app = ApplicationProvider.getApplicationContext();
    private ShadowSensorManager sensors;
    private Sensor orientation;

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        // The provider keeps these in static fields, which outlive a test.
        CompassWidgetLarge.initialized = true;
        CompassWidgetLarge.lastDirection = null;
        CompassWidgetLarge.degreeTextBitmap = null;
        CompassWidgetLarge.lastDegreeKey = null;
        WidgetTaps.quietProviders();
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
    }

    /** Clicks a view whose tap sends a broadcast and delivers it to the provider it names alone. */
    private void tapBroadcast(View root, int viewId) throws ReflectiveOperationException {
        int before = shadowOf(app).getBroadcastIntents().size();
        root.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("the tap sent no broadcast", before + 1, sent.size());
        Intent broadcast = sent.get(sent.size() - 1);
        ((AppWidgetProvider) Class.forName(broadcast.getComponent().getClassName())
                .getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the widget on with a tap and starts the service it asks for, as Android does. */
    private <T extends Service> ServiceController<T> turnOn(int id, int toggleViewId, Class<T> service) throws Exception {
        while (shadowOf(app).getNextStartedService() != null) {
            // drop services started before
        }
        tapBroadcast(current(id), toggleViewId);
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the tap started no service", start);
        assertEquals(service.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(service, start).create().startCommand(0, 1);
    }

    /**
     * The orientation sensor reports {@code heading}; the main looper then runs what it posted. A
     * location refresh that a redraw started hands its own redraw back first, as it would long
     * before the next reading on a device.
     */
    private void heading(float heading) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CompassLocationRefresh")) {
                thread.join(10_000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{heading, 0f, 0f}).setTimestamp(System.nanoTime()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View current(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private float dial(int id) {
        return current(id).findViewById(R.id.rotating_circle).getRotation();
    }

    private Bitmap degreeText(int id) {
        return ((BitmapDrawable) ((ImageView) current(id).findViewById(R.id.degree_text)).getDrawable()).getBitmap();
    }

    /** The degree label as the 200 dp compass draws it. */
    private Bitmap label(String text) {
        return TextBitmapCreator.createTextBitmap(app, text, 200 * 0.13f, 64, Gravity.CENTER, false);
    }

    @Test
    public void aCompassTurnedOnFollowsTheHeadingTheSensorGives() throws Exception {
        AppStart.updateWidget(CompassWidgetLarge.class, ID, WidgetTaps.size(200, 200));
        assertEquals(0f, dial(ID), 0f);
        assertTrue(degreeText(ID).sameAs(label("N 0°")));

        ServiceController<CompassService> service = turnOn(ID, R.id.degree_text, CompassService.class);
        heading(90.4f);
        assertEquals(-90f, dial(ID), 0f);
        assertTrue(degreeText(ID).sameAs(label("E 90°")));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        heading(224.6f);
        assertEquals(-225f, dial(ID), 0f);
        assertTrue(degreeText(ID).sameAs(label("SW 225°")));

        service.destroy();
        assertFalse("the sensor is let go", sensors.hasListener(service.get()));
    }

    @Test
    public void everyOtherCompassFollowsTheHeadingThroughItsOwnService() throws Exception {
        Object[][] compasses = {
                {CompassWidgetLarge2.class, R.id.rotating_circle2, CompassServi2.class},
                {CompassWidgetLarge2R.class, R.id.rotating_circle2, CompassServiceLarge2.class},
                {CompassWidgetLarge3.class, R.id.degree_text, CompassService3.class},
                {CompassWidgetLarge3R.class, R.id.degree_text, CompassServiceLarge3.class},
                {CompassWidgetLarge4.class, R.id.degree_text, CompassService4.class},
                {CompassWidgetLarge4R.class, R.id.degree_text, CompassServiceLarge4.class},
                {CompassWidgetLarge5R.class, R.id.rotating_circle2, CompassServiceLarge5.class},
                {CompassWidgetLargeR.class, R.id.degree_text, CompassServiceLarge.class},
        };
        int id = ID + 1;
        for (Object[] compass : compasses) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) compass[0];
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) compass[2];
            AppStart.updateWidget(provider, id, WidgetTaps.size(200, 200));
            ServiceController<? extends Service> service = turnOn(id, (Integer) compass[1], serviceClass);
            heading(135f);
            if (current(id).findViewById(R.id.rotating_circle) != null) {
                assertEquals(provider.getSimpleName(), -135f, dial(id), 0f);
            } else {
                // The text compasses write the point of the heading in large letters.
                Bitmap direction = ((BitmapDrawable) ((ImageView) current(id).findViewById(R.id.direction_text))
                        .getDrawable()).getBitmap();
                assertTrue(provider.getSimpleName(), direction.sameAs(
                        TextBitmapCreator.createTextBitmap(app, "SE", 0.29f * 200, 64, 17, false)));
            }
            service.destroy();
            id++;
        }
    }

    @Test
    public void aCompassThatIsOffStaysAtNorthWhileAnotherFollows() throws Exception {
        AppStart.updateWidget(CompassWidgetLarge.class, ID, WidgetTaps.size(200, 200));
        AppStart.updateWidget(CompassWidgetLarge.class, ID + 1, WidgetTaps.size(200, 200));
        turnOn(ID, R.id.degree_text, CompassService.class);
        heading(90f);
        assertEquals(-90f, dial(ID), 0f);
        assertEquals(0f, dial(ID + 1), 0f);
        assertTrue(degreeText(ID + 1).sameAs(label("N 0°")));
    }

    @Test
    public void readingsCloserThanAQuarterSecondAreDrawnOnceItHasPassed() throws Exception {
        AppStart.updateWidget(CompassWidgetLarge.class, ID, WidgetTaps.size(200, 200));
        turnOn(ID, R.id.degree_text, CompassService.class);
        heading(90f);
        heading(100f);
        assertEquals(-90f, dial(ID), 0f);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(-100f, dial(ID), 0f);
    }

    @Test
    public void theSensorIsReadOnlyWhileTheScreenIsOn() throws Exception {
        AppStart.updateWidget(CompassWidgetLarge.class, ID, WidgetTaps.size(200, 200));
        CompassService service = turnOn(ID, R.id.degree_text, CompassService.class).get();
        assertTrue(sensors.hasListener(service));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sensors.hasListener(service));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sensors.hasListener(service));
        heading(270f);
        assertEquals(-270f, dial(ID), 0f);
    }

    @Test
    public void theServiceRunsOnlyWhileSomeCompassIsOn() throws Exception {
        AppStart.updateWidget(CompassWidgetLarge.class, ID, WidgetTaps.size(200, 200));
        AppStart.updateWidget(CompassWidgetLarge.class, ID + 1, WidgetTaps.size(200, 200));
        turnOn(ID, R.id.degree_text, CompassService.class);
        turnOn(ID + 1, R.id.degree_text, CompassService.class);

        tapBroadcast(current(ID), R.id.degree_text);
        assertEquals(CompassService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStoppedService());

        new CompassWidgetLarge().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID + 1));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("the last compass that was on is gone", stopped);
        assertEquals(CompassService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).contains("active_" + (ID + 1)));
    }

    @Test
    public void itBuzzesOnReachingACardinalPointOnly() throws Exception {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        AppStart.updateWidget(CompassWidgetLarge.class, ID, WidgetTaps.size(200, 200));
        turnOn(ID, R.id.degree_text, CompassService.class);
        heading(45f);
        assertFalse(shadowOf(vibrator).isVibrating());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        heading(355f);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50L, shadowOf(vibrator).getMilliseconds());
    }
}
