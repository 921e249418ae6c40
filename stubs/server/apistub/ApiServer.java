// Stand-in for the app's HTTP API server (the host Config's setting names). A plain JDK HTTP server
// on 127.0.0.1 that keeps its data in memory, loaded at start from stubs/server/seed.json, and
// answers the calls of the app's Retrofit interfaces (api/*Api.java) and async clients
// (client/impl/*Client.java). The endpoints themselves are in Api.
package apistub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    static final String SEED = "stubs/server/seed.json";

    private final HttpServer server;
    private final ExecutorService executor;
    final Api api;

    private ApiServer(HttpServer server, ExecutorService executor, Api api) {
        this.server = server;
        this.executor = executor;
        this.api = api;
    }

    /** Loads the seed (path relative to the working directory, the project root) and starts. */
    public static ApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        JsonObject seed;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(SEED)), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final Api api = new Api(seed);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> serve(api, exchange));
        server.start();
        return new ApiServer(server, executor, api);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The incorrect reports received so far, as JSON. */
    public String reports() {
        synchronized (api) {
            return api.data.reports.toString();
        }
    }

    public static void main(String[] args) throws Exception {
        start(8089);
        System.out.println("API stand-in listening on http://127.0.0.1:8089 (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private static void serve(Api api, HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req req = new Req(exchange);
            synchronized (api) {
                res = api.handle(req);
            }
        } catch (Api.Fail f) {
            res = Res.json(f.status, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.json(500, Api.message("Internal error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", res.type);
        exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(res.body);
        }
    }

    /** One request: method, normalised path, decoded query parameters and the raw body. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<String, String>();
        final byte[] body;
        final String contentType;
        final String host;
        private JsonObject json;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            // Hrefs are sent as they are, so "//" and a trailing "/" or ".json" are tolerated.
            String p = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = p.endsWith(".json") ? p.substring(0, p.length() - 5) : p;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            body = readAll(exchange.getRequestBody());
            contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = "http://" + (h != null ? h : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        }

        String param(String name) {
            return query.get(name);
        }

        /** The body as JSON; clients write UTF-8, and a body that is not UTF-8 is read as ISO-8859-1. */
        JsonObject json() {
            if (json == null) {
                String text;
                try {
                    text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
                } catch (CharacterCodingException e) {
                    text = new String(body, StandardCharsets.ISO_8859_1);
                }
                try {
                    json = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Api.Fail(400, Api.message("Malformed JSON body"));
                }
            }
            return json;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    static class Res {
        final int status;
        final byte[] body;
        final String type;

        Res(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Res json(int status, JsonObject body) {
            return new Res(status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }
}
