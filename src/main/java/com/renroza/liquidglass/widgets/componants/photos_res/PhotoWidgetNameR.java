/*
 * Renders a home-screen widget that shows a rounded user photo, a name, and the current date and
 * time over a blurred wallpaper background, gated by a boolean preference. The platform callbacks
 * onUpdate, onAppWidgetOptionsChanged and onReceive (on a time tick) all lead into updateWidget.
 * It builds the RemoteViews from default and per-widget preferences and sizes each element in
 * proportion to the widget's reported dimensions. One static time-tick receiver is registered on
 * the application context in onUpdate and dropped in onDisabled. refreshHints and showPhotoHint
 * switch widgets to a hint-only state whose tap opens the configure activity, and
 * cropTransparentVertical trims the rendered text bitmaps.
 */
package com.renroza.liquidglass.widgets.componants.photos_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityNameR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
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

public class PhotoWidgetNameR extends AppWidgetProvider {
    /**
     * Shared by every instance of this widget in the process: created in onUpdate only while null
     * and cleared in onDisabled, so this field holds at most one registration at a time.
     */
    public static PersonalizationSpec timeTickReceiver;

    /**
     * Removes every photo, name, date and time view and background_image_improve from layout
     * (GONE, not INVISIBLE), leaving only the hint text; updateWidget reverses this for the hint
     * text and the five content views.
     */
    public static void showPhotoHint(RemoteViews rv) {
        rv.setViewVisibility(R.id.mar, View.GONE);
        rv.setViewVisibility(R.id.widgetImage, View.GONE);
        rv.setViewVisibility(R.id.date_name, View.GONE);
        rv.setViewVisibility(R.id.date_photo, View.GONE);
        rv.setViewVisibility(R.id.date_time, View.GONE);
        rv.setViewVisibility(R.id.background_image_improve, View.GONE);
        rv.setViewVisibility(R.id.photo_name_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap action used by both the hint text and the widget body. It opens the configure
     * activity in reconfigure mode, carrying a ready-made photo-editor intent for the same widget
     * id and an "Edit Photo" label as extras. FLAG_UPDATE_CURRENT replaces the extras of a
     * matching existing PendingIntent so a stale nested intent is not reused, and FLAG_IMMUTABLE
     * stops the host from altering it.
     */
    public static PendingIntent createTapPendingIntent(int appWidgetId, Context context) {
        Intent editPhotoIntent = WidgetHelper.createFlaggedIntent(context, PhotoActivityNameR.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configIntent = WidgetUtils.createWidgetIntent(
                appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", editPhotoIntent);
        configIntent.putExtra("action_label", "Edit Photo");
        // setFlags overwrites any flags createWidgetIntent set, so the activity can start from a
        // non-activity context and clears any activity stacked above an existing instance.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(
                context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Puts every placed instance of this widget into its hint state. When a saved position and
     * size exist, the work goes to WidgetHintUpdater3 on a separate background thread per widget.
     * Otherwise the plain hint layout is pushed at once, with no background bitmap set.
     */
    public static void refreshHints(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoWidgetNameR.class);
        if (ids == null) return;

        for (int appWidgetId : ids) {
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            int l = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int t = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appCtx = context.getApplicationContext();
            // Only a non-negative saved origin with a width and height that are not zero or
            // negative counts as a usable area; for example x=0, y=120, w=300, h=150 takes the
            // threaded path, while any negative coordinate falls back to the plain hint.
            if (l >= 0 && t >= 0 && !(w <= 0) && !(h <= 0)) {
                // The thread name carries the widget id, which tells concurrent hint threads
                // apart.
                HandlerThread blurThread = new HandlerThread(StringFormatter.concat("PhotoWidgetNameRHintBlur-", appWidgetId));
                blurThread.start();
                Handler blurHandler = new Handler(blurThread.getLooper());
                blurHandler.post(new WidgetHintUpdater3(appCtx, l, t, (int) w, (int) h, appWidgetId, blurThread, 6));
            } else {
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.photo_widget_name_r);
                showPhotoHint(rv);
                rv.setOnClickPendingIntent(R.id.photo_name_hint_text,
                        createTapPendingIntent(appWidgetId, appCtx));
                WidgetCaptureUpdates.update(awm, appWidgetId, rv);
            }
        }
    }

    /**
     * Trims equal bands of fully transparent rows from the top and bottom of a bitmap, scaled by
     * cropPercent. Returns the source unchanged for null input, a cropPercent outside the open
     * range (0, 1), zero width, height of two or less, a bitmap without alpha, or any exception
     * while reading or copying pixels.
     */
    public static android.graphics.Bitmap cropTransparentVertical(
            android.graphics.Bitmap source, float cropPercent) {
        if (source == null || cropPercent >= 1f || cropPercent <= 0f) return source;
        int w = source.getWidth();
        int h = source.getHeight();
        if (w <= 0 || h <= 2) return source;
        // The names are swapped: srcH holds the width (pixels per row) and srcW the height (number
        // of rows).
        int srcH = w;
        int srcW = h;
        int topEmpty = 0;
        int bottomEmpty = 0;
        boolean cropped = false;
        // Count fully transparent rows at the top and at the bottom
        if (srcH > 0 && srcW > 0 && source.hasAlpha()) {
            try {
                int[] row = new int[srcH];
                for (int y = 0; y < srcW; y++) {
                    source.getPixels(row, 0, srcH, 0, y, srcH, 1);
                    boolean rowCleared = true;
                    for (int px = 0; px < srcH; px++) {
                        // A row is empty only if every pixel's alpha byte (top 8 bits of the ARGB
                        // int) is zero; the top scan stops at the first row with any visible
                        // pixel.
                        if (row[px] >>> 24 != 0) {
                            rowCleared = false;
                            break;
                        }
                    }
                    if (!rowCleared) break;
                    topEmpty++;
                }
                // If every row is transparent, the bottom scan is skipped and cropped stays false,
                // so a fully empty bitmap is returned as is.
                if (topEmpty < srcW) {
                    // Bounding the bottom scan stops it before the first non-empty row found by
                    // the top scan, so the two counts never overlap.
                    for (int i = 0; i < srcW - topEmpty - 1; i++) {
                        source.getPixels(row, 0, srcH, 0, srcW - 1 - i, srcH, 1);
                        boolean rowCleared = true;
                        for (int px = 0; px < srcH; px++) {
                            if (row[px] >>> 24 != 0) {
                                rowCleared = false;
                                break;
                            }
                        }
                        if (!rowCleared) break;
                        bottomEmpty++;
                    }
                    cropped = true;
                }
            } catch (Exception e) {
                cropped = false;
            }
        }
        // Using the smaller count crops the same amount from both ends, keeping content vertically
        // centred; 6 empty rows on top and 10 below give emptyRows = 6.
        int emptyRows = cropped ? Math.min(topEmpty, bottomEmpty) : 0;
        if (emptyRows > 0) {
            int crop = WidgetHelper.roundScaledDifference(1f, cropPercent, emptyRows);
            // The height check keeps at least one row: on a 40-row bitmap a crop of 3 returns 34
            // rows starting at row 3, while a crop of 20 would leave none and is refused.
            if (crop > 0 && h - crop * 2 >= 1) {
                try {
                    android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(
                            source, 0, crop, w, h - crop * 2);
                    // Copying the density makes the cropped bitmap scale like the source when
                    // displayed.
                    out.setDensity(source.getDensity());
                    return out;
                } catch (Exception ignored) {
                }
            }
        }
        return source;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is re-rendered with the new options bundle before the configure activity's
        // resize step is scheduled.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);

    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance is removed. Unregistering through the application context
        // matches where onUpdate registered, and nulling the field lets a later onUpdate register
        // a new receiver.
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered in this process; the next onUpdate registers it anew.
            }
            timeTickReceiver = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the rest, so
        // it must run for every intent. The time-tick branch then re-renders each placed widget
        // with its current options, redrawing the clock text.
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(mgr, context, PhotoWidgetNameR.class);
            for (int id : ids) {
                Bundle opts = mgr.getAppWidgetOptions(id);
                updateWidget(context, mgr, id, opts);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService for this provider if it is not already running, before any
        // rendering.
        ServiceHelper.startServiceIfNotStarted(context, PhotoWidgetNameR.class, ThemeCheckerService.class);

        // Registering only while the static field is null stops repeated onUpdate calls from
        // stacking receivers. The application context ties the registration to the process rather
        // than to the short-lived broadcast context.
        if (timeTickReceiver == null) {
            timeTickReceiver = new PersonalizationSpec(appWidgetManager, 5);
            context.getApplicationContext().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the whole RemoteViews for one widget in this order: licence check,
     * background, visibility and tap target, photo processing, container height, then
     * size-dependent layout and text bitmaps, with one update at the end. Sizing and text are
     * applied only when options is non-null; otherwise the layout's own defaults stay.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                    Bundle options) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds come from default preferences (145 and 200 when unset) and choose the
        // scaling dimension below.
        final int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Without this flag, a locked layout whose tap opens LicenseGate's recovery intent is
        // pushed instead, and nothing else is rendered.
        if (!prefs.getBoolean("PhotoWidgetNameR", false)) {
            RemoteViews lockedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            lockedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, lockedViews);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.photo_widget_name_r);
        android.graphics.Bitmap originalBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (originalBmp != null) {
            BlurConfig config = BlurConfig.load(context);
            android.graphics.Bitmap processedBmp = originalBmp;

            int overlayColor = config.getDarkLightColor();
            // The overlay is painted on a mutable copy so the loaded bitmap stays untouched.
            // SRC_ATOP keeps the destination alpha, so only non-transparent pixels take the colour
            // and transparent areas stay clear.
            if (overlayColor != Color.TRANSPARENT) {
                processedBmp = originalBmp.copy(originalBmp.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(processedBmp);
                android.graphics.Paint glassPaint = WidgetHelpers.createColorPaint(overlayColor);
                glassPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(glassPaint);
            }

            views.setImageViewBitmap(R.id.background_image, processedBmp);

            int tintColor = config.getTintColor();
            if (tintColor != Color.TRANSPARENT) {
                // The tint is applied as a view colour filter rather than drawn into the bitmap.
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

        // Reverses showPhotoHint for the hint text and content views, so a widget that was in the
        // hint state shows its content again.
        views.setViewVisibility(R.id.photo_name_hint_text, View.GONE);
        views.setViewVisibility(R.id.mar, View.VISIBLE);
        views.setViewVisibility(R.id.widgetImage, View.VISIBLE);
        views.setViewVisibility(R.id.date_name, View.VISIBLE);
        views.setViewVisibility(R.id.date_photo, View.VISIBLE);
        views.setViewVisibility(R.id.date_time, View.VISIBLE);
        // Tapping the widget body opens the same configure flow as the hint text.
        views.setOnClickPendingIntent(R.id.update_widget_name, createTapPendingIntent(appWidgetId, context));

        BlurConfig globalConfig = BlurConfig.load(context);
        // The icon tint colour is used as the colour for the text and the placeholder throughout.
        int widgetTextColor = globalConfig.getIconTintColor();

        android.content.SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsPD", android.content.Context.MODE_PRIVATE);
        String imagePath = WidgetUtils.getIndexedString("imagePD_", appWidgetId, widgetPrefs, null);

        // Without a saved path, or when decoding yields null, the round_bg placeholder is shown
        // instead.
        if (imagePath != null) {
            android.graphics.BitmapFactory.Options options2 = new android.graphics.BitmapFactory.Options();
            // The bounds-only pass reads the image dimensions without allocating pixels.
            options2.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(imagePath, options2);
            int h = options2.outHeight, w = options2.outWidth, s = 1;
            int tH = 300, tW = 300;
            // The sample size doubles while both halved dimensions divided by it stay at least
            // 300. For 1200x1600 the halves are 600 and 800; s=2 gives 300 and 400, still at least
            // 300, so s becomes 4 and the image decodes at 300x400. An image within 300x300 keeps
            // s=1.
            if (h > tH || w > tW) {
                final int hH = h / 2, hW = w / 2;
                while ((hH / s) >= tH && (hW / s) >= tW) {
                    s *= 2;
                }
            }
            options2.inSampleSize = s;
            options2.inJustDecodeBounds = false;
            android.graphics.Bitmap imgBmp = android.graphics.BitmapFactory.decodeFile(imagePath, options2);
            if (imgBmp != null) {
                boolean bw2 = WidgetHelper.getIndexedBoolean("bwPD_", appWidgetId, widgetPrefs, false);
                if (bw2) {
                    // Grayscale is drawn into a new ARGB bitmap through a zero-saturation matrix,
                    // which then replaces the decoded image.
                    android.graphics.Bitmap grayBmp = android.graphics.Bitmap.createBitmap(imgBmp.getWidth(), imgBmp.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(grayBmp);
                    android.graphics.Paint paint = new android.graphics.Paint();

                    android.graphics.ColorMatrix cm = WidgetHelper.createSaturationMatrix(0f);
                    paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(imgBmp, 0, 0, paint);
                    imgBmp = grayBmp;
                }

                int iVal = WidgetHelpers.getIndexedInt("opacityPD_", appWidgetId, widgetPrefs, 100);
                // The opacity percent is clamped to 50–100 and then scaled to 0–255: 75 gives
                // round(191.25) = 191, and any stored value below 50 becomes 128.
                iVal = iVal < 50 ? 50 : iVal;
                iVal = iVal > 100 ? 100 : iVal;
                int opacity = Math.round(iVal * 255f / 100f);

                final float radius = 30f;
                // Rounded mask at the chosen opacity, then the photo drawn into it
                int width = imgBmp.getWidth();
                int height = imgBmp.getHeight();
                Bitmap maskedBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(maskedBmp);
                Paint maskPaint = new Paint();
                maskPaint.setAntiAlias(true);
                maskPaint.setFilterBitmap(true);
                maskPaint.setDither(true);
                maskPaint.setAlpha(opacity);
                maskCanvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, maskPaint);
                // SRC_IN draws the photo only where the round rect was drawn and takes the rect's
                // alpha, giving the photo 30 px corners and the chosen opacity in one pass. Alpha
                // is reset to 255 so opacity is not applied twice.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskPaint.setAlpha(255);
                maskCanvas.drawBitmap(imgBmp, 0f, 0f, maskPaint);

                Bitmap tintedBmp;
                if (maskedBmp == null) {
                    tintedBmp = null;
                } else {
                    BlurConfig tintConfig = BlurConfig.load(context);
                    // iconTintAlpha is clamped to 0–100 and turned into a fraction; at zero the
                    // masked bitmap is used untinted.
                    float tintAmount = Math.max(0, Math.min(100, tintConfig.iconTintAlpha)) / 100f;
                    if (tintAmount <= 0f) {
                        tintedBmp = maskedBmp;
                    } else {
                        // The effective icon hue is turned into a fully saturated, full-brightness
                        // colour whose channels weight the luminance rows below.
                        int hueColor = Color.HSVToColor(new float[]{BlurConfig.getEffectiveIconHue(context, tintConfig), 1f,
                                1f});
                        float red = Color.red(hueColor) / 255f;
                        float green = Color.green(hueColor) / 255f;
                        float blue = Color.blue(hueColor) / 255f;
                        float[] identity = {1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f,
                                0f, 0f, 0f, 0f, 0f, 1f, 0f};
                        // Luminance mapped onto the hue colour
                        float[] tinted = {red * 0.299f, red * 0.587f, red * 0.114f, 0f, 0f, green * 0.299f, green * 0.587f,
                                green * 0.114f, 0f, 0f, 0.299f * blue, 0.587f * blue, blue * 0.114f, 0f, 0f, 0f,
                                0f, 0f, 1f, 0f};
                        // Each entry blends the luminance-to-hue matrix with the identity; with
                        // tintAmount 0.4 the red-to-red entry becomes 0.4·red·0.299 + 0.6. The
                        // alpha row is the same in both matrices, so the rounded corners and
                        // opacity survive.
                        float[] blended = new float[20];
                        for (int k = 0; k < 20; k++) {
                            float identityPart = (1f - tintAmount) * identity[k];
                            blended[k] = tinted[k] * tintAmount + identityPart;
                        }
                        tintedBmp = Bitmap.createBitmap(maskedBmp.getWidth(), maskedBmp.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas tintCanvas = new Canvas(tintedBmp);
                        Paint tintPaint = MiscUtils.createPaint(true);
                        tintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(blended)));
                        tintCanvas.drawBitmap(maskedBmp, 0f, 0f, tintPaint);
                        if (tintedBmp != maskedBmp) {
                            // The masked bitmap is freed once it has been drawn into the tinted
                            // copy.
                            maskedBmp.recycle();
                        }
                    }
                }

                // A transparent filter keeps the photo from taking the text colour that the
                // placeholder branches apply to this view.
                views.setInt(R.id.widgetImage, "setColorFilter", Color.TRANSPARENT);
                views.setImageViewBitmap(R.id.widgetImage, tintedBmp);
            } else {
                views.setImageViewResource(R.id.widgetImage, R.drawable.round_bg);
                if (widgetTextColor != Color.TRANSPARENT) views.setInt(R.id.widgetImage, "setColorFilter", widgetTextColor);
            }
        } else {
            views.setImageViewResource(R.id.widgetImage, R.drawable.round_bg);
            if (widgetTextColor != Color.TRANSPARENT) views.setInt(R.id.widgetImage, "setColorFilter", widgetTextColor);
        }

        // The three text views get the same colour filter, applied even when that colour is
        // transparent.
        views.setInt(R.id.date_name, "setColorFilter", widgetTextColor);
        views.setInt(R.id.date_photo, "setColorFilter", widgetTextColor);
        views.setInt(R.id.date_time, "setColorFilter", widgetTextColor);

        // A positive height from ResponsiveHeights fixes the container height in dp. Otherwise
        // MATCH_PARENT is passed with the pixel unit, so the raw constant reaches the layout
        // params unconverted.
        int managerHeight = ResponsiveHeights.heightDp(context, appWidgetId, PhotoWidgetNameR.class.getName());
        if (managerHeight > 0) {
            views.setViewLayoutHeight(R.id.update_widget_name, managerHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.update_widget_name, (float) ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int smallerDimension;
            // Short widgets scale from their width capped at maxWidthForScaling: with the
            // defaults, 180x110 gives min(180, 200) = 180, while 250x160 takes the else branch and
            // gives min(250, 160) = 160.
            if (minHeight < minHeightThreshold) {
                smallerDimension = Math.min(minWidth, maxWidthForScaling);

                WidgetHelpers.logValue(smallerDimension,
                        "Height too small - using capped width for scaling: ", "PhotoWidgetNameRTikdi");
            } else {
                smallerDimension = Math.min(minWidth, minHeight);

                WidgetHelpers.logValue(smallerDimension,
                        "Using standard smaller dimension: ", "PhotoWidgetNameRTikdi");
            }

            float widthRatio;
            // targetHeightPx is capped by a positive managerHeight and is used as dp below.
            int targetHeightPx = managerHeight > 0
                    ? Math.min(smallerDimension, managerHeight)
                    : smallerDimension;

            // widthRatio is below 1 only when managerHeight is positive and smaller than
            // smallerDimension; 200 and 150 give 0.75. It becomes cropTransparentVertical's
            // cropPercent, so at 1 the text is not cropped.
            widthRatio = smallerDimension > 0
                    ? Math.min(1f, targetHeightPx / (float) smallerDimension)
                    : 1f;

            // Every size and margin is a fixed fraction of targetHeightPx; at 160 the photo is
            // 52.8 dp square and mar is 54.88 dp square.
            float adjustedLength = targetHeightPx * 0.33f;

            views.setViewLayoutHeight(R.id.widgetImage, adjustedLength, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage, adjustedLength, TypedValue.COMPLEX_UNIT_DIP);

            float marWidth = targetHeightPx * 0.343f;
            float marMargin = targetHeightPx * 0.11f;
            float marMarginStart = targetHeightPx * 0.0299f;
            views.setViewLayoutHeight(R.id.mar, marWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.mar, marWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_START, marMarginStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_TOP, marMargin, TypedValue.COMPLEX_UNIT_DIP);

            float dateNameMarginTop = targetHeightPx * 0.15f;
            views.setViewLayoutMargin(R.id.date_name, RemoteViews.MARGIN_TOP, dateNameMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            float dateMarginBottom = targetHeightPx * 0.13f;
            float dateMarginStart = targetHeightPx * 0.0598f;
            float timeMarginStart = targetHeightPx * 0.0598f;
            float timeMarginBottom = targetHeightPx * 0.018f;

            views.setViewLayoutMargin(R.id.date_photo, RemoteViews.MARGIN_START, dateMarginStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date_photo, RemoteViews.MARGIN_BOTTOM, dateMarginBottom, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.date_time, RemoteViews.MARGIN_START, timeMarginStart, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date_time, RemoteViews.MARGIN_BOTTOM, timeMarginBottom, TypedValue.COMPLEX_UNIT_DIP);

            android.content.SharedPreferences photoWidgetPrefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
            String name = WidgetUtils.getIndexedString("namePD_", appWidgetId, photoWidgetPrefs, "Your Name");
            // A missing, empty or whitespace-only name falls back to "Your Name".
            if (name == null || name.trim().isEmpty()) name = "Your Name";
            Log.d("Taihaasd", name);

            // Names longer than 12 characters keep their first 12 plus "..", so a 15-character
            // name becomes 14.
            if (name.length() > 12) {
                name = name.substring(0, 12) + "..";
            }
            Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(context, name, targetHeightPx * 0.076f, 64, Gravity.CENTER, false);
            android.graphics.Bitmap croppedName = cropTransparentVertical(nameBitmap, widthRatio);
            views.setImageViewBitmap(R.id.date_name, croppedName);

            // One Calendar instance feeds both the date and time strings, so they describe the
            // same moment.
            Calendar calendar = Calendar.getInstance();
            String formattedDateP = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault()).format(calendar.getTime());
            Bitmap datePhotoBitmap = TextBitmapCreator.createTextBitmap(context, formattedDateP, targetHeightPx * 0.0958f, 64, Gravity.CENTER, false);
            android.graphics.Bitmap croppedDate = cropTransparentVertical(datePhotoBitmap, widthRatio);
            views.setImageViewBitmap(R.id.date_photo, croppedDate);

            // The 24-hour setting comes from default preferences; 12-hour output is upper-cased so
            // the day-period marker shows in capitals.
            boolean use24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
            String formattedTimeP = use24HourFormat
                    ? new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime())
                    : new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.getTime());
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, formattedTimeP.toUpperCase(), targetHeightPx * 0.076f, 64, 18, false);
            android.graphics.Bitmap croppedTime = cropTransparentVertical(timeBitmap, widthRatio);
            views.setImageViewBitmap(R.id.date_time, croppedTime);
        }

        // The single push of the fully built views happens here, for both the sized and the
        // unsized case.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
