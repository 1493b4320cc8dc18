package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CityResultCallback.java
 * <p>
 * A callback class that handles the result of a city search request.
 * It processes the JSON response that contains the city details.
 */
public final class CityResultCallback implements Response.Listener {
    /**
     * Selects the branch in onResponse. Values 0 to 4 have their own cases, and any other
     * value takes the default branch. All branches parse the same way and differ only in the log
     * tag.
     */
    public final int variant;
    /**
     * This is the adapter's backing list. It is cleared and refilled in place on each response, so
     * the adapter must wrap this same list for notifyDataSetChanged to show the new rows.
     */
    public final ArrayList cities;
    public final ArrayAdapter adapter;
    public final ProgressBar progressBar;
    /**
     * This is only ever hidden here, when a response yields no cities; showing it again is left to
     * the caller.
     */
    public final MaterialCardView cardView;

    // Constructor to assign variant and reference objects.
    public CityResultCallback(ArrayList cities, ArrayAdapter adapter, ProgressBar progressBar, MaterialCardView cardView, int variant) {
        this.variant = variant;
        this.cities = cities;
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.cardView = cardView;
    }

    // onResponse is the callback method invoked when the JSON response is available.
    // It processes the JSON and then updates the adapter, progress indicator, and card view accordingly.
    @Override
    public void onResponse(Object responseq) {
        // Use a switch statement based on the variant to choose the right parsing logic and UI hooks.
        switch (variant) {
            // Every branch updates views and the adapter, so this callback must run on the main
            // thread.
            case 0: {
                // The response must be a String. Any other type throws ClassCastException before
                // the try block, so the progress bar stays visible.
                String response = (String) responseq;
                // On a JSONException the list keeps whatever was added before the failure, the
                // adapter is not notified, and the card view is left as it was.
                try {
                    // Parse the JSON response string into a JSON array.
                    JSONArray jsonArray = new JSONArray(response);
                    // Clear the existing list so we can add new results.
                    cities.clear();
                    // Clearing before the loop makes each response replace the previous results
                    // instead of appending to them.
                    for (int index = 0; index < jsonArray.length(); index++) {
                        // getJSONObject and getString throw when an entry is not an object or
                        // lacks name, region or country, which aborts the whole response rather
                        // than skipping that entry.
                        JSONObject cityObj = jsonArray.getJSONObject(index);
                        // Extract various pieces of the city details.
                        String name = cityObj.getString("name");
                        String region = cityObj.getString("region");
                        String country = cityObj.getString("country");
                        // If the region is empty, use an empty string.
                        region = region.isEmpty() ? "" : region;
                        // Build a formatted string for display and add it if not already present.
                        String cityStr = name + ", " + region + ", " + country;
                        // For example, name "Lyon", region "Auvergne-Rhone-Alpes" and country
                        // "France" give "Lyon, Auvergne-Rhone-Alpes, France". An empty region
                        // still keeps both separators, as in "Lyon, , France". Duplicates are
                        // matched on this whole string by a linear search, so entries differing
                        // only in region are both kept.
                        if (!cities.contains(cityStr)) {
                            cities.add(cityStr);
                        }
                    }
                    // Refresh the adapter to show results.
                    adapter.notifyDataSetChanged();
                    // Hide the progress bar since parsing is complete.
                    progressBar.setVisibility(View.GONE);
                    // If no cities were loaded, hide the card view.
                    if (cities.isEmpty()) {
                        // This is hidden only when the list ended up empty, which includes an
                        // empty JSON array.
                        cardView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // In case of an error, log it and hide the progress bar.
                    Log.e("WorldClockConfig", "JSON parsing error", e);
                    // The progress bar is hidden here as well, so it does not stay up after a
                    // malformed response.
                    progressBar.setVisibility(View.GONE);
                }
                return;
            }
            // Cases 1 to 4 and the default branch repeat the parsing of case 0, so a change to the
            // format or the duplicate rule has to be made in every branch to keep the variants
            // consistent.
            case 1:
                String responseq2 = (String) responseq;
                // This variant reads a string array from another activity,
                // but in this callback we use the 'cities' list to store results.
                String[] strArr = WorldClockConfigActivity2R.DEFAULT_CITY_NAMES;
                try {
                    // Parse JSON response.
                    JSONArray array2 = new JSONArray(responseq2);
                    cities.clear();
                    for (int i2 = 0; i2 < array2.length(); i2++) {
                        JSONObject jSONObject2 = array2.getJSONObject(i2);
                        String name2 = jSONObject2.getString("name");
                        String region2 = jSONObject2.getString("region");
                        String country2 = jSONObject2.getString("country");
                        region2 = region2.isEmpty() ? "" : region2;
                        String cityStr2 = name2 + ", " + region2 + ", " + country2;
                        if (!cities.contains(cityStr2)) {
                            cities.add(cityStr2);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    if (cities.isEmpty()) {
                        cardView.setVisibility(View.GONE);
                    }
                } catch (JSONException e2) {
                    Log.e("WorldClockConfig", "JSON parsing error", e2);
                    progressBar.setVisibility(View.GONE);
                }
                return;
            case 2:
                String responseq3 = (String) responseq;
                // This variant is similar, using another activity's reference (cityNames).
                String[] strArr3 = WorldClockConfigActivity3R.cityNames;
                try {
                    // Parse JSON response.
                    JSONArray array3 = new JSONArray(responseq3);
                    cities.clear();
                    for (int i3 = 0; i3 < array3.length(); i3++) {
                        JSONObject jSONObject3 = array3.getJSONObject(i3);
                        String name3 = jSONObject3.getString("name");
                        String region3 = jSONObject3.getString("region");
                        String country3 = jSONObject3.getString("country");
                        region3 = region3.isEmpty() ? "" : region3;
                        String cityStr3 = name3 + ", " + region3 + ", " + country3;
                        if (!cities.contains(cityStr3)) {
                            cities.add(cityStr3);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    if (cities.isEmpty()) {
                        cardView.setVisibility(View.GONE);
                    }
                } catch (JSONException e3) {
                    Log.e("WorldClockConfig", "JSON parsing error", e3);
                    progressBar.setVisibility(View.GONE);
                }
                return;
            case 3:
                String responseq4 = (String) responseq;
                // Here we reference an int array from another activity, though we parse the API response similarly.
                int[] iArr = WorldClockConfigActivity4.editTextIds;
                try {
                    // Parse JSON response using the outer 'cities' list.
                    JSONArray array4 = new JSONArray(responseq4);
                    cities.clear();
                    for (int i4 = 0; i4 < array4.length(); i4++) {
                        JSONObject jSONObject4 = array4.getJSONObject(i4);
                        String name4 = jSONObject4.getString("name");
                        String region4 = jSONObject4.getString("region");
                        String country4 = jSONObject4.getString("country");
                        region4 = region4.isEmpty() ? "" : region4;
                        String cityStr4 = name4 + ", " + region4 + ", " + country4;
                        if (!cities.contains(cityStr4)) {
                            cities.add(cityStr4);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    if (cities.isEmpty()) {
                        cardView.setVisibility(View.GONE);
                    }
                } catch (JSONException e4) {
                    // Variants 3 and 4 log under their own tags; the other branches share
                    // "WorldClockConfig".
                    Log.e("WorldClockConfig4", "JSON parsing error", e4);
                    progressBar.setVisibility(View.GONE);
                }
                return;
            case 4:
                String responseq5 = (String) responseq;
                // Similar to previous cases but using another activity's resources.
                int[] iArr2 = WorldClockConfigActivity4R.editTextIds;
                try {
                    // Parse JSON response.
                    JSONArray array5 = new JSONArray(responseq5);
                    cities.clear();
                    for (int i5 = 0; i5 < array5.length(); i5++) {
                        JSONObject jSONObject5 = array5.getJSONObject(i5);
                        String name5 = jSONObject5.getString("name");
                        String region5 = jSONObject5.getString("region");
                        String country5 = jSONObject5.getString("country");
                        region5 = region5.isEmpty() ? "" : region5;
                        String cityStr5 = name5 + ", " + region5 + ", " + country5;
                        if (!cities.contains(cityStr5)) {
                            cities.add(cityStr5);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    if (cities.isEmpty()) {
                        cardView.setVisibility(View.GONE);
                    }
                } catch (JSONException e5) {
                    Log.e("WorldClockConfig4R", "JSON parsing error", e5);
                    progressBar.setVisibility(View.GONE);
                }
                return;
            default:
                String responseq6 = (String) responseq;
                // Default case: process the JSON response.
                try {
                    // Parse the JSON response.
                    JSONArray array6 = new JSONArray(responseq6);
                    cities.clear();
                    for (int i7 = 0; i7 < array6.length(); i7++) {
                        JSONObject jSONObject6 = array6.getJSONObject(i7);
                        String name6 = jSONObject6.getString("name");
                        String region6 = jSONObject6.getString("region");
                        String country6 = jSONObject6.getString("country");
                        String cityStr6 = name6 + ", " + (region6.isEmpty() ? "" : region6) + ", " + country6;
                        if (!cities.contains(cityStr6)) {
                            cities.add(cityStr6);
                        }
                    }
                    // Notify the adapter about data changes.
                    adapter.notifyDataSetChanged();
                    // Hide the progress bar.
                    progressBar.setVisibility(View.GONE);
                    // If no cities were added, hide the card view.
                    if (cities.isEmpty()) {
                        cardView.setVisibility(View.GONE);
                    }
                } catch (JSONException e6) {
                    Log.e("WorldClockConfig", "JSON parsing error", e6);
                    progressBar.setVisibility(View.GONE);
                }
                return;
        }
    }
}
