/*
 * Drives a home-screen analog clock widget. Each update either shows a licence placeholder or
 * builds the analog2_widget_you layout with a blurred wallpaper background, tinted hands, a date
 * label and a square clock size taken from the widget's options. onUpdate and
 * onAppWidgetOptionsChanged both lead into updateWidget. refreshAllWidgets runs a separate pass
 * that either hands a saved hint rectangle to WidgetHintTask6 on its own thread or pushes a
 * placeholder with the clock hidden. One static ClockTickReceiver serves every instance: it is
 * registered on the application context from onEnabled or onUpdate, released in onDisabled, and
 * its null state is what prevents a second registration.
 */
package com.renroza.liquidglass.widgets.componants.analog_clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.ClockIntentHelper;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.ClockTickReceiver;
import unnamed.WidgetHintTask6;

public class Analog2Widget extends AppWidgetProvider {
    /**
     * Process-wide receiver shared by all instances of this provider; null means no registration
     * is active, and both registerTimeReceiver and onDisabled depend on that. Being a static
     * field, it starts out null again in a new process, so the next onUpdate or onEnabled
     * registers afresh.
     */
    public static ClockTickReceiver timeReceiver;



    /**
     * Builds the tap action used by the placeholder. It is a reconfigure intent for
     * WidgetConfigureActivity that carries the clock-app intent as its single-tap action and the
     * current square side in dp. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take
     * these fresh extras rather than keep older ones.
     */
    public static PendingIntent createTapIntent(int appWidgetId, Context context, int size) {
        Intent clockIntent = ClockIntentHelper.getClockIntent(context);
        Intent intent = WidgetUtils.createConfigureIntent(
                appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("square_mode", true);
        intent.putExtra("square_size_dp", size);
        intent.putExtra("single_tap_action", clockIntent);
        intent.putExtra("action_label", "Open Clock");
        // NEW_TASK is required because the activity is started from outside any activity;
        // CLEAR_TOP reuses an existing configure screen in that task instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }



    /**
     * Registers the shared receiver once; later calls do nothing while timeReceiver is non-null.
     * TIME_TICK is only delivered to receivers registered at runtime, which is why this happens in
     * code. The application context keeps the registration from being tied to the short-lived
     * context a provider callback receives.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(14);
            IntentFilter filter = WidgetUtils.createTimeIntentFilter(
                    "android.intent.action.TIME_TICK",
                    "android.intent.action.TIME_SET",
                    "android.intent.action.DATE_CHANGED",
                    "android.intent.action.TIMEZONE_CHANGED");

            // Android 13 added the registerReceiver overload that takes an export flag; older
            // releases lack it, so the branch below picks the call that exists on the running
            // version.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? 4 // RECEIVER_NOT_EXPORTED
                    : 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, flags);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Repaints every placed instance without building the full clock. For each id it computes the
     * square size the same way updateWidget does, then chooses between the background hint task
     * and an inline placeholder. A null id array leaves everything untouched.
     */
    public static void refreshAllWidgets(Context context) {
        int[] appWidgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, Analog2Widget.class);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
                int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                int widgetWidth = WidgetSize.width(options);
                int widgetHeight = WidgetSize.height(options);
                // Short widgets are capped by the stored max width, taller ones by their shorter
                // side. With the defaults 145 and 200, a 300x120 dp widget gets min(300, 200) =
                // 200, and a 180x250 dp widget gets min(180, 250) = 180.
                int size = widgetHeight < widgetMinHeightThreshold
                        ? Math.min(widgetWidth, widgetMaxWidthForScaling)
                        : Math.min(widgetWidth, widgetHeight);
                int hintLeft = WidgetConfigureActivity.getSavedX(appWidgetId, context);
                int hintTop = WidgetConfigureActivity.getSavedY(appWidgetId, context);
                float hintWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
                float hintHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
                Context appContext = context.getApplicationContext();
                // A saved hint rectangle is used only when its origin is non-negative and both
                // sides are positive; any other saved state takes the inline placeholder branch.
                if (hintLeft >= 0 && hintTop >= 0 && !(hintWidth <= 0.0F) && !(hintHeight <= 0.0F)) {
                    // Render the hint area on a background thread
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("AnalogHintBlur-", appWidgetId));
                    // The thread must be started before getLooper, which returns null for a thread
                    // that is not yet running.
                    thread.start();
                    // The task receives the thread itself along with the rectangle, whose float
                    // sides are truncated to ints (120.7 becomes 120), plus the computed size and
                    // the widget id.
                    new Handler(thread.getLooper())
                            .post(new WidgetHintTask6(appContext, hintLeft, hintTop, (int) hintWidth, (int) hintHeight,
                                    size, appWidgetId, thread, 2));
                } else {
                    // Placeholder path: it hides the clock face and the visibility-boost layer and
                    // shows the hint text. It still sizes ana_6 and attaches the reconfigure tap,
                    // so the configure screen stays reachable.
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.analog2_widget_you);
                    views.setViewVisibility(R.id.a_second, View.GONE);
                    views.setViewVisibility(R.id.background_image_improve, View.GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    float sizeDp = size;
                    views.setViewLayoutWidth(R.id.ana_6, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutHeight(R.id.ana_6, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
                    views.setOnClickPendingIntent(R.id.ana_6, createTapIntent(appWidgetId, appContext, size));
                    WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                }
            }
        }
    }

