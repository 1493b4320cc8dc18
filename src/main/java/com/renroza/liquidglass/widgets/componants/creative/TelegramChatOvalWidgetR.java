/*
 * Shows a chat shortcut widget: a round icon and a shortened contact name over a blurred
 * wallpaper. Tapping the icon or name opens a chat, while the background reopens configuration.
 * updateWidget reads the contact name and handle saved per widget ID in the "widget_prefs" file
 * and picks the full or fallback layout from an unlock flag. It then sizes the views from a capped
 * height and attaches two PendingIntents in separate request-code ranges. prepareHintBlur shows a
 * hint on unplaced widgets or starts a background blur job, and onDeleted removes each widget's
 * contact keys.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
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
import com.renroza.liquidglass.widgets.activities.TelegramChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class TelegramChatOvalWidgetR extends AppWidgetProvider {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, TelegramChatOvalWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "TelegramWidget");
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the same configure intent as the background tap in updateWidget, with request code
     * 500000 plus the widget ID and a per-widget data URI. PendingIntent matching compares the
     * data URI, so intents for different widgets stay distinct even apart from the request code.
     * Widget 42, for example, uses 500042 and data ending in /widget/42.
     */
    public static PendingIntent createConfigureIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.setData(Uri.parse("telegramglass://widget/" + appWidgetId));
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId + 500000, configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // With nothing saved, the name is the placeholder prompt and the handle is null, which
        // later routes the icon tap to TelegramChatOvalActivityR.
        SharedPreferences sharedPrefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        String contactName = sharedPrefs.getString("contact_name_" + appWidgetId, "Tap to select a contact");
        String contactPhone = sharedPrefs.getString("contact_phone_" + appWidgetId, null);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // Without the unlock flag the fallback layout is used. There is no early return, so the
        // sizing and tap wiring below still run on that layout.
        if (!preferences.getBoolean(TelegramChatOvalWidgetR.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.telegram_chat_oval_widget_r);

            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int overlayColor = cfg.getDarkLightColor();
                if (overlayColor != 0) {
                    // A Canvas needs a mutable bitmap, so the blur is copied before the overlay is
                    // drawn. SRC_ATOP then keeps the blur's own alpha.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas c = new Canvas(blurBitmap);
                    Paint overlay = WidgetHelpers.createFillPaint(overlayColor);
                    overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(overlay);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);

                int tintColor = cfg.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            // Undoes the hint state that prepareHintBlur may have set.
            views.setViewVisibility(R.id.telegram_hint_text, View.GONE);
            views.setViewVisibility(R.id.telegram_icon, View.VISIBLE);
            views.setViewVisibility(R.id.name_textview, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            BlurConfig cfg = BlurConfig.load(context);
            int iconTintColorRaw = cfg.getIconTintColor();
            // The raw colour is used at alpha 60 or below, or when it is 0. Otherwise red and
            // green are multiplied by 0.4 (150 becomes 60) and passed to WidgetUtils.scaledArgb
            // with blue, alpha and the factor. Only telegram_icon gets this darker variant.
            int iconTint = cfg.iconTintAlpha <= 60 || iconTintColorRaw == 0
                    ? iconTintColorRaw
                    : WidgetUtils.scaledArgb(Color.blue(iconTintColorRaw), 0.4f, Color.alpha(iconTintColorRaw),
                            Math.round(Color.red(iconTintColorRaw) * 0.4f), Math.round(Color.green(iconTintColorRaw) * 0.4f));
            views.setInt(R.id.telegram_icon, "setColorFilter", iconTint);
            views.setInt(R.id.name_textview, "setColorFilter", iconTintColorRaw);
            views.setInt(R.id.icon_bg, "setColorFilter", iconTintColorRaw);
        }

        if (options != null) {
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // A missing key gives Integer.MAX_VALUE, so the saved cap decides. A 90 dp host with
            // the default 72 ends at 72.
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);

            // Cap the widget height with the saved oval maximum
            int max = preferences.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(max));

            // Capped by the saved preference, default 72. A missing size key leaves the preference.
            maxHeight = maxHeight > max ? max : maxHeight;

            // Every size below scales from maxHeight. At 72 the name starts at 61.2 dp, the icon
            // is 72 dp square, the text size is 12.24, and the circle is 51.12 dp square with an
            // 11.16 dp start margin.
            views.setViewLayoutHeight(R.id.root_view, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_START, maxHeight * 0.85f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.telegram_icon, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.telegram_icon, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            String displayText = contactName;
            // Names longer than nine characters are cut to nine plus an ellipsis. For example, the
            // placeholder "Tap to select a contact" becomes "Tap to se...".
            if (displayText.length() > 9) {
                displayText = displayText.substring(0, 9) + "...";
            }
            views.setImageViewBitmap(R.id.name_textview, TextBitmapCreator.createTextBitmap(context, displayText, maxHeight * 0.17f, 64, Gravity.CENTER, false));

            views.setViewLayoutHeight(R.id.icon_bg, maxHeight * 0.71f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, maxHeight * 0.71f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, maxHeight * .155f, TypedValue.COMPLEX_UNIT_DIP);

            // Set the round icon based on responsive height
            Bitmap bitmap = createRoundIconBitmap(context, maxHeight);
            // A null result, from a non-positive pixel size, leaves icon_bg with the layout's own
            // image.
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.icon_bg, bitmap);
            }

        }

        Intent clickIntent;
        // A saved handle sends the icon tap straight into the messaging app. With none, the tap
        // opens TelegramChatOvalActivityR for this widget ID.
        if (contactPhone != null) {
            PackageManager pm = context.getPackageManager();
            boolean isTelegramInstalled = false;
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, so the second
                // package name is tried only after the first fails. Either one counts as
                // installed.
                pm.getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
                isTelegramInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    pm.getPackageInfo("org.thunderdog.challegram", PackageManager.GET_ACTIVITIES);
                    isTelegramInstalled = true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            clickIntent = new Intent(Intent.ACTION_VIEW);

            if (isTelegramInstalled) {
                // The cleaned number keeps only digits and '+', so "+1 (555) 010-4477" becomes
                // "+15550104477". A value starting with '@' is treated as a username instead and
                // sent without the '@', so "@example" resolves the domain "example".
                String phoneNumberClean = contactPhone.replaceAll("[^0-9+]", "");
                if (contactPhone.startsWith("@")) {
                    clickIntent.setData(Uri.parse("tg://resolve?domain=" + contactPhone.substring(1)));
                } else {
                    clickIntent.setData(Uri.parse("tg://resolve?phone=" + phoneNumberClean));
                }
            } else {
                // If neither app is installed, the tap opens the store listing through a market:
                // URI.
                clickIntent.setData(Uri.parse("market://details?id=org.telegram.messenger"));
            }
        } else {
            clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, TelegramChatOvalActivityR.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        }

        // setFlags replaces any flags already on the intent, including those createWidgetIntent
        // may have set on the fallback intent.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Attach the click listener to the PROFILE ICON and the contact NAME TEXT only
        PendingIntent profilePendingIntent = PendingIntent.getActivity(context, appWidgetId + 2000, clickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.telegram_icon, profilePendingIntent);
        views.setOnClickPendingIntent(R.id.name_textview, profilePendingIntent);

        // Open widget configuration/setting screen on background click
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.setData(Uri.parse("telegramglass://widget/" + appWidgetId));
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code and data match createConfigureIntent, so the hint tap and this
        // background tap build equal intents.
        PendingIntent settingsPendingIntent = WidgetTapIntents.getActivity(context, 500000 + appWidgetId, configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.root_view, settingsPendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * For each instance, reads the saved blur centre and size. A negative coordinate or a
     * non-positive size shows the hint layout. Otherwise a HandlerThread named with the widget ID
     * runs a WidgetHintUpdater with sizes truncated to whole dp, and the thread is passed along
     * with it.
     */
    public static void prepareHintBlur(Context context) {
        AppWidgetManager appWidgetManager = null;
        int[] appWidgetIds = WidgetUtils.getOurWidgetIds(AppWidgetManager.getInstance(context), context, TelegramChatOvalWidgetR.class);
        if (appWidgetIds != null)
            for (int i : appWidgetIds) {
                appWidgetManager = AppWidgetManager.getInstance(context);
                int hintBlurCenterX = WidgetConfigureActivity.getSavedX(i, context);
                int hintBlurCenterY = WidgetConfigureActivity.getSavedY(i, context);
                float hintBlurWidthDp  = WidgetConfigureActivity.getSavedWidth(i, context);
                float hintBlurHeightDp = WidgetConfigureActivity.getSavedHeight(i, context);
                Context appContext = context.getApplicationContext();
                if (hintBlurCenterX < 0 || hintBlurCenterY < 0 || hintBlurWidthDp <= 0 || hintBlurHeightDp <= 0) {
                    RemoteViews unconfigureWidget = new RemoteViews(appContext.getPackageName(), R.layout.telegram_chat_oval_widget_r);
                    unconfigureWidget.setViewVisibility(R.id.telegram_icon, View.GONE);
                    unconfigureWidget.setViewVisibility(R.id.name_textview, View.GONE);
                    unconfigureWidget.setViewVisibility(R.id.icon_bg, View.GONE);
                    unconfigureWidget.setViewVisibility(R.id.telegram_hint_text, View.VISIBLE);
                    // In the hint state only the hint text is tappable, and it opens configuration
                    // through createConfigureIntent.
                    unconfigureWidget.setOnClickPendingIntent(R.id.telegram_hint_text, createConfigureIntent(i, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager, i, unconfigureWidget);
                    continue;
                }
                HandlerThread ht = new HandlerThread(StringFormatter.join("TelegramChatOvalHintBlur-", i));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater(
                        appContext, hintBlurCenterX, hintBlurCenterY,
                        (int) hintBlurWidthDp, (int) hintBlurHeightDp,
                        i, ht, 17));
            }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // WidgetHelpers.cleanupAndEditPrefs returns an editor on "widget_prefs". Both contact keys
        // of each deleted ID are removed and written with apply, which saves asynchronously.
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "widget_prefs", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            editor.remove("contact_name_" + appWidgetId);
            editor.remove("contact_phone_" + appWidgetId);
        }
        editor.apply();
    }

    /**
     * Draws a white circle with a radius of half the side (60 px gives 30). The side comes from
     * WidgetHelper.scaleAndRound with the dp height, 0.6 and the display density, and a side of
     * zero or less returns null.
     */
    private static Bitmap createRoundIconBitmap(Context context, float heightDp) {
        int sizePx = WidgetHelper.scaleAndRound(heightDp, 0.6f, context.getResources().getDisplayMetrics().density);
        if (sizePx <= 0) return null;
        
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0, 0, sizePx, sizePx);
        float radius = sizePx / 2f;
        canvas.drawRoundRect(rect, Math.max(radius, 0f), Math.max(radius, 0f), WidgetHelper.createColorPaint(1, Color.WHITE));
        return bitmap;
    }


}
