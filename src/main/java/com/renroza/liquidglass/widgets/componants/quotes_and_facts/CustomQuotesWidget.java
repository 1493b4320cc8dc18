/*
 * Shows user-entered quotes in a home-screen widget, one at a time, and rotates through them on a
 * timer or when the quote is tapped. All per-widget state sits in the default SharedPreferences
 * under keys ending in the widget id: quote and author pairs by index, count, current index,
 * interval and sort order. onUpdate renders each widget and arms an exact alarm. The alarm
 * broadcast and the quote tap both reach onReceive, which advances the index, re-renders and
 * re-arms. A static receiver is registered once on the application context and unregistered in
 * onDisabled.
 */
package com.renroza.liquidglass.widgets.componants.quotes_and_facts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateReceiver5;

public class CustomQuotesWidget extends AppWidgetProvider {
    private static final String TAG = "CustomQuotesWidget";
    /**
     * Shared by the alarm intent and the quote-tap broadcast, so both take the same rotation
     * branch in onReceive.
     */
    private static final String ACTION_UPDATE_QUOTE = "com.renroza.glass.widgets.ACTION_UPDATE_QUOTE";
    /**
     * Static, so it is shared by every provider instance; null means not registered. It is reset
     * to null only after a successful unregister.
     */
    public static WidgetUpdateReceiver5 updateReceiver;
    
