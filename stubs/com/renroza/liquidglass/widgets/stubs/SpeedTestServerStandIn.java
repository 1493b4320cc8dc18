package com.renroza.liquidglass.widgets.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the speed test server that the speed test widgets measure against (the real one
 * can't be had here). It answers the two routes the app calls:
 * <ul>
 * <li>{@code GET /__down?bytes=N}: sends N bytes (random data, generated as it is sent) with
 * {@code Content-Length: N}; a missing or bad count sends nothing and answers 400;</li>
 * <li>{@code POST /__up}: reads the whole request body, counts its bytes and answers 200 with a
 * small JSON body holding the count it received and how long reading took
 * ({@code {"received":2097152,"millis":35}}).</li>
 * </ul>
 * Both directions can be throttled to a rate ({@link #setDownloadRate}, {@link #setUploadRate},
 * bytes per second; 0, the default, means as fast as the machine allows), so a test can check that
 * the measured Mbit/s match the rate it set. The byte counts it sent and received are kept
 * ({@link #bytesSent}, {@link #bytesReceived}, {@link #lastUploadBytes}). While
 * {@link #setUnavailable} is on every request gets 503, so a failed test can be checked.
 *
 * <p>It listens on this machine only (the loopback address). Point the app at it with the system
 * property {@value #URL_PROPERTY} set to {@link #url()} (SpeedTestWidgetTask reads it where it
 * builds the URLs); run on its own it prints that URL:
 * {@code java com.renroza.liquidglass.widgets.stubs.SpeedTestServerStandIn [port]}.
 */
public final class SpeedTestServerStandIn implements AutoCloseable {

    /** The system property the speed test reads for the server's base URL. */
    public static final String URL_PROPERTY = "speedtest.url";

    private static final int CHUNK = 8192;

    private final HttpServer server;
    private final AtomicInteger downloads = new AtomicInteger();
    private final AtomicInteger uploads = new AtomicInteger();
    private final AtomicLong bytesSent = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();
    private final AtomicLong lastUploadBytes = new AtomicLong(-1);
    private volatile long downloadRate;
    private volatile long uploadRate;
    private volatile boolean unavailable;

    private SpeedTestServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/__down", this::download);
        server.createContext("/__up", this::upload);
        server.start();
    }

    /** Starts the stand-in on a free port of the loopback address. */
    public static SpeedTestServerStandIn start() throws IOException {
        return new SpeedTestServerStandIn(0);
    }

    /** The base URL to put in the system property {@value #URL_PROPERTY} (no trailing slash). */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort();
    }

    /** Download speed limit in bytes per second; 0 means unthrottled. */
    public void setDownloadRate(long bytesPerSecond) {
        this.downloadRate = bytesPerSecond;
    }

    /** Upload speed limit in bytes per second (how fast the body is read); 0 means unthrottled. */
    public void setUploadRate(long bytesPerSecond) {
        this.uploadRate = bytesPerSecond;
    }

    /** While on, every request is answered 503. */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /** How many download requests were answered. */
    public int downloads() {
        return downloads.get();
    }

    /** How many upload requests were answered. */
    public int uploads() {
        return uploads.get();
    }

    /** All download bytes written so far. */
    public long bytesSent() {
        return bytesSent.get();
    }

    /** All upload bytes read so far. */
    public long bytesReceived() {
        return bytesReceived.get();
    }

    /** The byte count of the last complete upload, or -1 before the first. */
    public long lastUploadBytes() {
        return lastUploadBytes.get();
    }

    private void download(HttpExchange exchange) throws IOException {
        try (exchange) {
            drain(exchange.getRequestBody());
            if (refuse(exchange)) return;
            long count = parseBytes(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod()) || count < 0) {
                answer(exchange, 400, "{\"error\":\"expected GET /__down?bytes=N\"}");
                return;
            }
            downloads.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, count == 0 ? -1 : count);
            if (count == 0) return;
            Random random = new Random(count);
            byte[] buffer = new byte[CHUNK];
            long start = System.nanoTime();
            long sent = 0;
            OutputStream out = exchange.getResponseBody();
            while (sent < count) {
                int n = (int) Math.min(buffer.length, count - sent);
                random.nextBytes(buffer);
                out.write(buffer, 0, n);
                sent += n;
                bytesSent.addAndGet(n);
                pace(start, sent, downloadRate);
            }
            out.flush();
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (refuse(exchange)) {
                drain(exchange.getRequestBody());
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                drain(exchange.getRequestBody());
                answer(exchange, 400, "{\"error\":\"expected POST /__up\"}");
                return;
            }
            long start = System.nanoTime();
            long received = 0;
            byte[] buffer = new byte[CHUNK];
            InputStream in = exchange.getRequestBody();
            int n;
            while ((n = in.read(buffer)) != -1) {
                received += n;
                bytesReceived.addAndGet(n);
                pace(start, received, uploadRate);
            }
            long millis = (System.nanoTime() - start) / 1_000_000L;
            uploads.incrementAndGet();
            lastUploadBytes.set(received);
            answer(exchange, 200, "{\"received\":" + received + ",\"millis\":" + millis + "}");
        }
    }

    private boolean refuse(HttpExchange exchange) throws IOException {
        if (!unavailable) return false;
        answer(exchange, 503, "{\"error\":\"unavailable\"}");
        return true;
    }

    /** Sleeps until {@code done} bytes are due at {@code rate} bytes per second since start. */
    private static void pace(long start, long done, long rate) {
        if (rate <= 0) return;
        long dueNanos = done * 1_000_000_000L / rate;
        long waitNanos = dueNanos - (System.nanoTime() - start);
        if (waitNanos > 0) {
            try {
                Thread.sleep(waitNanos / 1_000_000L, (int) (waitNanos % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The "bytes" query value, or -1 when it is missing or not a non-negative number. */
    private static long parseBytes(String query) {
        if (query == null) return -1;
        for (String pair : query.split("&")) {
            if (pair.startsWith("bytes=")) {
                try {
                    long value = Long.parseLong(pair.substring("bytes=".length()));
                    return value >= 0 ? value : -1;
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[CHUNK];
        while (in.read(buffer) != -1) {
            // discard
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SpeedTestServerStandIn standIn = new SpeedTestServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.url());
    }
}
