/*
 * Contact picker that configures one widget instance. onCreate rejects a missing widget id,
 * presets RESULT_CANCELED, registers a back callback and sets up the list. It then either requests
 * READ_CONTACTS or, when that permission is already granted, hands a task built with this activity
 * to a single background thread. onRequestPermissionsResult queues the same task after a grant.
 * updateWidgetAndFinish is the success path: it redraws the widget and returns RESULT_OK with the
 * id.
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
import com.renroza.liquidglass.widgets.componants.creative.TelegramChatOvalWidgetR;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.DispatchRunnable3;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionChecker;
import unnamed.WidgetBackCallback;
import unnamed.WidgetHelper;

public class TelegramChatOvalActivityR extends BaseActivity {
    public static final int DEFAULT_ID;
    public int widgetId;
    public RecyclerView recyclerView;
    public ContactAdapter contactAdapter;
    /**
     * One worker thread per activity instance, so queued tasks run one after another. It is shut
     * down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection3);

        // Defaults to the invalid id when the extra is absent, which triggers the finish below.
        widgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Set before any interaction, so every exit other than updateWidgetAndFinish reports
        // cancellation.
        setResult(RESULT_CANCELED);

        getOnBackPressedDispatcher().addCallback(this, new WidgetBackCallback(this, 7));

        recyclerView = findViewById(R.id.recycler_view);
        WidgetHelper.setLinearLayoutManager(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Request code 100 must match the check in onRequestPermissionsResult.
        if (PermissionChecker.checkPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            PermissionChecker.requestPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            executor.execute(new DispatchRunnable3(23, this));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as a denial and leads to the toast and close.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new DispatchRunnable3(23, this));
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown() refuses new tasks but lets one that is already running finish.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Static, so callers holding only the activity can use it. The widget is redrawn with its
     * current options before the result is set and the screen closes.
     */
    public static void updateWidgetAndFinish(TelegramChatOvalActivityR activity) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(activity);
        int widgetDefaultId = TelegramChatOvalWidgetR.DEFAULT_VALUE;
        TelegramChatOvalWidgetR.updateWidget(activity, mgr, activity.widgetId, mgr.getAppWidgetOptions(activity.widgetId));
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", activity.widgetId);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Back closes the screen with the cancelled result set in onCreate; only
     * updateWidgetAndFinish reports RESULT_OK.
     */
    public static void handleBackPressed(TelegramChatOvalActivityR activity) {
        activity.finish();
    }
}
