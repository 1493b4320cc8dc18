/*
 * Renders an oval contact shortcut widget: a blurred background, a round icon and the contact's
 * name drawn as a bitmap, all sized from the host's height. The name and number are kept per
 * instance in the "widget_prefs" file under keys suffixed with the widget id; updateWidget reads
 * them and onDeleted removes them. Tapping the icon or name opens an SMS to the saved number, or
 * the picker activity when none is saved, while tapping the root opens the configure screen.
 * refreshHintBlur separately shows a hint on instances without a saved position and starts a
 * background hint blur for the others.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.MassageSelectAvtivity;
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
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater4;

public class MassageNameWidgetOvel extends AppWidgetProvider {

    /**
     * Fraction of the widget height used for the round icon bitmap.
     */
    private static final float ICON_REF_HEIGHT_DENSITY_UNITS = 0.6f;

    /**
     * Contact name length beyond which the name is truncated and ellipsized.
     */
    private static final int PHONE_FALLBACK_MAX_LENGTH = 9;

    /**
     * Re-runs the hint blur for every widget instance that has a saved position,
     * or shows the hint with a tap intent for instances that have none.
     */
    public static void refreshHintBlur(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(widgetManager, context, MassageNameWidgetOvel.class);

        // Only a null array returns early; an empty one just runs no iterations.
        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int screenX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int screenY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float screenWidthDp = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float screenHeightDp = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();

            // All four values must be valid, so an instance at (10, 20) with a saved height of 0
            // dp still takes the hint branch.
            if (screenX < 0 || screenY < 0 || screenWidthDp <= 0 || screenHeightDp <= 0) {
                // Widget not yet positioned — show hint with tap intent.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.massage_name_widget_ovel);
                // Hides the contact parts so only the hint shows.
                views.setViewVisibility(R.id.contect, View.GONE);
                views.setViewVisibility(R.id.name_textview, View.GONE);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.massage_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.massage_hint_text, buildTapIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            } else {
                // Widget positioned — re-run hint blur so it stays in sync.
                HandlerThread thread = new HandlerThread(StringFormatter.buildThreadName("MassageNameWidgetHintBlur-", appWidgetId));
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                // Sizes are cast to int, so a saved 120.7 dp becomes 120.
                handler.post(new WidgetHintUpdater4(appContext, screenX, screenY,
                        (int) screenWidthDp, (int) screenHeightDp, appWidgetId, thread, 11));
            }
        }
    }

    /**
     * Builds the configure tap used by the hint view; updateWidget rebuilds the same intent inline
     * for the root view.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context appContext) {
        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, appContext,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        intent.putExtra("reconfigure", true);
        // The data URI carries the widget id, so intents for different instances differ under
        // Intent.filterEquals and FLAG_UPDATE_CURRENT cannot overwrite one instance's extras with
        // another's.
        intent.setData(Uri.parse("massageglass://widget/" + appWidgetId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The 500000 offset keeps this number apart from the bare appWidgetId passed to
        // PendingIntent.getActivity for the contact tap in updateWidget.
        return WidgetTapIntents.getActivity(appContext, 500000 + appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker if needed, then redraws each id with its current options.
        ServiceHelper.startServiceIfNotStarted(context, MassageNameWidgetOvel.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

        @Override
        public final void onDeleted(Context context, int[] appWidgetIds) {
            WidgetCleanup.onDeleted(context, appWidgetIds);
            // Clear saved preferences when the widget is removed
            SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
            // Removing both keys per id drops the saved contact, so a later updateWidget for that
            // id would fall back to the picker intent.
            for (int appWidgetId : appWidgetIds) {
                prefs.edit().remove("contact_name_" + appWidgetId).apply();
                prefs.edit().remove("contact_phone_" + appWidgetId).apply();
            }
        }

    /**
     * Builds the whole view from the saved contact and flags on every call; a null newOptions
     * skips all sizing but the tap intents are still set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // An unset name shows "Tap to select a contact"; the number defaults to null, which later
        // selects the picker intent.
        String contact = WidgetUtils.getPrefixedString("contact_name_", appWidgetId, prefs, "Tap to select a contact");
        String phoneNumber = WidgetUtils.getPrefixedString("contact_phone_", appWidgetId, prefs, null);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // When the default-preferences flag named after this class is false, the gate layout with
        // its recovery tap is used, and the sizing and taps below still run on it.
        if (!sp.getBoolean("MassageNameWidgetOvel", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.massage_name_widget_ovel);

            // --- Blur background ---
            Bitmap blur = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blur != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLight = config.getDarkLightColor();
                if (darkLight != 0) {
                    // A mutable copy is needed for the Canvas; SRC_ATOP then paints only where the
                    // blur already has alpha.
                    blur = blur.copy(blur.getConfig(), true);
                    Canvas dc = new Canvas(blur);
                    Paint dp = WidgetHelpers.createColorPaint(darkLight);
                    dp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    dc.drawPaint(dp);
                }
                views.setImageViewBitmap(R.id.background_image, blur);
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }

            views.setViewVisibility(R.id.massage_hint_text, View.GONE);
            views.setViewVisibility(R.id.contect, View.VISIBLE);
            views.setViewVisibility(R.id.name_textview, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            // Loaded again because the earlier config exists only inside the branch where a blur
            // bitmap was found.
            BlurConfig config = BlurConfig.load(context);
            int iconTint = config.getIconTintColor();

            int sw = config.iconTintAlpha;
            int alphaBoostColour = iconTint;
            // Only a set tint with iconTintAlpha above 60 is darkened for the contact icon: red
            // 200 becomes 80 and green 100 becomes 40, and blue goes with the same 0.4 and the
            // alpha to WidgetUtils.blendChannels. Otherwise the icon uses the plain tint.
            if (iconTint != 0 && sw > 60) {
                int a = Color.alpha(iconTint);
                int r = Math.round(Color.red(iconTint) * 0.4f);
                int g = Math.round(Color.green(iconTint) * 0.4f);
                alphaBoostColour = WidgetUtils.blendChannels(Color.blue(iconTint), 0.4f, a, r, g);
            }
            views.setInt(R.id.contect, "setColorFilter", alphaBoostColour);
            views.setInt(R.id.name_textview, "setColorFilter", iconTint);
            views.setInt(R.id.icon_bg, "setColorFilter", iconTint);
        }

        if (newOptions != null) {
            newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // The host's max height, or Integer.MAX_VALUE when the option is missing, is capped by
            // the user setting (72 by default); a 110 dp host gives 72.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int setting = sp.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(setting));
            if (maxHeight > setting)
                maxHeight = setting;
            views.setViewLayoutHeight(R.id.root_view, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Layout scales from maxHeight: at 72 the name starts 61.2 dp in, its text is 12.24,
            // and the icon background is 51.12 dp with an 11.16 dp start margin.
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_START, maxHeight * 0.85f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.contect, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.contect, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Render contact name as a bitmap
            String displayName = contact;
            // Names longer than 9 characters keep their first 9 plus "..", so "Grandmother"
            // becomes "Grandmoth..".
            if (contact.length() > PHONE_FALLBACK_MAX_LENGTH) {
                displayName = contact.substring(0, PHONE_FALLBACK_MAX_LENGTH) + "..";
            }
            Bitmap nameBitmap = TextBitmapCreator.createTextBitmap(
                    context, displayName, maxHeight * 0.17f, 64, 17, false);
            views.setImageViewBitmap(R.id.name_textview, nameBitmap);
            views.setViewLayoutHeight(R.id.icon_bg, maxHeight * 0.71f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.icon_bg, maxHeight * 0.71f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, maxHeight * 0.155f, TypedValue.COMPLEX_UNIT_DIP);

            // Create round icon bitmap sized to widget height
            float density = context.getResources().getDisplayMetrics().density;
            // Height times 0.6 is turned into pixels through WidgetHelper.scaleAndRound with the
            // screen density; a result of 0 or less skips the bitmap.
            int px = WidgetHelper.scaleAndRound(maxHeight, ICON_REF_HEIGHT_DENSITY_UNITS, density);
            Bitmap roundIcon;
            if (px <= 0) {
                roundIcon = null;
            } else {
                roundIcon = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas c = new android.graphics.Canvas(roundIcon);
                android.graphics.RectF circle = new android.graphics.RectF(0, 0, px, px);
                // A corner radius of half the side on a square bitmap draws a full circle.
                c.drawRoundRect(circle, px / 2f, px / 2f, WidgetHelper.createColorPaint(1, -1));
            }
            // Without a bitmap, icon_bg keeps the layout's own image.
            if (roundIcon != null) {
                views.setImageViewBitmap(R.id.icon_bg, roundIcon);
            }
        } else {
            // Without options nothing is sized and no name bitmap is drawn; only the debug log
            // records it.
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "ContactWidget");
        }
        // --- AUTOMATIC INTENT LOGIC ---
        Intent clickIntent;

        if (phoneNumber != null) {
            // Condition 1: Contact selected -> Create an SMS intent directly
            clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber.replace("#", "%23")));
        } else {
            // Condition 2: Default state -> Open the Selector Activity
            clickIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                    MassageSelectAvtivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        }
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the widget id, so each instance keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the latest SMS or picker intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.contect, pendingIntent);
        views.setOnClickPendingIntent(R.id.name_textview, pendingIntent);
        // Built with the same data, extras, flags and 500000 offset as buildTapIntent, so a root
        // tap matches the hint tap.
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.setData(Uri.parse("massageglass://widget/" + appWidgetId));
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.root_view,
                WidgetTapIntents.getActivity(context, 500000 + appWidgetId, configureIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Called when widget size/options change
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "onAppWidgetOptionsChanged triggered for ID: ", "ContactWidget");

        // Redraws with the new options first, then schedules the resize.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
