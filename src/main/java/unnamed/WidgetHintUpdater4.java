/*
 * Puts one home-screen widget into a hint state on a blurred wallpaper background, then ends the
 * HandlerThread this object was given. The constructor only stores a blur rectangle, a widget id,
 * the thread and a kind index. run switches on the kind and calls exactly one of thirty refresh
 * methods; any kind outside 0 to 28 falls through to the Music Bar R case. Every refresh method
 * takes the same steps in the same order: blur the wallpaper region, build RemoteViews for a
 * layout, set the bitmap if one came back, hide the content views and show a hint view, attach a
 * tap PendingIntent, and push the views through WidgetCaptureUpdates.update. Each method logs and
 * swallows Exceptions and calls quitSafely in finally, so one instance handles one update on one
 * thread.
 */
package unnamed;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.calender.HoursCountWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.MonthDaysCountWidget;
import com.renroza.liquidglass.widgets.componants.calender.MonthDaysCountWidgetR;
import com.renroza.liquidglass.widgets.componants.calender.MonthProgressWidget;
import com.renroza.liquidglass.widgets.componants.calender.MonthProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.MassageNameWidgetOvel;
import com.renroza.liquidglass.widgets.componants.creative.MemoryWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.JokesWidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.MailOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.LocationOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.weather.MoonPhaseIconWidget;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2;
import com.renroza.liquidglass.widgets.componants.weather_res.LocationAndWeatherWidget2R;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonPhaseIconWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.MoonsetOvalR;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the "update" hint on one widget, chosen by {@code widgetKind}, and then
 * stops the worker thread it runs on.
 */
public final class WidgetHintUpdater4 implements Runnable {
    /**
     * Selects the refresh method that run calls. Values 0 to 28 map to a named case. Every other
     * value, for example 29 or -1, reaches the default branch and refreshes the widget as Music
     * Bar R.
     */
    public final int widgetKind;
    public final Context context;
    /**
     * These four edges are passed unchanged, in left, top, right, bottom order, to every
     * WallpaperBlurHelper call in this class. Nothing here checks that left is below right or top
     * below bottom.
     */
    public final int blurLeft;
    public final int blurTop;
    public final int blurRight;
    public final int blurBottom;
    /**
     * Serves as the update target in WidgetCaptureUpdates.update and as the key for the blur
     * radius lookup. It is also passed to every tap intent helper and written into each log line.
     */
    public final int widgetId;
    /**
     * Every refresh method calls quitSafely on this thread in its finally block. After one run its
     * Looper exits once the messages already due have been handled, and delayed messages are
     * dropped, so the thread cannot run a second hint.
     */
    public final HandlerThread workerThread;

    /**
     * Only stores its arguments: it does no work and checks nothing. Note that widgetKind comes
     * last in the parameter list but is assigned first.
     */
    public WidgetHintUpdater4(
            Context context,
            int blurLeft,
            int blurTop,
            int blurRight,
            int blurBottom,
            int widgetId,
            HandlerThread workerThread,
            int widgetKind) {
        this.widgetKind = widgetKind;
        this.context = context;
        this.blurLeft = blurLeft;
        this.blurTop = blurTop;
        this.blurRight = blurRight;
        this.blurBottom = blurBottom;
        this.widgetId = widgetId;
        this.workerThread = workerThread;
    }

    @Override
    public final void run() {
        // Exactly one branch runs per call. Each refresh method stops the worker thread itself,
        // which is why nothing follows the switch.
        switch (widgetKind) {
            case 0 -> refreshHoursCountWidgetR();
            case 1 -> refreshJokesWidget();
            case 2 -> refreshJokesWidgetR();
            case 3 -> refreshLocationAndWeatherWidget();
            case 4 -> refreshLocationAndWeatherWidget2Plain();
            case 5 -> refreshLocationAndWeatherWidget2R();
            case 6 -> refreshLocationAndWeatherWidgetR();
            case 7 -> refreshLocationWidgetOvalR();
            case 8 -> refreshLocationWidgetSquare();
            case 9 -> refreshLocationWidgetR();
            case 10 -> refreshMailOvalWidget();
            case 11 -> refreshMessageNameWidgetOval();
            case 12 -> refreshMemoryWidgetProgress();
            case 13 -> refreshMessageWidgetProvider();
            case 14 -> refreshMessageWidgetProviderR();
            case 15 -> refreshMobileDataWidgetOval();
            case 16 -> refreshMobileDataWidgetSquare();
            case 17 -> refreshMobileDataWidgetProviderR();
            case 18 -> refreshMonthDaysCountWidget();
            case 19 -> refreshMonthDaysCountWidgetR();
            case 20 -> refreshMonthProgressWidget();
            case 21 -> refreshMonthProgressWidgetR();
            case 22 -> refreshMoonPhaseIconWidget();
            case 23 -> refreshMoonPhaseIconWidgetR();
            case 24 -> refreshMoonTimesProvider();
            case 25 -> refreshMoonTimesProviderR();
            case 26 -> refreshMoonriseOvalWidget();
            case 27 -> refreshMoonsetOvalWidget();
            case 28 -> refreshMusicBar2Widget();
            default -> refreshMusicBarRWidget();
        }
    }

