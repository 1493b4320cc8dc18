/*
 * Runs a home-screen note widget. It seeds each new widget's stored note with a default title and
 * bullet list, then builds the widget's RemoteViews. updateWidget is the single render path for
 * onUpdate and onAppWidgetOptionsChanged. It calls extracted to pick the licensed or unlicensed
 * layout and paint the blurred background and header tint, then sizes a square note area, binds
 * the list to NoteWidgetService and wires taps to the reconfigure screen. Each widget's note lives
 * in its own preferences file, ReminderPrefs_ plus the widget ID, which onDeleted empties.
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.NoteActivity;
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
import com.renroza.liquidglass.widgets.services.NoteWidgetService;

import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class NoteWidget extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service for this provider, then handles each ID in turn.
        // Defaults are seeded only when both title and content are null or empty, so a note with
        // just a title or just content is left alone. For example, title "" with content null gets
        // "Note" plus four bullets.
        Log.d("NoteWidget", "onUpdate called for " + appWidgetIds.length + " widgets");
        ServiceHelper.startServiceIfNotStarted(
                context,
                NoteWidget.class,
                ThemeCheckerService.class
        );

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            String existingTitle = WidgetUtils.getPrefString("title_", appWidgetId, prefs, null);
            String existingContent = WidgetUtils.getPrefString("content_", appWidgetId, prefs, null);

            if ((existingTitle == null || existingTitle.isEmpty()) && (existingContent == null || existingContent.isEmpty())) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("title_" + appWidgetId, "Note");
                editor.putString("content_" + appWidgetId, "\u2022 Wake up early\n\u2022 Work/study with focus\n\u2022 Light workout/walk\n\u2022 Reduce screen time");
                // apply writes to disk in the background, but the in-memory values change at once,
                // so updateWidget below already reads "Note" from the same preferences file.
                editor.apply();
                Log.d("NoteWidget", "Initialized widget " + appWidgetId + " with default content");
            }

            // The options bundle carries the widget's current size, which updateWidget needs to
            // size the square note layout.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Re-renders with the new size bundle, then asks the configure screen to schedule its
        // resize handling for this widget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d("NoteWidget", "Options changed for widget ID: " + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds and pushes the full view tree for one widget; passing null options skips all sizing.
     * Title and content are read before the seeding branch runs. If a caller reaches here without
     * onUpdate having seeded defaults, this pass therefore still shows the "Note" fallback header,
     * and only later renders see the stored default.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = extracted(context, appWidgetId);

        SharedPreferences reminderPrefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        String title = WidgetUtils.getPrefString("title_", appWidgetId, reminderPrefs, null);
        String content = WidgetUtils.getPrefString("content_", appWidgetId, reminderPrefs, null);

        if ((title == null || title.isEmpty()) && (content == null || content.isEmpty())) {
            SharedPreferences.Editor editor = reminderPrefs.edit();
            editor.putString("title_" + appWidgetId, "Note");
            editor.putString("content_" + appWidgetId, "\u2022 Wake up early\n\u2022 Work/study with focus\n\u2022 Light workout/walk\n\u2022 Reduce screen time");
            editor.apply();
            Log.d("NoteWidget", "First time widget creation - saved default content for widget ID: " + appWidgetId);
        }

        if ((title != null) && !title.isEmpty()) {
            views.setTextViewText(R.id.widget_header, title);
        } else {
            views.setTextViewText(R.id.widget_header, "Note");
        }

        // A null bundle leaves note_layout and the list at their layout-defined sizes.
        if (options != null) {
            int width = WidgetSize.width(options);
            int height = WidgetSize.height(options);
            Log.d("NoteWidget", "Widget resized - ID: " + appWidgetId + ", Width: " + width + ", Height: " + height);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Both limits come from the default preferences in dp, falling back to 145 for the
            // minimum height and 200 for the width cap.
            int threshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidth = prefs.getInt("widget_max_width_for_scaling", 200); // Cap width for scaling

            int dimension = 0; // Calculate based on available space

            // A short widget scales from its width instead, capped so it does not grow too large.
            // Example with the fallbacks: width 250 and height 120 is under 145, giving min(250,
            // 200) = 200. Width 180 and height 160 takes the normal branch, giving min(180, 160) =
            // 160.
            if (height < threshold) {
                dimension = Math.min(width, maxWidth); // Use width as a fallback but cap it at the configured maximum
                Log.d("NoteWidget", "Height too small - using capped width for scaling: " + dimension);
            } else {
                dimension = Math.min(width, height); // Standard case for normal heights
                Log.d("NoteWidget", "Using standard smaller dimension: " + dimension);
            }

            // Apply dimensions to the layout
            views.setViewLayoutHeight(R.id.note_layout, (float) dimension, TypedValue.COMPLEX_UNIT_DIP);
            // Width and height get the same value, which keeps note_layout square.
            views.setViewLayoutWidth(R.id.note_layout, (float) dimension, TypedValue.COMPLEX_UNIT_DIP);

            // The list is 40 dp shorter than the square to leave room for the header, so a
            // dimension of 160 gives a 120 dp list.
            views.setViewLayoutHeight(R.id.widget_note_list, dimension - 40, TypedValue.COMPLEX_UNIT_DIP);
        }

        Intent serviceIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, NoteWidgetService.class, "appWidgetId");
        // The timestamped data URI makes every update's intent differ under Intent.filterEquals.
        // The host therefore binds a fresh adapter rather than reusing one cached for an equal
        // intent.
        serviceIntent.setData(Uri.parse("notewidget://" + appWidgetId + "/" + System.currentTimeMillis()));
        views.setRemoteAdapter(R.id.widget_note_list, serviceIntent);
        views.setEmptyView(R.id.widget_note_list, R.id.widget_note_list);

        Intent listItemClick = new Intent(context, NoteActivity.class);
        listItemClick.setAction("com.renroza.glass.widgets.NOTE_ITEM_CLICK");
        listItemClick.putExtra("appWidgetId", appWidgetId);

        Intent pencilIntent = WidgetHelper.createIntentWithFlags(context, NoteActivity.class, "appWidgetId", appWidgetId,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget ID is the request code, so each widget keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT replaces only that widget's extras.
        PendingIntent pencilPendingIntent = PendingIntent.getActivity(context, appWidgetId, pencilIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // WidgetHelper attaches the pencil PendingIntent to the pencil icon and returns a
        // NoteActivity intent. That intent, given the widget ID and task flags, becomes the
        // configure screen's single-tap action below.
        Intent editIntent = WidgetHelper.setClickAndCreateIntent(views, R.id.note_pencil, pencilPendingIntent, context, NoteActivity.class);
        editIntent.putExtra("appWidgetId", appWidgetId);
        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the note body opens WidgetConfigureActivity in reconfigure mode, carrying the
        // edit intent and its label.
        Intent widgetClickIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        widgetClickIntent.putExtra("reconfigure", true);
        widgetClickIntent.putExtra("single_tap_action", editIntent);
        widgetClickIntent.putExtra("action_label", "Edit Note");
        widgetClickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingClick = WidgetTapIntents.getActivity(context, appWidgetId, widgetClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        views.setOnClickPendingIntent(R.id.note_layout, pendingClick);
        // The same PendingIntent serves as the list's item template, so row taps also open the
        // configure screen. Being mutable, it lets each row's fill-in extras merge in.
        views.setPendingIntentTemplate(R.id.widget_note_list, pendingClick);

        // Views are pushed first, then the list is told its data changed so the service's factory
        // reloads the note text.
        WidgetCaptureUpdates.updateWithCollection(appWidgetManager, appWidgetId, views);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_note_list);
    }

    /**
     * Chooses the layout by the "NoteWidget" flag in the default preferences, treating a missing
     * flag as false. The unlicensed layout only gets a recovery tap. The licensed layout gets the
     * blurred wallpaper background, the list and pencil shown, and a header colored from the
     * current tint.
     */
    private static RemoteViews extracted(Context context, int appWidgetId) {
        RemoteViews views;

        SharedPreferences isLicensed = PreferenceManager.getDefaultSharedPreferences(context);
        boolean NoteWidget = isLicensed.getBoolean("NoteWidget", false);

        if (!NoteWidget) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.note_widget_scrollable);

            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int color = config.getDarkLightColor();
                if (color != 0) {
                    // Drawing on a Canvas needs a mutable bitmap, so the loaded blur is copied as
                    // mutable before the overlay is painted.
                    Bitmap coloredBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(coloredBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(color);
                    // SRC_ATOP paints the color only where the blur bitmap already has pixels and
                    // keeps its alpha. A color of 0 skips the overlay entirely.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                    blurBitmap = coloredBitmap;
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tintColor = config.getTintColor();
                // A tint of 0 leaves the background without a color filter.
                if (tintColor != 0) views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }

            views.setViewVisibility(R.id.bookmark_hint_text, View.GONE);
            views.setViewVisibility(R.id.widget_note_list, View.VISIBLE);
            views.setViewVisibility(R.id.note_pencil, View.VISIBLE);

            // The helper makes the header visible and returns the tint color, which is reused as
            // the pencil icon's filter.
            int headerTextColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.widget_header, View.VISIBLE);
            views.setInt(R.id.note_pencil, "setColorFilter", headerTextColor);

            // Blend the tint color over white using the tint's alpha
            int basePrimary = context.getResources().getColor(R.color.white);
            // t is the tint's alpha as a fraction and weights the blend: white gets weight 1 - t
            // and the tint channel is scaled by t. A fully opaque tint (alpha 255) gives white a
            // weight of 0, while alpha 0 leaves only white. The result's alpha is taken from the
            // white resource, not from the tint.
            float t = Color.alpha(headerTextColor) / 255f;
            int rPrimary = WidgetUtils.blendChannel(Color.red(basePrimary), 1f - t, Color.red(headerTextColor) * t);
            int gPrimary = WidgetUtils.blendChannel(Color.green(basePrimary), 1f - t, Color.green(headerTextColor) * t);
            int bPrimary = WidgetUtils.blendChannel(Color.blue(basePrimary), 1f - t, Color.blue(headerTextColor) * t);
            views.setTextColor(R.id.widget_header, Color.argb(Color.alpha(basePrimary), rPrimary, gPrimary, bPrimary));
        }
        return views;
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Shared cleanup runs first. Then each widget's note file is emptied with clear, which
        // removes every key in it, not just title and content.
        WidgetCleanup.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Log the widget deletion
            Log.d("NoteWidget", "Widget deleted: " + appWidgetId);

            // Clear shared preferences for the widget
            SharedPreferences preferences = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
            preferences.edit().clear().apply();
        }

        // Call super to handle any other cleanup
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        // No provider-wide setup is done here; this override and onDisabled only log the lifecycle
        // and defer to the base class.
        Log.d("NoteWidget", "Widget provider enabled");
        super.onEnabled(context);
    }

    @Override
    public final void onDisabled(Context context) {
        Log.d("NoteWidget", "Widget provider disabled");
        super.onDisabled(context);
    }
}
