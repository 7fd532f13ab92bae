/*
 * Stand-in for the backend servers that the code calls and that cannot be had here: the app's own
 * backend (model/repository/remote/ServiceUrl.kt and a few hard-coded URLs) and the SDK's hosts
 * (the URL constants of th.co.bridavio's *Service classes), and the hosts of the pictures that
 * place-data.json and account-data.json name. This file is the frame: HTTPS on 443
 * and HTTP on 80, one handler for "/" that dispatches on the Host header's group and the path.
 * The calls themselves live in the other files of this folder (AppService.java, ...), each one a
 * class with a static register(StubServer) method; start.sh compiles them all and names them.
 *
 * Run: java -cp <classes> StubServer <dir with server.p12 and hosts.txt> <data dir> <class>...
 * hosts.txt has lines "<group> <host>" (made by start.sh from the source); a handler is added for
 * a group ("app", "sdk", "img") and a path suffix.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** A call's handler: returns a Reply, or any other value, which is sent as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String group, host, method, path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String group, String host, String method, String path, Map<String, String> query, byte[] body) {
            this.group = group; this.host = host; this.method = method; this.path = path;
            this.query = query; this.body = body;
        }

        public String text() { return new String(body, StandardCharsets.UTF_8); }

        /** The body as a JSON object; an empty body is an empty object. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> json() {
            String text = text().trim();
            return text.isEmpty() ? new LinkedHashMap<>() : (Map<String, Object>) Json.parse(text);
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status; this.contentType = contentType; this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Thrown by a handler for a request it refuses; the client gets the status and message. */
    public static final class Refusal extends RuntimeException {
        public final int status;

        public Refusal(int status, String message) { super(message); this.status = status; }
    }

    private final Map<String, String> groupOfHost = new LinkedHashMap<>();
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    public final Path dataDir;
    public final Certificate certificate;

    StubServer(Path dataDir, Certificate certificate) {
        this.dataDir = dataDir;
        this.certificate = certificate;
    }

    /** Adds the handler of a call: requests to a host of the group whose path ends in pathSuffix. */
    public void on(String group, String pathSuffix, Handler handler) {
        handlers.put(group + " " + pathSuffix.toLowerCase(), handler);
    }

    /** Reads a JSON file of the data directory. */
    public Object data(String file) throws IOException {
        return Json.parse(new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String group = groupOfHost.getOrDefault(host, "");
            String path = exchange.getRequestURI().getPath();
            Handler handler = find(group, path.toLowerCase());
            if (handler == null) {
                reply = Reply.json(404, error("no such call: " + path));
            } else {
                byte[] body = readAll(exchange.getRequestBody());
                Object result = handler.handle(new Request(group, host, exchange.getRequestMethod(), path,
                        query(exchange.getRequestURI().getRawQuery()), body));
                reply = result instanceof Reply ? (Reply) result : Reply.json(200, result);
            }
        } catch (Refusal e) {
            reply = Reply.json(e.status, error(e.getMessage()));
        } catch (Exception e) {
            reply = Reply.json(400, error(String.valueOf(e.getMessage())));
        }
        // one line a request in server.log, so that a run can be followed
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + " "
                + exchange.getRequestURI().getPath() + " " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Handler find(String group, String path) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : handlers.entrySet()) {
            String key = e.getKey();
            String suffix = key.substring(key.indexOf(' ') + 1);
            if (key.startsWith(group + " ") && path.endsWith(suffix) && suffix.length() > bestLength) {
                best = e.getValue();
                bestLength = suffix.length();
            }
        }
        return best;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", message);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        Path certDir = Paths.get(args[0]);
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(certDir.resolve("server.p12").toFile())) {
            keyStore.load(in, pass);
        }
        StubServer server = new StubServer(Paths.get(args[1]), keyStore.getCertificate(keyStore.aliases().nextElement()));
        for (String line : Files.readAllLines(certDir.resolve("hosts.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2) server.groupOfHost.put(f[1].toLowerCase(), f[0]);
        }
        for (int i = 2; i < args.length; i++) {
            Class.forName(args[i]).getMethod("register", StubServer.class).invoke(null, server);
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", server::serve);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("stub server on 443 and 80, " + server.handlers.size() + " calls");
    }

    /** Plain JSON: objects are LinkedHashMaps, arrays ArrayLists, numbers Doubles or Longs. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        public static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.space();
            if (p.i != text.length()) throw new IllegalArgumentException("bad JSON at " + p.i);
            return v;
        }

        private void space() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            space();
            if (i >= s.length()) throw new IllegalArgumentException("bad JSON: end of text");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; space();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    space();
                    String k = string();
                    space(); expect(':');
                    m.put(k, value());
                    space();
                    if (s.charAt(i++) == '}') return m;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("bad JSON at " + i);
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; space();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    space();
                    if (s.charAt(i++) == ']') return l;
                    if (s.charAt(i - 1) != ',') throw new IllegalArgumentException("bad JSON at " + i);
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("bad JSON: expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        public static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep); sep = ",";
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof Iterable) {
                b.append('[');
                String sep = "";
                for (Object o : (Iterable<?>) v) { b.append(sep); sep = ","; write(b, o); }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
