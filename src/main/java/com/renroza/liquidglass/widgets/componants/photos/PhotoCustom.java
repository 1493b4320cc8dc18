/*
 * Runs a home-screen widget that shows one photo from a per-widget list inside a square container
 * over a blurred-wallpaper background, and cycles through the list on a timer and, if enabled, on
 * unlock. Android broadcasts reach onUpdate, onAppWidgetOptionsChanged and onReceive, and each of
 * them ends in renderWidget. That method reads settings from the default preferences and the
 * "WidgetPrefsc" store, builds the RemoteViews and passes them to a WidgetImageTask on a new
 * thread. The shown photo is the one stored under "current_image_index_<id>", which
 * advanceImageIndex moves and renderWidget pulls back into range, while scheduleNextUpdate arms a
 * one-shot alarm per widget whose broadcast returns to onReceive to advance, redraw and re-arm.
 * The static applyTint and cropTo* helpers take a bitmap and return a tinted or shape-masked
 * bitmap.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import unnamed.CalendarLaunchSpec;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater7;
import unnamed.WidgetImageTask;
import unnamed.WidgetUtils;

/**
 * Apart from the two static fields, the provider holds no state. Each per-widget setting lives in
 * SharedPreferences under a prefix plus the widget id, so any method can be called for any id as
 * long as its preferences were written before.
 */
public class PhotoCustom extends AppWidgetProvider {

    /**
     * One receiver for the whole process, shared by every widget of this provider. onUpdate
     * registers it at most once because of its null check, and onDisabled unregisters it and sets
     * it back to null.
     */
    public static CalendarLaunchSpec unlockReceiver;

    public static final int[] tintFlags = {
            1090519039
    };

    /**
     * Android calls this for the ids it wants refreshed. For each id the widget is drawn, its
     * rotation alarm is re-armed (nothing happens when it has fewer than two photos), and the
     * unlock receiver is registered if that widget has change_on_unlock_ set.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per onUpdate call, before the per-widget loop, however many ids arrive,
        // including none.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            // Uses the options Android currently holds for this id, so the container size matches
            // the host's layout at the moment of the update.
            renderWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
            // Re-arming on each update replaces any pending alarm for this id instead of adding a
            // second one. scheduleNextUpdate uses the widget id as the PendingIntent request code,
            // and setting an alarm with a matching PendingIntent replaces the earlier one.
            scheduleNextUpdate(widgetId, context);
            boolean changeOnUnlock = WidgetHelper.getIndexedBoolean(
                    "change_on_unlock_", widgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                    false);
            // The static null check keeps one registration per process. With two widgets both set
            // to change on unlock, only the first pass through the loop registers the receiver,
            // and the second finds it already set.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new CalendarLaunchSpec(28);
                IntentFilter unlockFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                // The context handed to a broadcast receiver may not register receivers, so the
                // application context is used. That also keeps the registration alive after
                // onUpdate returns.
                context.getApplicationContext().registerReceiver(unlockReceiver, unlockFilter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The base call runs first. renderWidget then receives newOptions directly instead of
        // re-reading them from the manager, so the container is sized from the sizes delivered
        // with this resize callback.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update widget
        renderWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the views on the calling thread up to the photo itself, then hands the image work to
     * WidgetImageTask on a new thread. Nothing here calls updateAppWidget directly. Every
     * preference value is resolved here, before the thread starts, and passed in as a constructor
     * argument.
     */
    public final void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits are compared with the WidgetSize results below and used as dip sizes for the
        // container. With nothing stored they are 145 and 200.
        int minHeightThreshold = mainPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = mainPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The boolean stored under this class's simple name chooses the layout. When it is false,
        // the material_you_for_2 layout is used and its unlicensedLayout opens LicenseGate's
        // recovery intent. In that case the background, visibility and tap setup below is skipped,
        // but sizing and the image task still run on that layout.
        if (!mainPrefs.getBoolean("PhotoCustom", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);

        // Background: blurred wallpaper with the configured dark/light overlay and tint
        Bitmap blurBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With a null blur bitmap the layout's own background_image is left as it is, and no tint
        // colour filter is set either.
        if (blurBg != null) {
            BlurConfig config = BlurConfig.load(context);
            int darkLightColor = config.getDarkLightColor();
            if (darkLightColor != 0) {
                // Canvas can only draw into a mutable bitmap, so the overlay goes onto a mutable
                // copy. The bitmap returned by loadBlurBitmap is left unchanged.
                blurBg = blurBg.copy(blurBg.getConfig(), true);
                Canvas canvas = new Canvas(blurBg);
                Paint overlayPaint = WidgetHelpers.colorPaint(darkLightColor);
                // SRC_ATOP paints the overlay colour only where the blurred bitmap already has
                // alpha, so transparent pixels stay transparent. The overlay is mixed over the
                // wallpaper by the colour's own alpha.
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, blurBg);
            int tintColor = config.getTintColor();
            // A stored tint of 0 means none. Otherwise the colour filter is set on the ImageView
            // through RemoteViews' reflective setInt call and acts on top of the bitmap already
            // overlaid above.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        // updateAllWidgets shows the hint text and hides widgetImage when no capture region is
        // saved. A normal render undoes both so the photo is visible again.
        views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.GONE);
        views.setViewVisibility(R.id.widgetImage, android.view.View.VISIBLE);

        // Tapping opens the configure screen, which then leads to the photo editor
        PendingIntent pendingIntent = createEditPendingIntent(appWidgetId, context);
        // The click handler sits on the photo_circle container, so any tap inside the sized square
        // starts the edit flow.
        views.setOnClickPendingIntent(R.id.photo_circle, pendingIntent);
        }

