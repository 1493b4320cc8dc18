/*
 * Supplies rows for a home-screen list widget showing calendar event instances for one month,
 * shifted from the current month by the intent's month_offset extra. onDataSetChanged queries the
 * calendar provider's Instances table and keeps titled events that start in the displayed month,
 * skipping same-title repeats on one day. It then sorts them with EventTimeComparator using
 * today's bounds, and getCount and getViewAt render from that list. Each event is held in a
 * TrackInfo: position carries the event id, duration the start millis and playing the all-day
 * flag. Text and indicator colours follow the icon tint loaded from BlurConfig on each refresh.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public final class CalendarWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    /**
     * Raw list of TrackInfo rows, rebuilt on every onDataSetChanged and cast back when read.
     */
    public final ArrayList events = new ArrayList();
    /**
     * Set only after a refresh that got past the permission check ends with no events. It makes
     * getCount report one placeholder row. While calendar permission is missing it stays false, so
     * the widget shows no rows at all.
     */
    public boolean showEmptyState = false;
    /**
     * Months added to the current month. 0 shows the current month from today onward; any other
     * value shows the whole target month.
     */
    public final int monthOffset;
    /**
     * ARGB tint from BlurConfig. 0 means no tint, and the plain resource colours are used.
     */
    public int tintColor = 0;

    public CalendarWidgetFactory(Context context, Intent intent) {
        this.context = context;
        intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        this.monthOffset = intent.getIntExtra("month_offset", 0);
    }

    // Blends each RGB channel of the base colour with the tint, weighted by the tint's alpha.
    public static int applyTint(int base, int tint) {
        // Base alpha passes through unchanged. With tint alpha 255 the base weight is 0 and the
        // tint term is the full tint channel. With tint alpha 0 the base weight is 1 and the tint
        // term is 0.
        float tintAlpha = ((float) Color.alpha(tint)) / 255.0f;
        return Color.argb(Color.alpha(base), WidgetUtils.mixChannel((float) Color.red(base), 1.0f - tintAlpha, ((float) Color.red(tint)) * tintAlpha), WidgetUtils.mixChannel((float) Color.green(base), 1.0f - tintAlpha, ((float) Color.green(tint)) * tintAlpha), WidgetUtils.mixChannel((float) Color.blue(base), 1.0f - tintAlpha, ((float) Color.blue(tint)) * tintAlpha));
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final void onDataSetChanged() {
        // Both are reset first, so an early return on missing permission leaves an empty list and
        // no placeholder.
        this.events.clear();
        this.showEmptyState = false;
        Context context = this.context;
        // Reloaded per refresh, so a changed tint shows up the next time the widget data is
        // refreshed.
        this.tintColor = BlurConfig.load(context).getIconTintColor();
        // 0 is the platform's granted value; any other result skips the query entirely.
        if (PermissionHelper.checkSelfPermission(context, "android.permission.READ_CALENDAR") != 0) {
            return;
        }
        // Month and year being displayed
        Calendar displayed = Calendar.getInstance();
        // Calendar.add rolls the year. For example, offset 1 in December gives January of the next
        // year, which is the month and year the filter below compares against.
        displayed.add(Calendar.MONTH, this.monthOffset);
        int displayedMonth = displayed.get(Calendar.MONTH);
        int displayedYear = displayed.get(Calendar.YEAR);
        // Start of today
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        // First day of the displayed month
        Calendar monthStart = Calendar.getInstance();
        // The offset is applied before the day is set to 1. On 31 January with offset 1, add
        // clamps to the end of February, and day 1 then gives 1 February.
        monthStart.add(Calendar.MONTH, this.monthOffset);
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        monthStart.set(Calendar.HOUR_OF_DAY, 0);
        monthStart.set(Calendar.MINUTE, 0);
        monthStart.set(Calendar.SECOND, 0);
        monthStart.set(Calendar.MILLISECOND, 0);
        // Last millisecond of the displayed month
        Calendar monthEnd = (Calendar) monthStart.clone();
        monthEnd.add(Calendar.MONTH, 1);
        // One month after the month start, minus 1 ms, is the last millisecond of the month: 1
        // March 00:00:00.000 minus 1 ms is the last instant of February.
        monthEnd.add(Calendar.MILLISECOND, -1);
        // For the current month, instances that start before today are excluded by beginning the
        // range at local midnight today.
        long rangeStart = this.monthOffset == 0 ? todayStart.getTimeInMillis() : monthStart.getTimeInMillis();
        long rangeEnd = monthEnd.getTimeInMillis();
        Uri.Builder uriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range begin and end millis as two path segments, in that
        // order.
        ContentUris.appendId(uriBuilder, rangeStart);
        ContentUris.appendId(uriBuilder, rangeEnd);
        Uri instancesUri = uriBuilder.build();
        String[] projection = {"event_id", "title", "begin", "end", "allDay", "displayColor"};
        Cursor cursor = null;
        // Holds keys of the lowercased, trimmed title joined to the local yyyy-MM-dd date of every
        // event already added.
        HashSet seenKeys = new HashSet();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // Sorting by begin ascending means that, among same-day duplicates, the earliest
            // instance is the one kept.
            cursor = this.context.getContentResolver().query(instancesUri, projection, null, null, "begin ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    long begin = cursor.getLong(cursor.getColumnIndexOrThrow("begin"));
                    cursor.getLong(cursor.getColumnIndexOrThrow("end"));
                    boolean allDay = cursor.getInt(cursor.getColumnIndexOrThrow("allDay")) == 1;
                    try {
                        cursor.getInt(cursor.getColumnIndexOrThrow("displayColor"));
                    } catch (Exception unused) {
                        Color.parseColor("#4385ff");
                    }
                    // Rows with a null or blank title are dropped before any date handling.
                    if (title != null && !title.trim().isEmpty()) {
                        if (allDay) {
                            // All-day events are stored in UTC; move them to local midnight of the same date
                            Calendar utcDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            utcDay.setTimeInMillis(begin);
                            Calendar localDay = Calendar.getInstance();
                            // set leaves the millisecond field as read from the current time. That
                            // sub-second part does not change the local date used by the checks
                            // below.
                            localDay.set(utcDay.get(Calendar.YEAR), utcDay.get(Calendar.MONTH), utcDay.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                            begin = localDay.getTimeInMillis();
                        }
                        Calendar eventDay = Calendar.getInstance();
                        eventDay.setTimeInMillis(begin);
                        int eventMonth = eventDay.get(Calendar.MONTH);
                        int eventYear = eventDay.get(Calendar.YEAR);
                        // The provider returns instances that overlap the range, so an event that
                        // began earlier is still returned. This check keeps only events whose
                        // start falls in the displayed month and year.
                        if (eventMonth == displayedMonth && eventYear == displayedYear) {
                            // Skip duplicates with the same title on the same day
                            String dayText = simpleDateFormat.format(new Date(begin));
                            // Case and surrounding spaces are ignored. For example, "Team Sync "
                            // and "team sync" on the same date give the same key, so only the
                            // first is kept.
                            String dedupeKey = title.toLowerCase().trim() + "_" + dayText;
                            if (!seenKeys.contains(dedupeKey)) {
                                seenKeys.add(dedupeKey);
                                // getViewAt reads these fields back under the same mapping: event
                                // id, title, start millis and all-day flag.
                                TrackInfo trackInfo = new TrackInfo();
                                trackInfo.position = eventId;
                                trackInfo.title = title;
                                trackInfo.duration = begin;
                                trackInfo.playing = allDay;
                                this.events.add(trackInfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any query or column failure is logged. The events gathered so far are kept and still
            // sorted below.
            Log.e("CalendarEventsService", "Error: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long todayStartMillis = todayStart.getTimeInMillis();
        Calendar tomorrowStart = (Calendar) todayStart.clone();
        tomorrowStart.add(Calendar.DAY_OF_YEAR, 1);
        long tomorrowStartMillis = tomorrowStart.getTimeInMillis();
        ArrayList arrayList = this.events;
        // The comparator receives local midnight today and local midnight tomorrow as its bounds.
        Collections.sort(arrayList, new EventTimeComparator(todayStartMillis, tomorrowStartMillis));
        // Reached after both a normal and a failed query, so either one can end in the placeholder
        // row.
        if (arrayList.isEmpty()) {
            this.showEmptyState = true;
        }
    }

    @Override
    public final int getCount() {
        ArrayList arrayList = this.events;
        // One placeholder row when the refreshed list is empty and the empty state is on;
        // otherwise one row per event.
        return (arrayList.isEmpty() && this.showEmptyState) ? 1 : arrayList.size();
    }

    @Override
    public final long getItemId(int position) {
        // Each row's id is simply its position in the sorted list.
        return (long) position;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public final RemoteViews getViewAt(int position) {
        Context context = this.context;
        ArrayList arrayList = this.events;
        // The placeholder is shown only at an empty, refreshed state, whatever position is asked
        // for.
        if (arrayList.isEmpty() && this.showEmptyState) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_list_item);
            remoteViews.setTextViewText(R.id.event_time, "No events");
            remoteViews.setTextViewText(R.id.event_title, "Enjoy your day!");
            remoteViews.setViewVisibility(R.id.event_color_indicator, View.VISIBLE);
            remoteViews.setInt(R.id.event_color_indicator, "setColorFilter", this.tintColor);
            // Without a tint, both placeholder texts use plain white; with one, both use the
            // tinted white.
            boolean tinted = this.tintColor != 0;
            int color = context.getColor(R.color.white);
            int tintedColor = applyTint(color, this.tintColor);
            if (!tinted) {
                tintedColor = color;
            }
            remoteViews.setTextColor(R.id.event_title, tintedColor);
            int timeColor = tinted ? tintedColor : color;
            remoteViews.setTextColor(R.id.event_time, timeColor);
            return remoteViews;
        } else if (position < 0 || position >= arrayList.size()) {
            return null;
        } else {
            TrackInfo trackInfo = (TrackInfo) arrayList.get(position);
            RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.event_list_item);
            remoteViews2.setViewVisibility(R.id.event_color_indicator, View.VISIBLE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The 24-hour preference is read for each row, so a change shows on the next render
            // without a data refresh.
            boolean use24Hour = prefs.getBoolean("enable_24_hour_clock", false);
            boolean allDay = trackInfo.playing;
            long startMillis = trackInfo.duration;
            // All-day rows show only day and month. Timed rows add HH:mm, or hh:mm with an AM/PM
            // marker.
            if (allDay) {
                SimpleDateFormat dayFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
                remoteViews2.setTextViewText(R.id.event_time, dayFormat.format(new Date(startMillis)));
            } else {
                SimpleDateFormat timeFormat = use24Hour ? new SimpleDateFormat("d MMM, HH:mm", Locale.getDefault()) : new SimpleDateFormat("d MMM, hh:mm a", Locale.getDefault());
                remoteViews2.setTextViewText(R.id.event_time, timeFormat.format(new Date(startMillis)));
            }
            remoteViews2.setTextViewText(R.id.event_title, trackInfo.title);
            boolean tinted2 = this.tintColor != 0;
            // The time text uses the dimmer white65 and the title full white. Both are tinted when
            // a tint is set.
            int color2 = context.getColor(R.color.white65);
            remoteViews2.setTextColor(R.id.event_time, tinted2 ? applyTint(color2, this.tintColor) : color2);
            int color3 = context.getColor(R.color.white);
            remoteViews2.setTextColor(R.id.event_title, tinted2 ? applyTint(color3, this.tintColor) : color3);
            prefs.getInt("widget_blue_color", Color.parseColor("#4385ff"));
            // The indicator is filtered with the widget tint, not the event's own colour.
            remoteViews2.setInt(R.id.event_color_indicator, "setColorFilter", this.tintColor);
            // The fill-in intent carries the event id and is merged into the collection's
            // pending-intent template when the row is tapped.
            Intent intent = new Intent();
            intent.putExtra("event_id", trackInfo.position);
            remoteViews2.setOnClickFillInIntent(R.id.event_item_container, intent);
            return remoteViews2;
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Placeholder and event rows share one layout, so one view type is enough.
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final void onDestroy() {
        // Drops the cached rows when the host destroys the factory.
        this.events.clear();
    }
}
