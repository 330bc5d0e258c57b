package jallavan.dndify.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small local stand-in for the YouTube Data API v3 server, for runs and tests here; it is not
 * part of the app proper. It listens on 127.0.0.1 and answers the two calls the app makes:
 *
 *   GET {root}youtube/v3/playlistItems?part=..&playlistId=..[&maxResults=..][&pageToken=..]&key=..
 *       -> {"items":[{"contentDetails":{"videoId":".."}},..],"nextPageToken":".."}
 *   GET {root}youtube/v3/videos?part=..&id=id1,id2,..&key=..
 *       -> {"items":[{"snippet":{"title":"..","channelTitle":".."}},..]}
 *
 * Answers always have the shape the app's "fields" selectors ask for (the fields parameter is
 * accepted but not applied). Errors use the real API's body, {"error":{"code":..,"message":..}}.
 *
 * The data comes from a JSON file (a path, or else a classpath resource) of the form
 *   {"playlists":{"<playlistId>":["<videoId>",..]},
 *    "videos":{"<videoId>":{"title":"..","channelTitle":".."}}}
 *
 * Point the app at it with the system property MainActivity.YOUTUBE_ROOT_URL_PROPERTY
 * (dndify.youtube.rootUrl) set to getRootUrl().
 */
public class YouTubeStandInServer {
    private static final String PATH = "/youtube/v3/";
    // The real API's default and largest page sizes.
    private static final int DEFAULT_MAX_RESULTS = 5, LIMIT_MAX_RESULTS = 50;

    /** Layout of the data file. */
    static class Data {
        Map<String, List<String>> playlists = Collections.emptyMap();
        Map<String, Video> videos = Collections.emptyMap();
    }

    static class Video {
        String title;
        String channelTitle;
    }

    private HttpServer server;
    private Data data;

    /**
     * Loads the data file and starts serving on 127.0.0.1:port (0 picks a free port).
     */
    public synchronized void start(int port, String dataFile) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        data = load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Root URL for YouTube.Builder.setRootUrl, e.g. "http://127.0.0.1:8089/". */
    public synchronized String getRootUrl() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static Data load(String dataFile) throws IOException {
        File file = new File(dataFile);
        InputStream in;
        if (file.isFile()) {
            in = new FileInputStream(file);
        } else {
            String resource = dataFile.startsWith("/") ? dataFile.substring(1) : dataFile;
            in = YouTubeStandInServer.class.getClassLoader().getResourceAsStream(resource);
            if (in == null) {
                throw new IOException("No data file or classpath resource: " + dataFile);
            }
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Data loaded = new Gson().fromJson(reader, Data.class);
            if (loaded == null) {
                throw new IOException("Empty data file: " + dataFile);
            }
            if (loaded.playlists == null) {
                loaded.playlists = Collections.emptyMap();
            }
            if (loaded.videos == null) {
                loaded.videos = Collections.emptyMap();
            }
            return loaded;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "Method not allowed.");
            } else if (!path.startsWith(PATH)) {
                sendError(exchange, 404, "Not found.");
            } else if (isEmpty(params.get("key"))) {
                sendError(exchange, 403, "The request is missing a valid API key.");
            } else if (isEmpty(params.get("part"))) {
                sendError(exchange, 400, "Required parameter: part");
            } else if (path.equals(PATH + "playlistItems")) {
                playlistItems(exchange, params);
            } else if (path.equals(PATH + "videos")) {
                videos(exchange, params);
            } else {
                sendError(exchange, 404, "Not found.");
            }
        } finally {
            exchange.close();
        }
    }

    private void playlistItems(HttpExchange exchange, Map<String, String> params) throws IOException {
        String playlistId = params.get("playlistId");
        if (isEmpty(playlistId)) {
            sendError(exchange, 400, "No filter selected. Expected one of: playlistId, id");
            return;
        }
        List<String> videoIds = data.playlists.get(playlistId);
        if (videoIds == null) {
            sendError(exchange, 404, "The playlist identified with the request's playlistId parameter cannot be found.");
            return;
        }
        int maxResults, start;
        try {
            // Tokens here are plain item indexes, e.g. 5 for the second page of five items,
            // whereas the real API hands out opaque token strings.
            maxResults = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : DEFAULT_MAX_RESULTS;
            // The page token is simply the index of the page's first item.
            start = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken")) : 0;
        } catch (NumberFormatException e) {
            maxResults = -1;
            start = -1;
        }
        if (maxResults < 0 || maxResults > LIMIT_MAX_RESULTS) {
            sendError(exchange, 400, "Invalid value for parameter maxResults or pageToken.");
            return;
        }
        if (start < 0 || start > videoIds.size()) {
            sendError(exchange, 400, "The request specifies an invalid page token.");
            return;
        }
        int end = Math.min(start + maxResults, videoIds.size());
        JsonArray items = new JsonArray();
        for (String videoId : videoIds.subList(start, end)) {
            JsonObject contentDetails = new JsonObject();
            contentDetails.addProperty("videoId", videoId);
            JsonObject item = new JsonObject();
            item.add("contentDetails", contentDetails);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        if (end < videoIds.size()) {
            body.addProperty("nextPageToken", String.valueOf(end));
        }
        send(exchange, 200, body);
    }

    private void videos(HttpExchange exchange, Map<String, String> params) throws IOException {
        String ids = params.get("id");
        if (isEmpty(ids)) {
            sendError(exchange, 400, "No filter selected. Expected one of: id");
            return;
        }
        // Like the real API, unknown ids are left out rather than reported as errors.
        JsonArray items = new JsonArray();
        for (String id : ids.split(",")) {
            Video video = data.videos.get(id.trim());
            if (video != null) {
                JsonObject snippet = new JsonObject();
                snippet.addProperty("title", video.title);
                snippet.addProperty("channelTitle", video.channelTitle);
                JsonObject item = new JsonObject();
                item.add("snippet", snippet);
                items.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        send(exchange, 200, body);
    }

    /**
     * The body carries only code and message; the real API's error also holds an errors list
     * giving a domain and reason for each error.
     */
    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, code, body);
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Runs the server until the process is stopped. Arguments: dataFile [port].
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: YouTubeStandInServer <dataFile> [port]");
            System.exit(2);
        }
        YouTubeStandInServer server = new YouTubeStandInServer();
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0, args[0]);
        System.out.println(server.getRootUrl());
    }
}
