/*
 * Stand-in for the app's content server (see StubServer): one parsed request.
 * Parameters come from the query string and, for form POSTs, the body (the body wins); a repeated key
 * keeps its last value. The values "" and "null" count as absent (server.md §0).
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    final String method, scheme, host, path, rawQuery, body;
    final Map<String, String> params = new LinkedHashMap<>();

    Req(String method, String scheme, String host, String path, String rawQuery, String body, boolean formBody) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.rawQuery = rawQuery == null ? "" : rawQuery;
        this.body = body == null ? "" : body;
        parse(this.rawQuery);
        if (formBody) parse(this.body);
    }

    private void parse(String form) {
        for (String part : form.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The parameter, or null when it is missing, empty or the text "null". */
    String get(String name) {
        String v = params.get(name);
        if (v == null) return null;
        v = v.trim();
        return v.isEmpty() || v.equalsIgnoreCase("null") ? null : v;
    }

    String get(String name, String def) {
        String v = get(name);
        return v == null ? def : v;
    }

    /** The host without a port. */
    String hostName() {
        int c = host.lastIndexOf(':');
        return c > 0 && host.indexOf(']') < c ? host.substring(0, c) : host;
    }

    /** This request's URL with the given page number, each key once (its last value), as the app would GET it. */
    String pageUrl(int page) {
        Map<String, String> parts = new LinkedHashMap<>();
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty() || part.equals("?")) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            if (k.equals("page")) continue;
            parts.remove(k);
            parts.put(k, part);
        }
        StringBuilder b = new StringBuilder(scheme).append("://").append(host).append(path).append('?');
        for (String part : parts.values()) b.append(part).append('&');
        return b.append("page=").append(page).toString();
    }

    @Override
    public String toString() {
        return method + " " + scheme + "://" + host + path + (rawQuery.isEmpty() ? "" : "?" + rawQuery)
                + (body.isEmpty() ? "" : " body: " + body);
    }
}
