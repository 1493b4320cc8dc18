/*
 * Renders an "update hint" into one home-screen widget: a blurred slice of the wallpaper as
 * background, the widget's data views hidden, a hint text shown, and a tap action attached. run
 * switches on kind. Values 0 to 28 call the handler with the same number, and every other value
 * falls through to the WorldClockWidget4 handler. Each handler reads the same immutable fields,
 * builds a fresh RemoteViews for one layout and pushes it through WidgetCaptureUpdates.update. It
 * then always quits workerThread in its finally block. A caller therefore builds one instance per
 * render, on a newly started HandlerThread, and runs it exactly once.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.creative.WhatsappChatOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget4;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3R;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system.WifiWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetVertical;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.WifiovalR;
import com.renroza.liquidglass.widgets.componants.weather.WeatherSimpleProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider;
import com.renroza.liquidglass.widgets.componants.weather.WeatherWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.weather.WindSpeedProvider;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL3;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherBigL4;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLargeR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLong;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherLongR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherOval2R;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherOvalR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherSimpleProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProvider2R;
import com.renroza.liquidglass.widgets.componants.weather_res.WeatherWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.weather_res.WindSpeedProviderR;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.HashMap;

/**
 * One-shot update-hint render for a single widget variant, chosen by kind.
 * Applies the blurred wallpaper to the variant's layout, shows only the hint
 * text, pushes the views through WidgetCaptureUpdates.update and finally quits
 * the worker thread it runs on.
 */
public final class WidgetHintTask implements Runnable {
    /**
     * Selects the handler that run calls. 0 maps to the volume variant, 1 to 28 map to the
     * like-numbered showUpdateHintOnly method, and any other value goes to the default branch. For
     * example, kind 29, kind -1 and kind 500 all render the WorldClockWidget4 hint. Nothing checks
     * that the widget behind appWidgetId actually uses the layout the chosen kind inflates.
     */
    public final int kind;
    /**
     * Supplies the package name for each RemoteViews and the AppWidgetManager instance. It is also
     * passed to the blur helper, the radius lookup and every tap-intent builder, so one context
     * serves the whole render.
     */
    public final Context context;
    /**
     * This and the next three fields form the wallpaper rectangle to blur. They are forwarded
     * unchanged, in left, top, width, height order, to getBlurredWallpaperFromConfig. This class
     * neither validates nor clamps them, so a zero or oversized width or height reaches the helper
     * as is.
     */
    public final int blurLeft;
    public final int blurTop;
    public final int blurWidth;
    public final int blurHeight;
    /**
     * Used in three roles within one handler: the key for the per-widget corner radius, the id
     * baked into the tap intent, and the target of the update. A wrong id paints the hint onto a
     * different widget rather than failing.
     */
    public final int appWidgetId;
    /**
     * Every handler calls quitSafely on this thread in its finally block, whether the render
     * succeeded or threw. After that the thread's looper stops taking new work, so the next render
     * needs a new thread rather than this one.
     */
    public final HandlerThread workerThread;

    /**
     * Only stores its arguments; no blurring or view work happens until run. The parameter order
     * differs from the field order: kind comes last, after workerThread, which is easy to mix up
     * when adding a call site.
     */
    public WidgetHintTask(Context context, int blurLeft, int blurTop, int blurWidth, int blurHeight, int appWidgetId, HandlerThread workerThread, int kind) {
        this.kind = kind;
        this.context = context;
        this.blurLeft = blurLeft;
        this.blurTop = blurTop;
        this.blurWidth = blurWidth;
        this.blurHeight = blurHeight;
        this.appWidgetId = appWidgetId;
        this.workerThread = workerThread;
    }

