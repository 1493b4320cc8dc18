/*
 * Lets the user see and change which app a widget tap opens, for five categories: clock, calendar,
 * calculator, gallery and TikTok. onCreate reads each stored app name from the default
 * SharedPreferences, falls back to a "Default (...)" label, and writes it into the row's text
 * view. Each row also gets a press-effect touch listener and a click listener built with this
 * activity and its own selector value. The six cards in appCards are then put into a hidden,
 * lowered, shrunken start state, and a runnable is posted to the content view. onResume reads the
 * same keys again, so the labels match whatever was stored while another screen was on top.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

import unnamed.BaseActivity;
import unnamed.DispatchRunnable3;
import unnamed.EdgeToEdgeHelper;
import unnamed.InsetsHelper;
import unnamed.TapActionClickListener;
import unnamed.TouchListener;
import unnamed.ViewCompatCache;

public class TapActionConfigurationsActivity extends BaseActivity {

    public static final int DEFAULT_ID;

    public SharedPreferences prefs;

    /**
     * Holds the six card views gathered in onCreate, including the weather settings card. An id
     * missing from the layout leaves a null entry, which the setup loop skips.
     */
    public ArrayList<View> appCards;

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdgeHelper.enable(this);

        setContentView(R.layout.activity_tap_action_configurations);

        // Apply window insets to the root view
        View mainView = findViewById(R.id.main);
        InsetsHelper insetsListener = new InsetsHelper(23);
        WeakHashMap viewCache = ViewCompatCache.cache;
        InsetsHelper.setOnApplyWindowInsetsListener(mainView, insetsListener);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar with the up arrow shown and the title hidden. Its
        // navigation click goes to its own listener below.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(new TapActionClickListener(this, 4));

        appCards = new ArrayList<>();
        appCards.clear();
        appCards.add(findViewById(R.id.widget_app_card));
        appCards.add(findViewById(R.id.calendar_app_card));
        appCards.add(findViewById(R.id.calc_app_card));
        appCards.add(findViewById(R.id.gallery_app_card));
        appCards.add(findViewById(R.id.tiktok_app_card));
        appCards.add(findViewById(R.id.weather_settings_card));

        View widgetAppOption = findViewById(R.id.widget_app_option);
        MaterialTextView selectedAppText = findViewById(R.id.selected_app_text);

        // A row is wired only when both its clickable view and its label exist. If either is
        // missing, the row gets no text, no press effect and no click handler, and the same rule
        // applies to each of the five rows below.
        if (widgetAppOption != null && selectedAppText != null) {
            // With no name stored yet, the label shows the fallback, for example "Default (Auto
            // Clock)".
            String currentClockApp = prefs.getString("selected_clock_app_name", "Default (Auto Clock)");
            selectedAppText.setText(currentClockApp);

            applyPressEffect(widgetAppOption);

            widgetAppOption.setOnClickListener(new TapActionClickListener(this, 3));
        }

        View calendarAppOption = findViewById(R.id.calendar_app_option);
        MaterialTextView selectedCalendarText = findViewById(R.id.selected_calendar_text);

        if (calendarAppOption != null && selectedCalendarText != null) {
            String currentCalendarApp = prefs.getString("selected_calendar_app_name", "Default (Auto Calendar)");
            selectedCalendarText.setText(currentCalendarApp);

            applyPressEffect(calendarAppOption);

            calendarAppOption.setOnClickListener(new TapActionClickListener(this, 5));
        }

        View calcAppOption = findViewById(R.id.calc_app_option);
        MaterialTextView selectedCalcText = findViewById(R.id.selected_calc_text);

        if (calcAppOption != null && selectedCalcText != null) {
            String currentCalcApp = prefs.getString("selected_calc_app_name", "Default (Auto Calculator)");
            selectedCalcText.setText(currentCalcApp);

            applyPressEffect(calcAppOption);

            calcAppOption.setOnClickListener(new TapActionClickListener(this, 1));
        }

        View galleryAppOption = findViewById(R.id.gallery_app_option);
        MaterialTextView selectedGalleryText = findViewById(R.id.selected_gallery_text);

        if (galleryAppOption != null && selectedGalleryText != null) {
            String currentGalleryApp = prefs.getString("selected_gallery_app_name", "Default (Auto Gallery)");
            selectedGalleryText.setText(currentGalleryApp);

            applyPressEffect(galleryAppOption);

            galleryAppOption.setOnClickListener(new TapActionClickListener(this, 0));
        }

        View tiktokAppOption = findViewById(R.id.tiktok_app_option);
        MaterialTextView selectedTiktokText = findViewById(R.id.selected_tiktok_text);

        if (tiktokAppOption != null && selectedTiktokText != null) {
            String currentTiktokApp = prefs.getString("selected_tiktok_app_name", "Default (TikTok)");
            selectedTiktokText.setText(currentTiktokApp);

            applyPressEffect(tiktokAppOption);

            tiktokAppOption.setOnClickListener(new TapActionClickListener(this, 2));
        }

        // Puts every non-null card into its start state: fully transparent, 100 px below its place
        // and scaled to 85%. The runnable posted below receives this activity, whose public
        // appCards list holds these cards.
        for (View card : appCards) {
            if (card != null) {
                card.setAlpha(0f);
                card.setTranslationY(100f);
                card.setScaleX(0.85f);
                card.setScaleY(0.85f);
            }
        }

        // Posting defers the runnable until the main thread has finished its current work, which
        // includes setContentView and all of the setup above.
        findViewById(android.R.id.content).post(new DispatchRunnable3(22, this));
    }

    /**
     * Static and keeps no state. Every call creates a fresh TouchListener for the given view.
     */
    public static void applyPressEffect(View view) {
        view.setOnTouchListener(new TouchListener(6));
    }

    /**
     * Only the labels are refreshed here; the listeners and card state from onCreate stay as they
     * are. Each view is looked up again rather than cached, and a missing label view is simply
     * skipped.
     */
    @Override
    public final void onResume() {
        super.onResume();

        MaterialTextView selectedAppText = findViewById(R.id.selected_app_text);
        if (selectedAppText != null) {
            String currentClockApp = prefs.getString("selected_clock_app_name", "Default (Auto Clock)");
            selectedAppText.setText(currentClockApp);
        }

        MaterialTextView selectedCalendarText = findViewById(R.id.selected_calendar_text);
        if (selectedCalendarText != null) {
            String currentCalendarApp = prefs.getString("selected_calendar_app_name", "Default (Auto Calendar)");
            selectedCalendarText.setText(currentCalendarApp);
        }

        MaterialTextView selectedCalcText = findViewById(R.id.selected_calc_text);
        if (selectedCalcText != null) {
            String currentCalcApp = prefs.getString("selected_calc_app_name", "Default (Auto Calculator)");
            selectedCalcText.setText(currentCalcApp);
        }

        MaterialTextView selectedGalleryText = findViewById(R.id.selected_gallery_text);
        if (selectedGalleryText != null) {
            String currentGalleryApp = prefs.getString("selected_gallery_app_name", "Default (Auto Gallery)");
            selectedGalleryText.setText(currentGalleryApp);
        }

        MaterialTextView selectedTiktokText = findViewById(R.id.selected_tiktok_text);
        if (selectedTiktokText != null) {
            String currentTiktokApp = prefs.getString("selected_tiktok_app_name", "Default (TikTok)");
            selectedTiktokText.setText(currentTiktokApp);
        }
    }
}
