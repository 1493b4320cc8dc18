/*
 * Stand-in for the wallpaper API that ApiClient/WallpaperApiService call (GET feed.php), for runs
 * and tests on this machine. It serves the wallpapers it holds: a folder whose subfolders are the
 * categories and whose image files (png, jpg, jpeg, webp) are the wallpapers. The feed is built
 * from the folder on every request (ids in name order), images are served from it, and thumbnails
 * are scaled down from them. Point the app at it with the system property
 * liquidglass.wallpaper.api = baseUrl().
 */
package com.renroza.liquidglass.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class WallpaperApiStub implements AutoCloseable {
    private static final int THUMB_WIDTH = 240;

    private final File root;
    private final HttpServer server;
    private volatile int failWithStatus;

    /** Serves the wallpapers under root on a free port of the loopback address. */
    public WallpaperApiStub(File root) throws IOException {
        this.root = root;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feed.php", this::feed);
        server.createContext("/images/", this::image);
        server.start();
    }

    /** The base URL for liquidglass.wallpaper.api (ends with a slash, as Retrofit needs). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** From now on the feed answers with this HTTP status (0: answer normally). */
    public void failWith(int status) {
        this.failWithStatus = status;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private List<File> categories() {
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs == null) return new ArrayList<>();
        Arrays.sort(dirs);
        return new ArrayList<>(Arrays.asList(dirs));
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp"));
    }

    private void feed(HttpExchange exchange) throws IOException {
        if (failWithStatus != 0) {
            send(exchange, failWithStatus, "text/plain", ("error " + failWithStatus).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = baseUrl();
        StringBuilder categories = new StringBuilder();
        StringBuilder wallpapers = new StringBuilder();
        int categoryId = 0;
        int wallpaperId = 0;
        for (File dir : categories()) {
            categoryId++;
            if (categories.length() > 0) categories.append(',');
            categories.append("{\"id\":").append(categoryId)
                    .append(",\"name\":").append(quote(dir.getName()))
                    .append(",\"image_url\":\"\"}");
            File[] files = dir.listFiles(WallpaperApiStub::isImage);
            if (files == null) continue;
            Arrays.sort(files);
            for (File file : files) {
                wallpaperId++;
                String path = "images/" + encode(dir.getName()) + "/" + encode(file.getName());
                if (wallpapers.length() > 0) wallpapers.append(',');
                wallpapers.append("{\"id\":").append(wallpaperId)
                        .append(",\"name\":").append(quote(stripExtension(file.getName())))
                        .append(",\"image_url\":").append(quote(base + path))
                        .append(",\"thumbnail_url\":").append(quote(base + path + "?thumb=1"))
                        .append(",\"category_ids\":[").append(categoryId).append("]}");
            }
        }
        String json = "{\"categories\":[" + categories + "],\"wallpapers\":[" + wallpapers + "]}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring("/images/".length()).split("/");
        if (parts.length != 2) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        File file = new File(new File(root, decode(parts[0])), decode(parts[1]));
        // Only files of a category folder are served.
        if (!isImage(file) || !file.getParentFile().getParentFile().equals(root)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && query.contains("thumb=1")) {
            BufferedImage full = ImageIO.read(file);
            if (full != null) {
                send(exchange, 200, "image/png", thumbnail(full));
                return;
            }
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static byte[] thumbnail(BufferedImage full) throws IOException {
        int width = Math.min(THUMB_WIDTH, full.getWidth());
        int height = Math.max(1, full.getHeight() * width / full.getWidth());
        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(full, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String encode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Runs the stand-in on a folder given as the first argument until the process ends. */
    public static void main(String[] args) throws IOException {
        WallpaperApiStub stub = new WallpaperApiStub(new File(args.length > 0 ? args[0] : "."));
        System.out.println("-Dliquidglass.wallpaper.api=" + stub.baseUrl());
    }
}
