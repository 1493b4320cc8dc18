/*
 * Builds a one-off home-screen widget update that replaces a widget's normal content with a
 * tappable hint drawn over a blurred crop of the wallpaper, and picks the widget kind by an
 * integer code. run switches on action: codes 0 to 8 and 10 are handled inline, 9 and 11 to 28
 * call a private helper each, and any other value goes to a default screen-time emoji path. Every
 * path runs the same steps in order: blur the stored wallpaper region, inflate a RemoteViews
 * layout, use the blur as background when one came back, hide the content views and show the hint,
 * attach a click PendingIntent built by that widget's own class, push the views for widgetId, and
 * log. Every path also catches Exception, logs it, and calls quitSafely on the supplied
 * HandlerThread in a finally block, so that thread is asked to stop once per run whether or not
 * the update worked.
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
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamStorageWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.RamWidget;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.creative.RomWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeProgressWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeProgressWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidget;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji2R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji3R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji4R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji5R;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmojiR;
import com.renroza.liquidglass.widgets.componants.photos.PhotoLoveSquare;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName;
import com.renroza.liquidglass.widgets.componants.photos.PhotoWidgetName2;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveSquareR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetName2R;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoWidgetNameR;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidget;
import com.renroza.liquidglass.widgets.componants.quotes_and_facts.QuotesWidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.PhotoOvalR;
import com.renroza.liquidglass.widgets.componants.search_res.PlaystoreOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.RotateOvalR;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.concurrent.ExecutorService;

/** Shows the update hint over the blurred wallpaper for the widget kind selected by {@code action}, then quits the worker thread. */
public final class WidgetHintUpdater3 implements Runnable {

    /**
     * Selects the path in run. Codes 0 to 28 each name one widget kind. Any other value, negative
     * or above 28, is not rejected and runs the default branch.
     */
    public final int action;
    /**
     * Supplies the package name for each RemoteViews, the AppWidgetManager instance, the blur
     * helper's config lookup and the PendingIntent builders.
     */
    public final Context context;
    /**
     * These four values go unchanged, in this order, as the first four numeric arguments of
     * WallpaperBlurHelper.getBlurredWallpaperFromConfig on every path. Nothing here checks or
     * clamps them.
     */
    public final int wallpaperX;
    public final int wallpaperY;
    public final int wallpaperWidth;
    public final int wallpaperHeight;
    /**
     * The same id is used for the push, the click intent, the per-widget blur radius lookup where
     * one is read, and the log text. A wrong id sends the hint to a different widget.
     */
    public final int widgetId;
    /**
     * Shut down by every path through run via quitSafely in a finally block. This runnable never
     * starts the thread, so the caller must own its start.
     */
    public final HandlerThread workerThread;

    /**
     * Only stores the arguments. Nothing is validated here, so a null context or workerThread
     * fails only when run uses it. A null context is caught and logged, but the finally block then
     * throws on a null workerThread.
     */
    public WidgetHintUpdater3(Context context, int wallpaperX, int wallpaperY, int wallpaperWidth, int wallpaperHeight, int widgetId, HandlerThread workerThread, int action) {
        this.action = action;
        this.context = context;
        this.wallpaperX = wallpaperX;
        this.wallpaperY = wallpaperY;
        this.wallpaperWidth = wallpaperWidth;
        this.wallpaperHeight = wallpaperHeight;
        this.widgetId = widgetId;
        this.workerThread = workerThread;
    }

