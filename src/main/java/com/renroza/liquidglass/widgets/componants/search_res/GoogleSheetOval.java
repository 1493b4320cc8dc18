/*
 * Renders a home-screen widget whose tap opens WidgetConfigureActivity, carrying a launch intent
 * for one hard-coded app package (or a store link when that app is missing) as its single-tap
 * action. updateWidget builds the RemoteViews. A license flag picks the unlicensed layout or the
 * real one, which gets a per-widget blurred wallpaper with optional overlay and tint plus tinted
 * icon views, and the host's max-height option sizes the views. onUpdate and
 * onAppWidgetOptionsChanged both go through updateWidget. updateAllWidgets is a separate path that
 * either hands saved geometry to a background WidgetHintTask5 or shows a hint text, and every push
 * to the host goes through WidgetCaptureUpdates.update.
 */
package com.renroza.liquidglass.widgets.componants.search_res;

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
import android.graphics.RectF;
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
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintTask5;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class GoogleSheetOval extends AppWidgetProvider {
    /**
     * Threshold for the saved geometry in updateAllWidgets: both positions must be at least ZERO
     * and both sizes strictly above it before the background task is started.
     */
    public static final int ZERO = 0;

    /**
     * The returned intent targets WidgetConfigureActivity, not the app itself; the real launch
     * intent travels as the "single_tap_action" extra with a label, the widget id and a
     * reconfigure flag. updateWidget builds the same intent inline, so keep both in step when
     * changing either.
     */
    public static PendingIntent buildTapIntent(int appWidgetId, Context context) {
        android.content.pm.PackageManager pm = context.getPackageManager();
        android.content.Intent launch = pm.getLaunchIntentForPackage("com.google.android.apps.docs.editors.sheets");
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; the fallback opens its store page through a market: URI instead.
        if (launch == null) {
            launch = new android.content.Intent(android.content.Intent.ACTION_VIEW);
            launch.setData(android.net.Uri.parse("market://details?id=com.google.android.apps.docs.editors.sheets"));
        }
        android.content.Intent configIntent = unnamed.WidgetHelpers.createIntentWithFlags(launch, android.content.Intent.FLAG_ACTIVITY_NEW_TASK, context, com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", launch);
        configIntent.putExtra("action_label", "Open Sheets");
        // setFlags replaces any flags already on the intent, so afterwards only NEW_TASK and
        // CLEAR_TOP are set.
        configIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, configIntent, android.app.PendingIntent.FLAG_MUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Refreshes every placed instance of this widget from the position and size
     * WidgetConfigureActivity saved for it; returns at once when the id array is null, and an
     * empty array does nothing.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = unnamed.WidgetUtils.getWidgetIds(appWidgetManager, context, GoogleSheetOval.class);

        if (appWidgetIds == null) return;

        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int posX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int posY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float sWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float sHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            // Both branches pass the application context on, so the background task holds no
            // reference to a short-lived caller context.
            Context appContext = context.getApplicationContext();

            // Example: x=0, y=40, width 320.0, height 90.0 passes and starts the background task,
            // while a saved height of 0 falls through to the hint layout.
            if (posX >= ZERO && posY >= ZERO && !(sWidth <= ZERO) && !(sHeight <= ZERO)) {
                // The casts truncate the saved float sizes, so 320.9 becomes 320.
                int finalWidth = (int) sWidth;
                int finalHeight = (int) sHeight;
                // Each widget gets its own named HandlerThread, which must be started before
                // getLooper() returns its looper; the thread itself is handed to the task together
                // with the geometry.
                HandlerThread thread = new HandlerThread(StringFormatter.format("GoogleSheetOvalHintBlur-", appWidgetId));
                thread.start();
                new Handler(thread.getLooper()).post(new unnamed.WidgetHintTask5(appContext, posX, posY, finalWidth, finalHeight, appWidgetId, thread, 18));
            } else {
                // Without usable saved geometry only the hint text is shown, and tapping it opens
                // the configuration activity through buildTapIntent.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.google_sheet_oval);
                views.setViewVisibility(R.id.sheet_icon, View.GONE);
                views.setViewVisibility(R.id.sheet_text, View.GONE);
                views.setViewVisibility(R.id.icon_bg, View.GONE);
                views.setViewVisibility(R.id.sheet_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.sheet_hint_text, buildTapIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
            }
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget; when options is null or lacks a max
     * height the sizing step is skipped and only content and tap actions are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is stored under this class's simple name in the default preferences; a
        // missing key reads as false and shows the unlicensed layout with a recovery tap action.
        boolean licenseStatus = sharedPreferences.getBoolean("GoogleSheetOval", false);

        RemoteViews views;
        if (!licenseStatus) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.google_sheet_oval);
            // When no blurred bitmap is stored for this widget id, background_image keeps whatever
            // the layout defines.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int overlayColor = config.getDarkLightColor();
                // An overlay colour of 0 means no overlay. Otherwise the bitmap is copied as
                // mutable because Canvas can only draw into a mutable bitmap, and SRC_ATOP paints
                // the colour only where the blur already has pixels, keeping its transparency.
                if (overlayColor != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = unnamed.WidgetHelpers.createColorPaint(overlayColor);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The tint is applied as a colour filter on the ImageView rather than baked into
                // the bitmap; 0 skips it.
                int tintColor = config.getTintColor();
                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // These reverse the visibilities that the hint branch of updateAllWidgets sets on the
            // same layout.
            views.setViewVisibility(R.id.sheet_hint_text, View.GONE);
            views.setViewVisibility(R.id.sheet_icon, View.VISIBLE);
            views.setViewVisibility(R.id.sheet_text, View.VISIBLE);
            views.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            BlurConfig iconConfig = BlurConfig.load(context);
            int iconTint = iconConfig.getIconTintColor();
            // The text takes the plain icon tint; the icon gets the darkened variant computed
            // below, and icon_bg the plain tint again.
            views.setInt(R.id.sheet_text, "setColorFilter", iconTint);
            int alpha = iconConfig.iconTintAlpha;
            int iconFinalColor = iconTint;
            // With a non-zero tint and iconTintAlpha above 60, red and green are scaled to 40% and
            // rounded before WidgetUtils.blendTint combines them with alpha, blue and the same
            // factor. For example, red 200 gives 80 and green 101 gives round(40.4) = 40.
            // Otherwise the icon uses the tint unchanged.
            if (iconTint != 0 && alpha > 60) {
                int a = Color.alpha(iconTint);
                int r = Math.round(Color.red(iconTint) * 0.4f);
                int g = Math.round(Color.green(iconTint) * 0.4f);
                iconFinalColor = unnamed.WidgetUtils.blendTint(Color.blue(iconTint), 0.4f, a, r, g);
            }
            views.setInt(R.id.sheet_icon, "setColorFilter", iconFinalColor);
            views.setInt(R.id.icon_bg, "setColorFilter", iconTint);
        }

        // Sizing runs only when the host reported a max height; it is capped by
        // "pref_oval_max_height" (default 72) and applied as dp.
        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            int rawHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxHeightPx = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeightPx));
            // Example: a max height of 100 with the default cap gives 72, so icon and text become
            // 72 high and 2.2 × 72 = 158.4 wide; a max height of 48 stays 48 and gives 105.6 wide.
            float bgHeight = (rawHeight > maxHeightPx) ? maxHeightPx : rawHeight;
            views.setViewLayoutHeight(R.id.search_main_sq_view, bgHeight, TypedValue.COMPLEX_UNIT_DIP);

            float iconHeight = bgHeight;
            float iconWidth = 2.2f * bgHeight;

            views.setViewLayoutHeight(R.id.sheet_icon, iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sheet_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sheet_text, iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sheet_text, iconWidth, TypedValue.COMPLEX_UNIT_DIP);

            // The icon background side, in whole pixels, comes from the capped height, a 0.60
            // factor and the screen density. The corner radius is half that side, so the round
            // rect becomes a circle drawn in white, which the icon_bg colour filter then tints. A
            // side of 0 or less creates no bitmap and leaves the layout's own image.
            int bgScaleSize = WidgetHelper.scaleAndRound(iconHeight, 0.60f, context.getResources().getDisplayMetrics().density);
            float radius = bgScaleSize / 2F;
            Bitmap bgBitmap = null;
            if (bgScaleSize > 0) {
                bgBitmap = Bitmap.createBitmap(bgScaleSize, bgScaleSize, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bgBitmap);
                RectF rect = new RectF(0, 0, bgScaleSize, bgScaleSize);
                float cornerRadius = Math.min(radius, radius);
                float safeRadius = cornerRadius < 0 ? 0 : cornerRadius;
                c.drawRoundRect(rect, safeRadius, safeRadius, WidgetHelper.createColorPaint(1, Color.WHITE));
            }
            if (bgBitmap != null) views.setImageViewBitmap(R.id.icon_bg, bgBitmap);
        }

        // This repeats the launch-or-store fallback and wrapper intent from buildTapIntent. One
        // PendingIntent is attached to the icon, text, icon background and search_main_sq_view, so
        // a tap on any of them opens the configuration activity.
        android.content.pm.PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.google.android.apps.docs.editors.sheets");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.apps.docs.editors.sheets"));
        }
        android.content.Intent tapIntent = unnamed.WidgetHelpers.createIntentWithFlags(launchIntent, android.content.Intent.FLAG_ACTIVITY_NEW_TASK, context, WidgetConfigureActivity.class);
        tapIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        tapIntent.putExtra("reconfigure", true);
        tapIntent.putExtra("single_tap_action", launchIntent);
        tapIntent.putExtra("action_label", "Open Sheets");
        tapIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = com.renroza.liquidglass.widgets.helper.WidgetTapIntents.getActivity(context, appWidgetId, tapIntent, android.app.PendingIntent.FLAG_MUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.sheet_text, pendingIntent);
        views.setOnClickPendingIntent(R.id.sheet_icon, pendingIntent);
        views.setOnClickPendingIntent(R.id.icon_bg, pendingIntent);
        views.setOnClickPendingIntent(R.id.search_main_sq_view, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Ensures ThemeCheckerService is running, then rebuilds each listed widget with the options
     * the host currently holds for it, so sizing applies from the first draw.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, GoogleSheetOval.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Rebuilds with the new size options first, then asks WidgetConfigureActivity to schedule its
     * resize step for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Passes the removed ids on to WidgetCleanup after the base class handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public final void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
