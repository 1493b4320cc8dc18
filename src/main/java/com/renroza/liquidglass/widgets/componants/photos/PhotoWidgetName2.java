/*
 * Draws a home-screen widget that shows a chosen photo, a name and a short line of text over a
 * blurred wallpaper background, with up to four app shortcut icons. `onUpdate`,
 * `onAppWidgetOptionsChanged` and TIME_TICK broadcasts seen by `onReceive` all lead to
 * `updateWidget`. `updateWidget` reads per-widget settings from the "WidgetPrefsPD" preferences,
 * keyed by name prefix plus widget id, and pushes one `RemoteViews` through
 * `WidgetCaptureUpdates`. A boolean in the default preferences gates rendering, and without it an
 * unlicensed layout is shown. The static `timeTickReceiver` is the only shared state: `onUpdate`
 * registers it once per process and `onDisabled` unregisters it.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.List;

import unnamed.PersonalizationSpec;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PhotoWidgetName2 extends AppWidgetProvider {
    /**
     * Receiver registered for TIME_TICK on the application context. Null means it is not
     * registered in this process, so `onUpdate` registers it again; `onDisabled` unregisters it
     * and resets it to null.
     */
    public static PersonalizationSpec timeTickReceiver;

    /**
     * Shortcut slots in display order. Slot n shows the n-th key from `loadAppKeys`, and n also
     * goes into that slot's PendingIntent request code in `updateWidget`.
     */
    public static final int[] appIconIds = {R.id.app1, R.id.app2, R.id.app3, R.id.app4};

    /**
     * Hides every content view, including all four shortcut slots, so only the hint text stays
     * visible. `background_image` is left as it is, so the blurred background can still show
     * behind the hint.
     */
    public static void showHintOnly(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.mar, View.GONE);
        remoteViews.setViewVisibility(R.id.widgetImage, View.GONE);
        remoteViews.setViewVisibility(R.id.name_text, View.GONE);
        remoteViews.setViewVisibility(R.id.text, View.GONE);
        remoteViews.setViewVisibility(R.id.background_image_improve, View.GONE);
        for (int i : appIconIds) {
            remoteViews.setViewVisibility(i, View.GONE);
        }
        remoteViews.setViewVisibility(R.id.photo_name_hint_text, View.VISIBLE);
    }

    /**
     * Tapping opens `WidgetConfigureActivity` in reconfigure mode. The `PhotoActivityName2` intent
     * rides along as the "single_tap_action" extra, with "Edit Photo" as its label. The widget id
     * is the request code, so each widget keeps its own PendingIntent, and `FLAG_UPDATE_CURRENT`
     * replaces the extras of an earlier intent for the same widget.
     */
    public static PendingIntent createEditPendingIntent(int i, Context context) {
        Intent flaggedIntent = WidgetHelper.createFlaggedIntent(context, PhotoActivityName2.class, "appWidgetId", i, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntent = WidgetUtils.createWidgetIntent(i, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", flaggedIntent);
        configureIntent.putExtra("action_label", "Edit Photo");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, i, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Keys are stored under "appsPD_<id>" and parsed by `SocialAppCatalog.splitKeys`. A missing
     * value or an empty parse result falls back to the catalog's default keys.
     */
    public static List<String> loadAppKeys(int appWidgetId, Context context) {
        List<String> keys = SocialAppCatalog.splitKeys(context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE)
                .getString("appsPD_" + appWidgetId, null));
        return keys.isEmpty() ? SocialAppCatalog.defaultKeys() : keys;
    }

    /**
     * Gives shortcut icons a darker form of the tint. When the color is nonzero and the alpha
     * percent is above 60, red and green are multiplied by 0.4 (red 200 becomes 80, green 100
     * becomes 40), and blue goes to `WidgetUtils.scaledColor` with the same 0.4 factor and the
     * original alpha. At exactly 60, or with color 0, the value comes back unchanged, so "no tint"
     * stays 0.
     */
    public static int dimColor(int i, int i2) {
        if (i != 0 && i2 > 60) {
            float f = 0.4f;
            return WidgetUtils.scaledColor(Color.blue(i), f, Color.alpha(i), Math.round(Color.red(i) * f), Math.round(Color.green(i) * 0.4f));
        }
        return i;
    }

    /**
     * For each widget of this provider, either shows the tap-to-edit hint or starts a background
     * blur job, based on the capture position and size saved by `WidgetConfigureActivity`.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getAppWidgetIds(instance, context, PhotoWidgetName2.class);
        // No ids means there is nothing to refresh.
        if (widgetIds == null) {
            return;
        }
        for (int i : widgetIds) {
            AppWidgetManager instance2 = AppWidgetManager.getInstance(context);
            int savedX = WidgetConfigureActivity.getSavedX(i, context);
            int savedY = WidgetConfigureActivity.getSavedY(i, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(i, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(i, context);
            Context applicationContext = context.getApplicationContext();
            // A negative saved position or a non-positive saved size means no capture area was
            // recorded. The widget then gets only the hint, and tapping it opens the edit flow.
            if (savedX < 0 || savedY < 0 || savedWidth <= 0.0f || savedHeight <= 0.0f) {
                RemoteViews remoteViews = new RemoteViews(applicationContext.getPackageName(), R.layout.photo_widget_name2_r);
                showHintOnly(remoteViews);
                remoteViews.setOnClickPendingIntent(R.id.photo_name_hint_text, createEditPendingIntent(i, applicationContext));
                WidgetCaptureUpdates.update(instance2, i, remoteViews);
            } else {
                // Each widget gets its own named `HandlerThread`, so the blur work runs off the
                // caller's thread. The thread object goes to `WidgetHintUpdater3`. Width and
                // height are cut to int here, so 120.7 becomes 120.
                HandlerThread handlerThread = new HandlerThread(StringFormatter.concat("PhotoWidgetName2HintBlur-", i));
                handlerThread.start();
                new Handler(handlerThread.getLooper()).post(new WidgetHintUpdater3(applicationContext, savedX, savedY, (int) savedWidth, (int) savedHeight, i, handlerThread, 4));
            }
        }
    }

    /**
     * Builds the full widget view. It applies the license check, then the blurred background with
     * its overlay and tint, the photo (decoded, masked, optionally grayscale and hue-tinted), the
     * tints, and the shortcut slots. When an options bundle is present it also applies size-driven
     * layout and the name and text images. The view is pushed once at the end.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        SharedPreferences defaultSharedPrefs0 = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are in dp and default to 145 and 200. They matter only when an options
        // bundle is passed in.
        int minHeightThreshold = defaultSharedPrefs0.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultSharedPrefs0.getInt("widget_max_width_for_scaling", 200);
        // The license flag is stored under the provider's own name and defaults to false. Without
        // it, only the unlicensed layout with its recovery tap action is pushed, and the method
        // returns before any other work.
        if (!defaultSharedPrefs0.getBoolean("PhotoWidgetName2", false)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, i, remoteViews);
            return;
        }
        RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.photo_widget_name2_r);
        // A null bitmap skips all background work, so `background_image` keeps whatever the layout
        // gives it.
        Bitmap loadBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, i);
        if (loadBlurBitmap != null) {
            BlurConfig cfg0 = BlurConfig.load(context);
            int overlayColor = cfg0.getDarkLightColor();
            if (overlayColor != 0) {
                // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy.
                // `SRC_ATOP` paints the overlay color only where the blur already has pixels,
                // which keeps the transparent areas transparent.
                loadBlurBitmap = loadBlurBitmap.copy(loadBlurBitmap.getConfig(), true);
                Canvas canvas = new Canvas(loadBlurBitmap);
                Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(overlayPaint);
            }
            remoteViews2.setImageViewBitmap(R.id.background_image, loadBlurBitmap);
            int tintColor = cfg0.getTintColor();
            if (tintColor != 0) {
                remoteViews2.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        remoteViews2.setViewVisibility(R.id.photo_name_hint_text, View.GONE);
        remoteViews2.setViewVisibility(R.id.mar, View.VISIBLE);
        remoteViews2.setViewVisibility(R.id.widgetImage, View.VISIBLE);
        remoteViews2.setViewVisibility(R.id.name_text, View.VISIBLE);
        remoteViews2.setViewVisibility(R.id.text, View.VISIBLE);
        // A tap anywhere on the main container opens the same edit flow as the hint.
        remoteViews2.setOnClickPendingIntent(R.id.update_widget_name, createEditPendingIntent(i, context));
        // The icon tint from this config is shared by the fallback image, both text images, the
        // shortcut icons and their backgrounds.
        BlurConfig srcCfg = BlurConfig.load(context);
        int iconTintColor = srcCfg.getIconTintColor();
        // The stored value is a file path for the chosen photo; null means no photo has been
        // picked.
        String string = WidgetUtils.getIndexedString("imagePD_", i, context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE), null);
        if (string != null) {
            BitmapFactory.Options opts0 = new BitmapFactory.Options();
            // This first pass reads only the image bounds, so the sample size can be chosen
            // without loading pixels.
            opts0.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(string, opts0);
            int i4 = 1;
            // The sample size doubles while both half-dimensions divided by it stay at or above
            // 300. For a 4000x3000 image the halves are 2000 and 1500, and the size goes 1, 2, 4,
            // 8; at 8, 1500/8 is 187, so it stops. The decoded image is about 500x375. An
            // unreadable file reports negative bounds, so the size stays 1.
            if (opts0.outHeight > 300 || opts0.outWidth > 300) {
                int heightRatio0 = opts0.outHeight / 2;
                int widthRatio0 = opts0.outWidth / 2;
                while (heightRatio0 / i4 >= 300 && widthRatio0 / i4 >= 300) {
                    i4 *= 2;
                }
            }
            opts0.inSampleSize = i4;
            opts0.inJustDecodeBounds = false;
            Bitmap bitmapDecodeFile = BitmapFactory.decodeFile(string, opts0);
            // A failed decode falls through to the same round placeholder that is used when no
            // photo is set.
            if (bitmapDecodeFile != null) {
                SharedPreferences prefs0 = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                // The black-and-white option redraws the photo through a zero-saturation matrix
                // into a new ARGB_8888 bitmap.
                if (WidgetHelper.getIndexedBoolean("bwPD_", i, prefs0, false)) {
                    Bitmap bitmapCreateBitmap = Bitmap.createBitmap(bitmapDecodeFile.getWidth(), bitmapDecodeFile.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(bitmapCreateBitmap);
                    Paint paint2 = new Paint();
                    ColorMatrix colorMatrix = WidgetHelper.createSaturationMatrix(0.0f);
                    paint2.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    canvas2.drawBitmap(bitmapDecodeFile, 0.0f, 0.0f, paint2);
                    bitmapDecodeFile = bitmapCreateBitmap;
                }
                // Opacity is a percent clamped to 50..100 and then scaled to 0..255. For example,
                // 75 gives round(191.25) = 191, and a stored 30 is raised to 50, giving 128.
                int iIndexedInt0 = WidgetHelpers.getIndexedInt("opacityPD_", i, prefs0, 100);
                if (iIndexedInt0 < 50) {
                    iIndexedInt0 = 50;
                }
                int maskAlpha = Math.round((iIndexedInt0 > 100 ? 100 : iIndexedInt0) * 255.0f / 100.0f);
                // Clip the photo to a rounded rectangle drawn at the chosen opacity
                int maskWidth = bitmapDecodeFile.getWidth();
                int maskHeight = bitmapDecodeFile.getHeight();
                Bitmap bitmapCreateMaskedBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(bitmapCreateMaskedBitmap);
                Paint maskPaint = new Paint();
                maskPaint.setAntiAlias(true);
                maskPaint.setFilterBitmap(true);
                maskPaint.setDither(true);
                maskPaint.setAlpha(maskAlpha);
                // The rounded rectangle is drawn first at the mask alpha. `SRC_IN` then keeps the
                // photo only inside that shape and scales it by the mask's alpha. Paint alpha is
                // set back to 255 so the photo is not dimmed twice. The 30 px radius is in
                // decoded-bitmap pixels, so how round the corners look depends on the sample size.
                maskCanvas.drawRoundRect(new RectF(0.0f, 0.0f, maskWidth, maskHeight), 30.0f, 30.0f, maskPaint);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskPaint.setAlpha(255);
                maskCanvas.drawBitmap(bitmapDecodeFile, 0.0f, 0.0f, maskPaint);
                if (bitmapCreateMaskedBitmap != null) {
                    BlurConfig cfg2 = BlurConfig.load(context);
                    // The icon tint alpha is clamped to 0..100 and becomes the blend factor f. At
                    // 0, the photo keeps its own colors.
                    int alpha0 = Math.max(0, Math.min(100, cfg2.iconTintAlpha));
                    float f = alpha0 / 100.0f;
                    if (f > 0.0f) {
                        float[] fArr = new float[3];
                        fArr[0] = cfg2.tintHue;
                        fArr[1] = 1.0f;
                        fArr[2] = 1.0f;
                        // The hue at full saturation and value gives the pure tint color whose
                        // channels weight the luminance rows.
                        int iHSVToColor = Color.HSVToColor(fArr);
                        float f2 = Color.red(iHSVToColor) / 255.0f;
                        float f3 = Color.green(iHSVToColor) / 255.0f;
                        float fBlue = Color.blue(iHSVToColor) / 255.0f;
                        // This is the identity color matrix: each row passes its own channel
                        // through, and alpha passes unchanged.
                        float[] fArr2 = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                        // Every color row computes luminance (0.299R + 0.587G + 0.114B) and scales
                        // it by one channel of the tint, which turns the photo into a monochrome
                        // image in the tint hue. The alpha row passes through.
                        float[] fArr3 = {f2 * 0.299f, f2 * 0.587f, f2 * 0.114f, 0.0f, 0.0f, f3 * 0.299f, f3 * 0.587f, f3 * 0.114f, 0.0f, 0.0f, fBlue * 0.299f, fBlue * 0.587f, fBlue * 0.114f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                        float[] fArr4 = new float[20];
                        // Each entry is blended linearly between identity and tint. With f = 0.5
                        // and hue 0 (pure red), the red row becomes 0.6495, 0.2935, 0.057 and the
                        // green row becomes 0, 0.5, 0.
                        for (int i7 = 0; i7 < 20; i7++) {
                            fArr4[i7] = (fArr2[i7] * (1.0f - f)) + (fArr3[i7] * f);
                        }
                        Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(bitmapCreateMaskedBitmap.getWidth(), bitmapCreateMaskedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas3 = new Canvas(bitmapCreateBitmap2);
                        Paint paint3 = MiscUtils.createAntiAliasPaint(true);
                        paint3.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(fArr4)));
                        canvas3.drawBitmap(bitmapCreateMaskedBitmap, 0.0f, 0.0f, paint3);
                        // The masked bitmap is recycled once its tinted copy has been drawn,
                        // freeing its pixels before the reference is swapped.
                        if (bitmapCreateBitmap2 != bitmapCreateMaskedBitmap) {
                            bitmapCreateMaskedBitmap.recycle();
                        }
                        bitmapCreateMaskedBitmap = bitmapCreateBitmap2;
                    }
                }
                // This clears any filter an earlier placeholder render left on the view, so the
                // photo is not recolored by the icon tint.
                remoteViews2.setInt(R.id.widgetImage, "setColorFilter", 0);
                remoteViews2.setImageViewBitmap(R.id.widgetImage, bitmapCreateMaskedBitmap);
            } else {
                remoteViews2.setImageViewResource(R.id.widgetImage, R.drawable.round_bg);
                if (iconTintColor != 0) {
                    remoteViews2.setInt(R.id.widgetImage, "setColorFilter", iconTintColor);
                }
            }
        } else {
            remoteViews2.setImageViewResource(R.id.widgetImage, R.drawable.round_bg);
            if (iconTintColor != 0) {
                remoteViews2.setInt(R.id.widgetImage, "setColorFilter", iconTintColor);
            }
        }
        // Text images and shortcut backgrounds get the full icon tint. The icons themselves get
        // the darker `dimColor` result, based on the unclamped icon tint alpha.
        remoteViews2.setInt(R.id.name_text, "setColorFilter", iconTintColor);
        remoteViews2.setInt(R.id.text, "setColorFilter", iconTintColor);
        remoteViews2.setInt(R.id.app1, "setColorFilter", dimColor(iconTintColor, srcCfg.iconTintAlpha));
        remoteViews2.setInt(R.id.app2, "setColorFilter", dimColor(iconTintColor, srcCfg.iconTintAlpha));
        remoteViews2.setInt(R.id.app3, "setColorFilter", dimColor(iconTintColor, srcCfg.iconTintAlpha));
        remoteViews2.setInt(R.id.app4, "setColorFilter", dimColor(iconTintColor, srcCfg.iconTintAlpha));
        remoteViews2.setInt(R.id.app1_bg, "setColorFilter", iconTintColor);
        remoteViews2.setInt(R.id.app2_bg, "setColorFilter", iconTintColor);
        remoteViews2.setInt(R.id.app3_bg, "setColorFilter", iconTintColor);
        remoteViews2.setInt(R.id.app4_bg, "setColorFilter", iconTintColor);
        // Slot n shows the n-th key. A missing key, or one the catalog doesn't know, hides the
        // slot.
        java.util.List<String> appKeys0 = loadAppKeys(i, context);
        for (int i9 = 0; i9 < appIconIds.length; i9++) {
            int i10 = appIconIds[i9];
            SocialAppCatalog.SocialApp cfg3 = i9 < appKeys0.size() ? SocialAppCatalog.findByKey(appKeys0.get(i9)) : null;
            if (cfg3 == null) {
                remoteViews2.setViewVisibility(i10, View.GONE);
            } else {
                remoteViews2.setViewVisibility(i10, View.VISIBLE);
                remoteViews2.setImageViewResource(i10, cfg3.iconRes);
                Intent intent0 = null;
                try {
                    // If the lookup fails, the failure is logged. A null intent, meaning the app
                    // is not installed or has no launcher entry, is replaced by a market details
                    // link for the same package.
                    intent0 = context.getPackageManager().getLaunchIntentForPackage(cfg3.packageName);
                } catch (Exception e) {
                    Log.w("PhotoWidgetName2Tikdi", "Launch intent lookup failed for " + cfg3.packageName + ": " + e.getMessage());
                }
                if (intent0 == null) {
                    intent0 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + cfg3.packageName));
                }
                intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // The request code is widget id × 100 + 40 + slot, so each slot's PendingIntent
                // stays separate. For example, widget 7, slot 2 gets 742.
                remoteViews2.setOnClickPendingIntent(i10, PendingIntent.getActivity(context, (i * 100) + 40 + i9, intent0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        // All size-driven layout and both text images are set only when options are present.
        // Without them, the pushed view uses layout defaults for size and sets no name or text
        // image.
        if (bundle != null) {
            int iWidth = WidgetSize.width(bundle);
            int iHeight = WidgetSize.height(bundle);
            int size;
            // A short widget is sized from its width, capped at the max width; otherwise the
            // smaller side is used. With defaults, 250x110 dp gives 200, and 180x180 gives 180.
            if (iHeight < minHeightThreshold) {
                size = Math.min(iWidth, maxWidthForScaling);
                WidgetHelpers.logValue(size, "Height too small - using capped width for scaling: ", "PhotoWidgetName2Tikdi");
            } else {
                size = Math.min(iWidth, iHeight);
                WidgetHelpers.logValue(size, "Using standard smaller dimension: ", "PhotoWidgetName2Tikdi");
            }
            float f4 = size;
            remoteViews2.setViewLayoutHeight(R.id.update_widget_name, f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutWidth(R.id.update_widget_name, f4, TypedValue.COMPLEX_UNIT_DIP);
            // Sizes scale with `size`. For `size` 200, the shortcut backgrounds are 31 dp, bottom
            // margins 20 dp, the inner and outer slot offsets 36 and 107 dp, and the photo 62 dp.
            float f5 = f4 * 0.155f;
            remoteViews2.setViewLayoutHeight(R.id.app1_bg, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutWidth(R.id.app1_bg, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutHeight(R.id.app2_bg, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutWidth(R.id.app2_bg, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutHeight(R.id.app3_bg, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutWidth(R.id.app3_bg, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutHeight(R.id.app4_bg, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutWidth(R.id.app4_bg, f5, TypedValue.COMPLEX_UNIT_DIP);
            float f6 = f4 * 0.1f;
            remoteViews2.setViewLayoutMargin(R.id.app1_bg, RemoteViews.MARGIN_BOTTOM, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.app2_bg, RemoteViews.MARGIN_BOTTOM, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.app3_bg, RemoteViews.MARGIN_BOTTOM, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.app4_bg, RemoteViews.MARGIN_BOTTOM, f6, TypedValue.COMPLEX_UNIT_DIP);
            float f7 = 0.18f * f4;
            // Slots 1 and 4 sit on the outer offset and slots 2 and 3 on the inner offset, from
            // opposite sides, so the row is laid out as mirrored pairs.
            remoteViews2.setViewLayoutMargin(R.id.app3_bg, RemoteViews.MARGIN_START, f7, TypedValue.COMPLEX_UNIT_DIP);
            float f8 = 0.535f * f4;
            remoteViews2.setViewLayoutMargin(R.id.app4_bg, RemoteViews.MARGIN_START, f8, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.app1_bg, RemoteViews.MARGIN_END, f8, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.app2_bg, RemoteViews.MARGIN_END, f7, TypedValue.COMPLEX_UNIT_DIP);
            float f9 = f4 * 0.31f;
            remoteViews2.setViewLayoutHeight(R.id.widgetImage, f9, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutWidth(R.id.widgetImage, f9, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_START, 0.0299f * f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_TOP, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.name_text, RemoteViews.MARGIN_TOP, 0.09f * f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews2.setViewLayoutMargin(R.id.text, RemoteViews.MARGIN_TOP, f4 * 0.3f, TypedValue.COMPLEX_UNIT_DIP);
            // Only slots that have a stored or default key get their icon size and bottom margin.
            // The start and end margins for all four icons are set whenever at least one key
            // exists.
            int iMin = Math.min(loadAppKeys(i, context).size(), appIconIds.length);
            if (iMin > 0) {
                for (int i14 = 0; i14 < iMin; i14++) {
                    int i15 = appIconIds[i14];
                    remoteViews2.setViewLayoutHeight(i15, f5, TypedValue.COMPLEX_UNIT_DIP);
                    remoteViews2.setViewLayoutWidth(i15, f5, TypedValue.COMPLEX_UNIT_DIP);
                    remoteViews2.setViewLayoutMargin(i15, RemoteViews.MARGIN_BOTTOM, f6, TypedValue.COMPLEX_UNIT_DIP);
                    remoteViews2.setViewLayoutMargin(R.id.app3, RemoteViews.MARGIN_START, f7, TypedValue.COMPLEX_UNIT_DIP);
                    remoteViews2.setViewLayoutMargin(R.id.app4, RemoteViews.MARGIN_START, f8, TypedValue.COMPLEX_UNIT_DIP);
                    remoteViews2.setViewLayoutMargin(R.id.app1, RemoteViews.MARGIN_END, f8, TypedValue.COMPLEX_UNIT_DIP);
                    remoteViews2.setViewLayoutMargin(R.id.app2, RemoteViews.MARGIN_END, f7, TypedValue.COMPLEX_UNIT_DIP);
                }
            }
            SharedPreferences prefs1 = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
            // A missing name shows "Your Name" and a blank one shows "Name". Names longer than 12
            // characters are cut to 12 plus "..", so "ABCDEFGHIJKLMNO" becomes "ABCDEFGHIJKL..".
            String strQ = WidgetUtils.getIndexedString("namePD_", i, prefs1, "Your Name");
            if (strQ == null || strQ.trim().isEmpty()) {
                strQ = "Name";
            }
            Log.d("Taihaasd", strQ);
            if (strQ.length() > 12) {
                strQ = strQ.substring(0, 12).concat("..");
            }
            // The name is drawn as a bitmap with a font size tied to `size`: 8.2 percent, or 16.4
            // when `size` is 200.
            remoteViews2.setImageViewBitmap(R.id.name_text, TextBitmapCreatorL.createTextBitmap(context, strQ, f4 * 0.082f, 64, 17, false, 0.02f));
            String str = "textPD_" + i;
            // Missing or blank text shows the placeholder. Text longer than 20 characters is cut
            // to 20 plus "..".
            String string3 = prefs1.getString(str, "");
            if (string3 == null || string3.trim().isEmpty()) {
                string3 = "Write Your text Here";
            }
            if (string3.length() > 20) {
                string3 = string3.substring(0, 20).concat("..");
            }
            remoteViews2.setImageViewBitmap(R.id.text, TextBitmapCreatorL.createTextBitmap(context, string3, f4 * 0.059f, 64, 17, false, 0.02f));
        }
        // The view is pushed on every licensed path, whether or not sizing was applied.
        WidgetCaptureUpdates.update(appWidgetManager, i, remoteViews2);
    }

    /**
     * Re-renders the widget with the new options bundle so sizes follow the resize, then asks
     * `WidgetConfigureActivity` to schedule its resize handling for this widget.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        updateWidget(context, appWidgetManager, i, bundle);
        WidgetConfigureActivity.scheduleResize(i, context);
    }

    /**
     * Per-widget cleanup for the removed ids is handed to `WidgetCleanup`.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onDeleted(Context context, int[] iArr) {
        super.onDeleted(context, iArr);
        WidgetCleanup.onDeleted(context, iArr);
    }

    /**
     * Runs when the last widget of this provider is removed. The receiver is unregistered from the
     * application context, the same context it was registered on. The field is cleared either way,
     * so a later `onUpdate` registers a new receiver.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onDisabled(Context context) {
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

    /**
     * On TIME_TICK, every widget of this provider is re-rendered with its current options, so both
     * sizing and text images are applied.
     */
    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getAppWidgetIds(instance, context, PhotoWidgetName2.class);
            for (int i : widgetIds) {
                updateWidget(context, instance, i, instance.getAppWidgetOptions(i));
            }
        }
    }

    /**
     * Starts `ThemeCheckerService` if it is not already running. The TIME_TICK receiver is
     * registered at most once per process, on the application context, because TIME_TICK reaches
     * only receivers registered at runtime. Each listed widget is then rendered with its current
     * options.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {

        ServiceHelper.startServiceIfNotStarted(
                context,
                PhotoWidgetName2.class,
                ThemeCheckerService.class);

        if (timeTickReceiver == null) {
            timeTickReceiver = new PersonalizationSpec(appWidgetManager, 3);
            context.getApplicationContext().registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        }

        for (int i : iArr) {
            updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
        }
    }
}