    /**
     * Runs exactly one branch, which finishes with its own return. Each branch either does its
     * work inline or delegates to a helper that repeats the same try/catch/finally shape.
     */
    @Override
    public void run() {
        // Cases 0 to 8 and 10 build their views inline. Cases 9 and 11 to 28 call a helper method.
        // Pairs of codes often share one layout and differ only in the class whose helpers hide
        // views and build the tap intent, for example 10 and 11 on quotes_widget_r or 14 and 15 on
        // reminder_widget_provider_r.
        switch (this.action) {
            case 0:
                {
                    int defaultColor = PhotoLoveSquare.ZERO;
                    try {
                        // This is the five-argument form, with no radius. Cases 8, 9, 13, 16, 17
                        // and 28 instead pass WidgetConfigureActivity.getRadiusForWidget(widgetId,
                        // ctx) as a sixth argument, so only those six paths use a per-widget blur
                        // radius.
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.photo_love_square_r);
                        // Only case 0 calls applySquareSize. RemoteViews applies its recorded actions
                        // in the order they are added. The background and hint changes below come
                        // later, so they win for any view applySquareSize also sets.
                        PhotoLoveSquare.applySquareSize(this.context, views, this.widgetId);
                        
                        // A null bitmap is tolerated. The background_image view then keeps
                        // whatever the inflated layout gives it, and the hint is still shown and
                        // pushed.
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // Hiding the photo content and revealing the hint is left to
                        // PhotoLoveSquare. Any change to which views the hint path hides belongs
                        // there, not in this switch.
                        PhotoLoveSquare.hideImagesShowHint(views);
                        
                        // The tap listener sits on the hint text, which hideImagesShowHint is
                        // expected to leave visible. Views set to GONE take no space and receive
                        // no taps.
                        views.setOnClickPendingIntent(R.id.photo_love_hint_text, PhotoLoveSquare.createTapIntent(this.widgetId, this.context));
                        
                        // Every view change has already been recorded on views when this call is
                        // made. It is the single point where the finished views are handed on with
                        // the widget id, so new set calls must come before it.
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        // Reached only if the update call returned without throwing. With widgetId
                        // 42 the line reads "PhotoLoveSquare widget 42: update hint shown".
                        Log.d("PhotoLoveSquare", "PhotoLoveSquare widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        // Catches checked and runtime exceptions from the blur, layout, intent and
                        // update calls alike. e.getMessage() can be null, which concatenation
                        // prints as "showUpdateHint failed: null", but the exception is also
                        // passed as the last argument, so its stack trace is still logged. Errors
                        // such as OutOfMemoryError are not caught, yet the finally block below
                        // still runs.
                        Log.e("PhotoLoveSquare", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        // quitSafely lets messages already due on the thread's queue be handled
                        // and then stops its looper. Delayed messages not yet due are dropped. It
                        // does not interrupt the code now running, so this method still reaches
                        // its return.
                        this.workerThread.quitSafely();
                    }
                    // Needed because case 1 follows in the same switch. Without it, execution
                    // would fall through, a second hint would overwrite this one, and quitSafely
                    // would be called twice.
                    return;
                }
            case 1:
                {
                    int defaultColor = PhotoLoveSquareR.INITIAL_VALUE;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        // Case 1 inflates the same photo_love_square_r layout as case 0.
                        // PhotoLoveSquareR.showHintOnly and R.id.photo_love_hint_text must
                        // therefore match that shared layout.
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.photo_love_square_r);
                        
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // Unlike case 0, the hiding here is done by PhotoLoveSquareR's own helper,
                        // and no square sizing runs before it.
                        PhotoLoveSquareR.showHintOnly(views);
                        
                        // Same hint view id as case 0 but a different intent builder. What a tap
                        // opens for code 1 is whatever PhotoLoveSquareR.createEditIntent returns.
                        views.setOnClickPendingIntent(R.id.photo_love_hint_text, PhotoLoveSquareR.createEditIntent(this.widgetId, this.context));
                        
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        // The log tag matches the class name, so filtering logcat by
                        // "PhotoLoveSquareR" shows both the success line and the failure line for
                        // this code.
                        Log.d("PhotoLoveSquareR", "PhotoLoveSquareR widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("PhotoLoveSquareR", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        this.workerThread.quitSafely();
                    }
                    return;
                }
            case 2:
                {
                    int photoOvalDefaultColor = PhotoOvalR.NONE;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        // Case 2 is the first path to change visibility inline instead of through
                        // a helper. The ids changed below must exist in photo_oval_r.
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.photo_oval_r);
                        
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // Hide actual content
                        views.setViewVisibility(R.id.g_photo, View.GONE);
                        views.setViewVisibility(R.id.g_photo_text, View.GONE);
                        views.setViewVisibility(R.id.icon_bg, View.GONE);
                        
                        // Forces the hint visible whatever its state in the inflated layout, so
                        // the view that receives the click intent below can be seen and tapped.
                        views.setViewVisibility(R.id.photo_hint_text, View.VISIBLE);
                        
                        // In this update only the hint view gets a click intent. The hidden photo
                        // views get none.
                        views.setOnClickPendingIntent(R.id.photo_hint_text, PhotoOvalR.buildPhotosTapIntent(this.widgetId, this.context));
                        
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        Log.d("PhotoOvalR", "PhotoOvalR widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("PhotoOvalR", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        this.workerThread.quitSafely();
                    }
                    return;
                }
            case 3:
                {
                    PersonalizationSpec nameStore = PhotoWidgetName.timeTickReceiver;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        // photo_widget_name_r is also inflated by case 6. Both cases attach their
                        // intent to R.id.photo_name_hint_text, the hint id shared by the name
                        // layouts in cases 3 to 6.
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.photo_widget_name_r);
                        
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // PhotoWidgetName decides which content views disappear. It must leave
                        // photo_name_hint_text visible, or the tap target set next would not be
                        // reachable.
                        PhotoWidgetName.showHintOnly(views);
                        
                        // Codes 3 and 6 share a layout but build their intents in different
                        // classes, so the same hint id opens different targets depending on the
                        // code.
                        views.setOnClickPendingIntent(R.id.photo_name_hint_text, PhotoWidgetName.createEditIntent(this.widgetId, this.context));
                        
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        Log.d("PhotoWidgetNameTikdi", "PhotoWidgetName widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("PhotoWidgetNameTikdi", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        this.workerThread.quitSafely();
                    }
                    return;
                }
            case 4:
                {
                    PersonalizationSpec nameStore = PhotoWidgetName2.timeTickReceiver;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        // Cases 4 and 5 both inflate photo_widget_name2_r and differ only in the
                        // class that hides views and builds the intent.
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.photo_widget_name2_r);
                        
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // The hiding is delegated to PhotoWidgetName2. Case 5 uses
                        // PhotoWidgetName2R.hideContentViews on the same layout instead.
                        PhotoWidgetName2.showHintOnly(views);
                        
