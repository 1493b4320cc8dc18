package com.renroza.liquidglass.widgets.componants.quotes_and_facts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.google.android.material.slider.Slider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BiFunction;

/**
 * The quote, fact, joke and tip widgets (one entry of the app's lists a day) and the custom quote
 * widget (the quotes added in its screen, one after another on each tap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteWidgetsTest {

    private static final int ID = 71;
    private final Application app = ApplicationProvider.getApplicationContext();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        WidgetTaps.quietProviders();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** One entry of an asset list, read as the widgets read it. */
    private String entry(String asset, String key, int index) throws Exception {
        try (InputStream in = app.getAssets().open(asset)) {
            JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return list.getJSONObject(Math.floorMod(index, list.length())).getString(key);
        }
    }

    /** The day counter the quote, joke and tip widgets step through: one more each day of a year. */
    private static int dayCount() {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) * 366 + today.get(Calendar.DAY_OF_YEAR);
    }

    private static Bitmap shown(View widget, int id) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void theQuoteOfTheDayShowsAndATapOpensTheWidgetSettings() throws Exception {
        View widget = AppStart.updateWidget(QuotesWidget.class, ID, WidgetTaps.size(200, 200));
        String quote = entry("all_quotes.json", "quote", dayCount());
        assertTrue(shown(widget, R.id.quoteText).sameAs(QuotesWidget.renderQuoteBitmap(app, quote, 33)));

        Intent relay = WidgetTaps.tap(widget, R.id.quoteTextWid);
        Intent settings = relay.getParcelableExtra(WidgetTapIntents.EXTRA_ACTIVITY);
        assertEquals(WidgetConfigureActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(ID, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(settings.getBooleanExtra("reconfigure", false));
    }

    @Test
    public void theQuoteOfTheDayShowsItsAuthor() throws Exception {
        String author = entry("all_quotes.json", "author", dayCount());
        int id = ID + 1;
        for (Class<? extends AppWidgetProvider> provider : List.of(QuotesWidget.class, QuotesWidgetR.class)) {
            View widget = AppStart.updateWidget(provider, id++, WidgetTaps.size(200, 200));
            assertEquals(provider.getSimpleName(), "- " + author,
                    ((TextView) widget.findViewById(R.id.authorText)).getText().toString());
        }
    }

    @Test
    public void theNextDayBringsTheNextQuote() throws Exception {
        // Twelve hours west and east of Greenwich are one calendar day apart at every moment.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        View widget = AppStart.updateWidget(QuotesWidget.class, ID, WidgetTaps.size(200, 200));
        int today = dayCount();
        assertTrue(shown(widget, R.id.quoteText).sameAs(
                QuotesWidget.renderQuoteBitmap(app, entry("all_quotes.json", "quote", today), 33)));

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
        new QuotesWidget().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        int tomorrow = dayCount();
        assertTrue("a day later", tomorrow == today + 1 || tomorrow % 366 == 1);
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        assertTrue(shown(widget, R.id.quoteText).sameAs(
                QuotesWidget.renderQuoteBitmap(app, entry("all_quotes.json", "quote", tomorrow), 33)));
    }

    @Test
    public void everyDailyWidgetShowsTheEntryOfTheDayFromItsList() throws Exception {
        Calendar now = Calendar.getInstance();
        Object[][] widgets = {
                {QuotesWidgetR.class, R.id.quoteText, "all_quotes.json", "quote", dayCount(),
                        (BiFunction<Context, String, Bitmap>) (c, t) -> QuotesWidgetR.renderQuoteBitmap(c, t, 33)},
                {FactsWidget.class, R.id.factstext, "all_facts.json", "fact", now.get(Calendar.DAY_OF_YEAR),
                        (BiFunction<Context, String, Bitmap>) FactsWidget::renderFactBitmap},
                {FactsWidgetR.class, R.id.factstext, "all_facts.json", "fact", now.get(Calendar.DAY_OF_YEAR),
                        (BiFunction<Context, String, Bitmap>) FactsWidgetR::renderFactBitmap},
                {JokesWidget.class, R.id.jokes, "jokes.json", "jokes", dayCount(),
                        (BiFunction<Context, String, Bitmap>) JokesWidget::renderJokeBitmap},
                {JokesWidgetR.class, R.id.jokes, "jokes.json", "jokes", dayCount(),
                        (BiFunction<Context, String, Bitmap>) JokesWidgetR::renderJokeBitmap},
                {DailyTipsWidget.class, R.id.tips, "tips.json", "tips", dayCount(),
                        (BiFunction<Context, String, Bitmap>) DailyTipsWidget::renderTipBitmap},
                {DailyTipsWidgetR.class, R.id.tips, "tips.json", "tips", dayCount(),
                        (BiFunction<Context, String, Bitmap>) DailyTipsWidgetR::renderTipBitmap},
        };
        int id = ID + 1;
        for (Object[] w : widgets) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) w[0];
            @SuppressWarnings("unchecked")
            BiFunction<Context, String, Bitmap> render = (BiFunction<Context, String, Bitmap>) w[5];
            View widget = AppStart.updateWidget(provider, id++, WidgetTaps.size(200, 200));
            String text = entry((String) w[2], (String) w[3], (Integer) w[4]);
            assertTrue(provider.getSimpleName(), shown(widget, (Integer) w[1]).sameAs(render.apply(app, text)));
        }
    }

    // ----- custom quotes -----

    private static final String ACTION_UPDATE_QUOTE = "com.renroza.glass.widgets.ACTION_UPDATE_QUOTE";

    private <T extends Activity> T openConfig(Class<T> screen) {
        return Robolectric.buildActivity(screen,
                new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
    }

    /** Adds a quote through the screen's add dialog. */
    private static void add(Activity screen, String quote, String author) {
        screen.findViewById(R.id.addQuoteFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.quoteInput)).setText(quote);
        ((EditText) dialog.findViewById(R.id.authorInput)).setText(author);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity screen) {
        screen.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View customWidget() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    private String quoteShown() {
        return ((TextView) customWidget().findViewById(R.id.quoteText)).getText().toString();
    }

    /**
     * Taps the quote text and delivers its broadcast to the widget alone, as Android delivers a
     * broadcast that names its receiver (Robolectric would also hand it to the receiver the widget
     * registers for the action).
     */
    private void tapQuote() throws ReflectiveOperationException {
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.intentFilter.matchAction(ACTION_UPDATE_QUOTE)) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        int before = shadowOf(app).getBroadcastIntents().size();
        customWidget().findViewById(R.id.quoteText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("the tap sent no broadcast", before + 1, sent.size());
        deliver(sent.get(sent.size() - 1));
    }

    private void deliver(Intent broadcast) throws ReflectiveOperationException {
        assertEquals(ACTION_UPDATE_QUOTE, broadcast.getAction());
        ((AppWidgetProvider) Class.forName(broadcast.getComponent().getClassName())
                .getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds two quotes on the screen, saves, and checks the widget shows them in turn on taps. */
    private void addTwoQuotesAndTapThroughThem(Class<? extends AppWidgetProvider> provider,
                                               Class<? extends Activity> screenClass) throws Exception {
        AppStart.updateWidget(provider, ID, WidgetTaps.size(200, 200));
        assertEquals("Write a custom quote that inspires you every day.", quoteShown());

        Activity screen = openConfig(screenClass);
        add(screen, "Keep going.", "Ann");
        add(screen, "  Be kind.  ", "");
        save(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        assertEquals("Be kind.", quoteShown());
        assertEquals(View.GONE, customWidget().findViewById(R.id.authorText).getVisibility());
        tapQuote();
        assertEquals("Keep going.", quoteShown());
        assertEquals("- Ann", AppStart.texts(customWidget().findViewById(R.id.authorText)).trim());
        tapQuote();
        assertEquals("the quotes come round again", "Be kind.", quoteShown());
    }

    @Test
    public void customQuotesAddedInTheScreenShowAndATapMovesToTheNext() throws Exception {
        addTwoQuotesAndTapThroughThem(CustomQuotesWidget.class, CustomQuotesConfigActivity.class);
    }

    @Test
    public void theOtherCustomQuoteWidgetWorksTheSameWithItsOwnScreen() throws Exception {
        addTwoQuotesAndTapThroughThem(CustomQuotesWidgetR.class, CustomQuotesConfigActivityR.class);
    }

    /** The scheduled rotation alarm of the provider's widget with the given id. */
    private PendingIntent rotationAlarm(Class<?> provider, int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(provider.getName())
                    && shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm.operation;
            }
        }
        throw new AssertionError("no rotation booked for widget " + id);
    }

    @Test
    public void resizingACustomQuoteWidgetLeavesTheRotationOfTheOneWhoseIdIs100Higher() throws Exception {
        Object[][] widgets = {{CustomQuotesWidget.class, "customquoteswidget_"}, {CustomQuotesWidgetR.class, "CustomQuotesWidgetR_"}};
        int low = ID;
        for (Object[] w : widgets) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) w[0];
            String prefix = (String) w[1];
            int high = low + 100;
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putInt(prefix + "quotes_count_" + high, 2)
                    .putString(prefix + "quote_" + high + "_0", "First.")
                    .putString(prefix + "quote_" + high + "_1", "Second.").commit();
            AppStart.updateWidget(provider, high, WidgetTaps.size(200, 200));
            AppStart.updateWidget(provider, low, WidgetTaps.size(200, 200));
            provider.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, low));
            shadowOf(Looper.getMainLooper()).idle();

            deliver(shadowOf(rotationAlarm(provider, high)).getSavedIntent());
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(high);
            assertEquals(provider.getSimpleName(), "Second.",
                    ((TextView) widget.findViewById(R.id.quoteText)).getText().toString());
            low++;
        }
    }

    @Test
    public void aSecondUpdateLeavesOneRotationBooked() {
        AppStart.updateWidget(CustomQuotesWidgetR.class, ID, WidgetTaps.size(200, 200));
        AppStart.updateWidget(CustomQuotesWidgetR.class, ID, WidgetTaps.size(200, 200));
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void theIntervalChosenOnTheScreenTimesTheNextQuote() throws Exception {
        AppStart.updateWidget(CustomQuotesWidget.class, ID, WidgetTaps.size(200, 200));
        CustomQuotesConfigActivity screen = openConfig(CustomQuotesConfigActivity.class);
        TextView interval = screen.findViewById(R.id.intervalText);
        assertEquals("the default", 60, screen.intervalMinutes);
        ((Slider) screen.findViewById(R.id.intervalSlider)).setValue(90);
        assertEquals(app.getString(R.string.interval_hours_minutes, 1.5f), interval.getText().toString());
        ((Slider) screen.findViewById(R.id.intervalSlider)).setValue(120);
        assertEquals(app.getString(R.string.interval_hours, 2), interval.getText().toString());
        add(screen, "One.", "");
        add(screen, "Two.", "");
        long saved = System.currentTimeMillis();
        save(screen);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        long inTwoHours = saved + 120 * 60_000L;
        assertTrue(alarm.triggerAtTime >= inTwoHours && alarm.triggerAtTime < inTwoHours + 5_000);
        assertEquals("One.", quoteShown());
        deliver(shadowOf(alarm.operation).getSavedIntent());
        assertEquals("Two.", quoteShown());
    }

    @Test
    public void theSortSwitchOrdersTheQuotesAndRowsCanBeEditedOrRemoved() {
        AppStart.updateWidget(CustomQuotesWidget.class, ID, WidgetTaps.size(200, 200));
        CustomQuotesConfigActivity screen = openConfig(CustomQuotesConfigActivity.class);
        add(screen, "apple", "");
        add(screen, "Cherry", "");
        add(screen, "banana", "");
        ((CompoundButton) screen.findViewById(R.id.sortOrderSwitch)).setChecked(false);
        RecyclerView rows = screen.findViewById(R.id.quotesRecyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Cherry", rowText(rows, 0));
        assertEquals("apple", rowText(rows, 2));

        rows.getChildAt(2).findViewById(R.id.deleteButton).performClick();
        rows.getChildAt(0).findViewById(R.id.editButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cherry", ((EditText) edit.findViewById(R.id.quoteInput)).getText().toString());
        ((EditText) edit.findViewById(R.id.quoteInput)).setText("Cherry pie");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(screen);

        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(2, prefs.getInt("customquoteswidget_quotes_count_" + ID, 0));
        assertEquals("Cherry pie", prefs.getString("customquoteswidget_quote_" + ID + "_0", null));
        assertEquals("banana", prefs.getString("customquoteswidget_quote_" + ID + "_1", null));
        assertFalse(prefs.getBoolean("customquoteswidget_sort_order_" + ID, true));
        assertEquals("Cherry pie", quoteShown());
    }

    private static String rowText(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.quoteText)).getText().toString();
    }

    @Test
    public void anEmptyQuoteIsNotAdded() {
        CustomQuotesConfigActivity screen = openConfig(CustomQuotesConfigActivity.class);
        add(screen, "   ", "Ann");
        assertTrue(screen.quotes.isEmpty());
        assertEquals(app.getString(R.string.quote_cannot_be_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStaleIndexStartsAgainAtTheFirstQuote() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("customquoteswidget_quotes_count_" + ID, 2)
                .putString("customquoteswidget_quote_" + ID + "_0", "First.")
                .putString("customquoteswidget_quote_" + ID + "_1", "Second.")
                .putInt("customquoteswidget_current_index_" + ID, 5).commit();
        AppStart.updateWidget(CustomQuotesWidget.class, ID, WidgetTaps.size(200, 200));
        assertEquals("First.", quoteShown());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("customquoteswidget_current_index_" + ID, -1));
    }

    @Test
    public void withoutQuotesATapChangesNothingAndBooksNoRotation() throws Exception {
        AppStart.updateWidget(CustomQuotesWidget.class, ID, WidgetTaps.size(200, 200));
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // The rotation the update booked is cancelled, to see whether the tap books another.
        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        tapQuote();
        assertEquals("Write a custom quote that inspires you every day.", quoteShown());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void deletingTheWidgetForgetsItsQuotesAndItsRotation() {
        AppStart.updateWidget(CustomQuotesWidget.class, ID, WidgetTaps.size(200, 200));
        CustomQuotesConfigActivity screen = openConfig(CustomQuotesConfigActivity.class);
        add(screen, "One.", "Ann");
        save(screen);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertNotNull(alarms.peekNextScheduledAlarm());
        new CustomQuotesWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
        for (String key : PreferenceManager.getDefaultSharedPreferences(app).getAll().keySet()) {
            assertFalse(key + " outlived the widget", key.startsWith("customquoteswidget_"));
        }
    }
}
