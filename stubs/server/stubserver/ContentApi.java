/*
 * Stand-in for the app's servers (see StubServer): the content API of server.md §2.
 * Action getX reads X.json (an array of row objects; no file = no rows): getnews -> news.json, getevents ->
 * events.json, getproductsext -> productsext.json ... A row with "deleted":"1" is left out and listed in
 * "deleted". getsettings answers settings.json (an object) as it is.
 *
 * Without uniqid: the list envelope {"data":[10 rows],"next":"<same request, page=N+1>"|"EOF","deleted":[...]},
 * filtered by category_id / childrens_of (tree of categories.json) / category (name or id) / location_id /
 * gid / component + parent_id / week_day / status / section, events by request_type and date (the server's
 * own tab_settings, events_settings.json), with distance from lat,lng (nearest first), limit, page.
 * With uniqid (vcode for vouchers): the row as a flat object (1b); getgalleries: the gallery's "images" array.
 * Detail-only keys (gallerypreview, forms, products, videogallery, activities, trainers, images) are left out of lists.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ContentApi {
    static final int PAGE = 10;
    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("getnews", "getevents", "getlocations", "getpoi",
            "getproducts", "getproductsext", "getservices", "getstaff", "getcourses", "getplanner", "getinfopoint",
            "getuservouchers", "getgalleries", "getvideogalleries", "getvideos", "getcategories"));
    static final Set<String> DETAIL_ONLY = new HashSet<>(Arrays.asList("gallerypreview", "forms", "products",
            "videogallery", "activities", "trainers", "images", "booked_users"));
    /** Details parsed by parseJSONWithMultiProducts when app_version=2 (server.md §1b): they get "products". */
    static final Set<String> MULTI_PRODUCTS = new HashSet<>(Arrays.asList("getnews", "getevents", "getpoi",
            "getservices", "getstaff", "getlocations", "getvideos", "getproductsext"));
    static final List<String> EVENT_TYPES = Arrays.asList("today_events", "current_events", "future_events",
            "past_events", "occurrent_events");

    private final StubServer srv;
    private final AuthApi auth;

    /** Booking changes made through bookingprovider, by planning uniqueid. */
    private static final class Booking {
        final List<String> booked = new ArrayList<>(), queue = new ArrayList<>(), checkedIn = new ArrayList<>();
    }

    private final Map<String, Booking> bookings = new HashMap<>();

    ContentApi(StubServer srv, AuthApi auth) {
        this.srv = srv;
        this.auth = auth;
    }

    void reset() {
        bookings.clear();
    }

    private static String s(Map<String, Object> m, String k) {
        return Json.text(m.get(k));
    }

    private static int num(Object v, int def) {
        try {
            return (int) Double.parseDouble(Json.text(v).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    StubServer.Resp handle(String action, Req r) {
        switch (action) {
            case "getsettings": {
                Object o = srv.load("settings");
                return StubServer.json(o instanceof Map ? o : new LinkedHashMap<>());
            }
            case "getbiography": return biography(r);
            case "bookingprovider": return bookingProvider(r);
            case "authin4u": {
                String t = r.get("in4u_token", r.get("token"));
                if (auth.emailForToken(t) == null) return StubServer.error(200, 404, "Session expired, please log in again");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("code", 200);
                m.put("token", t);
                return StubServer.json(m);
            }
            case "getusersbyinstance": return usersByInstance(r);
            default:
                if (ACTIONS.contains(action) || (action.startsWith("get") && srv.load(action.substring(3)) != null))
                    return content(action, r);
                return StubServer.error(404, 404, "Unknown action: " + action);
        }
    }

    // ---- lists and details ----

    private StubServer.Resp content(String action, Req r) {
        String table = action.substring(3);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Object> deleted = new ArrayList<>();
        for (Map<String, Object> row : srv.rows(table)) {
            if (s(row, "deleted").equals("1")) deleted.add(s(row, "uniqueid"));
            else rows.add(row);
        }
        String key = action.equals("getuservouchers") && r.get("vcode") != null ? "vcode" : "uniqid";
        if (r.get(key) != null) return detail(action, rows, key.equals("vcode") ? "vcode" : "uniqueid", r.get(key), r);

        boolean ordered = filter(action, rows, r);
        double[] here = here(r);
        for (Map<String, Object> row : rows) distance(row, here);
        if (here != null && !ordered)
            rows.sort(Comparator.comparingDouble(row -> row.containsKey("distance")
                    ? Double.parseDouble(s(row, "distance")) : Double.MAX_VALUE));
        int limit = num(r.get("limit"), -1);
        if (limit >= 0 && rows.size() > limit) rows = new ArrayList<>(rows.subList(0, limit));

        int page = Math.max(1, num(r.get("page"), 1));
        int from = Math.min(rows.size(), (page - 1) * PAGE), to = Math.min(rows.size(), from + PAGE);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(from, to)) data.add(listRow(action, row, r));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", data);
        out.put("next", to < rows.size() ? r.pageUrl(page + 1) : "EOF");
        out.put("deleted", deleted);
        if (action.equals("getevents") && srv.load("events_settings") != null) out.put("settings", srv.load("events_settings"));
        if (action.equals("getplanner") && srv.load("planner_rules") != null) out.put("rules", srv.load("planner_rules"));
        if (srv.load("adv_settings") != null) out.put("adv_settings", srv.load("adv_settings"));
        return StubServer.json(out);
    }

    private Map<String, Object> listRow(String action, Map<String, Object> row, Req r) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        m.keySet().removeAll(DETAIL_ONLY);
        if (action.equals("getplanner")) m.put("booking_options", bookingOptions(row, r, false));
        if (action.equals("getcategories") && !m.containsKey("childrens")) {
            int n = 0;
            for (Map<String, Object> c : srv.rows("categories"))
                if (s(c, "parent_id").equals(s(row, "uniqueid")) && !s(c, "deleted").equals("1")) n++;
            m.put("childrens", String.valueOf(n));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private StubServer.Resp detail(String action, List<Map<String, Object>> rows, String key, String id, Req r) {
        Map<String, Object> row = null;
        for (Map<String, Object> x : rows) if (s(x, key).equals(id)) row = x;
        if (action.equals("getgalleries")) {
            Object images = row == null ? null : row.get("images");
            return StubServer.json(images instanceof List ? images : new ArrayList<>());
        }
        if (row == null) return StubServer.json(new LinkedHashMap<>());
        Map<String, Object> m = new LinkedHashMap<>(row);
        distance(m, here(r));
        if (action.equals("getplanner")) m.put("booking_options", bookingOptions(row, r, true));
        String cur = r.get("currency");
        if (cur != null) currency(m, cur);
        if ("2".equals(r.get("app_version")) && MULTI_PRODUCTS.contains(action)) {
            List<Object> products = new ArrayList<>();
            Object p = row.get("products");
            if (p instanceof List)
                for (Object e : (List<Object>) p) {
                    Map<String, Object> prod = e instanceof Map ? new LinkedHashMap<>((Map<String, Object>) e) : product(Json.text(e));
                    if (prod == null) continue;
                    prod.keySet().removeAll(DETAIL_ONLY);
                    if (cur != null) currency(prod, cur);
                    products.add(prod);
                }
            Map<String, Object> wrap = new LinkedHashMap<>();
            wrap.put("data", products);
            m.put("products", wrap);
        } else {
            m.remove("products");
        }
        return StubServer.json(m);
    }

    private Map<String, Object> product(String id) {
        for (String t : new String[] {"productsext", "products"})
            for (Map<String, Object> p : srv.rows(t))
                if (s(p, "uniqueid").equals(id)) return new LinkedHashMap<>(p);
        return null;
    }

    /** Makes "prices" hold the requested currency, from the plain "price" when it lacks it. */
    @SuppressWarnings("unchecked")
    private static void currency(Map<String, Object> m, String cur) {
        if (s(m, "price").isEmpty()) return;
        Object p = m.get("prices");
        Map<String, Object> prices = p instanceof Map ? new LinkedHashMap<>((Map<String, Object>) p) : new LinkedHashMap<>();
        if (!prices.containsKey(cur)) prices.put(cur, s(m, "price"));
        m.put("prices", prices);
    }

    // ---- filters ----

    /** Applies the request's filters in place; true when the rows got an order of their own (events). */
    private boolean filter(String action, List<Map<String, Object>> rows, Req r) {
        String v;
        if ((v = r.get("category_id")) != null) {
            String id = v;
            rows.removeIf(x -> !s(x, "category_uniqid").equals(id));
        }
        if ((v = r.get("childrens_of")) != null && !v.equals("0")) {
            Set<String> ids = subtree(v);
            rows.removeIf(x -> !ids.contains(s(x, "category_uniqid")));
        }
        if ((v = r.get("category")) != null) {
            String c = v;
            rows.removeIf(x -> !s(x, "category").equalsIgnoreCase(c) && !s(x, "category_uniqid").equals(c));
        }
        if ((v = r.get("location_id")) != null) {
            String l = v;
            rows.removeIf(x -> !s(x, "location_id").equals(l));
        }
        if ((v = r.get("gid")) != null && !v.equalsIgnoreCase("all")) {
            String g = v;
            rows.removeIf(x -> !s(x, "gid").equals(g));
        }
        if ((v = r.get("component")) != null) {
            String c = v;
            rows.removeIf(x -> !s(x, "component").equalsIgnoreCase(c));
        }
        if ((v = r.get("parent_id")) != null) {
            String p = v;
            rows.removeIf(x -> !(s(x, "parent_id").isEmpty() ? "0" : s(x, "parent_id")).equals(p));
        }
        if ((v = r.get("week_day")) != null) {
            String d = v;
            rows.removeIf(x -> !s(x, "weekday").equals(d));
        }
        if (action.equals("getuservouchers")) {
            String me = auth.emailForToken(r.get("token"));
            rows.removeIf(x -> !s(x, "user").equals(me));
        }
        if (action.equals("getuservouchers") && (v = r.get("status")) != null) {
            String st = v;
            rows.removeIf(x -> !(s(x, "status").isEmpty() ? "0" : s(x, "status")).equals(st));
        }
        if (action.equals("getinfopoint")) {
            String sec = r.get("section", "");
            boolean member = auth.login(r.get("usr"), r.get("pwd")) != null;
            rows.removeIf(x -> !s(x, "parent_section").equals(sec) || (s(x, "members_only").equals("1") && !member));
        }
        if (action.equals("getevents")) return events(rows, r);
        return false;
    }

    /** The category and all its descendants in categories.json. */
    private Set<String> subtree(String root) {
        List<Map<String, Object>> cats = srv.rows("categories");
        Set<String> ids = new LinkedHashSet<>();
        ids.add(root);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Map<String, Object> c : cats)
                if (ids.contains(s(c, "parent_id")) && ids.add(s(c, "uniqueid"))) grew = true;
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> tab(String requestType) {
        Object o = srv.load("events_settings");
        Object tabs = o instanceof Map ? ((Map<String, Object>) o).get("tab_settings") : null;
        if (tabs instanceof List)
            for (Object t : (List<Object>) tabs)
                if (t instanceof Map && s((Map<String, Object>) t, "request_type").equalsIgnoreCase(requestType))
                    return (Map<String, Object>) t;
        return new HashMap<>();
    }

    /** The end of a tab's window: today plus (or minus) date_range days (hours rounded up to days). */
    private static String window(LocalDate today, Map<String, Object> tab) {
        int range = num(tab.get("date_range"), 0);
        if (s(tab, "date_range_type").equalsIgnoreCase("hours")) range = (range + 23) / 24;
        return (s(tab, "date_range_verb").equalsIgnoreCase("subtract") ? today.minusDays(range) : today.plusDays(range)).toString();
    }

    /** request_type windows as SQLiteHelper.getStepWiseEvents: yyyy-MM-dd texts compared as text. */
    private boolean events(List<Map<String, Object>> rows, Req r) {
        String type = r.get("request_type", "").toLowerCase(Locale.ROOT);
        if (!EVENT_TYPES.contains(type)) return false;
        LocalDate day;
        try {
            day = LocalDate.parse(r.get("date", ""));
        } catch (RuntimeException e) {
            day = LocalDate.now();
        }
        String today = day.toString();
        Map<String, Object> tab = tab(type);
        String end = window(day, tab);
        String future = today;
        if (type.equals("future_events") && s(tab, "hide_current").equals("1")) {
            String cur = window(day, tab("current_events"));
            if (cur.compareTo(future) > 0) future = cur;
        }
        String after = future;
        rows.removeIf(x -> {
            String d = s(x, "date"), stop = s(x, "date_stop");
            switch (type) {
                case "today_events": return !d.equals(today);
                case "current_events":
                    return !((d.compareTo(today) >= 0 && d.compareTo(end) <= 0)
                            || (stop.compareTo(today) >= 0 && stop.compareTo(end) <= 0 && d.compareTo(today) >= 0));
                case "future_events": return d.compareTo(after) <= 0;
                case "past_events": return !(d.compareTo(today) < 0 && (stop.isEmpty() || stop.compareTo(today) < 0));
                default: return !(d.compareTo(today) <= 0 && stop.compareTo(today) >= 0);
            }
        });
        Comparator<Map<String, Object>> by = type.equals("today_events") ? Comparator.comparing(x -> s(x, "hour"))
                : type.equals("occurrent_events") ? Comparator.comparing((Map<String, Object> x) -> s(x, "date_stop")).thenComparing(x -> s(x, "hour"))
                : Comparator.comparing((Map<String, Object> x) -> s(x, "date")).thenComparing(x -> s(x, "hour"));
        rows.sort(s(tab, "order_dir").trim().equalsIgnoreCase("DESC") ? by.reversed() : by);
        return true;
    }

    // ---- distance ----

    /** The request's position, or null for none (lat/lng missing or 0.0). */
    static double[] here(Req r) {
        try {
            double lat = Double.parseDouble(r.get("lat", "0")), lng = Double.parseDouble(r.get("lng", "0"));
            return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double[] position(Map<String, Object> row) {
        try {
            double lat = Double.parseDouble(s(row, "lat")), lng = Double.parseDouble(s(row, "lng"));
            return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void distance(Map<String, Object> row, double[] here) {
        row.remove("distance");
        double[] pos = position(row);
        if (here != null && pos != null)
            row.put("distance", String.format(Locale.ROOT, "%.2f", km(here[0], here[1], pos[0], pos[1])));
    }

    // ---- biography (old API) ----

    private StubServer.Resp biography(Req r) {
        long since;
        try {
            since = Long.parseLong(r.get("lastupdate", "0"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        List<Object> insert = new ArrayList<>(), update = new ArrayList<>(), delete = new ArrayList<>();
        for (Map<String, Object> row : srv.rows("biography")) {
            if (num(row.get("lastupdate"), 0) <= since) continue;
            if (s(row, "deleted").equals("1")) delete.add(s(row, "uniqueid"));
            else (since == 0 ? insert : update).add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("insert", insert);
        out.put("update", update);
        out.put("delete", delete);
        return StubServer.json(out);
    }

    // ---- booking ----

    private Map<String, Object> planning(String id) {
        if (id == null) return null;
        for (Map<String, Object> p : srv.rows("planner"))
            if (s(p, "uniqueid").equals(id) && !s(p, "deleted").equals("1")) return p;
        return null;
    }

    /** The row's booking_options with this server's bookings applied, as seen by the requesting user. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> bookingOptions(Map<String, Object> row, Req r, boolean detail) {
        Object o = row.get("booking_options");
        Map<String, Object> bo = o instanceof Map ? new LinkedHashMap<>((Map<String, Object>) o) : new LinkedHashMap<>();
        String id = s(row, "uniqueid");
        Booking b = bookings.computeIfAbsent(id, k -> new Booking());
        bo.put("booking_id", s(bo, "booking_id").isEmpty() ? id : s(bo, "booking_id"));
        bo.put("available", String.valueOf(Math.max(0, num(bo.get("available"), 0) - b.booked.size())));
        bo.put("booked", String.valueOf(num(bo.get("booked"), 0) + b.booked.size()));
        bo.put("queue", String.valueOf(num(bo.get("queue"), 0) + b.queue.size()));
        if (!bo.containsKey("closed")) bo.put("closed", "0");
        String me = auth.emailFor(r);
        bo.put("user_status", me == null ? "" : b.booked.contains(me) ? "booked" : b.queue.contains(me) ? "enqueued" : "available");
        bo.put("checked_in", me != null && b.checkedIn.contains(me) ? "1" : "0");
        if (!bo.containsKey("user_can_checkin")) bo.put("user_can_checkin", me != null && b.booked.contains(me) ? "1" : "0");
        if (detail) {
            bo.put("queue_position", String.valueOf(me == null ? 0 : b.queue.indexOf(me) + 1));
            if (!bo.containsKey("show_booking_list")) bo.put("show_booking_list", "1");
        }
        return bo;
    }

    private StubServer.Resp bookingResult(String code, String message, Map<String, Object> row, Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (code != null) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("code", code);
            err.put("message", message);
            out.put("error", err);
            out.put("data", null);
            out.put("code", code);
            out.put("message", message);
            return StubServer.json(out);
        }
        Map<String, Object> bo = bookingOptions(row, r, false);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reservation_count", bo.get("booked"));
        data.put("queue_count", bo.get("queue"));
        data.put("available_units", bo.get("available"));
        data.put("is_bookable", s(row, "is_bookable").isEmpty() ? "1" : s(row, "is_bookable"));
        data.put("published", "1");
        data.put("message", "");
        out.put("error", null);
        out.put("data", data);
        out.put("code", 200);
        out.put("message", "");
        return StubServer.json(out);
    }

    private StubServer.Resp bookingProvider(Req r) {
        String me = auth.emailFor(r);
        if (me == null) return bookingResult("100", "Invalid token, please log in again", null, r);
        Map<String, Object> row = planning(r.get("booking_id"));
        if (row == null) return bookingResult("110", "This activity does not exist", null, r);
        Booking b = bookings.computeIfAbsent(s(row, "uniqueid"), k -> new Booking());
        Map<String, Object> bo = bookingOptions(row, r, false);
        boolean open = !s(row, "is_bookable").equals("0") && !s(bo, "closed").equals("1");
        String task = r.get("task", "");
        switch (task) {
            case "bookitem":
                if (b.booked.contains(me) || b.queue.contains(me)) return bookingResult("107", "You have already booked this activity", row, r);
                if (!open) return bookingResult("110", "This activity can not be booked", row, r);
                if (num(bo.get("available"), 0) <= 0) return bookingResult("110", "This activity is fully booked", row, r);
                b.booked.add(me);
                break;
            case "enqueueitem":
                if (b.booked.contains(me) || b.queue.contains(me)) return bookingResult("107", "You have already booked this activity", row, r);
                if (!open) return bookingResult("110", "This activity can not be booked", row, r);
                b.queue.add(me);
                break;
            case "canceluserfromqueue":
                if (!b.queue.remove(me)) return bookingResult("110", "You are not in the queue", row, r);
                break;
            case "canceluserreservation":
                if (!b.booked.remove(me)) return bookingResult("110", "You have no reservation", row, r);
                b.checkedIn.remove(me);
                if (!b.queue.isEmpty()) b.booked.add(b.queue.remove(0));
                break;
            case "checkin":
                if (!b.booked.contains(me)) return bookingResult("110", "You have no reservation", row, r);
                if (b.checkedIn.contains(me)) return bookingResult("107", "You are already checked in", row, r);
                b.checkedIn.add(me);
                break;
            default:
                return bookingResult("110", "Unknown task: " + task, row, r);
        }
        return bookingResult(null, "", row, r);
    }

    /** Users booked into a planning: usersbyinstance.json rows of that instance_id, then those booked here. */
    private StubServer.Resp usersByInstance(Req r) {
        String id = r.get("instance_id", "");
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> u : srv.rows("usersbyinstance")) if (s(u, "instance_id").equals(id)) data.add(u);
        Booking b = bookings.get(id);
        if (b != null)
            for (String email : b.booked) {
                Map<String, Object> u = auth.user(email);
                if (u == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", s(u, "name"));
                m.put("surname", s(u, "surname"));
                String g = s(u, "gender").toLowerCase(Locale.ROOT);
                m.put("sex", g.startsWith("f") ? "f" : "m");
                m.put("image", s(u, "image"));
                m.put("fb_user_id", s(u, "fb_user_id"));
                data.add(m);
            }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", data);
        return StubServer.json(out);
    }
}
