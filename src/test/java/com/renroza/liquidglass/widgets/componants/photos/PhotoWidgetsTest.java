package com.renroza.liquidglass.widgets.componants.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveLargeR;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The shaped photo widget (PhotoCustom): the photo saved for its id, cut to the saved shape. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWidgetsTest {

    private static final int ID = 31;
    private static final String IMAGE_UPDATE = "com.renroza.glass.widgets.ACTION_IMAGE_UPDATE";
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        LicenseState.onLicensed(app);
        BlurConfig.save(app, BlurConfig.defaults());
    }

    /** A solid photo written as PNG to the app's files, as the photo screen saves its crops. */
    private String photo(int color, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private void savePhotos(String... paths) {
        StringBuilder json = new StringBuilder("[");
        for (String p : paths) {
            json.append(json.length() > 1 ? "," : "").append('"').append(p).append('"');
        }
        app.getSharedPreferences("WidgetPrefsc", 0).edit().putString("imagesc_list_" + ID, json + "]").commit();
    }

    private void saveShape(int shape) {
        app.getSharedPreferences("WidgetBackgroundPrefs", 0).edit()
                .putInt(PhotoCustom.class.getName() + "_background_" + ID, shape).commit();
    }

    private Drawable current() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        boolean bound = manager.getAppWidgetIds(new ComponentName(app, PhotoCustom.class)).length > 0;
        View view = bound ? shadowOf(manager).getViewFor(ID) : null;
        return view == null ? null : ((ImageView) view.findViewById(R.id.widgetImage)).getDrawable();
    }

    /**
     * The photo is built on a worker thread and pushed from the main looper: waits (bounded) until
     * a new picture reaches the widget.
     */
    private View awaitNewPhoto(Drawable before) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable now = current();
            if (now instanceof BitmapDrawable && now != before) {
                return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no new photo reached the widget");
    }

    private View update() throws InterruptedException {
        Drawable before = current();
        AppStart.updateWidget(PhotoCustom.class, ID, WidgetTaps.size(150, 150));
        return awaitNewPhoto(before);
    }

    private static Bitmap shown(View root) {
        ImageView image = root.findViewById(R.id.widgetImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static int at(Bitmap bitmap, float fx, float fy) {
        return bitmap.getPixel(Math.round(fx * (bitmap.getWidth() - 1)), Math.round(fy * (bitmap.getHeight() - 1)));
    }

    @Test
    public void showsTheSavedPhotoCutToACircleWithTheName() throws Exception {
        savePhotos(photo(Color.RED, "red"));
        saveShape(0);
        app.getSharedPreferences("WidgetPrefsc", 0).edit().putString("name_text_" + ID, "Mia").commit();

        View root = update();

        Bitmap bitmap = shown(root);
        assertEquals(Color.RED, at(bitmap, 0.5f, 0.5f));
        assertEquals("outside the circle is cut away", 0, Color.alpha(at(bitmap, 0.02f, 0.02f)));
        TextView name = root.findViewById(R.id.widgetNameText);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Mia", name.getText().toString());
    }

    @Test
    public void withoutAPhotoTheShapeShowsThePlaceholderAndNoName() throws Exception {
        saveShape(0);

        View root = update();

        Bitmap bitmap = shown(root);
        assertEquals(PhotoCustom.tintFlags[0], at(bitmap, 0.5f, 0.5f));
        assertEquals(0, Color.alpha(at(bitmap, 0.02f, 0.02f)));
        assertEquals(View.GONE, root.findViewById(R.id.widgetNameText).getVisibility());
    }

    @Test
    public void eachShapeCutsItsOwnOutline() throws Exception {
        savePhotos(photo(Color.BLUE, "blue"));

        saveShape(4); // square: nothing is cut
        Bitmap square = shown(update());
        assertEquals(Color.BLUE, at(square, 0.02f, 0.02f));

        saveShape(13); // heart: the notch at the top middle is cut, its body is kept
        Bitmap heart = shown(update());
        assertEquals(0, Color.alpha(at(heart, 0.5f, 0.12f)));
        assertEquals(Color.BLUE, at(heart, 0.5f, 0.5f));
    }

    @Test
    public void theRotationAlarmAdvancesToTheNextPhotoAndWraps() throws Exception {
        savePhotos(photo(Color.RED, "first"), photo(Color.GREEN, "second"));
        saveShape(4);
        View root = update();
        assertEquals(Color.RED, at(shown(root), 0.5f, 0.5f));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("two photos book the rotation alarm", alarm);
        assertEquals("30 minutes by default", 30 * 60 * 1000L, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(IMAGE_UPDATE, fired.getAction());

        Drawable before = current();
        new PhotoCustom().onReceive(app, fired);
        assertEquals(Color.GREEN, at(shown(awaitNewPhoto(before)), 0.5f, 0.5f));
        before = current();
        new PhotoCustom().onReceive(app, fired);
        assertEquals("after the last photo comes the first", Color.RED, at(shown(awaitNewPhoto(before)), 0.5f, 0.5f));
    }

    @Test
    public void aSinglePhotoBooksNoAlarmAndAStaleIndexFallsBackToTheFirst() throws Exception {
        savePhotos(photo(Color.RED, "only"));
        saveShape(4);
        app.getSharedPreferences("WidgetPrefsc", 0).edit().putInt("current_image_index_" + ID, 3).commit();

        Bitmap bitmap = shown(update());

        assertEquals(Color.RED, at(bitmap, 0.5f, 0.5f));
        assertEquals(0, app.getSharedPreferences("WidgetPrefsc", 0).getInt("current_image_index_" + ID, -1));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void removingTheLastWidgetCancelsItsRotationAlarm() throws Exception {
        savePhotos(photo(Color.RED, "first"), photo(Color.GREEN, "second"));
        PhotoCustom.scheduleNextUpdate(ID, app);
        PhotoCustomDuplicate.scheduleImageUpdate(ID, app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        new PhotoCustom().onReceive(app, deleted);
        new PhotoCustomDuplicate().onReceive(app, deleted);

        assertEquals(List.of(), alarms.getScheduledAlarms());
    }

    @Test
    public void theNameWidgetShowsA24HourTimeWithoutAnAmPmMarker() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_24_hour_clock", true).commit();
        String before = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());

        View root = AppStart.updateWidget(PhotoWidgetName.class, ID, WidgetTaps.size(180, 180));

        String after = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        Bitmap time = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.date_time)).getDrawable()).getBitmap();
        // The size of 180 dp draws the time at 180 * 0.076.
        assertTrue(TextBitmapCreator.createTextBitmap(app, before, 180 * 0.076f, 64, 18, false).sameAs(time)
                || TextBitmapCreator.createTextBitmap(app, after, 180 * 0.076f, 64, 18, false).sameAs(time));
    }

    /** Android hands a partial update to the launcher as a parcel; Robolectric hands the object. */
    @Implements(AppWidgetManager.class)
    public static class ParcelledPartialUpdates extends WidgetTaps.PartialUpdates {
        @Override
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            Parcel parcel = Parcel.obtain();
            views.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.partiallyUpdateAppWidget(appWidgetIds, RemoteViews.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
    }

    @Test
    @Config(shadows = ParcelledPartialUpdates.class)
    public void theLoveWidgetShowsBothSavedPhotos() throws Exception {
        String one = photo(Color.RED, "one");
        // This case has a sandbox of its own (its shadow), and Robolectric's native runtime sets up
        // its JNI state at a sandbox's first decode; the widget's two loader threads doing that
        // at once aborted the JVM (JniConstants: class not found), so the first decode is here.
        BitmapFactory.decodeFile(one);
        app.getSharedPreferences("WidgetPrefss", 0).edit().putString("image1_" + ID, one)
                .putString("image2_" + ID, photo(Color.BLUE, "two")).commit();
        View root = AppStart.updateWidget(PhotoLoveLargeR.class, ID, WidgetTaps.size(250, 180));
        ImageView first = root.findViewById(R.id.widgetImage1);
        ImageView second = root.findViewById(R.id.widgetImage2);
        AppStart.await(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
    }

    private int minuteReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void removingTheLastNameWidgetDropsItsMinuteReceiverAndPlacingOneBringsItBack() {
        PhotoWidgetName.timeTickReceiver = null; // as in a new process
        int before = minuteReceivers();
        AppStart.updateWidget(PhotoWidgetName.class, ID, WidgetTaps.size(180, 180));
        assertEquals(before + 1, minuteReceivers());

        new PhotoWidgetName().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(before, minuteReceivers());

        AppStart.updateWidget(PhotoWidgetName.class, ID, WidgetTaps.size(180, 180));
        assertEquals(before + 1, minuteReceivers());
    }
}
