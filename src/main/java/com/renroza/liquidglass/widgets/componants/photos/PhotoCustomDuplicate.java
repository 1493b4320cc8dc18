/*
 * Runs a home-screen photo widget that rotates through a list of image paths kept for each widget.
 * Periodic updates, alarm ticks and unlock broadcasts all lead to updateWidget, which picks a
 * layout from a license flag, lays a tinted blurred wallpaper behind the photo, works out the
 * pixel size from the widget options and the current image, and then hands drawing to a
 * PhotoWidgetRenderer on a new thread. Each widget's state lives in the "WidgetPrefsc" preferences
 * under keys suffixed with its id: the image list JSON, the current index, the interval in minutes
 * and the change-on-unlock flag. Rotation only happens when a widget has at least two images; each
 * tick sets a one-shot exact alarm that onReceive sets again. The unlock receiver is held in a
 * static field, registered once on the application context and unregistered in onDisabled.
 */
package com.renroza.liquidglass.widgets.componants.photos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import unnamed.MiscUtils;
import unnamed.CalendarLaunchSpec;
import unnamed.PhotoWidgetRenderer;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater7;
import unnamed.WidgetUtils;

public class PhotoCustomDuplicate extends AppWidgetProvider {

    /**
     * Single-entry color array; createFilledBitmap only ever reads index 0.
     */
    public static final int[] fillColors = {0x40FFFFFF};
    /**
     * Static because Android builds a new provider object for each broadcast; null means no
     * receiver is registered, which is what onUpdate checks so it registers only once and what
     * onDisabled resets.
     */
    public static CalendarLaunchSpec unlockReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustomDuplicate.class, ThemeCheckerService.class);
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id,
                    appWidgetManager.getAppWidgetOptions(id));
            // Sets the rotation alarm again on each update; the PendingIntent uses the widget id
            // as its request code with FLAG_UPDATE_CURRENT, so it replaces any pending alarm for
            // that widget rather than adding another.
            scheduleImageUpdate(id, context);
            // Registers only while the static field is null, and only if some widget in this batch
            // has change-on-unlock enabled; that one receiver then serves every widget.
            if (WidgetHelper.getIndexedBoolean("change_on_unlock_", id,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)
                    && unlockReceiver == null) {
                unlockReceiver = new CalendarLaunchSpec(29);
                IntentFilter unlockFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                // Uses the application context so the registration outlives this short-lived
                // provider instance.
                context.getApplicationContext().registerReceiver(unlockReceiver, unlockFilter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive sends the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks before the custom actions below are checked.
        super.onReceive(context, intent);
        // Alarm tick: advance the index, redraw, then set the alarm again; the alarm is one-shot,
        // so without the last step rotation would stop after a single change.
        if ("com.renroza.glass.widgets.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // An intent without the id extra reads as INVALID_APPWIDGET_ID and is ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(appWidgetId, context);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                updateWidget(context, mgr, appWidgetId,
                        mgr.getAppWidgetOptions(appWidgetId));
                scheduleImageUpdate(appWidgetId, context);
            }
        } else if ("com.renroza.glass.widgets.ACTION_SCREEN_UNLOCK".equals(
                intent.getAction())) {
            // An unlock advances only widgets with the flag set and does not reschedule, so timed
            // rotation keeps its current alarm.
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            for (int id : WidgetUtils.getWidgetIds(mgr, context, PhotoCustomDuplicate.class)) {
                if (WidgetHelper.getIndexedBoolean("change_on_unlock_", id,
                        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                    advanceImageIndex(id, context);
                    updateWidget(context, mgr, id, mgr.getAppWidgetOptions(id));
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Cancellation runs only when this provider has no widgets left, and it covers only the
        // ids passed to this call.
        if (WidgetUtils.getWidgetIds(mgr, context, PhotoCustomDuplicate.class).length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int id : appWidgetIds) {
                // Class, action and request code must match scheduleImageUpdate exactly, or
                // AlarmManager.cancel will not find the pending alarm.
                Intent intent = WidgetHelper.createActionIntent(context, PhotoCustomDuplicate.class,
                        "com.renroza.glass.widgets.ACTION_IMAGE_UPDATE",
                        AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                    Log.d("PhotoCircle", "Alarm canceled as all widgets are removed.");
                }
            }
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only after a successful unregister, so a later onUpdate can
        // register again; if unregistering throws, the old reference is kept.
        if (unlockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

    /**
     * Draws fillColors[0] over the whole ARGB_8888 bitmap with an anti-aliased paint; width and
     * height must be positive or createBitmap throws.
     */
    public static Bitmap createFilledBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = MiscUtils.createAntiAliasPaint(true);
        paint.setColor(fillColors[0]);
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * A tap opens WidgetConfigureActivity in reconfigure mode, carrying the photo editor intent as
     * "single_tap_action" with its label; the widget id keeps each widget's PendingIntent
     * separate.
     */
    public static PendingIntent buildEditPendingIntent(int appWidgetId, Context context) {
        Intent editIntent = WidgetUtils.createWidgetIntent(
                appWidgetId, context, PhotoActivityCircleDuplicate.class, "appWidgetId");

        Intent launchIntent = WidgetUtils.createWidgetIntent(
                appWidgetId, context, WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        launchIntent.putExtra("reconfigure",      true);
        launchIntent.putExtra("single_tap_action", editIntent);
        launchIntent.putExtra("action_label",      "Edit Photo");
        launchIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 300);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling",  400);

        RemoteViews views;
        // This default-preferences flag, keyed by the class name, gates the whole widget: when
        // false, the material_you_for_2 layout is shown with a tap to the license recovery intent,
        // and no blur or photo click is set.
        boolean shouldShowWidget = prefs.getBoolean("PhotoCustomDuplicate", false);

        if (!shouldShowWidget) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_custom_duplicate);

            // ── Apply blur background to PhotoCircle ──
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // If no blur bitmap is found, background_image keeps whatever the layout defines.
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int tintColor = blurConfig.getDarkLightColor();
                if (tintColor != 0) {
                    // Canvas needs a mutable bitmap, so the tint is drawn on a mutable copy and
                    // the bitmap returned by the helper is left untouched.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(tintColor);
                    // SRC_ATOP paints the tint only where the bitmap already has alpha, so
                    // transparent areas stay transparent.
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(
                            android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                
                // Apply tint to the blur image
                int blurTint = blurConfig.getTintColor();
                if (blurTint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", blurTint);
                }
            }

            views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            views.setViewVisibility(R.id.widgetImage, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.photo_circle_main,
                    buildEditPendingIntent(appWidgetId, context));
        }

        // Fallbacks: 150dp when the options carry no size, and each maximum defaults to its
        // minimum.
        int minWidth  = newOptions.getInt("appWidgetMinWidth",  150);
        int minHeight = newOptions.getInt("appWidgetMinHeight", 150);
        int maxWidth  = newOptions.getInt("appWidgetMaxWidth",  minWidth);
        int maxHeight = newOptions.getInt("appWidgetMaxHeight", minHeight);

        // A positive saved height sets the view height in dp and caps maxHeight, so the rendered
        // bitmap is no taller than the view; for example maxHeight 220 with scaledHeight 180
        // renders at 180. Otherwise the view matches its parent.
        int scaledHeight = ResponsiveHeights.heightDp(context, appWidgetId,
                PhotoCustomDuplicate.class.getName());
        if (scaledHeight > 0) {
            views.setViewLayoutHeight(R.id.photo_circle_main, scaledHeight, 
                    android.util.TypedValue.COMPLEX_UNIT_DIP);
            
            // CLAMP maxHeight here
            maxHeight = Math.min(maxHeight, scaledHeight);
        } else {
            views.setViewLayoutHeight(R.id.photo_circle_main, 
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT, 
                    android.util.TypedValue.COMPLEX_UNIT_PX);
        }

        // Converts dp to pixels; for example 200dp at density 2.75 gives 550 px.
        float density = context.getResources().getDisplayMetrics().density;
        int outputWidth  = (int)((float)maxWidth  * density * 1.0F);
        int outputHeight = (int)((float)maxHeight * density * 1.0F);

        // Both branches only log; neither value feeds the render size.
        if (minHeight < minHeightThreshold) {
            WidgetHelpers.logValue(Math.min(minWidth, maxWidthForScaling), "Height too small - using capped width for scaling: ", "PhotoCircle");
        } else {
            WidgetHelpers.logValue(Math.min(minWidth, minHeight), "Using standard smaller dimension: ", "PhotoCircle");
        }

        List<String> imagePaths = loadImagePaths(appWidgetId, context);
        String currentImagePath = null;
        // If the list shrank below the stored index, for example index 3 with only 2 images left,
        // the index is reset to 0 and saved. An empty list leaves the path null and passes it to
        // the renderer as is.
        if (!imagePaths.isEmpty()) {
            int currentIndex = WidgetHelpers.getIndexedInt("current_image_index_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            if (currentIndex >= imagePaths.size()) {
                currentIndex = 0;
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit()
                        .putInt("current_image_index_" + appWidgetId, 0).apply();
            }
            currentImagePath = imagePaths.get(currentIndex);
        }

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        widgetPrefs.getBoolean("borderc_enabled_" + appWidgetId, true);

        // Decoding and drawing run on a new thread each call, so this method returns before that
        // work finishes; the prepared views, manager and pixel size go with it.
        new Thread(new PhotoWidgetRenderer(this,
                context, appWidgetId, currentImagePath, outputWidth, outputHeight,
                density, views, appWidgetManager)).start();
    }

    /**
     * The JSON list key wins; without it, the single legacy path key gives zero or one entry. A
     * JSON literal null becomes an empty list, while malformed JSON makes Gson throw.
     */
    public static List<String> loadImagePaths(int appWidgetId, Context context) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        List<String> paths;
        String json = WidgetUtils.getIndexedString("imagesc_list_", appWidgetId, widgetPrefs, null);

        if (json != null) {
            // The TypeToken subclass carries List<String> as a runtime type despite erasure, so
            // Gson builds a list of strings.
            paths = new Gson().fromJson(json,
                    new TypeToken<List<String>>() {}.getType());
            if (paths == null) paths = new ArrayList<>();
        } else {
            String legacy = WidgetUtils.getIndexedString("imagec_", appWidgetId, widgetPrefs, null);
            paths = new ArrayList<>();
            if (legacy != null) paths.add(legacy);
        }

        // A bounds-only decode reads the dimensions without loading pixels; an image under 1440 px
        // on either side is only logged, never dropped, and an unreadable file reports -1 and is
        // logged too.
        for (String path : paths) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth < 1440 || opts.outHeight < 1440) {
                Log.w("PhotoCircle", "Low-resolution image detected: " + path
                        + " (" + opts.outWidth + "x" + opts.outHeight + ")");
            }
        }
        return paths;
    }

    public static void advanceImageIndex(int appWidgetId, Context context) {
        List<String> paths = loadImagePaths(appWidgetId, context);
        // With fewer than two images there is nothing to rotate, so the index stays as it is.
        if (paths.size() <= 1) return;
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // Wraps at the end of the list; for example index 2 with 3 images gives (2+1)%3 = 0.
        int nextIndex = (widgetPrefs.getInt("current_image_index_" + appWidgetId, 0) + 1)
                % paths.size();
        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit()
                .putInt("current_image_index_" + appWidgetId, nextIndex).apply();
    }

    public static void scheduleImageUpdate(int appWidgetId, Context context) {
        List<String> paths = loadImagePaths(appWidgetId, context);
        if (paths.size() <= 1) return;

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The interval is stored in minutes, default 30, which gives 1,800,000 ms; 60L makes the
        // multiplication long before it can overflow an int.
        long intervalMillis = widgetPrefs.getInt("intervalc_" + appWidgetId, 30) * 60L * 1000L;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                WidgetHelper.createActionIntent(context, PhotoCustomDuplicate.class,
                        "com.renroza.glass.widgets.ACTION_IMAGE_UPDATE",
                        AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The wakeup alarm on elapsed time fires exactly, even while the device is idle, and
            // only once; onReceive sets the next one.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
        }
    }

    /**
     * Redraws every widget of this provider from its saved screen rectangle; a negative position
     * or a non-positive size shows the hint text instead of the image, with a tap to edit.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(mgr, context, PhotoCustomDuplicate.class);
        if (widgetIds != null) {
            for (int id : widgetIds) {
                AppWidgetManager imWidg = AppWidgetManager.getInstance(context);

                int left = WidgetConfigureActivity.getSavedX(id, context);
                int top  = WidgetConfigureActivity.getSavedY(id, context);
                float width = WidgetConfigureActivity.getSavedWidth(id, context);
                float height = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();

                if (left < 0 || top < 0 || width <= 0 || height <= 0) {
                    RemoteViews errorViews = new RemoteViews(appContext.getPackageName(), R.layout.photo_custom_duplicate);
                    errorViews.setViewVisibility(R.id.widgetImage, View.GONE);
                    errorViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    errorViews.setOnClickPendingIntent(R.id.photo_circle_main, buildEditPendingIntent(id, appContext));
                    WidgetCaptureUpdates.update(imWidg, id, errorViews);
                } else {
                    // Each valid widget gets its own HandlerThread, which is passed to
                    // WidgetHintUpdater7 together with the rectangle, truncated to int, and the
                    // widget id.
                    HandlerThread hintThread = new HandlerThread("PhotoCustomHintBlur-" + id);
                    hintThread.start();
                    new Handler(hintThread.getLooper()).post(
                            new WidgetHintUpdater7(appContext, left, top, (int) width, (int) height, id, hintThread, 27));
                }
            }
        }
    }
}
