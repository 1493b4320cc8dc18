/*
 * Reminder list screen for one widget. It takes the widget id from either of two intent extras and
 * hands it to a ReminderViewModel held in the activity's ViewModelStore. The view model's items
 * appear in a RecyclerView through a WidgetItemAdapter, with ReminderSwipeCallback handling row
 * touch gestures. itemsLiveData is observed for this activity's lifecycle, and showPendingCount
 * turns a list into the toolbar subtitle.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.ReminderOrderHelper;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import unnamed.BaseActivity;
import unnamed.ListObserver;
import unnamed.Preconditions;
import unnamed.ReminderSwipeCallback;
import unnamed.ReminderViewModel;
import unnamed.StringFormatter;
import unnamed.ViewClickDispatcher;
import unnamed.WidgetItemAdapter;

public class ReminderActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Stays 0 when neither extra is present; nothing below rejects that value.
     */
    public int widgetId = DEFAULT_VALUE;
    public WidgetItemAdapter adapter;
    public ReminderViewModel viewModel;
    public MaterialToolbar toolbar;
    public boolean hasLoaded = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_r);

        // Get widget ID from intent
        Intent intent = getIntent();

        // "widget_id" takes priority when both extras are present.
        if (intent.hasExtra("widget_id")) {
            widgetId = intent.getIntExtra("widget_id", DEFAULT_VALUE);
        } else if (intent.hasExtra("appWidgetId")) {
            widgetId = intent.getIntExtra("appWidgetId", DEFAULT_VALUE);
        }

        Log.d("ReminderActivity", "Activity created for widget ID: " + widgetId);

        // Set result to OK
        Intent resultValue = new Intent();
        resultValue.putExtra("appWidgetId", widgetId);
        // Happens before anything below can return, so even an early exit reports OK along with
        // the id.
        setResult(RESULT_OK, resultValue);

        // Initialize views
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Reminders");
            // Placeholder until the first list reaches showPendingCount.
            toolbar.setSubtitle("0 pending");
        }

        // Initialize ViewModel
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(ReminderViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        // Kotlin reports no qualified name for local or anonymous classes; creation stops here and
        // viewModel stays null.
        if (qualifiedName == null) {
            Preconditions.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        // The key is the DefaultKey prefix plus the qualified class name, the same key the default
        // provider lookup uses, so recreations of this activity get back the instance already in
        // its store.
        viewModel = (ReminderViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        // The view model learns which widget's reminders to serve before the observer is attached
        // below.
        viewModel.setWidgetId(widgetId);

        RecyclerView rv = findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WidgetItemAdapter(this);
        rv.setAdapter(adapter);

        // Row touch gestures go through ItemTouchHelper with a ReminderSwipeCallback built on this
        // activity.
        new ItemTouchHelper(new ReminderSwipeCallback(this)).attachToRecyclerView(rv);

        findViewById(R.id.fab).setOnClickListener(new ViewClickDispatcher(26, this));

        // Bound to this activity's lifecycle, so updates arrive only while it is started and the
        // observer is dropped on destroy.
        viewModel.itemsLiveData.observe(this, new ListObserver(3, this));
    }

    /**
     * Exactly 1 uses the fixed singular text, and any other count, 0 included, is joined with "
     * pending" by StringFormatter, for example 3 with " pending".
     */
    public final void showPendingCount(List items) {
        int pendingCount = ReminderOrderHelper.pendingCount(items);
        // The count is still computed when the layout has no toolbar, but nothing is shown.
        if (toolbar != null) {
            String subtitle = pendingCount == 1 ? "1 pending" : StringFormatter.join(pendingCount, " pending");
            toolbar.setSubtitle(subtitle);
        }
    }

}
