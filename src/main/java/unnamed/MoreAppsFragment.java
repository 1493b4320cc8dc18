/*
 * Shows a list of other apps, grouped into sections, from a JSON feed. onViewCreated finds the
 * views and binds an adapter to the shared sections list. It then parses cached JSON from the
 * activity's preferences, or, when none is cached, shows the loading view and fetches the feed
 * over HTTP through a MoreAppsCallback. loadAppsFromJson turns the response into AppSection
 * entries and drops empty categories and any entry that links to this app's own Play listing. When
 * nothing usable remains, showErrorState hides the list and shows a toast.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.WelcomeOfferHandler;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MoreAppsFragment extends Fragment {

    public RecyclerView appsList;
    /**
     * Set in onViewCreated. Until then it is null, so filterOwnApps matches no id against it and
     * keeps every app.
     */
    public String packageName;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    public final ArrayList<AppSection> sections = new ArrayList<>();
    public MoreAppsAdapter adapter;
    public ShimmerFrameLayout shimmerHeader;
    public View noNetworkView, notFoundView, loadingView;
    public WelcomeOfferHandler welcomeOfferHandler;
    public View welcomeOfferCard;

    /**
     * Always returns a new list; null or empty input gives an empty one. Null apps and apps with a
     * null or empty link are kept.
     */
    public final ArrayList<AppsResponse.App> filterOwnApps(List<AppsResponse.App> apps) {
        if (apps == null || apps.isEmpty()) return new ArrayList<>();
        ArrayList<AppsResponse.App> filtered = new ArrayList<>();
        for (AppsResponse.App app : apps) {
            if (app != null && app.getLink() != null) {
                String link = app.getLink();
                String id = null;
                if (!link.isEmpty()) {
                    try {
                        // Takes the text after the first "id=" up to the next "&" or the end. For
                        // "details?id=com.a.b&hl=en" the id is "com.a.b". Links not on Play, or
                        // with no "id=", leave id null, and the app is kept.
                        if (link.contains("play.google.com") && link.contains("id=")) {
                            int start = link.indexOf("id=") + 3;
                            int ampersandIndex = link.indexOf("&", start);
                            if (ampersandIndex == -1) {
                                id = link.substring(start);
                            } else {
                                id = link.substring(start, ampersandIndex);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Leave out the listing of this app itself
                if (id != null && id.equals(packageName)) continue;
            }
            filtered.add(app);
        }
        return filtered;
    }

    public final void loadAppsFromJson(String json) {
        try {
            // Gson returns null for empty JSON input, and the check below handles that.
            AppsResponse response = new Gson().fromJson(json, AppsResponse.class);
            // On this path the current sections are left untouched, because clearing comes only
            // after this check passes.
            if (response == null || response.getCategories() == null) {
                showErrorState("No data available");
                return;
            }
            sections.clear();
            for (AppsResponse.Category category : response.getCategories()) {
                // A category whose apps are all filtered out also adds no section.
                if (category.getApps() == null || category.getApps().isEmpty()) continue;
                ArrayList<AppsResponse.App> filteredApps = filterOwnApps(category.getApps());
                if (!filteredApps.isEmpty()) {
                    AppSection section = new AppSection();
                    section.title = category.getTitle();
                    section.apps = filteredApps;
                    sections.add(section);
                }
            }
            if (sections.isEmpty()) {
                showErrorState("No apps available");
                return;
            }
            if (appsList != null) appsList.setVisibility(View.VISIBLE);
            if (noNetworkView != null) noNetworkView.setVisibility(View.GONE);
            if (notFoundView != null) notFoundView.setVisibility(View.GONE);
            // The selection is reset to -1 and the whole list is redrawn, because the sections may
            // have changed completely.
            adapter.sections = sections;
            adapter.selectedPosition = -1;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception in parsing or in rebuilding the sections ends up here, and the user
            // sees one generic message.
            e.printStackTrace();
            showErrorState("Error parsing data");
        }
    }

    public final void showErrorState(String message) {
        if (appsList != null) appsList.setVisibility(View.GONE);
        if (notFoundView != null) notFoundView.setVisibility(View.VISIBLE);
        // requireContext throws IllegalStateException if the fragment is no longer attached to a
        // context.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The shimmer runs only while the fragment is resumed; it is restarted in onResume.
        if (shimmerHeader != null) shimmerHeader.stopShimmer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (shimmerHeader != null) shimmerHeader.startShimmer();
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the cached feed is parsed below, so that filtering can recognise this
        // app's own listing.
        packageName = requireContext().getPackageName();
        welcomeOfferHandler = new WelcomeOfferHandler(requireContext());
        appsList = view.findViewById(R.id.mainRecyclerView);
        CircularProgressIndicator progressBar = view.findViewById(R.id.progressBar);
        shimmerHeader = view.findViewById(R.id.shimmer_header);
        noNetworkView = view.findViewById(R.id.no_network);
        notFoundView = view.findViewById(R.id.not_found);
        loadingView = view.findViewById(R.id.loading_ic);
        welcomeOfferCard = view.findViewById(R.id.welcome_offer_card);
        Context adapterContext = requireContext();
        // The adapter starts with no selected row and shares the fragment's sections list.
        MoreAppsAdapter colorAdapter = new MoreAppsAdapter();
        colorAdapter.selectedPosition = -1;
        colorAdapter.context = adapterContext;
        colorAdapter.sections = sections;
        adapter = colorAdapter;
        appsList.setLayoutManager(new LinearLayoutManager(requireContext()));
        appsList.setAdapter(adapter);
        // Scrolling of the list is not passed on to a scrolling parent.
        appsList.setNestedScrollingEnabled(false);
        // The touch and click listeners are attached only when the layout contains the offer card.
        if (welcomeOfferCard != null) {
            welcomeOfferCard.setOnTouchListener(new TouchListener(2));
            welcomeOfferCard.setOnClickListener(new ViewClickDispatcher(19, this));
        }
        if (shimmerHeader != null) shimmerHeader.startShimmer();
        // The preferences belong to the activity. With no activity there is no cache, and the
        // network path is taken.
        SharedPreferences prefs = getActivity() != null ? getActivity().getPreferences(Context.MODE_PRIVATE) : null;
        String cachedData = prefs != null ? prefs.getString("cached_more_apps_data", null) : null;
        // A non-empty cached feed is shown directly and no request is made. An empty string counts
        // as no cache.
        if (cachedData != null && !cachedData.isEmpty()) {
            loadAppsFromJson(cachedData);
            return;
        }
        // While the request is in flight, only the loading view is shown.
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        if (appsList != null) appsList.setVisibility(View.GONE);
        if (noNetworkView != null) noNetworkView.setVisibility(View.GONE);
        if (notFoundView != null) notFoundView.setVisibility(View.GONE);
        // The system property "liquidglass.moreapps.url" points the list at another server.
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("liquidglass.moreapps.url", "https://more-apps.example/api/more.json")).build()).enqueue(new MoreAppsCallback(this));
    }
}
