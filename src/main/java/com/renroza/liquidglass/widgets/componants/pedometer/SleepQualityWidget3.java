/*
 * Renders a home-screen sleep progress widget. Every update path (onUpdate, size option changes,
 * the generic update broadcast) funnels into updateWidget, which builds one RemoteViews from the
 * default SharedPreferences, HealthData readings and the widget's size options, then hands it to
 * WidgetCaptureUpdates. A boolean preference keyed by the class name chooses between a fallback
 * layout with a license recovery tap target and the blurred-wallpaper layout.
 * buildConfigurePendingIntent supplies the tap that reopens WidgetConfigureActivity in reconfigure
 * mode. refreshAllWidgets is a separate entry point: for each widget it either pushes a hint
 * placeholder or hands saved geometry to a WidgetHintTask on its own HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.pedometer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask;

/**
 * Holds no instance fields; all state lives in SharedPreferences and the helper classes it calls,
 * so each broadcast starts fresh.
 */
public class SleepQualityWidget3 extends AppWidgetProvider {

  public static final int DEFAULT_MODE;

  static {
    DEFAULT_MODE = 0;
  }

  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Runs before rendering so that the HealthData reads in updateWidget happen after ensureFresh.
    // The theme service for this provider class is then started if it is not already running.
    HealthSyncWorker.ensureFresh(context);
    ServiceHelper.startServiceIfNotStarted(context, SleepQualityWidget3.class, ThemeCheckerService.class);
    // Each id is rendered with its own current options bundle, so the sizing in updateWidget
    // matches that instance.
    for (int appWidgetId : appWidgetIds) {
      Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
      updateWidget(context, appWidgetManager, appWidgetId, options);
    }
  }

  @Override
  public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    // Renders with the incoming options at once, then asks WidgetConfigureActivity to schedule its
    // resize handling for the same id.
    updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    WidgetConfigureActivity.scheduleResize(appWidgetId, context);
  }

  @Override
  public final void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    // After the base handling, per-id cleanup of stored state is delegated to WidgetCleanup.
    WidgetCleanup.onDeleted(context, appWidgetIds);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    // super.onReceive already routes this action to onUpdate for the ids carried in the broadcast.
    // This block also re-renders every id that WidgetUtils reports for this class, without the
    // sync and service start that onUpdate performs.
    if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget3.class);
      for (int appWidgetId : appWidgetIds) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, options);
      }
    }
  }

  /**
   * Builds and publishes the full view tree for one widget id. The steps run in this order: pick
   * the layout by flag, apply blur, tint and visibility (flag true only), choose the ring
   * drawable, size text and icons from the options, attach the configure tap, size the container,
   * then publish. With a null newOptions all sizing is skipped and the layout defaults stand.
   */
  public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // A height below minHeightThreshold switches to width-driven scaling capped at
    // maxWidthForScaling. Both values are read on every call, so preference edits apply on the
    // next update.
    int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145); // Default 145
    int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200); // Default 200

    RemoteViews views;
    // A false or absent flag selects the fallback layout, whose only wired action is the recovery
    // intent. The progress and sizing calls further down still run against that layout.
    if (!prefs.getBoolean("SleepQualityWidget3", false)) {
      views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
      views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
    } else {
      views = new RemoteViews(context.getPackageName(), R.layout.sleep_quality_widget3_r);
      
      // Null when no blur bitmap exists for this id. The background then keeps its layout default
      // and no tint is applied.
      Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
      if (blurBitmap != null) {
        BlurConfig bc = BlurConfig.load(context);
        int colorDark = bc.getDarkLightColor();
        if (colorDark != 0) {
          // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy. SRC_ATOP
          // keeps the bitmap's alpha, so the color only covers pixels that are already opaque.
          blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
          Canvas canvas = new Canvas(blurBitmap);
          Paint colorPaint = WidgetHelpers.createColorPaint(colorDark);
          colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
          canvas.drawPaint(colorPaint);
        }
        views.setImageViewBitmap(R.id.background_image, blurBitmap);

        // This tint is a view color filter applied at display time, on top of any overlay baked
        // into the bitmap. A value of 0 skips it.
        int colorLight = bc.getTintColor();
        if (colorLight != 0) {
          views.setInt(R.id.background_image, "setColorFilter", colorLight);
        }
      }

      // Reverses hideProgressViews, so a widget that showed the hint placeholder returns to the
      // progress display.
      views.setViewVisibility(R.id.sleep3_hint_text, View.GONE);
      views.setViewVisibility(R.id.sleepTime, View.VISIBLE);
      views.setViewVisibility(R.id.progress, View.VISIBLE);
      views.setViewVisibility(R.id.progress_bg, View.VISIBLE);

      // One tint from the helper colors the icon, both ring layers and the text image, so they
      // always match.
      int tint = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.sleep_icon, View.VISIBLE);
      views.setInt(R.id.sleep_icon, "setColorFilter", tint);
      views.setInt(R.id.progress_bg, "setColorFilter", tint);
      views.setInt(R.id.progress, "setColorFilter", tint);
      views.setInt(R.id.sleepTime, "setColorFilter", tint);
    }

    // Ten 10-point bands map to drawables in reverse order. For example, 35 falls in 31..40 and
    // picks progress7, 95 picks progress1, and anything at 10 or below, negatives included, picks
    // progress10.
    int progress = HealthData.sleepProgress(context);
    int drawableId;
    if (progress <= 10) drawableId = R.drawable.batteri_progress10;
    else if (progress <= 20) drawableId = R.drawable.batteri_progress9;
    else if (progress <= 30) drawableId = R.drawable.batteri_progress8;
    else if (progress <= 40) drawableId = R.drawable.batteri_progress7;
    else if (progress <= 50) drawableId = R.drawable.batteri_progress6;
    else if (progress <= 60) drawableId = R.drawable.batteri_progress5;
    else if (progress <= 70) drawableId = R.drawable.batteri_progress4;
    else if (progress <= 80) drawableId = R.drawable.batteri_progress3;
    else if (progress <= 90) drawableId = R.drawable.batteri_progress2;
    else drawableId = R.drawable.batteri_progress1;

    views.setImageViewResource(R.id.progress, drawableId);
    // Overrides the VISIBLE set above. A sleepMinutes of -1 makes the ring INVISIBLE, which keeps
    // its space so the layout does not shift.
    views.setViewVisibility(R.id.progress, HealthData.sleepMinutes(context) == -1 ? View.INVISIBLE : View.VISIBLE);

    if (newOptions != null) {
        int width  = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);

        float scaleFactor;
        // With threshold 145: width 180 and height 120 gives min(180, 200) = 180, while width 180
        // and height 160 gives min(180, 160) = 160. The result is applied below as dp.
        if (height < minHeightThreshold) {
            scaleFactor = Math.min(width, maxWidthForScaling);
        } else {
            scaleFactor = Math.min(width, height);
        }

        // The text size is 8% of the scale, floored at 1. A scale of 180 gives 14; a scale of 10
        // gives 0, which becomes 1.
        int textSize = Math.max(1, (int)(scaleFactor * 0.08f));
        
        // The sleep text is drawn into a bitmap at this size and shown through an ImageView, not
        // as text.
        Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, HealthData.sleepText(context), textSize, 64, Gravity.CENTER, false);
        views.setImageViewBitmap(R.id.sleepTime, textBitmap);
        
        // The icon is a square of scaleFactor dp, and the text sits 16% of that below the top
        // (28.8 dp at a scale of 180).
        views.setViewLayoutHeight(R.id.sleep_icon, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.sleep_icon, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.sleepTime, RemoteViews.MARGIN_TOP, scaleFactor * 0.16f, TypedValue.COMPLEX_UNIT_DIP);

        // Both ring layers use 78% of the scale, for example 140.4 dp at 180, which keeps them
        // smaller than the icon square.
        float progressScaleFactor = scaleFactor * 0.78f;
        views.setViewLayoutHeight(R.id.progress_bg, progressScaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.progress_bg, progressScaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.progress, progressScaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.progress, progressScaleFactor, TypedValue.COMPLEX_UNIT_DIP);
    }
    
    // A tap anywhere on the container opens the configure screen built by
    // buildConfigurePendingIntent.
    PendingIntent pendingIntent = buildConfigurePendingIntent(appWidgetId, context);
    views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    
    // Recomputes the same scaleFactor from the same options and prefs, then makes the container a
    // square of that many dp.
    if (newOptions != null) {
        int width  = WidgetSize.width(newOptions);
        int height = WidgetSize.height(newOptions);

        float scaleFactor;
        if (height < minHeightThreshold) {
            scaleFactor = Math.min(width, maxWidthForScaling);
        } else {
            scaleFactor = Math.min(width, height);
        }
        
        views.setViewLayoutHeight(R.id.widget_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutWidth(R.id.widget_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
    }

    // Publishing comes last, so the host receives every change above in a single update.
    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
  }

  /**
   * Targets WidgetConfigureActivity, with the widget id under appWidgetId and reconfigure set to
   * true. The health app intent and its label are added only as a pair: if either is null, neither
   * extra is set. FLAG_UPDATE_CURRENT lets a matching existing PendingIntent take the new extras.
   * FLAG_IMMUTABLE declares the mutability that Android 12 and later require.
   */
  public static PendingIntent buildConfigurePendingIntent(int appWidgetId, Context context) {
    Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
    intent.putExtra("reconfigure", true);

    Intent singleTapAction = HealthData.openHealthAppIntent(context);
    String actionLabel = HealthData.openHealthAppLabel(context);

    if (singleTapAction != null && actionLabel != null) {
      intent.putExtra("single_tap_action", singleTapAction);
      intent.putExtra("action_label", actionLabel);
    }

    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return WidgetTapIntents.getActivity(
        context,
        appWidgetId,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
  }

  /**
   * Puts a RemoteViews into hint mode, with every progress element gone and the hint text shown.
   * The flag-true branch of updateWidget does the reverse.
   */
  public static void hideProgressViews(RemoteViews views) {
    views.setViewVisibility(R.id.sleep_icon, View.GONE);
    views.setViewVisibility(R.id.progress_bg, View.GONE);
    views.setViewVisibility(R.id.progress, View.GONE);
    views.setViewVisibility(R.id.sleepTime, View.GONE);
    views.setViewVisibility(R.id.sleep3_hint_text, View.VISIBLE);
  }

  /**
   * Returns at once for a null id array, and acts on each id only while the class-named flag is
   * true. Saved geometry from WidgetConfigureActivity picks the path: a negative X or Y, or a
   * non-positive width or height, pushes a placeholder directly, with its hint text wired to the
   * configure intent. Otherwise the work moves to a background thread.
   */
  public static void refreshAllWidgets(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SleepQualityWidget3.class);
    if (appWidgetIds == null) return;
    for (int appWidgetId : appWidgetIds) {
      if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SleepQualityWidget3", false)) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
        int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
        float savedW = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
        float savedH = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
        Context appCtx = context.getApplicationContext();
        if (savedX < 0 || savedY < 0 || savedW <= 0 || savedH <= 0) {
          RemoteViews placeholder = new RemoteViews(appCtx.getPackageName(), com.renroza.liquidglass.widgets.R.layout.sleep_quality_widget3_r);
          hideProgressViews(placeholder);
          placeholder.setOnClickPendingIntent(R.id.sleep3_hint_text, buildConfigurePendingIntent(appWidgetId, appCtx));
          WidgetCaptureUpdates.update(mgr, appWidgetId, placeholder);
        } else {
          // Each widget gets its own HandlerThread, and the task receives that thread itself.
          // Width and height are truncated to int on the way in, so 120.9 becomes 120.
          HandlerThread ht = new HandlerThread(StringFormatter.concat("SleepQuality3RHintBlur-", appWidgetId));
          ht.start();
          new Handler(ht.getLooper()).post(
              new WidgetHintTask(
                  appCtx, savedX, savedY, (int) savedW, (int) savedH,
                  appWidgetId, ht, 8
              )
          );
        }
      }
    }
  }
}
