package com.example.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: HTTPS on 127.0.0.1:443 for every
 * placeholder host the app calls (stubs/hosts points them at this machine, and the app trusts
 * stubs/certs/stub.crt as its res/raw certificates). Each part of the app has its endpoints in its
 * own *Api class; they keep what the app sends in memory and answer from it, and read what the
 * clinic's side creates (doctors, clinics, content, ...) from the JSON files in stubs/data.
 */
public final class StubServer {
    /** Answers one request. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method, host, path;
        final boolean prefix;
        final Handler handler;

        Route(String method, String host, String path, Handler handler) {
            this.method = method;
            this.host = host;
            this.prefix = path.endsWith("*");
            this.path = prefix ? path.substring(0, path.length() - 1) : path;
            this.handler = handler;
        }

        boolean matches(String m, String h, String p) {
            return method.equals(m) && host.equals(h) && (prefix ? p.startsWith(path) : p.equals(path));
        }
    }

    static final Gson GSON = new Gson();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static Path dataDir = Paths.get("stubs/data");

    /**
     * Adds an endpoint. A path ending in "*" matches by prefix.
     * The first route added that matches wins.
     */
    public static synchronized void on(String method, String host, String path, Handler handler) {
        ROUTES.add(new Route(method, host, path, handler));
    }

    /** Reads stubs/data/NAME as JSON. */
    public static JsonElement data(String name) {
        try (Reader in = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new IllegalStateException("stub data " + name, e);
        }
    }

    /** One request and its answer. */
    public static final class Call {
        private final HttpExchange exchange;
        public final String method, host, path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] body;
        private boolean answered;

        Call(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    String k = i < 0 ? pair : pair.substring(0, i);
                    String v = i < 0 ? "" : pair.substring(i + 1);
                    query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            body = ex.getRequestBody().readAllBytes();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The x-username header: the phone number of the signed-in user. */
        public String user() {
            return header("x-username");
        }

        private String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or the form fields of a urlencoded body; empty when there is none. */
        public JsonObject json() {
            String t = text().trim();
            if (t.startsWith("{")) return JsonParser.parseString(t).getAsJsonObject();
            JsonObject o = new JsonObject();
            if (!t.isEmpty() && !t.startsWith("[")) {
                try {
                    for (String pair : t.split("&")) {
                        int i = pair.indexOf('=');
                        if (i > 0) o.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                                URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                } catch (IOException ignored) {
                }
            }
            return o;
        }

        /** The path segment after prefix, up to the next "/". */
        public String segmentAfter(String prefix) {
            String rest = path.substring(path.indexOf(prefix) + prefix.length());
            int i = rest.indexOf('/');
            return i < 0 ? rest : rest.substring(0, i);
        }

        public void send(int status, String contentType, byte[] out) throws IOException {
            answered = true;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) exchange.getResponseBody().write(out);
        }

        public void json(int status, Object value) throws IOException {
            String s = value instanceof String ? (String) value
                    : value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            send(status, "application/json", s.getBytes(StandardCharsets.UTF_8));
        }

        public void ok(Object value) throws IOException {
            json(200, value);
        }
    }

    private static void dispatch(HttpExchange ex) {
        try {
            Call call = new Call(ex);
            Route found = null;
            synchronized (StubServer.class) {
                for (Route r : ROUTES) {
                    if (r.matches(call.method, call.host, call.path)) {
                        found = r;
                        break;
                    }
                }
            }
            if (found == null) {
                System.err.println("stub backend: no route for " + call.method + " " + call.host + call.path);
                call.json(404, "{\"detail\":\"Not found\"}");
            } else {
                found.handler.handle(call);
                if (!call.answered) call.json(200, "{}");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Registers every part's endpoints once. */
    private static boolean registered;

    static synchronized void registerAll() {
        if (registered) return;
        registered = true;
        UserApi.register();
        HomeApi.register();
        ContentApi.register();
        AppointmentApi.register();
        ChatApi.register();
        TreatmentApi.register();
        ReportApi.register();
        VitalsApi.register();
    }

    public static HttpsServer start(String keystore, String password, int port) throws Exception {
        String dir = System.getProperty("stub.data");
        if (dir != null) dataDir = Paths.get(dir);
        registerAll();
        char[] pass = password.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        // explicit SunJSSE: inside Robolectric, Conscrypt is security provider #1 JVM-wide
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // SunJSSE's static tables must be set up before Robolectric makes Conscrypt provider #1.
        ssl.createSSLEngine();

        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::dispatch);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server;
    }
}
