package unnamed;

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
import android.preference.PreferenceManager;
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

/**
 * Widget provider for the search oval outside the responsive set (WidgetUpdaterScreenON redraws
 * it when the screen turns on). It draws the same oval as SearchOvalR: the Google logo opens a
 * web search, the lens button opens Google Lens (or its store page when it is not installed), and
 * the rest of the oval opens the configure screen for this widget.
 */
public class SearchOvalWidget extends AppWidgetProvider {

    private static final String LENS_PACKAGE = "com.google.ar.lens";

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, SearchOvalWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Builds and pushes the oval for one widget. Until the "SearchOvalWidget" licence flag is set
     * the unlicensed layout with its recovery tap shows instead.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        if (sp.getBoolean("SearchOvalWidget", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_oval_r);
            Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bgBitmap != null) {
                BlurConfig cfg = BlurConfig.load(context);
                int overlayColor = cfg.getDarkLightColor();
                // SRC_ATOP on a mutable copy tints only the pixels the blur already has.
                if (overlayColor != 0) {
                    bgBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(bgBitmap);
                    Paint overlayPaint = WidgetHelpers.createColorPaint(overlayColor);
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(overlayPaint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, bgBitmap);
                int tintColor = cfg.getTintColor();
                if (tintColor != 0) remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
            remoteViews.setViewVisibility(R.id.search_oval_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.google, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.google_dot4, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);

            BlurConfig config = BlurConfig.load(context);
            int iconTintColor = config.getIconTintColor();
            int dimmedColor = iconTintColor;
            // As in SearchOvalR: a strong tint (alpha above 60) is darkened for the logo.
            if (iconTintColor != 0 && config.iconTintAlpha > 60) {
                float dimFactor = 0.4f;
                int red = Math.round(Color.red(iconTintColor) * dimFactor);
                int green = Math.round(Color.green(iconTintColor) * dimFactor);
                dimmedColor = WidgetUtils.scaledArgb(Color.blue(iconTintColor), dimFactor, Color.alpha(iconTintColor), red, green);
            }
            remoteViews.setInt(R.id.google, "setColorFilter", dimmedColor);
            remoteViews.setInt(R.id.google_bg, "setColorFilter", iconTintColor);
            remoteViews.setInt(R.id.google_dot4, "setColorFilter", iconTintColor);
            remoteViews.setInt(R.id.icon_bg, "setColorFilter", iconTintColor);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }
        if (options != null) {
            // The height is the host's max height, capped by "pref_oval_max_height" (default 72 dp).
            float size = Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE), sp.getInt("pref_oval_max_height", 72));
            remoteViews.setViewLayoutHeight(R.id.search_oval_root, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.google, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.google, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.google_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.google_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.lens_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.lens_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.lens, 0.4f * size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.lens, 0.4f * size, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.lens, RemoteViews.MARGIN_END, 0.3f * size, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Lens opens its store page when the app is not installed.
        Intent lensIntent = context.getPackageManager().getLaunchIntentForPackage(LENS_PACKAGE);
        if (lensIntent == null) {
            lensIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LENS_PACKAGE));
        }
        remoteViews.setOnClickPendingIntent(R.id.lens, PendingIntent.getActivity(context, 2, lensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        PendingIntent searchPendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_WEB_SEARCH), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent configureIntent = WidgetHelper.setClickIntent(remoteViews, R.id.google, searchPendingIntent, context, WidgetConfigureActivity.class);
        configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        remoteViews.setOnClickPendingIntent(R.id.search_oval_root,
                WidgetTapIntents.getActivity(context, appWidgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }
}
