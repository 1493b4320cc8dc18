/*
 * Drives a home-screen widget that draws one icon on a blurred wallpaper background. Tapping it
 * routes through WidgetConfigureActivity, which carries a launch intent for a hard-coded package.
 * The host's onUpdate and onAppWidgetOptionsChanged callbacks both render through updateWidget.
 * updateWidget combines the stored BlurConfig with this instance's blurred bitmap and publishes
 * the result via WidgetCaptureUpdates. refreshAllWidgets regenerates backgrounds from each
 * instance's saved position and size. Instances with unusable geometry get a hint state; the
 * others get a WidgetHintUpdater5 on a dedicated HandlerThread. getFacebookIntent feeds the same
 * tap action into both paths.
 */
package com.renroza.liquidglass.widgets.componants.apps_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater5;

public class OpenFacebookR
   extends AppWidgetProvider
{
   /**
    * Holds 0, assigned in the static block. Because it is set there instead of at the declaration,
    * it is not a compile-time constant and is read at run time.
    */
   public static final int defaultValue;
   
   static 
   {
      defaultValue = 0;
   }
   
   public static Intent getFacebookIntent(Context context)
   {
      Intent tearDropIntent = context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
      if (tearDropIntent == null)
      {
         tearDropIntent = new Intent(Intent.ACTION_VIEW);
         tearDropIntent.setData(Uri.parse("market://details?id=com.facebook.katana"));
      }
      // Both the launch intent and the fallback need NEW_TASK, because starting an activity from a
      // non-Activity context otherwise throws.
      tearDropIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return tearDropIntent;
   }
   
   /**
    * Iterates the ids from WidgetUtils.findWidgetIds and does nothing when that returns null. A
    * missing configuration on one instance only affects that instance.
    */
   public static void refreshAllWidgets(final Context context)
   {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] widgetIds = WidgetUtils.findWidgetIds(appWidgetManager, context, OpenFacebookR.class);
      int mAppWidgetId;
      if (widgetIds != null) {
         for (int i = 0; i < widgetIds.length; ++i) {
            mAppWidgetId = widgetIds[i];
            
            // Step 1: Get stored blur parameters and widget position
            final int widgetX = WidgetConfigureActivity.getSavedX(mAppWidgetId, context);
            final int widgetY = WidgetConfigureActivity.getSavedY(mAppWidgetId, context);
            // Width and height are stored as floats and later cast to int for the task, which
            // drops the fraction: 72.5f becomes 72.
            float widgetWidth = WidgetConfigureActivity.getSavedWidth(mAppWidgetId, context);
            float widgetHeight = WidgetConfigureActivity.getSavedHeight(mAppWidgetId, context);
            
            // The application context is the one handed to RemoteViews, intents and the background
            // task, so the long-running task does not retain the caller's context.
            final Context app_context = context.getApplicationContext();
            
            // Step 2: Check if parameters are valid
            if (widgetX < 0 || widgetY < 0 || widgetWidth <= 0 || widgetHeight <= 0) {
               // No valid blur parameters - show reconfigure state
               RemoteViews views = new RemoteViews(app_context.getPackageName(), R.layout.open_facebook_r);
               // This branch is reached when any of the four saved values is out of range, for
               // example y of -1 or height of 0. The icon and background disappear and only the
               // hint text shows.
               views.setViewVisibility(R.id.background_image, View.GONE);
               views.setViewVisibility(R.id.facebook, View.GONE);
               // Show battery hint text to indicate widget needs update
               views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
               
               // Set click handlers for reconfiguration
               Intent configIntentlocal = WidgetUtils.buildConfigureIntent(mAppWidgetId, app_context, WidgetConfigureActivity.class, "appWidgetId");
               // The extras tell the configure activity that this is a reconfiguration, pass the
               // launch intent as a Parcelable, and give it a label to display.
               configIntentlocal.putExtra("reconfigure", true);
               configIntentlocal.putExtra("single_tap_action", getFacebookIntent(app_context));
               configIntentlocal.putExtra("action_label", "Open Facebook");
               // setFlags overwrites any flags set by buildConfigureIntent. CLEAR_TOP reuses a
               // configure activity already in the task by finishing everything above it.
               configIntentlocal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               // UPDATE_CURRENT keeps the extras of a matching PendingIntent current. FLAG_MUTABLE
               // states mutability explicitly, which Android 12 and later require.
               PendingIntent pendingIntentlocal = WidgetTapIntents.getActivity(app_context, mAppWidgetId, configIntentlocal, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
               views.setOnClickPendingIntent(R.id.test_patan, pendingIntentlocal);
               // Bind the remaining widget actions
               WidgetHelpers.bindWidgetActions(views, pendingIntentlocal, app_context, mAppWidgetId, views);
               // Moves on to the next id without starting any thread for this one.
               continue;
            }
            
            // Step 3: Generate the blurred background on a background thread
            
            // Create a handler thread for background wallpaper loading
            final HandlerThread backgroundThread = new HandlerThread(StringFormatter.concat("FacebookRHintBlur-", mAppWidgetId));
            // Each call starts a new thread per configured instance. start() must come before
            // getLooper(), which returns null for a thread that is not alive.
            backgroundThread.start();
            final Handler backgroundHandler = new Handler(backgroundThread.getLooper());
            
            // The task receives the truncated size, the id, the thread it runs on and a fixed int
            // argument. post() queues it on that thread's looper.
            final WidgetHintUpdater5 hintUpdaterTask = new WidgetHintUpdater5(
                  app_context, widgetX, widgetY, (int) widgetWidth, (int) widgetHeight, mAppWidgetId, backgroundThread, 29);
            
            backgroundHandler.post(hintUpdaterTask);
         }
      }
   }
   
   /**
    * Draws one instance synchronously. If the preference named after the class is false or
    * missing, the instance shows material_you_for_2 with LicenseGate.recoveryIntent on
    * unlicensedLayout and the method returns early.
    */
   public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
   {
         // Check if the widget is enabled
         boolean isWidgetEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OpenFacebookR", false);

         if (!isWidgetEnabled) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
         }

         // Proceed with updating the widget logic
         RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_facebook_r);

         // A null blurred bitmap hides the background and still lets the icon and click targets be
         // set below.
         BlurConfig config = BlurConfig.load(context);
         Bitmap blurredWallpaper = WallpaperBlurHelper.loadBlurBitmap(context,appWidgetId);

         if (blurredWallpaper != null) {
            int darkLightColor5 = config.getDarkLightColor();
            // Because Color.TRANSPARENT equals 0, a configured value of 0 leaves the bitmap
            // untouched.
            if (darkLightColor5 != Color.TRANSPARENT) {
               // Drawing needs a mutable bitmap, so a mutable copy is made. The bitmap from
               // loadBlurBitmap is not modified.
               blurredWallpaper = blurredWallpaper.copy(blurredWallpaper.getConfig(), true);
               Canvas canvas7 = new Canvas(blurredWallpaper);
               Paint filterPaint7 = WidgetHelpers.createColorPaint(darkLightColor5);
               // With SRC_ATOP the overlay color covers only pixels that already have alpha, so
               // fully transparent areas of the blur stay clear.
               filterPaint7.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
               canvas7.drawPaint(filterPaint7);
            }
            
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, blurredWallpaper);

            int tintColor1 = config.getTintColor();
            if (tintColor1 != Color.TRANSPARENT) {
               // This tint is applied at display time through ImageView.setColorFilter(int),
               // separately from the overlay baked into the copy.
               views.setInt(R.id.background_image, "setColorFilter", tintColor1);
            }
         } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
         }

         // Setting both visibilities undoes the hint state that refreshAllWidgets may have shown
         // for this id.
         views.setViewVisibility(R.id.battery_hint_text, View.GONE);
         views.setViewVisibility(R.id.facebook, View.VISIBLE);
         // The icon tint is always applied. With a value of 0 the SRC_ATOP filter is fully
         // transparent and the icon looks unchanged.
         views.setInt(R.id.facebook, "setColorFilter", config.getIconTintColor());

         // Mirrors the reconfigure branch but uses the caller's context. One PendingIntent serves
         // the icon and every target bound by AppWidgetClickTargets.
         Intent single_tap_action7 = getFacebookIntent(context);
         Intent configIntentlocal7 = WidgetUtils.buildConfigureIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
         configIntentlocal7.putExtra("reconfigure", true);
         configIntentlocal7.putExtra("single_tap_action", single_tap_action7);
         configIntentlocal7.putExtra("action_label", "Open Facebook");
         configIntentlocal7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         PendingIntent pendingIntentlocal7 = WidgetTapIntents.getActivity(context, appWidgetId, configIntentlocal7, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
         views.setOnClickPendingIntent(R.id.facebook, pendingIntentlocal7);
         AppWidgetClickTargets.bind(views, context, appWidgetId, pendingIntentlocal7, configIntentlocal7);

         WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
   }
   
   /**
    * Called on resize and other option changes. It redraws from stored data first, then asks
    * WidgetConfigureActivity.scheduleResize to queue the follow-up.
    */
   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
   {
      super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
      
      // Log for debugging
      WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "OpenFacebookR");
      
      // Update the widget with new options
      updateWidget(context, appWidgetManager, appWidgetId);
      
      // Schedule resize processing
      WidgetConfigureActivity.scheduleResize(appWidgetId, context);
   }
   
   /**
    * After the framework callback, the deleted ids are passed unchanged to WidgetCleanup.
    */
   @Override
   public final void onDeleted(final Context context, final int[] appWidgetIds)
   {
      super.onDeleted(context, appWidgetIds);
      WidgetCleanup.onDeleted(context, appWidgetIds);
   }
   
   /**
    * Starts ThemeCheckerService if it is not already running, then renders each supplied id. With
    * an empty array only the service check happens.
    */
   @Override
   public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
   {
      ServiceHelper.startServiceIfNotStarted(context, OpenFacebookR.class, ThemeCheckerService.class);
      
      final int N = appWidgetIds.length;
      for (int i = 0; i < N; i++)
      {
         int appWidgetId = appWidgetIds[i];
         appWidgetManager.getAppWidgetOptions(appWidgetId);
         updateWidget(context, appWidgetManager, appWidgetId);
      }
   }
}
