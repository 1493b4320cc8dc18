/*
 * Validates weather service JSON held as text, using Gson, and derives observation times from it.
 * valid accepts a payload only when the location, the current conditions and every forecast day
 * carry readable, in-range fields. observedAt and uvObservedAt turn the service's _weathercon
 * metadata into millisecond timestamps, with 0 meaning unknown or stale. Each public method parses
 * the string afresh and turns any runtime failure into the same rejecting result, so callers never
 * see an exception.
 */
package com.renroza.liquidglass.widgets.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class WeatherPayload {
    private WeatherPayload() {}

    /**
     * Returns NaN when the field is missing, null, not a primitive or a non-numeric primitive, so
     * callers can reject all of these with one Double.isFinite check.
     */
    private static double number(JsonObject values, String name) {
        JsonElement value = values.get(name);
        return value != null
                && value.isJsonPrimitive()
                && value.getAsJsonPrimitive().isNumber()
                ? value.getAsDouble()
                : Double.NaN;
    }

    /**
     * Returns null rather than throwing when the field is absent or holds something other than an
     * object.
     */
    private static JsonObject object(JsonObject values, String name) {
        JsonElement value = values.get(name);
        return value != null && value.isJsonObject()
                ? value.getAsJsonObject()
                : null;
    }

    /**
     * Returns now when there is no _weathercon object or no generated_at, and 0 when the payload
     * is flagged stale or the time is unusable. Otherwise generated_at is read as whole seconds,
     * converted to milliseconds and capped at now. Example: generated_at 120 gives 120000, and
     * with now at 100000 the result is 100000, so a time ahead of the device clock never counts as
     * newer than now.
     */
    public static long observedAt(String json, long now) {
        try {
            JsonObject metadata = object(
                    JsonParser.parseString(json).getAsJsonObject(),
                    "_weathercon");
            if (metadata == null) return now;
            // A stale value that Gson cannot read as a boolean throws, and the catch below returns
            // 0.
            if (metadata.has("stale") && metadata.get("stale").getAsBoolean()) {
                return 0L;
            }
            if (!metadata.has("generated_at")) return now;
            double value = number(metadata, "generated_at");
            // Rejects NaN, infinities, zero, negatives and fractions such as 12.5, so only whole
            // positive seconds pass.
            if (!Double.isFinite(value)
                    || value <= 0d
                    || value != Math.rint(value)) {
                return 0L;
            }
            // multiplyExact throws ArithmeticException on overflow, and the catch turns that into
            // 0 instead of a wrapped negative time.
            long generatedAt = Math.multiplyExact((long) value, 1000L);
            return Math.min(generatedAt, now);
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    /**
     * True only for a string primitive that still has characters after trimming; numbers and blank
     * strings fail.
     */
    private static boolean text(JsonObject values, String name) {
        JsonElement value = values.get(name);
        return value != null
                && value.isJsonPrimitive()
                && value.getAsJsonPrimitive().isString()
                && !value.getAsString().trim().isEmpty();
    }

    /**
     * Requires a finite, non-negative current.uv and a whole, positive uv_generated_at, then
     * returns the earliest of the weather observation time, the UV time in milliseconds and now.
     * Example: weather at 200000, uv_generated_at 150 and now 300000 give 150000. Any 0 from
     * observedAt, including one for a stale payload, makes the result 0.
     */
    public static long uvObservedAt(String json, long now) {
        try {
            JsonObject data = JsonParser.parseString(json).getAsJsonObject();
            JsonObject current = object(data, "current");
            JsonObject metadata = object(data, "_weathercon");
            if (current == null || metadata == null) return 0L;
            double uv = number(current, "uv");
            double value = number(metadata, "uv_generated_at");
            if (!Double.isFinite(uv) || uv < 0d
                    || !Double.isFinite(value) || value <= 0d
                    || value != Math.rint(value)) return 0L;
            long weatherAt = observedAt(json, now);
            if (weatherAt <= 0L) return 0L;
            return Math.min(
                    weatherAt,
                    Math.min(Math.multiplyExact((long) value, 1000L), now));
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    public static boolean valid(String json) {
        try {
            JsonObject data = JsonParser.parseString(json).getAsJsonObject();
            // A top-level error member rejects the payload whatever else it contains.
            if (data.has("error")) return false;
            JsonObject location = object(data, "location");
            JsonObject current = object(data, "current");
            if (location == null || current == null
                    || !text(location, "name")) return false;
            JsonObject currentCondition = object(current, "condition");
            double humidity = number(current, "humidity");
            // is_day must be exactly 0 or 1; a missing value reads as NaN, matches neither and is
            // rejected.
            double day = number(current, "is_day");
            if (!Double.isFinite(number(current, "temp_c"))
                    || currentCondition == null
                    || !text(currentCondition, "text")
                    || !Double.isFinite(humidity)
                    || humidity < 0d || humidity > 100d
                    || !Double.isFinite(number(current, "wind_kph"))
                    || number(current, "wind_kph") < 0d
                    || !Double.isFinite(number(current, "precip_mm"))
                    || number(current, "precip_mm") < 0d
                    || day != 0d && day != 1d) return false;
            JsonObject forecast = object(data, "forecast");
            JsonElement daysValue = forecast == null
                    ? null
                    : forecast.get("forecastday");
            // An absent, non-array or empty forecastday list fails. Every element must then be an
            // object with finite maximum and minimum temperatures and a non-blank condition text.
            if (daysValue == null || !daysValue.isJsonArray()
                    || daysValue.getAsJsonArray().isEmpty()) return false;
            for (JsonElement value : daysValue.getAsJsonArray()) {
                if (!value.isJsonObject()) return false;
                JsonObject forecastDay = value.getAsJsonObject();
                JsonObject forecastData = object(forecastDay, "day");
                JsonObject condition = forecastData == null
                        ? null
                        : object(forecastData, "condition");
                if (forecastData == null
                        || !Double.isFinite(number(forecastData, "maxtemp_c"))
                        || !Double.isFinite(number(forecastData, "mintemp_c"))
                        || condition == null
                        || !text(condition, "text")) return false;
            }
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
