// Stand-in for the remote servers the program calls (Bradbury API, video API, SDK REST and JSON-RPC,
// statistics, log upload): one small in-memory server seeded from stubs/data.json.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One part of the stand-in: answers the requests it knows, returns null for the others. */
    public interface Api {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        /** The query string as received, for parameters that repeat (genre=1&genre=2). */
        public String rawQuery;
        public Map<String, List<String>> headers;
        public byte[] body;

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return body == null ? "" : new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return parseQuery(bodyText());
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    public static final String DATA_FILE = "stubs/data.json";

    public final JsonObject data;
    private final List<Api> apis = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public StubServer(JsonObject data) {
        this.data = data;
    }

    public static JsonObject loadData() throws Exception {
        try (InputStream in = new FileInputStream(new File(System.getProperty("stub.data", DATA_FILE)))) {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
    }

    public StubServer add(Api api) {
        apis.add(api);
        return this;
    }

    /** The registered part of the given class (for tests that set or read its state). */
    public <T extends Api> T api(Class<T> type) {
        for (Api api : apis) {
            if (type.isInstance(api)) return type.cast(api);
        }
        return null;
    }

    /** When the last reply went out, in milliseconds (for tests that wait for the app to go quiet). */
    public volatile long lastServed;

    private static StubServer shared;

    /** The one server of this JVM on 127.0.0.1:80 and :443, started on first use. */
    public static synchronized StubServer shared() throws Exception {
        if (shared == null) {
            shared = start(80, 443);
        }
        return shared;
    }

    /** Starts on 127.0.0.1 with the given ports (0 = a free one; -1 = none). */
    public static StubServer start(int httpPort, int httpsPort) throws Exception {
        StubServer server = new StubServer(loadData());
        server.add(new BradburyApi(server));
        server.add(new VideoApi(server));
        server.listen(httpPort, httpsPort);
        return server;
    }

    public void listen(int httpPort, int httpsPort) throws Exception {
        if (httpPort >= 0) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", this::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "stubpass".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/stub-key.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) {
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.headers = exchange.getRequestHeaders();
            request.host = request.header("Host");
            if (request.host != null && request.host.indexOf(':') > 0) {
                request.host = request.host.substring(0, request.host.indexOf(':'));
            }
            request.path = exchange.getRequestURI().getPath();
            request.rawQuery = exchange.getRequestURI().getRawQuery();
            request.query = parseQuery(exchange.getRequestURI().getRawQuery());
            request.body = readAll(exchange.getRequestBody());
            Reply reply = null;
            synchronized (this) {
                for (Api api : apis) {
                    reply = api.handle(request);
                    if (reply != null) break;
                }
            }
            if (reply == null) reply = Reply.json(404, "{\"error\":{\"code\":404,\"message\":\"not found\"}}");
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().add("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
            lastServed = System.currentTimeMillis();
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                result.put(key, value);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /** Start command: java stubserver.StubServer [httpPort httpsPort] */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(httpPort, httpsPort);
        System.out.println("stub server on 127.0.0.1:" + httpPort + " and :" + httpsPort);
    }
}
