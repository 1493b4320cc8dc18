/*
 * Renders a per-widget WhatsApp shortcut over a blurred wallpaper crop: a contact name bitmap, a
 * white circular backdrop and the app icon, all sized from the widget height. updateWidget reads
 * the chosen contact from "widget_prefs" under keys suffixed with the widget id. It wires two
 * taps: icon and name open the chat, or a contact picker when no phone is stored, and the
 * background opens reconfiguration. onDeleted removes those contact keys. updateAllWidgets, the
 * outside entry point, either starts a background hint task per widget or shows a setup hint,
 * depending on the saved screen selection.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WhatsappChatOvalActivityR;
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
import unnamed.WidgetHintTask;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class WhatsappChatOvalWidgetR extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WhatsappChatOvalWidgetR.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
        }
    }

    public static void updateWidget(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle appWidgetOptions) {

        // Both lookups read the same private file. The name falls back to a prompt, while a null
        // phone switches the icon and name taps to the contact picker below.
        String name = WidgetUtils.getPrefixedString("contact_name_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), "Tap to select a contact");

        String phone = WidgetUtils.getPrefixedString("contact_phone_", appWidgetId, context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE), null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlocked state is keyed by this class's simple name. The sizing and tap code after this
        // branch runs for both the locked and the unlocked layout.
        boolean isPremium = prefs.getBoolean("WhatsappChatOvalWidgetR", false);

        RemoteViews views;
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.whatsapp_chat_oval_widget_r);


            Bitmap blurredBackground = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurredBackground != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int dl = cfg.getDarkLightColor();
                // Canvas needs a mutable bitmap, so the dark/light colour is drawn on a copy.
                // SRC_ATOP paints only over existing pixels, leaving transparent areas
                // transparent.
                if (dl != 0) {
                    Bitmap mutable = blurredBackground.copy(blurredBackground.getConfig(), true);
                    android.graphics.Canvas canvas = new android.graphics.Canvas(mutable);
                    android.graphics.Paint dlp = WidgetHelpers.createColorPaint(dl);
                    dlp.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(dlp);
                    blurredBackground = mutable;
                }
                views.setImageViewBitmap(R.id.background_image, blurredBackground);

                int tintColor = cfg.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // Hides the setup hint and shows the contact views, reversing what updateAllWidgets
            // sets when no valid screen selection exists.
            views.setViewVisibility(R.id.whatsapp_hint_text, View.GONE);
            views.setViewVisibility(R.id.whatsapp_icon, View.VISIBLE);
            views.setViewVisibility(R.id.name_textview, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            BlurConfig cfgCat = BlurConfig.load(context);
            int catTint = cfgCat.getIconTintColor();
            int catTintAlpha = cfgCat.iconTintAlpha;
            int drawableTint;
            // When a tint is set and its stored alpha exceeds 60, red and green are scaled to 40%
            // for the icon (200 becomes 80). Blue, the factor and the original alpha go to
            // WidgetUtils.blendTintColor. Otherwise the icon shares the plain tint, zero included.
            if (catTint != 0 && catTintAlpha > 60) {
                int a = Color.alpha(catTint);
                float mf = 0.4f;
                int iR = Math.round(Color.red(catTint) * mf);
                int iG = Math.round(Color.green(catTint) * mf);
                drawableTint = WidgetUtils.blendTintColor(Color.blue(catTint), mf, a, iR, iG);
            } else {
                drawableTint = catTint;
            }
            views.setInt(R.id.whatsapp_icon, "setColorFilter", drawableTint);
            views.setInt(R.id.name_textview, "setColorFilter", catTint);
            views.setInt(R.id.icon_bg, "setColorFilter", catTint);
        }

        if (appWidgetOptions != null) {
            appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // The host's max height, or Integer.MAX_VALUE when absent, is clamped to the user cap
            // (default 72 dp). Every proportion below derives from this one size.
            int heightDp = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            int maxHeightUser = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeightUser));

            int finalHeightDp = (heightDp > maxHeightUser) ? maxHeightUser : heightDp;

            float iconSize = finalHeightDp;

            views.setViewLayoutHeight(R.id.root_view, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // At 72 dp the name starts 61.2 dp in with 12.24 dp text. The backdrop is 51.12 dp
            // square, inset 11.16 dp, and the icon fills the full 72 dp square.
            float marginStartDp = iconSize * 0.85f;
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_START, marginStartDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.whatsapp_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.whatsapp_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            float ntxtHeight = iconSize * 0.17f;
            // Names longer than nine characters keep the first nine plus two dots. A
            // twelve-character name becomes eleven characters; a nine-character name is unchanged.
            String displayName = (name.length() > 9) ? name.substring(0, 9) + ".." : name;
            Bitmap ntbitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    displayName,
                    ntxtHeight, 64,
                    Gravity.CENTER, false
            );
            views.setImageViewBitmap(R.id.name_textview, ntbitmap);

            float size = iconSize * 0.71F;
            views.setViewLayoutHeight(R.id.icon_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, size, TypedValue.COMPLEX_UNIT_DIP);

            float bMarginStartDp = iconSize * 0.155F;
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, bMarginStartDp, TypedValue.COMPLEX_UNIT_DIP);

            Resources res = context.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            // Pixel side of the white circle, from the dp height, the 0.6 factor and screen
            // density. A non-positive result skips the bitmap and leaves the backdrop image as it
            // was.
            final int bitmapSize = WidgetHelper.scaleAndRound(iconSize, 0.6F, metrics.density);

            android.graphics.Bitmap bgBmp;
            if (bitmapSize <= 0) {
                bgBmp = null;
            } else {
                android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(bitmapSize, bitmapSize, android.graphics.Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(bmp);

                float w = bitmapSize;
                float h = bitmapSize;
                float cx = w / 2f, cy = h / 2f;
                // A corner radius of half the side turns the rounded rectangle into a filled
                // circle.
                float radius = Math.min(cx, cy);
                float safeR = (radius < 0f) ? 0f : radius;

                int bgColor = Color.WHITE;
                android.graphics.RectF rect = new android.graphics.RectF(0f, 0f, w, h);
                canvas.drawRoundRect(rect, safeR, safeR, WidgetHelper.createColorPaint(1, bgColor));
                bgBmp = bmp;
            }
            if (bgBmp != null) {
                views.setImageViewBitmap(R.id.icon_bg, bgBmp);
            }

        } else {
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "ContactWidget");
        }

        Intent intent;
        // Strips everything except digits and plus, so "+1 (555) 010-0000" becomes "+15550100000".
        // The package lookup then picks the chat link or the store listing.
        if (phone != null) {
            // Clean phone number to only digits and +
            String cleanPhone = phone.replaceAll("[^0-9+]", "");

            intent = new Intent(Intent.ACTION_VIEW);
            try {
                context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + cleanPhone));

            } catch (PackageManager.NameNotFoundException e) {
                Log.d("ContentValues", "WhatsApp not installed");
                intent.setData(Uri.parse("market://details?id=com.whatsapp"));
            }

        } else {
            intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WhatsappChatOvalActivityR.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code id+1000 keeps this PendingIntent apart from the background one at id+500000
        // and from other widgets' ones. FLAG_UPDATE_CURRENT refreshes its extras on each render.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId + 1000,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.whatsapp_icon, pendingIntent);
        views.setOnClickPendingIntent(R.id.name_textview, pendingIntent);

        // Tap background to reconfigure
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        // The per-widget data URI makes each configure intent distinct in PendingIntent matching,
        // independent of the request code.
        configureIntent.setData(Uri.parse("whatsappglass://widget/" + appWidgetId));
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.root_view,
                WidgetTapIntents.getActivity(context, appWidgetId + 500000, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Re-renders with the new bundle before scheduling the resize, so icon and text sizes follow
     * the host's new bounds at once.
     */
    @Override

    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactWidget");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Each widget's contact name and phone are removed with their own editor and asynchronous
        // apply.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);

        for (int appWidgetId : appWidgetIds) {
            prefs.edit().remove("contact_name_" + appWidgetId).apply();
            prefs.edit().remove("contact_phone_" + appWidgetId).apply();
        }
    }

    public static final int DEFAULT_INDEX = 0;

    /**
     * For each placed widget, reads the screen rectangle saved by the configure activity. A
     * non-negative origin with positive width and height starts a hint task; any other value shows
     * the setup hint with a configure tap.
     */
    public static void updateAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WhatsappChatOvalWidgetR.class);
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int left = WidgetConfigureActivity.getSavedX(widgetId, context);
                int top = WidgetConfigureActivity.getSavedY(widgetId, context);
                float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                Context appCtx = context.getApplicationContext();

                boolean isValidSelection = (left >= 0 && top >= 0 &&
                        !(width <= 0f) && !(height <= 0f));

                if (isValidSelection) {
                    // Each widget gets its own background thread named with its id. The task
                    // receives that thread plus the rectangle cast to whole numbers, with
                    // fractions truncated.
                    HandlerThread hintThread = new HandlerThread(StringFormatter.buildThreadName("WhatsappChatOvalHintBlur-", widgetId));
                    hintThread.start();
                    Handler hintHandler = new Handler(hintThread.getLooper());
                    int intWidth = (int) width;
                    int intHeight = (int) height;
                    hintHandler.post(new WidgetHintTask(appCtx, left, top, intWidth, intHeight, widgetId, hintThread, 20));

                } else {
                    // Builds a fresh layout with only the hint visible. Its tap uses the same
                    // configure PendingIntent that updateWidget puts on the background.
                    RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.whatsapp_chat_oval_widget_r);
                    rv.setViewVisibility(R.id.whatsapp_icon, View.GONE);
                    rv.setViewVisibility(R.id.name_textview, View.GONE);
                    rv.setViewVisibility(R.id.icon_bg, View.GONE);
                    rv.setViewVisibility(R.id.whatsapp_hint_text, View.VISIBLE);
                    rv.setOnClickPendingIntent(R.id.whatsapp_hint_text, buildTapIntent(widgetId, appCtx));
                    WidgetCaptureUpdates.update(manager, widgetId, rv);
                }
            }
        }
    }

    /**
     * Uses the same request-code offset, data URI and flags as the background tap in updateWidget.
     * Both resolve to one PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
     */
    public static PendingIntent buildTapIntent(int widgetId, Context appCtx) {
        Intent configureIntent = WidgetUtils.createWidgetIntent(widgetId, appCtx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.setData(Uri.parse("whatsappglass://widget/" + widgetId));
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(appCtx, widgetId + 500000, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

}
