/*
 * Drives a location text field for weather widgets: typing schedules a delayed search whose
 * results fill a suggestion list, and picking a suggestion or calling setLocation fixes a selected
 * choice. The verify call sends one weather request, and the listener receives a verified location
 * only if the response passes its data checks. A shared EditRevision stamps searches, coordinate
 * lookups and edits, and results whose revision id is no longer accepted are dropped, so late
 * network replies cannot overwrite newer input. The closed, verifying and verified flags gate most
 * entry points, and once verified, edits, searches and further verification are ignored. Layout
 * listeners keep the suggestion card clear of the keyboard and system bars by changing the scroll
 * container's bottom padding and scrolling, and close must be called to remove them and stop the
 * request queue.
 */
package com.renroza.liquidglass.widgets.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventRouter;
import unnamed.LayoutCallback;
import unnamed.RevealViewRunnable;
import unnamed.SuggestionsRunnable;
import unnamed.ViewportLayoutListener;
import unnamed.VerifyResponseListener;
import unnamed.WeatherLocationCallback2;
import unnamed.WeatherLocationItemClickListener;
import unnamed.WidgetHelpers;

public final class WeatherLocationInput implements AutoCloseable {
    /**
     * Receives the location built from a successful verify response; it runs at most once per
     * instance, because verified is set just before the call and is not cleared.
     */
    public interface VerifiedListener {
        void onVerified(WeatherLocationChoice location);
    }

    private final Activity activity;
    private final EditText input;
    private final ListView suggestionsView;
    private final View suggestionsCard;
    private final ProgressBar progress;
    private final View save;
    private final TextView status;
    /**
     * The nearest ScrollView or NestedScrollView ancestor of the suggestion card, or null; the
     * padding, scrolling and viewport code each have a path for null.
     */
    private final android.view.View scrollContainer;
    /**
     * The bottom padding captured at construction; updateScrollPadding adds the obscured height on
     * top of it, the viewport math uses it instead of the current padding, and close restores it.
     */
    private final int originalScrollBottomPadding;
    private final android.view.View.OnLayoutChangeListener viewportListener;
    private final android.view.View rootView;
    private final android.view.ViewTreeObserver.OnGlobalLayoutListener globalViewportListener;
    /**
     * Runs the delayed search tasks on the main thread; cancelSearch removes the scheduled one
     * from it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RequestQueue queue;
    /**
     * Separate tags for search and verify requests, so cancelSearch can drop in-flight searches
     * without cancelling a verification.
     */
    private final Object searchTag = new Object();
    private final Object verifyTag = new Object();
    private final ArrayAdapter<String> adapter;
    /**
     * Parallel to choices: labels holds choices.get(i).label at index i. The adapter reads this
     * list directly, so each change needs notifyDataSetChanged, and a click position indexes
     * choices.
     */
    private final ArrayList<String> labels = new ArrayList<>();
    private final List<WeatherLocationChoice> choices = new ArrayList<>();
    /**
     * The viewport seen by the previous global layout pass; an equal rect means nothing moved and
     * no reveal is needed.
     */
    private final android.graphics.Rect lastViewport = new android.graphics.Rect();
    private final WeatherLocationChoice.EditRevision revision = new WeatherLocationChoice.EditRevision();

    /**
     * The delayed search task posted by the text watcher, kept so it can be removed; it is null
     * when no search is scheduled or after cancelSearch.
     */
    private Runnable pendingSearch;
    private WeatherLocationChoice selected;
    /**
     * True only while setLocation writes the field, so the watcher ignores that programmatic
     * change instead of clearing the selection and starting a search.
     */
    private boolean settingText;
    private boolean verifying;
    private boolean verified;
    /**
     * Collapses many reveal requests into one posted animation-frame step; it stays true until a
     * posted step or an early exit clears it.
     */
    private boolean revealPending;
    private boolean closed;

