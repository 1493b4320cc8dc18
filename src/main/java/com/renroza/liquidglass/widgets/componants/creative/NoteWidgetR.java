/*
 * Runs a variant of the note widget that shares the ReminderPrefs_ note storage and
 * NoteWidgetService with the plain one, but edits through NoteActivityR and passes an opaque
 * background color to the list service. updateWidget builds the licensed or unlicensed view tree
 * and seeds default content. From the size options it derives a launcher grid cell size, which
 * sizes the header text bitmap and records per-widget original heights in the shared WidgetPrefs
 * file, and then it binds the list and the reconfigure tap. updateHintWidgets is a separate
 * refresh for every instance: it shows a hint layout when no bounds are saved, or hands saved
 * bounds to BlurRunnable on a dedicated thread. onDeleted removes the per-widget keys that these
 * paths wrote.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.NoteActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;
import com.renroza.liquidglass.widgets.services.NoteWidgetService;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.BlurRunnable;

public class NoteWidgetR extends AppWidgetProvider {
    /**
     * These two colors are the fallbacks used when the default preferences hold no saved icon or
     * background color.
     */
    public static final int defaultIconColor = Color.parseColor("#000000");
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service
        ServiceHelper.startServiceIfNotStarted(
                context,
                NoteWidgetR.class,
                ThemeCheckerService.class
        );

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "ReminderPrefs_" + appWidgetId, 
                    Context.MODE_PRIVATE
            );
            String existingTitle = WidgetUtils.getPrefString("title_", appWidgetId, prefs, null);
            String existingContent = WidgetUtils.getPrefString("content_", appWidgetId, prefs, null);

            if ((existingTitle == null || existingTitle.isEmpty()) && 
                (existingContent == null || existingContent.isEmpty())) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("title_" + appWidgetId, "Note");
                editor.putString("content_" + appWidgetId, "\u2022 Wake up early and freshened up\n\u2022 Checked phone for updates and messages\n\u2022 Went out for a short walk or got some fresh air\n\u2022 Spent some time thinking or exploring new ideas");
                editor.apply();
                Log.d(
                        "NoteWidgetR",
                        "Initialized widget " + appWidgetId + " with default content"
                );
            }

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-renders with the new size options, then schedules the configure screen's resize
        // handling for this widget.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Renders one widget. Colors are loaded before the license check, so the list service gets the
     * background color even on the unlicensed layout. Passing null options skips the grid sizing
     * and leaves the header text view unset.
     */
    public static void updateWidget(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle options
    ) {
        RemoteViews views;
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Load saved colors
        SharedPreferences isLicensedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int iconColor = isLicensedPrefs.getInt("widget_icon_color", defaultIconColor);
        int bgColor = isLicensedPrefs.getInt("widget_bg_color", defaultBackgroundColor);

        // Force opaque colors
        int opaqueIconColor = Color.argb(255, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor));
        int opaqueBgColor = Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

        // Log the applied colors
        Log.d("NoteWidgetR", "Applied Colors - Icon: " + String.format("#%08X", opaqueIconColor) +
                ", Background: " + String.format("#%08X", opaqueBgColor));

        // A missing "NoteWidgetR" flag reads as false and selects the unlicensed layout.
        boolean NoteWidgetR = isLicensedPrefs.getBoolean("NoteWidgetR", false);

        if (!NoteWidgetR) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Tapping the unlicensed layout opens the license recovery flow
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.note_widget_scrollable);
            // Load and apply blur
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int color = config.getDarkLightColor();
                if (color != 0) {
                    // Canvas needs a mutable bitmap, so the blur is copied as mutable. SRC_ATOP
                    // then tints only the existing pixels and keeps their alpha.
                    Bitmap coloredBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(coloredBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(color);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = coloredBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = config.getTintColor();
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }

            views.setViewVisibility(R.id.bookmark_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_note_list, View.VISIBLE);
            views.setViewVisibility(R.id.note_pencil, View.VISIBLE);

            // Apply Color
            int tintColor = WidgetHelper.setVisibilityAndGetTintColor(
                    context, 
                    views, 
                    R.id.widget_header, 
                    View.VISIBLE
            );

            // Get the resolved color
            int headerTextColor = tintColor;

            // Apply to pencil icon
            views.setInt(R.id.note_pencil, "setColorFilter", headerTextColor);

            // Blend the tint color over white for the header text
            int basePrimary = context.getResources().getColor(R.color.white);  // Get resolved color
            // White gets weight 1 - t and the tint channel is scaled by t, where t is the tint's
            // alpha fraction. The output alpha comes from the white resource.
            float t = Color.alpha(headerTextColor)/255f;
            int rPrimary = WidgetUtils.blendChannel(Color.red(basePrimary),   1f-t, Color.red(headerTextColor)*t);
            int gPrimary = WidgetUtils.blendChannel(Color.green(basePrimary), 1f-t, Color.green(headerTextColor)*t);
            int bPrimary = WidgetUtils.blendChannel(Color.blue(basePrimary),  1f-t, Color.blue(headerTextColor)*t);
            int primaryText = Color.argb(Color.alpha(basePrimary), rPrimary, gPrimary, bPrimary);

            views.setTextColor(R.id.widget_header, primaryText);
        }

        // Initialize default content if this is the first time
        SharedPreferences reminderPrefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        // These reads happen after the views are built and before any seeding, so a first render
        // without prior seeding falls back to the "Note" header.
        String title = WidgetUtils.getPrefString("title_", appWidgetId, reminderPrefs, null);
        String content = WidgetUtils.getPrefString("content_", appWidgetId, reminderPrefs, null);

        Intent serviceIntent;

        if ((title == null || title.isEmpty()) && (content == null || content.isEmpty())) {
            SharedPreferences.Editor editor = reminderPrefs.edit();
            editor.putString("title_" + appWidgetId, "Note");
            editor.putString("content_" + appWidgetId, "\u2022 Wake up early and freshened up\n\u2022 Checked phone for updates and messages\n\u2022 Went out for a short walk or got some fresh air\n\u2022 Spent some time thinking or exploring new ideas");
            editor.apply();
            Log.d("NoteWidgetR", "First time widget creation - saved default content for widget ID: " + appWidgetId);
        }

        // Header text falls back to "Note"
        String headerTitle = "Note";
        if ((title != null) && !title.isEmpty()) {
            headerTitle = title;
        }

        if (options == null) {
            // Without size options, the header bitmap uses a fixed size of 19.
            TextBitmapCreator.createTextBitmap(context, headerTitle, 19f, 4, 3, false);
        } else {
            // Get widget min width and height (in dp)
            int minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int smallerDimensionDp = Math.min(minWidthDp, minHeightDp);

            Log.d("NoteWidgetR", "Current Dimensions - Width: " + minWidthDp + ", Height: " + minHeightDp);

            // Calculate grid density using anchor points
            int ANCHOR_DP = 70;
            int OFFSET_DP = 30;  // Padding offset

            // Both operands are ints, so the division already truncates before floor runs. The 30
            // dp offset lets a size just short of a 70 dp step still count as that many cells.
            // Example: minWidth 250 and minHeight 110 give cellsX = 280 / 70 = 4 and cellsY = 140
            // / 70 = 2.
            int cellsX = (int) Math.floor((minWidthDp + OFFSET_DP) / ANCHOR_DP);
            int cellsY = (int) Math.floor((minHeightDp + OFFSET_DP) / ANCHOR_DP);

            // Calculate cell size with padding
            cellsX = Math.max(1, cellsX);
            cellsY = Math.max(1, cellsY);
            // The larger per-cell share is used, minus 4 dp of padding. Continuing the example:
            // max(250 / 4, 110 / 2) = max(62, 55) = 62, then 62 - 4 = 58.
            int calculatedCellSize = Math.max(minWidthDp / cellsX, minHeightDp / cellsY);

            // Subtract padding
            calculatedCellSize = calculatedCellSize - 4;

            // Apply smaller clamp to prevent negative size
            if (calculatedCellSize <= 0) {
                calculatedCellSize = 20;
            }

            // Detect density shifts by comparing with stored cell size
            int lastSavedCellSize = widgetPrefs.getInt("grid_cell_size", 0);
            boolean isDensityShift = Math.abs(lastSavedCellSize - calculatedCellSize) > 5 && lastSavedCellSize > 0;

            if (isDensityShift) {
                Log.d(
                        "NoteWidgetR",
                        "GRID DENSITY CHANGED! Old cell size: " + lastSavedCellSize + ", New: " + calculatedCellSize
                );
            }

            // Save the new cell size for next time comparison
            widgetPrefs.edit().putInt("grid_cell_size", calculatedCellSize).apply();

            // The original height is two cells (58 gives 116), written the first time this widget
            // is sized or after a shift. Ordinary resizes leave the stored value unchanged.
            if (isDensityShift || !widgetPrefs.contains("original_height_" + appWidgetId)) {
                int initialHeight = calculatedCellSize * 2;

                widgetPrefs.edit()
                        .putInt("original_height_" + appWidgetId, initialHeight)
                        .putInt("original_cell_size_" + appWidgetId, calculatedCellSize)
                        .apply();
            }

            views.setTextViewText(R.id.widget_header, headerTitle);
            // The header text size is a quarter of the cell, truncated, so 58 * 0.25 = 14.5
            // becomes 14.
            TextBitmapCreator.createTextBitmap(context, headerTitle, (int) (calculatedCellSize * 0.25f), 4, 3, false);
        }

        // Set up the list adapter when licensed or when Material You is off
        if (NoteWidgetR || !isLicensedPrefs.getBoolean("material_you", false)) {
            serviceIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, NoteWidgetService.class, "appWidgetId");
            serviceIntent.putExtra("bgColor", opaqueBgColor);
            // Using the intent's own URI form as its data puts the widget ID and background color
            // into the intent's identity. Intents for different widgets or colors therefore differ
            // under filterEquals and each gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.widget_note_list, serviceIntent);
            views.setEmptyView(R.id.widget_note_list, R.id.widget_note_list);

            Intent listItemClick = new Intent(context, NoteActivityR.class);
            listItemClick.setAction("com.renroza.glass.widgets.NOTE_ITEM_CLICK");
            listItemClick.putExtra("appWidgetId", appWidgetId);

            PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetId, listItemClick,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Create the "Edit Mode" intent pointing to NoteActivityR
        Intent editIntent = WidgetHelper.createIntentWithFlags(context, NoteActivityR.class,
                "appWidgetId",
                appWidgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create the widget-config intent, and embed the edit action as the "single_tap_action"
        Intent widgetClickIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        widgetClickIntent.putExtra("reconfigure", true);
        widgetClickIntent.putExtra("single_tap_action", editIntent);
        widgetClickIntent.putExtra("action_label", "Edit Note");

        widgetClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code is the widget ID, keeping each widget's tap separate. Mutable, so list rows
        // can merge fill-in extras through the template below.
        PendingIntent pendingClick = WidgetTapIntents.getActivity(context, appWidgetId, widgetClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.note_layout, pendingClick);
        views.setPendingIntentTemplate(R.id.widget_note_list, pendingClick);

        // Views are pushed before the list is told its data changed, so the service reloads into
        // the new view tree.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);

        // Notify that data has changed for ListView
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_note_list);

    }

    /**
     * Builds the same reconfigure tap that updateWidget attaches, with the NoteActivityR edit
     * intent as the single-tap action. The hint text view uses it while no bounds are saved.
     */
    public static PendingIntent buildEditIntent(int appWidgetId, Context context) {
        Intent editIntent = WidgetHelper.createIntentWithFlags(context, NoteActivityR.class,
                "appWidgetId",
                appWidgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", editIntent);
        configIntent.putExtra("action_label", "Edit Note");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Refreshes every NoteWidgetR instance. Without usable saved bounds it shows the hint layout;
     * otherwise it hands the bounds to BlurRunnable on a new thread.
     */
    public static void updateHintWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(
                appWidgetManager,
                context,
                NoteWidgetR.class
        );
        // With no IDs to refresh, there is nothing to do.
        if (appWidgetIds == null) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
            // These bounds are saved by the configure screen. A negative coordinate or a
            // non-positive size is treated as nothing saved.
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float targetW = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float targetH = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            Context appContext = context.getApplicationContext();
            // Show the hint layout when no saved bounds exist
            if (x < 0 || y < 0 || targetW <= 0 || targetH <= 0) {
                // The hint layout hides the list, pencil and header and shows only the hint text,
                // which opens the reconfigure screen. No blur or colors are applied on this path.
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.note_widget_scrollable);
                views.setViewVisibility(R.id.widget_note_list, View.GONE);
                views.setViewVisibility(R.id.note_pencil, View.GONE);
                views.setViewVisibility(R.id.widget_header, View.GONE);
                views.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.bookmark_hint_text, buildEditIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager1, appWidgetId, views);
                continue;
            }

            // With valid saved bounds, run the hint update on a background thread
            HandlerThread ht = new HandlerThread("NoteWidgetRHintBlur-" + appWidgetId);
            ht.start();
            int boundX = x;
            int boundY = y;
            // The float sizes are truncated toward zero, so 120.9 becomes 120.
            int boundW = (int) targetW;
            int boundH = (int) targetH;
            new Handler(ht.getLooper()).post(
                    new BlurRunnable(
                            appContext,
                            boundX, boundY, boundW, boundH,
                            appWidgetId,
                            ht,
                            27)
            );
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // The per-widget size keys are removed through one editor applied after the loop. The
        // shared grid_cell_size key stays, since it belongs to no single widget. Each widget's
        // note file is also emptied of all its keys.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
        
        // Clean up saved dimensions for deleted widgets
        android.content.SharedPreferences widgetPrefs = 
                context.getSharedPreferences("WidgetPrefs", android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = widgetPrefs.edit();
        
        for (int appWidgetId : appWidgetIds) {
            editor.remove("original_height_" + appWidgetId);
            editor.remove("original_cell_size_" + appWidgetId);
            SharedPreferences reminderPrefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            reminderPrefs.edit().clear().apply();
        }
        
        editor.apply();
    }

}
