/*
 * Handles clicks for several screens with one listener. The kind chosen at construction selects
 * the action, and the three Object fields carry that action's arguments, which onClick casts back.
 * Kinds 0 and 1 open a Material date picker limited to past dates and pass the picked day to a
 * DatePickerSelectionListener. Other kinds save a name and redraw the owner-name widgets, report
 * an app toggle to the adapter's callback, store a time limit in minutes, or open a web page and
 * turn off the first-run flag before dismissing a dialog. Callers must put objects in the slots
 * each case casts, or onClick throws ClassCastException.
 */
package unnamed;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;
import com.renroza.liquidglass.widgets.activities.EditNameActivity;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.componants.creative.OwnerNameWidget;
import com.renroza.liquidglass.widgets.helper.SocialAppCatalog;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.util.Calendar;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 4 have their own cases, and any other value runs the default link action.
     */
    public final int kind;
    /**
     * The target is the context, activity or adapter. What payload and input hold differs from
     * case to case.
     */
    public final Object target;
    public final Object payload;
    public final Object input;

    /**
     * The Object arguments go to target, payload and input in that order.
     */
    public MultiActionClickListener(int kind, Object o, Object o2, Object o3) {
        this.kind = kind;
        this.target = o;
        this.payload = o2;
        this.input = o3;
    }

    /**
     * Shortcut for kind 2. The edit text goes to input and the preferences to payload, which is
     * the order case 2 casts them in.
     */
    public MultiActionClickListener(EditNameActivity editNameActivity, TextInputEditText textInputEditText, SharedPreferences sharedPreferences) {
        this.kind = 2;
        this.target = editNameActivity;
        this.input = textInputEditText;
        this.payload = sharedPreferences;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        // Loop index for the widget update in case 2.
        int n2 = 0;
        Object object = this.input;
        Object object2 = this.payload;
        Object object3 = this.target;
        // kind selects the action: birthdate pickers (0, 1), name save (2), app selection (3), time limit (4), follow link
        switch (kind) {
            // Runs for any kind not listed below. Here target is a Context, payload holds the
            // preferences and input is a Dialog.
            default: {
                Context context = (Context)object3;
                SharedPreferences sharedPreferences = (SharedPreferences)object2;
                Dialog dialog = (Dialog)object;
                // A failed launch, for example when no app can handle the intent, is only logged.
                // The first-run flag is still cleared and the dialog still closes.
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://x.com/ExampleStudio")));
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("is_first_time", false);
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
                dialog.dismiss();
                return;
            }
            case 4: {
                TimePickerActivity timePickerActivity = (TimePickerActivity)object3;
                MaterialTimePicker picker = (MaterialTimePicker)object2;
                SharedPreferences sharedPreferences = (SharedPreferences)object;
                int n3 = TimePickerActivity.DEFAULT_RESULT;
                // Only the hour and minute count. For example, 14:30 gives 14*60+30 = 870 minutes.
                int minutes = picker.getHour() % 24 * 60 + picker.getMinute();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("timeLimit", minutes);
                editor.apply();
                // Both refreshes run after apply, so they read the new limit from memory.
                timePickerActivity.updateLimitLabel();
                timePickerActivity.refreshWidgets();
                return;
            }
            case 3: {
                SocialAppAdapter socialAppAdapter = (SocialAppAdapter)object3;
                SocialAppCatalog.SocialApp socialApp = (SocialAppCatalog.SocialApp)object2;
                SocialAppAdapter.Holder socialAppViewHolder = (SocialAppAdapter.Holder)object;
                AppSelectionCallback socialAppClickListener = socialAppAdapter.callback;
                // With no callback set, the click is ignored.
                if (socialAppClickListener == null) return;
                socialAppViewHolder.getBindingAdapterPosition();
                // The callback receives the app's key, not the row position.
                socialAppClickListener.onAppToggled(socialApp.key);
                return;
            }
            case 2: {
                EditNameActivity editNameActivity = (EditNameActivity)object3;
                TextInputEditText textInputEditText = (TextInputEditText)object;
                SharedPreferences sharedPreferences = (SharedPreferences)object2;
                int n4 = EditNameActivity.DEFAULT_MODE;
                String string2 = textInputEditText.getText().toString();
                // An empty name is ignored: nothing is saved and the screen stays open.
                if (string2.isEmpty()) return;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ownerName", string2);
                editor.apply();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(editNameActivity);
                // Every placed OwnerNameWidget is redrawn with its current options so that it
                // shows the new name.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName((Context)editNameActivity, OwnerNameWidget.class));
                int length = appWidgetIds.length;
                while (n2 < length) {
                    int appWidgetId = appWidgetIds[n2];
                    OwnerNameWidget.updateWidget(editNameActivity, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    ++n2;
                }
                // The activity closes only after a non-empty name has been saved.
                editNameActivity.finish();
                return;
            }
            case 1: {
                AgeTrackerConfigActivityResp ageTrackerConfigActivityResp = (AgeTrackerConfigActivityResp)object3;
                long[] lArray = (long[])object2;
                TextInputEditText textInputEditText = (TextInputEditText)object;
                int n7 = AgeTrackerConfigActivityResp.DEFAULT_ID;
                // lArray[0] holds the stored birthdate in milliseconds, and the same array is
                // handed to the listener.
                long storedMillis = lArray[0];
                DatePickerSelectionListener datePickerSelectionListener = new DatePickerSelectionListener(1, ageTrackerConfigActivityResp, lArray, textInputEditText);
                long selection = storedMillis;
                // A value of zero or less means no date is stored, so the picker opens on today.
                if (storedMillis <= 0L) {
                    selection = MaterialDatePicker.todayInUtcMilliseconds();
                }
                CalendarConstraints.Builder calendarConstraintsBuilder = new CalendarConstraints.Builder();
                long today = MaterialDatePicker.todayInUtcMilliseconds();
                // A birthdate is never in the future, so only days up to today can be picked.
                CalendarConstraints.DateValidator dateValidatorFrom = DateValidatorPointBackward.before(today);
                calendarConstraintsBuilder.setValidator(dateValidatorFrom);
                calendarConstraintsBuilder.setEnd(MaterialDatePicker.todayInUtcMilliseconds());
                Calendar calendar = Calendar.getInstance();
                // The earliest selectable date is 150 years back in local time. The end is today
                // from the UTC provider.
                calendar.add(Calendar.YEAR, -150);
                calendarConstraintsBuilder.setStart(calendar.getTimeInMillis());
                MaterialDatePicker.Builder<Long> datePickerBuilder = MaterialDatePicker.Builder.datePicker();
                datePickerBuilder.setTitleText("Select birthdate");
                // Input mode 0 opens the calendar view instead of text entry.
                datePickerBuilder.setInputMode(0);
                datePickerBuilder.setSelection(selection);
                datePickerBuilder.setCalendarConstraints(calendarConstraintsBuilder.build());
                datePickerBuilder.setTheme(R.style.ThemeOverlay_Material3_MaterialCalendar);
                MaterialDatePicker<Long> dateSelectionDialog = datePickerBuilder.build();
                // The listener runs only on the positive button, so cancelling leaves the stored
                // date untouched.
                dateSelectionDialog.addOnPositiveButtonClickListener(datePickerSelectionListener);
                dateSelectionDialog.show(ageTrackerConfigActivityResp.getSupportFragmentManager(), "BIRTHDATE_PICKER");
                return;
            }
            // Case 0 falls out of the switch into the code below. That code repeats case 1 for
            // AgeTrackerConfigActivity and builds its listener with kind 0.
            case 0: 
        }
        AgeTrackerConfigActivity ageTrackerConfigActivity = (AgeTrackerConfigActivity)object3;
        long[] lArray = (long[])object2;
        TextInputEditText textInputEditText = (TextInputEditText)object;
        int n8 = AgeTrackerConfigActivity.DEFAULT_ID;
        long storedMillis = lArray[0];
        DatePickerSelectionListener datePickerSelectionListener = new DatePickerSelectionListener(0, ageTrackerConfigActivity, lArray, textInputEditText);
        long selection = storedMillis;
        if (storedMillis <= 0L) {
            selection = MaterialDatePicker.todayInUtcMilliseconds();
        }
        CalendarConstraints.Builder calendarConstraintsBuilder = new CalendarConstraints.Builder();
        long today = MaterialDatePicker.todayInUtcMilliseconds();
        // A birthdate is never in the future, so only days up to today can be picked.
        CalendarConstraints.DateValidator dateValidatorFrom = DateValidatorPointBackward.before(today);
        calendarConstraintsBuilder.setValidator(dateValidatorFrom);
        calendarConstraintsBuilder.setEnd(MaterialDatePicker.todayInUtcMilliseconds());
        Calendar calendar = Calendar.getInstance();
        // The start is 150 years back in local time, the same as in case 1.
        calendar.add(Calendar.YEAR, -150);
        calendarConstraintsBuilder.setStart(calendar.getTimeInMillis());
        MaterialDatePicker.Builder<Long> datePickerBuilder = MaterialDatePicker.Builder.datePicker();
        datePickerBuilder.setTitleText("Select birthdate");
        datePickerBuilder.setInputMode(0);
        datePickerBuilder.setSelection(selection);
        datePickerBuilder.setCalendarConstraints(calendarConstraintsBuilder.build());
        datePickerBuilder.setTheme(R.style.ThemeOverlay_Material3_MaterialCalendar);
        MaterialDatePicker<Long> dateSelectionDialog = datePickerBuilder.build();
        dateSelectionDialog.addOnPositiveButtonClickListener(datePickerSelectionListener);
        dateSelectionDialog.show(ageTrackerConfigActivity.getSupportFragmentManager(), "BIRTHDATE_PICKER");
    }
}
