/*
 * Builds service URLs and Volley requests for weather and location search, and keeps a per-URL
 * store of the last good weather payloads in SharedPreferences. Each request factory first checks
 * the URL prefix with trusted, then allows one 30-second attempt with no retries. For weather
 * URLs, the object and string requests validate every response through WeatherPayload, replace or
 * strip unusable UV data, and save the result through remember. On failure, their deliverError
 * hands a saved payload, marked stale, to the success listener instead of the error listener.
 * WeatherCachePolicy decides whether a saved observation time is still usable and how an error is
 * classified.
 */
package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import unnamed.Preconditions;
import unnamed.PrefKeys;

public final class WeatherProxy {
    /**
     * System property that points the app at another copy of the service (such as the local
     * stand-in in stubs/); the service's own address is the default.
     */
    public static final String BASE_URL_PROPERTY = "weather.api.url";
    private static final String DEFAULT_BASE =
            "https://weather.example/weathercon/api/";
    /**
     * Sent as app_id in every URL; trusted and the URL builders both embed it, so they must agree.
     */
    private static final String APP =
            "YOUR_APP_ID";
    /**
     * Preferences file that remember writes and fallback reads, holding one string entry per
     * hashed service URL.
     */
    private static final String PREFS =
            "weathercon_last_good_v1";
    /**
     * Count of saved payloads at which remember drops one before it stores a new URL.
     */
    private static final int MAX_ENTRIES = 32;
    /**
     * volatile so that the double-checked locking in queue publishes the fully built queue to
     * other threads.
     */
    private static volatile RequestQueue sharedQueue;

    private WeatherProxy() {}

