/*
 * Stand-in for the shop's cloud API (dispatch, valririo-api, valririo-api2, zdwlapi ...), which
 * cannot be reached from here. A small JDK-only HTTP server on localhost: it answers the endpoints
 * the app calls, in the shape their callers parse, from a data store that is loaded from
 * stubs/server/data.json and kept in memory; what the app sends (customers, suppliers, orders ...)
 * is stored there and answered from then on.
 *
 * This file holds the plumbing: the HTTP server (com.sun.net.httpserver), a tiny JSON reader and
 * writer, the data store and the reply wrapper. The endpoints live in one routes file per area
 * (RoutesStart, RoutesWholesale, ...), each registering its paths in register(StubServer).
 *
 * Start: javac -d target/server $(find stubs/server -name '*.java') && java -cp target/server StubServer
 * Options: [port] [data file], or the environment STUB_PORT / STUB_DATA; defaults 8719 and
 * stubs/server/data.json. STUB_SAVE=<file> writes the store there after every change.
 *
 * Reply wrapper (cn.valririo.www.http.vo.ApiRespondData, read with Gson):
 *   success: {"status":"success","messages":[],"data":...}
 *   failure: {"status":"error","messages":["text"],"message":"text","errorCode":n,"data":null}
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class StubServer {

    /** One endpoint: gets the request, returns the reply (see ok/error below). */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** A request as the routes see it. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The body read as a JSON object (empty map when it is not one); a multipart body's text fields. */
        public final Map<String, Object> json;
        /** A multipart body's file parts by field name (empty otherwise). */
        public final Map<String, byte[]> files;
        /** host:port the app used to reach this server. */
        public final String host;

        Req(String method, String path, Map<String, String> query, Map<String, String> headers, String body,
            Map<String, Object> json, Map<String, byte[]> files, String host) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.json = json;
            this.files = files;
            this.host = host;
        }

        /** A parameter from the JSON body, else from the query string. */
        public Object param(String name) {
            Object v = json.get(name);
            if (v == null) {
                v = query.get(name);
            }
            return v;
        }

        public String str(String name) {
            Object v = param(name);
            return v == null ? null : String.valueOf(v);
        }

        public int integer(String name, int def) {
            Object v = param(name);
            if (v instanceof Number) {
                return ((Number) v).intValue();
            }
            if (v instanceof String && !((String) v).isEmpty()) {
                try {
                    return new BigDecimal((String) v).intValue();
                } catch (NumberFormatException ignored) {
                    return def;
                }
            }
            return def;
        }

        public long lng(String name, long def) {
            Object v = param(name);
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof String && !((String) v).isEmpty()) {
                try {
                    return new BigDecimal((String) v).longValue();
                } catch (NumberFormatException ignored) {
                    return def;
                }
            }
            return def;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A reply: HTTP status and JSON body (or the bytes of an image). */
    public static final class Reply {
        final int httpStatus;
        final Object body;

        Reply(int httpStatus, Object body) {
            this.httpStatus = httpStatus;
            this.body = body;
        }
    }

    // ---------------------------------------------------------------- reply wrapper

    public static Reply ok(Object data) {
        return okWith(data, null);
    }

    /** A success reply with extra top-level members beside data (sign-in puts token/userId there). */
    public static Reply okWith(Object data, Map<String, Object> topLevel) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "success");
        m.put("messages", new ArrayList<>());
        if (topLevel != null) {
            m.putAll(topLevel);
        }
        m.put("data", data);
        return new Reply(200, m);
    }

    public static Reply error(int errorCode, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "error");
        List<Object> msgs = new ArrayList<>();
        msgs.add(message);
        m.put("messages", msgs);
        m.put("message", message);
        m.put("errorCode", errorCode);
        m.put("data", null);
        return new Reply(200, m);
    }

    // ---------------------------------------------------------------- server

    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** Routes for every path that has this segment somewhere (used when no suffix route matches). */
    private final Map<String, Route> segmentRoutes = new LinkedHashMap<>();
    /** The data store: the data file's content, changed by what the app sends. */
    public final Map<String, Object> store;
    private final Path saveFile;
    public final int port;

    StubServer(int port, Map<String, Object> store, Path saveFile) {
        this.port = port;
        this.store = store;
        this.saveFile = saveFile;
    }

    /**
     * Registers a route under a path such as "auth/user/signin". A request matches when its path
     * ends with these segments, whatever comes before (host prefixes like valririo-api/api/); a
     * trailing slash and a ".do" suffix are ignored; case is ignored. The longest match wins.
     */
    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    /**
     * Registers a route for any path that has this segment (e.g. "sync"); it is used only when no
     * route registered with route() matches.
     */
    public void routeSegment(String segment, Route route) {
        segmentRoutes.put(segment.toLowerCase(Locale.ROOT), route);
    }

    static String normalize(String path) {
        String p = path.toLowerCase(Locale.ROOT).replaceAll("/+", "/");
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.endsWith(".do")) {
            p = p.substring(0, p.length() - 3);
        }
        return p;
    }

    Route find(String path) {
        String p = normalize(path);
        Route best = null;
        int bestLen = -1;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            if ((p.equals(key) || p.endsWith("/" + key)) && key.length() > bestLen) {
                best = e.getValue();
                bestLen = key.length();
            }
        }
        if (best == null) {
            for (String seg : p.split("/")) {
                Route r = segmentRoutes.get(seg);
                if (r != null) {
                    return r;
                }
            }
        }
        return best;
    }

    /** Tells the push server (NotifyServer) and writes the store to STUB_SAVE, when set. Call after a change. */
    public synchronized void changed() {
        NotifyServer.changed(this);
        if (saveFile == null) {
            return;
        }
        try {
            Files.write(saveFile, Json.write(store, true).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log("could not save the store: " + e);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        java.net.URI uri = ex.getRequestURI();
        // "//pos/v1/..." (a base URL ending in "/" joined to "/pos/v1/...") would read as a host
        String path = uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() + uri.getPath() : uri.getPath();
        String body = "";
        try {
            byte[] raw = readBody(ex);
            body = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9), json, files);
            } else if (!body.trim().isEmpty()) {
                try {
                    Object parsed = Json.parse(body);
                    if (parsed instanceof Map) {
                        json = Json.obj(parsed);
                    }
                } catch (IllegalArgumentException e) {
                    log("body is not JSON: " + e.getMessage());
                }
            }
            String host = headers.getOrDefault("host", "127.0.0.1:" + port);
            Req req = new Req(ex.getRequestMethod(), path, parseQuery(ex.getRequestURI().getRawQuery()), headers, body,
                    json, files, host);
            Route route = find(path);
            if (route == null) {
                reply = new Reply(404, error(404, "stand-in API has no endpoint " + path).body);
            } else {
                synchronized (this) {
                    reply = route.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, error(500, "stand-in API failed: " + e).body);
        }
        String out = reply.body instanceof byte[] ? ((byte[]) reply.body).length + " bytes" : Json.write(reply.body, false);
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + abbreviate(body) + " -> " + reply.httpStatus + " "
                + abbreviate(out));
        byte[] bytes = reply.body instanceof byte[] ? (byte[]) reply.body : out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.body instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.httpStatus, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (enc != null && enc.toLowerCase(Locale.ROOT).contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    /**
     * A multipart/form-data body: each part between the "--boundary" lines has its headers, a blank
     * line and its content; a part with a filename goes to files, the others to fields as text.
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, Object> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            int headStart = start + delimiter.length; // past the boundary line and its CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int end = indexOf(body, delimiter, Math.max(headEnd, headStart));
            if (headEnd < 0 || end < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            if (name.find()) {
                if (head.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String abbreviate(String s) {
        s = s.replace('\n', ' ');
        return s.length() > 600 ? s.substring(0, 600) + "..." : s;
    }

    static void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
        System.out.flush();
    }

    // ---------------------------------------------------------------- store helpers

    /** The list under this top-level key of the store, created when absent. */
    @SuppressWarnings("unchecked")
    public List<Object> list(String key) {
        Object v = store.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            store.put(key, v);
        }
        return (List<Object>) v;
    }

    /** The map under this top-level key of the store, created when absent. */
    public Map<String, Object> map(String key) {
        Object v = store.get(key);
        if (!(v instanceof Map)) {
            v = new LinkedHashMap<String, Object>();
            store.put(key, v);
        }
        return Json.obj(v);
    }

    /** Rows of the list whose field equals value (compared as text). */
    public static List<Map<String, Object>> where(List<Object> rows, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : rows) {
            if (o instanceof Map) {
                Map<String, Object> row = Json.obj(o);
                if (value == null || sameValue(row.get(field), value)) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    public static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /** The next free number for a uid-like field: one above the largest in the rows (at least start). */
    public static long nextId(List<?> rows, String field, long start) {
        long max = start - 1;
        for (Object o : rows) {
            if (o instanceof Map) {
                Object v = ((Map<?, ?>) o).get(field);
                if (v instanceof Number) {
                    max = Math.max(max, ((Number) v).longValue());
                }
            }
        }
        return max + 1;
    }

    /** One page of rows (curPage counts from 1). */
    public static <T> List<T> page(List<T> rows, int curPage, int pageSize) {
        if (pageSize <= 0) {
            return new ArrayList<>(rows);
        }
        int from = Math.max(0, (Math.max(curPage, 1) - 1) * pageSize);
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static BigDecimal dec(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return new BigDecimal(v.toString());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    // ---------------------------------------------------------------- JSON

    /** A tiny JSON reader/writer: objects are LinkedHashMap, arrays ArrayList, numbers BigDecimal or Long. */
    public static final class Json {

        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) {
                throw new IllegalArgumentException("trailing text at " + p.i);
            }
            return v;
        }

        @SuppressWarnings("unchecked")
        public static Map<String, Object> obj(Object o) {
            return (Map<String, Object>) o;
        }

        @SuppressWarnings("unchecked")
        public static List<Object> arr(Object o) {
            return (List<Object>) o;
        }

        /** A deep copy (so answers never hand out the store's own maps). */
        public static Object copy(Object o) {
            if (o instanceof Map) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    m.put(String.valueOf(e.getKey()), copy(e.getValue()));
                }
                return m;
            }
            if (o instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object x : (List<?>) o) {
                    l.add(copy(x));
                }
                return l;
            }
            return o;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException err(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        private Object value() {
            if (i >= s.length()) {
                throw err("unexpected end");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{':
                    return object();
                case '[':
                    return array();
                case '"':
                    return string();
                case 't':
                    return literal("true", Boolean.TRUE);
                case 'f':
                    return literal("false", Boolean.FALSE);
                case 'n':
                    return literal("null", null);
                default:
                    return number();
            }
        }

        private Object literal(String word, Object v) {
            if (!s.startsWith(word, i)) {
                throw err("bad literal");
            }
            i += word.length();
            return v;
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == '}') {
                i++;
                return m;
            }
            while (true) {
                ws();
                if (i >= s.length() || s.charAt(i) != '"') {
                    throw err("expected key");
                }
                String k = string();
                ws();
                if (i >= s.length() || s.charAt(i) != ':') {
                    throw err("expected :");
                }
                i++;
                ws();
                m.put(k, value());
                ws();
                if (i >= s.length()) {
                    throw err("unexpected end");
                }
                char c = s.charAt(i++);
                if (c == '}') {
                    return m;
                }
                if (c != ',') {
                    throw err("expected , or }");
                }
            }
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == ']') {
                i++;
                return l;
            }
            while (true) {
                ws();
                l.add(value());
                ws();
                if (i >= s.length()) {
                    throw err("unexpected end");
                }
                char c = s.charAt(i++);
                if (c == ']') {
                    return l;
                }
                if (c != ',') {
                    throw err("expected , or ]");
                }
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) {
                    throw err("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u':
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        private Object number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String t = s.substring(start, i);
            if (t.isEmpty()) {
                throw err("unexpected character '" + s.charAt(i) + "'");
            }
            if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
                try {
                    return Long.parseLong(t);
                } catch (NumberFormatException ignored) {
                    // too long for a long: falls through to BigDecimal
                }
            }
            return new BigDecimal(t);
        }

        public static String write(Object v, boolean pretty) {
            StringBuilder b = new StringBuilder();
            write(b, v, pretty ? 0 : -1);
            return b.toString();
        }

        private static void indent(StringBuilder b, int level) {
            if (level >= 0) {
                b.append('\n');
                for (int k = 0; k < level; k++) {
                    b.append("  ");
                }
            }
        }

        private static void write(StringBuilder b, Object v, int level) {
            int inner = level < 0 ? -1 : level + 1;
            if (v == null) {
                b.append("null");
            } else if (v instanceof String) {
                quote(b, (String) v);
            } else if (v instanceof BigDecimal) {
                b.append(((BigDecimal) v).toPlainString());
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
                boolean any = false;
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    indent(b, inner);
                    quote(b, String.valueOf(e.getKey()));
                    b.append(level < 0 ? ":" : ": ");
                    write(b, e.getValue(), inner);
                    if (it.hasNext()) {
                        b.append(',');
                    }
                    any = true;
                }
                if (any) {
                    indent(b, level);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                List<?> l = (List<?>) v;
                for (int k = 0; k < l.size(); k++) {
                    indent(b, inner);
                    write(b, l.get(k), inner);
                    if (k < l.size() - 1) {
                        b.append(',');
                    }
                }
                if (!l.isEmpty()) {
                    indent(b, level);
                }
                b.append(']');
            } else {
                quote(b, v.toString());
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws Exception {
        String portText = args.length > 0 ? args[0] : System.getenv().getOrDefault("STUB_PORT", "8719");
        String dataFile = args.length > 1 ? args[1] : System.getenv().getOrDefault("STUB_DATA", "stubs/server/data.json");
        String save = System.getenv("STUB_SAVE");
        int port = Integer.parseInt(portText);

        Map<String, Object> store = Json.obj(Json.parse(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)));
        StubServer server = new StubServer(port, store, save == null || save.isEmpty() ? null : Paths.get(save));
        RoutesStart.register(server);
        RoutesWholesale.register(server);
        RoutesCustomers.register(server);
        RoutesPrintReports.register(server);
        RoutesWholesaleData.register(server);
        RoutesProducts.register(server);
        RoutesCheckout.register(server);
        RoutesTables.register(server);
        NotifyServer.start(server);

        System.setProperty("sun.net.httpserver.nodelay", "true"); // answers go out at once, not after the client's delayed ACK
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        log("stand-in cloud API listening on http://127.0.0.1:" + port + "/ with data " + dataFile + " ("
                + (server.routes.size() + server.segmentRoutes.size()) + " routes)");
    }
}
