// Stand-in for the ad networks' servers (the real ones can't be had here).
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad networks' servers (mediation list, YuMe, Sydalix, braneria), which can't be
 * had here. It listens on 127.0.0.1 at a free port and answers GET and HEAD from the files in
 * stubs/adserver-files (on the class path as adserver-files/), with "{base}" in a JSON or HTML file
 * replaced by its own base URL; GET honours "Range: bytes=N-". Paths under /track/ and /report/ are tracker
 * and report hits: answered 200 with no body. Every request is recorded. start() sets the one
 * setting, the system property {@link #PROPERTY}, that points the ad stand-ins at it.
 */
public final class StandInAdServer {
    /** The setting: the stand-in server's base URL, ending in '/'. */
    public static final String PROPERTY = "adserver.url";

    /** One request as the server saw it. */
    public static final class Hit {
        public final String method, path, query, range;

        Hit(String method, String path, String query, String range) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.range = range;
        }
    }

    private final HttpServer server;
    private final String base;
    private final List<Hit> hits = new ArrayList<Hit>();
    private final Map<String, Integer> statusOverrides = new HashMap<String, Integer>();

    private StandInAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                StandInAdServer.this.handle(ex);
            }
        });
        server.start();
    }

    /** Starts a server and points the ad stand-ins at it. */
    public static StandInAdServer start() throws IOException {
        StandInAdServer s = new StandInAdServer();
        System.setProperty(PROPERTY, s.base);
        return s;
    }

    public void stop() {
        server.stop(0);
        if (base.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** The setting's value, or null when no stand-in server is set. */
    public static String baseUrl() {
        return System.getProperty(PROPERTY);
    }

    public String base() {
        return base;
    }

    /** Makes every request for path answer this status with no body (a test's failure case). */
    public synchronized void answer(String path, int status) {
        statusOverrides.put(path, status);
    }

    public synchronized List<Hit> hits() {
        return new ArrayList<Hit>(hits);
    }

    /** How many requests of this method (null: any) were made for path. */
    public synchronized int count(String method, String path) {
        int n = 0;
        for (Hit h : hits) {
            if (h.path.equals(path) && (method == null || method.equals(h.method))) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        Integer override;
        synchronized (this) {
            hits.add(new Hit(method, path, ex.getRequestURI().getRawQuery(), range));
            override = statusOverrides.get(path);
        }
        try {
            if (override != null) {
                send(ex, override, new byte[0], 0);
                return;
            }
            if (path.startsWith("/track/") || path.startsWith("/report/")) {
                send(ex, 200, new byte[0], 0);
                return;
            }
            InputStream in = StandInAdServer.class.getClassLoader().getResourceAsStream("adserver-files" + path);
            if (in == null) {
                send(ex, 404, new byte[0], 0);
                return;
            }
            byte[] data = in.readAllBytes();
            in.close();
            if (path.endsWith(".json") || path.endsWith(".html")) {
                data = new String(data, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
            int from = 0;
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                from = Integer.parseInt(range.substring(6, range.length() - 1));
            }
            if (from > 0 && from <= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                send(ex, 206, data, from);
            } else {
                send(ex, 200, data, 0);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data, int from) throws IOException {
        int length = data.length - from;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data, from, length);
            out.close();
        }
    }
}
