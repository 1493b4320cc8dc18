/*
 * Draws a widget that shows a contact's name and a message icon over a blurred wallpaper, and
 * sends name taps to SMS or to the ContactSelectionActivityMessageR picker. onUpdate and
 * onAppWidgetOptionsChanged both go through renderWidget, and updateHintWidgets either posts a
 * per-widget blur job or shows a hint. Besides size from the options bundle, rendering reads a
 * grid height from ResponsiveHeights. That height fixes the root view's height and caps the drawn
 * side, and when the cap shrinks the side, transparent rows are trimmed from the name bitmap.
 * Contact name and phone sit in "widget_prefs" and are removed in onDeleted.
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
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityMessageR;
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

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

public class MessageWidgetProviderR extends AppWidgetProvider {
    /**
     * Zero, so `defaultValue != 0` is false: the license flag defaults to off, and a tint equal to
     * it skips the color filter.
     */
    public static final int defaultValue = 0;

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = WidgetHelpers.editPrefs(context, appWidgetIds, "widget_prefs", 0);

        int length = appWidgetIds.length;
        // The loop only advances through removeWidgetKeys' return value, and the edits are applied
        // once afterwards.
        for (int index = 0; index < length; ) {
            int id = appWidgetIds[index];
            // Drops the contact keys of this widget and yields the next index
            index = WidgetHelper.removeWidgetKeys("contact_name_", id, editor, "contact_phone_", id, index, 1);
        }

        editor.apply();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures ThemeCheckerService is running before each update pass renders its widgets.
        ServiceHelper.startServiceIfNotStarted(context, MessageWidgetProviderR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            renderWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        // Redraws with the new size first, then hands the id to scheduleResize.
        renderWidget(context, appWidgetManager, appWidgetId, options);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    public static void updateHintWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, MessageWidgetProviderR.class);
        if (ids == null) return;

        for (int appWidgetId : ids) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context ctx = context.getApplicationContext();
            // Bounds count only when the position is non-negative and the size positive; NaN sizes
            // also pass the !(w <= 0) form.
            if (x >= 0 && y >= 0 && !(w <= 0) && !(h <= 0)) {
                final int fId = appWidgetId;
                // Each placed widget gets its own named thread, which is passed to
                // WidgetHintUpdater4 along with the constant 14.
                HandlerThread htHintR = new HandlerThread(StringFormatter.withId("MessageWidgetProviderRHintBlur-", fId));
                htHintR.start();
                new Handler(htHintR.getLooper()).post(new WidgetHintUpdater4(ctx,
                        x, y, (int) w, (int) h, fId, htHintR, 14));
            } else {
                // Fallback when no bounds are saved: the content is hidden and a hint is shown,
                // and tapping it starts the select-contact flow.
                RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.message_widget_provider_r);
                views.setViewVisibility(R.id.widget_container, android.view.View.GONE);
                views.setViewVisibility(R.id.contact_hint_text, android.view.View.VISIBLE);
                views.setOnClickPendingIntent(R.id.contact_hint_text,
                        createSelectContactPendingIntent(appWidgetId, ctx));
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
            }
        }
    }

    public static PendingIntent createSelectContactPendingIntent(int widgetId, Context context) {
        Intent selectIntent = WidgetUtils.intentWithWidgetId(widgetId, context,
                ContactSelectionActivityMessageR.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The per-widget URI keeps each widget's PendingIntent distinct under Intent.filterEquals.
        selectIntent.setData(Uri.parse("msgrselect://widget/" + widgetId));
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.intentWithWidgetId(widgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", selectIntent);
        configIntent.putExtra("action_label", "Select Contact");

        // The request code uses base 700000, unlike the picker's 800000.
        return WidgetTapIntents.getActivity(context,
                WidgetHelpers.prepareRequestCode("msgrglass://widget/", widgetId, configIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, widgetId, 700000),
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = WidgetUtils.getWidgetString("contact_name_", appWidgetId, prefs, "Tap to select");
        String contactPhone = WidgetUtils.getWidgetString("contact_phone_", appWidgetId, prefs, null);

        SharedPreferences defaultPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

        // If the license flag for this class name is absent or false, the recovery layout is shown
        // instead.
        if (!defaultPrefs.getBoolean("MessageWidgetProviderR", defaultValue != 0)) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensedViews);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.message_widget_provider_r);

        Bitmap combinedBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (combinedBitmap != null) {
            BlurConfig blurCfg = BlurConfig.load(context);
            int darkLight = blurCfg.getDarkLightColor();
            if (darkLight != 0) {
                // The copy makes the bitmap mutable, which Canvas requires. SRC_ATOP then paints
                // only over pixels that are already opaque.
                combinedBitmap = combinedBitmap.copy(combinedBitmap.getConfig(), true);
                android.graphics.Canvas overlayCanvas = new android.graphics.Canvas(combinedBitmap);
                android.graphics.Paint overlayPaint = WidgetHelpers.solidPaint(darkLight);
                overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                overlayCanvas.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, combinedBitmap);

            int tintColor = blurCfg.getTintColor();
            if (tintColor != defaultValue)
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
        }

        views.setViewVisibility(R.id.contact_hint_text, android.view.View.GONE);

        // The color applyTextColor settles on is reused to tint the name image and the icon.
        int effectiveTextColor = WidgetHelper.applyTextColor(context, views, R.id.widget_container, defaultValue);
        views.setInt(R.id.name_textview, "setColorFilter", effectiveTextColor);
        views.setInt(R.id.message_icon, "setColorFilter", effectiveTextColor);

        // A positive grid height fixes the root height in dp. Otherwise -1 px, the MATCH_PARENT
        // value, lets the root fill its parent.
        int gridHeightDp = ResponsiveHeights.heightDp(context, appWidgetId, MessageWidgetProviderR.class.getName());
        if (gridHeightDp > 0) views.setViewLayoutHeight(R.id.root_view, gridHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        else views.setViewLayoutHeight(R.id.root_view, -1f, TypedValue.COMPLEX_UNIT_PX);

        if (options != null) {
            int minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHits = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int rawSide;
            // Example with threshold 145 and cap 200: a 180x120 size gives rawSide 180, and a
            // 180x160 size gives 160.
            if (minHits < minHeightThreshold) {
                rawSide = Math.min(minW, maxWidthForScaling);
            } else {
                rawSide = Math.min(minW, minHits);
            }

            int targetSide = rawSide;
            // With grid height 120 and rawSide 180, targetSide is 120 and scaleFactor is about
            // 0.667. A rawSide of 0 or below keeps scaleFactor at 1, which avoids dividing by
            // zero.
            if (gridHeightDp > 0) {
                targetSide = Math.min(rawSide, gridHeightDp);
            }
            float scaleFactor = rawSide > 0 ? Math.min(1f, (float) targetSide / (float) rawSide) : 1f;

            String displayLabel = contactName;
            // A 20-character name is cut to its first 13 characters plus "..". The truncated copy
            // is stored in displayLabel, and contactName stays unchanged.
            if (displayLabel.length() > 13) {
                displayLabel = displayLabel.substring(0, 13) + "..";
            }
            // At targetSide 120, the text size is 9.24 px and the top margin is 51.6 dp.
            float textSizePx = targetSide * 0.077f;
            Bitmap textBitmap = TextBitmapCreatorL.createTextBitmap(context, displayLabel, textSizePx, 64, 17, false, 0.01f);
            // Trimming runs only when the side was actually shrunk, that is, when 0 < scaleFactor
            // < 1.
            if (textBitmap != null && !(scaleFactor >= 1.0f) && !(scaleFactor <= 0.0f)) {
                int tw = textBitmap.getWidth();
                int th = textBitmap.getHeight();
                // More than two rows are required so that at least one row can survive a cut from
                // both ends.
                if (tw > 0 && th > 2) {
                    // Trim transparent rows above and below the text in proportion to the scale
                    int trimPx = 0;
                    int cw = textBitmap.getWidth(), ch = textBitmap.getHeight();
                    // Without an alpha channel no row can read as empty, so trimPx stays 0.
                    if (cw > 0 && ch > 0 && textBitmap.hasAlpha()) {
                        try {
                            int[] row = new int[cw];
                            int top = 0;
                            // Counts fully transparent rows from the top, where px >>> 24 is the
                            // alpha byte. If every row is empty, top reaches ch and no trim is
                            // made.
                            while (top < ch) {
                                textBitmap.getPixels(row, 0, cw, 0, top, cw, 1);
                                boolean empty = true;
                                for (int px : row) if ((px >>> 24) != 0) {
                                    empty = false;
                                    break;
                                }
                                if (!empty) break;
                                top++;
                            }
                            if (top < ch) {
                                int bot = 0;
                                // Counts empty rows from the bottom. The bound ch - top - 1 stops
                                // the scan before it reaches the first visible top row.
                                while (bot < ch - top - 1) {
                                    textBitmap.getPixels(row, 0, cw, 0, ch - 1 - bot, cw, 1);
                                    boolean empty = true;
                                    for (int px : row) if ((px >>> 24) != 0) {
                                        empty = false;
                                        break;
                                    }
                                    if (!empty) break;
                                    bot++;
                                }
                                // Taking the smaller count trims both ends equally, which keeps
                                // the text centered: top 6 and bottom 4 give 4.
                                trimPx = Math.min(top, bot);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (trimPx > 0) {
                        // The per-side cut comes from WidgetHelper.scaledTrim, computed from the
                        // scale and trimPx.
                        int sl = WidgetHelper.scaledTrim(1f, scaleFactor, trimPx);
                        // For example, with th 40 and sl 3 the crop keeps rows 3 to 36, a height
                        // of 34.
                        if (sl > 0 && (th - sl * 2) >= 1) {
                            try {
                                Bitmap cr = Bitmap.createBitmap(textBitmap, 0, sl, tw, th - sl * 2);
                                // Copying the density keeps the cropped bitmap drawn at the same
                                // scale as the original.
                                cr.setDensity(textBitmap.getDensity());
                                textBitmap = cr;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
            views.setImageViewBitmap(R.id.name_textview, textBitmap);
            // Margin and icon use the capped side. The root's width is never set here, and its
            // height was fixed above.
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_TOP, targetSide * 0.43f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.message_icon, targetSide, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.message_icon, targetSide, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // Without options neither the name bitmap nor the icon size is set, and only the root
            // height above applies.
            WidgetHelpers.logForWidget(appWidgetId, "Options is null for ID: ", "MessageWidgetProviderR");
        }

if (contactPhone != null) {
            // Scenario 2: Contact is saved - open SMS app
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // "#" is escaped because it would otherwise start a URI fragment and cut the number
            // short.
            Uri smsUri = Uri.parse("sms:" + contactPhone.replace("#", "%23"));
            smsIntent.setData(smsUri);
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The widget id serves as the request code, giving each widget its own SMS
            // PendingIntent.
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
                    ContactSelectionActivityMessageR.class, AppWidgetManager.EXTRA_APPWIDGET_ID);

            PendingIntent openPickerIntent = PendingIntent.getActivity(
                    context,
                    WidgetHelpers.prepareRequestCode("msgrpick://widget/", appWidgetId, contactIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 800000),
                    contactIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.name_textview, openPickerIntent);
        }

        // The root always opens the configure flow, whichever branch handled the name tap.
        views.setOnClickPendingIntent(R.id.root_view, createSelectContactPendingIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

}
