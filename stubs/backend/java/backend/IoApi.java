package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.s;
import static backend.Backend.session;
import static backend.Backend.strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The newer app API (the BASE_URL_IO hosts and the image host): Basic-auth sign-in and sign-up,
 * profiles, cards, packs, votes, sponsored cards and their pixels, ad opportunities, and the
 * picture service.
 */
final class IoApi {
    private IoApi() {
    }

    static boolean handle(Store s, Backend.Req r) throws IOException {
        String[] g = r.seg;
        switch (r.path) {
            case "/login": login(s, r); return true;
            case "/user":
                if (r.method.equals("GET"))
                    lookup(s, r);
                else
                    register(s, r);
                return true;
            case "/user/search": search(s, r); return true;
            case "/post": posts(s, r); return true;
            case "/distribution": packs(s, r); return true;
            case "/vote": vote(s, r); return true;
            case "/image": image(s, r); return true;
            default:
        }
        if (g[0].equals("user") && g.length == 2)
            profile(s, r);
        else if (g[0].equals("user") && g.length == 4 && g[2].equals("follower"))
            followStatus(s, r);
        else if (g[0].equals("user") && g.length == 3 && g[2].equals("following"))
            followDetails(s, r);
        else if (g[0].equals("distribution") && g.length == 3 && g[2].equals("post"))
            packPosts(s, r);
        else if (g[0].equals("notification") && g.length == 2)
            r.json(record(s, "notificationEvent", m("hash", g[1], "userId", id(session(s, r)), "deviceType", r.str("deviceType"),
                    "eventType", r.str("eventType"), "eventTime", r.str("eventTime"))));
        else if (g[0].equals("ad") && g.length == 4 && g[1].equals("sponsored"))
            sponsored(s, r);
        else if (g[0].equals("ad") && g.length == 3 && g[1].equals("pixel")) {
            record(s, "pixelHit", m("pixelId", g[2], "query", r.query));
            r.send(200, "image/gif", Images.PIXEL_GIF);
        } else if (g[0].equals("ads") && g.length >= 3)
            ads(s, r);
        else
            return false;
        return true;
    }

    private static Map<String, Object> record(Store s, String kind, Map<String, Object> data) {
        s.record(kind, data);
        return data;
    }

    private static String id(Store.User u) {
        return u == null ? null : u.id;
    }

    static boolean media(Store s, Backend.Req r) throws IOException {
        Store.Blob b = s.blobs.get(num(r.seg[r.seg.length - 1], -1));
        if (b == null || b.bytes() == null)
            r.json(404, m("error", "no such media"));
        else
            r.send(200, b.contentType, b.bytes(), "Cache-Control", "max-age=86400");
        return true;
    }

    private static void unauthorized(Backend.Req r) throws IOException {
        r.send(401, "application/json; charset=utf-8", "{\"error\":\"invalid credentials\"}".getBytes(), "WWW-Authenticate", "Basic realm=\"api\"");
    }

    private static void login(Store s, Backend.Req r) throws IOException {
        String[] c = Backend.basic(r);
        Store.User u = c == null ? null : s.byName(c[0]);
        if (!s.checkPassword(u, c == null ? null : c[1])) {
            unauthorized(r);
            return;
        }
        r.json(m("token", s.issueToken(u), "uid", u.id));
    }

    /** The user with this e-mail or username, or an empty body when there is none. */
    private static void lookup(Store s, Backend.Req r) throws IOException {
        boolean byEmail = r.query.containsKey("email");
        String key = (byEmail ? r.query.get("email") : r.query.getOrDefault("username", "")).trim();
        Store.User u = null;
        for (Store.User x : s.users.values())
            if (key.equalsIgnoreCase(byEmail ? x.email : x.username))
                u = x;
        if (u == null)
            r.empty();
        else
            r.json(Views.profile(s, u, null));
    }

