/*
 * Drives a home-screen widget with four contact slots, where each slot shows a placeholder or a
 * photo and, when tapped, opens a dialer, SMS, a messenger chat or a contact picker. The system
 * callbacks onUpdate and onAppWidgetOptionsChanged both lead into updateWidget. It reads
 * per-widget preferences, checks a license flag, layers a blurred wallpaper background, tints and
 * sizes the views, binds one PendingIntent per slot plus a settings intent on the root, pushes the
 * layout, and only then starts background photo loads. onDeleted clears the per-slot preference
 * keys and the shared thumbnail cache. refreshHintBlurWidgets re-renders every instance either as
 * a hint or through a background blur task.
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
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;

import unnamed.StringFormatter;
import unnamed.WidgetCache;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;
import unnamed.ContactWidgetUpdater;

public class ContactWidgetProvider6 extends AppWidgetProvider {

    /**
     * Shared by every instance of this widget, so clearing it affects all of them. The first
     * argument is a quarter of the maximum heap measured in KiB; for example, a 256 MiB heap gives
     * 262144 KiB, and a quarter of that is 65536.
     */
    public static final WidgetCache thumbnailCache = new WidgetCache(
            (int) (Runtime.getRuntime().maxMemory() / 1024) / 4, 6);


    /**
     * Builds the tap target for the widget root and for the hint text. The configure screen
     * receives a per-slot photo intent for slot 1 nested as the "single_tap_action" extra, plus a
     * reconfigure flag. The request code widgetId*10+9 never collides with the slot codes
     * widgetId*10+1 to +4 used by bindContactClickAction. For widget 7, the settings code is 79
     * and the slot codes are 71 to 74.
     */
    public static PendingIntent createSettingsPendingIntent(int widgetId, Context context) {
        Intent slot1Intent = WidgetUtils.intentWithWidgetId(
                widgetId, context, ContactPhotoActivity6.class, "appWidgetId");
        slot1Intent.putExtra("slot", 1);
        // Intent equality compares data URIs, so giving each widget its own URI keeps the
        // PendingIntents of different widgets from replacing one another.
        slot1Intent.setData(Uri.parse("contact6settings://widget/" + widgetId));

        Intent configureIntent = WidgetHelpers.setFlagsAndCreateIntent(
                slot1Intent,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                context,
                WidgetConfigureActivity.class
        );
        configureIntent.putExtra("appWidgetId", widgetId);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", slot1Intent);
        configureIntent.putExtra("action_label", "Contact Settings");
        configureIntent.setData(Uri.parse("contact6glass://widget/" + widgetId));
        // Resets the flags on the outer intent even though the helper call was given them, so the
        // final PendingIntent always carries NEW_TASK and CLEAR_TOP. Unlike the slot intents, this
        // one is created mutable.
        configureIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(
                context,
                widgetId * 10 + 9,   // request code unique per widget
                configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Returns a bitmap of exactly reqWidth by reqHeight pixels, or null when the stream cannot be
     * opened, decoding fails, or any exception is thrown. The first pass reads only the image
     * bounds. The second pass decodes with a power-of-two subsample, and a final scale stretches
     * the result to the exact size without keeping the aspect ratio.
     */
    public static Bitmap decodeSampledBitmap(
            Context context, Uri photoUri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // The stream is opened twice because the bounds-only pass consumes it; both openings
            // are closed by try-with-resources.
            try (InputStream is = context.getContentResolver().openInputStream(photoUri)) {
                if (is == null) return null;
                BitmapFactory.decodeStream(is, null, options);
            }

            // Sample against twice the target size, then scale down exactly
            int sampleWidth = reqWidth * 2;
            int sampleHeight = reqHeight * 2;

            // Worked example with a 100x100 target, so a 200x200 sampling target, and a 1600x1200
            // photo. The halves are 800x600. The loop doubles inSampleSize to 2 and then to 4, and
            // stops when 600/4 = 150 falls below 200. Halving gives 2, so the photo decodes at
            // 800x600 and is then scaled to 100x100.
            int inSampleSize = 1;
            if (options.outHeight > sampleHeight || options.outWidth > sampleWidth) {
                int halfHeight = options.outHeight / 2;
                int halfWidth = options.outWidth / 2;
                while ((halfHeight / inSampleSize) >= sampleHeight && (halfWidth / inSampleSize) >= sampleWidth) {
                    inSampleSize *= 2;
                }
                // Stepping back one doubling keeps the decoded image larger than the doubled
                // target on both sides, which leaves the final scaling pass room to downsample
                // smoothly.
                if (inSampleSize > 1) inSampleSize /= 2;
            }

            options.inSampleSize       = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig  = Bitmap.Config.ARGB_8888;
            options.inMutable          = true;

            Bitmap result;
            try (InputStream is = context.getContentResolver().openInputStream(photoUri)) {
                if (is == null) return null;
                result = BitmapFactory.decodeStream(is, null, options);
            }

            if (result != null && (result.getWidth() != reqWidth || result.getHeight() != reqHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(result, reqWidth, reqHeight, true);
                // The check avoids recycling the bitmap that is about to be returned, in case
                // createScaledBitmap hands back its input.
                if (result != scaled) result.recycle();
                return scaled;
            }

            return result;

        } catch (Exception e) {
            Log.e("ContactWidget6", "Error decoding bitmap", e);
            return null;
        }
    }

    /**
     * Starts one raw thread per call. updateWidget starts up to four of them per refresh, one for
     * each slot that has a photo URI. The trailing 0 is passed through to ContactWidgetUpdater
     * unchanged.
     */
    public static void loadAvatarAsync(int appWidgetId, int viewId,
                                       AppWidgetManager appWidgetManager,
                                       Context context, String photoUriStr) {
        new Thread(new ContactWidgetUpdater(appWidgetManager, appWidgetId,
                context, photoUriStr, viewId, 0)).start();
    }

    /**
     * Binds a tap on one avatar view. With a phone value, the tap launches the chosen action. With
     * a null phone, the tap opens ContactPhotoActivity6 for this slot so the user can fill it. A
     * null action becomes "call", and any unrecognised action also falls to the dial case.
     */
    public static void bindContactClickAction(Context context, RemoteViews views,
                                              int appWidgetId, int slot, int avatarViewId,
                                              String contactPhone, String action) {
        Intent intent;

        if (contactPhone != null) {
            if (action == null) action = "call";

            switch (action) {
                case "sms":
                    // A raw '#' would start a URI fragment and cut the number short, so it is
                    // encoded as %23. The dial case below does the same.
                    intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + contactPhone.replace("#", "%23")));
                    break;

                case "whatsapp":
                    // Keep only digits and '+'
                    String waNumber = contactPhone.replaceAll("[^0-9+]", "");
                    intent = new Intent(Intent.ACTION_VIEW);
                    try {
                        // Checks the main messenger package first, then the alternative package.
                        // The same send link is used when either is installed; if neither is
                        // found, the intent points to the store listing instead.
                        context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                        intent.setData(Uri.parse(WidgetHelpers.concat("https://api.whatsapp.com/send?phone=", waNumber)));
                    } catch (PackageManager.NameNotFoundException e1) {
                        try {
                            context.getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                            intent.setData(Uri.parse(WidgetHelpers.concat("https://api.whatsapp.com/send?phone=", waNumber)));
                        } catch (PackageManager.NameNotFoundException e2) {
                            intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                        }
                    }
                    break;

                case "telegram":
                    intent = new Intent(Intent.ACTION_VIEW);
                    // Finding either client package falls through to build the chat URI. Only when
                    // both lookups fail does the intent get the store URI, and the break inside
                    // the inner catch leaves the whole switch so that URI is kept.
                    try {
                        context.getPackageManager().getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e1) {
                        try {
                            context.getPackageManager().getPackageInfo("org.thunderdog.challegram", PackageManager.GET_ACTIVITIES);
                        } catch (PackageManager.NameNotFoundException e2) {
                            intent.setData(Uri.parse("market://details?id=org.telegram.messenger"));
                            break;
                        }
                    }
                    // A value starting with '@' is treated as a username: "@alice" resolves domain
                    // "alice". Anything else is stripped to digits and '+' and resolved as a phone
                    // number.
                    if (contactPhone.startsWith("@")) {
                        intent.setData(Uri.parse("tg://resolve?domain=" + contactPhone.substring(1)));
                    } else {
                        String tgPhone = contactPhone.replaceAll("[^0-9+]", "");
                        intent.setData(Uri.parse("tg://resolve?phone=" + tgPhone));
                    }
                    break;

                case "call":
                default:
                    intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + contactPhone.replace("#", "%23")));
                    break;
            }
        } else {
            intent = WidgetUtils.intentWithWidgetId(
                    appWidgetId, context, ContactPhotoActivity6.class, "appWidgetId");
            intent.putExtra("slot", slot);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each widget-and-slot pair gets its own request code, so FLAG_UPDATE_CURRENT refreshes
        // only this slot's intent rather than another slot's or another widget's.
        PendingIntent pi = PendingIntent.getActivity(
                context,
                appWidgetId * 10 + slot,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(avatarViewId, pi);
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        // Starts the theme service before the first render; the helper is expected to skip
        // starting it again when it is already running.
        ServiceHelper.startServiceIfNotStarted(
                context, ContactWidgetProvider6.class, ThemeCheckerService.class);
        Bundle options;
        // Each id is rendered with its current options so the size logic in updateWidget can run.
        // An empty array does nothing beyond the service check.
        for (int widgetId : appWidgetIds) {
            options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);

        // Re-renders at the new size first, then schedules a resize pass for the same widget.
        updateWidget(context, appWidgetManager, widgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(widgetId, context);
    }

    /**
     * Rebuilds the entire widget from preferences on each call, so it can be called repeatedly
     * with the same result. The slot values are read from "widget_prefs" under the same prefixes
     * that onDeleted removes. A missing phone or photo stays null, and a missing action defaults
     * to "call".
     */
    public static void updateWidget(Context context,
                                    AppWidgetManager appWidgetManager,
                                    int appWidgetId,
                                    Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactPhone1 = WidgetHelpers.getPrefString("contact_phone_", appWidgetId, "_1", prefs, null);
        String contactPhoto1 = WidgetHelpers.getPrefString("contact_photo_", appWidgetId, "_1", prefs, null);
        String contactPhone2 = WidgetHelpers.getPrefString("contact_phone_", appWidgetId, "_2", prefs, null);
        String contactPhoto2 = WidgetHelpers.getPrefString("contact_photo_", appWidgetId, "_2", prefs, null);
        String contactPhone3 = WidgetHelpers.getPrefString("contact_phone_", appWidgetId, "_3", prefs, null);
        String contactPhoto3 = WidgetHelpers.getPrefString("contact_photo_", appWidgetId, "_3", prefs, null);
        String contactPhone4 = WidgetHelpers.getPrefString("contact_phone_", appWidgetId, "_4", prefs, null);
        String contactPhoto4 = WidgetHelpers.getPrefString("contact_photo_", appWidgetId, "_4", prefs, null);

        String action1 = WidgetHelpers.getPrefString("contact_action_", appWidgetId, "_1", prefs, "call");
        String action2 = WidgetHelpers.getPrefString("contact_action_", appWidgetId, "_2", prefs, "call");
        String action3 = WidgetHelpers.getPrefString("contact_action_", appWidgetId, "_3", prefs, "call");
        String action4 = WidgetHelpers.getPrefString("contact_action_", appWidgetId, "_4", prefs, "call");

        int opacity             = WidgetHelpers.getPrefInt("contact_opacity_", appWidgetId, prefs, 100);
        // Opacity is floored at 50 before scaling, so avatars never fade below that level. For
        // example, a stored 20 is treated as 50; 100 and above pass through unchanged.
        int effectiveOpacity    = opacity < 50 ? 50 : opacity;
        int alpha               = WidgetHelpers.scaleToRange(effectiveOpacity, 100f, 255f);

        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag lives in the default preferences under this class's name and defaults
        // to false. When it is unset, only the unlicensed layout with its recovery tap is pushed
        // and the method returns before any contact rendering.
        boolean isLicensed = prefs1.getBoolean("ContactWidgetProvider6", false);

        if (!isLicensed) {
            RemoteViews licensedView =
                    new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            licensedView.setOnClickPendingIntent(
                    R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, licensedView);
            return;
        }

        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider6);

        // When no blur bitmap is available, the background image view is left as the layout
        // defines it.
        Bitmap combinedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (combinedBitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int lightColor = cfg.getDarkLightColor();
            if (lightColor != 0) {
                // Drawing into a mutable copy leaves the loaded bitmap untouched. SRC_ATOP paints
                // the colour only over pixels that are already opaque, so transparent corners stay
                // transparent.
                Bitmap mutableCopy = combinedBitmap.copy(combinedBitmap.getConfig(), true);
                Canvas canvas      = new Canvas(mutableCopy);
                Paint op = WidgetHelpers.createPaint(lightColor);
                op.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(op);
                combinedBitmap = mutableCopy;
            }
            views.setImageViewBitmap(R.id.background_image, combinedBitmap);

            int tintColor = cfg.getTintColor();
            // A colour value of 0 is treated as "no tint" here and for the light overlay above.
            if (tintColor != 0)
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
        }

        // Hides the hint text in case refreshHintBlurWidgets left this widget showing it.
        views.setViewVisibility(R.id.contact_hint_text, View.GONE);
        views.setViewVisibility(R.id.widget_container,  View.VISIBLE);

        BlurConfig cfg4          = BlurConfig.load(context);
        int  iconTint            = cfg4.getIconTintColor();
        int  iconTintAlpha       = cfg4.iconTintAlpha;
        // The tint only counts as enabled when a colour is set and iconTintAlpha is above 60.
        // Otherwise avatarTintColor stays equal to iconTint, so the avatars and the profile
        // backgrounds get the same filter.
        boolean iconTintEnabled  = iconTint != 0 && iconTintAlpha > 60;
        float iconTintStrength   = 0.4f;

        int avatarTintColor = iconTint;
        if (iconTintEnabled) {
            // Red and green are scaled here by 0.4; for example, a red of 200 becomes 80. Blue,
            // the strength and the original alpha are passed to scaledArgb to complete the colour.
            int avgAlpha         = Color.alpha(iconTint);
            int r                = Math.round(Color.red(iconTint)   * iconTintStrength);
            int g                = Math.round(Color.green(iconTint) * iconTintStrength);
            avatarTintColor      = WidgetUtils.scaledArgb(Color.blue(iconTint), iconTintStrength, avgAlpha, r, g);
        }

        views.setInt(R.id.avatar_profile_bg1, "setColorFilter", iconTint);
        views.setInt(R.id.avatar_profile_bg2, "setColorFilter", iconTint);
        views.setInt(R.id.avatar_profile_bg3, "setColorFilter", iconTint);
        views.setInt(R.id.avatar_profile_bg4, "setColorFilter", iconTint);

        views.setInt(R.id.avatar_image1, "setColorFilter", avatarTintColor);
        views.setInt(R.id.avatar_image2, "setColorFilter", avatarTintColor);
        views.setInt(R.id.avatar_image3, "setColorFilter", avatarTintColor);
        views.setInt(R.id.avatar_image4, "setColorFilter", avatarTintColor);

        views.setInt(R.id.avatar_profile_bg1, "setImageAlpha", alpha);
        views.setInt(R.id.avatar_profile_bg2, "setImageAlpha", alpha);
        views.setInt(R.id.avatar_profile_bg3, "setImageAlpha", alpha);
        views.setInt(R.id.avatar_profile_bg4, "setImageAlpha", alpha);
        views.setInt(R.id.avatar_image1,      "setImageAlpha", alpha);
        views.setInt(R.id.avatar_image2,      "setImageAlpha", alpha);
        views.setInt(R.id.avatar_image3,      "setImageAlpha", alpha);
        views.setInt(R.id.avatar_image4,      "setImageAlpha", alpha);

        views.setImageViewResource(R.id.avatar_profile_bg1, R.drawable.ct_profile_bg);
        views.setImageViewResource(R.id.avatar_profile_bg2, R.drawable.ct_profile_bg);
        views.setImageViewResource(R.id.avatar_profile_bg3, R.drawable.ct_profile_bg);
        views.setImageViewResource(R.id.avatar_profile_bg4, R.drawable.ct_profile_bg);

        // The generic profile background shows only for slots without a stored photo; a slot with
        // a photo hides it.
        views.setViewVisibility(R.id.avatar_profile_bg1, contactPhoto1 == null ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.avatar_profile_bg2, contactPhoto2 == null ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.avatar_profile_bg3, contactPhoto3 == null ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.avatar_profile_bg4, contactPhoto4 == null ? View.VISIBLE : View.GONE);

        // Every slot first gets a placeholder drawable. The async loads started at the end of this
        // method replace it for slots that have a photo.
        views.setImageViewResource(R.id.avatar_image1, R.drawable.ct_profile1);
        views.setImageViewResource(R.id.avatar_image2, R.drawable.ct_profile2);
        views.setImageViewResource(R.id.avatar_image3, R.drawable.ct_profile3);
        views.setImageViewResource(R.id.avatar_image4, R.drawable.ct_profile4);

        if (options != null) {
            int width             = WidgetSize.width(options);
            int height            = WidgetSize.height(options);
            int minHeightForScale = prefs1.getInt("widget_min_height_threshold", 145);
            int maxWidthForScale  = prefs1.getInt("widget_max_width_for_scaling", 200);

            // Short widgets size from width capped by a preference, and others from their smaller
            // side. With the defaults, a width of 300 and a height of 120 gives min(300, 200) =
            // 200. A width of 180 and a height of 250 gives 180. Both layout dimensions then get
            // this value, so the root view is square in dp.
            float adaptiveSize = height < minHeightForScale
                    ? Math.min(width, maxWidthForScale)
                    : Math.min(width, height);

            views.setViewLayoutHeight(R.id.root_view, adaptiveSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_view,  adaptiveSize, TypedValue.COMPLEX_UNIT_DIP);

        } else {
            WidgetHelpers.logWithId(appWidgetId, "Options is null for ID: ", "ContactWidget6");
        }

        // Slot numbers 1 to 4 feed the request codes, so they must stay distinct from 9, which the
        // settings intent uses.
        bindContactClickAction(context, views, appWidgetId, 1, R.id.avatar_image1, contactPhone1, action1);
        bindContactClickAction(context, views, appWidgetId, 2, R.id.avatar_image2, contactPhone2, action2);
        bindContactClickAction(context, views, appWidgetId, 3, R.id.avatar_image3, contactPhone3, action3);
        bindContactClickAction(context, views, appWidgetId, 4, R.id.avatar_image4, contactPhone4, action4);

        views.setOnClickPendingIntent(R.id.root_view, createSettingsPendingIntent(appWidgetId, context));

        // The layout is pushed before the photo threads start, so placeholders appear at once and
        // each thread later updates only its own avatar view.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        if (contactPhoto1 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image1, appWidgetManager, context, contactPhoto1);
        if (contactPhoto2 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image2, appWidgetManager, context, contactPhoto2);
        if (contactPhoto3 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image3, appWidgetManager, context, contactPhoto3);
        if (contactPhoto4 != null) loadAvatarAsync(appWidgetId, R.id.avatar_image4, appWidgetManager, context, contactPhoto4);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // All removals are batched in one editor and written with a single apply() after the loop.
        SharedPreferences.Editor editor = WidgetHelpers.editPrefs(context, appWidgetIds, "widget_prefs", Context.MODE_PRIVATE);
        int length = appWidgetIds.length;
        // The loop has no increment clause of its own; the helper call at the end of the body
        // supplies the next index.
        for (int index = 0; index < length; ) {
            int id = appWidgetIds[index];
            // Clears the same five per-slot keys, for slots 1 to 4, that updateWidget and the
            // configuration flow store.
            for (int i = 1; i <= 4; i++) {
                editor.remove("contact_name_"    + id + "_" + i);
                editor.remove("contact_phone_"   + id + "_" + i);
                editor.remove("contact_photo_"   + id + "_" + i);
                editor.remove("contact_id_"      + id + "_" + i);
                editor.remove("contact_action_"  + id + "_" + i);
            }
            // Removes the grayscale and opacity keys and returns the next index
            index = WidgetHelper.removeKeysAndAdvance("contact_grayscale_", id, editor, "contact_opacity_", id, index, 1);
        }
        editor.apply();
        // Clears the whole shared cache, including entries held for widgets that still exist.
        thumbnailCache.evictAll();
    }

    /**
     * Re-renders every placed instance of this widget, and returns early when the id lookup yields
     * null. A widget with no saved position or size (a negative x or y, or a zero or negative
     * width or height) gets the hint layout with a tap to settings. Every other widget gets its
     * own HandlerThread running WidgetHintTask2.
     */
    public static void refreshHintBlurWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, ContactWidgetProvider6.class);
        if (ids == null) return;
        for (int id : ids) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                // The hint layout is the normal layout with the container hidden and the hint text
                // shown, which is the reverse of what updateWidget sets.
                RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.contact_widget_provider6);
                hintViews.setViewVisibility(R.id.widget_container,  View.GONE);
                hintViews.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                hintViews.setOnClickPendingIntent(R.id.contact_hint_text, createSettingsPendingIntent(id, appCtx));
                WidgetCaptureUpdates.update(manager, id, hintViews);
                continue;
            }
            // Each widget gets a separately named thread, such as "Contact6HintBlur-12". The
            // thread itself is passed into the task along with the position, the size (truncated
            // to int) and the trailing 12.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("Contact6HintBlur-", id));
            thread.start();
            new Handler(thread.getLooper()).post(new WidgetHintTask2(appCtx, x, y, (int) w, (int) h, id, thread, 12));
        }
    }
}