        // Size the circle from the widget options
        float minDimension = 0;
        // With null options minDimension stays 0. The container keeps the size its layout gives
        // it, and WidgetImageTask receives 0.
        if (newOptions != null) {
            int width = WidgetSize.width(newOptions, 150);
            // Example with the default limits: width 320 and height 110 give 110 < 145, so
            // minDimension = min(320, 200) = 200. Width 180 and height 250 give 250 ≥ 145, so
            // minDimension = min(180, 250) = 180. The value 150 is only WidgetSize's fallback when
            // the options carry no size.
            int height = WidgetSize.height(newOptions, 150);

            // Use smaller dimension to ensure widget fits
            // Use max width for scaling when height is too small
            // Use device config threshold for height, max width from device config
            minDimension = (height < minHeightThreshold)
                ? Math.min(width, maxWidthForScaling)  // Height too small - use capped width for scaling
                : Math.min(width, height);             // Standard smaller dimension

            String logMessage = (height < minHeightThreshold)
                ? "Height too small - using capped width for scaling: "
                : "Using standard smaller dimension: ";
            WidgetHelpers.logDebugIndexed((int)minDimension, logMessage, "PhotoCircle");

            // Dynamically resize the container to match minDimension
            views.setViewLayoutHeight(R.id.photo_circle, minDimension, android.util.TypedValue.COMPLEX_UNIT_DIP);
            // Width and height both get minDimension, so the container is square whatever the
            // widget's aspect ratio.
            views.setViewLayoutWidth(R.id.photo_circle, minDimension, android.util.TypedValue.COMPLEX_UNIT_DIP);

            // Image view slightly smaller than the container
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                // The layout check passes for photo_circle_you and photo_circle but not for
                // material_you_for_2, so the unlicensed view gets no inner image sizing. Example:
                // minDimension 200 gives a 172 dp image inside the 200 dp container, which leaves
                // 14 dp on each side.
                float scallopSize = minDimension * 0.86f; // slightly smaller than container
                views.setViewLayoutHeight(R.id.widgetImage, scallopSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, scallopSize, android.util.TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Pick the current image
        List<String> imagePaths = loadImageList(appWidgetId, context);
        String imagePath = null;
        // An empty list leaves imagePath null, and it is passed on to WidgetImageTask as it is.
        if (!imagePaths.isEmpty()) {
            // This is the same key that advanceImageIndex writes. Here it is read through the
            // indexed helper, and the default is 0.
            int imageIndex = WidgetHelpers.getIndexedInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // The stored index can be past the end when photos were removed after it was saved.
            // Example: index 4 with a three-photo list is written back as 0 and photo 0 is shown.
            // The reset is persisted, so the next advance starts from 0.
            if (imageIndex >= imagePaths.size()) {
                // Reset an out-of-range index
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                    .edit().putInt("current_image_index_" + appWidgetId, 0).apply();
                imageIndex = 0;
            }
            imagePath = imagePaths.get(imageIndex);
        }
        // Border setting is read but not applied here
        int borderThickness = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getInt("borderc_" + appWidgetId, 12);

        // Get background preference from SharedPreferences
        int background = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(PhotoCustom.class.getName() + "_background_" + appWidgetId, 1);

        // The name defaults to an empty string. The background choice read just above lives in a
        // separate WidgetBackgroundPrefs store, keyed by this class's full name, "_background_"
        // and the id, and defaults to 1.
        String nameText = WidgetUtils.getWidgetString("name_text_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");
        float namePositionBias = 0.0f;
        // name_position_ may hold a float bias or an older int choice. getFloat throws
        // ClassCastException when the stored value is an int, so the catch re-reads it as an int
        // and maps it. Example: a stored 1 becomes -0.42, a stored 3 becomes 0.42, and any other
        // value becomes 0.0.
        try {
            namePositionBias = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            int namePositionValue = WidgetHelpers.getIndexedInt("name_position_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            namePositionBias = (namePositionValue == 1) ? -0.42f : (namePositionValue == 3) ? 0.42f : 0.0f;
        }
        // Text size is a float that defaults to 0.25 and is passed on unchanged.
        float textSize = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getFloat("text_size_" + appWidgetId, 0.25f);

        // Create a background thread to process the image
        final String finalImagePath = imagePath;
        final int finalBackground = background;
        final int finalMinDimension = (int) minDimension;
        final RemoteViews finalViews = views;
        final float finalTextSize = textSize;
        final float finalNamePositionBias = namePositionBias;
        // The task receives this provider, the partly built views and every resolved value.
        // renderWidget returns right after start() without joining the thread, so callers such as
        // onReceive carry on, for example re-arming the alarm, while the task is still running.
        new Thread(new WidgetImageTask(this, context, appWidgetId, finalImagePath,
            finalBackground, finalViews, nameText, finalMinDimension, finalTextSize,
            finalNamePositionBias, appWidgetManager)).start();
    }

    /**
     * Clears per-widget data through WidgetCleanup first. Rotation alarms are then cancelled only
     * when no widget of this provider is left.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);

        // Stop periodic updates if no widgets remain
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom.class);
        // For each deleted id, a PendingIntent is rebuilt with that id as request code and the
        // image-update action, and AlarmManager.cancel removes any alarm whose PendingIntent
        // matches it. Intent matching ignores extras, so the widget id extra does not have to be
        // present for the match.
        if (remainingWidgetIds.length == 0) {
            Intent updateIntent = StringFormatter.createBroadcastIntent(
                context, PhotoCustom.class, "com.renroza.glass.widgets.ACTION_IMAGE_UPDATE");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int deletedId : appWidgetIds) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, deletedId,
                    updateIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
            }
    }

    /**
     * Android calls this when the last widget of this provider is removed. The field is reset only
     * after unregistering succeeds. If an exception is caught it keeps its value, so onUpdate's
     * null check will not register another receiver.
     */
    @Override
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

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onDisabled and the rest. The two custom actions below are checked after that dispatch.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.renroza.glass.widgets.ACTION_IMAGE_UPDATE".equals(action)) {
            // A broadcast without a widget id extra is ignored, because there is no widget whose
            // photo could advance.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The order matters. The index is advanced before rendering so the new photo is
                // the one drawn. The alarm is re-armed afterwards because
                // setExactAndAllowWhileIdle fires once and does not repeat.
                advanceImageIndex(appWidgetId, context);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                renderWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                scheduleNextUpdate(appWidgetId, context);
            }
        } else if ("com.renroza.glass.widgets.ACTION_SCREEN_UNLOCK".equals(action)) {
            // Handle unlock updates
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Unlike the alarm branch, this loops over every widget of the provider and acts only
            // where change_on_unlock_ is set. It advances and redraws but leaves the alarms alone,
            // so an unlock does not restart a widget's timer.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom.class);

            for (int appWidgetId : appWidgetIds) {
                boolean changeOnUnlock = WidgetHelper.getIndexedBoolean(
                    "change_on_unlock_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                    false);
                if (changeOnUnlock) {
                    advanceImageIndex(appWidgetId, context);
                    renderWidget(context, appWidgetManager, appWidgetId,
                               appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    /**
     * Shifts a bitmap toward a fully saturated hue from BlurConfig, blended with the original by
     * iconTintAlpha percent. Null input gives null, and an alpha of 0 returns the same bitmap.
     * Otherwise a new ARGB_8888 bitmap is returned and the input is recycled, so the caller gives
     * up the original.
     */
    public static android.graphics.Bitmap applyTint(Context context, android.graphics.Bitmap original) {
        if (original == null) return null;
        BlurConfig config = BlurConfig.load(context);
        // The percentage is clamped to 0..100. A stored 150 acts as 100 (full tint), and -5 acts
        // as 0, which returns the input untouched.
        int alphaPct = Math.max(0, Math.min(100, config.iconTintAlpha));
        float alpha = alphaPct / 100f;
        if (alpha <= 0f) return original;
        // Saturation and value are fixed at 1, so only tintHue changes the colour. Example: hue 0
        // gives pure red, so tintR = 1 and tintG = tintB = 0.
        int color = android.graphics.Color.HSVToColor(new float[]{config.tintHue, 1f, 1f});
        float tintR = android.graphics.Color.red(color) / 255f;
        float tintG = android.graphics.Color.green(color) / 255f;
        float tintB = android.graphics.Color.blue(color) / 255f;

        float[] identity = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0
        };
        // These are the Rec. 601 luma weights. Each row of fullTint turns a pixel into its grey
        // level and scales that by one tint channel, so the image keeps its light and dark but
        // takes on the hue, while alpha passes through. With the red example, a pixel (100, 200,
        // 50) has luma 0.299*100 + 0.587*200 + 0.114*50 = 153.0 and becomes (153, 0, 0).
        float lr = 0.299f, lg = 0.587f, lb = 0.114f;
        float[] fullTint = {
            tintR * lr, tintR * lg, tintR * lb, 0, 0,
            tintG * lr, tintG * lg, tintG * lb, 0, 0,
            tintB * lr, tintB * lg, tintB * lb, 0, 0,
            0, 0, 0, 1, 0
        };

        float[] matrix = new float[20];
        // This is a linear blend of the two 4x5 colour matrices. Example: alpha 0.4 makes the
        // red-to-red entry 1*0.6 + 1*0.299*0.4 = 0.7196. For the pixel above, the blended red
        // output is 0.6*100 + 0.4*153 = 121.2.
        for (int i = 0; i < 20; i++) {
            matrix[i] = identity[i] * (1f - alpha) + fullTint[i] * alpha;
        }

        android.graphics.Bitmap result = android.graphics.Bitmap.createBitmap(
                original.getWidth(), original.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        android.graphics.Paint paint = MiscUtils.createAntiAliasPaint(true);
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix(matrix);
        paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
        canvas.drawBitmap(original, 0, 0, paint);
        // result is always a freshly created bitmap, so this test is true and original is
        // recycled. Once drawn, the input must not be used again by the caller.
        if (result != original) original.recycle();
        return result;
    }

    /**
     * Resolve the edit-flow PendingIntent for a widget. The click opens
     * {@link WidgetConfigureActivity} in reconfigure mode, carrying the
     * {@link PhotoActivityCircle} intent as the single_tap_action extra
     * along with an action_label.
     */
    public static PendingIntent createEditPendingIntent(int appWidgetId, Context context) {
        // Main app intent - where we actually want to go
        Intent mainIntent = WidgetUtils.buildWidgetIntent(
                appWidgetId, context, PhotoActivityCircle.class, AppWidgetManager.EXTRA_APPWIDGET_ID);

        // Configure activity intent - the gateway that shows the configuration UI first
        Intent configureIntent = WidgetUtils.buildWidgetIntent(
                appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);

        // This is the action that will run when user clicks Submit in the configure screen
        configureIntent.putExtra("single_tap_action", mainIntent);
        configureIntent.putExtra("action_label", "Edit Photo");

        // Make sure the configure activity appears freshly each time
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // nested single_tap_action and the reconfigure flag are refreshed each time. The widget id
        // is passed along to WidgetTapIntents together with the configure intent.
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * For each widget of this type, blur the saved screen region on a
     * background thread, or show the hint layout when no region is saved.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom.class);
        // A null array returns early. An empty array just skips the loop, so no views are pushed.
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);

            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context cx = context.getApplicationContext();
            // A region counts as saved only when both coordinates are non-negative and both sizes
            // are positive. Example: x 0, y 120, w 300, h 300 takes the blur path, while a y of -1
            // or a width of 0 shows the hint layout instead.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                // Each widget gets its own started HandlerThread, named with the id. That thread
                // is passed to WidgetHintUpdater7 together with the application context, the
                // region cut to ints, and the id.
                HandlerThread ht = new HandlerThread(StringFormatter.concatWithId("PhotoCustomHintBlur-", appWidgetId));
                ht.start();
                new Handler(ht.getLooper()).post(
                        new WidgetHintUpdater7(cx, x, y,
                                (int) w, (int) h, appWidgetId, ht, 26));
            } else {
                // In the hint layout the photo and name are hidden and mobile_data_hint_text is
                // shown. A tap still leads to the edit flow. These views are pushed through
                // WidgetCaptureUpdates rather than through a WidgetImageTask.
                RemoteViews rv = new RemoteViews(cx.getPackageName(), R.layout.photo_circle_you);
                rv.setViewVisibility(R.id.widgetImage, android.view.View.GONE);
                rv.setViewVisibility(R.id.widgetNameText, android.view.View.GONE);
                rv.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.photo_circle,
                        createEditPendingIntent(appWidgetId, cx));
                WidgetCaptureUpdates.update(manager, appWidgetId, rv);
            }
        }
    }

