/*
 * Puts a home-screen widget into a hint state. A RemoteViews layout has its data views hidden and
 * a hint text shown, a blurred slice of the wallpaper is set as the background, and a tap action
 * is bound. An instance holds one widget id, a rectangle, an integer kind and a HandlerThread, and
 * run() switches on the kind. Kinds 0 to 8 and every unlisted value are built inline; kinds 9 to
 * 28 are passed to private helpers. Each branch blurs, inflates, sets visibilities, binds a click,
 * pushes the views through WidgetCaptureUpdates.update and logs. Each branch then calls quitSafely
 * on the thread in a finally block, whether the update succeeded or threw.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.creative.StopWatchWidget;
import com.renroza.liquidglass.widgets.componants.creative.StopWatchWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.StorageWidgetProgressR;
import com.renroza.liquidglass.widgets.componants.creative.TelegramChatOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.TimeWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.StyleNoteWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system.VibrateWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.TorchOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VibrateWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetHorizontal;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotas2R;
import com.renroza.liquidglass.widgets.componants.tap_counter.TapQuotasR;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider;
import com.renroza.liquidglass.widgets.componants.weather.SunTimesProvider2;
import com.renroza.liquidglass.widgets.componants.weather.ThreeDayWeatherWidget;
import com.renroza.liquidglass.widgets.componants.weather.UVWidget;
import com.renroza.liquidglass.widgets.componants.weather.VisibilityWidget;
import com.renroza.liquidglass.widgets.componants.weather_res.SunTimesProvider2R;
import com.renroza.liquidglass.widgets.componants.weather_res.SunTimesProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunriseOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.SunsetOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.ThreeDayWeatherWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.UVWidgetR;
import com.renroza.liquidglass.widgets.componants.weather_res.VisibilityWidgetR;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.TorchChecker;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the "update hint" state of a widget, chosen by widget kind, on a blurred
 * wallpaper background and then quits the worker thread.
 */
public final class WidgetHintUpdater implements Runnable {
    /**
     * Picks the branch in run(). The values 0 through 28 each have their own case, and any other
     * value, negative or above 28, falls to the default horizontal volume hint. Example: 20
     * reaches showTimeWidgetOvalRHint, 9 reaches showSunTimesProvider2RHint, and 29 or -1 both
     * build the VolumeWidgetHorizontal hint.
     */
    public final int widgetKind;
    /**
     * Supplies the package name for every RemoteViews and the source of
     * AppWidgetManager.getInstance. It is also the argument passed to the blur, radius and intent
     * helpers.
     */
    public final Context context;
    /**
     * Together with top, right and bottom, this value is only ever handed on as the rectangle for
     * WallpaperBlurHelper.getBlurredWallpaperFromConfig. No code here compares the four edges or
     * checks their order.
     */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    /**
     * Names the placed widget that receives the update. The same id is the key for the blur radius
     * lookup, the argument to every intent helper, the appWidgetId extra on each inline configure
     * intent, and part of each log message.
     */
    public final int appWidgetId;
    /**
     * Supplied by the caller but stopped here: every path through run() ends in
     * workerThread.quitSafely() inside a finally block. After one run() returns, this thread's
     * looper has been asked to stop.
     */
    public final HandlerThread workerThread;

    /**
     * Fixes the kind at 20, so run() always takes the TimeWidgetOvalR branch. Here the
     * HandlerThread is the last parameter, while the other constructor puts it before the kind. A
     * call with an int after the thread therefore reaches the other constructor, and that int
     * becomes the kind.
     */
    public WidgetHintUpdater(Context context, int left, int top, int right, int bottom, int appWidgetId, int unused, HandlerThread workerThread) {
        this.widgetKind = 20;
        this.context = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.appWidgetId = appWidgetId;
        this.workerThread = workerThread;
    }

    /**
     * General form, where the caller chooses the kind. No range check happens here: a value
     * outside 0 to 28 is stored as given and later routed to the default branch of run().
     */
    public WidgetHintUpdater(Context context, int left, int top, int right, int bottom, int appWidgetId, HandlerThread workerThread, int widgetKind) {
        this.widgetKind = widgetKind;
        this.context = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.appWidgetId = appWidgetId;
        this.workerThread = workerThread;
    }

