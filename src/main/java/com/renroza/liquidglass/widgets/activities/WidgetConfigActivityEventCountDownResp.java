/*
 * Configures an EventWidget2R countdown on the same form layout used by the other countdown
 * screens. After validating the widget id, onCreate reports RESULT_OK at once and redraws the
 * widget. It then fills the form from CountdownWidgetPrefs using keys that carry an extra "r"
 * before the id, so this widget's date, title and recurrence flags are kept apart from those
 * stored without it. Switches use CountDownCheckListener and the date field and save button use
 * CountdownClickListener, each built with this activity and an index of 0 or 1.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.EventWidget2R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.CountDownCheckListener;
import unnamed.CountdownClickListener;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.MultiFunctionAdapter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;

public class WidgetConfigActivityEventCountDownResp extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public TextInputEditText dateEditText, titleEditText;
    public MaterialButton saveButton;
    public SwitchMaterial yearlySwitch, monthlySwitch;
    public Calendar calendar;
    public SimpleDateFormat dateFormat;
    /**
     * 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so a launch without extras is rejected
     * below.
     */
    public int widgetId = DEFAULT_VALUE;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_widget_config_count_down);
        View rootView = findViewById(R.id.widget_config);
        InsetsHelper.applyInsets(rootView, new MultiFunctionAdapter(19));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Reported before any input, so the widget stays placed even if the user backs out without
        // saving.
        setResult(RESULT_OK, resultValue);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
        // Redraws the widget immediately from whatever is already stored for this id.
        EventWidget2R.updateWidget(this, appWidgetManager, widgetId, newOptions);
        dateEditText = findViewById(R.id.et_date);
        titleEditText = findViewById(R.id.et_title);
        saveButton = findViewById(R.id.btn_save);
        yearlySwitch = findViewById(R.id.switch_yearly);
        monthlySwitch = findViewById(R.id.switch_monthly);
        calendar = Calendar.getInstance();
        // Day, short month name and four-digit year in the device locale, matching the format the
        // field displays.
        dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SharedPreferences prefs = getSharedPreferences("CountdownWidgetPrefs", MODE_PRIVATE);
        // Widget id 12 reads widget_date_r12, separate from widget_date_12 in the same preferences
        // file; 0 means nothing stored.
        long savedDate = prefs.getLong("widget_date_r" + widgetId, 0);
        String savedTitle = WidgetHelper.getIndexedString(new StringBuilder("widget_title_r"), widgetId, prefs, "");
        // A zero (unset) time leaves the field blank and the calendar at the current moment.
        if (savedDate > 0) {
            calendar.setTimeInMillis(savedDate);
            dateEditText.setText(dateFormat.format(calendar.getTime()));
        }
        // Only a non-empty title overwrites the field.
        if (!savedTitle.isEmpty()) {
            titleEditText.setText(savedTitle);
        }
        // Lookups use the "_r" prefixes with the id; a missing flag reads as false, leaving the
        // switch off.
        boolean recurYearly = WidgetHelpers.getIndexedBoolean(new StringBuilder("widget_recur_yearly_r"), widgetId, prefs, false);
        boolean recurMonthly = WidgetHelpers.getIndexedBoolean(new StringBuilder("widget_recur_monthly_r"), widgetId, prefs, false);
        yearlySwitch.setChecked(recurYearly);
        monthlySwitch.setChecked(recurMonthly);
        // Index 0 marks the yearly switch and 1 the monthly one for the shared listener type.
        yearlySwitch.setOnCheckedChangeListener(new CountDownCheckListener(this, 0));
        monthlySwitch.setOnCheckedChangeListener(new CountDownCheckListener(this, 1));
        dateEditText.setOnClickListener(new CountdownClickListener(this, 0));
        // Not focusable, so a tap reaches the click listener instead of opening the keyboard; the
        // date cannot be typed.
        dateEditText.setFocusable(false);
        dateEditText.setClickable(true);
        saveButton.setOnClickListener(new CountdownClickListener(this, 1));
    }
}
