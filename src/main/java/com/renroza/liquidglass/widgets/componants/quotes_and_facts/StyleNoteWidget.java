/*
 * A home-screen note widget keeps, for each widget id, a list of notes in the default
 * SharedPreferences. The list is stored as a JSON array of {"t": text, "d": timestamp} objects,
 * next to a separate key holding the index of the note on show. updateWidget renders the widget: a
 * license gate first, then the blurred wallpaper background, the current note, its date as a
 * bitmap title, and prev/next buttons. Those buttons send broadcasts that onReceive turns into
 * showAdjacentNote, which moves the stored index and re-renders. loadNotes and saveNotes own the
 * stored format, migrating and repairing entries and clamping the index, while refreshHintViews
 * and onDeleted handle the hint state and per-widget cleanup.
 */
package com.renroza.liquidglass.widgets.componants.quotes_and_facts;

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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.NoteItem;

public class StyleNoteWidget extends AppWidgetProvider {
    /**
     * Starting index for a widget, also used as the fallback whenever a stored index falls outside
     * the current note list.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Switches a layout into hint-only mode by hiding the note, header, date title, both nav
     * buttons and the improved background, leaving only the hint text; updateWidget makes the
     * note, header, title and yellow header visible again when real content is drawn.
     */
    public static void hideContentViews(RemoteViews views) {
        views.setViewVisibility(R.id.noteText, View.GONE);
        views.setViewVisibility(R.id.widget_header, View.GONE);
        views.setViewVisibility(R.id.month_title, View.GONE);
        views.setViewVisibility(R.id.top_yellow_header, View.GONE);
        views.setViewVisibility(R.id.prev_month_button, View.GONE);
        views.setViewVisibility(R.id.next_month_button, View.GONE);
        views.setViewVisibility(R.id.background_image_improve, View.GONE);
        views.setViewVisibility(R.id.note_hint_text, View.VISIBLE);
    }

