/*
 * Renders a home-screen widget that shows one stored person at a time: their name, birth date,
 * days until the next birthday, days lived, and age in years and months, each drawn as a bitmap
 * sized from the widget's current dimensions. updateWidget is the central path. It reads the
 * person list and current index from BirthdateStore, picks the licensed or unlicensed layout,
 * sizes every element from one square side, renders the text, wires the prev/next broadcasts and
 * the root tap, then pushes the views. onReceive handles the prev/next broadcasts by moving the
 * stored index with wraparound and rendering again. One static receiver for date, time and
 * timezone changes is registered on the application context from onEnabled or onUpdate, and
 * released in onDisabled. refreshAllWidgets either hands each widget to a background updater or
 * shows a hint layout.
 */
package com.renroza.liquidglass.widgets.componants.tap_counter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BirthdatePerson;
import com.renroza.liquidglass.widgets.helper.BirthdateStore;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.ClockTickReceiver;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater2;
import unnamed.WidgetUtils;

public class AgeTrackerWidgetProvider extends AppWidgetProvider {



    /**
     * Shared by every widget instance and by the static helpers. Null means nothing is registered:
     * registerTimeReceiver uses it as its guard, and onDisabled sets it back to null after
     * unregistering.
     */
    public static ClockTickReceiver timeChangeReceiver;

    /**
     * The returned PendingIntent opens WidgetConfigureActivity in reconfigure mode, carrying a
     * second intent for AgeTrackerConfigActivity under "single_tap_action" with the label "Edit
     * Ages". refreshAllWidgets attaches it to the hint text when no saved geometry exists.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context) {

        Intent tapIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, AgeTrackerConfigActivity.class, "appWidgetId");
        tapIntent.setData(Uri.parse("agewidget://open/" + appWidgetId));
        tapIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // Update settings config intent
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        // The nested tapIntent travels as a Parcelable extra next to the reconfigure flag and
        // label, so the receiving activity gets both the mode and the intent to launch for the
        // labelled action.
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", tapIntent);
        intent.putExtra("action_label", "Edit Ages");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);



        // The widget id is passed as the request code together with FLAG_UPDATE_CURRENT, so each
        // widget keeps one PendingIntent whose extras are refreshed on every rebuild.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }


    /**
     * Safe to call repeatedly because of the static null check, which is why both onEnabled and
     * onUpdate call it. It registers on the application context so the receiver outlives the
     * short-lived context handed to a broadcast callback.
     */
    public static void registerTimeReceiver(Context context) {


        if (timeChangeReceiver == null) {
            timeChangeReceiver = new ClockTickReceiver(0);
            IntentFilter filter = WidgetUtils.createFilter(Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From Android 13 on, a dynamically registered receiver must declare whether it is
            // exported. System broadcasts such as DATE_CHANGED still reach a receiver registered
            // as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeChangeReceiver, filter);
            }
        }
    }


    // Call this method whenever you need to refresh all active widgets
    public static void refreshAllWidgets(Context context) {


        // The null check below covers a null array from the helper as well as an empty one.
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, AgeTrackerWidgetProvider.class);

        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Read saved position and size

                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                // The geometry is read per widget id. A missing value is expected to come back
                // negative or zero, which sends that widget to the hint branch below.
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                AppWidgetManager    appWidgetManager2 = AppWidgetManager.getInstance(context);
                Context appContext = context.getApplicationContext();

