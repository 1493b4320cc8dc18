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
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProvider;

import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.ContactsLoadTask;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionChecker;
import unnamed.WidgetHelper;

/**
 * Configuration screen that picks one contact for MessageWidgetProvider; the result stays
 * cancelled until finishWithWidget. Written after ContactSelectionActivity2, whose flow it
 * shares.
 */
public class ContactSelectionActivityMessage extends BaseActivity {

    public int appWidgetId;
    public RecyclerView recyclerView;
    public ContactAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection2);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // With no id the screen closes at once, leaving the default cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // Cancel is set first, so backing out means the host drops the widget being placed.
        setResult(RESULT_CANCELED);

        getOnBackPressedDispatcher().addCallback(this,
                new BackPressCallback2(this, 18));

        recyclerView = findViewById(R.id.recycler_view);
        WidgetHelper.setLinearLayoutManager(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (PermissionChecker.checkPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the check in onRequestPermissionsResult.
            PermissionChecker.requestPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            new ContactsLoadTask(this, 5).execute();
        }
    }

    // Refreshes the widget and returns it as configured.
    public static void finishWithWidget(ContactSelectionActivityMessage activity) {
        // The widget is drawn before the result is set, because the host sends no update after a
        // configuration screen.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
        MessageWidgetProvider.renderWidget(activity, appWidgetManager, activity.appWidgetId, options);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(RESULT_OK, resultValue);
        activity.finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ContactsLoadTask(this, 5).execute();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                // Without contacts there is nothing to pick, so the screen closes with the result
                // still cancelled.
                finish();
            }
        }
    }
}
