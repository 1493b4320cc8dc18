/*
 * Puts one home-screen widget into an "update hint" state and then shuts down the HandlerThread it
 * was given. run switches on widgetKind: kinds 0 to 14 are handled inline, 15 to 28 call private
 * helpers, and any other value takes the default branch. Each branch follows the same order. It
 * blurs the wallpaper region held in the four wallpaper fields and builds a new RemoteViews for
 * that kind's layout with the blur as background. It hides the normal content, shows a hint view,
 * attaches a tap PendingIntent, pushes the views through WidgetCaptureUpdates.update, and calls
 * workerThread.quitSafely in a finally block.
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
import com.renroza.liquidglass.widgets.componants.calender.DateWidget2R;
import com.renroza.liquidglass.widgets.componants.calender.DayProgressWidget;
import com.renroza.liquidglass.widgets.componants.calender.DayProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge5R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.creative.ContactNameWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider2;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider2R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider3R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider4R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider5R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderLong;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.DataUsageWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.DailyTipsWidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.CromeOvalR;
import com.renroza.liquidglass.widgets.componants.small_system.DNDWidget;
import com.renroza.liquidglass.widgets.componants.small_system.DarkModeWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system_res.DNDOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DNDWidgetR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DarkModeOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.DarkModeWidgetR;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the update hint on one kind of widget over its blurred wallpaper background,
 * then stops the worker thread it runs on.
 */
public final class WidgetHintTask2 implements Runnable {

    /**
     * Picks the branch in run. Values 0 to 28 each name one layout. Any other value, negative or
     * 29 and above, takes the default branch, which draws the same day_progress_widget_r hint as
     * 28. For example, widgetKind 17 reaches showCustomQuotesHint, and widgetKind 40 reaches the
     * default.
     */
    public final int widgetKind;

    /**
     * Supplies the package name for each RemoteViews and the AppWidgetManager instance. It is also
     * the base for every Intent and PendingIntent built in this class.
     */
    public final Context context;
    /**
     * wallpaperX, wallpaperY, wallpaperWidth and wallpaperHeight go unchanged, in that order, to
     * WallpaperBlurHelper.getBlurredWallpaperFromConfig in every branch. Nothing here checks them
     * for zero or negative sizes, so that handling belongs to the blur helper.
     */
    public final int wallpaperX;
    public final int wallpaperY;
    public final int wallpaperWidth;
    public final int wallpaperHeight;
    /**
     * The one widget instance updated. It goes to WidgetCaptureUpdates.update, to the provider
     * intent builders, into the "appWidgetId" extra of the configure intents built here, and to
     * getRadiusForWidget in the radius-aware kinds.
     */
    public final int widgetId;

    /**
     * Stopped at the end of whichever branch runs. quitSafely lets messages already due on its
     * looper finish but drops those scheduled for a later time, so nothing delayed should be
     * queued behind this task.
     */
    public final HandlerThread workerThread;

    /**
     * Stores the arguments with no checks. widgetKind comes last in the parameter list but is
     * assigned first. Order has no effect, because all fields are final and set before the
     * constructor returns.
     */
    public WidgetHintTask2(Context context, int wallpaperX, int wallpaperY, int wallpaperWidth, int wallpaperHeight, int widgetId, HandlerThread workerThread, int widgetKind) {
        this.widgetKind = widgetKind;
        this.context = context;
        this.wallpaperX = wallpaperX;
        this.wallpaperY = wallpaperY;
        this.wallpaperWidth = wallpaperWidth;
        this.wallpaperHeight = wallpaperHeight;
        this.widgetId = widgetId;
        this.workerThread = workerThread;
    }

