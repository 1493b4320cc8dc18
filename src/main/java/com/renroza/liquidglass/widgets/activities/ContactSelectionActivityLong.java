package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderLong;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionChecker;
import unnamed.TaskRunnable;
import unnamed.ViewClickDispatcher;
import unnamed.WidgetHelper;

/**
 * Configuration screen that picks a contact for ContactWidgetProviderLong; the result stays
 * cancelled until finishWithWidget. Written after ContactSelectionActivity3, whose flow it shares.
 */
public class ContactSelectionActivityLong extends BaseActivity {
    /**
     * Widget id of a launch that carries none.
     */
    public static final int unsetValue = AppWidgetManager.INVALID_APPWIDGET_ID;

    public int appWidgetId;
    public RecyclerView recyclerView;
    public ContactAdapter adapter;
    /**
     * One background thread, so queued loads run one at a time in submit order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection3);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, unsetValue);
        // With no id the screen closes at once, leaving the default cancelled result.
        if (appWidgetId == unsetValue) {
            finish();
            return;
        }
        // Cancel is set first, so backing out means the host drops the widget being placed.
        setResult(RESULT_CANCELED);

        getOnBackPressedDispatcher().addCallback(this,
                new BackPressCallback2(this, 16));

        recyclerView = findViewById(R.id.recycler_view);
        WidgetHelper.setLinearLayoutManager(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        View editIcon = findViewById(R.id.edit_icon);
        if (editIcon != null) editIcon.setOnClickListener(new ViewClickDispatcher(16, this));

        if (PermissionChecker.checkPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 must match the check in onRequestPermissionsResult.
            PermissionChecker.requestPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            executor.execute(new TaskRunnable(23, this));
        }
    }

    // Refreshes the widget and returns it as configured.
    public static void finishWithWidget(ContactSelectionActivityLong activity) {
        // The widget is drawn before the result is set, because the host sends no update after a
        // configuration screen.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
        ContactWidgetProviderLong.updateWidget(activity, appWidgetManager, activity.appWidgetId, options);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(RESULT_OK, resultValue);
        activity.finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new TaskRunnable(23, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                // Without contacts there is nothing to pick, so the screen closes with the result
                // still cancelled.
                finish();
            }
        }
    }

    @Override
    public final void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
