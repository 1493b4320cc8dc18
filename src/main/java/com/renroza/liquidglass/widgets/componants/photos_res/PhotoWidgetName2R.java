/*
 * Renders a home-screen widget that shows a user photo, a name and a caption drawn as bitmaps, and
 * up to four app shortcut icons over a blurred wallpaper background. onUpdate, onReceive for
 * TIME_TICK and onAppWidgetOptionsChanged all lead into updateWidget, which builds one RemoteViews
 * per widget id and pushes it once at the end. updateWidget first checks a license flag, then
 * tints the background, decodes and styles the photo, fills the app slots, and sizes everything
 * from the options bundle when one is given. updateHints is a separate path that shows only the
 * name hint, either through a background thread per widget or directly. The static
 * timeTickReceiver is shared by all instances: onUpdate registers it once and onDisabled
 * unregisters and clears it.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.List;

import unnamed.PersonalizationSpec;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHintUpdater3;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class PhotoWidgetName2R extends AppWidgetProvider {

    /**
     * Static so it outlives the provider object, which Android creates anew for each broadcast;
     * the null check in onUpdate relies on this so that the receiver is registered at most once
     * per process.
     */
    public static PersonalizationSpec timeTickReceiver;

    /**
     * Slot order maps index 0 to 3 onto app1 to app4; the slot loop in updateWidget indexes both
     * this array and the saved app keys with the same index, so reordering it changes which key
     * lands in which icon.
     */
    public static final int[] appViewIds = {
            R.id.app1,
            R.id.app2,
            R.id.app3,
            R.id.app4
    };

    /**
     * Leaves only the hint text visible: the photo, name, caption, background-improve view and all
     * four app icons are set GONE, while the app*_bg views are left untouched; updateWidget sets
     * the photo, name and caption back to VISIBLE on its next render.
     */
    public static void hideContentViews(RemoteViews views) {
        views.setViewVisibility(R.id.mar, View.GONE);
        views.setViewVisibility(R.id.widgetImage, View.GONE);
        views.setViewVisibility(R.id.name_text, View.GONE);
        views.setViewVisibility(R.id.text, View.GONE);
        views.setViewVisibility(R.id.background_image_improve, View.GONE);
        for (int view : appViewIds) {
            views.setViewVisibility(view, View.GONE);
        }
        views.setViewVisibility(R.id.photo_name_hint_text, View.VISIBLE);
    }

    /**
     * The tap first opens WidgetConfigureActivity; the editor intent is only carried inside it as
     * an extra, so the configure screen decides when to launch PhotoActivityName2R.
     */
    public static PendingIntent createEditPendingIntent(int widgetId, Context context) {
        Intent activityIntent = WidgetHelper.createFlaggedIntent(
                context,
                PhotoActivityName2R.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configureIntent = WidgetUtils.intentWithWidgetId(
                widgetId,
                context,
                WidgetConfigureActivity.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The configure activity reads these three extras to run in reconfigure mode and to offer
        // the nested editor intent under the given label.
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", activityIntent);
        configureIntent.putExtra("action_label", "Edit Photo");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras of any earlier PendingIntent with the same key,
        // and the widget id is passed so that each widget can keep its own tap target.
        return WidgetTapIntents.getActivity(
                context,
                widgetId,
                configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Loads the user's saved list of social apps for this widget
    public static List loadAppKeys(int widgetId, Context context) {
        // When no keys come back, for example on a widget that was never configured, the catalog
        // defaults are returned, so a fresh widget still shows default apps instead of four empty
        // slots.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
        List<String> keysFromPrefs = SocialAppCatalog.splitKeys(prefs.getString("appsPD_" + widgetId, null));
        if (keysFromPrefs.isEmpty()) {
            return SocialAppCatalog.defaultKeys();
        }
        return keysFromPrefs;
    }

    /**
     * Darkens the app-icon tint only when a tint is set and its alpha setting is above 60; at 60
     * or below, or for color 0, the color is returned unchanged. Example: source (200, 100, 50)
     * with alpha 80 gives red 80 and green 40, and those values go to the helper together with the
     * raw blue, the 0.4 factor and the original alpha.
     */
    public static int adjustTintColor(int sourceColor, int alpha) {
        if (sourceColor == 0 || alpha <= 60) {
            return sourceColor;
        }
        int colorAlpha = Color.alpha(sourceColor);
        int red = Math.round(Color.red(sourceColor) * 0.4f);
        int green = Math.round(Color.green(sourceColor) * 0.4f);
        return WidgetUtils.composeScaledColor(Color.blue(sourceColor), 0.4f, colorAlpha, red, green);
    }

    // Shows the name hint on every widget, blurred when the widget's captured bounds are known
    public static void updateHints(Context context) {
        // Gets a fresh AppWidgetManager inside the loop, but all lookups are per widget, so each
        // id is handled independently of the others.
        int[] ids = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context),
                context,
                PhotoWidgetName2R.class);
        if (ids != null) {
            for (int widgetId : ids) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appContext = context.getApplicationContext();
                // Capture bounds count as known only when both coordinates are zero or more and
                // both sizes are above zero; any negative coordinate or non-positive size falls to
                // the direct, unblurred branch.
                if (x >= 0 && y >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
                    // Each widget gets its own named HandlerThread; the thread object is passed to
                    // the runnable along with the bounds, truncated to int, and a fixed 5.
                    HandlerThread thread = new HandlerThread(
                            StringFormatter.join("PhotoWidgetName2RHintBlur-", widgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintUpdater3(
                                    appContext,
                                    x,
                                    y,
                                    (int) width,
                                    (int) height,
                                    widgetId,
                                    thread,
                                    5));
                } else {
                    // A fresh RemoteViews from the same layout is used, so only what
                    // hideContentViews and the click target set here changes in this update.
                    RemoteViews views = new RemoteViews(
                            appContext.getPackageName(),
                            R.layout.photo_widget_name2_r);
                    hideContentViews(views);
                    views.setOnClickPendingIntent(
                            R.id.photo_name_hint_text,
                            createEditPendingIntent(widgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
                }
            }
        }
    }

    // Trims fully transparent rows from top and bottom, scaled by (1 - scale)
    public static Bitmap trimTransparentPadding(Bitmap source, float scale) {
        // The crop runs only for a scale strictly between 0 and 1; a null bitmap, scale 1 (which
        // updateWidget passes when no responsive height is known) or anything outside that range
        // returns the source as is.
        if (source == null || scale >= 1.0f || scale <= 0.0f) {
            return source;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // At least three rows are required, so a crop of one row from each side can still leave a
        // row.
        if (sourceWidth <= 0 || sourceHeight <= 2) {
            return source;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int topAlpha = 0;
        // Bitmaps without alpha cannot have transparent rows, so the scan is skipped and topAlpha
        // stays 0, which means no crop.
        if (width > 0 && height > 0 && source.hasAlpha()) {
            try {
                int[] pixels = new int[width];
                int y = 0;

                while (true) {
                    if (y >= height) {
                        break;
                    }

                    // Reads one row at a time into a buffer of width pixels; a row counts as
                    // transparent only if every pixel's top byte, its alpha, is zero.
                    source.getPixels(pixels, 0, width, 0, y, width, 1);
                    boolean transparentRow = true;
                    for (int index = 0; index < width; index++) {
                        if ((pixels[index] >>> 24) != 0) {
                            transparentRow = false;
                            break;
                        }
                    }
                    if (!transparentRow) {
                        break;
                    }
                    y++;
                }

                // If every row is transparent, y equals height and nothing is trimmed.
                if (y < height) {
                    int rowsFromBottom = 0;
                    while (true) {
                        int bottomRowIndex = height - 1 - rowsFromBottom;
                        // The bottom scan stops before it reaches the first opaque row found from
                        // the top, so both scans can never claim the same rows.
                        if (rowsFromBottom >= (height - y) - 1) {
                            break;
                        }

                        source.getPixels(pixels, 0, width, 0, bottomRowIndex, width, 1);
                        boolean transparentRow = true;
                        for (int index = 0; index < width; index++) {
                            if ((pixels[index] >>> 24) != 0) {
                                transparentRow = false;
                                break;
                            }
                        }
                        if (!transparentRow) {
                            break;
                        }
                        rowsFromBottom++;
                    }

                    // The smaller of the two counts is used so the crop stays symmetric and the
                    // content stays centred; for example 10 clear rows on top and 6 below give 6.
                    topAlpha = Math.min(y, rowsFromBottom);
                }
            } catch (Exception ignored) {
                // Any failure while reading pixels disables trimming instead of failing the
                // render.
                topAlpha = 0;
            }
        }

        if (topAlpha > 0) {
            // The inset comes from the helper given 1, the scale and the symmetric count, and the
            // same inset is then removed from both top and bottom.
            int cropInset = WidgetHelper.roundScaledDifference(1.0f, scale, topAlpha);
            if (cropInset > 0) {
                // Example: height 40 with inset 3 gives a crop height of 34; an inset so large
                // that the height would drop below 1 leaves the source uncropped.
                int cropHeight = sourceHeight - (cropInset * 2);
                if (cropHeight >= 1) {
                    try {
                        Bitmap cropped = Bitmap.createBitmap(source, 0, cropInset, sourceWidth, cropHeight);
                        // Copying the density keeps the cropped bitmap drawing at the same scale
                        // as the source.
                        cropped.setDensity(source.getDensity());
                        return cropped;
                    } catch (Exception ignored) {
                        return source;
                    }
                }
            }
        }

        return source;
    }

    // Core update: renders the photo widget for one widget
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are in dp and are used only in the options-based sizing further down;
        // the defaults are 145 and 200.
        int minHeightThreshold = globalPrefs.getInt("widget_min_height_threshold", 145);
        int maxCappedWidth = globalPrefs.getInt("widget_max_width_for_scaling", 200);

        // Without the flag only the unlicensed layout is pushed, with a recovery tap target, and
        // nothing else below runs.
        if (!globalPrefs.getBoolean("PhotoWidgetName2R", false)) {
            RemoteViews unpaidViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unpaidViews.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, unpaidViews);
        } else {

            RemoteViews views;

            views = new RemoteViews(context.getPackageName(), R.layout.photo_widget_name2_r);

            int[] tint = {0};


            // When no blurred wallpaper is available, the background keeps whatever the layout
            // provides, and neither the overlay nor the tint is applied.
            Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);

            if (bitmap != null) {

                BlurConfig config = BlurConfig.load(context);

                int finalColor = config.getDarkLightColor();

                if (finalColor != 0) {
                    // Canvas needs a mutable bitmap, so a mutable copy is drawn on and the loaded
                    // bitmap is left unchanged.
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = WidgetHelpers.createColorPaint(finalColor);
                    // SRC_ATOP paints the overlay color only where the blur already has pixels, so
                    // transparent areas stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }

                views.setImageViewBitmap(R.id.background_image, bitmap);

                tint[0] = config.getTintColor();

                if (tint[0] != 0) {
                    // The tint is applied as an ImageView color filter at display time rather than
                    // baked into the bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", tint[0]);
                }

            }
            // Undoes what hideContentViews does for the photo, name and caption; the app icons get
            // their visibility per slot below.
            views.setViewVisibility(R.id.photo_name_hint_text, View.GONE);
            views.setViewVisibility(R.id.mar, View.VISIBLE);
            views.setViewVisibility(R.id.widgetImage, View.VISIBLE);
            views.setViewVisibility(R.id.name_text, View.VISIBLE);
            views.setViewVisibility(R.id.text, View.VISIBLE);

            // Taps on the whole update_widget_name container open the same configure-then-edit
            // flow used by the hint.
            views.setOnClickPendingIntent(R.id.update_widget_name, createEditPendingIntent(widgetId, context));

            // ── Load photo, apply black & white, opacity, rounded corners and icon tint, render into widgetImage ──
            BlurConfig iconBlurConfig = BlurConfig.load(context);
            Bitmap roundedBitmap = null;
            // This one tint color feeds the fallback photo background, the name and caption
            // filters, and both the app icons and their backgrounds.
            int iconTintColor = iconBlurConfig.getIconTintColor();

            SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
            // With no saved path, roundedBitmap stays null and the round_bg drawable is shown
            // instead.
            String photoPath = WidgetUtils.readIndexedString("imagePD_", widgetId, widgetPrefs, null);

            if (photoPath != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // A bounds-only decode reads just the dimensions; for an unreadable file
                // BitmapFactory reports them as -1, so the sample size stays 1 and the real decode
                // below returns null.
                BitmapFactory.decodeFile(photoPath, opts);

                int sampleSize = 1;
                // Doubles the sample size while both halves, divided by it, stay at least 300.
                // Example: 4000x3000 has halves of 2000x1500, which pass at 1, 2 and 4 and fail at
                // 8 (250 is below 300), so the sample size is 8 and the decoded photo is about
                // 500x375.
                if (opts.outHeight > 300 || opts.outWidth > 300) {
                    int halfHeight = opts.outHeight / 2;
                    int halfWidth = opts.outWidth / 2;
                    while (halfHeight / sampleSize >= 300 && halfWidth / sampleSize >= 300) {
                        sampleSize *= 2;
                    }
                }

                opts.inSampleSize = sampleSize;
                opts.inJustDecodeBounds = false;

                Bitmap decoded = BitmapFactory.decodeFile(photoPath, opts);
                if (decoded != null) {
                    boolean blackAndWhite = WidgetHelper.getIndexedBoolean("bwPD_", widgetId, context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE), false);
                    Bitmap working = decoded;
                    // Grayscale uses a saturation-0 color matrix drawn into a new ARGB_8888
                    // bitmap; the decoded bitmap itself is not modified.
                    if (blackAndWhite) {
                        working = Bitmap.createBitmap(decoded.getWidth(), decoded.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas bwCanvas = new Canvas(working);
                        Paint bwPaint = new Paint();
                        ColorMatrix colorMatrix = WidgetHelper.createSaturationMatrix(0.0f);
                        bwPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        bwCanvas.drawBitmap(decoded, 0.0f, 0.0f, bwPaint);
                    }

                    int rawOpacity = WidgetHelpers.getIndexedInt("opacityPD_", widgetId, context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE), 100);
                    // Opacity is kept between 50 and 100 percent, so the photo never drops below
                    // half alpha; 50 maps to round(127.5) = 128 and 100 maps to 255.
                    if (rawOpacity < 50) rawOpacity = 50;
                    if (rawOpacity > 100) rawOpacity = 100;
                    int alphaValue = Math.round((rawOpacity * 255.0f) / 100.0f);

                    int bitmapWidth = working.getWidth();
                    int bitmapHeight = working.getHeight();
                    // The radius is in bitmap pixels, so after downsampling the visible rounding
                    // depends on the decoded size as well as on the widget's scale.
                    float cornerRadius = 30.0f;
                    Bitmap rounded = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas roundedCanvas = new Canvas(rounded);
                    Paint roundedPaint = new Paint();
                    roundedPaint.setAntiAlias(true);
                    roundedPaint.setFilterBitmap(true);
                    roundedPaint.setDither(true);
                    roundedPaint.setAlpha(alphaValue);
                    RectF roundRect = new RectF(0.0f, 0.0f, (float) bitmapWidth, (float) bitmapHeight);
                    // The rounded rectangle is drawn first at the opacity alpha as a mask; SRC_IN
                    // then keeps the photo only where the mask is, multiplied by the mask's alpha,
                    // which applies the corners and the opacity in a single pass.
                    roundedCanvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, roundedPaint);
                    roundedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    // The alpha is reset to full for the photo pass, because the opacity already
                    // lives in the mask and applying it again would square it.
                    roundedPaint.setAlpha(255);
                    roundedCanvas.drawBitmap(working, 0.0f, 0.0f, roundedPaint);

                    roundedBitmap = rounded;
                    if (roundedBitmap != null) {
                        BlurConfig corners = BlurConfig.load(context);
                        // The icon tint alpha is clamped to 0 to 100 and turned into a 0 to 1
                        // blend factor; at 0 the photo keeps its own colors.
                        float tintAlpha = (float) Math.max(0, Math.min(100, corners.iconTintAlpha)) / 100.0f;
                        if (tintAlpha > 0.0f) {
                            float autoHue = BlurConfig.getEffectiveIconHue(context, corners);
                            float[] hsv = {autoHue, 1.0f, 1.0f};
                            int hueColor = Color.HSVToColor(hsv);

                            float red = Color.red(hueColor) / 255.0f;
                            float green = Color.green(hueColor) / 255.0f;
                            float blue = Color.blue(hueColor) / 255.0f;

                            float[] identity = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
                            // Each output channel becomes the pixel's luminance (weights 0.299,
                            // 0.587, 0.114) times that channel of the pure hue, so the photo turns
                            // into a single-hue image; the alpha row passes through unchanged.
                            float[] tinted = {
                                    red * 0.299f, red * 0.587f, red * 0.114f, 0.0f, 0.0f,
                                    green * 0.299f, green * 0.587f, green * 0.114f, 0.0f, 0.0f,
                                    blue * 0.299f, blue * 0.587f, blue * 0.114f, 0.0f, 0.0f,
                                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f
                            };

                            float[] filterValues = new float[20];
                            for (int i = 0; i < 20; i++) {
                                // Linear blend between the unchanged photo and the single-hue
                                // version. Example: tint 0.5 with hue 0 (pure red) gives a red row
                                // of (0.6495, 0.2935, 0.057), a green row scaled to 0.5 and a blue
                                // row scaled to 0.5.
                                filterValues[i] = (identity[i] * (1.0f - tintAlpha)) + (tinted[i] * tintAlpha);
                            }

                            Bitmap tintedBitmap = Bitmap.createBitmap(roundedBitmap.getWidth(), roundedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tintCanvas = new Canvas(tintedBitmap);
                            Paint tintPaint = MiscUtils.createAntiAliasPaint(true);
                            tintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(filterValues)));
                            tintCanvas.drawBitmap(roundedBitmap, 0.0f, 0.0f, tintPaint);
                            if (tintedBitmap != roundedBitmap) {
                                // The untinted intermediate is freed once the tinted copy exists,
                                // since only the tinted copy is kept.
                                roundedBitmap.recycle();
                            }
                            roundedBitmap = tintedBitmap;
                        }
                    }
                }
            }


            if (roundedBitmap != null) {
                // A zero color replaces any tint filter the fallback branch may have set on the
                // same view, so the tint the photo already has is not painted over.
                views.setInt(R.id.widgetImage, "setColorFilter", 0);
                views.setImageViewBitmap(R.id.widgetImage, roundedBitmap);
            } else {
                views.setImageViewResource(R.id.widgetImage, R.drawable.round_bg);
                // The fallback circle is tinted only when an icon tint is set.
                if (iconTintColor != 0) {
                    views.setInt(R.id.widgetImage, "setColorFilter", iconTintColor);
                }
            }

            // The name and caption filters are set even when the tint is 0.
            views.setInt(R.id.name_text, "setColorFilter", iconTintColor);
            views.setInt(R.id.text, "setColorFilter", iconTintColor);

            // App icons get the darkened tint from adjustTintColor while their backgrounds below
            // get the raw tint, keeping the icon glyphs distinct from their circles when the tint
            // is strong.
            views.setInt(R.id.app1, "setColorFilter", adjustTintColor(iconTintColor, iconBlurConfig.iconTintAlpha));
            views.setInt(R.id.app2, "setColorFilter", adjustTintColor(iconTintColor, iconBlurConfig.iconTintAlpha));
            views.setInt(R.id.app3, "setColorFilter", adjustTintColor(iconTintColor, iconBlurConfig.iconTintAlpha));
            views.setInt(R.id.app4, "setColorFilter", adjustTintColor(iconTintColor, iconBlurConfig.iconTintAlpha));

            views.setInt(R.id.app1_bg, "setColorFilter", iconTintColor);
            views.setInt(R.id.app2_bg, "setColorFilter", iconTintColor);
            views.setInt(R.id.app3_bg, "setColorFilter", iconTintColor);
            views.setInt(R.id.app4_bg, "setColorFilter", iconTintColor);

            List appKeys = loadAppKeys(widgetId, context);
            // Exactly four slots: keys beyond the fourth are ignored, and a missing slot or a key
            // that the catalog does not know hides that icon.
            for (int idx = 0; idx < 4; idx++) {
                int appViewId = appViewIds[idx];

                SocialAppCatalog.SocialApp app;

// Find app entry if exists
                if (idx < appKeys.size()) {
                    app = SocialAppCatalog.findByKey((String) appKeys.get(idx));
                } else {
                    app = null;
                }

// Check if slot is valid
                boolean empty = (app == null);

                if (empty) {

                    views.setViewVisibility(appViewId, View.GONE);
                    continue;
                }


                views.setViewVisibility(appViewId, View.VISIBLE);
                views.setImageViewResource(appViewId, app.iconRes);

                Intent launch = null;

// Safely resolve launch intent
                try {
                    // Lookup failures are logged and treated like an app that is not installed.
                    launch = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
                } catch (Exception e) {
                    Log.w("PhotoWidgetName2RTikdi",
                            "Launch intent lookup failed for " + app.packageName + ": " + e.getMessage());
                }

// Fallback if launch intent is missing
                if (launch == null) {
                    // Without a launch intent, the slot opens the app's store page through a
                    // market URI instead.
                    launch = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app.packageName));
                }

                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


                int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

                // The request code is unique per widget and slot, so FLAG_UPDATE_CURRENT cannot
                // overwrite another slot's target; for example widget 7, slot 2 gives 742, and
                // different widgets differ by at least 100.
                PendingIntent pi = PendingIntent.getActivity(
                        context,
                        widgetId * 100 + 40 + idx,
                        launch,
                        pendingFlags
                );

                views.setOnClickPendingIntent(appViewId, pi);
            }

            // ── Apply heights to action row ───────────────────────────────────
            float widgetHeight = ResponsiveHeights.heightDp(context, widgetId, PhotoWidgetName2R.class.getName());
            // A non-positive responsive height falls back to MATCH_PARENT, passed as -1 in px
            // units.
            if (widgetHeight > 0) {
                views.setViewLayoutHeight(R.id.update_widget_name, widgetHeight, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                views.setViewLayoutHeight(R.id.update_widget_name, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
            }

            // ── Apply adaptive sizing from options ────────────────────────────
            if (newOptions != null) {
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // If the widget is short, scale from the capped width instead of the smaller
                // dimension so icons and text do not grow too large.
                int effectiveSmall;
                // Example: a minimum of 250x110 with threshold 145 gives min(250, 200) = 200,
                // while 250x180 gives min(250, 180) = 180.
                if (minHeight < minHeightThreshold) {
                    effectiveSmall = Math.min(minWidth, maxCappedWidth);
                    WidgetHelpers.logDebugIndexed(effectiveSmall, "Height too small - using capped width for scaling: ", "PhotoWidgetName2RTikdi");
                } else {
                    effectiveSmall = Math.min(minWidth, minHeight);
                    WidgetHelpers.logDebugIndexed(effectiveSmall, "Using standard smaller dimension: ", "PhotoWidgetName2RTikdi");
                }
                // Continuing the example, a responsive height of 150 gives an anchor of min(200,
                // 150) = 150; with no height known, the anchor equals effectiveSmall.
                int descriptorAnchor = (widgetHeight > 0) ? Math.min(effectiveSmall, (int) widgetHeight) : effectiveSmall;

                float renderedFactor = 1.0f;
                // Missing option keys read as 0, and the guard avoids dividing by zero; 150/200
                // gives a factor of 0.75, and the factor is capped at 1 so that trimming happens
                // only when the anchor shrank.
                if (effectiveSmall > 0) {
                    renderedFactor = Math.min(1f, (float) descriptorAnchor / effectiveSmall);
                }

                int containerHeight = descriptorAnchor;
                // Every size below is a fixed fraction of the anchor in dp; with an anchor of 150
                // the icons are 23.25, the gap is 15, the inner and outer side margins are 27 and
                // 80.25, and the photo is 46.5.
                float iconSize = containerHeight * 0.155f;
                views.setViewLayoutHeight(R.id.app1_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.app1_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.app2_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.app2_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.app3_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.app3_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.app4_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.app4_bg, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                float baseGap = containerHeight * 0.1f;
                // These layout sizing calls need API 31.
                views.setViewLayoutMargin(R.id.app1_bg, RemoteViews.MARGIN_BOTTOM, baseGap, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app2_bg, RemoteViews.MARGIN_BOTTOM, baseGap, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app3_bg, RemoteViews.MARGIN_BOTTOM, baseGap, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app4_bg, RemoteViews.MARGIN_BOTTOM, baseGap, TypedValue.COMPLEX_UNIT_DIP);

                float largeMargin = containerHeight * 0.18f;
                // Margins mirror around the centre: the outer slots app1 and app4 get the larger
                // margin and the inner slots app2 and app3 the smaller, with app1 and app2 pushed
                // from the end and app3 and app4 from the start.
                views.setViewLayoutMargin(R.id.app3_bg, RemoteViews.MARGIN_START, largeMargin, TypedValue.COMPLEX_UNIT_DIP);
                float maxMargin = containerHeight * 0.535f;
                views.setViewLayoutMargin(R.id.app4_bg, RemoteViews.MARGIN_START, maxMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app1_bg, RemoteViews.MARGIN_END, maxMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app2_bg, RemoteViews.MARGIN_END, largeMargin, TypedValue.COMPLEX_UNIT_DIP);

                float imageSize = containerHeight * 0.31f;
                views.setViewLayoutHeight(R.id.widgetImage, imageSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, imageSize, TypedValue.COMPLEX_UNIT_DIP);

                float imageMargin = containerHeight * 0.0299f;
                views.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_START, imageMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_TOP, baseGap, TypedValue.COMPLEX_UNIT_DIP);

                float nameMargin = containerHeight * 0.09f;
                views.setViewLayoutMargin(R.id.name_text, RemoteViews.MARGIN_TOP, nameMargin, TypedValue.COMPLEX_UNIT_DIP);
                float textMargin = containerHeight * 0.3f;
                views.setViewLayoutMargin(R.id.text, RemoteViews.MARGIN_TOP, textMargin, TypedValue.COMPLEX_UNIT_DIP);

                // Counts saved keys rather than resolved apps, so a slot with an unknown key is
                // still sized even though it was hidden above.
                int visibleSlotCount = Math.min(loadAppKeys(widgetId, context).size(), 4);
                if (visibleSlotCount > 0) {
                    for (int idx = 0; idx < visibleSlotCount; idx++) {
                        int appViewId = appViewIds[idx];

                        views.setViewLayoutHeight(appViewId, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutWidth(appViewId, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutMargin(appViewId, RemoteViews.MARGIN_BOTTOM, baseGap, TypedValue.COMPLEX_UNIT_DIP);

                        // Per-slot side margins for the app icons
                        views.setViewLayoutMargin(R.id.app3, RemoteViews.MARGIN_START, largeMargin, TypedValue.COMPLEX_UNIT_DIP);
                        // These side margins target fixed ids rather than appViewId, so each pass
                        // repeats the same four calls with the same values.
                        views.setViewLayoutMargin(R.id.app4, RemoteViews.MARGIN_START, maxMargin, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutMargin(R.id.app1, RemoteViews.MARGIN_END, maxMargin, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutMargin(R.id.app2, RemoteViews.MARGIN_END, largeMargin, TypedValue.COMPLEX_UNIT_DIP);
                    }
                }


                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);

                // A blank saved name shows "Name", and names over 12 characters are cut to 12 and
                // end in "..", so "ABCDEFGHIJKLMNO" becomes "ABCDEFGHIJKL..".
                String name = WidgetUtils.readIndexedString("namePD_", widgetId, prefs, "Your Name");
                if (name == null || name.trim().isEmpty()) {
                    name = "Name";
                }
                Log.d("Taihaasd", name);
                String name_text = name.length() > 12 ? name.substring(0, 12) + ".." : name;
                // Text size follows the anchor as well, 0.082 of it here (12.3 at 150) and 0.059
                // for the caption.
                Bitmap nameBitmap = TextBitmapCreatorL.createTextBitmap(
                        context,
                        name_text,
                        containerHeight * 0.082f,
                        64,
                        Gravity.CENTER,
                        false,
                        0.02f
                );
                // Trimming uses the same factor as the layout, so when the anchor shrank the text
                // image loses symmetric transparent rows to fit.
                views.setImageViewBitmap(R.id.name_text, trimTransparentPadding(nameBitmap, renderedFactor));

                String caption = WidgetHelper.getIndexedString(new StringBuilder("textPD_"), widgetId, prefs, "");
                if (caption == null || caption.trim().isEmpty()) {
                    caption = "Write Your text Here";
                }
                // Captions are limited to 20 characters plus "..", and a blank caption shows a
                // prompt text instead.
                String text_text = caption.length() > 20 ? caption.substring(0, 20) + ".." : caption;
                Bitmap captionBitmap = TextBitmapCreatorL.createTextBitmap(
                        context,
                        text_text,
                        containerHeight * 0.059f,
                        64,
                        Gravity.CENTER,
                        false,
                        0.02f
                );
                views.setImageViewBitmap(R.id.text, trimTransparentPadding(captionBitmap, renderedFactor));
            }

            // The single push of everything built above.
            WidgetCaptureUpdates.update(appWidgetManager, widgetId, views);
        }
    }

    @Override // called when the widget's size options change
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-renders with the new size bundle first, then hands the widget to the configure
        // activity's resize scheduling.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override // called when one or more widget instances are deleted
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is left to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override // called when the last widget instance is removed
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeTickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeTickReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered in this process; the next onUpdate registers it anew.
            }
            // Cleared in every case, including when unregistering failed, so the next onUpdate
            // registers a fresh receiver.
            timeTickReceiver = null;
        }
    }

    @Override // re-renders all widgets on TIME_TICK
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // On each time tick this provider receives, every instance is re-rendered with its current
        // options, so sizing and text drawing run too.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoWidgetName2R.class);
            for (int widgetId : ids) {
                updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
            }
        }
    }

    @Override // called by Android to refresh widgets
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Start the theme checker service if it is not running yet
        ServiceHelper.startServiceIfNotStarted(context, PhotoWidgetName2R.class, ThemeCheckerService.class);

        // Register a TIME_TICK receiver once
        if (timeTickReceiver == null) {
            // Registered through the application context, because the context passed to a
            // broadcast receiver may not register receivers, and so that the registration outlives
            // this call.
            timeTickReceiver = new PersonalizationSpec(appWidgetManager, 4);
            context.getApplicationContext().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        // Re-render every instance of this widget
        for (int widgetId : appWidgetIds) {
            // Each widget's stored options are passed in so the size-dependent branch of
            // updateWidget runs here too.
            updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
        }
    }
}
