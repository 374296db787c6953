// Stand-in for the app's themes server, which can't be had: serves, from a folder of theme
// folders, the update date, the catalogue of PIN and pattern themes, and their image files.
// Start it beside the app with: java stubs/themesserver/ThemesServer.java stubs/themes 8080
package themesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Serves one root folder over HTTP on localhost. The path update_date returns JSON holding the
 * newest modification time anywhere under root, themes returns one JSON catalogue with an entry
 * per name in root/pin and root/pattern, sorted, and any other path is sent as image/png if it
 * resolves to a file inside root, else 404. Entries give fixed file paths relative to root, and
 * pattern entries add the trimmed text of that theme's color file. Requests are served only after
 * start; stop ends at once.
 */
public class ThemesServer {
    private static final String[] DIGITS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    private final File root;
    private final HttpServer server;

    /** Serves root on the given port of this machine (0 picks a free one). */
    public ThemesServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("update_date")) {
            send(exchange, 200, "application/json; charset=utf-8", updateDate().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("themes")) {
            send(exchange, 200, "application/json; charset=utf-8", catalogue().getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(root, path).getCanonicalFile();
            if (file.isFile() && file.toPath().startsWith(root.getCanonicalFile().toPath())) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The time of the newest theme file, so the date changes whenever a theme does. */
    String updateDate() {
        long newest = newest(root);
        return "{\"UpdateDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(newest)) + "\"}";
    }

    private static long newest(File file) {
        long time = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                time = Math.max(time, newest(child));
            }
        }
        return time;
    }

    /** One document with both arrays, each entry built from a theme folder's files. */
    String catalogue() throws IOException {
        StringBuilder pin = new StringBuilder();
        for (String name : themes("pin")) {
            String dir = "pin/" + name + "/";
            StringBuilder entry = new StringBuilder()
                    .append(field("name", name)).append(',')
                    .append(field("preview", dir + "preview.png")).append(',')
                    .append(field("pin_background", dir + "ic_pin_background.png")).append(',')
                    .append(field("deactive_delete", dir + "deactive_delete.png")).append(',')
                    .append(field("active_delete", dir + "active_delete.png"));
            for (String digit : DIGITS) {
                entry.append(',').append(field("deactive_" + digit, dir + digit + "_deactive.png"))
                        .append(',').append(field("active_" + digit, dir + digit + "_active.png"));
            }
            pin.append(pin.length() == 0 ? "" : ",").append('{').append(entry).append('}');
        }
        StringBuilder pattern = new StringBuilder();
        for (String name : themes("pattern")) {
            String dir = "pattern/" + name + "/";
            String color = new String(Files.readAllBytes(new File(root, dir + "color").toPath()), StandardCharsets.UTF_8).trim();
            pattern.append(pattern.length() == 0 ? "" : ",").append('{')
                    .append(field("name", name)).append(',')
                    .append(field("preview", dir + "preview.png")).append(',')
                    .append(field("background", dir + "themes_background.png")).append(',')
                    .append(field("select_image", dir + "themes_node_active.png")).append(',')
                    .append(field("deselect_image", dir + "themes_node_normal.png")).append(',')
                    .append(field("color", color)).append('}');
        }
        return "{\"Themes\":{\"pin\":[" + pin + "],\"pattern\":[" + pattern + "]}}";
    }

    private String[] themes(String kind) {
        String[] names = new File(root, kind).list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    private static String field(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/themes");
        ThemesServer server = new ThemesServer(root, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("Themes server on http://localhost:" + server.getPort() + "/ serving " + root);
    }
}
