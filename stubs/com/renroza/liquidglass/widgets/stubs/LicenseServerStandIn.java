package com.renroza.liquidglass.widgets.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the licence server that LicenseCheckWorker asks (the real one can't be had here).
 * It ALWAYS REFUSES: every request gets response code 1 (not licensed), with signed data that
 * echoes the request's nonce, package and version code, and no signature. Nothing passes the
 * licence check through it.
 *
 * <p>It listens on this machine only (the loopback address). Point the app at it with the system
 * property {@code license.server.url} set to {@link #url()}; run on its own it prints that URL:
 * {@code java com.renroza.liquidglass.widgets.stubs.LicenseServerStandIn [port]}.
 */
public final class LicenseServerStandIn implements AutoCloseable {

    /** Response code of the licence server for "not licensed". */
    public static final int NOT_LICENSED = 0x1;

    private final HttpServer server;
    private final AtomicInteger refusals = new AtomicInteger();

    private LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/check", this::refuse);
        server.start();
    }

    /** Starts the stand-in on a free port of the loopback address. */
    public static LicenseServerStandIn start() throws IOException {
        return new LicenseServerStandIn(0);
    }

    /** The URL to put in the system property {@code license.server.url}. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/check";
    }

    /** How many checks were refused so far. */
    public int refusals() {
        return refusals.get();
    }

    private void refuse(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String signedData = NOT_LICENSED + "|" + query.getOrDefault("nonce", "") + "|"
                + query.getOrDefault("package", "") + "|" + query.getOrDefault("versionCode", "")
                + "|0|" + System.currentTimeMillis();
        String body = "{\"responseCode\":" + NOT_LICENSED
                + ",\"signedData\":\"" + escape(signedData) + "\",\"signature\":\"\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        refusals.incrementAndGet();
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

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenseServerStandIn standIn = new LicenseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("licence server stand-in (always refuses): " + standIn.url());
    }
}
