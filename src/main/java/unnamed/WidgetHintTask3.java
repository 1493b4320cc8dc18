/*
 * Draws a placeholder "hint" state for one home-screen widget, sends it to the widget host and
 * then stops the HandlerThread it was given. run() switches on variant. Cases 0 to 8 and the
 * default branch build their views inline, while cases 9 to 28 hand off to private per-widget
 * methods. Every path takes the same steps: blur a wallpaper crop for the stored rectangle, get
 * RemoteViews, put the bitmap into background_image when one came back, and push the views through
 * WidgetCaptureUpdates.update. All state is in the final fields set by the constructors; failures
 * are logged, never thrown, and worker.quitSafely() runs in a finally on every path.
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
import com.renroza.liquidglass.widgets.componants.calender.EventCalenderWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.DeviceIpWidget;
import com.renroza.liquidglass.widgets.componants.creative.DeviceNameWidget;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2R;
import com.renroza.liquidglass.widgets.componants.creative.EventWidgetOvalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DayTimeDigiClockR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNew;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalAnalogNewR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalClockVerticalR;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalOvalClockWidgetR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery2;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery2R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery3;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery3R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery4;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery4R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery5;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery5R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery6;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery6R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery7;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBattery7R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryLongR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryMini;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryMiniR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryOval2R;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryOvalR;
import com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryR;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the "update hint" state of a widget on a blurred wallpaper background and
 * quits the worker thread afterwards. The variant selects the widget type.
 * Each branch reads a static field of the widget class first so that its static
 * initializer has run.
 */
public final class WidgetHintTask3 implements Runnable {
    /**
     * Chooses the branch in run(). Values 0 to 28 each map to one widget type. Any other value,
     * negative or above 28, falls to the default branch, which draws the oval event widget's hint.
     */
    public final int variant;
    /**
     * Used for the package name of each layout, the AppWidgetManager lookup, the radius lookup and
     * every tap intent built below, so it must stay valid until run() finishes.
     */
    public final Context context;
    /**
     * The four blur values go to WallpaperBlurHelper.getBlurredWallpaperFromConfig in the order
     * left, top, width, height. This class never checks them, so any zero or out-of-range size is
     * handled only by that helper.
     */
    public final int blurLeft;
    public final int blurTop;
    public final int blurWidth;
    public final int blurHeight;
    /**
     * Serves both as the target whose views get replaced and as the key for the corner-radius
     * lookup and for the tap PendingIntents, so a wrong id changes another widget's appearance and
     * click target together.
     */
    public final int widgetId;
    /**
     * Every path through run() ends with quitSafely() on this thread. The looper then delivers
     * only the messages already due and drops later posts, so one HandlerThread serves exactly one
     * of these tasks and a fresh one is needed for the next.
     */
    public final HandlerThread worker;

    // the int before the thread is not used
    public WidgetHintTask3(Context context, int blurLeft, int blurTop, int blurWidth, int blurHeight, int widgetId, int ignored, HandlerThread worker, int variant) {
        // Apart from discarding that int, this stores the same fields as the eight-argument
        // constructor, so both forms produce tasks that behave identically.
        this.variant = variant;
        this.context = context;
        this.blurLeft = blurLeft;
        this.blurTop = blurTop;
        this.blurWidth = blurWidth;
        this.blurHeight = blurHeight;
        this.widgetId = widgetId;
        this.worker = worker;
    }

    /**
     * Eight-argument form. No argument is null-checked here; a null worker in particular surfaces
     * only at the end of run(), where the finally block throws NullPointerException out of run().
     */
    public WidgetHintTask3(Context context, int blurLeft, int blurTop, int blurWidth, int blurHeight, int widgetId, HandlerThread worker, int variant) {
        this.variant = variant;
        this.context = context;
        this.blurLeft = blurLeft;
        this.blurTop = blurTop;
        this.blurWidth = blurWidth;
        this.blurHeight = blurHeight;
        this.widgetId = widgetId;
        this.worker = worker;
    }