    /**
     * Get list of image paths for widget with backwards compatibility
     */
    public static List<String> loadImageList(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String imagesJson = WidgetUtils.getWidgetString("imagesc_list_", appWidgetId, prefs, null);

        // imagesc_list_<id> holds a JSON array of path strings. Example: ["a.jpg","b.jpg"] gives a
        // two-element list in that order. A stored JSON null parses to null, and the ternary turns
        // it into an empty list.
        if (imagesJson != null) {
            // New format - list exists
            java.lang.reflect.Type listType = new TypeToken<List<String>>(){}.getType();
            List<String> imagePaths = new Gson().fromJson(imagesJson, listType);
            return (imagePaths != null) ? imagePaths : new ArrayList<>();
        } else {
            // Fall back to the old single-image key
            String singlePath = WidgetUtils.getWidgetString("imagec_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
            // The older imagec_<id> key becomes a one-element list, so callers handle both storage
            // formats the same way. When neither key is present the result is an empty list, never
            // null.
            if (singlePath != null) {
                List<String> imagePaths = new ArrayList<>();
                imagePaths.add(singlePath);
                return imagePaths;
            } else {
                return new ArrayList<>();
            }
        }
    }
    /**
     * Advance to next image in list (cycling back to beginning)
     */
    public static void advanceImageIndex(int appWidgetId, Context context) {
        List<String> imagePaths = loadImageList(appWidgetId, context);
        // With zero or one photo there is nothing to rotate, so the stored index is left as it is.
        if (imagePaths.size() <= 1) return;

        int currentIndex = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getInt("current_image_index_" + appWidgetId, 0);
        // The modulo wraps the index. Example: three photos at index 2 give (2 + 1) % 3 = 0. An
        // index left out of range after photos were removed also wraps: index 5 with three photos
        // gives 6 % 3 = 0.
        int nextIndex = (currentIndex + 1) % imagePaths.size();
        // apply() writes to disk in the background but updates the in-memory preferences at once.
        // So the renderWidget that follows in onReceive already reads the new index.
        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit().putInt("current_image_index_" + appWidgetId, nextIndex).apply();
    }

    /**
     * Schedule next update for periodic image changes
     */
    public static void scheduleNextUpdate(int appWidgetId, Context context) {
        List<String> imagePaths = loadImageList(appWidgetId, context);
        if (imagePaths.size() <= 1) return; // No rotation needed for single image

        int intervalMinutes = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getInt("intervalc_" + appWidgetId, 30);
        // The interval is in minutes and defaults to 30. Example: 30 * 60 * 1000 = 1,800,000 ms
        // until the next broadcast.
        long intervalMillis = intervalMinutes * 60 * 1000L;

        Intent updateIntent = WidgetHelper.createActionIntent(
                context, PhotoCustom.class, "com.renroza.glass.widgets.ACTION_IMAGE_UPDATE",
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The request code is the widget id, so each widget has its own PendingIntent and alarm.
        // Re-arming the same widget replaces its alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, updateIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device when it fires. The alarm fires once, which is why the image-update branch of
            // onReceive arms the next one.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis,
                pendingIntent);
        }
    }

    //
    // Shape mask methods. Each path is defined in a 389x389 viewBox and
    // scaled to the bitmap size.
    //

    /**
     * Crop bitmap to blob mask - organic blob shape
     */
    public static Bitmap cropToBlob(Context context, Bitmap originalBitmap) {
        // The output has the input's width and height, and the 389-unit shape is stretched to fill
        // it on each axis separately.
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // An ARGB_8888 bitmap starts fully transparent, so every pixel outside the shape stays
        // transparent in the returned bitmap.
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Blob path data (389x389 viewBox)
        // M193.4 0c-56.53 0.31-107.34 24.74-142.68 63.51-31.28 34.32-50.44 79.87-50.72 129.89-0.22 38.83 11.34 75.28 31.26 105.95 16.6 25.56 39.01 47.1 65.26 62.65 29.18 17.29 63.11 27.19 99.08 26.99 43.92-0.24 84.39-15.04 116.83-39.81 46.27-35.33 76.22-90.95 76.57-153.58 0.17-31.05-7.18-60.58-20.32-86.84-19.17-38.32-50.64-69.7-89.04-88.74-26.11-13.95-55.42-21.19-86.24-21.02z
        float scaleX = width / 389f;
        // Example: a 778x778 input gives scaleX = scaleY = 2, so the first point lands at (386.8,
        // 0). A 778x389 input gives scaleX 2 and scaleY 1, which stretches the blob horizontally.
        float scaleY = height / 389f;

        // Start at M193.4 0
        path.moveTo(193.4f * scaleX, 0f * scaleY);

        // Complex blob shape with multiple cubic curves
        path.rCubicTo(-56.53f * scaleX, 0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);
        // rCubicTo offsets are relative to the end of the previous segment, as with the lowercase
        // c commands in the path data above. So each scaled offset adds to the last point rather
        // than to the origin.
        path.rCubicTo(-31.28f * scaleX, 34.32f * scaleY, -50.44f * scaleX, 79.87f * scaleY, -50.72f * scaleX, 129.89f * scaleY);
        path.rCubicTo(-0.22f * scaleX, 38.83f * scaleY, 11.34f * scaleX, 75.28f * scaleY, 31.26f * scaleX, 105.95f * scaleY);
        path.rCubicTo(16.6f * scaleX, 25.56f * scaleY, 39.01f * scaleX, 47.1f * scaleY, 65.26f * scaleX, 62.65f * scaleY);
        path.rCubicTo(29.18f * scaleX, 17.29f * scaleY, 63.11f * scaleX, 27.19f * scaleY, 99.08f * scaleX, 26.99f * scaleY);
        path.rCubicTo(43.92f * scaleX, -0.24f * scaleY, 84.39f * scaleX, -15.04f * scaleY, 116.83f * scaleX, -39.81f * scaleY);
        path.rCubicTo(46.27f * scaleX, -35.33f * scaleY, 76.22f * scaleX, -90.95f * scaleY, 76.57f * scaleX, -153.58f * scaleY);
        path.rCubicTo(0.17f * scaleX, -31.05f * scaleY, -7.18f * scaleX, -60.58f * scaleY, -20.32f * scaleX, -86.84f * scaleY);
        path.rCubicTo(-19.17f * scaleX, -38.32f * scaleY, -50.64f * scaleX, -69.7f * scaleY, -89.04f * scaleX, -88.74f * scaleY);
        path.rCubicTo(-26.11f * scaleX, -13.95f * scaleY, -55.42f * scaleX, -21.19f * scaleY, -86.24f * scaleX, -21.02f * scaleY);
        path.close();

        // Masking has two steps. The clip limits later drawing to the path, and the filled path
        // gives the destination alpha. SRC_IN then keeps the photo only where that alpha exists.
        // Without the fill there would be no destination alpha, and SRC_IN would leave the bitmap
        // blank.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return outputBitmap;
    }

