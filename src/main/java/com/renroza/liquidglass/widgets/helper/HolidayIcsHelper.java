package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

/**
 * Country-aware public-holiday feed.
 *
 * Downloads an iCalendar (ICS) feed from Google's public holiday calendars, picks the right
 * calendar for the user's country (default: India), parses the {@code VEVENT}
 * entries, and flattens them into a cached flat file of
 * {@code yyyyMMdd -> summary} lines that the widget can read synchronously.
 *
 * A background thread fetches the feed when the cached data is older than
 * {@link #REFRESH_INTERVAL_MS}, missing, or was fetched from another feed URL.
 */
public final class HolidayIcsHelper
{
    private static final String TAG = "HolidayIcsHelper";
    private static final String PREFS = "holiday_ics_cache";
    private static final boolean INCLUDE_OBSERVANCES = true;
    private static final String KEY_LAST_FETCH = "last_fetch_millis";
    private static final String KEY_FEED_URL = "feed_url";
    private static final String CACHE_FILE = "holidays.tsv";

    // One week.
    private static final long REFRESH_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000;

    private static volatile boolean fetching = false;

    private HolidayIcsHelper() {}


    /**
     * Returns the ICS feed URL for the public-holiday calendar of the device's
     * country. If the country is not in the mapping, falls back to India.
     */
    public static String getFeedUrl(Context context)
    {
        String country = detectCountry(context);
        String calId = calendarIdForCountry(country);

        // The calendar id is inserted into a percent-encoded path, so it must already be URL-safe,
        // as all mapped ids are.
        return WidgetHelpers.concatThreeStrings(
            feedBase(),
            calId,
            "%23holiday%40group.v.calendar.google.com/public/basic.ics"
        );
    }

    /**
     * System property that replaces the feed server's base URL (everything before the calendar
     * id), for instance with the local stand-in's URL on a test machine. Unset, the real Google
     * Calendar address is used.
     */
    public static final String FEED_BASE_PROPERTY = "holiday.ics.url";

    /** The real base URL of the public-holiday feeds. */
    public static final String DEFAULT_FEED_BASE = "https://calendar.google.com/calendar/ical/";

    /** The feed base URL: the {@value #FEED_BASE_PROPERTY} property, else the Google address. */
    static String feedBase()
    {
        return System.getProperty(FEED_BASE_PROPERTY, DEFAULT_FEED_BASE);
    }

    /** Maps an ISO country code to the id of its Google public-holiday calendar. */
    private static String calendarIdForCountry(String country)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("IN", "en.indian");
        map.put("PK", "en.pk");
        map.put("BD", "en.bd");
        map.put("IR", "en.ir");
        map.put("MM", "en.mm");
        map.put("NG", "en.ng");
        map.put("LK", "en.lk");
        map.put("NP", "en.np");
        map.put("AE", "en.ae");
        map.put("SA", "en.sa");
        map.put("US", "en.usa");
        map.put("GB", "en.uk");

