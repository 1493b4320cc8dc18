/*
 * Builds and pushes the RemoteViews of one reminder-list widget. Mode 0 drives the
 * ReminderWidgetProvider variant and any other mode the R-suffixed variant; both follow the same
 * flow. Unlicensed widgets get a fallback layout whose tap goes to LicenseGate.recoveryIntent.
 * Licensed ones get a blurred wallpaper background, BlurConfig tint colours and visible list
 * chrome. Both then attach the list service, size the count bitmap and margins from newOptions
 * when present, wire tap intents keyed by appWidgetId, and end with
 * WidgetCaptureUpdates.updateWithCollection.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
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
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ReminderWidgetService;
import com.renroza.liquidglass.widgets.services.ReminderWidgetServiceR;

import java.util.concurrent.ExecutorService;

public final class WidgetUpdateTask implements Runnable {
  /**
   * 0 selects the plain provider, layout, service and activity classes; any other value selects
   * the R-suffixed ones.
   */
  public final int mode;
  public final android.content.Context context;
  public final AppWidgetManager appWidgetManager;
  public final int appWidgetId;
  /**
   * Resize options; when null, the count bitmap, margins and sizes keep whatever the layout
   * defines.
   */
  public final Bundle newOptions;
  /**
   * Number drawn as text into the reminders_count image, used only when newOptions is present.
   */
  public final int count;

  public WidgetUpdateTask(android.content.Context context, AppWidgetManager appWidgetManager,
                   int appWidgetId, Bundle newOptions, int count, int mode) {
    this.mode = mode;
    this.context = context;
    this.appWidgetManager = appWidgetManager;
    this.appWidgetId = appWidgetId;
    this.newOptions = newOptions;
    this.count = count;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        ExecutorService executor = ReminderWidgetProvider.workerExecutor;
        Context context = this.context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Sizing thresholds come from default preferences with fallbacks 145 and 200; the licence
        // flag is stored under the provider's name and defaults to false.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        boolean licensed = prefs.getBoolean("ReminderWidgetProvider", false);

        RemoteViews views;
        // Unlicensed widgets still get the list service and empty-view tap below, but return
        // before the header, pencil and configure taps are wired.
        if (!licensed) {
          views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
          views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
          views = new RemoteViews(context.getPackageName(), R.layout.reminder_widget_provider);
          Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
          // A null bitmap leaves the layout's own background in place.
          if (blurBmp != null) {
            BlurConfig blurCfg = BlurConfig.load(context);
            // overlay
            int overlayAlpha = blurCfg.getDarkLightColor();
            if (overlayAlpha != 0) {
              // A zero overlay colour skips drawing; otherwise copy(..., true) yields a mutable
              // bitmap, which Canvas requires.
              blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
              Canvas canvas = new Canvas(blurBmp);
              Paint overlayPaint = MiscUtils.createColorPaint(overlayAlpha);
              // SRC_ATOP paints the overlay only where the blurred image already has coverage, so
              // transparent areas stay transparent.
              overlayPaint.setXfermode(
                      new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
              canvas.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, blurBmp);
            final int tint = blurCfg.getTintColor();
            // A tint of 0 means no colour filter is applied.
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
          }
          views.setViewVisibility(R.id.todo_hint_text, View.GONE);
          views.setViewVisibility(R.id.todo_content, View.VISIBLE);
          views.setViewVisibility(R.id.list_pencil, View.VISIBLE);
          views.setViewVisibility(R.id.widget_header, View.VISIBLE);

          // --- KLEUR LOGICA ---
          final BlurConfig cfg = BlurConfig.load(context);
          int primary = cfg.getIconTintColor();
          // Strong icon tints (alpha above 60) are darkened to 40% for the pencil with alpha kept:
          // red and green are scaled here, e.g. red 200 becomes 80 and green 100 becomes 40, and
          // blue is passed with the factor to scaledArgb.
          if (primary != 0 && cfg.iconTintAlpha > 60) {
            final float darken = 0.4f;
            int a = Color.alpha(primary);
            int r = Math.round(Color.red(primary) * darken);
            int g = Math.round(Color.green(primary) * darken);
            primary = WidgetUtils.scaledArgb(Color.blue(primary), darken, a, r, g);
          }
          // Only the pencil gets the possibly darkened colour; its background and the count keep
          // the raw tint.
          views.setInt(R.id.list_pencil, "setColorFilter", primary);
          views.setInt(R.id.list_pencil_bg, "setColorFilter",
                  cfg.getIconTintColor()); // Use non-darkened color
          views.setInt(R.id.reminders_count, "setColorFilter", cfg.getIconTintColor());

          // blend the icon tint over white by its alpha
          int white = context.getResources().getColor(R.color.white);
          int iconTint = cfg.getIconTintColor();
          // Tint alpha as a fraction, e.g. alpha 128 gives 128/255 ≈ 0.502 and an inverse of ≈
          // 0.498; blendChannel gets each white channel, the inverse and the tint channel
          // premultiplied by the fraction.
          float tintAlpha = Color.alpha(iconTint) / 255.0f;
          float inverse = 1.0f - tintAlpha;
          int red = WidgetUtils.blendChannel(Color.red(white), inverse, Color.red(iconTint) * tintAlpha);
          int green = WidgetUtils.blendChannel(Color.green(white), inverse, Color.green(iconTint) * tintAlpha);
          int blue = WidgetUtils.blendChannel(Color.blue(white), inverse, Color.blue(iconTint) * tintAlpha);
          // The blended colour keeps white's alpha.
          int textColor = Color.argb(Color.alpha(white), red, green, blue);
          views.setTextColor(R.id.reminders_text, textColor);
        }

        // Service intent and list setup
        Intent svcIntent =
                WidgetUtils.intentWithExtra(appWidgetId, context, ReminderWidgetService.class,
                        "appWidgetId");
        // widget_id is added next to the appWidgetId extra that intentWithExtra puts in.
        svcIntent.putExtra("widget_id", appWidgetId);
        // Intents differing only in extras compare equal under Intent.filterEquals; the widget id
        // and current time in the data URI make each service intent distinct.
        svcIntent.setData(
                Uri.parse("todowidget://" + appWidgetId + "/" + System.currentTimeMillis()));
        views.setRemoteAdapter(R.id.listView, svcIntent);
        // The empty view is shown while the list adapter has no items.
        views.setEmptyView(R.id.listView, R.id.empty_view);

        // --- DYNAMISCHE AFMETINGEN LOGICA ---
        if (newOptions != null) {
          // WidgetSize reads the width and height from the options bundle.
          int w = WidgetSize.width(newOptions);
          int h = WidgetSize.height(newOptions);

          String logString =
                  MiscUtils.buildStringBuilder(appWidgetId, w, "Widget resized - ID: ", ", Width: ", ", Height: ").toString();
          WidgetHelper.logWithValue(logString, h, "ReminderWidgetProvider");

          // Logica om te kiezen welke afmeting we gebruiken als basis voor schaling
          int dimen;
          // Example with the default thresholds: w 250 and h 120 is below 145, so dimen = min(250,
          // 200) = 200; w 250 and h 180 gives min(250, 180) = 180.
          if (h < minHeightThreshold) {
            // Als de hoogte klein is, gebruik de breedte, maar met een maximum.
            dimen = Math.min(w, maxWidthForScaling);
            MiscUtils.logDebugIndexed(dimen, "Height too small - using capped width for scaling: ",
                    "ReminderWidgetProvider");
          } else {
            // Bij een normale hoogte, kijk naar de kleinste afmeting.
            dimen = Math.min(w, h);
            MiscUtils.logDebugIndexed(dimen, "Using standard smaller dimension: ",
                    "ReminderWidgetProvider");
          }

          // 12% of dimen, e.g. 24 for dimen 200.
          final float textSize = 0.12f * (float) dimen;

          views.setImageViewBitmap(
                  R.id.reminders_count,
                  TextBitmapCreator.createTextBitmap(context, String.valueOf(count), textSize, 64,
                          Gravity.CENTER, false));
          // Margins scale with dimen: for 200 the count gets an 11 dp end margin and a 2 dp top
          // margin.
          views.setViewLayoutMargin(R.id.reminders_count, 5 /* MARGIN_END */, 0.055f * dimen, 1 /* COMPLEX_UNIT_DIP */);
          views.setViewLayoutMargin(R.id.reminders_count, 1 /* MARGIN_TOP */, 0.01f * dimen, 1 /* COMPLEX_UNIT_DIP */);
          float widgetSize = dimen;
          // Makes the whole layout a dimen by dimen dp square.
          views.setViewLayoutHeight( R.id.widget_layout,widgetSize, 1);
          views.setViewLayoutWidth( R.id.widget_layout,widgetSize, 1);

        }
        // list click template
        Intent clickIntent =
                WidgetHelper.actionIntent(context, ReminderWidgetProvider.class,
                        "com.example.todowidget.ACTION_TOGGLE_ITEM", "widget_id", appWidgetId);
        // Template for list item clicks, into which items merge their fill-in extras; it has to be
        // mutable for that, and appWidgetId as request code keeps one PendingIntent per widget.
        views.setPendingIntentTemplate(R.id.listView,
                PendingIntent
                        .getBroadcast(context, appWidgetId, clickIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // empty view edit
        Intent emptyViewEditIntent = new Intent(context, ReminderActivity.class);
        emptyViewEditIntent.putExtra("widget_id", appWidgetId);
        // Same request code as the broadcast, but an activity PendingIntent, so the two stay
        // separate.
        PendingIntent emptyViewEditPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                emptyViewEditIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.empty_view, emptyViewEditPendingIntent);

        // Unlicensed widgets stop here, with only the list and the empty view wired.
        if (!licensed) {
          WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
          return;
        }

        // header and pencil open the reminders; container tap opens the configuration with a single-tap action
        views.setOnClickPendingIntent(R.id.widget_header, emptyViewEditPendingIntent);

        views.setOnClickPendingIntent(R.id.list_pencil, emptyViewEditPendingIntent); // pencil

        // Passed to the configure screen as its single-tap action, opening the reminder activity
        // for this widget.
        Intent configuredSingleTapIntent =
                WidgetHelper.flaggedIntent(context, ReminderActivity.class,
                        "widget_id", appWidgetId,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntentWithTap =
                WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntentWithTap.putExtra("reconfigure", true);
        configureIntentWithTap.putExtra("single_tap_action", configuredSingleTapIntent);
        configureIntentWithTap.putExtra("action_label", "Edit Reminders");

        // Launch flags set on the intent itself; the PendingIntent flags are passed separately
        // below.
        int configurePendingIntentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        configureIntentWithTap.setFlags(configurePendingIntentFlags);
        int uniqueRequestCode = appWidgetId;
        // Request code appWidgetId keeps each widget's configure PendingIntent separate;
        // FLAG_UPDATE_CURRENT lets a later run for the same widget replace its extras.
        PendingIntent pendingConfigure =
                WidgetTapIntents.getActivity(context, uniqueRequestCode, configureIntentWithTap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingConfigure);

        // One push carries both the views and the collection adapter.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
        return;
      }
      default: {
        ExecutorService executor = ReminderWidgetProviderR.executor;
        final Context context = this.context;
        // Defaults are given for both threshold keys, but only the licence flag is read from the
        // result; sizing in this branch uses fixed limits.
        final boolean licensed = WidgetHelper.prefsWithDefaults(context, "widget_min_height_threshold", 145,
                "widget_max_width_for_scaling", 200).getBoolean("ReminderWidgetProviderR", false);

        RemoteViews views;
        if (!licensed) {
          views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
          views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
          // Same background, overlay and tint steps as mode 0, but on the R layout.
          views = new RemoteViews(context.getPackageName(), R.layout.reminder_widget_provider_r);
          Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
          if (blurBmp != null) {
            BlurConfig blurCfg = BlurConfig.load(context);
            // overlay
            int overlayAlpha = blurCfg.getDarkLightColor();
            if (overlayAlpha != 0) {
              blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
              Canvas canvas = new Canvas(blurBmp);
              Paint overlayPaint = MiscUtils.createColorPaint(overlayAlpha);
              overlayPaint.setXfermode(
                      new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
              canvas.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, blurBmp);
            final int tint = blurCfg.getTintColor();
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
          }
          views.setViewVisibility(R.id.todo_hint_text, View.GONE);
          views.setViewVisibility(R.id.todo_content, View.VISIBLE);
          views.setViewVisibility(R.id.list_pencil, View.VISIBLE);
          views.setViewVisibility(R.id.widget_header, View.VISIBLE);

          // --- KLEUR LOGICA ---
          final BlurConfig cfg = BlurConfig.load(context);
          int primary = cfg.getIconTintColor();
          if (primary != 0 && cfg.iconTintAlpha > 60) {
            final float darken = 0.4f;
            int a = Color.alpha(primary);
            int r = Math.round(Color.red(primary) * darken);
            int g = Math.round(Color.green(primary) * darken);
            primary = WidgetUtils.scaledArgb(Color.blue(primary), darken, a, r, g);
          }
          views.setInt(R.id.list_pencil, "setColorFilter", primary);
          views.setInt(R.id.list_pencil_bg, "setColorFilter",
                  cfg.getIconTintColor()); // Use non-darkened color
          // reminders_text is an image here (it receives a bitmap below), so it is tinted by
          // colour filter instead of text colour.
          views.setInt(R.id.reminders_text, "setColorFilter", cfg.getIconTintColor());
          views.setInt(R.id.reminders_count, "setColorFilter", cfg.getIconTintColor());

          // blended text color is computed but not applied in this layout
          int white = context.getResources().getColor(R.color.white);
          int iconTint = cfg.getIconTintColor();
          float tintAlpha = Color.alpha(iconTint) / 255.0f;
          float inverse = 1.0f - tintAlpha;
          int red = WidgetUtils.blendChannel(Color.red(white), inverse, Color.red(iconTint) * tintAlpha);
          int green = WidgetUtils.blendChannel(Color.green(white), inverse, Color.green(iconTint) * tintAlpha);
          int blue = WidgetUtils.blendChannel(Color.blue(white), inverse, Color.blue(iconTint) * tintAlpha);
          int textColor = Color.argb(Color.alpha(white), red, green, blue);
        }

        // Service intent and list setup
        final android.content.Intent svcIntent =
                WidgetUtils.intentWithExtra(appWidgetId, context,
                        ReminderWidgetServiceR.class, "appWidgetId");
        // Same widget_id extra and unique data URI as mode 0, so each service intent is distinct.
        svcIntent.putExtra("widget_id", appWidgetId);
        svcIntent.setData(
                android.net.Uri.parse("todowidget://" + appWidgetId + "/" + System.currentTimeMillis()));
        views.setRemoteAdapter(R.id.listView, svcIntent);
        views.setEmptyView(R.id.listView, R.id.empty_view);

        if (newOptions != null) {
          // Reads the minimum width and height options directly instead of through WidgetSize.
          int w = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
          int h = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

          String logString =
                  MiscUtils.buildStringBuilder(appWidgetId, w, "Widget resized - ID: ", ", Width: ", ", Height: ").toString();
          WidgetHelper.logWithValue(logString, h, "ReminderWidgetProviderR");

          // width capped by a limit that depends on the height
          int dimen;
          // Example: w 200 and h 170 give min(200, 178) = 178; w 200 and h 150 give min(200, 164)
          // = 164; a narrower w of 120 wins either way.
          if (h > 167) {
            dimen = Math.min(w, 178);
          } else {
            dimen = Math.min(w, 164);
          }
          // 15% of dimen, about 26.7 for dimen 178.
          final float textSize = 0.15f * (float) dimen;

          views.setImageViewBitmap(
                  R.id.reminders_count,
                  TextBitmapCreator.createTextBitmap(context, String.valueOf(count), textSize, 64,
                          Gravity.CENTER, false));
          // 4 and 3 select start and bottom margins; for dimen 178 the count gets about 9.8 dp
          // start and 17.8 dp bottom.
          views.setViewLayoutMargin(R.id.reminders_count, 4 /* MARGIN_START */, 0.055f * dimen, 1);
          views.setViewLayoutMargin(R.id.reminders_count, 3 /* MARGIN_BOTTOM */, 0.1f * dimen, 1);

          // The label is drawn as a bitmap at 8.6% of dimen, about 15.3 for dimen 178.
          views.setImageViewBitmap(R.id.reminders_text,
                  TextBitmapCreator.createTextBitmap(context, "Reminders", 0.086f * (float) dimen, 64,
                          Gravity.CENTER, false));
          views.setViewLayoutMargin(R.id.reminders_text, 4 /* MARGIN_START */, 0.055f * dimen, 1);
          // Unlike mode 0, this branch leaves the layout's width and height unchanged.
          views.setViewLayoutMargin(R.id.reminders_text, 3 /* MARGIN_BOTTOM */, 0.01f * dimen, 1);
        }
        // list click template
        Intent clickIntent =
                WidgetHelper.actionIntent(context, ReminderWidgetProviderR.class,
                        "com.example.todowidget.ACTION_TOGGLE_ITEM", "widget_id", appWidgetId);
        // Same mutable per-widget click template, broadcast to ReminderWidgetProviderR.
        views.setPendingIntentTemplate(R.id.listView,
                PendingIntent
                        .getBroadcast(context, appWidgetId, clickIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // empty view edit
        Intent emptyViewEditIntent = new Intent(context, ReminderActivityR.class);
        emptyViewEditIntent.putExtra("widget_id", appWidgetId);
        PendingIntent emptyViewEditPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                emptyViewEditIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.empty_view, emptyViewEditPendingIntent);

        // As in mode 0, unlicensed widgets end with only the list and the empty view wired.
        if (!licensed) {
          WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
          return;
        }

        // header and pencil open the reminders; container tap opens the configuration with a single-tap action
        views.setOnClickPendingIntent(R.id.widget_header, emptyViewEditPendingIntent);

        views.setOnClickPendingIntent(R.id.list_pencil, emptyViewEditPendingIntent); // pencil

        Intent configuredSingleTapIntent =
                WidgetHelper.flaggedIntent(context, ReminderActivityR.class,
                        "widget_id", appWidgetId,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntentWithTap =
                WidgetUtils.intentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntentWithTap.putExtra("reconfigure", true);
        configureIntentWithTap.putExtra("single_tap_action", configuredSingleTapIntent);
        configureIntentWithTap.putExtra("action_label", "Edit Reminders");

        int configurePendingIntentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        configureIntentWithTap.setFlags(configurePendingIntentFlags);
        int uniqueRequestCode = appWidgetId;
        // appWidgetId again keeps one configure PendingIntent per widget, refreshed by
        // FLAG_UPDATE_CURRENT.
        PendingIntent pendingConfigure =
                WidgetTapIntents.getActivity(context, uniqueRequestCode, configureIntentWithTap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingConfigure);

        // Pushes views and adapter together, as in mode 0.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
        return;
      }
    }
  }
}
