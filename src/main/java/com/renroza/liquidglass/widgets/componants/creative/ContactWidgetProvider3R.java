/*
 * Renders a home-screen widget for one chosen contact: a blurred, tinted wallpaper background, an
 * avatar, and call, text and chat buttons built from the phone number stored per widget id. Widget
 * lifecycle callbacks all feed into updateWidget, which reads the per-id "widget_prefs" values and
 * the default preferences (license flag, size thresholds), builds RemoteViews, pushes them, and
 * only then starts a thread to load the contact photo. Tapping the widget opens the configure
 * screen, which carries the contact picker intent as an extra. updateAllWidgets instead shows a
 * "select a contact" hint, either blurred on a worker thread or as a plain layout, and onDeleted
 * drops the per-id keys.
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
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3R;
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

import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.PhotoLoadTask;
import unnamed.WidgetCache;

public class ContactWidgetProvider3R extends AppWidgetProvider {
    private static final String TAG = "ContactWidgetProvider3R";

    /**
     * Shared by every widget of this provider; onDeleted empties it entirely, not just the deleted
     * ids' entries.
     */
    public static final WidgetCache bitmapCache;


    static {
        // Sized from the heap limit in kilobytes, a quarter of it: a 256 MB heap gives 262144 KB
        // and a cache size of 65536.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        bitmapCache = new WidgetCache(cacheSize, 1);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider3R.class, ThemeCheckerService.class);

        // Each id is refreshed with its own current options, so the size logic in updateWidget
        // sees that instance's bounds.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d(TAG, "onAppWidgetOptionsChanged triggered for ID: " + appWidgetId);
        // The views are rebuilt first with the new options, then the resize job is scheduled for
        // the same id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = WidgetHelpers.editPrefs(context, appWidgetIds, "widget_prefs", 0);
        // Only these six per-id keys are removed; nothing else in "widget_prefs" is touched, and a
        // single apply commits all ids at once.
        for (int appWidgetId : appWidgetIds) {
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
            editor.remove("contact_photo_" + appWidgetId);
            editor.remove("contact_grayscale_" + appWidgetId);
            editor.remove("contact_opacity_" + appWidgetId);
            editor.remove("contact_id_" + appWidgetId);
        }
        editor.apply();

        bitmapCache.evictAll();
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        prefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");
        String contactPhone = prefs.getString("contact_phone_" + appWidgetId, null);
        String photoUri = prefs.getString("contact_photo_" + appWidgetId, null);
        int contactOpacity = prefs.getInt("contact_opacity_" + appWidgetId, 100);
        // Opacity below 50 is raised to 50 before mapping, so a stored 30 and a stored 50 give the
        // same alpha; a missing value defaults to 100.
        int alpha = WidgetHelpers.mapRange((contactOpacity < 50 ? 50 : contactOpacity), 100.0f, 255.0f);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults are 145 for the height threshold and 200 for the width cap when the user never
        // set them.
        int minWidthThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthLimit = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        int backgroundVisibility;

        // Check whether this widget is licensed
        boolean hasValidLicense = defaultPrefs.getBoolean("ContactWidgetProvider3R", false);

        // The license flag is keyed by the class name in the default preferences; without it the
        // whole widget becomes a single tap target that opens the license recovery screen.
        if (!hasValidLicense) {
            // Show license required view instead of the actual widget
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            backgroundVisibility = View.GONE;
        } else {
            //  Regular widget layout for valid license
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider3_r);
            Bitmap blurredBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBg != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                if (overlayColor != 0) {
                    // Drawing through a Canvas needs a mutable bitmap, so a copy is made rather
                    // than painting into the loaded one.
                    blurredBg = blurredBg.copy(blurredBg.getConfig(), true);
                    Canvas canvas = new Canvas(blurredBg);
                    Paint overlay = WidgetHelpers.fillPaint(overlayColor);
                    // SRC_ATOP paints the overlay only where the blurred image already has pixels
                    // and keeps its alpha, so transparent corners stay transparent.
                    overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlay);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBg);

                int tintColor = config.getTintColor();
                // A tint of 0 means no tint, so no color filter is sent at all.
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            BlurConfig config = BlurConfig.load(context);
            int iconTint = config.getIconTintColor();
            views.setInt(R.id.avatar_profile_bg, "setColorFilter", iconTint);
            // The avatar and the chat badge get a darker shade of the icon tint; with an icon tint
            // alpha of 60 or less darkenColor returns the tint unchanged.
            views.setInt(R.id.avatar_image, "setColorFilter", darkenColor(iconTint, config.iconTintAlpha));
            views.setInt(R.id.message_icon, "setColorFilter", iconTint);
            views.setInt(R.id.call_icon, "setColorFilter", iconTint);
            views.setInt(R.id.whatsapp_ir, "setColorFilter", darkenColor(iconTint, config.iconTintAlpha));
            views.setInt(R.id.message_icon2, "setColorFilter", iconTint);
            views.setInt(R.id.call_icon2, "setColorFilter", iconTint);
            views.setInt(R.id.whatsapp, "setColorFilter", iconTint);

            views.setInt(R.id.avatar_profile_bg, "setImageAlpha", alpha);
            views.setInt(R.id.avatar_image, "setImageAlpha", alpha);

            backgroundVisibility = View.GONE;
        }

        // Default avatar drawables
        views.setImageViewResource(R.id.avatar_profile_bg, R.drawable.ct_profile_bg);
        // With no photo the placeholder background is shown; with a photo it follows
        // backgroundVisibility, which both license branches set to GONE.
        views.setViewVisibility(R.id.avatar_profile_bg, photoUri == null ? View.VISIBLE : backgroundVisibility);

        views.setImageViewResource(R.id.avatar_image, R.drawable.ct_profile2);


        int calculatedHeight = ResponsiveHeights.heightDp(context, appWidgetId, ContactWidgetProvider3R.class.getName());
        if (calculatedHeight > 0) {
            // A positive height from ResponsiveHeights is applied in dp; otherwise the root falls
            // back to MATCH_PARENT, whose value is only meaningful with the pixel unit.
            views.setViewLayoutHeight(R.id.root_view, calculatedHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.root_view, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A short widget (min height under the threshold) is sized by width capped at the
            // limit: width 250, height 120 gives 200; with height 160 it gives min(250, 160) =
            // 160.
            int targetSize = minHeight < minWidthThreshold
                    ? Math.min(minWidth, maxWidthLimit)
                    : Math.min(minWidth, minHeight);

            if (calculatedHeight > 0) {
                Math.min(targetSize, calculatedHeight);
            }
        } else {
            Log.d(TAG, "Options is null for ID: " + appWidgetId);
        }

        PendingIntent configPendingIntent = createTapIntent(appWidgetId, context);
        // The same config intent is attached to the root and both avatar views so a tap anywhere
        // outside the action buttons opens configuration.
        views.setOnClickPendingIntent(R.id.root_view, configPendingIntent);
        views.setOnClickPendingIntent(R.id.avatar_image, configPendingIntent);
        views.setOnClickPendingIntent(R.id.avatar_image_bg, configPendingIntent);

        if (contactPhone != null) {
            // A raw "#" would start a URI fragment and be cut off, so it is escaped: "*123#"
            // becomes "*123%23".
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(R.id.call_icon, PendingIntent.getActivity(context, appWidgetId,
                    callIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactPhone.replace("#", "%23")));
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request codes are offset (id, id+100, id+1000) so the call, message and chat
            // PendingIntents of one widget do not replace each other under FLAG_UPDATE_CURRENT.
            views.setOnClickPendingIntent(R.id.message_icon, PendingIntent.getActivity(context, appWidgetId + 100,
                    messageIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            try {
                // Keeps only digits and "+": "+44 20 7946-0" becomes "+442079460".
                String phoneNumber = contactPhone.replaceAll("[^0-9+]", "");

                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager pm = context.getPackageManager();
                boolean isWhatsAppInstalled = true;
                // A lookup failure is the only signal used for "not installed"; in that case the
                // button opens the store listing instead of a chat.
                try {
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    isWhatsAppInstalled = false;
                    Log.d(TAG, "WhatsApp not installed");
                }

                if (isWhatsAppInstalled) {
                    whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + phoneNumber));
                } else {
                    whatsappIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
                }

                views.setOnClickPendingIntent(R.id.whatsapp_icon,
                        PendingIntent.getActivity(context, appWidgetId + 1000, whatsappIntent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } catch (Exception e) {
                Log.e(TAG, "Error setting up WhatsApp intent", e);
            }
        }

        // Update the widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Load photo if available
        if (photoUri != null) {
            // The photo is loaded off the calling thread, so a slow content URI does not delay
            // the update above.
            new Thread(new PhotoLoadTask(appWidgetId, 1, appWidgetManager, context, photoUri)).start();
        }
    }



    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent selectIntent = WidgetUtils.widgetIntent(appWidgetId, context, ContactSelectionActivity3R.class, "appWidgetId");
        // A per-id data URI makes each widget's intent distinct under Intent equality, so
        // PendingIntents for different widgets are not merged.
        selectIntent.setData(Uri.parse("contact3rselect://widget/" + appWidgetId));
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.widgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        // The contact picker intent rides inside the configure intent and is not launched directly
        // by this tap.
        configIntent.putExtra("single_tap_action", selectIntent);
        configIntent.putExtra("action_label", "Select Contact");
        return WidgetTapIntents.getActivity(
                context,
                WidgetHelpers.tapRequestCode("contact3rglass://widget/", appWidgetId, configIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000),
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }




    /**
     * Returns a bitmap of exactly targetWidth by targetHeight, or null when a stream cannot be
     * opened or any step throws.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri photoUri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size; the stream is consumed, so a second one is
            // opened for the real decode.
            options.inJustDecodeBounds = true;

            InputStream input = context.getContentResolver().openInputStream(photoUri);
            if (input == null) return null;

            BitmapFactory.decodeStream(input, null, options);
            input.close();

            int width = options.outWidth;
            int height = options.outHeight;
            int sampleSize = 1;

            int reqWidth = targetWidth * 2;
            int reqHeight = targetHeight * 2;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                // Example with a 100x100 target (so 200x200 required) and a 1600x1200 image:
                // halves are 800x600; sample 1 and 2 pass, at 4 the height 150 is under 200 so the
                // loop stops at 4, then it is halved to 2, decoding about 800x600.
                while ((halfHeight / sampleSize) >= reqHeight && (halfWidth / sampleSize) >= reqWidth) {
                    sampleSize *= 2;
                }
                if (sampleSize > 1) {
                    sampleSize /= 2;
                }
            }

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // ARGB_8888 keeps full color and alpha, and inMutable yields a bitmap that callers can
            // draw on.
            options.inMutable = true;

            input = context.getContentResolver().openInputStream(photoUri);
            if (input == null) return null;

            Bitmap sampledBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();

            if (sampledBitmap != null &&
                    (sampledBitmap.getWidth() != targetWidth || sampledBitmap.getHeight() != targetHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, targetWidth, targetHeight, true);
                // createScaledBitmap can return its input when no scaling is needed, so the source
                // is recycled only when a new bitmap was made.
                if (scaledBitmap != sampledBitmap) {
                    sampledBitmap.recycle();
                }
                return scaledBitmap;
            }

            return sampledBitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error decoding bitmap", e);
            return null;
        }
    }



    public static int darkenColor(int argb, int alpha) {
        // A color value of 0 is returned as-is
        if (argb == 0x00000000) {
            // Fully transparent black passes through untouched.
            return argb;
        }

        // For alpha values <= 60, return as-is
        if (alpha <= 60) {
            return argb;
        }

        // Extract ARGB components
        int a = Color.alpha(argb);
        int r = Color.red(argb);
        int g = Color.green(argb);
        int b = Color.blue(argb);

        // Darken red and green by 60%; blue is scaled by the same factor in the helper
        r = Math.round(r * 0.4f);
        g = Math.round(g * 0.4f);

        // Return the darkened color while preserving the original alpha
        return WidgetUtils.argbScaledBlue(b, 0.4f, a, r, g);
    }

    public static void updateAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ContactWidgetProvider3R.class);
        if (appWidgetIds != null) {
            for (int id : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int captureLeft = WidgetConfigureActivity.getSavedX(id, context);
                int captureTop = WidgetConfigureActivity.getSavedY(id, context);
                float captureWidth = WidgetConfigureActivity.getSavedWidth(id, context);
                float captureHeight = WidgetConfigureActivity.getSavedHeight(id, context);
                Context appContext = context.getApplicationContext();
                // A saved capture rectangle is usable only with a non-negative origin and a
                // positive width and height; otherwise the plain hint layout is used.
                if (captureLeft >= 0 && captureTop >= 0 && !(captureWidth <= 0.0f) && !(captureHeight <= 0.0f)) {
                    // Render the hint with a blurred background on a background thread
                    HandlerThread thread = new HandlerThread("Contact3RHintBlur-" + id);
                    thread.start();
                    new Handler(thread.getLooper()).post(new WidgetHintTask2(appContext, captureLeft, captureTop,
                            (int) captureWidth, (int) captureHeight, id, thread, 7));
                } else {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.contact_widget_provider3_r);
                    // Hides the contact controls and makes the hint text the tap target that opens
                    // the same configure flow as a normal widget tap.
                    views.setViewVisibility(R.id.widget_container, View.GONE);
                    views.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.contact_hint_text, createTapIntent(id, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, id, views);
                }
            }
        }
    }


}
