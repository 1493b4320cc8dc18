/*
 * Draws a home-screen widget card and updates its appearance and layout whenever the widget
 * changes size. The card has a blurred wallpaper backdrop, a user photo with rounded corners, a
 * name line and a text line rendered as bitmaps, and up to three app shortcut icons. Updates come
 * from onUpdate, from option changes and from a TIME_TICK receiver held in a static field. All
 * three paths reach updateWidget, which reads per-widget values from the "WidgetPrefsPD"
 * preferences, keyed by prefix plus widget id, and pushes one RemoteViews. updateAllWidgets starts
 * a background job for widgets with saved geometry and shows an edit hint for the rest. onDisabled
 * unregisters the receiver.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PersonlizationActivityOval;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.util.List;

import unnamed.PersonalizationSpec;
import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater7;
import unnamed.WidgetUtils;

public class PersonalizationWidgeOval extends AppWidgetProvider {

    /**
     * Process-wide handle to the TIME_TICK receiver; onUpdate registers one only while this is
     * null, and onDisabled unregisters it and clears it.
     */
    public static PersonalizationSpec timeTickReceiver;
    /**
     * Slot order for the shortcut icons: slot i shows app key i, and the slot index also feeds
     * each icon's PendingIntent request code, so reordering changes which app each view opens.
     */
    public static final int[] appIconIds = { R.id.app1, R.id.app2, R.id.app3 };

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PersonalizationWidgeOval.class, ThemeCheckerService.class);
        if (timeTickReceiver == null) {
            // TIME_TICK can only be received by a receiver registered at runtime, so it is
            // registered on the application context, which outlives this provider's short-lived
            // context.
            timeTickReceiver = new PersonalizationSpec(appWidgetManager, 1);
            context.getApplicationContext().registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        }
        for (int appWidgetId : appWidgetIds) {
            // Each widget is redrawn with its current options bundle so that the size-based layout
            // block in updateWidget runs.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new size first, then asks the configure activity to schedule its resize
        // handling for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive has already sent the standard widget actions to onUpdate and the other
        // callbacks; only TIME_TICK is handled here, by redrawing every instance of this provider.
        if ("android.intent.action.TIME_TICK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PersonalizationWidgeOval.class);
            for (int appWidgetId : appWidgetIds) {
                 Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                 updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Unlock flag stored under this class's simple name; when it is false, the license layout
        // with a recovery tap action replaces the card and the method returns before any
        // preference, photo or layout work.
        boolean purchased = WidgetHelper.getDefaultPrefsWithValues(context, "widget_min_height_threshold", 145, "widget_max_width_for_scaling", 200).getBoolean("PersonalizationWidgeOval", false);
        if (!purchased) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent intent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, intent);
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.personalization_widge_oval);

        int opacity;
        // Blurred wallpaper for this widget id; when it is null, the layout's own background stays
        // and neither overlay nor tint is applied.
        Bitmap originalBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        if (originalBitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int darkLight = cfg.getDarkLightColor();
            if (darkLight != 0) {
                // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy.
                // SRC_ATOP paints the colour only over pixels that already have alpha, which keeps
                // any transparent areas of the blur transparent.
                originalBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                Canvas canvas = new Canvas(originalBitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLight);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            views.setImageViewBitmap(R.id.background_image, originalBitmap);
            int tintColor = cfg.getTintColor();
            // A tint of 0 means none is configured, so no filter is set.
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }

            // Undoes hideContentViews: the hint is hidden and the card content is shown again.
            views.setViewVisibility(R.id.photo_name_hint_text, View.GONE);
            views.setViewVisibility(R.id.mar, View.VISIBLE);
            views.setViewVisibility(R.id.widgetImage, View.VISIBLE);
            views.setViewVisibility(R.id.name_text, View.VISIBLE);
            views.setViewVisibility(R.id.text, View.VISIBLE);

            // The widget body opens the configure activity with the photo editor as its tap action
        views.setOnClickPendingIntent(R.id.update_widget_name, createEditPendingIntent(appWidgetId, context));

        // iconTintColor is used below for the placeholder photo, the name and text bitmaps and the
        // shortcut backgrounds.
        BlurConfig cfg = BlurConfig.load(context);
        int iconTintColor = cfg.getIconTintColor();

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
            // A null path means no photo is stored for this widget, which leads to the round_bg
            // placeholder at the end of this block.
            String imagePath = WidgetUtils.getPrefixedString("imagePD_", appWidgetId, prefs, null);

        Bitmap roundedBitmap = null;
        if (imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the size without allocating pixels. For an unreadable
            // file the sizes stay negative, the loop is skipped and the full decode below returns
            // null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;
            // The sample size doubles while both halves stay at least 300. Example: 1200x900 gives
            // halves 600x450. At 1, both are 300 or more, so it becomes 2; at 2, 450/2 = 225 is
            // below 300, so it stops at 2 and decodes about 600x450.
            if (height > 300 || width > 300) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) >= 300
                        && (halfWidth / inSampleSize) >= 300) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

                // A null decode falls to the else branch and shows the tinted placeholder.
                if (bitmap != null) {
                    // B&W
                    boolean bw = WidgetHelper.getIndexedBoolean("bwPD_", appWidgetId, context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE), false);
                    if (bw) {
                        Bitmap bwBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bwBitmap);
                        Paint bwPaint = new Paint();
                        ColorMatrix colorMatrix = WidgetHelper.createSaturationMatrix(0f);
                        bwPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(bitmap, 0, 0, bwPaint);
                        bitmap = bwBitmap;
                    }

                    // Opacity
                    opacity = WidgetHelpers.getIndexedInt("opacityPD_", appWidgetId, context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE), 75);
                    if (opacity < 50) {
                        opacity = 50;
                    }
                    if (opacity > 100) opacity = 100;
                    int alpha = Math.round(opacity * 255f / 100f);

                        int width1 = bitmap.getWidth();
                        int height1 = bitmap.getHeight();

                        Bitmap outputBitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(outputBitmap);


                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                paint.setAlpha(alpha);

                // The rounded rectangle is a mask drawn at the opacity alpha. The radius of 30 is
                // in bitmap pixels, so the visible rounding shrinks as the decoded photo grows.
                RectF rect = new RectF(0, 0, width1, height1);
                float radius = 30F;
                canvas.drawRoundRect(rect, radius, radius, paint);

                // SRC_IN keeps the photo only where the mask has alpha and scales it by that
                // alpha. Paint alpha goes back to 255 so the photo is faded once, by the mask, and
                // not a second time.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                paint.setAlpha(255);
                canvas.drawBitmap(bitmap, 0, 0, paint);

                    roundedBitmap = outputBitmap;
                if (roundedBitmap != null) {
                    BlurConfig config = BlurConfig.load(context);
                    // iconTintAlpha is clamped to 0..100 and used as the blend weight; 0 skips
                    // tinting completely.
                    int tintAlpha = Math.max(0, Math.min(100, config.iconTintAlpha));
                    float intensity = tintAlpha / 100f;
                    if (intensity > 0) {
                        float hue = BlurConfig.getEffectiveIconHue(context, config);
                        // Fully saturated, full-value colour at the effective hue; its channels,
                        // scaled to 0..1, become the targets of the tint.
                        int tintColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
                        float r = Color.red(tintColor) / 255f;
                        float g = Color.green(tintColor) / 255f;
                        float b = Color.blue(tintColor) / 255f;

                        float[] identityMatrix = new float[]{
                                1f, 0f, 0f, 0f, 0f,
                                0f, 1f, 0f, 0f, 0f,
                                0f, 0f, 1f, 0f, 0f,
                                0f, 0f, 0f, 1f, 0f
                        };

                        // Each output channel is the pixel's luma (0.299R + 0.587G + 0.114B) times
                        // that channel of the target. The alpha row is identity, so the rounded
                        // mask's transparency survives.
                        float[] tintMatrix = new float[]{
                                0.299f * r, 0.587f * r, 0.114f * r, 0f, 0f,
                                0.299f * g, 0.587f * g, 0.114f * g, 0f, 0f,
                                0.299f * b, 0.587f * b, 0.114f * b, 0f, 0f,
                                0f, 0f, 0f, 1f, 0f
                        };

                        float[] finalMatrix = new float[20];
                        // Linear blend of identity and tint. At intensity 0.4, the red-from-red
                        // entry is 0.6 + 0.4·0.299r, so 60% of the original colour remains.
                        for (int i = 0; i < 20; i++) {
                            finalMatrix[i] = identityMatrix[i] * (1f - intensity) + tintMatrix[i] * intensity;
                        }

                        Bitmap tintedBitmap = Bitmap.createBitmap(roundedBitmap.getWidth(), roundedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas tintCanvas = new Canvas(tintedBitmap);
                        Paint tintPaint = MiscUtils.createAntiAliasPaint(true);
                        tintPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(finalMatrix)));
                        tintCanvas.drawBitmap(roundedBitmap, 0, 0, tintPaint);

                        // The untinted intermediate is recycled once the tinted copy exists, to
                        // free its pixels before the bitmap goes into RemoteViews.
                        if (tintedBitmap != roundedBitmap) {
                            roundedBitmap.recycle();
                        }
                        roundedBitmap = tintedBitmap;
                    }
                }
                // A colour filter of 0 leaves the photo's colours visible, overriding the
                // iconTintColor filter that an earlier placeholder update may have put on this
                // view.
                views.setInt(R.id.widgetImage, "setColorFilter", 0);
                views.setImageViewBitmap(R.id.widgetImage, roundedBitmap);
            } else {
                views.setImageViewResource(R.id.widgetImage, R.drawable.round_bg);
                if (iconTintColor != 0) {
                    views.setInt(R.id.widgetImage, "setColorFilter", iconTintColor);
                }
            }
        } else {
            views.setImageViewResource(R.id.widgetImage, R.drawable.round_bg);
            if (iconTintColor != 0) {
                views.setInt(R.id.widgetImage, "setColorFilter", iconTintColor);
            }
        }

        // name_text and text show bitmaps, so their colour comes from a filter in iconTintColor.
        views.setInt(R.id.name_text, "setColorFilter", iconTintColor);
        views.setInt(R.id.text, "setColorFilter", iconTintColor);

        // Foreground icons get a darker variant of the tint when iconTintAlpha is above 60, so
        // they stand out on backgrounds drawn in the plain tint.
        int darkAppIconColor = darkenColor(iconTintColor, cfg.iconTintAlpha);
        views.setInt(R.id.app1, "setColorFilter", darkAppIconColor);
        views.setInt(R.id.app2, "setColorFilter", darkAppIconColor);
        views.setInt(R.id.app3, "setColorFilter", darkAppIconColor);

        views.setInt(R.id.app1_bg, "setColorFilter", iconTintColor);
        views.setInt(R.id.app2_bg, "setColorFilter", iconTintColor);
        views.setInt(R.id.app3_bg, "setColorFilter", iconTintColor);

        // A slot is hidden when there are fewer keys than slots or when its key is not in the
        // catalog.
        List<String> keys = loadAppKeys(appWidgetId, context);
        for (int slot = 0; slot < appIconIds.length; slot++) {
            int iconId = appIconIds[slot];
            SocialAppCatalog.SocialApp app = slot < keys.size()
                    ? SocialAppCatalog.findByKey(keys.get(slot))
                    : null;
            if (app == null) {
                views.setViewVisibility(iconId, View.GONE);
                continue;
            }
            views.setViewVisibility(iconId, View.VISIBLE);
            views.setImageViewResource(iconId, app.iconRes);

            Intent launchIntent = null;
            try {
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
            } catch (Exception ex) {
                Log.w("PersonalizationWidgeOvalTikdi", "Launch intent lookup failed for " + app.packageName + ": " + ex.getMessage());
            }
            if (launchIntent == null) {
                launchIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + app.packageName));
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The request code is distinct per widget and slot: widget 7, slot 2 gives 742. This
            // way FLAG_UPDATE_CURRENT does not overwrite another icon's intent.
            views.setOnClickPendingIntent(iconId, PendingIntent.getActivity(
                    context, appWidgetId * 100 + 40 + slot, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // Sizes, margins and the name and text bitmaps are set only when options are present; with
        // null options the layout defaults remain and both text views stay empty.
        if (newOptions != null) {
            // baseSize is the widget's max-height option capped by pref_oval_max_height (default
            // 72). A missing height gives MAX_VALUE, which is then capped to the limit. Example: a
            // height of 110 gives a baseSize of 72.
            int minWidth = newOptions.getInt("appWidgetMaxHeight", Integer.MAX_VALUE);
            int maxH = newOptions.getInt("pref_oval_max_height", 72);
            Log.d("Check value",String.valueOf(maxH));
            float baseSize = minWidth;
            if (baseSize > maxH) {
                baseSize = maxH;
            }

            // Every size and margin below is a fraction of baseSize, so the card keeps its
            // proportions. At 72 the photo is 52.56 dp square and the text starts at 62.64 dp.
            views.setViewLayoutMargin(R.id.mar, RemoteViews.MARGIN_START, baseSize * 0.15f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.name_text, RemoteViews.MARGIN_START, baseSize * 0.87f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.text, RemoteViews.MARGIN_START, baseSize * 0.87f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.name_text, RemoteViews.MARGIN_BOTTOM, baseSize * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.text, RemoteViews.MARGIN_TOP, baseSize * 0.33f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.update_widget_name, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.widgetImage, baseSize * 0.73f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widgetImage, baseSize * 0.73f, TypedValue.COMPLEX_UNIT_DIP);

            // At baseSize 72 the icons are 33.84 dp, with end margins of 19.44, 58.68 and 96.48 dp
            // for the three slots.
            float appIconSize = baseSize * 0.47f;
            float appIconMarginStart = baseSize * 0.27f;

            views.setViewLayoutHeight(R.id.app1_bg, appIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app1_bg, appIconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.app1_bg, RemoteViews.MARGIN_END, appIconMarginStart, TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutHeight(R.id.app2_bg, appIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app2_bg, appIconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.app2_bg, RemoteViews.MARGIN_END, baseSize * 0.815f, TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutHeight(R.id.app3_bg, appIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app3_bg, appIconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.app3_bg, RemoteViews.MARGIN_END, baseSize * 1.340f, TypedValue.COMPLEX_UNIT_DIP);

            // Foreground icons are sized only for the first min(key count, 3) slots; slots beyond
            // the key count are hidden above, so they need no size.
            List<String> backgroundKeys = loadAppKeys(appWidgetId, context);
            int visibleCount = Math.min(backgroundKeys.size(), 3);
            if (visibleCount > 0) {
                for (int i = 0; i < visibleCount; i++) {
                    int iconId = appIconIds[i];
                    views.setViewLayoutHeight(iconId, appIconSize, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutWidth(iconId, appIconSize, TypedValue.COMPLEX_UNIT_DIP);
                }
                views.setViewLayoutMargin(R.id.app1, RemoteViews.MARGIN_END, appIconMarginStart, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app2, RemoteViews.MARGIN_END, baseSize * 0.815f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.app3, RemoteViews.MARGIN_END, baseSize * 1.340f, TypedValue.COMPLEX_UNIT_DIP);
            }

                SharedPreferences prefsPD = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
                // A blank or missing name becomes "Your Name". Names longer than 12 characters
                // keep their first 12 plus "..", so a 15-character name is shown as 12 characters
                // and "..".
                String name = WidgetUtils.getPrefixedString("namePD_", appWidgetId, prefsPD, "Your Name");

                if (name == null || name.trim().isEmpty()) {
                    name = "Your Name";
                }
            Log.d("Taihaasd",name);

                String displayName = name;
            if (name.length() > 12) {
                displayName = name.substring(0, 12) + "..";
            }
            views.setImageViewBitmap(R.id.name_text,
                    TextBitmapCreator.createTextBitmap(context, displayName, baseSize * 0.23f, 64, 17, false));

                // A blank text becomes the default prompt. Longer text is cut to 23 characters
                // plus "..", and its size is baseSize·0.17, which is 12.24 at 72.
                String text = prefsPD.getString("textPD_" + appWidgetId, "");
                if (text == null || text.trim().isEmpty()) {
                    text = "Write Your text Here";
                }
                int maxLength = 23;
                String displayText = text.length() > maxLength ? text.substring(0, maxLength) + ".." : text;

                views.setImageViewBitmap(R.id.text,
                        TextBitmapCreator.createTextBitmap(context, displayText, baseSize * 0.17f, 67, 18, false));
        }
        // All changes are pushed in one update at the end, so the host never shows a half-built
        // card.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Darkens a color to 40% of its red, green and blue values when the icon tint alpha is above 60.
     * @param color The original color; 0 is returned unchanged.
     * @param tintAlpha The icon tint alpha from the blur configuration.
     * @return The darker color, or the original one.
     */
    public static int darkenColor(int color, int tintAlpha) {
        // A colour of 0 (no tint) is returned as is, and the threshold is exclusive, so an alpha
        // of exactly 60 does not darken. Example: red 128 and green 64 become 51 and 26, and alpha
        // is kept; the helper builds the result from the blue channel scaled by the same factor.
        if (color == 0 || tintAlpha <= 60) {
            return color;
        }
        // Calculate the darkening scale factor.
        float scale = 0.40f;

        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * scale);
        int green = Math.round(Color.green(color) * scale);

        return WidgetUtils.argbWithScaledBlue(Color.blue(color), scale, alpha, red, green);
    }
    /**
     * For each instance with a saved position (x and y not negative) and a positive width and
     * height, a WidgetHintUpdater7 job is posted on a new HandlerThread named with the widget id,
     * and the thread is passed to the job. Widgets without saved geometry get the hint layout at
     * once.
     */
    public static void updateAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, PersonalizationWidgeOval.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context widgetContext = context.getApplicationContext();

                if (x >= 0 && y >= 0 && !(width <= 0) && !(height <= 0)) {
                    HandlerThread thread = new HandlerThread(StringFormatter.concatWithId("PersonalizationWidgeOvalHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper()).post(new WidgetHintUpdater7(widgetContext, x, y, (int) width, (int) height, appWidgetId, thread, 25));
                } else {
                    RemoteViews views = new RemoteViews(widgetContext.getPackageName(), R.layout.personalization_widge_oval);
                    hideContentViews(views);

                    // The hint itself opens the same configure flow as the card body, so the user
                    // can set up the widget from the hint state.
                    views.setOnClickPendingIntent(R.id.photo_name_hint_text, createEditPendingIntent(appWidgetId, widgetContext));
                    WidgetCaptureUpdates.update(widgetManager, appWidgetId, views);
                }
            }
        }
    }
    /**
     * Hides the photo, the texts, background_image_improve and every shortcut slot, and shows only
     * the hint. updateWidget makes mar, the photo and the texts visible again; the shortcut slots
     * are shown or hidden by their keys.
     */
    public static void hideContentViews(RemoteViews views) {
        views.setViewVisibility(R.id.mar, View.GONE);
        views.setViewVisibility(R.id.widgetImage, View.GONE);
        views.setViewVisibility(R.id.name_text, View.GONE);
        views.setViewVisibility(R.id.text, View.GONE);
        views.setViewVisibility(R.id.background_image_improve, View.GONE);
        for (int id : appIconIds) {
            views.setViewVisibility(id, View.GONE);
        }

        views.setViewVisibility(R.id.photo_name_hint_text, View.VISIBLE);
    }
    public static PendingIntent createEditPendingIntent(int appWidgetId, Context context) {
        // The photo editor intent is nested as an extra. The configure activity is opened in
        // reconfigure mode with that intent as its single-tap action and "Edit Photo" as the
        // label.
        Intent editIntent = WidgetHelper.createFlaggedIntent(context, PersonlizationActivityOval.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntent = WidgetUtils.createAppWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", editIntent);
        configureIntent.putExtra("action_label", "Edit Photo");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The PendingIntent is created through WidgetTapIntents with this widget's id, and
        // FLAG_UPDATE_CURRENT replaces the extras of any earlier intent that matches.
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget state is cleared through the shared cleanup helper after the base callback.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs when the last instance of this provider is removed, so the tick receiver
        // is no longer needed.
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
     * Shortcut keys are stored per widget under "appsPD_" plus the id. An empty split, including
     * when nothing is stored, is replaced by the catalog defaults, and both updateWidget loops
     * read the list this returns.
     */
    public static List<String> loadAppKeys(int appWidgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsPD", Context.MODE_PRIVATE);
        List<String> keys = SocialAppCatalog.splitKeys(prefs.getString("appsPD_" + appWidgetId, null));
        if (keys.isEmpty()) keys = SocialAppCatalog.defaultKeys();
        return keys;
    }

}
