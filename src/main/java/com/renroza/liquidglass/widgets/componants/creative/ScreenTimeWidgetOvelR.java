/*
 * Renders today's total app usage as a time readout drawn into a bitmap, laid over a blurred
 * wallpaper background, on a home-screen widget. updateWidget builds the whole RemoteViews: an
 * upgrade layout when the licence flag in default preferences is off, otherwise the background
 * plus either the usage readout with a tap-to-reconfigure action or a prompt to grant usage
 * access. onReceive reacts to ACTION_APPWIDGET_UPDATE by re-arming a 30-minute update alarm and a
 * next-midnight reset alarm, then redraws every widget through onUpdate. onDisabled cancels both
 * alarms by rebuilding matching PendingIntents (request codes 0 and 1) and clears ScreenTimePrefs.
 * refreshBlurredBackgrounds redraws backgrounds from each widget's saved position and size.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.AlarmManager;
import android.app.AppOpsManager;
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageUtil;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TimeFormatter2;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ResetReceiver;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.CategoryHelper;
import unnamed.UsageDurationMapper;
import unnamed.WidgetUpdateTask8;

public class ScreenTimeWidgetOvelR extends AppWidgetProvider {
    /**
     * Sentinel colour meaning "not configured": an overlay or tint equal to 0 (fully transparent
     * black) is skipped rather than applied.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Builds the tap intent that opens the configure screen, passing the time picker as its single-tap action.
     */
    public static PendingIntent createReconfigurePendingIntent(int appWidgetId, Context context) {
        // Builds the same extras as the permission-granted branch of updateWidget, so a change to
        // the tap behaviour has to be made in both places to keep the hint tap and the main tap
        // consistent.
        Intent popupIntent = StringFormatter.createClassIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", popupIntent);
        configIntent.putExtra("action_label", "Set Time Limit");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * For each licensed widget, renders the blurred background on a worker thread when a saved
     * position and size exist; otherwise shows the setup hint.
     */
    public static void refreshBlurredBackgrounds(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, ScreenTimeWidgetOvelR.class);
        // No ids means nothing to redraw, so the method returns before touching preferences.
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            // The licence flag is read per widget, and unlicensed widgets are left untouched here;
            // updateWidget is what shows them the upgrade layout.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ScreenTimeWidgetOvelR", false)) {
                int savedX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int savedY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // Geometry counts as saved only when both coordinates are non-negative and both
                // sizes are above zero; for example x=0, y=0, w=120, h=60 takes the blur path,
                // while w=0 falls through to the hint.
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0f) && !(savedHeight <= 0f)) {
                    // Each widget gets its own named HandlerThread, and the thread is handed to
                    // the task along with the saved geometry, with width and height truncated to
                    // int.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("ScreenTimeOvelRHintBlur-", appWidgetId));
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetUpdateTask8(appContext, savedX, savedY, (int) savedWidth, (int) savedHeight, appWidgetId, thread, 0));
                } else {
                    // Without saved geometry the readout, label and permission prompt are all
                    // hidden and only the hint text shows, and tapping it opens the reconfigure
                    // screen.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.screen_time_widget_ovel_r);
                    views.setViewVisibility(R.id.screen_time, View.GONE);
                    views.setViewVisibility(R.id.screen_time_text, View.GONE);
                    views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                    views.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.screen_hint_text, createReconfigurePendingIntent(appWidgetId, appContext));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(appContext), appWidgetId, views);
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        
        final Bundle finalOptions = newOptions;
        
        // Redraws with the new options first so the size-dependent text bitmaps follow the new
        // height, then asks the configure activity to schedule its resize handling.
        updateWidget(context, appWidgetManager, appWidgetId, finalOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Fall back to the shared upgrade view when unlicensed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of false means a widget whose licence flag was never written shows the
        // upgrade layout and returns before any usage or permission work.
        if (!prefs.getBoolean("ScreenTimeWidgetOvelR", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_ovel_r);
        // Setup background bitmap
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // A null bitmap leaves the layout's own background in place and also skips the tint, since
        // both are applied only inside this block.
        if (bgBitmap != null) {
            BlurConfig blurConfig = BlurConfig.load(context);
            int overlayColor = blurConfig.getDarkLightColor();
            if (overlayColor != DEFAULT_VALUE) {
                // The overlay is drawn on a mutable copy, because a Canvas can only draw into a
                // mutable bitmap and the loaded one may not be.
                Bitmap overlaidBitmap = bgBitmap.copy(bgBitmap.getConfig(), true);
                Canvas canvas = new Canvas(overlaidBitmap);
                Paint paint = WidgetHelpers.createColorPaint(overlayColor);
                // SRC_ATOP paints the colour only where the background already has alpha, so
                // transparent corners of the blurred image stay transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                bgBitmap = overlaidBitmap;
            }
            views.setImageViewBitmap(R.id.background_image, bgBitmap);
            // Apply overlay tint if configured
            int bgTint = blurConfig.getTintColor();
            if (bgTint != DEFAULT_VALUE) {
                // The tint is a view-level colour filter on top of the overlay baked into the
                // pixels, so both can apply at once.
                views.setInt(R.id.background_image, "setColorFilter", bgTint);
            }
        }

        // Derive the foreground colour once and reuse it for every overlaid element
        int fgColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.screen_hint_text, View.GONE);
        // The readout and label images get the same filter as the hint, so the colours drawn into
        // their bitmaps are recoloured by fgColor.
        views.setInt(R.id.screen_time, "setColorFilter", fgColor);
        views.setInt(R.id.screen_time_text, "setColorFilter", fgColor);

        // A failed permission check is treated as not granted
        boolean permissionGranted = false;
    	try {
    		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    		// checkOpNoThrow reports a mode instead of throwing; only MODE_ALLOWED counts, so
    		// MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all show the permission prompt.
    		int mode = appOps.checkOpNoThrow(
    				AppOpsManager.OPSTR_GET_USAGE_STATS,
    				android.os.Process.myUid(),
    				context.getPackageName()
    				);
    		permissionGranted = mode == AppOpsManager.MODE_ALLOWED;
    	} catch (Exception e) {
    		WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetOvelR");
    	}
			if (permissionGranted) {
				views.setViewVisibility(R.id.screen_time, View.VISIBLE);
				views.setViewVisibility(R.id.screen_time_text, View.VISIBLE);
				views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
				
				// Calculate total usage time since today's reset
				long timeUsage = AppUsageUtil.getAppUsageStatsSinceReset(context).values().stream()
					.mapToLong(new UsageDurationMapper())
					.sum();
				
				// Calculate progress against the stored screen time limit (in minutes)
				int screenTimeLimit = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE).getInt("timeLimit", 120);
				long progress = (timeUsage * 100) / Math.max(screenTimeLimit * 60 * 1000L, 1L); // Convert to percentage
				progress = Math.min(progress, 100); // Cap at 100%
				
				// The formatted string is what the split below works on, so its number-then-unit
				// shape drives how many parts are drawn.
				String timeDisplay = TimeFormatter2.formatTime(timeUsage);

                // Dynamic sizes are applied only when widget options are available
                if (newOptions != null) {
                    // 1. Resolve Dimensions
                    // The widget's max height is capped by the preference's max height.
                    // If the option is not positive, the preference value is used.
                    
                    int appOptionMaxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                    int prefMaxHeight = prefs.getInt("pref_oval_max_height", 72);
                    
                    // The option height is capped by the preference, and the preference is used
                    // alone when the option is zero or missing; with a preference of 72, an option
                    // of 288 gives 72, an option of 60 gives 60, and 0 gives 72.
                    float widgetHeightDp = (appOptionMaxHeight > 0) ? Math.min(appOptionMaxHeight, prefMaxHeight) : prefMaxHeight;

                    // 2. Fractions
                    float numberFrac = 0.30f;
                    float labelFrac = 0.20f;
                    
                    // 3. Font Sizes
                    float numberSizeDp = widgetHeightDp * numberFrac;
                    // For a 72 dp height, the number text is 21.6 dp and the unit text 14.4 dp; at
                    // a density of 2.75 that becomes 59.4 px and 39.6 px.
                    float labelSizeDp = widgetHeightDp * labelFrac;
                    
                    // 4. Convert to Pixels
                    float density = context.getResources().getDisplayMetrics().density;
                    float numberSizePx = numberSizeDp * density;
                    float labelSizePx = labelSizeDp * density;

                    // 5. Re-Generate Bitmaps
                    Paint oldTextPaint = new Paint();
                    int currentNightMode = context.getResources().getConfiguration().uiMode
                    		& android.content.res.Configuration.UI_MODE_NIGHT_MASK;
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					oldTextPaint.setColor(context.getColor(R.color.white));
                    oldTextPaint.setAntiAlias(true);
                    // The bold font is loaded from assets on every redraw and shared by the number
                    // and unit paints, which copy this paint.
                    oldTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/samsungsharpsans-bold.otf"));
                    
                    // Split into number and unit components (e.g. "1h 56m" -> "1", "h ", "56", "m")
                    String[] components = timeDisplay.split("(?<=\\d)(?=[A-Za-z])|(?<=\\D)(?=\\d)");
                    String part1 = components.length > 0 ? components[0] : "";
                    // Unit parts are lowercased, while number parts are drawn as they are.
                    String part2 = components.length > 1 ? components[1].toLowerCase() : "";
                    String part3 = components.length > 2 ? components[2] : "";
                    String part4 = components.length > 3 ? components[3].toLowerCase() : "";

                    // Paints
                    Paint numberPaint = new Paint(oldTextPaint);
                    numberPaint.setTextSize(numberSizePx);

                    Paint symbolPaint = new Paint(oldTextPaint);
                    symbolPaint.setTextSize(labelSizePx);

                    // Calculate bitmap dimensions
                    float spacing = 2f * density;
                    float padding = 10f * density;
                    float p1w = part1.isEmpty() ? 0 : numberPaint.measureText(part1);
                    float p2w = part2.isEmpty() ? 0 : symbolPaint.measureText(part2);
                    float p3w = part3.isEmpty() ? 0 : numberPaint.measureText(part3);
                    float p4w = part4.isEmpty() ? 0 : symbolPaint.measureText(part4);
                    // The width has room for four spacings: one leading gap before part1 and one
                    // before each later part. With parts of 40, 20, 60 and 20 px at density 2
                    // (spacing 4 px), the width is 156 px.
                    float totalW = p1w + p2w + p3w + p4w + (4 * spacing);
                    // Height is the taller of the two paints' ascent-to-descent spans plus padding
                    // above and below, so mixed sizes share one line without clipping.
                    float bmpH = Math.max(numberPaint.descent() - numberPaint.ascent(), symbolPaint.descent() - symbolPaint.ascent()) + (2 * padding);
                    // The baseline sits so that the deeper descent ends exactly one padding above
                    // the bottom edge.
                    float textBaseY = bmpH - padding - Math.max(numberPaint.descent(), symbolPaint.descent());

                    // Create and draw bitmap
                    Bitmap timeBmp = Bitmap.createBitmap((int)totalW > 0 ? (int)totalW : 1, (int)bmpH > 0 ? (int)bmpH : 1, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(timeBmp);
                    float curX = spacing;

                    canvas.drawText(part1, curX, textBaseY, numberPaint);
                    if (!part2.isEmpty()) {
                        // Each later part starts after the previous part's measured width plus one
                        // spacing, mirroring the widths summed into totalW.
                        curX += p1w + spacing;
                        canvas.drawText(part2, curX, textBaseY, symbolPaint);
                    }
                    if (!part3.isEmpty()) {
                        curX += p2w + spacing;
                        canvas.drawText(part3, curX, textBaseY, numberPaint);
                    }
                    if (!part4.isEmpty()) canvas.drawText(part4, curX + p3w + spacing, textBaseY, symbolPaint);

                    // The readout image is replaced only inside this options block; without
                    // options, whatever bitmap the view already holds stays.
                    views.setImageViewBitmap(R.id.screen_time, timeBmp);
                    
                    // Label "screentime"
                    views.setImageViewBitmap(R.id.screen_time_text, 
                        TextBitmapCreator.createTextBitmap(context, "screentime", widgetHeightDp * 0.16f, 
                            64, 18, false));
                            
                    // 6. Update Layout Height
                    views.setViewLayoutHeight(R.id.main, widgetHeightDp, TypedValue.COMPLEX_UNIT_DIP);

                    // 7. Margins for spacing
                    float horizontalMarginDp = widgetHeightDp * 0.08f; // ~23f for 288
                    // The top margin on the readout and the bottom margin on the label are both 8%
                    // of the height, for example 5.76 dp at 72 dp.
                    views.setViewLayoutMargin(R.id.screen_time, RemoteViews.MARGIN_TOP, horizontalMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutMargin(R.id.screen_time_text, RemoteViews.MARGIN_BOTTOM, horizontalMarginDp, TypedValue.COMPLEX_UNIT_DIP);
                }
				
			// Create intent to open popup activity on click
	            Intent popupIntent = StringFormatter.createClassIntent(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, TimePickerActivity.class);
	            
	            // Launch the configure activity with the popup as its single-tap action
	            Intent configIntent = WidgetUtils
	                    .createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
	            configIntent.putExtra("reconfigure", true);
	            configIntent.putExtra("single_tap_action", popupIntent);
	            configIntent.putExtra("action_label", "Set Time Limit");
	            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            
	            PendingIntent configPi = WidgetTapIntents.getActivity(
	                    context, appWidgetId, configIntent,
	                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	            
	            // The tap covers the whole widget root and opens the configure screen, with the
	            // time-limit picker passed as its single-tap action.
	            views.setOnClickPendingIntent(R.id.main, configPi);
			} else {
				views.setViewVisibility(R.id.screen_time, View.GONE);
				views.setViewVisibility(R.id.screen_time_text, View.GONE);
				views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
    			// Without usage access, a tap on the prompt opens the main activity's permission
    			// flow for USAGE_STATS. The widget id is used as the request code, so each widget
    			// keeps its own PendingIntent.
    			Intent intent = MainActivity.createPermissionIntent(context, ScreenTimeWidgetOvelR.class.getName(), "USAGE_STATS");
    			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, 
    					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    			views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
    		}
    		// Push the updated views to the widget
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    	}

    /**
     * Arms a single exact alarm 30 minutes ahead. It is not repeating, so the chain continues only
     * because onReceive calls this again on each update broadcast.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetOvelR", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        // Create explicit intent for our widget
        Intent updateIntent = StringFormatter.createBroadcastIntent(
            context, ScreenTimeWidgetOvelR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // setting the alarm again replaces the earlier one instead of stacking alarms. onDisabled
        // relies on this same identity to cancel it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Schedule the next update after the interval
        long alarmInterval = 1800000L; // 30 minutes
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + alarmInterval,
            pendingIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to the callbacks below, so an
        // update broadcast that carries widget ids already reaches onUpdate before the extra
        // handling here.
        super.onReceive(context, intent);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // Schedule the next update
            scheduleUpdateAlarm(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {

                PendingIntent resetIntent = CategoryHelper
                        .createPendingReceiver(context, ResetReceiver.class, context, 1,
                        		PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // Schedule daily reset
                long startOfDay = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the returned midnight is already past, one day (86,400,000 ms) is added; for
                // example, at 14:00 the reset alarm targets the next midnight.
                if (System.currentTimeMillis() > startOfDay) {
                    startOfDay += 24 * 60 * 60 * 1000; // Next day
                }
                
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    startOfDay,
                    resetIntent
                );
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Redraws every current widget of this provider, not just the ids in the broadcast, so
            // an alarm-driven update refreshes them all.
            onUpdate(context, appWidgetManager, WidgetUtils
                    .getWidgetIds(appWidgetManager, context, ScreenTimeWidgetOvelR.class));
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The theme-checking service is started before the redraw loop.
        ServiceHelper.startServiceIfNotStarted(context, ScreenTimeWidgetOvelR.class, ThemeCheckerService.class);
        Log.d("ScreenTimeWidgetOvelR", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            // Passing the widget's current options lets updateWidget take the sizing branch, which
            // draws the readout bitmaps.
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Cancel all alarms
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancel update alarm
            PendingIntent updateIntent = PendingIntent.getBroadcast(
                context, 0,
                StringFormatter.createBroadcastIntent(
                    context, ScreenTimeWidgetOvelR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(updateIntent);

            // Cancel reset alarm
            PendingIntent resetIntent = CategoryHelper
                    .createPendingReceiver(context, ResetReceiver.class, context, 1,
                    		PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(resetIntent);
        }
        
        // Clear stored data
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // Clearing ScreenTimePrefs also drops the stored time limit, so a widget added later
        // starts from the 120-minute default.
        prefs.edit().clear().apply();
        
        Log.d("ScreenTimeWidgetOvelR", "Widget disabled - alarms cancelled");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup for the removed ids is left to WidgetCleanup. Alarms stay armed until
        // the last widget is removed and onDisabled runs.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