    /**
     * The null check makes repeated calls harmless. The application context is used because the
     * provider's own context lasts only as long as one broadcast.
     */
    public static void registerUpdateReceiver(Context context) {
        if (updateReceiver == null) {
            updateReceiver = new WidgetUpdateReceiver5(24);
            IntentFilter filter = new IntentFilter(ACTION_UPDATE_QUOTE);
            // From TIRAMISU on, the flags overload of registerReceiver is called directly; older
            // releases go through the compat helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(updateReceiver, filter, 4);
            } else {
                PermissionChecker.registerReceiverCompat(context.getApplicationContext(), updateReceiver, filter, null, 4);
            }
            Log.d(TAG, "Registered update receiver");
        }
    }
    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, CustomQuotesWidget.class, ThemeCheckerService.class);
        // Static fields start empty again after the process is restarted, so the receiver is
        // re-registered here as well as in onEnabled.
        if (updateReceiver == null) {
            registerUpdateReceiver(context);
        }
        // Each widget is drawn first and then gets a fresh alarm; scheduleQuoteUpdate cancels any
        // earlier one, so repeated updates never stack alarms.
        for (int appWidgetId : appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            scheduleQuoteUpdate(appWidgetId, context);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        for (int appWidgetId : appWidgetIds) {
            // Cancel any scheduled updates for this widget
            Intent intent = StringFormatter.newActionIntent(context, CustomQuotesWidget.class, ACTION_UPDATE_QUOTE);
            // The request code is the widget id, the same one scheduleQuoteUpdate uses, so this
            // finds that widget's alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            
            // Clean up widget data
            int quotesCount = WidgetHelpers.getIndexedInt("customquoteswidget_quotes_count_", appWidgetId, defaultSharedPreferences, 0);

            // Remove all quotes for this widget
            for (int i = 0; i < quotesCount; i++) {
                edit.remove("customquoteswidget_quote_" + appWidgetId + "_" + i);
                edit.remove("customquoteswidget_author_" + appWidgetId + "_" + i);
            }

            edit.remove("customquoteswidget_quotes_count_" + appWidgetId);
            edit.remove("customquoteswidget_current_index_" + appWidgetId);
            edit.remove("customquoteswidget_interval_" + appWidgetId);
            edit.remove("customquoteswidget_sort_order_" + appWidgetId);
        }
        // A single apply writes the removals for every deleted id at once, asynchronously.
        edit.apply();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerUpdateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (updateReceiver != null) {
            try {
                // Throws IllegalArgumentException if the receiver was never registered on this
                // context; the field then keeps its value.
                context.getApplicationContext().unregisterReceiver(updateReceiver);
                updateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error unregistering receiver: " + e.getMessage());
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass already sends the standard widget broadcasts to their callbacks, so the
        // branches below run in addition to that dispatch.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "Received action: " + action);
        
        if (ACTION_UPDATE_QUOTE.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int quotesCount = WidgetHelpers.getIndexedInt("customquoteswidget_quotes_count_", appWidgetId, prefs, 0);

                // With no quotes stored, nothing changes and no new alarm is set, so rotation
                // stops until the next onUpdate re-arms it.
                if (quotesCount > 0) {
                    int currentIndex = WidgetHelpers.getIndexedInt("customquoteswidget_current_index_", appWidgetId, prefs, 0);
                    // Wraps to the start. With 3 quotes and index 2, (2+1)%3 gives 0; a stale
                    // index of 5 with 3 quotes also gives 0.
                    int newIndex = (currentIndex + 1) % quotesCount;
                    prefs.edit().putInt("customquoteswidget_current_index_" + appWidgetId, newIndex).apply();

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidgetViews(context, appWidgetManager, appWidgetId, options);
                    // Re-arming after a tap restarts the full interval from now, because the old
                    // alarm is cancelled first.
                    scheduleQuoteUpdate(appWidgetId, context);
                }
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Updates every instance of this provider found by the helper, not only the ids
            // carried in the intent.
            onUpdate(context, appWidgetManager, WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidget.class));
        } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Options are read fresh from the manager rather than from the intent's extras.
                onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }
    
    public static void scheduleQuoteUpdate(int appWidgetId, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 60 minutes when the widget has no interval stored.
        int intervalMinutes = WidgetHelpers.getIndexedInt("customquoteswidget_interval_", appWidgetId, prefs, 60);
        // The multiplication by 1000L makes the result long. With the default, 60*60 = 3600 (int),
        // times 1000L gives 3,600,000 ms.
        long intervalMillis = intervalMinutes * 60 * 1000L;
        
        // The widget id extra lets onReceive know which widget to advance.
        Intent intent = WidgetHelper.createActionIntent(context, CustomQuotesWidget.class, ACTION_UPDATE_QUOTE, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Stable per widget so the previous alarm can be replaced and cancelled on delete
        int requestCode = appWidgetId;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent); // Cancel existing alarm
            long nextUpdateTime = System.currentTimeMillis() + intervalMillis;
            // RTC_WAKEUP with the exact, allow-while-idle variant fires at the wall-clock time
            // even while the device dozes. Each alarm fires once, so the chain continues only
            // because onReceive schedules the next one.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextUpdateTime, pendingIntent);
            Log.d(TAG, "Scheduled next quote update for widget #" + appWidgetId + " in " + intervalMinutes + " minutes at time " + nextUpdateTime);
        }
    }
    
    /**
     * Builds the whole RemoteViews for one widget and always pushes it through
     * WidgetCaptureUpdates at the end, on both the licensed and the unlicensed path.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Both size limits can be tuned through preferences; they only drive the box-size choice
        // further down.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // The flag is keyed by the class name and defaults to true, so a widget counts as licensed
        // unless the flag is explicitly stored as false.
        boolean unlicensed = !prefs.getBoolean("CustomQuotesWidget", true);

        RemoteViews views;
        if (unlicensed) {
            // The unlicensed layout gets only a recovery tap target; no quote, background or
            // sizing is applied to it.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.custom_quotes_widget);
        
        // Set background blur and tint
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // Keeps the loaded bitmap untouched. When an overlay is drawn, it goes onto a mutable
        // copy, because a Canvas needs a mutable bitmap.
        Bitmap bitmap = bgBitmap;
        if (bitmap != null) {
            BlurConfig cfg = BlurConfig.load(context);
            int overlay = cfg.getDarkLightColor();
            // An overlay of 0 is fully transparent, so both the copy and the drawing are skipped.
            if (overlay != 0) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                android.graphics.Canvas cv = new android.graphics.Canvas(bitmap);
                android.graphics.Paint p = WidgetHelpers.createColorPaint(overlay);
                // SRC_ATOP colours only pixels that already have alpha and keeps their alpha, so
                // transparent areas of the blur stay transparent.
                p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                cv.drawPaint(p);
            }
            views.setImageViewBitmap(R.id.background_image, bitmap);
            int tint = cfg.getTintColor();
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            // Quote text color: the quote icon tint blended over white
            int qTintSimple = WidgetHelper.setTintColorOnView(context, views, R.id.quotes, "setColorFilter");
            int white = context.getResources().getColor(R.color.white);

            // Source-over blend of the tint onto white, using white's alpha for the result. For a
            // black tint at alpha 51 (oa about 0.2), each channel is about 0.8*255, roughly 204,
            // giving light grey. A fully transparent tint leaves plain white.
            float oa = Color.alpha(qTintSimple) / 255f;
            int cr = (int) (oa * Color.red(qTintSimple) + (1 - oa) * Color.red(white));
            int cg = (int) (oa * Color.green(qTintSimple) + (1 - oa) * Color.green(white));
            int cb = (int) (oa * Color.blue(qTintSimple) + (1 - oa) * Color.blue(white));
            int finalColor = Color.argb(Color.alpha(white), cr, cg, cb);
            views.setTextColor(R.id.quoteText, finalColor);
        }
        
        // Hint text is always hidden in this widget
        views.setViewVisibility(R.id.bookmark_hint_text, View.GONE);
        
        // When no blurred bitmap was loaded, the background and text colours above are skipped and
        // the layout's defaults remain.
        views.setViewVisibility(R.id.quoteText, View.VISIBLE);
        views.setViewVisibility(R.id.quotes, View.VISIBLE);
        
        // Create normal click intent for configuration (opens CustomQuotesConfigActivity)
        Intent configIntent = WidgetHelper.createFlaggedIntent(context, CustomQuotesConfigActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Create secondary intent for reconfigure
        Intent reconfigureIntent = WidgetUtils.createWidgetExtraIntent(
            appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        reconfigureIntent.putExtra("reconfigure", true);
        reconfigureIntent.putExtra("single_tap_action", configIntent);
        reconfigureIntent.putExtra("action_label", "Edit Quotes");
        // Add flags after putExtra calls
        reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The activity PendingIntent goes on the outer container, while the helper's returned
        // intent is turned into the rotation broadcast for the quote text itself.
        Intent updateIntent = WidgetHelper.setClickIntent(views, R.id.quoteTextWid,
                WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE),
                context, CustomQuotesWidget.class);
        updateIntent.setAction(ACTION_UPDATE_QUOTE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The negated id keeps this tap broadcast's request code apart from every alarm's, which
        // use positive widget ids.
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, -appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Tapping the quote therefore advances to the next quote through the same onReceive branch
        // the alarm uses.
        views.setOnClickPendingIntent(R.id.quoteText, updatePendingIntent);
        
        int size;
        int width;
        int height;
        // Without options, no sizing is done and no quote text is set, so the layout keeps its
        // default contents.
        if (options != null) {
            width = WidgetSize.width(options);
            height = WidgetSize.height(options);

            // Short widgets use a width-based box capped by the preference. With width 250, height
            // 110 and the defaults, size is min(250, 200) = 200; with height 180, size is min(250,
            // 180) = 180.
            if (height < minHeightThreshold) {
                size = Math.min(width, maxWidthForScaling);
            } else {
                size = Math.min(width, height);
            }
            // The box is square, and every margin and the author text size scale with it. For size
            // 200: top 16, start 22, end 12, bottom 40, author text 17 dp.
            views.setViewLayoutHeight(R.id.quoteTextWid, (float) size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.quoteTextWid, (float) size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_TOP, ((float) size) * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_START, ((float) size) * 0.11f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_END, ((float) size) * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_BOTTOM, ((float) size) * 0.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.authorText, RemoteViews.MARGIN_BOTTOM, ((float) size) * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.authorText, RemoteViews.MARGIN_END, ((float) size) * 0.09f, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.authorText, TypedValue.COMPLEX_UNIT_DIP, ((float) size) * 0.085f);
            // Any failure while reading quotes, such as a ClassCastException from a key stored
            // with another type, is logged. The views built so far are still pushed.
            try {
                int quotesCount = prefs.getInt("customquoteswidget_quotes_count_" + appWidgetId, 0);
                if (quotesCount > 0) {
                    int currentIndex = prefs.getInt("customquoteswidget_current_index_" + appWidgetId, 0);
                    // The index can be past the end once the list has shrunk. It is reset and
                    // saved, so the next rotation moves to index 1.
                    if (currentIndex >= quotesCount) {
                        currentIndex = 0;
                        prefs.edit().putInt("customquoteswidget_current_index_" + appWidgetId, 0).apply();
                    }
                    // Falls back to the placeholder text when the pair at this index is missing.
                    String quote = prefs.getString("customquoteswidget_quote_" + appWidgetId + "_" + currentIndex, "Write a custom quote that inspires you every day.");
                    String author = prefs.getString("customquoteswidget_author_" + appWidgetId + "_" + currentIndex, "");
                    Log.d(TAG, "Displaying quote #" + currentIndex + ": " + quote);
                    views.setTextViewText(R.id.quoteText, quote);
                    // An empty author hides the author view instead of showing a lone dash.
                    if (!author.isEmpty()) {
                        views.setTextViewText(R.id.authorText, "- " + author);
                        views.setViewVisibility(R.id.authorText, View.VISIBLE);
                    } else {
                        views.setViewVisibility(R.id.authorText, View.GONE);
                    }
                } else {
                    views.setTextViewText(R.id.quoteText, "Write a custom quote that inspires you every day.");
                    views.setViewVisibility(R.id.authorText, View.GONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error updating quote: " + e.getMessage());
                e.printStackTrace();
            }
        }
        } // end else (licensed path)

        // Both the licensed and the unlicensed paths end here with the views they built.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
