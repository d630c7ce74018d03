// Stand-in for the web services the app calls (its config page, video-site and parse APIs, feeds,
// downloads, the time check), which can't be reached from here. One small HTTP server on this
// machine's loopback address answers the requests the app makes, in the shapes the app reads,
// computed from small data files (stubs/standin/*.json). start() sets the "md5.server" setting
// that util/RetrofitSingleton reads, so each request arrives as /<original host>/<path>.
package com.cyrovia.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class StandInServer {

    /** One request: the path with the original host first, the decoded query and the body. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public byte[] body;
        /** The request's headers (names in any case). */
        public Headers requestHeaders;
        /** The response status when the route answers (206 for a part, say). */
        public int status = 200;
        /** Response headers the route sets (a Content-Type, say). */
        public Map<String, String> headers = new LinkedHashMap<>();

        public String header(String name) {
            return requestHeaders.getFirst(name);
        }

        public String param(String name, String fallback) {
            String v = query.get(name);
            return v == null ? fallback : v;
        }
    }

    /** Answers a request; null means 404. */
    public interface Route {
        byte[] handle(Request request) throws IOException;
    }

    /** Longest matching "host/path-prefix" wins. */
    private final TreeMap<String, Route> routes = new TreeMap<>();
    private final HttpServer server;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
    }

    /** Starts the server with every area's routes and points the app's setting at it. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        // Each area's routes:
        PlayerRoutes.register(s);
        VipRoutes.register(s);
        ParseRoutes.register(s);
        VideoRoutes.register(s);
        RrRoutes.register(s);
        EditorRoutes.register(s);
        HomeRoutes.register(s);
        DownloadRoutes.register(s);
        s.server.start();
        System.setProperty("md5.server", s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        System.clearProperty("md5.server");
        server.stop(0);
    }

    /** Adds a route; a null route takes the prefix's route away. */
    public StandInServer route(String prefix, Route route) {
        if (route == null) {
            routes.remove(prefix);
            return this;
        }
        routes.put(prefix, route);
        return this;
    }

    /** A data file of stubs/standin, by name. */
    public static JsonObject data(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.requestHeaders = ex.getRequestHeaders();
        String raw = ex.getRequestURI().getRawPath().substring(1);
        r.path = URLDecoder.decode(raw, "UTF-8");
        int slash = r.path.indexOf('/');
        r.host = slash < 0 ? r.path : r.path.substring(0, slash);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                r.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        r.body = body.toByteArray();
        byte[] answer = null;
        for (Map.Entry<String, Route> e : routes.descendingMap().entrySet()) {
            if (r.path.startsWith(e.getKey())) {
                answer = e.getValue().handle(r);
                break;
            }
        }
        r.headers.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(answer == null ? 404 : r.status, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        }
        ex.close();
    }
}
