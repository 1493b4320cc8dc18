/*
 * Drives a home-screen widget that shows one user-written quote at a time over a blurred wallpaper
 * background and rotates to the next quote on a timer or on tap. Quotes, the current index and the
 * rotation interval sit in default SharedPreferences under keys suffixed with the widget id.
 * updateWidget renders the current index, and ACTION_UPDATE_QUOTE advances the index, re-renders
 * and re-arms a one-shot alarm. A process-wide receiver for that action is registered on the
 * application context. Deleting a widget cancels its alarm and clears its keys.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask2;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateReceiver5;

public class CustomQuotesWidgetR extends AppWidgetProvider
{
    /**
     * Shared by every instance in the process. A non-null value means the receiver is already
     * registered, so registerUpdateReceiver does nothing the second time.
     */
    public static WidgetUpdateReceiver5 updateReceiver;

    /**
     * Registers on the application context so the receiver outlives the short-lived context of a
     * single broadcast. Registration only happens while the static field is null, so repeated
     * calls in one process register once.
     */
    public static void registerUpdateReceiver(Context context)
    {
        if (updateReceiver == null)
        {
            updateReceiver = new WidgetUpdateReceiver5(25);
            IntentFilter filter = new IntentFilter("com.renroza.glass.widgets.ACTION_UPDATE_QUOTE");
            // The flag is computed once and handed to whichever registration path the SDK level
            // selects below.
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Context.RECEIVER_NOT_EXPORTED : 4;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            )
            {
                context.getApplicationContext().registerReceiver(updateReceiver, filter, flag);
            }
            else
            {
                PermissionChecker.registerReceiverCompat(context.getApplicationContext(), updateReceiver, filter, null, flag);
            }
            Log.d("CustomQuotesWidgetR", "Registered update receiver");
        }
    }

    @Override
    public final void onEnabled(Context context)
    {
        super.onEnabled(context);
        registerUpdateReceiver(context);
    }

    /**
     * Each call replaces the widget's pending alarm rather than adding one. The alarm fires once,
     * so rotation continues only because onReceive calls this again after each advance.
     */
    public static void scheduleQuoteUpdate(int widgetId, Context context)
    {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        int updateInterval = WidgetHelpers.getWidgetInt("CustomQuotesWidgetR_interval_", widgetId, prefs, 60);
        // The interval is stored in minutes and defaults to 60, giving 60 × 60 × 1000 = 3,600,000
        // ms until the next update.
        long intervalMillis = updateInterval * 60 * 1000L;
        
        Intent intent = WidgetHelper.createActionIntent(context, CustomQuotesWidgetR.class, "com.renroza.glass.widgets.ACTION_UPDATE_QUOTE", "appWidgetId", widgetId);
        // The request code is the widget id, so each widget gets its own alarm PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, 
            widgetId, 
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
        {
            // Cancelling first clears any earlier alarm for this widget, so repeated scheduling
            // never leaves two timers.
            alarmManager.cancel(pendingIntent);
            long nextUpdateTime = System.currentTimeMillis() + intervalMillis;
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                nextUpdateTime,
                pendingIntent
            );
            Log.d("CustomQuotesWidgetR", MiscUtils.buildMessage(widgetId, updateInterval, "Scheduled next quote update for widget #", " in ", " minutes at time ").append(nextUpdateTime).toString());
        }
    }

    /**
     * Chooses for each placed widget between the static hint view and an asynchronous blur task,
     * based on whether its on-screen position and size have been saved.
     */
    public static void updateAllWidgets(Context context)
    {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, CustomQuotesWidgetR.class);
        if (widgetIds != null)
        {
            for (int id : widgetIds)
            {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                int x = WidgetConfigureActivity.getSavedX(id, context);
                int y = WidgetConfigureActivity.getSavedY(id, context);
                float widthDp = WidgetConfigureActivity.getSavedWidth(id, context);
                float heightDp = WidgetConfigureActivity.getSavedHeight(id, context);

                Context appContext = context.getApplicationContext();
                // A negative coordinate or a non-positive size means the placement was never
                // recorded. For example, x = -1 takes the hint branch even when the size is known.
                if (x < 0 || y < 0 || widthDp <= 0 || heightDp <= 0)
                {
                    // Coordinates not yet captured: show the hint that opens the quote editor
                    RemoteViews loadingViews = new RemoteViews(appContext.getPackageName(), R.layout.custom_quotes_widget_r);
                    loadingViews.setViewVisibility(R.id.quoteText, View.GONE);
                    loadingViews.setViewVisibility(R.id.double_q, View.GONE);
                    loadingViews.setViewVisibility(R.id.authorText, View.GONE);
                    loadingViews.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);

                    loadingViews.setOnClickPendingIntent(R.id.bookmark_hint_text, buildEditPendingIntent(id, appContext));

                    WidgetCaptureUpdates.update(widgetManager, id, loadingViews);
                }
                else
                {
                    // Each widget gets its own named background thread so the blur work stays off
                    // the caller's thread. The thread object is passed into the task along with
                    // its position and size.
                    HandlerThread ht = new HandlerThread("CustomQuotesWidgetRHintBlur-" + id);
                    ht.start();
                    Handler h = new Handler(ht.getLooper());
                    // Width and height are truncated from dp floats to ints, so 120.7 dp becomes
                    // 120.
                    h.post(new WidgetHintTask2(appContext, x, y, (int) widthDp, (int) heightDp, id, ht, 17));
                }
            }
        }
    }

    /**
     * Builds the tap target that opens the configure screen in reconfigure mode. The quote editor
     * intent rides along as the single-tap action under the label "Edit Quotes". updateWidget
     * assembles the same intent inline for the rendered widget.
     */
    public static PendingIntent buildEditPendingIntent(int appWidgetId, Context context)
    {
        Intent openAppIntent = WidgetHelper.createActivityIntent(context, CustomQuotesConfigActivityR.class, "appWidgetId", appWidgetId, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        intent.putExtra("reconfigure", true);
        intent.putExtra("single_tap_action", openAppIntent);
        intent.putExtra("action_label", "Edit Quotes");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Renders one widget and pushes it through WidgetCaptureUpdates. It picks the unlicensed
     * layout or the quote layout, applies the blur background and colors, wires the two click
     * targets, and sizes margins and text from the widget's option bundle. Quote text, author and
     * margins are set only when opts is non-null.
     */
    public static void updateWidget(Context ctx, AppWidgetManager mgr, int id, Bundle opts)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Thresholds in dp, readable from preferences: 145 for the height below which width drives
        // sizing, and 200 as the width cap in that case.
        int fieldInt = prefs.getInt("widget_min_height_threshold", 145);
        int fieldValue = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews v = null;
        // The flag keyed by the class name defaults to true. Only an explicit false switches to
        // the layout whose unlicensedLayout view opens the LicenseGate recovery intent.
        if (!prefs.getBoolean("CustomQuotesWidgetR", true))
        {
            v = new RemoteViews(ctx.getPackageName(), R.layout.material_you_for_2);
            v.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(ctx));
        }
        else
        {
            v = new RemoteViews(ctx.getPackageName(), R.layout.custom_quotes_widget_r);

            // Load blurred wallpaper as background
            Bitmap blurBmp = WallpaperBlurHelper.loadBlurBitmap(ctx, id);
            // Without a blurred bitmap, the background, tint and quote color steps are all
            // skipped, and the layout's own defaults stay in place.
            if (blurBmp != null)
            {
                // Apply user blur-config overrides before displaying
                BlurConfig cfg = BlurConfig.load(ctx);
                int dlColor = cfg.getDarkLightColor();
                // A zero color means no overlay is configured.
                if (dlColor != 0)
                {
                    // Canvas needs a mutable bitmap, so the loaded one is copied before drawing.
                    // SRC_ATOP paints the color only where the blur already has pixels, which
                    // keeps its transparency.
                    blurBmp = blurBmp.copy(blurBmp.getConfig(), true);
                    Canvas c = new Canvas(blurBmp);
                    Paint overlay = WidgetHelpers.createPaint(dlColor);
                    overlay.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    c.drawPaint(overlay);
                }
                v.setImageViewBitmap(R.id.background_image, blurBmp);
                int tintValue = cfg.getTintColor();
                // A zero tint leaves the image's color filter unset.
                if (tintValue != 0)
                    v.setInt(R.id.background_image, "setColorFilter", tintValue);

                // Quote text color: accent color blended over white by the accent's alpha
                int fqFg = WidgetHelper.applyAccentColor(ctx, v, R.id.double_q, "setColorFilter");
                int btBg = ctx.getResources().getColor(R.color.white);
                // dT is the accent's alpha as a fraction and bT is the white's share. For example,
                // an alpha of 128 gives dT ≈ 0.502 and bT ≈ 0.498. An accent red of 200 then
                // yields fqFgr ≈ 100.4, which is blended with white's 255.
                float dT = Color.alpha(fqFg) / 255f;
                float fqFgr = Color.red(fqFg) * dT;
                float btBgr = Color.red(btBg);
                float bT = 1f - dT;
                int tr = WidgetUtils.blendChannel(btBgr, bT, fqFgr);
                float fqFgg = Color.green(fqFg) * dT;
                int tg = WidgetUtils.blendChannel(Color.green(btBg), bT, fqFgg);
                float fqFgb = Color.blue(fqFg) * dT;
                int tb = WidgetUtils.blendChannel(Color.blue(btBg), bT, fqFgb);
                // The result takes white's alpha, so the text color is opaque whatever the
                // accent's alpha.
                int qtc = Color.argb(Color.alpha(btBg), tr, tg, tb);


                v.setTextColor(R.id.quoteText, qtc);
            }

            // Show quote views
            v.setViewVisibility(R.id.bookmark_hint_text, View.GONE);
            v.setViewVisibility(R.id.quoteText, View.VISIBLE);
            v.setViewVisibility(R.id.double_q, View.VISIBLE);

            Intent openAppIntent = WidgetHelper.createActivityIntent(ctx, CustomQuotesConfigActivityR.class, "appWidgetId", id, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent configIntent = WidgetUtils.createWidgetIntent(id, ctx, WidgetConfigureActivity.class, "appWidgetId");
            configIntent.putExtra("reconfigure", true);
            configIntent.putExtra("single_tap_action", openAppIntent);
            configIntent.putExtra("action_label", "Edit Quotes");
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent tapIntent = WidgetTapIntents.getActivity(ctx, id, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // The tap on the text area opens the configure flow. The intent returned here is then
            // repurposed as the ACTION_UPDATE_QUOTE broadcast bound to the quote text itself.
            Intent responsiveIntent = WidgetHelper.bindClickIntent(v, R.id.quoteTextWid, tapIntent, ctx, CustomQuotesWidgetR.class);
            responsiveIntent.setAction("com.renroza.glass.widgets.ACTION_UPDATE_QUOTE");
            responsiveIntent.putExtra("appWidgetId", id);

            // The negated id keeps a separate broadcast PendingIntent per widget, apart from every
            // alarm's, which use positive widget ids. Without a distinct code, FLAG_UPDATE_CURRENT
            // would overwrite the appWidgetId extra shared by matching intents.
            PendingIntent updateIntent = PendingIntent.getBroadcast(
                    ctx,
                    -id,
                    responsiveIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            v.setOnClickPendingIntent(R.id.quoteText, updateIntent);

            // Responsive quote text height
            int qlhDp = ResponsiveHeights.heightDp(ctx, id, CustomQuotesWidgetR.class.getName());
            // A positive stored height is applied in dp. Otherwise -1 px, the MATCH_PARENT value,
            // lets the text area fill its parent.
            if (qlhDp > 0) v.setViewLayoutHeight(R.id.quoteTextWid, (float) qlhDp, TypedValue.COMPLEX_UNIT_DIP);
            else v.setViewLayoutHeight(R.id.quoteTextWid, -1f, TypedValue.COMPLEX_UNIT_PX);

            if (opts != null)
            {
                int mw = opts.getInt("appWidgetMinWidth");
                int mh = opts.getInt("appWidgetMinHeight");
                // Short widgets size from width. For example, mw 180 and mh 120 with the defaults
                // give base = min(180, 200) = 180, and a qlhDp of 100 caps maxVal at 100.
                int base = (mh < fieldInt) ? Math.min(mw,fieldValue) : Math.min(mw,mh);
                int maxVal = qlhDp > 0 ? Math.min(base, qlhDp) : base;

                // Every margin and the author size scale with maxVal. With maxVal 100 the quote
                // margins are 8, 11, 6 and 20 dp, the author margins are 5 and 9 dp, and the
                // author text is 8.5 dp.
                v.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_TOP, maxVal * 0.08f, TypedValue.COMPLEX_UNIT_DIP);
                v.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_START, maxVal * 0.11f, TypedValue.COMPLEX_UNIT_DIP);
                v.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_END, maxVal * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
                v.setViewLayoutMargin(R.id.quoteText, RemoteViews.MARGIN_BOTTOM, maxVal * 0.20f, TypedValue.COMPLEX_UNIT_DIP);

                v.setViewLayoutMargin(R.id.authorText, RemoteViews.MARGIN_BOTTOM, maxVal * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
                v.setViewLayoutMargin(R.id.authorText, RemoteViews.MARGIN_END, maxVal * 0.09f, TypedValue.COMPLEX_UNIT_DIP);

                v.setTextViewTextSize(R.id.authorText, TypedValue.COMPLEX_UNIT_DIP, maxVal * 0.085f);

                try
                {
                    int count = prefs.getInt("CustomQuotesWidgetR_quotes_count_" + id, 0);
                    if (count > 0)
                    {
                        int idx = prefs.getInt("CustomQuotesWidgetR_current_index_" + id, 0);
                        // A stale index, for example 4 after the quote count dropped to 3, resets
                        // to 0 and is saved so later advances start from the first quote.
                        if (idx >= count)
                        {
                            idx = 0;
                            prefs.edit().putInt("CustomQuotesWidgetR_current_index_" + id, 0).apply();
                        }
                        String quote = prefs.getString("CustomQuotesWidgetR_quote_" + id + "_" + idx, "Write a custom quote that inspires you every day.");
                        String author = prefs.getString("CustomQuotesWidgetR_author_" + id + "_" + idx, "");
                        Log.d("CustomQuotesWidgetR", "Displaying quote #" + idx + ": " + quote);
                        v.setTextViewText(R.id.quoteText, quote);
                        // An empty author hides the author view instead of showing a bare "- ".
                        if (!author.isEmpty())
                        {
                            v.setTextViewText(R.id.authorText, "- " + author);
                            v.setViewVisibility(R.id.authorText, View.VISIBLE);
                        }
                        else v.setViewVisibility(R.id.authorText, View.GONE);
                    }
                    else
                    {
                        v.setTextViewText(R.id.quoteText, "Write a custom quote that inspires you every day.");
                        v.setViewVisibility(R.id.authorText, View.GONE);
                    }
                }
                catch (Exception e)
                {
                    Log.e("CustomQuotesWidgetR", "Error updating quote: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        WidgetCaptureUpdates.update(mgr, id, v);
    }

    /**
     * The receiver is re-registered here when the static field is null, as after the process
     * restarts. Each widget is rendered and its rotation alarm re-armed.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        ServiceHelper.startServiceIfNotStarted(context, CustomQuotesWidgetR.class, ThemeCheckerService.class);
        if (updateReceiver == null)
        {
            registerUpdateReceiver(context);
        }
        for (int id : appWidgetIds)
        {
            updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
            scheduleQuoteUpdate(id, context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // The superclass routes the standard widget actions to the lifecycle callbacks before the
        // checks below run.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("CustomQuotesWidgetR", "Received action: " + action);
        
        if ("com.renroza.glass.widgets.ACTION_UPDATE_QUOTE".equals(action))
        {
            int widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
                int count = WidgetHelpers.getWidgetInt("CustomQuotesWidgetR_quotes_count_", widgetId, prefs, 0);
                int idx = WidgetHelpers.getWidgetInt("CustomQuotesWidgetR_current_index_", widgetId, prefs, 0);
                // With no quotes the index stays put and no alarm is re-armed, so timed rotation
                // stops until onUpdate schedules again. With quotes, the index wraps; for a count
                // of 3, index 2 advances to 0.
                if (count > 0)
                {
                    idx = (idx + 1) % count;
                    prefs.edit().putInt("CustomQuotesWidgetR_current_index_" + widgetId, idx).apply();
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    updateWidget(context, mgr, widgetId, mgr.getAppWidgetOptions(widgetId));
                    scheduleQuoteUpdate(widgetId, context);
                }
            }
        }
        else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action))
        {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(mgr, context, CustomQuotesWidgetR.class);
            // Re-renders every placed widget of this provider, not only the ids carried by the
            // intent.
            onUpdate(context, mgr, ids);
        }
        else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action))
        {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                Bundle options = mgr.getAppWidgetOptions(widgetId);
                onAppWidgetOptionsChanged(context, mgr, widgetId, options);
            }
        }
    }

    /**
     * Cancels each widget's alarm and drops all of its stored keys.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds)
    {
        WidgetCleanup.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        for (int id : appWidgetIds)
        {
            Intent intent = StringFormatter.createBroadcastIntent(context, CustomQuotesWidgetR.class,
                "com.renroza.glass.widgets.ACTION_UPDATE_QUOTE");
            // Uses the widget id as request code, matching the code scheduleQuoteUpdate passes
            // when it sets the alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 
                id, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            
            // The count is read before apply(), so it still reflects the stored value while the
            // indexed quote and author keys 0..count-1 are queued for removal.
            int count = WidgetHelpers.getWidgetInt("CustomQuotesWidgetR_quotes_count_", id, prefs, 0);
            for (int i = 0; i < count; i++) {
                editor.remove("CustomQuotesWidgetR_quote_" + id + "_" + i);
                editor.remove("CustomQuotesWidgetR_author_" + id + "_" + i);
            }
            editor.remove("CustomQuotesWidgetR_quotes_count_" + id);
            editor.remove("CustomQuotesWidgetR_current_index_" + id);
            editor.remove("CustomQuotesWidgetR_sort_order_" + id);
            editor.remove("CustomQuotesWidgetR_interval_" + id);
        }
        // A single apply() commits the removals for every deleted widget.
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context)
    {
        super.onDisabled(context);
        // The field is cleared only after a successful unregister. If unregisterReceiver throws
        // IllegalArgumentException, the reference stays set and the error is logged.
        if (updateReceiver != null)
        {
            try
            {
                context.getApplicationContext().unregisterReceiver(updateReceiver);
                updateReceiver = null;
            }
            catch (IllegalArgumentException e)
            {
                Log.e("CustomQuotesWidgetR", "Error unregistering receiver: " + e.getMessage());
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-renders with the new size bundle, then asks WidgetConfigureActivity to schedule its
        // resize handling for this widget.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }
}
