/*
 * Draws a home-screen widget that shows a contact's name and a message icon over a blurred
 * wallpaper background. Tapping the name opens an SMS conversation with the saved number, or the
 * contact picker when no number is saved; tapping anywhere else on the widget opens the configure
 * screen carrying a select-contact action. onUpdate and onAppWidgetOptionsChanged both lead into
 * renderWidget, which builds the RemoteViews and pushes them through WidgetCaptureUpdates.
 * updateHintWidgets is a separate entry point: for each widget it either posts a background blur
 * job or shows a tappable hint. The per-widget contact name and phone live in "widget_prefs", and
 * onDeleted removes them.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessage;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

public class MessageWidgetProvider extends AppWidgetProvider {
    /**
     * Zero, so `defaultValue != 0` is false: the license flag defaults to off, and a tint equal to
     * it skips the color filter.
     */
    public static final int defaultValue = 0;

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // All removals go into this one editor, which is applied once after the loop.
        SharedPreferences.Editor editor = WidgetHelpers.editPrefs(context, appWidgetIds, "widget_prefs", 0);

        int length = appWidgetIds.length;
        // The index moves forward only through the value removeWidgetKeys returns, so that call
        // must keep advancing it.
        for (int index = 0; index < length; ) {
            int i = appWidgetIds[index];
            // Drops the contact keys of this widget and yields the next index
            index = WidgetHelper.removeWidgetKeys("contact_name_", i, editor, "contact_phone_", i, index, 1);
        }

        // apply() updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure ThemeCheckerService is running on every update pass before any widget is
        // drawn.
        ServiceHelper.startServiceIfNotStarted(context, MessageWidgetProvider.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The options bundle carries the widget's current size, which renderWidget uses to
            // scale its views.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        // Redraws with the new size right away, then passes the id to scheduleResize for follow-up
        // work.
        renderWidget(context, appWidgetManager, appWidgetId, options);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void updateHintWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, MessageWidgetProvider.class);
        if (ids == null) return;

        for (int appWidgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context ctx = context.getApplicationContext();
            // A widget counts as placed only with a non-negative saved position and a positive
            // size; because the check is written as !(w <= 0), a NaN size also passes.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                final int fId = appWidgetId;
                // Each placed widget gets its own named background thread. The thread object
                // itself goes to WidgetHintUpdater4 along with the bounds and the constant 13.
                HandlerThread htHint = new HandlerThread(StringFormatter.withId("MessageWidgetProviderHintBlur-", fId));
                htHint.start();
                // The float sizes are truncated by the casts, for example 120.7 becomes 120.
                new Handler(htHint.getLooper()).post(new WidgetHintUpdater4(ctx,
                        x, y, (int) w, (int) h, fId, htHint, 13));
            } else {
                // With no usable saved bounds, the widget content is hidden and only the hint
                // stays visible, and tapping the hint starts the select-contact flow.
                RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.message_widget_provider);
                views.setViewVisibility(R.id.widget_container, android.view.View.GONE);
                views.setViewVisibility(R.id.contact_hint_text, android.view.View.VISIBLE);
                views.setOnClickPendingIntent(R.id.contact_hint_text,
                        createSelectContactPendingIntent(appWidgetId, ctx));
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
            }
        }
    }

    /**
     * Wraps a contact-picker intent inside a reconfigure intent for WidgetConfigureActivity,
     * passed as "single_tap_action" with the label "Select Contact".
     */
    public static PendingIntent createSelectContactPendingIntent(int widgetId, Context context) {
        Intent selectIntent = WidgetUtils.intentWithWidgetId(widgetId, context,
                ContactSelectionActivityMessage.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The per-widget data URI makes each widget's intent distinct under Intent.filterEquals,
        // so their PendingIntents do not replace each other's extras.
        selectIntent.setData(Uri.parse("msgpselect://widget/" + widgetId));
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.intentWithWidgetId(widgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", selectIntent);
        configIntent.putExtra("action_label", "Select Contact");

        // The request code is derived from the widget id with base 700000. This keeps it apart
        // from the picker intent, which uses base 800000.
        return WidgetTapIntents.getActivity(context,
                WidgetHelpers.prepareRequestCode("msgpglass://widget/", widgetId, configIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, widgetId, 700000),
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Reads the contact from prefs, applies the license gate, and lays out the background, colors
     * and size. It then wires the two tap targets and publishes the views.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = WidgetUtils.getWidgetString("contact_name_", appWidgetId, prefs, "Tap to select");
        // A null phone means no contact has been chosen, and that selects the picker branch
        // further down.
        String contactPhone = WidgetUtils.getWidgetString("contact_phone_", appWidgetId, prefs, null);

        SharedPreferences defaultPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        // If the boolean keyed by this class name is absent or false, only the recovery layout is
        // shown and nothing else is drawn.
        if (!defaultPrefs.getBoolean("MessageWidgetProvider", defaultValue != 0)) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.message_widget_provider);

        // When no blur bitmap is available, the background image keeps whatever the layout
        // defines, and neither the overlay nor the tint is applied.
        Bitmap combinedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (combinedBitmap != null) {
            BlurConfig blurCfg = BlurConfig.load(context);
            int darkLight = blurCfg.getDarkLightColor();
            if (darkLight != 0) {
                // A Canvas needs a mutable bitmap, so the blur is copied before anything is drawn
                // on it.
                combinedBitmap = combinedBitmap.copy(combinedBitmap.getConfig(), true);
                android.graphics.Canvas overlayCanvas = new android.graphics.Canvas(combinedBitmap);
                android.graphics.Paint overlayPaint = WidgetHelpers.solidPaint(darkLight);
                // SRC_ATOP paints the color only where the bitmap already has alpha, so
                // transparent corners stay transparent.
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                overlayCanvas.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, combinedBitmap);

            int tintColor = blurCfg.getTintColor();
            if (tintColor != defaultValue)
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
        }

        views.setViewVisibility(R.id.contact_hint_text, android.view.View.GONE);

        // applyTextColor returns the color it chose, and the same color then tints the name image
        // and the icon.
        int effectiveTextColor = WidgetHelper.applyTextColor(context, views, R.id.widget_container, defaultValue);
        views.setInt(R.id.name_textview, "setColorFilter", effectiveTextColor);
        views.setInt(R.id.message_icon, "setColorFilter", effectiveTextColor);

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            int fixedSide;
            // Example with threshold 145 and cap 200: a 180x120 size gives min(180, 200) = 180,
            // while a 180x160 size gives min(180, 160) = 160.
            if (minHeight < minHeightThreshold) {
                fixedSide = Math.min(minWidth, maxWidthForScaling); // Cap the icon size when height is low
            } else {
                fixedSide = Math.min(minWidth, minHeight); // Otherwise fit the smaller side
            }

            // Names longer than 13 characters are cut to 13 and followed by "..", so a
            // 20-character name becomes 15 characters.
            if (contactName.length() > 13) {
                contactName = contactName.substring(0, 13) + "..";
            }
            // At side 160, the text size is 12.32 px and the name's top margin is 68.8 dp.
            float textSizePx = fixedSide * 0.077f;
            Bitmap textBitmap = TextBitmapCreatorL.createTextBitmap(context, contactName, textSizePx, 64, 17, false, 0.01f);
            views.setImageViewBitmap(R.id.name_textview, textBitmap);
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_TOP, fixedSide * 0.43f, TypedValue.COMPLEX_UNIT_DIP);
            // The root and the icon are both made a square of fixedSide dp.
            views.setViewLayoutHeight(R.id.root_view, fixedSide, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_view, fixedSide, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.message_icon, fixedSide, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.message_icon, fixedSide, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // Without options no sizing happens and no name bitmap is set, so the layout's
            // defaults remain.
            WidgetHelpers.logForWidget(appWidgetId, "Options is null for ID: ", "MessageWidgetProvider");
        }

if (contactPhone != null) {
            // Scenario 2: Contact is saved - open SMS app
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // "#" is escaped because in a URI it would start a fragment and cut off the number.
            Uri smsUri = Uri.parse("sms:" + contactPhone.replace("#", "%23"));
            smsIntent.setData(smsUri);
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The widget id serves as the request code, which keeps each widget's SMS
            // PendingIntent separate.
            PendingIntent smsPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    smsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.name_textview, smsPendingIntent);
        } else {
            // Scenario 1: Contact not saved - open contact picker directly
            Intent contactIntent = WidgetUtils.intentWithWidgetId(appWidgetId, context,
                    ContactSelectionActivityMessage.class, AppWidgetManager.EXTRA_APPWIDGET_ID);

            PendingIntent openPickerIntent = PendingIntent.getActivity(
                    context,
                    WidgetHelpers.prepareRequestCode("msgppick://widget/", appWidgetId, contactIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 800000),
                    contactIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.name_textview, openPickerIntent);
        }
        // The root always opens the configure flow, whichever branch wired the name tap.
        views.setOnClickPendingIntent(R.id.root_view, createSelectContactPendingIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

}