    /**
     * Crop bitmap to scallop mask - scalloped edge shape
     */
    public static Bitmap cropToScallop(Context context, Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Scallop path data (389x389 viewBox)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Start at M378.69 164.77
        path.moveTo(378.69f * scaleX, 164.77f * scaleY);

        // Complex scallop shape with multiple cubic curves
        path.lineTo(378.69f * scaleX, 164.77f * scaleY);
        // Coordinates here are absolute, so each point is the viewBox value times its axis scale.
        // The outline runs around the square with its sides near 10.31 and 378.69, and control
        // points such as -3.44 and 392.44 push each edge bulge slightly past the 0..389 box.
        path.cubicTo(370.53f * scaleX, 154.43f * scaleY, 366.99f * scaleX, 141.18f * scaleY, 368.88f * scaleX, 128.15f * scaleY);
        path.lineTo(368.88f * scaleX, 128.15f * scaleY);
        path.cubicTo(372.07f * scaleX, 106.18f * scaleY, 359.77f * scaleX, 84.89f * scaleY, 339.15f * scaleX, 76.66f * scaleY);
        path.lineTo(339.15f * scaleX, 76.66f * scaleY);
        path.cubicTo(334.55f * scaleX, 74.83f * scaleY, 330.32f * scaleX, 72.31f * scaleY, 326.56f * scaleX, 69.24f * scaleY);
        path.cubicTo(320.31f * scaleX, 64.14f * scaleY, 315.39f * scaleX, 57.49f * scaleY, 312.34f * scaleX, 49.85f * scaleY);
        path.lineTo(312.34f * scaleX, 49.85f * scaleY);
        path.cubicTo(304.11f * scaleX, 29.23f * scaleY, 282.82f * scaleX, 16.93f * scaleY, 260.85f * scaleX, 20.12f * scaleY);
        path.cubicTo(247.81f * scaleX, 22.01f * scaleY, 234.57f * scaleX, 18.46f * scaleY, 224.23f * scaleX, 10.31f * scaleY);
        path.lineTo(224.23f * scaleX, 10.31f * scaleY);
        path.cubicTo(206.79f * scaleX, -3.44f * scaleY, 182.21f * scaleX, -3.44f * scaleY, 164.77f * scaleX, 10.31f * scaleY);
        path.lineTo(164.77f * scaleX, 10.31f * scaleY);
        path.cubicTo(154.43f * scaleX, 18.47f * scaleY, 141.19f * scaleX, 22.01f * scaleY, 128.15f * scaleX, 20.12f * scaleY);
        path.lineTo(128.15f * scaleX, 20.12f * scaleY);
        path.cubicTo(106.18f * scaleX, 16.93f * scaleY, 84.89f * scaleX, 29.23f * scaleY, 76.66f * scaleX, 49.85f * scaleY);
        path.lineTo(76.66f * scaleX, 49.85f * scaleY);
        path.cubicTo(74.07f * scaleX, 56.35f * scaleY, 70.12f * scaleX, 62.12f * scaleY, 65.16f * scaleX, 66.85f * scaleY);
        path.cubicTo(60.77f * scaleX, 71.02f * scaleY, 55.59f * scaleX, 74.37f * scaleY, 49.85f * scaleX, 76.66f * scaleY);
        path.lineTo(49.85f * scaleX, 76.66f * scaleY);
        path.cubicTo(29.23f * scaleX, 84.89f * scaleY, 16.93f * scaleX, 106.18f * scaleY, 20.12f * scaleX, 128.15f * scaleY);
        path.cubicTo(22.01f * scaleX, 141.19f * scaleY, 18.46f * scaleX, 154.43f * scaleY, 10.31f * scaleX, 164.77f * scaleY);
        path.lineTo(10.31f * scaleX, 164.77f * scaleY);
        path.cubicTo(-3.44f * scaleX, 182.21f * scaleY, -3.44f * scaleX, 206.79f * scaleY, 10.31f * scaleX, 224.23f * scaleY);
        path.lineTo(10.31f * scaleX, 224.23f * scaleY);
        path.cubicTo(18.47f * scaleX, 234.57f * scaleY, 22.01f * scaleX, 247.82f * scaleY, 20.12f * scaleX, 260.85f * scaleY);
        path.lineTo(20.12f * scaleX, 260.85f * scaleY);
        path.cubicTo(16.93f * scaleX, 282.82f * scaleY, 29.23f * scaleX, 304.11f * scaleY, 49.85f * scaleX, 312.34f * scaleY);
        path.lineTo(49.85f * scaleX, 312.34f * scaleY);
        path.cubicTo(55.4f * scaleX, 314.55f * scaleY, 60.42f * scaleX, 317.75f * scaleY, 64.71f * scaleX, 321.73f * scaleY);
        path.cubicTo(69.89f * scaleX, 326.53f * scaleY, 73.99f * scaleX, 332.46f * scaleY, 76.66f * scaleX, 339.15f * scaleY);
        path.lineTo(76.66f * scaleX, 339.15f * scaleY);
        path.cubicTo(84.89f * scaleX, 359.77f * scaleY, 106.18f * scaleX, 372.07f * scaleY, 128.15f * scaleX, 368.88f * scaleY);
        path.cubicTo(141.19f * scaleX, 366.99f * scaleY, 154.43f * scaleX, 370.54f * scaleY, 164.77f * scaleX, 378.69f * scaleY);
        path.lineTo(164.77f * scaleX, 378.69f * scaleY);
        path.cubicTo(182.21f * scaleX, 392.44f * scaleY, 206.79f * scaleX, 392.44f * scaleY, 224.23f * scaleX, 378.69f * scaleY);
        path.lineTo(224.23f * scaleX, 378.69f * scaleY);
        path.cubicTo(234.57f * scaleX, 370.53f * scaleY, 247.81f * scaleX, 366.99f * scaleY, 260.85f * scaleX, 368.88f * scaleY);
        path.lineTo(260.85f * scaleX, 368.88f * scaleY);
        path.cubicTo(282.82f * scaleX, 372.07f * scaleY, 304.11f * scaleX, 359.77f * scaleY, 312.34f * scaleX, 339.15f * scaleY);
        path.lineTo(312.34f * scaleX, 339.15f * scaleY);
        path.cubicTo(314.73f * scaleX, 333.15f * scaleY, 318.29f * scaleX, 327.76f * scaleY, 322.73f * scaleX, 323.25f * scaleY);
        path.cubicTo(327.34f * scaleX, 318.57f * scaleY, 332.92f * scaleX, 314.83f * scaleY, 339.15f * scaleX, 312.34f * scaleY);
        path.lineTo(339.15f * scaleX, 312.34f * scaleY);
        path.cubicTo(359.77f * scaleX, 304.11f * scaleY, 372.07f * scaleX, 282.82f * scaleY, 368.88f * scaleX, 260.85f * scaleY);
        path.cubicTo(366.99f * scaleX, 247.81f * scaleY, 370.54f * scaleX, 234.57f * scaleY, 378.69f * scaleX, 224.23f * scaleY);
        path.lineTo(378.69f * scaleX, 224.23f * scaleY);
        path.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, 164.77f * scaleY);
        path.close();

        // This mask relies on the clip alone. The photo is drawn straight inside the path, with no
        // filled shape and no SRC_IN step.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);

