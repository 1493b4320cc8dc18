/*
 * Renders a home-screen contact card widget: a glass-style layout with a blurred wallpaper
 * background, tinted icons, size-scaled views and tap targets for picking a contact, dialing and
 * messaging, or an alternate layout when a global flag is off. onUpdate and
 * onAppWidgetOptionsChanged both funnel into updateAppWidget. It reads per-widget contact data
 * from "widget_prefs" under keys ending in the widget id, and global sizing settings from the
 * default preferences. It pushes the RemoteViews first and then starts a background photo load.
 * refreshHintWidgets redraws every instance from its saved on-screen position, and onDeleted drops
 * the per-id keys and empties the shared bitmap cache.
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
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

public class ContactWidgetProvider5 extends AppWidgetProvider {

    private static final String            TAG = "ContactWidgetProvider5";
    /**
     * Static, so every instance of this provider shares one cache. The first argument is a quarter
     * of the maximum heap in kilobytes: a 256 MB heap gives 262144 KB, and a quarter of that is
     * 65536.
     */
    public static final WidgetCache bitmapCache = new WidgetCache(
            (int) (Runtime.getRuntime().maxMemory() / 1024) / 4,
            4
    );

    /**
     * Returns at once when no widget ids are found. Each id is handled on its own, so one widget
     * without saved geometry still gets the fallback hint while the others get the blurred task.
     */
    public static void refreshHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ContactWidgetProvider5.class);
        if (appWidgetIds == null) return;
        for (int id : appWidgetIds) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int left = WidgetConfigureActivity.getSavedX(id, context);
            int top = WidgetConfigureActivity.getSavedY(id, context);
            float right = WidgetConfigureActivity.getSavedWidth(id, context);
            float bottom = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // A saved position and size count as usable only when X and Y are zero or more and
            // both dimensions are positive. A negative saved X, for example, skips the background
            // task and pushes the plain hint layout instead.
            if (left >= 0 && top >= 0 && right > 0 && bottom > 0) {
                HandlerThread t = new HandlerThread(StringFormatter.concat("Contact5HintBlur-", id));
                t.start();
                // Each widget gets its own HandlerThread, and the thread is handed to the task.
                // Width and height are truncated to int here, so 180.7 becomes 180.
                new Handler(t.getLooper()).post(new WidgetHintTask2(appCtx, left, top, (int) right, (int) bottom, id, t, 10));
            } else {
                // The fallback hides the contact card and shows only the hint text, whose tap
                // starts the same select-contact flow as a normal widget.
                RemoteViews hint = new RemoteViews(appCtx.getPackageName(), R.layout.contact_widget_provider5);
                hint.setViewVisibility(R.id.widget_container, View.GONE);
                hint.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                hint.setOnClickPendingIntent(R.id.contact_hint_text, buildSelectContactIntent(id, appCtx));
                WidgetCaptureUpdates.update(mgr, id, hint);
            }
        }
    }

    /**
     * Wraps a pick intent for ContactSelectionActivity5 inside a WidgetConfigureActivity intent,
     * passed as the "single_tap_action" extra. The per-widget data URI matters because Intent
     * equality includes data, so without it the PendingIntents of different widgets would be
     * merged. updateAppWidget builds the same pair inline, so changes here need to be mirrored
     * there.
     */
    public static PendingIntent buildSelectContactIntent(int appWidgetId, Context context) {
        Intent pickIntent = WidgetUtils.newIntentWithWidgetId(appWidgetId, context, ContactSelectionActivity5.class, "appWidgetId");
        pickIntent.setData(android.net.Uri.parse("contact5select://widget/" + appWidgetId));
        pickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configIntent = WidgetUtils.newIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", pickIntent);
        configIntent.putExtra("action_label", "Select Contact");
        return WidgetTapIntents.getActivity(context, WidgetHelpers.applyUriAndFlags("contact5glass://widget/", appWidgetId, configIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000), configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is requested before drawing, and each widget is then drawn with its
        // current options bundle so sizing can be applied.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider5.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logWithId(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", TAG);
        // Redraws with the new options first, then asks the configure activity to schedule its
        // resize handling for this id.
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Removes all six per-widget contact keys in one editor and commits them with a single
        // asynchronous apply.
        SharedPreferences.Editor editor = WidgetHelpers.editPrefs(context,appWidgetIds,"widget_prefs",Context.MODE_PRIVATE);

        for (int appWidgetId : appWidgetIds) {
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
            editor.remove("contact_photo_" + appWidgetId);
            editor.remove("contact_id_" + appWidgetId);
            editor.remove("contact_grayscale_" + appWidgetId);
            editor.remove("contact_opacity_" + appWidgetId);
        }
        editor.apply();
        // Clears the whole shared cache, including bitmaps of widgets that remain, so those are
        // rebuilt on their next load.
        bitmapCache.evictAll();
    }

    /**
     * Can be called for any widget id, including one with no saved contact. In that case the name
     * falls back to the prompt text and the phone and photo are null, which leaves the call and
     * message icons without handlers and keeps the placeholder avatar.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = WidgetUtils.getPrefString("contact_name_", appWidgetId, prefs, "Tap to select a contact");
        String contactPhone = WidgetUtils.getPrefString("contact_phone_", appWidgetId, prefs, null);
        String contactPhotoUri = WidgetUtils.getPrefString("contact_photo_", appWidgetId, prefs, null);
        int backgroundOpacity = WidgetHelpers.getPrefInt("contact_opacity_", appWidgetId, prefs, 100);
        // Only a lower bound is applied. A stored 0 becomes 50, while values above 100 pass
        // through unchanged to scaleValue, whose result is used as image alpha on the avatar
        // views.
        if (backgroundOpacity < 50) backgroundOpacity = 50;
        int backgroundAlpha = WidgetHelpers.scaleValue(backgroundOpacity, 100.0f, 255.0f);

        SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = globalPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = globalPrefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        // When the global boolean stored under this class name is missing or false, the alternate
        // layout is used and tapping it opens the recovery intent. None of the blur or tint steps
        // below run in that case.
        if (!globalPrefs.getBoolean("ContactWidgetProvider5", false)){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider5);
            // If no blur bitmap is available, the background image keeps whatever the layout
            // defines.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int dark = cfg.getDarkLightColor();
                if (dark != 0) {
                    // Copies the bitmap into a mutable one before drawing, so the loaded bitmap
                    // itself is left untouched. SRC_ATOP paints the dark color only over pixels
                    // that already exist, so transparent regions stay transparent.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Paint darkPaint = WidgetHelpers.paintForColor(dark);
                    darkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    new Canvas(blurBitmap).drawPaint(darkPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                // The tint is applied as a view color filter rather than drawn into the bitmap, so
                // a zero tint simply leaves the filter unset.
                int tintColor = cfg.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            BlurConfig iconCfg = BlurConfig.load(context);
            // The name view can take a color filter because the name is drawn as a bitmap further
            // down, not as text.
            int iconColor = iconCfg.getIconTintColor();
            // call_icon, message_icon and avatar_image use the dimmed version; all others use full color
            views.setInt(R.id.call_icon, "setColorFilter", dimTintColor(iconColor, iconCfg.iconTintAlpha));
            views.setInt(R.id.message_icon, "setColorFilter", dimTintColor(iconColor, iconCfg.iconTintAlpha));
            views.setInt(R.id.name_textview, "setColorFilter", iconColor);
            views.setInt(R.id.avatar_profile_bg, "setColorFilter", iconColor);
            views.setInt(R.id.avatar_image, "setColorFilter", dimTintColor(iconColor, iconCfg.iconTintAlpha));
            views.setInt(R.id.call_icon2, "setColorFilter", iconColor);
            views.setInt(R.id.message_icon2, "setColorFilter", iconColor);
            views.setInt(R.id.ring_bg, "setColorFilter", iconColor);
            views.setInt(R.id.avatar_profile_bg, "setImageAlpha", backgroundAlpha);
            views.setInt(R.id.avatar_image, "setImageAlpha", backgroundAlpha);
        }
        // This runs for both layouts. The profile background is shown only when there is no photo
        // URI, and the avatar always starts with the placeholder drawable until the photo task
        // replaces it.
        views.setImageViewResource(R.id.avatar_profile_bg, R.drawable.ct_profile_bg);
        views.setViewVisibility(R.id.avatar_profile_bg, (contactPhotoUri == null) ? View.VISIBLE : View.GONE);
        views.setImageViewResource(R.id.avatar_image, R.drawable.ct_profile4);

        if (options != null) {
            int currentWidthDp = WidgetSize.width(options);
            int currentHeightDp = WidgetSize.height(options);
            float baseSize;
            // Short widgets are sized from width capped at the global maximum, and other widgets
            // from their smaller side. For example, a 250x120 dp widget with the default 145
            // threshold gives min(250, 200) = 200, while a 180x200 widget gives 180.
            baseSize = (currentHeightDp < minHeightThreshold) ? Math.min(currentWidthDp, maxWidthForScaling) : Math.min(currentWidthDp, currentHeightDp);
            views.setViewLayoutWidth(R.id.root_view, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.root_view, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            // All child sizes scale from baseSize. At 200 dp the avatar background is 63 dp, the
            // round buttons are 44 dp, the margins are 24 dp and the ring is 74 dp.
            float newBgSize = baseSize * 0.315f;
            float newClockSize = baseSize * 0.22f;
            float marginSize = baseSize * 0.12f;
            views.setViewLayoutWidth(R.id.avatar_image_bg, newBgSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.avatar_image_bg, newBgSize, TypedValue.COMPLEX_UNIT_DIP);
            float ringBackgroundSize = baseSize * 0.37f;
            views.setViewLayoutWidth(R.id.ring_bg, ringBackgroundSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ring_bg, ringBackgroundSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.avatar_image_bg, RemoteViews.MARGIN_TOP, baseSize*0.143f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.ring_bg2, RemoteViews.MARGIN_TOP, baseSize*0.115f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.call_icon_bg, newClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.call_icon_bg, newClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.call_icon2, newClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.call_icon2, newClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.call_icon_bg, RemoteViews.MARGIN_END, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.call_icon_bg, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.whatsapp_icon, newClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.whatsapp_icon, newClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.message_icon2, newClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.message_icon2, newClockSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.whatsapp_icon, RemoteViews.MARGIN_START, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.whatsapp_icon, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            String displayName = contactName;
            int nameMaxLen = 13;
            // Names longer than 13 characters keep their first 13 and gain "..", so a 17-character
            // name is shown as 15 characters.
            if (contactName.length() > nameMaxLen) {
                displayName = contactName.substring(0, nameMaxLen) + "..";
            }
            // The text size is 7% of baseSize, which is 14 at 200 dp. Inside this branch the name
            // bitmap is regenerated on every update.
            views.setImageViewBitmap(R.id.name_textview, TextBitmapCreator.createTextBitmap(context,displayName,  baseSize * 0.07f,64,Gravity.CENTER,false));
            views.setViewLayoutMargin(R.id.name_textview,RemoteViews.MARGIN_TOP, baseSize*0.155f, TypedValue.COMPLEX_UNIT_DIP);


        } else {
            // Without options, no size, margin or name bitmap is set, so those views keep their
            // layout defaults.
            WidgetHelpers.logWithId(appWidgetId, "Options is null for ID: ", TAG);
        }

        // Same two-level intent as buildSelectContactIntent. The pick activity is carried as an
        // extra of the configure activity, which is what actually opens on tap.
        Intent clickIntent = WidgetUtils.newIntentWithWidgetId(appWidgetId, context, ContactSelectionActivity5.class, "appWidgetId");
        clickIntent.setData(android.net.Uri.parse("contact5select://widget/" + appWidgetId));
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.newIntentWithWidgetId(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", clickIntent);
        configIntent.putExtra("action_label", "Select Contact");
        PendingIntent clickPendingIntent = WidgetTapIntents.getActivity(context, WidgetHelpers.applyUriAndFlags("contact5glass://widget/", appWidgetId, configIntent,Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000), configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The root, the avatar and the name all share one PendingIntent, so tapping any of them
        // leads to the same flow.
        views.setOnClickPendingIntent(R.id.root_view, clickPendingIntent);
        views.setOnClickPendingIntent(R.id.avatar_image_bg, clickPendingIntent);
        views.setOnClickPendingIntent(R.id.name_textview, clickPendingIntent);

        if (contactPhone != null) {
            // A "#" in a URI starts the fragment and would cut the number short, so it is encoded
            // first; "*123#" becomes "tel:*123%23". ACTION_DIAL only fills in the dialer and
            // places no call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + contactPhone.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.call_icon, callPendingIntent);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + contactPhone.replace("#", "%23")));
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is offset by 100 from the dial one. Together with the different
            // action and data, this keeps the call and SMS PendingIntents from replacing each
            // other.
            PendingIntent smsPendingIntent = PendingIntent.getActivity(context, appWidgetId + 100, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.message_icon, smsPendingIntent);
        }

        // Pushes the assembled views before any photo work starts.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        // Photo loading runs on its own thread after the views are pushed, so the update above
        // goes out with the placeholder.
        if (contactPhotoUri != null) new Thread(new PhotoLoadTask(appWidgetId, 4,appWidgetManager,context,contactPhotoUri)).start();
    }

    /**
     * Decodes in two passes over two separate streams: first only the bounds, to choose a
     * power-of-two sample size, then the real decode. Returns null if either stream cannot be
     * opened or any exception is thrown.
     */
    public static Bitmap decodeSampledBitmap(Context context,
                                              android.net.Uri uri,
                                              int targetW, int targetH) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            java.io.InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int sampleSize = 1;
            // Trace for a 4000x3000 source and a 200x200 target: the halves are 1500 and 2000. The
            // sample size doubles from 1 to 2 to 4, and stops once 1500/4 = 375 falls below 400.
            // The final halving leaves 2, so the image decodes at 2000x1500.
            if (options.outHeight > targetH * 2 || options.outWidth > targetW * 2) {
                int halfH = options.outHeight / 2;
                int halfW = options.outWidth / 2;
                while ((halfH / sampleSize) >= targetH * 2
                        && (halfW / sampleSize) >= targetW * 2) {
                    sampleSize *= 2;
                }
                if (sampleSize > 1) {
                    sampleSize /= 2;
                }
            }

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;

            in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            // The result is always stretched to exactly the target size, so the aspect ratio is
            // not preserved. A 2000x1500 decode becomes 200x200.
            if (bitmap != null
                    && (bitmap.getWidth() != targetW || bitmap.getHeight() != targetH)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
                // createScaledBitmap can return the same instance, so the source is recycled only
                // when a new bitmap was made.
                if (bitmap != scaled) bitmap.recycle();
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error decoding bitmap", e);
            return null;
        }
    }

    /** Returns a dimmed version of the given tint color when the opacity is above 60. */
    public static int dimTintColor(int color, int opacity) {
        // A zero color, or an opacity of 60 or below, returns the color unchanged. Above 60, alpha
        // is kept and red and green are scaled by 0.4, so a red of 200 becomes 80, and blue is
        // passed with the same factor to composeScaledArgb.
        if (color == 0 || opacity <= 60) return color;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color)   * 0.4f);
        int g = Math.round(Color.green(color) * 0.4f);
        return WidgetUtils.composeScaledArgb(Color.blue(color), 0.4f, a, r, g);
    }
}
