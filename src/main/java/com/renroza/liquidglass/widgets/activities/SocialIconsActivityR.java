/*
 * Lets the user pick icons for one home-screen widget from a three-column grid and shows how many
 * of the family's slots are filled. onCreate reads the widget id from the launching intent and
 * finishes at once if it is missing. Otherwise it loads the stored selection for that widget and
 * family into selectedIcons and gives that same list to the adapter. The adapter's event router
 * and both button listeners are given this activity. The count label is set once at the end of
 * onCreate and changes only when updateCountText is called again.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.EdgeToEdgeHelper;
import unnamed.EventRouter;
import unnamed.IconComboAdapter;
import unnamed.SocialIconsClickListener2;

public class SocialIconsActivityR extends BaseActivity {

    /**
     * The one icon family this screen works on: it chooses the stored selection, is passed to the
     * adapter and supplies the slot total in the counter.
     */
    public static final IconComboCatalog.Family family = IconComboCatalog.SOCIAL;

    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public IconComboAdapter adapter;

    /**
     * Final and filled in place, so the list handed to the adapter is the same object that
     * updateCountText measures.
     */
    public final ArrayList<String> selectedIcons = new ArrayList<>();
    public TextView countText;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_icons);

        Intent intent = getIntent();
        widgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );

        // Without a valid id there is no selection to load or save, so the screen closes before
        // any view lookup or storage read.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // ---------------- UI ----------------
        countText = findViewById(R.id.socialAppsCountText);
        RecyclerView recycler = findViewById(R.id.socialAppsRecycler);
        MaterialButton saveButton = findViewById(R.id.socialSaveButton);
        MaterialButton clearAllButton = findViewById(R.id.socialClearAllButton);

        // ---------------- DATA ----------------
        List<String> saved = IconComboSlots.selection(this, family, widgetId);
        // Copied into the existing list instead of assigned, because the field is final and the
        // adapter is built on this instance next.
        selectedIcons.addAll(saved);

        adapter = new IconComboAdapter(
                family,
                selectedIcons,
                new EventRouter(13, this)
        );

        recycler.setLayoutManager(
                new GridLayoutManager(this, 3)
        );
        recycler.setAdapter(adapter);
        recycler.setItemAnimator(null);

        // ---------------- ACTIONS ----------------
        clearAllButton.setOnClickListener(new SocialIconsClickListener2(this, 0));

        saveButton.setOnClickListener(new SocialIconsClickListener2(this, 1));

        updateCountText();
    }

    /**
     * Reads the list size on each call. For example, 2 chosen icons with a slotCount of 4 shows
     * "2/4 selected". Duplicate entries in the list would each be counted.
     */
    public final void updateCountText() {
        countText.setText(
                selectedIcons.size()
                        + "/"
                        + family.slotCount
                        + " selected"
        );
    }
}