    private static void register(Store s, Backend.Req r) {
        String[] c = Backend.basic(r);
        String username = r.str("username") == null ? null : r.str("username").trim();
        String problem = c == null || !AppApi.validEmail(c[0].trim()) ? "Not a valid e-mail address"
                : s.byName(c[0].trim()) != null ? "E-mail address already in use"
                : c[1].length() < 6 ? "Password must be at least 6 characters" : AppApi.usernameProblem(s, null, username);
        if (problem != null) {
            r.json(problem.contains("already") ? 409 : 400, m("error", problem));
            return;
        }
        Store.User u = s.newUser(username);
        u.email = c[0].trim();
        s.setPassword(u, c[1]);
        u.timezone = r.str("timezone");
        u.country = r.str("country");
        u.ip = r.str("ipAddress");
        u.adId = r.str("googleAdvertiserId");
        Map<String, Object> out = Views.profile(s, u, u);
        out.put("token", s.issueToken(u));
        r.json(out);
    }

    private static void profile(Store s, Backend.Req r) {
        Store.User u = s.byRef(r.seg[1]);
        if (u == null)
            r.json(404, m("error", "no such user"));
        else
            r.json(Views.profile(s, u, session(s, r)));
    }

    /** Whether actor follows target: the follow key and target, or an empty body. */
    private static void followStatus(Store s, Backend.Req r) throws IOException {
        Store.User target = s.byRef(r.seg[1]), actor = s.byRef(r.seg[3]);
        Store.Follow f = target == null || actor == null ? null : s.follow(actor.id, target.id);
        if (f == null)
            r.empty();
        else
            r.json(m("key", String.valueOf(f.key), "userId", target.id, "followerId", actor.id));
    }

    /** GET /user/{id}/following?ids=1,2: the follow id for each of those users, 0 if not followed. */
    private static void followDetails(Store s, Backend.Req r) {
        Store.User u = s.byRef(r.seg[1]);
        List<Object> rows = new ArrayList<>();
        String ids = r.query.getOrDefault("ids", r.query.getOrDefault("users", ""));
        for (String id : strings(new JsonPrimitive(ids))) {
            Store.User target = s.byRef(id);
            Store.Follow f = u == null || target == null ? null : s.follow(u.id, target.id);
            rows.add(m("followingUserId", num(id, 0), "followId", f == null ? 0 : f.key));
        }
        r.json(rows);
    }

    private static String plural(int n, String word) {
        return n + " " + word + (n == 1 ? "" : "s");
    }

    private static int votesFor(Store s, Store.User u) {
        int n = 0;
        for (Store.Post p : s.posts.values())
            if (p.ownerId.equals(u.id) && p.isPublic && !p.deleted)
                n += Views.totalVotes(s, p);
        return n;
    }