    /**
     * Read on every call, so URLs built before the property changes no longer pass trusted or
     * weather afterwards.
     */
    private static String base() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE);
    }

    /**
     * Public entry point used by the request overrides; the lookup itself is in fallback.
     */
    public static JSONObject cachedFallback(
            Context context,
            String serviceUrl,
            VolleyError error) {
        return fallback(context, serviceUrl, error);
    }

    /**
     * Only checks the URL prefix and sets the header and retry policy; array responses get no
     * validation, saving or cached fallback.
     */
    public static JsonArrayRequest arrayRequest(
            Context context,
            int method,
            String url,
            JSONArray body,
            Response.Listener onSuccess,
            Response.ErrorListener onError) {
        trusted(url);
        return configured(new JsonArrayRequest(
                method,
                url,
                body,
                onSuccess,
                onError) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Accept", "application/json");
            }
        });
    }

    /**
     * Appends to a one-day URL that already ends with &uv=no, so validWeather applies the
     * astronomy check to it and requiresUv is false for it.
     */
    public static String astronomyUrl(String location) {
        return weatherUrl(location, 1, false) + "&astronomy=yes";
    }

    public static void rememberLastGood(
            Context context,
            String serviceUrl,
            JSONObject response) {
        remember(context, serviceUrl, response);
    }

    public static JSONObject applyUvOrLastGood(
            Context context,
            String serviceUrl,
            JSONObject response) {
        return uvOrLastGood(context, serviceUrl, response);
    }

    /**
     * Hashes the given text, which callers pass as the full service URL, into a fixed-length key
     * made of w_ and 64 lowercase hex digits. Masking each byte with 0xff maps it to 0 to 255, so
     * a byte of -1 prints as ff.
     */
    private static String cacheKey(String location) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(location.getBytes(StandardCharsets.UTF_8));
            StringBuilder value = new StringBuilder("w_");
            for (byte item : digest) value.append(String.format(
                    Locale.ROOT,
                    "%02x",
                    item & 0xff));
            return value.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends Request> T configured(T request) {
        // A 30-second timeout with zero retries means one attempt, so a failure reaches
        // deliverError and the saved fallback without a second try.
        request.setRetryPolicy(new DefaultRetryPolicy(30_000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    public static boolean isValidWeather(
            JSONObject response,
            String serviceUrl) {
        return validWeather(response, serviceUrl);
    }

    public static boolean isWeatherUrl(String url) {
        return weather(url);
    }

    /**
     * Blank, overlong or control-character input becomes an empty q value. Valid input is trimmed
     * and form-encoded, so " New York " becomes New+York.
     */
    private static String encode(String location) {
        try {
            return URLEncoder.encode(
                    validQuery(location) ? location.trim() : "",
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads error.code from a JSON error body, so {"error":{"code":1006}} gives "1006". No
     * response, no body, a non-JSON body or a missing code each give an empty string.
     */
    private static String errorCode(VolleyError error) {
        try {
            if (error.networkResponse == null || error.networkResponse.data == null) {
                return "";
            }
            JSONObject details = new JSONObject(new String(
                            error.networkResponse.data,
                            StandardCharsets.UTF_8))
                    .optJSONObject("error");
            return details == null
                    ? ""
                    : details.optString("code", "");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * A ParseError, which the request overrides raise for invalid weather data, maps straight to
     * INVALID_RESPONSE. Other errors are classified by HTTP status and the service's error code,
     * with status 0 when no response arrived.
     */
    public static WeatherCachePolicy.Failure failureKind(VolleyError error) {
        if (error instanceof ParseError) {
            return WeatherCachePolicy.Failure.INVALID_RESPONSE;
        }
        return WeatherCachePolicy.classify(
                error.networkResponse == null
                        ? 0
                        : error.networkResponse.statusCode,
                errorCode(error));
    }

    /**
     * Returns null for non-weather URLs and for LOCATION failures, so an unknown place is never
     * answered with an old reading.
     */
    private static JSONObject fallback(
            Context context,
            String serviceUrl,
            VolleyError error) {
        if (!weather(serviceUrl) || isInvalidLocation(error)) return null;
        try {
            String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(cacheKey(serviceUrl), null);
            if (saved == null) return null;
            JSONObject entry = new JSONObject(saved);
            long now = System.currentTimeMillis();
            // The saved observed_at is checked first, using the UV flag of the URL; a missing
            // value reads as 0.
            if (!WeatherCachePolicy.usable(
                    entry.optLong("observed_at", 0), now, requiresUv(serviceUrl))) {
                return null;
            }
            JSONObject result = entry.getJSONObject("data");
            if (!validWeather(result, serviceUrl)) return null;
            // UV URLs also recheck the UV time inside the saved payload against the current clock.
            if (requiresUv(serviceUrl) && !WeatherCachePolicy.usable(
                    WeatherPayload.uvObservedAt(result.toString(), now), now, true)) {
                return null;
            }
            // The stale and client_cached flags are added only after the checks above, because
            // observedAt returns 0 for a payload already marked stale.
            JSONObject metadata = result.optJSONObject("_weathercon");
            if (metadata == null) {
                metadata = new JSONObject();
                result.put("_weathercon", metadata);
            }
            return result.put("_weathercon", metadata
                            .put("stale", true)
                            .put("client_cached", true));
        } catch (Exception ignored) {
            // Unreadable saved JSON or a failed put gives null, so the caller goes on to normal
            // error delivery.
            return null;
        }
    }

    /**
     * True only when the first forecast day's date is the current date in the location's tz_id
     * zone and astronomy.astro.moon_phase passes validPhase. An unknown zone, an empty forecast
     * list or any missing member throws JSONException and gives false.
     */
    public static boolean isCurrentAstronomy(JSONObject response) {
        if (response == null) return false;
        try {
            String zoneId = timezoneId(response.getJSONObject("location"));
            String date = response.getJSONObject("forecast")
                    .getJSONArray("forecastday")
                    .getJSONObject(0)
                    .getString("date");
            return WeatherAstronomyPolicy.currentDate(
                            date,
                            zoneId,
                            System.currentTimeMillis() / 1000)
                    && WeatherAstronomyPolicy.validPhase(response
                            .getJSONObject("astronomy")
                            .getJSONObject("astro")
                            .opt("moon_phase"));
        } catch (JSONException ignored) {
            return false;
        }
    }

    /**
     * False once AppWidgetManager no longer knows the widget id. Otherwise the tapped location is
     * compared with the widget's stored location, or with the default location when none is
     * stored.
     */
    public static boolean isCurrentWidgetLocation(
            Context context,
            int widgetId,
            String tappedLocation) {
        Context app = context.getApplicationContext();
        if (AppWidgetManager.getInstance(app).getAppWidgetInfo(widgetId) == null) {
            return false;
        }
        String current = app.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString(PrefKeys.forWidget("location", widgetId),
                        WeatherIntentHelp.getDefaultWeatherLocation(app));
        return WeatherCachePolicy.sameLocation(tappedLocation, current);
    }

    public static boolean isInvalidLocation(VolleyError error) {
        return failureKind(error) == WeatherCachePolicy.Failure.LOCATION;
    }

    public static JsonObjectRequest objectRequest(
            Context context,
            int method,
            String url,
            JSONObject body,
            Response.Listener onSuccess,
            Response.ErrorListener onError) {
        trusted(url);
        // Captured once so the overrides below read and write preferences through the application
        // context.
        Context app = context.getApplicationContext();
        return configured(new JsonObjectRequest(
                method,
                url,
                body,
                onSuccess,
                onError) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Accept", "application/json");
            }

            // Volley calls this on a worker thread. Weather responses that fail validation become
            // a ParseError, which reaches deliverError and its saved fallback; valid ones are
            // UV-checked, saved and delivered with the original cache entry.
            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                Response outcome = super.parseNetworkResponse(response);
                Object value = outcome.result;
                // Failed parses and non-weather URLs, such as search, pass through untouched.
                if (outcome.error != null || !isWeatherUrl(url)) return outcome;
                JSONObject result = (JSONObject) value;
                if (!isValidWeather(result, url)) {
                    return Response.error(new ParseError());
                }
                JSONObject annotated = applyUvOrLastGood(app, url, result);
                rememberLastGood(app, url, annotated);
                return Response.success(
                        annotated,
                        outcome.cacheEntry);
            }

            // A usable saved payload goes to onSuccess and onError is not called; without one,
            // normal error delivery runs.
            @Override
            public void deliverError(VolleyError error) {
                JSONObject fallback = cachedFallback(app, url, error);
                if (fallback != null) {
                    onSuccess.onResponse(fallback);
                    return;
                }
                super.deliverError(error);
            }
        });
    }

    /**
     * Creates one queue per process on first use, built on the application context.
     */
    public static RequestQueue queue(Context context) {
        if (sharedQueue == null) {
            synchronized (WeatherProxy.class) {
                if (sharedQueue == null) {
                    sharedQueue =
                            Volley.newRequestQueue(
                                    context.getApplicationContext());
                }
            }
        }
        return sharedQueue;
    }

    private static void remember(
            Context context,
            String serviceUrl,
            JSONObject response) {
        // Locking on the class serializes the read, evict and write steps, so two responses saved
        // at once cannot both see room and push the store past MAX_ENTRIES.
        synchronized (WeatherProxy.class) {
            try {
                long now = System.currentTimeMillis();
                boolean uv = requiresUv(serviceUrl);
                // UV URLs store the earliest of the weather and UV times. A payload whose uv was
                // nulled, or one that carries the stale flag, gets 0 here.
                long observedAt = uv
                        ? WeatherPayload.uvObservedAt(response.toString(), now)
                        : WeatherPayload.observedAt(response.toString(), now);
                if (!WeatherCachePolicy.usable(observedAt, now, uv)) return;
                String entry = new JSONObject()
                        .put("observed_at", observedAt)
                        .put("data", response)
                        .toString();
                // Entries longer than 262144 characters are dropped rather than stored.
                if (entry.length() > 256 * 1024) return;
                SharedPreferences saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String key = cacheKey(serviceUrl);
                SharedPreferences.Editor clean = saved.edit();
                Map<String, ?> existing = saved.getAll();
                // When full, evict the entry with the oldest observation time.
                if (!existing.containsKey(key) && existing.size() >= MAX_ENTRIES) {
                    String oldest = null;
                    long oldestTime = Long.MAX_VALUE;
                    for (Map.Entry<String, ?> item : existing.entrySet()) {
                        // An entry that cannot be parsed keeps time 0 and so is evicted first. The
                        // comparison is strict, so a tie keeps the first key iterated.
                        long itemTime = 0;
                        try {
                            itemTime = new JSONObject(String.valueOf(item.getValue()))
                                    .optLong("observed_at", 0);
                        } catch (Exception ignored) {
                        }
                        if (oldest == null || itemTime < oldestTime) {
                            oldest = item.getKey();
                            oldestTime = itemTime;
                        }
                    }
                    if (oldest != null) clean.remove(oldest);
                }
                // apply writes asynchronously; the method swallows every exception, so a failed
                // save only means there is no fallback later.
                clean.putString(key, entry).apply();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * uv is the last parameter weatherUrl adds, so only uvWeatherUrl output ends this way;
     * astronomy URLs append after it and never match.
     */
    private static boolean requiresUv(String serviceUrl) {
        return weather(serviceUrl)
                && serviceUrl.endsWith("&uv=yes");
    }

    /**
     * Uses the same query encoding as weather URLs and passes trusted, but weather() is false for
     * it, so search responses skip validation and saving.
     */
    public static String searchUrl(String location) {
        return base() + "search.php?app_id=" + APP + "&q=" + encode(location);
    }

    public static StringRequest stringRequest(
            Context context,
            int method,
            String url,
            Response.Listener onSuccess,
            Response.ErrorListener onError) {
        trusted(url);
        Context app = context.getApplicationContext();
        return configured(new StringRequest(
                method,
                url,
                onSuccess,
                onError) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Accept", "application/json");
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                // Decodes with the charset from the response headers, ISO-8859-1 when none is
                // given, and with the platform default when the charset name is unknown.
                String data;
                try {
                    data = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers, "ISO-8859-1"));
                } catch (UnsupportedEncodingException ignored) {
                    data = new String(response.data);
                }
                Cache.Entry provider = HttpHeaderParser.parseCacheHeaders(response);
                Response outcome = Response.success(data, provider);
                // Non-weather URLs return the raw text. For weather URLs, a JSON error, an invalid
                // payload or an exception during annotation becomes a ParseError, which
                // deliverError can answer from the saved store.
                if (!isWeatherUrl(url)) return outcome;
                try {
                    JSONObject result = new JSONObject(data);
                    if (!isValidWeather(result, url)) {
                        return Response.error(new ParseError());
                    }
                    JSONObject annotated = applyUvOrLastGood(app, url, result);
                    rememberLastGood(app, url, annotated);
                    // The caller receives the annotated JSON text, which can differ from the
                    // server text by a nulled uv or a substituted saved payload.
                    data = annotated.toString();
                    return Response.success(
                            data,
                            provider);
                } catch (Exception ignored) {
                    return Response.error(new ParseError());
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                JSONObject fallback = cachedFallback(app, url, error);
                if (fallback != null) {
                    // The fallback is sent as text to match the listener type of a StringRequest.
                    onSuccess.onResponse(fallback.toString());
                    return;
                }
                super.deliverError(error);
            }
        });
    }

    /**
     * Accepts only IDs that java.time knows; a missing tz_id gives an empty string, which fails
     * the same check and throws.
     */
    public static String timezoneId(JSONObject location)
            throws JSONException {
        String value = location.optString("tz_id", "");
        if (!ZoneId.getAvailableZoneIds().contains(value)) {
            throw new JSONException("Timezone is temporarily unavailable.");
        }
        return value;
    }

    // Only the weather and search endpoints of the service are accepted.
    private static void trusted(String url) {
        // Both prefixes require an & right after the app id, so a URL that ends at the app id
        // fails. All three request factories call this before building.
        if (url == null
                || !url.startsWith(
                        base() + "weather.php?app_id=" + APP + "&")
                && !url.startsWith(
                        base() + "search.php?app_id=" + APP + "&")) {
            Preconditions.fail(
                    "Unsupported weather endpoint.");
        }
    }

    public static String userMessage(VolleyError error) {
        // A switch expression over the enum must cover each Failure constant; MAINTENANCE and
        // INVALID_RESPONSE share one message.
        return switch (failureKind(error)) {
            case LOCATION ->
                    "Location not found. Choose a city from the suggestions.";
            case INVALID_REQUEST ->
                    "Check the location and try again.";
            case OFFLINE ->
                    "Cannot connect. Check your connection and try again.";
            case RATE_LIMIT ->
                    "Weather is busy. Please try again shortly.";
            case MAINTENANCE, INVALID_RESPONSE ->
                    "Weather service is under maintenance. We\u2019ll fix it shortly. Please try again later.";
        };
    }

    /**
     * Non-UV URLs, and UV payloads whose UV time WeatherCachePolicy accepts, are returned
     * unchanged. Otherwise a usable saved payload replaces the fresh one; the ParseError passed to
     * fallback is never a LOCATION failure, so the lookup runs. With no saved payload, current.uv
     * is set to JSON null, and remember then gives this payload observation time 0.
     */
    private static JSONObject uvOrLastGood(
            Context context,
            String serviceUrl,
            JSONObject fresh) {
        if (!requiresUv(serviceUrl) || WeatherCachePolicy.usable(
                WeatherPayload.uvObservedAt(
                        fresh.toString(), System.currentTimeMillis()),
                System.currentTimeMillis(),
                true)) return fresh;
        JSONObject fallback = fallback(context, serviceUrl, new ParseError());
        if (fallback != null) return fallback;
        try {
            fresh.getJSONObject("current").put("uv", JSONObject.NULL);
        } catch (Exception ignored) {
        }
        return fresh;
    }

    public static String uvWeatherUrl(String location) {
        return weatherUrl(location, 1, false, true);
    }

    /**
     * Length is checked before trimming, so 200 spaces plus one letter fails. Any control
     * character, such as a newline or a tab, rejects the query.
     */
    public static boolean validQuery(String location) {
        if (location == null || location.trim().isEmpty()
                || location.length() > 200) return false;
        for (int index = 0; index < location.length(); index++) {
            if (Character.isISOControl(location.charAt(index))) return false;
        }
        return true;
    }

    /**
     * The astronomy check applies only to URLs built by astronomyUrl.
     */
    private static boolean validWeather(
            JSONObject response,
            String serviceUrl) {
        return response != null
                && WeatherPayload.valid(response.toString())
                && (!serviceUrl.endsWith("&astronomy=yes")
                        || isCurrentAstronomy(response));
    }

    /**
     * Matches any weather.php URL under the current base, with or without the app id.
     */
    private static boolean weather(String url) {
        return url.startsWith(base() + "weather.php?");
    }

    public static String weatherUrl(String location, int days, boolean aqi) {
        return weatherUrl(location, days, aqi, false);
    }

    /**
     * days is limited to 5, 3 or 1, and any other value, such as 7 or 0, becomes 1. The parameter
     * order is fixed with uv last, which requiresUv and astronomyUrl depend on.
     */
    private static String weatherUrl(
            String location,
            int days,
            boolean aqi,
            boolean uv) {
        return base() + "weather.php?app_id=" + APP
                + "&q=" + encode(location)
                + "&days=" + (days == 5 ? 5 : days == 3 ? 3 : 1)
                + "&aqi=" + (aqi ? "yes" : "no")
                + "&uv=" + (uv ? "yes" : "no");
    }
}
