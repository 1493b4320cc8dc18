/*
 * Draws a home-screen widget that shows one stored contact's name beside a round icon over a
 * blurred wallpaper background. Tapping the contact dials the stored number, or opens a contact
 * picker when no number is stored, and tapping the background opens the configuration screen.
 * onUpdate and onAppWidgetOptionsChanged both pass into refreshWidget, which reads the per-widget
 * name and phone keys from "widget_prefs", picks a layout, sizes it from the options bundle,
 * attaches the taps and pushes the views. onDeleted removes those same keys. refreshAllWidgets
 * redraws every placed instance, either as a hint-only view or through a WidgetHintTask2 posted on
 * its own HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityM;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Keeps no state of its own: every per-widget value is read from preferences keyed by the widget
 * id, so the public static refreshWidget can redraw an instance outside the provider's broadcast
 * callbacks.
 */
public class ContactNameWidgetProvider extends AppWidgetProvider {

    public static final int ZERO = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // Runs on each update broadcast, before any widget in the batch is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, ContactNameWidgetProvider.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Each id is redrawn with the options bundle the host currently reports, so the sizing
            // branch in refreshWidget gets real dimensions and not a null bundle.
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

        // The resize is scheduled only after the widget has already been redrawn with the new
        // bundle.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup runs first; then the name and phone keys for each removed id are dropped,
        // so refreshWidget can no longer read them for that id.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            prefs.edit().remove("contact_name_" + appWidgetId).apply();
            prefs.edit().remove("contact_phone_" + appWidgetId).apply();
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget in a fixed order: read stored contact,
     * choose layout, size from options, attach taps, update. With a null options bundle the views
     * are still pushed and the taps attached, but no view is resized and no name bitmap is drawn.
     */
    public static void refreshWidget(Context context,
                                      AppWidgetManager appWidgetManager,
                                      int appWidgetId,
                                      Bundle options) {

        SharedPreferences prefs =
                context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        // With no stored name the prompt becomes the label and goes through the 9-character cut
        // below, so it shows as "Tap to se..".
        String contactName = WidgetUtils.getPrefixedPref("contact_name_", appWidgetId, prefs,
                "Tap to select a contact");
        String phoneNumber = WidgetUtils.getPrefixedPref("contact_phone_", appWidgetId, prefs, null);

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The full layout is used only when the default preference named after this class is true;
        // when it is false or missing, the locked layout is shown and a tap on its
        // unlicensedLayout view fires LicenseGate's recovery intent. The sizing and tap code
        // further down runs for either layout.
        if (!prefs2.getBoolean("ContactNameWidgetProvider", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            PendingIntent unlockIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlockIntent);
        }else{
            views = new RemoteViews(context.getPackageName(), R.layout.contact_name_widget_provider);

            // A null result leaves the background image as the layout defines it, and the overlay
            // and tint steps are skipped.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLightColor = blurConfig.getDarkLightColor();
                if (darkLightColor != 0) {
                    // Canvas can only draw into a mutable bitmap, so a mutable copy is taken
                    // before the overlay; the loaded bitmap object itself is not drawn on.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(blurBitmap);
                    android.graphics.Paint overlayPaint = WidgetHelpers.solidPaint(darkLightColor);
                    // SRC_ATOP paints the color only where the blur bitmap already has pixels, so
                    // transparent areas stay transparent.
                    overlayPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tint = blurConfig.getTintColor();
                if (tint != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tint);
                }
            }
            // Swaps the hint text for the contact views, which the hint-only state from
            // refreshAllWidgets leaves hidden.
            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.contect, View.VISIBLE);
            views.setViewVisibility(R.id.name_textview, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            // Loaded again outside the blur branch, because the icon tint is needed even when no
            // blur bitmap exists.
            BlurConfig cfg = BlurConfig.load(context);
            int rawTintColor = cfg.getIconTintColor();
            int tintAlpha = cfg.iconTintAlpha;
            int tintColor;
            // A tint stronger than alpha 60 is darkened for the contect view: red, green and,
            // through the helper, blue are passed with a 0.4 factor while alpha is kept, so a red
            // of 200 becomes 80.
            if (rawTintColor != 0 && tintAlpha > 60) {
                int alpha = android.graphics.Color.alpha(rawTintColor);
                int red = Math.round(android.graphics.Color.red(rawTintColor) * 0.4f);
                int green = Math.round(android.graphics.Color.green(rawTintColor) * 0.4f);
                tintColor = WidgetUtils.argbWithScaledBlue(android.graphics.Color.blue(rawTintColor), 0.4f, alpha, red, green);
            } else {
                tintColor = rawTintColor;
            }
            views.setInt(R.id.contect, "setColorFilter", tintColor);
            // Only contect gets the darkened color; the name bitmap and the round icon background
            // keep the raw tint.
            views.setInt(R.id.name_textview, "setColorFilter", rawTintColor);
            views.setInt(R.id.icon_bg, "setColorFilter", rawTintColor);
        }

