/*
 * Lets the user pick a contact for one message widget instance, whose id comes from the launching
 * intent. onCreate rejects a missing id, presets a cancelled result, prepares the list and then
 * either starts the contact load or asks for READ_CONTACTS. onRequestPermissionsResult continues
 * from that request, either by loading the contacts or by closing the screen. finishWithResult
 * relies on onCreate having stored appWidgetId, since it renders and reports that same instance.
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
import com.renroza.liquidglass.widgets.componants.creative.MessageWidgetProviderR;

import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.ContactsLoadTask;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionChecker;
import unnamed.WidgetHelper;

public class ContactSelectionActivityMessageR extends BaseActivity {
    public RecyclerView recyclerView;

    public int appWidgetId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        EdgeToEdgeHelper.a(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_selection2);

        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // With no widget id there is nothing to configure, so the activity closes before
        // registering callbacks or touching contacts.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Preset so that leaving by any path other than finishWithResult reports cancellation to
        // the widget host.
        setResult(RESULT_CANCELED);

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this, 19));

        recyclerView = findViewById(R.id.recycler_view);
        WidgetHelper.v(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Contacts load right away only when the permission is already held; otherwise request
        // code 1 routes the answer to onRequestPermissionsResult.
        if (PermissionChecker.checkPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            PermissionChecker.requestPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            new ContactsLoadTask(this, 6).execute();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here; answers to any other request code are ignored.
        if (requestCode == 1) {
            // An empty grantResults array counts as a denial, as does a refusal, and both close
            // the screen after the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ContactsLoadTask(this, 6).execute();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Renders the widget before setting RESULT_OK, so the widget already shows the choice when the
     * host gets the result; the returned intent carries the same id back.
     */
    public static void finishWithResult(ContactSelectionActivityMessageR activity) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        int appWidgetId = activity.appWidgetId;

        MessageWidgetProviderR.renderWidget(
                activity,
                appWidgetManager,
                appWidgetId,
                appWidgetManager.getAppWidgetOptions(appWidgetId)
        );

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(RESULT_OK, resultValue);
        activity.finish();
    }

    public ContactAdapter adapter;

}
