/*
 * Presents a monthly habit calendar tied to one widget instance and keeps that widget's title in
 * sync with what the user types. onCreate pulls the widget id from the intent, closing immediately
 * if it is absent, makes HabitWidget set up a start date, lays out localized weekday labels and
 * draws the calendar. renderCalendar redraws every day cell for the month in calendar from
 * HabitWidget's stored days and start date, then summarises completions against elapsed days of
 * the real current month. saveTitle writes the title to HabitWidgetPrefs and re-renders the
 * widget; onPause invokes it so leaving the screen persists edits.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.HabitWidget;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ActionClickListener;
import unnamed.HabitActivityClickListener;
import unnamed.WidgetUtils;
import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.InsetsHelper;
import unnamed.ThrowingHelpers;

public class HabitActivityNonR extends BaseActivity {

    public TextInputEditText titleInput;
    public TextView          monthText, streakText;
    public GridLayout weekdayHeader, calendarGrid;
    /**
     * The displayed month, always at day 1; renderCalendar uses its year, month, month length and
     * the weekday of its first day.
     */
    public Calendar          calendar;
    /**
     * Remains invalid when no id arrives with the intent, in which case onCreate finishes before
     * setting anything else up.
     */
    public int               widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Looked up once from colorOnSurface and shared by done, today and ordinary cells.
     */
    public int               textColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit);

        InsetsHelper.setOnApplyWindowInsetsListener(findViewById(R.id.habit_scroll_root), new ThrowingHelpers(10));

        Bundle extras = getIntent().getExtras();
        // getExtras can return null, and the invalid fallback then also covers an absent key.
        if (extras != null)
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        // No widget means no preference key to save under, so the screen closes and the return
        // prevents the listeners and grid being built.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // The cancel result carries the widget id and stands unless setResult is called again, so
        // backing out is reported as a cancellation for this widget.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, result);

        // Must happen before renderCalendar, which fetches the start date with getStartDate and
        // reads 0 as no start date.
        HabitWidget.ensureStartDate(widgetId, this);

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this,  22));

        calendar = Calendar.getInstance();
        // Setting day 1 lets renderCalendar read DAY_OF_WEEK as the weekday of the month's first
        // day.
        calendar.set( Calendar.DAY_OF_MONTH,1);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnSurface, tv, true);
        textColor = tv.data;

        titleInput    = findViewById(R.id.et_title);
        monthText     = findViewById(R.id.tv_month);
        streakText    = findViewById(R.id.tv_streak);
        weekdayHeader = findViewById(R.id.weekday_header);
        calendarGrid  = findViewById(R.id.calendar_grid);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new HabitActivityClickListener(this,  2));

        MaterialButton btnPrev = findViewById(R.id.btn_prev_month);
        MaterialButton btnNext = findViewById(R.id.btn_next_month);
        btnPrev.setOnClickListener(new HabitActivityClickListener(this, 0));
        btnNext.setOnClickListener(new HabitActivityClickListener(this, 1));
        findViewById(R.id.btn_save).setOnClickListener(new HabitActivityClickListener(this,  3));

        String currentTitle = WidgetUtils.getPrefString("habit_title_",widgetId,getSharedPreferences("HabitWidgetPrefs", MODE_PRIVATE), "My Habit");
        // Shows the stored title trimmed, or My Habit if it is null or all whitespace.
        titleInput.setText(currentTitle != null && !currentTitle.trim().isEmpty() ? currentTitle.trim() : "My Habit");

        // Weekday header with localized short names respecting the system first day of week
        weekdayHeader.removeAllViews();
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] days = dfs.getShortWeekdays(); // index 1=Sun ... 7=Sat; index 0 = ""
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int col = 0; col < 7; col++) {
            // Example for a Monday-first week (firstDay 2): column 0 maps to 2 (Monday) and column
            // 6 to ((1+6)%7)+1 = 1 (Sunday), matching DAY_OF_WEEK numbering where 1 is Sunday.
            int dayIndex = ((firstDay - 1 + col) % 7) + 1;
            TextView tvDay = new TextView(this);
            tvDay.setText(days[dayIndex]);
            tvDay.setGravity(Gravity.CENTER);
            tvDay.setTextAppearance(R.style.TextAppearance_Material3_LabelSmall);
            TypedValue tvc = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, tvc, true);
            tvDay.setTextColor(tvc.data);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Zero width with weight 1 gives seven equal columns, the same sizing the day cells
            // use so numbers sit under their labels.
            lp.width      = 0;
            lp.height     = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.rowSpec    = GridLayout.spec(0, 1);
            lp.columnSpec = GridLayout.spec(col, 1, 1f);
            tvDay.setLayoutParams(lp);
            weekdayHeader.addView(tvDay);
        }

        renderCalendar();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Every pause stores the current title and refreshes the widget, so an edit survives even
        // without pressing save.
        saveTitle();
    }

    /**
     * An empty or whitespace entry is saved as My Habit; the write uses apply, which returns
     * before the disk write completes, and the widget is then re-rendered with its current
     * options.
     */
    public final void saveTitle() {
        String raw      = titleInput.getText() == null ? "" : titleInput.getText().toString();
        String title    = raw.trim().isEmpty() ? "My Habit" : raw.trim();
        int    widgetId = this.widgetId;
        getSharedPreferences("HabitWidgetPrefs", MODE_PRIVATE)
                .edit().putString("habit_title_" + widgetId, title).apply();
        AppWidgetManager mgr = AppWidgetManager.getInstance(this);
        HabitWidget.renderWidget(this, mgr, widgetId, mgr.getAppWidgetOptions(widgetId));
    }

    public final void renderCalendar() {
        // The grid is emptied first so each call draws exactly one month.
        calendarGrid.removeAllViews();

        int year  = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        // Calendar.MONTH is 0-based like the getMonths array, so it indexes it directly.
        String monthName = dfs.getMonths()[month];
        monthText.setText(String.format(Locale.getDefault(), "%s %d", monthName, year));

        int maxDay   = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDow = calendar.get(Calendar.DAY_OF_WEEK);
        // Number of blanks before the 1st. Example: a Friday 1st (6) with a Sunday week start (1)
        // gives (6-1+7)%7 = 5; a Monday 1st (2) with a Monday start gives 0. The +7 avoids a
        // negative remainder.
        int startOffset = (firstDow - Calendar.getInstance().getFirstDayOfWeek() + 7) % 7;

        LayoutInflater inflater = LayoutInflater.from(this);
        Calendar today         = Calendar.getInstance();
        // The checks below use == and ordered comparisons on these keys, relying on encodeDate
        // producing values that sort chronologically.
        int todayKey        = HabitWidget.encodeDate(
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        int startDateKey = HabitWidget.getStartDate(widgetId, this);

        for (int blank = 0; blank < startOffset; blank++) {
            View spacer = new View(this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width      = 0;
            // Spacers fill only row 0, since blanks precede the 1st; their 1-pixel height leaves
            // the row sized by the day cells.
            lp.height     = 1;
            lp.rowSpec    = GridLayout.spec(0);
            lp.columnSpec = GridLayout.spec(blank, 1, 1f);
            spacer.setLayoutParams(lp);
            calendarGrid.addView(spacer);
        }

        for (int day = 1; day <= maxDay; day++) {
            int key   = HabitWidget.encodeDate(year, month, day);
            // Stored days are strings, hence the String.valueOf on the key.
            boolean done  = HabitWidget.loadHabitDays(widgetId, this).contains(String.valueOf(key));
            boolean isToday = key == todayKey;
            // A day counts as missed only if it is not done, not today, a start date exists, and
            // it lies between the start date inclusive and today exclusive.
            boolean missed = !done && !isToday && startDateKey != 0 && key >= startDateKey && key < todayKey;

            View cell   = inflater.inflate(R.layout.habit_day_cell, calendarGrid, false);
            TextView num = cell.findViewById(R.id.day_number);
            View dot    = cell.findViewById(R.id.day_dot);

            num.setText(String.valueOf(day));

            // Order matters: done beats missed and today, and missed can never be today, so the
            // today style applies only when today is still open.
            if (done) {
                num.setBackgroundResource(R.drawable.habit_day_done_bg);
                num.setTextColor(textColor);
                dot.setVisibility(View.VISIBLE);
            } else if (missed) {
                num.setBackgroundResource(R.drawable.habit_day_missed_bg);
                TypedValue tv = new TypedValue();
                getTheme().resolveAttribute(R.attr.colorOnErrorContainer, tv, true);
                num.setTextColor(tv.data);
                dot.setVisibility(View.INVISIBLE);
            } else if (isToday) {
                num.setBackgroundResource(R.drawable.habit_day_today_bg);
                num.setTextColor(textColor);
                dot.setVisibility(View.INVISIBLE);
            } else {
                num.setBackground(null);
                num.setTextColor(textColor);
                dot.setVisibility(View.INVISIBLE);
            }

            // Only today, and only while unfinished, becomes clickable, with its key passed to the
            // handler.
            if (isToday && !done) {
                cell.setOnClickListener(new ActionClickListener(key,  5, this));
            }

            // Example: with 5 blanks, day 3 is cellIndex 7, which starts row 1 at column 0.
            int cellIndex = startOffset + (day - 1);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width      = 0;
            lp.height     = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.rowSpec    = GridLayout.spec(cellIndex / 7);
            lp.columnSpec = GridLayout.spec(cellIndex % 7, 1, 1f);
            cell.setLayoutParams(lp);
            calendarGrid.addView(cell);
        }

        Calendar now = Calendar.getInstance();
        // Taken from the current time, so the summary always covers the present month regardless
        // of which month is shown.
        int todayYear   = now.get(Calendar.YEAR);
        int todayMonth  = now.get(Calendar.MONTH);
        int todayDayNum = now.get(Calendar.DAY_OF_MONTH);

        int doneInMonth = 0;
        // Counts stored days from the 1st through today; later days of the month are not checked.
        for (int day = 1; day <= todayDayNum; day++) {
            if (HabitWidget.loadHabitDays(widgetId, this)
                    .contains(String.valueOf(HabitWidget.encodeDate(todayYear, todayMonth, day)))) doneInMonth++;
        }
        int startKey = HabitWidget.getStartDate(widgetId, this);
        int elapsed = 0;
        if (startKey != 0) {
            // A start date after this month's 1st supplies its key % 100 as the first counted day;
            // otherwise day 1 is used. Example: start on the 5th, today the 14th gives 14-5+1 = 10
            // elapsed days; with no start date recorded elapsed stays 0.
            int startDow = startKey > HabitWidget.encodeDate(todayYear, todayMonth, 1) ? startKey % 100 : 1;
            // max(0, …) stops a start later in the month than today from giving a negative count.
            elapsed = Math.max(0, todayDayNum - startDow + 1);
        }

        // Formatting with Locale.US keeps the numbers in ASCII digits.
        streakText.setText(String.format(Locale.US, "%d of %d days done this month", doneInMonth, elapsed));
    }
}
