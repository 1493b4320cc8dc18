/*
 * Renders a home-screen note widget that keeps a list of notes per widget id in the default
 * SharedPreferences and shows one of them at a time over a blurred wallpaper background. loadNotes
 * and saveNotes convert between the stored JSON array and NoteItem lists, while a separate
 * per-widget index key records which note is on screen. Prev and next broadcasts reach onReceive,
 * which calls shiftNote to move that index and redraw. updateWidget builds the whole RemoteViews:
 * a licence check, the background, the current note and its date, the tap targets, and sizes
 * scaled from the widget's option bundle. updateAllWidgets instead draws a hint-only state, or
 * hands the work to a background thread when a saved position and size exist.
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
import com.renroza.liquidglass.widgets.activities.NoteEditActivity2;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NoteItem;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater;
import unnamed.WidgetUtils;

public class StyleNoteWidgetR extends AppWidgetProvider {
    /**
     * Fallback note position, used when no index is stored or the stored one is out of range.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Builds the preference key for the current note position of widget i; onDeleted, saveNotes,
     * shiftNote and updateWidget all read or write through this key.
     */
    public static String getIndexKey(int i) {
        return StringFormatter.appendId("StyleNoteWidget_noteindex_", i);
    }

    /**
     * Hides the note text, the header, the date image, the header bar and both arrows, and shows
     * only the hint view; updateWidget sets the same views the other way round.
     */
    public static void applyHintOnlyVisibility(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.noteText, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_header, View.GONE);
        remoteViews.setViewVisibility(R.id.month_title, View.GONE);
        remoteViews.setViewVisibility(R.id.top_yellow_header, View.GONE);
        remoteViews.setViewVisibility(R.id.prev_month_button, View.GONE);
        remoteViews.setViewVisibility(R.id.next_month_button, View.GONE);
        remoteViews.setViewVisibility(R.id.note_hint_text, View.VISIBLE);
    }

    /**
     * Returns a tap intent that opens the configure activity in reconfigure mode and passes the
     * note-edit intent as the "single_tap_action" extra, labelled "Edit Note".
     */
    public static PendingIntent getEditPendingIntent(final int appWidgetId, final Context context) {
        Intent intent = WidgetUtils.createIntentWithExtra(appWidgetId, context, NoteEditActivity2.class, "appWidgetId");
        // A data URI unique to each widget id makes the intents differ under Intent.filterEquals,
        // so PendingIntents for different widgets are not merged into one.
        intent.setData(Uri.parse("stylenote://edit/" + appWidgetId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Intent proxyIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        proxyIntent.putExtra("reconfigure", true);
        proxyIntent.putExtra("single_tap_action", intent);
        proxyIntent.putExtra("action_label", "Edit Note");
        proxyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return WidgetTapIntents.getActivity(context, appWidgetId, proxyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Redraws with the new option bundle so the size-based layout in updateWidget is recomputed,
     * then schedules a resize through the configure activity.
     */
    @Override
    public final void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager,
                                                final int n, final Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, n, bundle);
        updateWidget(context, appWidgetManager, n, bundle);
        WidgetConfigureActivity.scheduleResize(n, context);
    }

    @Override
    public final void onDeleted(final Context context, final int[] array) {
        // WidgetCleanup runs first, then this widget's own keys are removed for each deleted id:
        // the legacy single note text, the JSON list and the index; apply() writes them
        // asynchronously.
        WidgetCleanup.onDeleted(context, array);
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (final int n : array) {
            edit.remove("StyleNoteWidget_notetext_" + n);
            edit.remove("StyleNoteWidget_notes_" + n);
            edit.remove(getIndexKey(n));
        }
        edit.apply();
        super.onDeleted(context, array);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts; the actions below are
        // handled in addition. An invalid id means the extra is absent.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // A next or prev broadcast without an id extra is ignored; with an id, the index moves
            // by one step.
            if ("com.renroza.glass.widgets.action.NEXT_NOTE".equals(action)) {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    shiftNote(appWidgetId, context, 1);
                }
            } else if ("com.renroza.glass.widgets.action.PREV_NOTE".equals(action)) {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    shiftNote(appWidgetId, context, -1);
                }
            } else if ("android.appwidget.action.APPWIDGET_UPDATE".equals(action) && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                updateWidget(context, instance, appWidgetId, instance.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] array) {
        // Starts the theme checker service if it is not already running, then redraws each
        // requested id with its current options.
        ServiceHelper.startServiceIfNotStarted(context, StyleNoteWidgetR.class, ThemeCheckerService.class);
        for (final int n : array) {
            updateWidget(context, appWidgetManager, n, appWidgetManager.getAppWidgetOptions(n));
        }
    }

    /**
     * Returns the notes for a widget in stored order, dropping entries with empty text. If only
     * the legacy single-text key exists, it becomes a one-note list stamped with the current time
     * and saved as JSON. Entries that are plain values, or objects whose "d" is missing or not
     * positive, get the current time, and the repaired list is written back. For example ["hi",
     * {"t":"x","d":0}] yields two notes both stamped now, and is re-saved as two {"t","d"}
     * objects.
     */
    public static ArrayList loadNotes(int appWidgetId, Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList arrayList = new ArrayList();
        long currentTimeMillis = System.currentTimeMillis();
        String string = WidgetUtils.getPrefString("StyleNoteWidget_notes_", appWidgetId, defaultSharedPreferences, null);
        // Null means the JSON list key is absent, not that it is empty; an empty legacy text gives
        // an empty list and nothing is saved.
        if (string == null) {
            String note = WidgetUtils.getPrefString("StyleNoteWidget_notetext_", appWidgetId, defaultSharedPreferences, null);
            if (!TextUtils.isEmpty(note)) {
                arrayList.add(new NoteItem(note, currentTimeMillis));
                // After this save the JSON key exists, so later calls take the parsing branch; the
                // legacy key is left in place.
                saveNotes(appWidgetId, context, arrayList);
                return arrayList;
            }
        } else {
            boolean z = false;
            try {
                JSONArray arrayToList = new JSONArray(string);
                for (int i = 0; i < arrayToList.length(); i++) {
                    Object opt = arrayToList.opt(i);
                    if (opt instanceof JSONObject) {
                        JSONObject jSONObject2 = (JSONObject) opt;
                        String optString = jSONObject2.optString("t", "");
                        long optLong = jSONObject2.optLong("d", 0);
                        if (!TextUtils.isEmpty(optString)) {
                            // optLong returns 0 when "d" is absent or unreadable, so both cases
                            // are stamped with the current time.
                            if (optLong <= 0) {
                                optLong = currentTimeMillis;
                                z = true;
                            }
                            arrayList.add(new NoteItem(optString, optLong));
                        }
                    } else if (opt != null) {
                        String valueOf = String.valueOf(opt);
                        if (!TextUtils.isEmpty(valueOf)) {
                            arrayList.add(new NoteItem(valueOf, currentTimeMillis));
                            z = true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            if (z) {
                saveNotes(appWidgetId, context, arrayList);
            }
        }
        return arrayList;
    }

    /**
     * Serializes non-null notes with non-empty text as {"t": text, "d": timestamp}, replacing a
     * non-positive timestamp with the current time. It also resets the stored index to
     * DEFAULT_INDEX when it is at or past the new length; for example, index 3 with two saved
     * notes becomes 0, and an empty list always resets any non-negative index.
     */
    public static void saveNotes(int i, Context context, ArrayList arrayList) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray alpha = new JSONArray();
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                NoteItem noteItemV2 = (NoteItem) it.next();
                if (noteItemV2 != null && !TextUtils.isEmpty(noteItemV2.text)) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("t", noteItemV2.text);
                        long timestamp = noteItemV2.timestamp;
                        if (timestamp <= 0) {
                            timestamp = System.currentTimeMillis();
                        }
                        jSONObject.put("d", timestamp);
                        alpha.put(jSONObject);
                    } catch (Exception unused) {
                    }
                }
            }
        }
        int i2 = defaultSharedPreferences.getInt(getIndexKey(i), DEFAULT_INDEX);
        if (i2 >= alpha.length()) {
            i2 = DEFAULT_INDEX;
        }
        // The list and the index go through one editor, so both are applied together.
        defaultSharedPreferences.edit().putString(StringFormatter.appendId("StyleNoteWidget_notes_", i), alpha.toString()).putInt(getIndexKey(i), i2).apply();
    }

    /**
     * Moves the index by i2 and wraps around at either end: with 3 notes, index 2 + 1 = 3 becomes
     * 0 and index 0 − 1 = −1 becomes 2. The wrap handles a single step, which is what onReceive
     * passes. With zero or one note nothing is stored and nothing is redrawn.
     */
    public static void shiftNote(int i, Context context, int i2) {
        ArrayList loadNotes = loadNotes(i, context);
        if (loadNotes.size() > 1) {
            int i3 = PreferenceManager.getDefaultSharedPreferences(context).getInt(getIndexKey(i), DEFAULT_INDEX) + i2;
            if (i3 < 0) {
                i3 = loadNotes.size() - 1;
            } else if (i3 >= loadNotes.size()) {
                i3 = DEFAULT_INDEX;
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(getIndexKey(i), i3).apply();
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            updateWidget(context, instance, i, instance.getAppWidgetOptions(i));
        }
    }

    /**
     * For every placed instance of this widget, chooses between a background hint update and an
     * immediate hint-only layout, depending on the position and size saved by the configure
     * activity.
     */
    public static void updateAllWidgets(Context context) {
        int[] widgetIds = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, StyleNoteWidgetR.class);
        if (widgetIds != null) {
            for (int i : widgetIds) {
                AppWidgetManager instance2 = AppWidgetManager.getInstance(context);
                int savedX = WidgetConfigureActivity.getSavedX(i, context);
                int savedY = WidgetConfigureActivity.getSavedY(i, context);
                float savedWidth = WidgetConfigureActivity.getSavedWidth(i, context);
                float savedHeight = WidgetConfigureActivity.getSavedHeight(i, context);
                final Context appContext = context.getApplicationContext();
                // Requires a non-negative saved x and y and a positive width and height; any other
                // combination falls through to the plain hint layout.
                if (savedX >= 0 && savedY >= 0 && !(savedWidth <= 0) && !(savedHeight <= 0)) {
                    // Each widget gets its own HandlerThread named with its id; the thread is
                    // passed to WidgetHintUpdater together with the truncated int size.
                    final HandlerThread hintThread = new HandlerThread(StringFormatter.appendId("StyleNoteRHintBlur-", i));
                    hintThread.start();
                    new Handler(hintThread.getLooper()).post(new WidgetHintUpdater(appContext, savedX, savedY, (int)savedWidth, (int)savedHeight, i, hintThread, 6));
                } else {
                    // Without saved geometry, only the hint is shown, and tapping it opens the
                    // edit flow through getEditPendingIntent.
                    RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.style_note_widget_r);
                    applyHintOnlyVisibility(remoteViews);
                    remoteViews.setOnClickPendingIntent(R.id.note_hint_text, getEditPendingIntent(i, appContext));
                    WidgetCaptureUpdates.update(instance2, i, remoteViews);
                }
            }
        }
    }

    /**
     * Builds and pushes the complete widget view for id i. The bundle carries the launcher's size
     * options; when it is null, all size-dependent scaling and the date image are skipped. The
     * height threshold (default 145) and width cap (default 200) are read from preferences.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        SharedPreferences spWidget = PreferenceManager.getDefaultSharedPreferences(context);
        int MIN_HEIGHT_THRESHOLD = spWidget.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = spWidget.getInt("widget_max_width_for_scaling", 200);
        // The licence flag is a boolean stored under the class name; if it is false or missing,
        // the unlicensed layout with a recovery tap is shown and nothing else is drawn.
        boolean isUnlicensed = !spWidget.getBoolean("StyleNoteWidgetR", false);
        long currentDateInMillis = System.currentTimeMillis();

        if (isUnlicensed) {
            RemoteViews unlicensed = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            unlicensed.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, i, unlicensed);
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.style_note_widget_r);

        // When a blurred wallpaper bitmap exists, a non-zero dark/light colour is painted over a
        // mutable copy, because a Canvas needs a mutable bitmap. SRC_ATOP colours only pixels that
        // already have alpha, so transparent areas stay transparent.
        Bitmap bitmap = WallpaperBlurHelper.loadBlurBitmap(context, i);
        if (bitmap != null) {
            BlurConfig conf = BlurConfig.load(context);
            int dlC = conf.getDarkLightColor();
            if (dlC != 0) {
                Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(mutable);
                Paint paint = WidgetHelpers.createColorPaint(dlC);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
                bitmap = mutable;
            }
            remoteViews.setImageViewBitmap(R.id.background_image, bitmap);
            int blurColor = conf.getTintColor();
            // A tint of 0 is treated as no tint, and no colour filter is set.
            if (blurColor != 0) {
                remoteViews.setInt(R.id.background_image, "setColorFilter", blurColor);
            }
        }

        // Shows the note views and hides the hint, the reverse of applyHintOnlyVisibility.
        remoteViews.setViewVisibility(R.id.note_hint_text, View.GONE);
        remoteViews.setViewVisibility(R.id.noteText, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_header, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.month_title, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.top_yellow_header, View.VISIBLE);
        // loadNotes may write repaired data back before the index is read.
        ArrayList notes = loadNotes(i, context);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int n = sharedPreferences.getInt(getIndexKey(i), DEFAULT_INDEX);
        // Placeholder shown for an empty list; in that case the date shown is the current time.
        String noteText = "What's on your mind?";
        if (!notes.isEmpty()) {
            // An out-of-range index is reset both in preferences and locally before it is used.
            if (n < 0 || n >= notes.size()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(getIndexKey(i), DEFAULT_INDEX).apply();
                n = DEFAULT_INDEX;
            }
            NoteItem noteItem = (NoteItem) notes.get(n);
            noteText = noteItem.text;
            long fetchedTimestamp = noteItem.timestamp;

            // A non-positive note timestamp leaves the date at the current time.
            if (fetchedTimestamp > 0) {
                currentDateInMillis = fetchedTimestamp;
            }
        }

        remoteViews.setTextViewText(R.id.noteText, noteText);
        // Same proxy-to-configure chain as getEditPendingIntent, attached to the whole widget
        // layout instead of the hint view.
        Intent intent = new Intent(context, NoteEditActivity2.class);
        intent.putExtra("appWidgetId", i);
        intent.setData(Uri.parse("stylenote://edit/" + i));
        Intent proxyIntent = WidgetHelpers.createIntentWithFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, context, WidgetConfigureActivity.class);
        proxyIntent.putExtra("appWidgetId", i);
        proxyIntent.putExtra("reconfigure", true);
        proxyIntent.putExtra("single_tap_action", intent);
        proxyIntent.putExtra("action_label", "Edit Note");
        proxyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.noteWidgetLayout, WidgetTapIntents.getActivity(context, i, proxyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // Arrows are wired only when there is something to cycle. Request codes i*10+1 and i*10+2
        // keep prev and next distinct per widget; for id 7 they are 71 and 72, and the data URIs
        // differ as well.
        if (notes.size() > 1) {
            remoteViews.setViewVisibility(R.id.prev_month_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.next_month_button, View.VISIBLE);
            Intent previousIntent = WidgetHelper.createActionIntent(context, StyleNoteWidgetR.class, "com.renroza.glass.widgets.action.PREV_NOTE", "appWidgetId", i);
            previousIntent.setData(Uri.parse("stylenote://prev/" + i));
            PendingIntent broadcast = PendingIntent.getBroadcast(context, (i * 10) + 1, previousIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // WidgetHelper.setClickIntent attaches the prev broadcast to prev_button_bg; the
            // Intent it returns is then turned into the next-note broadcast.
            Intent nextIntent = WidgetHelper.setClickIntent(remoteViews, R.id.prev_button_bg, broadcast, context, StyleNoteWidgetR.class);
            nextIntent.setAction("com.renroza.glass.widgets.action.NEXT_NOTE");
            nextIntent.putExtra("appWidgetId", i);
            nextIntent.setData(Uri.parse("stylenote://next/" + i));
            remoteViews.setOnClickPendingIntent(R.id.next_button_bg, PendingIntent.getBroadcast(context, (i * 10) + 2, nextIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // INVISIBLE, unlike GONE, keeps the arrows' space, so the layout does not shift when
            // the note count changes.
            remoteViews.setViewVisibility(R.id.prev_month_button, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.next_month_button, View.INVISIBLE);
        }
        // A positive responsive height sets the layout height in dp; otherwise the layout height
        // falls back to MATCH_PARENT.
        int dp = ResponsiveHeights.heightDp(context, i, StyleNoteWidgetR.class.getName());
        if (dp > 0) {
            // Otherwise -1 in pixel units is the MATCH_PARENT value.
            remoteViews.setViewLayoutHeight(R.id.noteWidgetLayout, (float) dp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            remoteViews.setViewLayoutHeight(R.id.noteWidgetLayout, -1.0f, TypedValue.COMPLEX_UNIT_PX);
        }
        if (bundle != null) {
            int i5 = bundle.getInt("appWidgetMinWidth");
            int i6 = bundle.getInt("appWidgetMinHeight");
            // Base size: when the min height is below the threshold, the width capped at 200 is
            // used; otherwise the smaller of width and height. With width 300 and height 120, min
            // = 200; with width 250 and height 180, min = 180.
            int min = i6 < MIN_HEIGHT_THRESHOLD ? Math.min(i5, MAX_WIDTH_FOR_SCALING) : Math.min(i5, i6);
            // min2 is further capped by the responsive height, and min3 is the resulting shrink
            // ratio, at most 1. Example: min 200 with dp 150 gives min2 150 and min3 0.75. min3 is
            // used only to decide the date-bitmap trimming below.
            int min2 = dp > 0 ? Math.min(min, dp) : min;
            float min3 = min > 0 ? Math.min(1.0f, ((float) min2) / ((float) min)) : 1.0f;
            float f = (float) min2;
            // Every size below is a fixed fraction of f. With f = 180, the header bar is 36 × 2.88
            // dp and the note's top margin is 52.2 dp.
            float f2 = 0.2f * f;
            remoteViews.setViewLayoutWidth(R.id.top_yellow_header, f2, TypedValue.COMPLEX_UNIT_DIP);
            float f3 = 0.016f * f;
            remoteViews.setViewLayoutHeight(R.id.top_yellow_header, f3, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.noteText, RemoteViews.MARGIN_TOP, 0.29f * f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.noteText, RemoteViews.MARGIN_START, 0.11f * f, TypedValue.COMPLEX_UNIT_DIP);
            // The 7% value is both the note's end margin and the square size of each arrow icon.
            float f4 = f * 0.07f;
            remoteViews.setViewLayoutMargin(R.id.noteText, RemoteViews.MARGIN_END, f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.noteText, RemoteViews.MARGIN_BOTTOM, 0.22f * f, TypedValue.COMPLEX_UNIT_DIP);
            float f5 = f * 0.12f;
            remoteViews.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_TOP, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.prev_month_button, RemoteViews.MARGIN_END, 0.27f * f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_TOP, f5, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.next_month_button, RemoteViews.MARGIN_END, f * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.prev_month_button, f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.prev_month_button, f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.next_month_button, f4, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.next_month_button, f4, TypedValue.COMPLEX_UNIT_DIP);
            // The arrow backgrounds are squares sized by f2 (20% of f), offset by 5% from the top
            // and end.
            float f6 = f * 0.05f;
            remoteViews.setViewLayoutMargin(R.id.next_button_bg, RemoteViews.MARGIN_TOP, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.next_button_bg, RemoteViews.MARGIN_END, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.prev_button_bg, RemoteViews.MARGIN_TOP, f6, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.prev_button_bg, RemoteViews.MARGIN_END, f * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.prev_button_bg, f2, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.prev_button_bg, f2, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.next_button_bg, f2, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.next_button_bg, f2, TypedValue.COMPLEX_UNIT_DIP);
            // The date is formatted as "dd MMM yyyy" in the default locale, upper-cased, and
            // rendered to a bitmap with text size 8.6% of f.
            Bitmap createTextBitmap = TextBitmapCreator.createTextBitmap(context, new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(currentDateInMillis)).toUpperCase(), f * 0.086f, 64, 18, false);
            // Trimming happens only when the layout is shrunk (0 < min3 < 1) and the bitmap is at
            // least 3 rows high, so cropping both edges can leave content.
            if (!(createTextBitmap == null || min3 >= 1.0f || min3 <= 0.0f)) {
                int NotesBitmapWidth = createTextBitmap.getWidth();
                int NotesBitmapHeight = createTextBitmap.getHeight();
                if (NotesBitmapWidth > 0 && NotesBitmapHeight > 2) {
                    int width23 = createTextBitmap.getWidth();
                    int Height23 = createTextBitmap.getHeight();
                    // Smaller of the fully transparent row counts at the top and at the bottom of the date bitmap
                    int trimRows;
                    // A bitmap without alpha has no transparent rows to count, so no trimming is
                    // done.
                    if (width23 <= 0 || Height23 <= 0 || !createTextBitmap.hasAlpha()) {
                        trimRows = 0;
                    } else {
                        try {
                            // A one-row pixel buffer, reused by both scans.
                            int[] width26 = new int[width23];
                            int top = 0;
                            // Counts the leading rows in which every pixel has alpha 0, taking
                            // alpha from the top byte via >>> 24.
                            while (top < Height23) {
                                createTextBitmap.getPixels(width26, 0, width23, 0, top, width23, 1);
                                int index = 0;
                                boolean transparent = true;
                                while (true) {
                                    if (index >= width23) {
                                        break;
                                    }
                                    if ((width26[index] >>> 24) != 0) {
                                        transparent = false;
                                        break;
                                    }
                                    index += 1;
                                }
                                if (!transparent) {
                                    break;
                                }
                                top += 1;
                            }
                            // If every row is transparent, top equals the height and nothing is
                            // trimmed.
                            if (top < Height23) {
                                int bottom = 0;
                                // The bottom scan stops before the first opaque row found from the
                                // top, so top + bottom never exceeds height − 1.
                                while (bottom < Height23 - top - 1) {
                                    createTextBitmap.getPixels(width26, 0, width23, 0, (Height23 - 1) - bottom, width23, 1);
                                    int index = 0;
                                    boolean transparent = true;
                                    while (true) {
                                        if (index >= width23) {
                                            break;
                                        }
                                        if ((width26[index] >>> 24) != 0) {
                                            transparent = false;
                                            break;
                                        }
                                        index += 1;
                                    }
                                    if (!transparent) {
                                        break;
                                    }
                                    bottom += 1;
                                }
                                // The smaller margin is used so the same number of rows can be cut
                                // from both edges, keeping the text vertically centred.
                                trimRows = Math.min(top, bottom);
                            } else {
                                trimRows = 0;
                            }
                        } catch (Exception unused) {
                            trimRows = 0;
                        }
                    }
                    if (trimRows > 0) {
                        // The crop amount comes from WidgetHelper.roundScaledDifference applied to
                        // the scale and trimRows; only a positive result crops.
                        int trim = WidgetHelper.roundScaledDifference(1.0f, min3, trimRows);
                        if (trim > 0) {
                            // Rows left after cutting trim rows from the top and the bottom: a
                            // 40-row bitmap with trim 6 keeps 28 rows starting at row 6, and at
                            // least one row must remain.
                            int i15 = NotesBitmapHeight - (trim * 2);
                            if (i15 >= 1) {
                                try {
                                    // The subset keeps the source density so it renders at the
                                    // same scale; if creation fails, the untrimmed bitmap is kept.
                                    Bitmap createBitmap23 = Bitmap.createBitmap(createTextBitmap, 0, trim, NotesBitmapWidth, i15);
                                    createBitmap23.setDensity(createTextBitmap.getDensity());
                                    createTextBitmap = createBitmap23;
                                } catch (Exception unused) {
                                }
                            }
                        }
                    }
                }
            }
            // The date image and its margins are set only in the bundle branch.
            remoteViews.setImageViewBitmap(R.id.month_title, createTextBitmap);
            remoteViews.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_START, 0.06f * f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.month_title, RemoteViews.MARGIN_BOTTOM, f * 0.01f, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The tint returned for the date image is applied to both arrows and the header bar, so
        // they share one colour.
        int checkerR23 = WidgetHelper.setTintColorOnView(context, remoteViews, R.id.month_title, "setColorFilter");
        remoteViews.setInt(R.id.prev_month_button, "setColorFilter", checkerR23);
        remoteViews.setInt(R.id.next_month_button, "setColorFilter", checkerR23);
        remoteViews.setInt(R.id.top_yellow_header, "setColorFilter", checkerR23);
        int color = context.getResources().getColor(R.color.white);

        // Each text colour channel passes white's channel, the weight 1 − tintAlpha/255 and the
        // alpha-weighted tint channel to WidgetUtils.blendChannel. The result keeps white's alpha.
        // For tint alpha 128, the weight is about 0.498 and the tint factor about 0.502.
        float f9 = ((float) Color.alpha(checkerR23)) / 255.0f;
        float f10 = f9 * ((float) Color.red(checkerR23));
        float f11 = 1.0f - f9;
        int c = WidgetUtils.blendChannel((float) Color.red(color), f11, f10);
        float f12 = ((float) Color.green(checkerR23)) * f9;
        int c2 = WidgetUtils.blendChannel((float) Color.green(color), f11, f12);
        float f13 = f9 * ((float) Color.blue(checkerR23));
        int argb = Color.argb(Color.alpha(color), c, c2, WidgetUtils.blendChannel((float) Color.blue(color), f11, f13));
        remoteViews.setTextColor(R.id.widget_header, argb);
        remoteViews.setTextColor(R.id.noteText, argb);
        // The header and note text share the blended colour; this pushes the finished views for
        // widget i.
        WidgetCaptureUpdates.update(appWidgetManager, i, remoteViews);
    }
}
