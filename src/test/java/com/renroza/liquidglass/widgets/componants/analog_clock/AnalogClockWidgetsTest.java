package com.renroza.liquidglass.widgets.componants.analog_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The analog clocks: hands, background, date line, time broadcasts and the hint placeholder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ClockWidgetTesting.RecordingTextBitmapCreator.class})
public class AnalogClockWidgetsTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        // The receiver lives in a static field; each test has a fresh application to register on.
        Analog1Widget.clockReceiver = null;
        ClockWidgetTesting.TEXTS.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void analogClockTurnsItsHandsToTheTimeOnTheStoredBlur() {
        LicenseState.onLicensed(context);
        Bitmap blur = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blur.eraseColor(Color.rgb(200, 30, 30));
        WallpaperBlurHelper.saveBlurBitmap(context, 7, blur);
        ClockWidgetTesting.setLocalTime(3, 0);

        View widget = AppStart.updateWidget(Analog1Widget.class, 7, WidgetTaps.size(200, 200));

        ImageView background = widget.findViewById(R.id.background_image);
        int px = ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(20, 20);
        assertTrue("background is the stored blur: " + Integer.toHexString(px),
                Color.red(px) > Color.green(px) + 60 && Color.red(px) > Color.blue(px) + 60);

        Bitmap drawn = drawAttached(widget);
        View clock = widget.findViewById(R.id.a_second);
        Rect r = new Rect();
        clock.getDrawingRect(r);
        ((ViewGroup) widget).offsetDescendantRectToMyCoords(clock, r);
        // At 3:00 the hour hand points right and the minute hand up (turned on by at most the
        // seconds of this minute); left and down stay clear.
        assertTrue("hour hand at 3", handNear(drawn, r.centerX() + 20, r.centerY(), 0));
        assertTrue("minute hand at 12", handNear(drawn, r.centerX(), r.centerY() - 30, 5));
        assertFalse("nothing at 9", handNear(drawn, r.centerX() - 20, r.centerY(), 0));
        assertFalse("nothing at 6", handNear(drawn, r.centerX(), r.centerY() + 30, 5));
    }

    @Test
    public void withoutStoredBlurTheLayoutPanelStaysAndTheDateLineShowsToday() {
        LicenseState.onLicensed(context);
        ClockWidgetTesting.setLocalTime(10, 30);

        View widget = AppStart.updateWidget(Analog1Widget.class, 8, WidgetTaps.size(200, 200));

        ImageView background = widget.findViewById(R.id.background_image);
        assertFalse(background.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.a_second).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.mobile_data_hint_text).getVisibility());
        String today = new SimpleDateFormat("dd MMM", Locale.US).format(new Date()).toUpperCase(Locale.US);
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains(today));
    }

    @Test
    public void aTimeChangeRedrawsTheDateLineThroughTheRegisteredReceiver() {
        LicenseState.onLicensed(context);
        ClockWidgetTesting.setLocalTime(23, 0);
        AppStart.updateWidget(Analog1Widget.class, 10, WidgetTaps.size(200, 200));
        String before = new SimpleDateFormat("dd MMM", Locale.US).format(new Date()).toUpperCase(Locale.US);
        assertTrue(ClockWidgetTesting.TEXTS.contains(before));

        // Two hours on: past midnight, tomorrow.
        ClockWidgetTesting.shiftLocalTime(120);
        ClockWidgetTesting.TEXTS.clear();
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        String after = new SimpleDateFormat("dd MMM", Locale.US).format(new Date()).toUpperCase(Locale.US);
        assertFalse(after.equals(before));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains(after));
        View shown = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(10);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.a_second).getVisibility());
    }

    @Test
    public void withoutASavedCaptureRegionTheHintPlaceholderShowsAndItsTapReconfigures() {
        LicenseState.onLicensed(context);
        AppStart.updateWidget(Analog1Widget.class, 11, WidgetTaps.size(200, 200));

        Analog1Widget.updateAllWidgets(context);
        shadowOf(Looper.getMainLooper()).idle();

        View shown = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(11);
        assertEquals(View.GONE, shown.findViewById(R.id.a_second).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.mobile_data_hint_text).getVisibility());
        Intent tap = WidgetTaps.tap(shown, R.id.ana_6);
        Intent configure = tap.getParcelableExtra(WidgetTapIntents.EXTRA_ACTIVITY);
        assertEquals(WidgetConfigureActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(11, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(configure.getBooleanExtra("reconfigure", false));
        assertNotNull(configure.getParcelableExtra("single_tap_action"));
    }

    @Test
    public void dialDateTurnsItsMinuteImageToTheMinuteWithTheHourAsSixty() {
        LicenseState.onLicensed(context);
        ClockWidgetTesting.setLocalTime(10, 0);
        View onTheHour = AppStart.updateWidget(Analog9Widget.class, 12, WidgetTaps.size(200, 200));
        assertEquals(R.drawable.minute_60, (int) ReflectionHelpers.getField(onTheHour.findViewById(R.id.minute), "mResource"));

        ClockWidgetTesting.setLocalTime(10, 7);
        View later = AppStart.updateWidget(Analog9Widget.class, 12, WidgetTaps.size(200, 200));
        assertEquals(R.drawable.minute_7, (int) ReflectionHelpers.getField(later.findViewById(R.id.minute), "mResource"));
        assertTrue(ClockWidgetTesting.TEXTS.toString(), ClockWidgetTesting.TEXTS.contains("10:07"));
    }

    @Test
    public void improveVisibilityShowsTheBackdropBehindTheDial() {
        LicenseState.onLicensed(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("improve_visibility", true).commit();

        int id = 13;
        for (Class<?> clock : new Class<?>[]{Analog6Widget.class, Analog7Widget.class, Analog8Widget.class}) {
            View widget = AppStart.updateWidget(clock, id++, WidgetTaps.size(200, 200));
            assertEquals(clock.getSimpleName(), View.VISIBLE,
                    widget.findViewById(R.id.background_image_improve).getVisibility());
        }
    }

    /** Whether a hand's white shows at (x, y) or up to {@code right} pixels to its right. */
    private static boolean handNear(Bitmap drawn, int x, int y, int right) {
        for (int i = 0; i <= right; i++) {
            int px = drawn.getPixel(x + i, y);
            if (Color.red(px) > 230 && Color.green(px) > 230 && Color.blue(px) > 230) {
                return true;
            }
        }
        return false;
    }

    /** Shows the widget in a window, as a launcher does, so that its clock runs; then draws it. */
    private static Bitmap drawAttached(View widget) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(widget, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        return bitmap;
    }
}
