/*
 * Renders a home-screen contact widget from per-widget keys in "widget_prefs" (phone and photo
 * URI), a license flag in default preferences and shared BlurConfig styling. onUpdate and
 * onAppWidgetOptionsChanged both funnel into updateWidget, which picks a layout, styles it, sizes
 * the root view, wires the tap actions, pushes the views and only then starts a background photo
 * load. onDeleted removes the same per-widget keys and clears the shared bitmapCache.
 * decodeScaledBitmap downsamples a content image in two passes. showContactHints switches existing
 * widgets to a hint state, either through a blur task on its own thread or a plain hint layout.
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
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3;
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
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.PhotoLoadTask;
import unnamed.WidgetCache;

public class ContactWidgetProvider3 extends AppWidgetProvider {
    private static final String TAG = "ContactWidgetProvider3";
    /**
     * Capacity is a quarter of the maximum heap expressed in KiB; for example a 256 MiB heap gives
     * 262144 / 4 = 65536.
     */
    public static final WidgetCache bitmapCache =
            new WidgetCache((int)(Runtime.getRuntime().maxMemory() / 1024) / 4, 0);

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Called once per onUpdate batch, before any widget is rebuilt, with this provider and
        // ThemeCheckerService.
        ServiceHelper.startServiceIfNotStarted(
                context,
                ContactWidgetProvider3.class,
                ThemeCheckerService.class
        );
        for (int appWidgetId : appWidgetIds) {
            // Options are read fresh for each ID so the sizing in updateWidget uses that widget's
            // current bounds.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", TAG);
        // The views are rebuilt with the new bounds before the resize is scheduled, so the
        // scheduled work sees a widget already laid out at its new size.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId ,context);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        final RemoteViews views;

        prefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");
        String contactPhone = prefs.getString("contact_phone_" + appWidgetId, null);
        String contactPhotoUri = prefs.getString("contact_photo_" + appWidgetId, null);

        // The flag is keyed by this class name and defaults to false, so a missing entry shows the
        // unlicensed layout.
        boolean isLicensed = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ContactWidgetProvider3", false);

        if(!isLicensed){
            views = new RemoteViews(context.getPackageName(),
                    R.layout.material_you_for_2);
            // In this branch the only action added here is the recovery intent; the styling,
            // opacity and background steps below are skipped.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));

        } else {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.contact_widget_provider3);

            // Load background image
            Bitmap backgroundBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // A null blur bitmap leaves background_image as the layout defines it, and the tint
            // step is skipped too.
            if (backgroundBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int darkLight = cfg.getDarkLightColor();
                if (darkLight != 0) {
                    // copy(..., true) yields a mutable bitmap, so the overlay is drawn onto the
                    // copy rather than onto the bitmap returned by the helper.
                    backgroundBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(backgroundBitmap);
                    Paint darkLightPaint = WidgetHelpers.colorPaint(darkLight);
                    // SRC_ATOP paints only where the bitmap already has pixels, so transparent
                    // corners stay transparent under the dark/light wash.
                    darkLightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(darkLightPaint);
                }
                views.setImageViewBitmap(R.id.background_image, backgroundBitmap);
                int tint = cfg.getTintColor();
                // A tint of 0 (fully transparent) means no filter; any other value is applied as
                // the ImageView color filter.
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }

            // Resets the state that showContactHints may have set, hiding the hint text and
            // showing the normal container again.
            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            BlurConfig cfg = BlurConfig.load(context);
            int iconTint = cfg.getIconTintColor();
            views.setInt(R.id.avatar_profile_bg, "setColorFilter", iconTint);
            // The avatar glyph and whatsapp_ir get the darkened variant, so they stand out against
            // the plain-tinted backgrounds and icons.
            views.setInt(R.id.avatar_image, "setColorFilter", darkenColor(iconTint, cfg.iconTintAlpha));
            views.setInt(R.id.message_icon, "setColorFilter", iconTint);
            views.setInt(R.id.call_icon, "setColorFilter", iconTint);
            views.setInt(R.id.whatsapp_ir, "setColorFilter", darkenColor(iconTint, cfg.iconTintAlpha));
            views.setInt(R.id.message_icon2, "setColorFilter", iconTint);
            views.setInt(R.id.call_icon2, "setColorFilter", iconTint);
            views.setInt(R.id.whatsapp, "setColorFilter", iconTint);

            int rawOpacity = prefs.getInt("contact_opacity_" + appWidgetId, 100);
            // An unset value defaults to 100; anything below 50 is raised to 50, so the avatar can
            // never fade past that floor.
            if (rawOpacity < 50) rawOpacity = 50;
            int opacity = WidgetHelpers.scaleToRange(rawOpacity, 100.0f, 255.0f);

            views.setInt(R.id.avatar_profile_bg, "setImageAlpha", opacity);
            views.setInt(R.id.avatar_image, "setImageAlpha", opacity);

        }
        // Default avatar icon
        views.setImageViewResource(R.id.avatar_profile_bg, R.drawable.ct_profile_bg);
        // The generic profile background shows only while no photo URI is stored; with a photo it
        // is hidden and the placeholder avatar stays until the photo task runs.
        views.setViewVisibility(R.id.avatar_profile_bg,
                contactPhotoUri != null ? View.GONE : View.VISIBLE);
        views.setImageViewResource(R.id.avatar_image, R.drawable.ct_profile4);

        // Layout sizing
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Read thresholds from SharedPreferences with defaults
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int heightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

            // Short widgets are sized by width capped at the scaling limit, otherwise by the
            // smaller side. With thresholds 145/200, a 180x110 widget gives min(180,200)=180, and
            // a 250x160 widget gives min(250,160)=160.
            float size = (minHeight < heightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Width and height get the same value, so the root view is always square in dp.
            views.setViewLayoutHeight(R.id.root_view, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_view, size, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            WidgetHelpers.logWithId(appWidgetId, "Options is null for ID: ", TAG);
        }

        // Avatar tap opens contact selection
        Intent selectContactIntent = WidgetUtils.widgetIntent(appWidgetId, context, ContactSelectionActivity3.class, "appWidgetId");
        // The request code comes from prepareRequestCode, given this intent's scheme prefix, flags
        // and the 2000 offset. The configure tap below uses a different prefix and 500000.
        PendingIntent selectPendingIntent = PendingIntent.getActivity(
                context,
                WidgetHelpers.prepareRequestCode("contact3select://widget/", appWidgetId, selectContactIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 2000),
                selectContactIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Both the avatar and its background start contact selection through the same
        // PendingIntent.
        views.setOnClickPendingIntent(R.id.avatar_image, selectPendingIntent);
        views.setOnClickPendingIntent(R.id.avatar_image_bg, selectPendingIntent);

        // Widget background tap -> configure activity
        Intent selectIntent2 = WidgetUtils.widgetIntent(appWidgetId, context, ContactSelectionActivity3.class, "appWidgetId");
        // The selection intent is not launched directly; it travels as the "single_tap_action"
        // extra inside the configure intent, with its own data URI and flags.
        selectIntent2.setData(Uri.parse("contact3select://widget/" + appWidgetId));
        selectIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntent = WidgetUtils.widgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", selectIntent2);
        configureIntent.putExtra("action_label", "Select Contact");
        // Built exactly like createConfigurePendingIntent, with the same prefix, offset and flags;
        // the two must stay in step.
        PendingIntent tapPendingIntent = WidgetTapIntents.getActivity(
                context,
                WidgetHelpers.prepareRequestCode("contact3glass://widget/", appWidgetId, configureIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000),
                configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        views.setOnClickPendingIntent(R.id.root_view, tapPendingIntent);

        // Action buttons if contact selected
        if (contactPhone != null) {
            // '#' is encoded because Uri.parse treats it as the start of a fragment; for example
            // "*100#" becomes "tel:*100%23" and keeps the whole code.
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone.replace("#", "%23")));
            call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Call, SMS and WhatsApp use request codes appWidgetId, +100 and +1000, so
            // FLAG_UPDATE_CURRENT on one never rewrites another button's intent within the same
            // widget.
            views.setOnClickPendingIntent(
                    R.id.call_icon,
                    PendingIntent.getActivity(context, appWidgetId, call, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
            );

            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactPhone.replace("#", "%23")));
            sms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(
                    R.id.message_icon,
                    PendingIntent.getActivity(context, appWidgetId + 100, sms, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
            );

            try {
                // Keeps only digits and '+', for example "+1 (555) 123-4567" becomes
                // "+15551234567", the form the send URL expects.
                String cleanedPhone = contactPhone.replaceAll("[^0-9+]", "");
                Intent wa = new Intent(Intent.ACTION_VIEW);
                wa.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PackageManager pm = context.getPackageManager();
                boolean waInstalled = false;
                try {
                    // getPackageInfo throws NameNotFoundException when the package cannot be
                    // found, which leaves waInstalled false.
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    waInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "WhatsApp not installed");
                }
                if (waInstalled) {
                    wa.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + cleanedPhone));
                    views.setOnClickPendingIntent(
                            R.id.whatsapp_icon,
                            PendingIntent.getActivity(context, appWidgetId + 1000, wa, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    );
                } else {
                    // Without the app, the same button opens the store listing instead.
                    wa.setData(Uri.parse("market://details?id=com.whatsapp"));
                    views.setOnClickPendingIntent(
                            R.id.whatsapp_icon,
                            PendingIntent.getActivity(context, appWidgetId + 1000, wa, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    );
                }
            } catch (Exception e) {
                // Any failure while building the intent is logged, and whatsapp_icon is left with
                // no click action.
                Log.e(TAG, "Error setting up WhatsApp intent", e);
            }
        }

        // The views are pushed before the photo thread starts, so the placeholder avatar and all
        // tap actions are live while the photo is still loading.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Load the contact photo on a background thread
        if (contactPhotoUri != null) {
            new Thread(new PhotoLoadTask(
                    appWidgetId,
                    0,
                    appWidgetManager,
                    context,
                    contactPhotoUri
            )).start();
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor prefsEditor = WidgetHelpers.editPrefs(context, appWidgetIds, "widget_prefs", 0);
        // All six per-widget keys, including grayscale and contact_id which updateWidget does not
        // read, are removed, then written in one asynchronous apply.
        for (int appWidgetId : appWidgetIds) {
            prefsEditor.remove("contact_name_" + appWidgetId);
            prefsEditor.remove("contact_phone_" + appWidgetId);
            prefsEditor.remove("contact_photo_" + appWidgetId);
            prefsEditor.remove("contact_id_" + appWidgetId);
            prefsEditor.remove("contact_grayscale_" + appWidgetId);
            prefsEditor.remove("contact_opacity_" + appWidgetId);
        }
        prefsEditor.apply();
        // Clears the whole shared cache, including entries for widgets that still exist; those are
        // reloaded on their next update.
        bitmapCache.evictAll();
    }

    public static int darkenColor(int color, int iconTintAlpha) {
        // A zero color, or an icon tint alpha of 60 or less, is returned unchanged. Otherwise red
        // and green are scaled by 0.4 (for example red 200 becomes 80), and blue is passed to
        // composeScaledColor with the same factor while alpha is kept.
        if (color == 0 || iconTintAlpha <= 60) {
            return color;
        }
        int alpha = Color.alpha(color);
        int r = Math.round(Color.red(color) * 0.4f);
        int g = Math.round(Color.green(color) * 0.4f);
        return WidgetUtils.composeScaledColor(Color.blue(color), 0.4f, alpha, r, g);
    }

    public static Bitmap decodeScaledBitmap(Context context, Uri imageUri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image dimensions; the stream is consumed by it, which is
            // why a second stream is opened later.
            options.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            if (inputStream == null) return null;
            try {
                BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }
            // Sampling targets twice the requested size so the final createScaledBitmap has more
            // pixels to work from.
            int targetWidth = width * 2;
            int targetHeight = height * 2;
            int sampleSize = 1;
            if (options.outHeight > targetHeight || options.outWidth > targetWidth) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;
                // For a 4000x3000 image at 300x300, the target is 600x600 and the halves are
                // 2000x1500. sampleSize grows 1→2→4 and stops when 1500/4=375 < 600; the step
                // after the loop halves it to 2, decoding at 2000x1500.
                while ((halfHeight / sampleSize) >= targetHeight && (halfWidth / sampleSize) >= targetWidth) {
                    sampleSize *= 2;
                }
                if (sampleSize > 1) sampleSize /= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            // A second stream is opened because the first was consumed and closed by the bounds
            // pass.
            inputStream = context.getContentResolver().openInputStream(imageUri);
            if (inputStream == null) return null;
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }
            // Any size mismatch is scaled to exactly width x height, so an image with a different
            // aspect ratio is stretched.
            if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // createScaledBitmap can return the same object when no scaling is needed, so the
                // source is recycled only when a new bitmap was made.
                if (bitmap != scaledBitmap) bitmap.recycle();
                return scaledBitmap;
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error decoding bitmap", e);
            return null;
        }
    }

    // Tap intent that opens the configure screen with contact selection as its single-tap action
    public static PendingIntent createConfigurePendingIntent(int appWidgetId, Context context) {
        // The intents, extras and request-code inputs mirror the background tap in updateWidget,
        // so the hint and the normal widget open the configure screen the same way.
        Intent selectIntent = WidgetUtils.widgetIntent(appWidgetId, context, ContactSelectionActivity3.class, "appWidgetId");
        selectIntent.setData(Uri.parse("contact3select://widget/" + appWidgetId));
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntent = WidgetUtils.widgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", selectIntent);
        configureIntent.putExtra("action_label", "Select Contact");
        return WidgetTapIntents.getActivity(
                context,
                WidgetHelpers.prepareRequestCode("contact3glass://widget/", appWidgetId, configureIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000),
                configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    public static void showContactHints(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ContactWidgetProvider3.class);
        // A null ID array is skipped rather than treated as an error.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // The blur hint is drawn only when a saved position is non-negative and a saved
                // size is positive; otherwise the plain hint fallback below is used.
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0.0f) && !(savedHeight <= 0.0f)) {
                    // Render the blurred hint on a dedicated background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("Contact3HintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask2(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, appWidgetId, thread, 6));
                } else {
                    // A fresh RemoteViews with only these changes hides the container, shows the
                    // hint text and makes it open the configure screen.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(),
                            R.layout.contact_widget_provider3);
                    views.setViewVisibility(R.id.widget_container, View.GONE);
                    views.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.contact_hint_text, createConfigurePendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }
}