        if (options != null) {
            int widthPx  = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // If the bundle has no max height, Integer.MAX_VALUE is used, so the configured cap
            // always wins in the comparison below.
            int heightPx = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int heightDp = prefs2.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(heightDp));

            // The frame size is the widget height, capped at the configured maximum
            float finalFrameSize;
            boolean gIncludeFontPadding;
            // With the default cap of 72, a reported height of 110 gives a frame of 72 and a
            // height of 60 gives 60.
            if(heightPx>heightDp){
                finalFrameSize = heightDp;
            }else {
                finalFrameSize = heightPx;
            }
            gIncludeFontPadding = false;

            // Every size below is a fraction of the frame and is set in dp units.
            views.setViewLayoutHeight(R.id.root_view, finalFrameSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.contect, finalFrameSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.contect, finalFrameSize, TypedValue.COMPLEX_UNIT_DIP);
            // The name starts at 0.85 of the frame, so for a 72 frame it sits 61.2dp in, just past
            // the square contect view.
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_START, finalFrameSize * 0.85f, TypedValue.COMPLEX_UNIT_DIP);
            String cleanText = contactName;
            // Names longer than 9 characters keep the first 9 plus "..", so "ABCDEFGHIJKL" is
            // drawn as "ABCDEFGHI..".
            if (cleanText.length() > 9) {
                cleanText = cleanText.substring(0, 9) + "..";
            }
            // The text size scales with the frame: a 72 frame gives 72 * 0.17 = 12.24.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    cleanText,
                    finalFrameSize * 0.17f,
                    64,
                    17,
                    gIncludeFontPadding
            );

            views.setImageViewBitmap(R.id.name_textview, textBitmap);

            // For a 72 frame the icon background is 51.12dp square with an 11.16dp start margin.
            views.setViewLayoutHeight(R.id.icon_bg, finalFrameSize * 0.71f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, finalFrameSize * 0.71f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, finalFrameSize * 0.155f, TypedValue.COMPLEX_UNIT_DIP);

            float density = context.getResources().getDisplayMetrics().density;
            // --- Create a round white bitmap and set it as the icon background ---
            int sizePx = WidgetHelper.scaleAndRound(finalFrameSize, 0.6f, density);
            // A corner radius of half the side turns the rounded rectangle into a full circle.
            float cornerRadius = sizePx / 2f;

            Bitmap roundedBitmap = null;
            // Bitmap.createBitmap rejects a zero width or height, so a frame that rounds to zero
            // pixels leaves icon_bg with its layout image.
            if (sizePx > 0) {
                roundedBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundedBitmap);

                RectF rect = new RectF(ZERO, ZERO, sizePx, sizePx);
                Paint paint = WidgetHelper.createColorPaint(1, Color.WHITE);

                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }

            if (roundedBitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, roundedBitmap);
            }

        } else {
            // Without options the widget keeps its layout sizes and has no name bitmap set in this
            // update.
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "ContactWidget");
        }

        Intent clickIntent;

        // If a number is selected, create a DIAL intent
        if (phoneNumber != null) {
            // A raw "#" would begin the URI fragment and cut the number short, so it is encoded as
            // %23.
            clickIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.replace("#", "%23")));
        } else {
            // If no number is selected, fall back to the contact selection screen
            clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ContactSelectionActivityM.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        }

        // Same launch flags for both cases
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Wrap it in a PendingIntent
        PendingIntent clickPendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Apply this click action to the contact parts of the widget
        views.setOnClickPendingIntent(R.id.contect, clickPendingIntent);
        views.setOnClickPendingIntent(R.id.name_textview, clickPendingIntent);

        // Tapping the widget background opens the configuration screen
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);

        // The extra tells WidgetConfigureActivity that an existing widget is being reconfigured.
        configIntent.putExtra("reconfigure", true);

        // Set data URI to ensure Intent.filterEquals() treats each widget's intent as unique
        configIntent.setData(android.net.Uri.parse("contactglass://widget/" + appWidgetId));

        // FLAG_ACTIVITY_NEW_TASK: required when launching from a non-Activity context (widget)
        // FLAG_ACTIVITY_CLEAR_TOP: removes duplicate instances from the back stack
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Offset the request code so it differs from the click PendingIntent above
        int requestCode = appWidgetId + 500000;
        // For widget 12 the request code is 500012, which differs from the 12 used by the contact
        // tap.
        PendingIntent configPendingIntent = WidgetTapIntents.getActivity(context, requestCode, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.root_view, configPendingIntent);

        // Update widget
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);

    }

    /**
     * Redraws every placed instance of this provider from the position and size saved by
     * WidgetConfigureActivity.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.findWidgetIds(mgr, context, ContactNameWidgetProvider.class);
        // A null id array means there is nothing to redraw.
        if (ids == null) return;
        for (final int id : ids) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int widgetX = WidgetConfigureActivity.getSavedX(id, context);
            int widgetY = WidgetConfigureActivity.getSavedY(id, context);
            float widthDp = WidgetConfigureActivity.getSavedWidth(id, context);
            float heightDp = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appCtx = context.getApplicationContext();
            // When any saved coordinate is negative or either saved size is not positive, the
            // widget shows only the hint text, and tapping it opens configuration.
            if (widgetX < 0 || widgetY < 0 || widthDp <= 0 || heightDp <= 0) {
                RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.contact_name_widget_provider);
                rv.setViewVisibility(R.id.contect, View.GONE);
                rv.setViewVisibility(R.id.name_textview, View.GONE);
                rv.setViewVisibility(R.id.icon_bg, View.GONE);
                rv.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.contact_hint_text, buildConfigureIntent(id, appCtx));
                WidgetCaptureUpdates.update(manager, id, rv);
                continue;
            }
            // Each widget gets its own thread, named with its id, and the thread is handed to the
            // task along with the saved geometry.
            android.os.HandlerThread ht = new android.os.HandlerThread(StringFormatter.appendInt("ContactNameWidgetHintBlur-", id));
            ht.start();
            android.os.Handler handler = new android.os.Handler(ht.getLooper());
            // The saved sizes are truncated to whole numbers here, so 150.7 becomes 150.
            handler.post(new WidgetHintTask2(appCtx, widgetX, widgetY, (int) widthDp, (int) heightDp, id, ht, 3));
        }
    }

    /**
     * Uses the same class, extra, data URI, flags and request code as the background tap in
     * refreshWidget, so both code paths ask the system for an equal PendingIntent.
     */
    public static PendingIntent buildConfigureIntent(int id, Context ctx) {
        Intent configIntent = WidgetUtils.createWidgetIntent(id, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.setData(android.net.Uri.parse("contactglass://widget/" + id));
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode = id + 500000;
        return WidgetTapIntents.getActivity(ctx, requestCode, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
