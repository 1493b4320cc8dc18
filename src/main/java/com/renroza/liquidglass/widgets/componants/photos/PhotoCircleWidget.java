/*
 * Displays a rotating photo in a home-screen widget, drawn over a blurred wallpaper that can be
 * darkened, with each widget's image list, index and settings kept in the "WidgetPrefsc"
 * preferences. onUpdate, option changes and broadcasts all go through updateWidget, which builds
 * the RemoteViews, works out pixel bounds from the widget size and picks the current image path,
 * then hands the drawing to a PhotoWidgetLoader on a new thread. Rotation runs on a one-shot alarm
 * per widget whose broadcast advances the stored index, redraws and sets the next alarm. A
 * screen-unlock action does the same for widgets with change_on_unlock_ set, and one static unlock
 * receiver is shared by all widgets of this provider.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import unnamed.BatteryDateReceiver;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater7;
import unnamed.PhotoWidgetLoader;

public final class PhotoCircleWidget extends AppWidgetProvider {
    /**
     * ARGB white with alpha 0x40 (64 of 255, about 25% opacity), kept as a one-element array whose
     * entry createSolidBitmap reads on each call.
     */
    public static final int[] fillColor = {1090519039 /* 0x40ffffff */};
    /**
     * Shared by every instance of this provider: onUpdate registers it on the application context
     * only while it is null, and onDisabled unregisters it and clears it.
     */
    public static BatteryDateReceiver unlockReceiver;

    /**
     * Adds one to the stored index and wraps it by the list size, so with 3 images index 2 becomes
     * (2+1)%3 = 0, and a stale index 5 becomes 6%3 = 0. With zero or one image the stored index is
     * left unchanged.
     */
    public static void advanceImageIndex(int appWidgetId, Context context) {
        List<String> images = loadImagePaths(appWidgetId, context);
        if (images.size() <= 1) {
            return;
        }
        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit().putInt("current_image_index_" + appWidgetId, (context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getInt("current_image_index_" + appWidgetId, 0) + 1) % images.size()).apply();
    }

    /**
     * Builds the same tap action that updateWidget attaches inline: the configure activity opens
     * in reconfigure mode and carries the photo activity intent as its single-tap action.
     * updateAllWidgets uses it for widgets that have no valid saved crop.
     */
    public static PendingIntent createEditPendingIntent(int appWidgetId, Context context) {
        Intent photoIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, PhotoActivityCircleRounded.class, "appWidgetId");
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", photoIntent);
        intent.putExtra("action_label", "Edit Photo");
        // NEW_TASK is needed to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Fills the whole ARGB_8888 bitmap with a single rectangle in fillColor[0], giving a uniform
     * translucent white tile of the requested size.
     */
    public static Bitmap createSolidBitmap(int width, int height) {
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = MiscUtils.createPaint(true);
        paint.setColor(fillColor[0]);
        canvas.drawRect(0.0f, 0.0f, width, height, paint);
        return createBitmap;
    }

    /**
     * Reads the JSON list under imagesc_list_ first, and only when that key is missing falls back
     * to the single imagec_ path. A null result from Gson becomes an empty list, so callers always
     * get a non-null list that may be empty.
     */
    public static List<String> loadImagePaths(int appWidgetId, Context context) {
        String json = WidgetUtils.getPrefString("imagesc_list_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        List<String> arrayList;
        if (json != null) {
            arrayList = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
        } else {
            // Fall back to the single image stored before multi-image support
            String singleImage = WidgetUtils.getPrefString("imagec_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
            arrayList = new ArrayList<>();
            if (singleImage != null) {
                arrayList.add(singleImage);
            }
        }
        // inJustDecodeBounds reads only the image size without allocating pixels. Any side under
        // 1440 logs a warning, and a file that cannot be decoded reports -1 and is logged the same
        // way. No entry is ever dropped here.
        for (String str : arrayList) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(str, options);
            if (options.outWidth < 1440 || options.outHeight < 1440) {
                Log.w("PhotoCircle", "Low-resolution image detected: " + str + " (" + options.outWidth + "x" + options.outHeight + ")");
            }
        }
        return arrayList;
    }

    /**
     * Does nothing for fewer than two images, so a single-photo widget gets no rotation alarm.
     * onUpdate and each rotation broadcast call this to keep the chain running.
     */
    public static void scheduleImageUpdate(int appWidgetId, Context context) {
        List<String> images = loadImagePaths(appWidgetId, context);
        if (images.size() <= 1) {
            return;
        }
        // The interval is stored in minutes: the default 30 gives 30*60*1000 = 1,800,000 ms until
        // the next rotation.
        long i = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getInt("intervalc_" + appWidgetId, 30) * 60 * 1000L;
        // Using the widget id as the request code gives each widget its own alarm. Scheduling
        // again with an equal PendingIntent replaces the pending alarm rather than adding one.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, appWidgetId, WidgetHelper.createActionIntent(context, PhotoCircleWidget.class, "com.renroza.glass.widgets.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // "alarm" is the value of Context.ALARM_SERVICE.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        if (alarmManager != null) {
            // ELAPSED_REALTIME_WAKEUP counts from boot and ignores wall-clock changes. This is a one-shot alarm that can also fire in Doze; onReceive
            // schedules the next one after each rotation.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + i, broadcast);
        }
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews remoteViews;
        PendingIntent.getActivity(context, appWidgetId, WidgetUtils.createWidgetIntent(appWidgetId, context, PhotoActivityCircleRounded.class, "appWidgetId"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int i = defaultSharedPreferences.getInt("widget_min_height_threshold", 300);
        int i2 = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 400);
        // The placeholder layout is used unless the default preferences hold true under this
        // class's simple name. Its only tap action is the license recovery intent, though the size
        // and image steps below still run on it.
        boolean z = !defaultSharedPreferences.getBoolean(PhotoCircleWidget.class.getSimpleName(), false);
        if (z) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.photo_custom_rounded);
            // The blur bitmap is only applied when one loads, so a null result leaves the layout's
            // own background.
            Bitmap loadBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (loadBlurBitmap != null) {
                BlurConfig load = BlurConfig.load(context);
                int darkLightColor = load.getDarkLightColor();
                // A non-zero dark/light color is painted with SRC_ATOP onto a mutable copy, which
                // tints only pixels that are already opaque and keeps the rounded alpha. Working
                // on the copy leaves the loaded bitmap itself undrawn.
                if (darkLightColor != 0) {
                    Bitmap copy = loadBlurBitmap.copy(loadBlurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(copy);
                    Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    loadBlurBitmap = copy;
                }
                remoteViews2.setImageViewBitmap(R.id.background_image, loadBlurBitmap);
                int tintColor = load.getTintColor();
                // A zero tint means no filter. A non-zero tint is applied to the ImageView through
                // its setColorFilter setter instead of being drawn into the bitmap.
                if (tintColor != 0) {
                    remoteViews2.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            remoteViews2.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            remoteViews2.setViewVisibility(R.id.widgetImage, View.VISIBLE);
            Intent photoIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, PhotoActivityCircleRounded.class, "appWidgetId");
            Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", photoIntent);
            intent.putExtra("action_label", "Edit Photo");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews2.setOnClickPendingIntent(R.id.photo_circle_main, WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            remoteViews = remoteViews2;
        }
        // When the host gives no size options, the minimum width and height default to 150 dp, and
        // the maximum values fall back to those minimums.
        int i3 = newOptions.getInt("appWidgetMinWidth", 150);
        int i4 = newOptions.getInt("appWidgetMinHeight", 150);
        int i5 = newOptions.getInt("appWidgetMaxHeight", i4);
        int i6 = newOptions.getInt("appWidgetMaxWidth", i3);
        int heightDp = ResponsiveHeights.heightDp(context, appWidgetId, PhotoCircleWidget.class.getName());
        if (heightDp > 0) {
            // The height used for the bitmap is capped so it is never taller than
            // the forced layout height.
            remoteViews.setViewLayoutHeight(R.id.photo_circle_main, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            i5 = Math.min(i5, heightDp);
        } else {
            // -1 is the MATCH_PARENT value, so without a forced height the root fills the widget
            // cell.
            remoteViews.setViewLayoutHeight(R.id.photo_circle_main, -1.0f, TypedValue.COMPLEX_UNIT_PX);
        }
        // The maximum dp bounds are turned into pixels for the loader. For example, a maximum
        // width of 200 dp at density 2.75 gives 550 px.
        float f = context.getResources().getDisplayMetrics().density;
        int i8 = (int) (i6 * f * 1.0f);
        int i9 = (int) (f * i5 * 1.0f);
        // The two thresholds from the default preferences only choose which dimension is logged
        // here. The scaling passed to the loader is not affected.
        if (i4 < i) {
            WidgetHelpers.logDimension(Math.min(i3, i2), "Height too small - using capped width for scaling: ", "PhotoCircle");
        } else {
            WidgetHelpers.logDimension(Math.min(i3, i4), "Using standard smaller dimension: ", "PhotoCircle");
        }
        List<String> images = loadImagePaths(appWidgetId, context);
        String str = null;
        if (!images.isEmpty()) {
            // An index past the end, which happens when the list shrinks (say index 3 after
            // cutting 4 images down to 2), is saved back as 0 before use. An empty list leaves the
            // path null for the loader.
            int index = WidgetHelpers.getPrefInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            if (index >= images.size()) {
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit().putInt("current_image_index_" + appWidgetId, 0).apply();
                index = 0;
            }
            str = images.get(index);
        }
        String str2 = str;
        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getInt("borderc_" + appWidgetId, 12);
        // The decoding and drawing run on a new plain thread that gets the prepared views and the
        // manager, and updateWidget returns without waiting for it.
        new Thread(new PhotoWidgetLoader(this, context, appWidgetId, str2, i8, i9, remoteViews, appWidgetManager)).start();
    }

    /**
     * Redraws with the new size options first, then asks the configure activity to schedule its
     * resize handling for this widget.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Per-widget cleanup on removal is delegated entirely to WidgetCleanup.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last widget of this provider is removed. The field is cleared only after a
     * successful unregister, so when the call throws, the field still holds the receiver.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onDisabled(Context context) {
        super.onDisabled(context);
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
     * super runs first so that the standard widget broadcasts still reach onUpdate, onDeleted and
     * the other callbacks. The two custom actions are then handled here.
     */
    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.renroza.glass.widgets.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            // An intent without the widget id extra is ignored.
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Order matters here: advance the index, redraw with the host's stored options,
                // then arm the next alarm. Skipping the last step would end the rotation after one
                // change.
                advanceImageIndex(appWidgetId, context);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                scheduleImageUpdate(appWidgetId, context);
                return;
            }
            return;
        } else if ("com.renroza.glass.widgets.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
            // Each placed widget is checked for its own change_on_unlock_ flag. Unlike the alarm
            // path, no new alarm is set here.
            for (int i : WidgetUtils.getAppWidgetIds(appWidgetManager2, context, PhotoCircleWidget.class)) {
                if (WidgetHelper.getPrefBoolean("change_on_unlock_", i, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                    advanceImageIndex(i, context);
                    updateWidget(context, appWidgetManager2, i, appWidgetManager2.getAppWidgetOptions(i));
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Makes sure the theme checker service is running, then renders each widget and arms or
     * replaces its rotation alarm.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PhotoCircleWidget.class, ThemeCheckerService.class);
        for (int i : appWidgetIds) {
            updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
            scheduleImageUpdate(i, context);
            // The receiver is registered on the application context once, for the first widget
            // found with change_on_unlock_ set. Later widgets reuse it because the static field is
            // then non-null.
            if (WidgetHelper.getPrefBoolean("change_on_unlock_", i, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false) && unlockReceiver == null) {
                unlockReceiver = new BatteryDateReceiver(0);
                IntentFilter intentFilter = new IntentFilter("android.intent.action.USER_PRESENT");
                context.getApplicationContext().registerReceiver(unlockReceiver, intentFilter);
            }
        }
    }

    /**
     * Refreshes every placed widget according to its saved crop. A negative x or y, or a width or
     * height of zero or less, means no valid crop, so the widget shows the hint text and tapping
     * it opens the editor.
     */
    public static void updateAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getAppWidgetIds(AppWidgetManager.getInstance(context), context, PhotoCircleWidget.class);
        if (widgetIds != null) {
            for (int i : widgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int cropX = WidgetConfigureActivity.getSavedX(i, context);
                int cropY = WidgetConfigureActivity.getSavedY(i, context);
                float cropWidth = WidgetConfigureActivity.getSavedWidth(i, context);
                float cropHeight = WidgetConfigureActivity.getSavedHeight(i, context);
                Context applicationContext = context.getApplicationContext();
                if (cropX < 0 || cropY < 0 || cropWidth <= 0.0f || cropHeight <= 0.0f) {
                    RemoteViews remoteViews = new RemoteViews(applicationContext.getPackageName(), R.layout.photo_custom_rounded);
                    remoteViews.setViewVisibility(R.id.widgetImage, View.GONE);
                    remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    remoteViews.setOnClickPendingIntent(R.id.photo_circle_main, createEditPendingIntent(i, applicationContext));
                    // The hint layout is pushed right away through WidgetCaptureUpdates, with no
                    // loader thread.
                    WidgetCaptureUpdates.update(appWidgetManager, i, remoteViews);
                } else {
                    // Each widget with a valid crop gets its own HandlerThread, named after its
                    // id. The crop size is cut to whole pixels, and the runnable is handed both
                    // the crop and the thread itself.
                    String str = "PhotoCustomRoundedHintBlur-" + i;
                    HandlerThread handlerThread = new HandlerThread(str);
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    handler.post(new WidgetHintUpdater7(applicationContext, cropX, cropY, (int) cropWidth, (int) cropHeight, i, handlerThread, 28));
                }
            }
        }
    }
}