        // Uppercasing with Locale.US avoids locale-specific case rules, such as Turkish dotted i,
        // that could change the lookup key.
        String code = country == null ? null : country.toUpperCase(java.util.Locale.US);
        String match = code == null ? null : map.get(code);
        // An unknown or null country falls back to the Indian calendar rather than failing.
        return match != null ? match : "en.indian"; // sensible default
    }

    /**
     * Reads the device's country from the "country_override" preference, else via
     * TelephonyManager (SIM, then network). Returns an ISO-3166-1 alpha-2 uppercase
     * string, or "IN" when unknown.
     */
    private static String detectCountry(Context context)
    {
        // Allow users to override via SharedPreferences.
        try {
            String override = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("country_override", null);
            // Only a two-character override is accepted; any other value falls through to
            // telephony detection.
            if (override != null && override.length() == 2) return override.toUpperCase(java.util.Locale.US);
        } catch (Exception ignored) {}

        try {
            android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Devices without a telephony service get the default country.
            if (tm == null) return "IN";
            String sim = tm.getSimCountryIso();
            if (sim != null && sim.length() == 2) return sim.toUpperCase(java.util.Locale.US);
            String net = tm.getNetworkCountryIso();
            if (net != null && net.length() == 2) return net.toUpperCase(java.util.Locale.US);
        } catch (Exception ignored) {}
        return "IN";
    }


    public static void refreshIfStale(final Context context, final Runnable onDone)
    {
        // The application context is kept so the background thread holds no Activity.
        final Context app = context.getApplicationContext();
        final SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String url = getFeedUrl(app);
        long last = prefs.getLong(KEY_LAST_FETCH, 0);
        String lastUrl = prefs.getString(KEY_FEED_URL, "");

        File cache = new File(app.getFilesDir(), CACHE_FILE);
        // The first run is always stale because the missing timestamp defaults to 0. A change of
        // country changes the URL and forces a refetch even within the week.
        boolean stale = !cache.exists()
            || cache.length() == 0 || !url.equals(lastUrl)
            || (System.currentTimeMillis() - last) > REFRESH_INTERVAL_MS;

        if (!stale) return;
        // This guard stops overlapping fetches. It is cleared in the finally block, so a failed
        // fetch does not block later refreshes.
        if (fetching) return;
        fetching = true;

        // Each fetch gets its own thread, which quits after the single task.
        final android.os.HandlerThread ht = new android.os.HandlerThread("HolidayIcsFetch");
        ht.start();
        new Handler(ht.getLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                try {
                    String ics = fetchFeed(url);
                    // A null body from a non-200 response or an error leaves the cache and
                    // timestamps untouched, so the next call retries. onDone runs only when a body
                    // arrived.
                    if (ics != null)
                    {
                        Map<String, List<String>> parsed = parseFeed(ics);
                        saveCache(app, parsed);
                        // The fetch time and URL are stored so the staleness check can compare
                        // against them next time.
                        prefs.edit()
                            .putLong(KEY_LAST_FETCH, System.currentTimeMillis())
                            .putString(KEY_FEED_URL, url)
                            .apply();
                        if (onDone != null) onDone.run();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "refresh failed", e);
                } finally {
                    clearFetchingFlag();
                    ht.quitSafely();
                }
            }
        });
    }

    public static String fetchFeed(String feedUrl)
    {
        return download(feedUrl);
    }

    private static String download(String url)
    {
        HttpURLConnection conn = null;
        BufferedReader r = null;
        try
        {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("User-Agent", "GlassWidgets/1.0");
            // Only HTTP 200 counts as success. Any other status returns null.
            int status = conn.getResponseCode();
            if (status != 200)
            {
                Log.w(TAG, "feed HTTP " + status);
                return null;
            }
            StringBuilder sb = new StringBuilder();
            r = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) sb.append(line).append('\n');
            return sb.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG, "download failed", e);
            return null;
        }
        finally
        {
            try { if (r != null) r.close(); } catch (Exception ignored) {}
            if (conn != null) conn.disconnect();
        }
    }


    public static Map parseFeed(String ics)
    {
        return parse(ics);
    }

    /**
     * Parses the iCalendar body into {@code yyyyMMdd -> [summary, ...]}, without
     * duplicate summaries per day. Handles RFC 5545 line folding.
     */
    private static Map<String, List<String>> parse(String ics)
    {
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        // A limit of -1 keeps trailing empty strings. Stray '\r' from CRLF input is stripped in
        // the loop.
        String[] rawLines = ics.split("\n", -1);

        // RFC 5545 line folding: a continuation line starts with space/tab.
        List<String> unfolded = new ArrayList<String>(rawLines.length);
        for (String l : rawLines)
        {
            if (l.endsWith("\r")) l = l.substring(0, l.length() - 1);
            // A continuation drops its single leading space or tab and is appended. For example,
            // "SUMMARY:Indepen" + " dence Day" becomes "SUMMARY:Independence Day". A continuation
            // with nothing before it stays its own line.
            if (!unfolded.isEmpty() && (l.startsWith(" ") || l.startsWith("\t")))
            {
                int last = unfolded.size() - 1;
                unfolded.set(last, unfolded.get(last) + l.substring(1));
            }
            else
            {
                unfolded.add(l);
            }
        }

        boolean inEvent = false;
        String dt = null, summary = null, description = null;
        for (String line : unfolded)
        {
            if (line.equals("BEGIN:VEVENT"))
            {
                inEvent = true;
                dt = null; summary = null; description = null;
            }
            else if (line.equals("END:VEVENT"))
            {
                // Events missing DTSTART or SUMMARY are dropped. An END without a matching BEGIN
                // is ignored.
                if (inEvent && dt != null && summary != null)
                {
                    // While INCLUDE_OBSERVANCES is true, every complete event is kept. The
                    // description test only matters when it is false.
                    boolean include = INCLUDE_OBSERVANCES
                        || (description == null || !description.toLowerCase(java.util.Locale.US)
                            .startsWith("observance"));
                    if (include)
                    {
                        List<String> list = result.get(dt);
                        if (list == null) { list = new ArrayList<String>(); result.put(dt, list); }
                        // A summary repeated on the same day is stored once, in first-seen order.
                        if (!list.contains(summary)) list.add(summary);
                    }
                }
                inEvent = false;
            }
            else if (inEvent)
            {
                // The prefix match also covers parameterised forms such as
                // "DTSTART;VALUE=DATE:20240126".
                if (line.startsWith("DTSTART"))
                {
                    int colon = line.indexOf(':');
                    if (colon >= 0)
                    {
                        String v = line.substring(colon + 1).trim();
                        // Only the date part is kept, so "20240126T000000Z" becomes "20240126". A
                        // value shorter than 8 characters leaves dt unchanged.
                        if (v.length() >= 8) dt = v.substring(0, 8);
                    }
                }
                else if (line.startsWith("SUMMARY"))
                {
                    int colon = line.indexOf(':');
                    // The summary is unescaped, but the description is kept raw.
                    if (colon >= 0) summary = unescape(line.substring(colon + 1).trim());
                }
                else if (line.startsWith("DESCRIPTION"))
                {
                    int colon = line.indexOf(':');
                    if (colon >= 0) description = line.substring(colon + 1).trim();
                }
            }
        }
        return result;
    }

    private static String unescape(String s)
    {
        // Escaped newlines become spaces so a summary stays on one cache line.
        return s.replace("\\,", ",")
            .replace("\\;", ";")
            .replace("\\n", " ").replace("\\N", " ")
            .replace("\\\\", "\\");
    }


    /**
     * Writes the parsed holiday map to a flat file as one "<yyyyMMdd>\t<summary>"
     * line per holiday, via a temporary file that replaces the cache on success.
     */
    public static void saveCache(Context context, Map allEvents)
    {
        writeCache(context, allEvents);
    }

    private static void writeCache(Context context, Map<String, List<String>> map)
    {
        // Writing goes to a temp file first. On failure the method returns before touching the
        // existing cache.
        final File tmp = new File(context.getFilesDir(), CACHE_FILE + ".tmp");
        final File dest = new File(context.getFilesDir(), CACHE_FILE);
        OutputStreamWriter w = null;
        try
        {
            w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
            // Lines follow HashMap order, so dates in the file are unordered.
            for (Map.Entry<String, List<String>> e : map.entrySet())
            {
                for (String summary : e.getValue())
                {
                    // Tab separates key from summary, and newline ends a record, so neither may
                    // appear inside a summary.
                    String safe = summary.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
                    w.write(e.getKey());
                    w.write('\t');
                    w.write(safe);
                    w.write('\n');
                }
            }
            w.flush();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "writeCache failed", ex);
            return;
        }
        finally
        {
            try { if (w != null) w.close(); } catch (Exception ignored) {}
        }
        if (dest.exists()) dest.delete();
        tmp.renameTo(dest);
    }

    /** Returns holidays on {@code dateKey} ({@code yyyyMMdd}), empty list when none. */
    public static List<String> getHolidaysForDate(Context context, String dateKey)
    {
        List<String> out = new ArrayList<String>();
        File f = new File(context.getFilesDir(), CACHE_FILE);
        // A missing cache or a null key yields an empty list.
        if (!f.exists() || dateKey == null) return out;
        BufferedReader r = null;
        try
        {
            r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null)
            {
                int tab = line.indexOf('\t');
                // Lines with no tab or an empty date key are skipped.
                if (tab <= 0) continue;
                // The whole file is scanned on every call, and matches are returned in file order.
                if (line.substring(0, tab).equals(dateKey)) out.add(line.substring(tab + 1));
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "read cache failed", e);
        }
        finally
        {
            try { if (r != null) r.close(); } catch (Exception ignored) {}
        }
        return out;
    }

    /** Convenience: holidays on today's date. */
    public static List<String> getTodayHolidays(Context context)
    {
        String todayKey = todayKey();
        return getHolidaysForDate(context, todayKey);
    }

    /** Resets the in-flight refresh guard so a subsequent refresh actually fetches. */
    public static void clearFetchingFlag()
    {
        fetching = false;
    }

    private static String todayKey()
    {
        // The key must match the 8-digit yyyyMMdd form cached from DTSTART. Locale.US keeps the
        // digits ASCII.
        return WidgetUtils.formatDate(new SimpleDateFormat("yyyyMMdd", java.util.Locale.US));
    }
}
