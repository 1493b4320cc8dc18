/*
 * Renders a home-screen widget that opens a hard-coded app package, drawn over a blurred wallpaper
 * bitmap. The framework callbacks for updates and option changes all route into updateWidget.
 * updateWidget first checks an unlock flag in the default preferences. When unlocked, it builds
 * the blurred, tinted background, shows the icon and wires a tap to the configure activity, which
 * carries the launch intent. refreshAllWidgets walks every placed instance: with a saved position
 * and size it hands the redraw to a per-widget HandlerThread, otherwise it builds the hint layout.
 * updateWidget pushes both of its layouts through WidgetCaptureUpdates.update.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public final class ChatGptWidgetProvider extends AppWidgetProvider {
    /**
     * Returns the installed package's launch intent, or a view intent for its store page when the
     * package manager has none; NEW_TASK is added in both cases so it can be started from outside
     * an activity.
     */
    public static Intent getChatGptIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(manager, context, ChatGptWidgetProvider.class);
        // A null id array means there is nothing to refresh.
        if (ids == null) return;
        for (int id : ids) {
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float w = WidgetConfigureActivity.getSavedWidth(id, context);
            float h = WidgetConfigureActivity.getSavedHeight(id, context);
            Context appContext = context.getApplicationContext();
            // The blur path needs a non-negative saved position and a positive size; e.g. x = 40,
            // y = 120, w = 160.0, h = 0.0 fails on h and takes the hint branch, while valid float
            // sizes are truncated to int for the task.
            if (x >= 0 && y >= 0 && !(w <= 0.0F) && !(h <= 0.0F)) {
                // Each widget gets its own named thread so the bitmap work runs off the caller's
                // thread; the thread itself is handed to the task along with the widget id.
                HandlerThread thread = new HandlerThread(StringFormatter.formatThreadName("ChatGptAiRHintBlur-", id));
                thread.start();
                new Handler(thread.getLooper()).post(new WidgetUpdateTask3(appContext, x, y, (int) w, (int) h, id, thread, 9));
            } else {
                // Hint layout: background and icon hidden, hint text shown, and a tap opens the
                // configure activity in reconfigure mode.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.open_chat_gpt_ai_r);
                views.setViewVisibility(R.id.background_image, View.GONE);
                views.setViewVisibility(R.id.chatgpt, View.GONE);
                views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                Intent sfgIntent = WidgetUtils.createWidgetIntent(id, appContext, WidgetConfigureActivity.class, "appWidgetId");
                sfgIntent.putExtra("reconfigure", true);
                sfgIntent.putExtra("single_tap_action", getChatGptIntent(appContext));
                sfgIntent.putExtra("action_label", "Open ChatGPT");
                sfgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent singleTapIntent = WidgetTapIntents.getActivity(appContext, id, sfgIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                views.setOnClickPendingIntent(R.id.test_patan, singleTapIntent);
                WidgetHelpers.bindWidgetActions(views, singleTapIntent, appContext, id, views);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetHelpers.logDebugIndexed(appWidgetId, "Options changed for widget ID: ", "openChatGptAiR");
        // Redraw immediately for the new options, then have the configure activity schedule its
        // resize handling.
        updateWidget(context, appWidgetManager, appWidgetId);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget cleanup is delegated to WidgetCleanup.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is made sure to be running before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, ChatGptWidgetProvider.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The widget is only rendered when its class name is flagged as unlocked in the default preferences
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ChatGptWidgetProvider.class.getSimpleName(), false)) {
            // Locked path: only a placeholder layout whose tap fires the license recovery intent.
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, unlicensed);
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_chat_gpt_ai_r);
        BlurConfig config = BlurConfig.load(context);
        Bitmap source = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);

        // coloured stays the loaded bitmap unless an overlay colour is set, in which case only a
        // mutable copy is painted on.
        Bitmap coloured = source;
        if (source != null) {
            int darkLight = config.getDarkLightColor();
            // A zero colour means no overlay; SRC_ATOP paints only where the blurred bitmap
            // already has alpha, so transparent corners stay clear, e.g. 0x40000000 lays roughly
            // 25% black over the visible pixels.
            if (darkLight != 0) {
                coloured = source.copy(source.getConfig(), true);
                Canvas canvas = new Canvas(coloured);
                Paint paint = WidgetHelpers.createColorPaint(darkLight);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
        }

        // With no blur bitmap the background view is hidden and only the icon shows.
        if (coloured != null) {
            views.setViewVisibility(R.id.background_image, View.VISIBLE);
            views.setImageViewBitmap(R.id.background_image, coloured);
            // The tint is a second, view-level colour filter on top of any overlay; zero skips it.
            int tint = config.getTintColor();
            if (tint != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        } else {
            views.setViewVisibility(R.id.background_image, View.GONE);
        }

        // Visibilities are set explicitly as the opposite of the hint branch in refreshAllWidgets.
        views.setViewVisibility(R.id.battery_hint_text, View.GONE);
        views.setViewVisibility(R.id.chatgpt, View.VISIBLE);
        views.setInt(R.id.chatgpt, "setColorFilter", config.getIconTintColor());
        Intent chatGptIntent = getChatGptIntent(context);
        // A tap opens the configure activity rather than the app; it receives the launch intent as
        // single_tap_action plus a label, and CLEAR_TOP brings an existing instance to the top.
        Intent widgetIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        widgetIntent.putExtra("reconfigure", true);
        widgetIntent.putExtra("single_tap_action", chatGptIntent);
        widgetIntent.putExtra("action_label", "Open ChatGPT");
        widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so each
        // redraw carries the current launch intent.
        PendingIntent singleTapIntent = WidgetTapIntents.getActivity(context, appWidgetId, widgetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.test_patan, singleTapIntent);
        // Both the PendingIntent and the raw intent go to AppWidgetClickTargets for its own tap
        // bindings.
        AppWidgetClickTargets.bind(views, context, appWidgetId, singleTapIntent, widgetIntent);

        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }
}
