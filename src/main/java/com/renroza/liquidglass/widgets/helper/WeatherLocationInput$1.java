package com.renroza.liquidglass.widgets.helper;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;

import com.renroza.liquidglass.widgets.R;

/**
 * Text watcher for the location field: each user edit clears the selection and old suggestions,
 * then schedules a search 400 ms later.
 */
class WeatherLocationInput$1 implements TextWatcher {
    final WeatherLocationInput owner;

    final View suggestionsCard;

    final ProgressBar progress;

    final Activity activity;

    public WeatherLocationInput$1(WeatherLocationInput input, View view, ProgressBar bar, Activity activity) {
        owner = input;
        suggestionsCard = view;
        progress = bar;
        this.activity = activity;
    }

    // Entry point for the delayed search task.
    public static void runSearch(WeatherLocationInput$1 watcher, String query, long revisionId) {
        watcher.dispatchSearch(query, revisionId);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Ignores edits made by setLocation, and any edit after close or after verification.
        if (WeatherLocationInput.getSettingText(owner) || !WeatherLocationInput.isActive(owner)
                || WeatherLocationInput.getVerified(owner)) {
            return;
        }
        WeatherLocationInput.clearSelection(owner);
        // Invalidated before the delayed task is built, so current() below gives the new id and
        // replies for earlier text are dropped.
        WeatherLocationInput.getRevision(owner).invalidate();
        WeatherLocationInput.cancelPendingSearch(owner);
        WeatherLocationInput.showStatusText(owner, null);
        WeatherLocationInput.getLabels(owner).clear();
        WeatherLocationInput.getChoices(owner).clear();
        WeatherLocationInput.getAdapter(owner).notifyDataSetChanged();
        suggestionsCard.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        String query = editable.toString().trim();
        if (query.length() > 200) {
            WeatherLocationInput.showStatusText(owner, activity.getString(R.string.weather_location_too_long));
            return;
        }
        // Fewer than 2 characters clears the list without searching.
        if (query.length() < 2) {
            return;
        }
        long revisionId = WeatherLocationInput.getRevision(owner).current();
        WeatherLocationTask task = new WeatherLocationTask(this, query, revisionId);
        // Stored so the next keystroke or setLocation can remove it before it runs.
        WeatherLocationInput.setPendingSearch(owner, task);
        WeatherLocationInput.getHandler(owner).postDelayed(WeatherLocationInput.getPendingSearch(owner), 400);
    }

    private void dispatchSearch(String query, long revisionId) {
        WeatherLocationInput.startSearch(owner, query, revisionId);
    }
}
