/*
 * Lets the user decide which SOCIAL_BAR icon entries go into one widget's slots. The standard
 * app-widget extra supplies the widget id, and without it the screen closes at once. Saved choices
 * fill selectedSlots, which an IconComboAdapter shows in a grid of three columns. The clear and
 * save buttons are wired to SocialBarClickListener, and updateCountText keeps the filled-slot
 * label in step with the list.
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

import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.EventRouter;
import unnamed.IconComboAdapter;
import unnamed.SocialBarClickListener;

public class SocialIconsActivity2 extends BaseActivity {

    public static final IconComboCatalog.Family family = IconComboCatalog.SOCIAL_BAR;

    public IconComboAdapter adapter;
    /**
     * Read from the intent in onCreate; the invalid-id check returns before any later use.
     */
    public int widgetId;
    public TextView countText;
    /**
     * Final, so the adapter and the activity share one list object for the activity's life.
     */
    public final ArrayList<String> selectedSlots = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Enabled before super.onCreate and before the layout is inflated.
        EdgeToEdgeHelper.enable(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_social_icons2);

        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );

        // Without a valid id the activity finishes before touching views or stored selections.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        countText = findViewById(R.id.socialBarAppsCountText);
        RecyclerView recycler = findViewById(R.id.socialBarAppsRecycler);
        MaterialButton saveButton = findViewById(R.id.socialBarSaveButton);
        MaterialButton clearButton = findViewById(R.id.socialBarClearAllButton);

        // Loads the selection previously saved for this family and widget.
        selectedSlots.addAll(IconComboSlots.selection(this, family, widgetId));

        adapter = new IconComboAdapter(
                family,
                selectedSlots,
                new EventRouter(12, this)
        );

        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(adapter);
        // No item animator, so changed rows are redrawn without animation.
        recycler.setItemAnimator(null);

        clearButton.setOnClickListener(new SocialBarClickListener(this, 0));

        saveButton.setOnClickListener(new SocialBarClickListener(this, 1));

        updateCountText();
    }

    public final void updateCountText() {
        // With 1 selected and a slotCount of 6 the label shows "1/6 selected".
        countText.setText(selectedSlots.size() + "/" + family.slotCount + " selected");
    }

}
