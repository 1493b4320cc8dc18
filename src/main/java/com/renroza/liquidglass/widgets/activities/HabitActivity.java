/*
 * Shows a month calendar for one habit widget, lets the user rename the habit, and pushes the new
 * title back to the widget. onCreate reads the widget id from the launching intent and finishes at
 * once if there is none. It then records the widget's start date through HabitWidgetR, builds a
 * localized weekday header and calls renderCalendar. renderCalendar rebuilds the grid for the
 * month held in calendar, marking each day done, missed, today or plain from the stored habit
 * days, and writes a done-versus-elapsed summary for the real current month. saveTitle stores the
 * title in the HabitWidgetPrefs preferences and redraws the widget, and onPause calls it each
 * time.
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
import com.renroza.liquidglass.widgets.componants.creative.HabitWidgetR;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ActionClickListener;
import unnamed.HabitClickListener;
import unnamed.WidgetUtils;
import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.InsetsHelper;
import unnamed.ThrowingHelpers;

public class HabitActivity extends BaseActivity {

    public TextInputEditText titleInput;
    public TextView          monthText, streakText;
    public GridLayout        weekdayHeader, calendarGrid;
    /**
     * Holds the month being displayed; renderCalendar reads only its year, its month, the weekday
     * of its 1st and its month length.
     */
    public Calendar          calendar;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id key, and onCreate then
     * finishes before any view is wired.
     */
    public int               widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Resolved once from colorOnSurface and reused for done, today and plain cells; missed cells
     * resolve their own error-container colour each time.
     */
    public int               textColor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit);

        InsetsHelper.setOnApplyWindowInsetsListener(findViewById(R.id.habit_scroll_root), new ThrowingHelpers(9));

        Bundle extras = getIntent().getExtras();
        // Extras can be null, so the invalid default covers both a missing bundle and a missing
        // key.
        if (extras != null)
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        // With no widget id there is nothing to store the title or days under, so the activity
        // closes and the return skips all further setup.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Cancel with the widget id attached becomes the default result, so any exit that never
        // calls setResult again reports a cancellation for this widget.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, result);

        // Runs before renderCalendar, which reads the start date back through getStartDate; there
        // a start key of 0 means no start date is set.
        HabitWidgetR.initStartDate(widgetId, this);

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this,  21));

        calendar = Calendar.getInstance();
        // Pinning the day to 1 makes DAY_OF_WEEK in renderCalendar give the weekday the month
        // starts on.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorOnSurface, tv, true);
        textColor = tv.data;

        titleInput   = findViewById(R.id.et_title);
        monthText    = findViewById(R.id.tv_month);
        streakText   = findViewById(R.id.tv_streak);
        weekdayHeader = findViewById(R.id.weekday_header);
        calendarGrid  = findViewById(R.id.calendar_grid);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new HabitClickListener(this,  3));

        MaterialButton btnPrev = findViewById(R.id.btn_prev_month);
        MaterialButton btnNext = findViewById(R.id.btn_next_month);
        btnPrev.setOnClickListener(new HabitClickListener(this, 1));
        btnNext.setOnClickListener(new HabitClickListener(this,  2));
        findViewById(R.id.btn_save).setOnClickListener(new HabitClickListener(this, 0));

        String currentTitle = WidgetUtils.getPrefString("habit_title_", widgetId, getSharedPreferences("HabitWidgetPrefs", MODE_PRIVATE), "My Habit");
        // A stored title that is null or only whitespace shows as My Habit; any other title is
        // shown trimmed.
        titleInput.setText(currentTitle != null && !currentTitle.trim().isEmpty() ? currentTitle.trim() : "My Habit");

        // Weekday header with localized short names respecting the system first day of week
        weekdayHeader.removeAllViews();
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] days = dfs.getShortWeekdays(); // index 1=Sun ... 7=Sat; index 0 = ""
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        // Example with a Monday-first locale (firstDay 2): column 0 gives ((2-1+0)%7)+1 = 2,
        // Monday, and column 6 gives ((1+6)%7)+1 = 1, Sunday, so the header wraps round the week.
        for (int col = 0; col < 7; col++) {
            int dayIndex = ((firstDay - 1 + col) % 7) + 1; // maps to java.util.Calendar DAY_OF_WEEK (1=Sun)
            TextView tvDay = new TextView(this);
            tvDay.setText(days[dayIndex]);
            tvDay.setGravity(Gravity.CENTER);
            tvDay.setTextAppearance(R.style.TextAppearance_Material3_LabelSmall);
            TypedValue tvc = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, tvc, true);
            tvDay.setTextColor(tvc.data);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Width 0 plus a column weight of 1 splits the width equally over seven columns; the
            // day cells use the same spec so they line up under these labels.
            lp.width = 0;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.rowSpec = GridLayout.spec(0, 1);
            lp.columnSpec = GridLayout.spec(col, 1, 1f);
            tvDay.setLayoutParams(lp);
            weekdayHeader.addView(tvDay);
        }

        renderCalendar();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving on every pause keeps the title and refreshes the widget whenever the user leaves
        // the screen, even if the save button was never pressed.
        saveTitle();
    }

    /**
     * Substitutes My Habit for a blank entry, writes under habit_title_ plus the widget id with
     * apply, which updates the in-memory preferences at once and writes to disk in the background,
     * then redraws the widget with its current size options.
     */
    public final void saveTitle() {
        String raw      = titleInput.getText() == null ? "" : titleInput.getText().toString();
        String title    = raw.trim().isEmpty() ? "My Habit" : raw.trim();
        int    widgetId = this.widgetId;
        getSharedPreferences("HabitWidgetPrefs", MODE_PRIVATE)
                .edit().putString("habit_title_" + widgetId, title).apply();
        AppWidgetManager mgr = AppWidgetManager.getInstance(this);
        HabitWidgetR.updateWidget(this, mgr, widgetId, mgr.getAppWidgetOptions(widgetId));
    }

    public final void renderCalendar() {
        // Clearing first means repeated calls never stack cells from an earlier month.
        calendarGrid.removeAllViews();

        int year  = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        // getMonths is indexed the same 0-based way as Calendar.MONTH, so month is used as is.
        String monthName = dfs.getMonths()[month];
        monthText.setText(String.format(Locale.getDefault(), "%s %d", monthName, year));

        int maxDay   = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: a month starting on Wednesday (4) with a Monday week start (2) gives (4-2+7)%7
        // = 2 blanks; a Sunday 1st (1) with Monday first gives (1-2+7)%7 = 6. The +7 keeps the
        // difference non-negative before the modulo.
        int firstDow = calendar.get(Calendar.DAY_OF_WEEK);
       // Shift so the leading blank cells align with the user's configured start of week
        int startOffset = (firstDow - Calendar.getInstance().getFirstDayOfWeek() + 7) % 7;

        LayoutInflater inflater = LayoutInflater.from(this);
        Calendar today         = Calendar.getInstance();
        // Keys are tested with == and ordered with < and >= below, so the code relies on toDateKey
        // values sorting in date order.
        int todayKey        = HabitWidgetR.toDateKey(
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        int startDateKey = HabitWidgetR.getStartDate(widgetId, this);

        // Leading blank cells for alignment to the first day
        for (int blank = 0; blank < startOffset; blank++) {
            // Blanks only ever come before the 1st, so each spacer sits in row 0 with height 1 and
            // just holds its column.
            View spacer = new View(this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width      = 0;
            lp.height     = 1;
            lp.rowSpec    = GridLayout.spec(0);
            lp.columnSpec = GridLayout.spec(blank, 1, 1f);
            spacer.setLayoutParams(lp);
            calendarGrid.addView(spacer);
        }

        for (int day = 1; day <= maxDay; day++) {
            int key   = HabitWidgetR.toDateKey(year, month, day);
            // Habit days are held as strings, so the int key is converted before the lookup.
            boolean done  = HabitWidgetR.loadHabitDays(widgetId, this).contains(String.valueOf(key));
            boolean isToday = key == todayKey;
            // Missed means not done, not today, a start date recorded, and the day on or after the
            // start and before today; future days and days before the start stay plain.
            boolean missed = !done && !isToday && startDateKey != 0 && key >= startDateKey && key < todayKey;

            View cell   = inflater.inflate(R.layout.habit_day_cell, calendarGrid, false);
            TextView num = cell.findViewById(R.id.day_number);
            View dot    = cell.findViewById(R.id.day_dot);

            num.setText(String.valueOf(day));

            // Done is checked first, so a completed today shows as done; missed already excludes
            // today, so the today branch sees only an unfinished today.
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

            // Only today's unfinished cell gets a handler, carrying its date key; past, future and
            // finished days get no click handler.
            if (isToday && !done) {
                cell.setOnClickListener(new ActionClickListener(key,  4, this));
            }

            // Example: with 2 blanks, day 10 has cellIndex 11, landing in row 11/7 = 1, column
            // 11%7 = 4.
            int cellIndex = startOffset + (day - 1);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width      = 0;
            lp.height     = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.rowSpec    = GridLayout.spec(cellIndex / 7);
            lp.columnSpec = GridLayout.spec(cellIndex % 7, 1, 1f);
            cell.setLayoutParams(lp);
            calendarGrid.addView(cell);
        }

        // Done count computed over days 1..today of the current month, not the full month
        Calendar now = Calendar.getInstance();
        // These come from the clock, not from calendar, so the summary describes the current month
        // even while another month is on screen.
        int todayYear   = now.get(Calendar.YEAR);
        int todayMonth  = now.get(Calendar.MONTH);
        int todayDayNum = now.get(Calendar.DAY_OF_MONTH);

        int doneInMonth = 0;
        for (int day = 1; day <= todayDayNum; day++) {
            if (HabitWidgetR.loadHabitDays(widgetId, this)
                    .contains(String.valueOf(HabitWidgetR.toDateKey(todayYear, todayMonth, day)))) doneInMonth++;
        }
        int startKey = HabitWidgetR.getStartDate(widgetId, this);
        int elapsed = 0;
        if (startKey != 0) {
            // When the start date lies after the 1st of this month, its key % 100 is taken as the
            // start day; otherwise counting starts at day 1. Example: a start on the 12th with
            // today the 20th gives elapsed 20-12+1 = 9, while a start in an earlier month gives
            // 20.
            int startDow = startKey > HabitWidgetR.toDateKey(todayYear, todayMonth, 1) ? startKey % 100 : 1;
            // max(0, …) keeps elapsed at zero when the start day is later than today.
            elapsed = Math.max(0, todayDayNum - startDow + 1);
        }

        // Locale.US keeps the digits in ASCII whatever the device locale.
        streakText.setText(String.format(Locale.US, "%d of %d days done this month", doneInMonth, elapsed));
    }
}
