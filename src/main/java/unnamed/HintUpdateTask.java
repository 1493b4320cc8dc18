/*
 * Puts one app widget into a placeholder "hint" state and then stops the HandlerThread the task
 * was given. The integer kind picks which layout and which branch of run() is used. Cases 0 to 4,
 * 6, 7 and the default are written inline in run(), and the other cases call one private show…Hint
 * helper each. Most paths share one order of steps: read a blur radius for the widget, cut a
 * blurred wallpaper region, build RemoteViews, hide the live content views, show a hint view,
 * attach a tap PendingIntent and hand the views to WidgetCaptureUpdates.update. All state sits in
 * final fields set once by the constructor, and every path ends in a finally block that calls
 * quitSafely() on the worker.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.battery.Battery5;
import com.renroza.liquidglass.widgets.componants.battery.BatteryPercentageWithProgress2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidget1;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetDot2;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.battery.BatteryWidgetR;
import com.renroza.liquidglass.widgets.componants.betttery_res.Battery5R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsage2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsageR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBar2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBarR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageMini;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageMiniR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageWithProgress2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgress2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgressR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidget1R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDot2R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDot5R;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetDotR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetEmojiR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWithClockRV;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkListWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkWidgetLongR;
import com.renroza.liquidglass.widgets.componants.small_system.BluetoothWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the update hint on a widget, with the blurred wallpaper as background when one is available,
 * then stops the worker thread.
 */
public final class HintUpdateTask implements Runnable {
    /**
     * Chooses the branch in run(). The values 0 to 28 each have their own case, and 29 shares the
     * default branch with every other int, negative ones included. For example, kind 12 calls
     * showBatteryProgressRHint, and kind 30 or -1 behaves exactly like 29 and shows the long
     * bookmark hint.
     */
    public final int kind;
    /**
     * Supplies the package name for every RemoteViews, the AppWidgetManager lookup and the
     * argument to the radius and blur helpers. It is also the origin Context of each configure
     * Intent built below.
     */
    public final Context context;
    /**
     * Left edge of the wallpaper region handed to WallpaperBlurHelper. Together with blurY,
     * blurWidth and blurHeight it is passed on unchanged, so its unit and coordinate space are
     * whatever that helper expects.
     */
    public final int blurX;
    public final int blurY;
    /**
     * Width and height (the next field) of the blur region are forwarded as given. No branch here
     * checks them for zero or negative values, so that case is handled, or not, inside the blur
     * helper.
     */
    public final int blurWidth;
    public final int blurHeight;
    /**
     * The one widget this task updates. It keys the radius lookup, goes into EXTRA_APPWIDGET_ID of
     * the configure Intent and is passed to WidgetTapIntents.getActivity. It also names the widget
     * in WidgetCaptureUpdates.update and in every log line.
     */
    public final int appWidgetId;
    /**
     * The thread this task shuts down. Every branch calls quitSafely() on it in a finally block,
     * whether the update succeeded or threw. quitSafely lets messages that are already due run and
     * then ends the looper, so after run() returns this thread cannot host another task.
     */
    public final HandlerThread worker;

    /**
     * Only copies the arguments into final fields, with no checks. kind is the first field but the
     * last parameter, so callers pass it after the HandlerThread. Getting the order of the four
     * blur ints wrong would compile and silently blur the wrong region.
     */
    public HintUpdateTask(Context context, int blurX, int blurY, int blurWidth, int blurHeight,
                          int appWidgetId, HandlerThread worker, int kind) {
        this.kind = kind;
        this.context = context;
        this.blurX = blurX;
        this.blurY = blurY;
        this.blurWidth = blurWidth;
        this.blurHeight = blurHeight;
        this.appWidgetId = appWidgetId;
        this.worker = worker;
    }

