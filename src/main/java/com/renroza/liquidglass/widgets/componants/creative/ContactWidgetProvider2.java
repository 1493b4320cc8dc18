/*
 * Draws a square home-screen widget showing a stored contact's name with call and message icons
 * over a blurred wallpaper background. onUpdate and onAppWidgetOptionsChanged both pass into
 * refreshWidget, which reads the per-widget name and phone keys from "widget_prefs", chooses
 * between the locked and full layouts, sizes the square from the options bundle and the default
 * preferences, and attaches the taps. A tap on the background goes through
 * WidgetConfigureActivity, which carries the contact-selection intent as an extra. The call and
 * message taps are attached only once a phone number is stored. onDeleted removes the same keys,
 * and refreshAllWidgets redraws every placed instance either as hint text or through a
 * WidgetHintTask2 on its own thread.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class ContactWidgetProvider2 extends AppWidgetProvider {

    public static final int ZERO = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Runs on each update broadcast, before any widget in the batch is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider2.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Uses the host's current options so the sizing branch in refreshWidget gets real
            // dimensions.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        WidgetHelpers.logDebugIndexed(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactWidget");

        // Pass the bundle to your function to handle the scaling
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);

        // The resize is scheduled only after the redraw with the new bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup first, then the name and phone keys for each removed id, so refreshWidget
        // no longer finds them.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            prefs.edit().remove("contact_name_" + appWidgetId).apply();
            prefs.edit().remove("contact_phone_" + appWidgetId).apply();
        }
    }

    /**
     * Builds and pushes the views for one widget; a null options bundle skips only the sizing and
     * the name bitmap, while the taps are still attached and the update still pushed.
     */
    public static void refreshWidget(Context context,
                                      AppWidgetManager appWidgetManager,
                                      int appWidgetId,
                                      Bundle options) {

        SharedPreferences prefs =
                context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        String contactName = WidgetUtils.getPrefixedPref("contact_name_", appWidgetId, prefs,
                "Tap to select a contact");
        String phoneNumber = WidgetUtils.getPrefixedPref("contact_phone_", appWidgetId, prefs, null);
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        // The height threshold and width limit come from the default preferences and fall back to
        // 145 and 200.
        int GHeightThreshold = prefs2.getInt("widget_min_height_threshold", 145);
        int GWidthLimit = prefs2.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The full layout is shown only when the default preference named after this class is
        // true; otherwise the locked layout's unlicensedLayout view fires LicenseGate's recovery
        // intent.
        if (!prefs2.getBoolean("ContactWidgetProvider2", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            PendingIntent unlockIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlockIntent);
        }else{
            views = new RemoteViews(context.getPackageName(), R.layout.contact_widget_provider2);

            // The overlay works as in the name widget: a mutable copy lets Canvas draw into it,
            // and SRC_ATOP colors only pixels that already exist.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint overlayPaint = WidgetHelpers.solidPaint(darkLightColor);
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tint = blurConfig.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            // Swaps the hint text for the container, which the hint-only state from
            // refreshAllWidgets hides.
            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);

            BlurConfig blurConfig = BlurConfig.load(context);
            int iconTint = blurConfig.getIconTintColor();
            views.setInt(R.id.call_icon_button, "setColorFilter", iconTint);  // Phone icon
            views.setInt(R.id.message_icon, "setColorFilter", iconTint);  // SMS icon

            int blurTintColor = iconTint;
            int badBg = blurConfig.iconTintAlpha;
            int bgColor;
            // A tint stronger than alpha 60 is darkened for the name bitmap only: red, green and,
            // through the helper, blue are passed with a 0.4 factor, so a green of 150 becomes 60,
            // while alpha is kept.
            if (blurTintColor != 0 && badBg > 60) {
                int alpha = Color.alpha(blurTintColor);
                int red = Math.round(android.graphics.Color.red(blurTintColor) * 0.4f);
                int green = Math.round(android.graphics.Color.green(blurTintColor) * 0.4f);
                bgColor = WidgetUtils.argbWithScaledBlue(android.graphics.Color.blue(blurTintColor), 0.4f, alpha, red, green);
            } else {
                bgColor = blurTintColor;
            }
            views.setInt(R.id.name_textview, "setColorFilter", bgColor);
            // The background, message and call views take the raw tint, so only the name differs
            // in shade.
            views.setInt(R.id.bg, "setColorFilter", blurTintColor);
            views.setInt(R.id.message, "setColorFilter", blurTintColor);
            views.setInt(R.id.call_icon, "setColorFilter", blurTintColor);
        }


        // Without options the square keeps its layout size and no name bitmap is set.
        if (options != null) {
            int widthPx   = WidgetSize.width(options);
            int heightPx  = WidgetSize.height(options);

            float finalFrameSize;

            // A short widget is sized by width capped at the limit: width 250 and height 110 give
            // min(250, 200) = 200, while a 180 by 180 widget gives 180.
            if (heightPx < GHeightThreshold) {
                finalFrameSize = Math.min(widthPx, GWidthLimit);
            } else {
                finalFrameSize = Math.min(widthPx, heightPx);
            }
            // Height and width get the same value, so the root view is always square in dp.
            views.setViewLayoutHeight(R.id.root_view, finalFrameSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_view, finalFrameSize, TypedValue.COMPLEX_UNIT_DIP);

            String cleanText = contactName;
            // A 200 frame gives a text size of 16.
            float textSizePx = finalFrameSize * 0.08f;
            // Names longer than 13 characters keep the first 13 plus "..", so the prompt text is
            // drawn as "Tap to select..".
            if (cleanText.length() > 13) {
                cleanText = cleanText.substring(0, 13) + "..";
            }
            Bitmap textBitmap = TextBitmapCreatorL.createTextBitmap(
                    context,
                    cleanText,
                    textSizePx,
                    64,
                    16,
                    false,
                    0.01f
            );

            views.setImageViewBitmap(R.id.name_textview, textBitmap);

        } else {
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "ContactWidget");
        }

        // Set up the Intent for ContactSelectionActivity
        Intent selectionIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ContactSelectionActivity2.class, AppWidgetManager.EXTRA_APPWIDGET_ID);

        // Unique data URI ensures each widget instance gets its own separate intent
        selectionIntent.setData(android.net.Uri.parse("contact2select://widget/" + appWidgetId));
        selectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Trampoline through the configuration screen (Widget Click)
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        // Pass the selection intent to the configurator
        configIntent.putExtra("single_tap_action", selectionIntent);
        // The label is handed to the configuration screen together with the intent it names.
        configIntent.putExtra("action_label", "Select Contact");

        // The request code comes from the helper, given the URI prefix, the widget id and the
        // 500000 offset.
        int requestCode = WidgetHelpers.tapRequestCode("contact2glass://widget/", appWidgetId, configIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 500000);
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, requestCode, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Both the root and the background view open the same trampoline, so a tap anywhere off
        // the icons reaches configuration.
        views.setOnClickPendingIntent(R.id.root_view, configPendingIntent);
        views.setOnClickPendingIntent(R.id.bg, configPendingIntent);

        // --- ACTION ICONS INTENTS (Call/SMS) ---
        if (phoneNumber != null) {
            // A "#" would start the URI's fragment and cut the number short, so it is encoded.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + phoneNumber.replace("#", "%23")));
            // Only NEW_TASK is set here, because the dialer and messaging targets are other apps'
            // activities.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // For widget 7 the call code is 7 and the message code is 107, giving each action its
            // own PendingIntent slot per widget.
            int callRequestCode = appWidgetId;
            PendingIntent callPendingIntent = PendingIntent.getActivity(
                    context,
                    callRequestCode,
                    callIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.call_icon, callPendingIntent);

            Intent smsIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("sms:" + phoneNumber.replace("#", "%23")));
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int smsRequestCode = appWidgetId + 100;
            PendingIntent smsPendingIntent = PendingIntent.getActivity(
                    context,
                    smsRequestCode,
                    smsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            // With no stored number neither icon gets a tap action in this update.
            views.setOnClickPendingIntent(R.id.message_icon, smsPendingIntent);
        }

        // The views go out whether or not options were present.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Redraws every placed instance from the position and size saved by WidgetConfigureActivity.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.findWidgetIds(mgr, context, ContactWidgetProvider2.class);
        if (ids == null) return;
        for (final int id : ids) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int widgetX = WidgetConfigureActivity.getSavedX(id, context);
            int widgetY = WidgetConfigureActivity.getSavedY(id, context);
            float widthDp = WidgetConfigureActivity.getSavedWidth(id, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // Any negative saved coordinate or non-positive saved size leaves the widget showing
            // only the hint text, and tapping it opens the trampoline.
            if (widgetX < 0 || widgetY < 0 || widthDp <= 0 || heightDp <= 0) {
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.contact_widget_provider2);
                rv.setViewVisibility(R.id.widget_container, View.GONE);
                rv.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.contact_hint_text, buildConfigureIntent(id, appCtx));
                WidgetCaptureUpdates.update(manager, id, rv);
                continue;
            }
            // Each widget gets its own named thread, which is passed to the task along with the
            // saved geometry.
            android.os.HandlerThread ht = new android.os.HandlerThread(StringFormatter.appendInt("Contact2HintBlur-", id));
            ht.start();
            android.os.Handler handler = new android.os.Handler(ht.getLooper());
            // The saved sizes are truncated to whole numbers before they reach the task.
            handler.post(new WidgetHintTask2(appCtx, widgetX, widgetY, (int) widthDp, (int) heightDp, id, ht, 4));
        }
    }

    /**
     * Rebuilds the same trampoline as the background tap in refreshWidget: the selection intent
     * nested as "single_tap_action", the same label and the same request-code inputs.
     */
    public static PendingIntent buildConfigureIntent(int id, Context ctx) {
        Intent selectIntent = WidgetUtils.createWidgetIntent(id, ctx, ContactSelectionActivity2.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        selectIntent.setData(android.net.Uri.parse("contact2select://widget/" + id));
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.createWidgetIntent(id, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", selectIntent);
        configIntent.putExtra("action_label", "Select Contact");
        int requestCode = WidgetHelpers.tapRequestCode("contact2glass://widget/", id, configIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, id, 500000);
        return WidgetTapIntents.getActivity(ctx, requestCode, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