    /**
     * Does the whole job on the calling thread, the wallpaper blur included, and returns only
     * after the update has been pushed or the failure logged, and quitSafely has been requested.
     */
    @Override
    public void run() {
        // Each branch creates a new RemoteViews from its layout. The pushed object therefore
        // carries only the actions set in that branch, and any view not touched keeps what the
        // layout XML gives it.
        switch (widgetKind) {
            // Kind 0 uses the five-argument blur overload, which takes no corner radius. Kind 1,
            // below, adds the widget's radius.
            case 0:
                String ref = CompassWidgetLarge4R.lastKey;
                try {
                    // A null bitmap is allowed. background_image then keeps the layout's own
                    // drawable, and the hint and tap target are still applied.
                    Bitmap bmp = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    // The layout is inflated fresh, so nothing drawn earlier by the normal compass
                    // update carries over into this RemoteViews.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large4_r);
                    if (bmp != null) views.setImageViewBitmap(R.id.background_image, bmp);
                    // Hiding main_cr and showing compass_hint_text swaps the compass body for the
                    // hint. Kinds 0, 1 and 2 use this same pair of ids in their own layouts.
                    views.setViewVisibility(R.id.main_cr, View.GONE);
                    views.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
                    // The click is bound to the hint text itself, so reconfigurePendingIntent
                    // fires only on taps on that view.
                    views.setOnClickPendingIntent(R.id.compass_hint_text, CompassWidgetLarge4R.reconfigurePendingIntent(widgetId, context));
                    // The instance is looked up from context on each run. The views reach the
                    // widget only through WidgetCaptureUpdates.update.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
                    // Written only after update returns without throwing, so this line marks a
                    // hint that was actually pushed.
                    Log.d("CompassWidgetLarge4R", "CompassWidgetLarge4R widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    // catch (Exception) covers runtime failures from the blur, the layout calls
                    // and the update. An Error such as OutOfMemoryError is not caught, but the
                    // finally block still runs before it propagates.
                    Log.e("CompassWidgetLarge4R", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // In finally, the worker thread is asked to stop after success, after a logged
                    // exception and after an uncaught Error alike.
                    workerThread.quitSafely();
                }
                break;

            // Kind 1 copies the fields into locals first. The fields are final, so these are the
            // same values the other cases read directly.
            case 1:
                Context context1 = this.context;
                int wallpaperX1 = this.wallpaperX;
                int wallpaperY1 = this.wallpaperY;
                int wallpaperWidth1 = this.wallpaperWidth;
                int wallpaperHeight1 = this.wallpaperHeight;
                String ref1 = CompassWidgetLarge5R.statusText;
                try {
                    // This six-argument overload adds the radius from
                    // WidgetConfigureActivity.getRadiusForWidget for this widget. Kinds 1, 18, 19,
                    // 20, 23, 24, 25, 27, 28 and the default use it. All other kinds use the
                    // five-argument form.
                    Bitmap bmp1 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context1, wallpaperX1, wallpaperY1, wallpaperWidth1, wallpaperHeight1, WidgetConfigureActivity.getRadiusForWidget(widgetId, context1));
                    // compass_widget_large5_r has the same main_cr and compass_hint_text ids as
                    // kind 0's layout, so the next two calls mirror kind 0.
                    RemoteViews views1 = new RemoteViews(context1.getPackageName(), R.layout.compass_widget_large5_r);
                    if (bmp1 != null) views1.setImageViewBitmap(R.id.background_image, bmp1);
                    views1.setViewVisibility(R.id.main_cr, View.GONE);
                    views1.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
                    // Each compass kind calls its own provider's builder:
                    // reconfigurePendingIntent, createConfigureIntent or buildConfigureIntent.
                    // Changing one kind's tap behaviour therefore does not affect the other two.
                    views1.setOnClickPendingIntent(R.id.compass_hint_text, CompassWidgetLarge5R.createConfigureIntent(widgetId, context1));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context1), widgetId, views1);
                    Log.d("CompassWidgetLarge5R", "CompassWidgetLarge5R widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    // The log tag names the provider class, so a filter on CompassWidgetLarge5R
                    // shows both the success and failure lines of this kind.
                    Log.e("CompassWidgetLarge5R", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // The quit call uses the field directly, while the rest of this case uses the
                    // local copies. Both refer to the same HandlerThread.
                    workerThread.quitSafely();
                }
                break;

            // Kind 2 matches kind 0 step for step. It differs only in the layout
            // compass_widget_large_r and the builder CompassWidgetLargeR.buildConfigureIntent.
            case 2:
                String ref2 = CompassWidgetLargeR.lastDirection;
                try {
                    // Radius-free blur, as in kind 0.
                    Bitmap bmp2 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views2 = new RemoteViews(context.getPackageName(), R.layout.compass_widget_large_r);
                    if (bmp2 != null) views2.setImageViewBitmap(R.id.background_image, bmp2);
                    views2.setViewVisibility(R.id.main_cr, View.GONE);
                    views2.setViewVisibility(R.id.compass_hint_text, View.VISIBLE);
                    // Like the other compass kinds, the tap is bound to compass_hint_text and not
                    // to a container.
                    views2.setOnClickPendingIntent(R.id.compass_hint_text, CompassWidgetLargeR.buildConfigureIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views2);
                    Log.d("CompassWidgetLargeR", "CompassWidgetLargeR widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("CompassWidgetLargeR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 3 hides three separate views, contect, name_textview and icon_bg, where kinds 4
            // to 13 hide a single widget_container.
            case 3:
                int ref3 = ContactNameWidgetProvider.ZERO;
                // Cases 3 to 15 catch every Exception and log it. A failed blur or update leaves
                // the widget as it was.
                // workerThread is still quit.
                try {
                    Bitmap bmp3 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    // contact_name_widget_provider is the only contact layout here with no
                    // container id in use; its hint is revealed by hiding the three views
                    // individually.
                    RemoteViews views3 = new RemoteViews(context.getPackageName(), R.layout.contact_name_widget_provider);
                    if (bmp3 != null) views3.setImageViewBitmap(R.id.background_image, bmp3);
                    views3.setViewVisibility(R.id.contect, View.GONE);
                    views3.setViewVisibility(R.id.name_textview, View.GONE);
                    views3.setViewVisibility(R.id.icon_bg, View.GONE);
                    views3.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views3.setOnClickPendingIntent(R.id.contact_hint_text, ContactNameWidgetProvider.buildConfigureIntent(widgetId, context));
                    // Unlike kinds 0 to 2, this kind writes no success log. Only the failure path
                    // below logs.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views3);
                } catch (Exception ignored) {
                    Log.e("ContactNameWidgetProvider", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kinds 4 to 13 share one pattern: hide widget_container, show contact_hint_text, and
            // bind the tap to a builder on the matching provider class. They differ only in
            // layout, builder method and log tag.
            case 4:
                int ref4 = ContactWidgetProvider2.ZERO;
                try {
                    Bitmap bmp4 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views4 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider2);
                    if (bmp4 != null) views4.setImageViewBitmap(R.id.background_image, bmp4);
                    views4.setViewVisibility(R.id.widget_container, View.GONE);
                    views4.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    // Every provider builder called in this class takes the widget id first and
                    // the context second.
                    views4.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider2.buildConfigureIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views4);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider2", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 5 is kind 4's _r layout, contact_widget_provider2_r, with its tap built by
            // ContactWidgetProvider2R.buildTapPendingIntent.
            case 5:
                int ref5 = ContactWidgetProvider2R.DEFAULT_ID;
                try {
                    Bitmap bmp5 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views5 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider2_r);
                    if (bmp5 != null) views5.setImageViewBitmap(R.id.background_image, bmp5);
                    views5.setViewVisibility(R.id.widget_container, View.GONE);
                    views5.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    // The tap goes on contact_hint_text only, the same target as every contact
                    // kind that sets visibility here.
                    views5.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider2R.buildTapPendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views5);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider2R", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 6 uses contact_widget_provider3 and
            // ContactWidgetProvider3.createConfigurePendingIntent.
            case 6:
                WidgetCache ref6 = ContactWidgetProvider3.bitmapCache;
                try {
                    Bitmap bmp6 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views6 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider3);
                    if (bmp6 != null) views6.setImageViewBitmap(R.id.background_image, bmp6);
                    views6.setViewVisibility(R.id.widget_container, View.GONE);
                    views6.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views6.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider3.createConfigurePendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views6);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider3", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 7 is kind 6's _r layout, with the tap from
            // ContactWidgetProvider3R.createTapIntent.
            case 7:
                WidgetCache ref7 = ContactWidgetProvider3R.bitmapCache;
                try {
                    Bitmap bmp7 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views7 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider3_r);
                    if (bmp7 != null) views7.setImageViewBitmap(R.id.background_image, bmp7);
                    views7.setViewVisibility(R.id.widget_container, View.GONE);
                    views7.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views7.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider3R.createTapIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views7);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider3R", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 8 uses contact_widget_provider4 and
            // ContactWidgetProvider4.buildTapPendingIntent.
            case 8:
                WidgetCache ref8 = ContactWidgetProvider4.bitmapCache;
                try {
                    Bitmap bmp8 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views8 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider4);
                    if (bmp8 != null) views8.setImageViewBitmap(R.id.background_image, bmp8);
                    views8.setViewVisibility(R.id.widget_container, View.GONE);
                    views8.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views8.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider4.buildTapPendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views8);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider4", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 9 is kind 8's _r layout, with ContactWidgetProvider4R.createTapIntent.
            case 9:
                WidgetCache ref9 = ContactWidgetProvider4R.bitmapCache;
                try {
                    Bitmap bmp9 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views9 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider4_r);
                    if (bmp9 != null) views9.setImageViewBitmap(R.id.background_image, bmp9);
                    views9.setViewVisibility(R.id.widget_container, View.GONE);
                    views9.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views9.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider4R.createTapIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views9);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider4R", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 10 uses contact_widget_provider5. What its tap opens is decided by
            // ContactWidgetProvider5.buildSelectContactIntent, not here.
            case 10:
                WidgetCache ref10 = ContactWidgetProvider5.bitmapCache;
                try {
                    Bitmap bmp10 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views10 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider5);
                    if (bmp10 != null) views10.setImageViewBitmap(R.id.background_image, bmp10);
                    views10.setViewVisibility(R.id.widget_container, View.GONE);
                    views10.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views10.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider5.buildSelectContactIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views10);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider5", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 11 is kind 10's _r layout, with ContactWidgetProvider5R.createTapPendingIntent.
            case 11:
                WidgetCache ref11 = ContactWidgetProvider5R.bitmapCache;
                try {
                    Bitmap bmp11 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views11 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider5_r);
                    if (bmp11 != null) views11.setImageViewBitmap(R.id.background_image, bmp11);
                    views11.setViewVisibility(R.id.widget_container, View.GONE);
                    views11.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views11.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider5R.createTapPendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views11);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider5R", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 12 uses contact_widget_provider6 and
            // ContactWidgetProvider6.createSettingsPendingIntent.
            case 12:
                WidgetCache ref12 = ContactWidgetProvider6.thumbnailCache;
                try {
                    Bitmap bmp12 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views12 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider6);
                    if (bmp12 != null) views12.setImageViewBitmap(R.id.background_image, bmp12);
                    views12.setViewVisibility(R.id.widget_container, View.GONE);
                    views12.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views12.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider6.createSettingsPendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views12);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider6", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 13 is kind 12's _r layout, with ContactWidgetProvider6R.buildSettingsIntent.
            case 13:
                WidgetCache ref13 = ContactWidgetProvider6R.bitmapCache;
                try {
                    Bitmap bmp13 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views13 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider6_r);
                    if (bmp13 != null) views13.setImageViewBitmap(R.id.background_image, bmp13);
                    views13.setViewVisibility(R.id.widget_container, View.GONE);
                    views13.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views13.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProvider6R.buildSettingsIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views13);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProvider6R", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kind 14 draws the blur like the other contact kinds but hands the visibility changes
            // to its provider.
            case 14:
                WidgetCache ref14 = ContactWidgetProviderLong.thumbnailCache;
                try {
                    Bitmap bmp14 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                    RemoteViews views14 = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider_long);
                    if (bmp14 != null) views14.setImageViewBitmap(R.id.background_image, bmp14);
                    // Which views are hidden, and whether contact_hint_text is made visible, is
                    // decided inside ContactWidgetProviderLong.showHint. This case sets no
                    // visibility itself.
                    ContactWidgetProviderLong.showHint(views14);
                    // The click is bound to contact_hint_text even though this case does not make
                    // that view visible. It only receives taps if showHint or the layout leaves it
                    // shown.
                    views14.setOnClickPendingIntent(R.id.contact_hint_text, ContactWidgetProviderLong.createSelectPendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views14);
                } catch (Exception ignored) {
                    Log.e("ContactWidgetProviderLong", "showUpdateHint failed: " + ignored.getMessage(), ignored);
                } finally {
                    workerThread.quitSafely();
                }
                break;

            // Kinds 15 to 28 delegate to private helpers. Each helper has its own try/finally that
            // quits the worker thread, so run needs no cleanup after these calls.
            case 15:
                showContactHint();
                break;

            case 16:
                showCromeOvalHint();
                break;

            case 17:
                showCustomQuotesHint();
                break;

            case 18:
                showDndOvalHint();
                break;

            case 19:
                showDndWidgetHint();
                break;

            case 20:
                showDndWidgetRHint();
                break;

            case 21:
                showDailyTipsHint();
                break;

            case 22:
                showDailyTipsRHint();
                break;

            case 23:
                showDarkModeOvalHint();
                break;

            case 24:
                showDarkModeWidgetHint();
                break;

            case 25:
                showDarkModeWidgetRHint();
                break;

            case 26:
                showDataUsageHint();
                break;

            case 27:
                showDateWidget2Hint();
                break;

            case 28:
                showDayProgressHint();
                break;

            // Any widgetKind outside 0 to 28 ends up here. The branch produces the same layout,
            // hidden views, hint view and tap intent as showDayProgressHint (kind 28) but logs
            // under the DayProgressWidgetR tag. For example, widgetKind -1 and 29 both draw this
            // hint.
            default:
                Context context28 = this.context;
                int wallpaperX28 = this.wallpaperX;
                int wallpaperY28 = this.wallpaperY;
                int wallpaperWidth28 = this.wallpaperWidth;
                int wallpaperHeight28 = this.wallpaperHeight;
                int widgetId28 = this.widgetId;
                WidgetUpdateReceiver3 ref28 = DayProgressWidgetR.reference;

                // The finally block below quits this local copy, which is the same HandlerThread
                // object as the field.
                HandlerThread workerThread28 = this.workerThread;

                try {
                    // Radius-aware blur. The radius is read for this widget id at the moment the
                    // hint is drawn.
                    Bitmap bmp28 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                            context28,
                            wallpaperX28,
                            wallpaperY28,
                            wallpaperWidth28,
                            wallpaperHeight28,
                            WidgetConfigureActivity.getRadiusForWidget(widgetId28, context28)
                    );
                    // day_progress_widget_r is also the layout used by kind 28, so editing it
                    // changes both branches.
                    RemoteViews views28 = new RemoteViews(context28.getPackageName(), R.layout.day_progress_widget_r);
                    if (bmp28 != null) views28.setImageViewBitmap(R.id.background_image, bmp28);

                    // The progress bar and the three text views are hidden, leaving
                    // battery_hint_text as the only content over the blurred background.
                    views28.setViewVisibility(R.id.progressBar, View.GONE);
                    views28.setViewVisibility(R.id.remaining, View.GONE);
                    views28.setViewVisibility(R.id.remaining_time_text, View.GONE);
                    views28.setViewVisibility(R.id.today_text, View.GONE);
                    views28.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // No provider builder is used here. The tap opens WidgetConfigureActivity
                    // directly, with this widget's id under "appWidgetId" and "reconfigure" set to
                    // true.
                    Intent configIntent28 = new Intent(context28, WidgetConfigureActivity.class);
                    configIntent28.putExtra("appWidgetId", widgetId28);
                    configIntent28.putExtra("reconfigure", true);

                    // The nested Intent uses the platform action for the battery usage summary
                    // screen. Intent is Parcelable, so it travels inside the configure intent as a
                    // "single_tap_action" extra for the activity to read.
                    configIntent28.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));

                    // NEW_TASK is needed to start an activity from a non-activity context such as
                    // a widget tap. Adding MULTIPLE_TASK makes the launch open a new task rather
                    // than bring an existing one forward.
                    configIntent28.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    );

                    // With UPDATE_CURRENT, an existing PendingIntent that matches this one takes
                    // the new extras, so a stale reconfigure flag or tap action is not kept.
                    // MUTABLE lets the sender fill in the intent when it fires.
                    PendingIntent tapIntent28 = WidgetTapIntents.getActivity(
                            context28,
                            widgetId28,
                            configIntent28,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    );

                    // The click is bound to widget_container rather than to the hint text, so a
                    // tap anywhere in that container opens the configure screen.
                    views28.setOnClickPendingIntent(R.id.widget_container, tapIntent28);

                    // Pushed only after the views and the tap are fully set. If getActivity
                    // throws, the catch runs and the widget keeps its previous look.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context28), widgetId28, views28);

                    Log.d("DayProgressWidgetR", "Battery W1 R widget " + widgetId28 + ": update hint shown");

                } catch (Exception e) {
                    Log.e("DayProgressWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread28.quitSafely();
                }
                break;
        }
    }

    /**
     * Kind 16. Uses the radius-free blur, hides the crome icon, crome_text and icon_bg, and shows
     * crome_hint_text. Its tap comes from CromeOvalR.getChromePendingIntent.
     */
    private void showCromeOvalHint() {
        Context context0 = this.context;
        int wallpaperX0 = this.wallpaperX;
        int wallpaperY0 = this.wallpaperY;
        int wallpaperWidth0 = this.wallpaperWidth;
        int wallpaperHeight0 = this.wallpaperHeight;
        int widgetId0 = this.widgetId;
        HandlerThread workerThread0 = this.workerThread;

        int ref0 = CromeOvalR.ZERO;

        try {
            Bitmap bmp0 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context0, wallpaperX0, wallpaperY0, wallpaperWidth0, wallpaperHeight0);
            RemoteViews views0 = new RemoteViews(context0.getPackageName(), R.layout.crome_oval_r);
            // A null blur leaves the layout's background drawable in place, as in every branch.
            if (bmp0 != null) views0.setImageViewBitmap(R.id.background_image, bmp0);

            views0.setViewVisibility(R.id.crome, View.GONE);
            views0.setViewVisibility(R.id.crome_text, View.GONE);
            views0.setViewVisibility(R.id.icon_bg, View.GONE);
            views0.setViewVisibility(R.id.crome_hint_text, View.VISIBLE);

            // Only the hint text receives the click, so the CromeOvalR PendingIntent fires only on
            // taps on that text.
            views0.setOnClickPendingIntent(
                    R.id.crome_hint_text,
                    CromeOvalR.getChromePendingIntent(widgetId0, context0)
            );

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context0), widgetId0, views0);
            // The success line follows the update call, so it appears only when update did not
            // throw.
            Log.d("CromeOvalR", "CromeOvalR widget " + widgetId0 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("CromeOvalR", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            // Quitting here ends the worker thread's looper for every outcome of this helper. A
            // HandlerThread that has quit cannot be started again for another task.
            workerThread0.quitSafely();
        }
    }

    /**
     * Kind 17. Uses the radius-free blur, hides quoteText, double_q and authorText, and shows
     * bookmark_hint_text, with its tap from CustomQuotesWidgetR.buildEditPendingIntent.
     */
    private void showCustomQuotesHint() {
        Context context3 = this.context;
        int wallpaperX2 = this.wallpaperX;
        int wallpaperY2 = this.wallpaperY;
        int wallpaperWidth2 = this.wallpaperWidth;
        int wallpaperHeight2 = this.wallpaperHeight;
        int widgetId2 = this.widgetId;
        HandlerThread workerThread2 = this.workerThread;

        WidgetUpdateReceiver5 ref2b = CustomQuotesWidgetR.updateReceiver;

        try {
            Bitmap bmp2b = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context3, wallpaperX2, wallpaperY2, wallpaperWidth2, wallpaperHeight2);
            RemoteViews views2b = new RemoteViews(context3.getPackageName(), R.layout.custom_quotes_widget_r);
            if (bmp2b != null) views2b.setImageViewBitmap(R.id.background_image, bmp2b);

            views2b.setViewVisibility(R.id.quoteText, View.GONE);
            views2b.setViewVisibility(R.id.double_q, View.GONE);
            views2b.setViewVisibility(R.id.authorText, View.GONE);
            views2b.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);

            // This method only attaches the PendingIntent. What the tap opens is decided by
            // buildEditPendingIntent.
            views2b.setOnClickPendingIntent(
                    R.id.bookmark_hint_text,
                    CustomQuotesWidgetR.buildEditPendingIntent(widgetId2, context3)
            );

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context3), widgetId2, views2b);
            Log.d("CustomQuotesWidgetR", "CustomQuotesWidgetR widget " + widgetId2 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("CustomQuotesWidgetR", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            // Same cleanup rule as the other helpers: the thread is quit whether the update
            // succeeded or failed.
            workerThread2.quitSafely();
        }
    }

    /**
     * Kind 21. Shares daily_tips_widget_r, tips and quotes_hint_text with kind 22. The two differ
     * only in the provider class that builds the tap and in the log tag.
     */
    private void showDailyTipsHint() {
        Context context15 = this.context;
        int wallpaperX7 = this.wallpaperX;
        int wallpaperY7 = this.wallpaperY;
        int wallpaperWidth7 = this.wallpaperWidth;
        int wallpaperHeight7 = this.wallpaperHeight;
        int widgetId7 = this.widgetId;
        HandlerThread workerThread7 = this.workerThread;

        WidgetUpdateReceiver5 ref7c = DailyTipsWidget.dateReceiver;

        try {
            Bitmap bmp7c = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context15, wallpaperX7, wallpaperY7, wallpaperWidth7, wallpaperHeight7);
            // The _r layout is used here too, so a change to daily_tips_widget_r changes the hint
            // for both kind 21 and kind 22.
            RemoteViews views7c = new RemoteViews(context15.getPackageName(), R.layout.daily_tips_widget_r);
            if (bmp7c != null) views7c.setImageViewBitmap(R.id.background_image, bmp7c);

            views7c.setViewVisibility(R.id.tips, View.GONE);
            views7c.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);

            // The tap comes from DailyTipsWidget, not DailyTipsWidgetR, which is the only
            // difference in behaviour from showDailyTipsHint's twin below.
            views7c.setOnClickPendingIntent(
                    R.id.quotes_hint_text,
                    DailyTipsWidget.createConfigurePendingIntent(widgetId7, context15)
            );

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context15), widgetId7, views7c);
            Log.d("DailyTipsWidget", "DailyTipsWidget widget " + widgetId7 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DailyTipsWidget", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread7.quitSafely();
        }
    }

    /**
     * Kind 22. Same layout, views and radius-free blur as kind 21, with
     * DailyTipsWidgetR.createConfigurePendingIntent bound to quotes_hint_text.
     */
    private void showDailyTipsRHint() {
        Context context14 = this.context;
        int wallpaperX6 = this.wallpaperX;
        int wallpaperY6 = this.wallpaperY;
        int wallpaperWidth6 = this.wallpaperWidth;
        int wallpaperHeight6 = this.wallpaperHeight;
        int widgetId6 = this.widgetId;
        HandlerThread workerThread6 = this.workerThread;

        WidgetUpdateReceiver5 ref6d = DailyTipsWidgetR.reference;

        try {
            Bitmap bmp6d = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context14, wallpaperX6, wallpaperY6, wallpaperWidth6, wallpaperHeight6);
            RemoteViews views6d = new RemoteViews(context14.getPackageName(), R.layout.daily_tips_widget_r);
            if (bmp6d != null) views6d.setImageViewBitmap(R.id.background_image, bmp6d);

            views6d.setViewVisibility(R.id.tips, View.GONE);
            views6d.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);

            views6d.setOnClickPendingIntent(
                    R.id.quotes_hint_text,
                    DailyTipsWidgetR.createConfigurePendingIntent(widgetId6, context14)
            );

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context14), widgetId6, views6d);
            // Logged under DailyTipsWidgetR, so this kind's lines can be told apart from kind
            // 21's.
            Log.d("DailyTipsWidgetR", "DailyTipsWidgetR widget " + widgetId6 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DailyTipsWidgetR", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread6.quitSafely();
        }
    }

    /**
     * Kind 23. Uses the radius-aware blur, hides dark_mode_icon and icon_bg, shows
     * mobile_data_hint_text, and opens WidgetConfigureActivity when test_patan is tapped.
     */
    private void showDarkModeOvalHint() {
        Context context13 = this.context;
        int wallpaperX5 = this.wallpaperX;
        int wallpaperY5 = this.wallpaperY;
        int wallpaperWidth5 = this.wallpaperWidth;
        int wallpaperHeight5 = this.wallpaperHeight;
        int widgetId5 = this.widgetId;
        HandlerThread workerThread5 = this.workerThread;

        int ref5e = DarkModeOvalR.defaultValue;

        try {
            Bitmap bmp5e = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context13, wallpaperX5, wallpaperY5, wallpaperWidth5, wallpaperHeight5, WidgetConfigureActivity.getRadiusForWidget(widgetId5, context13));
            RemoteViews views5e = new RemoteViews(context13.getPackageName(), R.layout.dark_mode_oval_r);
            if (bmp5e != null) views5e.setImageViewBitmap(R.id.background_image, bmp5e);

            views5e.setViewVisibility(R.id.dark_mode_icon, View.GONE);
            views5e.setViewVisibility(R.id.icon_bg, View.GONE);
            views5e.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // Built inline like kinds 18 to 20, 24, 25, 27, 28 and the default: an explicit intent
            // for WidgetConfigureActivity carrying the widget id and reconfigure set to true.
            Intent configIntent5e = new Intent(context13, WidgetConfigureActivity.class);
            configIntent5e.putExtra("appWidgetId", widgetId5);
            configIntent5e.putExtra("reconfigure", true);
            // Settings.ACTION_DISPLAY_SETTINGS opens the platform Display settings screen. Kinds
            // 23, 24 and 25 all store this same action as their single-tap action.
            configIntent5e.putExtra("single_tap_action", new Intent(Settings.ACTION_DISPLAY_SETTINGS));
            configIntent5e.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            // Same flag pair as every inline-built tap here. UPDATE_CURRENT refreshes the extras
            // of a matching PendingIntent, and MUTABLE allows fill-in when it is sent.
            PendingIntent tapIntent5e = WidgetTapIntents.getActivity(
                    context13,
                    widgetId5,
                    configIntent5e,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            // The click is bound to test_patan, the same target as kinds 18, 20 and 25, so the
            // hint view is not the only tappable part.
            views5e.setOnClickPendingIntent(R.id.test_patan, tapIntent5e);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context13), widgetId5, views5e);
            Log.d("DarkModeOvalR", "DarkMode R widget " + widgetId5 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DarkModeOvalR", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread5.quitSafely();
        }
    }

    /**
     * Kind 24, the square dark-mode variant. It resizes the square layout with IconSquare before
     * drawing and passes the side length on to the configure screen.
     */
    private void showDarkModeWidgetHint() {
        Context context12 = this.context;
        int wallpaperX4 = this.wallpaperX;
        int wallpaperY4 = this.wallpaperY;
        int wallpaperWidth4 = this.wallpaperWidth;
        int wallpaperHeight4 = this.wallpaperHeight;
        int widgetId4 = this.widgetId;
        HandlerThread workerThread4 = this.workerThread;

        int ref4f = DarkModeWidgetProvider.UNSET_FLAG;

        try {
            Bitmap bmp4f = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context12, wallpaperX4, wallpaperY4, wallpaperWidth4, wallpaperHeight4, WidgetConfigureActivity.getRadiusForWidget(widgetId4, context12));
            RemoteViews views4f = new RemoteViews(context12.getPackageName(), R.layout.dark_mode_widget_sq);
            // Sizing runs before the background bitmap is set. sideDp is called again below with
            // the same context and widget id to fill the configure intent's extras.
            IconSquare.apply(views4f, IconSquare.sideDp(context12, widgetId4));
            if (bmp4f != null) views4f.setImageViewBitmap(R.id.background_image, bmp4f);

            views4f.setViewVisibility(R.id.icon_bg, View.GONE);
            views4f.setViewVisibility(R.id.darkmode_icon_view, View.GONE);
            views4f.setViewVisibility(R.id.darkmode_hint_text, View.VISIBLE);

            Intent configIntent4f = new Intent(context12, WidgetConfigureActivity.class);
            configIntent4f.putExtra("appWidgetId", widgetId4);
            configIntent4f.putExtra("reconfigure", true);
            // putExtras adds the square side to the configure intent, so the configure screen
            // receives the same sizing input used for the layout above.
            IconSquare.putExtras(configIntent4f, IconSquare.sideDp(context12, widgetId4));
            configIntent4f.putExtra("single_tap_action", new Intent(Settings.ACTION_DISPLAY_SETTINGS));
            configIntent4f.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            PendingIntent tapIntent4f = WidgetTapIntents.getActivity(
                    context12,
                    widgetId4,
                    configIntent4f,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            // square_box is the click target of both square layouts, kinds 19 and 24.
            views4f.setOnClickPendingIntent(R.id.square_box, tapIntent4f);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context12), widgetId4, views4f);
            Log.d("DarkModeWidgetProvider", "DarkMode R widget " + widgetId4 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DarkModeWidgetProvider", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread4.quitSafely();
        }
    }

    /**
     * Kind 25. Same steps as kind 24 without the IconSquare sizing and extras, on layout
     * dark_mode_widget_r, with the click on test_patan.
     */
    private void showDarkModeWidgetRHint() {
        Context context11 = this.context;
        int wallpaperX3 = this.wallpaperX;
        int wallpaperY3 = this.wallpaperY;
        int wallpaperWidth3 = this.wallpaperWidth;
        int wallpaperHeight3 = this.wallpaperHeight;
        int widgetId3 = this.widgetId;
        HandlerThread workerThread3 = this.workerThread;

        int ref3g = DarkModeWidgetR.defaultValue;

        try {
            Bitmap bmp3g = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context11, wallpaperX3, wallpaperY3, wallpaperWidth3, wallpaperHeight3, WidgetConfigureActivity.getRadiusForWidget(widgetId3, context11));
            RemoteViews views3g = new RemoteViews(context11.getPackageName(), R.layout.dark_mode_widget_r);
            if (bmp3g != null) views3g.setImageViewBitmap(R.id.background_image, bmp3g);

            views3g.setViewVisibility(R.id.icon_bg, View.GONE);
            views3g.setViewVisibility(R.id.darkmode_icon_view, View.GONE);
            views3g.setViewVisibility(R.id.darkmode_hint_text, View.VISIBLE);

            Intent configIntent3g = new Intent(context11, WidgetConfigureActivity.class);
            configIntent3g.putExtra("appWidgetId", widgetId3);
            configIntent3g.putExtra("reconfigure", true);
            // Same display-settings action as kinds 23 and 24. The nested Intent is only stored
            // and is not started by this method.
            configIntent3g.putExtra("single_tap_action", new Intent(Settings.ACTION_DISPLAY_SETTINGS));
            configIntent3g.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            PendingIntent tapIntent3g = WidgetTapIntents.getActivity(
                    context11,
                    widgetId3,
                    configIntent3g,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            views3g.setOnClickPendingIntent(R.id.test_patan, tapIntent3g);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context11), widgetId3, views3g);
            Log.d("DarkModeWidgetR", "DarkMode R widget " + widgetId3 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DarkModeWidgetR", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread3.quitSafely();
        }
    }

    /**
     * Kind 26. Uses the radius-free blur, hides data_usage and shows data_hint_text, with its tap
     * from DataUsageWidgetR.buildTapIntent.
     */
    private void showDataUsageHint() {
        Context context10 = this.context;
        int wallpaperX2 = this.wallpaperX;
        int wallpaperY2 = this.wallpaperY;
        int wallpaperWidth2 = this.wallpaperWidth;
        int wallpaperHeight2 = this.wallpaperHeight;
        int widgetId2 = this.widgetId;
        HandlerThread workerThread2 = this.workerThread;

        WidgetUpdateReceiver5 ref2h = DataUsageWidgetR.updateReceiver;

        try {
            Bitmap bmp2h = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context10, wallpaperX2, wallpaperY2, wallpaperWidth2, wallpaperHeight2);
            RemoteViews views2h = new RemoteViews(context10.getPackageName(), R.layout.data_usage_widget_r);
            if (bmp2h != null) views2h.setImageViewBitmap(R.id.background_image, bmp2h);

            views2h.setViewVisibility(R.id.data_usage, View.GONE);
            views2h.setViewVisibility(R.id.data_hint_text, View.VISIBLE);

            views2h.setOnClickPendingIntent(
                    R.id.data_hint_text,
                    DataUsageWidgetR.buildTapIntent(widgetId2, context10)
            );

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context10), widgetId2, views2h);
            // The tag is DataUsageWidgetTAG, not the class name used by most other branches, so
            // filter on that tag to find this kind's lines.
            Log.d("DataUsageWidgetTAG", "DataUsageWidgetR widget " + widgetId2 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DataUsageWidgetTAG", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread2.quitSafely();
        }
    }

    /**
     * Kind 27. Uses the radius-aware blur, hides total_text, current_day and current_date, shows
     * battery_hint_text, and opens WidgetConfigureActivity when digi_oval is tapped.
     */
    private void showDateWidget2Hint() {
        Context context9 = this.context;
        int wallpaperX1 = this.wallpaperX;
        int wallpaperY1 = this.wallpaperY;
        int wallpaperWidth1 = this.wallpaperWidth;
        int wallpaperHeight1 = this.wallpaperHeight;
        int widgetId1 = this.widgetId;
        HandlerThread workerThread1 = this.workerThread;

        WidgetUpdateReceiver5 ref1i = DateWidget2R.reference;

        try {
            Bitmap bmp1i = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context9, wallpaperX1, wallpaperY1, wallpaperWidth1, wallpaperHeight1, WidgetConfigureActivity.getRadiusForWidget(widgetId1, context9));
            RemoteViews views1i = new RemoteViews(context9.getPackageName(), R.layout.date_widget2_r);
            if (bmp1i != null) views1i.setImageViewBitmap(R.id.background_image, bmp1i);

            views1i.setViewVisibility(R.id.total_text, View.GONE);
            views1i.setViewVisibility(R.id.current_day, View.GONE);
            views1i.setViewVisibility(R.id.current_date, View.GONE);
            views1i.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent configIntent1i = new Intent(context9, WidgetConfigureActivity.class);
            configIntent1i.putExtra("appWidgetId", widgetId1);
            configIntent1i.putExtra("reconfigure", true);
            // getCalendarIntent is evaluated now, while the hint is drawn, and its result is
            // stored in the configure intent. A later change in what the helper returns only takes
            // effect the next time a hint or tap intent is built.
            configIntent1i.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context9));
            configIntent1i.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            PendingIntent tapIntent1i = WidgetTapIntents.getActivity(
                    context9,
                    widgetId1,
                    configIntent1i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );

            // digi_oval is the click target of this kind only. No other branch binds it.
            views1i.setOnClickPendingIntent(R.id.digi_oval, tapIntent1i);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context9), widgetId1, views1i);
            Log.d("DateWidget2R", "Date Widget2 R widget " + widgetId1 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DateWidget2R", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread1.quitSafely();
        }
    }

    /**
     * Kind 28. Identical in steps and result to the default branch of run; only the log tag
     * differs.
     */
    private void showDayProgressHint() {
        Context context8 = this.context;
        int wallpaperX0 = this.wallpaperX;
        int wallpaperY0 = this.wallpaperY;
        int wallpaperWidth0 = this.wallpaperWidth;
        int wallpaperHeight0 = this.wallpaperHeight;
        int widgetId0 = this.widgetId;
        HandlerThread workerThread0 = this.workerThread;

        WidgetUpdateReceiver3 ref0j = DayProgressWidget.reference;

        try {
            Bitmap bmp0j = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context8, wallpaperX0, wallpaperY0, wallpaperWidth0, wallpaperHeight0, WidgetConfigureActivity.getRadiusForWidget(widgetId0, context8));
            RemoteViews views0j = new RemoteViews(context8.getPackageName(), R.layout.day_progress_widget_r);
            if (bmp0j != null) views0j.setImageViewBitmap(R.id.background_image, bmp0j);

            views0j.setViewVisibility(R.id.progressBar, View.GONE);
            views0j.setViewVisibility(R.id.remaining, View.GONE);
            views0j.setViewVisibility(R.id.remaining_time_text, View.GONE);
            views0j.setViewVisibility(R.id.today_text, View.GONE);
            views0j.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent configIntent0j = new Intent(context8, WidgetConfigureActivity.class);
            configIntent0j.putExtra("appWidgetId", widgetId0);
            configIntent0j.putExtra("reconfigure", true);

            // The string is the value of the platform constant for the battery usage summary
            // screen, stored as the single-tap action.
            configIntent0j.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));

            configIntent0j.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            PendingIntent tapIntent0j = WidgetTapIntents.getActivity(
                    context8,
                    widgetId0,
                    configIntent0j,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );

            // As in the default branch, the whole widget_container takes the tap, not just
            // battery_hint_text.
            views0j.setOnClickPendingIntent(R.id.widget_container, tapIntent0j);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context8), widgetId0, views0j);

            Log.d("DayProgressWidget", "Battery W1 R widget " + widgetId0 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DayProgressWidget", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread0.quitSafely();
        }
    }

    /**
     * Kind 15. Hides widget_container, and a failure is logged.
     */
    private void showContactHint() {
        Context context7 = this.context;
        int wallpaperX7 = this.wallpaperX;
        int wallpaperY7 = this.wallpaperY;
        int wallpaperWidth7 = this.wallpaperWidth;
        int wallpaperHeight7 = this.wallpaperHeight;
        int widgetId7 = this.widgetId;
        HandlerThread workerThread7 = this.workerThread;

        WidgetCache ref7k = ContactWidgetProviderR.bitmapCache;

        try {
            // Radius-free blur, like kinds 0 and 2 to 14.
            Bitmap bmp7k = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context7, wallpaperX7, wallpaperY7, wallpaperWidth7, wallpaperHeight7);
            RemoteViews views7k = new RemoteViews(context7.getPackageName(), R.layout.contact_widget_provider_r);
            if (bmp7k != null) views7k.setImageViewBitmap(R.id.background_image, bmp7k);

            views7k.setViewVisibility(R.id.widget_container, View.GONE);
            views7k.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);

            // ContactWidgetProviderR.getSettingsPendingIntent is bound to the hint text only,
            // matching kinds 4 to 13.
            views7k.setOnClickPendingIntent(
                    R.id.contact_hint_text,
                    ContactWidgetProviderR.getSettingsPendingIntent(widgetId7, context7)
            );

            // No success log follows, matching kinds 3 to 14, so a successful hint for this kind
            // leaves no log line.
            WidgetCaptureUpdates.update(
                    AppWidgetManager.getInstance(context7),
                    widgetId7,
                    views7k
            );

        } catch (Exception ignored) {
            Log.e("ContactWidgetProviderR", "showUpdateHint failed: " + ignored.getMessage(), ignored);
        } finally {
            workerThread7.quitSafely();
        }
    }

    /**
     * Kind 18. Uses the radius-aware blur, hides dnd_icon and icon_bg, shows
     * mobile_data_hint_text, and opens WidgetConfigureActivity when test_patan is tapped.
     */
    private void showDndOvalHint() {
        Context context6 = this.context;
        int wallpaperX6 = this.wallpaperX;
        int wallpaperY6 = this.wallpaperY;
        int wallpaperWidth6 = this.wallpaperWidth;
        int wallpaperHeight6 = this.wallpaperHeight;
        int widgetId6 = this.widgetId;
        HandlerThread workerThread6 = this.workerThread;

        SettingsObserver ref6l = DNDOvalR.observer;

        try {
            Bitmap bmp6l = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context6, wallpaperX6, wallpaperY6, wallpaperWidth6, wallpaperHeight6, WidgetConfigureActivity.getRadiusForWidget(widgetId6, context6));
            RemoteViews views6l = new RemoteViews(context6.getPackageName(), R.layout.d_n_d_oval_r);
            if (bmp6l != null) views6l.setImageViewBitmap(R.id.background_image, bmp6l);

            views6l.setViewVisibility(R.id.dnd_icon, View.GONE);
            views6l.setViewVisibility(R.id.icon_bg, View.GONE);
            views6l.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // Unlike the other inline configure intents, this one carries no "single_tap_action"
            // extra. Only the widget id and the reconfigure flag reach WidgetConfigureActivity.
            Intent configIntent6l = new Intent(context6, WidgetConfigureActivity.class);
            configIntent6l.putExtra("appWidgetId", widgetId6);
            configIntent6l.putExtra("reconfigure", true);
            configIntent6l.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            // The same flag pair as the other inline taps, so a PendingIntent matching an earlier
            // one has its extras replaced.
            PendingIntent tapIntent6l = WidgetTapIntents.getActivity(
                    context6,
                    widgetId6,
                    configIntent6l,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            views6l.setOnClickPendingIntent(R.id.test_patan, tapIntent6l);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context6), widgetId6, views6l);
            Log.d("DNDOvalLog", "DND R widget " + widgetId6 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DNDOvalLog", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread6.quitSafely();
        }
    }

    /**
     * Kind 19, the square DND variant. It applies IconSquare sizing to d_n_d_widget_sq, shows
     * dnd_hint_text, and puts a configure intent on square_box whose single-tap action names
     * DNDWidget.
     */
    private void showDndWidgetHint() {
        Context context5 = this.context;
        int wallpaperX5 = this.wallpaperX;
        int wallpaperY5 = this.wallpaperY;
        int wallpaperWidth5 = this.wallpaperWidth;
        int wallpaperHeight5 = this.wallpaperHeight;
        int widgetId5 = this.widgetId;
        HandlerThread workerThread5 = this.workerThread;

        SettingsObserver ref5m = DNDWidget.settingsObserver;

        try {
            Bitmap bmp5m = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context5, wallpaperX5, wallpaperY5, wallpaperWidth5, wallpaperHeight5, WidgetConfigureActivity.getRadiusForWidget(widgetId5, context5));
            RemoteViews views5m = new RemoteViews(context5.getPackageName(), R.layout.d_n_d_widget_sq);
            IconSquare.apply(views5m, IconSquare.sideDp(context5, widgetId5));
            if (bmp5m != null) views5m.setImageViewBitmap(R.id.background_image, bmp5m);

            views5m.setViewVisibility(R.id.icon_bg, View.GONE);
            views5m.setViewVisibility(R.id.dnd_icon_view, View.GONE);
            views5m.setViewVisibility(R.id.dnd_hint_text, View.VISIBLE);

            // Action run on a single tap from the configure screen
            Intent toggleIntent5m = new Intent(context5, DNDWidget.class).setAction("TOGGLE_DND");
            // The toggle Intent above is explicit, naming the DNDWidget class with action
            // TOGGLE_DND. It is only stored as an extra and is not sent from here.
            Intent configIntent5m = new Intent(context5, WidgetConfigureActivity.class);
            configIntent5m.putExtra("appWidgetId", widgetId5);
            configIntent5m.putExtra("reconfigure", true);
            // A second sideDp call with the same context and widget id as the one passed to
            // IconSquare.apply feeds the configure intent's extras.
            IconSquare.putExtras(configIntent5m, IconSquare.sideDp(context5, widgetId5));
            configIntent5m.putExtra("single_tap_action", toggleIntent5m);
            configIntent5m.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            PendingIntent tapIntent5m = WidgetTapIntents.getActivity(
                    context5,
                    widgetId5,
                    configIntent5m,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            // Same square_box target as kind 24.
            views5m.setOnClickPendingIntent(R.id.square_box, tapIntent5m);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context5), widgetId5, views5m);
            Log.d("DNDWidgetLog", "DND R widget " + widgetId5 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DNDWidgetLog", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            workerThread5.quitSafely();
        }
    }

    /**
     * Kind 20. Same as kind 19 without IconSquare, on d_n_d_widget_r, with the click on test_patan
     * and the toggle Intent naming DNDWidgetR instead of DNDWidget.
     */
    private void showDndWidgetRHint() {
        Context context4 = this.context;
        int wallpaperX4 = this.wallpaperX;
        int wallpaperY4 = this.wallpaperY;
        int wallpaperWidth4 = this.wallpaperWidth;
        int wallpaperHeight4 = this.wallpaperHeight;
        int widgetId4 = this.widgetId;
        HandlerThread workerThread4 = this.workerThread;

        SettingsObserver ref4n = DNDWidgetR.observer;

        try {
            Bitmap bmp4n = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context4, wallpaperX4, wallpaperY4, wallpaperWidth4, wallpaperHeight4, WidgetConfigureActivity.getRadiusForWidget(widgetId4, context4));
            RemoteViews views4n = new RemoteViews(context4.getPackageName(), R.layout.d_n_d_widget_r);
            if (bmp4n != null) views4n.setImageViewBitmap(R.id.background_image, bmp4n);

            views4n.setViewVisibility(R.id.icon_bg, View.GONE);
            views4n.setViewVisibility(R.id.dnd_icon_view, View.GONE);
            views4n.setViewVisibility(R.id.dnd_hint_text, View.VISIBLE);

            // Action run on a single tap from the configure screen
            Intent toggleIntent4n = new Intent(context4, DNDWidgetR.class).setAction("TOGGLE_DND");
            Intent configIntent4n = new Intent(context4, WidgetConfigureActivity.class);
            configIntent4n.putExtra("appWidgetId", widgetId4);
            configIntent4n.putExtra("reconfigure", true);
            // Intent is Parcelable, so the toggle Intent travels inside the configure intent as an
            // extra and is read on the configure side.
            configIntent4n.putExtra("single_tap_action", toggleIntent4n);
            configIntent4n.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            );

            PendingIntent tapIntent4n = WidgetTapIntents.getActivity(
                    context4,
                    widgetId4,
                    configIntent4n,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            // test_patan takes the tap here, as in kinds 18, 23 and 25, unlike the square_box of
            // kind 19.
            views4n.setOnClickPendingIntent(R.id.test_patan, tapIntent4n);

            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context4), widgetId4, views4n);
            Log.d("DNDWidgetRLog", "DND R widget " + widgetId4 + ": update hint shown");

        } catch (Exception updateEx) {
            Log.e("DNDWidgetRLog", "showUpdateHint failed: " + updateEx.getMessage(), updateEx);
        } finally {
            // Last step of the final helper. As in every branch, the worker thread is asked to
            // quit whether or not the hint was pushed.
            workerThread4.quitSafely();
        }
    }
}
