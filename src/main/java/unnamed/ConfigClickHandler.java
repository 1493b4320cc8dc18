/*
 * Handles clicks on the oval event widget's configuration screen, choosing behaviour by the action
 * id fixed at construction. Action 0 opens a date picker seeded from the activity's calendar.
 * Every other id validates the title and date fields, stores the countdown settings under the
 * widget id, refreshes the widget and finishes the activity with RESULT_OK. The activity's
 * calendar, widgetId, text fields and switches are read directly, so they must be set before a
 * click arrives.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventOval;
import com.renroza.liquidglass.widgets.componants.creative.EventWidgetOvalR;

public final class ConfigClickHandler implements View.OnClickListener {
    /**
     * 0 opens the date picker; every other value runs the save path.
     */
    public final int actionId;
    public final WidgetConfigActivityEventOval activity;

    public ConfigClickHandler(WidgetConfigActivityEventOval activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int id = actionId;
        WidgetConfigActivityEventOval config = activity;
        switch (id) {
            case 0:
                // Preselects the date currently held in the activity's calendar, in epoch
                // milliseconds.
                long currentSelection = config.calendar.getTimeInMillis();
                CalendarConstraints.Builder constraints = new CalendarConstraints.Builder();
                MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                builder.setTitleText("Select countdown date");
                builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR);
                builder.setSelection(currentSelection);
                builder.setCalendarConstraints(constraints.build());
                builder.setTheme(R.style.ThemeOverlay_Material3_MaterialCalendar);
                MaterialDatePicker<Long> datePicker = builder.build();
                datePicker.show(config.getSupportFragmentManager(), "MATERIAL_DATE_PICKER");

                // datePicker callbacks
                datePicker.addOnPositiveButtonClickListener(new DateChangeListener(4, config));
                // The picker is already shown, but both listeners only fire on later user actions,
                // so adding them after show still catches those events.
                DialogDismissListener dismissListener = new DialogDismissListener(3);
                datePicker.addOnDismissListener(dismissListener);
                break;
            default:
                String title = WidgetUtils.getTrimmedText(config.titleEditText);
                String dateStr = WidgetUtils.getTrimmedText(config.dateEditText);
                // The title is checked first. An empty title marks the field with an error, and
                // only when a title is present is an empty date reported by a toast. Nothing is
                // saved in either case.
                if (title.isEmpty()) {
                    config.titleEditText.setError("Please enter a title");
                } else if (dateStr.isEmpty()) {
                    Toast.makeText(config, "Please select a date", Toast.LENGTH_SHORT).show();
                } else {
                    // Each key has the widget id appended, so widget id 42 stores widget_date_42,
                    // and several widgets keep separate settings in one preferences file.
                    SharedPreferences.Editor editor = config.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE).edit();
                    editor.putLong("widget_date_" + config.widgetId, config.calendar.getTimeInMillis());
                    editor.putString("widget_title_" + config.widgetId, title);
                    editor.putBoolean("widget_recur_yearly_" + config.widgetId, config.yearlySwitch.isChecked());
                    editor.putBoolean("widget_recur_monthly_" + config.widgetId, config.monthlySwitch.isChecked());
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply();

                    AppWidgetManager awm = AppWidgetManager.getInstance(config);
                    int widgetId = config.widgetId;
                    Bundle options = awm.getAppWidgetOptions(widgetId);
                    // Runs EventWidgetOvalR's update for this widget id with the options the host
                    // currently reports for it.
                    EventWidgetOvalR.updateWidget(config, awm, widgetId, options);

                    // The host only keeps the widget if the activity returns RESULT_OK with
                    // this appWidgetId extra.
                    Intent result = new Intent();
                    // The key is the same string as AppWidgetManager.EXTRA_APPWIDGET_ID.
                    result.putExtra("appWidgetId", config.widgetId);
                    config.setResult(Activity.RESULT_OK, result);
                    config.finish();
                }
                break;
        }
    }
}
