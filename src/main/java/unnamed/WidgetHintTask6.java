/*
 * Builds a temporary "update hint" face for one home-screen widget and pushes it to the launcher
 * through AppWidgetManager. The constructor stores a wallpaper crop rectangle, a square size in
 * dip, the widget id, a HandlerThread and a selector; run() uses the selector to pick one of 23
 * builder methods, each tied to one widget provider class. Every builder follows the same path:
 * get a bitmap for the crop rectangle from WallpaperBlurHelper, inflate a layout into RemoteViews,
 * switch some views off and a hint text on, size one container, attach that provider's tap
 * PendingIntent, and hand the views to WidgetCaptureUpdates.update. Each builder calls quitSafely
 * on the thread when it finishes, on success or failure.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog12Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog1Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog2Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog3Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog4Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog5Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog6Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog7Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog8Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.Analog9Widget;
import com.renroza.liquidglass.widgets.componants.analog_clock.DigitalOceanClock;
import com.renroza.liquidglass.widgets.componants.calender.CalendarWidgetProvider;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9;
import com.renroza.liquidglass.widgets.componants.calender.CalenderNTrans9R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans3R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans4R;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6;
import com.renroza.liquidglass.widgets.componants.calender.ClockNTrans6R;
import com.renroza.liquidglass.widgets.componants.digital_clock.DigitalHybridClock;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYouR;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

/**
 * Every field is final and set once in the constructor, so after construction the task can be
 * posted to another thread and read there with the visibility that final fields guarantee in Java;
 * nothing in the task changes afterwards.
 */
public final class WidgetHintTask6 implements Runnable {
    /**
     * Used for the package name of each RemoteViews and for the AppWidgetManager lookup, and
     * passed on to WallpaperBlurHelper and to every tap-intent factory.
     */
    public final Context context;
    /**
     * Crop rectangle passed unchanged to WallpaperBlurHelper.getBlurredWallpaperFromConfig; its
     * returned bitmap becomes the background_image. No range or sign check happens here, so any
     * limits on these values are up to the helper.
     */
    public final int cropX, cropY, cropWidth, cropHeight;
    /**
     * Edge length in dip, applied to both width and height of one container so that container
     * comes out square. Example: size 160 becomes 160f dip, which at a display density of 2.75 is
     * 160 × 2.75 = 440 px each way. The same int is also forwarded to each tap-intent factory.
     */
    public final int size;
    /**
     * Id of the widget instance whose views are replaced; it goes into both the update call and
     * the tap intent, so the hint and its tap action target the same widget.
     */
    public final int appWidgetId;
    /**
     * Each builder ends by calling quitSafely on this thread. Per the HandlerThread contract, its
     * looper stops once messages already due are handled, so work posted to it later is not run.
     */
    public final HandlerThread thread;
    /**
     * Selects the widget variant in run(): 0 to 21 each map to one builder, and every other value,
     * negative or too large, falls to the ShapeClockYouR builder.
     */
    public final int taskId;

    /**
     * Stores arguments only; nothing is validated. thread must be non-null because each builder
     * dereferences it in a finally block outside the catch, so a null there would throw out of
     * run() instead of being logged.
     */
    public WidgetHintTask6(Context context, int cropX, int cropY, int cropWidth, int cropHeight, int size, int appWidgetId, HandlerThread thread, int taskId) {
        this.taskId = taskId;
        this.context = context;
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.size = size;
        this.appWidgetId = appWidgetId;
        this.thread = thread;
    }

    /**
     * Runs exactly one builder per call; the builder itself does all the work and quits the
     * thread, so run() has nothing to do after the switch.
     */
    @Override
    public void run() {
        // Example: taskId 13 runs showClockNTrans3Hint and taskId 20 runs
        // showDigitalOceanClockHint; taskId 22, 99 or -1 match no case and reach the default
        // branch.
        switch (taskId) {
            case 0: showAnalog12Hint(); break;
            case 1: showAnalog1Hint(); break;
            case 2: showAnalog2Hint(); break;
            case 3: showAnalog3Hint(); break;
            case 4: showAnalog4Hint(); break;
            case 5: showAnalog5Hint(); break;
            case 6: showAnalog6Hint(); break;
            case 7: showAnalog7Hint(); break;
            case 8: showAnalog8Hint(); break;
            case 9: showAnalog9Hint(); break;
            case 10: showCalendarHint(); break;
            case 11: showCalenderNTrans9Hint(); break;
            case 12: showCalenderNTrans9RHint(); break;
            case 13: showClockNTrans3Hint(); break;
            case 14: showClockNTrans3RHint(); break;
            case 15: showClockNTrans4Hint(); break;
            case 16: showClockNTrans4RHint(); break;
            case 17: showClockNTrans6Hint(); break;
            case 18: showClockNTrans6RHint(); break;
            case 19: showDigitalHybridClockHint(); break;
            case 20: showDigitalOceanClockHint(); break;
            case 21: showShapeClockYouHint(); break;
            // The default branch doubles as the case for taskId 22, so ShapeClockYouR is also what
            // an unexpected selector produces.
            default: showShapeClockYouRHint(); break;
        }
    }

