/*
 * Configuration screen for a home-screen contact widget with four slots, each holding a contact
 * name, phone and action. It reads the widget id from the launching intent and finishes when it is
 * missing; otherwise it marks the result OK and redraws the widget straight away. Slot data is
 * read from the "widget_prefs" file under keys built from the field, widget id and slot number.
 * The screen switches between a slot list and a per-slot picker by toggling the visibility of two
 * containers. Once READ_CONTACTS is granted, a contacts task runs on a single background thread,
 * which is shut down in onDestroy.
 */
package com.renroza.liquidglass.widgets.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderR;
import com.google.android.material.chip.ChipGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionChecker;
import unnamed.SlotClickListener;
import unnamed.StringFormatter;
import unnamed.TaskRunnable;
import unnamed.WidgetHelper;

public class ContactPhotoActivity4 extends BaseActivity {

    public static final int defaultSlot = 0;

    /**
     * The slot the picker is editing; showSlotPicker sets it before showing the picker.
     */
    public int currentSlot = 1;
    /**
     * One worker thread runs tasks in submission order off the UI thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public View slotListContainer;
    public View pickerContainer;
    public ChipGroup actionChipGroup;
    public TextView pickerTitle;
    public RecyclerView recyclerView;
    public int widgetId;
    public ContactAdapter slotAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_widget_config);

        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1);

        // -1 is both the default passed to getIntExtra and the marker for a missing id; the
        // activity finishes without setting a result.
        if (widgetId == -1) {
            finish();
            return;
        }

        // Setting RESULT_OK this early means a user who leaves with back still reports success to
        // the widget host, so the host keeps the widget instead of dropping it.
        setResult(RESULT_OK, new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Redraws the widget right away from the current preferences and the host's size options.
        ContactWidgetProviderR.updateWidget(this, appWidgetManager, widgetId,
                appWidgetManager.getAppWidgetOptions(widgetId));

        slotListContainer = findViewById(R.id.slot_list_container);
        pickerContainer   = findViewById(R.id.picker_container);
        actionChipGroup   = findViewById(R.id.action_chip_group);
        pickerTitle       = findViewById(R.id.picker_title);
        recyclerView      = findViewById(R.id.recycler_view);

        WidgetHelper.setLinearLayoutManager(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        View editIcon = findViewById(R.id.edit_icon);
        // The edit icon is optional in the layout; the four slot rows below are used without a
        // null check.
        if (editIcon != null)
            editIcon.setOnClickListener(new SlotClickListener(this, 0));

        findViewById(R.id.slot1_row).setOnClickListener(
                new SlotClickListener(this, 1));
        findViewById(R.id.slot2_row).setOnClickListener(
                new SlotClickListener(this, 2));
        findViewById(R.id.slot3_row).setOnClickListener(
                new SlotClickListener(this, 3));
        findViewById(R.id.slot4_row).setOnClickListener(
                new SlotClickListener(this, 4));

        updateSlotSubtitle(R.id.slot1_subtitle, 1);
        updateSlotSubtitle(R.id.slot2_subtitle, 2);
        updateSlotSubtitle(R.id.slot3_subtitle, 3);
        updateSlotSubtitle(R.id.slot4_subtitle, 4);

        showSlotList();

        // The back callback is created with this activity and code 3.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback2(this, 3));

        // Loads contacts at once when access is already granted; otherwise asks with request code
        // 100, which onRequestPermissionsResult checks for.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            TaskRunnable task = new TaskRunnable(14, this);
            executor.execute(task);
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS}, 100);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults array, as when the request is interrupted, is handled the same
            // as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TaskRunnable task = new TaskRunnable(14, this);
                executor.execute(task);
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running contacts task and drops queued ones before the activity
        // is destroyed.
        executor.shutdownNow();
        super.onDestroy();
    }

    public final void showSlotList() {
        if (pickerContainer != null) pickerContainer.setVisibility(View.GONE);
        if (slotListContainer != null) slotListContainer.setVisibility(View.VISIBLE);

        // Subtitles are refreshed each time the list is shown, so changes made in the picker
        // appear.
        updateSlotSubtitle(R.id.slot1_subtitle, 1);
        updateSlotSubtitle(R.id.slot2_subtitle, 2);
        updateSlotSubtitle(R.id.slot3_subtitle, 3);
        updateSlotSubtitle(R.id.slot4_subtitle, 4);
    }

    public final void showSlotPicker(int slot) {
        currentSlot = slot;

        SharedPreferences prefs = getSharedPreferences("widget_prefs", MODE_PRIVATE);
        // For widget 42 and slot 3 the key is "contact_action_42_3"; a missing value counts as
        // "call".
        String action = prefs.getString("contact_action_" + widgetId + "_" + slot, "call");

        if (actionChipGroup != null) {
            // Any unknown stored action checks the call chip, the same as "call".
            switch (action) {
                case "sms":
                    actionChipGroup.check(R.id.chip_message);
                    break;
                case "whatsapp":
                    actionChipGroup.check(R.id.chip_whatsapp);
                    break;
                case "telegram":
                    actionChipGroup.check(R.id.chip_telegram);
                    break;
                case "call":
                default:
                    actionChipGroup.check(R.id.chip_call);
                    break;
            }
        }

        if (pickerTitle != null)
            pickerTitle.setText("Slot " + slot + " — action & contact");

        if (slotListContainer != null) slotListContainer.setVisibility(View.GONE);
        if (pickerContainer != null) pickerContainer.setVisibility(View.VISIBLE);
    }

    public final void updateSlotSubtitle(int viewId, int slot) {
        TextView tv = findViewById(viewId);
        if (tv == null) return;

        // Each slot's values are stored per widget id, so two widgets of this kind keep separate
        // slots.
        SharedPreferences prefs = getSharedPreferences("widget_prefs", MODE_PRIVATE);
        String name   = prefs.getString("contact_name_" + widgetId + "_" + slot, null);
        String phone  = prefs.getString("contact_phone_" + widgetId + "_" + slot, null);
        String action = prefs.getString("contact_action_" + widgetId + "_" + slot, "call");

        // The phone must be present for the slot to count as set, but only the name and the action
        // label are shown.
        if (name != null && phone != null) {
            StringBuilder sb = StringFormatter.newBuilder(name, "  ·  ");
            String actionLabel = "Call";
            if (action != null) {
                switch (action) {
                    case "sms": actionLabel = "Message"; break;
                    case "whatsapp": actionLabel = "WhatsApp"; break;
                    case "telegram": actionLabel = "Telegram"; break;
                    // Any value other than the three named ones is labeled "Call".
                    case "call": default: actionLabel = "Call";
                }
            }
            sb.append(actionLabel);
            tv.setText(sb.toString());
        } else {
            tv.setText("Not set");
        }
    }

}
