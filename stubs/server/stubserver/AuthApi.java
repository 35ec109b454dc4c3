/*
 * Stand-in for the app's servers (see StubServer): users and sessions (server.md §3), the dynamic forms,
 * reverse geocoding and the push registration.
 *
 * Users come from users.json (rows: uniqid, email, password (plain) or password_md5, nickname, name,
 * surname, gender, fb_user_id, optional fixed token); registrations and sessions are kept in memory for
 * the life of the server (the data files are never written).
 *   /auth/doin4ulogin.php   usr, pwd (plain or MD5)  -> {"token"} | {"code":104,"message"}
 *   /auth/doin4ulogout.php  [in4u_token|token]       -> {"code":200,"message"}
 *   /auth/doregister.php    usr, pwd (MD5), name...  -> {"code":"200"|"404"|"400","message"} only
 *   /auth/dofblogin.php     email=MD5(usr) | fb_user_id -> profile {uniqid,nickname,name,surname,email,token,gender}
 *                                                       | {"code":"404","message"}
 *   /auth/dologin.php       usr, pwd   [decided: platform login of LoginViewActivity] -> profile | code 104
 *   /auth/dologout.php      token      [decided]      -> {"code":200,"message"}
 *   /getform.php            request_type, request_section, prefill params -> a form of forms.json + post_url
 *   /postform.php           the form's fields        -> {"code":200|400|404,"message"}
 *   /maps/api/geocode/json  latlng=lat,lng           -> nearest named place of places/locations/poi.json
 *   /gcm/register.php, /gcm/unregister.php  regId[, userid]  [decided: ServerUtilities] -> {"code","message"}
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AuthApi {
    private final StubServer srv;
    private List<Map<String, Object>> users;
    private final Map<String, String> tokens = new HashMap<>(); // token -> e-mail
    private final Map<String, String> devices = new HashMap<>(); // GCM regId -> userid
    final List<Map<String, String>> submissions = new ArrayList<>();
    private int serial;

    AuthApi(StubServer srv) {
        this.srv = srv;
    }

    void reset() {
        users = null;
        tokens.clear();
        devices.clear();
        submissions.clear();
    }

    private List<Map<String, Object>> users() {
        if (users == null) users = srv.rows("users");
        return users;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String s(Map<String, Object> m, String k) {
        return Json.text(m.get(k));
    }

    Map<String, Object> user(String email) {
        if (email == null) return null;
        for (Map<String, Object> u : users()) if (s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private boolean passwordOk(Map<String, Object> u, String pwd) {
        if (u == null || pwd == null) return false;
        String plain = s(u, "password"), hashed = s(u, "password_md5");
        return (!plain.isEmpty() && (pwd.equals(plain) || pwd.equalsIgnoreCase(md5(plain))))
                || (!hashed.isEmpty() && (pwd.equalsIgnoreCase(hashed) || md5(pwd).equalsIgnoreCase(hashed)));
    }

    /** The user whose e-mail and password these are, or null. */
    Map<String, Object> login(String usr, String pwd) {
        Map<String, Object> u = user(usr);
        return passwordOk(u, pwd) ? u : null;
    }

    private String issueToken(Map<String, Object> u) {
        String t = s(u, "token");
        if (t.isEmpty()) t = "tok" + md5(s(u, "email") + "/" + (++serial) + "/" + System.nanoTime()).substring(0, 20);
        tokens.put(t, s(u, "email"));
        return t;
    }

    /** E-mail of the session of this token (issued by a login, or a user's fixed token), or null. */
    String emailForToken(String token) {
        if (token == null) return null;
        String e = tokens.get(token);
        if (e != null) return e;
        for (Map<String, Object> u : users()) if (token.equals(s(u, "token"))) return s(u, "email");
        return null;
    }

    /** The requesting user of a content request: in4u_token, token, or usr/pwd. */
    String emailFor(Req r) {
        String e = emailForToken(r.get("in4u_token"));
        if (e == null) e = emailForToken(r.get("token"));
        if (e == null) {
            Map<String, Object> u = login(r.get("usr"), r.get("pwd"));
            if (u != null) e = s(u, "email");
        }
        return e;
    }

    private Map<String, Object> profile(Map<String, Object> u) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("uniqid", s(u, "uniqid"));
        p.put("nickname", s(u, "nickname"));
        p.put("name", s(u, "name"));
        p.put("surname", s(u, "surname"));
        p.put("email", s(u, "email"));
        p.put("token", issueToken(u));
        p.put("gender", s(u, "gender"));
        return p;
    }

    StubServer.Resp auth(String name, Req r) {
        switch (name) {
            case "doin4ulogin": {
                Map<String, Object> u = login(r.get("usr"), r.get("pwd"));
                if (u == null) return StubServer.error(200, 104, "Wrong e-mail or password");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("token", issueToken(u));
                return StubServer.json(m);
            }
            case "doin4ulogout":
            case "dologout": {
                String t = r.get("in4u_token", r.get("token"));
                if (t != null) tokens.remove(t);
                return StubServer.error(200, 200, "You are logged out");
            }
            case "dologin": {
                Map<String, Object> u = login(r.get("usr", r.get("email")), r.get("pwd"));
                if (u == null) return StubServer.error(200, "104", "Wrong e-mail or password");
                return StubServer.json(profile(u));
            }
            case "doregister":
                return register(r.get("usr", r.get("email")), r);
            case "dofblogin": {
                String hash = r.get("email"), fb = r.get("fb_user_id");
                for (Map<String, Object> u : users()) {
                    String e = s(u, "email");
                    if ((hash != null && !e.isEmpty() && (hash.equalsIgnoreCase(md5(e)) || hash.equalsIgnoreCase(md5(e.toLowerCase()))))
                            || (fb != null && fb.equals(s(u, "fb_user_id"))))
                        return StubServer.json(profile(u));
                }
                return StubServer.error(200, "404", "User not found");
            }
            default:
                return StubServer.error(404, 404, "Unknown auth endpoint: " + name);
        }
    }

    /** Adds a user; pwd is stored as sent (the app sends MD5 here). Answers only code and message. */
    private StubServer.Resp register(String email, Req r) {
        String pwd = r.get("pwd");
        if (email == null || pwd == null) return StubServer.error(200, "400", "E-mail and password are required");
        if (user(email) != null) return StubServer.error(200, "404", "A user with this e-mail already exists");
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uniqid", "u" + (users().size() + 1) + "r" + (++serial));
        u.put("email", email.trim().toLowerCase());
        u.put("password_md5", pwd);
        u.put("name", r.get("name", ""));
        u.put("surname", r.get("surname", ""));
        u.put("nickname", r.get("nickname", r.get("name", "")));
        u.put("gender", r.get("sex", r.get("gender", "")));
        u.put("city", r.get("city", ""));
        u.put("bdate", r.get("bdate", ""));
        u.put("fb_user_id", r.get("fb_user_id", ""));
        users().add(u);
        return StubServer.error(200, "200", "Registration complete");
    }

    // ---- forms ----

    private Map<String, Object> form(String type, String section) {
        Map<String, Object> any = null;
        for (Map<String, Object> f : srv.rows("forms")) {
            if (!s(f, "request_type").equals(type)) continue;
            if (section == null || section.equals(s(f, "request_section"))) return f;
            if (any == null && s(f, "request_section").isEmpty()) any = f;
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    StubServer.Resp getForm(Req r) {
        String type = r.get("request_type", "system_register"), section = r.get("request_section");
        Map<String, Object> f = form(type, section);
        if (f == null) return StubServer.error(404, 404, "No form for request_type " + type);
        StringBuilder post = new StringBuilder(r.scheme + "://" + r.host + "/postform.php?request_type=" + type);
        if (section != null) post.append("&request_section=").append(section);
        if (r.get("request_item_id") != null) post.append("&request_item_id=").append(r.get("request_item_id"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("post_url", post.toString());
        out.put("terms_url", f.getOrDefault("terms_url", ""));
        out.put("request_type", type);
        out.putAll(f);
        out.remove("success_message");
        Object fields = f.get("fields");
        if (fields instanceof List)
            for (Object o : (List<Object>) fields) {
                if (!(o instanceof Map)) continue;
                Map<String, Object> fld = (Map<String, Object>) o;
                String n = s(fld, "name");
                if (!n.equals("pwd") && r.get(n) != null) fld.put("default_value", r.get(n));
            }
        return StubServer.json(out);
    }

    @SuppressWarnings("unchecked")
    StubServer.Resp postForm(Req r) {
        String type = r.get("request_type");
        Map<String, Object> f = type == null ? null : form(type, r.get("request_section"));
        if (f == null) return StubServer.error(200, 404, "Unknown form: " + type);
        Object fields = f.get("fields");
        if (fields instanceof List)
            for (Object o : (List<Object>) fields) {
                if (!(o instanceof Map)) continue;
                Map<String, Object> fld = (Map<String, Object>) o;
                String req = s(fld, "required");
                if ((req.equals("1") || req.equalsIgnoreCase("true") || req.equalsIgnoreCase("yes")) && r.get(s(fld, "name")) == null) {
                    String label = s(fld, "placeholder").isEmpty() ? s(fld, "name") : s(fld, "placeholder");
                    return StubServer.error(200, 400, "Please fill in: " + label);
                }
            }
        if (type.equals("system_register")) {
            StubServer.Resp reg = register(r.get("usr", r.get("email")), r);
            String body = new String(reg.body, StandardCharsets.UTF_8);
            if (!body.contains("\"200\"")) return reg;
        }
        Map<String, String> sub = new LinkedHashMap<>();
        for (String k : r.params.keySet()) if (r.get(k) != null) sub.put(k, r.get(k));
        submissions.add(sub);
        String msg = s(f, "success_message");
        return StubServer.error(200, 200, msg.isEmpty() ? "Thank you, your request has been sent" : msg);
    }

    // ---- reverse geocoding ----

    StubServer.Resp geocode(Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> results = new ArrayList<>();
        out.put("results", results);
        String[] ll = r.get("latlng", "").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            out.put("status", "INVALID_REQUEST");
            return StubServer.json(out);
        }
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (String table : new String[] {"places", "locations", "poi"})
            for (Map<String, Object> p : srv.rows(table)) {
                double[] pos = ContentApi.position(p);
                if (pos == null || address(p).isEmpty()) continue;
                double d = ContentApi.km(lat, lng, pos[0], pos[1]);
                if (d < bestD) {
                    bestD = d;
                    best = p;
                }
            }
        if (best != null) {
            Map<String, Object> res = new LinkedHashMap<>(), geo = new LinkedHashMap<>(), loc = new LinkedHashMap<>();
            double[] pos = ContentApi.position(best);
            loc.put("lat", pos[0]);
            loc.put("lng", pos[1]);
            geo.put("location", loc);
            res.put("formatted_address", address(best));
            res.put("geometry", geo);
            results.add(res);
        }
        out.put("status", best != null ? "OK" : "ZERO_RESULTS");
        return StubServer.json(out);
    }

    private static String address(Map<String, Object> p) {
        if (!s(p, "formatted_address").isEmpty()) return s(p, "formatted_address");
        StringBuilder b = new StringBuilder();
        for (String k : new String[] {"address", "zip", "city"})
            if (!s(p, k).isEmpty()) b.append(b.length() > 0 ? ", " : "").append(s(p, k));
        return b.length() > 0 ? b.toString() : s(p, "name");
    }

    // ---- push registration ----

    StubServer.Resp gcm(String name, Req r) {
        String reg = r.get("regId", r.get("regid"));
        if (reg == null) return StubServer.error(200, 400, "regId is required");
        if (name.equals("register")) {
            devices.put(reg, r.get("userid", ""));
            return StubServer.error(200, 200, "Device registered");
        }
        if (name.equals("unregister"))
            return devices.remove(reg) != null ? StubServer.error(200, 200, "Device unregistered")
                    : StubServer.error(200, 404, "Device not registered");
        return StubServer.error(404, 404, "Unknown push endpoint: " + name);
    }
}
