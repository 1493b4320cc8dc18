/*
 * Stand-in for the more-apps list that MoreAppsFragment fetches (a JSON of categories with their
 * apps), for runs and tests on this machine. It serves the apps it holds: a tab-separated file
 * with one app per line (category, name, description, icon URL, link), read again on every
 * request and grouped by category in file order. Point the app at it with the system property
 * liquidglass.moreapps.url = url().
 */
package com.renroza.liquidglass.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MoreAppsStub implements AutoCloseable {
    private final File appsFile;
    private final HttpServer server;

    public MoreAppsStub(File appsFile) throws IOException {
        this.appsFile = appsFile;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/more.json", this::list);
        server.start();
    }

    /** The URL for liquidglass.moreapps.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/more.json";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        byte[] body;
        int status;
        if (!appsFile.isFile()) {
            status = 404;
            body = "no apps file".getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, List<String[]>> byCategory = new LinkedHashMap<>();
            for (String line : Files.readAllLines(appsFile.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                if (f.length < 5) continue;
                byCategory.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
            StringBuilder json = new StringBuilder("{\"categories\":[");
            boolean firstCategory = true;
            for (Map.Entry<String, List<String[]>> entry : byCategory.entrySet()) {
                if (!firstCategory) json.append(',');
                firstCategory = false;
                json.append("{\"title\":").append(WallpaperApiStub.quote(entry.getKey())).append(",\"apps\":[");
                boolean firstApp = true;
                for (String[] f : entry.getValue()) {
                    if (!firstApp) json.append(',');
                    firstApp = false;
                    json.append("{\"name\":").append(WallpaperApiStub.quote(f[1]))
                            .append(",\"description\":").append(WallpaperApiStub.quote(f[2]))
                            .append(",\"icon\":").append(WallpaperApiStub.quote(f[3]))
                            .append(",\"link\":").append(WallpaperApiStub.quote(f[4])).append('}');
                }
                json.append("]}");
            }
            status = 200;
            body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in on the apps file given as the first argument until the process ends. */
    public static void main(String[] args) throws IOException {
        MoreAppsStub stub = new MoreAppsStub(new File(args.length > 0 ? args[0] : "more-apps.tsv"));
        System.out.println("-Dliquidglass.moreapps.url=" + stub.url());
    }
}
