/*
 * Renders a home-screen widget with four contact slots over a blurred wallpaper background, and
 * wires each slot's tap to dial, text or open a messaging app for the stored number. updateWidget
 * reads per-widget slot keys from the "widget_prefs" store and builds either a locked layout or
 * the full layout. It pushes that layout, then starts one thread per slot with a stored photo to
 * replace the placeholder glyph. onDeleted removes the same keys, so key formats in both methods
 * must stay in step. refreshAllWidgets either shows a setup hint or hands a saved screen rect to a
 * background blur task.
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
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetCache;
import unnamed.ContactWidgetUpdater;

public class ContactWidgetProvider6R extends AppWidgetProvider {

    /**
     * Static, so one cache is shared by every widget instance of this provider; it is built once
     * in the static block below and emptied in onDeleted.
     */
    public static final WidgetCache bitmapCache;

    static {
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes; a 256 MB heap gives 262144
        // KB, and a quarter of that, 65536, becomes the cache size.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;

        bitmapCache = new WidgetCache(cacheSize, 7);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is ensured running before each batch, even when appWidgetIds is empty
        // and the loop below does nothing.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider6R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redrawing first lets the saved height and padding follow the new size; scheduleResize is
        // then queued for the same id.
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The editor targets the same "widget_prefs" file that updateWidget reads (mode 0 is
        // private), so every key read there must also be removed here.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "widget_prefs", 0);
        int length = appWidgetIds.length;
        // There is no increment clause; the index only moves through the value returned by
        // removePairAndStep at the end of each pass.
        for (int index = 0; index < length; ) {
            int appWidgetId = appWidgetIds[index];
            // Slots 1 to 4 match the four slots read and bound in updateWidget.
            for (int i = 1; i <= 4; i++) {
                editor.remove("contact_name_" + appWidgetId + "_" + i);
                editor.remove("contact_phone_" + appWidgetId + "_" + i);
                editor.remove("contact_photo_" + appWidgetId + "_" + i);
                editor.remove("contact_id_" + appWidgetId + "_" + i);
                editor.remove("contact_action_" + appWidgetId + "_" + i);
            }
            // Removes the grayscale and opacity keys and returns the next index
            index = WidgetHelper.removePairAndStep("contact_grayscale_", appWidgetId, editor,
                    "contact_opacity_", appWidgetId, index, 1);
        }
        editor.apply();
        // The whole cache is cleared, not only entries for the deleted ids, so the remaining
        // widgets rebuild their entries on later use.
        bitmapCache.evictAll();
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Rebuilds one widget completely and pushes it. A missing key reads as null: a null phone
        // leaves the slot unassigned, so its tap opens the picker, and a null photo keeps the
        // placeholder glyph.
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String phone1 = WidgetHelpers.getIndexedString("contact_phone_", appWidgetId, "_1", prefs, null);
        String photoUri1 = WidgetHelpers.getIndexedString("contact_photo_", appWidgetId, "_1", prefs, null);
        String phone2 = WidgetHelpers.getIndexedString("contact_phone_", appWidgetId, "_2", prefs, null);
        String photoUri2 = WidgetHelpers.getIndexedString("contact_photo_", appWidgetId, "_2", prefs, null);
        String phone3 = WidgetHelpers.getIndexedString("contact_phone_", appWidgetId, "_3", prefs, null);
        String photoUri3 = WidgetHelpers.getIndexedString("contact_photo_", appWidgetId, "_3", prefs, null);
        String phone4 = WidgetHelpers.getIndexedString("contact_phone_", appWidgetId, "_4", prefs, null);
        String photoUri4 = WidgetHelpers.getIndexedString("contact_photo_", appWidgetId, "_4", prefs, null);
        // A slot without a stored action behaves as "call".
        String action1 = WidgetHelpers.getIndexedString("contact_action_", appWidgetId, "_1", prefs, "call");
        String action2 = WidgetHelpers.getIndexedString("contact_action_", appWidgetId, "_2", prefs, "call");
        String action3 = WidgetHelpers.getIndexedString("contact_action_", appWidgetId, "_3", prefs, "call");
        String action4 = WidgetHelpers.getIndexedString("contact_action_", appWidgetId, "_4", prefs, "call");
        // One opacity value, read without a slot suffix, applies to all four slots. It is clamped
        // to at least 50, so a stored 30 becomes 50, and the result of roundScaled is the value
        // later given to setImageAlpha, which takes 0 to 255.
        int contact1Opacity = WidgetHelpers.getIndexedInt("contact_opacity_", appWidgetId, prefs, 100);
        int displayOpacity = contact1Opacity < 50 ? 50 : contact1Opacity;
        int imageAlpha = WidgetHelpers.roundScaled(displayOpacity, 100f, 255f);

        // The unlock flag is stored in the default preferences under this class's name. When it is
        // false, only the locked layout is pushed, its tap runs the recovery intent, and no avatar
        // threads start.
        boolean isPurchased = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ContactWidgetProvider6R", false);
        if (!isPurchased) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
        } else {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider6_r);

            // A null blur bitmap leaves the layout's own background untouched, and neither tint is
            // applied.
            Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != 0) {
                    // The overlay is drawn on a mutable copy, so the bitmap returned by the loader
                    // is not altered. SRC_ATOP paints the colour only over existing pixels, so
                    // transparent areas stay transparent.
                    blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBitmap);
                    Paint ovPaint = WidgetHelpers.createColorPaint(darkLightColor);
                    ovPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(ovPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBitmap);
                // A tint of 0 is fully transparent, so no colour filter is set at all in that
                // case.
                int bgTintColor = config.getTintColor();
                if (bgTintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgTintColor);
                }
            }

            // Undoes the hint state that refreshAllWidgets can push, showing the contact container
            // again.
            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            // This load is separate from the one inside the blur branch, because that one is
            // scoped to the branch and is skipped when no blur bitmap exists.
            BlurConfig config = BlurConfig.load(context);
            int profileTintColor = config.getIconTintColor();
            int profileTintOpacity = config.iconTintAlpha;
            int tintColor = profileTintColor;
            // Strong tints get a darker variant for the avatar glyphs
            if (profileTintColor != 0 && profileTintOpacity > 60) {
                // Red, green and blue are each scaled by 0.4 while alpha is kept: a red channel of
                // 200 becomes 80, and blue is scaled by the helper with the same 0.4 factor.
                int tintAlpha = Color.alpha(profileTintColor);
                int tintRed = Math.round(Color.red(profileTintColor) * 0.4f);
                int tintGreen = Math.round(Color.green(profileTintColor) * 0.4f);
                tintColor = WidgetUtils.argbWithScaledBlue(Color.blue(profileTintColor), 0.4f, tintAlpha, tintRed, tintGreen);
            }
            // Background discs take the stored tint, while glyphs take the darker variant when it
            // was computed, so the glyph stays readable on its disc.
            views.setInt(R.id.avatar_profile_bg1, "setColorFilter", profileTintColor);
            views.setInt(R.id.avatar_profile_bg2, "setColorFilter", profileTintColor);
            views.setInt(R.id.avatar_profile_bg3, "setColorFilter", profileTintColor);
            views.setInt(R.id.avatar_profile_bg4, "setColorFilter", profileTintColor);
            views.setInt(R.id.avatar_image1, "setColorFilter", tintColor);
            views.setInt(R.id.avatar_image2, "setColorFilter", tintColor);
            views.setInt(R.id.avatar_image3, "setColorFilter", tintColor);
            views.setInt(R.id.avatar_image4, "setColorFilter", tintColor);
            // The same clamped alpha goes to all eight images, so every slot fades equally.
            views.setInt(R.id.avatar_profile_bg1, "setImageAlpha", imageAlpha);
            views.setInt(R.id.avatar_profile_bg2, "setImageAlpha", imageAlpha);
            views.setInt(R.id.avatar_profile_bg3, "setImageAlpha", imageAlpha);
            views.setInt(R.id.avatar_profile_bg4, "setImageAlpha", imageAlpha);
            views.setInt(R.id.avatar_image1, "setImageAlpha", imageAlpha);
            views.setInt(R.id.avatar_image2, "setImageAlpha", imageAlpha);
            views.setInt(R.id.avatar_image3, "setImageAlpha", imageAlpha);
            views.setInt(R.id.avatar_image4, "setImageAlpha", imageAlpha);

            views.setImageViewResource(R.id.avatar_profile_bg1, R.drawable.ct_profile_bg);
            views.setImageViewResource(R.id.avatar_profile_bg2, R.drawable.ct_profile_bg);
            views.setImageViewResource(R.id.avatar_profile_bg3, R.drawable.ct_profile_bg);
            views.setImageViewResource(R.id.avatar_profile_bg4, R.drawable.ct_profile_bg);
            // A slot with a stored photo hides its background disc, because the loaded photo later
            // fills the glyph view instead.
            views.setViewVisibility(R.id.avatar_profile_bg1, photoUri1 != null ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.avatar_profile_bg2, photoUri2 != null ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.avatar_profile_bg3, photoUri3 != null ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.avatar_profile_bg4, photoUri4 != null ? View.GONE : View.VISIBLE);
            // Placeholder glyphs are reset on every update. Slots with a photo are overwritten
            // afterwards by their background thread.
            views.setImageViewResource(R.id.avatar_image1, R.drawable.ct_profile1);
            views.setImageViewResource(R.id.avatar_image2, R.drawable.ct_profile2);
            views.setImageViewResource(R.id.avatar_image3, R.drawable.ct_profile3);
            views.setImageViewResource(R.id.avatar_image4, R.drawable.ct_profile4);

            // The slot number feeds the request code inside bindContactClick, which keeps the four
            // tap intents of one widget from replacing each other.
            bindContactClick(context, views, appWidgetId, 1, R.id.avatar_image1, phone1, action1);
            bindContactClick(context, views, appWidgetId, 2, R.id.avatar_image2, phone2, action2);
            bindContactClick(context, views, appWidgetId, 3, R.id.avatar_image3, phone3, action3);
            bindContactClick(context, views, appWidgetId, 4, R.id.avatar_image4, phone4, action4);

            // A tap anywhere outside the avatars opens the configure screen built by
            // buildSettingsIntent.
            views.setOnClickPendingIntent(R.id.root_view, buildSettingsIntent(appWidgetId, context));

            String providerClass = ContactWidgetProvider6R.class.getName();
            // A positive saved height fixes the root height in dp and scales only vertical padding
            // by the stored percentage. Otherwise, -1 px is passed as the height (the
            // layout-params value for match-parent) and padding stays unscaled.
            int savedHeight = ResponsiveHeights.heightDp(context, appWidgetId, providerClass);
            float density = context.getResources().getDisplayMetrics().density;

            if (savedHeight > 0) {
                views.setViewLayoutHeight(R.id.root_view, savedHeight, TypedValue.COMPLEX_UNIT_DIP);
                float pctScale = ResponsiveHeights.pct(context) / 100f;
                applyPadding(views, density, pctScale);
            } else {
                views.setViewLayoutHeight(R.id.root_view, -1f, TypedValue.COMPLEX_UNIT_PX);
                applyPadding(views, density, 1f);
            }

            // The layout is pushed before the photo threads start, so placeholders show at once
            // and each thread later updates its own slot.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

            if (photoUri1 != null) loadAvatarInBackground(appWidgetId, R.id.avatar_image1, appWidgetManager, context, photoUri1);
            if (photoUri2 != null) loadAvatarInBackground(appWidgetId, R.id.avatar_image2, appWidgetManager, context, photoUri2);
            if (photoUri3 != null) loadAvatarInBackground(appWidgetId, R.id.avatar_image3, appWidgetManager, context, photoUri3);
            if (photoUri4 != null) loadAvatarInBackground(appWidgetId, R.id.avatar_image4, appWidgetManager, context, photoUri4);
        }
    }

    /**
     * Decodes a content URI into a bitmap of exactly targetWidth by targetHeight. The first pass
     * reads only the bounds to choose a sample size, the second pass decodes, and the result is
     * then stretched to the exact size without keeping the aspect ratio. Returns null when a
     * stream cannot be opened, when decoding fails, or on any exception.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            // Example: a 100x100 target needs 200x200. For a 1600x1200 image, the halves are
            // 800x600; the loop stops at 4, because 600/4 = 150 < 200, and halving gives a sample
            // size of 2. That decodes 800x600, which is then scaled to 100x100.
            int reqWidth = targetWidth * 2;
            int reqHeight = targetHeight * 2;
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int sampleSize;
            // An image already within twice the target on both sides is decoded at full size.
            if (outHeight <= reqHeight && outWidth <= reqWidth) {
                sampleSize = 1;
            } else {
                // Largest power of two that keeps the image at least twice the target size
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;
                for (sampleSize = 1; halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth; sampleSize *= 2) {}
                if (sampleSize > 1) {
                    sampleSize /= 2;
                }
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            // A second stream is opened because the bounds pass consumed and closed the first one.
            InputStream decodeStream = context.getContentResolver().openInputStream(uri);
            if (decodeStream == null) {
                return null;
            }
            Bitmap decoded = BitmapFactory.decodeStream(decodeStream, null, options);
            decodeStream.close();
            // createScaledBitmap can return its input, so the source is recycled only when a
            // distinct bitmap came back.
            if (decoded != null && (decoded.getWidth() != targetWidth || decoded.getHeight() != targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
                if (decoded != scaled) {
                    decoded.recycle();
                }
                return scaled;
            }
            return decoded;
        } catch (Exception e) {
            Log.e("ContactWidget6R", "Error decoding bitmap", e);
            return null;
        }
    }

    /**
     * Each call starts its own unpooled thread; the updater receives everything it needs to fetch
     * the photo and push it into viewId for this widget.
     */
    public static void loadAvatarInBackground(final int appWidgetId, final int viewId,
                                               final AppWidgetManager appWidgetManager,
                                               final Context context, final String photoUri) {
        new Thread(new ContactWidgetUpdater(appWidgetManager, appWidgetId, context,
                photoUri, viewId, 1)).start();
    }

    /**
     * Builds the root tap intent. The slot-1 photo screen is wrapped as "single_tap_action" inside
     * an intent for the configure activity. Each intent gets a per-widget data URI, so intent
     * matching sees widgets as distinct and their pending intents are not merged. The request code
     * id*10+9 sits beside the slot codes id*10+1 to id*10+4; for widget 7, that gives 79 next to
     * 71 to 74.
     */
    public static PendingIntent buildSettingsIntent(int appWidgetId, Context context) {
        Intent settingsIntent = WidgetUtils.newActivityIntent(appWidgetId, context, ContactPhotoActivity6R.class, "appWidgetId");
        settingsIntent.putExtra("slot", 1);
        settingsIntent.setData(Uri.parse("contact6rsettings://widget/" + appWidgetId));

        Intent configIntent = WidgetHelpers.createIntentWithFlags(
                settingsIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", settingsIntent);
        configIntent.putExtra("action_label", "Contact Settings");
        configIntent.setData(Uri.parse("contact6rglass://widget/" + appWidgetId));
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This intent is mutable, while slot intents are immutable, and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing match.
        return WidgetTapIntents.getActivity(
                context,
                appWidgetId * 10 + 9,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void bindContactClick(Context context, RemoteViews views, int appWidgetId,
                                         int slot, int viewId, String phone, String action) {
        Intent intent;
        // An unassigned slot opens the photo/contact screen for that slot number instead of any
        // contact action.
        if (phone == null) {
            intent = WidgetUtils.newActivityIntent(appWidgetId, context, ContactPhotoActivity6R.class, "appWidgetId");
            intent.putExtra("slot", slot);
        } else {
            if (action == null) {
                action = "call";
            }
            switch (action) {
                case "call":
                default:
                    // A raw '#' would start a URI fragment and drop the rest of the number, so it
                    // is encoded as %23. ACTION_DIAL only opens the dialer with the number filled
                    // in. Unknown action strings also land here.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replace("#", "%23")));
                    break;
                case "whatsapp":
                    // Only digits and '+' are kept, so "+1 (555) 010-9999" becomes "+15550109999".
                    // Two package names are checked in turn, and if neither is installed the tap
                    // opens the store page instead.
                    String cleanPhone = phone.replaceAll("[^0-9+]", "");
                    intent = new Intent(Intent.ACTION_VIEW);
                    boolean whatsAppInstalled = false;
                    try {
                        context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                        whatsAppInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        try {
                            context.getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                            whatsAppInstalled = true;
                        } catch (PackageManager.NameNotFoundException ignored) {}
                    }
                    if (whatsAppInstalled) {
                        intent.setData(Uri.parse(WidgetHelpers.concatStrings("https://api.whatsapp.com/send?phone=", cleanPhone)));
                    } else {
                        intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                    }
                    break;
                case "telegram":
                    intent = new Intent(Intent.ACTION_VIEW);
                    boolean telegramInstalled = false;
                    try {
                        context.getPackageManager().getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
                        telegramInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        try {
                            context.getPackageManager().getPackageInfo("org.thunderdog.challegram", PackageManager.GET_ACTIVITIES);
                            telegramInstalled = true;
                        } catch (PackageManager.NameNotFoundException ignored) {}
                    }
                    if (telegramInstalled) {
                        // A value starting with '@' is treated as a username with the '@' removed.
                        // Any other value is reduced to digits and '+' and resolved as a phone
                        // number.
                        if (phone.startsWith("@")) {
                            String username = phone.substring(1);
                            intent.setData(Uri.parse("tg://resolve?domain=" + username));
                        } else {
                            String tgPhone = phone.replaceAll("[^0-9+]", "");
                            intent.setData(Uri.parse("tg://resolve?phone=" + tgPhone));
                        }
                    } else {
                        intent.setData(Uri.parse("market://details?id=org.telegram.messenger"));
                    }
                    break;
                case "sms":
                    // The same '#' encoding as the dial case keeps the whole number in the smsto
                    // URI.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone.replace("#", "%23")));
                    break;
            }
        }

        // NEW_TASK is needed because the activity starts from the widget host, outside any
        // activity task of this app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is id*10+slot, so widget 12, slot 3 uses 123.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId * 10 + slot,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    // Widgets with a cached screen rect get their blur rebuilt on a background
    // thread; the others show the setup hint instead.
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager gM = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(gM, context, ContactWidgetProvider6R.class);
        // A null id array stops the refresh; an empty array simply skips the loop.
        if (ids == null) return;

        for (int id : ids) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int cachedL = WidgetConfigureActivity.getSavedX(id, context);
            int cachedT = WidgetConfigureActivity.getSavedY(id, context);
            float rawW = WidgetConfigureActivity.getSavedWidth(id, context);
            float rawH = WidgetConfigureActivity.getSavedHeight(id, context);

            Context appCtx = context.getApplicationContext();

            // A negative saved coordinate or a non-positive saved size counts as no captured
            // screen rect, so a hint is shown whose tap opens the settings intent.
            if (cachedL < 0 || cachedT < 0 || rawW <= 0 || rawH <= 0) {

                RemoteViews hintViews = new RemoteViews(appCtx.getPackageName(), R.layout.contact_widget_provider6_r);
                hintViews.setViewVisibility(R.id.widget_container, View.GONE);
                hintViews.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                hintViews.setOnClickPendingIntent(R.id.contact_hint_text, buildSettingsIntent(id, appCtx));
                WidgetCaptureUpdates.update(mgr, id, hintViews);

            } else {

                // Each widget gets its own named HandlerThread. The thread object is handed to the
                // task together with the rect truncated to ints, and nothing in this method stops
                // the thread.
                HandlerThread thread = new HandlerThread(StringFormatter.join("Contact6RHintBlur-", id));
                thread.start();
                Handler handler = new Handler(thread.getLooper());

                handler.post(new WidgetHintTask2(appCtx, cachedL, cachedT,
                        (int) rawW, (int) rawH, id, thread, 13));
            }
        }
    }

    /**
     * Horizontal padding always uses plain dp, and only vertical padding goes through pctScale. At
     * a density of 2.75, the container's horizontal padding is round(30.25) = 30 px and each
     * avatar background's is round(20.625) = 21 px.
     */
    public static void applyPadding(RemoteViews views, float density, float pctScale) {
        int p8 = Math.round(11f * density);
        int p8v = WidgetHelper.scaleAndRound(pctScale, 11f, density);
        views.setViewPadding(R.id.widget_container, p8, p8v, p8, p8v);
        int p6 = Math.round(7.5f * density);
        int p6v = WidgetHelper.scaleAndRound(pctScale, 7.5f, density);
        views.setViewPadding(R.id.avatar_image1_bg, p6, p6v, p6, p6v);
        views.setViewPadding(R.id.avatar_image2_bg, p6, p6v, p6, p6v);
        views.setViewPadding(R.id.avatar_image3_bg, p6, p6v, p6, p6v);
        views.setViewPadding(R.id.avatar_image4_bg, p6, p6v, p6, p6v);
    }
}
