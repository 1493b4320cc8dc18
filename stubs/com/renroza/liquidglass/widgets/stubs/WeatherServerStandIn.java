package com.renroza.liquidglass.widgets.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the weather service that WeatherProxy asks (the real one can't be had here). It
 * answers the two routes the app calls, computing every answer from what it is asked and what it
 * holds; nothing is a fixed reply:
 * <ul>
 * <li>{@code weather.php?app_id=..&q=..&days=1|3|5&aqi=yes|no&uv=yes|no[&astronomy=yes]}: the
 * place's current weather, a forecast of {@code days} days and, when asked, air quality and an
 * astronomy block. {@code q} is a held place's name (or "name, region, country") or a
 * "lat,lon" pair.</li>
 * <li>{@code search.php?app_id=..&q=..}: the held places whose name, region or country starts
 * with {@code q}.</li>
 * </ul>
 * It holds a table of places (coordinates, time zone and a simple climate: yearly mean and swing
 * of the temperature, humidity, fine dust). Temperatures follow the season at the place's
 * latitude and the hour in its time zone; sunrise and sunset come from the sun's declination, the
 * moon's phase from the synodic month; the sky, wind and rain of a day come from a hash of the
 * place and the date, so one place gives the same day's weather on every request and other places
 * or days differ. Unknown places get 404 with error code "location_not_found", a missing query or
 * app id 400 "invalid_request", and while {@link #setUnavailable} is on every weather request gets
 * 503 "maintenance".
 *
 * <p>It listens on this machine only (the loopback address). Point the app at it with the system
 * property {@value #URL_PROPERTY} set to {@link #url()}; run on its own it prints that URL:
 * {@code java com.renroza.liquidglass.widgets.stubs.WeatherServerStandIn [port]}.
 */
public final class WeatherServerStandIn implements AutoCloseable {

    /** The system property WeatherProxy reads for the service's base URL. */
    public static final String URL_PROPERTY = "weather.api.url";

    private static final String PATH = "/weathercon/api/";
    private static final long NEW_MOON_2000_MS = 947182440000L; // 2000-01-06 18:14 UTC
    private static final double SYNODIC_DAYS = 29.530588853;
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final DateTimeFormatter LOCAL_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm", Locale.US);
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    /** A held place with its climate. */
    private static final class Place {
        final String name;
        final String region;
        final String country;
        final double lat;
        final double lon;
        final String tz;
        final double meanC;
        final double swingC;
        final int humidity;
        final double pm25;

        Place(String name, String region, String country, double lat, double lon, String tz,
              double meanC, double swingC, int humidity, double pm25) {
            this.name = name;
            this.region = region;
            this.country = country;
            this.lat = lat;
            this.lon = lon;
            this.tz = tz;
            this.meanC = meanC;
            this.swingC = swingC;
            this.humidity = humidity;
            this.pm25 = pm25;
        }
    }

    private static final List<Place> PLACES = List.of(
            new Place("New York", "New York", "United States of America", 40.71, -74.01, "America/New_York", 12.9, 12.5, 63, 9.0),
            new Place("Los Angeles", "California", "United States of America", 34.05, -118.24, "America/Los_Angeles", 18.6, 4.5, 62, 14.0),
            new Place("Toronto", "Ontario", "Canada", 43.65, -79.38, "America/Toronto", 9.0, 14.0, 70, 8.0),
            new Place("London", "City of London, Greater London", "United Kingdom", 51.52, -0.11, "Europe/London", 11.3, 6.5, 78, 10.0),
            new Place("Paris", "Ile-de-France", "France", 48.87, 2.33, "Europe/Paris", 12.3, 7.5, 74, 12.0),
            new Place("Berlin", "Berlin", "Germany", 52.52, 13.40, "Europe/Berlin", 10.0, 9.5, 74, 11.0),
            new Place("Madrid", "Madrid", "Spain", 40.40, -3.68, "Europe/Madrid", 15.0, 9.5, 57, 10.0),
            new Place("Moscow", "Moscow City", "Russia", 55.75, 37.62, "Europe/Moscow", 5.8, 13.0, 76, 13.0),
            new Place("Reykjavik", "Capital Region", "Iceland", 64.15, -21.95, "Atlantic/Reykjavik", 4.7, 5.5, 77, 4.0),
            new Place("Cairo", "Al Qahirah", "Egypt", 30.05, 31.25, "Africa/Cairo", 22.3, 7.5, 53, 45.0),
            new Place("Nairobi", "Nairobi Area", "Kenya", -1.28, 36.82, "Africa/Nairobi", 19.0, 1.5, 65, 20.0),
            new Place("Cape Town", "Western Cape", "South Africa", -33.92, 18.42, "Africa/Johannesburg", 17.0, 4.5, 72, 9.0),
            new Place("Dubai", "Dubai", "United Arab Emirates", 25.25, 55.28, "Asia/Dubai", 28.0, 7.0, 60, 40.0),
            new Place("Mumbai", "Maharashtra", "India", 18.98, 72.83, "Asia/Kolkata", 27.2, 2.5, 75, 55.0),
            new Place("Singapore", "", "Singapore", 1.29, 103.86, "Asia/Singapore", 27.6, 0.6, 83, 18.0),
            new Place("Tokyo", "Tokyo", "Japan", 35.69, 139.69, "Asia/Tokyo", 16.3, 10.5, 66, 12.0),
            new Place("Sydney", "New South Wales", "Australia", -33.88, 151.22, "Australia/Sydney", 18.4, 4.5, 68, 7.0),
            new Place("Rio de Janeiro", "Rio de Janeiro", "Brazil", -22.91, -43.17, "America/Sao_Paulo", 23.8, 3.0, 78, 14.0)
    );

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile boolean unavailable;

    private WeatherServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH + "weather.php", this::weather);
        server.createContext(PATH + "search.php", this::search);
        server.start();
    }

    /** Starts the stand-in on a free port of the loopback address. */
    public static WeatherServerStandIn start() throws IOException {
        return new WeatherServerStandIn(0);
    }

    /** The base URL to put in the system property {@value #URL_PROPERTY}. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + PATH;
    }

    /** How many requests of either route were answered so far. */
    public int requests() {
        return requests.get();
    }

    /**
     * While on, every weather request is answered 503 with error code "maintenance", as the
     * service does when it is down; search keeps working.
     */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WeatherServerStandIn standIn = new WeatherServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.url());
    }

    // ---- Routes ----------------------------------------------------------------------------------

    private void weather(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String q = query.getOrDefault("q", "").trim();
        if (q.isEmpty() || query.getOrDefault("app_id", "").isEmpty()) {
            error(exchange, 400, "invalid_request", "A location and an app id are required.");
            return;
        }
        if (unavailable) {
            error(exchange, 503, "maintenance", "The weather service is under maintenance.");
            return;
        }
        Place place = resolve(q);
        if (place == null) {
            error(exchange, 404, "location_not_found", "No matching location found.");
            return;
        }
        int days = Math.max(1, Math.min(5, parseInt(query.get("days"), 1)));
        boolean aqi = "yes".equals(query.get("aqi"));
        boolean uv = "yes".equals(query.get("uv"));
        boolean astronomy = "yes".equals(query.get("astronomy"));
        send(exchange, 200, toJson(report(place, days, aqi, uv, astronomy, Instant.now())));
    }

    private void search(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String q = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty() || query.getOrDefault("app_id", "").isEmpty()) {
            error(exchange, 400, "invalid_request", "A search text and an app id are required.");
            return;
        }
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < PLACES.size() && found.size() < 8; i++) {
            Place place = PLACES.get(i);
            if (startsWord(place.name, q) || startsWord(place.region, q) || startsWord(place.country, q)) {
                Map<String, Object> item = new java.util.LinkedHashMap<>();
                item.put("id", i + 1);
                item.put("name", place.name);
                item.put("region", place.region);
                item.put("country", place.country);
                item.put("lat", place.lat);
                item.put("lon", place.lon);
                item.put("url", place.name.toLowerCase(Locale.ROOT).replace(' ', '-'));
                found.add(item);
            }
        }
        send(exchange, 200, toJson(found));
    }

    // ---- Places ----------------------------------------------------------------------------------

    /**
     * A held place by name ("London" or "London, City of London, Greater London, United
     * Kingdom"), or by "lat,lon": the nearest held place within 100 km, else a place at those
     * coordinates named after them, in the time zone of its longitude.
     */
    private static Place resolve(String q) {
        String[] parts = q.split(",");
        if (parts.length == 2) {
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lon = Double.parseDouble(parts[1].trim());
                if (lat < -90 || lat > 90 || lon < -180 || lon > 180) return null;
                Place nearest = null;
                double best = Double.MAX_VALUE;
                for (Place place : PLACES) {
                    double km = distanceKm(lat, lon, place.lat, place.lon);
                    if (km < best) {
                        best = km;
                        nearest = place;
                    }
                }
                if (nearest != null && best <= 100) return nearest;
                int offset = (int) Math.round(lon / 15.0);
                String tz = offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
                String name = String.format(Locale.US, "%.2f°%s %.2f°%s", Math.abs(lat), lat >= 0 ? "N" : "S",
                        Math.abs(lon), lon >= 0 ? "E" : "W");
                // Climate by latitude: warm near the equator, cold and swinging towards the poles.
                double absLat = Math.abs(lat);
                return new Place(name, "", "", lat, lon, tz, 28 - 0.45 * absLat, 1 + 0.25 * absLat,
                        70, 10);
            } catch (NumberFormatException ignored) {
                // Not a coordinate pair: a name with one comma.
            }
        }
        String name = parts[0].trim();
        for (Place place : PLACES) {
            if (place.name.equalsIgnoreCase(name)) return place;
        }
        return null;
    }

    private static boolean startsWord(String text, String prefix) {
        String lower = text.toLowerCase(Locale.ROOT);
        return lower.startsWith(prefix) || lower.contains(" " + prefix);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- Weather ---------------------------------------------------------------------------------

    /** The weather of one place and day, before it is written out. */
    private static final class Day {
        double maxC;
        double minC;
        String condition;
        int code;
        int rainChance;
        double precipMm;
        double windKph;
        int windDegree;
        int humidity;
        double maxUv;
        int sunrise;
        int sunset;
    }

    private static Map<String, Object> report(Place place, int days, boolean aqi, boolean uv,
                                              boolean astronomy, Instant now) {
        ZoneId zone = ZoneId.of(place.tz);
        ZonedDateTime local = now.atZone(zone);
        LocalDate today = local.toLocalDate();
        int minute = local.getHour() * 60 + local.getMinute();
        Day day = day(place, today);

        // The temperature runs between the day's low before sunrise and its high at 15:00.
        double t = day.minC + (day.maxC - day.minC)
                * (0.5 - 0.5 * Math.cos(2 * Math.PI * (minute - 180) / 1440.0));
        boolean isDay = minute >= day.sunrise && minute < day.sunset;
        int humidity = clamp(day.humidity + (int) Math.round((day.maxC - t) * 2), 5, 100);
        double uvNow = isDay
                ? day.maxUv * Math.sin(Math.PI * (minute - day.sunrise) / (double) (day.sunset - day.sunrise))
                : 0;
        String condition = isDay ? day.condition : nightName(day.condition);

        Map<String, Object> location = new java.util.LinkedHashMap<>();
        location.put("name", place.name);
        location.put("region", place.region);
        location.put("country", place.country);
        location.put("lat", place.lat);
        location.put("lon", place.lon);
        location.put("tz_id", place.tz);
        location.put("localtime_epoch", now.getEpochSecond());
        location.put("localtime", local.format(LOCAL_TIME));

        Map<String, Object> current = new java.util.LinkedHashMap<>();
        current.put("last_updated_epoch", now.getEpochSecond());
        current.put("temp_c", round1(t));
        current.put("temp_f", round1(t * 9 / 5 + 32));
        current.put("is_day", isDay ? 1 : 0);
        current.put("condition", condition(condition, day.code));
        current.put("wind_kph", round1(day.windKph));
        current.put("wind_mph", round1(day.windKph / 1.609));
        current.put("wind_degree", day.windDegree);
        current.put("wind_dir", COMPASS[(int) Math.round(day.windDegree / 22.5) % 16]);
        current.put("pressure_mb", 1013 - (int) Math.round(day.precipMm * 2));
        current.put("precip_mm", round1(day.precipMm * (isDay ? 0.6 : 0.4)));
        current.put("humidity", humidity);
        current.put("cloud", day.code == 1000 ? 0 : day.code == 1003 ? 40 : 85);
        double feels = feelsLike(t, humidity, day.windKph);
        current.put("feelslike_c", round1(feels));
        current.put("feelslike_f", round1(feels * 9 / 5 + 32));
        double dew = dewPoint(t, humidity);
        current.put("dewpoint_c", round1(dew));
        current.put("dewpoint_f", round1(dew * 9 / 5 + 32));
        double visKm = day.condition.contains("mist") || day.condition.contains("Mist") ? 2
                : day.precipMm > 0 ? 6 : 10;
        current.put("vis_km", visKm);
        current.put("vis_miles", round1(visKm / 1.609));
        current.put("uv", round1(uvNow));
        current.put("gust_kph", round1(day.windKph * 1.4));
        if (aqi) {
            double wash = day.precipMm > 0 ? 0.6 : 1.0;
            double pm25 = round1(place.pm25 * wash * (0.7 + 0.6 * unit(place.name, today, "dust")));
            Map<String, Object> air = new java.util.LinkedHashMap<>();
            air.put("pm2_5", pm25);
            air.put("pm10", round1(pm25 * 1.6));
            air.put("o3", round1(40 + 40 * unit(place.name, today, "ozone")));
            air.put("no2", round1(place.pm25 * 0.8));
            current.put("air_quality", air);
        }

        List<Object> forecastDays = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            LocalDate date = today.plusDays(i);
            Day d = i == 0 ? day : day(place, date);
            Map<String, Object> dayJson = new java.util.LinkedHashMap<>();
            dayJson.put("maxtemp_c", round1(d.maxC));
            dayJson.put("maxtemp_f", round1(d.maxC * 9 / 5 + 32));
            dayJson.put("mintemp_c", round1(d.minC));
            dayJson.put("mintemp_f", round1(d.minC * 9 / 5 + 32));
            dayJson.put("avgtemp_c", round1((d.maxC + d.minC) / 2));
            dayJson.put("maxwind_kph", round1(d.windKph * 1.3));
            dayJson.put("totalprecip_mm", round1(d.precipMm));
            dayJson.put("avghumidity", d.humidity);
            dayJson.put("daily_chance_of_rain", d.rainChance);
            dayJson.put("uv", round1(d.maxUv));
            dayJson.put("condition", condition(d.condition, d.code));
            Map<String, Object> entry = new java.util.LinkedHashMap<>();
            entry.put("date", date.toString());
            entry.put("date_epoch", date.atStartOfDay(zone).toEpochSecond());
            entry.put("day", dayJson);
            entry.put("astro", astro(place, date, d));
            forecastDays.add(entry);
        }
        Map<String, Object> forecast = new java.util.LinkedHashMap<>();
        forecast.put("forecastday", forecastDays);

        Map<String, Object> meta = new java.util.LinkedHashMap<>();
        meta.put("generated_at", now.getEpochSecond());
        if (uv) meta.put("uv_generated_at", now.getEpochSecond());
        meta.put("stale", false);

        Map<String, Object> result = new java.util.LinkedHashMap<>();
        result.put("location", location);
        result.put("current", current);
        result.put("forecast", forecast);
        if (astronomy) {
            Map<String, Object> astroBlock = new java.util.LinkedHashMap<>();
            astroBlock.put("astro", astro(place, today, day));
            result.put("astronomy", astroBlock);
        }
        result.put("_weathercon", meta);
        return result;
    }

    /**
     * The weather of a whole day: temperatures from the season (the yearly swing peaks in late
     * July in the north and late January in the south) plus a daily wobble; the sky, rain and
     * wind from a hash of place and date.
     */
    private static Day day(Place place, LocalDate date) {
        Day day = new Day();
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.25);
        if (place.lat < 0) season = -season;
        double mean = place.meanC + place.swingC * season + 4 * (unit(place.name, date, "temp") - 0.5);
        double range = 5 + 5 * unit(place.name, date, "range");
        int sky = (int) (unit(place.name, date, "sky") * 100);
        if (sky >= 80) range *= 0.6;
        day.maxC = mean + range / 2;
        day.minC = mean - range / 2;
        double strength = unit(place.name, date, "rain");
        boolean freezing = day.maxC <= 1;
        boolean nearFreezing = !freezing && day.minC <= 1 && day.maxC <= 4;
        if (sky < 40) {
            day.condition = "Sunny";
            day.code = 1000;
        } else if (sky < 60) {
            day.condition = "Partly cloudy";
            day.code = 1003;
        } else if (sky < 75) {
            day.condition = "Cloudy";
            day.code = 1006;
        } else if (sky < 80) {
            day.condition = "Mist";
            day.code = 1030;
        } else if (sky < 95) {
            if (freezing) {
                day.condition = strength < 0.5 ? "Light snow" : strength < 0.8 ? "Moderate snow" : "Light snow showers";
                day.code = strength < 0.5 ? 1213 : strength < 0.8 ? 1219 : 1255;
            } else if (nearFreezing) {
                day.condition = "Light freezing rain";
                day.code = 1198;
            } else {
                day.condition = strength < 0.5 ? "Light rain" : strength < 0.8 ? "Moderate rain" : "Heavy rain";
                day.code = strength < 0.5 ? 1183 : strength < 0.8 ? 1189 : 1195;
            }
            day.precipMm = 0.5 + 14 * strength;
        } else {
            day.condition = freezing ? "Moderate or heavy snow with thunder" : "Thundery outbreaks possible";
            day.code = freezing ? 1282 : 1087;
            day.precipMm = 4 + 20 * strength;
        }
        day.rainChance = day.precipMm > 0 ? 60 + (int) (35 * strength) : (int) (sky * 0.3);
        day.windKph = 3 + 32 * unit(place.name, date, "wind");
        day.windDegree = (int) (360 * unit(place.name, date, "dir")) % 360;
        day.humidity = clamp(place.humidity + (day.precipMm > 0 ? 15 : 0)
                + (int) Math.round(10 * (unit(place.name, date, "hum") - 0.5)), 5, 100);
        int[] sun = sunTimes(place, date);
        day.sunrise = sun[0];
        day.sunset = sun[1];
        // Clear summer noons near the equator reach about 11, cloud and winter take it down.
        double noonHeight = 90 - Math.abs(place.lat - declination(date));
        double cloudFactor = day.code == 1000 ? 1.0 : day.code == 1003 ? 0.8 : 0.5;
        day.maxUv = Math.max(0, 11.5 * Math.pow(Math.sin(Math.toRadians(Math.max(0, noonHeight))), 2.5) * cloudFactor);
        return day;
    }

    private static String nightName(String condition) {
        return "Sunny".equals(condition) ? "Clear" : condition;
    }

    private static Map<String, Object> condition(String text, int code) {
        Map<String, Object> condition = new java.util.LinkedHashMap<>();
        condition.put("text", text);
        condition.put("code", code);
        return condition;
    }

    /** Sunrise, sunset, moonrise, moonset (12-hour clock) and moon phase of a date. */
    private static Map<String, Object> astro(Place place, LocalDate date, Day day) {
        double age = moonAge(date.atTime(12, 0).atZone(ZoneId.of(place.tz)).toInstant());
        // The moon rises about 50 minutes later each day: at sunrise when new, at sunset when full.
        int moonrise = Math.floorMod(day.sunrise + (int) Math.round(age / SYNODIC_DAYS * 1490), 1440);
        int moonset = Math.floorMod(moonrise + 745, 1440);
        Map<String, Object> astro = new java.util.LinkedHashMap<>();
        astro.put("sunrise", clock(day.sunrise));
        astro.put("sunset", clock(day.sunset));
        astro.put("moonrise", clock(moonrise));
        astro.put("moonset", clock(moonset));
        astro.put("moon_phase", moonPhase(age));
        astro.put("moon_illumination", (int) Math.round(50 * (1 - Math.cos(2 * Math.PI * age / SYNODIC_DAYS))));
        return astro;
    }

    private static String clock(int minuteOfDay) {
        return LocalDate.of(2000, 1, 1).atTime(minuteOfDay / 60, minuteOfDay % 60).format(CLOCK);
    }

    private static double moonAge(Instant when) {
        double days = (when.toEpochMilli() - NEW_MOON_2000_MS) / 86_400_000.0;
        double age = days % SYNODIC_DAYS;
        return age < 0 ? age + SYNODIC_DAYS : age;
    }

    private static String moonPhase(double age) {
        String[] names = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
                "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        return names[(int) Math.floor(age / SYNODIC_DAYS * 8 + 0.5) % 8];
    }

    private static double declination(LocalDate date) {
        return 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
    }

    /**
     * Local minutes of sunrise and sunset: half the day length either side of solar noon, which
     * is shifted from 12:00 by the place's distance from its zone's meridian. Polar day and night
     * are clamped to a few minutes of night or day.
     */
    private static int[] sunTimes(Place place, LocalDate date) {
        double phi = Math.toRadians(place.lat);
        double delta = Math.toRadians(declination(date));
        double cosH = -Math.tan(phi) * Math.tan(delta);
        cosH = Math.max(-0.99, Math.min(0.99, cosH));
        double halfDayMin = Math.toDegrees(Math.acos(cosH)) * 4;
        double offsetHours = ZoneId.of(place.tz).getRules()
                .getOffset(date.atTime(12, 0)).getTotalSeconds() / 3600.0;
        double noon = 720 - (place.lon - 15 * offsetHours) * 4;
        int sunrise = clamp((int) Math.round(noon - halfDayMin), 0, 1438);
        int sunset = clamp((int) Math.round(noon + halfDayMin), sunrise + 1, 1439);
        return new int[]{sunrise, sunset};
    }

    /** Heat index above 27 °C and 40% humidity, wind chill at 10 °C and below, else the air. */
    private static double feelsLike(double t, int humidity, double windKph) {
        if (t >= 27 && humidity >= 40) {
            double f = t * 9 / 5 + 32;
            double hi = -42.379 + 2.04901523 * f + 10.14333127 * humidity - 0.22475541 * f * humidity
                    - 0.00683783 * f * f - 0.05481717 * humidity * humidity
                    + 0.00122874 * f * f * humidity + 0.00085282 * f * humidity * humidity
                    - 0.00000199 * f * f * humidity * humidity;
            return (hi - 32) * 5 / 9;
        }
        if (t <= 10 && windKph > 4.8) {
            double v = Math.pow(windKph, 0.16);
            return 13.12 + 0.6215 * t - 11.37 * v + 0.3965 * t * v;
        }
        return t;
    }

    /** Magnus formula. */
    private static double dewPoint(double t, int humidity) {
        double gamma = Math.log(Math.max(1, humidity) / 100.0) + 17.62 * t / (243.12 + t);
        return 243.12 * gamma / (17.62 - gamma);
    }

    /** A number in [0, 1) fixed by the place, the date and what it is for. */
    private static double unit(String place, LocalDate date, String salt) {
        long h = 1125899906842597L;
        for (char c : (place + "|" + date + "|" + salt).toCharArray()) h = 31 * h + c;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    // ---- Plumbing --------------------------------------------------------------------------------

    private static void error(HttpExchange exchange, int status, String code, String message)
            throws IOException {
        Map<String, Object> details = new java.util.LinkedHashMap<>();
        details.put("code", code);
        details.put("message", message);
        Map<String, Object> body = new HashMap<>();
        body.put("error", details);
        send(exchange, status, toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                write(out, entry.getKey());
                out.append(':');
                write(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<Object>) value) {
                if (!first) out.append(',');
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }
}
