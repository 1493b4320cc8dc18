package com.renroza.liquidglass.widgets.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the Google public-holiday calendars that HolidayIcsHelper downloads (the real ones
 * can't be had here). It answers the one route the app calls,
 * {@code <base><calendarId>%23holiday%40group.v.calendar.google.com/public/basic.ics}, with an
 * iCalendar (RFC 5545) feed that it builds on each request from the holidays it holds for that
 * calendar id ("en.usa", "en.uk", "en.indian", ...):
 * <ul>
 * <li>rules for each held calendar: fixed dates (New Year's Day, Christmas, national days),
 * dates by weekday (Thanksgiving is the 4th Thursday of November, Memorial Day the last Monday of
 * May, ...) and dates from Easter (Good Friday, Easter Monday), expanded for the year before,
 * the year of and the year after the reference date ({@link #setToday}, the machine's UTC date by
 * default);</li>
 * <li>dates a test adds with {@link #addHoliday}, for one calendar id;</li>
 * <li>observances carry {@code DESCRIPTION:Observance}, public holidays
 * {@code DESCRIPTION:Public holiday}, as the real feeds do.</li>
 * </ul>
 * Each event is an all-day VEVENT ({@code DTSTART;VALUE=DATE:yyyyMMdd}, DTEND the next day) with
 * a UID built from the calendar id and date; summaries are escaped (commas, semicolons,
 * backslashes) and lines longer than 75 octets are folded, so the app's unfolding and unescaping
 * are exercised. An unknown calendar id gets 404 (Google answers that for unknown calendars);
 * while {@link #setUnavailable} is on every request gets 503, so a failed download can be tested.
 *
 * <p>It listens on this machine only (the loopback address). Point the app at it with the system
 * property {@value #URL_PROPERTY} set to {@link #url()}; run on its own it prints that URL:
 * {@code java com.renroza.liquidglass.widgets.stubs.HolidayFeedStandIn [port]}.
 */
public final class HolidayFeedStandIn implements AutoCloseable {

    /** The system property HolidayIcsHelper reads for the feeds' base URL. */
    public static final String URL_PROPERTY = "holiday.ics.url";

    private static final String PATH = "/calendar/ical/";
    private static final String FEED_SUFFIX = "#holiday@group.v.calendar.google.com/public/basic.ics";
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'", Locale.US);

    /** A holiday rule: gives the holiday's date in a year, or null when it has none that year. */
    private interface Rule {
        LocalDate in(int year);
    }

    private static final class Holiday {
        final String summary;
        final boolean observance;
        final Rule rule;

        Holiday(String summary, boolean observance, Rule rule) {
            this.summary = summary;
            this.observance = observance;
            this.rule = rule;
        }
    }

    private static final Map<String, List<Holiday>> CALENDARS = new LinkedHashMap<>();

    static {
        cal("en.usa",
                fixed("New Year's Day", 1, 1),
                nth("Martin Luther King Jr. Day", Month.JANUARY, DayOfWeek.MONDAY, 3),
                nth("Presidents' Day", Month.FEBRUARY, DayOfWeek.MONDAY, 3),
                obs(fixed("Valentine's Day", 2, 14)),
                last("Memorial Day", Month.MAY, DayOfWeek.MONDAY),
                fixed("Juneteenth National Independence Day", 6, 19),
                fixed("Independence Day", 7, 4),
                nth("Labor Day", Month.SEPTEMBER, DayOfWeek.MONDAY, 1),
                obs(fixed("Halloween", 10, 31)),
                fixed("Veterans Day", 11, 11),
                nth("Thanksgiving Day", Month.NOVEMBER, DayOfWeek.THURSDAY, 4),
                obs(fixed("Christmas Eve", 12, 24)),
                fixed("Christmas Day", 12, 25));
        cal("en.uk",
                fixed("New Year's Day", 1, 1),
                easter("Good Friday", -2),
                easter("Easter Monday", 1),
                nth("Early May Bank Holiday", Month.MAY, DayOfWeek.MONDAY, 1),
                last("Spring Bank Holiday", Month.MAY, DayOfWeek.MONDAY),
                last("Summer Bank Holiday", Month.AUGUST, DayOfWeek.MONDAY),
                obs(fixed("Remembrance Day", 11, 11)),
                fixed("Christmas Day", 12, 25),
                fixed("Boxing Day", 12, 26));
        cal("en.indian",
                fixed("Republic Day", 1, 26),
                obs(fixed("Valentine's Day", 2, 14)),
                fixed("Independence Day", 8, 15),
                fixed("Mahatma Gandhi Jayanti", 10, 2),
                easter("Good Friday", -2),
                fixed("Christmas", 12, 25));
        cal("en.pk",
                fixed("Kashmir Solidarity Day", 2, 5),
                fixed("Pakistan Day", 3, 23),
                fixed("Labour Day", 5, 1),
                fixed("Independence Day", 8, 14),
                fixed("Iqbal Day", 11, 9),
                fixed("Quaid-e-Azam Day", 12, 25));
        cal("en.bd",
                fixed("Language Martyrs' Day", 2, 21),
                fixed("Independence Day", 3, 26),
                fixed("Bengali New Year", 4, 14),
                fixed("May Day", 5, 1),
                fixed("Victory Day", 12, 16));
        cal("en.ir",
                fixed("Nowruz", 3, 21),
                fixed("Islamic Republic Day", 4, 1),
                fixed("Nature Day", 4, 2));
        cal("en.mm",
                fixed("Independence Day", 1, 4),
                fixed("Union Day", 2, 12),
                fixed("Armed Forces Day", 3, 27),
                fixed("Martyrs' Day", 7, 19));
        cal("en.ng",
                fixed("New Year's Day", 1, 1),
                fixed("Workers' Day", 5, 1),
                fixed("Democracy Day", 6, 12),
                fixed("Independence Day", 10, 1),
                fixed("Christmas Day", 12, 25),
                fixed("Boxing Day", 12, 26));
        cal("en.lk",
                fixed("Tamil Thai Pongal Day", 1, 15),
                fixed("Independence Day", 2, 4),
                fixed("May Day", 5, 1),
                fixed("Christmas Day", 12, 25));
        cal("en.np",
                fixed("Prithvi Jayanti", 1, 11),
                fixed("Martyrs' Day", 1, 30),
                fixed("Democracy Day", 2, 19),
                fixed("Constitution Day", 9, 19));
        cal("en.ae",
                fixed("New Year's Day", 1, 1),
                fixed("Commemoration Day", 12, 1),
                fixed("National Day", 12, 2),
                fixed("National Day Holiday", 12, 3));
        cal("en.sa",
                fixed("Founding Day", 2, 22),
                fixed("Flag Day", 3, 11),
                fixed("Saudi National Day", 9, 23));
    }

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<String, List<String[]>> added = new ConcurrentHashMap<>();
    private final List<String> askedIds = new CopyOnWriteArrayList<>();
    private volatile boolean unavailable;
    private volatile LocalDate today;

    private HolidayFeedStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::feed);
        server.start();
    }

    /** Starts the stand-in on a free port of the loopback address. */
    public static HolidayFeedStandIn start() throws IOException {
        return new HolidayFeedStandIn(0);
    }

    /** The base URL to put in the system property {@value #URL_PROPERTY}. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + PATH;
    }

    /** How many feed requests were answered so far (any status). */
    public int requests() {
        return requests.get();
    }

    /** The calendar ids asked for, in order (e.g. "en.usa" for a device in the US). */
    public List<String> askedCalendarIds() {
        return Collections.unmodifiableList(new ArrayList<>(askedIds));
    }

    /** While on, every request is answered 503, as for a failed download. */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /**
     * The date whose year and the two years around it are expanded; null (the default) means
     * the machine's current UTC date.
     */
    public void setToday(LocalDate today) {
        this.today = today;
    }

    /**
     * Adds a holiday on {@code date} to the feed of {@code calendarId} (which need not be one of
     * the held calendars: an added date makes the id known). {@code observance} marks it as an
     * observance rather than a public holiday.
     */
    public void addHoliday(String calendarId, LocalDate date, String summary, boolean observance) {
        added.computeIfAbsent(calendarId, k -> new CopyOnWriteArrayList<>())
                .add(new String[]{date.format(DAY), summary, observance ? "Observance" : "Public holiday"});
    }

    /** Every calendar id held by rules. */
    public static List<String> heldCalendarIds() {
        return new ArrayList<>(CALENDARS.keySet());
    }

    /**
     * The holidays the feed of {@code calendarId} holds for {@code year}: date (yyyyMMdd) to
     * summaries, in date order. Tests can compare the widget's list with this.
     */
    public Map<String, List<String>> holidays(String calendarId, int year) {
        Map<String, List<String>> out = new TreeMap<>();
        for (String[] e : events(calendarId, year, year)) {
            out.computeIfAbsent(e[0], k -> new ArrayList<>()).add(e[1]);
        }
        return out;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        HolidayFeedStandIn standIn = new HolidayFeedStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.url());
    }

    // ---- Route ----------------------------------------------------------------------------------

    private void feed(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        try {
            if (unavailable) {
                send(exchange, 503, "text/plain", "Service Unavailable\n");
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "Method Not Allowed\n");
                return;
            }
            String rest = exchange.getRequestURI().getRawPath().substring(PATH.length());
            String decoded = URLDecoder.decode(rest, StandardCharsets.UTF_8.name());
            if (!decoded.endsWith(FEED_SUFFIX)) {
                send(exchange, 404, "text/plain", "Not Found\n");
                return;
            }
            String calendarId = decoded.substring(0, decoded.length() - FEED_SUFFIX.length());
            askedIds.add(calendarId);
            if (!CALENDARS.containsKey(calendarId) && !added.containsKey(calendarId)) {
                send(exchange, 404, "text/plain", "Not Found\n");
                return;
            }
            int year = (today != null ? today : LocalDate.now(ZoneOffset.UTC)).getYear();
            send(exchange, 200, "text/calendar; charset=UTF-8", ics(calendarId, year - 1, year + 1));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "Internal Server Error\n");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- Feed -----------------------------------------------------------------------------------

    /** Events {date, summary, description} of a calendar for the years from..to, by date. */
    private List<String[]> events(String calendarId, int from, int to) {
        List<String[]> out = new ArrayList<>();
        for (Holiday h : CALENDARS.getOrDefault(calendarId, Collections.emptyList())) {
            for (int y = from; y <= to; y++) {
                LocalDate d = h.rule.in(y);
                if (d != null) {
                    out.add(new String[]{d.format(DAY), h.summary, h.observance ? "Observance" : "Public holiday"});
                }
            }
        }
        for (String[] e : added.getOrDefault(calendarId, Collections.emptyList())) {
            int y = Integer.parseInt(e[0].substring(0, 4));
            if (y >= from && y <= to) out.add(e);
        }
        out.sort((a, b) -> a[0].compareTo(b[0]));
        return out;
    }

    private String ics(String calendarId, int from, int to) {
        StringBuilder sb = new StringBuilder();
        line(sb, "BEGIN:VCALENDAR");
        line(sb, "PRODID:-//Google Inc//Google Calendar 70.9054//EN");
        line(sb, "VERSION:2.0");
        line(sb, "CALSCALE:GREGORIAN");
        line(sb, "METHOD:PUBLISH");
        line(sb, "X-WR-CALNAME:" + escape("Holidays (" + calendarId + ")"));
        line(sb, "X-WR-TIMEZONE:UTC");
        String stamp = java.time.LocalDateTime.now(ZoneOffset.UTC).format(STAMP);
        for (String[] e : events(calendarId, from, to)) {
            LocalDate d = LocalDate.parse(e[0], DAY);
            line(sb, "BEGIN:VEVENT");
            line(sb, "DTSTART;VALUE=DATE:" + e[0]);
            line(sb, "DTEND;VALUE=DATE:" + d.plusDays(1).format(DAY));
            line(sb, "DTSTAMP:" + stamp);
            line(sb, "UID:" + e[0] + "_" + Integer.toHexString(e[1].hashCode()) + "@" + calendarId + ".holiday");
            line(sb, "CLASS:PUBLIC");
            line(sb, "DESCRIPTION:" + escape(e[2]) + "\\nTo hide observances\\, go to Google Calendar Settings > Holidays in " + escape(calendarId));
            line(sb, "STATUS:CONFIRMED");
            line(sb, "SUMMARY:" + escape(e[1]));
            line(sb, "TRANSP:TRANSPARENT");
            line(sb, "END:VEVENT");
        }
        line(sb, "END:VCALENDAR");
        return sb.toString();
    }

    /** Appends a content line with CRLF, folded at 75 octets (RFC 5545 3.1). */
    private static void line(StringBuilder sb, String content) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= 75) {
            sb.append(content).append("\r\n");
            return;
        }
        int limit = 75;
        int count = 0;
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < content.length(); ) {
            int cp = content.codePointAt(i);
            int n = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
            if (count + n > limit) {
                sb.append(cur).append("\r\n ");
                cur.setLength(0);
                count = 0;
                limit = 74; // the leading space of a continuation counts
            }
            cur.appendCodePoint(cp);
            count += n;
            i += Character.charCount(cp);
        }
        sb.append(cur).append("\r\n");
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    // ---- Rules ----------------------------------------------------------------------------------

    private static void cal(String id, Holiday... holidays) {
        List<Holiday> list = new ArrayList<>();
        Collections.addAll(list, holidays);
        CALENDARS.put(id, list);
    }

    private static Holiday fixed(String summary, int month, int day) {
        return new Holiday(summary, false, y -> LocalDate.of(y, month, day));
    }

    private static Holiday nth(String summary, Month month, DayOfWeek dow, int n) {
        return new Holiday(summary, false,
                y -> LocalDate.of(y, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(n, dow)));
    }

    private static Holiday last(String summary, Month month, DayOfWeek dow) {
        return new Holiday(summary, false,
                y -> LocalDate.of(y, month, 1).with(TemporalAdjusters.lastInMonth(dow)));
    }

    private static Holiday easter(String summary, int offsetDays) {
        return new Holiday(summary, false, y -> easterSunday(y).plusDays(offsetDays));
    }

    private static Holiday obs(Holiday h) {
        return new Holiday(h.summary, true, h.rule);
    }

    /** Western Easter Sunday (anonymous Gregorian algorithm). */
    static LocalDate easterSunday(int y) {
        int a = y % 19;
        int b = y / 100;
        int c = y % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31;
        int day = ((h + l - 7 * m + 114) % 31) + 1;
        return LocalDate.of(y, month, day);
    }
}