    // === Analog12Widget ===
    private void showAnalog12Hint() {
        // Everything that can fail sits inside the try: an Exception at any step is logged, and if
        // it happens before the update call the widget keeps showing whatever it showed before.
        try {
            // The bitmap may be null; only a non-null result replaces the background, so a failed
            // fetch still lets the hint appear over the layout's own background.
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            // A fresh RemoteViews built from the full layout, so the update replaces the whole
            // widget face rather than patching the views currently shown.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog12_widget_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Hides a_second and background_image_improve and reveals mobile_data_hint_text,
            // leaving the background and the hint text as the visible content of ana_6.
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // The one size value is used for both dimensions, making ana_6 a size×size dip square;
            // for size 120 that is 120f by 120f dip.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // The tap target is the same ana_6 container that was just sized, so the whole square
            // responds to a tap with the intent from Analog12Widget.createTapIntent.
            views.setOnClickPendingIntent(R.id.ana_6, Analog12Widget.createTapIntent(appWidgetId, context, size));

            // The manager is only looked up here, after the views are ready, and is passed
            // straight to WidgetCaptureUpdates.update rather than being used directly.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The only step that makes the hint visible; all earlier calls only record actions in
            // the RemoteViews object.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog12Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            // The exception is logged with its stack trace and not rethrown, so run() returns
            // normally and the finally block still quits the thread.
            Log.e("Analog12Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Runs on success and on any caught failure alike, ending the thread's looper after
            // each task.
            thread.quitSafely();
        }
    }

    // === Analog1Widget ===
    private void showAnalog1Hint() {
        // Same steps as the Analog12 builder, but with the analog1_widget_you layout and
        // Analog1Widget as the source of the tap intent.
        try {
            // A null bitmap only skips the background step below; the rest of the hint is still
            // built and pushed.
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog1_widget_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // The same three visibility changes as the other analog builders: two views hidden,
            // the hint text shown.
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // Example: size 200 gives ana_6 a 200 by 200 dip square; the widget's own layout
            // decides how that fits inside its cell.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // Analog1Widget.createTapIntent receives the same widget id and size as the update, so
            // the tap action matches this instance.
            views.setOnClickPendingIntent(R.id.ana_6, Analog1Widget.createTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Failure inside this update call is also caught below, since it is still inside the
            // try.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog1Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog1Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread whatever happened above, as in every builder of this task.
            thread.quitSafely();
        }
    }

    // === Analog2Widget ===
    private void showAnalog2Hint() {
        // Builds the hint from the analog2_widget_you layout; the Analog2Widget factory supplies
        // the tap action.
        try {
            // The crop rectangle fields are read as stored; this builder does not adjust them for
            // its own layout.
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog2_widget_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Hiding a_second and background_image_improve matters here only if analog2_widget_you
            // defines them; the same ids are used across all analog layouts.
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // Square sizing as in the other analog builders: width and height both take the same
            // float value of size.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // Analog2Widget.createTapIntent is called with id, context and size in that order, the
            // same argument order used by every factory in this task.
            views.setOnClickPendingIntent(R.id.ana_6, Analog2Widget.createTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            // The debug message names the widget id so each hint update can be matched to its
            // widget in the log.
            Log.d("Analog2Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog2Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    // === Analog3Widget ===
    private void showAnalog3Hint() {
        // Builds the hint from the analog3_widget_you layout, with the tap intent from
        // Analog3Widget.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog3_widget_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Hides the same two views and reveals mobile_data_hint_text, as the preceding analog
            // builders do.
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // Only the factory class changes here; the clicked view is still ana_6.
            views.setOnClickPendingIntent(R.id.ana_6, Analog3Widget.createTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog3Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog3Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Ends the HandlerThread after this one task, so a new thread is needed for the next
            // hint.
            thread.quitSafely();
        }
    }

    // === Analog4Widget ===
    private void showAnalog4Hint() {
        // Builds the hint from the analog4_widget_you layout; unlike the builders above, its tap
        // action comes from a factory named createConfigurePendingIntent.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog4_widget_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Visibility changes match the other analog builders.
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // The fully qualified class name refers to the same Analog4Widget that is imported at
            // the top; only the factory method name differs from Analog1 to Analog3.
            views.setOnClickPendingIntent(R.id.ana_6, com.renroza.liquidglass.widgets.componants.analog_clock.Analog4Widget.createConfigurePendingIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog4Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog4Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread on every path through this builder.
            thread.quitSafely();
        }
    }

    // === Analog5Widget ===
    private void showAnalog5Hint() {
        // Builds the hint from the analog5_widget_you layout, with the tap intent from
        // Analog5Widget.createConfigurePendingIntent.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog5_widget_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // Example: size 96 gives a 96 by 96 dip ana_6; the cast to float keeps the value
            // exact, as any int of widget size is far below float's exact-integer limit.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // Same factory name as Analog4, taking id, context and size.
            views.setOnClickPendingIntent(R.id.ana_6, Analog5Widget.createConfigurePendingIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog5Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog5Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread after logging or after a successful update.
            thread.quitSafely();
        }
    }

    // === Analog6Widget ===
    private void showAnalog6Hint() {
        // Builds the hint from the analog6_widget layout, which, like analog7, has no _you suffix;
        // the tap intent comes from Analog6Widget.buildClickIntent.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog6_widget);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // The same view ids are hidden and shown as in the _you analog layouts.
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // buildClickIntent is a third factory naming used by the analog providers; the
            // arguments stay id, context and size.
            views.setOnClickPendingIntent(R.id.ana_6, Analog6Widget.buildClickIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog6Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog6Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === Analog7Widget ===
    private void showAnalog7Hint() {
        // Builds the hint from the analog7_widget layout, with the tap intent from
        // Analog7Widget.buildClickIntent.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog7_widget);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // Square sizing of ana_6 from the single size value, as in every analog builder.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setOnClickPendingIntent(R.id.ana_6, Analog7Widget.buildClickIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog7Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog7Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === Analog8Widget ===
    private void showAnalog8Hint() {
        // Builds the hint from the analog8_widget_you layout; the tap intent comes from
        // Analog8Widget.buildTapIntent.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog8_widget_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // The fully qualified name points to the imported Analog8Widget class; only the
            // factory name differs from the neighbouring builders.
            views.setOnClickPendingIntent(R.id.ana_6, com.renroza.liquidglass.widgets.componants.analog_clock.Analog8Widget.buildTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog8Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog8Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === Analog9Widget ===
    private void showAnalog9Hint() {
        // Builds the hint from the analog9_widget_you layout, with the tap intent from
        // Analog9Widget.buildTapIntent.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog9_widget_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // The tap target stays ana_6, matching the sized container.
            views.setOnClickPendingIntent(R.id.ana_6, Analog9Widget.buildTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("Analog9Widget", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog9Widget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === CalendarWidgetProvider ===
    private void showCalendarHint() {
        // Builds the hint from the calendar_widget_provider_you layout; here the container is
        // cal_main rather than ana_6.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_provider_you);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Which views are hidden or shown is left to CalendarWidgetProvider.hideCalendarViews;
            // this builder sets no visibility itself, so any change to the hint's content belongs
            // in that method.
            CalendarWidgetProvider.hideCalendarViews(views);

            // cal_main is both the sized view and the tap target, giving a size×size dip clickable
            // square.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.cal_main, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.cal_main, w, TypedValue.COMPLEX_UNIT_DIP);
            // The calendar provider's createOpenCalendarIntent supplies the tap action for this
            // widget id.
            views.setOnClickPendingIntent(R.id.cal_main, CalendarWidgetProvider.createOpenCalendarIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            // The log text says "Calendar widget" where the analog builders say "Analog widget";
            // the tag still names the provider.
            Log.d("CalendarWidgetProvider", "Calendar widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("CalendarWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === CalenderNTrans9 ===
    private void showCalenderNTrans9Hint() {
        // Builds the hint from the calender_n_trans9_r layout, the same layout the
        // CalenderNTrans9R builder uses; the two differ in tap-intent factory and log tag.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calender_n_trans9_r);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Hides current_time, date_bg and date and reveals mobile_data_hint_text, a different
            // set of views from the analog builders.
            views.setViewVisibility(R.id.current_time, View.GONE);
            views.setViewVisibility(R.id.date_bg, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // The size goes to date_bg, while the tap intent below is attached to digi_oval, so
            // the sized view and the clickable view are separate here.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            // CalenderNTrans9.buildCalendarTapIntent supplies the action for taps on digi_oval.
            views.setOnClickPendingIntent(R.id.digi_oval, CalenderNTrans9.buildCalendarTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("CalenderNTrans9", "Calender widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("CalenderNTrans9", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === CalenderNTrans9R ===
    private void showCalenderNTrans9RHint() {
        // Builds the CalenderNTrans9R hint with the same layout and view steps as the
        // CalenderNTrans9 builder above.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calender_n_trans9_r);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Same hide-three, show-one visibility set as the CalenderNTrans9 builder.
            views.setViewVisibility(R.id.current_time, View.GONE);
            views.setViewVisibility(R.id.date_bg, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            // Only this factory call and the log tag separate this builder from the
            // CalenderNTrans9 one.
            views.setOnClickPendingIntent(R.id.digi_oval, CalenderNTrans9R.buildCalendarTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("CalenderNTrans9R", "Calender widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("CalenderNTrans9R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === ClockNTrans3 ===
    private void showClockNTrans3Hint() {
        // Builds the hint from the clock_n_trans3_r layout; taps go to date_f rather than to the
        // sized date_bg.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans3_r);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Visibility is delegated to ClockNTrans3.hideClockViews, so this builder makes no
            // visibility changes of its own.
            ClockNTrans3.hideClockViews(views);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            // ClockNTrans3.buildCalendarPendingIntent supplies the action for taps on date_f.
            views.setOnClickPendingIntent(R.id.date_f, ClockNTrans3.buildCalendarPendingIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("ClockNTrans3", "Clock widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans3", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === ClockNTrans3R ===
    private void showClockNTrans3RHint() {
        // Builds the ClockNTrans3R hint on the same clock_n_trans3_r layout, but its visibility
        // step is delegated to a different helper.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans3_r);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // ClockNTrans3R.showMobileDataHint adjusts the views; the two ClockNTrans3 builders
            // therefore do not share one visibility routine.
            ClockNTrans3R.showMobileDataHint(views);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            // Taps on date_f use ClockNTrans3R.buildCalendarTapIntent with this widget id and
            // size.
            views.setOnClickPendingIntent(R.id.date_f, ClockNTrans3R.buildCalendarTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("ClockNTrans3R", "Clock widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === ClockNTrans4 ===
    private void showClockNTrans4Hint() {
        // Builds the hint from the clock_n_trans4_r layout, where digi_oval is both the sized
        // container and the tap target.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans4_r);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Hides total_text, day_ts and dateof and reveals calendar_hint_text, the only
            // builders here whose hint view is not mobile_data_hint_text.
            views.setViewVisibility(R.id.total_text, View.GONE);
            views.setViewVisibility(R.id.day_ts, View.GONE);
            views.setViewVisibility(R.id.dateof, View.GONE);
            views.setViewVisibility(R.id.calendar_hint_text, View.VISIBLE);

            // Example: size 140 gives digi_oval a 140 by 140 dip square, and the same square
            // receives the tap intent.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.digi_oval, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.digi_oval, w, TypedValue.COMPLEX_UNIT_DIP);
            // ClockNTrans4.buildCalendarTapIntent supplies the action for taps.
            views.setOnClickPendingIntent(R.id.digi_oval, ClockNTrans4.buildCalendarTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("ClockNTrans4", "Clock widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans4", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === ClockNTrans4R ===
    private void showClockNTrans4RHint() {
        // Builds the ClockNTrans4R hint with the same layout and view steps as the ClockNTrans4
        // builder.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans4_r);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.total_text, View.GONE);
            views.setViewVisibility(R.id.day_ts, View.GONE);
            views.setViewVisibility(R.id.dateof, View.GONE);
            views.setViewVisibility(R.id.calendar_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.digi_oval, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.digi_oval, w, TypedValue.COMPLEX_UNIT_DIP);
            // The R variant's factory is named createCalendarTapIntent; the arguments are the same
            // three.
            views.setOnClickPendingIntent(R.id.digi_oval, ClockNTrans4R.createCalendarTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("ClockNTrans4R", "Clock widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans4R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === ClockNTrans6 ===
    private void showClockNTrans6Hint() {
        // Builds the hint from the clock_n_trans6 layout, which the ClockNTrans6R builder also
        // uses.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans6);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Same hide-three, show-one visibility set as the CalenderNTrans9 builders.
            views.setViewVisibility(R.id.current_time, View.GONE);
            views.setViewVisibility(R.id.date_bg, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // As in the CalenderNTrans9 builders, date_bg receives the size while digi_oval
            // receives the tap.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            // ClockNTrans6.createCalendarTapIntent supplies the tap action.
            views.setOnClickPendingIntent(R.id.digi_oval, ClockNTrans6.createCalendarTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("ClockNTrans6", "Calender widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans6", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === ClockNTrans6R ===
    private void showClockNTrans6RHint() {
        // Builds the ClockNTrans6R hint with the same layout and view steps as the ClockNTrans6
        // builder.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_n_trans6);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.current_time, View.GONE);
            views.setViewVisibility(R.id.date_bg, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            // The R variant's factory is calendarTapIntent, taking id, context and size.
            views.setOnClickPendingIntent(R.id.digi_oval, ClockNTrans6R.calendarTapIntent(appWidgetId,context,size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("ClockNTrans6R", "Calender widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ClockNTrans6R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === DigitalHybridClock ===
    private void showDigitalHybridClockHint() {
        // Builds the hint from the digital_hybrid_clock layout, using the same view ids as the
        // analog builders: a_second, background_image_improve, mobile_data_hint_text and ana_6.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.digital_hybrid_clock);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            // ana_6 becomes a size×size dip square and also takes the tap intent.
            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // DigitalHybridClock.buildTapIntent supplies the action for taps on ana_6.
            views.setOnClickPendingIntent(R.id.ana_6, DigitalHybridClock.buildTapIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("DigitalHybridClock", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("DigitalHybridClock", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === DigitalOceanClock ===
    private void showDigitalOceanClockHint() {
        // Builds the hint from the digi_anolog_cloack layout, again with the analog view ids.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.digi_anolog_cloack);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.a_second, View.GONE);
            views.setViewVisibility(R.id.background_image_improve, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ana_6, w, TypedValue.COMPLEX_UNIT_DIP);
            // DigitalOceanClock.createConfigurePendingIntent supplies the tap action, the same
            // factory name as Analog4 and Analog5.
            views.setOnClickPendingIntent(R.id.ana_6, DigitalOceanClock.createConfigurePendingIntent(appWidgetId, context, size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("DigitalOceanClock", "Analog widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("DigitalOceanClock", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === ShapeClockYou ===
    private void showShapeClockYouHint() {
        // Builds the hint from the shape_clock_you_r layout, which the ShapeClockYouR builder also
        // uses; the tap intent comes from ShapeClockYou.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you_r);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Same hide-three, show-one visibility set as the calendar-style builders.
            views.setViewVisibility(R.id.current_time, View.GONE);
            views.setViewVisibility(R.id.date_bg, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            // ShapeClockYou.createSquareTapIntent supplies the action for taps on digi_oval.
            views.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYou.createSquareTapIntent(appWidgetId,context,size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("ShapeClockYou", "Calender widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ShapeClockYou", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder.
            thread.quitSafely();
        }
    }

    // === ShapeClockYouR ===
    private void showShapeClockYouRHint() {
        // Reached through the default branch of run(), so it handles taskId 22 and any unlisted
        // value. It uses the same layout and steps as the ShapeClockYou builder.
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you_r);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.current_time, View.GONE);
            views.setViewVisibility(R.id.date_bg, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);

            float w = (float) size;
            views.setViewLayoutWidth(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_bg, w, TypedValue.COMPLEX_UNIT_DIP);
            // Only this factory class and the log tag differ from the ShapeClockYou builder.
            views.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYouR.createSquareTapIntent(appWidgetId,context,size));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            Log.d("ShapeClockYouR", "Calender widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ShapeClockYouR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Quits the thread at the end of this builder; this is also the final step for any
            // out-of-range taskId.
            thread.quitSafely();
        }
    }
}
