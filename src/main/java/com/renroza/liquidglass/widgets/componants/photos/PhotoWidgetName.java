/*
 * Renders a home-screen widget that shows a rounded photo, a name, the date and the time over a
 * blurred wallpaper background. The framework callbacks (onUpdate, a per-minute ACTION_TIME_TICK
 * and resizes) all funnel into updateWidget. updateWidget builds a fresh RemoteViews and pushes it
 * through WidgetCaptureUpdates.update. A single static receiver for the time tick is shared by
 * every instance in the process. It is registered on the application context in onUpdate and
 * dropped in onDisabled. updateAllWidgets either shows a tap-to-edit hint or hands saved geometry
 * to a per-widget background thread.
 */
package com.renroza.liquidglass.widgets.componants.photos;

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
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.PersonalizationSpec;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PhotoWidgetName extends AppWidgetProvider {
    /**
     * Null means no receiver is registered in this process; onUpdate sets it at most once and
     * onDisabled unregisters and clears it.
     */
    public static PersonalizationSpec timeTickReceiver;

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup for the removed ids is delegated to WidgetCleanup after the framework's own
        // handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            try {
                // Unregisters on the application context because onUpdate registered it there;
                // onDisabled runs only after the last instance of this widget is removed.
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered in this process; the next onUpdate registers it anew.
            }
            // Cleared even when unregistering threw, so the next onUpdate always creates and
            // registers a fresh receiver.
            timeTickReceiver = null;
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PhotoWidgetName.class, ThemeCheckerService.class);
        // ACTION_TIME_TICK is only delivered to receivers registered at runtime, so the receiver
        // is registered here rather than relying on this provider's manifest entry.
        if (timeTickReceiver == null) {
            timeTickReceiver = new PersonalizationSpec(appWidgetManager, 2);
            context.getApplicationContext()
                    .registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive dispatches the standard widget actions first. A tick re-renders every
        // instance, so the clock text refreshes once a minute.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The tick intent carries no widget ids, so all instances of this provider are looked
            // up.
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, PhotoWidgetName.class);

            for (int appWidgetId : appWidgetIds) {
                // Call updateWidget for each widget to update the time display
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Re-renders right away with the new options so the size-based layout below follows the
        // resize before scheduleResize runs.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, PhotoWidgetName.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            Context appContext = context.getApplicationContext();
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // A negative saved position or a non-positive saved size means no usable geometry was
            // saved. Such widgets show only the hint text, and tapping it opens the edit flow.
            if (x < 0 || y < 0 || savedWidth <= 0 || savedHeight <= 0) {
                RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.photo_widget_name_r);

                showHintOnly(remoteViews);
                PendingIntent configIntent = createEditIntent(appWidgetId, appContext);
                remoteViews.setOnClickPendingIntent(R.id.photo_name_hint_text, configIntent);
                WidgetCaptureUpdates.update(widgetManager, appWidgetId, remoteViews);
            } else {
                // Each widget gets its own HandlerThread named with its id. The thread is passed
                // to the runnable along with the saved position, the size truncated to int, and
                // the id.
                HandlerThread wallpaperThread = new HandlerThread(
                        StringFormatter.formatTag("PhotoWidgetNameHintBlur-", appWidgetId));
                wallpaperThread.start();
                Handler wallpaperHandler = new Handler(wallpaperThread.getLooper());
                wallpaperHandler.post(new WidgetHintUpdater3(
                        appContext, x, y,
                        (int) savedWidth, (int) savedHeight,
                        appWidgetId, wallpaperThread,
                        3));
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These defaults feed the baseSize choice below: a widget shorter than 145 dp scales from
        // its width capped at 200 dp.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // When this flag is false, the widget renders only the unlicensed layout with a recovery
        // tap action and returns before any photo or text work.
        if (!prefs.getBoolean("PhotoWidgetName", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent recoveryIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryIntent);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_widget_name_r);

        // When no blur bitmap is available, the background image view is left as the layout
        // defines it and neither tint is applied.
        Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int configTint = blurConfig.getDarkLightColor();
            if (configTint != 0) {
                // copy(..., true) gives a new mutable bitmap, so the tint is drawn without
                // touching the loaded one. SRC_ATOP paints the tint only where pixels already
                // exist, which keeps the bitmap's transparency.
                blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(blurBitmap);
                Paint tintPaint = WidgetHelpers.createColorPaint(configTint);
                tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(tintPaint);
            }

            remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap);

            // This second tint is applied as a view color filter on top of the baked-in dark/light
            // tint; zero skips it.
            int globalTint = blurConfig.getTintColor();
            if (globalTint != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", globalTint);
            }
        }

        // Hides the hint and shows the content views, the reverse of what showHintOnly does for
        // these views.
        remoteViews.setViewVisibility(R.id.photo_name_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.mar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widgetImage, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.date_name, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.date_photo, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.date_time, View.VISIBLE);

        PendingIntent configIntent = createEditIntent(appWidgetId, context);
        remoteViews.setOnClickPendingIntent(R.id.update_widget_name, configIntent);

        int iconTint = BlurConfig.load(context).getIconTintColor();
        SharedPreferences prefsLocal = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
        // The photo path is stored per widget under the "imagePD_" prefix in WidgetPrefsPD; null
        // means no photo was chosen.
        String imagePath = WidgetUtils.getStringForWidget("imagePD_", appWidgetId, prefsLocal, null);

        // Rounded, optionally black-and-white photo; falls back to a placeholder when no photo is available
        boolean photoApplied = false;
        if (imagePath != null) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, decodeOptions);
            int rawWidth = decodeOptions.outWidth;
            int rawHeight = decodeOptions.outHeight;

            // The sample size doubles while both halved dimensions stay at least 300 after
            // dividing. For 4000x3000 the halves are 2000x1500, and 2, 4 and 8 pass while 16
            // fails, so it decodes at about 500x375. For 400x250 the loop never runs and the size
            // stays 1.
            int maxSize = 300;
            int calcSampleSize = 1;
            if (rawHeight > maxSize || rawWidth > maxSize) {
                int halfHeight = rawHeight / 2;
                int halfWidth = rawWidth / 2;
                while ((halfHeight / calcSampleSize) >= maxSize && (halfWidth / calcSampleSize) >= maxSize) {
                    calcSampleSize *= 2;
                }
            }
            decodeOptions.inSampleSize = calcSampleSize;
            decodeOptions.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);
            // A null bitmap from an unreadable or missing file leaves photoApplied false, so the
            // placeholder is used below.
            if (bitmap != null) {
                SharedPreferences localPrefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                boolean isBw = WidgetHelper.getIndexedBoolean("bwPD_", appWidgetId, localPrefs, false);

                // Black-and-white mode redraws the photo into a new ARGB_8888 bitmap through the
                // matrix from createSaturationMatrix(0f).
                if (isBw) {
                    Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas grayCanvas = new Canvas(grayBitmap);
                    Paint grayPaint = new Paint();
                    ColorMatrix grayMatrix = WidgetHelper.createSaturationMatrix(0f);
                    ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(grayMatrix);
                    grayPaint.setColorFilter(grayFilter);
                    grayCanvas.drawBitmap(bitmap, 0, 0, grayPaint);
                    bitmap = grayBitmap;
                }

                // Opacity defaults to 100 and is clamped to 50..100 before becoming an alpha: 50
                // gives round(127.5)=128, 75 gives 191 and 100 gives 255.
                int opacity = WidgetHelpers.getIndexedInt("opacityPD_", appWidgetId, localPrefs, 100);
                if (opacity < 50) {
                    opacity = 50;
                }
                if (opacity > 100) {
                    opacity = 100;
                }

                int alpha = Math.round((opacity * 255f) / 100f);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Draws a rounded-rectangle mask carrying the opacity alpha. SRC_IN then draws the
                // photo only where the mask has pixels and takes the mask's alpha, which clips the
                // corners and applies the opacity in one pass. The 30 radius is in bitmap pixels,
                // so visible rounding depends on the decoded size.
                Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas roundedCanvas = new Canvas(rounded);
                Paint roundedPaint = new Paint();
                roundedPaint.setAntiAlias(true);
                roundedPaint.setFilterBitmap(true);
                roundedPaint.setDither(true);
                roundedPaint.setAlpha(alpha);

                RectF rect = new RectF(0, 0, width, height);
                float radius = 30f;
                roundedCanvas.drawRoundRect(rect, radius, radius, roundedPaint);

                roundedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // Full alpha on the photo pass ensures the opacity comes from the mask only, not
                // applied twice.
                roundedPaint.setAlpha(255);
                roundedCanvas.drawBitmap(bitmap, 0, 0, roundedPaint);

                // Blend towards a hue-tinted grayscale by the configured icon tint strength
                Bitmap target = rounded;
                if (target != null) {
                    BlurConfig tintConfig = BlurConfig.load(context);
                    // The icon tint strength is clamped to 0..100 and turned into a fraction; zero
                    // skips the tint pass and leaves the rounded photo unchanged.
                    int tintAlpha = tintConfig.iconTintAlpha;
                    if (tintAlpha < 0) tintAlpha = 0;
                    if (tintAlpha > 100) tintAlpha = 100;
                    float tintAlphaF = tintAlpha / 100f;

                    if (tintAlphaF > 0) {
                        float tintHue = tintConfig.tintHue;
                        // Full saturation and value give the pure color for the configured hue,
                        // whose channels scale each output row below.
                        int tintColor = Color.HSVToColor(new float[]{tintHue, 1f, 1f});

                        float tr = Color.red(tintColor) / 255f;
                        float tg = Color.green(tintColor) / 255f;
                        float tb = Color.blue(tintColor) / 255f;

                        float[] identity = {
                                1, 0, 0, 0, 0,
                                0, 1, 0, 0, 0,
                                0, 0, 1, 0, 0,
                                0, 0, 0, 1, 0
                        };

                        // Each output channel is the photo's luminance, using the
                        // 0.299/0.587/0.114 weights, scaled by that channel of the hue color,
                        // giving a hue-tinted grayscale; the alpha row passes alpha through.
                        float[] grayMatrix = {
                                tr * 0.299f, tr * 0.587f, tr * 0.114f, 0, 0,
                                tg * 0.299f, tg * 0.587f, tg * 0.114f, 0, 0,
                                tb * 0.299f, tb * 0.587f, tb * 0.114f, 0, 0,
                                0, 0, 0, 1, 0
                        };

                        // Blends the two matrices element by element. At strength 40 each entry is
                        // 0.6 × identity + 0.4 × tint, so the red-from-red entry is 0.6 +
                        // 0.4·tr·0.299.
                        float[] finalMatrix = new float[20];
                        for (int idx = 0; idx < 20; idx++) {
                            finalMatrix[idx] = identity[idx] * (1f - tintAlphaF) + grayMatrix[idx] * tintAlphaF;
                        }

                        Bitmap filtered = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas filterCanvas = new Canvas(filtered);
                        Paint filterPaint = MiscUtils.createAntiAliasPaint(true);
                        filterPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(finalMatrix)));
                        filterCanvas.drawBitmap(target, 0, 0, filterPaint);
                        // The unfiltered rounded bitmap is recycled once drawn into the new one,
                        // since only the filtered result is sent to the views.
                        if (filtered != target) {
                            target.recycle();
                        }
                        target = filtered;
                    }
                }

                // A transparent color filter on the photo keeps the icon tint used for the
                // placeholder from tinting it.
                remoteViews.setInt(R.id.widgetImage, "setColorFilter", 0);
                remoteViews.setImageViewBitmap(R.id.widgetImage, target);
                photoApplied = true;
            }
        }
        // The placeholder is used when there is no path or when decoding failed; it takes the icon
        // tint only when one is set.
        if (!photoApplied) {
            remoteViews.setImageViewResource(R.id.widgetImage, R.drawable.round_bg);
            if (iconTint != 0) {
                remoteViews.setInt(R.id.widgetImage, "setColorFilter", iconTint);
            }
        }

        // The three text image views always get the icon tint filter, even when it is zero.
        remoteViews.setInt(R.id.date_name, "setColorFilter", iconTint);
        remoteViews.setInt(R.id.date_photo, "setColorFilter", iconTint);
        remoteViews.setInt(R.id.date_time, "setColorFilter", iconTint);

        // Without options, sizing and all three text bitmaps are skipped and only the photo and
        // background are pushed.
        if (options != null) {
            int minWidthDp = WidgetSize.width(options);
            int minHeightDp = WidgetSize.height(options);

            int baseSize;
            // For a widget 250 dp wide and 120 dp tall, height is under 145, so baseSize =
            // min(250, 200) = 200. At 180 dp tall it is min(250, 180) = 180.
            if (minHeightDp < minHeightThreshold) {
                baseSize = Math.min(minWidthDp, maxWidthForScaling);
                WidgetHelpers.logDebugIndexed(baseSize, "Height too small - using capped width for scaling: ", "PhotoWidgetNameTikdi");
            } else {
                baseSize = Math.min(minWidthDp, minHeightDp);
                WidgetHelpers.logDebugIndexed(baseSize, "Using standard smaller dimension: ", "PhotoWidgetNameTikdi");
            }

            // Frame, photo and text sizes and margins all scale with baseSize
            remoteViews.setViewLayoutHeight(R.id.update_widget_name, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.update_widget_name, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            // At baseSize 200 the photo is 66 dp square and the mar view is 68.6 dp, slightly
            // larger around it.
            remoteViews.setViewLayoutHeight(R.id.widgetImage, baseSize * 0.330f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.widgetImage, baseSize * 0.330f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.mar, baseSize * 0.343f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.mar, baseSize * 0.343f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_START, baseSize * 0.0299f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_TOP, baseSize * 0.110f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.date_name, RemoteViews.MARGIN_TOP, baseSize * 0.150f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.date_photo, RemoteViews.MARGIN_START, baseSize * 0.0598f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date_photo, RemoteViews.MARGIN_BOTTOM, baseSize * 0.130f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.date_time, RemoteViews.MARGIN_START, baseSize * 0.0598f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date_time, RemoteViews.MARGIN_BOTTOM, baseSize * 0.0180f, TypedValue.COMPLEX_UNIT_DIP);

            SharedPreferences namePrefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
            int widgetId = appWidgetId;

            String rawName = WidgetUtils.getStringForWidget("namePD_", widgetId, namePrefs, "Your Name");
            // Blank or missing names fall back to "Your Name". Names longer than 12 characters are
            // cut to 12 plus "..", so "ABCDEFGHIJKLMNOP" becomes "ABCDEFGHIJKL..".
            String name = (rawName == null || rawName.trim().isEmpty()) ? "Your Name" : rawName;
            Log.d("Taihaasd", name);
            if (name.length() > 12) {
                name = name.substring(0, 12) + "..";
            }

            // The text is rendered as a bitmap sized from baseSize, for example 15.2 at baseSize
            // 200; the remaining arguments are passed unchanged to TextBitmapCreator.
            Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    name,
                    baseSize * 0.0760f,
                    64,
                    17,
                    false
            );
            remoteViews.setImageViewBitmap(R.id.date_name, nameBitmap);

            // One Calendar instance supplies both the date and the time, so the two lines always
            // come from the same moment.
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
            String formattedDate = dateFormat.format(calendar.getTime());

            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    formattedDate,
                    baseSize * 0.0958f,
                    64,
                    17,
                    false
            );
            remoteViews.setImageViewBitmap(R.id.date_photo, dateBitmap);

            boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);
            SimpleDateFormat timeFormat;

            if (is24Hour) {
                timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault()); // 24h, e.g. 13:22
            } else {
                timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault()); // 12h, e.g. 01:22 PM
            }

            // Uppercasing makes the 12-hour AM/PM marker uppercase, as in 01:22 PM.
            String timeText = timeFormat.format(calendar.getTime()).toUpperCase();

            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    timeText,
                    baseSize * 0.076f,
                    64,
                    18,
                    false
            );

            remoteViews.setImageViewBitmap(R.id.date_time, timeBitmap);
        }
        // This single push carries every change above; the only other push in this method is the
        // unlicensed early return.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Hides the photo, text and improve-background views and shows only the hint text; callers
     * still set its click action and push the views.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.mar, View.GONE);
        views.setViewVisibility(R.id.widgetImage, View.GONE);
        views.setViewVisibility(R.id.date_name, View.GONE);
        views.setViewVisibility(R.id.date_photo, View.GONE);
        views.setViewVisibility(R.id.date_time, View.GONE);
        views.setViewVisibility(R.id.background_image_improve, View.GONE);
        views.setViewVisibility(R.id.photo_name_hint_text, View.VISIBLE);
    }

    /**
     * Builds the edit tap: the configure activity opens in reconfigure mode and carries an intent
     * for the photo activity as its "single_tap_action" extra plus a label. FLAG_UPDATE_CURRENT
     * makes a matching PendingIntent take these new extras.
     */
    public static PendingIntent createEditIntent(int appWidgetId, Context context) {
        Intent showSettingsDialogEvent = WidgetHelper.createFlaggedIntent(context, PhotoActivityName.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.createConfigIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", showSettingsDialogEvent);
        configIntent.putExtra("action_label", "Edit Photo");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
