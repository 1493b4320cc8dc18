/*
 * Supplies the day cells of an app widget's month grid through the RemoteViewsFactory callbacks.
 * onCreate, and each onDataSetChanged, reads this widget's stored month offset and the tint from
 * BlurConfig, then buildMonthGrid fills the parallel lists dayCells and dayFlags under lock and
 * sets rowCount and cellCount. getCount reports cellCount, and getViewAt turns one position into a
 * RemoteViews cell: either a day number sized by applySquareSizing and coloured by styleDayText,
 * or a blank cell from clearDayView. onDestroy empties the lists and resets dataLoaded, so a later
 * onCreate loads everything again.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CalendarWidgetFactory2 implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Used for colour resources, the package name of every RemoteViews, AppWidgetManager and
     * BlurConfig.
     */
    public final Context context;
    /**
     * Held while the grid lists and counts are rebuilt, counted and read, so a render never sees a
     * half-built grid.
     */
    public final Object lock = new Object();
    /**
     * One entry per grid position: null for padding cells before and after the month, otherwise a
     * Date on that day that still carries the current time of day, which styleDayText strips
     * before comparing.
     */
    public final ArrayList<Date> dayCells;
    /**
     * Parallel to dayCells and filled in the same loop, true exactly where dayCells holds a date.
     */
    public final ArrayList<Boolean> dayFlags;
    /**
     * Today shifted by monthOffset months; replaced with a fresh instance on every build.
     */
    public Calendar monthCalendar;
    /**
     * Months away from the current month; 0 is the only value for which styleDayText looks for
     * today.
     */
    public int monthOffset;
    /**
     * Base text size in dp, 6.5% of the widget's base dimension; stays 0 until a positive size is
     * read, and applySquareSizing uses 85% of it.
     */
    public float textSize = 0f;
    /**
     * Set once data is loaded so a repeated onCreate skips the rebuild; onDestroy clears it.
     */
    public volatile boolean dataLoaded = false;
    /**
     * Defaults of 5 rows and 35 cells hold until the first build; after that cellCount is always
     * rowCount times 7.
     */
    public int rowCount = 5;
    public int cellCount = 35;
    /**
     * Size options of this widget; an empty Bundle when the id is invalid, so sizing reads zeros
     * and does nothing.
     */
    public Bundle widgetOptions;
    /**
     * 0 means no tint, and every colour blend is skipped.
     */
    public int tintColor = 0;
    /**
     * Compared against 60 to decide whether today's text is darkened further.
     */
    public int tintAlpha = 0;
    /**
     * Default shared preferences holding the month offset and the week-start setting.
     */
    public final SharedPreferences prefs;
    public final int widgetId;

    /**
     * widgetId and prefs are assigned before the offset is read and the size is computed, because
     * both steps use them.
     */
    public CalendarWidgetFactory2(Context context, int widgetId) {
        this.context = context;
        this.monthCalendar = Calendar.getInstance();
        this.dayCells = new ArrayList<>();
        this.dayFlags = new ArrayList<>();
        new Handler(Looper.getMainLooper());
        this.widgetId = widgetId;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.monthOffset = WidgetHelpers.getIndexedInt("current_month_offset_", widgetId, this.prefs, 0);
        // Sets widgetOptions and textSize before the host can ask for any view.
        this.updateSizeFromOptions();
    }

    // Composites the tint over the base colour channel by channel, keeping the base alpha.
    public static int blendColor(int baseColor, int tintColor) {
        // Tint alpha as a 0 to 1 weight; a fully opaque tint gives 1, so inverseAlpha is 0 and the
        // base channel gets no weight.
        float tintAlpha = (float)Color.alpha(tintColor) / 255.0F;
        float tintRed = (float)Color.red(tintColor) * tintAlpha;
        float baseRed = (float)Color.red(baseColor);
        float inverseAlpha = 1.0F - tintAlpha;
        // Each channel goes to WidgetUtils.mixChannel with the base value, its weight and the tint
        // value already scaled by the tint alpha.
        int red = WidgetUtils.mixChannel(baseRed, inverseAlpha, tintRed);
        float tintGreen = (float)Color.green(tintColor) * tintAlpha;
        int green = WidgetUtils.mixChannel((float)Color.green(baseColor), inverseAlpha, tintGreen);
        float tintBlue = (float)Color.blue(tintColor) * tintAlpha;
        int blue = WidgetUtils.mixChannel((float)Color.blue(baseColor), inverseAlpha, tintBlue);
        // The base alpha is kept, so a translucent text colour stays translucent after blending.
        return Color.argb(Color.alpha(baseColor), red, green, blue);
    }

    /**
     * Colours one day cell in one of three ways: today, shown only in the current month, gets the
     * tinted highlight and black-based text and returns early; earlier days get white-based text;
     * today and later days get white65-based text, with the highlight hidden and the container
     * background cleared.
     */
    public void styleDayText(RemoteViews views, Date date) {
        Calendar today = Calendar.getInstance();
        boolean hasTintColor = this.tintColor != 0;
        // Other offsets show a different month, so today cannot appear and the comparison is
        // skipped.
        if (this.monthOffset == 0) {
            Date todayDate = today.getTime();
            Calendar cellCal = Calendar.getInstance();
            Calendar todayCal = Calendar.getInstance();
            cellCal.setTime(date);
            todayCal.setTime(todayDate);
            // Only YEAR, MONTH and DAY_OF_MONTH are compared, so the time of day is ignored.
            boolean isToday = cellCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) && cellCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH) && cellCal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH);
            if (isToday) {
                views.setViewVisibility(R.id.day_highlight, View.VISIBLE);
                // The highlight image is recoloured with the raw tint, including its alpha.
                views.setInt(R.id.day_highlight, "setColorFilter", this.tintColor);
                int textColor = this.context.getColor(R.color.black);
                if (hasTintColor) {
                    textColor = blendColor(textColor, this.tintColor);
                    if (this.tintAlpha > 60) {
                        // Darken the text so it stays readable on a strong highlight
                        int a = Color.alpha(textColor);
                        // Red and green are scaled here to 40%, so 200 becomes 80; blue, the same
                        // factor and the alpha go to WidgetUtils.blendWithAlpha with them.
                        int r = Math.round((float)Color.red(textColor) * 0.4F);
                        int g = Math.round((float)Color.green(textColor) * 0.4F);
                        textColor = WidgetUtils.blendWithAlpha(Color.blue(textColor), 0.4F, a, r, g);
                    }
                }

                views.setTextColor(R.id.day_text, textColor);
                return;
            }
        }

        views.setViewVisibility(R.id.day_highlight, View.GONE);
        Calendar todayMidnight = Calendar.getInstance();
        // With the time fields of both sides zeroed
        // the comparison is by date only, so today never counts as past.
        todayMidnight.set(Calendar.HOUR_OF_DAY, 0);
        todayMidnight.set(Calendar.MINUTE, 0);
        todayMidnight.set(Calendar.SECOND, 0);
        todayMidnight.set(Calendar.MILLISECOND, 0);
        Calendar dateMidnight = Calendar.getInstance();
        dateMidnight.setTime(date);
        dateMidnight.set(Calendar.HOUR_OF_DAY, 0);
        dateMidnight.set(Calendar.MINUTE, 0);
        dateMidnight.set(Calendar.SECOND, 0);
        dateMidnight.set(Calendar.MILLISECOND, 0);
        // Strictly earlier dates only; a cell for today in another offset falls through to the
        // later-day colour.
        boolean isInPast = dateMidnight.before(todayMidnight);
        if (isInPast) {
            int pastTextColor = this.context.getColor(R.color.white);
            if (hasTintColor) {
                pastTextColor = blendColor(pastTextColor, this.tintColor);
            }

            views.setTextColor(R.id.day_text, pastTextColor);
        } else {
            int futureTextColor = this.context.getColor(R.color.white65);
            if (hasTintColor) {
                futureTextColor = blendColor(futureTextColor, this.tintColor);
            }

            views.setTextColor(R.id.day_text, futureTextColor);
        }

        // Resource id 0 removes any background from the container.
        views.setInt(R.id.day_container, "setBackgroundResource", 0);
    }

    /**
     * Blanks a cell but still sizes it, so padding cells take the same square footprint as day
     * cells and the rows stay aligned.
     */
    public void clearDayView(RemoteViews view) {
        view.setTextViewText(R.id.day_text, "");
        view.setInt(R.id.day_container, "setBackgroundResource", 0);
        view.setTextColor(R.id.day_text, this.context.getColor(android.R.color.transparent));
        view.setViewVisibility(R.id.day_highlight, View.GONE);
        this.applySquareSizing(view);
    }

    /**
     * Sizes the cell square from the widget's base dimension by subtracting the fixed-ratio header
     * parts and dividing what is left among the rows. For a base of 300 with 5 rows: non-day
     * height 130.5, top margin 3, row margins 3.6, leaving 162.9, so rows allow 32.58 while the
     * width allows 240 / 6.5 = 36.92; the cell is 32.58 dp and the text area 29.32 dp.
     */
    public void applySquareSizing(RemoteViews views) {
        if (this.widgetOptions != null) {
            int minWidth = this.widgetOptions.getInt("appWidgetMinWidth", 0);
            int minHeight = this.widgetOptions.getInt("appWidgetMinHeight", 0);
            // Short widgets under 120 dp high use the width capped at 200; otherwise the smaller
            // side is used, matching updateSizeFromOptions.
            int baseDimension = minHeight < 120 ? Math.min(minWidth, 200) : Math.min(minWidth, minHeight);
            // A zero base, as from an empty options Bundle, leaves the layout sizes untouched.
            if (baseDimension > 0) {
                float dimension = (float)baseDimension;
                float padding = dimension * 0.02F;
                float welcomeMargin = dimension * 0.065F;
                float welcomeHeight = dimension * 0.09F;
                float headerMargin = dimension * 0.015F;
                float headerHeight = dimension * 0.22F;
                float weekdayBottomMargin = dimension * 0.025F;
                // Six-row months drop the top margin to win back height; with base 300 and 6 rows
                // the available height is 165, giving 27.5 per row.
                float calendarTopMargin = this.rowCount == 6 ? 0.0F : dimension * 0.01F;
                float totalRowMargin = dimension * 0.003F * (float)(this.rowCount - 1);
                // Height left for the day rows after the header, weekday row and margins
                float nonDayHeight = weekdayBottomMargin + welcomeHeight + headerHeight + (headerMargin + welcomeMargin) + padding;
                float availableHeight = dimension - nonDayHeight - calendarTopMargin - totalRowMargin;
                float maxWidth = dimension * 0.8F;
                float maxRowHeight = availableHeight / (float)this.rowCount;
                float cellSize = Math.min(maxWidth / 6.5F, maxRowHeight);
                views.setViewLayoutWidth(R.id.day_container, cellSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.day_container, cellSize, TypedValue.COMPLEX_UNIT_DIP);
                float textSizeRatio = 0.05F;
                // Leaves a 5% inset on each side, so the text area is 90% of the cell.
                float textDimension = cellSize - cellSize * textSizeRatio * 2.0F;
                views.setViewLayoutWidth(R.id.day_text, textDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.day_text, textDimension, TypedValue.COMPLEX_UNIT_DIP);
                // With a base of 300, textSize is 19.5 and the day text is set to 16.575 dp.
                float finalTextSize = this.textSize * 0.85F;
                views.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_DIP, finalTextSize);
                WidgetHelper.logDebug(new StringBuilder("SQUARE SIZING: CellSize=").append(cellSize).append(", TextArea=").append(textDimension).append(", Rows="), this.rowCount, "CalendarFactory");
            }
        }
    }

    /**
     * Reads the widget's current options and derives textSize with the same base-dimension rule as
     * applySquareSizing; for a width of 250 and a height of 100 the base is min(250, 200) = 200,
     * so textSize becomes 13.
     */
    public void updateSizeFromOptions() {
        if (this.widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
            this.widgetOptions = appWidgetManager.getAppWidgetOptions(this.widgetId);
            if (this.widgetOptions != null) {
                int minWidth = this.widgetOptions.getInt("appWidgetMinWidth", 0);
                int minHeight = this.widgetOptions.getInt("appWidgetMinHeight", 0);
                int baseDimension = minHeight < 120 ? Math.min(minWidth, 200) : Math.min(minWidth, minHeight);
                if (baseDimension > 0) {
                    float scaledTextSize = (float)baseDimension * 0.065F;
                    this.textSize = scaledTextSize;
                }
            }

        } else {
            // An invalid id gets an empty Bundle, so later sizing reads zeros and skips, and
            // textSize keeps its earlier value.
            this.widgetOptions = new Bundle();
        }
    }

    /**
     * Rebuilds the grid for the month at monthOffset: leading empty cells up to the first weekday
     * column, one cell per day, then trailing empty cells to fill whole weeks of 7.
     */
    public void buildMonthGrid() {
        synchronized(this.lock) {
            // Both lists are cleared together so their positions stay paired.
            this.dayCells.clear();
            this.dayFlags.clear();
            // A fresh instance means the offset is always counted from today and never piles up
            // across builds.
            this.monthCalendar = Calendar.getInstance();
            // Adding a negative or large month offset rolls the year as needed.
            this.monthCalendar.add(Calendar.MONTH, this.monthOffset);
            Calendar monthStart = (Calendar)this.monthCalendar.clone();
            int currentMonth = monthStart.get(Calendar.MONTH);
            int currentYear = monthStart.get(Calendar.YEAR);
            // Moves to day 1 before the weekday is read, so the weekday is that of the month's
            // first day.
            monthStart.set(Calendar.DAY_OF_MONTH, 1);
            SharedPreferences p = this.prefs;
            boolean weekStartMonday = p.getBoolean("calendar_week_start_monday", false);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, read after moving to
            // day 1.
            int dow = monthStart.get(Calendar.DAY_OF_WEEK);
            // Grid column of the first day of the month
            int firstDayOfWeek = weekStartMonday ? (dow + 5) % 7 : (dow - 1 < 0 ? dow + 6 : dow - 1);
            // For Sunday-start weeks, Sunday (1) maps to column 0 and Saturday (7) to column 6;
            // for Monday-start, Monday (2) maps to 0 and Sunday (1) to (1 + 5) % 7 = 6.
            int daysInMonth = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
            // One past the grid index of the month's last day.
            int totalCells = firstDayOfWeek + daysInMonth;
            // A 31-day month starting in column 5 needs 36 cells and so 6 rows (42 items); a
            // 28-day month starting in column 0 needs exactly 28 and gets 5 rows, leaving the last
            // week empty.
            this.rowCount = totalCells > 35 ? 6 : 5;
            this.cellCount = this.rowCount * 7;
            Log.d("CalendarFactory", "CALCULATION: Month=" + (currentMonth + 1) + ", Year=" + currentYear + ", FirstDay=" + firstDayOfWeek + ", DaysInMonth=" + daysInMonth + ", CellsNeeded=" + totalCells + ", RequiredRows=" + this.rowCount + ", TotalItems=" + this.cellCount);

            for(int i = 0; i < cellCount; ++i) {
                if (i < firstDayOfWeek) {
                    this.dayCells.add(null);
                    this.dayFlags.add(false);
                    Log.d("CalendarFactory", "Position " + i + ": Empty (before month)");
                } else if (i < totalCells) {
                    // With the first day in column 3, index 3 gives day 1 and index 33 gives day
                    // 31.
                    int dayOfMonth = i - firstDayOfWeek + 1;
                    // The same Calendar is reused, but getTime returns a new Date on each call, so
                    // the stored entries stay distinct.
                    monthStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    this.dayCells.add(monthStart.getTime());
                    this.dayFlags.add(true);
                    Log.d("CalendarFactory", "Position " + i + ": Day " + dayOfMonth);
                } else {
                    this.dayCells.add(null);
                    this.dayFlags.add(false);
                    Log.d("CalendarFactory", "Position " + i + ": Empty (after month)");
                }
            }

            Log.d("CalendarFactory", "COMPLETE GRID: " + cellCount + " items (" + rowCount + " rows) generated for widget ID: " + this.widgetId);
        }
    }

    @Override
    public int getCount() {
        // Taken under the lock so the count matches a finished build.
        synchronized(this.lock) {
            Log.d("CalendarFactory", "getCount returning: " + cellCount + " items");
            return cellCount;
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, which hasStableIds reports as stable.
        return (long)position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // A blank but fully sized cell is shown while real cells load.
        RemoteViews loadingView = new RemoteViews(this.context.getPackageName(), R.layout.calendar_day_item_you);
        this.clearDayView(loadingView);
        return loadingView;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Log.d("CalendarFactory", StringFormatter.buildRangeMessage(position, "getViewAt position: ", " of ").append(dayCells.size()).toString());
        // After onDestroy the lists are empty while cellCount keeps its value, so positions can
        // fall outside them; those get a blank cell instead of an exception.
        if (position >= 0 && position < this.dayCells.size()) {
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.calendar_day_item_you);
            synchronized(this.lock) {
                Date date = this.dayCells.get(position);
                boolean isDay = this.dayFlags.get(position);
                // Hidden first; styleDayText shows it again only for today.
                views.setViewVisibility(R.id.day_highlight, View.GONE);
                if (date != null && isDay) {
                    // Pattern "d" gives the day number without a leading zero, such as 5 rather
                    // than 05.
                    SimpleDateFormat fmt = new SimpleDateFormat("d", Locale.getDefault());
                    String dayText = fmt.format(date);
                    views.setTextViewText(R.id.day_text, dayText);
                    // Sizing runs before styling; styleDayText only changes colours, visibility
                    // and the background.
                    this.applySquareSizing(views);
                    this.styleDayText(views, date);
                    // Tapping a day opens the default calendar app: the host ignores pending
                    // intents on collection items, so the cell's empty fill-in sends the
                    // APP_CALENDAR template that the widget sets on the grid.
                    views.setOnClickFillInIntent(R.id.day_container, new Intent());
                    Log.d("CalendarFactory", "Showing date: " + dayText + " at position " + position);
                } else {
                    this.clearDayView(views);
                    Log.d("CalendarFactory", "Empty cell at position " + position);
                }

                return views;
            }
        } else {
            Log.w("CalendarFactory", "Invalid position: " + position);
            RemoteViews errorView = new RemoteViews(this.context.getPackageName(), R.layout.calendar_day_item_you);
            this.clearDayView(errorView);
            return errorView;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Every position, blank or not, inflates the same layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        synchronized(this.lock) {
            // The dataLoaded guard makes repeated calls cheap; buildMonthGrid takes the same lock
            // again, which Java allows for the holding thread.
            if (!this.dataLoaded) {
                // The offset is read from prefs again here, so a value stored after construction
                // is used for the first grid.
                this.monthOffset = this.prefs.getInt("current_month_offset_" + this.widgetId, 0);
                // The tint is loaded before any cell is rendered, because styleDayText reads
                // tintColor and tintAlpha.
                BlurConfig config = BlurConfig.load(this.context);
                this.tintColor = config.getIconTintColor();
                this.tintAlpha = config.iconTintAlpha;
                this.buildMonthGrid();
                this.dataLoaded = true;
                Log.d("CalendarFactory", "onCreate completed for widget ID: " + this.widgetId + " with offset: " + this.monthOffset);
            }

        }
    }

    @Override
    public void onDataSetChanged() {
        WidgetHelper.logDebug(new StringBuilder("onDataSetChanged called for widget ID: "), this.widgetId, "CalendarFactory");
        synchronized(this.lock) {
            // Each refresh reloads the stored offset, so a changed month shows on the next data
            // update.
            this.monthOffset = this.prefs.getInt("current_month_offset_" + this.widgetId, 0);
            Log.d("CalendarFactory", "Updated month offset from SharedPreferences: " + this.monthOffset);
            BlurConfig config = BlurConfig.load(this.context);
            this.tintColor = config.getIconTintColor();
            this.tintAlpha = config.iconTintAlpha;
            // Sizes are refreshed before the grid is rebuilt, so a resized widget gets a new
            // textSize for the cells rendered after this.
            this.updateSizeFromOptions();
            this.buildMonthGrid();
            this.dataLoaded = true;
        }
    }

    @Override
    public void onDestroy() {
        synchronized(this.lock) {
            // The counts are left as they are; getViewAt blanks any position past the emptied
            // lists.
            this.dayCells.clear();
            this.dayFlags.clear();
            this.dataLoaded = false;
            Log.d("CalendarFactory", "onDestroy completed for widget ID: " + this.widgetId);
        }
    }
}
