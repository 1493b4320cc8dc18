/*
 * Renders a home-screen contact widget with call, message and chat shortcuts over a blurred
 * wallpaper background. onUpdate and onAppWidgetOptionsChanged both lead into updateAppWidget. It
 * reads per-widget contact fields and opacity from "widget_prefs" under prefix-plus-id keys, and a
 * license flag and size thresholds from the default preferences. It pushes one RemoteViews update
 * at once and, when a photo URI is stored, starts a PhotoLoadTask thread for a later update.
 * updateAllWidgets either posts a hint task on a dedicated HandlerThread or shows a hint layout,
 * and onDeleted removes per-id keys and empties the shared bitmap cache.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorML;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;

import unnamed.PhotoLoadTask;
import unnamed.StringFormatter;
import unnamed.WidgetCache;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintTask2;
import unnamed.WidgetUtils;

public class ContactWidgetProvider4 extends AppWidgetProvider {
    /**
     * Shared by every widget of this provider; the first argument is a quarter of the maximum heap
     * in KiB, e.g. a 256 MB heap gives 262144 / 4 = 65536. onDeleted empties the whole cache, not
     * only the entries of the deleted widgets.
     */
    public static final WidgetCache bitmapCache = new WidgetCache((int) (Runtime.getRuntime().maxMemory() / 1024) / 4, 2);

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactWidgetProvider4");
        // Re-renders with newOptions rather than re-reading options from the manager, so the new
        // size drives the layout at once; the resize scheduling runs after that first render.
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget. When options is null, the root
     * size and the name bitmap are left unset and only a debug line is logged. The photo is never
     * decoded on the calling thread.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        // A widget with no contact chosen yet shows the prompt text and has no phone, so the
        // shortcut icons get no click targets.
        String contactName = WidgetUtils.getIndexedString("contact_name_", appWidgetId, prefs, "Tap to select a contact");
        String phone = WidgetUtils.getIndexedString("contact_phone_", appWidgetId, prefs, null);
        String photoUriString = WidgetUtils.getIndexedString("contact_photo_", appWidgetId, prefs, null);

        int opacityPercent = WidgetHelpers.getIndexedInt("contact_opacity_", appWidgetId, prefs, 100);
        // Opacity is clamped to at least 50 percent so the avatar never fades below half.
        if (opacityPercent < 50) opacityPercent = 50;
        // The result feeds setImageAlpha, which takes values from 0 to 255.
        int alpha = WidgetHelpers.roundScaled(opacityPercent, 100f, 255f);

        RemoteViews views;

        // 1. LICENSE CHECK
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults 145 and 200 are in dp and are used only in the sizing step below.
        int heightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int widthThreshold = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        // The flag is stored under the provider's simple class name. When it is absent or false,
        // the unlicensed layout is used and a tap opens the recovery intent, while the code after
        // this branch still runs against that layout.
        if (!defaultPrefs.getBoolean("ContactWidgetProvider4", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        }
        else {
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider4);

            // Background Image
            {
                // A null blur bitmap leaves the background image unset.
                Bitmap tempBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
                if (tempBg != null) {
                    BlurConfig contactConfig = BlurConfig.load(context);
                    int darkLightColor = contactConfig.getDarkLightColor();
                    if (darkLightColor != 0) {
                        // The copy is mutable, which Canvas requires, and it leaves the loaded
                        // bitmap unchanged.
                        tempBg = tempBg.copy(tempBg.getConfig(), true);
                        android.graphics.Canvas canvas = new android.graphics.Canvas(tempBg);
                        android.graphics.Paint rp = WidgetHelpers.createColorPaint(darkLightColor);
                        // SRC_ATOP paints the color only where the bitmap already has pixels and
                        // keeps their alpha, so transparent corners stay transparent.
                        rp.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPaint(rp);
                    }
                    views.setImageViewBitmap(R.id.background_image, tempBg);
                    int tintColor = contactConfig.getTintColor();
                    // A tint of 0 means no filter is applied.
                    if (tintColor != 0) {
                        views.setInt(R.id.background_image, "setColorFilter", tintColor);
                    }
                }
            }

            // Hides the hint view that updateAllWidgets may have shown and brings the full contact
            // layout back.
            views.setViewVisibility(R.id.contact_hint_text, android.view.View.GONE);
            views.setViewVisibility(R.id.widget_container, android.view.View.VISIBLE);

            // Apply theme colors to icon tints
            BlurConfig contactCfg = BlurConfig.load(context);
            int iconTint = contactCfg.getIconTintColor();
            views.setInt(R.id.call_icon, "setColorFilter", iconTint);
            views.setInt(R.id.message_icon, "setColorFilter", iconTint);
            views.setInt(R.id.name_textview, "setColorFilter", iconTint);
            views.setInt(R.id.avatar_profile_bg, "setColorFilter", iconTint);

            // Darkened icon tint for the avatar image (RGB scaled to 40%)
            int effectiveAlpha = contactCfg.iconTintAlpha;
            // The tint is darkened only when it is non-zero and its configured alpha exceeds 60.
            // For example, pure white gives red and green of round(255 × 0.4) = 102 and keeps the
            // original alpha; otherwise the plain tint is used.
            int barColor = (iconTint != 0 && effectiveAlpha > 60)
                    ? WidgetUtils.argbWithScaledBlue(Color.blue(iconTint), 0.4f, Color.alpha(iconTint),
                            Math.round(Color.red(iconTint) * 0.4f),
                            Math.round(Color.green(iconTint) * 0.4f))
                    : iconTint;
            views.setInt(R.id.avatar_image, "setColorFilter", barColor);

            views.setInt(R.id.call_icon2, "setColorFilter", iconTint);
            views.setInt(R.id.message_icon2, "setColorFilter", iconTint);

            // Set alpha for background and avatar placeholder - using setImageAlpha
            views.setInt(R.id.avatar_profile_bg, "setImageAlpha", alpha);
            views.setInt(R.id.avatar_image, "setImageAlpha", alpha);
        }

        // Set background - using resource directly, let setImageAlpha handle transparency
        views.setImageViewResource(R.id.avatar_profile_bg, R.drawable.ct_profile_bg);
        // The placeholder background shows only while no photo URI is stored; once a photo exists,
        // PhotoLoadTask supplies the avatar.
        views.setViewVisibility(R.id.avatar_profile_bg, photoUriString == null ? View.VISIBLE : View.GONE);

        // Set image resource directly
        views.setImageViewResource(R.id.avatar_image, R.drawable.ct_profile4);

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            float targetSize;
            // Short widgets are sized by their width capped at widthThreshold, taller ones by
            // their smaller side, and the root is made square. With the defaults, 250×110 dp gives
            // min(250, 200) = 200 dp, and 180×300 dp gives 180 dp.
            if (minHeight < heightThreshold) {
                targetSize = Math.min(minWidth, widthThreshold);
            } else {
                targetSize = Math.min(minWidth, minHeight);
            }

            views.setViewLayoutHeight(R.id.root_view, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_view, targetSize, TypedValue.COMPLEX_UNIT_DIP);

            String displayName = contactName;
            // Names longer than 13 characters are cut to 13 plus "..", so a 20-character name
            // becomes 15 characters.
            if (displayName.length() > 13) {
                displayName = displayName.substring(0, 13) + "..";
            }
            // The text size scales with the widget, e.g. a 200 dp root gives 200 × 0.08 = 16.
            Bitmap textBitmap = TextBitmapCreatorML.createTextBitmap(context, displayName, targetSize * 0.08f, 64,
                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false, 0.01f, 7, 1);
            views.setImageViewBitmap(R.id.name_textview, textBitmap);
        } else {
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "ContactWidgetProvider4");
        }

        // 2. DIRECT TAP-TO-SELECT
        Intent contactIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ContactSelectionActivity4.class, "appWidgetId");
        // The per-widget data URI makes each widget's intent differ under Intent.filterEquals, so
        // PendingIntents of different widgets are not merged.
        contactIntent.setData(Uri.parse("contact4select://widget/" + appWidgetId));
        contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        // The contact picker intent travels inside the configure intent instead of being launched
        // directly, and the configure screen receives it as the single tap action.
        configureIntent.putExtra("single_tap_action", contactIntent);
        configureIntent.putExtra("action_label", "Select Contact");

        PendingIntent tapIntent = WidgetTapIntents.getActivity(context, WidgetHelpers.setIntentDataAndFlags("contact4glass://widget/", appWidgetId, configureIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000), configureIntent, 0x0A000000);

        // All three views share one PendingIntent, so a tap anywhere except the shortcut icons
        // opens the same flow.
        views.setOnClickPendingIntent(R.id.root_view, tapIntent);
        views.setOnClickPendingIntent(R.id.avatar_image_bg, tapIntent);
        views.setOnClickPendingIntent(R.id.name_textview, tapIntent);

        if (phone != null) {
            // In a URI "#" starts the fragment, so it is percent-encoded to keep codes such as
            // "*123#" intact.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ACTION_DIAL only fills in the dialer, so no call permission is needed. Request codes
            // differ per action (id, id + 100, id + 1000), and FLAG_UPDATE_CURRENT refreshes an
            // existing matching PendingIntent.
            views.setOnClickPendingIntent(R.id.call_icon, 
                android.app.PendingIntent.getActivity(context, appWidgetId, callIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));

            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone.replace("#", "%23")));
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(R.id.message_icon, 
                android.app.PendingIntent.getActivity(context, appWidgetId + 100, smsIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));

            try {
                // Keeps only digits and "+", e.g. "+1 (555) 010-0199" becomes "+15550100199".
                String cleanPhone = phone.replaceAll("[^0-9+]", "");
                Intent waIntent = new Intent(Intent.ACTION_VIEW);
                waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                android.content.pm.PackageManager pm = context.getPackageManager();
                // The app is looked up by package name; when it is missing, the shortcut opens its
                // store page instead of the chat link.
                boolean waInstalled = true;
                try {
                    pm.getPackageInfo("com.whatsapp", android.content.pm.PackageManager.GET_ACTIVITIES);
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    waInstalled = false;
                    Log.d("ContactWidgetProvider4", "WhatsApp not installed");
                }

                if (waInstalled) {
                    waIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + cleanPhone));
                } else {
                    waIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
                }

                // Any failure here is only logged, leaving the icon without a click target while
                // the rest of the update continues.
                views.setOnClickPendingIntent(R.id.whatsapp_icon,
                        android.app.PendingIntent.getActivity(context, appWidgetId + 1000, waIntent,
                                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
            } catch (Exception e) {
                Log.e("ContactWidgetProvider4", "Error setting up WhatsApp intent", e);
            }
        }

        // Sends the views built so far; anything set on views after this call would not reach the
        // widget.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Load avatar (to be overlaid over background)
        if (photoUriString != null) {
            // The photo is decoded on its own thread, so the update above does not wait for it.
            // The avatar is applied in a later update.
            new Thread(new PhotoLoadTask(appWidgetId, 2, appWidgetManager, context, photoUriString)).start();
        }
    }

    /**
     * Moves every placed widget of this provider into one of two states: a hint task when geometry
     * has been saved, or the hint layout otherwise. A null id array ends the call.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getAppWidgetIds(appWidgetManager, context, ContactWidgetProvider4.class);
        if (ids == null) return;

        for (int appWidgetId : ids) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final int hX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            final int hY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            final float hW = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            final float hH = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            final Context appCtx = context.getApplicationContext();
            // Any negative position or non-positive size falls back to the static hint layout.
            if (hX >= 0 && hY >= 0 && hW > 0 && hH > 0) {
                // Each widget gets its own named thread whose looper runs the task, and the thread
                // is also handed to the task.
                HandlerThread hintThread = new HandlerThread(StringFormatter.concat("Contact4HintBlur-", appWidgetId));
                hintThread.start();
                new Handler(hintThread.getLooper()).post(new WidgetHintTask2(appCtx, hX, hY, (int) hW, (int) hH, appWidgetId, hintThread, 8));
            } else {
                // Hides the contact container and shows only the hint text, which opens the same
                // tap flow as the full widget.
                RemoteViews hint = new RemoteViews(appCtx.getPackageName(), R.layout.contact_widget_provider4);
                hint.setViewVisibility(R.id.widget_container, android.view.View.GONE);
                hint.setViewVisibility(R.id.contact_hint_text, android.view.View.VISIBLE);
                PendingIntent tap = buildTapPendingIntent(appWidgetId, appCtx);
                hint.setOnClickPendingIntent(R.id.contact_hint_text, tap);
                WidgetCaptureUpdates.update(manager, appWidgetId, hint);
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The helper returns an editor on "widget_prefs" after its own cleanup for these ids; the
        // keys below are removed through it and saved together by apply.
        SharedPreferences.Editor prefs = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "widget_prefs", Context.MODE_PRIVATE);

        int length = appWidgetIds.length;
        for (int index = 0; index < length; ) {
            int appWidgetId = appWidgetIds[index];
            prefs.remove("contact_name_" + appWidgetId);
            prefs.remove("contact_phone_" + appWidgetId);
            prefs.remove("contact_photo_" + appWidgetId);
            prefs.remove("contact_id_" + appWidgetId);

            // Besides removing the grayscale and opacity keys, this call's return value is the
            // only thing that advances the loop index.
            index = WidgetHelper.removeTwoPrefsAndSum("contact_grayscale_", appWidgetId, prefs, "contact_opacity_", appWidgetId, index, 1);
        }
        prefs.apply();
        // Clears the cached bitmaps of all widgets of this provider.
        bitmapCache.evictAll();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Called on every update so the theme service is started before the widgets render.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider4.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Options are fetched per id so each widget is sized for its own cell span.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds the same tap target as updateAppWidget: a configure intent carrying the contact
     * picker intent, wrapped in a PendingIntent for the given id.
     */
    public static PendingIntent buildTapPendingIntent(int appWidgetId, Context context) {
        Intent contactIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ContactSelectionActivity4.class, "appWidgetId");
        contactIntent.setData(Uri.parse("contact4select://widget/" + appWidgetId));
        contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", contactIntent);
        configureIntent.putExtra("action_label", "Select Contact");

        return WidgetTapIntents.getActivity(context, WidgetHelpers.setIntentDataAndFlags("contact4glass://widget/", appWidgetId, configureIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000), configureIntent, 0x0A000000);
    }

    /**
     * Returns a bitmap of exactly targetWidth × targetHeight, stretched if the aspect ratio
     * differs, or null when the URI cannot be opened or decoded or any step throws.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri imageUri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; it consumes the stream, so the stream is
            // reopened for the real decode.
            options.inJustDecodeBounds = true;

            InputStream stream = context.getContentResolver().openInputStream(imageUri);
            if (stream == null) return null;
            try {
                BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }

            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;

            // Trace for 4000×3000 into 200×200: the halves are 2000 and 1500, and the sample grows
            // 1→2→4 until 1500/4 = 375 falls under 400. It is then halved to 2, so the decode
            // yields 2000×1500 before the final scale. Images no more than twice the target decode
            // at full size.
            if (height > targetHeight * 2 || width > targetWidth * 2) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / inSampleSize) >= targetHeight * 2
                        && (halfWidth / inSampleSize) >= targetWidth * 2) {
                    inSampleSize *= 2;
                }

                if (inSampleSize > 1) {
                    // Stepping back one power of two leaves the decode larger than needed rather
                    // than smaller; the exact size comes from createScaledBitmap.
                    inSampleSize = inSampleSize / 2;
                }
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            stream = context.getContentResolver().openInputStream(imageUri);
            if (stream == null) return null;
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }

            // A new bitmap is made only when the sizes differ, and the original is recycled only
            // if createScaledBitmap returned a different object, since it may return the source
            // itself.
            if (bitmap != null && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                if (bitmap != scaledBitmap) {
                    bitmap.recycle();
                    bitmap = scaledBitmap;
                }
            }

            return bitmap;
        } catch (Exception e) {
            Log.e("ContactWidgetProvider4", "Error decoding bitmap", e);
            return null;
        }
    }
}
