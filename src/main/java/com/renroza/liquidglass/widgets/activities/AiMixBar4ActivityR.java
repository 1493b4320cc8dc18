/*
 * Lets the user choose icon slots from the AI_BAR family of the icon combo catalog for one widget.
 * onCreate finishes at once without a valid widget id. Otherwise it loads the widget's saved
 * selection into selectedSlots and gives that same list to a three-column grid adapter. It then
 * wires the clear and save buttons to AiMixBarClickListener with selectors 0 and 1.
 * updateCountText shows the number chosen over the family's slot count.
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

import unnamed.AiMixBarClickListener;
import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.IconComboAdapter;
import unnamed.ObfuscatedHolder;

public class AiMixBar4ActivityR extends BaseActivity {

    /**
     * Static, so every instance works on the same family.
     */
    public static final IconComboCatalog.Family FAMILY       = IconComboCatalog.AI_BAR;
    public int widgetId       = 0;

    public IconComboAdapter adapter;
    /**
     * The adapter receives this exact list, so the activity and the adapter share one selection.
     */
    public final ArrayList<String> selectedSlots = new ArrayList<>();
    public TextView countText;


    /**
     * For example, 1 chosen with a slotCount of 4 shows "1/4 selected".
     */
    public final void updateCountText() {
        countText.setText(selectedSlots.size() + "/" + FAMILY.slotCount + " selected");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_mix_bar4);

        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );

        // The saved selection is keyed by widget id. The return after finish() keeps the view
        // lookups from running.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        countText    = findViewById(R.id.aiBarAppsCountText);
        RecyclerView aiAppsRecycler = findViewById(R.id.aiBarAppsRecycler);
        MaterialButton aiSaveButton = findViewById(R.id.aiBarSaveButton);
        MaterialButton aiClearAllButton = findViewById(R.id.aiBarClearAllButton);

        selectedSlots.addAll(IconComboSlots.selection(this, FAMILY, widgetId));

        // The holder is built with selector 2 and this activity.
        adapter = new IconComboAdapter(FAMILY, selectedSlots, new ObfuscatedHolder(2, this));
        aiAppsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        aiAppsRecycler.setAdapter(adapter);
        // With no item animator, changed cells redraw without the default change animation.
        aiAppsRecycler.setItemAnimator(null);

        aiClearAllButton.setOnClickListener(new AiMixBarClickListener(this, 0));
        aiSaveButton    .setOnClickListener(new AiMixBarClickListener(this, 1));

        // Called after loading, so the label shows the saved count right away.
        updateCountText();
    }
}
