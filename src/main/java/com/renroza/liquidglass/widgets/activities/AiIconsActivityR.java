/*
 * Lets the user choose icon slots from the AI family for one widget, using
 * AiIconsSaveClickListener for its two buttons. onCreate finishes immediately when the intent has
 * no valid widget id. Otherwise it copies the widget's saved selection into selectedSlots and
 * shares that list with a three-column grid adapter. It then attaches the clear (selector 0) and
 * save (selector 1) listeners. updateCountText renders the selection size against the family's
 * slot count.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import unnamed.AiIconsSaveClickListener;
import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.IconComboAdapter;
import unnamed.ObfuscatedHolder;

public class AiIconsActivityR extends BaseActivity {

    /**
     * A single static family used by all instances.
     */
    public static final IconComboCatalog.Family family       = IconComboCatalog.AI;
    public int widgetId       = 0;

    public IconComboAdapter adapter;
    /**
     * Passed to the adapter as the same instance, so both read and change one selection.
     */
    public final ArrayList<String> selectedSlots = new ArrayList<>();
    public TextView countText;


    /**
     * For example, 3 chosen out of a slotCount of 6 shows "3/6 selected".
     */
    public final void updateCountText() {
        countText.setText(selectedSlots.size() + "/" + family.slotCount + " selected");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_icons);

        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );

        // The selection is stored per widget id. The return after finish() skips all view setup.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        countText    = findViewById(R.id.aiAppsCountText);
        RecyclerView aiAppsRecycler = findViewById(R.id.aiAppsRecycler);
        MaterialButton aiSaveButton = findViewById(R.id.aiSaveButton);
        MaterialButton aiClearAllButton = findViewById(R.id.aiClearAllButton);

        selectedSlots.addAll(IconComboSlots.selection(this, family, widgetId));

        // The holder is built with selector 1 and this activity.
        adapter = new IconComboAdapter(family, selectedSlots, new ObfuscatedHolder(1, this));
        aiAppsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        aiAppsRecycler.setAdapter(adapter);
        // A null item animator makes changed cells redraw without the default change animation.
        aiAppsRecycler.setItemAnimator(null);

        aiClearAllButton.setOnClickListener(new AiIconsSaveClickListener(this, 0));
        aiSaveButton    .setOnClickListener(new AiIconsSaveClickListener(this, 1));

        // Runs once loading is done, so the label starts with the saved count.
        updateCountText();
    }
}
