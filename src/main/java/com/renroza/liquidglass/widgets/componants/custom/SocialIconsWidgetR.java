/*
 * Renders a home-screen widget of social-app icon slots over a blurred wallpaper background. Both
 * onUpdate and onAppWidgetOptionsChanged go through updateWidget, which builds the RemoteViews and
 * pushes them through WidgetCaptureUpdates. Without the "SocialIconsWidgetR" preference flag it
 * shows a placeholder layout instead of the full one. The full layout gets the blur bitmap, the
 * icon selection, the tints, sizes taken from the host options and a tap intent. refreshAll walks
 * every placed widget: those with no saved geometry get a plain hint layout, and the rest get a
 * WidgetHintTask4 posted to a HandlerThread made for that widget.
 */
package com.renroza.liquidglass.widgets.componants.custom;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.SocialIconsActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.SlotResolver;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask4;

public class SocialIconsWidgetR extends AppWidgetProvider {

    /**
     * Eight icon view ids, passed to IconComboSlots.apply together with folderSlotIds.
     * updateWidget tints these same ids one by one rather than through this array, so a new id
     * here also needs its own setColorFilter calls.
     */
    public static final int[] socialIconIds = {
        R.id.instagram, R.id.whatsapp, R.id.snapchat, R.id.tic_toc,
        R.id.discord, R.id.facebook, R.id.x, R.id.telegram
    };
    /**
     * Eight slot containers. updateWidget sizes them through this array, but refreshAll hides fd_1
     * to fd_8 with separate explicit calls.
     */
    public static final int[] folderSlotIds = {
        R.id.fd_1, R.id.fd_2, R.id.fd_3, R.id.fd_4,
        R.id.fd_5, R.id.fd_6, R.id.fd_7, R.id.fd_8
    };