    /**
     * Builds a Volley queue on the application context, binds the adapter to labels, finds the
     * scroll container, and registers layout, global layout, item click and text listeners; close
     * removes the layout ones.
     */
    public WeatherLocationInput(
            Activity activity,
            EditText input,
            ListView suggestionsView,
            View suggestionsCard,
            ProgressBar progress,
            View save,
            TextView status
    ) {
        this.activity = activity;
        this.input = input;
        this.suggestionsView = suggestionsView;
        this.suggestionsCard = suggestionsCard;
        this.progress = progress;
        this.save = save;
        this.status = status;
        queue = Volley.newRequestQueue(activity.getApplicationContext());
        adapter = new ArrayAdapter<>(
                activity,
                R.layout.weather_suggestion_item,
                labels
        );
        suggestionsView.setAdapter(adapter);
        scrollContainer = findScrollContainer(suggestionsCard);
        rootView = activity.getWindow().getDecorView();
        // Read before any listener is registered, since later layout passes replace this padding
        // with the original value plus the obscured height.
        originalScrollBottomPadding = scrollContainer == null ? 0 : scrollContainer.getPaddingBottom();
        viewportListener = new ViewportLayoutListener(2, this);
        if (scrollContainer != null) {
            scrollContainer.addOnLayoutChangeListener(viewportListener);
        }
        globalViewportListener = new LayoutCallback(1, this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalViewportListener);
        suggestionsView.setOnItemClickListener(new WeatherLocationItemClickListener(
                this, input, activity, save
        ));
        input.addTextChangedListener(new LocationTextWatcher(this, suggestionsCard, progress, activity));
    }

    /**
     * Used to decide whether a coordinate result may be applied; it is false after close or
     * activity finish, during or after verification, or once a newer edit has invalidated the
     * revision.
     */
    public boolean acceptsCoordinateResult(long revisionId) {
        return active() && !verifying && !verified && revision.accepts(revisionId);
    }

    /**
     * Returns -1 when refused; otherwise the id returned by invalidate, which the caller hands
     * back with its result so that any later edit makes that result stale. The card shows only the
     * progress bar while the list stays hidden.
     */
    public long beginCoordinateRequest() {
        if (!active() || verifying || verified) {
            return -1;
        }
        long revisionId = revision.invalidate();
        cancelSearch();
        suggestionsCard.setVisibility(android.view.View.VISIBLE);
        suggestionsView.setVisibility(android.view.View.GONE);
        progress.setVisibility(android.view.View.VISIBLE);
        showStatus(activity.getString(R.string.weather_finding_location));
        return revisionId;
    }

