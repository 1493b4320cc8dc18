/*
 * Puts one home-screen widget into a hint state: its normal content is hidden, a hint view is
 * shown over a blurred patch of the wallpaper, and taps are routed either to
 * WidgetConfigureActivity through an intent built here or to a PendingIntent supplied by the
 * widget's own provider class. The constructor only stores values and run() does all the work,
 * picking one of thirty branches by the integer kind: 0 through 28 each have their own case and
 * every other value takes the default. Each branch builds a RemoteViews, fills it, passes it with
 * the AppWidgetManager to WidgetCaptureUpdates.update and logs the outcome. On every path out of a
 * branch the HandlerThread given to the constructor is quit, so after one run that thread's looper
 * is shut down and takes no further work.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GoogleIconsActivity;
import com.renroza.liquidglass.widgets.activities.GoogleIconsActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.calender.EventWidgetlong2R;
import com.renroza.liquidglass.widgets.componants.calender.EventWidgetlongR;
import com.renroza.liquidglass.widgets.componants.calender.HoursCountWidget;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidget;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.GoogleIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquare;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquareR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidget;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetVertical;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.HeartRateWidgetR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.FactsWidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.GaminiOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleAlllargeR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleDocsOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleDriveOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleMapsOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.GoogleSheetOval;
import com.renroza.liquidglass.widgets.componants.search_res.GpayOvalR;
import com.renroza.liquidglass.widgets.componants.small_system.HotspotWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system_res.HotspotOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.HotspotWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the "update" hint on one kind of widget, chosen by {@code widgetKind},
 * and quits the given handler thread when done.
 */
public final class WidgetHintTask5 implements Runnable {
    /**
     * Selects the branch in run(). Values 0 through 28 each have their own case. Any other value,
     * negative or above 28, takes the default branch for the hours-count layout, so 29 and -1 both
     * end up there.
     */
    public final int widgetKind;
    /**
     * Used for the package name given to every RemoteViews, for AppWidgetManager.getInstance, for
     * the wallpaper blur, for the radius lookup and for building intents.
     */
    public final Context context;
    /**
     * x, y, width and height travel unchanged into
     * WallpaperBlurHelper.getBlurredWallpaperFromConfig. This class does no arithmetic on them and
     * checks no range, so a zero or negative size is handled entirely by that helper.
     */
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    /**
     * Keys almost every step of a branch: the corner-radius lookup, the "appWidgetId" extra, the
     * provider factory or WidgetTapIntents call, the update call and both log lines.
     */
    public final int appWidgetId;
    /**
     * Quit in the finally block of whichever branch runs, so it shuts down after the single update
     * attempt whether that attempt succeeded or threw an Exception.
     */
    public final HandlerThread handlerThread;

    /**
     * Only stores the arguments; nothing is validated and no work starts here. widgetKind is the
     * last parameter even though it is the first field, and all seven ints are plain int, so a
     * caller that swaps two positional ints, for example x and appWidgetId, gets no compile error.
     */
    public WidgetHintTask5(Context context, int x, int y, int width, int height, int appWidgetId, HandlerThread handlerThread, int widgetKind) {
        this.widgetKind = widgetKind;
        this.context = context;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.appWidgetId = appWidgetId;
        this.handlerThread = handlerThread;
    }

