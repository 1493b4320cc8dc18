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
    public final ArrayList events = new ArrayList();
    public boolean showEmptyState = false;
    public final int monthOffset;
    public int tintColor = 0;

    public CalendarWidgetFactory(Context context, Intent intent) {
        this.context = context;
        intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        this.monthOffset = intent.getIntExtra("month_offset", 0);
    }

    // Blends each RGB channel of the base colour with the tint, weighted by the tint's alpha.
    public static int applyTint(int i, int i2) {
        float tintAlpha = ((float) Color.alpha(i2)) / 255.0f;
        return Color.argb(Color.alpha(i), WidgetUtils.mixChannel((float) Color.red(i), 1.0f - tintAlpha, ((float) Color.red(i2)) * tintAlpha), WidgetUtils.mixChannel((float) Color.green(i), 1.0f - tintAlpha, ((float) Color.green(i2)) * tintAlpha), WidgetUtils.mixChannel((float) Color.blue(i), 1.0f - tintAlpha, ((float) Color.blue(i2)) * tintAlpha));
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final void onDataSetChanged() {
        this.events.clear();
        this.showEmptyState = false;
        Context context = this.context;
        this.tintColor = BlurConfig.load(context).getIconTintColor();
        if (PermissionHelper.checkSelfPermission(context, "android.permission.READ_CALENDAR") != 0) {
            return;
        }
        // Month and year being displayed
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.MONTH, this.monthOffset);
        int i = instance.get(Calendar.MONTH);
        int i2 = instance.get(Calendar.YEAR);
        // Start of today
        Calendar instance2 = Calendar.getInstance();
        instance2.set(Calendar.HOUR_OF_DAY, 0);
        instance2.set(Calendar.MINUTE, 0);
        instance2.set(Calendar.SECOND, 0);
        instance2.set(Calendar.MILLISECOND, 0);
        // First day of the displayed month
        Calendar instance3 = Calendar.getInstance();
        instance3.add(Calendar.MONTH, this.monthOffset);
        instance3.set(Calendar.DAY_OF_MONTH, 1);
        instance3.set(Calendar.HOUR_OF_DAY, 0);
        instance3.set(Calendar.MINUTE, 0);
        instance3.set(Calendar.SECOND, 0);
        instance3.set(Calendar.MILLISECOND, 0);
        // Last millisecond of the displayed month
        Calendar calendar = (Calendar) instance3.clone();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        long timeInMillis = this.monthOffset == 0 ? instance2.getTimeInMillis() : instance3.getTimeInMillis();
        long timeInMillis2 = calendar.getTimeInMillis();
        Uri.Builder buildUpon = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(buildUpon, timeInMillis);
        ContentUris.appendId(buildUpon, timeInMillis2);
        Uri build = buildUpon.build();
        String[] strArr = {"event_id", "title", "begin", "end", "allDay", "displayColor"};
        Cursor cursor = null;
        HashSet hashSet = new HashSet();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            cursor = this.context.getContentResolver().query(build, strArr, null, null, "begin ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long j = cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));
                    String string = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    long j2 = cursor.getLong(cursor.getColumnIndexOrThrow("begin"));
                    cursor.getLong(cursor.getColumnIndexOrThrow("end"));
                    boolean z = cursor.getInt(cursor.getColumnIndexOrThrow("allDay")) == 1;
                    try {
                        cursor.getInt(cursor.getColumnIndexOrThrow("displayColor"));
                    } catch (Exception unused) {
                        Color.parseColor("#4385ff");
                    }
                    if (string != null && !string.trim().isEmpty()) {
                        if (z) {
                            // All-day events are stored in UTC; move them to local midnight of the same date
                            Calendar instance4 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            instance4.setTimeInMillis(j2);
                            Calendar instance5 = Calendar.getInstance();
                            instance5.set(instance4.get(Calendar.YEAR), instance4.get(Calendar.MONTH), instance4.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                            j2 = instance5.getTimeInMillis();
                        }
                        Calendar instance6 = Calendar.getInstance();
                        instance6.setTimeInMillis(j2);
                        int i3 = instance6.get(Calendar.MONTH);
                        int i4 = instance6.get(Calendar.YEAR);
                        if (i3 == i && i4 == i2) {
                            // Skip duplicates with the same title on the same day
                            String format = simpleDateFormat.format(new Date(j2));
                            String str2 = string.toLowerCase().trim() + "_" + format;
                            if (!hashSet.contains(str2)) {
                                hashSet.add(str2);
                                TrackInfo trackInfo = new TrackInfo();
                                trackInfo.position = j;
                                trackInfo.title = string;
                                trackInfo.duration = j2;
                                trackInfo.playing = z;
                                this.events.add(trackInfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CalendarEventsService", "Error: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long timeInMillis3 = instance2.getTimeInMillis();
        Calendar calendar2 = (Calendar) instance2.clone();
        calendar2.add(Calendar.DAY_OF_YEAR, 1);
        long timeInMillis4 = calendar2.getTimeInMillis();
        ArrayList arrayList = this.events;
        Collections.sort(arrayList, new EventTimeComparator(timeInMillis3, timeInMillis4));
        if (arrayList.isEmpty()) {
            this.showEmptyState = true;
        }
    }

    @Override
    public final int getCount() {
        ArrayList arrayList = this.events;
        return (arrayList.isEmpty() && this.showEmptyState) ? 1 : arrayList.size();
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public final RemoteViews getViewAt(int i) {
        int i3;
        Context context = this.context;
        ArrayList arrayList = this.events;
        if (arrayList.isEmpty() && this.showEmptyState) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.event_list_item);
            remoteViews.setTextViewText(R.id.event_time, "No events");
            remoteViews.setTextViewText(R.id.event_title, "Enjoy your day!");
            remoteViews.setViewVisibility(R.id.event_color_indicator, View.VISIBLE);
            remoteViews.setInt(R.id.event_color_indicator, "setColorFilter", this.tintColor);
            boolean tinted = this.tintColor != 0;
            int color = context.getColor(R.color.white);
            int tintedColor = applyTint(color, this.tintColor);
            if (!tinted) {
                tintedColor = color;
            }
            remoteViews.setTextColor(R.id.event_title, tintedColor);
            int i4 = tinted ? tintedColor : color;
            remoteViews.setTextColor(R.id.event_time, i4);
            return remoteViews;
        } else if (i < 0 || i >= arrayList.size()) {
            return null;
        } else {
            TrackInfo trackInfo = (TrackInfo) arrayList.get(i);
            RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.event_list_item);
            remoteViews2.setViewVisibility(R.id.event_color_indicator, View.VISIBLE);
            SharedPreferences instance = PreferenceManager.getDefaultSharedPreferences(context);
            boolean z = instance.getBoolean("enable_24_hour_clock", false);
            boolean z2 = trackInfo.playing;
            long j = trackInfo.duration;
            if (z2) {
                i3 = R.id.event_time;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
                remoteViews2.setTextViewText(i3, simpleDateFormat.format(new Date(j)));
            } else {
                SimpleDateFormat simpleDateFormat2 = z ? new SimpleDateFormat("d MMM, HH:mm", Locale.getDefault()) : new SimpleDateFormat("d MMM, hh:mm a", Locale.getDefault());
                RemoteViews remoteViews3 = remoteViews2;
                remoteViews3.setTextViewText(R.id.event_time, simpleDateFormat2.format(new Date(j)));
            }
            remoteViews2.setTextViewText(R.id.event_title, trackInfo.title);
            boolean tinted2 = this.tintColor != 0;
            int color2 = context.getColor(R.color.white65);
            remoteViews2.setTextColor(R.id.event_time, tinted2 ? applyTint(color2, this.tintColor) : color2);
            int color3 = context.getColor(R.color.white);
            remoteViews2.setTextColor(R.id.event_title, tinted2 ? applyTint(color3, this.tintColor) : color3);
            instance.getInt("widget_blue_color", Color.parseColor("#4385ff"));
            remoteViews2.setInt(R.id.event_color_indicator, "setColorFilter", this.tintColor);
            Intent intent = new Intent();
            intent.putExtra("event_id", trackInfo.position);
            remoteViews2.setOnClickFillInIntent(R.id.event_item_container, intent);
            return remoteViews2;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final void onDestroy() {
        this.events.clear();
    }
}
