// Stand-in for the theme server (host side: used by the start and the tests, never by the app's code).
// Serves stubs/server: the theme and music lists (JSON as ThemeDataService reads it, URLs made absolute),
// a view counter (POST getThemeViewCount.php, form field theme_id) and the files under stubs/server/files.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ThemeServer {
    /** Port setting: system property themes.port, else 8765 (the port AdCommon.App's URL names). */
    public static final int PORT = Integer.getInteger("themes.port", 8765);
    public final File root;
    public final Map<Integer, Integer> views = new ConcurrentHashMap<>();
    private final HttpServer http;

    public ThemeServer(File root, int port) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        http.start();
    }

    /** Serves the folder of system property themes.dir (default stubs/server) on {@link #PORT}. */
    public static ThemeServer start() throws IOException {
        return new ThemeServer(new File(System.getProperty("themes.dir", "stubs/server")), PORT);
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1), type = "application/json";
        byte[] out;
        int code = 200;
        try {
            if (name.equals("getSlideshowThemeData30.php")) out = list("themes.json");
            else if (name.equals("getSlideshowTheme_Music1.php")) out = list("music.json");
            else if (name.equals("getThemeViewCount.php") && ex.getRequestMethod().equals("POST")) {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), id = null;
                for (String kv : form.split("&"))
                    if (kv.startsWith("theme_id=")) id = URLDecoder.decode(kv.substring(9), "UTF-8");
                views.merge(Integer.parseInt(id), 1, Integer::sum);
                out = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
            } else {
                File f = new File(root, name);
                if (name.contains("..") || !f.isFile()) {
                    code = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    out = Files.readAllBytes(f.toPath());
                    type = "application/octet-stream";
                }
            }
        } catch (Exception e) {
            code = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** {"data":[...]} from a list file: every *_url made absolute, view_count raised by the counted views. */
    private byte[] list(String file) throws Exception {
        JSONArray items = new JSONArray(new String(Files.readAllBytes(new File(root, file).toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            for (int n = 0; n < o.names().length(); n++) {
                String k = o.names().getString(n);
                if (k.endsWith("_url") && !o.getString(k).isEmpty()) o.put(k, base() + o.getString(k));
            }
            if (o.has("view_count")) o.put("view_count", o.getInt("view_count") + views.getOrDefault(o.getInt("theme_id"), 0));
        }
        return new JSONObject().put("data", items).toString().getBytes(StandardCharsets.UTF_8);
    }
}
