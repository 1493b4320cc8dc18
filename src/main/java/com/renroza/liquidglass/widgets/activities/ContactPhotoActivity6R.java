/*
 * Configuration screen for a four-slot contact widget drawn by ContactWidgetProvider6R. Each
 * slot's name, phone and action live in "widget_prefs" under keys ending in the widget id and slot
 * number. onCreate validates the id, reports success immediately, redraws the widget and wires the
 * rows to ContactPhotoClickListener. It then either requests READ_CONTACTS or submits TaskRunnable
 * code 16 to a single-thread executor. selectSlot and showSlotList switch between the picker and
 * the slot list, and onDestroy shuts the executor down.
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
import com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProvider6R;
import com.google.android.material.chip.ChipGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BackPressCallback2;
import unnamed.BaseActivity;
import unnamed.ContactAdapter;
import unnamed.ContactPhotoClickListener;
import unnamed.EdgeToEdgeHelper;
import unnamed.PermissionChecker;
import unnamed.StringFormatter;
import unnamed.TaskRunnable;
import unnamed.WidgetHelper;

public class ContactPhotoActivity6R extends BaseActivity {
    public static final int ZERO = 0;

    /**
     * Widget id from the launching intent; -1 marks a missing extra, and the id is part of every
     * preference key read here.
     */
    public int appWidgetId;
    public RecyclerView recyclerView;
    public ContactAdapter adapter;
    public View slotListContainer;
    public View pickerContainer;
    public ChipGroup actionChipGroup;
    public TextView pickerTitle;
    /**
     * Slot currently open in the picker; selectSlot sets it, and it starts at 1 before any slot is
     * chosen.
     */
    public int selectedSlot = 1;
    /**
     * Single worker thread: submitted tasks run one after another, never concurrently.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_widget_config);

        // Without the extra the activity finishes at once, before any result, view or preference
        // work.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (appWidgetId == -1) {
            finish();
            return;
        }

        // Setting RESULT_OK here, before any user choice, means backing out still reports the
        // widget as configured.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        // Unlike the options-based redraw used elsewhere, this provider is called with only the
        // context, manager and id.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ContactWidgetProvider6R.updateWidget(this, appWidgetManager, appWidgetId);

        // Valid only after setContentView; each result may be null, so later uses check for null
        // first.
        slotListContainer = findViewById(R.id.slot_list_container);
        pickerContainer = findViewById(R.id.picker_container);
        actionChipGroup = findViewById(R.id.action_chip_group);
        pickerTitle = findViewById(R.id.picker_title);

        recyclerView = findViewById(R.id.recycler_view);
        WidgetHelper.setLinearLayoutManager(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Index 0 goes to the optional edit icon; the rows below use slots 1 to 4.
        View editIcon = findViewById(R.id.edit_icon);
        if (editIcon != null) editIcon.setOnClickListener(new ContactPhotoClickListener(this, 0));

        // These rows are dereferenced without a null check, so all four must exist in the layout.
        findViewById(R.id.slot1_row).setOnClickListener(new ContactPhotoClickListener(this, 1));
        findViewById(R.id.slot2_row).setOnClickListener(new ContactPhotoClickListener(this, 2));
        findViewById(R.id.slot3_row).setOnClickListener(new ContactPhotoClickListener(this, 3));
        findViewById(R.id.slot4_row).setOnClickListener(new ContactPhotoClickListener(this, 4));

        updateSubtitle(R.id.slot1_subtitle, 1);
        updateSubtitle(R.id.slot2_subtitle, 2);
        updateSubtitle(R.id.slot3_subtitle, 3);
        updateSubtitle(R.id.slot4_subtitle, 4);

        // Shows the list with the picker hidden and refreshes the four subtitles again.
        showSlotList();

        getOnBackPressedDispatcher().addCallback(this,
                new BackPressCallback2(this, 5));

        // When READ_CONTACTS is missing, the request uses code 100, which
        // onRequestPermissionsResult checks; otherwise the task starts now.
        if (PermissionChecker.checkPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            PermissionChecker.requestPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
        } else {
            executor.execute(new TaskRunnable(16, this));
        }
    }

    // Opens the picker for a slot with its saved action already checked.
    public final void selectSlot(int slot) {
        selectedSlot = slot;
        SharedPreferences prefs = getSharedPreferences("widget_prefs", MODE_PRIVATE);
        // Example key: widget 7 and slot 2 give "contact_action_7_2"; an absent key defaults to
        // "call".
        String currentAction = prefs.getString("contact_action_" + appWidgetId + "_" + slot, "call");
        if (actionChipGroup != null) {
            // Unknown values fall through to the call chip, just as "call" does.
            switch (currentAction) {
                case "whatsapp": actionChipGroup.check(R.id.chip_whatsapp); break;
                case "telegram": actionChipGroup.check(R.id.chip_telegram); break;
                case "sms": actionChipGroup.check(R.id.chip_message); break;
                default: actionChipGroup.check(R.id.chip_call); break;
            }
        }
        if (pickerTitle != null) pickerTitle.setText("Slot " + slot + " — action & contact");
        // The slot list is hidden before the picker is shown, so at most one container is visible.
        if (slotListContainer != null) slotListContainer.setVisibility(View.GONE);
        if (pickerContainer != null) pickerContainer.setVisibility(View.VISIBLE);
    }

    // Shows the saved contact and action of a slot, or "Not set".
    public final void updateSubtitle(int subtitleId, int slot) {
        TextView sub = findViewById(subtitleId);
        if (sub == null) return;
        SharedPreferences prefs = getSharedPreferences("widget_prefs", MODE_PRIVATE);
        // Name and phone must both be present for the slot to count as set; otherwise the subtitle
        // reads "Not set".
        String name = prefs.getString("contact_name_" + appWidgetId + "_" + slot, null);
        String phone = prefs.getString("contact_phone_" + appWidgetId + "_" + slot, null);
        String action = prefs.getString("contact_action_" + appWidgetId + "_" + slot, "call");

        if (name != null && phone != null) {
            // Starts as "Call" and changes only for "whatsapp", "telegram" or "sms".
            String actionLabel = "Call";
            if (action != null) {
                switch (action) {
                    case "whatsapp": actionLabel = "WhatsApp"; break;
                    case "telegram": actionLabel = "Telegram"; break;
                    case "sms": actionLabel = "Message"; break;
                    default: break;
                }
            }
            // Shows the name and action label joined by "  ·  "; the phone only gates whether this
            // branch runs.
            sub.setText(StringFormatter.builderOf(name, "  ·  ").append(actionLabel).toString());
        } else {
            sub.setText("Not set");
        }
    }

    public final void showSlotList() {
        // Subtitles are re-read from preferences on every return to the list, so freshly stored
        // slots show up.
        if (pickerContainer != null) pickerContainer.setVisibility(View.GONE);
        if (slotListContainer != null) slotListContainer.setVisibility(View.VISIBLE);
        updateSubtitle(R.id.slot1_subtitle, 1);
        updateSubtitle(R.id.slot2_subtitle, 2);
        updateSubtitle(R.id.slot3_subtitle, 3);
        updateSubtitle(R.id.slot4_subtitle, 4);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults array is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new TaskRunnable(16, this));
            } else {
                // A denial leaves the activity open with a toast; no task is submitted.
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // After shutdown the executor rejects any further execute call, while a task already
        // running may finish.
        executor.shutdown();
        super.onDestroy();
    }
}
