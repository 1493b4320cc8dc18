/*
 * Handles two buttons on the countdown widget setup screen, picked by the integer given to the
 * constructor. Code 0 opens a Material date picker on the activity's current calendar time. Any
 * other code checks the form and saves it. Saving writes the date, the title and two repeat flags
 * to private preferences, under keys ending in the widget id. It then redraws that widget through
 * EventWidget2.updateWidget and returns RESULT_OK with the id before closing the activity.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDown;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2;

/**
 * Click handler for the countdown widget setup; {@code $r8$classId} 0 opens the
 * date picker, anything else saves the widget.
 */
public final class CountdownConfigClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so one instance always runs the same branch of onClick.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ WidgetConfigActivityEventCountDown this$0;

    public /* synthetic */ CountdownConfigClickListener(WidgetConfigActivityEventCountDown widgetConfigActivityEventCountDown, int i) {
        this.$r8$classId = i;
        this.this$0 = widgetConfigActivityEventCountDown;
    }

    @Override
    public final void onClick(View view) {
        WidgetConfigActivityEventCountDown widgetConfigActivityEventCountDown = this.this$0;
        switch (this.$r8$classId) {
            case 0:
                // Seeds the picker with the calendar's current time so it opens on the date
                // already held; the constraints are built from an unconfigured builder.
                long timeInMillis = widgetConfigActivityEventCountDown.calendar.getTimeInMillis();
                CalendarConstraints.Builder calendarConstraintsBuilder = new CalendarConstraints.Builder();
                MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                builder.setTitleText("Select countdown date");
                builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR);
                builder.setSelection(timeInMillis);
                builder.setCalendarConstraints(calendarConstraintsBuilder.build());
                builder.setTheme(R.style.ThemeOverlay_Material3_MaterialCalendar);
                MaterialDatePicker<Long> datePicker = builder.build();
                datePicker.show(widgetConfigActivityEventCountDown.getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
                // DateChangeListener is built with code 2 and the activity, so a confirmed pick is
                // handed back to this same activity.
                DateChangeListener positiveListener = new DateChangeListener(2, widgetConfigActivityEventCountDown);
                datePicker.addOnPositiveButtonClickListener(positiveListener);
                DialogDismissListener dialogDismissListener = new DialogDismissListener(1);
                datePicker.addOnDismissListener(dialogDismissListener);
                return;
            default:
                String text = WidgetUtils.getText(widgetConfigActivityEventCountDown.titleEditText);
                String text2 = WidgetUtils.getText(widgetConfigActivityEventCountDown.dateEditText);
                // The title is checked first and reported on the field itself, while an empty date
                // gets a toast; either failure returns before anything is written.
                if (text.isEmpty()) {
                    widgetConfigActivityEventCountDown.titleEditText.setError("Please enter a title");
                    return;
                }
                if (text2.isEmpty()) {
                    Toast.makeText(widgetConfigActivityEventCountDown, "Please select a date", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Keys end in the widget id so each placed widget keeps its own entries; for
                // example, id 42 writes widget_date_42, widget_title_42 and the two recur flags
                // for 42.
                SharedPreferences.Editor edit = widgetConfigActivityEventCountDown.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE).edit();
                // The stored date comes from the activity's calendar, not from dateEditText, whose
                // text only has to be non-empty.
                edit.putLong("widget_date_" + widgetConfigActivityEventCountDown.widgetId, widgetConfigActivityEventCountDown.calendar.getTimeInMillis());
                edit.putString("widget_title_" + widgetConfigActivityEventCountDown.widgetId, text);
                edit.putBoolean("widget_recur_yearly_" + widgetConfigActivityEventCountDown.widgetId, widgetConfigActivityEventCountDown.yearlySwitch.isChecked());
                edit.putBoolean("widget_recur_monthly_" + widgetConfigActivityEventCountDown.widgetId, widgetConfigActivityEventCountDown.monthlySwitch.isChecked());
                // apply updates the in-memory preferences at once and writes to disk later, so
                // reads of these preferences in this process see the new values immediately.
                edit.apply();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetConfigActivityEventCountDown);
                int widgetId = widgetConfigActivityEventCountDown.widgetId;
                EventWidget2.updateWidget(widgetConfigActivityEventCountDown, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
                // The extra key matches AppWidgetManager.EXTRA_APPWIDGET_ID, and a widget
                // configuration activity has to return RESULT_OK with it for the host to keep the
                // new widget.
                Intent intent = new Intent();
                intent.putExtra("appWidgetId", widgetConfigActivityEventCountDown.widgetId);
                widgetConfigActivityEventCountDown.setResult(Activity.RESULT_OK, intent);
                widgetConfigActivityEventCountDown.finish();
                return;
        }
    }
}