    /**
     * Builds a two-level tap target: the configure activity in reconfigure mode, carrying the
     * note-edit intent as its "single_tap_action" extra with the label "Edit Note", wrapped in a
     * mutable PendingIntent keyed by the widget id.
     */
    public static PendingIntent createEditPendingIntent(int i, Context context) {
        Intent intent = WidgetUtils.createWidgetIntent(i, context, NoteEditActivity.class, "appWidgetId");
        // The widget id in the data URI makes intents for different widgets differ under
        // Intent.filterEquals, so their PendingIntents are not merged by the system.
        intent.setData(Uri.parse("stylenote://sn/edit/" + i));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent2 = WidgetUtils.createWidgetIntent(i, context, WidgetConfigureActivity.class, "appWidgetId");
        intent2.putExtra("reconfigure", true);
        intent2.putExtra("single_tap_action", intent);
        intent2.putExtra("action_label", "Edit Note");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, i, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Per-widget preference key for the index of the note currently displayed.
     */
    public static String noteIndexKey(int widgetId) {
        return StringFormatter.concat("stylenotewidget_noteindex_", widgetId);
    }

    /**
     * Returns the widget's notes in stored order and never returns null; an absent, empty or
     * unparsable store yields an empty list.
     */
    public static ArrayList<NoteItem> loadNotes(int widgetId, Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<NoteItem> arrayList = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        String string = WidgetUtils.getWidgetString("stylenotewidget_notes_", widgetId, defaultSharedPreferences, null);
        // No JSON list has been stored yet for this widget.
        if (string == null) {
            // migrate the single legacy note into the list format
            String legacyText = WidgetUtils.getWidgetString("stylenotewidget_notetext_", widgetId, defaultSharedPreferences, null);
            if (!TextUtils.isEmpty(legacyText)) {
                arrayList.add(new NoteItem(legacyText, currentTimeMillis));
                // Writing the list creates the notes key, so later calls take the JSON path below
                // instead of migrating again.
                saveNotes(widgetId, context, arrayList);
            }
            return arrayList;
        }
        boolean changed = false;
        // A parse failure is swallowed; notes read before the failing point stay in the list, and
        // a string that is not a JSON array gives an empty list with nothing written back.
        try {
            JSONArray jSONArray = new JSONArray(string);
            for (int i = 0; i < jSONArray.length(); i++) {
                Object element = jSONArray.opt(i);
                if (element instanceof JSONObject) {
                    JSONObject jSONObject = (JSONObject) element;
                    String optString = jSONObject.optString("t", "");
                    long optLong = jSONObject.optLong("d", 0L);
                    // Entries with empty text are dropped from the result but do not set changed,
                    // so they stay in the stored string until the next save.
                    if (!TextUtils.isEmpty(optString)) {
                        // A missing or non-positive date is repaired to the current time and
                        // flagged, so {"t":"Buy milk"} comes back with d set to now and is
                        // persisted.
                        if (optLong <= 0) {
                            optLong = currentTimeMillis;
                            changed = true;
                        }
                        arrayList.add(new NoteItem(optString, optLong));
                    }
                } else if (element != null) {
                    // Non-object entries, such as bare strings from an older format, become notes
                    // stamped with the current time and force a write-back.
                    String plainText = String.valueOf(element);
                    if (!TextUtils.isEmpty(plainText)) {
                        arrayList.add(new NoteItem(plainText, currentTimeMillis));
                        changed = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Storage is rewritten only when something was repaired, keeping plain reads free of
        // writes.
        if (changed) {
            saveNotes(widgetId, context, arrayList);
        }
        return arrayList;
    }

    /**
     * Serializes the list, skipping null items and items with empty text and stamping non-positive
     * timestamps with now; a null list stores an empty array.
     */
    public static void saveNotes(int i, Context context, ArrayList<NoteItem> arrayList) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray jSONArray = new JSONArray();
        if (arrayList != null) {
            Iterator<NoteItem> it = arrayList.iterator();
            while (it.hasNext()) {
                NoteItem next = it.next();
                if (next != null && !TextUtils.isEmpty(next.text)) {
                    // An entry whose put fails is skipped instead of aborting the whole save.
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("t", next.text);
                        long timestamp = next.timestamp;
                        if (timestamp <= 0) {
                            timestamp = System.currentTimeMillis();
                        }
                        jSONObject.put("d", timestamp);
                        jSONArray.put(jSONObject);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Clamps the stored index to the saved entry count: index 3 with two saved notes becomes
        // 0. Negative values are left as they are here and are corrected in updateWidget.
        int i2 = defaultSharedPreferences.getInt(noteIndexKey(i), DEFAULT_INDEX);
        if (i2 >= jSONArray.length()) {
            i2 = DEFAULT_INDEX;
        }
        // Both the list and the index are written in one editor, so they change together.
        defaultSharedPreferences.edit()
                .putString(StringFormatter.concat("stylenotewidget_notes_", i), jSONArray.toString())
                .putInt(noteIndexKey(i), i2)
                .apply();
    }

    /**
     * Refreshes every placed instance of this widget class into hint mode, choosing the path by
     * whether a position and size were saved from the configure activity.
     */
    public static void refreshHintViews(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, StyleNoteWidget.class);
        if (widgetIds != null) {
            for (int i : widgetIds) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int savedX = WidgetConfigureActivity.getSavedX(i, context);
                int savedY = WidgetConfigureActivity.getSavedY(i, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(i, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(i, context);
                Context applicationContext = context.getApplicationContext();
                // Any negative coordinate or non-positive size counts as unknown geometry, so the
                // plain hint layout is pushed at once, with a tap on the hint opening the edit
                // flow.
                if (savedX < 0 || savedY < 0 || savedWidth <= 0.0f || savedHeight <= 0.0f) {
                    RemoteViews views = new RemoteViews(applicationContext.getPackageName(), R.layout.style_note_widget);
                    hideContentViews(views);
                    views.setOnClickPendingIntent(R.id.note_hint_text, createEditPendingIntent(i, applicationContext));
                    WidgetCaptureUpdates.update(appWidgetManager, i, views);
                } else {
                    // the widget's position is known, so the hint background is rendered off the main thread
                    HandlerThread handlerThread = new HandlerThread(StringFormatter.concat("StyleNoteHintBlur-", i));
                    handlerThread.start();
                    // A fresh HandlerThread is started for each widget id, and the runnable gets
                    // that thread along with the saved geometry, with width and height truncated
                    // to int.
                    new Handler(handlerThread.getLooper()).post(new WidgetHintUpdater(applicationContext, savedX, savedY, (int) savedWidth, (int) savedHeight, i, handlerThread, 5));
                }
            }
        }
    }

    /**
     * Moves the displayed note by delta i2 (+1 next, -1 previous) with wrap-around, then
     * re-renders; with zero or one note nothing changes.
     */
    public static void showAdjacentNote(int i, Context context, int i2) {
        ArrayList<NoteItem> loadNotes = loadNotes(i, context);
        if (loadNotes.size() <= 1) {
            return;
        }
        String noteIndexKey = noteIndexKey(i);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Wrap example with three notes: index 0 with delta -1 gives -1, which maps to the last
        // index 2, while index 2 with delta +1 gives 3, which maps back to 0.
        int i3 = defaultSharedPreferences.getInt(noteIndexKey, DEFAULT_INDEX) + i2;
        if (i3 < 0) {
            i2 = loadNotes.size() - 1;
        } else {
            i2 = i3 < loadNotes.size() ? i3 : DEFAULT_INDEX;
        }
        // The parameter i2 has been reused to hold the new index, which is persisted before the
        // re-render reads it back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(noteIndexKey(i), i2).apply();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
    }

    /**
     * Builds and pushes the complete RemoteViews for one widget; bundle holds the widget's current
     * size options and may be null, in which case no sizing is applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Tunable sizing limits: a height threshold (default 145 dp) and a width cap (default 200
        // dp), used below when choosing the square side.
        int i2 = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
        int i3 = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
        long currentTimeMillis = System.currentTimeMillis();
        String noteIndexKey = noteIndexKey(i);
        // When the "StyleNoteWidget" flag is not set, a separate unlicensed layout with a recovery
        // tap target is pushed and no note content is built.
        if (!defaultSharedPreferences.getBoolean("StyleNoteWidget", false)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, i, views);
            return;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.style_note_widget);
        // If no blurred bitmap exists for this widget, the background image keeps whatever the
        // layout defines.
        Bitmap loadBlurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, i);
        if (loadBlurBitmap != null) {
            BlurConfig load = BlurConfig.load(context);
            int darkLightColor = load.getDarkLightColor();
            if (darkLightColor != 0) {
                // The colour overlay is drawn on a mutable copy, so the loaded bitmap itself is
                // not painted.
                Bitmap copy = loadBlurBitmap.copy(loadBlurBitmap.getConfig(), true);
                Paint paint = WidgetHelpers.createColorPaint(darkLightColor);
                // overlay the colour only on pixels that are already drawn
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                new Canvas(copy).drawPaint(paint);
                loadBlurBitmap = copy;
            }
            remoteViews.setImageViewBitmap(R.id.background_image, loadBlurBitmap);
            int tintColor = load.getTintColor();
            // A tint of 0 means no colour filter is set on the background.
            if (tintColor != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        // Reverses hint mode so the note content replaces the hint.
        remoteViews.setViewVisibility(R.id.note_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.noteText, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_header, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.month_title, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.top_yellow_header, View.VISIBLE);
        ArrayList<NoteItem> loadNotes = loadNotes(i, context);
        // An out-of-range index, for example 5 with two notes or a negative value, is reset to 0
        // and persisted before use.
        int i4 = PreferenceManager.getDefaultSharedPreferences(context).getInt(noteIndexKey, DEFAULT_INDEX);
        // Placeholder text for an empty list; in that case the date title keeps the current time.
        String noteText = "What's on your mind?\nWrite here.";
        if (!loadNotes.isEmpty()) {
            if (i4 < 0 || i4 >= loadNotes.size()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(noteIndexKey, 0).apply();
                i4 = 0;
            }
            NoteItem noteItem = loadNotes.get(i4);
            noteText = noteItem.text;
            long j2 = noteItem.timestamp;
            // The date title shows the note's own timestamp when it has one.
            if (j2 > 0) {
                currentTimeMillis = j2;
            }
        }
        remoteViews.setTextViewText(R.id.noteText, noteText);
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra("appWidgetId", i);
        intent.setData(Uri.parse("stylenote://sn/edit/" + i));
        // Tapping the widget body opens the configure activity in reconfigure mode with the edit
        // intent attached, mirroring the structure that createEditPendingIntent builds.
        Intent configureIntent = WidgetHelpers.createIntentWithFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
        configureIntent.putExtra("appWidgetId", i);
        configureIntent.putExtra("reconfigure", true);
        configureIntent.putExtra("single_tap_action", intent);
        configureIntent.putExtra("action_label", "Edit Note");
        configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.noteWidgetLayout, WidgetTapIntents.getActivity(context, i, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // Nav buttons appear only with two or more notes; INVISIBLE rather than GONE keeps their
        // layout space when hidden.
        if (loadNotes.size() > 1) {
            remoteViews.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.next_month_button, View.VISIBLE);
            Intent intent2 = WidgetHelper.createActionIntent(context, StyleNoteWidget.class, "com.renroza.glass.widgets.action.SN_PREV_NOTE", "appWidgetId", i);
            intent2.setData(Uri.parse("stylenote://sn/prev/" + i));
            // Request codes i*10+3 and i*10+4 keep the prev and next broadcasts of one widget
            // apart, for example 73 and 74 for widget 7.
            int i5 = i * 10;
            // The Intent returned by WidgetHelper.setClickIntent is reused for the next button by
            // overwriting its action, id extra and data URI.
            Intent intent3 = WidgetHelper.setClickIntent(remoteViews, R.id.prev_button_bg, PendingIntent.getBroadcast(context, i5 + 3, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, StyleNoteWidget.class);
            intent3.setAction("com.renroza.glass.widgets.action.SN_NEXT_NOTE");
            intent3.putExtra("appWidgetId", i);
            intent3.setData(Uri.parse("stylenote://sn/next/" + i));
            remoteViews.setOnClickPendingIntent(R.id.next_button_bg, PendingIntent.getBroadcast(context, i5 + 4, intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            remoteViews.setViewVisibility(R.id.prev_month_button, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.next_month_button, View.INVISIBLE);
        }
        if (bundle != null) {
            int minWidth = WidgetSize.width(bundle);
            int minHeight = WidgetSize.height(bundle);
            // The layout is forced square. When the height is below the threshold, the side is
            // min(width, cap); otherwise it is min(width, height). So 180x120 dp gives min(180,
            // 200) = 180, and 250x300 gives 250.
            float min = minHeight < i2 ? Math.min(minWidth, i3) : Math.min(minWidth, minHeight);
            remoteViews.setViewLayoutHeight(R.id.noteWidgetLayout, min, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.noteWidgetLayout, min, TypedValue.COMPLEX_UNIT_DIP);
            // Every margin and size below is a fixed fraction of the side; for a 180 dp side the
            // note text gets a top margin of 52.2 dp and a start margin of 19.8 dp.
            float f = 0.29f * min;
            remoteViews.setViewLayoutMargin(R.id.noteText, RemoteViews.MARGIN_TOP, f, TypedValue.COMPLEX_UNIT_DIP);
            float f2 = 0.11f * min;
            remoteViews.setViewLayoutMargin(R.id.noteText, RemoteViews.MARGIN_START, f2, TypedValue.COMPLEX_UNIT_DIP);
            float f3 = 0.07f * min;
            remoteViews.setViewLayoutMargin(R.id.noteText, RemoteViews.MARGIN_END, f3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.noteText, RemoteViews.MARGIN_BOTTOM, 0.22f * min, TypedValue.COMPLEX_UNIT_DIP);
            float f4 = 0.12f * min;
            remoteViews.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_TOP, f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_END, 0.27f * min, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_TOP, f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_END, 0.13f * min, TypedValue.COMPLEX_UNIT_DIP);
            float f5 = min * 0.05f;
            // The nav icons reuse f3, 7% of the side (12.6 dp for 180 dp), the same value as the
            // note's end margin.
            remoteViews.setViewLayoutHeight(R.id.prev_month_button, f3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.prev_month_button, f3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.next_month_button, f3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.next_month_button, f3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.next_button_bg, RemoteViews.MARGIN_TOP, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.next_button_bg, RemoteViews.MARGIN_END, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.prev_button_bg, RemoteViews.MARGIN_TOP, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.prev_button_bg, RemoteViews.MARGIN_END, 0.25f * min, TypedValue.COMPLEX_UNIT_DIP);
            float f6 = 0.2f * min;
            remoteViews.setViewLayoutHeight(R.id.prev_button_bg, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.prev_button_bg, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.next_button_bg, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.next_button_bg, f6, TypedValue.COMPLEX_UNIT_DIP);
            // The date is formatted as day, short month name and year in the default locale,
            // upper-cased, and drawn into a bitmap with text size 8.6% of the side.
            Bitmap createTextBitmap = TextBitmapCreator.createTextBitmap(context, new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(currentTimeMillis)).toUpperCase(), 0.086f * min, 64, 18, false);
            remoteViews.setImageViewBitmap(R.id.month_title, createTextBitmap);
            remoteViews.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_START, 0.06f * min, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_BOTTOM, min * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The tint colour returned here is applied to the nav icons and the yellow header as well,
        // so all accents match.
        int tintColorOnView = WidgetHelper.setTintColorOnView(context, remoteViews, R.id.month_title, "setColorFilter");
        remoteViews.setInt(R.id.prev_month_button, "setColorFilter", tintColorOnView);
        remoteViews.setInt(R.id.next_month_button, "setColorFilter", tintColorOnView);
        remoteViews.setInt(R.id.top_yellow_header, "setColorFilter", tintColorOnView);
        // text colour: white blended with the tint according to the tint's alpha
        int whiteColor = context.getResources().getColor(R.color.white);
        // The tint's own alpha is the blend weight: white channels get weight 1 - alpha and the
        // tint channels are pre-scaled by alpha, so a fully transparent tint leaves the weight
        // entirely on white.
        float alpha = Color.alpha(tintColorOnView) / 255.0f;
        int red = WidgetUtils.blendChannel(Color.red(whiteColor), 1.0f - alpha, alpha * Color.red(tintColorOnView));
        int green = WidgetUtils.blendChannel(Color.green(whiteColor), 1.0f - alpha, alpha * Color.green(tintColorOnView));
        int blue = WidgetUtils.blendChannel(Color.blue(whiteColor), 1.0f - alpha, alpha * Color.blue(tintColorOnView));
        // The result takes its alpha from the white resource, not from the tint.
        remoteViews.setTextColor(R.id.widget_header, Color.argb(Color.alpha(whiteColor), red, green, blue));
        remoteViews.setTextColor(R.id.noteText, Color.argb(Color.alpha(whiteColor), red, green, blue));
        WidgetCaptureUpdates.update(appWidgetManager, i, remoteViews);
    }

    @Override
    public final void onDeleted(Context context, int[] iArr) {
        // Shared cleanup runs first; then this widget's keys are removed for each deleted id,
        // including the legacy single-note key.
        WidgetCleanup.onDeleted(context, iArr);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i : iArr) {
            edit.remove("stylenotewidget_notetext_" + i);
            edit.remove("stylenotewidget_notes_" + i);
            edit.remove(noteIndexKey(i));
        }
        edit.apply();
        super.onDeleted(context, iArr);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        // Makes sure the theme-checking service is running before each widget in the batch is
        // rendered with its current options.
        ServiceHelper.startServiceIfNotStarted(context, StyleNoteWidget.class, ThemeCheckerService.class);
        for (int i : iArr) {
            updateWidget(context, appWidgetManager, i, appWidgetManager.getAppWidgetOptions(i));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        // Re-renders with the new options bundle so the square sizing follows the resize, then
        // schedules a resize through the configure activity.
        updateWidget(context, appWidgetManager, i, bundle);
        WidgetConfigureActivity.scheduleResize(i, context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass dispatch runs first; the branches below handle the note-navigation
        // actions and single-id update broadcasts.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Intents without the widget id extra are ignored.
        int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        if ("com.renroza.glass.widgets.action.SN_NEXT_NOTE".equals(action)) {
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                showAdjacentNote(appWidgetId, context, 1);
            }
        } else if ("com.renroza.glass.widgets.action.SN_PREV_NOTE".equals(action)) {
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                showAdjacentNote(appWidgetId, context, -1);
            }
        } else if ("android.appwidget.action.APPWIDGET_UPDATE".equals(action)) {
            // Updates a single widget named by the singular id extra; batch updates carrying an id
            // array are dispatched by the superclass to onUpdate.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }
}
