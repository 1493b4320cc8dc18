/*
 * A JsonObjectRequest that keeps the last successful reading for each URL in SharedPreferences and
 * answers errors from it. The constructor derives a cache key that ignores parameter order and the
 * key and appid parameters. parseNetworkResponse stores each non-error body with its fetch time
 * and gives Volley a cache entry that stays fresh for 10 minutes from that time. deliverError then
 * hands the stored body to the success listener when it is at most 6 hours old.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import unnamed.WidgetHelper;

public final class WeatherRequest extends JsonObjectRequest {
    /**
     * 600000 ms: how long Volley treats a stored response as fresh, counted from its fetch time.
     */
    private static final long FRESH_MS = 10 * 60_000L;
    /**
     * 21600000 ms: the greatest age of a saved reading that deliverError still returns.
     */
    private static final long FALLBACK_MS = 6 * 3_600_000L;
    /**
     * Guarded by the class lock in queue rather than by volatile.
     */
    private static RequestQueue sharedQueue;

    private final SharedPreferences saved;
    /**
     * Kept so that deliverError can call the success listener directly.
     */
    private final Response.Listener listener;
    private final String cacheKey;

    public WeatherRequest(
            Context context,
            int method,
            String url,
            JSONObject body,
            Response.Listener onSuccess,
            Response.ErrorListener onError) {
        super(method, url, body, onSuccess, onError);
        listener = onSuccess;
        saved = context.getApplicationContext()
                .getSharedPreferences("WeatherLastSuccess", Context.MODE_PRIVATE);
        // Cache key: the URL with sorted query parameters and without credentials.
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        // The TreeSet sorts names, so ?q=x&key=k&days=1 and ?days=1&q=x both give a key ending in
        // ?days=1&q=x.
        for (String name : new TreeSet<>(uri.getQueryParameterNames())) {
            if (name.equals("key") || name.equals("appid")) continue;
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        cacheKey = builder.build().toString();
    }

    public static RequestQueue queue(Context context) {
        synchronized (WeatherRequest.class) {
            if (sharedQueue == null) {
                sharedQueue = Volley.newRequestQueue(
                        context.getApplicationContext());
            }
            return sharedQueue;
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Age of the saved reading. With no stored time, the default 0 makes the age equal the
        // current clock, far past FALLBACK_MS.
        long savedAt = System.currentTimeMillis() - saved.getLong(
                WidgetHelper.concatBuilderStrings(new StringBuilder(), cacheKey, "#time"), 0);
        String payload = saved.getString(cacheKey, null);
        // Canceled requests, negative ages from a fetch time ahead of the clock, and unparseable
        // saved JSON all fall through to normal error delivery.
        if (!isCanceled() && payload != null
                && savedAt >= 0 && savedAt <= FALLBACK_MS) try {
            JSONObject last = new JSONObject(payload);
            Log.w("WeatherRequest",
                    "Weather unavailable; retaining recent successful reading");
            listener.onResponse(last);
            return;
        } catch (JSONException ignored) {
        }
        super.deliverError(error);
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        Response outcome = super.parseNetworkResponse(response);
        if (outcome.error != null) return outcome;
        JSONObject body = (JSONObject) outcome.result;
        // Bodies with an error member are delivered without a cache entry and are not saved, so
        // they never replace the last good reading.
        if (body.has("error")) return Response.success(body, null);
        long now = System.currentTimeMillis();
        String fetchedHeader = response.headers == null
                ? null : response.headers.get("X-Glass-Fetched-At");
        // A numeric X-Glass-Fetched-At header overrides the local time; a non-numeric value leaves
        // now.
        long fetchedAt = now;
        if (fetchedHeader != null) try {
            fetchedAt = Long.parseLong(fetchedHeader);
        } catch (NumberFormatException ignored) {
        }
        Cache.Entry entry = outcome.cacheEntry;
        if (entry == null) entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = new HashMap<>();
        if (response.headers != null) entry.responseHeaders.putAll(response.headers);
        // Writing the time back into the entry's headers means a response later served from
        // Volley's cache parses to the same fetch time, so its freshness window and saved age do
        // not restart.
        entry.responseHeaders.put("X-Glass-Fetched-At", Long.toString(fetchedAt));
        // Clearing etag means an expired entry is fetched again in full rather than revalidated.
        // softTtl and ttl are equal, so there is no period of serving the cache while refreshing;
        // fetchedAt 1000 gives both values 601000.
        entry.etag = null;
        entry.softTtl = fetchedAt + FRESH_MS;
        entry.ttl = entry.softTtl;
        saved.edit()
                .putString(cacheKey, body.toString())
                .putLong(WidgetHelper.concatBuilderStrings(new StringBuilder(), cacheKey, "#time"), fetchedAt)
                .apply();
        return Response.success(body, entry);
    }
}
