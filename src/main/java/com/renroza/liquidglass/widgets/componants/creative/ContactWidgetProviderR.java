/*
 * Renders a home-screen widget with four contact slots, each showing an avatar, a name and an
 * action label, and opening a dialer, SMS, WhatsApp, Telegram or a contact picker when tapped.
 * Slot data is read from the "widget_prefs" store under keys built from the widget id and slot
 * number 1–4; onDeleted removes those same keys. updateWidget builds one RemoteViews, pushes it,
 * then starts one background loader per stored photo path to fill avatars in later. Names and
 * labels are drawn into bitmaps and trimmed by trimTransparentEdges, which relies on
 * computeTransparentBandThickness. refreshHints shows a hint in place of the contacts.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;

import unnamed.WidgetCache;
import unnamed.ContactWidgetUpdater;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;

/**
 * The only state shared across instances and calls is the static bitmapCache below; every other
 * value is re-read from preferences on each update.
 */
public class ContactWidgetProviderR extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider and emptied whole in onDeleted, so deleting any
     * one widget drops cached bitmaps for all of them.
     */
    public static final WidgetCache bitmapCache;

    static {
        // Use 1/4 of the maximum heap (in KB) for the cache
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The cache limit is a quarter of the heap ceiling in kilobytes, for example a 256 MB
        // ceiling gives 262144 KB and a limit of 65536.
        int cacheSize = maxMemory / 4;
        bitmapCache = new WidgetCache(cacheSize, 9);
    }

    /**
     * Ensures the theme service is running, then redraws each requested widget using its current
     * host-reported size options.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProviderR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The options carry the current min width and height, which updateWidget needs to size
            // avatars, margins and text.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The returned editor is shared by the loop below and committed once with apply() after
        // all ids are handled.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "widget_prefs", Context.MODE_PRIVATE);
        int count = appWidgetIds.length;
        // The loop has no increment of its own; index only advances through the value returned by
        // removePairAndAdvance at the end of each pass.
        for (int index = 0; index < count; ) {
            int appWidgetId = appWidgetIds[index];
            // Slots run 1 to 4, matching the "_1" to "_4" suffixes that updateWidget reads.
            for (int i = 1; i <= 4; i++) {
                editor.remove("contact_name_" + appWidgetId + "_" + i);
                editor.remove("contact_phone_" + appWidgetId + "_" + i);
                editor.remove("contact_photo_" + appWidgetId + "_" + i);
                editor.remove("contact_id_" + appWidgetId + "_" + i);
                editor.remove("contact_action_" + appWidgetId + "_" + i);
            }
            // Also clears the per-widget grayscale and opacity keys; its return value, given the
            // current index and a step of 1, becomes the next index.
            index = WidgetHelper.removePairAndAdvance("contact_grayscale_", appWidgetId, editor, "contact_opacity_", appWidgetId, index, 1);
        }
        editor.apply();

        // Evicts every cached entry, not only those of the deleted ids.
        bitmapCache.evictAll();
    }


    /**
     * Redraws at the new size first, then hands the id to WidgetConfigureActivity.scheduleResize.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ThreeContactWidget");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the tap target that opens WidgetConfigureActivity in reconfigure mode, carrying a
     * contact-picker intent for slot 1 as its "single_tap_action" extra.
     */
    public static PendingIntent getSettingsPendingIntent(int appWidgetId, Context context) {
        // Contact picker intent for slot 1, passed on as the single-tap action
        Intent contactIntent = createContactIntent(appWidgetId, context, 1);
        // Each intent gets a data URI containing the widget id, so intents for different widgets
        // never compare equal under Intent.filterEquals and cannot replace one another's
        // PendingIntent.
        contactIntent.setData(Uri.parse("contactrsettings://widget/" + appWidgetId));
        contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", contactIntent);
        configIntent.putExtra("action_label", "Contact Settings" );
        configIntent.setData(Uri.parse("contactrglass://widget/" + appWidgetId));
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 9 in the last digit keeps this apart from the per-slot codes 1–4 used by
        // bindActionClick. For example, widget 7 gets 79 here and 71–74 for its slots. The flags
        // make it mutable.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId * 10 + 9,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Decodes an image in two passes: the first reads only its dimensions, the second decodes at a
     * power-of-two sample size, then stretches the result to exactly targetWidth by targetHeight.
     * Returns null when a stream cannot be opened or on any exception.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            // Sample down to no less than twice the target size
            int maxWidth = targetWidth * 2;
            int maxHeight = targetHeight * 2;
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int sampleSize;
            if (outHeight <= maxHeight && outWidth <= maxWidth) {
                sampleSize = 1;
            } else {
                // Doubles the sample size while both halved dimensions still reach twice the
                // target, then steps back once. For example, a 4000x3000 image with a 100x100
                // target gives limits 200x200 and halves 2000x1500. The loop passes at 1, 2 and 4
                // and stops at 8, since 1500/8 = 187 < 200. Stepping back gives 4, so the decode
                // yields 1000x750.
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;
                sampleSize = 1;
                while (halfHeight / sampleSize >= maxHeight && halfWidth / sampleSize >= maxWidth) {
                    sampleSize *= 2;
                }
                // The guard keeps the sample size at 1 when the loop never doubled it.
                if (sampleSize > 1) {
                    sampleSize /= 2;
                }
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            // The first stream has already been read to its end, so a fresh stream is opened for
            // the real decode.
            InputStream decodeStream = context.getContentResolver().openInputStream(uri);
            if (decodeStream == null) {
                return null;
            }
            Bitmap decoded = BitmapFactory.decodeStream(decodeStream, null, options);
            decodeStream.close();
            // Any decoded size that differs from the target is scaled to exactly the target
            // dimensions, so the aspect ratio is not kept. A 1000x750 decode becomes 100x100.
            if (decoded != null && (decoded.getWidth() != targetWidth || decoded.getHeight() != targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
                // createScaledBitmap can hand back its input, so the source is recycled only when
                // a separate bitmap was produced.
                if (decoded != scaled) {
                    decoded.recycle();
                }
                return scaled;
            }
            return decoded;
        } catch (Exception e) {
            Log.e("ThreeContactWidget", "Error decoding bitmap", e);
            return null;
        }
    }

    /**
     * For every placed instance of this provider, either starts a background blur task from the
     * saved position and size, or shows the plain hint text with a tap that opens settings.
     */
    public static void refreshHints(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ContactWidgetProviderR.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Geometry counts as valid only when both coordinates are non-negative and both
                // dimensions are positive; unsaved or cleared values fall to the plain-hint
                // branch.
                if (x >= 0 && y >= 0 && !(width <= 0.0f) && !(height <= 0.0f)) {
                    // Render the hint blur off the main thread
                    HandlerThread thread = new HandlerThread("ContactRHintBlur-" + appWidgetId);
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask2(appContext, x, y, (int) width, (int) height, appWidgetId, thread, 15));
                } else {
                    // Hides the contact grid and shows the hint text; updateWidget later reverses
                    // these two visibilities.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(),
                            R.layout.contact_widget_provider_r);
                    views.setViewVisibility(R.id.widget_container, View.GONE);
                    views.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.contact_hint_text, getSettingsPendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    /**
     * Reads all slot data and settings, builds the full RemoteViews, pushes it in one update, then
     * starts the avatar loaders. A slot with no stored phone number is treated as empty for its
     * name, label and tap action.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        // Load all 4 slots
        String contactName1   = WidgetHelpers.getIndexedString("contact_name_",   appWidgetId, "_1", prefs, "Tap to select");
        String contactPhone1  = WidgetHelpers.getIndexedString("contact_phone_",  appWidgetId, "_1", prefs, null);
        String imagePath1     = WidgetHelpers.getIndexedString("contact_photo_",  appWidgetId, "_1", prefs, null);
        String contactName2   = WidgetHelpers.getIndexedString("contact_name_",   appWidgetId, "_2", prefs, "Tap to select");
        String contactPhone2  = WidgetHelpers.getIndexedString("contact_phone_",  appWidgetId, "_2", prefs, null);
        String imagePath2     = WidgetHelpers.getIndexedString("contact_photo_",  appWidgetId, "_2", prefs, null);
        String contactName3   = WidgetHelpers.getIndexedString("contact_name_",   appWidgetId, "_3", prefs, "Tap to select");
        String contactPhone3  = WidgetHelpers.getIndexedString("contact_phone_",  appWidgetId, "_3", prefs, null);
        String imagePath3     = WidgetHelpers.getIndexedString("contact_photo_",  appWidgetId, "_3", prefs, null);
        String contactName4   = WidgetHelpers.getIndexedString("contact_name_",   appWidgetId, "_4", prefs, "Tap to select");
        String contactPhone4  = WidgetHelpers.getIndexedString("contact_phone_",  appWidgetId, "_4", prefs, null);
        String imagePath4     = WidgetHelpers.getIndexedString("contact_photo_",  appWidgetId, "_4", prefs, null);

        // Load per-slot action (call / sms / whatsapp / telegram)
        String action1 = WidgetHelpers.getIndexedString("contact_action_", appWidgetId, "_1", prefs, "call");
        String action2 = WidgetHelpers.getIndexedString("contact_action_", appWidgetId, "_2", prefs, "call");
        String action3 = WidgetHelpers.getIndexedString("contact_action_", appWidgetId, "_3", prefs, "call");
        String action4 = WidgetHelpers.getIndexedString("contact_action_", appWidgetId, "_4", prefs, "call");

        // Widget opacity (at least 50, out of 100) mapped to a 0–255 alpha
        int widgetOpacity = WidgetHelpers.getIndexedInt("contact_opacity_", appWidgetId, prefs, 100);
        // Stored opacity below 50 is raised to 50 before being converted to an image alpha, so
        // avatars never drop below half of full opacity.
        if (widgetOpacity < 50) widgetOpacity = 50;
        int opacityAlpha = WidgetHelpers.roundScaled(widgetOpacity, 100f, 255f);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Config mode thresholds: get from default SharedPreferences
        int minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        // Check license before setting any display content
        boolean widgetEnabled = defaultPrefs.getBoolean("ContactWidgetProviderR", false);
        RemoteViews views;

        if (!widgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider_r);

            boolean improveVisibility = defaultPrefs.getBoolean("improve_visibility", false);

            // A null blur bitmap leaves the layout's own background in place and skips both color
            // steps.
            final Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurred != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int bgColor = cfg.getDarkLightColor();
                Bitmap toShow = blurred;
                // The overlay is drawn on a mutable copy, so the bitmap returned by the helper is
                // never painted on. SRC_ATOP fills color only where the blur already has pixels,
                // keeping its alpha.
                if (bgColor != Color.TRANSPARENT) {
                    toShow = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(toShow);
                    Paint paint = WidgetHelpers.createColorPaint(bgColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, toShow);
                int tintColorValue = cfg.getTintColor();
                // The tint is a color filter on the ImageView rather than pixels painted into the
                // bitmap.
                if (tintColorValue != Color.TRANSPARENT) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColorValue);
                }
            }

        // Undoes the hint state that refreshHints may have left on this widget.
        views.setViewVisibility(R.id.contact_hint_text, View.GONE);
        views.setViewVisibility(R.id.widget_container, View.VISIBLE);

        BlurConfig cfg = BlurConfig.load(context);

        // Icon / text tint via BlurConfig
        int iconTint = cfg.getIconTintColor();
        views.setInt(R.id.name_textview1, "setColorFilter", iconTint);
        views.setInt(R.id.name_textview2, "setColorFilter", iconTint);
        views.setInt(R.id.name_textview3, "setColorFilter", iconTint);
        views.setInt(R.id.name_textview4, "setColorFilter", iconTint);
        views.setInt(R.id.action_textview1, "setColorFilter", iconTint);
        views.setInt(R.id.action_textview2, "setColorFilter", iconTint);
        views.setInt(R.id.action_textview3, "setColorFilter", iconTint);
        views.setInt(R.id.action_textview4, "setColorFilter", iconTint);

        // Avatar matte tint: darkened variant of the icon tint
        int cfgAlpha = cfg.iconTintAlpha;
        int avatarTint;
        if (iconTint != Color.TRANSPARENT && cfgAlpha > 60) {
            int tintAlphaByte = Color.alpha(iconTint);
            int matteRed = Math.round(Color.red(iconTint) * 0.40f);
            int matteGreen = Math.round(Color.green(iconTint) * 0.40f);

            avatarTint = WidgetUtils.scaledBlueArgb(Color.blue(iconTint), 0.4f, tintAlphaByte, matteRed, matteGreen);
        } else {
            avatarTint = iconTint;
        }

        // Profile backgrounds take the full icon tint, while the avatar images take the matte
        // variant computed above.
        views.setInt(R.id.avatar_profile_bg1, "setColorFilter", iconTint);
        views.setInt(R.id.avatar_profile_bg2, "setColorFilter", iconTint);
        views.setInt(R.id.avatar_profile_bg3, "setColorFilter", iconTint);
        views.setInt(R.id.avatar_profile_bg4, "setColorFilter", iconTint);
        views.setInt(R.id.avatar_image1, "setColorFilter", avatarTint);
        views.setInt(R.id.avatar_image2, "setColorFilter", avatarTint);
        views.setInt(R.id.avatar_image3, "setColorFilter", avatarTint);
        views.setInt(R.id.avatar_image4, "setColorFilter", avatarTint);

        // Apply opacity: controls avatar image alpha
        views.setInt(R.id.avatar_profile_bg1, "setImageAlpha", opacityAlpha);
        views.setInt(R.id.avatar_profile_bg2, "setImageAlpha", opacityAlpha);
        views.setInt(R.id.avatar_profile_bg3, "setImageAlpha", opacityAlpha);
        views.setInt(R.id.avatar_profile_bg4, "setImageAlpha", opacityAlpha);
        views.setInt(R.id.avatar_image1, "setImageAlpha", opacityAlpha);
        views.setInt(R.id.avatar_image2, "setImageAlpha", opacityAlpha);
        views.setInt(R.id.avatar_image3, "setImageAlpha", opacityAlpha);
        views.setInt(R.id.avatar_image4, "setImageAlpha", opacityAlpha);
    }

    // Default avatar backgrounds and images
    views.setImageViewResource(R.id.avatar_profile_bg1, R.drawable.ct_profile_bg);
    views.setImageViewResource(R.id.avatar_profile_bg2, R.drawable.ct_profile_bg);
    views.setImageViewResource(R.id.avatar_profile_bg3, R.drawable.ct_profile_bg);
    views.setImageViewResource(R.id.avatar_profile_bg4, R.drawable.ct_profile_bg);
    views.setViewVisibility(R.id.avatar_profile_bg1, imagePath1 == null ? View.VISIBLE : View.GONE);
    views.setViewVisibility(R.id.avatar_profile_bg2, imagePath2 == null ? View.VISIBLE : View.GONE);
    views.setViewVisibility(R.id.avatar_profile_bg3, imagePath3 == null ? View.VISIBLE : View.GONE);
    views.setViewVisibility(R.id.avatar_profile_bg4, imagePath4 == null ? View.VISIBLE : View.GONE);
    views.setImageViewResource(R.id.avatar_image1, R.drawable.ct_profile1);
    views.setImageViewResource(R.id.avatar_image2, R.drawable.ct_profile2);
    views.setImageViewResource(R.id.avatar_image3, R.drawable.ct_profile3);
    views.setImageViewResource(R.id.avatar_image4, R.drawable.ct_profile4);

    // Apply the per-size height when one is defined, else match the parent
    int responsiveHeightDp = ResponsiveHeights.heightDp(context, appWidgetId,
            ContactWidgetProviderR.class.getName());
    if (responsiveHeightDp > 0) {
        views.setViewLayoutHeight(R.id.root_view, responsiveHeightDp, TypedValue.COMPLEX_UNIT_DIP);
    } else {
        views.setViewLayoutHeight(R.id.root_view,
                -1.0f, TypedValue.COMPLEX_UNIT_PX);
    }

    if (options != null) {
        // Sizes are in dp as reported by the host; a missing key reads as 0.
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int targetWidthForScaling;
        
        // Below the height threshold (config mode), scale by the width capped at maxWidthForScaling
        if (minHeight < minHeightThreshold) {
            targetWidthForScaling = Math.min(minWidth, maxWidthForScaling);
        } else {
            // Runtime mode (normal widget display): use actual dimension
            targetWidthForScaling = Math.min(minWidth, minHeight);
        }
        // The pre-clamp value is kept so scaleFactor can measure how far the responsive height
        // shrank the reference. For example, base 180 with a responsive height of 150 gives a
        // target of 150 and a factor of about 0.833. Without a shrink the factor is 1, and a zero
        // base also gives 1.
        int baseWidthForScaling = targetWidthForScaling;
        
        // If we have a defined height for this widget size, use it as the scaling reference
        if (responsiveHeightDp > 0) {
            targetWidthForScaling = Math.min(targetWidthForScaling, responsiveHeightDp);
        }
        
        float scaleFactor = baseWidthForScaling > 0 ? Math.min(1.0f, (float) targetWidthForScaling / baseWidthForScaling) : 1.0f;

        // Every avatar view and its bg frame take a square side of 36 percent of the reference,
        // for example 150 gives 54 dp.
        float avatarSize = targetWidthForScaling * 0.36f;
        views.setViewLayoutHeight(R.id.avatar_image1, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_image1, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_profile_bg1, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_profile_bg1, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_profile_bg2, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_profile_bg2, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_profile_bg3, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_profile_bg3, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_profile_bg4, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_profile_bg4, avatarSize, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutHeight(R.id.avatar_image2, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_image2, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_image3, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_image3, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_image4, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_image4, avatarSize, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutHeight(R.id.avatar_image1bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_image1bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_image2bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_image2bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_image3bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_image3bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.avatar_image4bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.avatar_image4bg, avatarSize, TypedValue.COMPLEX_UNIT_DIP);

        // Margins scale with the same reference: for 150, the avatar frames get 21 dp on top,
        // names 23.25 dp and action labels 7.5 dp on the bottom.
        float topMargin = targetWidthForScaling * 0.14f;
        views.setViewLayoutMargin(R.id.avatar_image1bg, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.avatar_image2bg, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.avatar_image3bg, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.avatar_image4bg, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
        // Although named as a top margin, this value is applied as the bottom margin of each name
        // view.
        float nameTopMargin = targetWidthForScaling * 0.155f;
        views.setViewLayoutMargin(R.id.name_textview1, RemoteViews.MARGIN_BOTTOM, nameTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.name_textview2, RemoteViews.MARGIN_BOTTOM, nameTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.name_textview3, RemoteViews.MARGIN_BOTTOM, nameTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.name_textview4, RemoteViews.MARGIN_BOTTOM, nameTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        float actionLabelTopMargin = targetWidthForScaling * 0.05f;
        views.setViewLayoutMargin(R.id.action_textview1, RemoteViews.MARGIN_BOTTOM, actionLabelTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.action_textview2, RemoteViews.MARGIN_BOTTOM, actionLabelTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.action_textview3, RemoteViews.MARGIN_BOTTOM, actionLabelTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.action_textview4, RemoteViews.MARGIN_BOTTOM, actionLabelTopMargin, TypedValue.COMPLEX_UNIT_DIP);
        // Names longer than 11 characters are cut to 11 and given "..", for example "Office
        // Reception" becomes "Office Rece..".
        String display1 = contactPhone1 == null ? "Tap to" : contactName1;
        if (display1.length() > 11) {
            display1 = display1.substring(0, 11) + "..";
        }
        String display2 = contactPhone2 == null ? "Tap to" : contactName2;
        if (display2.length() > 11) {
            display2 = display2.substring(0, 11) + "..";
        }
        String display3 = contactPhone3 == null ? "Tap to" : contactName3;
        if (display3.length() > 11) {
            display3 = display3.substring(0, 11) + "..";
        }
        String display4 = contactPhone4 == null ? "Tap to" : contactName4;
        if (display4.length() > 11) {
            display4 = display4.substring(0, 11) + "..";
        }

        // Text size is 7 percent of the reference, 10.5 for a reference of 150.
        float nameFontSize = targetWidthForScaling * 0.07f;


        // Each name is rendered as a bitmap, then trimmed vertically only when scaleFactor is
        // below 1.
        views.setImageViewBitmap(R.id.name_textview1, trimTransparentEdges(TextBitmapCreatorL.createTextBitmap(context, display1, nameFontSize, 64, 17, false), scaleFactor));
        views.setImageViewBitmap(R.id.name_textview2, trimTransparentEdges(TextBitmapCreatorL.createTextBitmap(context, display2, nameFontSize, 64, 17, false), scaleFactor));
        views.setImageViewBitmap(R.id.name_textview3, trimTransparentEdges(TextBitmapCreatorL.createTextBitmap(context, display3, nameFontSize, 64, 17, false), scaleFactor));
        views.setImageViewBitmap(R.id.name_textview4, trimTransparentEdges(TextBitmapCreatorL.createTextBitmap(context, display4, nameFontSize, 64, 17, false), scaleFactor));

        // Each action label uses the same reference and scale factor as the names, so labels and
        // names shrink together.
        setActionLabel(context, views, scaleFactor, R.id.action_textview1, contactPhone1, action1, targetWidthForScaling);
        setActionLabel(context, views, scaleFactor, R.id.action_textview2, contactPhone2, action2, targetWidthForScaling);
        setActionLabel(context, views, scaleFactor, R.id.action_textview3, contactPhone3, action3, targetWidthForScaling);
        setActionLabel(context, views, scaleFactor, R.id.action_textview4, contactPhone4, action4, targetWidthForScaling);
    } else {
        // With no options, sizes, margins, names and labels keep their layout defaults, and only
        // placeholders and tap targets are set.
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "ThreeContactWidget");
    }

    // Set click listeners for each slot
    bindActionClick(context, views, appWidgetId, 1, R.id.avatar_image1, contactPhone1, action1);
    bindActionClick(context, views, appWidgetId, 2, R.id.avatar_image2, contactPhone2, action2);
    bindActionClick(context, views, appWidgetId, 3, R.id.avatar_image3, contactPhone3, action3);
    bindActionClick(context, views, appWidgetId, 4, R.id.avatar_image4, contactPhone4, action4);

    // The root tap to settings is bound only when the widget is enabled; otherwise the layout
    // keeps the recovery tap.
    if (widgetEnabled) {
        PendingIntent backgroundPI = getSettingsPendingIntent(appWidgetId, context);
        views.setOnClickPendingIntent(R.id.root_view, backgroundPI);
    }

    // The complete view set is pushed here, before any avatar bitmap exists; each loader then
    // updates its own avatar view when done.
    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    // Load avatars on a background thread
    if (imagePath1 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image1, appWidgetManager, context, imagePath1);
    if (imagePath2 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image2, appWidgetManager, context, imagePath2);
    if (imagePath3 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image3, appWidgetManager, context, imagePath3);
    if (imagePath4 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image4, appWidgetManager, context, imagePath4);
    }

    /**
     * Opens ContactPhotoActivity4 for one slot; the slot number travels in the "slot" extra so the
     * picked contact is stored under that slot's keys.
     */
    public static Intent createContactIntent(int appWidgetId, Context context, int position) {
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, ContactPhotoActivity4.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("slot", position);
        return intent;
    }

    /**
     * Chooses a slot's tap intent from its action: dialer, SMS composer, WhatsApp, Telegram or a
     * store page. An empty slot opens the contact picker.
     */
    public static void bindActionClick(Context context, RemoteViews views,
                                        int appWidgetId, int slot, int viewId,
                                        String phoneNumber, String action) {
        Intent tapIntent;
        if (phoneNumber != null) {
            // A null action is treated as "call", and any unrecognised action string also reaches
            // the dial case through default.
            switch (action != null ? action : "call") {
                case "sms":
                    // '#' is encoded as %23 because in a URI it would start a fragment and the
                    // rest of the number would be lost.
                    tapIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber.replace("#", "%23")));
                    break;

                case "whatsapp":
                    // Keeps only digits and '+', for example "+1 (555) 010-9999" becomes
                    // "+15550109999".
                    String waNumber = phoneNumber.replaceAll("[^0-9+]", "");
                    tapIntent = new Intent(Intent.ACTION_VIEW);
                    try {
                        // The consumer app is checked first, then the business app. Either one
                        // gets the same send link, and with neither installed the tap opens the
                        // WhatsApp store page.
                        context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                        tapIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + waNumber));
                    } catch (PackageManager.NameNotFoundException e) {
                        try {
                            context.getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                            tapIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + waNumber));
                        } catch (PackageManager.NameNotFoundException e2) {
                            tapIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
                        }
                    }
                    break;

                case "telegram":
                    tapIntent = new Intent(Intent.ACTION_VIEW);
                    boolean telegramInstalled = false;
                    try {
                        // Two Telegram client packages are checked. If neither is found, the tap
                        // opens the store page instead of a tg: link.
                        context.getPackageManager().getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
                        telegramInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        try {
                            context.getPackageManager().getPackageInfo("org.thunderdog.challegram", PackageManager.GET_ACTIVITIES);
                            telegramInstalled = true;
                        } catch (PackageManager.NameNotFoundException ignored) { }
                    }
                    if (telegramInstalled) {
                        // A value starting with '@' is treated as a username and resolved without
                        // its '@'; anything else is reduced to digits and '+' and resolved as a
                        // phone number.
                        if (phoneNumber.startsWith("@")) {
                            tapIntent.setData(Uri.parse("tg://resolve?domain=" + phoneNumber.substring(1)));
                        } else {
                            String tgNumber = phoneNumber.replaceAll("[^0-9+]", "");
                            tapIntent.setData(Uri.parse("tg://resolve?phone=" + tgNumber));
                        }
                    } else {
                        tapIntent.setData(Uri.parse("market://details?id=org.telegram.messenger"));
                    }
                    break;

                case "call":
                default:
                    tapIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.replace("#", "%23")));
                    break;
            }
        } else {
            // A slot with no phone number opens the contact picker for that slot.
            tapIntent = createContactIntent(appWidgetId, context, slot);
        }
        // The intent is launched from the widget host rather than from an activity of this app, so
        // it needs a new task.
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code puts the slot in the last digit, for example widget 7 slot 3 gives 73.
        // This keeps FLAG_UPDATE_CURRENT from overwriting the intent of another slot. Unlike the
        // settings intent, these are immutable.
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(
                context,
                appWidgetId * 10 + slot,
                tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        ));
    }

    /**
     * Each call starts a separate plain thread running ContactWidgetUpdater for one avatar view,
     * so up to four threads may run per update.
     */
    public static void loadAvatarAsync(final int appWidgetId, final int viewId,
                                         final AppWidgetManager appWidgetManager, final Context context,
                                         String imagePath) {
        new Thread(new ContactWidgetUpdater(appWidgetManager, appWidgetId, context, imagePath, viewId, 2)).start();
    }

    /**
     * Picks "Select" for an empty slot, otherwise a label matching the action, with the same
     * null-or-unknown-means-"Call" rule as bindActionClick. dimens is the scale factor passed on
     * to trimTransparentEdges.
     */
    public static void setActionLabel(Context context, RemoteViews views, float dimens,
                                       int viewId, String contactPhone1, String action, int targetWidthForScaling) {
        String actionLabel;
        if (contactPhone1 == null) {
            actionLabel = "Select";
        } else {
            switch (action != null ? action : "call") {
                case "sms":
                    actionLabel = "Message";
                    break;
                case "whatsapp":
                    actionLabel = "WhatsApp";
                    break;
                case "telegram":
                    actionLabel = "Telegram";
                    break;
                default:
                    actionLabel = "Call";
                    break;
            }
        }
        float fontSize = targetWidthForScaling * 0.07f;
        Bitmap bmp = TextBitmapCreatorL.createTextBitmap(context, actionLabel, fontSize, 67, 17, false);
        views.setImageViewBitmap(viewId, trimTransparentEdges(bmp, dimens));
        // Forced visible on every update, whatever the layout's initial state.
        views.setViewVisibility(viewId, View.VISIBLE);
    }

    /**
     * Cuts equal rows from the top and bottom of a text bitmap, by an amount taken from the scale
     * factor passed as alphaEpsilon and from the shared transparent band thickness. The input is
     * returned unchanged whenever trimming is not possible or fails.
     */
    public static Bitmap trimTransparentEdges(Bitmap bmp, float alphaEpsilon) {
        if (bmp == null) return null;
        
        // Only trim when the text is scaled down (factor strictly between 0 and 1)
        if (alphaEpsilon >= 1.0f || alphaEpsilon <= 0.0f) return bmp;
        
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // A bitmap two rows tall or less has no room left after removing at least one row from
        // each edge.
        if (w <= 0 || h <= 2) return bmp;

        int thickness = computeTransparentBandThickness(bmp);
        if (thickness <= 0) return bmp;

        // Pixels to cut from each of the top and bottom edges
        int trimPixels = WidgetHelper.scaledTrim(1.0f, alphaEpsilon, thickness);
        if (trimPixels <= 0) return bmp;
        
        // Trimming is symmetric, for example a 40-row bitmap with a trim of 5 keeps rows 5 to 34,
        // 30 rows in all.
        int finalHeight = h - (trimPixels * 2);
        if (finalHeight < 1) return bmp;

        try {
            // Copying the density keeps the cropped bitmap at the same display scale as the
            // source.
            Bitmap result = Bitmap.createBitmap(bmp, 0, trimPixels, w, finalHeight);
            result.setDensity(bmp.getDensity());
            return result;
        } catch (Exception e) {
            return bmp;
        }
    }

    /**
     * Returns how many fully transparent rows sit at both the top and the bottom, as the smaller
     * of the two counts. Returns 0 for an opaque-config bitmap, an all-transparent one or on any
     * error.
     */
    private static int computeTransparentBandThickness(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w <= 0 || h <= 0 || !bmp.hasAlpha()) return 0;

        try {
            // One row buffer is reused for every row read in both scans.
            int[] row = new int[w];
            int topRows = 0;
            for (int y = 0; y < h; y++) {
                bmp.getPixels(row, 0, w, 0, y, w, 1);
                boolean allT = true;
                for (int x = 0; x < w; x++) {
                    // The unsigned shift isolates the alpha byte; any pixel with nonzero alpha
                    // makes the whole row count as content.
                    if ((row[x] >>> 24) != 0) {
                        allT = false;
                        break;
                    }
                }
                if (allT) {
                    topRows++;
                } else {
                    break;
                }
            }
            // An entirely transparent bitmap returns 0, so trimTransparentEdges leaves it
            // untouched.
            if (topRows >= h) return 0;

            int bottomRows = 0;
            // The bottom scan never runs below the rows already counted as top band, so the two
            // counts cannot overlap.
            for (int y = h - 1; y >= 0 && (y - topRows) >= 0; y--) {
                bmp.getPixels(row, 0, w, 0, y, w, 1);
                boolean allT = true;
                for (int x = 0; x < w; x++) {
                    if ((row[x] >>> 24) != 0) {
                        allT = false;
                        break;
                    }
                }
                if (allT) {
                    bottomRows++;
                } else {
                    break;
                }
            }

            // Using the smaller count means equal trimming from both edges never cuts into drawn
            // pixels, for example 6 top rows and 4 bottom rows give 4.
            return Math.min(topRows, bottomRows);
        } catch (Exception e) {
            return 0;
        }
    }
}