    /**
     * Hint for kind 9 on sun_times_provider2_r. It blurs the wallpaper with the widget's own
     * radius, hides the progress, divider, period, label and time views, shows the mobile-data
     * hint, and lets SunTimesProvider2R bind the tap. Failures are logged under the
     * SunTimesProvider2R tag, and the thread is quit either way.
     */
    private final void showSunTimesProvider2RHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int[] sunProgressFrames = SunTimesProvider2R.sunProgressFrames;
        try {
            // The radius is looked up per widget id before the blur runs. If the lookup or the
            // blur throws, control jumps straight to the catch, so no update is sent from this run
            // and only the log records it.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            // A fresh RemoteViews holds nothing but the actions recorded below on top of the
            // layout's XML. None of the widget's previous content is carried in this object.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sun_times_provider2_r);
            // A null bitmap is not treated as an error. The background_image view is left as the
            // layout declares it, and the rest of the hint is still built and sent.
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The views are GONE, not INVISIBLE, so they take no space.
            views.setViewVisibility(R.id.sun_progress, View.GONE);
            views.setViewVisibility(R.id.center_line, View.GONE);
            views.setViewVisibility(R.id.day_period_text, View.GONE);
            views.setViewVisibility(R.id.sunrise_text, View.GONE);
            views.setViewVisibility(R.id.sunset_text, View.GONE);
            views.setViewVisibility(R.id.sunrise_time1, View.GONE);
            views.setViewVisibility(R.id.sunset_time1, View.GONE);
            int unused = 0 << 0;
            // The hint is switched to VISIBLE explicitly rather than relying on the layout's
            // default for that view.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // SunTimesProvider2R owns the click binding, so which view is tappable and where a tap
            // leads are decided there, not in this class.
            SunTimesProvider2R.bindTapIntent(context, views, appWidgetId);
            // This runs only after every visibility and click action has been recorded on views.
            // Any throw before this point skips it, so a half-built hint is never sent.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("SunTimesProvider2R", "Sun Times Provider 2R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            // The catch is for Exception, not Throwable, so an Error such as OutOfMemoryError from
            // the bitmap work propagates out of run(). The finally below still executes first.
            Log.e("SunTimesProvider2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // quitSafely lets messages already due on the thread's looper be handled and drops
            // those scheduled for later. Anything posted to this thread for a future time is lost
            // once this line runs.
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 10 on sun_times_provider_r. It hides both sun icons, both labels and both
     * times, shows the mobile-data hint and lets SunTimesProviderR bind the tap. Kind 7 in run()
     * builds the same layout with the same six views hidden and differs only in calling
     * SunTimesProvider.setTapIntent.
     */
    private final void showSunTimesProviderRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int zero = SunTimesProviderR.ZERO;
        try {
            // Uses the per-widget radius overload, like the other sun, weather, torch, vibrate and
            // stopwatch hints.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sun_times_provider_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Six views are hidden in total: the two icons, the two labels and the two times. Any
            // other view in the layout keeps its XML visibility.
            views.setViewVisibility(R.id.sunrise_icon1, View.GONE);
            views.setViewVisibility(R.id.sunset_icon1, View.GONE);
            views.setViewVisibility(R.id.sunrise_text, View.GONE);
            views.setViewVisibility(R.id.sunset_text, View.GONE);
            views.setViewVisibility(R.id.sunrise_time1, View.GONE);
            views.setViewVisibility(R.id.sunset_time1, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The click target and destination come from SunTimesProviderR for this widget id.
            SunTimesProviderR.bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            // Same tag and message text as kind 7, so logcat lines from the two kinds differ only
            // in the widget id.
            Log.d("SunTimesProvider", "Sun Times Provider R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SunTimesProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 11 on the sunrise oval layout. It hides the icon, time and label, shows the
     * mobile-data hint, and binds the tap through SunriseOvalR.setTapIntent. Kind 12 has the same
     * shape with the sunset layout and views.
     */
    private final void showSunriseOvalRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultValue = SunriseOvalR.DEFAULT_VALUE;
        try {
            // Blur strength comes from the radius stored for this widget id.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sunrise_oval_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Three views are hidden here, one fewer pair than the two-sided sun-times layouts,
            // since this layout covers only sunrise.
            views.setViewVisibility(R.id.sunrise_icon, View.GONE);
            views.setViewVisibility(R.id.sunrise_time1, View.GONE);
            views.setViewVisibility(R.id.sunrise_text, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The tap binding is delegated to SunriseOvalR, which receives the same views object
            // and id.
            SunriseOvalR.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("SunriseOvalR", "Sunrise Oval R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SunriseOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 12. It mirrors kind 11 on sunset_oval_r, hiding the sunset icon, time and
     * label and binding the tap through SunsetOvalR.setTapIntent.
     */
    private final void showSunsetOvalRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultValue = SunsetOvalR.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sunset_oval_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // These are the sunset counterparts of the three views kind 11 hides.
            views.setViewVisibility(R.id.sunset_icon, View.GONE);
            views.setViewVisibility(R.id.sunset_time1, View.GONE);
            views.setViewVisibility(R.id.sunset_text, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // SunsetOvalR decides the click target on this views object.
            SunsetOvalR.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("SunsetOvalR", "Sunset Oval R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SunsetOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 13 on the tap_quotas layout. The blur here uses the overload without a radius,
     * so the radius stored for this widget is not consulted. The same holds for kinds 14 to 17 and
     * 20, and for the inline kinds 0, 1, 5, 6 and the default.
     */
    private final void showTapQuotasHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        TimeTickReceiver timeReceiver = TapQuotas.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom
            );
            // Kind 16 inflates this same layout, so changes to tap_quotas show up in both hints.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The quote text and the background_image_improve view are both hidden, leaving the
            // blurred image and the hint text among these views.
            views.setViewVisibility(R.id.quotes, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
            // In this update, only the hint text view receives a click action. Its PendingIntent
            // comes from TapQuotas.createConfigureIntent for this id.
            views.setOnClickPendingIntent(R.id.quotes_hint_text, TapQuotas.createConfigureIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("TapQuotas", "TapQuotas widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("TapQuotas", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 14 on tap_quotas2. It follows the same steps as kind 13, but the PendingIntent
     * comes from TapQuotas2.createReconfigureIntent.
     */
    private final void showTapQuotas2Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        TimeTickReceiver timeReceiver = TapQuotas2.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom
            );
            // Kind 15 reuses this layout, so both kinds depend on quotes, background_image_improve
            // and quotes_hint_text existing in it.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas2);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            views.setViewVisibility(R.id.quotes, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
            // The click goes on quotes_hint_text and nowhere else in this update.
            views.setOnClickPendingIntent(R.id.quotes_hint_text, TapQuotas2.createReconfigureIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("TapQuotas2", "TapQuotas2 widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("TapQuotas2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 15. It builds exactly what kind 14 builds on tap_quotas2, except the
     * PendingIntent comes from TapQuotas2R and the log tag is TapQuotas2R.
     */
    private final void showTapQuotas2RHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        TimeTickReceiver timeReceiver = TapQuotas2R.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom
            );
            // This is the same layout resource as kind 14, not a separate _r variant.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas2);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            views.setViewVisibility(R.id.quotes, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
            // TapQuotas2R supplies the reconfigure PendingIntent for this widget id.
            views.setOnClickPendingIntent(R.id.quotes_hint_text, TapQuotas2R.createReconfigureIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("TapQuotas2R", "TapQuotas2R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("TapQuotas2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 16. It is identical in shape to kind 13 on the same tap_quotas layout; only
     * TapQuotasR.createConfigureIntent and the log tag differ.
     */
    private final void showTapQuotasRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        TimeTickReceiver timeReceiver = TapQuotasR.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom
            );
            // Shared with kind 13.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            views.setViewVisibility(R.id.quotes, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
            // Only the hint text receives the configure PendingIntent.
            views.setOnClickPendingIntent(R.id.quotes_hint_text, TapQuotasR.createConfigureIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("TapQuotasR", "TapQuotasR widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("TapQuotasR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 17 on telegram_chat_oval_widget_r. It hides the icon, name and icon
     * background, shows telegram_hint_text and binds the configure PendingIntent from
     * TelegramChatOvalWidgetR onto it. The blur uses no per-widget radius.
     */
    private final void showTelegramChatOvalWidgetRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultValue = TelegramChatOvalWidgetR.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.telegram_chat_oval_widget_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // All three visible pieces of the oval's normal content are hidden so the hint text
            // stands alone over the background.
            views.setViewVisibility(R.id.telegram_icon, View.GONE);
            views.setViewVisibility(R.id.name_textview, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.telegram_hint_text, View.VISIBLE);
            // The tap is attached to the hint text itself, matching the tap-quota hints rather
            // than the oval hints that use test_patan.
            views.setOnClickPendingIntent(R.id.telegram_hint_text, TelegramChatOvalWidgetR.createConfigureIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
        } catch (Exception e) {
            Log.e("TelegramChatOvalWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Failures in this method are logged; success leaves no log entry. The thread is still
            // quit.
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 18, built on three_day_weather_widget_r, the layout kind 19 also uses. No view
     * is hidden here; the mobile-data hint is shown and every forecast view stays as the layout
     * declares it.
     */
    private final void showThreeDayWeatherHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int zero = ThreeDayWeatherWidget.ZERO;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            // This is the _r layout, the same resource kind 19 inflates.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.three_day_weather_widget_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // This is the only visibility change in this branch, unlike the sun and UV hints,
            // which also hide their data views.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // ThreeDayWeatherWidget.setClickIntent binds the tap. Kind 19 calls
            // ThreeDayWeatherWidgetR.bindTapIntent instead, and that is the only difference
            // between the two builds.
            ThreeDayWeatherWidget.setClickIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            // Tag and message are identical to kind 19, so only the widget id separates their log
            // lines.
            Log.d("WeatherWidgetProvider", "Weather Big L3 " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 19: the per-widget radius blur, three_day_weather_widget_r, the mobile-data
     * hint made visible, and the tap bound by ThreeDayWeatherWidgetR.
     */
    private final void showThreeDayWeatherRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultValue = ThreeDayWeatherWidgetR.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.three_day_weather_widget_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // As in kind 18, nothing else is hidden, so the forecast views are left as the layout
            // declares them.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            ThreeDayWeatherWidgetR.bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherWidgetProvider", "Weather Big L3 " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 20, the kind the first constructor always chooses. It blurs without the radius
     * lookup, hides timeDisplay, shows the hint and binds the tap to widget_layout rather than to
     * the hint text.
     */
    private final void showTimeWidgetOvalRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        TimeTickReceiver timeReceiver = TimeWidgetOvalR.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.time_widget_oval_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // timeDisplay is the only view hidden before the hint is shown.
            views.setViewVisibility(R.id.timeDisplay, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The PendingIntent from TimeWidgetOvalR.createTapIntent goes on widget_layout, so a
            // tap on that view, not just on the hint, triggers it.
            views.setOnClickPendingIntent(R.id.widget_layout, TimeWidgetOvalR.createTapIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("TimeWidgetOvalR", "AnalogTime widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("TimeWidgetOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 21 on torch_oval_r. It hides the torch icon and its background and shows the
     * hint. Unlike most kinds, it builds the configure intent inline, sending
     * WidgetConfigureActivity this id and reconfigure=true.
     */
    private final void showTorchOvalRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        TorchChecker torchChecker = TorchOvalR.objTorchChecker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.torch_oval_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            views.setViewVisibility(R.id.torch_icon, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            int unused = 0 >> 0;
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The intent names WidgetConfigureActivity by class, so it targets that component in
            // this package directly.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            // The key string equals the value of AppWidgetManager.EXTRA_APPWIDGET_ID, so code that
            // reads that constant gets this widget's id.
            intent.putExtra("appWidgetId", appWidgetId);
            // A boolean extra set to true that travels next to the id.
            intent.putExtra("reconfigure", true);
            // The configure screen starts in a task of its
            // own, and if an instance of it already runs there, the activities above it are
            // cleared instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The click target is test_patan. The same flags and appWidgetId go to
            // WidgetTapIntents.getActivity in every inline configure intent in this class.
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            // This is reached only if building the PendingIntent above did not throw.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("TorchOvalR", "Torch R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("TorchOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 22 on u_v_widget_r, the layout kind 23 also uses. It hides the UV label,
     * status, value and progressBar, shows the mobile-data hint and lets UVWidget.bindTapIntent
     * bind the tap.
     */
    private final void showUVWidgetHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultIndex = UVWidget.DEFAULT_INDEX;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            // The same resource as kind 23, so the four hidden ids must be the same for both.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Four views are hidden, including the progressBar, so the gauge disappears along with
            // its text.
            views.setViewVisibility(R.id.uv_text, View.GONE);
            views.setViewVisibility(R.id.uv_status, View.GONE);
            views.setViewVisibility(R.id.uv_value, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The tap binder here is UVWidget's; kind 23 uses UVWidgetR.bindWeatherClick on the
            // same layout.
            UVWidget.bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("UVWidget", "UV Widget R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("UVWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 23. It repeats kind 22 step for step, with UVWidgetR.bindWeatherClick
     * supplying the tap and the log tag set to UVWidgetR.
     */
    private final void showUVWidgetRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int zero = UVWidgetR.ZERO;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // These are the same four views hidden in kind 22.
            views.setViewVisibility(R.id.uv_text, View.GONE);
            views.setViewVisibility(R.id.uv_status, View.GONE);
            views.setViewVisibility(R.id.uv_value, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // UVWidgetR decides the click target and destination.
            UVWidgetR.bindWeatherClick(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("UVWidgetR", "UV Widget R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("UVWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 24 on vibrate_oval_r. It hides the vibrate icon and its background, shows the
     * hint, and builds the same inline configure intent as kind 21, bound to test_patan.
     */
    private final void showVibrateOvalRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        SettingsObserver ringerObserver = VibrateOvalR.ringerObserver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vibrate_oval_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Both the icon and its backing shape are hidden, as in the torch oval.
            views.setViewVisibility(R.id.vibrate_icon, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // This configure intent has the same content as kind 21's: the class target, the id,
            // reconfigure=true and the same flags.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("reconfigure", true);
            // The flags are set on the inner intent, so they apply when the PendingIntent starts
            // the activity, not when it is created.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This is the same click target and PendingIntent flags as kind 21.
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("VibrateOvalLog", "Vibrate R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("VibrateOvalLog", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 25 on vibrate_widget_sq, the square variant. It sizes the layout with
     * IconSquare first, hides the icon views, and shows vibrate_hint_text. Its configure intent
     * carries the square side and a nested toggle intent, and the click is bound on square_box.
     */
    private final void showVibrateWidgetHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        SettingsObserver ringerObserver = VibrateWidget.ringerObserver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            // This is the square layout; kind 26 uses vibrate_widget_r and skips the IconSquare
            // steps.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vibrate_widget_sq);
            // The side length is looked up from the widget id. It is looked up again below for the
            // configure extras, so the layout and the extras come from two separate sideDp calls.
            IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId));
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The icon background and the icon view are hidden, matching kind 26.
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.vibrate_icon_view, View.GONE);
            views.setViewVisibility(R.id.vibrate_hint_text, View.VISIBLE);
            // The toggle intent names VibrateWidget as its component with the action
            // TOGGLE_VIBRATE. It is not sent here; it is only nested into the configure intent.
            Intent toggleIntent = new Intent(context, VibrateWidget.class).setAction("TOGGLE_VIBRATE");
            Intent configureIntent = new Intent(context, WidgetConfigureActivity.class);
            configureIntent.putExtra("appWidgetId", appWidgetId);
            configureIntent.putExtra("reconfigure", true);
            // Only this kind adds IconSquare extras to its configure intent; kind 26 builds the
            // same intent without them.
            IconSquare.putExtras(configureIntent, IconSquare.sideDp(context, appWidgetId));
            // Intent is Parcelable, so the whole toggle intent is stored inside configureIntent
            // under single_tap_action, where the started activity can read it back.
            configureIntent.putExtra("single_tap_action", toggleIntent);
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Unlike kinds 21, 24 and 26, which use test_patan, this click is attached to
            // square_box.
            views.setOnClickPendingIntent(R.id.square_box, WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("VibrateWidgetLog", "Vibrate R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("VibrateWidgetLog", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 26 on vibrate_widget_r. It hides the icon views and shows vibrate_hint_text.
     * Its configure intent nests a TOGGLE_VIBRATE intent for VibrateWidgetR and is bound to
     * test_patan, without the IconSquare sizing kind 25 applies.
     */
    private final void showVibrateWidgetRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        SettingsObserver ringerObserver = VibrateWidgetR.ringerObserver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vibrate_widget_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.vibrate_icon_view, View.GONE);
            views.setViewVisibility(R.id.vibrate_hint_text, View.VISIBLE);
            // The nested toggle targets VibrateWidgetR here, not VibrateWidget as in kind 25.
            Intent toggleIntent = new Intent(context, VibrateWidgetR.class).setAction("TOGGLE_VIBRATE");
            Intent configureIntent = new Intent(context, WidgetConfigureActivity.class);
            configureIntent.putExtra("appWidgetId", appWidgetId);
            configureIntent.putExtra("reconfigure", true);
            // The toggle intent rides inside the configure intent as a Parcelable extra, exactly
            // as in kind 25.
            configureIntent.putExtra("single_tap_action", toggleIntent);
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The click is bound on test_patan with the same flag set as the torch and vibrate
            // oval hints.
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("VibrateWidgetRLog", "Vibrate R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("VibrateWidgetRLog", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 27 on visibility_widget_r, the layout kind 28 also uses. It hides the title,
     * value and status, shows the mobile-data hint, and lets VisibilityWidget.bindTapIntent bind
     * the tap.
     */
    private final void showVisibilityWidgetHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultValue = VisibilityWidget.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // These three views make up the normal reading, so hiding them leaves the hint over
            // the blurred background.
            views.setViewVisibility(R.id.visibility_title, View.GONE);
            views.setViewVisibility(R.id.visibility_value, View.GONE);
            views.setViewVisibility(R.id.visibility_status, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // Kind 28 uses VisibilityWidgetR.applyTapIntent on the same layout instead.
            VisibilityWidget.bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("VisibilityWidget", "Visibility Widget R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("VisibilityWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Hint for kind 28. It mirrors kind 27 on the same layout, with
     * VisibilityWidgetR.applyTapIntent supplying the tap.
     */
    private final void showVisibilityWidgetRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int appWidgetId = this.appWidgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultState = VisibilityWidgetR.DEFAULT_STATE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                context,
                left,
                top,
                right,
                bottom,
                WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context)
            );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_r);
            if (blurredWallpaperFromConfig != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // These are the same three views hidden in kind 27.
            views.setViewVisibility(R.id.visibility_title, View.GONE);
            views.setViewVisibility(R.id.visibility_value, View.GONE);
            views.setViewVisibility(R.id.visibility_status, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            VisibilityWidgetR.applyTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            // Kinds 27 and 28 share both the tag and the message text; only the id tells them
            // apart in the log.
            Log.d("VisibilityWidget", "Visibility Widget R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("VisibilityWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Dispatches on widgetKind. Kinds 0 to 8 and the default are written inline here, and 9 to 28
     * call the helpers above. Each case returns right after its work, so no case falls through,
     * and each ends its work with quitSafely on the worker thread.
     */
    @Override
    public final void run() {
        int widgetKind = this.widgetKind;
        int bottom = this.bottom;
        int right = this.right;
        int top = this.top;
        int left = this.left;
        Context context = this.context;
        HandlerThread workerThread = this.workerThread;
        int appWidgetId = this.appWidgetId;
        switch (widgetKind) {
            // Kind 0, the mini step counter. It blurs without a radius and leaves every visibility
            // change to StepCounterWidgetMiniR.showHintText, then binds the settings PendingIntent
            // on mini_step_hint_text.
            case 0: {
                int defaultValue = StepCounterWidgetMiniR.defaultValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget_mini_r);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // No setViewVisibility call appears in this branch; which views hide and which
                    // show is decided inside showHintText.
                    StepCounterWidgetMiniR.showHintText(views);
                    // The click target is the mini hint text, so the hint view needs to exist in
                    // step_counter_widget_mini_r for the tap to register.
                    views.setOnClickPendingIntent(R.id.mini_step_hint_text, StepCounterWidgetMiniR.createSettingsTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
                    Log.d("StepCounterOval", "StepCounterWidgetMiniR widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("StepCounterOval", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Kind 1, the full step counter. The steps match kind 0 but use the
            // step_counter_widget_r layout, StepCounterWidgetR.hideStepViews and
            // createSettingsIntent, with the click bound on step_hint_text.
            case 1: {
                int defaultIndex = StepCounterWidgetR.defaultIndex;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // Visibility changes are delegated to hideStepViews; this branch sets none
                    // itself.
                    StepCounterWidgetR.hideStepViews(views);
                    views.setOnClickPendingIntent(R.id.step_hint_text, StepCounterWidgetR.createSettingsIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
                    Log.d("StepCounterWidgetR", "StepCounterWidgetR widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("StepCounterWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Kind 2, the stopwatch. Kind 3 builds the same stop_watch_widget_r hint with the same
            // three views hidden; the two differ only in the class that supplies the tap
            // PendingIntent and in the log tag.
            case 2: {
                Context blockContext = this.context;
                int blockLeft = this.left;
                int blockTop = this.top;
                int blockRight = this.right;
                int blockBottom = this.bottom;
                Handler handler = StopWatchWidget.handler;
                try {
                    // The per-widget radius is used here, unlike kinds 0, 1, 5, 6 and the default.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                        blockContext,
                        blockLeft,
                        blockTop,
                        blockRight,
                        blockBottom,
                        WidgetConfigureActivity.getRadiusForWidget(appWidgetId, blockContext)
                    );
                    RemoteViews views = new RemoteViews(blockContext.getPackageName(), R.layout.stop_watch_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // The time and both buttons are hidden, so in this update the only click set
                    // is on the hint text.
                    views.setViewVisibility(R.id.stopwatch_time, View.GONE);
                    views.setViewVisibility(R.id.action_button, View.GONE);
                    views.setViewVisibility(R.id.reset_button, View.GONE);
                    views.setViewVisibility(R.id.stopwatch_hint_text, View.VISIBLE);
                    // StopWatchWidget.getTapIntent provides the PendingIntent; kind 3 calls
                    // StopWatchWidgetR.buildTapIntent instead.
                    views.setOnClickPendingIntent(R.id.stopwatch_hint_text, StopWatchWidget.getTapIntent(appWidgetId, blockContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(blockContext), appWidgetId, views);
                    Log.d("StopWatchWidget", "StopWatchWidget widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("StopWatchWidget", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Kind 3. It repeats kind 2 on the same layout, with StopWatchWidgetR supplying the
            // tap and its own log tag.
            case 3: {
                Context blockContext = this.context;
                int blockLeft = this.left;
                int blockTop = this.top;
                int blockRight = this.right;
                int blockBottom = this.bottom;
                Handler mainHandler = StopWatchWidgetR.mainHandler;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                        blockContext,
                        blockLeft,
                        blockTop,
                        blockRight,
                        blockBottom,
                        WidgetConfigureActivity.getRadiusForWidget(appWidgetId, blockContext)
                    );
                    // This is the same layout resource as kind 2.
                    RemoteViews views = new RemoteViews(blockContext.getPackageName(), R.layout.stop_watch_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    views.setViewVisibility(R.id.stopwatch_time, View.GONE);
                    views.setViewVisibility(R.id.action_button, View.GONE);
                    views.setViewVisibility(R.id.reset_button, View.GONE);
                    views.setViewVisibility(R.id.stopwatch_hint_text, View.VISIBLE);
                    // The tap source here is StopWatchWidgetR.buildTapIntent for this id.
                    views.setOnClickPendingIntent(R.id.stopwatch_hint_text, StopWatchWidgetR.buildTapIntent(appWidgetId, blockContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(blockContext), appWidgetId, views);
                    Log.d("StopWatchWidgetR", "StopWatchWidgetR widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("StopWatchWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Kind 4, the storage progress widget. It hides bat_data and rom_value and shows
            // battery_hint_text, but binds the click on widget_layout rather than on the hint
            // text.
            case 4: {
                Context blockContext = this.context;
                int blockLeft = this.left;
                int blockTop = this.top;
                int blockRight = this.right;
                int blockBottom = this.bottom;
                TimeTickReceiver dateBatteryReceiver = StorageWidgetProgressR.dateBatteryReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                        blockContext,
                        blockLeft,
                        blockTop,
                        blockRight,
                        blockBottom,
                        WidgetConfigureActivity.getRadiusForWidget(appWidgetId, blockContext)
                    );
                    RemoteViews views = new RemoteViews(blockContext.getPackageName(), R.layout.storage_widget_progress_r);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // Two data views are hidden before the hint is shown.
                    views.setViewVisibility(R.id.bat_data, View.GONE);
                    views.setViewVisibility(R.id.rom_value, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // Like kind 20, the click goes on widget_layout, so taps on that view trigger
                    // the PendingIntent from StorageWidgetProgressR.createClickIntent.
                    views.setOnClickPendingIntent(R.id.widget_layout, StorageWidgetProgressR.createClickIntent(appWidgetId, blockContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(blockContext), appWidgetId, views);
                    Log.d("StorageWidgetProgressRTAG", "Rom widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("StorageWidgetProgressRTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Kind 5, the style note. It blurs without a radius, leaves all visibility changes to
            // StyleNoteWidget.hideContentViews, and binds the edit PendingIntent on
            // note_hint_text.
            case 5: {
                int defaultIndex = StyleNoteWidget.DEFAULT_INDEX;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.style_note_widget);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // This branch makes no visibility change of its own; hideContentViews makes
                    // all of them.
                    StyleNoteWidget.hideContentViews(views);
                    // The edit PendingIntent is created for this widget id and bound only to the
                    // hint text.
                    views.setOnClickPendingIntent(R.id.note_hint_text, StyleNoteWidget.createEditPendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
                    Log.d("StyleNoteWidget", "StyleNoteWidget widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("StyleNoteWidget", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Kind 6. It mirrors kind 5 on style_note_widget_r, using
            // StyleNoteWidgetR.applyHintOnlyVisibility and getEditPendingIntent, and binds the
            // click on the same note_hint_text id.
            case 6: {
                int defaultIndex = StyleNoteWidgetR.DEFAULT_INDEX;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.style_note_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // All visibility changes for this layout are made inside StyleNoteWidgetR.
                    StyleNoteWidgetR.applyHintOnlyVisibility(views);
                    views.setOnClickPendingIntent(R.id.note_hint_text, StyleNoteWidgetR.getEditPendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
                    Log.d("StyleNoteWidgetR", "StyleNoteWidgetR widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("StyleNoteWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Kind 7 builds the same sun_times_provider_r hint as kind 10, with the same six views
            // hidden and the same tag and message. Only the tap comes from
            // SunTimesProvider.setTapIntent.
            case 7: {
                Context blockContext = this.context;
                int blockLeft = this.left;
                int blockTop = this.top;
                int blockRight = this.right;
                int blockBottom = this.bottom;
                int requestCode = SunTimesProvider.REQUEST_CODE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                        blockContext,
                        blockLeft,
                        blockTop,
                        blockRight,
                        blockBottom,
                        WidgetConfigureActivity.getRadiusForWidget(appWidgetId, blockContext)
                    );
                    RemoteViews views = new RemoteViews(blockContext.getPackageName(), R.layout.sun_times_provider_r);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // This list matches kind 10's; edits to one list are not picked up by the
                    // other.
                    views.setViewVisibility(R.id.sunrise_icon1, View.GONE);
                    views.setViewVisibility(R.id.sunset_icon1, View.GONE);
                    views.setViewVisibility(R.id.sunrise_text, View.GONE);
                    views.setViewVisibility(R.id.sunset_text, View.GONE);
                    views.setViewVisibility(R.id.sunrise_time1, View.GONE);
                    views.setViewVisibility(R.id.sunset_time1, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // SunTimesProvider, not SunTimesProviderR, binds the click here.
                    SunTimesProvider.setTapIntent(blockContext, views, appWidgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(blockContext), appWidgetId, views);
                    Log.d("SunTimesProvider", "Sun Times Provider R " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("SunTimesProvider", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Kind 8 inflates sun_times_provider2, not the _r layout of kind 9, and hides the same
            // seven views. SunTimesProvider2.bindTapIntent binds the tap.
            case 8: {
                Context blockContext = this.context;
                int blockLeft = this.left;
                int blockTop = this.top;
                int blockRight = this.right;
                int blockBottom = this.bottom;
                int[] sunProgressFrames = SunTimesProvider2.SUN_PROGRESS_FRAMES;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                        blockContext,
                        blockLeft,
                        blockTop,
                        blockRight,
                        blockBottom,
                        WidgetConfigureActivity.getRadiusForWidget(appWidgetId, blockContext)
                    );
                    // Each sun-times 2 kind uses a different layout resource, unlike kinds 7 and
                    // 10, which share one.
                    RemoteViews views = new RemoteViews(blockContext.getPackageName(), R.layout.sun_times_provider2);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // These are the same seven views kind 9 hides.
                    views.setViewVisibility(R.id.sun_progress, View.GONE);
                    views.setViewVisibility(R.id.center_line, View.GONE);
                    views.setViewVisibility(R.id.day_period_text, View.GONE);
                    views.setViewVisibility(R.id.sunrise_text, View.GONE);
                    views.setViewVisibility(R.id.sunset_text, View.GONE);
                    views.setViewVisibility(R.id.sunrise_time1, View.GONE);
                    views.setViewVisibility(R.id.sunset_time1, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // The click binding is delegated to SunTimesProvider2 for this id.
                    SunTimesProvider2.bindTapIntent(blockContext, views, appWidgetId);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(blockContext), appWidgetId, views);
                    Log.d("SunTimesProvider2", "Sun Times Provider 2 " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("SunTimesProvider2", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                return;
            }
            // Cases 9 through 28 only delegate. Each helper has its own try, catch and finally
            // with quitSafely, so nothing after the call needs to run.
            case 9: {
                showSunTimesProvider2RHint();
                return;
            }
            case 10: {
                showSunTimesProviderRHint();
                return;
            }
            case 11: {
                showSunriseOvalRHint();
                return;
            }
            case 12: {
                showSunsetOvalRHint();
                return;
            }
            case 13: {
                showTapQuotasHint();
                return;
            }
            case 14: {
                showTapQuotas2Hint();
                return;
            }
            case 15: {
                showTapQuotas2RHint();
                return;
            }
            case 16: {
                showTapQuotasRHint();
                return;
            }
            case 17: {
                showTelegramChatOvalWidgetRHint();
                return;
            }
            case 18: {
                showThreeDayWeatherHint();
                return;
            }
            case 19: {
                showThreeDayWeatherRHint();
                return;
            }
            // The first constructor always lands here.
            case 20: {
                showTimeWidgetOvalRHint();
                return;
            }
            case 21: {
                showTorchOvalRHint();
                return;
            }
            case 22: {
                showUVWidgetHint();
                return;
            }
            case 23: {
                showUVWidgetRHint();
                return;
            }
            case 24: {
                showVibrateOvalRHint();
                return;
            }
            case 25: {
                showVibrateWidgetHint();
                return;
            }
            case 26: {
                showVibrateWidgetRHint();
                return;
            }
            case 27: {
                showVisibilityWidgetHint();
                return;
            }
            case 28: {
                showVisibilityWidgetRHint();
                return;
            }
            // Any kind outside 0 to 28 ends here, including negative values: for example, a stored
            // kind of 29 or -1 builds the horizontal volume hint. It blurs without a radius, lets
            // VolumeWidgetHorizontal.showHintOnly set visibilities, and binds the sound-settings
            // PendingIntent on volume_hint_text.
            default: {
                int initialValue = VolumeWidgetHorizontal.initialValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_horizontal);
                    if (blurredWallpaperFromConfig != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // This branch sets no visibility itself; showHintOnly decides which views hide
                    // and which show.
                    VolumeWidgetHorizontal.showHintOnly(views);
                    views.setOnClickPendingIntent(R.id.volume_hint_text, VolumeWidgetHorizontal.createSoundSettingsIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
                    Log.d("VolumeWidgetTAG", "VolumeWidgetHorizontal widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("VolumeWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // As in every other branch, the thread is quit here whether or not the update
                    // was sent.
                    workerThread.quitSafely();
                }
                return;
            }
        }
    }

}