    /**
     * Ensures ThemeCheckerService is running and the tick receiver exists before rendering, then
     * redraws each requested id with its current options bundle.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,
                Analog2Widget.class,
                ThemeCheckerService.class);

        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget. A boolean preference keyed by
     * this class's name picks the layout: when it is false or missing, only the licence
     * placeholder is pushed, and tapping it opens LicenseGate's recovery intent. Otherwise the
     * method adds the background, tints and visibility, and, only when options is non-null, the
     * size, reconfigure tap and date.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
		android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
		int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

		RemoteViews views;
		if (!sharedPreferences.getBoolean("Analog2Widget", false)) {
    		views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
    		views.setOnClickPendingIntent(R.id.unlicensedLayout,
			LicenseGate.recoveryIntent(context));
		} else {
		views = new RemoteViews(context.getPackageName(), R.layout.analog2_widget_you);
		// If this call sets a click handler on ana_6, the setOnClickPendingIntent further down for
		// the same view replaces it when options are present, because RemoteViews applies its
		// actions in order.
		ClockIntentHelper.setupClockIntent(context, views, R.id.ana_6);

        // A null bitmap skips the whole background block, leaving background_image as the layout
        // defines it.
        Bitmap blurredBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

		if (blurredBitmap != null) {
			BlurConfig blurConfig = BlurConfig.load(context);
			int overlayColor     = blurConfig.getDarkLightColor();

			// Copy the bitmap mutably so the overlay can be drawn on it
			if (overlayColor != 0) {
				// Canvas needs a mutable bitmap. For example, an overlay colour of 0x40000000
				// gives the copy a roughly quarter-opaque black wash; a zero colour skips both the
				// copy and the drawing.
				blurredBitmap = blurredBitmap.copy(blurredBitmap.getConfig(), true);
				Canvas canvas = new Canvas(blurredBitmap);
				Paint p = WidgetHelpers.createColorPaint(overlayColor);
				// SRC_ATOP paints the colour only where the bitmap already has pixels, so
				// transparent areas of the blur stay transparent.
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
				canvas.drawPaint(p);
			}

			views.setImageViewBitmap(R.id.background_image, blurredBitmap);

			int bgTintColor = blurConfig.getTintColor();
			// Zero stands for "no tint", so the colour filter is applied only for a non-zero
			// value.
			if (bgTintColor != 0) {
				views.setInt(R.id.background_image, "setColorFilter", bgTintColor);
			}
		}

		// BlurConfig is loaded again here because the blurConfig above exists only when a blurred
		// bitmap was found.
		int iconTintColor = BlurConfig.load(context).getIconTintColor();
    // Use white as default if no tint is set (iconTintColor == 0)
    int targetColor = Color.WHITE;
    if (iconTintColor != 0) {
        // Combine the tint with white by the tint's alpha
        float alpha = Color.alpha(iconTintColor) / 255.0F;
        float inverseAlpha = 1.0F - alpha;
        int red = WidgetUtils.blendChannel(Color.red(Color.WHITE), inverseAlpha, Color.red(iconTintColor) * alpha);
        int green = WidgetUtils.blendChannel(Color.green(Color.WHITE), inverseAlpha, Color.green(iconTintColor) * alpha);
        int blue = WidgetUtils.blendChannel(Color.blue(Color.WHITE), inverseAlpha, Color.blue(iconTintColor) * alpha);
        // The result is always fully opaque because white's alpha is 255, whatever the tint's own
        // alpha.
        targetColor = Color.argb(Color.alpha(Color.WHITE), red, green, blue);
    }
    // Each createTintList call receives the views, the a_second id, a setter name and the colour.
    // The two lists it returns are then applied to the hour and second hands.
    ColorStateList iconTint = WidgetUtils.createTintList(targetColor, views, R.id.a_second, "setDialTintList", targetColor);
    views.setColorStateList(R.id.a_second, "setHourHandTintList",   iconTint);
    views.setColorStateList(R.id.a_second, "setSecondHandTintList", WidgetUtils.createTintList(targetColor, views, R.id.a_second, "setMinuteHandTintList", targetColor));

		// Reverses the placeholder state that refreshAllWidgets may have pushed: the hint text is
		// hidden and the clock face shown again.
		views.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
		views.setViewVisibility(R.id.a_second, View.VISIBLE);

		// improve_visibility defaults to off, so the extra layer stays hidden unless the
		// preference is set.
		if (sharedPreferences.getBoolean("improve_visibility", false)) {
			views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.background_image_improve, View.GONE);
		}


			// The square side here uses the same formula as refreshAllWidgets, so both paths give
			// ana_6 the same dimensions for the same options.
			if (options != null) {
				// Get widget dimensions to calculate the available height.
				int widgetWidth = WidgetSize.width(options);
				int widgetHeight = WidgetSize.height(options);

				// Determine the maximum allowed size based on the height.
				// Check if the height is within the defined threshold.
				int maxAllowedSize = widgetHeight;

				if (widgetHeight < widgetMinHeightThreshold) {
					// For wide but short widgets, use the user-defined max width for scaling.
					maxAllowedSize = Math.min(widgetWidth, widgetMaxWidthForScaling);
				} else {
					// For normal widgets, the constraint is the smaller of width and height.
					maxAllowedSize = Math.min(widgetWidth, widgetHeight);
				}

				float newAnalog = maxAllowedSize;

				// Height and width receive the same dp value, which keeps the clock square.
				views.setViewLayoutHeight(R.id.ana_6, newAnalog, TypedValue.COMPLEX_UNIT_DIP);
				views.setViewLayoutWidth(R.id.ana_6, newAnalog, TypedValue.COMPLEX_UNIT_DIP);

				// Create the intent to open the clock app
				Intent clockIntent = ClockIntentHelper.getClockIntent(context);
				
				// Create intent for widget reconfiguration with square mode
				Intent reconfigureIntent = WidgetUtils.createConfigureIntent(
						appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
				reconfigureIntent.putExtra("reconfigure", true);
				reconfigureIntent.putExtra("square_mode", true);
				// The int size is stored, not the float; for a 300x120 widget with default
				// preferences this is 200.
				reconfigureIntent.putExtra("square_size_dp", maxAllowedSize);
				reconfigureIntent.putExtra("single_tap_action", clockIntent);
				reconfigureIntent.putExtra("action_label", "Open Clock");
				reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// Set up widget reconfiguration on the whole widget click
				PendingIntent pendingIntent = WidgetTapIntents.getActivity(
						context, appWidgetId, reconfigureIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
				// Tapping the clock therefore opens the configure screen, which receives the clock
				// intent as its single-tap action.
				views.setOnClickPendingIntent(R.id.ana_6, pendingIntent);

				// Step 1: Get the user's preference for clock format
				boolean is24HourFormat = sharedPreferences.getBoolean(
						"enable_24_hour_clock", 
						false);
				
				// Step 2: Pick the hour format for that preference
				String dateFormatter = is24HourFormat ? "HH" : "hh";
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormatter, Locale.getDefault());
				WidgetUtils.checkDateFormat(sdf);

				// Day and month shown under the clock
				SimpleDateFormat daySdf = new SimpleDateFormat("dd MMM", Locale.getDefault());

				// These values scale with the clock. A 200 dp clock passes 16 to the text bitmap
				// and gives the date a 60 dp top margin.
				float textTop = 0.08F * newAnalog;
				// "dd MMM" upper-cased yields text such as "07 MAR" in an English locale.
				Bitmap clock1 = TextBitmapCreator.createTextBitmap(
						context,
						daySdf.format(new Date()).toUpperCase(),
						textTop,
						15,32,false);
				views.setImageViewBitmap(R.id.date, clock1);
				views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, newAnalog * 0.3F, TypedValue.COMPLEX_UNIT_DIP);

			}
		}
        // Runs on every path, including the licence placeholder, so each call pushes exactly one
        // set of views.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    /**
     * Redraws at the new size first, then asks WidgetConfigureActivity to schedule its resize
     * handling for this id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // After the framework's default handling, per-id cleanup is done by WidgetCleanup.
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Registration guards on the null field, so a later onUpdate that finds the receiver
        // already set does not register it again.
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch swallows it. The field is cleared only after a successful
        // unregister, which lets a later registerTimeReceiver register anew.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

}
