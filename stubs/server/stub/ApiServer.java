// Stand-in for the app's web API (a server we don't have): answers the endpoints the app posts to
// with {"data":[...]} from stubs/data/api.json, and serves the media files of stubs/media. The token
// it accepts is the one the Realtime Database stand-in holds (stubs/data/database.json, users/tokan).
// Port: the system property api.port (the build's api.port, which native-lib's base URL names).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    static final int PAGE_SIZE = 10;
    private static final String JSON = "application/json; charset=utf-8";
    /** The app takes a downloaded file's name as url.substring(54), so media URLs keep 54 characters before it. */
    static final int MEDIA_PREFIX_LENGTH = 54;
    private static HttpServer server;

    private final JSONObject data;
    private final String token;
    private final String mediaPrefix;

    ApiServer(JSONObject data, String token, int port) {
        this.data = data;
        this.token = token;
        String base = "http://127.0.0.1:" + port + "/media/";
        this.mediaPrefix = base + "m".repeat(MEDIA_PREFIX_LENGTH - base.length() - 1) + "/";
    }

    /** Starts the server once per process; later calls keep the running one. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("api.port", 8089);
        JSONObject users = new JSONObject(read("stubs/data/database.json")).getJSONObject("users");
        ApiServer api = new ApiServer(new JSONObject(read("stubs/data/api.json")), users.getString("tokan"), port);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                Path file = Paths.get("stubs/media", path.substring(path.lastIndexOf('/') + 1));
                boolean found = Files.isRegularFile(file);
                send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0], "application/octet-stream");
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = answer(path.substring(1), form);
            send(exchange, answer == null ? 404 : 200, String.valueOf(answer).getBytes(StandardCharsets.UTF_8), JSON);
        } catch (JSONException e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The answer to one endpoint, or null for an unknown one. */
    JSONObject answer(String endpoint, Map<String, String> form) throws JSONException {
        List<JSONObject> items;
        switch (endpoint) {
            case "getvideo":
            case "getvideoofday":
                items = list("videos");
                break;
            case "getrandomvideo":
                items = list("videos");
                if ("1".equals(form.get("most_download"))) {
                    items.sort((a, b) -> Integer.compare(b.optInt("user_download"), a.optInt("user_download")));
                } else {
                    Collections.shuffle(items);
                }
                break;
            case "searchvideo":
                items = new ArrayList<>();
                String query = form.getOrDefault("search_name", "").toLowerCase();
                for (JSONObject video : list("videos")) {
                    if (video.getString("video_disp_name").toLowerCase().contains(query)) {
                        items.add(video);
                    }
                }
                break;
            case "getwallpaper":
                items = list("wallpapers");
                break;
            case "gettextstatus":
                items = list("texts");
                break;
            case "getadsapp":
                items = list("apps");
                break;
            default:
                return null;
        }
        if (!token.equals(form.get("secure_token_key"))) {
            return new JSONObject().put("message", "invalid secure_token_key");
        }
        if ("yes".equals(form.get("pagination"))) {
            int page = Integer.parseInt(form.getOrDefault("page_no", "1"));
            int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
            items = items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
        }
        JSONArray out = new JSONArray();
        for (JSONObject item : items) {
            out.put(withMediaUrls(item));
        }
        return new JSONObject().put("data", out);
    }

    private List<JSONObject> list(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    /** A copy of item whose media file names are full URLs on this server. */
    private JSONObject withMediaUrls(JSONObject item) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        for (String key : new String[] {"video_thumbnail", "video_name", "image", "icon"}) {
            if (copy.has(key)) {
                copy.put(key, mediaPrefix + copy.getString(key));
            }
        }
        return copy;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
