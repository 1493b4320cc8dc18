/*
 * Renders a home-screen contact widget showing a name, an avatar and call, message and chat
 * buttons, built from per-widget entries in the "widget_prefs" preferences. updateWidget is the
 * central path: onUpdate and onAppWidgetOptionsChanged both pass it the widget's options bundle,
 * and it publishes RemoteViews before handing any stored photo to a background PhotoLoadTask.
 * refreshWidgets takes a separate route per widget: it posts a hint-rendering task on a new
 * HandlerThread when a saved position and size exist, and otherwise shows a tap-to-select hint
 * wired through createTapIntent. The static bitmapCache is shared by every widget of this
 * provider, and onDeleted clears it after removing each deleted widget's preference keys.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorML;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;

import unnamed.WidgetCache;
import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.PhotoLoadTask;

public class ContactWidgetProvider4R extends AppWidgetProvider {
    private static final String TAG = "ContactWidgetProvider4R";
    /**
     * Sized as a quarter of the VM heap limit in kilobytes; for example a 268435456-byte limit
     * gives 262144 / 4 = 65536. Because the field is static, all widgets share one cache.
     */
    public static final WidgetCache bitmapCache = new WidgetCache(
            (int) (Runtime.getRuntime().maxMemory() / 1024) / 4, 3);

    /**
     * Walks every widget id of this provider and does nothing when getWidgetIds returns null.
     */
    public static void refreshWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context), context, ContactWidgetProvider4R.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                int wx = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int wy = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float widgetW = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float widgetH = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

                Context appContext = context.getApplicationContext();
                // Saved geometry counts only when both coordinates are zero or more and both sizes
                // are positive, so a widget with a saved x of -1 falls through to the plain hint
                // layout.
                if (wx >= 0 && wy >= 0 && widgetW > 0 && widgetH > 0) {
                    // Each widget gets its own looper thread, named after its id, so the blur work
                    // runs off the calling thread; the thread is passed into the task along with
                    // the sizes truncated to int.
                    HandlerThread thread = new HandlerThread(StringFormatter.prefixed("Contact4RHintBlur-", appWidgetId));
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.post(new WidgetHintTask2(appContext, wx, wy, (int) widgetW, (int) widgetH,
                            appWidgetId, thread, 9));
                } else {
                    // Fallback hint: the contact content is hidden, only the hint text shows, and
                    // tapping it opens the same configure-then-select flow that updateWidget
                    // attaches.
                    RemoteViews hintViews = new RemoteViews(appContext.getPackageName(),
                            com.renroza.liquidglass.widgets.R.layout.contact_widget_provider4_r);
                    hintViews.setViewVisibility(com.renroza.liquidglass.widgets.R.id.widget_container, View.GONE);
                    hintViews.setViewVisibility(com.renroza.liquidglass.widgets.R.id.contact_hint_text, View.VISIBLE);
                    hintViews.setOnClickPendingIntent(com.renroza.liquidglass.widgets.R.id.contact_hint_text,
                            createTapIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, hintViews);
                }
            }
        }
    }


    /**
     * Builds and publishes the full RemoteViews for one widget. A null options bundle is accepted,
     * but then the name bitmap is not drawn and only a debug line is logged.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences contactPrefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = WidgetUtils.getPrefString("contact_name_", appWidgetId, contactPrefs, "Tap to select a contact");
        // A null phone disables the call, message and chat buttons below, and a null photo URI
        // keeps the placeholder avatar and skips the photo thread.
        String contactPhone = WidgetUtils.getPrefString("contact_phone_", appWidgetId, contactPrefs, null);
        String contactPhotoUri = WidgetUtils.getPrefString("contact_photo_", appWidgetId, contactPrefs, null);

        // Apply opacity setting (minimum 50%)
        int opacity = WidgetHelpers.getIndexedInt("contact_opacity_", appWidgetId, contactPrefs, 100);
        // Only a lower bound is applied: a stored 20 becomes 50, while 100 stays 100.
        opacity = Math.max(opacity, 50); // Ensure minimum 50% opacity

        // License flag key for this provider
        String widgetProviderName = "ContactWidgetProvider4R";
        RemoteViews views;
        // The licence flag lives in the default shared preferences under the provider name. When
        // it is absent or false, the unlicensed layout is used, and only its avatar, height and
        // click setup below still runs.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(widgetProviderName, false)) {
            // Show "unlicensed" layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            // Show normal layout
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider4_r);

            // Use saved blurred wallpaper as background (with tint)
            Bitmap blurredBg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a saved blurred wallpaper, the background keeps whatever the layout defines.
            if (blurredBg != null) {
                // Dark / light tone overlay
                BlurConfig cfg = BlurConfig.load(context);
                int toneColor = cfg.getDarkLightColor();
                // A tone color of 0 means no overlay is painted.
                if (toneColor != 0) {
                    // Paint the tone color over the wallpaper's opaque pixels
                    blurredBg = blurredBg.copy(blurredBg.getConfig(), true);
                    Canvas tc = new Canvas(blurredBg);
                    Paint tp = WidgetHelpers.createColorPaint(toneColor);
                    // SRC_ATOP paints only where the wallpaper already has alpha, so transparent
                    // corners stay transparent and the tone's own alpha sets its strength.
                    tp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    tc.drawPaint(tp);
                }
                views.setImageViewBitmap(R.id.background_image, blurredBg);

                int bgColor = cfg.getTintColor();
                // The tint is applied as an ImageView color filter rather than baked into the
                // bitmap, and 0 skips it.
                if (bgColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", bgColor);
                }
            }

            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);
            // Load icon tint from config
            BlurConfig bcfg = BlurConfig.load(context);
            int iconTintColor = bcfg.getIconTintColor();

            // Apply the same tint color to all icons/text elements
            views.setInt(R.id.call_icon, "setColorFilter", iconTintColor);
            views.setInt(R.id.message_icon, "setColorFilter", iconTintColor);
            views.setInt(R.id.name_textview, "setColorFilter", iconTintColor);

            // Apply tint to both avatar views
            views.setInt(R.id.avatar_profile_bg, "setColorFilter", iconTintColor);

            // Darken the avatar tint to 40% of its color channels when the icon tint
            // is set and its alpha is above 60.
            int avatarTint = iconTintColor;
            int iconTintAlpha = bcfg.iconTintAlpha;
            // The check uses the config's iconTintAlpha field, not the alpha of the color itself.
            // For example, a tint with red 200 and green 100 gives tR = 80 and tG = 40, with alpha
            // kept as is; blue and the same 0.4 factor go to blendTintChannels, which builds the
            // final color.
            if (iconTintColor != 0 && iconTintAlpha > 60) {
                int tA = Color.alpha(iconTintColor);
                int tR = Math.round(Color.red(iconTintColor) * 0.4f);
                int tG = Math.round(Color.green(iconTintColor) * 0.4f);
                avatarTint = WidgetUtils.blendTintChannels(Color.blue(iconTintColor), 0.4f, tA, tR, tG);
            }
            views.setInt(R.id.avatar_image, "setColorFilter", avatarTint);
            views.setInt(R.id.call_icon2, "setColorFilter", iconTintColor);
            views.setInt(R.id.message_icon2, "setColorFilter", iconTintColor);
            // Apply opacity to avatar
            views.setInt(R.id.avatar_profile_bg, "setImageAlpha", WidgetHelpers.roundScaled(opacity, 100.0f, 255.0f));
            views.setInt(R.id.avatar_image, "setImageAlpha", WidgetHelpers.roundScaled(opacity, 100.0f, 255.0f));
        }

        // Set profile image views (same for both layouts)
        views.setImageViewResource(R.id.avatar_profile_bg, R.drawable.ct_profile_bg);
        // The placeholder background shows only while there is no stored photo URI; when a URI
        // exists, PhotoLoadTask supplies the image later.
        views.setViewVisibility(R.id.avatar_profile_bg,contactPhotoUri == null ? View.VISIBLE : View.GONE);
        views.setImageViewResource(R.id.avatar_image, R.drawable.ct_profile5);

        // Apply responsive height based on cell span
        int providerScale = ResponsiveHeights.heightDp(context, appWidgetId, ContactWidgetProvider4R.class.getName());
        // A positive value is a height in dp for this cell span. Otherwise the root fills its
        // parent, and the pixel unit is irrelevant because MATCH_PARENT is a flag value.
        if (providerScale > 0) {
            views.setViewLayoutHeight(R.id.root_view, providerScale, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.root_view, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }


        // Handle options (nullable)
        if (options != null) {
            // Get the actual widget dimensions from options
            int widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // Both are launcher-reported minimum sizes in dp, and getInt yields 0 when a key is
            // missing.
            int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = appPrefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = appPrefs.getInt("widget_max_width_for_scaling", 200);
            // Size the text proportionally to the widget size
            int effectiveWidth = widgetHeight < minHeightThreshold ? Math.min(widgetWidth, maxWidthForScaling) : Math.min(widgetWidth, widgetHeight);
            int baseWidth = effectiveWidth;

            // Cap the width by the responsive height
            if (providerScale > 0) {
                // For example, 200 capped by a responsive height of 120 becomes 120, so scale
                // below is 0.6.
                effectiveWidth = Math.min(effectiveWidth, providerScale);
            }
            // The scale is never above 1, and it falls back to 1 when the base is 0 so there is no
            // division by zero.
            float scale = baseWidth > 0 ? Math.min(1.0f, (float) effectiveWidth / baseWidth) : 1.0f;
            // Update the text view dynamically with font size scaled to the width
            Bitmap textBitmap = TextBitmapCreatorML.createTextBitmap(
                    context,
                    contactName.length() > 13 ? contactName.substring(0, 13) + ".." : contactName,
                    effectiveWidth * 0.08f,
                    64,
                    Gravity.CENTER,
                    false,
                    0.01f,
                    7,
                    1
            );

            // Trimming runs only when the scale is strictly between 0 and 1, which happens only
            // when the responsive height shrank the width.
            if (textBitmap != null && !(scale >= 1.0f) && !(scale <= 0.0f)) {
                int width = textBitmap.getWidth();
                int height = textBitmap.getHeight();

                // At least three rows are required, so a trim can still leave a row.
                if (width > 0 && height > 2) {

                    int top = 0;
                    int bottom = 0;
                    try {
                        // Find top transparent rows
                        {
                            int w = textBitmap.getWidth();
                            int h = textBitmap.getHeight();
                            // An opaque bitmap cannot have transparent rows, so the counts stay 0.
                            // Rows are read one at a time into a buffer that is one row wide.
                            if (w > 0 && h > 0 && textBitmap.hasAlpha()) {
                                int[] pixels = new int[w];
                                outer:
                                for (int y = 0; y < h; y++) {
                                    textBitmap.getPixels(pixels, 0, w, 0, y, w, 1);
                                    for (int x = 0; x < w; x++) {
                                        if ((pixels[x] >>> 24) != 0) break outer;
                                    }
                                    top++;
                                }
                                // A fully transparent bitmap counts every row, so top is reset to
                                // 0 and no trim happens.
                                if (top >= h) top = 0;
                            }
                        }


                        // Find bottom transparent rows (mirror loop from bottom)
                        {
                            int w = textBitmap.getWidth();
                            int h = textBitmap.getHeight();
                            if (w > 0 && h > 0 && textBitmap.hasAlpha()) {
                                int[] pixels = new int[w];
                                outer:
                                for (int i = 0; i < h - top - 1; i++) { // skip top rows
                                    int y = h - 1 - i;
                                    textBitmap.getPixels(pixels, 0, w, 0, y, w, 1);
                                    for (int x = 0; x < w; x++) {
                                        if ((pixels[x] >>> 24) != 0) break outer;
                                    }
                                    bottom++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // No trimming if the pixels cannot be read
                        top = 0;
                        bottom = 0;
                    }

                    // The same amount is removed from both edges so the text stays vertically
                    // centred; top 6 and bottom 9 give 6.
                    int symmetrical = Math.min(top, bottom);

                    if (symmetrical > 0) {

                        // Scale the buffer inversely to font size:
                        // smaller font -> larger buffer
                        int buffer = WidgetHelper.roundScaledDifference(1.0f, scale, symmetrical);


                        if (buffer > 0) {
                            // For example, a height of 40 with a buffer of 3 leaves 34 rows. A
                            // result below 1 skips the crop.
                            int newHeight = height - (buffer * 2);
                            if (newHeight >= 1) {
                                try {
                                    Bitmap cropped = Bitmap.createBitmap(textBitmap, 0, buffer, width, newHeight);
                                    // The crop keeps the source density, so it is scaled the same
                                    // way as the uncropped text when shown.
                                    cropped.setDensity(textBitmap.getDensity());
                                    textBitmap = cropped;

                                } catch (Exception e) {
                                    // Keep the uncropped bitmap
                                }
                            }
                        }
                    }
                }
            }




            // A null bitmap from the text creator is passed through unchanged.
            views.setImageViewBitmap(R.id.name_textview, textBitmap);
        } else {
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", TAG);
        }

        // Setup click actions based on layout
        Intent appIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ContactSelectionActivity4R.class, "appWidgetId");
        // Intents are compared including their data, so a per-widget URI keeps each widget's
        // intent distinct. The configure activity receives this select intent as its
        // single_tap_action extra.
        appIntent.setData(Uri.parse("contact4rselect://widget/" + appWidgetId));
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", appIntent);
        configIntent.putExtra("action_label", "Select Contact");

        int requestCode = appWidgetId;
        String uriString = "contact4rglass://widget/";
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a tap
        // always carries the current select intent and label.
        PendingIntent resultPending = WidgetTapIntents.getActivity(context,
                WidgetHelpers.setIntentDataAndFlags(uriString, appWidgetId, configIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, requestCode, 500000),
                configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Set click intents for all layouts
        views.setOnClickPendingIntent(R.id.root_view, resultPending);
        views.setOnClickPendingIntent(R.id.avatar_image_bg, resultPending);
        views.setOnClickPendingIntent(R.id.name_textview, resultPending);

        // Call button intent
        if (contactPhone != null) {
            // Uri.parse treats '#' as the start of a fragment, so it is escaped as %23 to stay
            // part of the dialled number; the same applies to the SMS URI.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request codes use offsets of the widget id (+0 for call, +100 for message, +1000 for
            // chat) so each button gets its own PendingIntent.
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId, callIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.call_icon, callPendingIntent);

            // Message button intent
            Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactPhone.replace("#", "%23")));
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent messagePendingIntent = PendingIntent.getActivity(context, appWidgetId + 100, messageIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.message_icon, messagePendingIntent);

            // WhatsApp button intent
            try {
                // Keeps only digits and '+', so "+1 (555) 010-9999" becomes "+15550109999".
                String cleanNumber = contactPhone.replaceAll("[^0-9+]", "");
                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PackageManager pm = context.getPackageManager();
                boolean whatsappInstalled = true;
                try {
                    // getPackageInfo throws NameNotFoundException when the app is missing, and the
                    // button then opens its store listing instead of a chat.
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    whatsappInstalled = false;
                    Log.d(TAG, "WhatsApp not installed");
                }

                if (whatsappInstalled) {
                    whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + cleanNumber));
                } else {
                    whatsappIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
                }

                PendingIntent whatsappPendingIntent = PendingIntent.getActivity(context, appWidgetId + 1000, whatsappIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.whatsapp_icon, whatsappPendingIntent);
            } catch (Exception e) {
                // Any other failure is logged and leaves the chat button without a click action,
                // while the rest of the widget still updates.
                Log.e(TAG, "Error setting up WhatsApp intent", e);
            }
        }

        // Views are published before the photo loads so the widget appears at once; PhotoLoadTask
        // then updates the avatar on its own thread.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

        // Load profile photo if available
        if (contactPhotoUri != null) {
            Thread t = new Thread(new PhotoLoadTask(appWidgetId, 3, appWidgetManager, context, contactPhotoUri));
            t.start();
        }
    }

    /**
     * Builds the same configure-then-select PendingIntent as updateWidget, with the same data URI,
     * request code and flags, for the hint layout used by refreshWidgets.
     */
    public static PendingIntent createTapIntent(int widgetId, Context context) {
        // Create intent for immediate contact selection
        Intent directSelectIntent = WidgetUtils.createWidgetIntent(widgetId, context, ContactSelectionActivity4R.class, "appWidgetId");
        directSelectIntent.setData(Uri.parse("contact4rselect://widget/" + widgetId));
        directSelectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create intent for configuration with direct action
        Intent configIntent = WidgetUtils.createWidgetIntent(widgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", directSelectIntent);
        configIntent.putExtra("action_label", "Select Contact");

        int requestCode = widgetId;
        String uriString = "contact4rglass://widget/";

        return WidgetTapIntents.getActivity(context,
                WidgetHelpers.setIntentDataAndFlags(uriString, widgetId, configIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, requestCode, 500000),
                configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the stream twice, once to read only the bounds and once to decode, because the first
     * decode consumes the stream. It returns null when a stream cannot be opened or any exception
     * is thrown, and the exception is logged.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) return null;

            try {
                BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }

            // Sampling aims for at least twice the requested size, so the final exact scale starts
            // from more detail.
            int targetWidth = reqWidth * 2;
            int targetHeight = reqHeight * 2;
            // Calculate inSampleSize
            int inSampleSize = 1;
            if (options.outHeight > targetHeight || options.outWidth > targetWidth) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width
                while ((halfHeight / inSampleSize) >= targetHeight && (halfWidth / inSampleSize) >= targetWidth) {
                    inSampleSize *= 2;
                }

                // Step back one power of 2
                if (inSampleSize > 1) {
                    // For example, a 4000 by 3000 image with a 200 by 150 request gives targets
                    // 400 by 300 and halves 2000 by 1500. The loop then goes 1, 2, 4, 8 and stops
                    // when 2000 / 8 = 250 is below 400, so stepping back gives 4 and a decode of
                    // 1000 by 750.
                    inSampleSize = inSampleSize / 2;
                }
            }

            // Decode bitmap with inSampleSize set
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true; // decode as a mutable bitmap

            // Decode final bitmap
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) return null;

            Bitmap sampledBitmap;
            try {
                sampledBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                inputStream.close();
            }

            // The result always ends at exactly the requested size. The intermediate bitmap is
            // recycled only when createScaledBitmap returned a different object, so the returned
            // bitmap is never recycled.
            if (sampledBitmap != null && (sampledBitmap.getWidth() != reqWidth || sampledBitmap.getHeight() != reqHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, reqWidth, reqHeight, true);
                if (sampledBitmap != scaledBitmap) {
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

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running before the widgets are rebuilt.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider4R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Each widget is passed its current options so the name bitmap is sized on every
            // update.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The widget is rebuilt at once with the new options, and a follow-up resize is then
        // scheduled through WidgetConfigureActivity.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", TAG);

        // Update the widget immediately
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Schedule a resize after options change
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The helper returns an editor on "widget_prefs", and every removal below goes through it.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "widget_prefs", Context.MODE_PRIVATE);

        // There is no increment clause, so the loop moves forward only through the index that
        // removeKeysAndAdvance returns.
        for (int index = 0; index < appWidgetIds.length; ) {
            int appWidgetId = appWidgetIds[index];
            // Remove all preferences related to this widget
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
            editor.remove("contact_photo_" + appWidgetId);
            editor.remove("contact_id_" + appWidgetId);
            // Removes the grayscale and opacity keys and returns the next index
            index = WidgetHelper.removeKeysAndAdvance("contact_grayscale_", appWidgetId, editor, "contact_opacity_", appWidgetId, index, 1);
        }

        // apply writes all the removals together in the background, and the cache is then cleared
        // for every remaining widget as well.
        editor.apply();
        // Clear the bitmap cache when widgets are deleted
        bitmapCache.evictAll();
    }
}