    /**
     * Kind 0, the vertical volume variant. Unlike most handlers it uses the five-argument blur
     * overload with no per-widget radius. It delegates the hiding of the volume controls to
     * VolumeWidgetVertical.hideVolumeControls and makes the hint text open the intent from
     * buildSoundSettingsIntent.
     */
    private final void showUpdateHintOnly() {
        int variantTag = VolumeWidgetVertical.DEFAULT_OFFSET;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            // The blur runs before any view work. If it throws, the catch below logs and no update
            // is pushed, so the widget keeps whatever it last displayed. If it returns null, the
            // render still goes ahead with the layout's own background.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh);
            // A new RemoteViews starts from the layout's declared state. The hint appearance
            // therefore comes only from the actions recorded below plus the layout defaults, and
            // nothing carries over from the widget's previous data render.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.volume_widget_vertical);
            // The null guard keeps a failed or empty blur from clearing the background image. With
            // no bitmap set, background_image shows whatever the layout declares for it.
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            VolumeWidgetVertical.hideVolumeControls(views);
            // Attach tap intent to the hint text
            views.setOnClickPendingIntent(R.id.volume_hint_text, VolumeWidgetVertical.buildSoundSettingsIntent(appWidgetId, context));
            // Pushing must come after every setViewVisibility and click binding. A RemoteViews is
            // sent as the list of actions recorded so far, so changes made to views after this
            // call would not reach the widget.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("VolumeWidgetTAG", "VolumeWidgetVertical widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            // Only Exception is caught. An Error, such as OutOfMemoryError while blurring a large
            // wallpaper slice, propagates out of run, but the finally block still quits the worker
            // thread.
            Log.e("VolumeWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // quitSafely lets messages that are already due on the looper finish before it stops,
            // whereas quit would drop them. Any work posted to this thread after this point is
            // refused.
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 1. It inflates water_intake_widget_r, the same layout kind 6 uses, but hides views
     * through WaterIntakeWidget.showHintOnly and builds the tap through
     * WaterIntakeWidget.createSetTargetIntent. Like kind 0, it blurs without looking up a radius.
     */
    private final void showUpdateHintOnly1() {
        TimeTickReceiver variantTag = WaterIntakeWidget.timeReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.water_intake_widget_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            WaterIntakeWidget.showHintOnly(views);
            // The click is bound to water_hint_text itself, so only a tap on the visible hint
            // fires the intent, not a tap on the blurred background around it.
            views.setOnClickPendingIntent(R.id.water_hint_text, WaterIntakeWidget.createSetTargetIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            // This log line and the failure log share the tag WaterIntakeWidget, so filtering on
            // that tag shows both the successes and the failures for this kind.
            Log.d("WaterIntakeWidget", "WaterIntakeWidget widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WaterIntakeWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 2. It is the first handler that looks up a corner radius before blurring and uses the
     * six-argument blur overload. It shares the water_intake_widget2_r layout with kind 3 but
     * hides views with WaterIntakeWidget2.hideWaterViews instead of a showHintOnly helper. context
     * and context2 hold the same reference.
     */
    private final void showUpdateHintOnly2() {
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        TimeTickReceiver variantTag = WaterIntakeWidget2.timeReceiver;
        int appWidgetId = this.appWidgetId;
        Context context2 = this.context;
        try {
            // The radius is fetched per widget id, so two widgets of the same kind can receive
            // differently rounded blurs. If this lookup throws, the blur and update are skipped
            // and only the error log remains.
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context2);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context2, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context2.getPackageName(), R.layout.water_intake_widget2_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            // This variant calls hideWaterViews, whereas kind 3 on the same layout calls
            // WaterIntakeWidget2R.showHintOnly. Which views end up hidden depends on those
            // helpers, not on this class.
            WaterIntakeWidget2.hideWaterViews(views);
            views.setOnClickPendingIntent(R.id.water2_hint_text, WaterIntakeWidget2.createSetTargetIntent(appWidgetId, context2));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context2), appWidgetId, views);
            Log.d("WaterIntakeWidget2", "WaterIntakeWidget2 widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WaterIntakeWidget2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 3. It runs the same radius-then-blur sequence as kind 2 on water_intake_widget2_r, but
     * takes its hiding and its tap intent from WaterIntakeWidget2R. Its success and failure logs
     * use the WaterIntakeWidget2R tag.
     */
    private final void showUpdateHintOnly3() {
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        TimeTickReceiver variantTag = WaterIntakeWidget2R.timeReceiver;
        int appWidgetId = this.appWidgetId;
        Context context2 = this.context;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context2);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context2, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context2.getPackageName(), R.layout.water_intake_widget2_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            WaterIntakeWidget2R.showHintOnly(views);
            // Both kind 2 and kind 3 bind water2_hint_text, so on this layout the hint view is the
            // tap target whichever helper built the intent.
            views.setOnClickPendingIntent(R.id.water2_hint_text, WaterIntakeWidget2R.createSetTargetIntent(appWidgetId, context2));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context2), appWidgetId, views);
            Log.d("WaterIntakeWidget2R", "WaterIntakeWidget2R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WaterIntakeWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 4. It inflates water_intake_widget3_r, shared with kind 5, with a radius-aware blur.
     * The hint tap comes from WaterIntakeWidget3.createTapIntent, while kind 5 uses
     * createTargetPendingIntent from WaterIntakeWidget3R on the same view id.
     */
    private final void showUpdateHintOnly4() {
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        TimeTickReceiver variantTag = WaterIntakeWidget3.timeReceiver;
        int appWidgetId = this.appWidgetId;
        Context context2 = this.context;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context2);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context2, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context2.getPackageName(), R.layout.water_intake_widget3_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            WaterIntakeWidget3.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.water3_hint_text, WaterIntakeWidget3.createTapIntent(appWidgetId, context2));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context2), appWidgetId, views);
            Log.d("WaterIntakeWidget3", "WaterIntakeWidget3 widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WaterIntakeWidget3", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 5. It is the WaterIntakeWidget3R counterpart of kind 4: same layout, same
     * water3_hint_text target and radius-aware blur, differing only in the helper classes and the
     * log tag.
     */
    private final void showUpdateHintOnly5() {
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        TimeTickReceiver variantTag = WaterIntakeWidget3R.timeReceiver;
        int appWidgetId = this.appWidgetId;
        Context context2 = this.context;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context2);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context2, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context2.getPackageName(), R.layout.water_intake_widget3_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            WaterIntakeWidget3R.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.water3_hint_text, WaterIntakeWidget3R.createTargetPendingIntent(appWidgetId, context2));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context2), appWidgetId, views);
            Log.d("WaterIntakeWidget3R", "WaterIntakeWidget3R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WaterIntakeWidget3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 6. It uses the same water_intake_widget_r layout and water_hint_text target as kind 1
     * with the plain five-argument blur. Its hiding and tap intent come from
     * WaterIntakeWidgetR.showHintOnly and buildTapIntent.
     */
    private final void showUpdateHintOnly6() {
        TimeTickReceiver variantTag = WaterIntakeWidgetR.receiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.water_intake_widget_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            WaterIntakeWidgetR.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.water_hint_text, WaterIntakeWidgetR.buildTapIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WaterIntakeWidgetR", "WaterIntakeWidgetR widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WaterIntakeWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 7, the weather_big_l3 layout. This method itself only makes mobile_data_hint_text
     * visible and hides nothing. The other views keep their layout-default visibility unless
     * bindTapAction alters them.
     */
    private final void showUpdateHintOnly7() {
        int variantTag = WeatherBigL3.NO_VALUE;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_big_l3);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // Attach tap action
            WeatherBigL3.bindTapAction(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            // Kinds 7, 9 and 16 to 19 all log under the WeatherWidgetProvider tag. The message
            // text and the widget id are what distinguish them in a filtered log.
            Log.d("WeatherWidgetProvider", "Weather Big L3 " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 8, the weather_big_l4 layout. Like kind 7 it only turns the hint on here, then
     * delegates the click binding to WeatherBigL4.bindTapIntent. It logs under its own
     * WeatherWidgetL4 tag.
     */
    private final void showUpdateHintOnly8() {
        int[] variantTag = WeatherBigL4.dayIds;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_big_l4);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherBigL4.bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherWidgetL4", "Weather Big L4 " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetL4", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 9, the weather_large_r layout. It uses the same radius-aware blur and the same single
     * visibility change as kinds 7 and 8, with the click binding from WeatherLargeR.bindTapAction.
     */
    private final void showUpdateHintOnly9() {
        int variantTag = WeatherLargeR.DEFAULT_VALUE;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_large_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherLargeR.bindTapAction(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherWidgetProvider", "Weather Large R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 10, the weather_long layout. It is the first weather handler that hides data views
     * itself: the icon, city name and feels-like text go to GONE before the hint is shown. GONE
     * also frees their layout space, so the hint can take the room they occupied.
     */
    private final void showUpdateHintOnly10() {
        int variantTag = WeatherLong.ZERO;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_long);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.city_name, View.GONE);
            views.setViewVisibility(R.id.feels_like, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The tap binding for this layout lives in WeatherLong.setTapIntent. The hint text has
            // no click bound in this method; whatever it receives comes from that helper.
            WeatherLong.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherLong", "Weather Long widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherLong", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 11, the weather_long_r layout. It hides time, icon, temperature and the city condition
     * line, a different set from kind 10 because the two layouts carry different view ids.
     */
    private final void showUpdateHintOnly11() {
        TimeTickReceiver variantTag = WeatherLongR.timeReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_long_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.time, View.GONE);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.temperature, View.GONE);
            views.setViewVisibility(R.id.city_condition, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherLongR.setupTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherLongR", "Weather Long R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherLongR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 12, the weather_oval2_r layout. Only the icon and the temperature are hidden, since the
     * oval shape carries just those two data views among the ids this method touches.
     */
    private final void showUpdateHintOnly12() {
        int variantTag = WeatherOval2R.DEFAULT_STATE;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_oval2_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.temperature, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherOval2R.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherOval2R", "Weather Oval2 R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherOval2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 13, the weather_oval_r layout. It hides icon, temperature and city, one more view than
     * kind 12, then binds the tap through WeatherOvalR.bindTapIntent.
     */
    private final void showUpdateHintOnly13() {
        int variantTag = WeatherOvalR.DEFAULT_VALUE;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_oval_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.temperature, View.GONE);
            views.setViewVisibility(R.id.city, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherOvalR.bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherOvalR", "Weather Oval R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 14. It inflates weather_simple_provider_r, the same layout kind 15 uses, and hides the
     * same three views. The two kinds differ only in whether WeatherSimpleProvider or
     * WeatherSimpleProviderR binds the tap, and in the log tag.
     */
    private final void showUpdateHintOnly14() {
        int variantTag = WeatherSimpleProvider.DEFAULT_VALUE;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_simple_provider_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.condition, View.GONE);
            views.setViewVisibility(R.id.high_low_temp, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherSimpleProvider.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            // The message text here matches kind 15's message. Only the tag and the widget id tell
            // the two apart in the logs.
            Log.d("WeatherSimpleProvider", "Weather Simple Provider R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherSimpleProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 15. It is the WeatherSimpleProviderR counterpart of kind 14: same layout, same hidden
     * icon, condition and high/low views, and the same radius-aware blur.
     */
    private final void showUpdateHintOnly15() {
        int variantTag = WeatherSimpleProviderR.NONE;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_simple_provider_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.condition, View.GONE);
            views.setViewVisibility(R.id.high_low_temp, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherSimpleProviderR.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherSimpleProviderR", "Weather Simple Provider R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherSimpleProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 16. It uses the weather_widget_provider_r layout, also used by kind 19, and hides five
     * data views (temperature, icon, condition, time, date) before showing the hint.
     */
    private final void showUpdateHintOnly16() {
        TimeTickReceiver variantTag = WeatherWidgetProvider.timeTickReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_provider_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.temperature, View.GONE);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.condition, View.GONE);
            views.setViewVisibility(R.id.time, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The click comes from WeatherWidgetProvider.setTapIntent; kind 19 calls
            // WeatherWidgetProviderR.setTapIntent on the same layout. Changing one does not change
            // the other.
            WeatherWidgetProvider.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherWidgetProvider", "Weather Widget Provider " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 17. It uses the weather_widget_provider2 layout, shared with kind 18. It hides seven
     * views, the five from kind 16 plus city and country name, since this layout also carries the
     * location lines.
     */
    private final void showUpdateHintOnly17() {
        TimeTickReceiver variantTag = WeatherWidgetProvider2.tickReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_provider2);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.temperature, View.GONE);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.condition, View.GONE);
            views.setViewVisibility(R.id.time, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.city_name, View.GONE);
            views.setViewVisibility(R.id.country_name, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherWidgetProvider2.bindTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            // Kinds 17, 18 and 19 write the identical message text under the same tag. Only the
            // widget id in the message separates their successful renders.
            Log.d("WeatherWidgetProvider", "Weather Widget Provider R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 18. It is the same layout and the same seven hidden views as kind 17, with the tap
     * bound by WeatherWidgetProvider2R.setTapIntent instead of
     * WeatherWidgetProvider2.bindTapIntent.
     */
    private final void showUpdateHintOnly18() {
        TimeTickReceiver variantTag = WeatherWidgetProvider2R.timeTickReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_provider2);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.temperature, View.GONE);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.condition, View.GONE);
            views.setViewVisibility(R.id.time, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.city_name, View.GONE);
            views.setViewVisibility(R.id.country_name, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherWidgetProvider2R.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherWidgetProvider", "Weather Widget Provider R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 19. It is the same layout and the same five hidden views as kind 16, with the tap bound
     * by WeatherWidgetProviderR.setTapIntent.
     */
    private final void showUpdateHintOnly19() {
        TimeTickReceiver variantTag = WeatherWidgetProviderR.timeTickReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_provider_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.temperature, View.GONE);
            views.setViewVisibility(R.id.weather_icon, View.GONE);
            views.setViewVisibility(R.id.condition, View.GONE);
            views.setViewVisibility(R.id.time, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WeatherWidgetProviderR.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WeatherWidgetProvider", "Weather Widget Provider R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WeatherWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 27, the world_clock_widget2_r layout. Rather than hiding views one by one, it hides the
     * whole widget_container in one call and shows clock_hint_text. It blurs without a radius and
     * logs only on failure.
     */
    private final void showUpdateHintOnly27() {
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        TimeTickReceiver variantTag = WorldClockWidget2R.clockReceiver;
        int appWidgetId = this.appWidgetId;
        Context context2 = this.context;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context2, bl, bt, bw, bh);
            RemoteViews views = new RemoteViews(context2.getPackageName(), R.layout.world_clock_widget2_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            // Hiding the container hides all of its children at once. Any data view that sits
            // inside widget_container needs no separate call here.
            views.setViewVisibility(R.id.widget_container, View.GONE);
            views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.clock_hint_text, WorldClockWidget2R.buildTapIntent(appWidgetId, context2));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context2), appWidgetId, views);
        } catch (Exception e) {
            Log.e("WorldClockWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 20, the chat-oval layout. It hides the icon, its icon_bg backdrop and the name text,
     * then shows and binds the hint text itself. It uses no radius lookup and writes no success
     * log.
     */
    private final void showUpdateHintOnly20() {
        int variantTag = WhatsappChatOvalWidgetR.DEFAULT_INDEX;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.whatsapp_chat_oval_widget_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.whatsapp_icon, View.GONE);
            views.setViewVisibility(R.id.name_textview, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.whatsapp_hint_text, View.VISIBLE);
            // The tap intent comes from WhatsappChatOvalWidgetR.buildTapIntent and is bound to the
            // hint view. The hidden icon and name views get no click of their own from this
            // method.
            views.setOnClickPendingIntent(R.id.whatsapp_hint_text, WhatsappChatOvalWidgetR.buildTapIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
        } catch (Exception e) {
            Log.e("WhatsappChatOvalWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 28, the world_clock_widget3_r layout. It follows the same container-hiding pattern as
     * kind 27, with the click built by WorldClockWidget3R.createClickIntent.
     */
    private final void showUpdateHintOnly28() {
        TimeTickReceiver variantTag = WorldClockWidget3R.timeTickReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget3_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.widget_container, View.GONE);
            views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.clock_hint_text, WorldClockWidget3R.createClickIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
        } catch (Exception e) {
            Log.e("WorldClockWidget3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 23, the wifioval_r layout. Unlike the handlers above, it builds its tap intent inline
     * instead of asking a provider class. The click goes on test_patan, not on the hint text, so
     * the tap area is whatever that view covers in the layout.
     */
    private final void showUpdateHintOnly23() {
        TimeTickReceiver variantTag = WifiovalR.wifiStateReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wifioval_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.wifi_icon, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The tap opens WidgetConfigureActivity for this widget id with reconfigure set to
            // true. The activity is started from the widget host rather than from inside the app.
            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.putExtra("reconfigure", true);
            // Settings.Panel.ACTION_INTERNET_CONNECTIVITY is only constructed and attached as a
            // Parcelable extra under "single_tap_action". It is not started here; what happens to
            // it is up to the configure activity.
            Intent settingsPanelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            configIntent.putExtra("single_tap_action", settingsPanelIntent);
            // setFlags replaces every flag already on the intent rather than adding to them.
            // NEW_TASK lets the activity launch without an existing app task, and CLEAR_TOP drops
            // activities above an existing instance of it.
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE stops the host from filling in or altering the intent, and apps
            // targeting Android 12 or later must state mutability explicitly. FLAG_UPDATE_CURRENT
            // makes a matching existing PendingIntent take this intent's extras.
            int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // The PendingIntent comes from WidgetTapIntents.getActivity, which receives the widget
            // id along with the intent and flags, rather than from PendingIntent.getActivity
            // directly.
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, intentFlags);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WifiovalR", "Wifi R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WifiovalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 22, the wifi_widget_provider_r layout. It uses the same inline configure intent as kind
     * 23, with the same "reconfigure" flag, nested connectivity panel intent and PendingIntent
     * flags. Its hint view is wifi_hint_text, and the click again goes on test_patan.
     */
    private final void showUpdateHintOnly22() {
        WidgetUpdateReceiver variantTag = WifiWidgetProviderR.wifiStateReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wifi_widget_provider_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.wifi_icon, View.GONE);
            views.setViewVisibility(R.id.wifi_hint_text, View.VISIBLE);
            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.putExtra("reconfigure", true);
            Intent settingsPanelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            configIntent.putExtra("single_tap_action", settingsPanelIntent);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, intentFlags);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WifiWidgetProviderR", "Wifi Provider R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WifiWidgetProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 21, the square wifi layout. It is the only handler that resizes views before drawing,
     * sizing the square from IconSquare.sideDp for this widget. It then repeats that side length
     * as extras on the configure intent, so the activity opens with the size the widget was drawn
     * at.
     */
    private final void showUpdateHintOnly21() {
        WidgetUpdateReceiver variantTag = WifiWidgetProvider.receiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wifi_widget_provider_sq);
            // The square sizing is recorded before the background bitmap. RemoteViews replays its
            // actions in the order they were added, so the sizing is applied first on the host
            // too.
            IconSquare.apply(views, IconSquare.sideDp(context, appWidgetId));
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.wifi_icon, View.GONE);
            views.setViewVisibility(R.id.wifi_hint_text, View.VISIBLE);
            Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.putExtra("reconfigure", true);
            // sideDp is called a second time here rather than reusing the first result. The extras
            // match the drawn size only as long as both calls return the same value.
            IconSquare.putExtras(configIntent, IconSquare.sideDp(context, appWidgetId));
            Intent settingsPanelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            configIntent.putExtra("single_tap_action", settingsPanelIntent);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configIntent, intentFlags);
            // The click goes on square_box rather than test_patan, since this square layout uses a
            // different tap container than kinds 22 and 23.
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WifiWidgetProvider", "Wifi Provider R widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WifiWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 24, the wind_speed_provider_r layout, shared with kind 25. It hides four views
     * (only_tikdi5, directio_icon, the speed value and the direction) before showing the hint, and
     * binds the click through WindSpeedProvider.bindClickIntent.
     */
    private final void showUpdateHintOnly24() {
        HashMap variantTag = WindSpeedProvider.directionDegrees;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wind_speed_provider_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.only_tikdi5, View.GONE);
            views.setViewVisibility(R.id.directio_icon, View.GONE);
            views.setViewVisibility(R.id.wind_speed_value, View.GONE);
            views.setViewVisibility(R.id.wind_direction, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WindSpeedProvider.bindClickIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WindSpeedProvider", "Wind Speed Provider R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WindSpeedProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 25. It uses the same layout and the same four hidden views as kind 24, with the tap
     * bound by WindSpeedProviderR.setTapIntent and logs under the WindSpeedProviderR tag.
     */
    private final void showUpdateHintOnly25() {
        HashMap variantTag = WindSpeedProviderR.directionDegrees;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context);
            Bitmap blurredBitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh, radius);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wind_speed_provider_r);
            if (blurredBitmap != null) views.setImageViewBitmap(R.id.background_image, blurredBitmap);
            views.setViewVisibility(R.id.only_tikdi5, View.GONE);
            views.setViewVisibility(R.id.directio_icon, View.GONE);
            views.setViewVisibility(R.id.wind_speed_value, View.GONE);
            views.setViewVisibility(R.id.wind_direction, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            WindSpeedProviderR.setTapIntent(context, views, appWidgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
            Log.d("WindSpeedProviderR", "Wind Speed Provider R " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("WindSpeedProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 26, the world_clock_widget layout. It hides widget_container, shows clock_hint_text and
     * binds buildTapPendingIntent to it. It blurs without a radius and logs only on failure.
     */
    private final void showUpdateHintOnly26() {
        TimeTickReceiver variantTag = WorldClockWidget.clockReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.widget_container, View.GONE);
            views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.clock_hint_text, WorldClockWidget.buildTapPendingIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
        } catch (Exception e) {
            Log.e("WorldClockWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Kind 29, which only the default branch reaches, so every unlisted kind value also ends here.
     * It inflates world_clock_widget4 and uses the same container-hiding pattern as the other
     * clock kinds.
     */
    private final void showUpdateHintOnly29() {
        TimeTickReceiver variantTag = WorldClockWidget4.timeReceiver;
        int appWidgetId = this.appWidgetId;
        Context context = this.context;
        int bl = this.blurLeft, bt = this.blurTop, bw = this.blurWidth, bh = this.blurHeight;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, bl, bt, bw, bh);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.world_clock_widget4);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.widget_container, View.GONE);
            views.setViewVisibility(R.id.clock_hint_text, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.clock_hint_text, WorldClockWidget4.buildTapIntent(appWidgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);
        } catch (Exception e) {
            Log.e("WorldClockWidget4", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    @Override
    public final void run() {
        // Exactly one handler runs per call, and each one quits workerThread. Calling run again on
        // the same instance would render again, but the thread would already be quitting by then.
        switch (this.kind) {
            // Case 0 has no numeric suffix on its handler; every later case n calls
            // showUpdateHintOnlyn, whatever order the handlers appear in above.
            case 0: {
                showUpdateHintOnly();
                break;
            }
            case 1: {
                showUpdateHintOnly1();
                break;
            }
            case 2: {
                showUpdateHintOnly2();
                break;
            }
            case 3: {
                showUpdateHintOnly3();
                break;
            }
            case 4: {
                showUpdateHintOnly4();
                break;
            }
            case 5: {
                showUpdateHintOnly5();
                break;
            }
            case 6: {
                showUpdateHintOnly6();
                break;
            }
            case 7: {
                showUpdateHintOnly7();
                break;
            }
            case 8: {
                showUpdateHintOnly8();
                break;
            }
            case 9: {
                showUpdateHintOnly9();
                break;
            }
            case 10: {
                showUpdateHintOnly10();
                break;
            }
            case 11: {
                showUpdateHintOnly11();
                break;
            }
            case 12: {
                showUpdateHintOnly12();
                break;
            }
            case 13: {
                showUpdateHintOnly13();
                break;
            }
            case 14: {
                showUpdateHintOnly14();
                break;
            }
            case 15: {
                showUpdateHintOnly15();
                break;
            }
            case 16: {
                showUpdateHintOnly16();
                break;
            }
            case 17: {
                showUpdateHintOnly17();
                break;
            }
            case 18: {
                showUpdateHintOnly18();
                break;
            }
            case 19: {
                showUpdateHintOnly19();
                break;
            }
            // Case 20 is the chat-oval handler, even though its method is declared between the
            // clock handlers for kinds 27 and 28.
            case 20: {
                showUpdateHintOnly20();
                break;
            }
            case 21: {
                showUpdateHintOnly21();
                break;
            }
            case 22: {
                showUpdateHintOnly22();
                break;
            }
            case 23: {
                showUpdateHintOnly23();
                break;
            }
            case 24: {
                showUpdateHintOnly24();
                break;
            }
            case 25: {
                showUpdateHintOnly25();
                break;
            }
            case 26: {
                showUpdateHintOnly26();
                break;
            }
            case 27: {
                showUpdateHintOnly27();
                break;
            }
            case 28: {
                showUpdateHintOnly28();
                break;
            }
            // The default branch also absorbs negative values and any kind above 28. A new variant
            // therefore needs its own case here; otherwise it silently renders the
            // WorldClockWidget4 hint instead.
            default: {
                showUpdateHintOnly29();
                break;
            }
        }
    }
}
