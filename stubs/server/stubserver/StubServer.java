/*
 * Stand-in for the app's servers: the builder platform's content API, the In4You / Facebook-registration
 * auth hosts, the dynamic-form service, the Google reverse geocoder and every image CDN named in
 * the app's server contract. Not the real service: one small JDK-only program (com.sun.net.httpserver)
 * on 127.0.0.1, port 80 (http) and 443 (https, key made at run time, see Tls), that computes every answer
 * from the JSON files in its data directory (stubs/server-data) and the request's parameters.
 *
 * In-process (tests): StubServer.start(new File("stubs/server-data")) ... server.stop().
 * Standalone: java -cp <classes> stubserver.StubServer [dataDir]   (as root, for the ports).
 * System properties: stubserver.httpPort (80), stubserver.httpsPort (443; -1 = no https listener).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class StubServer {
    private static StubServer running;

    private volatile File dataDir;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final AuthApi auth = new AuthApi(this);
    final ContentApi content = new ContentApi(this, auth);

    private StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts the server on 127.0.0.1:80 and :443, or returns the one already running in this JVM
     *  (then pointed at dataDir). Also makes this JVM trust the https key (see trustStorePath()). */
    public static synchronized StubServer start(File dataDir) {
        if (running != null) {
            running.dataDir = dataDir;
            return running;
        }
        StubServer s = new StubServer(dataDir);
        try {
            s.listen();
        } catch (Exception e) {
            s.close();
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
        running = s;
        return s;
    }

    /** start() with the data directory of the system property stubserver.data, else stubs/server-data. */
    public static StubServer start() {
        return start(new File(System.getProperty("stubserver.data", "stubs/server-data")));
    }

    /** The server running in this JVM, or null. */
    public static synchronized StubServer running() {
        return running;
    }

    /** Stops the listeners; a later start() makes a new server (same TLS key). */
    public void stop() {
        synchronized (StubServer.class) {
            close();
            if (running == this) running = null;
        }
    }

    private void listen() throws Exception {
        int httpPort = Integer.getInteger("stubserver.httpPort", 80);
        int httpsPort = Integer.getInteger("stubserver.httpsPort", 443);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", ex -> exchange(ex, "http"));
        http.setExecutor(pool);
        if (httpsPort >= 0) {
            Tls.init();
            Tls.trust();
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext));
            https.createContext("/", ex -> exchange(ex, "https"));
            https.setExecutor(pool);
            https.start();
        }
        http.start();
        System.out.println("[stubserver] listening on 127.0.0.1:" + http.getAddress().getPort()
                + (https != null ? " and :" + https.getAddress().getPort() + " (https)" : "") + ", data " + dataDir);
    }

    private void close() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    /** Request lines seen so far, in order: "METHOD scheme://host/path?query[ body: form]". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Forgets what requests changed (registered users, sessions, bookings, form submissions, request log). */
    public synchronized void reset() {
        auth.reset();
        content.reset();
        requests.clear();
    }

    /** Form posts received (each a map of its fields, with "request_type"), oldest first. */
    public synchronized List<Map<String, String>> submissions() {
        return new ArrayList<>(auth.submissions);
    }

    public File dataDir() {
        return dataDir;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** JKS trust store: the JDK's cacerts plus this server's certificate (null before the first start). */
    public static String trustStorePath() {
        return Tls.trustStore == null ? null : Tls.trustStore.getAbsolutePath();
    }

    public static String trustStorePassword() {
        return Tls.PASSWORD;
    }

    /** The server certificate as PEM (for curl --cacert). */
    public static String certificatePemPath() {
        return Tls.certPem == null ? null : Tls.certPem.getAbsolutePath();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(new File(args.length > 0 ? args[0] : "stubs/server-data"));
        System.out.println("[stubserver] trust store " + trustStorePath() + " (password " + trustStorePassword()
                + "), certificate " + certificatePemPath());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        /** The Location header of a redirect, or null. */
        String location;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Resp json(Object v) {
        return json(200, v);
    }

    static Resp json(int status, Object v) {
        return new Resp(status, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
    }

    static Resp error(int status, Object code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return json(status, m);
    }

    private void exchange(HttpExchange ex, String scheme) {
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            URI u = ex.getRequestURI();
            Req r = new Req(ex.getRequestMethod(), scheme, host == null ? "127.0.0.1" : host,
                    u.getRawPath() == null ? "/" : u.getRawPath(), u.getRawQuery(),
                    new String(in, StandardCharsets.UTF_8), type == null || type.contains("x-www-form-urlencoded"));
            String line = r.toString();
            requests.add(line);
            System.out.println("[stubserver] " + line);
            Resp resp;
            try {
                synchronized (this) {
                    resp = route(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resp = error(500, 500, "Stub server error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", resp.type);
            if (resp.location != null) ex.getResponseHeaders().set("Location", resp.location);
            boolean head = r.method.equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(resp.status, head ? -1 : resp.body.length == 0 ? -1 : resp.body.length);
            if (!head && resp.body.length > 0) {
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(resp.body);
                }
            }
        } catch (IOException e) {
            System.out.println("[stubserver] " + e);
        } finally {
            ex.close();
        }
    }

    private static final Pattern IMAGE = Pattern.compile("(?i).+\\.(png|jpe?g|gif|webp|bmp)");

    private Resp route(Req r) {
        String path = r.path;
        String lower = path.toLowerCase();
        String last = Req.decode(path.substring(path.lastIndexOf('/') + 1));
        String host = r.hostName().toLowerCase();
        if (IMAGE.matcher(last).matches() || host.startsWith("cdn.") || host.startsWith("images.")) return file("images", last);
        if (lower.startsWith("/pages/")) return file("pages", last);
        if (lower.startsWith("/pay/")) return unpaid(r);
        if (lower.endsWith("/maps/api/geocode/json")) return auth.geocode(r);
        if (lower.startsWith("/auth/")) return auth.auth(name(last), r);
        if (lower.startsWith("/gcm/")) return auth.gcm(name(last), r);
        if (lower.endsWith("/getform.php")) return auth.getForm(r);
        if (lower.endsWith("/postform.php")) return auth.postForm(r);
        String action = r.get("action");
        return content.handle(name(action != null ? action : last), r);
    }

    /**
     * The payment page (an item's pay_url, loaded by PayPalWebView): the payment stand-in answers
     * unpaid. It redirects, as the real page does when it is done, to "js-call:" and the URL-encoded
     * {"callback","params"} the app reads; the params carry no vcode, so no voucher opens.
     */
    private Resp unpaid(Req r) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("status", "unpaid");
        params.put("item", r.get("item", ""));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("callback", "payment_not_completed");
        result.put("params", params);
        Resp resp = new Resp(302, "text/html; charset=utf-8", new byte[0]);
        resp.location = "js-call:" + java.net.URLEncoder.encode(Json.write(result), StandardCharsets.UTF_8);
        return resp;
    }

    /** "bookingprovider.php?" -> "bookingprovider". */
    static String name(String s) {
        s = s.trim().toLowerCase();
        while (s.endsWith("?")) s = s.substring(0, s.length() - 1);
        return s.endsWith(".php") ? s.substring(0, s.length() - 4) : s;
    }

    private Resp file(String dir, String name) {
        File f = new File(new File(dataDir, dir), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile())
            return error(404, 404, "Not found: " + name);
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".webp") ? "image/webp"
                : n.endsWith(".html") || n.endsWith(".htm") ? "text/html; charset=utf-8" : "application/octet-stream";
        try {
            return new Resp(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- data files ----

    /** The parsed <dataDir>/<name>.json, or null when there is no such file. Read afresh on every call. */
    Object load(String name) {
        File f = new File(dataDir, name + ".json");
        if (!f.isFile()) return null;
        try {
            return Json.parse(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(f + ": " + e.getMessage(), e);
        }
    }

    /** The row objects of <dataDir>/<name>.json (an array of objects); empty when there is no file. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> rows(String name) {
        Object o = load(name);
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List)
            for (Object e : (List<Object>) o) if (e instanceof Map) out.add((Map<String, Object>) e);
        return out;
    }
}
