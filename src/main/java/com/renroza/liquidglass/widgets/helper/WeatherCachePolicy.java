/*
 * Decides whether cached weather data may be reused and sorts fetch failures into a few outcomes.
 * A cache entry counts only if its trimmed query equals the requested one and its timestamp is
 * positive, not in the future, and no older than 24 hours, or one hour when hourly is set.
 */
package com.renroza.liquidglass.widgets.helper;

public final class WeatherCachePolicy {
    public static final long MAX_STALE_MS = 24L * 60L * 60L * 1000L;
    public static final long MAX_UV_STALE_MS = 60L * 60L * 1000L;

    public enum Failure { LOCATION, OFFLINE, RATE_LIMIT, MAINTENANCE, INVALID_RESPONSE, INVALID_REQUEST }

    private WeatherCachePolicy() {}

    public static boolean sameLocation(String cachedQuery, String requestedQuery) {
        return cachedQuery != null && requestedQuery != null
                && !cachedQuery.trim().isEmpty()
                && cachedQuery.trim().equals(requestedQuery.trim());
    }

    public static boolean usable(long timestampMs, long nowMs) {
        return usable(timestampMs, nowMs, false);
    }

    public static boolean usable(long timestampMs, long nowMs, boolean hourly) {
        long ttl = hourly ? MAX_UV_STALE_MS : MAX_STALE_MS;
        // For example, an entry two hours old passes for daily data but fails when hourly is true,
        // and a timestamp later than nowMs always fails.
        return timestampMs > 0 && timestampMs <= nowMs && nowMs - timestampMs <= ttl;
    }

    /**
     * The two specific error codes are checked before the bare status codes, and any status not
     * matched, such as 500 or 403, becomes MAINTENANCE.
     */
    public static Failure classify(int httpCode, String errorCode) {
        if (httpCode == 404 && "location_not_found".equals(errorCode)) return Failure.LOCATION;
        if (httpCode == 400 && "invalid_request".equals(errorCode)) return Failure.INVALID_REQUEST;
        // A status of 0 is treated as no connection.
        if (httpCode == 0) return Failure.OFFLINE;
        if (httpCode == 429) return Failure.RATE_LIMIT;
        return Failure.MAINTENANCE;
    }
}
