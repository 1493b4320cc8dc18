package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import unnamed.BaseActivity;
import unnamed.ClickHandler2;
import unnamed.ListObserver;
import unnamed.ReminderViewModel;
import unnamed.WidgetItemAdapter;

/**
 * Activity for todo list components
 */
public class TodoListActivityR extends BaseActivity {

    public static final int DEFAULT_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

    public ReminderViewModel viewModel;
    public WidgetItemAdapter todoAdapter;
    public int widgetId = DEFAULT_WIDGET_ID;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Get widget ID from intent
        Intent intent = getIntent();
        // "widget_id" is checked first and wins over EXTRA_APPWIDGET_ID; with neither extra
        // present the field keeps INVALID_APPWIDGET_ID.
        if (intent.hasExtra("widget_id")) {
            widgetId = intent.getIntExtra("widget_id", DEFAULT_WIDGET_ID);
        } else if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, DEFAULT_WIDGET_ID);
        }

        Log.d("TodoListActivityR", "Activity created for widget ID: " + widgetId);

        // Important: Set result to OK to indicate success
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The id is sent back unchanged, including when it stayed invalid.
        setResult(RESULT_OK, resultIntent);

        // Set toolbar title
        if (widgetId > 0) {
            setTitle(getString(R.string.app_name) + " #" + widgetId);
        }

        viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras()).get(ReminderViewModel.class);
        // The view model instance is reused across configuration changes, yet it is given the id
        // again on every create.
        viewModel.setWidgetId(widgetId);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        todoAdapter = new WidgetItemAdapter(this);
        recyclerView.setAdapter(todoAdapter);

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new ClickHandler2(1, this));

        // The observer is tied to this activity's lifecycle, so updates stop once the activity is
        // destroyed.
        viewModel.itemsLiveData.observe(this, new ListObserver(6, this));
    }
}
