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

import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.EventRouter;
import unnamed.IconSelectionClickListener;
import unnamed.IconComboAdapter;

/**
 * Edits which apps of the Google icon family the GoogleIconsWidget with this widget id shows.
 */
public class GoogleIconsActivity extends BaseActivity {

    public static final IconComboCatalog.Family family = IconComboCatalog.GOOGLE;
    public int widgetId = 0;

    public IconComboAdapter adapter;
    public final ArrayList<String> selectedSlots = new ArrayList<>();
    public TextView countText;

    public final void updateCountText() {
        // For example, 2 chosen of 8 slots shows "2/8 selected".
        countText.setText(selectedSlots.size() + "/" + family.slotCount + " selected");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_icons);

        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );
        // With no widget id there is nothing to load or save against.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        countText = findViewById(R.id.googleAppsCountText);
        RecyclerView googleAppsRecycler = findViewById(R.id.googleAppsRecycler);
        MaterialButton googleSaveButton = findViewById(R.id.googleSaveButton);
        MaterialButton googleClearAllButton = findViewById(R.id.googleClearAllButton);

        // The adapter works on this same selection list.
        selectedSlots.addAll(IconComboSlots.selection(this, family, widgetId));

        adapter = new IconComboAdapter(family, selectedSlots, new EventRouter(1, this));
        googleAppsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        googleAppsRecycler.setAdapter(adapter);
        googleAppsRecycler.setItemAnimator(null);

        googleClearAllButton.setOnClickListener(new IconSelectionClickListener(this, 0));
        googleSaveButton.setOnClickListener(new IconSelectionClickListener(this, 1));

        updateCountText();
    }
}
