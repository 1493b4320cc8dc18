/*
 * Settings screen for the music widget that shows the currently chosen music app name and a card
 * that leads to changing it, with toolbar back navigation. Views, insets, the toolbar and both
 * click listeners are wired once in onCreate. The displayed app name is re-read from the
 * "music_widget_prefs" store in every onResume, so a choice made on another screen shows up as
 * soon as the user returns here.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.WeakHashMap;

import unnamed.BaseActivity;
import unnamed.InsetsHelper;
import unnamed.SettingsClickListener;
import unnamed.ThrowingHelpers;
import unnamed.ViewPropertyStore;

public class MusicSettingsActivity extends BaseActivity {

    public static final int defaultFlags = 0;

    /**
     * Same preference file name that the per-widget music configuration screen uses.
     */
    public SharedPreferences prefs;
    public MaterialTextView selectedAppText;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-right exit after the default back handling has finished the activity.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_settings);

        View view = findViewById(R.id.main);
        ThrowingHelpers insetsListener = new ThrowingHelpers(25);
        WeakHashMap properties = ViewPropertyStore.properties;
        InsetsHelper.applyInsets(view, insetsListener);

        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The action bar only exists after setSupportActionBar, and the null check skips the title
        // and up arrow if the theme provides none.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Music Widget Configuration");
        }

        toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 1));

        selectedAppText = findViewById(R.id.selectedMusicAppText);

        MaterialCardView musicAppCard = findViewById(R.id.musicAppCard);
        musicAppCard.setOnClickListener(new SettingsClickListener(this, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Read on each resume rather than once in onCreate; "System Default" is shown when no
        // global choice has been stored.
        String selectedAppName = prefs.getString("global_music_app_name", "System Default");
        selectedAppText.setText(selectedAppName);
    }

}