    @Override
    public void close() {
        // Set first so active() turns false and any callback that arrives later returns early.
        closed = true;
        revision.close();
        cancelSearch();
        if (scrollContainer != null) {
            scrollContainer.removeOnLayoutChangeListener(viewportListener);
        }
        // Removing a listener through a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, so the check is required.
        if (rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalViewportListener);
        }
        if (scrollContainer != null) {
            scrollContainer.setPadding(
                    scrollContainer.getPaddingLeft(),
                    scrollContainer.getPaddingTop(),
                    scrollContainer.getPaddingRight(),
                    originalScrollBottomPadding
            );
        }
        // Searches were already cancelled by cancelSearch; this drops a verification still in
        // flight.
        queue.cancelAll(verifyTag);
        // Stop the queue's worker threads.
        queue.stop();
    }

    /**
     * Stale or late failures are ignored through the same checks used for successful results.
     */
    public void coordinateRequestFailed(long revisionId, String message) {
        if (!acceptsCoordinateResult(revisionId)) {
            return;
        }
        progress.setVisibility(android.view.View.GONE);
        suggestionsCard.setVisibility(android.view.View.GONE);
        showStatus(message);
    }

    /**
     * Invalidating the revision first makes any search or coordinate result for the earlier text
     * stale before the new choice is shown.
     */
    public void setLocation(WeatherLocationChoice location) {
        if (!active() || verifying || verified) {
            return;
        }
        revision.invalidate();
        cancelSearch();
        selected = location;
        // setText runs afterTextChanged synchronously, so the flag must be set around it or the
        // watcher would clear the selection that was just stored.
        settingText = true;
        input.setText(location.label);
        // Moves the cursor to the end of the new text.
        input.setSelection(input.length());
        settingText = false;
        suggestionsCard.setVisibility(android.view.View.GONE);
        progress.setVisibility(android.view.View.GONE);
        showStatus(null);
    }

    public void showMessage(String message) {
        if (!closed) {
            showStatus(message);
        }
    }

    /**
     * Applies a late label only when the current selection has the same query and the field still
     * shows that selection's text; if the user typed or picked another place, the label is
     * dropped. setLocation then adds the active, verifying and verified checks.
     */
    public void updateCoordinatesLabel(double latitude, double longitude, String label) {
        WeatherLocationChoice location = WeatherLocationChoice.coordinates(latitude, longitude, label);
        if (selected == null || !selected.query.equals(location.query)
                || !selected.matches(input.getText().toString())) {
            return;
        }
        setLocation(location);
    }

    /**
     * Removes both the scheduled task and any search request already sent, so neither can fill the
     * list afterwards.
     */
    private void cancelSearch() {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        queue.cancelAll(searchTag);
    }

    /**
     * Called when the delayed task fires; the revision check drops it if another edit arrived
     * after it was posted.
     */
    private void search(String query, long revisionId) {
        if (!active() || verifying || verified || !revision.accepts(revisionId)) {
            return;
        }
        suggestionsCard.setVisibility(android.view.View.VISIBLE);
        suggestionsView.setVisibility(android.view.View.VISIBLE);
        progress.setVisibility(android.view.View.VISIBLE);
        showStatus(activity.getString(R.string.weather_searching_locations));
        Request request = WeatherProxy.arrayRequest(
                activity,
                0,
                WeatherProxy.searchUrl(query),
                null,
                new WeatherLocationCallback2(this, revisionId),
                new WeatherLocationCallback2(this, revisionId)
        );
        request.setTag(searchTag);
        queue.add(request);
    }

    /**
     * Parses each entry on its own, so an entry missing lat or lon, or rejected by
     * WeatherLocationChoice.coordinates, is skipped without emptying the whole list.
     */
    private void handleSearchResult(long revisionId, JSONArray results) {
        if (!active() || verifying || verified || !revision.accepts(revisionId)) {
            return;
        }
        progress.setVisibility(android.view.View.GONE);
        labels.clear();
        choices.clear();
        ArrayList<WeatherLocationChoice> locations = new ArrayList<>();
        for (int index = 0; index < results.length(); index++) {
            try {
                JSONObject item = results.getJSONObject(index);
                locations.add(WeatherLocationChoice.coordinates(
                        item.getDouble("lat"),
                        item.getDouble("lon"),
                        label(item)
                ));
            } catch (JSONException | IllegalArgumentException ignored) {
            }
        }
        // The parsed list goes through WeatherLocationChoice.suggestions, and labels are rebuilt
        // from its output so both lists stay index-aligned.
        choices.addAll(WeatherLocationChoice.suggestions(locations));
        for (WeatherLocationChoice choice : choices) {
            labels.add(choice.label);
        }
        adapter.notifyDataSetChanged();
        // With no usable entries the card is hidden and the not-found status is shown; otherwise
        // the status is cleared.
        suggestionsCard.setVisibility(
                labels.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE
        );
        showStatus(labels.isEmpty()
                ? activity.getString(R.string.weather_location_not_found)
                : null);
        revealSuggestions();
    }

    /**
     * Hides the card and shows the message WeatherProxy derives from the Volley error.
     */
    private void handleSearchFailure(long revisionId, VolleyError failure) {
        if (!active() || verifying || verified || !revision.accepts(revisionId)) {
            return;
        }
        progress.setVisibility(android.view.View.GONE);
        suggestionsCard.setVisibility(android.view.View.GONE);
        showStatus(WeatherProxy.userMessage(failure));
    }

    /**
     * The shorter overloads pass false for the checks they do not take.
     */
    public void verify(VerifiedListener listener) {
        verify(false, false, listener);
    }

    public void verify(boolean requireUvIndex, boolean requireAstronomy, VerifiedListener listener) {
        verify(requireUvIndex, requireAstronomy, false, listener);
    }

    public void verify(
            boolean requireUvIndex,
            boolean requireAstronomy,
            boolean requireAirQuality,
            VerifiedListener listener
    ) {
        // Ignored while closed, busy or already verified; empty text and text over 200 characters
        // are refused with a status message and send no request.
        if (!active() || verifying || verified) {
            return;
        }
        String text = WidgetHelpers.getTrimmedText(input);
        if (text.isEmpty()) {
            showStatus(activity.getString(R.string.weather_enter_location));
            return;
        }
        // The selected choice's query is used only if it is non-empty and the selection still
        // matches the trimmed text; otherwise the typed text itself becomes the query.
        WeatherLocationChoice current =
                selected != null && !selected.query.isEmpty() && selected.matches(text)
                        ? selected : null;
        String query = current == null ? text : current.query;
        // The selection counts as explicit unless its label is the localized current-location
        // label.
        boolean explicitLocation = current != null
                && !activity.getString(R.string.weather_current_location).equals(current.label);
        if (query.length() > 200) {
            showStatus(activity.getString(R.string.weather_location_too_long));
            return;
        }
        // Invalidating and cancelling here stops pending searches from reopening suggestions while
        // verification runs.
        revision.invalidate();
        cancelSearch();
        verifying = true;
        // The field, save button and list stay disabled until finishVerification runs; after
        // success they stay disabled.
        input.setEnabled(false);
        save.setEnabled(false);
        suggestionsView.setEnabled(false);
        suggestionsView.setVisibility(android.view.View.GONE);
        suggestionsCard.setVisibility(android.view.View.VISIBLE);
        progress.setVisibility(android.view.View.VISIBLE);
        showStatus(activity.getString(R.string.weather_verifying_location));
        // UV takes precedence over astronomy, and air quality only reaches the plain weather URL.
        // For example, requireUvIndex and requireAstronomy both true request uvWeatherUrl, but the
        // response is still checked for astronomy.
        String url = requireUvIndex
                ? WeatherProxy.uvWeatherUrl(query)
                : requireAstronomy
                ? WeatherProxy.astronomyUrl(query)
                : WeatherProxy.weatherUrl(query, 1, requireAirQuality);
        Request request = WeatherProxy.objectRequest(
                activity,
                0,
                url,
                null,
                new VerifyResponseListener(
                        this,
                        requireUvIndex,
                        requireAirQuality,
                        requireAstronomy,
                        current,
                        text,
                        explicitLocation,
                        listener
                ),
                new EventRouter(28, this)
        );
        request.setTag(verifyTag);
        queue.add(request);
    }

    /**
     * Each rejection calls finishVerification before reportVerificationFailure, because
     * finishVerification clears the status and the report then sets the message.
     */
    private void handleVerifyResponse(
            boolean requireUvIndex,
            boolean requireAstronomy,
            boolean requireAirQuality,
            WeatherLocationChoice current,
            String text,
            boolean explicitLocation,
            VerifiedListener listener,
            JSONObject response
    ) {
        if (!active()) {
            return;
        }
        JSONObject metadata = response.optJSONObject("_weathercon");
        // The metadata block is optional; its stale flag fails every verification, and uv_stale
        // fails only when UV is required.
        if (metadata != null && (
                metadata.optBoolean("stale", false)
                        || (requireUvIndex && metadata.optBoolean("uv_stale", false))
        )) {
            finishVerification();
            reportVerificationFailure(activity.getString(R.string.weather_maintenance));
            return;
        }
        try {
            if (requireAstronomy && !WeatherProxy.isCurrentAstronomy(response)) {
                finishVerification();
                reportVerificationFailure(activity.getString(R.string.weather_maintenance));
                return;
            }
            JSONObject current1 = response.getJSONObject("current");
            JSONObject airQuality = current1.optJSONObject("air_quality");
            // Because && binds tighter than ||, this fails when UV is required and the uv reading
            // fails, or when air quality is required and the block or its pm2_5 reading is missing
            // or fails.
            if (requireUvIndex && !WeatherLocationChoice.hasNonNegativeReading(current1.opt("uv"))
                    || requireAirQuality && (
                    airQuality == null
                            || !WeatherLocationChoice.hasNonNegativeReading(airQuality.opt("pm2_5"))
            )) {
                finishVerification();
                reportVerificationFailure(activity.getString(R.string.weather_maintenance));
                return;
            }
            JSONObject location = response.getJSONObject("location");
            String label = label(location);
            // An empty label built from the response falls back to the typed text.
            WeatherLocationChoice verifiedLocation = WeatherLocationChoice.verified(
                    current,
                    text,
                    location.getDouble("lat"),
                    location.getDouble("lon"),
                    label.isEmpty() ? text : label,
                    explicitLocation
            );
            // Set before the listener runs; finishVerification is not called, so input and save
            // stay disabled.
            verified = true;
            progress.setVisibility(android.view.View.GONE);
            suggestionsCard.setVisibility(android.view.View.GONE);
            showStatus(null);
            listener.onVerified(verifiedLocation);
        } catch (JSONException | IllegalArgumentException e) {
            finishVerification();
            reportVerificationFailure(activity.getString(R.string.weather_maintenance));
        }
    }

    private void handleVerifyFailure(VolleyError failure) {
        if (!active()) {
            return;
        }
        finishVerification();
        reportVerificationFailure(WeatherProxy.userMessage(failure));
    }

    /**
     * Re-enables input, save and list, and hides progress, card and status after a failed
     * verification.
     */
    private void finishVerification() {
        verifying = false;
        input.setEnabled(true);
        save.setEnabled(true);
        suggestionsView.setEnabled(true);
        progress.setVisibility(android.view.View.GONE);
        suggestionsCard.setVisibility(android.view.View.GONE);
        showStatus(null);
    }

    /**
     * Shows the message both in the status line and as a long toast.
     */
    private void reportVerificationFailure(String message) {
        showStatus(message);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Null hides the status view; any other text, even empty, makes it visible.
     */
    private void showStatus(String message) {
        status.setText(message == null ? "" : message);
        status.setVisibility(message == null ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    /**
     * Joins name, region and country, skipping blanks, the literal text null and repeats. For
     * example, Paris, Paris and France give "Paris, France".
     */
    private static String label(JSONObject item) {
        ArrayList<String> parts = new ArrayList<>();
        for (String key : new String[] {"name", "region", "country"}) {
            String value = item.optString(key, "").trim();
            if (!value.isEmpty() && !"null".equals(value) && !parts.contains(value)) {
                parts.add(value);
            }
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Walks up the parents while they are Views and returns the first scroll view, or null on
     * reaching a parent that is not a View.
     */
    private static android.view.View findScrollContainer(android.view.View view) {
        android.view.ViewParent parent = view.getParent();
        while (parent instanceof android.view.View) {
            if (parent instanceof NestedScrollView
                    || parent instanceof ScrollView) {
                return (android.view.View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private boolean active() {
        return !closed && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Only the container's size matters; a pure move gives the same width and height and returns
     * before any reveal.
     */
    private void handleLayoutChange(
            android.view.View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom
    ) {
        // Only a change of the container's size matters, not a move.
        boolean sizeChanged = right - left != oldRight - oldLeft
                || bottom - top != oldBottom - oldTop;
        if (!sizeChanged) {
            return;
        }
        revealSuggestions();
    }

    /**
     * Padding is updated on every pass, but a reveal is requested only when the unobscured rect
     * differs from the previous one.
     */
    private void handleGlobalViewportChange() {
        if (!active()) {
            return;
        }
        android.graphics.Rect viewport = unobscuredViewport();
        updateScrollPadding(viewport);
        if (lastViewport.equals(viewport)) {
            return;
        }
        lastViewport.set(viewport);
        revealSuggestions();
    }

    /**
     * Asks the parents to scroll the whole view on screen at once, skipped when inactive.
     */
    private void revealView(View view) {
        if (active()) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        }
    }

    /**
     * The bounds check ignores taps on positions that the choices list no longer holds, and taps
     * during verification.
     */
    private void handleSuggestionClick(
            EditText text,
            Activity activity,
            View saveButton,
            AdapterView<?> parent,
            View item,
            int position,
            long id
    ) {
        if (verifying || position < 0 || position >= choices.size()) {
            return;
        }
        setLocation(choices.get(position));
        // Clearing focus and hiding the keyboard stop the field from reopening edits after the
        // choice is set.
        text.clearFocus();
        InputMethodManager keyboard =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }
        // Posted rather than run at once, so the save button is revealed after the current click
        // handling finishes.
        saveButton.post(new RevealViewRunnable(0, this, saveButton));
    }

    /**
     * At most one step is pending; later requests return until revealPending is cleared.
     */
    private void revealSuggestions() {
        if (revealPending || !active()) {
            return;
        }
        revealPending = true;
        suggestionsCard.postOnAnimation(new SuggestionsRunnable(this, 1));
    }

    /**
     * Clears revealPending first so later layout changes can request another reveal, then does
     * nothing unless the card is visible with choices.
     */
    private void scrollSuggestionsIntoView() {
        revealPending = false;
        if (!active() || verifying || verified || choices.isEmpty()
                || suggestionsCard.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        android.graphics.Rect viewport = unobscuredViewport();
        android.view.View scrollContainer = this.scrollContainer;
        android.view.View suggestionsCard = this.suggestionsCard;
        if (scrollContainer == null) {
            suggestionsCard.requestRectangleOnScreen(new android.graphics.Rect(0, 0,
                    suggestionsCard.getWidth(), suggestionsCard.getHeight()), true);
            return;
        }
        // Scroll delta in screen coordinates. For example, a card bottom of 1500 with a viewport
        // bottom of 1200 scrolls by 300, and a card top of 100 under a viewport top of 150 scrolls
        // by -50; overflow at the bottom is checked first.
        int[] loc = new int[2];
        suggestionsCard.getLocationOnScreen(loc);
        int cardTop = loc[1];
        int cardBottom = cardTop + suggestionsCard.getHeight();
        int scrollBy = 0;
        if (cardBottom > viewport.bottom) {
            scrollBy = cardBottom - viewport.bottom;
        } else if (cardTop < viewport.top) {
            scrollBy = cardTop - viewport.top;
        }
        if (scrollBy != 0) {
            this.scrollContainer.scrollBy(0, scrollBy);
        }
    }

    /**
     * Starts from the window bounds, removes system bar insets, then clips to the scroll
     * container's on-screen box inside its padding.
     */
    private android.graphics.Rect unobscuredViewport() {
        android.graphics.Rect viewport = new android.graphics.Rect(
                activity.getWindowManager().getCurrentWindowMetrics().getBounds());
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
        if (insets != null) {
            WindowInsetsCompat source = insets;
            Insets bars = source.getInsets(519);
            // Type 8 is the keyboard; its inset only counts while it is visible.
            int keyboard = source.isVisible(8)
                    ? source.getInsets(8).bottom
                    : 0;
            // Bar and keyboard insets overlap, so the larger is removed and not both. For example,
            // a bottom bar of 48 and a keyboard of 900 remove 900.
            viewport.left += bars.left;
            viewport.top += bars.top;
            viewport.right -= bars.right;
            viewport.bottom -= Math.max(bars.bottom, keyboard);
        }
        if (scrollContainer != null && scrollContainer.getHeight() > 0) {
            int[] location = new int[2];
            scrollContainer.getLocationOnScreen(location);
            viewport.left = Math.max(viewport.left, location[0] + scrollContainer.getPaddingLeft());
            viewport.right = Math.min(viewport.right,
                    location[0] + scrollContainer.getWidth() - scrollContainer.getPaddingRight());
            viewport.top = Math.max(viewport.top, location[1] + scrollContainer.getPaddingTop());
            // Uses the original padding, since the current bottom padding already includes the
            // added obscured space and would shrink the viewport twice.
            viewport.bottom = Math.min(
                    viewport.bottom,
                    location[1] + scrollContainer.getHeight() - originalScrollBottomPadding
            );
        }
        // Clamps bottom to top so the height is never negative.
        viewport.bottom = Math.max(viewport.top, viewport.bottom);
        return viewport;
    }

    /**
     * Extends the bottom padding by how far the container's content area reaches below the
     * viewport, so the content can scroll above the keyboard.
     */
    private void updateScrollPadding(android.graphics.Rect viewport) {
        if (scrollContainer == null) {
            return;
        }
        int[] location = new int[2];
        scrollContainer.getLocationOnScreen(location);
        // For example, a container at top 200 with height 1800 and original padding 16 ends its
        // content at 1984; with a viewport bottom of 1100, 884 is obscured and the padding becomes
        // 900.
        int obscured = Math.max(0, location[1] + scrollContainer.getHeight()
                - originalScrollBottomPadding - viewport.bottom);
        int padding = originalScrollBottomPadding + obscured;
        // setPadding triggers a new layout, so it is skipped when unchanged to avoid repeated
        // global layout passes.
        if (scrollContainer.getPaddingBottom() != padding) {
            scrollContainer.setPadding(
                    scrollContainer.getPaddingLeft(),
                    scrollContainer.getPaddingTop(),
                    scrollContainer.getPaddingRight(),
                    padding
            );
        }
    }

    /**
     * Clears revealPending on early exit, because the scroll step that would clear it is not
     * posted.
     */
    private void applySuggestionsHeight() {
        if (!active() || verifying || verified || choices.isEmpty()
                || suggestionsCard.getVisibility() != android.view.View.VISIBLE) {
            revealPending = false;
            return;
        }
        android.graphics.Rect viewport = unobscuredViewport();
        updateScrollPadding(viewport);
        // Target list height is 200dp, capped by the viewport height less the card's other content
        // and a 12dp margin, and at least 1px. For example, at density 2 with a viewport of 300,
        // other content 40 and margin 24, the height is min(400, 236) = 236.
        int preferred = Math.round(200 * activity.getResources().getDisplayMetrics().density);
        if (viewport.height() > 0) {
            int chromeHeight = Math.max(
                    0,
                    suggestionsCard.getHeight() - suggestionsView.getHeight()
            );
            int margin = Math.round(12 * activity.getResources().getDisplayMetrics().density);
            preferred = Math.min(
                    preferred,
                    Math.max(1, viewport.height() - chromeHeight - margin)
            );
        }
        android.view.ViewGroup.LayoutParams params = suggestionsView.getLayoutParams();
        // Layout params are set only when the height changes, to avoid needless layouts.
        if (params.height != preferred) {
            params.height = preferred;
            suggestionsView.setLayoutParams(params);
        }
        // Posts a further step for the next animation frame, after the new height has been
        // applied.
        suggestionsCard.postOnAnimation(new SuggestionsRunnable(this, 0));
    }

    // Entry points for the listener, runnable and text watcher classes.

    public static void onSearchFailure(WeatherLocationInput input, long revisionId, VolleyError failure) {
        input.handleSearchFailure(revisionId, failure);
    }

    public static void onSearchResult(WeatherLocationInput input, long revisionId, JSONArray results) {
        input.handleSearchResult(revisionId, results);
    }

    public static void onLayoutChange(
            WeatherLocationInput input,
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom
    ) {
        input.handleLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    public static void onGlobalViewportChange(WeatherLocationInput input) {
        input.handleGlobalViewportChange();
    }

    public static void onVerifyResponse(
            WeatherLocationInput input,
            boolean requireUvIndex,
            boolean requireAstronomy,
            boolean requireAirQuality,
            WeatherLocationChoice current,
            String text,
            boolean explicitLocation,
            VerifiedListener listener,
            JSONObject response
    ) {
        input.handleVerifyResponse(requireUvIndex, requireAstronomy, requireAirQuality, current, text,
                explicitLocation, listener, response);
    }

    public static void onVerifyFailure(WeatherLocationInput input, VolleyError failure) {
        input.handleVerifyFailure(failure);
    }

    public static void onSuggestionClick(
            WeatherLocationInput input,
            EditText text,
            Activity activity,
            View saveButton,
            AdapterView<?> parent,
            View item,
            int position,
            long id
    ) {
        input.handleSuggestionClick(text, activity, saveButton, parent, item, position, id);
    }

    public static void onRevealView(WeatherLocationInput input, View view) {
        input.revealView(view);
    }

    public static void onScrollSuggestions(WeatherLocationInput input) {
        input.scrollSuggestionsIntoView();
    }

    public static void onApplySuggestionsHeight(WeatherLocationInput input) {
        input.applySuggestionsHeight();
    }

    public static boolean getSettingText(WeatherLocationInput input) {
        return input.settingText;
    }

    public static boolean getVerified(WeatherLocationInput input) {
        return input.verified;
    }

    /**
     * Stores the task so cancelSearch can remove it from the handler.
     */
    public static void setPendingSearch(WeatherLocationInput input, WeatherLocationTask pendingSearch) {
        input.pendingSearch = pendingSearch;
    }

    public static Runnable getPendingSearch(WeatherLocationInput input) {
        return input.pendingSearch;
    }

    public static void clearSelection(WeatherLocationInput input) {
        input.selected = null;
    }

    public static boolean isActive(WeatherLocationInput input) {
        return input.active();
    }

    public static void cancelPendingSearch(WeatherLocationInput input) {
        input.cancelSearch();
    }

    public static void startSearch(WeatherLocationInput input, String query, long revisionId) {
        input.search(query, revisionId);
    }

    public static void showStatusText(WeatherLocationInput input, String message) {
        input.showStatus(message);
    }

    public static ArrayAdapter<String> getAdapter(WeatherLocationInput input) {
        return input.adapter;
    }

    /**
     * Return the live lists the adapter reads, not copies; callers changing them must notify the
     * adapter.
     */
    public static List<WeatherLocationChoice> getChoices(WeatherLocationInput input) {
        return input.choices;
    }

    public static ArrayList<String> getLabels(WeatherLocationInput input) {
        return input.labels;
    }

    public static Handler getHandler(WeatherLocationInput input) {
        return input.handler;
    }

    public static WeatherLocationChoice.EditRevision getRevision(WeatherLocationInput input) {
        return input.revision;
    }

    /**
     * Runs for each edit to the field: it drops the selection and suggestions and schedules a
     * search 400 ms later for trimmed text of 2 to 200 characters.
     */
    static class LocationTextWatcher implements TextWatcher {
        final WeatherLocationInput owner;

        final View suggestionsCard;

        final ProgressBar progress;

        final Activity activity;

        public LocationTextWatcher(WeatherLocationInput input, View view, ProgressBar bar, Activity activity) {
            owner = input;
            suggestionsCard = view;
            progress = bar;
            this.activity = activity;
        }

        // Entry point for the delayed search task.
        public static void runSearch(LocationTextWatcher watcher, String query, long revisionId) {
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
            // Skips the programmatic write from setLocation, and any edit after close or a
            // successful verification.
            if (WeatherLocationInput.getSettingText(owner) || !WeatherLocationInput.isActive(owner)
                    || WeatherLocationInput.getVerified(owner)) {
                return;
            }
            WeatherLocationInput.clearSelection(owner);
            // Invalidating before cancelling makes any search reply already on its way stale, even
            // if it arrives after this call.
            WeatherLocationInput.getRevision(owner).invalidate();
            WeatherLocationInput.cancelPendingSearch(owner);
            WeatherLocationInput.showStatusText(owner, null);
            WeatherLocationInput.getLabels(owner).clear();
            WeatherLocationInput.getChoices(owner).clear();
            WeatherLocationInput.getAdapter(owner).notifyDataSetChanged();
            suggestionsCard.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            String query = editable.toString().trim();
            // Over-long text shows a status message and starts no search.
            if (query.length() > 200) {
                WeatherLocationInput.showStatusText(owner, activity.getString(R.string.weather_location_too_long));
                return;
            }
            // Text under 2 characters only clears the list and does not search.
            if (query.length() < 2) {
                return;
            }
            // The current id, taken after invalidate, ties the task and its result to this edit.
            // For example, typing "Par" within 400 ms of "Pa" cancels the "Pa" task and makes its
            // id stale, so only "Par" is searched.
            long revisionId = WeatherLocationInput.getRevision(owner).current();
            WeatherLocationTask task = new WeatherLocationTask(this, query, revisionId);
            WeatherLocationInput.setPendingSearch(owner, task);
            // Posts the task that was just stored, so cancelSearch can later remove the same
            // instance.
            WeatherLocationInput.getHandler(owner).postDelayed(WeatherLocationInput.getPendingSearch(owner), 400);
        }

        /**
         * Passes the query and its revision id to search, which rechecks both.
         */
        private void dispatchSearch(String query, long revisionId) {
            WeatherLocationInput.startSearch(owner, query, revisionId);
        }
    }
}
