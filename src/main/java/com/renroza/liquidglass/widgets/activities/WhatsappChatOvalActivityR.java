/*
 * Configures a WhatsappChatOvalWidgetR instance with contact access. onCreate reads the widget id
 * from the launching intent, marks the result as cancelled, and then either requests READ_CONTACTS
 * or, when the permission is already granted, runs a UiActionTask on a single background thread.
 * The permission callback starts the same task once access is granted. returnWidgetResult redraws
 * the widget and reports RESULT_OK with the id, while back or a denied permission closes the
 * screen with the cancelled result.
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
import com.renroza.liquidglass.widgets.componants.creative.WhatsappChatOvalWidgetR;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionChecker;
import unnamed.UiActionTask;
import unnamed.WidgetBackCallback;
import unnamed.WidgetHelper;

public class WhatsappChatOvalActivityR extends BaseActivity {
    public int widgetId;
    /**
     * One worker thread, so UiActionTask runs off the UI thread and any queued tasks run one after
     * another; it is shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public RecyclerView recyclerView;
    public ContactAdapter adapter;

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection3);

        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a valid id there is no widget to configure, so the screen closes before any
        // result is set.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Set early so that any exit before returnWidgetResult, including back or a denied
        // permission, tells the widget host the configuration was cancelled.
        setResult(RESULT_CANCELED);
        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 10));

        recyclerView = findViewById(R.id.recycler_view);
        WidgetHelper.setLinearLayoutManager(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (PermissionChecker.checkPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 must match the check in onRequestPermissionsResult, which starts
            // the task once the user grants access.
            PermissionChecker.requestPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            executor.execute(new UiActionTask(DEFAULT_VALUE, this));
        }
    }

    public static void returnWidgetResult(WhatsappChatOvalActivityR activity) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        int index = WhatsappChatOvalWidgetR.DEFAULT_INDEX;
        Bundle newOptions = appWidgetManager.getAppWidgetOptions(activity.widgetId);
        // The widget is redrawn before RESULT_OK is returned, so it already shows content when the
        // host places it.
        WhatsappChatOvalWidgetR.updateWidget(activity, appWidgetManager, activity.widgetId, newOptions);

        Intent resultValue = new Intent();
        // The result intent carries the same widget id that came in, which the host uses to match
        // the result to the widget being configured.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        activity.setResult(RESULT_OK, resultValue);
        activity.finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before the first entry is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new UiActionTask(DEFAULT_VALUE, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Back closes the screen with the cancelled result set in onCreate; only
     * returnWidgetResult reports RESULT_OK.
     */
    public static void handleBackPressed(WhatsappChatOvalActivityR activity) {
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an already queued task finish but accepts no new ones.
        executor.shutdown();
    }
}