    /**
     * Music Bar R: blurred background, media views hidden by MusicBarR, and the tap from
     * MusicBarR.setReconfigureClick.
     */
    private void refreshMusicBarRWidget() {
        // The radius is looked up again on every call, inside the try, so a failure in
        // getRadiusForWidget is caught and logged like a blur failure.
        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_bar_r);
            // When the blur helper returns null, no bitmap action is added for background_image,
            // and the hint is still shown over whatever that view holds in the layout.
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }
            // Which media views are hidden, and where a tap leads, are decided in MusicBarR. This
            // method only applies both to the views it built.
            MusicBarR.hideControls(views);
            MusicBarR.setReconfigureClick(context, views, widgetId);
            // The update must come last: RemoteViews collects actions, and any action added after
            // this call would not reach the widget until another update.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MusicBarRFixed", "Music Bar R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            // Only Exception is caught. An Error such as OutOfMemoryError from the bitmap work
            // propagates out of run, but the finally block still runs first. getMessage may be
            // null, and concatenation prints it as null; the throwable is passed so its stack
            // trace is logged.
            Log.e("MusicBarRFixed", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Runs on the success path, the caught-exception path and the uncaught-error path
            // alike, so the worker thread is asked to stop whichever way the method ends.
            workerThread.quitSafely();
        }
    }

    /**
     * Follows the same steps as the Music Bar R case on the music_bar2_r layout. Hiding and tap
     * binding go through MusicBar2R.hideMediaViews and bindConfigureIntent.
     */
    private void refreshMusicBar2Widget() {
        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_bar2_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }
            MusicBar2R.hideMediaViews(views);
            MusicBar2R.bindConfigureIntent(context, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            // Reached only when every step above returned normally, so this line in the log
            // confirms the update call completed.
            Log.d("MusicBar2RFixed", "Music Bar2 R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MusicBar2RFixed", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Moonset oval: a blurred background, three moon views hidden, the hint shown, and a tap
     * action bound by MoonsetOvalR.
     */
    private void refreshMoonsetOvalWidget() {
        final int MOONSET_TAP_ID = MoonsetOvalR.NO_FLAGS;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // The icon, the time and the label are all set to GONE, not INVISIBLE, so they take no
            // space and the hint can fill the oval.
            views.setViewVisibility(R.id.moonset_icon, GONE);
            views.setViewVisibility(R.id.moon_time1, GONE);
            views.setViewVisibility(R.id.moon_text, GONE);

            // In this layout the hint view carries the id mobile_data_hint_text. It must be made
            // VISIBLE here because it is not shown in the normal state.
            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);
            // Binding the tap is left to MoonsetOvalR, so the tap target and the intent it fires
            // are defined there.
            MoonsetOvalR.attachReconfigureClick(context, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MoonsetOvalR", "Moonset Oval R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MoonsetOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Mirrors the moonset case on the moonrise_oval_r layout, hiding moonrise_icon instead of
     * moonset_icon. The tap is bound through MoonriseOvalR.setTapIntent.
     */
    private void refreshMoonriseOvalWidget() {
        final int MOONRISE_TAP_ID = MoonriseOvalR.DEFAULT_VALUE;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moonrise_oval_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // These are the same three content slots as in the moonset oval, apart from the icon
            // id, so both hint layouts look alike.
            views.setViewVisibility(R.id.moonrise_icon, GONE);
            views.setViewVisibility(R.id.moon_time1, GONE);
            views.setViewVisibility(R.id.moon_text, GONE);

            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);
            MoonriseOvalR.setTapIntent(context, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MoonriseOvalR", "Moonrise Oval R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MoonriseOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Moon Times R: seven content views are hidden so that only the blurred background and the
     * hint remain. The tap is bound by MoonTimesProviderR.
     */
    private void refreshMoonTimesProviderR() {
        final int[] RC_MOONTIMES_PROVIDER_UPDATE_CONFIG = MoonTimesProviderR.moonPhaseIcons;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moon_times_provider_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // The progress view, the centre divider, the period text and both rise and set labels
            // and times are all removed. A view added to moon_times_provider_r later needs its own
            // GONE call here to stay out of the hint.
            views.setViewVisibility(R.id.moon_progress, GONE);
            views.setViewVisibility(R.id.center_line, GONE);
            views.setViewVisibility(R.id.day_period_text, GONE);
            views.setViewVisibility(R.id.moonrise_text, GONE);
            views.setViewVisibility(R.id.moonset_text, GONE);
            views.setViewVisibility(R.id.moonrise_time1, GONE);
            views.setViewVisibility(R.id.moonset_time1, GONE);

            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

            // The tap intent for the hint comes from MoonTimesProviderR.bindTapIntent, which
            // receives the same context and widgetId as the rest of the method.
            MoonTimesProviderR.bindTapIntent(context, views, widgetId);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MoonTimesProviderR", "Moon Times Provider R " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MoonTimesProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Same seven hidden views and the same hint as the R variant, but on the moon_times_provider
     * layout, with the tap bound by MoonTimesProvider.
     */
    private void refreshMoonTimesProvider() {
        final int[] RC_MOONTIMES_PROVIDER_UPDATE_CONFIG = MoonTimesProvider.moonProgressFrames;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moon_times_provider);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // These ids must exist in moon_times_provider as well as in the R layout, because the
            // same list is applied to both.
            views.setViewVisibility(R.id.moon_progress, GONE);
            views.setViewVisibility(R.id.center_line, GONE);
            views.setViewVisibility(R.id.day_period_text, GONE);
            views.setViewVisibility(R.id.moonrise_text, GONE);
            views.setViewVisibility(R.id.moonset_text, GONE);
            views.setViewVisibility(R.id.moonrise_time1, GONE);
            views.setViewVisibility(R.id.moonset_time1, GONE);

            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

            MoonTimesProvider.bindTapIntent(context, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MoonTimesProvider", "Moon Times Provider " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MoonTimesProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Moon Phase Icon R: only the phase icon is hidden, which leaves room for the hint. The tap is
     * bound by MoonPhaseIconWidgetR.applyWeatherTapIntent.
     */
    private void refreshMoonPhaseIconWidgetR() {
        final int RC_MOON_PHASE_ICON_WIDGET_UPDATE_CONFIG = MoonPhaseIconWidgetR.INITIAL_VALUE;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moon_phase_icon_widget_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // The icon is the only content view removed in this layout. The hint then takes its
            // place in the visible area.
            views.setViewVisibility(R.id.moon_phase_icon, GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

            MoonPhaseIconWidgetR.applyWeatherTapIntent(context, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MoonPhaseIconWidget", "Moon Phase Icon Widget R " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MoonPhaseIconWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Same steps as the R variant on the moon_phase_icon_widget layout. The tap comes from
     * MoonPhaseIconWidget.bindWeatherTapIntent.
     */
    private void refreshMoonPhaseIconWidget() {
        final int RC_MOON_PHASE_ICON_WIDGET_UPDATE_CONFIG = MoonPhaseIconWidget.NO_FLAGS;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.moon_phase_icon_widget);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.moon_phase_icon, GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

            MoonPhaseIconWidget.bindWeatherTapIntent(context, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            // Uses the same log tag as the R variant; the widget name in the message is what tells
            // the two apart.
            Log.d("MoonPhaseIconWidget", "Moon Phase Icon Widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MoonPhaseIconWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Month Progress R: the tap intent is built right here rather than by the widget class. It
     * opens WidgetConfigureActivity in reconfigure mode and carries a calendar intent as its
     * single_tap_action.
     */
    private void refreshMonthProgressWidgetR() {
        final var RC_MONTH_UPDATE_CONFIG = MonthProgressWidgetR.receiver;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.month_progress_widget_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // The progress bar and all three texts are removed. The hint view in this layout is
            // battery_hint_text.
            views.setViewVisibility(R.id.progressBar, GONE);
            views.setViewVisibility(R.id.month_text, GONE);
            views.setViewVisibility(R.id.percentage_day, GONE);
            views.setViewVisibility(R.id.remaining_days_text, GONE);

            views.setViewVisibility(R.id.battery_hint_text, VISIBLE);

            // The explicit component points the tap at WidgetConfigureActivity. The widget id
            // extra uses the standard AppWidgetManager key, so that activity can tell which widget
            // is being reconfigured.
            Intent calendarIntent = new Intent(context, WidgetConfigureActivity.class);
            calendarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            calendarIntent.putExtra("reconfigure", true);
            // An Intent is Parcelable, so the calendar intent from CalendarIntentHelper travels
            // inside this one as an extra under the key single_tap_action.
            calendarIntent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            // NEW_TASK lets the activity start from the widget host outside any task of this app.
            // CLEAR_TOP removes activities that sit above an existing WidgetConfigureActivity in
            // its task.
            calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
            // extras, so a stale reconfigure extra or tap action is replaced. Android 12 and later
            // requires an explicit mutability flag, and this code passes FLAG_MUTABLE.
            PendingIntent pi = WidgetTapIntents.getActivity(context, widgetId, calendarIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The tap is bound to containert, which is not among the views hidden above, so it can
            // still receive taps.
            views.setOnClickPendingIntent(R.id.containert, pi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MonthProgressWidgetR", "Month Progress R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MonthProgressWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Month Progress: builds on the same month_progress_widget_r layout and the same view ids as
     * the R variant, so a change to that layout affects both hints.
     */
    private void refreshMonthProgressWidget() {
        final var RC_MONTH_UPDATE_CONFIG = MonthProgressWidget.receiver;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.month_progress_widget_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.progressBar, GONE);
            views.setViewVisibility(R.id.month_text, GONE);
            views.setViewVisibility(R.id.percentage_day, GONE);
            views.setViewVisibility(R.id.remaining_days_text, GONE);

            views.setViewVisibility(R.id.battery_hint_text, VISIBLE);
            Intent calendarIntent = new Intent(context, WidgetConfigureActivity.class);
            calendarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            calendarIntent.putExtra("reconfigure", true);
            calendarIntent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = WidgetTapIntents.getActivity(context, widgetId, calendarIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.containert, pi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            // The log tag names the non-R widget, although the message text reads Month Progress
            // R.
            Log.d("MonthProgressWidget", "Month Progress R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MonthProgressWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Month Days Count R: hides main as well as the three texts and shows month_days_hint_text.
     * The tap intent is built here around a calendar single_tap_action.
     */
    private void refreshMonthDaysCountWidgetR() {
        final var RC_MONTH_DAYS_UPDATE_CONFIG = MonthDaysCountWidgetR.timeReceiver;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.month_days_count_widget_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // main is hidden along with its texts. The tap is therefore bound below to main_month,
            // a different id.
            views.setViewVisibility(R.id.main, GONE);
            views.setViewVisibility(R.id.remaining_days_text, GONE);
            views.setViewVisibility(R.id.remaining_text, GONE);
            views.setViewVisibility(R.id.month_text, GONE);

            views.setViewVisibility(R.id.month_days_hint_text, VISIBLE);

            Intent calendarIntent = new Intent(context, WidgetConfigureActivity.class);
            calendarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            calendarIntent.putExtra("reconfigure", true);
            // The nested calendar intent is created fresh on each refresh by CalendarIntentHelper
            // and stored under the key single_tap_action.
            calendarIntent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = WidgetTapIntents.getActivity(context, widgetId, calendarIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // main_month receives the PendingIntent. If that view sat inside the hidden main, it
            // would be hidden with it.
            views.setOnClickPendingIntent(R.id.main_month, pi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MonthDaysCountWidgetRTAG", "Month Days Count R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MonthDaysCountWidgetRTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Month Days Count: uses the same month_days_count_widget_r layout, hidden ids and tap target
     * as the R variant; only the log tag and message differ.
     */
    private void refreshMonthDaysCountWidget() {

        final var RC_MONTH_DAYS_UPDATE_CONFIG = MonthDaysCountWidget.timeReceiver;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            // Shares its layout with refreshMonthDaysCountWidgetR, so the ids hidden below must
            // exist there.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.month_days_count_widget_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.main, GONE);
            views.setViewVisibility(R.id.remaining_days_text, GONE);
            views.setViewVisibility(R.id.remaining_text, GONE);
            views.setViewVisibility(R.id.month_text, GONE);

            views.setViewVisibility(R.id.month_days_hint_text, VISIBLE);

            Intent calendarIntent = new Intent(context, WidgetConfigureActivity.class);
            calendarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            calendarIntent.putExtra("reconfigure", true);
            calendarIntent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = WidgetTapIntents.getActivity(context, widgetId, calendarIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.main_month, pi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MonthDaysCountWidgetTAG", "Month Days Count widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MonthDaysCountWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Mobile Data R: hides the icon and its background, shows the hint, and binds a reconfigure
     * tap whose single_tap_action opens the internet connectivity settings panel.
     */
    private void refreshMobileDataWidgetProviderR() {
        final var networkCallback = MobileDataWidgetProviderR.networkCallback;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_provider_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // icon_bg and mobile_data are both set to GONE, leaving the blurred background with
            // mobile_data_hint_text on top.
            views.setViewVisibility(R.id.icon_bg, GONE);
            views.setViewVisibility(R.id.mobile_data, GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            configIntent.putExtra("reconfigure", true);
            // Settings.Panel.ACTION_INTERNET_CONNECTIVITY is the system panel intent for
            // connectivity settings (API 29 and up). It is built without extras and passed as the
            // nested tap action.
            configIntent.putExtra("single_tap_action", new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent configPi = WidgetTapIntents.getActivity(context, widgetId, configIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The tap is bound to test_patan, the same target id the oval mobile data layout uses.
            views.setOnClickPendingIntent(R.id.test_patan, configPi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MobileDataWidgetProviderR", "MobileData Provider R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MobileDataWidgetProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Mobile Data square: the same hint as the R variant, but on a square layout sized through
     * IconSquare, whose side is also passed on to the configure screen.
     */
    private void refreshMobileDataWidgetSquare() {
        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_provider_sq);
            // Sizing is applied before the bitmap and visibility actions. RemoteViews replays
            // actions in the order they were added.
            IconSquare.apply(views, IconSquare.sideDp(context, widgetId));
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.icon_bg, GONE);
            views.setViewVisibility(R.id.mobile_data, GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            configIntent.putExtra("reconfigure", true);
            // sideDp is called a second time instead of reusing the value from the apply call, and
            // the result is put on the configure intent through IconSquare.putExtras.
            IconSquare.putExtras(configIntent, IconSquare.sideDp(context, widgetId));
            configIntent.putExtra("single_tap_action", new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent configPi = WidgetTapIntents.getActivity(context, widgetId, configIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The tap goes on square_box, the square container, rather than on test_patan as in
            // the R layout.
            views.setOnClickPendingIntent(R.id.square_box, configPi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            // The log tag and message are the same as in the R provider, so only the tag
            // MobileDataWidgetProvider sets this case apart from refreshMobileDataWidgetProviderR.
            Log.d("MobileDataWidgetProvider", "MobileData Provider R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MobileDataWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Mobile Data oval: hides data_icon and icon_bg and shows the hint. The tap opens the
     * configure screen with the connectivity panel as its single_tap_action.
     */
    private void refreshMobileDataWidgetOval() {
        final var RC_MOBILE_DATA_UPDATE_CONFIG = MobileDataWidgetOvalR.connectivityReceiver;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_oval_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // This layout names its icon data_icon, not mobile_data, so the hidden ids differ from
            // the rectangular variants.
            views.setViewVisibility(R.id.data_icon, GONE);
            views.setViewVisibility(R.id.icon_bg, GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent configPi = WidgetTapIntents.getActivity(context, widgetId, configIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Bound to test_patan, as in the R provider, with the same intent flags and
            // PendingIntent flags.
            views.setOnClickPendingIntent(R.id.test_patan, configPi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MobileDataWidgetOvalR", "MobileData R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MobileDataWidgetOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Message R: hides the whole widget_container and shows contact_hint_text. The hint itself
     * opens contact selection.
     */
    private void refreshMessageWidgetProviderR() {
        final int EMPTY_VIEW_ID = MessageWidgetProviderR.defaultValue;

        try {
            // This uses the five-argument overload of the blur helper, so no per-widget radius
            // from WidgetConfigureActivity is passed here.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.message_widget_provider_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }

            // Hiding the single container removes all message content at once, unlike the other
            // cases, which hide views one by one.
            views.setViewVisibility(R.id.widget_container, GONE);
            views.setViewVisibility(R.id.contact_hint_text, VISIBLE);

            // The PendingIntent goes on the hint text, not on a container. It comes from
            // MessageWidgetProviderR.createSelectContactPendingIntent.
            views.setOnClickPendingIntent(R.id.contact_hint_text,
                    MessageWidgetProviderR.createSelectContactPendingIntent(widgetId, context));
            // No success line is logged after this update. Only failures show up in the log for
            // this case.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);

        } catch (Exception e) {
            Log.e("MessageWidgetProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // A failure above is logged; the thread is still stopped here.
            workerThread.quitSafely();
        }
    }

    /**
     * Message: the same steps as the R variant on the message_widget_provider layout, blurred
     * without a per-widget radius. The tap opens contact selection through MessageWidgetProvider.
     */
    private void refreshMessageWidgetProvider() {
        final int EMPTY_VIEW_ID = MessageWidgetProvider.defaultValue;

        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.message_widget_provider);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }

            views.setViewVisibility(R.id.widget_container, GONE);
            views.setViewVisibility(R.id.contact_hint_text, VISIBLE);

            // Contact selection is bound to the hint text, and the PendingIntent is built by
            // MessageWidgetProvider from the widget id and context.
            views.setOnClickPendingIntent(R.id.contact_hint_text, MessageWidgetProvider.createSelectContactPendingIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
        } catch (Exception e) {
            Log.e("MessageWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Memory widget: hides bat_data and ram_value and shows battery_hint_text. The tap comes from
     * MemoryWidgetProgressR.buildInfoIntent.
     */
    private void refreshMemoryWidgetProgress() {
        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.memory_widget_progress_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // The hint id battery_hint_text is shared with the month progress layouts. Each layout
            // defines it separately.
            views.setViewVisibility(R.id.bat_data, GONE);
            views.setViewVisibility(R.id.ram_value, GONE);
            views.setViewVisibility(R.id.battery_hint_text, VISIBLE);

            // The tap is bound to widget_layout, the whole widget, so a tap anywhere on the widget
            // fires the intent from buildInfoIntent.
            views.setOnClickPendingIntent(R.id.widget_layout,
                    MemoryWidgetProgressR.buildInfoIntent(widgetId, context));

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("MemoryWidgetProgressRTAG", "Ram widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("MemoryWidgetProgressRTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Message name oval: the blur is taken without a radius, the contact and name views and the
     * icon background are hidden, and the hint text gets the tap from
     * MassageNameWidgetOvel.buildTapIntent.
     */
    private void refreshMessageNameWidgetOval() {
        try {
            // The five-argument blur overload is used, as in the message widgets, so the
            // configured per-widget radius plays no part here.
            Bitmap bg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.massage_name_widget_ovel);
            if (bg != null) {
                rv.setImageViewBitmap(R.id.background_image, bg);
            }

            // Both the contact view and the name text are removed before icon_bg. All three are
            // GONE, so only the hint remains over the background.
            rv.setViewVisibility(R.id.contect, GONE);
            rv.setViewVisibility(R.id.name_textview, GONE);

            rv.setViewVisibility(R.id.icon_bg, GONE);
            rv.setViewVisibility(R.id.massage_hint_text, VISIBLE);

            // The tap target is the hint text itself. Without this binding the hint would show but
            // do nothing when tapped.
            rv.setOnClickPendingIntent(R.id.massage_hint_text,
                    MassageNameWidgetOvel.buildTapIntent(widgetId, context));

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, rv);

        } catch (Exception ignored) {
            Log.e("MassageNameWidgetOvel", "showUpdateHint failed: " + ignored.getMessage(), ignored);
        } finally {
            // Exceptions are logged and swallowed; the thread is still stopped.
            workerThread.quitSafely();
        }
    }

    /**
     * Mail oval: the blur is taken without a radius, the mail icon, its text and the icon
     * background are hidden, and the hint gets the tap intent from MailOvalR.buildGmailTapIntent.
     */
    private void refreshMailOvalWidget() {
        final int MAIL_HINT_ID = MailOvalR.NONE;

        try {
            Bitmap bg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom);

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.mail_oval_r);
            if (bg != null) {
                rv.setImageViewBitmap(R.id.background_image, bg);
            }

            // mail_icon and gmail_text are the two content views of this layout. Hiding both
            // leaves room for mail_hint_text.
            rv.setViewVisibility(R.id.mail_icon, GONE);
            rv.setViewVisibility(R.id.gmail_text, GONE);

            rv.setViewVisibility(R.id.icon_bg, GONE);
            rv.setViewVisibility(R.id.mail_hint_text, VISIBLE);

            // The PendingIntent is built by MailOvalR from the widget id and context and is bound
            // only to the hint view.
            rv.setOnClickPendingIntent(R.id.mail_hint_text,
                    MailOvalR.buildGmailTapIntent(widgetId, context));

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, rv);
            Log.d("MailOvalR", "MailOvalR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("MailOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Location R: hides the icon and its background, shows location_hint_text, and builds a
     * reconfigure tap whose single_tap_action opens the location source settings.
     */
    private void refreshLocationWidgetR() {

        try {
            Bitmap bg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context,
                    blurLeft,
                    blurTop,
                    blurRight,
                    blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.location_widget_r);
            // The single-line null check has the same effect as the braced form in the other
            // cases: with no bitmap, no background action is added.
            if (bg != null) rv.setImageViewBitmap(R.id.background_image, bg);

            rv.setViewVisibility(R.id.icon_bg, GONE);
            rv.setViewVisibility(R.id.location_icon, GONE);
            rv.setViewVisibility(R.id.location_hint_text, VISIBLE);

            // ACTION_LOCATION_SOURCE_SETTINGS is the system screen for location settings. Here it
            // is only stored as an extra and is not started directly.
            Intent locSrc = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            Intent cfg = new Intent(context, WidgetConfigureActivity.class);
            cfg.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            cfg.putExtra("reconfigure", true);
            // The settings intent travels inside the configure intent, and WidgetConfigureActivity
            // receives it under the key single_tap_action.
            cfg.putExtra("single_tap_action", locSrc);
            cfg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pi = WidgetTapIntents.getActivity(
                    context,
                    widgetId,
                    cfg,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // test_patan is not hidden above, so it stays available to take the tap.
            rv.setOnClickPendingIntent(R.id.test_patan, pi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, rv);
            Log.d("LocationWidgetR", "Location R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("LocationWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Location square: the hint and location settings tap of the R variant, on the square layout,
     * with the IconSquare side applied to the views and copied into the configure extras.
     */
    private void refreshLocationWidgetSquare() {
        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.location_widget_sq);
            // Square sizing is set before the background bitmap, matching the order used for the
            // mobile data square.
            IconSquare.apply(views, IconSquare.sideDp(context, widgetId));
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.icon_bg, GONE);
            views.setViewVisibility(R.id.location_icon, GONE);
            views.setViewVisibility(R.id.location_hint_text, VISIBLE);

            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            configIntent.putExtra("reconfigure", true);
            // The side value is looked up again through IconSquare.sideDp and added before
            // single_tap_action. The order of extras does not matter to an Intent.
            IconSquare.putExtras(configIntent, IconSquare.sideDp(context, widgetId));
            configIntent.putExtra("single_tap_action", settingsIntent);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent configPi = WidgetTapIntents.getActivity(context, widgetId, configIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // As in the mobile data square, the tap goes on square_box.
            views.setOnClickPendingIntent(R.id.square_box, configPi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("LocationWidget", "Location R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("LocationWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Location oval R: hides location_icon and icon_bg and shows mobile_data_hint_text, the hint
     * id this layout uses. The tap leads to the configure screen with location settings as its
     * single_tap_action.
     */
    private void refreshLocationWidgetOvalR() {
        final var locationReceiver = LocationOvalR.locationReceiver;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.location_oval_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.location_icon, GONE);
            views.setViewVisibility(R.id.icon_bg, GONE);
            // The oval layout reuses the mobile_data_hint_text id for its hint rather than
            // location_hint_text.
            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", settingsIntent);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent configPi = WidgetTapIntents.getActivity(context, widgetId, configIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The PendingIntent is built with the same flags as the other inline cases and bound
            // to test_patan.
            views.setOnClickPendingIntent(R.id.test_patan, configPi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("LocationOvalR", "Location R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("LocationOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Location and Weather R: hides the weather icon, city, condition and temperature, and shows
     * the hint. The tap comes from Weather3DayForecastWidget.setTapIntent.
     */
    private void refreshLocationAndWeatherWidgetR() {
        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // The same four ids are hidden in every location and weather case, so each of those
            // layouts must define them.
            views.setViewVisibility(R.id.weathericon, GONE);
            views.setViewVisibility(R.id.city_name, GONE);
            views.setViewVisibility(R.id.condition_feel, GONE);
            views.setViewVisibility(R.id.temperature, GONE);

            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);
            // The tap is set by Weather3DayForecastWidget.setTapIntent. The log tag below,
            // Weather3dayForecast, is shared with refreshLocationAndWeatherWidget.
            Weather3DayForecastWidget.setTapIntent(context, views, widgetId);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("Weather3dayForecast", "Location And Weather Widget R " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("Weather3dayForecast", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Location and Weather 2 R: the four weather views are hidden on the
     * location_and_weather_widget2_r layout, and LocationAndWeatherWidget2R.attachTapIntent binds
     * the tap.
     */
    private void refreshLocationAndWeatherWidget2R() {
        final int RC_WEATHER_UPDATE_CONFIG = LocationAndWeatherWidget2R.NO_FLAGS;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget2_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.weathericon, GONE);
            views.setViewVisibility(R.id.city_name, GONE);
            views.setViewVisibility(R.id.condition_feel, GONE);
            views.setViewVisibility(R.id.temperature, GONE);

            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);
            // The tap binding is delegated to LocationAndWeatherWidget2R, which receives the views
            // before they are sent.
            LocationAndWeatherWidget2R.attachTapIntent(context, views, widgetId);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("LocationAndWeatherWidget2R", "Location And Weather Widget R " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("LocationAndWeatherWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Location and Weather 2 plain: the same four hidden views and hint as the R variant, on the
     * location_and_weather_widget2_plain layout, with LocationAndWeatherWidget2.attachTapAction
     * binding the tap.
     */
    private void refreshLocationAndWeatherWidget2Plain() {
        final int RC_WEATHER_UPDATE_CONFIG = LocationAndWeatherWidget2.NONE;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            // The layout is location_and_weather_widget2_plain, which is the only difference in
            // inflation from the R variant.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.location_and_weather_widget2_plain);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.weathericon, GONE);
            views.setViewVisibility(R.id.city_name, GONE);
            views.setViewVisibility(R.id.condition_feel, GONE);
            views.setViewVisibility(R.id.temperature, GONE);

            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);
            LocationAndWeatherWidget2.attachTapAction(context, views, widgetId);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            // The message says Widget R even in this plain case. Only the tag
            // LocationAndWeatherWidget2 identifies which method logged it.
            Log.d("LocationAndWeatherWidget2", "Location And Weather Widget R " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("LocationAndWeatherWidget2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Location and Weather: uses the location_and_weather_widget_r layout, like
     * refreshLocationAndWeatherWidgetR, but binds the tap through
     * WeatherWidgetProvider3.bindTapIntent.
     */
    private void refreshLocationAndWeatherWidget() {
        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            // This is the same layout resource as in the R case, so both methods hide and show the
            // same view ids.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            views.setViewVisibility(R.id.weathericon, GONE);
            views.setViewVisibility(R.id.city_name, GONE);
            views.setViewVisibility(R.id.condition_feel, GONE);
            views.setViewVisibility(R.id.temperature, GONE);

            views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);
            // This is the one step that differs from refreshLocationAndWeatherWidgetR: the tap is
            // bound by WeatherWidgetProvider3 instead of Weather3DayForecastWidget.
            WeatherWidgetProvider3.bindTapIntent(context, views, widgetId);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("Weather3dayForecast", "Location And Weather Widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("Weather3dayForecast", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Jokes R: the blur is taken without a radius, the jokes view is hidden, and quotes_hint_text
     * is shown. The hint gets a reconfigure intent from JokesWidgetR.
     */
    private void refreshJokesWidgetR() {
        try {
            // The five-argument overload is used, so no per-widget radius is looked up in this
            // case.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.jokes_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }

            views.setViewVisibility(R.id.jokes, GONE);
            views.setViewVisibility(R.id.quotes_hint_text, VISIBLE);
            // The intent returned by JokesWidgetR.createReconfigureIntent is bound to the hint
            // text itself.
            views.setOnClickPendingIntent(R.id.quotes_hint_text, JokesWidgetR.createReconfigureIntent(widgetId, context));

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("JokesWidgetR", "JokesWidgetR widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("JokesWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Jokes: the same steps on the same jokes_widget_r layout as the R variant. The tap intent
     * comes from JokesWidget.createReconfigureIntent instead.
     */
    private void refreshJokesWidget() {
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom);

            // The layout is shared with refreshJokesWidgetR, so the jokes and quotes_hint_text ids
            // serve both cases.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.jokes_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }

            views.setViewVisibility(R.id.jokes, GONE);
            views.setViewVisibility(R.id.quotes_hint_text, VISIBLE);
            // This is the one step that differs from refreshJokesWidgetR: JokesWidget, not
            // JokesWidgetR, creates the PendingIntent.
            views.setOnClickPendingIntent(R.id.quotes_hint_text,
                    JokesWidget.createReconfigureIntent(widgetId, context));

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("JokesWidget", "JokesWidget widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("JokesWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hours Count R: hides main and its three texts, shows hours_hint_text, and builds a
     * reconfigure tap whose single_tap_action is a clock intent.
     */
    private void refreshHoursCountWidgetR() {
        final var HOURS_UPDATE_CONFIG = HoursCountWidgetR.timeTickReceiver;

        try {
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    context, blurLeft, blurTop, blurRight, blurBottom,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, context));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hours_count_widget_r);
            if (blurredBitmap != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            }

            // main and its remaining-hours, remaining and days texts are all set to GONE. The tap
            // target below is a different view, main_hours.
            views.setViewVisibility(R.id.main, GONE);
            views.setViewVisibility(R.id.remaining_hours_text, GONE);
            views.setViewVisibility(R.id.remaining_text, GONE);
            views.setViewVisibility(R.id.days_text, GONE);

            views.setViewVisibility(R.id.hours_hint_text, VISIBLE);

            Intent clockIntent = new Intent(context, WidgetConfigureActivity.class);
            clockIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            clockIntent.putExtra("reconfigure", true);
            // ClockIntentHelper supplies the nested intent in the same way CalendarIntentHelper
            // does for the month widgets, and it is stored under the same single_tap_action key.
            clockIntent.putExtra("single_tap_action", ClockIntentHelper.getClockIntent(context));
            clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The flags match the other inline cases: a mutable PendingIntent whose extras replace
            // those of any matching earlier one.
            PendingIntent pi = WidgetTapIntents.getActivity(context, widgetId, clockIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The tap is bound to main_hours, not to the hidden main.
            views.setOnClickPendingIntent(R.id.main_hours, pi);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
            Log.d("HoursCountWidgetRTAG", "Hours Count R widget " + widgetId + ": update hint shown");

        } catch (Exception e) {
            Log.e("HoursCountWidgetRTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stopping the thread is the last step of this case too. Whichever case run chose, the
            // worker thread ends once its due messages are handled.
            workerThread.quitSafely();
        }
    }
}
