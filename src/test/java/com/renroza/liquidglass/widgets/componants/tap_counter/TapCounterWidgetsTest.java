package com.renroza.liquidglass.widgets.componants.tap_counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BirthdateStore;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.BaseActivity;

/**
 * The tap quote widgets (one quote picture a day, counted from the day the widget was placed) and
 * the age tracker (the age of each person saved on its screen, with prev/next between them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TapCounterWidgetsTest {

    private static final int ID = 81;
    private static final String MIDNIGHT = "com.renroza.glass.widgets.tapquotas.ACTION_MIDNIGHT_UPDATE";
    private final Application app = ApplicationProvider.getApplicationContext();
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        LicenseState.onLicensed(app);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        WidgetTaps.quietProviders();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private View current() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    private void deliver(Intent broadcast) throws ReflectiveOperationException {
        ((AppWidgetProvider) Class.forName(broadcast.getComponent().getClassName())
                .getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view whose tap sends a broadcast and delivers it to the provider it names alone. */
    private void tapBroadcast(int viewId) throws ReflectiveOperationException {
        int before = shadowOf(app).getBroadcastIntents().size();
        current().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("the tap sent no broadcast", before + 1, sent.size());
        deliver(sent.get(sent.size() - 1));
    }

    // ----- tap quotes -----

    private int quotePicture() {
        return shadowOf(((ImageView) current().findViewById(R.id.quotes)).getDrawable()).getCreatedFromResId();
    }

    private static long localDay() {
        return Math.floorDiv(System.currentTimeMillis(), 86_400_000L);
    }

    /** Moves the widget's first day back by {@code days}, as if it had been placed that long ago. */
    private void placedDaysAgo(int days) {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long start = prefs.getLong("quotes_start_day_" + ID, -1);
        prefs.edit().putLong("quotes_start_day_" + ID, start - days).commit();
    }

    @Test
    public void theTapQuoteWidgetShowsOnePictureADayFromTheDayItWasPlaced() throws Exception {
        View widget = AppStart.updateWidget(TapQuotas.class, ID, WidgetTaps.size(180, 180));
        assertEquals(R.drawable.quotes1, quotePicture());
        assertEquals(localDay(), PreferenceManager.getDefaultSharedPreferences(app).getLong("quotes_start_day_" + ID, -1));
        Intent settings = WidgetTaps.tap(widget, R.id.main_layout).getParcelableExtra(WidgetTapIntents.EXTRA_ACTIVITY);
        assertEquals(WidgetConfigureActivity.class.getName(), settings.getComponent().getClassName());

        // The next midnight's alarm redraws it with the next picture and books the one after.
        ShadowAlarmManager.ScheduledAlarm midnight = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(midnight);
        assertEquals((localDay() + 1) * 86_400_000L + 5_000L, midnight.triggerAtTime);
        Intent fired = shadowOf(midnight.operation).getSavedIntent();
        assertEquals(MIDNIGHT, fired.getAction());
        placedDaysAgo(1);
        deliver(fired);
        assertEquals(R.drawable.quotes2, quotePicture());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void afterTheLastPictureTheRoundStartsAgainAndAClockSetBackStaysInRange() throws Exception {
        AppStart.updateWidget(TapQuotas.class, ID, WidgetTaps.size(180, 180));
        placedDaysAgo(27);
        deliver(new Intent(Intent.ACTION_DATE_CHANGED).setClass(app, TapQuotas.class));
        assertEquals(R.drawable.quotes1, quotePicture());
        placedDaysAgo(-28);
        deliver(new Intent(Intent.ACTION_TIME_CHANGED).setClass(app, TapQuotas.class));
        assertEquals("a day before the first day", R.drawable.quotes27, quotePicture());
    }

    @Test
    public void everyOtherTapQuoteWidgetStepsThroughItsOwnPictures() throws Exception {
        Object[][] widgets = {
                {TapQuotasR.class, TapQuotasR.quoteImages},
                {TapQuotas2.class, TapQuotas2.quoteDrawables},
                {TapQuotas2R.class, TapQuotas2R.quoteDrawables},
        };
        for (Object[] w : widgets) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) w[0];
            int[] pictures = (int[]) w[1];
            PreferenceManager.getDefaultSharedPreferences(app).edit().remove("quotes_start_day_" + ID).commit();
            AppStart.updateWidget(provider, ID, WidgetTaps.size(180, 180));
            assertEquals(provider.getSimpleName(), pictures[0], quotePicture());
            placedDaysAgo(1);
            AppStart.updateWidget(provider, ID, WidgetTaps.size(180, 180));
            assertEquals(provider.getSimpleName(), pictures[1], quotePicture());
        }
    }

    // ----- age tracker -----

    private AgeTrackerConfigActivity openAges() {
        return Robolectric.buildActivity(AgeTrackerConfigActivity.class,
                new Intent(app, AgeTrackerConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID))
                .setup().get();
    }

    /** Adds a person on the screen: the add dialog, the name, the date picker, Save. */
    private void addPerson(FragmentActivity screen, String name, LocalDate birth) {
        screen.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.et_birthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickDate(screen, birth);
        assertEquals(birth.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)),
                ((EditText) dialog.findViewById(R.id.et_birthdate)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the date into the open date picker (its keyboard mode) and confirms it. */
    private static void pickDate(FragmentActivity screen, LocalDate date) {
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BIRTHDATE_PICKER");
        assertNotNull("the date field opens the date picker", picker);
        View root = picker.getDialog().getWindow().getDecorView();
        root.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = ((com.google.android.material.textfield.TextInputLayout)
                root.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date)).getEditText();
        field.setText(date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown(int viewId) {
        return ((BitmapDrawable) ((ImageView) current().findViewById(viewId)).getDrawable()).getBitmap();
    }

    /** The name line of the 180 dp age tracker. */
    private Bitmap title(String text) {
        return TextBitmapCreator.createTextBitmap(app, text, 180 * 0.097f, 64, 17, false);
    }

    /** The day count line of the 180 dp age tracker. */
    private Bitmap dayCount(String text) {
        return TextBitmapCreator.createTextBitmap(app, text, 180 * 0.13f, 64, 17, false);
    }

    /** The small lines of the 180 dp age tracker (birth date, birthday, age). */
    private Bitmap small(String text) {
        return TextBitmapCreator.createTextBitmap(app, text, 180 * 0.067f, 67, 18, false);
    }

    @Test
    public void theAgeTrackerShowsTheAgeOfThePersonSavedOnItsScreen() throws Exception {
        AppStart.updateWidget(AgeTrackerWidgetProvider.class, ID, WidgetTaps.size(180, 180));
        assertTrue(shown(R.id.title).sameAs(title("Age Tracker")));

        LocalDate today = LocalDate.now();
        LocalDate birth = today.minusYears(30).minusMonths(4).minusDays(3);
        AgeTrackerConfigActivity screen = openAges();
        addPerson(screen, "Ann", birth);
        assertEquals(1, screen.persons.size());
        assertEquals(View.GONE, screen.emptyView.getVisibility());

        assertTrue(shown(R.id.title).sameAs(title("Ann")));
        assertTrue(shown(R.id.iv_age_years).sameAs(small("30.4 Years")));
        assertTrue(shown(R.id.iv_days_count).sameAs(dayCount(ChronoUnit.DAYS.between(birth, today) + " Days")));
        LocalDate next = birth.withYear(today.getYear()).isBefore(today)
                ? birth.withYear(today.getYear() + 1) : birth.withYear(today.getYear());
        assertTrue(shown(R.id.remaining_days).sameAs(small("Birthday in " + ChronoUnit.DAYS.between(today, next) + " Days")));
        assertEquals(View.GONE, current().findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void prevAndNextGoRoundThePeopleOfTheOtherAgeTrackerToo() throws Exception {
        Object[][] trackers = {
                {AgeTrackerWidgetProvider.class, AgeTrackerConfigActivity.class},
                {AgeTrackerWidgetProviderResp.class, AgeTrackerConfigActivityResp.class},
        };
        LocalDate today = LocalDate.now();
        for (Object[] tracker : trackers) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) tracker[0];
            @SuppressWarnings("unchecked")
            Class<? extends BaseActivity> screenClass = (Class<? extends BaseActivity>) tracker[1];
            BirthdateStore.clear(app, ID);
            AppStart.updateWidget(provider, ID, WidgetTaps.size(180, 180));
            BaseActivity screen = Robolectric.buildActivity(screenClass,
                    new Intent(app, screenClass).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
            addPerson(screen, "Ann", today.minusYears(28));
            addPerson(screen, "Bob", today.minusYears(8).plusDays(3));
            addPerson(screen, "Cy", today.minusYears(1));
            String name = provider.getSimpleName();
            assertTrue(name, shown(R.id.title).sameAs(title("Ann")));
            assertTrue(name, shown(R.id.remaining_days).sameAs(small("Birthday Today!")));
            assertEquals(name, View.VISIBLE, current().findViewById(R.id.next_button).getVisibility());

            tapBroadcast(R.id.next_button_bg);
            assertFalse(name, shown(R.id.title).sameAs(title("Ann")));
            assertTrue(name, shown(R.id.title).sameAs(title("Bob")));
            assertTrue(name, shown(R.id.iv_age_years).sameAs(small("7.11 Years")));
            assertTrue(name, shown(R.id.remaining_days).sameAs(small("Birthday in 3 Days")));
            tapBroadcast(R.id.prev_button_bg);
            tapBroadcast(R.id.prev_button_bg);
            assertTrue(name + ": prev from the first goes to the last", shown(R.id.title).sameAs(title("Cy")));
            tapBroadcast(R.id.next_button_bg);
            assertTrue(name + ": next from the last goes to the first", shown(R.id.title).sameAs(title("Ann")));
        }
    }

    @Test
    public void aLongNameIsCutAndAPersonIsNotSavedWithoutNameOrDate() {
        AppStart.updateWidget(AgeTrackerWidgetProvider.class, ID, WidgetTaps.size(180, 180));
        AgeTrackerConfigActivity screen = openAges();
        screen.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("  Bartholomew  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please select a birthdate", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(screen.persons.isEmpty());

        dialog.findViewById(R.id.et_birthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickDate(screen, LocalDate.now().minusYears(40));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Bartholomew", screen.persons.get(0).name);
        assertTrue(shown(R.id.title).sameAs(title("Bartholom..")));
    }

    @Test
    public void removingAPersonOnTheScreenRedrawsTheWidget() {
        AppStart.updateWidget(AgeTrackerWidgetProvider.class, ID, WidgetTaps.size(180, 180));
        AgeTrackerConfigActivity screen = openAges();
        addPerson(screen, "Ann", LocalDate.now().minusYears(30));
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BirthdateStore.getPersons(app, ID).isEmpty());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertTrue(shown(R.id.title).sameAs(title("Age Tracker")));
        assertTrue(shown(R.id.birth_date).sameAs(small("Tap to add birthdate")));
    }

    @Test
    public void aBirthdateStoredTheOldWayIsTakenOverAndDeletingTheWidgetForgetsIt() throws Exception {
        long birth = LocalDate.now().minusYears(20).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        app.getSharedPreferences("AgeTrackerWidgetPrefs", 0).edit()
                .putLong("widget_birthdate_" + ID, birth).putString("widget_name_" + ID, "Old").commit();
        AppStart.updateWidget(AgeTrackerWidgetProvider.class, ID, WidgetTaps.size(180, 180));
        assertTrue(shown(R.id.title).sameAs(title("Old")));
        assertTrue(shown(R.id.iv_age_years).sameAs(small("20.0 Years")));
        assertEquals(1, BirthdateStore.getPersons(app, ID).size());

        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, AgeTrackerWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
        assertTrue(app.getSharedPreferences("AgeTrackerWidgetPrefs", 0).getAll().isEmpty());
    }
}