        // Draw the bitmap inside the scallop
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Crop bitmap to cloud mask - cloud-like shape
     */
    public static Bitmap cropToCloud(Context context, Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Cloud path data (389x389 viewBox)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Start at M384.52 98.71
        path.moveTo(384.52f * scaleX, 98.71f * scaleY);

        // Complex cloud shape with multiple cubic curves
        path.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.7f * scaleY, 372.0f * scaleX, 67.89f * scaleY);
        // The outline has four lobes, and they meet at dents near the middle of each edge. The
        // path passes through (194.51, 15.03) at the top, (15.02, 194.51) on the left, (194.5,
        // 373.96) at the bottom and (373.97, 194.51) on the right.
        path.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        path.lineTo(350.04f * scaleX, 38.96f * scaleY);
        path.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);
        path.cubicTo(254.29f * scaleX, -3.5f * scaleY, 222.37f * scaleX, 0.5f * scaleY, 194.51f * scaleX, 15.03f * scaleY);
        path.cubicTo(166.64f * scaleX, 0.5f * scaleY, 134.71f * scaleX, -3.5f * scaleY, 104.62f * scaleX, 3.05f * scaleY);
        path.cubicTo(80.56f * scaleX, 8.29f * scaleY, 57.67f * scaleX, 20.26f * scaleY, 38.97f * scaleX, 38.96f * scaleY);
        path.lineTo(38.97f * scaleX, 38.96f * scaleY);
        path.cubicTo(21.8f * scaleX, 56.13f * scaleY, 10.3f * scaleX, 76.82f * scaleY, 4.48f * scaleX, 98.71f * scaleY);
        path.cubicTo(-3.98f * scaleX, 130.5f * scaleY, -0.46f * scaleX, 164.81f * scaleY, 15.02f * scaleX, 194.51f * scaleY);
        path.cubicTo(6.41f * scaleX, 211.04f * scaleY, 1.5f * scaleX, 228.99f * scaleY, 0.3f * scaleX, 247.15f * scaleY);
        path.cubicTo(-1.0f * scaleX, 266.73f * scaleY, 2.02f * scaleX, 286.54f * scaleY, 9.35f * scaleX, 305.04f * scaleY);
        path.cubicTo(15.84f * scaleX, 321.43f * scaleY, 25.71f * scaleX, 336.78f * scaleY, 38.97f * scaleX, 350.04f * scaleY);
        path.lineTo(38.97f * scaleX, 350.04f * scaleY);
        path.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53.0f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
        path.cubicTo(88.52f * scaleX, 385.71f * scaleY, 121.62f * scaleX, 392.32f * scaleY, 153.3f * scaleX, 387.46f * scaleY);
        path.cubicTo(157.11f * scaleX, 386.88f * scaleY, 160.89f * scaleX, 386.13f * scaleY, 164.64f * scaleX, 385.21f * scaleY);
        path.cubicTo(174.91f * scaleX, 382.7f * scaleY, 184.95f * scaleX, 378.95f * scaleY, 194.5f * scaleX, 373.96f * scaleY);
        path.cubicTo(207.55f * scaleX, 380.76f * scaleY, 221.48f * scaleX, 385.28f * scaleY, 235.7f * scaleX, 387.46f * scaleY);
        path.cubicTo(264.24f * scaleX, 391.83f * scaleY, 293.94f * scaleX, 386.91f * scaleY, 319.89f * scaleX, 372.68f * scaleY);
        path.cubicTo(330.71f * scaleX, 366.75f * scaleY, 340.87f * scaleX, 359.2f * scaleY, 350.03f * scaleX, 350.04f * scaleY);
        path.lineTo(350.03f * scaleX, 350.04f * scaleY);
        path.cubicTo(363.29f * scaleX, 336.78f * scaleY, 373.16f * scaleX, 321.43f * scaleY, 379.65f * scaleX, 305.04f * scaleY);
        path.cubicTo(390.51f * scaleX, 277.62f * scaleY, 391.9f * scaleX, 247.33f * scaleY, 383.82f * scaleX, 219.18f * scaleY);
        path.cubicTo(381.39f * scaleX, 210.72f * scaleY, 378.11f * scaleX, 202.45f * scaleY, 373.97f * scaleX, 194.51f * scaleY);
        path.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.5f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        path.close();

        // Like the scallop, this mask uses the clip alone, and the photo is drawn once inside it.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);

        // Draw the bitmap inside the cloud
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Crop bitmap to rounded rectangle mask - simple rounded rectangle
     */
    public static Bitmap cropToRoundedRect(Context context, Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Rounded rectangle path data (389x389 viewBox)
        // M35 0h319c19.33 0 35 15.67 35 35v319c0 19.33-15.67 35-35 35H35C15.67 389 0 373.33 0 354V35c0-19.33 15.67-35 35-35z
        float scaleX = width / 389f;
        // Example: a 389x389 input gives both scales 1, so the straight edges are 319 px and each
        // corner spans 35 px.
        float scaleY = height / 389f;

        // Start at M35 0
        path.moveTo(35f * scaleX, 0f * scaleY);

        // Draw the rounded rectangle with proper corner radius
        path.rLineTo(319f * scaleX, 0f);
        // The corner radius is 35 units. The control offset 19.33 is 35 × 0.5523, the usual factor
        // for drawing a quarter circle with one cubic curve. Example: at scale 2 a corner spans 70
        // px, and its control points sit 38.66 px along each edge.
        path.rCubicTo(19.329967f * scaleX, 0f, 35f * scaleX, 15.6700325f * scaleY, 35f * scaleX, 35f * scaleY);
        // The vertical control value for the next corner comes from
        // StringFormatter.rLineThenScale, which is also given the path. It is computed on its own
        // line, so the call runs before the rCubicTo that uses it.
        float controlY = StringFormatter.rLineThenScale(319f, scaleY, path, 0f, 19.329967f, scaleY);
        path.rCubicTo(0f, controlY, -15.6700325f * scaleX, 35f * scaleY, -35f * scaleX, 35f * scaleY);
        path.rLineTo(-319f * scaleX, 0f);
        path.rCubicTo(-19.329967f * scaleX, 0f, -35f * scaleX, -15.6700325f * scaleY, -35f * scaleX, -35f * scaleY);
        // Here the helper is called inside the argument list. Java still evaluates every argument
        // before calling rCubicTo, so the helper runs before this corner is appended, the same
        // order as for the right-hand corner above.
        path.rCubicTo(0f, StringFormatter.rLineThenScale(-319f, scaleY, path, 0f, -19.329967f, scaleY),
                15.6700325f * scaleX, -35f * scaleY, 35f * scaleX, -35f * scaleY);
        path.close(); // z

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // As with the blob, a filled path followed by SRC_IN gives the mask, with the clip as an
        // extra bound.
        canvas.drawPath(path, paint);

        // Draw the bitmap inside the rounded rectangle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return outputBitmap;
    }

    /**
     * Crop bitmap to flower mask - rounded star flower
     */
    public static Bitmap cropToFlower(Context context, Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Flower path data (389x389 viewBox)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Start at M388.99 293.32
        path.moveTo(388.99f * scaleX, 293.32f * scaleY);

        // Complex flower shape with multiple cubic curves
        path.rCubicTo(scaleX * -0.82f, scaleY * 52.21f, scaleX * -43.47f, scaleY * 94.85f, scaleX * -95.68f, scaleY * 95.67f);
        path.rCubicTo(scaleX * -15.6f, scaleY * 0.25f, scaleX * -30.38f, scaleY * -3.19f, scaleX * -43.52f, scaleY * -9.49f);
        // stepX comes from the helper, which is given the path along with scaled and unscaled
        // numbers. It becomes the x offset of the short rLineTo just after it.
        float stepX = StringFormatter.rLineThenScale(scaleY, -1.12f, path, scaleX * -2.27f, scaleX, -0.1f);
        path.rLineTo(stepX, scaleY * -0.05f);
        path.rCubicTo(scaleX * -16.01f, scaleY * -7.72f, scaleX * -33.96f, scaleY * -12.04f, scaleX * -52.92f, scaleY * -12.04f);
        path.rCubicTo(scaleX * 0f, scaleY * 0f, scaleX * -36.73f, scaleY * 4.28f, scaleX * -52.68f, scaleY * 11.92f);
        // Java evaluates nested arguments innermost first and all of them before this rCubicTo
        // runs. So the three helper calls, each given the path, happen in order from the innermost
        // outward, and any change they make to the path comes before this curve.
        path.rCubicTo(StringFormatter.rLineThenScale(scaleY, 0.14f, path,
                        StringFormatter.rLineThenScale(scaleY, 1.17f, path,
                                StringFormatter.rLineThenScale(scaleY, 0.12f, path, scaleX * -0.24f, scaleX, -2.36f),
                                scaleX, -0.29f),
                        scaleX, -13.07f),
                scaleY * 6.21f, scaleX * -27.74f, scaleY * 9.59f, scaleX * -43.24f, scaleY * 9.35f);
        path.rCubicTo(scaleX * -52.22f, scaleY * -0.82f, scaleX * -94.87f, scaleY * -43.46f, scaleX * -95.68f, scaleY * -95.67f);
        path.rCubicTo(scaleX * -0.25f, scaleY * -15.58f, scaleX * 3.17f, scaleY * -30.35f, scaleX * 9.45f, scaleY * -43.47f);
        // The helper runs before the enclosing rLineTo, and its result is that segment's x offset.
        path.rLineTo(StringFormatter.rLineThenScale(scaleY, -0.06f, path, scaleX * 0.03f, scaleX, 0.02f), scaleY * -0.05f);
        float controlX = StringFormatter.rLineThenScale(scaleY, -0.1f, path,
                StringFormatter.rLineThenScale(scaleY, -2.22f, path, scaleX * 1.11f, scaleX, 0.04f), scaleX, 7.73f);
        // controlX comes from two nested helper calls, inner first, and is used as the first
        // control x of this curve.
        path.rCubicTo(controlX, scaleY * -16.01f, scaleX * 12.04f, scaleY * -33.96f, scaleX * 12.04f, scaleY * -52.92f);
        path.rCubicTo(scaleX * 0f, scaleY * 0f, scaleX * -4.28f, scaleY * -36.73f, scaleX * -11.91f, scaleY * -52.68f);
        path.rLineTo(scaleX * -0.13f, scaleY * -0.24f);
        // The helper result is the curve's first control x, evaluated before the curve is
        // appended.
        path.rCubicTo(StringFormatter.rLineThenScale(scaleY, -1.94f, path, scaleX * -0.96f, scaleX, -6.43f),
                scaleY * -13.26f, scaleX * -9.94f, scaleY * -28.19f, scaleX * -9.69f, scaleY * -43.96f);
        path.rCubicTo(scaleX * 0.24f, scaleY * -15.26f, scaleX * 4.05f, scaleY * -29.69f, scaleX * 10.62f, scaleY * -42.51f);
        path.rCubicTo(scaleX * 5.24f, scaleY * -10.21f, scaleX * 12.22f, scaleY * -19.38f, scaleX * 20.56f, scaleY * -27.13f);
        path.rCubicTo(scaleX * 17.03f, scaleY * -15.81f, scaleX * 39.68f, scaleY * -25.64f, scaleX * 64.49f, scaleY * -26.03f);
        path.rCubicTo(scaleX * 15.35f, scaleY * -0.24f, scaleX * 29.9f, scaleY * 3.07f, scaleX * 42.88f, scaleY * 9.17f);
        float nextControlX = StringFormatter.rLineThenScale(scaleY, 0.06f, path,
                StringFormatter.rLineThenScale(scaleY, 1.68f, path, scaleX * 3.4f, scaleX, 0.11f), scaleX, 15.88f);
        // nextControlX, from two nested helper calls, is used as this curve's first control x.
        path.rCubicTo(nextControlX, scaleY * 7.57f, scaleX * 33.65f, scaleY * 11.8f, scaleX * 52.42f, scaleY * 11.8f);
        path.rCubicTo(scaleX * 0f, scaleY * 0f, scaleX * 36.61f, scaleY * -4.25f, scaleX * 52.51f, scaleY * -11.85f);
        path.rLineTo(scaleX * 0.03f, scaleY * 0f);
        // As elsewhere in this outline, the helper runs first and supplies the first control x.
        path.rCubicTo(StringFormatter.rLineThenScale(scaleY, -1.63f, path, scaleX * 3.3f, scaleX, 13.01f),
                scaleY * -5.14f, scaleX * 27.58f, scaleY * -8.47f, scaleX * 42.98f, scaleY * -8.23f);
        path.rCubicTo(scaleX * 52.21f, scaleY * 0.81f, scaleX * 94.86f, scaleY * 43.46f, scaleX * 95.68f, scaleY * 95.67f);
        path.rCubicTo(scaleX * 0.24f, scaleY * 15.35f, scaleX * -3.07f, scaleY * 29.9f, scaleX * -9.17f, scaleY * 42.88f);
        // There are three nested helper calls here, evaluated innermost first, and the outermost
        // result is this curve's first control x.
        path.rCubicTo(StringFormatter.rLineThenScale(scaleY, 0.11f, path,
                        StringFormatter.rLineThenScale(scaleY, 3.37f, path,
                                StringFormatter.rLineThenScale(scaleY, 0.03f, path, scaleX * 0f, scaleX, -1.68f),
                                scaleX, -0.05f),
                        scaleX, -7.58f),
                scaleY * 15.88f, scaleX * -11.8f, scaleY * 33.65f, scaleX * -11.81f, scaleY * 52.42f);
        path.rCubicTo(scaleX * 0f, scaleY * 18.8f, scaleX * 4.25f, scaleY * 36.61f, scaleX * 11.86f, scaleY * 52.51f);
        // There are four nested helper calls, evaluated innermost first, all before the final
        // rCubicTo. After that curve, close() joins the outline back to the start point.
        path.rCubicTo(StringFormatter.rLineThenScale(scaleY, 0.17f, path,
                        StringFormatter.rLineThenScale(scaleY, 3.3f, path,
                                StringFormatter.rLineThenScale(scaleY, 0.02f, path,
                                        StringFormatter.rLineThenScale(scaleY, 0.01f, path, scaleX * -0.01f, scaleX, 0.01f),
                                        scaleX, 1.63f),
                                scaleX, 0.09f),
                        scaleX, 6.08f),
                scaleY * 12.96f, scaleX * 9.38f, scaleY * 27.49f, scaleX * 9.14f, scaleY * 42.81f);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // As with the blob and the rounded rectangle, a filled path plus SRC_IN clips the photo to
        // the flower.
        canvas.drawPath(path, paint);

        // Draw the bitmap inside the flower
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return outputBitmap;
    }

    /**
     * Crop bitmap to petal mask
     */
    public static Bitmap cropToPetal(Context context, Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Petal path data (389x389 viewBox)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Start at M194.5 0
        path.moveTo(194.5f * scaleX, 0f * scaleY);

        path.rLineTo(-115.5f * scaleX, 0f * scaleY); // h-115.5
        path.rCubicTo(-28.39f * scaleX, 0f * scaleY, -53.28f * scaleX, 14.98f * scaleY, -67.21f * scaleX, 37.46f * scaleY);
        path.rCubicTo(-7.47f * scaleX, 12.07f * scaleY, -11.79f * scaleX, 26.3f * scaleY, -11.79f * scaleX, 41.54f * scaleY);
        // The helper result becomes the curve's first control y, and it runs before this rCubicTo
        // appends the curve.
        path.rCubicTo(0f * scaleX, StringFormatter.rLineThenScale(scaleY, 115.5f, path, 0f * scaleX, scaleY, 47.32f),
                16.9f * scaleX, 90.69f * scaleY, 44.99f * scaleX, 124.41f * scaleY);
        path.rCubicTo(35.68f * scaleX, 42.83f * scaleY, 89.41f * scaleX, 70.09f * scaleY, 149.51f * scaleX, 70.09f * scaleY);
        path.rLineTo(0f * scaleX, 0f * scaleY); // h0
        path.rCubicTo(45.4f * scaleX, 0f * scaleY, 87.17f * scaleX, -15.56f * scaleY, 120.27f * scaleX, -41.63f * scaleY); // c45.4 0 87.17-15.56 120.27-41.63
        path.rCubicTo(45.21f * scaleX, -35.62f * scaleY, 74.23f * scaleX, -90.85f * scaleY, 74.23f * scaleX, -152.87f * scaleY); // c45.21-35.62 74.23-90.85 74.23-152.87
        path.rLineTo(0f * scaleX, 0f * scaleY); // h0
        path.rCubicTo(0f * scaleX, -53.71f * scaleY, -21.77f * scaleX, -102.34f * scaleY, -56.97f * scaleX, -137.53f * scaleY); // c0-53.71-21.77-102.34-56.97-137.53
        path.rCubicTo(-35.2f * scaleX, -35.2f * scaleY, -83.82f * scaleX, -56.97f * scaleY, -137.53f * scaleX, -56.97f * scaleY);
        path.close();

        // This mask uses the clip alone, and the photo is drawn directly inside it.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return outputBitmap;
    }

    /**
     * Crop bitmap to cog mask - cog-like shape
     */
    public static Bitmap cropToCog(Context context, Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Cog path data (389x389 viewBox)
        float scaleX = width / 389f;
        // The outline is made of four straight edges of 95.32 units, each at 45 degrees, joined by
        // rounded ends. The shape is a square turned onto its corner.
        float scaleY = height / 389f;

        // Start at M359.95 124.37
        path.moveTo(359.95f * scaleX, 124.37f * scaleY);

        // Complex cog shape with multiple cubic curves
        path.rLineTo(scaleX * -95.32f, scaleY * -95.32f); // l-95.32-95.32
        path.rCubicTo(scaleX * -10.23f, -10.23f * scaleY, -22.13f * scaleX, -17.75f * scaleY, -34.83f * scaleX, -22.58f * scaleY); // c-10.23-10.23-22.13-17.75-34.83-22.58
        path.rCubicTo(scaleX * -35.39f, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX, 22.58f * scaleY); // c-35.39-13.45-76.93-5.93-105.43 22.58
        path.rLineTo(scaleX * -95.32f, scaleY * 95.32f); // l-95.32 95.32
        path.rCubicTo(scaleX * -29.82f, 29.82f * scaleY, -36.68f * scaleX, 73.91f * scaleY, -20.58f * scaleX, 110.29f * scaleY); // c-29.82 29.82-36.68 73.91-20.58 110.29
        path.rCubicTo(scaleX * 4.81f, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.97f * scaleY); // c4.81 10.87 11.67 21.06 20.58 29.97
        path.rLineTo(scaleX * 95.32f, scaleY * 95.32f); // l95.32 95.32
        path.rCubicTo(scaleX * 30.54f, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX, 19.38f * scaleY); // c30.54 30.54 76.04 37 112.91 19.38
        path.rCubicTo(scaleX * 9.89f, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX, -19.38f * scaleY); // c9.89-4.73 19.16-11.19 27.35-19.38
        path.rLineTo(scaleX * 95.32f, scaleY * -95.32f); // l95.32-95.32
        path.rCubicTo(scaleX * 26.9f, -26.9f * scaleY, 35.12f * scaleX, -65.4f * scaleY, 24.65f * scaleX, -99.39f * scaleY); // c26.9-26.9 35.12-65.4 24.65-99.39
        path.rCubicTo(scaleX * -4.6f, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX, scaleY * -40.87f); // c-4.6-14.95-12.82-29.03-24.65-40.87
        path.close();

        // Like the petal, this mask uses the clip alone with a single bitmap draw.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return outputBitmap;
    }

    /**
     * Crop bitmap to burst mask - star-like shape with rounded spikes
     */
    public static Bitmap cropToBurst(Context context, Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Burst path data (389x389 viewBox)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // The outline starts on the right edge. Points come in left-right pairs such as (22.44,
        // 164.46) and (366.56, 164.46), since 389 - 22.44 = 366.56. The short lineTo calls mark
        // where the rounded spikes meet the dents between them.
        path.moveTo(366.56f * scaleX, 224.54f * scaleY);
        path.cubicTo(362.33f * scaleX, 214.97f * scaleY, 360.22f * scaleX, 204.74f * scaleY, 360.22f * scaleX, 194.5f * scaleY);
        path.cubicTo(360.22f * scaleX, 184.26f * scaleY, 362.33f * scaleX, 174.03f * scaleY, 366.56f * scaleX, 164.46f * scaleY);
        path.lineTo(366.56f * scaleX, 164.46f * scaleY);
        path.cubicTo(372.81f * scaleX, 150.31f * scaleY, 374.27f * scaleX, 135.55f * scaleY, 371.85f * scaleX, 121.74f * scaleY);
        path.cubicTo(366.39f * scaleX, 90.6f * scaleY, 341.2f * scaleX, 64.26f * scaleY, 306.54f * scaleX, 60.51f * scaleY);
        path.lineTo(306.54f * scaleX, 60.51f * scaleY);
        path.cubicTo(296.14f * scaleX, 59.39f * scaleY, 286.22f * scaleX, 56.1f * scaleY, 277.36f * scaleX, 50.98f * scaleY);
        path.cubicTo(268.5f * scaleX, 45.86f * scaleY, 260.69f * scaleX, 38.91f * scaleY, 254.51f * scaleX, 30.47f * scaleY);
        path.lineTo(254.51f * scaleX, 30.47f * scaleY);
        path.cubicTo(247.69f * scaleX, 21.13f * scaleY, 239.23f * scaleX, 13.94f * scaleY, 229.88f * scaleX, 8.9f * scaleY);
        path.cubicTo(198.57f * scaleX, -8.01f * scaleY, 157.35f * scaleX, -0.82f * scaleY, 134.47f * scaleX, 30.47f * scaleY);
        path.lineTo(134.47f * scaleX, 30.47f * scaleY);
        path.cubicTo(128.79f * scaleX, 38.24f * scaleY, 121.73f * scaleX, 44.74f * scaleY, 113.73f * scaleX, 49.71f * scaleY);
        path.cubicTo(104.34f * scaleX, 55.55f * scaleY, 93.67f * scaleX, 59.29f * scaleY, 82.44f * scaleX, 60.5f * scaleY);
        path.lineTo(82.44f * scaleX, 60.5f * scaleY);
        path.cubicTo(73.63f * scaleX, 61.45f * scaleY, 65.44f * scaleX, 63.86f * scaleY, 58.02f * scaleX, 67.44f * scaleY);
        path.cubicTo(23.32f * scaleX, 84.2f * scaleY, 5.68f * scaleX, 126.53f * scaleY, 22.44f * scaleX, 164.46f * scaleY);
        path.lineTo(22.44f * scaleX, 164.46f * scaleY);
        path.cubicTo(30.89f * scaleX, 183.59f * scaleY, 30.89f * scaleX, 205.4f * scaleY, 22.44f * scaleX, 224.54f * scaleY);
        path.lineTo(22.44f * scaleX, 224.54f * scaleY);
        path.cubicTo(8.03f * scaleX, 257.16f * scaleY, 19.06f * scaleX, 293.03f * scaleY, 44.5f * scaleX, 313.09f * scaleY);
        path.cubicTo(54.97f * scaleX, 321.34f * scaleY, 67.87f * scaleX, 326.92f * scaleY, 82.45f * scaleX, 328.49f * scaleY);
        path.lineTo(82.45f * scaleX, 328.49f * scaleY);
        path.cubicTo(103.25f * scaleX, 330.74f * scaleY, 122.13f * scaleX, 341.64f * scaleY, 134.48f * scaleX, 358.53f * scaleY);
        path.lineTo(134.48f * scaleX, 358.53f * scaleY);
        path.cubicTo(154.78f * scaleX, 386.3f * scaleY, 189.54f * scaleX, 395.09f * scaleY, 218.99f * scaleX, 384.89f * scaleY);
        path.cubicTo(232.62f * scaleX, 380.17f * scaleY, 245.12f * scaleX, 371.38f * scaleY, 254.51f * scaleX, 358.53f * scaleY);
        path.lineTo(254.51f * scaleX, 358.53f * scaleY);
        path.cubicTo(266.85f * scaleX, 341.64f * scaleY, 285.74f * scaleX, 330.74f * scaleY, 306.54f * scaleX, 328.49f * scaleY);
        path.lineTo(306.54f * scaleX, 328.49f * scaleY);
        path.cubicTo(320.51f * scaleX, 326.98f * scaleY, 332.95f * scaleX, 321.8f * scaleY, 343.17f * scaleX, 314.11f * scaleY);
        path.cubicTo(369.55f * scaleX, 294.26f * scaleY, 381.21f * scaleX, 257.72f * scaleY, 366.56f * scaleX, 224.54f * scaleY);
        path.lineTo(366.56f * scaleX, 224.54f * scaleY);
        path.close();

        // This mask uses the clip alone, and the photo is drawn once inside the path.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Crop bitmap to sunburst mask - wavy starburst shape
     */
    public static Bitmap cropToSunburst(Context context, Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        android.graphics.Paint paint = StringFormatter.createMaskPaint(true, true, true);
        Path path = new Path();

        // Sunburst path data (389x389 viewBox)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Absolute coordinates trace a wavy outline that starts on the right edge near y 150. The
        // final curve ends at (369.21, 150.04), and close() joins it back to the start.
        path.moveTo(369.18f * scaleX, 150.05f * scaleY);
        path.lineTo(369.18f * scaleX, 150.05f * scaleY);
        path.cubicTo(363.83f * scaleX, 145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY, 356.2f * scaleX, 133.37f * scaleY);
        path.cubicTo(351.26f * scaleX, 123.96f * scaleY, 348.86f * scaleX, 113.28f * scaleY, 349.44f * scaleX, 102.41f * scaleY);
        path.lineTo(349.44f * scaleX, 102.41f * scaleY);
        path.cubicTo(350.7f * scaleX, 78.88f * scaleY, 338.24f * scaleX, 58.08f * scaleY, 319.36f * scaleX, 47.29f * scaleY);
        path.cubicTo(309.77f * scaleX, 41.81f * scaleY, 298.53f * scaleX, 38.92f * scaleY, 286.59f * scaleX, 39.56f * scaleY);
        path.lineTo(286.59f * scaleX, 39.56f * scaleY);
        path.cubicTo(277.77f * scaleX, 40.03f * scaleY, 269.09f * scaleX, 38.55f * scaleY, 261.1f * scaleX, 35.33f * scaleY);
        path.cubicTo(252.73f * scaleX, 31.96f * scaleY, 245.13f * scaleX, 26.7f * scaleY, 238.95f * scaleX, 19.82f * scaleY);
        path.lineTo(238.95f * scaleX, 19.82f * scaleY);
        path.cubicTo(235.43f * scaleX, 15.9f * scaleY, 231.53f * scaleX, 12.57f * scaleY, 227.35f * scaleX, 9.81f * scaleY);
        path.cubicTo(207.84f * scaleX, -3.06f * scaleY, 182.37f * scaleX, -3.27f * scaleY, 162.66f * scaleX, 9.17f * scaleY);
        path.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX, 15.59f * scaleY, 150.07f * scaleX, 19.82f * scaleY);
        path.lineTo(150.07f * scaleX, 19.82f * scaleY);
        path.cubicTo(145.55f * scaleX, 24.86f * scaleY, 140.26f * scaleX, 29.03f * scaleY, 134.46f * scaleX, 32.22f * scaleY);
        path.cubicTo(124.79f * scaleX, 37.55f * scaleY, 113.71f * scaleX, 40.16f * scaleY, 102.42f * scaleX, 39.56f * scaleY);
        path.lineTo(102.42f * scaleX, 39.56f * scaleY);
        path.cubicTo(92.6f * scaleX, 39.03f * scaleY, 83.26f * scaleX, 40.9f * scaleY, 74.92f * scaleX, 44.62f * scaleY);
        path.cubicTo(67.43f * scaleX, 47.96f * scaleY, 60.75f * scaleX, 52.81f * scaleY, 55.26f * scaleX, 58.77f * scaleY);
        path.cubicTo(44.79f * scaleX, 70.15f * scaleY, 38.67f * scaleX, 85.58f * scaleY, 39.58f * scaleX, 102.42f * scaleY);
        path.cubicTo(39.94f * scaleX, 109.21f * scaleY, 39.15f * scaleX, 115.92f * scaleY, 37.29f * scaleX, 122.3f * scaleY);
        path.cubicTo(34.21f * scaleX, 132.88f * scaleY, 28.23f * scaleX, 142.53f * scaleY, 19.84f * scaleX, 150.07f * scaleY);
        path.lineTo(19.84f * scaleX, 150.07f * scaleY);
        path.cubicTo(14.13f * scaleX, 155.2f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX, 167.56f * scaleY);
        path.cubicTo(-2.13f * scaleX, 184.48f * scaleY, -2.11f * scaleX, 204.65f * scaleY, 6.47f * scaleX, 221.55f * scaleY);
        path.cubicTo(9.71f * scaleX, 227.93f * scaleY, 14.17f * scaleX, 233.85f * scaleY, 19.85f * scaleX, 238.95f * scaleY);
        path.lineTo(19.85f * scaleX, 238.95f * scaleY);
        path.cubicTo(26.26f * scaleX, 244.71f * scaleY, 31.27f * scaleX, 251.71f * scaleY, 34.65f * scaleX, 259.41f * scaleY);
        path.cubicTo(38.35f * scaleX, 267.86f * scaleY, 40.1f * scaleX, 277.16f * scaleY, 39.59f * scaleX, 286.6f * scaleY);
        path.lineTo(39.59f * scaleX, 286.6f * scaleY);
        path.cubicTo(38.33f * scaleX, 310.15f * scaleY, 50.82f * scaleX, 330.98f * scaleY, 69.74f * scaleX, 341.76f * scaleY);
        path.cubicTo(79.31f * scaleX, 347.21f * scaleY, 90.53f * scaleX, 350.09f * scaleY, 102.45f * scaleX, 349.45f * scaleY);
        path.lineTo(102.45f * scaleX, 349.45f * scaleY);
        path.cubicTo(111.48f * scaleX, 348.96f * scaleY, 120.37f * scaleX, 350.54f * scaleY, 128.51f * scaleX, 353.91f * scaleY);
        path.cubicTo(136.66f * scaleX, 357.28f * scaleY, 144.06f * scaleX, 362.46f * scaleY, 150.09f * scaleX, 369.18f * scaleY);
        path.lineTo(150.09f * scaleX, 369.18f * scaleY);
        path.cubicTo(167.61f * scaleX, 388.69f * scaleY, 194.76f * scaleX, 393.79f * scaleY, 217.32f * scaleX, 384.5f * scaleY);
        path.cubicTo(225.33f * scaleX, 381.2f * scaleY, 232.76f * scaleX, 376.09f * scaleY, 238.98f * scaleX, 369.17f * scaleY);
        path.lineTo(238.98f * scaleX, 369.17f * scaleY);
        path.cubicTo(244.76f * scaleX, 362.74f * scaleY, 251.78f * scaleX, 357.72f * scaleY, 259.51f * scaleX, 354.34f * scaleY);
        path.cubicTo(267.94f * scaleX, 350.66f * scaleY, 277.21f * scaleX, 348.92f * scaleY, 286.63f * scaleX, 349.43f * scaleY);
        path.lineTo(286.63f * scaleX, 349.43f * scaleY);
        path.cubicTo(303.21f * scaleX, 350.32f * scaleY, 318.44f * scaleX, 344.39f * scaleY, 329.76f * scaleX, 334.21f * scaleY);
        path.cubicTo(342.66f * scaleX, 322.6f * scaleY, 350.49f * scaleX, 305.47f * scaleY, 349.48f * scaleX, 286.57f * scaleY);
        path.lineTo(349.48f * scaleX, 286.57f * scaleY);
        path.cubicTo(348.99f * scaleX, 277.54f * scaleY, 350.57f * scaleX, 268.65f * scaleY, 353.94f * scaleX, 260.51f * scaleY);
        path.cubicTo(357.31f * scaleX, 252.36f * scaleY, 362.49f * scaleX, 244.96f * scaleY, 369.21f * scaleX, 238.93f * scaleY);
        path.lineTo(369.21f * scaleX, 238.93f * scaleY);
        path.cubicTo(387.53f * scaleX, 222.48f * scaleY, 393.15f * scaleX, 197.53f * scaleY, 386.07f * scaleX, 175.86f * scaleY);
        path.cubicTo(382.94f * scaleX, 166.27f * scaleY, 377.31f * scaleX, 157.32f * scaleY, 369.21f * scaleX, 150.04f * scaleY);
        path.close();

        // Like the burst, this mask uses the clip alone and returns the new bitmap. The input is
        // not recycled here.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        return outputBitmap;
    }

}
