/*
 * Home-screen widget provider showing a ChatGPT icon square. Tapping it opens
 * WidgetConfigureActivity, which receives the ChatGPT launch intent, or a Play Store fallback, as
 * its single-tap action. updateWidget renders one widget: a licence flag in default preferences
 * picks either a recovery layout or the icon over an optionally recoloured blurred wallpaper
 * background. The framework callbacks route into updateWidget. refreshAllWidgets walks every
 * placed ID, handing those with a saved position and size to a background blur task and giving the
 * rest a hint layout.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shortcut widget that opens ChatGPT on tap or redirects to Play Store.
 */
public final class OpenChatGptAiWidget extends AppWidgetProvider {

    /**
     * Widgets whose saved geometry is valid get their blur rendered on a separate thread; the
     * others get a hint layout that leads to reconfiguration.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
                context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(
                appWidgetManager, context, OpenChatGptAiWidget.class);

        if (appWidgetIds != null) {
            for (int i : appWidgetIds) {
                int savedX = WidgetConfigureActivity.getSavedX(i, context);
                int savedY = WidgetConfigureActivity.getSavedY(i, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(i, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(i, context);
                Context applicationContext = context.getApplicationContext();

                // x and y may be 0, but width and height must be positive; because the comparisons
                // are negated, a NaN size also passes. The floats are truncated to int for the
                // task.
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0.0F) && !(savedHeight <= 0.0F)) {
                    // Render the blurred hint on a dedicated background thread.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("ChatGptAiHintBlur-", i));
                    // getLooper only yields a looper once the thread has started, so start must
                    // come first; the thread object itself is handed to the task along with the
                    // widget ID.
                    thread.start();
                    new Handler(thread.getLooper())
                            .post(new WidgetUpdateTask3(applicationContext, savedX, savedY, (int) savedWidth, (int) savedHeight, i, thread, 8));
                } else {
                    // Fallback layout hides the background and icon and shows the hint text
                    // instead.
                    RemoteViews remoteViews = new RemoteViews(applicationContext.getPackageName(), R.layout.open_chat_gpt_ai);

                    remoteViews.setViewVisibility(R.id.background_image, View.GONE);
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    int sideDp = IconSquare.sideDp(applicationContext, i);
                    // The tap target is the configure activity in reconfigure mode, carrying the
                    // ChatGPT launch intent and its label as extras.
                    Intent intent = MiscUtils.createWidgetIntent(
                            remoteViews, sideDp, applicationContext, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", i);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    Intent chatLaunch = createChatGptLaunchIntent(applicationContext);
                    intent.putExtra("single_tap_action", chatLaunch);
                    intent.putExtra("action_label", "Open ChatGPT");
                    // NEW_TASK allows the launch from outside an activity; CLEAR_TOP brings an
                    // existing instance forward by clearing activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the
                    // latest nested launch intent is the one delivered.
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                            applicationContext, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    remoteViews.setOnClickPendingIntent(R.id.square_box, pendingIntent);

                    WidgetHelpers.bindWidgetActions(remoteViews, pendingIntent, applicationContext, i, remoteViews);
                }
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String valueOf = OpenChatGptAiWidget.class.getSimpleName();
        // The licence flag is stored under the class's simple name, and a missing entry counts as
        // unlicensed.
        if (!defaultSharedPreferences.getBoolean(valueOf, false)) {
            RemoteViews customRemoteView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            customRemoteView.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            // Returns early, so an unlicensed widget gets no background, icon or ChatGPT tap
            // action.
            WidgetCaptureUpdates.update(appWidgetManager, i, customRemoteView);
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_chat_gpt_ai);

        BlurConfig config = BlurConfig.load(context);
        // May be null, in which case the background view is hidden below.
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, i);

        if (bitmap != null) {
            int darkLightColor = config.getDarkLightColor();
            if (darkLightColor != 0) {
                // The copy is mutable, as Canvas requires, and leaves the loaded bitmap unchanged.
                bitmap = bitmap.copy(bitmap.getConfig(), true);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);

                // SRC_ATOP paints the colour only where the bitmap already has alpha, so fully
                // transparent areas stay clear.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }
            remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.background_image, bitmap);
            int tintColor = config.getTintColor();
            // As with the dark/light colour above, zero means no filter is applied.
            if (tintColor != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        } else {
            remoteViews.setViewVisibility(R.id.background_image, View.GONE);
        }

        remoteViews.setViewVisibility(R.id.battery_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.chatgpt, View.VISIBLE);
        // The icon tint is applied unconditionally, unlike the two background colours.
        remoteViews.setInt(R.id.chatgpt, "setColorFilter", config.getIconTintColor());

        Intent intent = createChatGptLaunchIntent(context);

        // Here the side length is taken with the host's options bundle; refreshAllWidgets derives
        // it without one.
        int sideDp = IconSquare.sideDp(context, i, bundle);
        Intent into = MiscUtils.createWidgetIntent(
                remoteViews, sideDp, context, WidgetConfigureActivity.class);
        into.putExtra("appWidgetId", i);
        into.putExtra("reconfigure", true);
        IconSquare.putExtras(into, sideDp);
        into.putExtra("single_tap_action", intent);
        into.putExtra("action_label", "Open ChatGPT");
        into.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(
                context, i, into, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.square_box, pendingIntent);
        AppWidgetClickTargets.bind(remoteViews, context, i, pendingIntent, into);
        // Pushes the finished views only after every click target has been bound.
        WidgetCaptureUpdates.update(appWidgetManager, i, remoteViews);
    }

    public static Intent createChatGptLaunchIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Returns null when no launchable package by that name is found, which triggers the store
        // link.
        Intent intent = packageManager.getLaunchIntentForPackage("com.openai.chatgpt");

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }

        // Added in both branches so the intent can start an activity without an existing activity
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);

        // The bundle carries the new size, so the widget is redrawn before a resize is scheduled.
        WidgetHelpers.logDebugIndexed(i, "Options changed for widget ID: ", "openChatGptAi");
        updateWidget(context, appWidgetManager, i, bundle);
        WidgetConfigureActivity.scheduleResize(i, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures the theme-watching service is running before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(
                context, OpenChatGptAiWidget.class, ThemeCheckerService.class);

        for (int i : appWidgetIds) {
            // Each widget is drawn with its current options so the icon square fits the host's
            // size.
            updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
        }
    }
}
