/*
 * Lets the user pick a contact for a message widget, as that widget's configuration screen. It
 * reads the widget id from the launching intent and leaves at once when the id is invalid. The
 * contact load runs on a single background thread, either right away or after READ_CONTACTS is
 * granted. finishWithWidget redraws the widget and returns the id to the widget host with
 * RESULT_OK.
 */
package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.MassageNameWidgetOvel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.DispatchRunnable3;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionChecker;
import unnamed.WidgetHelper;

/**
 * Activity for selecting a contact to configure a message widget.
 */
public class MassageSelectAvtivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public int widgetId;
    public RecyclerView contactList;
    public ContactAdapter contactAdapter;
    
    // Shared executor for background tasks
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection);

        // Without a valid widget id there is nothing to configure, so the activity closes before
        // inflating anything else.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Cancelled unless a contact is chosen
        setResult(RESULT_CANCELED);

        // Custom back handling
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this, 23));

        // 1. Initialize View
        contactList = findViewById(R.id.recycler_view);
        WidgetHelper.setLinearLayoutManager(contactList);
        contactList.setItemAnimator(new DefaultItemAnimator());

        // 2. Start Data Flow
        if (PermissionChecker.check(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 ties this request to the check in onRequestPermissionsResult.
            PermissionChecker.request(this,new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            executor.execute(new DispatchRunnable3(8, this));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty results array means the request was interrupted; it is treated like a
            // denial, and the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new DispatchRunnable3(8, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown() stops new tasks from being accepted but lets a running load finish.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Redraws the widget with its current options before returning. The result intent has to carry
     * the same widget id, and RESULT_OK tells the host to keep the widget. Otherwise the earlier
     * RESULT_CANCELED stands and the host discards it.
     */
    public static void finishWithWidget(MassageSelectAvtivity activity) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        int widgetId = activity.widgetId;
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        MassageNameWidgetOvel.updateWidget(activity, appWidgetManager, widgetId, options);
        Intent data = new Intent();
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        activity.setResult(RESULT_OK, data);
        activity.finish();
    }
}