                        views.setOnClickPendingIntent(R.id.photo_name_hint_text, PhotoWidgetName2.createEditPendingIntent(this.widgetId, this.context));
                        
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        Log.d("PhotoWidgetName2Tikdi", "PhotoWidgetName2 widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("PhotoWidgetName2Tikdi", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        this.workerThread.quitSafely();
                    }
                    return;
                }
            case 5:
                {
                    PersonalizationSpec nameStore = PhotoWidgetName2R.timeTickReceiver;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        // The same layout as case 4. Keeping both cases on one id set means a
                        // renamed view in photo_widget_name2_r affects both codes.
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.photo_widget_name2_r);
                        
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // Despite its name, this helper must also leave the hint view visible,
                        // because the intent below is attached to it.
                        PhotoWidgetName2R.hideContentViews(views);
                        
                        // Both name2 cases use a method called createEditPendingIntent, but each
                        // is looked up on its own class.
                        views.setOnClickPendingIntent(R.id.photo_name_hint_text, PhotoWidgetName2R.createEditPendingIntent(this.widgetId, this.context));
                        
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        Log.d("PhotoWidgetName2RTikdi", "PhotoWidgetName2R widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("PhotoWidgetName2RTikdi", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        this.workerThread.quitSafely();
                    }
                    return;
                }
            case 6:
                {
                    PersonalizationSpec nameStore = PhotoWidgetNameR.timeTickReceiver;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        // Case 6 reuses case 3's layout.
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.photo_widget_name_r);
                        
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // This is a third differently named hiding helper for the name layouts.
                        // Keeping the hint visible is again its job.
                        PhotoWidgetNameR.showPhotoHint(views);
                        
                        views.setOnClickPendingIntent(R.id.photo_name_hint_text, PhotoWidgetNameR.createTapPendingIntent(this.widgetId, this.context));
                        
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        Log.d("PhotoWidgetNameRTikdi", "PhotoWidgetNameR widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("PhotoWidgetNameRTikdi", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        this.workerThread.quitSafely();
                    }
                    return;
                }
            case 7:
                {
                    int playstoreOvalDefaultColor = PlaystoreOvalR.DEFAULT_VALUE;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        // playstore_oval_r follows the same inline pattern as case 2 and reuses
                        // the icon_bg id from that layout.
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.playstore_oval_r);
                        
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // Hide actual content
                        views.setViewVisibility(R.id.playstore2, View.GONE);
                        views.setViewVisibility(R.id.playstore_text, View.GONE);
                        // icon_bg is hidden too, so only the blurred background and the hint
                        // remain visible.
                        views.setViewVisibility(R.id.icon_bg, View.GONE);
                        
                        views.setViewVisibility(R.id.playstore_hint_text, View.VISIBLE);
                        
                        // The intent builder receives the widget id before the context, the same
                        // argument order used by every builder in this file.
                        views.setOnClickPendingIntent(R.id.playstore_hint_text, PlaystoreOvalR.getPlayStorePendingIntent(this.widgetId, this.context));
                        
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        Log.d("PlaystoreOvalR", "PlaystoreOvalR widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("PlaystoreOvalR", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        this.workerThread.quitSafely();
                    }
                    return;
                }
            case 8:
                {
                    // Copies the final fields into locals, giving this branch the same shape as
                    // the helper methods. Because the fields are final, reading them directly
                    // would give the same values.
                    Context ctx = this.context;
                    int wallpaperX = this.wallpaperX;
                    int wallpaperY = this.wallpaperY;
                    int wallpaperWidth = this.wallpaperWidth;
                    int wallpaperHeight = this.wallpaperHeight;
                    int widgetId = this.widgetId;
                    HandlerThread workerThread = this.workerThread;
                    int[] defaultPresetMinutes = PomodoroWidget.PRESET_MINUTES;
                    try {
                        // The radius is looked up before the blur call runs. If that lookup
                        // throws, the catch below logs it, no update is pushed, and the thread is
                        // still quit.
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight,
                                WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
                        
                        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.pomodoro_widget_r);
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        // The timer, its action button wrapper and its reset wrapper are hidden,
                        // leaving only the hint. Case 9 hides the same three ids on the same
                        // layout.
                        views.setViewVisibility(R.id.pomodoro_time, View.GONE);
                        views.setViewVisibility(R.id.pomodoro_action_wrap, View.GONE);
                        views.setViewVisibility(R.id.pomodoro_reset_wrap, View.GONE);
                        views.setViewVisibility(R.id.pomodoro_hint_text, View.VISIBLE);
                        // This is the only difference in views from case 9, which builds its
                        // intent with PomodoroWidgetR.createTapIntent.
                        views.setOnClickPendingIntent(R.id.pomodoro_hint_text, PomodoroWidget.buildTapIntent(widgetId, ctx));
                        WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
                        Log.d("PomodoroWidget", "PomodoroWidget widget " + widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("PomodoroWidget", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        workerThread.quitSafely();
                    }
                    return;
                }
            // Code 9 is the pomodoro variant of code 8. Its helper uses the same layout, the same
            // radius lookup and the same hidden views, with a different intent builder and log
            // tag.
            case 9:
                showPomodoroHint();
                return;
            case 10:
                {
                    Context ctx = this.context;
                    int wallpaperX = this.wallpaperX;
                    int wallpaperY = this.wallpaperY;
                    int wallpaperWidth = this.wallpaperWidth;
                    int wallpaperHeight = this.wallpaperHeight;
                    int widgetId = this.widgetId;
                    HandlerThread workerThread = this.workerThread;
                    BatteryDateReceiver dateReceiver = QuotesWidget.dateChangeReceiver;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
                        // quotes_widget_r is shared with code 11. Here only quoteText is hidden
                        // before the hint is shown.
                        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.quotes_widget_r);
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        views.setViewVisibility(R.id.quoteText, View.GONE);
                        views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
                        // The reconfigure intent for code 10 comes from QuotesWidget. Code 11 uses
                        // QuotesWidgetR.reconfigurePendingIntent on the same hint id.
                        views.setOnClickPendingIntent(R.id.quotes_hint_text, QuotesWidget.buildReconfigureIntent(widgetId, ctx));
                        WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
                        Log.d("QuotesWidget", "QuotesWidget widget " + widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("QuotesWidget", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        workerThread.quitSafely();
                    }
                    return;
                }
            // From here to code 28, each code maps one-to-one to a private helper. Each helper
            // finishes by quitting the thread itself, so run only needs to return.
            case 11:
                showQuotesHint();
                return;
            case 12:
                showRamStorageHint();
                return;
            case 13:
                showRamHint();
                return;
            case 14:
                showReminderHint();
                return;
            // Codes 14 and 15 share reminder_widget_provider_r and the same three hidden views,
            // and differ in intent builder and log tag.
            case 15:
                showReminderRHint();
                return;
            case 16:
                showRomHint();
                return;
            // Code 17 is the one path that builds its configure intent inline instead of asking a
            // widget class for it.
            case 17:
                showRotateOvalHint();
                return;
            case 18:
                showScreenTimeProgressHint();
                return;
            case 19:
                showScreenTimeProgressRHint();
                return;
            case 20:
                showScreenTimeHint();
                return;
            case 21:
                showScreenTimeEmojiHint();
                return;
            case 22:
                showScreenTimeEmoji2Hint();
                return;
            case 23:
                showScreenTimeEmoji2RHint();
                return;
            case 24:
                showScreenTimeEmoji3Hint();
                return;
            case 25:
                showScreenTimeEmoji3RHint();
                return;
            case 26:
                showScreenTimeEmoji4Hint();
                return;
            case 27:
                showScreenTimeEmoji4RHint();
                return;
            case 28:
                showScreenTimeEmoji5RHint();
                return;
            // Reached for any action outside 0 to 28, for example -1 or 29. These fall back to the
            // ScreenTimeWidgetEmojiR hint instead of being ignored.
            default:
                {
                    int defaultColor = ScreenTimeWidgetEmojiR.defaultIconColor;
                    try {
                        Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                                this.context, this.wallpaperX, this.wallpaperY, this.wallpaperWidth, this.wallpaperHeight);
                        
                        // The default path inflates screen_time_widget_emoji, the same layout as
                        // code 21, but hides and builds its intent through ScreenTimeWidgetEmojiR.
                        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.screen_time_widget_emoji);
                        
                        if (blurred != null) {
                            views.setImageViewBitmap(R.id.background_image, blurred);
                        }
                        
                        // The hint view R.id.screen_hint_text must stay visible after this call,
                        // since it is the click target on every screen-time path, codes 18 to 28
                        // and this default.
                        ScreenTimeWidgetEmojiR.hideWidgetViews(views);
                        
                        // The intent comes from ScreenTimeWidgetEmojiR.createConfigureIntent. Code
                        // 21 uses ScreenTimeWidgetEmoji.createConfigureIntent on the same view.
                        views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmojiR.createConfigureIntent(this.widgetId, this.context));
                        
                        WidgetCaptureUpdates.update(
                                AppWidgetManager.getInstance(this.context), this.widgetId, views);
                        
                        Log.d("ScreenTimeWidgetEmojiR", "ScreenTimeWidgetEmojiR widget " + this.widgetId + ": update hint shown");
                    } catch (Exception e) {
                        Log.e("ScreenTimeWidgetEmojiR", "showUpdateHint failed: " + e.getMessage(), e);
                    } finally {
                        this.workerThread.quitSafely();
                    }
                    return;
                }
        }
    }

    /**
     * Code 12. Blurs with no radius, inflates ram_storage_widget_r, hides the metric views through
     * RamStorageWidgetR, and makes ram_hint_text tappable. It logs under "MemoryWidgetTAG" instead
     * of a tag named after the class.
     */
    private void showRamStorageHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryReceiver = RamStorageWidgetR.batteryReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.ram_storage_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // The storage widget's class decides which metric views are hidden. The hint id used
            // next is ram_hint_text, not battery_hint_text as in the RAM-only layout.
            RamStorageWidgetR.hideMetricViews(views);
            // Only ram_hint_text receives the intent. showRamHint attaches to the whole
            // widget_layout instead.
            views.setOnClickPendingIntent(R.id.ram_hint_text, RamStorageWidgetR.createStorageTapIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("MemoryWidgetTAG", "RamStorageWidgetR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("MemoryWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 13. Uses the per-widget blur radius, hides bat_data and ram_value in ram_widget and
     * shows battery_hint_text. showRomHint uses the same three ids on rom_widget.
     */
    private void showRamHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryReceiver = RamWidget.batteryReceiver;
        try {
            // The radius argument is read before the blur is built, like in the other five radius
            // paths.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.ram_widget);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // These ids are also hidden by showRomHint, so ram_widget and rom_widget must both
            // define bat_data and battery_hint_text.
            views.setViewVisibility(R.id.bat_data, View.GONE);
            views.setViewVisibility(R.id.ram_value, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // Unlike most paths, the intent goes on R.id.widget_layout instead of the hint view,
            // so a tap anywhere on that view opens it. showRomHint does the same.
            views.setOnClickPendingIntent(R.id.widget_layout, RamWidget.createMemoryTapIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("RamWidgetTAG", "Ram widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("RamWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 17. Blurs with the per-widget radius, hides the rotate icon and its background, shows
     * mobile_data_hint_text, and attaches a configure activity intent to R.id.test_patan rather
     * than to the hint view.
     */
    private void showRotateOvalHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        SettingsObserver rotationObserver = RotateOvalR.rotationObserver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.rotate_oval_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.rotate_icon, View.GONE);
            views.setViewVisibility(R.id.icon_bg, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The intent targets WidgetConfigureActivity directly. Its extras are the only input
            // that activity gets from this tap.
            Intent configIntent = new Intent(ctx, WidgetConfigureActivity.class);
            // The key "appWidgetId" is the string value of AppWidgetManager.EXTRA_APPWIDGET_ID, so
            // code reading that standard extra finds this widget's id.
            configIntent.putExtra("appWidgetId", widgetId);
            // The boolean extra "reconfigure" tells the activity, through its own extra, that this
            // is a reconfiguration of an existing widget.
            configIntent.putExtra("reconfigure", true);
            // NEW_TASK is needed because the activity is
            // started from outside an activity context.
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT means a matching existing PendingIntent keeps its identity but
            // takes this intent's extras, so the extras set above apply. FLAG_MUTABLE states
            // mutability explicitly, which newer Android versions require when creating a
            // PendingIntent.
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(ctx, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("RotateOvalLog", "Rotate R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("RotateOvalLog", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 18. Shares screen_time_progress_widget_r with code 19 but hides views through
     * ScreenTimeProgressWidget.hideAllViews.
     */
    private void showScreenTimeProgressHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeProgressWidget.accentColor;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_progress_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // Despite the name, the hint must survive this call, because screen_hint_text receives
            // the intent next.
            ScreenTimeProgressWidget.hideAllViews(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeProgressWidget.createConfigurePendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeProgressWidget", "ScreenTimeProgressWidget widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeProgressWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 19. The same layout and hint id as code 18, with ScreenTimeProgressWidgetR supplying
     * both the hiding and the intent.
     */
    private void showScreenTimeProgressRHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeProgressWidgetR.DEFAULT_BLUE;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_progress_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // The R variant's helper performs the hiding for this layout.
            ScreenTimeProgressWidgetR.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeProgressWidgetR.createConfigureIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeProgressWidgetR", "ScreenTimeProgressWidgetR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeProgressWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 20. Inflates phone_use_you, the only screen-time path on that layout, and uses
     * ScreenTimeWidget's helpers on screen_hint_text.
     */
    private void showScreenTimeHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidget.DEFAULT_VALUE;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            // phone_use_you must define background_image and screen_hint_text like the other
            // screen-time layouts, because both ids are used below.
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.phone_use_you);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            ScreenTimeWidget.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidget.createConfigurePendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidget", "ScreenTimeWidget widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 21. Inflates screen_time_widget_emoji, which the default branch in run also uses, with
     * ScreenTimeWidgetEmoji's hiding and configure intent.
     */
    private void showScreenTimeEmojiHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidgetEmoji.defaultIconColor;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            ScreenTimeWidgetEmoji.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji.createConfigureIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidgetEmoji", "ScreenTimeWidgetEmoji widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 22. Shares screen_time_widget_emoji2_r with code 23. Only the helper class and the log
     * tag differ.
     */
    private void showScreenTimeEmoji2Hint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidgetEmoji2.ZERO_VALUE;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji2_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            ScreenTimeWidgetEmoji2.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji2.createConfigurePendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidgetEmoji2", "ScreenTimeWidgetEmoji2 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 23. The same layout as code 22, with ScreenTimeWidgetEmoji2R building the hint and the
     * intent.
     */
    private void showScreenTimeEmoji2RHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidgetEmoji2R.DEFAULT_VALUE;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji2_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            ScreenTimeWidgetEmoji2R.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji2R.createConfigureIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidgetEmoji2R", "ScreenTimeWidgetEmoji2R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 24. Shares screen_time_widget_emoji3_r with code 25 and uses ScreenTimeWidgetEmoji3's
     * helpers.
     */
    private void showScreenTimeEmoji3Hint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidgetEmoji3.NO_FLAGS;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji3_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            ScreenTimeWidgetEmoji3.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji3.createConfigurePendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidgetEmoji3", "ScreenTimeWidgetEmoji3 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji3", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 25. The same layout as code 24, but its hiding helper is named hideTimeViews.
     */
    private void showScreenTimeEmoji3RHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidgetEmoji3R.DEFAULT_STATE;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji3_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // Whatever hideTimeViews hides, screen_hint_text must remain visible for the tap below
            // to work.
            ScreenTimeWidgetEmoji3R.hideTimeViews(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji3R.createConfigurePendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidgetEmoji3R", "ScreenTimeWidgetEmoji3R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 26. Shares screen_time_widget_emoji4_r with code 27. It hides through hideAllExceptHint
     * and builds its intent through buildConfigureIntent.
     */
    private void showScreenTimeEmoji4Hint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidgetEmoji4.NONE;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji4_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // This call is expected to keep the hint visible, matching the visibility the other
            // screen-time helpers must leave.
            ScreenTimeWidgetEmoji4.hideAllExceptHint(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji4.buildConfigureIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidgetEmoji4", "ScreenTimeWidgetEmoji4 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji4", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 27. The same layout as code 26, with ScreenTimeWidgetEmoji4R's showHintOnly and
     * buildConfigureIntent.
     */
    private void showScreenTimeEmoji4RHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidgetEmoji4R.defaultValue;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji4_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            ScreenTimeWidgetEmoji4R.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji4R.buildConfigureIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidgetEmoji4R", "ScreenTimeWidgetEmoji4R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji4R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 28. It is the only screen-time path that passes the per-widget blur radius, and it
     * inflates screen_time_widget_emoji5_r, which no other code uses.
     */
    private void showScreenTimeEmoji5RHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int defaultColor = ScreenTimeWidgetEmoji5R.DEFAULT_STATE;
        try {
            // The six-argument form is used here. A failure in getRadiusForWidget is caught below
            // like any other failure on this path.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.screen_time_widget_emoji5_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            ScreenTimeWidgetEmoji5R.showHintOnly(views);
            views.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetEmoji5R.createConfigureIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ScreenTimeWidgetEmoji5R", "ScreenTimeWidgetEmoji5R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetEmoji5R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 11. Matches code 10 view for view on quotes_widget_r, with the intent coming from
     * QuotesWidgetR.
     */
    private void showQuotesHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver dateReceiver = QuotesWidgetR.dateReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.quotes_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.quoteText, View.GONE);
            views.setViewVisibility(R.id.quotes_hint_text, View.VISIBLE);
            // This intent builder is reconfigurePendingIntent, unlike code 10's
            // buildReconfigureIntent, and it is attached to the same hint id.
            views.setOnClickPendingIntent(R.id.quotes_hint_text, QuotesWidgetR.reconfigurePendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("QuotesWidgetR", "QuotesWidgetR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("QuotesWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 9. Mirrors case 8 in run: it uses the per-widget radius, the pomodoro_widget_r layout
     * and the same three hidden views.
     */
    private void showPomodoroHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int[] defaultPresetMinutes = PomodoroWidgetR.presetMinutes;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.pomodoro_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.pomodoro_time, View.GONE);
            views.setViewVisibility(R.id.pomodoro_action_wrap, View.GONE);
            views.setViewVisibility(R.id.pomodoro_reset_wrap, View.GONE);
            views.setViewVisibility(R.id.pomodoro_hint_text, View.VISIBLE);
            // This is the only view difference from case 8. A tap opens what
            // PomodoroWidgetR.createTapIntent builds.
            views.setOnClickPendingIntent(R.id.pomodoro_hint_text, PomodoroWidgetR.createTapIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("PomodoroWidgetR", "PomodoroWidgetR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("PomodoroWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 16. Uses the per-widget radius and inflates rom_widget, hiding bat_data and rom_value.
     * It is otherwise shaped like showRamHint.
     */
    private void showRomHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryReceiver = RomWidget.receiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(
                    ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight,
                    WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.rom_widget);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.bat_data, View.GONE);
            views.setViewVisibility(R.id.rom_value, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // As in showRamHint, the intent sits on R.id.widget_layout, so the tap target is that
            // view and not the battery_hint_text shown above.
            views.setOnClickPendingIntent(R.id.widget_layout, RomWidget.buildSettingsIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("RomWidgetTAG", "Rom widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("RomWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    private void showReminderHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        ExecutorService reminderExecutor = ReminderWidgetProvider.workerExecutor;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.reminder_widget_provider_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // The same three ids are hidden by showReminderRHint on the same layout, so renaming
            // any of them affects both codes.
            views.setViewVisibility(R.id.todo_content, View.GONE);
            views.setViewVisibility(R.id.list_pencil, View.GONE);
            views.setViewVisibility(R.id.widget_header, View.GONE);
            views.setViewVisibility(R.id.todo_hint_text, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.todo_hint_text, ReminderWidgetProvider.buildEditPendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ReminderWidgetProvider", "ReminderWidgetProvider widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ReminderWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Code 15. Identical in views to showReminderHint. It differs only in the
     * ReminderWidgetProviderR intent builder and the log tag.
     */
    private void showReminderRHint() {
        Context ctx = this.context;
        int wallpaperX = this.wallpaperX;
        int wallpaperY = this.wallpaperY;
        int wallpaperWidth = this.wallpaperWidth;
        int wallpaperHeight = this.wallpaperHeight;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        ExecutorService reminderExecutor = ReminderWidgetProviderR.executor;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, wallpaperX, wallpaperY, wallpaperWidth, wallpaperHeight);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.reminder_widget_provider_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.todo_content, View.GONE);
            views.setViewVisibility(R.id.list_pencil, View.GONE);
            views.setViewVisibility(R.id.widget_header, View.GONE);
            views.setViewVisibility(R.id.todo_hint_text, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.todo_hint_text, ReminderWidgetProviderR.buildEditIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("ReminderWidgetProviderR", "ReminderWidgetProviderR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ReminderWidgetProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }
}