    /**
     * Kind 14. Inflates battery_widget1_r, hides progressBar, batteryPer and better_status, and
     * shows battery_hint_text. A tap on widget_container then opens the configure screen.
     * showBatteryWidget1RHint uses the same layout and the same steps, so kinds 14 and 15 look
     * identical and differ only in their log tag.
     */
    private void showBatteryWidget1Hint() {
        Context ctx = context;
        // Local copies of the fields; they hold the same values for the whole call because the
        // fields are final.
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidget1.batteryReceiver;
        try {
            // The radius is read for this widget id on every run and is not cached, so a changed
            // value takes effect on the next hint.
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            // The region and radius go straight to the helper. A null result only means the
            // background is not replaced, while an exception skips everything up to the catch, so
            // no update is pushed at all.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // A new RemoteViews built from the layout id starts from the layout's XML defaults, so
            // any view not touched below keeps its default visibility and content in the pushed
            // update.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget1_r);
            // The null check keeps a missing wallpaper from throwing. The widget then shows
            // whatever background_image holds in the layout.
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.progressBar, View.GONE);
            views.setViewVisibility(R.id.batteryPer, View.GONE);
            views.setViewVisibility(R.id.better_status, View.GONE);
            // The hint is made visible after the live battery views are hidden, so it takes their
            // place in the same container.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // Tapping the hint does not open a battery screen directly. It reopens
            // WidgetConfigureActivity for this widget id.
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Both extras are for WidgetConfigureActivity. reconfigure marks an existing widget,
            // and single_tap_action nests the power usage summary Intent as the action stored for
            // a single tap.
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            // NEW_TASK is needed because the activity is started from a PendingIntent fired by the
            // widget host, not from an existing activity. CLEAR_TOP removes any activities above
            // an existing WidgetConfigureActivity in its task.
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // UPDATE_CURRENT replaces the extras of any matching PendingIntent the system already
            // holds, so an older one picks up this widget id and tap action. MUTABLE allows the
            // Intent to be filled in when the PendingIntent is sent.
            views.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            // Last step in the try block, so the debug line after it appears only when inflation,
            // blur, visibility changes and PendingIntent creation all succeeded.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidget1", "Battery W1 R widget " + id + ": update hint shown");
        } catch (Exception e) {
            // Catching Exception keeps a failure inside the blur helper, the radius lookup or the
            // update call from escaping run(). The message and stack trace go to the log under the
            // same tag as the success line.
            Log.e("BatteryWidget1", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Placed in finally so the worker stops on both the success and the failure path.
            // Without it, a thrown exception would leave the HandlerThread's looper running.
            w.quitSafely();
        }
    }