    /**
     * Handles variant 9. It blurs with the per-widget radius from WidgetConfigureActivity, takes
     * ready-made hint views from EarBudsBattery2R.buildHintViews and lays the blurred bitmap over
     * them before the update.
     */
    private final void showEarBudsBattery2RHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            // The radius is looked up at run time rather than stored in a field, so a radius
            // changed in the configure screen before this task runs is the one used for the blur.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBattery2R.buildHintViews(widgetId, context);
            // On a null bitmap, whatever background the builder set stays. The bitmap is written
            // after the builder because RemoteViews applies its actions in order, so this later
            // image replaces any earlier one set on background_image.
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The AppWidgetManager is fetched for each update and handed with the views to
            // WidgetCaptureUpdates, which performs the actual push for this widget id.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBattery2RWidget", "EarBuds2 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery2RWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike, so the worker thread never outlives this
            // single update.
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 10 with the same steps as variant 9, using EarBudsBattery3.buildHintViews
     * and the EarBudsBattery3Widget tag. The failure entry carries the exception message and stack
     * trace but not the widget id.
     */
    private final void showEarBudsBattery3Hint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBattery3.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBattery3Widget", "EarBuds3 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery3Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 11 with EarBudsBattery3R.buildHintViews. Its success text says "EarBuds3",
     * as variant 10's does, so in logcat only the EarBudsBattery3RWidget tag tells the two apart.
     */
    private final void showEarBudsBattery3RHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            // The bitmap set next overrides whatever background_image content this builder
            // produced, because the action is added later to the same RemoteViews.
            RemoteViews buildHintViews = EarBudsBattery3R.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBattery3RWidget", "EarBuds3 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery3RWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 12. The EarBudsBattery4 builder is named createHintViews rather than
     * buildHintViews; the blur, overlay, update and quit steps are unchanged.
     */
    private final void showEarBudsBattery4Hint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews createHintViews = EarBudsBattery4.createHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                createHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, createHintViews);
            Log.d("EarBudsBattery4Widget", "EarBuds4 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery4Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 13 with EarBudsBattery4R.createHintViews. The success text "EarBuds4" is
     * shared with variant 12; the EarBudsBattery4RWidget tag distinguishes it.
     */
    private final void showEarBudsBattery4RHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews createHintViews = EarBudsBattery4R.createHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                createHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, createHintViews);
            Log.d("EarBudsBattery4RWidget", "EarBuds4 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery4RWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 14 with EarBudsBattery5.buildHintViews and the per-widget radius; the rest
     * follows the common ear-bud sequence.
     */
    private final void showEarBudsBattery5Hint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBattery5.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBattery5Widget", "EarBuds5 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery5Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 15 with EarBudsBattery5R.createHintViews. Its success text repeats
     * "EarBuds5" from variant 14, and the tag tells them apart.
     */
    private final void showEarBudsBattery5RHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews createHintViews = EarBudsBattery5R.createHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                createHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, createHintViews);
            Log.d("EarBudsBattery5RWidget", "EarBuds5 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery5RWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 16 with EarBudsBattery6.createHintViews. Among the ear-bud branches its
     * success message is the one that reads "square".
     */
    private final void showEarBudsBattery6Hint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews createHintViews = EarBudsBattery6.createHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                createHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, createHintViews);
            Log.d("EarBudsBattery6Widget", "EarBuds6 square widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery6Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 17. Its views come from EarBudsBattery6R.buildPermissionViews rather than a
     * hint builder, yet the blurred background is still laid over them and the success log still
     * reads "update hint shown".
     */
    private final void showEarBudsBattery6RHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            // The blurred bitmap is applied to R.id.background_image in these views too, so the
            // layout returned by buildPermissionViews must contain that id for the host to apply
            // the update.
            RemoteViews buildPermissionViews = EarBudsBattery6R.buildPermissionViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildPermissionViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildPermissionViews);
            Log.d("EarBudsBattery6RWidget", "EarBuds6 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery6RWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 18 with EarBudsBattery7.buildHintViews and the EarBudsBattery7Widget tag.
     */
    private final void showEarBudsBattery7Hint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBattery7.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBattery7Widget", "EarBuds7 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery7Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 19 with EarBudsBattery7R.createHintViews. The success text "EarBuds7" is
     * shared with variant 18.
     */
    private final void showEarBudsBattery7RHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews createHintViews = EarBudsBattery7R.createHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                createHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, createHintViews);
            Log.d("EarBudsBattery7RWidget", "EarBuds7 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBattery7RWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 20 with EarBudsBatteryLongR.buildHintViews; the log text calls it the "long"
     * widget.
     */
    private final void showEarBudsBatteryLongRHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBatteryLongR.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBatteryLongRWidget", "EarBuds long widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBatteryLongRWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 21 with EarBudsBatteryMini.buildHintViews and the EarBudsBatteryMiniWidget
     * tag.
     */
    private final void showEarBudsBatteryMiniHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBatteryMini.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBatteryMiniWidget", "EarBuds mini widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBatteryMiniWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 22 with EarBudsBatteryMiniR.buildHintViews. Its success text matches variant
     * 21 except for the tag.
     */
    private final void showEarBudsBatteryMiniRHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBatteryMiniR.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBatteryMiniRWidget", "EarBuds mini widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBatteryMiniRWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 23. Views come from EarBudsBatteryOval2R.buildRemoteViews, a builder not
     * named for hints, and the blurred bitmap still goes into background_image after it.
     */
    private final void showEarBudsBatteryOval2RHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildRemoteViews = EarBudsBatteryOval2R.buildRemoteViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildRemoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildRemoteViews);
            Log.d("EarBudsBatteryOval2RWidget", "EarBuds oval2 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBatteryOval2RWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 24 with EarBudsBatteryOvalR.buildHintViews and the per-widget radius.
     */
    private final void showEarBudsBatteryOvalRHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBatteryOvalR.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBatteryOvalRWidget", "EarBuds oval widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBatteryOvalRWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 25, the last of the ear-bud cases, with EarBudsBatteryR.buildHintViews; its
     * success text is the plain "EarBuds widget".
     */
    private final void showEarBudsBatteryRHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews buildHintViews = EarBudsBatteryR.buildHintViews(widgetId, context);
            if (blurredWallpaperFromConfig != null) {
                buildHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, buildHintViews);
            Log.d("EarBudsBatteryRWidget", "EarBuds widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EarBudsBatteryRWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 26. Unlike the ear-bud methods, it builds event_calender_widget_r here,
     * blurs without a per-widget radius, sets the background first, lets EventCalenderWidgetR
     * switch on the hint views and then binds the tap.
     */
    private final void showEventCalenderWidgetRHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        WidgetUpdateReceiver3 receiver = EventCalenderWidgetR.dateChangeReceiver;
        try {
            // This five-argument overload receives no radius from WidgetConfigureActivity, so a
            // radius chosen for this widget in the configure screen does not reach this blur.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight);
            // The fresh RemoteViews carries only the actions added below, so nothing from the
            // widget's normal rendering survives into the hint.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_calender_widget_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Which views the hint hides or shows is defined in EventCalenderWidgetR, so changes
            // to the hint's content belong there rather than here.
            EventCalenderWidgetR.showHintOnly(remoteViews);
            // Binds the tap on cal_main to the intent EventCalenderWidgetR builds for this widget
            // id.
            remoteViews.setOnClickPendingIntent(R.id.cal_main, EventCalenderWidgetR.createOpenCalendarIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("EventCalenderWidgetR", "Event calendar widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EventCalenderWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 27. It uses layout event_widget2_r, the same layout variant 28 uses; the two
     * differ only in whose showHintOnly and edit intent they call and in their log tag.
     */
    private final void showEventWidget2Hint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        WidgetUpdateReceiver3 receiver = EventWidget2.timeChangeReceiver;
        try {
            // Five-argument blur again, so like the other event widgets this one ignores the
            // per-widget radius.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_widget2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            EventWidget2.showHintOnly(remoteViews);
            // Only the hint text view gets a click handler, so a tap opens getEditPendingIntent's
            // target only when it lands on that text.
            remoteViews.setOnClickPendingIntent(R.id.event_hint_text, EventWidget2.getEditPendingIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("EventWidget2", "EventWidget2 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EventWidget2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Handles variant 28 on the shared event_widget2_r layout, with EventWidget2R supplying the
     * hint toggle and buildEditIntent supplying the tap.
     */
    private final void showEventWidget2RHint() {
        Context context = this.context;
        int blurLeft = this.blurLeft;
        int blurTop = this.blurTop;
        int blurWidth = this.blurWidth;
        int blurHeight = this.blurHeight;
        int widgetId = this.widgetId;
        HandlerThread worker = this.worker;
        WidgetUpdateReceiver3 receiver = EventWidget2R.eventWidget2RConfig;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_widget2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            EventWidget2R.showHintOnly(remoteViews);
            // As in variant 27, the click is bound to event_hint_text alone.
            remoteViews.setOnClickPendingIntent(R.id.event_hint_text, EventWidget2R.buildEditIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("EventWidget2R", "EventWidget2R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("EventWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            worker.quitSafely();
        }
    }

    /**
     * Dispatches on variant. Every case ends in return, so one call draws at most one hint and
     * quits the worker exactly once.
     */
    @Override
    public final void run() {
        // All fields are final, so these locals always equal the fields. Cases 3, 4 and 6 and the
        // default use them directly, while other inline cases read the fields again into their own
        // hintContext and position locals.
        int variant = this.variant;
        int blurHeight = this.blurHeight;
        int blurWidth = this.blurWidth;
        int blurTop = this.blurTop;
        int blurLeft = this.blurLeft;
        Context context = this.context;
        HandlerThread worker = this.worker;
        int widgetId = this.widgetId;
        switch (variant) {
            // Variant 0 builds day_time_digi_clock inline, blurs with the per-widget radius, hides
            // the clock's seven data views, shows the hint text and binds a tap that opens the
            // configure screen.
            case 0: {
                Context hintContext = this.context;
                int left = this.blurLeft;
                int top = this.blurTop;
                int width = this.blurWidth;
                int height = this.blurHeight;
                WidgetUpdateReceiver3 receiver = DayTimeDigiClockR.dateReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(hintContext, left, top, width, height, WidgetConfigureActivity.getRadiusForWidget(widgetId, hintContext));
                    RemoteViews remoteViews = new RemoteViews(hintContext.getPackageName(), R.layout.day_time_digi_clock);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // These ids must exist in day_time_digi_clock. RemoteViews actions are checked
                    // only when the host applies them, not when they are added here, so a missing
                    // id shows up at the host rather than in this catch.
                    remoteViews.setViewVisibility(R.id.time, View.GONE);
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.day, View.GONE);
                    remoteViews.setViewVisibility(R.id.day1, View.GONE);
                    remoteViews.setViewVisibility(R.id.day2, View.GONE);
                    remoteViews.setViewVisibility(R.id.day3, View.GONE);
                    remoteViews.setViewVisibility(R.id.day4, View.GONE);
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // This tap intent is built here rather than taken from a widget class. It
                    // opens WidgetConfigureActivity for this widget in reconfigure mode and
                    // carries the calendar intent under single_tap_action.
                    Intent combined = new Intent(hintContext, WidgetConfigureActivity.class);
                    // "appWidgetId" is the string value of AppWidgetManager.EXTRA_APPWIDGET_ID, so
                    // an activity reading that constant receives this widget's id.
                    combined.putExtra("appWidgetId", widgetId);
                    combined.putExtra("reconfigure", true);
                    combined.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(hintContext));
                    // NEW_TASK lets the activity start from a context that is not an activity.
                    // CLEAR_TOP finishes any activities above an existing WidgetConfigureActivity
                    // in that task before this intent is delivered.
                    combined.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this
                    // intent's extras, so a repeated hint refreshes the reconfigure data. Android
                    // 12 and later require an explicit mutability flag, and FLAG_MUTABLE is the
                    // one given.
                    remoteViews.setOnClickPendingIntent(R.id.containert, WidgetTapIntents.getActivity(hintContext, widgetId, combined, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(hintContext), widgetId, remoteViews);
                    Log.d("DayTimeDigiClockR", "Clock N Trans R widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("DayTimeDigiClockR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Variant 1 builds device_ip_widget inline with the per-widget radius. It hides
            // ip_value, shows battery_hint_text and binds the whole widget_layout to
            // DeviceIpWidget's tap intent.
            case 1: {
                Context hintContext = this.context;
                int left = this.blurLeft;
                int top = this.blurTop;
                int width = this.blurWidth;
                int height = this.blurHeight;
                WidgetUpdateReceiver3 receiver = DeviceIpWidget.updateReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(hintContext, left, top, width, height, WidgetConfigureActivity.getRadiusForWidget(widgetId, hintContext));
                    RemoteViews remoteViews = new RemoteViews(hintContext.getPackageName(), R.layout.device_ip_widget);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // Hiding the value before showing the hint means the host never displays both
                    // at once, because the actions apply in this order within one update.
                    remoteViews.setViewVisibility(R.id.ip_value, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.widget_layout, DeviceIpWidget.buildTapIntent(widgetId, hintContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(hintContext), widgetId, remoteViews);
                    Log.d("DeviceIpWidgetTAG", "Device IP widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("DeviceIpWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Variant 2 mirrors variant 1 for device_name_widget: it hides device_name, shows the
            // same battery_hint_text id and takes its tap intent from DeviceNameWidget.
            case 2: {
                Context hintContext = this.context;
                int left = this.blurLeft;
                int top = this.blurTop;
                int width = this.blurWidth;
                int height = this.blurHeight;
                WidgetUpdateReceiver3 receiver = DeviceNameWidget.updateReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(hintContext, left, top, width, height, WidgetConfigureActivity.getRadiusForWidget(widgetId, hintContext));
                    RemoteViews remoteViews = new RemoteViews(hintContext.getPackageName(), R.layout.device_name_widget);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.device_name, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.widget_layout, DeviceNameWidget.buildTapIntent(widgetId, hintContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(hintContext), widgetId, remoteViews);
                    Log.d("DeviceNameWidgetTAG", "Device name widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("DeviceNameWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Variant 3 blurs without a per-widget radius and reuses layout digital_analog_new_r,
            // which variant 4 also uses. It hides the hour and both minute images and shows
            // mobile_data_hint_text.
            case 3: {
                WidgetUpdateReceiver3 receiver = DigitalAnalogNew.timeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.digital_analog_new_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
                    remoteViews.setViewVisibility(R.id.imageMinute, View.GONE);
                    remoteViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // The tap on digi_oval goes to DigitalAnalogNew.createConfigIntent; this and
                    // the log tag are all that separate variant 3 from variant 4.
                    remoteViews.setOnClickPendingIntent(R.id.digi_oval, DigitalAnalogNew.createConfigIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("DigitalAnalogNew", "DigitalAnalog widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("DigitalAnalogNew", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Variant 4 repeats variant 3's layout and hidden views but takes its tap intent from
            // DigitalAnalogNewR.createConfigurePendingIntent and logs under DigitalAnalogNewR.
            case 4: {
                WidgetUpdateReceiver3 receiver = DigitalAnalogNewR.timeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.digital_analog_new_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
                    remoteViews.setViewVisibility(R.id.imageMinute, View.GONE);
                    remoteViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.digi_oval, DigitalAnalogNewR.createConfigurePendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("DigitalAnalogNewR", "DigitalAnalog widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("DigitalAnalogNewR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Variant 5 builds digital_clock_vertical_r with the per-widget radius, leaves hint
            // visibility to DigitalClockVerticalR.showHintOnly and binds digi_oval to that class's
            // edit intent.
            case 5: {
                Context hintContext = this.context;
                int left = this.blurLeft;
                int top = this.blurTop;
                int width = this.blurWidth;
                int height = this.blurHeight;
                WidgetUpdateReceiver3 receiver = DigitalClockVerticalR.sConfig;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(hintContext, left, top, width, height, WidgetConfigureActivity.getRadiusForWidget(widgetId, hintContext));
                    RemoteViews remoteViews = new RemoteViews(hintContext.getPackageName(), R.layout.digital_clock_vertical_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // Called after the background is set, so anything showHintOnly does to
                    // background_image would come later and take effect instead.
                    DigitalClockVerticalR.showHintOnly(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.digi_oval, DigitalClockVerticalR.buildEditPendingIntent(widgetId, hintContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(hintContext), widgetId, remoteViews);
                    Log.d("DigitalClockVerticalR", "DigitalClockVerticalR widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("DigitalClockVerticalR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Variant 6 builds new_clock_digi3 without a per-widget radius, hides main_font and
            // date, shows the hint text and binds cl_new to DigitalOvalClockWidgetR's open-clock
            // intent.
            case 6: {
                WidgetUpdateReceiver3 receiver = DigitalOvalClockWidgetR.timeTickReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_clock_digi3);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.main_font, View.GONE);
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.cl_new, DigitalOvalClockWidgetR.buildOpenClockIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("DigitalOvalClockWidgetR", "DigitalOvalClockWidgetR widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("DigitalOvalClockWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Variant 7 takes ready-made views from EarBudsBattery.createHintViews and overlays
            // the radius-aware blur, just like the private ear-bud methods but written inline.
            case 7: {
                Context hintContext = this.context;
                int left = this.blurLeft;
                int top = this.blurTop;
                int width = this.blurWidth;
                int height = this.blurHeight;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(hintContext, left, top, width, height, WidgetConfigureActivity.getRadiusForWidget(widgetId, hintContext));
                    // The bitmap is applied after this builder returns, so it replaces any
                    // background the builder set on background_image.
                    RemoteViews createHintViews = EarBudsBattery.createHintViews(widgetId, hintContext);
                    if (blurredWallpaperFromConfig != null) {
                        createHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(hintContext), widgetId, createHintViews);
                    Log.d("EarBudsBatteryWidget", "EarBuds widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("EarBudsBatteryWidget", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Variant 8 is the inline counterpart for EarBudsBattery2.createHintViews. Variant 9
            // covers EarBudsBattery2R with its own method.
            case 8: {
                Context hintContext = this.context;
                int left = this.blurLeft;
                int top = this.blurTop;
                int width = this.blurWidth;
                int height = this.blurHeight;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(hintContext, left, top, width, height, WidgetConfigureActivity.getRadiusForWidget(widgetId, hintContext));
                    RemoteViews createHintViews = EarBudsBattery2.createHintViews(widgetId, hintContext);
                    if (blurredWallpaperFromConfig != null) {
                        createHintViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(hintContext), widgetId, createHintViews);
                    Log.d("EarBudsBattery2Widget", "EarBuds2 widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("EarBudsBattery2Widget", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    worker.quitSafely();
                }
                return;
            }
            // Cases 9 to 28 hand off to the private methods, which do their own blur, update,
            // logging and quitSafely. Each return stops control from falling through into the next
            // case and calling a second method.
            case 9:
                showEarBudsBattery2RHint();
                return;
            case 10:
                showEarBudsBattery3Hint();
                return;
            case 11:
                showEarBudsBattery3RHint();
                return;
            case 12:
                showEarBudsBattery4Hint();
                return;
            case 13:
                showEarBudsBattery4RHint();
                return;
            case 14:
                showEarBudsBattery5Hint();
                return;
            case 15:
                showEarBudsBattery5RHint();
                return;
            // Variants 16 and 17 both belong to the sixth ear-bud design, but 17 routes to
            // buildPermissionViews rather than a hint builder.
            case 16:
                showEarBudsBattery6Hint();
                return;
            case 17:
                showEarBudsBattery6RHint();
                return;
            case 18:
                showEarBudsBattery7Hint();
                return;
            case 19:
                showEarBudsBattery7RHint();
                return;
            case 20:
                showEarBudsBatteryLongRHint();
                return;
            case 21:
                showEarBudsBatteryMiniHint();
                return;
            case 22:
                showEarBudsBatteryMiniRHint();
                return;
            case 23:
                showEarBudsBatteryOval2RHint();
                return;
            case 24:
                showEarBudsBatteryOvalRHint();
                return;
            case 25:
                showEarBudsBatteryRHint();
                return;
            // Cases 26 to 28 are the event widgets. Unlike 9 to 25, their methods build the layout
            // themselves, skip the per-widget radius and bind their own tap target.
            case 26:
                showEventCalenderWidgetRHint();
                return;
            case 27:
                showEventWidget2Hint();
                return;
            case 28:
                showEventWidget2RHint();
                return;
            // Takes every value outside 0 to 28. For example, variant 29 or -1 lands here and
            // applies the oval event hint layout to widgetId, whatever kind of widget that id
            // actually belongs to.
            default: {
                WidgetUpdateReceiver3 receiver = EventWidgetOvalR.dateChangeReceiver;
                try {
                    // Five-argument blur, the same as the other event widgets, so no per-widget
                    // radius is used for the oval hint.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, blurLeft, blurTop, blurWidth, blurHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_widget_oval_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // Hides the day count and title and shows oval_hint_text. The hint text
                    // replaces the widget's content rather than sitting on top of it.
                    remoteViews.setViewVisibility(R.id.iv_days_count, View.GONE);
                    remoteViews.setViewVisibility(R.id.tv_title, View.GONE);
                    remoteViews.setViewVisibility(R.id.oval_hint_text, View.VISIBLE);
                    // The edit intent is attached to the hint text itself, the same view just made
                    // visible, so the tap target appears only while the hint is shown.
                    remoteViews.setOnClickPendingIntent(R.id.oval_hint_text, EventWidgetOvalR.buildEditPendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("EventWidgetOvalR", "EventWidgetOvalR widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("EventWidgetOvalR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Like every other branch, this quits the worker whether the update succeeded
                    // or was logged as a failure.
                    worker.quitSafely();
                }
                return;
            }
        }
    }
}
