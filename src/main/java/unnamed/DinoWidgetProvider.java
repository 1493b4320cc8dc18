/*
 * Home-screen widget provider that builds each widget's RemoteViews from the default shared
 * preferences and pushes them through WidgetCaptureUpdates. onUpdate first calls ServiceHelper
 * with ThemeCheckerService, then redraws each widget using its stored options.
 * onAppWidgetOptionsChanged schedules a resize and redraws using the new options. updateWidget
 * picks one of two layouts by a flag, tints the play button, sizes the dino view from the widget's
 * minimum size and makes it open a web page. Deleted ids are handed to WidgetCleanup.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;

// DinoWidgetProvider.java - The widget provider for DinoWidget.
public final class DinoWidgetProvider extends AppWidgetProvider {
    /**
     * Fallback colours, used when widget_icon_color or widget_bg_color has never been stored.
     */
    public static final int DEFAULT_ICON_COLOR = Color.parseColor("#000000");
    public static final int DEFAULT_BG_COLOR = Color.parseColor("#f5ca00");

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The new options are passed straight in, so the dino is sized to the new bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits are compared with the widget's minimum size in dp. They default to 145 and
        // 200 unless overridden in preferences.
        int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        // A false or missing flag under this class's simple name selects the fallback layout. In
        // that layout the unlicensedLayout view opens LicenseGate's recovery intent.
        if (!sharedPreferences.getBoolean(DinoWidgetProvider.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            PendingIntent recoveryPendingIntent = LicenseGate.recoveryIntent(context);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, recoveryPendingIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.chrome_dino_you);
            // improve_visibility is read only for the game layout.
            boolean improveVisibility = sharedPreferences.getBoolean("improve_visibility", false);
            if (improveVisibility) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }

        int rawIconColor = sharedPreferences.getInt("widget_icon_color", DEFAULT_ICON_COLOR);
        int rawBgColor = sharedPreferences.getInt("widget_bg_color", DEFAULT_BG_COLOR);

        boolean isBlackAndWhiteMode = sharedPreferences.getBoolean("black_white_mode", false);
        int blackWhiteModeColor = sharedPreferences.getInt("black_white_mode_color", Color.BLACK);

        Log.d("ChromeDino", "Original Colors - Icon: " + String.format("#%08X", rawIconColor) +
                ", Background: " + String.format("#%08X", rawBgColor) +
                ", BlackWhite Mode: " + isBlackAndWhiteMode);

        // Alpha is forced to 255, so any stored translucency is dropped: 0x80FF8800 becomes
        // 0xFFFF8800.
        int iconColor = Color.argb(255, Color.red(rawIconColor), Color.green(rawIconColor), Color.blue(rawIconColor));
        int bgColor = Color.argb(255, Color.red(rawBgColor), Color.green(rawBgColor), Color.blue(rawBgColor));

        // The icon colour tints the play text, and the background colour tints the play button.
        views.setInt(R.id.button_play_text, "setColorFilter", iconColor);
        views.setInt(R.id.button_play, "setColorFilter", bgColor);

        Intent onClick = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chrome-dino-game.github.io/"));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, onClick, PendingIntent.FLAG_IMMUTABLE);

        // With null options the dino keeps its layout size, and only the tints and the click
        // intent are applied.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int size;
            // Short widgets use their width capped at the maximum, and taller ones use their
            // smaller side. With the defaults, 180x100 gives min(180, 200) = 180 and 180x160 gives
            // min(180, 160) = 160.
            if (minHeight < widgetMinHeightThreshold) {
                size = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                size = Math.min(minWidth, minHeight);
            }

            // Height and width get the same value, so the dino stays square.
            views.setViewLayoutHeight(R.id.dino, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.dino, size, TypedValue.COMPLEX_UNIT_DIP);
        }

        views.setOnClickPendingIntent(R.id.dino, pendingIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Called on every update broadcast, before any widget is redrawn.
        ServiceHelper.startServiceIfNotStarted(context, DinoWidgetProvider.class, ThemeCheckerService.class);

        // Perform the update immediately as well.
        for (int appWidgetId : appWidgetIds) {
            // Each widget's stored options are fetched so it is sized the same way as after an
            // options change.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Cleanup receives the same ids after the superclass has handled the deletion.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
    }
}
