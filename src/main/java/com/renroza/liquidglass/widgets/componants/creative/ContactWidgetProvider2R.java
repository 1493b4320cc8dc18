/*
 * Renders a home-screen contact widget. Each instance reads a contact name and phone from the
 * "widget_prefs" preferences and builds RemoteViews with a blurred wallpaper background and tinted
 * icons. The name is drawn as a bitmap sized to the widget, and taps on the widget and its call
 * and message areas are wired up. updateAppWidget is the shared rendering path behind onUpdate and
 * onAppWidgetOptionsChanged. updateWidgets refreshes every instance through a background hint task
 * when a saved position and size exist, and otherwise shows a hint layout. onDeleted removes the
 * per-widget contact keys that updateAppWidget reads.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity2R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class ContactWidgetProvider2R extends AppWidgetProvider {
    public static final int DEFAULT_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Builds the widget's main tap action, which opens WidgetConfigureActivity in reconfigure
     * mode. The contact-selection intent rides along as the "single_tap_action" extra with the
     * label "Select Contact". updateAppWidget builds the same intent inline, so a change here must
     * be mirrored there.
     */
    public static PendingIntent buildTapPendingIntent(int appWidgetId, Context context) {
        Intent selectIntent = WidgetUtils.createWidgetIntent(
                appWidgetId, context, ContactSelectionActivity2R.class, "appWidgetId");
        // Intent equality compares the data URI, so a per-id URI keeps the PendingIntents of
        // different widgets from being treated as the same one.
        selectIntent.setData(Uri.parse("contact2rselect://widget/" + appWidgetId));
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.createWidgetIntent(
                appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        // These extras tell the configuration screen it is editing an existing widget and what its
        // single-tap action and label are.
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", selectIntent);
        configIntent.putExtra("action_label", "Select Contact");

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // rebuilt intent's extras take effect. FLAG_MUTABLE leaves the intent open to fill-in at
        // send time.
        return WidgetTapIntents.getActivity(
                context,
                WidgetHelpers.setIntentDataAndFlags(
                        "contact2rglass://widget/",
                        appWidgetId,
                        configIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        appWidgetId,
                        500_000
                ),
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Refreshes every placed instance of this provider without needing its options bundle. The
     * choice between the two paths depends only on the saved position and size of each widget.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, ContactWidgetProvider2R.class);
        // A null id array means there is nothing to refresh, and the loop is skipped.
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {
                int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appCtx = context.getApplicationContext();
                // Saved values count as usable only when the position is non-negative and both
                // sizes are positive. For example, x=0, y=0, w=0 fails and falls through to the
                // hint layout.
                if (x >= 0 && y >= 0 && w > 0 && h > 0) {
                    // Each widget gets its own named background thread. The thread object is also
                    // handed to the task, so the task holds the thread it runs on.
                    HandlerThread hhT = new HandlerThread("Contact2RHintBlur-" + appWidgetId);
                    hhT.start();
                    new Handler(hhT.getLooper()).post(new WidgetHintTask2(
                            appCtx, x, y, (int) w, (int) h, appWidgetId, hhT, 5));
                } else {
                    // Fallback without a saved position: the contact container is hidden and only
                    // the hint text shows, and tapping it opens the same action as
                    // buildTapPendingIntent.
                    RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.contact_widget_provider2_r);
                    views.setViewVisibility(R.id.widget_container, View.GONE);
                    views.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.contact_hint_text, buildTapPendingIntent(appWidgetId, appCtx));
                    WidgetCaptureUpdates.update(manager, appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only start the service if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, ContactWidgetProvider2R.class, ThemeCheckerService.class);
        // Each id is rendered with its current options bundle, so the name text is sized to the
        // widget's real dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup runs first, then this provider's own per-widget contact entries are
        // dropped.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            // Both the name and the phone key are removed for every deleted id. Leaving them would
            // let a later widget with a reused id show the old contact.
            prefs.edit().remove("contact_name_" + appWidgetId).apply();
            prefs.edit().remove("contact_phone_" + appWidgetId).apply();
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // The new options are rendered immediately, and then a resize is scheduled through the
        // configuration activity.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(
                appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactWidget");
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. newOptions may be null, in which case
     * the name bitmap is not set and only backgrounds, tints and tap actions are applied.
     */
    public static void updateAppWidget(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        // With no stored name, the placeholder "Tap to select a Contact" is drawn instead. The
        // phone falls back to null, which later leaves the call and message areas unwired.
        String contactName =
                WidgetUtils.getIndexedString(
                        "contact_name_",
                        appWidgetId,
                        prefs,
                        "Tap to select a Contact"
                );
        String contactPhone =
                WidgetUtils.getIndexedString("contact_phone_", appWidgetId, prefs, null);

        SharedPreferences appPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // These two tunable thresholds, defaulting to 145 and 200, pick the dimension used to size
        // the name text below.
        int minHeightThreshold =
                appPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling =
                appPrefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        // ── Unlicensed: show the license recovery layout ──────────────────────
        if (!appPrefs.getBoolean("ContactWidgetProvider2R", false)) {
            views = new RemoteViews(
                    context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(
                    context.getPackageName(), R.layout.contact_widget_provider2_r);
            Bitmap blurred =
                    WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            // Without a blur bitmap the background image keeps whatever the layout defines.
            if (blurred != null) {
                final BlurConfig cfg = BlurConfig.load(context);
                final int darkColor = cfg.getDarkLightColor();
                // A dark or light color of 0 means no overlay.
                if (darkColor != 0) {
                    // Canvas needs a mutable bitmap, so the loaded one is copied as mutable before
                    // drawing on it.
                    blurred = blurred.copy(blurred.getConfig(), true);
                    Canvas canvas = new Canvas(blurred);
                    Paint paint = WidgetHelpers.createColorPaint(darkColor);
                    // SRC_ATOP paints the color only over pixels that already exist, so
                    // transparent areas of the blur stay transparent.
                    paint.setXfermode(
                            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurred);
                final int tint = cfg.getTintColor();
                // A tint of 0 leaves the background unfiltered.
                if (tint != 0)
                    views.setInt(R.id.background_image, "setColorFilter", tint);
            }
            views.setViewVisibility(R.id.contact_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_container, View.VISIBLE);
            // The configuration is loaded again here because the earlier cfg exists only inside
            // the blur branch.
            BlurConfig cfg = BlurConfig.load(context);

            int baseSet = cfg.getIconTintColor();

            views.setInt(R.id.call_icon_button, "setColorFilter", baseSet);
            views.setInt(R.id.message_icon, "setColorFilter", baseSet);
            int iconAlpha = cfg.iconTintAlpha;

            int finalIconTextColor = baseSet;

            // A darker name color is derived only for a non-zero icon tint whose tint alpha
            // exceeds 60. Red and green are scaled by 0.4 (for example r=200, g=100 become 80 and
            // 40), and these are passed with blue, 0.4 and the original alpha to WidgetUtils.
            // Otherwise the name uses the icon tint unchanged.
            if (baseSet != 0 && iconAlpha > 60) {
                int r = android.graphics.Color.red(baseSet);
                int g = android.graphics.Color.green(baseSet);
                int b = android.graphics.Color.blue(baseSet);
                int aAlpha = android.graphics.Color.alpha(baseSet);

                int factor = Math.round(0.4f * r);
                int g2 = Math.round(0.4f * g);

                finalIconTextColor = WidgetUtils.argbScaledBlue(b, 0.4f, aAlpha, factor, g2);
            }

// Apply base tints to icons
            views.setInt(R.id.name_textview, "setColorFilter", finalIconTextColor);
            // The remaining icons and background take the unmodified base tint.
            views.setInt(R.id.bg, "setColorFilter", baseSet);
            views.setInt(R.id.message, "setColorFilter", baseSet);
            views.setInt(R.id.call_icon, "setColorFilter", baseSet);
        }
        int customHeight =
                ResponsiveHeights.heightDp(
                        context,
                        appWidgetId,
                        ContactWidgetProvider2R.class.getName());
        // A positive stored height, in dp, pins the root view. Otherwise the root view fills its
        // parent.
        if (customHeight > 0) {
            views.setViewLayoutHeight(R.id.root_view, customHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.root_view, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Calculate the base scale factor using minHeight and minWidth
            int scaleBase =
                    (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            // Cap the text bitmap dimension to customHeight if it exists,
            // so the contact name text shrinks when the widget is resized down.
            int textScaleBase = (customHeight > 0) ? Math.min(scaleBase, customHeight) : scaleBase;
            // Worked example: minHeight 120 is below the threshold 145, and minWidth 250 gives
            // scaleBase = min(250, 200) = 200. A customHeight of 150 gives textScaleBase 150,
            // scaleFactor 0.75 and a text size of 12. With no custom height, scaleFactor is 1 and
            // no crop happens.
            float scaleFactor =
                    (scaleBase > 0) ? Math.min(1.0f, (float) textScaleBase / (float) scaleBase) : 1.0f;
            // Names longer than 13 characters keep their first 13 characters plus "..". A
            // 20-character name becomes 15 characters.
            if (contactName.length() > 13) {
                contactName = contactName.substring(0, 13) + "..";
            }
            // Text size scales linearly with textScaleBase
            float textSizeBase = textScaleBase * 0.08f;
            Bitmap textBitmap =
                    TextBitmapCreatorL.createTextBitmap(
                            context, contactName, textSizeBase, 64, 16, false, 0.01f);
            // Apply scaleFactor to the created bitmap
            if (textBitmap != null && scaleFactor < 1.0f && scaleFactor > 0f) {
                // Cropping is attempted only for a non-null bitmap that is actually being shrunk,
                // with scaleFactor strictly between 0 and 1.
                int oldWidth = textBitmap.getWidth();
                int oldHeight = textBitmap.getHeight();
// Scale the actual AlphaBitmap for text (Center Y crop)
                if (oldWidth > 0 && oldHeight > 2) {
                    // We only scale and crop if the bitmap is valid
                    int scaledWidth = oldWidth;
                    int scaledHeight = oldHeight;
                    // Count the fully transparent rows at the top and bottom; the crop stays within that padding
                    int transparentPadding = 0;
                    // Only bitmaps with an alpha channel can have transparent padding to measure.
                    // Any failure while reading pixels leaves the padding at 0, so no crop is
                    // made.
                    if (scaledWidth > 0 && scaledHeight > 0 && textBitmap.hasAlpha()) {
                        try {
                            int[] row = new int[scaledWidth];
                            int top = 0;
                            // Counts fully transparent rows from the top. pixel >>> 24 is the
                            // alpha byte, and the first row with any non-zero alpha ends the scan.
                            topScan:
                            while (top < scaledHeight) {
                                textBitmap.getPixels(row, 0, scaledWidth, 0, top, scaledWidth, 1);
                                for (int pixel : row) {
                                    if (pixel >>> 24 != 0) {
                                        break topScan;
                                    }
                                }
                                top++;
                            }
                            // If every row is transparent, top equals the height and the padding
                            // stays 0.
                            if (top < scaledHeight) {
                                int bottom = 0;
                                bottomScan:
                                while (bottom < scaledHeight - top - 1) {
                                    textBitmap.getPixels(row, 0, scaledWidth, 0, scaledHeight - 1 - bottom, scaledWidth, 1);
                                    for (int pixel : row) {
                                        if (pixel >>> 24 != 0) {
                                            break bottomScan;
                                        }
                                    }
                                    bottom++;
                                }
                                // The smaller of the two margins is used, so an equal crop from
                                // both ends never cuts into drawn text.
                                transparentPadding = Math.min(top, bottom);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (transparentPadding > 0) {
                        int heightDeficit = WidgetHelper.roundScaledDifference(1.0f, scaleFactor, transparentPadding);
                        // Use Center-Y crop approach for text: crop the same amount from top and bottom
                        int verticalShrink = heightDeficit;
                        // Example: height 40 with a shrink of 5 leaves 30 visible rows, centered
                        // on the text.
                        int visibleHeight = scaledHeight - verticalShrink * 2;
                        // Safely crop the bitmap
                        if (verticalShrink > 0 && visibleHeight >= 1) {
                            try {
                                Bitmap cropped =
                                        Bitmap.createBitmap(textBitmap, 0, verticalShrink, scaledWidth, visibleHeight);
                                // Copying the density keeps the cropped bitmap displayed at the
                                // same scale as the original.
                                cropped.setDensity(textBitmap.getDensity());
                                textBitmap = cropped;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            views.setImageViewBitmap(R.id.name_textview, textBitmap);
        } else {
            WidgetHelpers.logDebugIndexed(
                    appWidgetId, "Options is null for ID: ", "ContactWidget");
        }
        // Same main tap action as buildTapPendingIntent, built inline with identical extras and
        // flags.
        Intent selectIntent = WidgetUtils.createWidgetIntent(
                appWidgetId, context, ContactSelectionActivity2R.class, "appWidgetId");
        selectIntent.setData(Uri.parse("contact2rselect://widget/" + appWidgetId));
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configIntent =
                WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        // pass the contact selection intent as the tap action
        configIntent.putExtra("single_tap_action", selectIntent);
        configIntent.putExtra("action_label", "Select Contact");
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context,
                WidgetHelpers.setIntentDataAndFlags(
                        "contact2rglass://widget/",
                        appWidgetId,
                        configIntent,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        appWidgetId,
                        500_000
                ),
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        // pending intent on the root layout + original clickable areas
        views.setOnClickPendingIntent(R.id.root_view, pendingIntent);
        // The background area gets the same action as the root, so taps land there as well.
        views.setOnClickPendingIntent(R.id.bg, pendingIntent);
        // Without a stored phone, the call and message areas keep no click action from this code.
        if (contactPhone != null) {
            // An unencoded '#' would start the URI fragment and cut off the dialed number. A
            // number like "12#3" therefore becomes "12%233".
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The call and message PendingIntents use different request codes, appWidgetId and
            // appWidgetId + 100, so the two for one widget stay distinct.
            views.setOnClickPendingIntent(
                    R.id.call_icon,
                    PendingIntent.getActivity(context,
                            appWidgetId,
                            callIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            Intent messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contactPhone.replace("#", "%23")));
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(
                    R.id.message,
                    PendingIntent.getActivity(context,
                            appWidgetId + 100,
                            messageIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Every branch above ends here, so the licensed, unlicensed and hint-free layouts are all
        // pushed through the same update helper.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