    /**
     * Runs exactly one branch chosen by widgetKind and returns from inside it. The steps in each
     * branch run in this order: blur the wallpaper, build a RemoteViews for the layout id, set the
     * background, swap content for the hint, attach a tap action, push the update, then log; kind
     * 27 also sizes its square layout before setting the background. An Exception from any step is
     * caught by that branch and logged under its tag. An Error such as OutOfMemoryError is not an
     * Exception, so it leaves run() after the finally block has still quit the thread.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // The final fields are copied into locals once; because the fields are final this changes
        // no behaviour, and every branch below reads only these locals.
        int widgetKind = this.widgetKind;
        int y = this.y;
        int width = this.width;
        int height = this.height;
        Context context = this.context;
        int x = this.x;
        HandlerThread handlerThread = this.handlerThread;
        int appWidgetId = this.appWidgetId;
        // Each case first reads a static field of its provider, which makes sure that class is initialized
        switch (widgetKind) {
            // Kind 0, layout event_widgetlong2_r. The blur uses the six-argument overload with a
            // radius from WidgetConfigureActivity.getRadiusForWidget for this id; kinds 2 to 13
            // and 16 to 19 use the five-argument overload with no radius. The tap is attached to
            // the digi_oval view rather than to battery_hint_text.
            case 0: {
                WidgetUpdateReceiver3 receiver = EventWidgetlong2R.timeReceiver;
                try {
                    // The radius is looked up first, as an argument, so a failure there is also
                    // caught below. If either call throws, nothing after it runs, no update is
                    // sent by this task and the widget keeps what it showed before.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    // context.getPackageName() tells RemoteViews which package's resources hold
                    // the layout, so the layout id must belong to this app's own package.
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_widgetlong2_r);
                    // A null bitmap is tolerated: no image action is recorded, the image view
                    // keeps whatever the layout gives it, and the hint is still shown.
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // GONE takes the normal content out of
                    // layout so the hint text can use the freed space. View.INVISIBLE would
                    // keep that space reserved.
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.date_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.current_date, View.GONE);
                    remoteViews.setViewVisibility(R.id.event, View.GONE);
                    remoteViews.setViewVisibility(R.id.next_month_button, View.GONE);
                    remoteViews.setViewVisibility(R.id.prev_month_button, View.GONE);
                    // RemoteViews applies its recorded actions in the order they were added, so
                    // the GONE calls above and this VISIBLE call leave exactly the hint view
                    // showing among the views touched here.
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // The tap does not open the calendar directly. It opens
                    // WidgetConfigureActivity with "reconfigure" set to true, and the calendar
                    // intent rides along as the "single_tap_action" extra, a nested Intent.
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    // The key "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID,
                    // so code reading the extra through that constant finds this id.
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // CalendarIntentHelper builds the nested intent now, so the target it picks is
                    // fixed when the hint is drawn, not when the user taps.
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
                    // A widget tap starts the activity
                    // from outside any activity, so it needs NEW_TASK. CLEAR_TOP brings a
                    // WidgetConfigureActivity that is already in the task to the top instead of
                    // stacking a second copy over it. The same value is used in every case that
                    // builds an intent here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // With UPDATE_CURRENT, a matching pending intent that already
                    // exists keeps its identity but takes the extras just put on the intent.
                    remoteViews.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    // Every view change above is only recorded in the RemoteViews and reaches
                    // nothing until the object is passed here with the manager and the id. Any new
                    // setter therefore has to be added before this line.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    // Logged only after the update call has returned without throwing.
                    Log.d("EventWidgetlong2R", "Date Widget2 R widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    // getMessage() can be null, and string concatenation then writes "null"; the
                    // throwable is also passed as the third argument so the stack trace still
                    // reaches the log.
                    Log.e("EventWidgetlong2R", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    // quitSafely lets messages already due on the thread's looper finish, drops
                    // those due later, and then stops the looper so the thread ends. Being in
                    // finally, it runs after success and after a caught failure alike.
                    handlerThread.quitSafely();
                }
                // Returning here keeps control out of every other branch; every case ends the same
                // way, so at most one layout is pushed per run.
                return;
            }
            // Kind 1, layout event_widgetlong_r, follows kind 0 step for step: same radius
            // overload, same calendar intent as the nested action, same digi_oval tap target. Only
            // the hidden views differ here: total_text, time and current_date.
            case 1: {
                WidgetUpdateReceiver3 receiver = EventWidgetlongR.timeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_widgetlong_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.total_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.time, View.GONE);
                    remoteViews.setViewVisibility(R.id.current_date, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    remoteViews.setOnClickPendingIntent(R.id.digi_oval, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    // Kinds 0 and 1 log the same message text under different tags, so the tag is
                    // what tells them apart in the log.
                    Log.d("EventWidgetlongR", "Date Widget2 R widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("EventWidgetlongR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 2, layout facts_widget_r, hides only factstext. The pending intent comes whole
            // from FactsWidget.reconfigureIntent, so whatever extras and flags it carries are set
            // in that class, not here.
            case 2: {
                WidgetUpdateReceiver3 receiver = FactsWidget.dateChangedReceiver;
                try {
                    // No radius argument is passed, so WidgetConfigureActivity.getRadiusForWidget
                    // is not consulted for this kind.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.facts_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.factstext, View.GONE);
                    remoteViews.setViewVisibility(R.id.facts_hint_text, View.VISIBLE);
                    // Only facts_hint_text gets a click action from this RemoteViews, the same
                    // view just made visible.
                    remoteViews.setOnClickPendingIntent(R.id.facts_hint_text, FactsWidget.reconfigureIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    // Kinds 2 and 3 share this log tag, so the message text, FactsWidget versus
                    // FactsWidgetR, is what tells them apart.
                    Log.d("WidgetSizeROWAN", "FactsWidget widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("WidgetSizeROWAN", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 3 uses the same layout and the same two visibility changes as kind 2; only the
            // pending-intent factory, FactsWidgetR.createReconfigureIntent, and the log text
            // differ. A change to the ids in facts_widget_r has to be made in both branches.
            case 3: {
                WidgetUpdateReceiver3 newFactsReceiver = FactsWidgetR.widgetConfig;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.facts_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.factstext, View.GONE);
                    remoteViews.setViewVisibility(R.id.facts_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.facts_hint_text, FactsWidgetR.createReconfigureIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("WidgetSizeROWAN", "FactsWidgetR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("WidgetSizeROWAN", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 4, folder_square_r. Which views disappear and which appear is decided inside
            // FolderSquare.showHintOnly; this branch only relies on folder_hint_text existing,
            // because it binds the tap to that id.
            case 4: {
                Bitmap.Config config = FolderSquare.iconBitmapConfig;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.folder_square_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // The helper receives this RemoteViews and adds its actions to it, so they go
                    // out together with the background in the single update below.
                    FolderSquare.showHintOnly(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.folder_hint_text, FolderSquare.buildEditIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("FolderSquare", "Folder widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("FolderSquare", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 5 shares the folder_square_r layout with kind 4 but calls FolderSquareR for
            // both the view changes and the edit intent, and logs under the FolderSquareR tag.
            case 5: {
                Bitmap.Config config = FolderSquareR.iconConfig;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.folder_square_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    FolderSquareR.showFolderHint(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.folder_hint_text, FolderSquareR.createEditIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("FolderSquareR", "Folder widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("FolderSquareR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 6, folder_widget_r. The branch sets no visibility itself;
            // FolderWidget.hideAppIcons makes the view changes, and the tap goes on
            // folder_hint_text with the pending intent from FolderWidget.createEditPendingIntent.
            case 6: {
                Bitmap.Config config = FolderWidget.iconBitmapConfig;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.folder_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    FolderWidget.hideAppIcons(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.folder_hint_text, FolderWidget.createEditPendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("FolderWidget", "Folder widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("FolderWidget", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 7 is the large folder layout folder_widget_large_r and follows kind 6, using
            // FolderWidgetLargeR's own helper and edit intent.
            case 7: {
                Bitmap.Config config = FolderWidgetLargeR.iconBitmapConfig;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.folder_widget_large_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    FolderWidgetLargeR.hideAppIcons(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.folder_hint_text, FolderWidgetLargeR.buildEditPendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("FolderWidgetLargeR", "Folder widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("FolderWidgetLargeR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 8 reuses folder_widget_r from kind 6 but routes both the view changes and the
            // tap through FolderWidgetR.
            case 8: {
                Bitmap.Config config = FolderWidgetR.iconConfig;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.folder_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    FolderWidgetR.hideIconsShowHint(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.folder_hint_text, FolderWidgetR.createEditPendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("FolderWidgetR", "Folder widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("FolderWidgetR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 9, folder_widget_vertical, does its hiding inline: one GONE on widget_container
            // also hides every child inside it, so no icon needs its own line.
            case 9: {
                Bitmap.Config config = FolderWidgetVertical.iconBitmapConfig;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.folder_widget_vertical);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.widget_container, View.GONE);
                    remoteViews.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.folder_hint_text, FolderWidgetVertical.buildEditIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("FolderWidgetVertical", "Folder widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("FolderWidgetVertical", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 10, gamini_oval_r: the photo, the text and icon_bg go, gamini_hint_text
            // appears, and the tap goes to whatever GaminiOvalR.getVoiceSearchPendingIntent
            // returns for this id.
            case 10: {
                int defaultValue = GaminiOvalR.NONE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.gamini_oval_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.g_photo, View.GONE);
                    remoteViews.setViewVisibility(R.id.grook_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.gamini_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.gamini_hint_text, GaminiOvalR.getVoiceSearchPendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GaminiOvalR", "GaminiOvalR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GaminiOvalR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 11 hands the view changes to GoogleAlllargeR.showHintOnly and binds
            // all_hint_text to the configure pending intent from the same class.
            case 11: {
                int defaultIconColor = GoogleAlllargeR.defaultIconColor;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_alllarge_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    GoogleAlllargeR.showHintOnly(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.all_hint_text, GoogleAlllargeR.getConfigurePendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GoogleAlllargeR", "GoogleAlllargeR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GoogleAlllargeR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kinds 10, 12, 13, 16, 17, 18 and 19 share one shape: blur without a radius, hide an
            // icon, its label and icon_bg, show a hint view named for that widget, and take the
            // tap intent from the provider. Kind 12 uses google_docs_oval_r and the docs_ ids.
            case 12: {
                int defaultValue = GoogleDocsOvalR.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_docs_oval_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.docs_icon, View.GONE);
                    remoteViews.setViewVisibility(R.id.docs_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.docs_hint_text, View.VISIBLE);
                    // The pending intent is bound to docs_hint_text, the only view this branch
                    // makes visible.
                    remoteViews.setOnClickPendingIntent(R.id.docs_hint_text, GoogleDocsOvalR.createOpenAppIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GoogleDocsOvalR", "GoogleDocsOvalR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GoogleDocsOvalR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 13, google_drive_oval_r, follows kind 12 with the google_drive, drive_text and
            // drive_hint_text ids and GoogleDriveOvalR's intent.
            case 13: {
                int defaultValue = GoogleDriveOvalR.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_drive_oval_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.google_drive, View.GONE);
                    remoteViews.setViewVisibility(R.id.drive_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.drive_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.drive_hint_text, GoogleDriveOvalR.createOpenAppIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GoogleDriveOvalR", "GoogleDriveOvalR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GoogleDriveOvalR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 14, google_icons_widget, uses the radius overload and hides four_dot and the
            // eight slots fd_1 to fd_8 one by one. A ninth slot added to this layout would stay
            // visible unless a line is added here.
            case 14: {
                int[] folderIds = GoogleIconsWidget.folderIds;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_icons_widget);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.four_dot, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_1, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_2, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_3, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_4, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_5, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_6, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_7, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_8, View.GONE);
                    remoteViews.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // The nested action is the picker intent that IconComboSlots.pickerIntent
                    // returns for GoogleIconsActivity and this id. The "action_label" extra
                    // carries the text "Select Google Apps" alongside it.
                    intent.putExtra("single_tap_action", IconComboSlots.pickerIntent(context, appWidgetId, GoogleIconsActivity.class));
                    intent.putExtra("action_label", "Select Google Apps");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Here the tap is bound to folder_hint_text, the view just made visible.
                    remoteViews.setOnClickPendingIntent(R.id.folder_hint_text, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GoogleIconsWidget", "GoogleIconsWidget widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GoogleIconsWidget", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 15 follows kind 14 on google_icons_widget_r, with GoogleIconsActivityR as the
            // picker class. Its tap is bound to folder_widget instead of the hint text; the slot
            // ids it hides are the same nine.
            case 15: {
                int[] folderIds = GoogleIconsWidgetR.folderIds;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_icons_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.four_dot, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_1, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_2, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_3, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_4, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_5, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_6, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_7, View.GONE);
                    remoteViews.setViewVisibility(R.id.fd_8, View.GONE);
                    remoteViews.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", IconComboSlots.pickerIntent(context, appWidgetId, GoogleIconsActivityR.class));
                    intent.putExtra("action_label", "Select Google Apps");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    remoteViews.setOnClickPendingIntent(R.id.folder_widget, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GoogleIconsWidgetR", "GoogleIconsWidgetR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GoogleIconsWidgetR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 16, google_maps_oval_r, hides maps_icon, maps_text and icon_bg, shows
            // maps_hint_text and takes its tap from GoogleMapsOvalR.createTapIntent.
            case 16: {
                int defaultValue = GoogleMapsOvalR.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_maps_oval_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.maps_icon, View.GONE);
                    remoteViews.setViewVisibility(R.id.maps_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.maps_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.maps_hint_text, GoogleMapsOvalR.createTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GoogleMapsOvalR", "GoogleMapsOvalR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GoogleMapsOvalR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 17, google_oval_r, uses the google_app ids and GoogleOvalR.createTapIntent,
            // otherwise matching kind 16.
            case 17: {
                int defaultValue = GoogleOvalR.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_oval_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.google_app, View.GONE);
                    remoteViews.setViewVisibility(R.id.google_app_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.google_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.google_hint_text, GoogleOvalR.createTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GoogleOvalR", "GoogleOvalR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GoogleOvalR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 18, google_sheet_oval, uses the sheet_ ids and GoogleSheetOval.buildTapIntent.
            case 18: {
                int defaultValue = GoogleSheetOval.ZERO;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_sheet_oval);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.sheet_icon, View.GONE);
                    remoteViews.setViewVisibility(R.id.sheet_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.sheet_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.sheet_hint_text, GoogleSheetOval.buildTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GoogleSheetOval", "GoogleSheetOval widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GoogleSheetOval", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 19, gpay_oval_r, uses the gpay_ ids and GpayOvalR.buildTapIntent.
            case 19: {
                int defaultValue = GpayOvalR.ZERO;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.gpay_oval_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.gpay_icon, View.GONE);
                    remoteViews.setViewVisibility(R.id.gpay_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.gpay_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.gpay_hint_text, GpayOvalR.buildTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("GpayOvalR", "GpayOvalR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("GpayOvalR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 20, habit_widget_r, uses the radius overload, hides the grid wrapper and both
            // habit texts, and takes its tap intent from HabitWidget.createConfigureIntent.
            case 20: {
                WidgetUpdateReceiver3 receiver = HabitWidget.timeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.habit_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.habit_grid_wrap, View.GONE);
                    remoteViews.setViewVisibility(R.id.habit_count_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.habit_label_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.habit_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.habit_hint_text, HabitWidget.createConfigureIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HabitWidget", "HabitWidget widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HabitWidget", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 21 matches kind 20 on the same layout and ids; only the intent factory,
            // HabitWidgetR.createSettingsIntent, and the log tag change.
            case 21: {
                WidgetUpdateReceiver3 timeChangeReceiver = HabitWidgetR.timeChangeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.habit_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.habit_grid_wrap, View.GONE);
                    remoteViews.setViewVisibility(R.id.habit_count_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.habit_label_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.habit_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.habit_hint_text, HabitWidgetR.createSettingsIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HabitWidgetR", "HabitWidgetR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HabitWidgetR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 22, heart_rate_widget_r, leaves the view changes to
            // HeartRateWidget.hideHeartRateViews and binds heart_hint_text to
            // HeartRateWidget.createTapIntent.
            case 22: {
                int defaultIndex = HeartRateWidget.defaultIndex;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.heart_rate_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    HeartRateWidget.hideHeartRateViews(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.heart_hint_text, HeartRateWidget.createTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HeartRateWidget", "HeartRateWidget widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HeartRateWidget", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 23 hides heart_text, heartRateText and heartRateStatus on heart_rate_widget2_r
            // and shows heart2_hint_text; the pending intent comes from HeartRateWidget2.
            case 23: {
                int defaultIndex = HeartRateWidget2.defaultIndex;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.heart_rate_widget2_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.heart_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.heartRateText, View.GONE);
                    remoteViews.setViewVisibility(R.id.heartRateStatus, View.GONE);
                    remoteViews.setViewVisibility(R.id.heart2_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.heart2_hint_text, HeartRateWidget2.createTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HeartRateWidget2", "HeartRateWidget2 widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HeartRateWidget2", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 24 repeats kind 23's layout and visibility steps; the tap uses
            // HeartRateWidget2R.createReconfigurePendingIntent instead.
            case 24: {
                int defaultValue = HeartRateWidget2R.ZERO;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.heart_rate_widget2_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.heart_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.heartRateText, View.GONE);
                    remoteViews.setViewVisibility(R.id.heartRateStatus, View.GONE);
                    remoteViews.setViewVisibility(R.id.heart2_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.heart2_hint_text, HeartRateWidget2R.createReconfigurePendingIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HeartRateWidget2R", "HeartRateWidget2R widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HeartRateWidget2R", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 25 shares heart_rate_widget_r with kind 22 but uses HeartRateWidgetR both for
            // the hint state and for the tap intent.
            case 25: {
                int defaultValue = HeartRateWidgetR.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.heart_rate_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    HeartRateWidgetR.showHintState(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.heart_hint_text, HeartRateWidgetR.createTapIntent(appWidgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HeartRateWidgetR", "HeartRateWidgetR widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HeartRateWidgetR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 26, hotspot_oval_r, builds its configure intent here as the calendar kinds do.
            // The nested action is an intent for the platform action string
            // "android.settings.WIRELESS_SETTINGS", the value of
            // Settings.ACTION_WIRELESS_SETTINGS.
            case 26: {
                WidgetUpdateReceiver3 receiver = HotspotOvalR.receiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.hotspot_oval_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.hotspot_icon, View.GONE);
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    // The hint view for this layout has the id mobile_data_hint_text, shown while
                    // hotspot_icon and icon_bg are set GONE.
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", new Intent("android.settings.WIRELESS_SETTINGS"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The tap is bound to test_patan, a view whose visibility this branch does not
                    // change.
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HotspotOvalR", "Hotspot R widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HotspotOvalR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 27, hotspot_widget_provider_sq, is the only branch that sizes its layout
            // through IconSquare before setting the background.
            case 27: {
                WidgetUpdateReceiver stateReceiver = HotspotWidgetProvider.stateReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.hotspot_widget_provider_sq);
                    // IconSquare.sideDp is computed from the context and this id and applied to
                    // the RemoteViews first. The same call is made again below for the intent
                    // extras, so both read the value current at that moment.
                    IconSquare.apply(remoteViews, IconSquare.sideDp(context, appWidgetId));
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.hotspot_icon_view, View.GONE);
                    remoteViews.setViewVisibility(R.id.hotspot_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // The side value also goes into the configure intent through
                    // IconSquare.putExtras. Any extra it writes under a key that is put again
                    // later on this intent would be overwritten by that later put.
                    IconSquare.putExtras(intent, IconSquare.sideDp(context, appWidgetId));
                    intent.putExtra("single_tap_action", new Intent("android.settings.WIRELESS_SETTINGS"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The tap covers square_box and uses the same flag pair as every locally built
                    // pending intent in this class.
                    remoteViews.setOnClickPendingIntent(R.id.square_box, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HotspotWidgetProvider", "Hotspot Provider R widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HotspotWidgetProvider", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Kind 28 is kind 27 without the IconSquare sizing, on hotspot_widget_provider_r, with
            // the tap bound to test_patan as in kind 26.
            case 28: {
                WidgetUpdateReceiver stateReceiver = HotspotWidgetProviderR.stateReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.hotspot_widget_provider_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                    remoteViews.setViewVisibility(R.id.hotspot_icon_view, View.GONE);
                    remoteViews.setViewVisibility(R.id.hotspot_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", new Intent("android.settings.WIRELESS_SETTINGS"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    // Kinds 27 and 28 log the same message text under different tags, so the tag
                    // tells them apart.
                    Log.d("HotspotWidgetProviderR", "Hotspot Provider R widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HotspotWidgetProviderR", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    handlerThread.quitSafely();
                }
                return;
            }
            // Takes every kind outside 0 to 28, for example 29 or -1, and pushes the
            // hours_count_widget_r hint to the widget named by appWidgetId. A new widget kind
            // therefore needs its own case above this one, or it will get this layout.
            default: {
                WidgetUpdateReceiver3 receiver = HoursCountWidget.timeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, width, height, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.hours_count_widget_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // The main view and the three hour texts are each set GONE, and
                    // hours_hint_text is then made visible.
                    remoteViews.setViewVisibility(R.id.main, View.GONE);
                    remoteViews.setViewVisibility(R.id.remaining_hours_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.remaining_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.days_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.hours_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // The nested action comes from ClockIntentHelper, built now, instead of the
                    // calendar intent used by kinds 0 and 1.
                    intent.putExtra("single_tap_action", ClockIntentHelper.getClockIntent(context));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // main_hours is not among the views set GONE here, and it carries the tap.
                    remoteViews.setOnClickPendingIntent(R.id.main_hours, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("HoursCountWidgetTAG", "Hours Count widget " + appWidgetId + ": update hint shown");
                } catch (Exception exc) {
                    Log.e("HoursCountWidgetTAG", "showUpdateHint failed: " + exc.getMessage(), exc);
                } finally {
                    // As in every branch, this is the last statement reached on each path out of
                    // the branch, including after the catch above has run.
                    handlerThread.quitSafely();
                }
                return;
            }
        }
    }
}
