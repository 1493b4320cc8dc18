/*
 * Handles the two buttons of the countdown widget setup screen, chosen by mode. Mode 0 opens a
 * date picker seeded from the activity's calendar; its confirm listener receives the chosen date.
 * Any other mode validates the title and date fields and saves the countdown under keys suffixed
 * with the widget id. It then redraws the widget and finishes the activity with that id as its
 * result.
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
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDownResp;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2R;

public final class CountdownClickListener implements View.OnClickListener {
  public final WidgetConfigActivityEventCountDownResp activity;
  /**
   * 0 opens the date picker; every other value saves and closes.
   */
  public final int mode;

  public CountdownClickListener(WidgetConfigActivityEventCountDownResp activity, int mode) {
    this.activity = activity;
    this.mode = mode;
  }

  @Override
  public final void onClick(View view) {
    switch (mode) {
      case 0: {
    long time = activity.calendar.getTimeInMillis();

    // The constraints are built without any validator or bounds set here.
    CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();

    MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
    builder.setTitleText("Select countdown date");
    builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR);
    // Preselects the activity's current calendar time, in milliseconds.
    builder.setSelection(time);
    builder.setCalendarConstraints(constraintsBuilder.build());
    builder.setTheme(R.style.ThemeOverlay_Material3_MaterialCalendar);

    MaterialDatePicker<Long> picker = builder.build();

    picker.show(activity.getSupportFragmentManager(), "MATERIAL_DATE_PICKER");

    picker.addOnPositiveButtonClickListener(new DateChangeListener(3, activity));

    picker.addOnDismissListener(new DialogDismissListener(2));
    return;
}
      default: {
    String title = WidgetUtils.getText(activity.titleEditText);
    String date = WidgetUtils.getText(activity.dateEditText);

    // The title is checked first, so an empty title shows only the field error and no date toast.
    if (title.isEmpty()) {
        activity.titleEditText.setError("Please enter a title");
        return;
    }

    if (date.isEmpty()) {
        Toast.makeText(activity, "Please select a date", Toast.LENGTH_SHORT).show();
        return;
    }

    SharedPreferences prefs =
            activity.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    // Keys end in the widget id, e.g. widget 42 uses widget_date_r42, so each widget keeps its own
    // settings.
    editor.putLong("widget_date_r" + activity.widgetId,
            activity.calendar.getTimeInMillis());

    editor.putString("widget_title_r" + activity.widgetId, title);

    editor.putBoolean("widget_recur_yearly_r" + activity.widgetId,
            activity.yearlySwitch.isChecked());

    editor.putBoolean("widget_recur_monthly_r" + activity.widgetId,
            activity.monthlySwitch.isChecked());

    // apply() updates the in-memory preferences at once and writes them to disk in the background.
    editor.apply();

         AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
     EventWidget2R.updateWidget(
            activity,
            appWidgetManager,
            activity.widgetId,
            appWidgetManager.getAppWidgetOptions(activity.widgetId)
    );

    // The result carries the widget id with RESULT_OK, which the widget host needs before it keeps
    // the new widget.
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
    activity.setResult(Activity.RESULT_OK, resultValue);

    activity.finish();
    return;
}
    }
  }
}
