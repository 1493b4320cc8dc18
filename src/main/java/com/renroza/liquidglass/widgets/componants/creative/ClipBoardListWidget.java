/*
 * Runs a home-screen widget that lists saved text items over a blurred wallpaper backdrop and
 * copies a tapped item to the system clipboard. updateWidgetViews builds the full RemoteViews for
 * one widget id; onUpdate calls it for each id and onAppWidgetOptionsChanged calls it after a
 * resize. refreshBookmarkHints is a separate static entry point that either shows a hint panel or
 * hands blur work to a background thread. List rows come from ClipBoardWidgetService2, and row
 * taps return as a COPY_ITEM_TO_CLIPBOARD broadcast handled in onReceive. Per-widget text lives in
 * a private preferences file named ReminderPrefs_ plus the id; it is seeded on first render and
 * emptied on deletion.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivity;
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
import com.renroza.liquidglass.widgets.services.ClipBoardWidgetService2;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;

public class ClipBoardListWidget extends AppWidgetProvider {
    /**
     * Marks "no color set". An overlay or tint color equal to 0 (fully transparent black) is
     * skipped, and this value is also passed as the default to the header tint lookup.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Builds the tap action for the hint panel. The activity launch for this widget is nested as
     * the single_tap_action extra of a reconfigure intent for WidgetConfigureActivity, and
     * WidgetTapIntents wraps that outer intent with the widget id.
     */
    public static android.app.PendingIntent buildOpenClipboardIntent(int appWidgetId, Context context) {
        Intent openIntent = WidgetHelper.createFlaggedIntent(
                context, ClipBoardActivity.class, "appWidgetId", appWidgetId,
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
     * Re-renders every placed instance of this provider, depending on whether its saved geometry
     * is usable. Returns at once if the id lookup yields null.
     */
    public static void refreshBookmarkHints(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ClipBoardListWidget.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int saveX = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int saveY = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float savedWidth = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float savedHeight = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);
            Context appContext = context.getApplicationContext();
            // Example: a saved X of -1 or a saved width of 0 lands here. The list, pencil and
            // header are hidden, and only the tappable hint text remains, built from the
            // application context.
            if (saveX < 0 || saveY < 0 || savedWidth <= 0 || savedHeight <= 0) {
                android.widget.RemoteViews views = new android.widget.RemoteViews(appContext.getPackageName(), R.layout.clip_board_list_widget);
                views.setViewVisibility(R.id.widget_note_list, View.GONE);
                views.setViewVisibility(R.id.note_pencil, View.GONE);
                views.setViewVisibility(R.id.widget_header, View.GONE);
                views.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.bookmark_hint_text, buildOpenClipboardIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(manager, appWidgetId, views);
            } else {
                // Each widget gets its own named background thread, so the blur work does not run
                // on the caller's thread. The thread is handed to WidgetHintUpdater6 together with
                // the geometry; the float width and height are truncated by the int casts.
                android.os.HandlerThread thread = new android.os.HandlerThread(StringFormatter.concat("ClipBoardListWidgetHintBlur-", appWidgetId));
                thread.start();
                android.os.Handler handler = new android.os.Handler(thread.getLooper());
                handler.post(new WidgetHintUpdater6(appContext, saveX, saveY, (int) savedWidth, (int) savedHeight, appWidgetId, thread, 11));
            }
        }
    }

    /**
     * Renders one widget and pushes it to the host. The steps run in this order: choose the
     * licensed or unlicensed layout, apply the size from options, seed default content, attach the
     * list adapter and the tap actions, push the views, then ask the host to reload the list data.
     * When options is null, the layout keeps its own size.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both sizing limits come from the default preferences and fall back to 145 and 200 dp
        // when unset.
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The license flag is stored under this class's simple name. A missing key counts as
        // unlicensed, which swaps in the locked layout whose tap goes to the license recovery
        // intent.
        boolean isLicensed = preferences.getBoolean("ClipBoardListWidget", false);
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.clip_board_list_widget);
            // When no blur bitmap exists for this id, the background image is left untouched and
            // no tint is applied.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int darkLightColor = config.getDarkLightColor();
                if (darkLightColor != DEFAULT_VALUE) {
                    // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy and
                    // the loaded bitmap is left as it was. SRC_ATOP paints the color only where
                    // the blur already has pixels, which keeps the blur's transparent areas
                    // transparent.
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
            // These visibility calls show again what the hint panel from refreshBookmarkHints
            // hides, so a licensed render returns to the list view.
            views.setViewVisibility(R.id.bookmark_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_note_list, View.VISIBLE);
            views.setViewVisibility(R.id.note_pencil, View.VISIBLE);
            int headerTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.widget_header, DEFAULT_VALUE);
            // The pencil icon uses the same color returned for the header, so the two match.
            views.setInt(R.id.note_pencil, "setColorFilter", headerTextColor);
            Resources resources = context.getResources();
            int matchedColor = resources.getColor(R.color.white);
            // Blend the header tint over white by the tint's alpha
            float alpha = Color.alpha(headerTextColor) / 255.0f;
            int r = WidgetUtils.blendChannel(Color.red(matchedColor), 1.0f - alpha, Color.red(headerTextColor) * alpha);
            int g = WidgetUtils.blendChannel(Color.green(matchedColor), 1.0f - alpha, Color.green(headerTextColor) * alpha);
            int b = WidgetUtils.blendChannel(Color.blue(matchedColor), 1.0f - alpha, Color.blue(headerTextColor) * alpha);
            // Only the RGB channels of the blend are used. The alpha comes from the white
            // resource, so the header text opacity follows that resource rather than the tint.
            views.setTextColor(R.id.widget_header, Color.argb(Color.alpha(matchedColor), r, g, b));
        }

        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);

            int scalingDimension;
            // Short widgets are capped by the width limit from preferences, and taller ones use
            // their smaller side. With the default limits, 250×110 gives min(250, 200) = 200, and
            // 250×180 gives min(250, 180) = 180, which leaves 140 dp for the list.
            if (minHeight < minHeightThreshold) {
                scalingDimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                scalingDimension = Math.min(minWidth, minHeight);
            }
            Log.d("ClipBoardListWidget", "Resize → Width: " + minWidth + ", Height: " + minHeight + " → Scaling: " + scalingDimension);
            // The list is 40 dp shorter than the square, for example 200 → 160.
            views.setViewLayoutWidth(R.id.n_layout, (float) scalingDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.n_layout, (float) scalingDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widget_note_list, (float) (scalingDimension - 40), TypedValue.COMPLEX_UNIT_DIP);
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        // Seeding depends only on whether the content key exists, so existing content is never
        // overwritten. Because this runs on every render, a content key that has been removed is
        // seeded again.
        if (!sharedPreferences.contains("content_" + appWidgetId)) {
            sharedPreferences.edit()
                    .putString("title_" + appWidgetId, "Clipboard")
                    .putString("content_" + appWidgetId, "Text copied to clipboard \nTap to copy quickly\nContent saved here\nReady to paste anywhere\nClipboard active")
                    .apply();
        }
        Intent serviceIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ClipBoardWidgetService2.class, "appWidgetId");
        // The data URI carries the widget id and the current time, so each render's adapter intent
        // is distinct under Intent.filterEquals. The host therefore binds a new list adapter
        // instead of reusing a cached one.
        Uri data = Uri.parse("clipboardwidget://" + appWidgetId + "/" + System.currentTimeMillis());
        serviceIntent.setData(data);
        views.setRemoteAdapter(R.id.widget_note_list, serviceIntent);
        views.setEmptyView(R.id.widget_note_list, R.id.widget_note_list);

        Intent copyIntent = new Intent(context, ClipBoardListWidget.class);
        copyIntent.setAction("com.renroza.darkglass.widgets.COPY_ITEM_TO_CLIPBOARD");
        // Row taps fill in this template. It must be mutable so that a row's fill-in intent can
        // add the item_text extra read in onReceive. Using the widget id as the request code keeps
        // each widget's template a separate PendingIntent, so FLAG_UPDATE_CURRENT does not
        // overwrite another widget's.
        views.setPendingIntentTemplate(R.id.widget_note_list, PendingIntent.getBroadcast(context, appWidgetId, copyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        Intent baseClipboardIntent = new Intent(context, ClipBoardActivity.class);
        baseClipboardIntent.putExtra("appWidgetId", appWidgetId);
        PendingIntent clipboardPendingIntent = PendingIntent.getActivity(context, appWidgetId, baseClipboardIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The intent returned here is reused below as the single tap action nested inside the
        // reconfigure intent.
        Intent clipboardIntent = WidgetHelper.setClickIntent(views, R.id.note_pencil, clipboardPendingIntent, context, ClipBoardActivity.class);
        clipboardIntent.putExtra("appWidgetId", appWidgetId);
        clipboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configureIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", clipboardIntent);
        configureIntent.putExtra("action_label", "Open Clipboard");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configureIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // A tap anywhere on the widget body opens the configure screen in reconfigure mode, which
        // carries the clipboard launch as its single tap action.
        views.setOnClickPendingIntent(R.id.n_layout, pendingIntent);
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
        // Makes the adapter reload its rows, so seeded or edited content appears without waiting
        // for the host.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_note_list);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Makes sure the theme service is running before rendering. Each id is then rendered with
        // its current options, so sizing applies on the first render as well.
        ServiceHelper.startServiceIfNotStarted(context, ClipBoardListWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Renders with the new size first, then schedules the resize work for this id.
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // After the shared cleanup, each removed widget's preferences file is emptied. clear()
        // removes the keys but not the file itself.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            sharedPreferences.edit().clear().apply();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super is called first so that the standard widget broadcasts still reach onUpdate,
        // onDeleted and the other callbacks.
        super.onReceive(context, intent);
        if ("com.renroza.darkglass.widgets.COPY_ITEM_TO_CLIPBOARD".equals(intent.getAction())) {
            String textToCopy = intent.getStringExtra("item_text");
            // Null, empty or whitespace-only text is ignored without feedback. Otherwise the
            // trimmed text is copied and shown in a short toast; for example, "  abc  " becomes
            // "abc".
            if (textToCopy != null && !textToCopy.trim().isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("Clipboard Widget Item", textToCopy.trim());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied: " + textToCopy.trim(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
