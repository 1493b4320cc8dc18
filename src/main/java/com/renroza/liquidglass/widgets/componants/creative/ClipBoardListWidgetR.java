/*
 * Runs a home-screen widget whose list rows, served by ClipBoardWidgetService, are copied to the
 * system clipboard when tapped; the pencil opens ClipBoardActivityR. onUpdate seeds each widget's
 * ReminderPrefs_ file with default note content and then renders it through updateWidgetViews.
 * onAppWidgetOptionsChanged also calls updateWidgetViews, and then schedules a resize.
 * refreshBookmarkHints is an independent static entry point that either shows a hint panel or
 * queues a background blur refresh for each placed widget. Row taps come back as
 * COPY_ITEM_TO_CLIPBOARD broadcasts, which onReceive handles with logging and error reporting.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.ClipBoardWidgetService;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;

public class ClipBoardListWidgetR extends AppWidgetProvider {
    /**
     * Marks "no color set". An overlay or tint color equal to 0 (fully transparent black) is
     * skipped, and this value is also the default for the header tint lookup.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Builds the hint panel's tap action. The launch of ClipBoardActivityR for this widget is
     * nested as the single_tap_action extra of a reconfigure intent for WidgetConfigureActivity,
     * and WidgetTapIntents wraps that outer intent with the widget id.
     */
    public static android.app.PendingIntent buildOpenClipboardIntent(int appWidgetId, Context context) {
        Intent openIntent = WidgetHelper.createFlaggedIntent(
                context, ClipBoardActivityR.class, "appWidgetId", appWidgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", openIntent);
        configureIntent.putExtra("action_label", "Open Clipboard");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Re-renders every placed instance of this provider according to its saved geometry. Returns
     * at once if the id lookup yields null.
     */
    public static void refreshBookmarkHints(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClipBoardListWidgetR.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int saveX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int saveY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            // A negative saved X or Y, or a non-positive saved width or height, means there is no
            // usable geometry. Example: a saved height of 0 leaves only the tappable hint text
            // visible, with the list, pencil and header hidden.
            if (saveX < 0 || saveY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                android.widget.RemoteViews views = new android.widget.RemoteViews(
                        appContext.getPackageName(), R.layout.clip_board_list_widget_r);
                views.setViewVisibility(R.id.widget_note_list, View.GONE);
                views.setViewVisibility(R.id.note_pencil, View.GONE);
                views.setViewVisibility(R.id.widget_header, View.GONE);
                views.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.bookmark_hint_text, buildOpenClipboardIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
            } else {
                // Each widget gets its own named background thread, so the blur work does not run
                // on the caller's thread. WidgetHintUpdater6 receives the thread along with the
                // geometry; the float width and height are truncated to int.
                android.os.HandlerThread thread =
                        new android.os.HandlerThread(StringFormatter.concat("ClipBoardListWidgetRHintBlur-", appWidgetId));
                thread.start();
                android.os.Handler handler = new android.os.Handler(thread.getLooper());
                handler.post(new WidgetHintUpdater6(appContext, saveX, saveY, (int) savedWidth, (int) savedHeight,
                        appWidgetId, thread, 12));
            }
        }
    }

    /**
     * Renders one widget and pushes it to the host. It chooses the layout by license flag,
     * attaches the list adapter and the tap actions, pushes the views, and finally asks the host
     * to reload the list. Default content is seeded in onUpdate, not here, so this method only
     * reads the preferences file.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The license flag is stored under this class's simple name. A missing key counts as
        // unlicensed and selects the locked layout, whose tap goes to the license recovery intent.
        boolean isLicensed = preferences.getBoolean("ClipBoardListWidgetR", false);
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.clip_board_list_widget_r);
            // With no blur bitmap for this id, neither the background image nor its tint is set.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != DEFAULT_VALUE) {
                    // Canvas requires a mutable bitmap, so the overlay is drawn on a mutable copy.
                    // SRC_ATOP paints the color only over pixels the blur already covers, which
                    // preserves its transparency.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    android.graphics.Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                    paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = config.getTintColor();
                if (tintColor != DEFAULT_VALUE) {
                    // The tint is applied by the host through ImageView.setColorFilter, on top of
                    // any overlay already drawn into the bitmap.
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }
            }
            // These calls show again the list, pencil and header that the hint panel hides, and
            // hide the hint itself.
            views.setViewVisibility(R.id.bookmark_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_note_list, View.VISIBLE);
            views.setViewVisibility(R.id.note_pencil, View.VISIBLE);
            int headerTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.widget_header, DEFAULT_VALUE);
            // The pencil icon uses the same color the header lookup returns.
            views.setInt(R.id.note_pencil, "setColorFilter", headerTextColor);
            Resources resources = context.getResources();
            int matchedColor = resources.getColor(R.color.white);
            // Blend the header tint over white by the tint's alpha
            float alpha = Color.alpha(headerTextColor) / 255.0f;
            int r = WidgetUtils.blendChannel(Color.red(matchedColor), 1.0f - alpha, Color.red(headerTextColor) * alpha);
            int g = WidgetUtils.blendChannel(Color.green(matchedColor), 1.0f - alpha, Color.green(headerTextColor) * alpha);
            int b = WidgetUtils.blendChannel(Color.blue(matchedColor), 1.0f - alpha, Color.blue(headerTextColor) * alpha);
            // Only the blended RGB channels are used. The alpha comes from the white resource, so
            // the header's opacity does not follow the tint's alpha.
            views.setTextColor(R.id.widget_header, Color.argb(Color.alpha(matchedColor), r, g, b));
        }

        if (options != null) {
            int minWidth = options.getInt("appWidgetMinWidth");
            int minHeight = options.getInt("appWidgetMinHeight");

            int scalingDimension;
            if (minHeight < minHeightThreshold) {
                scalingDimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                scalingDimension = Math.min(minWidth, minHeight);
            }
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        String title = WidgetUtils.getPrefString("title_", appWidgetId, sharedPreferences, "Note");
        if (title != null) {
            title.isEmpty();
        }
        Intent serviceIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ClipBoardWidgetService.class, "appWidgetId");
        // toUri writes the intent, including its extras and therefore the widget id, into a URI.
        // Setting that URI as the data makes each widget's adapter intent distinct under
        // Intent.filterEquals, so every widget gets its own list adapter. The URI stays the same
        // across renders of one id, which lets the host reuse that adapter; the notify call at the
        // end refreshes its rows.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_note_list, serviceIntent);
        views.setEmptyView(R.id.widget_note_list, R.id.widget_note_list);

        Intent copyIntent = new Intent(context, ClipBoardListWidgetR.class);
        copyIntent.setAction("com.renroza.darkglass.widgets.COPY_ITEM_TO_CLIPBOARD");
        PendingIntent clipboardPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, copyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The template must be mutable so that each row's fill-in intent can add the item_text
        // extra read in onReceive. The widget id as request code keeps the templates of different
        // widgets from replacing one another.
        views.setPendingIntentTemplate(R.id.widget_note_list, clipboardPendingIntent);

        Intent baseClipboardIntent = new Intent(context, ClipBoardActivityR.class);
        baseClipboardIntent.putExtra("appWidgetId", appWidgetId);
        // The base launch of ClipBoardActivityR is immutable, and the widget id as request code
        // keeps it separate for each widget.
        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, appWidgetId, baseClipboardIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The intent returned here is reused below as the single tap action nested in the
        // reconfigure intent.
        Intent clipboardIntent = WidgetHelper.setClickIntent(views, R.id.note_pencil, pendingIntent2, context, ClipBoardActivityR.class);
        clipboardIntent.putExtra("appWidgetId", appWidgetId);
        clipboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", clipboardIntent);
        configureIntent.putExtra("action_label", "Open Clipboard");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // A tap on the widget body opens the configure screen in reconfigure mode, which carries
        // the clipboard launch as its single tap action.
        views.setOnClickPendingIntent(R.id.n_layout, pendingIntent);
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
        // Forces the adapter to reload its rows, so seeded or edited content appears right away.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_note_list);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme service is running before any widget is rendered.
        ServiceHelper.startServiceIfNotStarted(context, ClipBoardListWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            // Seeding happens before the render, so the first render already has content. It
            // depends only on whether the content key exists, so saved content is never replaced.
            // Because seeding is here and not in updateWidgetViews, a resize does not seed.
            if (!sharedPreferences.contains("content_" + appWidgetId)) {
                sharedPreferences.edit()
                        .putString("title_" + appWidgetId, "Note")
                        .putString("content_" + appWidgetId, "• Wake up early and freshened up\n• Checked phone for updates and messages\n• Went out for a short walk or got some fresh air\n• Spent some time thinking or exploring new ideas")
                        .apply();
            }
            // Reads each widget's current options and passes them into the render.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The base provider handles the options change first. The widget is then re-rendered with
        // the new options, and after that the resize is scheduled for this id.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // After the shared cleanup, each removed widget's preferences file is emptied. clear()
        // removes the keys but keeps the file.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            sharedPreferences.edit().clear().apply();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super is called first so that the standard widget broadcasts still reach onUpdate,
        // onDeleted and the other callbacks; every action is logged.
        super.onReceive(context, intent);
        Log.d("ClipBoardListWidgetR", "onReceive called with action: " + intent.getAction());
        if ("com.renroza.darkglass.widgets.COPY_ITEM_TO_CLIPBOARD".equals(intent.getAction())) {
            String textToCopy = intent.getStringExtra("item_text");
            MiscUtils.logConcat("Text to copy: ", textToCopy, "ClipBoardListWidgetR");
            // Null, empty or whitespace-only text only logs a warning. Otherwise the trimmed text
            // is copied; for example, "  milk  " becomes "milk".
            if (textToCopy == null || textToCopy.trim().isEmpty()) {
                Log.w("ClipBoardListWidgetR", "Text to copy is null or empty");
            } else {
                // Any exception from getting the clipboard service or setting the clip is logged
                // with its message and reported to the user by a "Failed to copy text" toast. If
                // the service lookup returns null, nothing is copied and no toast appears.
                try {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("Note Item", textToCopy.trim());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "Text Copied: " + textToCopy.trim(), Toast.LENGTH_SHORT).show();
                        Log.d("ClipBoardListWidgetR", "Text copied successfully");
                    }
                } catch (Exception e) {
                    WidgetHelpers.logException(e, new StringBuilder("Error copying text: "), "ClipBoardListWidgetR");
                    Toast.makeText(context, "Failed to copy text", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