    /**
     * Returns color unchanged when it is 0 or alpha256 is 60 or less. Otherwise it scales each RGB
     * channel by 0.4 and keeps the color's own alpha. alpha256 is a separate argument and is not
     * read from color. Example: red 128, green 192, blue 255 with alpha256 200 gives 51, 77 and
     * 102.
     */
    public static int darkenColor(int color, int alpha256) {
        if (color == 0 || alpha256 <= 60) return color;
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color)   * 0.4f);
        int g = Math.round(Color.green(color) * 0.4f);
        int b = Math.round(Color.blue(color)  * 0.4f);
        return android.graphics.Color.argb(a, r, g, b);
    }


    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService if it is not already running. This happens before any widget
        // is rendered.
        ServiceHelper.startServiceIfNotStarted(context, SocialIconsWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Reads each widget's current host options so the sizing step in updateWidget uses its
            // present dimensions.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // After the framework callback, general per-widget cleanup runs first. Then the stored
        // social icon selection for the deleted ids is dropped.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        IconComboSlots.deleteSelection(context,
                IconComboCatalog.SOCIAL, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {

        // Schedules a resize with the application context before the widget is rendered again.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Renders with newOptions directly instead of fetching the options again from the manager.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void refreshAll(Context context) {
        // Widgets with a captured position get a blurred hint rendered on a
        // background thread; the others show the plain select-apps hint.
        int[] _ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, SocialIconsWidgetR.class);
        // The id lookup can yield null, which this check handles by doing nothing.
        if (_ids != null) {
            for (int _id : _ids) {
                int savedX = WidgetConfigureActivity.getSavedX(_id, context);
                int savedY = WidgetConfigureActivity.getSavedY(_id, context);
                float savedW = WidgetConfigureActivity.getSavedWidth(_id, context);
                float savedH = WidgetConfigureActivity.getSavedHeight(_id, context);
                // The application context is used both for the hint views and for the background
                // task below.
                Context ctx = context.getApplicationContext();

                // Any negative coordinate or non-positive size counts as no captured geometry. The
                // widget then gets the hint layout instead of a blurred render.
                if (savedX < 0 || savedY < 0 || savedW <= 0 || savedH <= 0) {
                    // In the hint layout the four_dot view and all eight slots are hidden and only
                    // the prompt text shows.
                    RemoteViews _hintRv = new RemoteViews(ctx.getPackageName(), R.layout.social_icons_widget_r);
                    String _prompt = "Select Social Apps";
                    _hintRv.setViewVisibility(R.id.four_dot, View.GONE);
                    _hintRv.setViewVisibility(R.id.fd_1, View.GONE);
                    _hintRv.setViewVisibility(R.id.fd_2, View.GONE);
                    _hintRv.setViewVisibility(R.id.fd_3, View.GONE);
                    _hintRv.setViewVisibility(R.id.fd_4, View.GONE);
                    _hintRv.setViewVisibility(R.id.fd_5, View.GONE);
                    _hintRv.setViewVisibility(R.id.fd_6, View.GONE);
                    _hintRv.setViewVisibility(R.id.fd_7, View.GONE);
                    _hintRv.setViewVisibility(R.id.fd_8, View.GONE);
                    _hintRv.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
                    // Builds the same configuration tap as updateWidget, with the same picker
                    // extra and label, so tapping the hint opens the app picker.
                    Intent _cfgIntent = WidgetUtils.intentWithId(_id, ctx, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
                    _cfgIntent.putExtra("reconfigure", true);
                    _cfgIntent.putExtra("single_tap_action",
                            IconComboSlots.pickerIntent(ctx, _id, SocialIconsActivityR.class));
                    _cfgIntent.putExtra("action_label", _prompt);
                    _cfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    android.app.PendingIntent _pi = WidgetTapIntents.getActivity(ctx, _id, _cfgIntent,
                            android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
                    _hintRv.setOnClickPendingIntent(R.id.folder_widget, _pi);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), _id, _hintRv);
                    // Skips the background task for this widget, because the hint has already been
                    // pushed.
                    continue;
                }

                // The casts drop the fractional part of the saved size; for example, a width of
                // 150.7 becomes 150.
                final int off_x = savedX, off_y = savedY,
                        off_w = (int) savedW, off_h = (int) savedH,
                        appWidgetId = _id;
                // Each widget gets its own HandlerThread, named with its id. The thread is passed
                // to the task together with the geometry.
                HandlerThread thread = new HandlerThread("SocialIconsWidgetRHintBlur-" + appWidgetId);
                thread.start();
                Handler thumbHandler = new Handler(thread.getLooper());
                Runnable task = new WidgetHintTask4(
                        ctx, off_x, off_y, off_w, off_h, appWidgetId,
                        thread, 13);
                // Posting returns at once, so refreshAll does not wait for any render to finish.
                thumbHandler.post(task);
            }
        }
    }

    /**
     * Builds and pushes the complete view state for one widget. Each call starts from a new
     * RemoteViews, so every property the widget needs must be set here.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // These values default to 145 and 200 and choose and cap the base dimension in the sizing
        // step below.
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScale = preferences.getInt("widget_max_width_for_scaling", 200);

        // Without the unlock flag the unlicensed placeholder is shown;
        // tapping it opens license recovery.
        boolean enabled = preferences.getBoolean("SocialIconsWidgetR", false);
        RemoteViews views;
        int[] slotIds = folderSlotIds;
        if (!enabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.social_icons_widget_r);

        // Returns null when no blur bitmap exists for this widget. background_image then keeps
        // what the layout defines.
        Bitmap background = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (background != null) {
            // Bake the dark/light overlay into a copy of the bitmap.
            BlurConfig cfg = BlurConfig.load(context);
            int dlColor = cfg.getDarkLightColor();
            if (dlColor != 0) {
                // Canvas drawing needs a mutable bitmap, so the overlay is painted onto a mutable
                // copy.
                background = background.copy(background.getConfig(), true);
                Canvas c = new Canvas(background);
                Paint dp = WidgetHelpers.createColorPaint(dlColor);
                // SRC_ATOP paints the color only over pixels the bitmap already covers, so
                // transparent areas stay transparent.
                dp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(dp);
            }
            views.setImageViewBitmap(R.id.background_image, background);
            int bgColor = cfg.getTintColor();
            if (bgColor != 0) {
                // The tint is applied as a color filter on the view, unlike the dark/light color,
                // which is baked into the pixels.
                views.setInt(R.id.background_image, "setColorFilter", bgColor);
            }
        }

        // Undoes what refreshAll's hint layout changes: four_dot is shown again and the prompt
        // text is hidden.
        views.setViewVisibility(R.id.four_dot, View.VISIBLE);
        views.setViewVisibility(R.id.folder_hint_text, View.GONE);

        // Fill the icon slots from the user's selection for the social family.
        IconComboCatalog.Family netFamily = IconComboCatalog.SOCIAL;
        SlotResolver netPrefs = new SlotResolver(preferences, 2);
        IconComboSlots.apply(context, views, appWidgetId, netFamily,
                SocialIconsWidgetR.folderSlotIds,
                SocialIconsWidgetR.socialIconIds, netPrefs);

        // Icons get the tint darkened toward black (each channel * 0.4) when
        // the tint alpha is above 60; their backgrounds get the plain tint.
        BlurConfig cfg = BlurConfig.load(context);
        int iconColor = cfg.getIconTintColor();
        // Example: with iconTintAlpha 61 the icons get the darkened color, and with 60 they get
        // iconColor unchanged.
        int finalIconColor = darkenColor(iconColor, cfg.iconTintAlpha);
        views.setInt(R.id.instagram, "setColorFilter", finalIconColor);
        views.setInt(R.id.whatsapp,  "setColorFilter", finalIconColor);
        views.setInt(R.id.snapchat,  "setColorFilter", finalIconColor);
        views.setInt(R.id.tic_toc,   "setColorFilter", finalIconColor);
        views.setInt(R.id.discord,   "setColorFilter", finalIconColor);
        views.setInt(R.id.facebook,  "setColorFilter", finalIconColor);
        views.setInt(R.id.x,         "setColorFilter", finalIconColor);
        views.setInt(R.id.telegram,  "setColorFilter", finalIconColor);
        views.setInt(R.id.four_dot,  "setColorFilter", finalIconColor);

        // The backgrounds always get the plain tint, even when the icons above get the darkened
        // one.
        views.setInt(R.id.instagram_bg,    "setColorFilter", iconColor);
        views.setInt(R.id.whatsapp_bg,     "setColorFilter", iconColor);
        views.setInt(R.id.snapchat_bg,     "setColorFilter", iconColor);
        views.setInt(R.id.tic_toc_bg,      "setColorFilter", iconColor);
        views.setInt(R.id.discord_bg,      "setColorFilter", iconColor);
        views.setInt(R.id.facebook_bg,     "setColorFilter", iconColor);
        views.setInt(R.id.x_bg,            "setColorFilter", iconColor);
        views.setInt(R.id.telegram_bg,     "setColorFilter", iconColor);
        views.setInt(R.id.four_dot_bg,     "setColorFilter", iconColor);
        }

        // A value of 0 or below means no measured height. The fallback of -1 with pixel units is
        // the match-parent value, which setViewLayoutHeight accepts only with COMPLEX_UNIT_PX.
        int effectiveHeight = ResponsiveHeights.heightDp(context, appWidgetId, SocialIconsWidgetR.class.getName());
        if (effectiveHeight > 0) {
            views.setViewLayoutHeight(R.id.folder_widget, effectiveHeight,
                    TypedValue.COMPLEX_UNIT_DIP);
        } else {
            views.setViewLayoutHeight(R.id.folder_widget, -1f,
                    TypedValue.COMPLEX_UNIT_PX);
        }

        // With null options the sizing step is skipped, and the slots keep the sizes set in the
        // layout.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // Example: with minWidth 250, a minHeight of 120 is below the 145 threshold, giving
            // min(250, 200) = 200. A minHeight of 180 gives min(250, 180) = 180.
            int rawDimension = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScale) : Math.min(minWidth, minHeight);
            // Cap to the live measured height when one is known.
            float dimension = (effectiveHeight > 0) ? Math.min(rawDimension, effectiveHeight) : rawDimension;
            float slotSize   = dimension * 0.245f;

            for (int slotId : slotIds) {
                views.setViewLayoutHeight(slotId, slotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(slotId, slotSize, TypedValue.COMPLEX_UNIT_DIP);
            }
            // four_dot and its background take the full dimension, so the square grid view is
            // about four slot widths across.
            views.setViewLayoutHeight(R.id.four_dot, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth( R.id.four_dot, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.four_dot_bg, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth( R.id.four_dot_bg, dimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Tapping the widget opens WidgetConfigureActivity, which carries the
        // social app picker as its single-tap action.
        Intent cfgIntent = WidgetUtils.intentWithId(appWidgetId, context,
                WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        cfgIntent.putExtra("reconfigure", true);
        cfgIntent.putExtra("single_tap_action",
                IconComboSlots.pickerIntent(context, appWidgetId, SocialIconsActivityR.class));
        cfgIntent.putExtra("action_label", "Select Social Apps");
        cfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT puts fresh extras on a matching PendingIntent that already exists,
        // so the picker extra stays current. Recent Android versions require every PendingIntent
        // to state its mutability, here FLAG_IMMUTABLE.
        int PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        android.app.PendingIntent pIntent = WidgetTapIntents.getActivity(context,
                appWidgetId, cfgIntent, PI_FLAGS);
        views.setOnClickPendingIntent(R.id.folder_widget, pIntent);

        // Both branches end here, so the placeholder and the full layout are pushed through the
        // same call.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
