/*
 * Stand-in for the story server (ApiClient.BASE_URL): a small working replacement on 127.0.0.1
 * that answers the app's POST endpoints from server/stories.json and serves the thumbnails,
 * template zips (built in memory from server/templates/<name>/) and sticker images.
 */
package com.melbera.college.storymaker.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoryServer {
    /** Templates per page of storie, latest and populars. */
    public static final int PAGE_SIZE = 4;

    private static HttpServer server;
    /** Kept across restarts: ApiClient reads the URL once per class loader. */
    private static int port;
    private static JsonObject data;
    private static final Map<String, byte[]> zips = new HashMap<>();
    private static final Map<Integer, Integer> views = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> downloads = new ConcurrentHashMap<>();
    private static volatile String errorMessage;
    private static volatile boolean failZips;

    /** Starts the server with fresh data and counters; returns "http://127.0.0.1:<port>/api/". */
    public static synchronized String start() throws IOException {
        stop();
        data = JsonParser.parseReader(new InputStreamReader(resource("stories.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        zips.clear();
        for (JsonElement e : data.getAsJsonArray("templates")) {
            buildZip(e.getAsJsonObject());
        }
        views.clear();
        downloads.clear();
        errorMessage = null;
        failZips = false;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (IOException e) {
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        port = server.getAddress().getPort();
        server.createContext("/api/", StoryServer::handle);
        server.start();
        return baseUrl();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port + "/api/";
    }

    /** Number of view requests for the template since start(). */
    public static int views(int id) {
        return views.getOrDefault(id, 0);
    }

    /** Number of download requests for the template since start(). */
    public static int downloads(int id) {
        return downloads.getOrDefault(id, 0);
    }

    /** A non-null message makes the following POST answers carry status "0" and it; null ends that. */
    public static void setError(String message) {
        errorMessage = message;
    }

    /** When true, zip requests answer 404. */
    public static void setFailZips(boolean fail) {
        failZips = fail;
    }

    private static InputStream resource(String path) {
        return StoryServer.class.getClassLoader().getResourceAsStream("server/" + path);
    }

    private static byte[] read(String path) throws IOException {
        InputStream in = resource(path);
        if (in == null) {
            return null;
        }
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    /** Zips mask_<n>.png of each photo slot and the sticker images the template names. */
    private static void buildZip(JsonObject t) throws IOException {
        String name = t.get("zip").getAsString().replace(".zip", "");
        List<String> files = new ArrayList<>();
        int slots = t.get("mask_param").getAsString().split(";").length;
        for (int i = 0; i < slots; i++) {
            files.add("mask_" + i + ".png");
        }
        for (JsonElement s : t.getAsJsonArray("sticker_info")) {
            files.add(s.getAsJsonObject().get("st_image").getAsString());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String f : files) {
                zip.putNextEntry(new ZipEntry(f));
                zip.write(read("templates/" + name + "/" + f));
                zip.closeEntry();
            }
        }
        zips.put(name + ".zip", bytes.toByteArray());
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject answer = answer(path, body);
                if (answer == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("zips/")) {
                byte[] zip = failZips ? null : zips.get(path.substring(5));
                send(ex, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
            } else {
                byte[] image = path.startsWith("thumbs/") || path.startsWith("stickers/") ? read(path) : null;
                send(ex, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer of a POST endpoint, or null for an unknown one. */
    private static synchronized JsonObject answer(String endpoint, JsonObject body) {
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        if (errorMessage != null) {
            answer.addProperty("status", "0");
            answer.addProperty("message", errorMessage);
            answer.add("data", list);
            return answer;
        }
        List<JsonObject> templates = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("templates")) {
            templates.add(e.getAsJsonObject());
        }
        switch (endpoint) {
            case "category":
                list = data.getAsJsonArray("categories");
                break;
            case "sticker":
                int n = 1;
                for (JsonElement e : data.getAsJsonArray("stickers")) {
                    JsonObject folder = e.getAsJsonObject();
                    JsonArray stickers = new JsonArray();
                    for (JsonElement f : folder.getAsJsonArray("files")) {
                        JsonObject sticker = new JsonObject();
                        sticker.addProperty("sticker", n++);
                        sticker.addProperty("stickerImage", baseUrl() + "stickers/" + folder.get("folder").getAsString() + "/" + f.getAsString());
                        stickers.add(sticker);
                    }
                    JsonObject category = new JsonObject();
                    category.addProperty("parent_text", folder.get("parent_text").getAsString());
                    category.add("stickers", stickers);
                    list.add(category);
                }
                break;
            case "storie":
                int category = body.get("category").getAsInt();
                templates.removeIf(t -> t.get("category_id").getAsInt() != category);
                list = page(templates, body);
                break;
            case "latest":
                templates.sort(Comparator.comparingInt((JsonObject t) -> t.get("id").getAsInt()).reversed());
                list = page(templates, body);
                break;
            case "populars":
                templates.sort(Comparator.comparingInt((JsonObject t) -> t.get("view_count").getAsInt()).reversed());
                list = page(templates, body);
                break;
            case "view":
            case "download":
                int id = body.get("storie_id").getAsInt();
                String field = endpoint.equals("view") ? "view_count" : "download_count";
                (endpoint.equals("view") ? views : downloads).merge(id, 1, Integer::sum);
                for (JsonObject t : templates) {
                    if (t.get("id").getAsInt() == id) {
                        t.addProperty(field, t.get(field).getAsInt() + 1);
                    }
                }
                break;
            default:
                return null;
        }
        answer.addProperty("status", "1");
        answer.addProperty("message", "Success");
        answer.add("data", list);
        return answer;
    }

    /** Page "page" (from 1) of the list; past the end an empty list. */
    private static JsonArray page(List<JsonObject> templates, JsonObject body) {
        int from = (body.get("page").getAsInt() - 1) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, templates.size()); i++) {
            list.add(templates.get(i));
        }
        return list;
    }
}
