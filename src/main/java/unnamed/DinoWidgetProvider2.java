/*
 * Draws a home-screen widget from default SharedPreferences. An unlicensed layout, whose tap opens
 * a recovery intent, is used unless a licence flag is set. The icon and background colours are
 * forced opaque and tinted onto the button views. When size options are present, the button and
 * image are sized from the widget's reported dp dimensions. Tapping the dino view opens a web
 * page. The update, options-change and delete callbacks either redraw through updateWidget or hand
 * off to helper classes.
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

public final class DinoWidgetProvider2 extends AppWidgetProvider {

  public static final int DEFAULT_ICON_COLOR = android.graphics.Color.parseColor("#000000");
  public static final int DEFAULT_BG_COLOR = android.graphics.Color.parseColor("#f5ca00");

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Runs on every onUpdate broadcast, even with an empty id array, before any widget is redrawn.
    ServiceHelper.startServiceIfNotStarted(context, DinoWidgetProvider2.class, ThemeCheckerService.class);
    for (int appWidgetId : appWidgetIds) {
      // Options are fetched for each widget, so its sizing matches the dimensions it last
      // reported.
      Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
      updateWidget(context, appWidgetManager, appWidgetId, options);
    }
  }

  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    // The resize is scheduled before the widget is redrawn with the new options.
    WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    updateWidget(context, appWidgetManager, appWidgetId, newOptions);
  }

  @Override
  public void onEnabled(Context context) {}

  @Override
  public void onDisabled(Context context) {}

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    WidgetCleanup.onDeleted(context, appWidgetIds);
  }

  public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Both thresholds are in dp and can be overridden through preferences; the defaults are 145
    // and 200.
    final int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);

    final int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

    RemoteViews views;

    // The licence flag is stored under this class's simple name. A missing key counts as
    // unlicensed, so a fresh install shows the unlicensed layout.
    boolean isLicensed = prefs.getBoolean(DinoWidgetProvider2.class.getSimpleName(), false);

    if (!isLicensed) {
      views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
      views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
    } else {
      views = new RemoteViews(context.getPackageName(), R.layout.chrome_dino_r);

      // improve_visibility affects only the licensed layout.
      if (prefs.getBoolean("improve_visibility", false)) {
        views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
      } else {
        views.setViewVisibility(R.id.background_image_improve, View.GONE);
      }
    }

    int iconColor = prefs.getInt("widget_icon_color", DEFAULT_ICON_COLOR);
    int bgColor = prefs.getInt("widget_bg_color", DEFAULT_BG_COLOR);
    boolean isBlackWhiteMode = prefs.getBoolean("black_white_mode", false);
    int blackWhiteSelectedColor = prefs.getInt("black_white_mode_color", android.graphics.Color.BLACK);

    Log.d("ChromeDinoR", "Original Colors - Icon: " + String.format("#%08X", iconColor) + ", Background: " + String.format("#%08X", bgColor) + ", BlackWhite Mode: " + isBlackWhiteMode);

    // Alpha is forced to 255 so that stored translucent colours render opaque; for example,
    // 0x80FF0000 becomes 0xFFFF0000.
    iconColor = android.graphics.Color.argb(255, android.graphics.Color.red(iconColor), android.graphics.Color.green(iconColor), android.graphics.Color.blue(iconColor));

    bgColor = android.graphics.Color.argb(255, android.graphics.Color.red(bgColor), android.graphics.Color.green(bgColor), android.graphics.Color.blue(bgColor));

    // The icon colour tints button_play_text and the background colour tints button_play, in both
    // cases through setColorFilter.
    views.setInt(R.id.button_play_text, "setColorFilter", iconColor);
    views.setInt(R.id.button_play, "setColorFilter", bgColor);

    Log.d("ChromeDinoR", "Applied Final Colors - Icon: " + String.format("#%08X", iconColor) + ", Background: " + String.format("#%08X", bgColor));

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chrome-dino-game.github.io/"));

    // Request code 0 and an identical intent give every widget of this provider an equivalent
    // PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

    // Without options, no layout size is set here, so the layout's own sizes apply.
    if (newOptions != null) {
      // Bundle.getInt returns 0 for a missing key, which leads to a size of 0 dp.
      int widthDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
      int heightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

      // Example with the default thresholds: 250x100 dp counts as short, so size = min(250, 200) =
      // 200. A 150x180 dp widget gets min(150, 180) = 150.
      int size;

      // Short widgets are sized by width, capped at the configured maximum.
      if (heightDp < MIN_HEIGHT_THRESHOLD) {
        size = Math.min(widthDp, MAX_WIDTH_FOR_SCALING);
      } else {
        size = Math.min(widthDp, heightDp);
      }

      views.setViewLayoutHeight(R.id.button_play, size, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutWidth(R.id.button_play, size, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutHeight(R.id.button_play_text, size, TypedValue.COMPLEX_UNIT_DIP);
      views.setViewLayoutWidth(R.id.button_play_text, size, TypedValue.COMPLEX_UNIT_DIP);
      // The dino image height is half the button size, for example 75 dp when size is 150. Its
      // width is not set here.
      views.setViewLayoutHeight(R.id.game_dino, size / 2, TypedValue.COMPLEX_UNIT_DIP);
    }

    views.setOnClickPendingIntent(R.id.dino, pendingIntent);

    // The views reach the widget host only through this call; none of the steps above push them.
    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
  }
}