                // Saved position and size available: update on a background thread
                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    // The check requires a non-negative x and y and a positive width and height.
                    // For example, x=0, y=40, 160x160 takes this branch, while a width of 0 falls
                    // through to the direct hint. Each widget gets its own HandlerThread named
                    // with its id, and the thread is passed to the runnable along with the
                    // geometry, truncated to int.
                    HandlerThread backgroundThread = new HandlerThread(StringFormatter.buildThreadName("AgeTrackerRespHintBlur-", appWidgetId));
                    backgroundThread.start();
                    Handler backgroundHandler = new Handler(backgroundThread.getLooper());
                    backgroundHandler.post(new WidgetHintUpdater2(appContext, x, y, (int) width, (int) height, appWidgetId, backgroundThread, 2));
                } else {
                    // No saved position or size: show the hint directly
                    RemoteViews fallbackViews = new RemoteViews(appContext.getPackageName(), com.renroza.liquidglass.widgets.R.layout.age_tracker_widget_provider_resp);
                    // Leaves only age_hint_text visible. Its tap opens the configure flow built by
                    // createTapIntent for this widget.
                    hideContentViews(fallbackViews);
                    fallbackViews.setOnClickPendingIntent(R.id.age_hint_text, createTapIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager2, appWidgetId, fallbackViews);
                }
            }
        }
    }

    /**
     * The reverse of the visibility block in updateWidget's licensed branch. That branch does not
     * set prev_button and next_button, because their visibility is decided later by the person
     * count.
     */
    public static void hideContentViews(RemoteViews views) {
        views.setViewVisibility(R.id.title, View.GONE);
        views.setViewVisibility(R.id.birth_date, View.GONE);
        views.setViewVisibility(R.id.remaining_days, View.GONE);
        views.setViewVisibility(R.id.iv_days_count, View.GONE);
        views.setViewVisibility(R.id.iv_age_years, View.GONE);
        views.setViewVisibility(R.id.prev_button, View.GONE);
        views.setViewVisibility(R.id.next_button, View.GONE);
        views.setViewVisibility(R.id.prev_button_bg, View.GONE);
        views.setViewVisibility(R.id.next_button_bg, View.GONE);
        views.setViewVisibility(R.id.age_hint_text, View.VISIBLE);
    }
    /**
     * Builds a full RemoteViews from scratch on each call and pushes it, so every caller
     * (onUpdate, onReceive, onAppWidgetOptionsChanged) gets the same result for the same stored
     * data. A null newOptions falls back to a 180 dp square.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // ── Load persons & clamp the current index ──────────────────────
        List<BirthdatePerson> persons = BirthdateStore.getPersons(context, appWidgetId);
        // Clamping keeps the stored index inside the list. With 3 persons, a stored 5 becomes 2
        // and a stored -1 becomes 0; an empty list always gives 0.
        int total = persons.size();
        int safeIndex = BirthdateStore.getCurrentIndex(context, appWidgetId);
        if (total > 0) {
            if     (safeIndex >= total) safeIndex = total - 1;
            if (safeIndex < 0)        safeIndex = 0;
        } else {
            safeIndex = 0;
        }
        // Writing the clamped index back means the wraparound in onReceive starts from a valid
        // position after persons are removed.
        BirthdateStore.setCurrentIndex(context, appWidgetId, safeIndex);
        // Only two or more persons make paging meaningful; this flag drives the prev/next icon
        // visibility further down.
        final boolean hasMultiple = total > 1;

        // ── Unlicensed layout, or the widget layout with blurred background ──
        boolean onBoard = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AgeTrackerWidgetProvider", false);
        RemoteViews views;
        // The preference key is the class name, and a missing key reads as false. The unlicensed
        // layout gets a recovery tap, and the sizing and text calls below still target view ids on
        // whichever layout was chosen.
        if (!onBoard) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent fic = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, fic);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.age_tracker_widget_provider_resp);
            // When no blurred wallpaper bitmap is available, the background keeps whatever the
            // layout defines and no tint is applied to it.
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig config = BlurConfig.load(context);
                int solidColor = config.getDarkLightColor();
                if (solidColor != 0) {
                    // A mutable copy is drawn on because Canvas requires a mutable bitmap. This
                    // also leaves the loaded bitmap itself untouched.
                    blur = blur.copy(blur.getConfig(), true);
                    Canvas overlayCanvas = new Canvas(blur);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(solidColor);
                    // SRC_ATOP paints the colour only where the blur already has pixels and keeps
                    // their alpha, so transparent areas such as rounded corners stay transparent.
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    overlayCanvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                int tintColor = config.getTintColor();
                // A tint of 0 (fully transparent) is treated as "no tint", so no colour filter is
                // set.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Switches the licensed layout from hint mode to content mode. The prev/next icons are
            // left for the person-count check below.
            views.setViewVisibility(R.id.age_hint_text, View.GONE);
            views.setViewVisibility(R.id.title, View.VISIBLE);
            views.setViewVisibility(R.id.birth_date, View.VISIBLE);
            views.setViewVisibility(R.id.remaining_days, View.VISIBLE);
            views.setViewVisibility(R.id.iv_days_count, View.VISIBLE);
            views.setViewVisibility(R.id.iv_age_years, View.VISIBLE);
            views.setViewVisibility(R.id.prev_button_bg, View.VISIBLE);
            views.setViewVisibility(R.id.next_button_bg, View.VISIBLE);
        }
        // ── Widget scale ────────────────────────────────────────────────
        int optW = 180, optH = 180;
        if (newOptions != null) {
            // The options bundle supplies the widget's current size in dp through WidgetSize,
            // replacing the 180x180 default.
            optW = WidgetSize.width(newOptions);
            optH = WidgetSize.height(newOptions);
        }
        // Square side: the smaller of width/height, or the width capped at 200
        // when the widget is short.
        float scale = (optH < 145) ? Math.min(optW, 200) : Math.min(optW, optH);

        // ── Apply scale to every sizeable element ───────────────────────
        // Root container
        views.setViewLayoutHeight(R.id.widget_root, scale, TypedValue.COMPLEX_UNIT_DIP);
        // The scale is a dp side length. Options of 250x120 give min(250, 200) = 200; 250x300 give
        // 250; 160x300 give 160. The root is then forced to a square of that side.
        views.setViewLayoutWidth (R.id.widget_root, scale, TypedValue.COMPLEX_UNIT_DIP);

        // Header bar
        views.setViewLayoutWidth (R.id.top_yellow_header, scale * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
        // Every size below is a fixed fraction of scale, so the layout keeps its proportions. At
        // scale 200 the header bar is 26 by 2 dp, 24.6 dp from the start and 46 dp from the top.
        views.setViewLayoutHeight(R.id.top_yellow_header, scale * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.top_yellow_header,
                RemoteViews.MARGIN_START, scale * 0.123f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.top_yellow_header,
                RemoteViews.MARGIN_TOP, scale * 0.23f, TypedValue.COMPLEX_UNIT_DIP);

        // Prev / Next icon buttons (only meaningful for multi-person setup)
        views.setViewLayoutMargin(R.id.prev_button,
                RemoteViews.MARGIN_TOP,  scale * 0.117f, TypedValue.COMPLEX_UNIT_DIP);
        // Both icons are placed by their end margin, so prev sits further from the end edge than
        // next. At scale 200, prev is 54 dp and next 22 dp from the end, both 23.4 dp from the
        // top.
        views.setViewLayoutMargin(R.id.prev_button,
                RemoteViews.MARGIN_END,scale * 0.27f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.next_button,
                RemoteViews.MARGIN_TOP,  scale * 0.117f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next_button,
                RemoteViews.MARGIN_END,scale * 0.11f, TypedValue.COMPLEX_UNIT_DIP);

        // The backgrounds are the larger tap areas behind the icons. At scale 200 both are 10 dp
        // from the top, next_button_bg 10 dp and prev_button_bg 46 dp from the end.
        views.setViewLayoutMargin(R.id.next_button_bg,
                RemoteViews.MARGIN_TOP,  scale * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.next_button_bg,
                RemoteViews.MARGIN_END,scale * 0.05f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.prev_button_bg,
                RemoteViews.MARGIN_TOP,  scale * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.prev_button_bg,
                RemoteViews.MARGIN_END,scale * 0.23f, TypedValue.COMPLEX_UNIT_DIP);

        // The icons are 7% of the side and their backgrounds 20%, so at scale 200 a 14 dp icon
        // sits on a 40 dp background.
        views.setViewLayoutHeight(R.id.prev_button,     scale * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth (R.id.prev_button,     scale * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.next_button,     scale * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth (R.id.next_button,     scale * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.prev_button_bg,  scale * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth (R.id.prev_button_bg,  scale * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.next_button_bg,  scale * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth (R.id.next_button_bg,  scale * 0.2f, TypedValue.COMPLEX_UNIT_DIP);

        // The int casts drop fractional dp. At scale 175 the title's top margin becomes (int) 5.25
        // = 5, while the uncast margins elsewhere keep their fractions.
        views.setViewLayoutMargin(R.id.title, RemoteViews.MARGIN_TOP, (int) (scale * 0.03f), TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.title, RemoteViews.MARGIN_START, (int) (scale * 0.08f), TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.birth_date, RemoteViews.MARGIN_TOP, (int) (scale * 0.2f), TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.birth_date, RemoteViews.MARGIN_START, (int) (scale * 0.08f), TypedValue.COMPLEX_UNIT_DIP);



        // remaining_days, iv_days_count and iv_age_years are anchored by bottom margins. At scale
        // 200 they sit 58, 24 and 7 dp above the bottom.
        views.setViewLayoutMargin(R.id.remaining_days, RemoteViews.MARGIN_BOTTOM, scale * 0.29f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.remaining_days, RemoteViews.MARGIN_START, (int) (scale * 0.08f), TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.iv_days_count, RemoteViews.MARGIN_START, (int) (scale * 0.075f), TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.iv_days_count, RemoteViews.MARGIN_BOTTOM, (int) (scale * 0.12f), TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.iv_age_years, RemoteViews.MARGIN_START, scale * 0.078f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.iv_age_years, RemoteViews.MARGIN_BOTTOM, scale * 0.035f, TypedValue.COMPLEX_UNIT_DIP);





        // ── Prev / Next buttons: hide when single / empty ────────────
        views.setViewVisibility(R.id.prev_button, hasMultiple ? View.VISIBLE : View.GONE);
        // Applied to both layouts. With zero or one person both icons are removed, while in the
        // licensed layout their background views stay visible.
        views.setViewVisibility(R.id.next_button, hasMultiple ? View.VISIBLE : View.GONE);


        // ── Bitmap-based text, one bitmap per field so text scales ───
        if (total > 0) {
            // Indexing is in range here because total > 0 and safeIndex was clamped above.
            BirthdatePerson person = persons.get(safeIndex);

            // Render "dd MMM yyyy" for this person's birthdate
            DateFormat dateSdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            // birthCal and todayCal keep their time of day; they feed the date text, the
            // days-lived count and the age, but not the days-until-birthday value.
            Calendar birthCal = Calendar.getInstance();
            birthCal.setTimeInMillis(person.birthdateMillis);
            Calendar todayCal = Calendar.getInstance();

            // Title
            String nameStr = person.name.length() > 9 ? person.name.substring(0, 9) + ".." : person.name;
            // Names longer than 9 characters keep their first 9 plus "..", so a 12-character name
            // shows as 11 characters. The text size is 9.7% of scale, 19.4 at scale 200.
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(
                    context,nameStr,
                    scale*0.097f,
                    64,
                    17,
                    false
            );
            // A null bitmap leaves the layout's existing image in place rather than clearing the
            // view.
            if (titleBitmap != null) views.setImageViewBitmap(R.id.title, titleBitmap);


            // Birth Date (scaled)
            Bitmap birthBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    dateSdf.format(birthCal.getTime()),
                    scale*0.067f,
                    67,
                    18,
                    false
            );
            if (birthBitmap != null) views.setImageViewBitmap(R.id.birth_date, birthBitmap);



            // Remaining Days (scaled)
            long birthMillis = person.birthdateMillis;
            // Today is truncated to midnight so the difference to the midnight-based next birthday
            // counts whole days.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            Calendar birth = Calendar.getInstance();
            birth.setTimeInMillis(birthMillis);

            // This year's occurrence of the birth month and day, at midnight. If that month and
            // day has already passed this year, one year is added. If it is today, before() is
            // false and daysLeft becomes 0.
            Calendar nextBirthday = Calendar.getInstance();
            nextBirthday.set(Calendar.YEAR, today.get(Calendar.YEAR));
            nextBirthday.set(Calendar.MONTH, birth.get(Calendar.MONTH));
            nextBirthday.set(Calendar.DAY_OF_MONTH, birth.get(Calendar.DAY_OF_MONTH));
            nextBirthday.set(Calendar.HOUR_OF_DAY, 0);
            nextBirthday.set(Calendar.MINUTE, 0);
            nextBirthday.set(Calendar.SECOND, 0);
            nextBirthday.set(Calendar.MILLISECOND, 0);

            if (nextBirthday.before(today)) {
                nextBirthday.add(Calendar.YEAR, 1);
            }

            // Dividing as a double and rounding absorbs a daylight-saving hour between the two
            // midnights. A 23-hour or 25-hour gap still counts as 1 day instead of truncating to
            // 0.
            long daysLeft = Math.round((nextBirthday.getTimeInMillis() - today.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));

            Bitmap remainingBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    daysLeft == 0 ? "Birthday Today!" : "Birthday in " + daysLeft + " Days",
                    scale*0.067f,
                    67,
                    18,
                    false
            );
            if (remainingBitmap != null) views.setImageViewBitmap(R.id.remaining_days, remainingBitmap);



            // Days Count (scaled)
            long diffMillis = todayCal.getTimeInMillis() - person.birthdateMillis;
            // Integer division truncates partial days, so 36.9 days of milliseconds shows as 36.
            // The divisor, 86,400,000, fits in an int before it is widened for the long division.
            long totalDays = diffMillis / (1000 * 60 * 60 * 24);
            Bitmap daysBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    totalDays + " Days",
                    scale*0.13f,
                    64,
                    17,
                    false
            );
            if (daysBitmap != null) views.setImageViewBitmap(R.id.iv_days_count, daysBitmap);




            // Age in years + months (scaled)
            int age = todayCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
            // Worked case: birth month index 7, day 20; today 30 years later, month index 3, day
            // 10. Age starts at 30 and months at -4, which becomes age 29 and months 8. Then day
            // 10 is before day 20, so months drop to 7, giving "29.7 Years". Zero-based month
            // indexes do not affect the differences.
            int months = todayCal.get(Calendar.MONTH) - birthCal.get(Calendar.MONTH);
            if (months < 0) {
                age--;
                months += 12;
            }
            if (todayCal.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH)) {
                months--;
                if (months < 0) {
                    age--;
                    months += 12;
                }
            }

            // The format joins years and months with a dot, so 10 months reads "29.10 Years", not
            // a decimal fraction of a year.
            Bitmap ageBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    String.format(Locale.getDefault(), "%d.%d Years", age, months),
                    scale*0.067f,
                    67,
                    18,
                    false
            );
            if (ageBitmap != null) views.setImageViewBitmap(R.id.iv_age_years, ageBitmap);

        } else {
            // Placeholder state — rendered as bitmap too so scaling still applies
            Bitmap ph = TextBitmapCreator.createTextBitmap(
                    context,
                    "Age Tracker",
                    scale*0.097f,
                    64,
                    17,
                    false
            );
            // Only the title, birth_date and iv_days_count get placeholder bitmaps. remaining_days
            // and iv_age_years keep whatever image the layout already holds.
            if (ph != null) views.setImageViewBitmap(R.id.title, ph);
            Bitmap ph2 = TextBitmapCreator.createTextBitmap(
                    context,
                    "Tap to add birthdate",
                    scale*0.067f,
                    67,
                    18,
                    false
            );
            if (ph2 != null) views.setImageViewBitmap(R.id.birth_date, ph2);

            Bitmap ph3 = TextBitmapCreator.createTextBitmap(
                    context,
                    "--",
                    scale*0.13f,
                    64,
                    17,
                    false
            );
            if (ph3 != null) views.setImageViewBitmap(R.id.iv_days_count, ph3);
        }

        // ── Tint colour applied to the title, reused for the other views ──
        int tintColor = WidgetHelper.setTintColorOnView(context, views, R.id.title, "setColorFilter");
       // setTintColorOnView returns the colour it applied to the title. The same value is set on
       // the other text bitmaps, the icons and the header, so they all share one tint.
       views.setInt(R.id.birth_date, "setColorFilter", tintColor);
        views.setInt(R.id.remaining_days, "setColorFilter", tintColor);
         views.setInt(R.id.iv_days_count, "setColorFilter", tintColor);
        views.setInt(R.id.iv_age_years, "setColorFilter", tintColor);
        views.setInt(R.id.prev_button,       "setColorFilter", tintColor);
        views.setInt(R.id.next_button,       "setColorFilter", tintColor);
        views.setInt(R.id.top_yellow_header, "setColorFilter", tintColor);
        // ── Prev button intent ───────────────────────────────────────
        Intent prevIntent = WidgetHelper.createActionIntent(context, AgeTrackerWidgetProvider.class,
                "com.renroza.glass.widgets.age.ACTION_PREV", "com.renroza.glass.widgets.age.EXTRA_WIDGET_ID", appWidgetId);
        // The per-widget, per-action URI keeps this intent distinct under filterEquals. Without
        // it, prev for widget 6 (request code 6) and next for widget 5 (request code 5 + 1) would
        // differ only by action.
        prevIntent.setData(Uri.parse("agewidget://prev/" + appWidgetId));

        // Prev uses appWidgetId as its request code and next uses appWidgetId + 1, so a widget's
        // two broadcasts never share a request code. FLAG_IMMUTABLE fits because nothing is filled
        // in at send time.
        PendingIntent pendingPrev = PendingIntent.getBroadcast(
                context, appWidgetId, prevIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // ── Next button intent ───────────────────────────────────────
        Intent nextIntent = WidgetHelper.setClickIntent(views, R.id.prev_button_bg, pendingPrev, context, AgeTrackerWidgetProvider.class);
        // The intent returned by setClickIntent, which also received pendingPrev for
        // prev_button_bg, gets the next action, the widget-id extra that onReceive reads, and its
        // own URI.
        nextIntent.setAction("com.renroza.glass.widgets.age.ACTION_NEXT");
        nextIntent.putExtra("com.renroza.glass.widgets.age.EXTRA_WIDGET_ID", appWidgetId);
        nextIntent.setData(Uri.parse("agewidget://next/" + appWidgetId));

        PendingIntent pendingNext = PendingIntent.getBroadcast(
                context, appWidgetId + 1, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

   // ── Settings configuration intent ───────────────────────────

        Intent actionIntent = WidgetHelper.setClickIntent(views, R.id.next_button_bg, pendingNext, context, AgeTrackerConfigActivity.class);
        // EXTRA_APPWIDGET_ID is the key "appWidgetId", the same literal createTapIntent passes, so
        // both tap paths hand the configure activity the id under one key.
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        actionIntent.setData(Uri.parse("agewidget://open/" + appWidgetId));

        // Update settings config intent
        Intent intent = WidgetHelpers.createIntentWithFlags(actionIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
        // These are the same extras createTapIntent builds: reconfigure mode, the nested intent
        // for AgeTrackerConfigActivity, and the "Edit Ages" label.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", actionIntent);
        intent.putExtra("action_label", "Edit Ages");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The root tap uses the widget id as its request code with FLAG_UPDATE_CURRENT, as
        // createTapIntent does, so both paths update the same per-widget PendingIntent.
        views.setOnClickPendingIntent(
                R.id.widget_root,
                WidgetTapIntents.getActivity(
                        context,
                        appWidgetId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                )
        );

        // Pushes the fully rebuilt views for this one widget id; the other widgets of this
        // provider are untouched.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    // ── Lifecycle callbacks ──────────────────────────────────────────────

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update, so the service and the static receiver are restored even when the
        // process was recreated and the static field is null again.
        ServiceHelper.startServiceIfNotStarted(context, AgeTrackerWidgetProvider.class, ThemeCheckerService.class);
        if (timeChangeReceiver == null) {
            registerTimeReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            // Each widget's own options bundle gives updateWidget its current size, so the sizing
            // matches what the host reports.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the two paging actions are handled here. Everything else goes to the superclass,
        // which dispatches to onUpdate, onDeleted and the other lifecycle callbacks.
        if ("com.renroza.glass.widgets.age.ACTION_NEXT".equals(action) || "com.renroza.glass.widgets.age.ACTION_PREV".equals(action)) {
            // A missing extra reads as 0, which is treated as "no widget", and the broadcast is
            // ignored.
            int appWidgetId = intent.getIntExtra("com.renroza.glass.widgets.age.EXTRA_WIDGET_ID", 0);
            if (appWidgetId != 0) {
                List<BirthdatePerson> persons = BirthdateStore.getPersons(context, appWidgetId);
                int total = persons.size();
                if (total > 1) {
                    int current = BirthdateStore.getCurrentIndex(context, appWidgetId);
                    // Paging wraps around. With 3 persons, next from 2 gives 0 and prev from 0
                    // gives (0 - 1 + 3) % 3 = 2. With fewer than two persons nothing changes and
                    // nothing is redrawn.
                    int newIndex = "com.renroza.glass.widgets.age.ACTION_NEXT".equals(action)
                            ? (current + 1) % total
                            : (current - 1 + total) % total;
                    BirthdateStore.setCurrentIndex(context, appWidgetId, newIndex);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        // Rendering again with the new options applies the new size at once, before scheduleResize
        // is called for this widget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance of this provider is added, so the receiver exists before
        // any update arrives.
        registerTimeReceiver(context);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {

        // The shared per-widget cleanup runs first, then each removed widget's stored persons and
        // index are cleared so a reused id starts empty.
        WidgetCleanup.onDeleted(context, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            BirthdateStore.clear(context, appWidgetId);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // onDisabled runs when the last instance is removed. Resetting the field to null lets a
        // later onEnabled or onUpdate register a fresh receiver.
        if (timeChangeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeChangeReceiver);
                timeChangeReceiver = null;
            } catch (IllegalArgumentException ignored) {
                // Receiver was not registered on this context
            }
        }
    }
}
