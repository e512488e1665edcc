/*
 * Stand-in for every server the app calls: one small HTTP server (com.sun.net.httpserver) on
 * 127.0.0.1, on a port of its own choosing, doing those servers' work over the data files in
 * stubs/data (songs.json, house-ads.json):
 *   /youtube/v3/search, /youtube/v3/playlistItems, /youtube/v3/videos  the YouTube Data API v3 calls
 *   /api/search              the JSON-array search endpoint an http-URL API key names
 *   /feed/search             the fallback feed VideoSearchClient reads
 *   /vi/<id>/<name>          placeholder thumbnails (solid-colour PNGs)
 *   /mad/list, /mad/img/     the house-ad lists and their placeholder images
 * pointAppAt(Context, baseUrl) writes the settings that point the app at it.
 */
package localserver;

import android.content.Context;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigResolver;
import unnamed.YoutubeApi;

public class LocalServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final List<JSONObject> songs = new ArrayList<>();
    private final Map<String, JSONObject> songsById = new HashMap<>();
    private final List<JSONObject> playlists = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private final JSONObject houseAds;

    /** Starts the server over the data files in stubs/data (relative to the working folder). */
    public static LocalServer start() throws IOException {
        return start(new File("stubs/data"));
    }

    public static LocalServer start(File dataDir) throws IOException {
        try {
            return new LocalServer(dataDir);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Points the app at the server at baseUrl: writes every address setting the app reads
     * through ConfigResolver, then reloads the values the static readers keep.
     */
    public static void pointAppAt(Context ctx, String baseUrl) {
        ConfigResolver.putString(ctx, YoutubeApi.KEY_API_BASE, baseUrl + "/youtube/v3");
        ConfigResolver.putString(ctx, YoutubeApi.KEY_THUMBNAIL_BASE, baseUrl);
        // A Data API key first, then the JSON-array endpoint as the second source.
        ConfigResolver.putString(ctx, YoutubeApi.KEY_API_KEYS, "local-key-1," + baseUrl + "/api/search");
        ConfigResolver.putString(ctx, unnamed.AppConfig.KEY_FEED_URL, baseUrl + "/feed/search");
        ConfigResolver.putString(ctx, unnamed.AppConfig.KEY_SERVER_URL, baseUrl + "/app/");
        ConfigResolver.putString(ctx, unnamed.AdRequestHelper.KEY_LIST_URL, baseUrl + "/mad/list");
        YoutubeApi.getApiKeys(ctx);
    }

    private LocalServer(File dataDir) throws IOException, JSONException {
        JSONObject catalog = new JSONObject(read(new File(dataDir, "songs.json")));
        JSONArray songEntries = catalog.getJSONArray("songs");
        for (int i = 0; i < songEntries.length(); i++) {
            songs.add(songEntries.getJSONObject(i));
            songsById.put(songEntries.getJSONObject(i).getString("id"), songEntries.getJSONObject(i));
        }
        JSONArray playlistEntries = catalog.getJSONArray("playlists");
        for (int i = 0; i < playlistEntries.length(); i++) {
            playlists.add(playlistEntries.getJSONObject(i));
        }
        JSONArray keyEntries = catalog.getJSONArray("keys");
        for (int i = 0; i < keyEntries.length(); i++) {
            keys.add(keyEntries.getString(i));
        }
        houseAds = new JSONObject(read(new File(dataDir, "house-ads.json")));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/youtube/v3/search", ex -> handle(ex, this::dataApiSearch));
        server.createContext("/youtube/v3/playlistItems", ex -> handle(ex, this::dataApiPlaylistItems));
        server.createContext("/youtube/v3/videos", ex -> handle(ex, this::dataApiVideos));
        server.createContext("/api/search", ex -> handle(ex, this::arraySearch));
        server.createContext("/feed/search", ex -> handle(ex, this::feedSearch));
        server.createContext("/vi/", ex -> handle(ex, this::thumbnail));
        server.createContext("/mad/list", ex -> handle(ex, this::madList));
        server.createContext("/mad/img/", ex -> handle(ex, this::madImage));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- YouTube Data API v3

    private Response dataApiSearch(Request req) throws JSONException {
        Response denied = checkKey(req);
        if (denied != null) return denied;
        List<JSONObject> hits = new ArrayList<>();
        String q = req.param("q");
        // The part and type parameters are never read, so videos and playlists both come back
        // whatever is asked for, unlike the YouTube Data API, where part is required and type
        // limits the kinds of result.
        for (JSONObject song : songs) {
            if (matches(song.getString("title"), q)) hits.add(song);
        }
        String order = req.param("order").isEmpty() ? "relevance" : req.param("order");
        Comparator<JSONObject> cmp = orderBy(order);
        if (cmp == null) return apiError(400, "invalidSearchFilter", "Invalid value for order: " + order);
        if (cmp != RELEVANCE) Collections.sort(hits, cmp);
        // Playlists are appended after the sorted videos, so the order parameter never moves them.
        // Relevance here is just the catalog's order, not a ranking as in the Data API.
        for (JSONObject playlist : playlists) {
            if (matches(playlist.getString("title"), q)) hits.add(playlist);
        }
        Slice slice = slice(req, hits.size());
        if (slice == null) return apiError(400, "invalidPageToken", "The request specifies an invalid page token.");
        JSONArray items = new JSONArray();
        for (JSONObject hit : hits.subList(slice.from, slice.to)) {
            boolean isPlaylist = hit.has("items");
            JSONObject id = new JSONObject().put("kind", isPlaylist ? "youtube#playlist" : "youtube#video")
                    .put(isPlaylist ? "playlistId" : "videoId", hit.getString("id"));
            // Each item carries only id and a snippet holding the title. Data API search results
            // also carry kind and etag, and their snippets hold fields such as publishedAt,
            // description and thumbnails.
            items.put(new JSONObject().put("id", id).put("snippet", snippet(hit)));
        }
        return listResponse(items, hits.size(), slice);
    }

    private Response dataApiPlaylistItems(Request req) throws JSONException {
        Response denied = checkKey(req);
        if (denied != null) return denied;
        JSONObject playlist = findPlaylist(req.param("playlistId"));
        if (playlist == null) return apiError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
        JSONArray ids = playlist.getJSONArray("items");
        Slice slice = slice(req, ids.length());
        if (slice == null) return apiError(400, "invalidPageToken", "The request specifies an invalid page token.");
        JSONArray items = new JSONArray();
        for (int i = slice.from; i < slice.to; i++) {
            JSONObject song = songsById.get(ids.getString(i));
            // An id the catalog lacks is a deleted video: still listed, but left out of /videos.
            JSONObject snippet = (song != null ? snippet(song) : new JSONObject().put("title", "Deleted video"))
                    .put("resourceId", new JSONObject().put("videoId", ids.getString(i)));
            items.put(new JSONObject().put("snippet", snippet));
        }
        return listResponse(items, ids.length(), slice);
    }

    private Response dataApiVideos(Request req) throws JSONException {
        Response denied = checkKey(req);
        if (denied != null) return denied;
        JSONArray items = new JSONArray();
        // Unknown ids are left out; the others come in the order they were asked for.
        for (String id : split(req.param("id"))) {
            JSONObject song = songsById.get(id);
            if (song == null) continue;
            // Each item holds only contentDetails.duration and the view and like counts, whatever
            // part asks for. The Data API returns just the parts requested, with their full
            // fields.
            items.put(new JSONObject().put("id", id)
                    .put("contentDetails", new JSONObject().put("duration", isoDuration(song.getInt("duration"))))
                    .put("statistics", new JSONObject().put("viewCount", String.valueOf(song.getLong("views")))
                            .put("likeCount", String.valueOf(song.getLong("likes")))));
        }
        return Response.json(200, new JSONObject().put("items", items).toString());
    }

    private Response checkKey(Request req) throws JSONException {
        String key = req.param("key");
        if (key.isEmpty()) {
            return apiError(403, "forbidden", "The request is missing a valid API key.");
        }
        if (!keys.contains(key)) {
            return apiError(400, "keyInvalid", "API key not valid. Please pass a valid API key.");
        }
        return null;
    }

    private static JSONObject snippet(JSONObject entry) throws JSONException {
        return new JSONObject().put("title", entry.getString("title"));
    }

    private static Response listResponse(JSONArray items, int total, Slice slice) throws JSONException {
        JSONObject body = new JSONObject().put("items", items);
        // The body has only items and, when more remain, nextPageToken. The Data API's list
        // responses also carry kind, etag, pageInfo and prevPageToken.
        if (slice.to < total) body.put("nextPageToken", pageToken(slice.to));
        return Response.json(200, body.toString());
    }

    private static final Comparator<JSONObject> RELEVANCE = (a, b) -> 0;

    /** The Data API's orders over the catalog; relevance keeps the catalog's own order. */
    private static Comparator<JSONObject> orderBy(String order) {
        switch (order) {
            case "relevance":
                return RELEVANCE;
            case "date":
                return (a, b) -> b.optString("published").compareTo(a.optString("published"));
            case "viewCount":
                return (a, b) -> Long.compare(b.optLong("views"), a.optLong("views"));
            case "rating":
                return (a, b) -> Long.compare(b.optLong("likes"), a.optLong("likes"));
            case "title":
                return (a, b) -> fold(a.optString("title")).compareTo(fold(b.optString("title")));
            default:
                return null;
        }
    }

    /** The page a pageToken and maxResults ask for; null for a token this server never gave. */
    private static Slice slice(Request req, int total) {
        int size = Math.max(0, Math.min(50, parseInt(req.param("maxResults"), 5)));
        int from = 0;
        String token = req.param("pageToken");
        if (!token.isEmpty()) {
            try {
                String text = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
                if (!text.startsWith("off:")) return null;
                from = Integer.parseInt(text.substring(4));
            } catch (IllegalArgumentException e) {
                return null;
            }
            if (from < 0 || from > total) return null;
        }
        return new Slice(from, Math.min(total, from + size));
    }

    private static String pageToken(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("off:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    /** ISO-8601 duration as the Data API gives it, e.g. 253 s is "PT4M13S"; no duration is "P0D". */
    static String isoDuration(int seconds) {
        if (seconds <= 0) return "P0D";
        StringBuilder b = new StringBuilder("PT");
        if (seconds >= 3600) b.append(seconds / 3600).append('H');
        if (seconds % 3600 >= 60) b.append(seconds % 3600 / 60).append('M');
        if (seconds % 60 > 0) b.append(seconds % 60).append('S');
        return b.toString();
    }

    private static Response apiError(int code, String reason, String message) throws JSONException {
        JSONObject error = new JSONObject().put("code", code).put("message", message)
                .put("errors", new JSONArray().put(new JSONObject().put("reason", reason).put("message", message)));
        return Response.json(code, new JSONObject().put("error", error).toString());
    }

    // ---------------------------------------------------------------- JSON-array endpoint and feed

    /** Songs for q, or a playlist's songs for playlistId (or a q that is a playlist id). */
    private List<JSONObject> lookUp(String q, String playlistId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONObject playlist = findPlaylist(playlistId.isEmpty() ? q : playlistId);
        if (playlist != null) {
            JSONArray ids = playlist.getJSONArray("items");
            for (int i = 0; i < ids.length(); i++) result.add(songsById.get(ids.getString(i)));
        } else if (playlistId.isEmpty()) {
            for (JSONObject song : songs) {
                if (matches(song.getString("title"), q)) result.add(song);
            }
        }
        return result;
    }

    /** A JSON array of {videoId, title, duration (ms), viewCount}; page "" or 0 is the first. */
    private Response arraySearch(Request req) throws JSONException {
        int page = parseInt(req.param("page").isEmpty() ? "0" : req.param("page"), -1);
        if (page < 0) return Response.json(400, "[]");
        final int size = 10;
        List<JSONObject> hits = lookUp(req.param("q"), req.param("playlistId"));
        JSONArray array = new JSONArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            JSONObject song = hits.get(i);
            array.put(new JSONObject().put("videoId", song.getString("id")).put("title", song.getString("title"))
                    .put("duration", song.getLong("duration") * 1000).put("viewCount", song.getLong("views")));
        }
        return Response.json(200, array.toString());
    }

    /**
     * The fallback feed: {"items": [{videoId, title, duration (s), viewCount, playable}],
     * "nextPage": URL of the next page, or "" after the last}.
     */
    private Response feedSearch(Request req) throws JSONException {
        int page = parseInt(req.param("page").isEmpty() ? "0" : req.param("page"), -1);
        if (page < 0) return Response.json(400, "{}");
        final int size = 10;
        List<JSONObject> hits = lookUp(req.param("q"), "");
        JSONArray items = new JSONArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            JSONObject song = hits.get(i);
            items.put(new JSONObject().put("videoId", song.getString("id")).put("title", song.getString("title"))
                    .put("duration", song.getLong("duration")).put("viewCount", song.getLong("views"))
                    .put("playable", !song.optBoolean("live")));
        }
        String next = (page + 1) * size < hits.size()
                ? baseUrl + "/feed/search?q=" + encode(req.param("q")) + "&page=" + (page + 1) : "";
        return Response.json(200, new JSONObject().put("items", items).put("nextPage", next).toString());
    }

    // ---------------------------------------------------------------- images

    /** /vi/<videoId>/<name>: a solid placeholder in a colour of the video's own. */
    private Response thumbnail(Request req) throws IOException {
        String[] parts = req.path.split("/");
        if (parts.length < 4 || !songsById.containsKey(parts[2])) return Response.text(404, "Not Found");
        // Every name under an id gives the same 320x180 PNG. YouTube's thumbnail names, such as
        // default.jpg and hqdefault.jpg, are JPEG images of different sizes.
        Color color = Color.getHSBColor((parts[2].hashCode() & 0xffff) / 65536f, 0.45f, 0.55f);
        return Response.png(solidPng(320, 180, color));
    }

    /** /mad/img/<name>.png: the image an ad names, in that ad's colour. */
    private Response madImage(Request req) throws IOException, JSONException {
        String name = req.path.substring("/mad/img/".length()).replace(".png", "");
        for (String list : new String[]{"live", "test"}) {
            JSONArray ads = houseAds.getJSONArray(list);
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                Color color = Color.decode(ad.getString("color"));
                if (name.equals(ad.getString("icon"))) return Response.png(solidPng(96, 96, color));
                if (name.equals(ad.getString("media"))) return Response.png(solidPng(640, 360, color));
                if (name.equals(ad.getString("banner"))) return Response.png(solidPng(320, 50, color));
            }
        }
        return Response.text(404, "Not Found");
    }

    private static byte[] solidPng(int w, int h, Color color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        java.util.Arrays.fill(row, color.getRGB());
        for (int y = 0; y < h; y++) image.setRGB(0, y, w, 1, row, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- house ads

    /**
     * POST {"package", "test"}: the live or test list, without the asking app's own ad, image
     * names made absolute URLs on this server.
     */
    private Response madList(Request req) throws JSONException {
        JSONObject body = new JSONObject(req.body);
        String pkg = body.optString("package");
        boolean test = body.optBoolean("test");
        JSONArray ads = houseAds.getJSONArray(test ? "test" : "live");
        JSONArray result = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (ad.getString("package").equals(pkg)) continue;
            JSONObject out = new JSONObject();
            for (String key : new String[]{"package", "title", "body", "video", "click", "cta", "sponsored"}) {
                out.put(key, ad.getString(key));
            }
            for (String key : new String[]{"icon", "media", "banner"}) {
                out.put(key, baseUrl + "/mad/img/" + ad.getString(key) + ".png");
            }
            result.put(out);
        }
        return Response.json(200, result.toString());
    }

    // ---------------------------------------------------------------- plumbing

    private JSONObject findPlaylist(String id) throws JSONException {
        for (JSONObject playlist : playlists) {
            if (playlist.getString("id").equals(id)) return playlist;
        }
        return null;
    }

    /** Every word of the query is in the title, both without case and diacritics. */
    static boolean matches(String title, String query) {
        String folded = fold(title);
        for (String word : fold(query).split("[\\s+]+")) {
            if (!word.isEmpty() && !folded.contains(word)) return false;
        }
        return true;
    }

    static String fold(String s) {
        String t = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return t.replace('đ', 'd').replace('Đ', 'D').toLowerCase(java.util.Locale.ROOT);
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static int parseInt(String s, int def) {
        try {
            return s.isEmpty() ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private interface Handler {
        Response answer(Request req) throws Exception;
    }

    private static void handle(HttpExchange ex, Handler handler) throws IOException {
        Response res;
        try {
            res = handler.answer(new Request(ex));
        } catch (Exception e) {
            res = Response.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private static final class Request {
        final String path;
        final String body;
        final Map<String, String> params = new HashMap<>();

        Request(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private static final class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Response json(int code, String text) {
            return new Response(code, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int code, String text) {
            return new Response(code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response png(byte[] bytes) {
            return new Response(200, "image/png", bytes);
        }
    }

    private static final class Slice {
        final int from;
        final int to;

        Slice(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }
}