    /** LEADERBOARD by votes received, FRIENDS_YOU_MAY_KNOW by shared follows, ADV by name. */
    private static void search(Store s, Backend.Req r) {
        Store.User viewer = session(s, r);
        String type = r.query.getOrDefault("type", "ADV").toUpperCase(Locale.ROOT);
        String q = r.query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        List<Store.User> found = new ArrayList<>();
        Map<Store.User, String> describe = new java.util.HashMap<>();
        for (Store.User u : s.users.values()) {
            if (u.username == null || u.username.isEmpty() || (viewer != null && s.blocked(u.id, viewer.id)))
                continue;
            if (type.equals("LEADERBOARD")) {
                found.add(u);
                describe.put(u, plural(votesFor(s, u), "vote"));
            } else if (type.equals("FRIENDS_YOU_MAY_KNOW")) {
                if (viewer != null && (u.id.equals(viewer.id) || s.follow(viewer.id, u.id) != null))
                    continue;
                List<String> via = new ArrayList<>();
                if (viewer != null)
                    for (String f : s.following(viewer.id))
                        if (s.follow(f, u.id) != null)
                            via.add(s.users.get(f).username);
                found.add(u);
                describe.put(u, via.isEmpty() ? plural(s.followers(u.id).size(), "follower") : "Followed by " + String.join(", ", via));
            } else if ((u.username + " " + u.fullname).toLowerCase(Locale.ROOT).contains(q)) {
                found.add(u);
                describe.put(u, u.fullname);
            }
        }
        if (type.equals("LEADERBOARD"))
            found.sort(Comparator.comparingInt((Store.User u) -> -votesFor(s, u)));
        else if (type.equals("FRIENDS_YOU_MAY_KNOW"))
            found.sort(Comparator.comparingInt((Store.User u) -> describe.get(u).startsWith("Followed by") ? 0 : 1)
                    .thenComparingInt(u -> -s.followers(u.id).size()));
        int offset = (int) num(r.query.get("offset"), 0), limit = (int) num(r.query.get("limit"), 20);
        List<Object> results = new ArrayList<>();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            Map<String, Object> p = Views.profile(s, found.get(i), viewer);
            p.put("description", describe.get(found.get(i)));
            results.add(p);
        }
        r.json(m("total", found.size(), "results", results));
    }

    private static void page(Store s, Backend.Req r, List<Store.Post> posts) {
        int offset = (int) num(r.query.get("offset"), 0), limit = (int) num(r.query.get("limit"), posts.size());
        List<Object> results = new ArrayList<>();
        for (int i = offset; i < Math.min(posts.size(), offset + limit); i++)
            results.add(Views.postCard(s, posts.get(i)));
        r.json(m("total", posts.size(), "results", results));
    }

    /** By ids (id=1,2), by owner (user=) or by the users someone follows (user_friends=), newest first. */
    private static void posts(Store s, Backend.Req r) {
        Store.User viewer = session(s, r);
        List<Store.Post> out = new ArrayList<>();
        if (r.query.containsKey("id")) {
            for (String id : strings(new JsonPrimitive(r.query.get("id")))) {
                Store.Post p = s.posts.get(num(id, -1));
                if (p != null && !p.deleted)
                    out.add(p);
            }
            page(s, r, out);
            return;
        }
        Set<String> owners = new LinkedHashSet<>();
        if (r.query.containsKey("user") && s.byRef(r.query.get("user")) != null)
            owners.add(s.byRef(r.query.get("user")).id);
        if (r.query.containsKey("user_friends") && s.byRef(r.query.get("user_friends")) != null)
            owners.addAll(s.following(s.byRef(r.query.get("user_friends")).id));
        for (Store.Post p : s.posts.values())
            if (owners.contains(p.ownerId) && !p.deleted && (p.isPublic || (viewer != null && viewer.id.equals(p.ownerId))))
                out.add(p);
        out.sort(Comparator.comparingLong((Store.Post p) -> -p.createdAt).thenComparingLong(p -> -p.id));
        page(s, r, out);
    }

    private static void packs(Store s, Backend.Req r) {
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Store.Pack p : s.packs)
            if (p.endDate > now)
                out.add(Views.pack(p));
        r.json(out);
    }

    private static void packPosts(Store s, Backend.Req r) {
        Store.Pack pack = null;
        for (Store.Pack p : s.packs)
            if (p.id == num(r.seg[1], -1))
                pack = p;
        if (pack == null) {
            r.json(404, m("error", "no such distribution"));
            return;
        }
        List<Store.Post> out = new ArrayList<>();
        for (long id : pack.postIds)
            if (s.posts.containsKey(id) && !s.posts.get(id).deleted)
                out.add(s.posts.get(id));
        page(s, r, out);
    }

    /** POST: the signed-in user's votes; GET: reactions with counts, or only those one user voted. */
    private static void vote(Store s, Backend.Req r) throws IOException {
        if (r.method.equals("POST")) {
            Store.User u = session(s, r);
            if (u == null) {
                unauthorized(r);
                return;
            }
            List<Object> out = new ArrayList<>();
            for (JsonElement e : r.arr()) {
                JsonObject v = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                Store.Reaction x = s.reaction(num(s(v, "mediaReaction"), -1));
                if (x == null)
                    continue;
                s.vote(u, x, num(s(v, "distribution"), 0), num(s(v, "topic"), 0), "feed");
                out.add(Views.reaction(s, x));
            }
            r.json(out);
            return;
        }
        Set<Long> postIds = new LinkedHashSet<>();
        for (String d : strings(new JsonPrimitive(r.query.getOrDefault("distributions", ""))))
            for (Store.Pack p : s.packs)
                if (p.id == num(d, -1))
                    postIds.addAll(p.postIds);
        for (String p : strings(new JsonPrimitive(r.query.getOrDefault("posts", ""))))
            postIds.add(num(p, -1));
        Store.User voter = r.query.containsKey("user") ? s.byRef(r.query.get("user")) : null;
        List<Object> out = new ArrayList<>();
        if (r.query.containsKey("user")) {
            for (Store.Vote v : s.votes)
                if (voter != null && v.userId.equals(voter.id) && (postIds.isEmpty() || postIds.contains(v.postId)) && s.reaction(v.reactionId) != null)
                    out.add(Views.reaction(s, s.reaction(v.reactionId)));
        } else {
            for (long id : postIds)
                if (s.posts.containsKey(id))
                    for (Store.Reaction x : s.posts.get(id).reactions)
                        out.add(Views.reaction(s, x));
        }
        r.json(out);
    }

    private static void sponsored(Store s, Backend.Req r) throws IOException {
        String action = r.seg[3];
        if (action.equals("request")) {
            List<Object> out = new ArrayList<>();
            long count = num(r.query.get("count"), 1);
            for (Store.Sponsored sp : s.sponsored)
                if (out.size() < count && (sp.topic.equals("*") || sp.topic.equals(r.seg[2])))
                    out.add(m("id", sp.id, "postId", sp.postId, "ctaText", sp.ctaText, "pixels", sp.pixels));
            record(s, "sponsoredRequest", m("topic", r.seg[2], "gaid", r.query.get("gaid"), "count", count, "served", out.size()));
            r.json(out);
            return;
        }
        Store.Sponsored sp = null;
        for (Store.Sponsored x : s.sponsored)
            if (x.id == num(r.seg[2], -1))
                sp = x;
        if (sp == null || !(action.equals("impression") || action.equals("click"))) {
            r.json(404, m("error", "no such sponsored card"));
            return;
        }
        Map<String, Object> rec = record(s, action.equals("click") ? "adClick" : "adImpression",
                m("sponsoredId", sp.id, "postId", sp.postId, "gaid", r.query.get("gaid")));
        if (action.equals("click"))
            r.send(302, null, null, "Location", sp.destination);
        else
            r.json(rec);
    }

    private static void ads(Store s, Backend.Req r) {
        String topic = r.seg[2];
        switch (r.seg[1]) {
            case "opportunity":
                r.json(record(s, "adOpportunity", m("opportunityId", UUID.randomUUID().toString(), "topic", topic)));
                break;
            case "configuration":
                r.json(Backend.GSON.fromJson(s.config.getOrDefault("adConfiguration", "[]"), List.class));
                break;
            case "log":
                r.json(record(s, "adLog", m("topic", topic, "opportunityId", r.seg.length > 3 ? r.seg[3] : null,
                        "logs", Backend.GSON.fromJson(r.arr(), List.class))));
                break;
            default:
                r.json(404, m("error", "not found", "path", r.path));
        }
    }

    /** The picture at media=, scaled to fit width x height when both are given. */
    private static void image(Store s, Backend.Req r) throws IOException {
        Store.Blob b = s.blobFor(r.query.get("media"));
        byte[] data = b == null ? null : b.bytes();
        if (data == null) {
            r.json(404, m("error", "no such media"));
            return;
        }
        int w = (int) num(r.query.get("width"), 0), h = (int) num(r.query.get("height"), 0);
        String format = "image/png".equals(b.contentType) ? "png" : "jpg";
        byte[] scaled = w > 0 && h > 0 && b.contentType.startsWith("image/") ? Images.scale(data, w, h, format) : null;
        if (scaled == null)
            r.send(200, b.contentType, data);
        else
            r.send(200, format.equals("png") ? "image/png" : "image/jpeg", scaled);
    }
}
