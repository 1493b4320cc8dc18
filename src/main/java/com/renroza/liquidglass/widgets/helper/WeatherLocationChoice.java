/*
 * An immutable query/label pair for a weather location, with factories that trim input, format
 * coordinates as six-decimal "lat,lon" queries, and reconcile a submitted choice with server
 * coordinates. suggestions removes duplicate queries and tells apart choices that share a label.
 * EditRevision is a counter that accepts only a candidate equal to its current revision, until it
 * is closed.
 */
package com.renroza.liquidglass.widgets.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.Preconditions;
import unnamed.StringBuilders;
import unnamed.StringFormatter;

public final class WeatherLocationChoice {
    public final String query;
    public final String label;

    /**
     * A value read from current() is accepted until invalidate() or close() bumps the revision;
     * after close() no candidate is accepted, since closed is never reset.
     */
    public static final class EditRevision {
        private long revision;
        private boolean closed;

        public boolean accepts(long candidate) {
            return !closed && candidate == revision;
        }

        public void close() {
            closed = true;
            invalidate();
        }

        public long current() {
            return revision;
        }

        public long invalidate() {
            return ++revision;
        }
    }

    private WeatherLocationChoice(String query, String label) {
        this.query = query;
        this.label = label;
    }

    private static double[] coordinatePair(String value) {
        // Accepts an optional minus sign, then digits with an optional fraction or a leading-dot
        // fraction, so " -33.9, .5 " passes, while a plus sign, an exponent or a third part fails.
        if (value == null || !value.matches("\\s*-?(?:\\d+(?:\\.\\d+)?|\\.\\d+)"
                + "\\s*,\\s*-?(?:\\d+(?:\\.\\d+)?|\\.\\d+)\\s*")) return null;
        String[] parts = value.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lon = Double.parseDouble(parts[1].trim());
            // The pattern alone lets out-of-range values through, for example "91,0", so the
            // latitude and longitude ranges are checked here.
            return Double.isFinite(lat) && Double.isFinite(lon)
                    && lat >= -90d && lat <= 90d && lon >= -180d && lon <= 180d
                    ? new double[]{lat, lon} : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * The query is formatted with Locale.US so the separator is always a dot; for example, (1.5,
     * -2) becomes "1.500000,-2.000000". An empty label falls back to that query through saved.
     */
    public static WeatherLocationChoice coordinates(double lat, double lon, String label) {
        if (!Double.isFinite(lat) || !Double.isFinite(lon)
                || lat < -90d || lat > 90d || lon < -180d || lon > 180d) {
            Preconditions.fail("Invalid coordinates");
            return null;
        }
        return saved(String.format(Locale.US, "%.6f,%.6f", lat, lon), label);
    }

    public static boolean hasNonNegativeReading(Object value) {
        return value instanceof Number
                && Double.isFinite(((Number) value).doubleValue())
                && ((Number) value).doubleValue() >= 0d;
    }

    /**
     * Null parts become empty, and a blank label is replaced by the trimmed query, so label is
     * empty only when both are.
     */
    public static WeatherLocationChoice saved(String query, String label) {
        String trimmedQuery = query == null ? "" : query.trim();
        String trimmedLabel = label == null ? "" : label.trim();
        return new WeatherLocationChoice(trimmedQuery,
                trimmedLabel.isEmpty() ? trimmedQuery : trimmedLabel);
    }

    /**
     * The first choice for each query wins and input order is kept. A label shared by several
     * remaining choices gets its query appended in parentheses, so labels "Home" for queries "a"
     * and "b" become "Home (a)" and "Home (b)".
     */
    public static List<WeatherLocationChoice> suggestions(List<WeatherLocationChoice> choices) {
        Map<String, WeatherLocationChoice> uniqueByQuery = new LinkedHashMap<>();
        for (WeatherLocationChoice choice : choices)
            uniqueByQuery.putIfAbsent(choice.query, choice);

        Map<String, Integer> counts = new LinkedHashMap<>();
        for (WeatherLocationChoice choice : uniqueByQuery.values())
            counts.put(choice.label, counts.getOrDefault(choice.label, 0) + 1);

        List<WeatherLocationChoice> result = new ArrayList<>();
        for (WeatherLocationChoice choice : uniqueByQuery.values()) {
            int duplicates = counts.get(choice.label);
            String displayLabel = duplicates > 1
                    ? StringFormatter.concat(StringBuilders.of(choice.label, " ("), choice.query, ")")
                    : choice.label;
            result.add(saved(choice.query, displayLabel));
        }
        return result;
    }

    public static WeatherLocationChoice verified(WeatherLocationChoice submitted,
                                                 String requestedQuery,
                                                 double lat, double lon, String serverLabel) {
        return verified(submitted, requestedQuery, lat, lon, serverLabel, true);
    }

    /**
     * If there is no usable submission or its label no longer equals requestedQuery, the server
     * result is returned as is. Otherwise the submitted label is kept when preferred and it is
     * neither a bare coordinate pair nor "Current location"; if not, the server label is used.
     * Coordinates come from the submitted query when it parses as a pair, and otherwise from the
     * server.
     */
    public static WeatherLocationChoice verified(WeatherLocationChoice submitted,
                                                 String requestedQuery,
                                                 double lat, double lon,
                                                 String serverLabel,
                                                 boolean preferFreshNameWhenSelected) {
        WeatherLocationChoice verified = coordinates(lat, lon, serverLabel);
        if (submitted == null || submitted.query.isEmpty() || !submitted.matches(requestedQuery))
            return verified;
        String label = preferFreshNameWhenSelected
                && coordinatePair(submitted.label) == null
                && !"Current location".equalsIgnoreCase(submitted.label)
                ? submitted.label : verified.label;
        double[] requested = coordinatePair(submitted.query);
        return requested == null ? coordinates(lat, lon, label)
                : coordinates(requested[0], requested[1], label);
    }

    /**
     * Compares the trimmed argument with the label, not the query, and a null argument never
     * matches.
     */
    public boolean matches(String value) {
        return value != null && label.equals(value.trim());
    }
}