    /**
     * Kind 15. Same layout (battery_widget1_r), same hidden views, same widget_container tap
     * target and same power usage action as kind 14. Only the log tag BatteryWidget1R differs, so
     * changes to one method's steps usually need to be repeated here.
     */
    private void showBatteryWidget1RHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidget1R.batteryReceiver;
        try {
            // The radius belongs to this widget id only. Two widgets of the same kind can
            // therefore get differently blurred backgrounds from the same wallpaper region sizes.
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget1_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.progressBar, View.GONE);
            views.setViewVisibility(R.id.batteryPer, View.GONE);
            views.setViewVisibility(R.id.better_status, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Reuses widget_container as the tap area, which in this layout covers the spot where
            // the hint is drawn.
            views.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidget1R", "Battery W1 R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidget1R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Ends the worker even when the update call in the try block threw.
            w.quitSafely();
        }
    }

    /**
     * Kind 5. Inflates battery_info_bar_r and hides charging, icon_bg, betterypercentage,
     * better_status and progressBar before showing the hint. Case 4 uses battery_info_bar2_r and
     * hides the same views except progressBar. Its log tag BatteryWidgetTAG is shared with
     * showBatteryWidgetHint and case 4, so logs under that tag mix three kinds.
     */
    private void showBatteryInfoBarHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryInfoBarR.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // This layout id differs from case 4's battery_info_bar2_r even though the hidden ids
            // mostly match, so the two cases cannot be merged without checking both layouts.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_info_bar_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.charging, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            views.setViewVisibility(R.id.better_status, View.GONE);
            views.setViewVisibility(R.id.progressBar, View.GONE);
            // Five views are hidden before the hint is shown, more than most variants here,
            // because this layout shows more separate battery parts.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tap target here is R.id.main, not widget_container or battery_t, so the
            // clickable area depends on which root id each layout exposes.
            views.setOnClickPendingIntent(R.id.main, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            // Logged under BatteryWidgetTAG with the text "Battery R widget", while case 4 uses
            // the same tag with "Battery Info Bar 2 widget", which is the way to tell the two
            // apart in logs.
            Log.d("BatteryWidgetTAG", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quitting in finally keeps this kind from leaving a thread behind after a blur
            // failure.
            w.quitSafely();
        }
    }

    /**
     * Kind 8. Inflates battery_percentage_with_progress2_r, hides betterypercentage,
     * better_status, emoji2 and emoji, and shows the hint. Kind 9 uses the same layout and the
     * same steps. The emoji variants (kinds 20 and 21) hide the same four ids but use
     * battery_widget_emoji_r.
     */
    private void showBatteryPercentageWithProgress2Hint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryPercentageWithProgress2.receiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // Shared with showBatteryPercentageWithProgress2RHint, so kinds 8 and 9 render an
            // identical hint.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_percentage_with_progress2_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            views.setViewVisibility(R.id.better_status, View.GONE);
            views.setViewVisibility(R.id.emoji2, View.GONE);
            views.setViewVisibility(R.id.emoji, View.GONE);
            // The four live views are hidden first, so the only visible content above the blurred
            // background is the hint text.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // battery_t is the tap target in this layout. The same id is used for the tap by the
            // emoji, oval, progress2, with-clock and battery5 branches, each in its own layout.
            views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            // The tag names this kind, so a grep on it isolates kind 8 from kind 9, which uses a
            // tag ending in RTAG.
            Log.d("BatteryPercentageWithProgress2TAG", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryPercentageWithProgress2TAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Runs after either the success log or the error log, so the thread is gone whichever
            // way the try block ended.
            w.quitSafely();
        }
    }

    /**
     * Kind 9. Same layout and steps as kind 8. Only the log tag BatteryPercentageWithProgress2RTAG
     * tells the two apart at run time.
     */
    private void showBatteryPercentageWithProgress2RHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryPercentageWithProgress2R.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            // If this throws, nothing is pushed for kind 9, and the widget keeps whatever views it
            // had before this task ran.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_percentage_with_progress2_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            views.setViewVisibility(R.id.better_status, View.GONE);
            views.setViewVisibility(R.id.emoji2, View.GONE);
            views.setViewVisibility(R.id.emoji, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Same battery_t target and same flag pair as the other battery helpers, so a tap
            // opens the configure screen for this widget id with the power usage summary as its
            // stored tap action.
            views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryPercentageWithProgress2RTAG", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryPercentageWithProgress2RTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // The finally block is the only place this method stops the worker.
            w.quitSafely();
        }
    }

    /**
     * Kind 10. Inflates battery_percentage_with_progress_r and hides progress_bar plus four earbud
     * views (ear_buds, ear_buds_bg, nameofbuds, percentageofbuds). The tap is attached to
     * main_ear_bat, an id no other branch uses.
     */
    private void showBatteryPercentageWithProgressHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // Note the layout name lacks the "2" of kinds 8 and 9, so this is a different layout
            // with a different set of view ids.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_percentage_with_progress_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.progress_bar, View.GONE);
            views.setViewVisibility(R.id.ear_buds, View.GONE);
            views.setViewVisibility(R.id.ear_buds_bg, View.GONE);
            views.setViewVisibility(R.id.nameofbuds, View.GONE);
            views.setViewVisibility(R.id.percentageofbuds, View.GONE);
            // Shown only after all five content views are gone, so the earbud row does not sit
            // next to the hint.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // main_ear_bat is the clickable root here. If the layout's root id changes, this call
            // must change with it, or the tap area is lost.
            views.setOnClickPendingIntent(R.id.main_ear_bat, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            // Logged as "Battery Pct R widget" under its own tag, so it does not mix with other
            // kinds in logs.
            Log.d("BatteryPercentageWithProgressR", "Battery Pct R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryPercentageWithProgressR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker after both outcomes.
            w.quitSafely();
        }
    }

    /**
     * Kind 11. Inflates battery_progress2_r and hides only charging and battery_value before
     * showing the hint, fewer views than most battery kinds. The tap goes on battery_t.
     */
    private void showBatteryProgress2RHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryProgress2R.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // Not the same layout as kind 12's battery_progress_r, and the two hide different ids.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_progress2_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.charging, View.GONE);
            views.setViewVisibility(R.id.battery_value, View.GONE);
            // With just two views hidden, any other decoration the layout draws stays visible
            // around the hint.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The PendingIntent is built for this id with UPDATE_CURRENT, so re-running the task
            // for the same widget refreshes the extras instead of keeping stale ones.
            views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryProgress2R", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryProgress2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Runs last, after logging, on every path.
            w.quitSafely();
        }
    }

    /**
     * Kind 12. Inflates battery_progress_r and hides six views: two earbud views, both progress
     * views, levelTextView and bat_icon. The tap then goes on bat_first, an id only this branch
     * uses.
     */
    private void showBatteryProgressRHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        int greenColor = BatteryProgressR.defaultGreenColor;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // This layout has separate progress and earbud parts, hence the longer list of hidden
            // ids below.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_progress_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.earbuds_bat, View.GONE);
            views.setViewVisibility(R.id.earbuds_icon, View.GONE);
            views.setViewVisibility(R.id.progress2, View.GONE);
            views.setViewVisibility(R.id.levelTextView, View.GONE);
            views.setViewVisibility(R.id.bat_icon, View.GONE);
            views.setViewVisibility(R.id.progress1, View.GONE);
            // The hint is shown only after all six content views are set to GONE.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // bat_first receives the click in this layout, and the Intent is the same configure
            // Intent with the power usage summary as the tap action.
            views.setOnClickPendingIntent(R.id.bat_first, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            // Tag BatteryProgressRWidget is unique to this kind.
            Log.d("BatteryProgressRWidget", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryProgressRWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker on success and on failure.
            w.quitSafely();
        }
    }

    /**
     * Kind 13. Inflates battery_widget_r and hides betterypercentage, progress, progress_bg and
     * thunder_icon. Kind 23 uses the same layout and hides the same ids, so both render the same
     * hint and differ only in log tag and log text.
     */
    private void showBatteryWidgetHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidget.receiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // Shared with showBatteryWidgetRHint. A change to the hidden-id list here usually
            // applies there too.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            views.setViewVisibility(R.id.progress, View.GONE);
            views.setViewVisibility(R.id.progress_bg, View.GONE);
            views.setViewVisibility(R.id.thunder_icon, View.GONE);
            // The hint replaces the four hidden views. Because the RemoteViews was built fresh
            // from the layout, the hint's visible state exists only in this update.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // widget_container is the tap area for battery_widget_r, as it is for
            // battery_widget1_r.
            views.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            // Shares BatteryWidgetTAG with kind 5 and case 4. The text "Battery widget" without
            // "R" marks this one.
            Log.d("BatteryWidgetTAG", "Battery widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker in every case.
            w.quitSafely();
        }
    }

    /**
     * Kind 16. Inflates battery_widget_dot2_r and hides the dots grid, battery_text and batteryPer
     * before showing the hint. The tap goes on main_bat. Kind 17 uses the same layout, hides the
     * same views and uses the same log tag and text, so the two kinds cannot be told apart in
     * logs.
     */
    private void showBatteryWidgetDot2Hint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidgetDot2.receiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // Same layout as kind 17. Kinds 18 and 19 use their own dot layouts.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_dot2_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.battery_dots_grid, View.GONE);
            views.setViewVisibility(R.id.battery_text, View.GONE);
            views.setViewVisibility(R.id.batteryPer, View.GONE);
            // Three content views are hidden here, while the dot5 and dot variants hide only the
            // grid.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // main_bat is the tap target for all four dot kinds.
            views.setOnClickPendingIntent(R.id.main_bat, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            // BatteryWidgetDotTAG and the text "Battery W1 R widget" are shared by kinds 16 to 19,
            // so the widget id in the message is the main way to match a line to a widget.
            Log.d("BatteryWidgetDotTAG", "Battery W1 R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetDotTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker on both paths.
            w.quitSafely();
        }
    }

    /**
     * Kind 17. Same steps, layout, hidden views, tap target and log line as kind 16.
     */
    private void showBatteryWidgetDot2RHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidgetDot2R.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            // A null bitmap leaves the layout's background, and an exception skips the whole
            // update.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_dot2_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.battery_dots_grid, View.GONE);
            views.setViewVisibility(R.id.battery_text, View.GONE);
            views.setViewVisibility(R.id.batteryPer, View.GONE);
            // The hint is shown after the grid, battery_text and batteryPer are hidden.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.main_bat, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidgetDotTAG", "Battery W1 R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetDotTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Ends the worker however the try block ended.
            w.quitSafely();
        }
    }

    /**
     * Kind 18. Inflates battery_widget_dot5_r and hides only battery_dots_grid, so any other text
     * in this layout stays visible next to the hint.
     */
    private void showBatteryWidgetDot5RHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidgetDot5R.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // Its own dot layout, so ids beyond the grid may differ from the dot2 layout.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_dot5_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.battery_dots_grid, View.GONE);
            // Only one view is set to GONE before the hint is shown.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uses the same main_bat target and flags as the other dot kinds.
            views.setOnClickPendingIntent(R.id.main_bat, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidgetDotTAG", "Battery W1 R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetDotTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the worker on every path.
            w.quitSafely();
        }
    }

    /**
     * Kind 19. Inflates battery_widget_dot_r, hides battery_dots_grid and shows the hint, in the
     * same way as kind 18 but with a different layout.
     */
    private void showBatteryWidgetDotHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidgetDotR.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // A separate layout from dot2 and dot5. It needs battery_dots_grid, battery_hint_text,
            // background_image and main_bat, or the update fails when applied.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_dot_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.battery_dots_grid, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tap opens WidgetConfigureActivity for this widget id, with the power usage summary
            // nested as single_tap_action.
            views.setOnClickPendingIntent(R.id.main_bat, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidgetDotTAG", "Battery W1 R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetDotTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker after both outcomes.
            w.quitSafely();
        }
    }

    /**
     * Kind 20. Inflates battery_widget_emoji_r and hides the percentage, status and both emoji
     * views, the same four ids as kinds 8 and 9. Kind 21 uses the same layout and steps.
     */
    private void showBatteryWidgetEmojiHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidgetEmoji.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // Shared by kinds 20 and 21. Only the log tag separates them.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_emoji_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            views.setViewVisibility(R.id.better_status, View.GONE);
            views.setViewVisibility(R.id.emoji2, View.GONE);
            views.setViewVisibility(R.id.emoji, View.GONE);
            // The hint appears where the two emoji and the text were.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // battery_t takes the tap in this layout.
            views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidgetEmojiTAG", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetEmojiTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker on both paths.
            w.quitSafely();
        }
    }

    /**
     * Kind 21. Identical to kind 20 apart from the log tag BatteryWidgetEmojiRTAG.
     */
    private void showBatteryWidgetEmojiRHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidgetEmojiR.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            // The radius read just above is passed here. A zero or negative value is handled
            // inside the helper, not here.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_emoji_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            views.setViewVisibility(R.id.better_status, View.GONE);
            views.setViewVisibility(R.id.emoji2, View.GONE);
            views.setViewVisibility(R.id.emoji, View.GONE);
            // Shown only after the four content views are hidden.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidgetEmojiRTAG", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetEmojiRTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Ends the worker's looper after the update attempt.
            w.quitSafely();
        }
    }

    /**
     * Kind 22. Inflates battery_widget_oval_r and hides a single view, battery, before showing the
     * hint. The tap goes on battery_t.
     */
    private void showBatteryWidgetOvalHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidgetOvalR.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // The oval layout keeps its battery display in one view, so only one id needs hiding.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_oval_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.battery, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Same configure Intent and flags as the other battery branches, with the click bound
            // to battery_t.
            views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidgetOvalRTAG", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetOvalRTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker whether or not the update succeeded.
            w.quitSafely();
        }
    }

    /**
     * Kind 23. Same layout and hidden ids as kind 13, logged under BatteryWidgetRTAG.
     */
    private void showBatteryWidgetRHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWidgetR.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // battery_widget_r is shared with kind 13.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_widget_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            views.setViewVisibility(R.id.progress, View.GONE);
            views.setViewVisibility(R.id.progress_bg, View.GONE);
            views.setViewVisibility(R.id.thunder_icon, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // widget_container is the click area, as in kind 13.
            views.setOnClickPendingIntent(R.id.widget_container, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWidgetRTAG", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWidgetRTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker on every path.
            w.quitSafely();
        }
    }

    /**
     * Kind 24. Inflates battery_with_clock_r_v and hides charging, charging_bg and
     * betterypercentage. Any clock views the layout has are not touched, so they keep their layout
     * defaults next to the hint.
     */
    private void showBatteryWithClockHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BatteryWithClockRV.batteryReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // Layout name ends in _r_v, unlike the other battery layouts.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_with_clock_r_v);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.charging, View.GONE);
            views.setViewVisibility(R.id.charging_bg, View.GONE);
            views.setViewVisibility(R.id.betterypercentage, View.GONE);
            // Shown after the three battery views are hidden.
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // battery_t is the tap target here too.
            views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BatteryWithClockRVTAG", "Battery R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BatteryWithClockRVTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker after the attempt.
            w.quitSafely();
        }
    }

    /**
     * Kind 25. Inflates bluetooth_oval_r, hides bluetooth_icon and icon_bg, and shows
     * mobile_data_hint_text, not a Bluetooth-named hint id. The nested tap action is
     * Settings.ACTION_BLUETOOTH_SETTINGS, and the click is bound to test_patan.
     */
    private void showBluetoothOvalHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver2 mgr = BluetoothOvalR.stateReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // This layout's hint view has the id mobile_data_hint_text, which the next lines rely
            // on.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.bluetooth_oval_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.bluetooth_icon, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            // The visible hint view in this layout is mobile_data_hint_text. Renaming it in the
            // layout requires changing this call.
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            // The tap action stored for this widget is the Bluetooth settings screen, not the
            // power usage summary used by the battery kinds.
            configureIntent.putExtra("single_tap_action", new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // test_patan is the clickable root for this layout and for kind 27's layout.
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BluetoothOvalR", "Bluetooth R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BluetoothOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker on both paths.
            w.quitSafely();
        }
    }

    /**
     * Kind 26. Inflates the square bluetooth_widget_provider_sq layout and sizes it through
     * IconSquare before anything else. It passes the same side value into the configure Intent so
     * the configure screen receives it too. The tap is bound to square_box.
     */
    private void showBluetoothWidgetProviderHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver mgr = BluetoothWidgetProvider.bluetoothReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.bluetooth_widget_provider_sq);
            // Runs right after inflation and before the background and visibility changes, with
            // the side that IconSquare.sideDp returns for this widget. The same call with the same
            // arguments is repeated below for the configure Intent.
            IconSquare.apply(views, IconSquare.sideDp(ctx, id));
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.bluetooth_icon, View.GONE);
            // This layout uses bluetooth_hint_text as its hint view, as does kind 27's layout.
            views.setViewVisibility(R.id.bluetooth_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            // Adds the square side to the configure Intent's extras, so WidgetConfigureActivity is
            // handed the side this hint was drawn with.
            IconSquare.putExtras(configureIntent, IconSquare.sideDp(ctx, id));
            configureIntent.putExtra("single_tap_action", new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // square_box receives the tap, unlike kind 27 which uses test_patan.
            views.setOnClickPendingIntent(R.id.square_box, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BluetoothWidgetProvider", "Bluetooth Provider R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BluetoothWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker after both outcomes.
            w.quitSafely();
        }
    }

    /**
     * Kind 27. Inflates bluetooth_widget_provider_r without any IconSquare sizing, hides icon_bg
     * and bluetooth_icon, and shows bluetooth_hint_text. The tap goes on test_patan and opens the
     * configure screen with Bluetooth settings as the stored action.
     */
    private void showBluetoothWidgetProviderRHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        WidgetUpdateReceiver mgr = BluetoothWidgetProviderR.bluetoothStateReceiver;
        try {
            float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
            // No IconSquare call is made for this layout, so its size comes from the layout and
            // the host alone.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.bluetooth_widget_provider_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.bluetooth_icon, View.GONE);
            views.setViewVisibility(R.id.bluetooth_hint_text, View.VISIBLE);
            Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configureIntent.putExtra("reconfigure", true);
            // Same Bluetooth settings action as kinds 25 and 26.
            configureIntent.putExtra("single_tap_action", new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BluetoothWidgetProviderR", "Bluetooth Provider R widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BluetoothWidgetProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker on every path.
            w.quitSafely();
        }
    }

    /**
     * Kind 28. Skips the radius lookup and the configure activity. It blurs with the helper
     * overload that takes only the region, hides the note list, pencil and header, and makes the
     * hint text itself open the PendingIntent from BookmarkListWidgetR.getEditPendingIntent.
     */
    private void showBookmarkListWidgetHint() {
        Context ctx = context;
        int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
        HandlerThread w = worker;
        int r = BookmarkListWidgetR.ZERO_VALUE;
        try {
            // Uses the blur overload without a radius, so getRadiusForWidget is not called for
            // this kind, and the radius used is whatever that overload applies.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.bookmark_list_widget_r);
            if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
            views.setViewVisibility(R.id.widget_note_list, View.GONE);
            views.setViewVisibility(R.id.note_pencil, View.GONE);
            views.setViewVisibility(R.id.widget_header, View.GONE);
            // The hint is shown after the list, pencil and header are hidden.
            views.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
            // The click is bound to the hint text, not to a container. Tapping elsewhere on the
            // widget does nothing in this state, and the PendingIntent comes from
            // BookmarkListWidgetR, not WidgetTapIntents.
            views.setOnClickPendingIntent(R.id.bookmark_hint_text, BookmarkListWidgetR.getEditPendingIntent(id, ctx));
            // Pushed only if getEditPendingIntent returned without throwing.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
            Log.d("BookmarkListWidgetR", "BookmarkListWidgetR widget " + id + ": update hint shown");
        } catch (Exception e) {
            Log.e("BookmarkListWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Stops the worker on both paths.
            w.quitSafely();
        }
    }

    /**
     * Runs exactly one branch per call, chosen by kind, and every branch quits worker before
     * returning. A second run() on the same instance would rebuild and push the hint while the
     * worker is already quitting.
     */
    @Override
    public void run() {
        switch (kind) {
            // Battery5 kind. Inflates battery5_r and hides percentage, status, charging icon,
            // progress and progress_bg before showing the hint. Case 1 repeats these steps on the
            // same layout, and both log under BatteryDataUsageTAG.
            case 0: {
                Context ctx = context;
                int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
                HandlerThread w = worker;
                ClockTickReceiver mgr = Battery5.batteryReceiver;
                try {
                    // As in the helpers, the radius for this widget id comes first, and an
                    // exception here skips straight to the catch below.
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
                    // Also used by case 1, so kinds 0 and 1 render the same hint.
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery5_r);
                    if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
                    views.setViewVisibility(R.id.betterypercentage, View.GONE);
                    views.setViewVisibility(R.id.better_status, View.GONE);
                    views.setViewVisibility(R.id.charging_icon, View.GONE);
                    views.setViewVisibility(R.id.progress, View.GONE);
                    views.setViewVisibility(R.id.progress_bg, View.GONE);
                    // Visible only after the five content views are hidden.
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
                    configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                    configureIntent.putExtra("reconfigure", true);
                    configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // battery_t receives the tap, opening WidgetConfigureActivity with the power
                    // usage summary as the stored single tap action.
                    views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
                    // Logged under BatteryDataUsageTAG although the layout is battery5_r. Case 1
                    // uses the same tag and text, so kinds 0 and 1 are indistinguishable in logs
                    // except by widget id.
                    Log.d("BatteryDataUsageTAG", "Battery R widget " + id + ": update hint shown");
                } catch (Exception e) {
                    Log.e("BatteryDataUsageTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Stops the worker after success or failure.
                    w.quitSafely();
                }
                break;
            }
            // Battery5R kind. Same layout, hidden views, tap target and log line as case 0.
            case 1: {
                Context ctx = context;
                int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
                HandlerThread w = worker;
                ClockTickReceiver mgr = Battery5R.batteryReceiver;
                try {
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
                    // A null blur result keeps the layout's own background for this widget.
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery5_r);
                    if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
                    views.setViewVisibility(R.id.betterypercentage, View.GONE);
                    views.setViewVisibility(R.id.better_status, View.GONE);
                    views.setViewVisibility(R.id.charging_icon, View.GONE);
                    views.setViewVisibility(R.id.progress, View.GONE);
                    views.setViewVisibility(R.id.progress_bg, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
                    configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                    configureIntent.putExtra("reconfigure", true);
                    configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Same battery_t click binding and PendingIntent flags as case 0.
                    views.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
                    Log.d("BatteryDataUsageTAG", "Battery R widget " + id + ": update hint shown");
                } catch (Exception e) {
                    Log.e("BatteryDataUsageTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Quits the worker on every path of case 1.
                    w.quitSafely();
                }
                break;
            }
            // Inflates battery_data_usage2_r, hides charging, charging_bg, betterypercentage and
            // better_text, and binds the tap to widget_layout.
            case 2: {
                Context ctx = context;
                int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
                HandlerThread w = worker;
                ClockTickReceiver mgr = BatteryDataUsage2R.batteryReceiver;
                try {
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
                    // Differs from case 3's battery_data_usage_r, and the two hide different sets
                    // of ids.
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_data_usage2_r);
                    if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
                    views.setViewVisibility(R.id.charging, View.GONE);
                    views.setViewVisibility(R.id.charging_bg, View.GONE);
                    views.setViewVisibility(R.id.betterypercentage, View.GONE);
                    views.setViewVisibility(R.id.better_text, View.GONE);
                    // Shown after four views are hidden, including better_text, which no other
                    // branch hides.
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
                    configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                    configureIntent.putExtra("reconfigure", true);
                    configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // widget_layout is the click area in both data usage layouts.
                    views.setOnClickPendingIntent(R.id.widget_layout, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
                    Log.d("BatteryDataUsage2R", "Battery R widget " + id + ": update hint shown");
                } catch (Exception e) {
                    Log.e("BatteryDataUsage2R", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Stops the worker on both paths.
                    w.quitSafely();
                }
                break;
            }
            // Inflates battery_data_usage_r and hides battery_value and progressBar only. The tap
            // goes on widget_layout, as in case 2.
            case 3: {
                Context ctx = context;
                int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
                HandlerThread w = worker;
                ClockTickReceiver mgr = BatteryDataUsageR.batteryReceiver;
                try {
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
                    // The layout without the "2", with its own ids.
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_data_usage_r);
                    if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
                    views.setViewVisibility(R.id.battery_value, View.GONE);
                    views.setViewVisibility(R.id.progressBar, View.GONE);
                    // Only two views are hidden before the hint is shown.
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
                    configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                    configureIntent.putExtra("reconfigure", true);
                    configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Same configure Intent and flags, clickable area widget_layout.
                    views.setOnClickPendingIntent(R.id.widget_layout, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
                    // Logged with the text "Battery widget" under BatteryDataUsageRTAG.
                    Log.d("BatteryDataUsageRTAG", "Battery widget " + id + ": update hint shown");
                } catch (Exception e) {
                    Log.e("BatteryDataUsageRTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Stops the worker after the attempt.
                    w.quitSafely();
                }
                break;
            }
            // Inflates battery_info_bar2_r and hides charging, icon_bg, betterypercentage and
            // better_status. This is the same list as kind 5 minus progressBar. The tap goes on
            // R.id.main.
            case 4: {
                Context ctx = context;
                int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
                HandlerThread w = worker;
                WidgetUpdateReceiver2 mgr = BatteryInfoBar2R.batteryReceiver;
                try {
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
                    // Separate layout from kind 5's battery_info_bar_r.
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.battery_info_bar2_r);
                    if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
                    views.setViewVisibility(R.id.charging, View.GONE);
                    views.setViewVisibility(R.id.icon_bg, View.GONE);
                    views.setViewVisibility(R.id.betterypercentage, View.GONE);
                    views.setViewVisibility(R.id.better_status, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent configureIntent = new Intent(ctx, WidgetConfigureActivity.class);
                    configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                    configureIntent.putExtra("reconfigure", true);
                    configureIntent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // R.id.main is the click target, as in kind 5.
                    views.setOnClickPendingIntent(R.id.main, WidgetTapIntents.getActivity(ctx, id, configureIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
                    // Shares BatteryWidgetTAG with kinds 5 and 13. The "Battery Info Bar 2 widget"
                    // text identifies this case.
                    Log.d("BatteryWidgetTAG", "Battery Info Bar 2 widget " + id + ": update hint shown");
                } catch (Exception e) {
                    Log.e("BatteryWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Stops the worker on both paths.
                    w.quitSafely();
                }
                break;
            }
            // Kind 5 delegates, and the helper quits the worker itself, so nothing remains to do
            // here but break.
            case 5: {
                showBatteryInfoBarHint();
                break;
            }
            // Unlike the other battery kinds, the views come ready-made from
            // BatteryPercentageMini.buildRemoteViews. This branch only lays the blurred wallpaper
            // over background_image, so which views are hidden or shown, and any tap action, are
            // decided by that builder.
            case 6: {
                Context ctx = context;
                int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
                HandlerThread w = worker;
                WidgetUpdateReceiver2 mgr = BatteryPercentageMini.batteryReceiver;
                try {
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
                    // Built after the blur, so a blur that throws means the builder is never
                    // called. The builder's layout must contain background_image for the next line
                    // to take effect.
                    RemoteViews views = BatteryPercentageMini.buildRemoteViews(id, ctx);
                    // Applied on top of what the builder set, so the blurred bitmap replaces any
                    // background the builder put on background_image.
                    if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
                    // Pushes the builder's views plus the background for this widget id only.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
                    Log.d("BatteryPercentageMiniTAG", "Battery mini widget " + id + ": update hint shown");
                } catch (Exception e) {
                    Log.e("BatteryPercentageMiniTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Stops the worker however the update ended.
                    w.quitSafely();
                }
                break;
            }
            // Same pattern as case 6 but with BatteryPercentageMiniR.buildRemoteViews, so this
            // kind's look also comes entirely from its builder apart from the background.
            case 7: {
                Context ctx = context;
                int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
                HandlerThread w = worker;
                WidgetUpdateReceiver2 mgr = BatteryPercentageMiniR.batteryReceiver;
                try {
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
                    // The R builder is called with the same id and Context order as in case 6.
                    RemoteViews views = BatteryPercentageMiniR.buildRemoteViews(id, ctx);
                    // A null bitmap leaves whatever background the builder set.
                    if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
                    Log.d("BatteryPercentageMiniRTAG", "Battery mini widget " + id + ": update hint shown");
                } catch (Exception e) {
                    Log.e("BatteryPercentageMiniRTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Stops the worker on both paths.
                    w.quitSafely();
                }
                break;
            }
            // From here each case calls one private helper that handles its own errors and quits
            // the worker. For example, kind 14 reaches showBatteryWidget1Hint even though that
            // helper is declared first in the class.
            case 8: {
                showBatteryPercentageWithProgress2Hint();
                break;
            }
            case 9: {
                showBatteryPercentageWithProgress2RHint();
                break;
            }
            case 10: {
                showBatteryPercentageWithProgressHint();
                break;
            }
            case 11: {
                showBatteryProgress2RHint();
                break;
            }
            case 12: {
                showBatteryProgressRHint();
                break;
            }
            // Kind 13 and kind 23 both end in battery_widget_r with the same hidden ids.
            case 13: {
                showBatteryWidgetHint();
                break;
            }
            case 14: {
                showBatteryWidget1Hint();
                break;
            }
            case 15: {
                showBatteryWidget1RHint();
                break;
            }
            // Kinds 16 to 19 are the four dot variants, all bound to main_bat.
            case 16: {
                showBatteryWidgetDot2Hint();
                break;
            }
            case 17: {
                showBatteryWidgetDot2RHint();
                break;
            }
            case 18: {
                showBatteryWidgetDot5RHint();
                break;
            }
            case 19: {
                showBatteryWidgetDotHint();
                break;
            }
            case 20: {
                showBatteryWidgetEmojiHint();
                break;
            }
            case 21: {
                showBatteryWidgetEmojiRHint();
                break;
            }
            case 22: {
                showBatteryWidgetOvalHint();
                break;
            }
            case 23: {
                showBatteryWidgetRHint();
                break;
            }
            case 24: {
                showBatteryWithClockHint();
                break;
            }
            // Kinds 25 to 27 are the Bluetooth layouts, whose tap action is Bluetooth settings
            // rather than power usage.
            case 25: {
                showBluetoothOvalHint();
                break;
            }
            case 26: {
                showBluetoothWidgetProviderHint();
                break;
            }
            case 27: {
                showBluetoothWidgetProviderRHint();
                break;
            }
            // Kind 28 is the only delegated case whose blur ignores getRadiusForWidget.
            case 28: {
                showBookmarkListWidgetHint();
                break;
            }
            // Kind 29 and every value no case above matches land here. For example, kind -1 or 100
            // shows the long bookmark hint, so a new kind must get its own case, or it will
            // silently render this layout.
            case 29:
            default: {
                Context ctx = context;
                int bx = blurX, by = blurY, bw = blurWidth, bh = blurHeight, id = appWidgetId;
                HandlerThread w = worker;
                int[] r = BookmarkWidgetLongR.slotViewIds;
                try {
                    // Unlike kind 28, this bookmark kind reads the per-widget radius and uses the
                    // radius overload of the blur helper.
                    float radius = WidgetConfigureActivity.getRadiusForWidget(id, ctx);
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, bx, by, bw, bh, radius);
                    // The long bookmark layout keeps its entries in bookmark_row, which is hidden
                    // below.
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.bookmark_widget_long_r);
                    if (blurred != null) views.setImageViewBitmap(R.id.background_image, blurred);
                    // bookmark_row is the only content view hidden. The hint takes its place.
                    views.setViewVisibility(R.id.bookmark_row, View.GONE);
                    views.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
                    // As with kind 28, the hint text itself is the tap target. The PendingIntent
                    // comes from BookmarkWidgetLongR.getEditPendingIntent for this id rather than
                    // from WidgetConfigureActivity.
                    views.setOnClickPendingIntent(R.id.bookmark_hint_text, BookmarkWidgetLongR.getEditPendingIntent(id, ctx));
                    // Pushed only if building the edit PendingIntent did not throw.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), id, views);
                    Log.d("BookmarkWidgetLongR", "BookmarkWidgetLongR widget " + id + ": update hint shown");
                } catch (Exception e) {
                    // The error is logged under this layout's own tag, so failures for kind 29 and
                    // for unknown kinds appear together.
                    Log.e("BookmarkWidgetLongR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Stops the worker for the default branch too, so every path through run()
                    // ends with quitSafely().
                    w.quitSafely();
                }
                break;
            }
        }
    }
}
