package backend;

import static backend.Backend.GSON;
import static backend.Backend.iso;
import static backend.Backend.m;
import static backend.Backend.s;
import static backend.Backend.strings;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The platform services around the app API: moderation (flag types, flags, block lists), event
 * logging, the analytics, security, identity and payments services of the SDKs, the sign-in
 * services' servers (Facebook's Graph, Twitter's OAuth) and the Branch link library's API.
 */
final class PlatformApi {
    private PlatformApi() {
    }

    static Map<String, Object> body(Backend.Req r) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = GSON.fromJson(r.parsed(), LinkedHashMap.class);
        return map == null ? new LinkedHashMap<>() : map;
    }

    static boolean moderation(Store s, Backend.Req r) throws IOException {
        String[] g = r.seg;
        if (r.path.equals("/flag-type") || r.path.equals("/flag-types")) {
            List<Object> types = new ArrayList<>();
            s.flagTypes.forEach((id, description) -> types.add(m("id", id, "description", description)));
            r.json(types);
        } else if (r.path.equals("/flag") && r.method.equals("POST")) {
            JsonObject flag = r.obj().has("flag") && r.obj().get("flag").isJsonObject() ? r.obj().getAsJsonObject("flag") : r.obj();
            Integer type = (int) Backend.num(s(flag, "flag_type"), -1);
            if (s(flag, "target_uri") == null || !s.flagTypes.containsKey(type)) {
                r.json(400, m("error", "target_uri and a known flag_type are required"));
                return true;
            }
            Map<String, Object> rec = m("id", s.next("flag", 1), "target_uri", s(flag, "target_uri"), "flag_type", type,
                    "app_id", s(flag, "app_id"), "actor", r.str("actor"));
            s.record("flag", rec);
            r.json(rec);
        } else if (g[0].equals("blacklists") && g.length == 3 && g[1].equals("user")) {
            String me = null;
            for (Store.Block b : s.blocks)
                for (String id : new String[]{b.actor, b.target})
                    if (Store.md5(id).equals(g[2]))
                        me = id;
            List<String> mine = new ArrayList<>(), theirs = new ArrayList<>();
            for (Store.Block b : s.blocks) {
                if (b.actor.equals(me))
                    mine.add(b.target);
                if (b.target.equals(me))
                    theirs.add(b.actor);
            }
            r.json(m("blacklisted_users", mine, "users_blacklisted_me", theirs));
        } else if (r.path.equals("/blacklists")) {
            String actor = r.str("actor_id");
            if (actor == null) {
                r.json(400, m("error", "actor_id is required"));
                return true;
            }
            List<String> targets = strings(r.obj().get("target_ids"));
            if (r.str("target_id") != null)
                targets.add(r.str("target_id"));
            for (String t : targets) {
                s.blocks.removeIf(b -> b.actor.equals(actor) && b.target.equals(t));
                if (!r.method.equals("DELETE")) {
                    Store.Block b = new Store.Block();
                    b.actor = actor;
                    b.target = t;
                    s.blocks.add(b);
                }
            }
            List<String> mine = new ArrayList<>();
            for (Store.Block b : s.blocks)
                if (b.actor.equals(actor))
                    mine.add(b.target);
            r.json(m("actor_id", actor, "blacklisted_users", mine));
        } else
            return false;
        return true;
    }

    /** POST /track and POST /timer/{app}/{event}: stored as they came. */
    static boolean events(Store s, Backend.Req r) {
        Map<String, Object> rec = body(r);
        if (r.path.equals("/track"))
            s.record("track", rec);
        else if (r.seg[0].equals("timer") && r.seg.length >= 2) {
            rec.put("event", r.seg[r.seg.length - 1]);
            s.record("timer", rec);
        } else
            return false;
        r.json(rec);
        return true;
    }

    /** POST /devices, /installs, /sessions, /sessions/end: stored under analytics/{path}. */
    static boolean analytics(Store s, Backend.Req r) throws IOException {
        if (!r.method.equals("POST") || !r.path.matches("/(devices|installs|sessions|sessions/end)"))
            return false;
        Map<String, Object> rec = body(r);
        rec.put("server_timestamp", System.currentTimeMillis() / 1000);
        s.record("analytics" + r.path, rec);
        r.send(204, null, null);
        return true;
    }

    /** OAuth implicit grant: Basic credentials, answered by a redirect with the token in the fragment. */
    static boolean security(Store s, Backend.Req r) throws IOException {
        if (!r.path.equals("/oauth/authorize"))
            return false;
        String[] c = Backend.basic(r);
        Store.User u = c == null ? null : s.byName(c[0]);
        String redirect = r.query.get("redirect_uri");
        if (!s.checkPassword(u, c == null ? null : c[1]) || redirect == null || !"token".equals(r.query.get("response_type"))) {
            r.json(401, m("error", "access_denied"));
            return true;
        }
        String token = s.issueToken(u);
        s.record("oauth", m("userId", u.id, "clientId", r.query.get("client_id")));
        r.send(302, null, null, "Location", redirect + "#access_token=" + URLEncoder.encode(token, StandardCharsets.UTF_8.name())
                + "&token_type=bearer&client_id=" + URLEncoder.encode(String.valueOf(r.query.get("client_id")), StandardCharsets.UTF_8.name()));
        return true;
    }

    /** POST /identify: one identity per device id header, created on first sight. */
    static boolean identity(Store s, Backend.Req r) {
        if (!r.path.equals("/identify"))
            return false;
        String device = r.header("Platform-Device-Id");
        for (String h : new String[]{"Android-Id", "Installation-Id", "Scimo-Local-Id"})
            if (device == null || device.isEmpty())
                device = r.header(h);
        String app = r.header("Scimo-App-ID") == null ? "app" : r.header("Scimo-App-ID").toLowerCase(Locale.ROOT);
        Map<String, Object> found = null;
        for (Map<String, Object> i : s.records.getOrDefault("identity", new ArrayList<>()))
            if (device != null && device.equals(i.get("deviceId")))
                found = i;
        if (found == null) {
            long n = s.next("identity", 1);
            found = m("id", String.valueOf(n), "deviceId", device, "scimoGlobalId", app + "::identity::" + n, "createdAt",
                    iso(System.currentTimeMillis()), "advertiserId", r.header("Google-Advertiser-Id"), "country", r.header("Country"));
            s.record("identity", found);
        }
        s.record("identify", m("identityId", found.get("id"), "deviceId", device, "appVersion", r.header("App-Version")));
        r.json(m("id", found.get("id"), "scimoGlobalId", found.get("scimoGlobalId"), "createdAt", found.get("createdAt"),
                "configs", m(app + "-client", m("myProfileShareScreenText", s.config.get("myProfileShareScreenText")))));
        return true;
    }

    /** The Facebook SDK's Graph lookup of the signed-in account: GET /v{version}/me for a token a test registered. */
    static boolean graph(Store s, Backend.Req r) {
        if (!r.method.equals("GET") || r.seg.length != 2 || !r.seg[0].startsWith("v") || !r.seg[1].equals("me"))
            return false;
        Map<String, Object> account = s.facebookAccounts.get(r.str("access_token"));
        if (account == null) {
            r.json(400, m("error", m("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
            return true;
        }
        Map<String, Object> me = new LinkedHashMap<>();
        for (String field : (r.query.containsKey("fields") ? r.query.get("fields") : "id,name").split(","))
            if (account.containsKey(field.trim()))
                me.put(field.trim(), account.get(field.trim()));
        r.json(me);
        return true;
    }

    /**
     * Twitter's OAuth 1.0a server as twitter4j calls it for the app's sign-in: POST /oauth/request_token, POST
     * /oauth/access_token for a request token the account approved (Store.twitterAuthorize, Twitter's page) with its
     * verifier, and GET /1.1/account/verify_credentials.json for the access token. Tokens are matched; signatures,
     * made with the app's consumer secret, are not checked.
     */
    static boolean twitter(Store s, Backend.Req r) throws IOException {
        Map<String, String> oauth = new HashMap<>();
        Matcher p = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(String.valueOf(r.header("Authorization")));
        while (p.find())
            oauth.put(p.group(1), URLDecoder.decode(p.group(2), StandardCharsets.UTF_8.name()));
        Map<String, Object> token = s.twitterTokens.get(oauth.get("oauth_token"));
        String kind = token == null ? "" : (String) token.get("kind"), answer;
        if (r.path.equals("/oauth/request_token") && r.method.equals("POST") && r.str("oauth_callback") != null) {
            answer = twitterToken(s, m("kind", "request", "callback", r.str("oauth_callback"))) + "&oauth_callback_confirmed=true";
        } else if (r.path.equals("/oauth/access_token") && r.method.equals("POST")) {
            if (!kind.equals("request") || token.get("verifier") == null || !token.get("verifier").equals(r.str("oauth_verifier"))) {
                r.send(401, "text/plain", "Invalid request token or verifier.".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            s.twitterTokens.remove(oauth.get("oauth_token"));
            answer = twitterToken(s, m("kind", "access", "user_id", token.get("user_id"), "screen_name", token.get("screen_name")))
                    + "&user_id=" + token.get("user_id") + "&screen_name=" + URLEncoder.encode((String) token.get("screen_name"), StandardCharsets.UTF_8.name());
        } else if (r.path.equals("/1.1/account/verify_credentials.json") && r.method.equals("GET")) {
            // Only these four fields come back, and name repeats the screen name; Twitter's user
            // object carries the account's display name in name and many more fields besides.
            if (!kind.equals("access"))
                r.json(401, m("errors", List.of(m("code", 89, "message", "Invalid or expired token."))));
            else
                r.json(m("id", token.get("user_id"), "id_str", String.valueOf(token.get("user_id")), "name", token.get("screen_name"),
                        "screen_name", token.get("screen_name")));
            return true;
        } else
            return false;
        r.send(200, "application/x-www-form-urlencoded", answer.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** A new token and secret for what the grant holds, kept for later calls to match; answered as Twitter's form fields. */
    private static String twitterToken(Store s, Map<String, Object> grant) {
        String token = Store.randomHex(), secret = Store.randomHex();
        grant.put("secret", secret);
        s.twitterTokens.put(token, grant);
        return "oauth_token=" + token + "&oauth_token_secret=" + secret;
    }

    /**
     * The Branch link library's API: POST /v1/install and /v1/open start a session (the identity
     * the library sends back is kept), /v1/logout starts one for a new identity, /v1/close ends it;
     * POST /v1/url makes a link on the app's host from the link data: /share/{target_id} for action
     * openCard, /profile/{target_id} for openProfile.
     */
    static boolean branch(Store s, Backend.Req r) {
        if (!r.method.equals("POST"))
            return false;
        // No branch_key is read from the body, so calls without the app's key are served; Branch
        // rejects those.
        JsonObject b = r.obj();
        if (r.path.equals("/v1/install") || r.path.equals("/v1/open") || r.path.equals("/v1/logout")) {
            boolean keep = s(b, "identity_id") != null && !r.path.equals("/v1/logout");
            String identity = keep ? s(b, "identity_id") : String.valueOf(s.next("branchIdentity", 1));
            String device = s(b, "device_fingerprint_id") != null ? s(b, "device_fingerprint_id") : identity;
            r.json(m("session_id", String.valueOf(s.next("branchSession", 1)), "identity_id", identity, "device_fingerprint_id", device,
                    "link", "http://appsite.example/?%24identity_id=" + identity, "data", "{}"));
            return true;
        }
        if (r.path.equals("/v1/close")) {
            r.json(m());
            return true;
        }
        if (!r.path.equals("/v1/url"))
            return false;
        JsonObject data = b.has("data") && b.get("data").isJsonObject() ? b.getAsJsonObject("data") : new JsonObject();
        String path = "openCard".equals(s(data, "action")) ? "/share/" : "openProfile".equals(s(data, "action")) ? "/profile/" : null;
        if (path == null || s(data, "target_id") == null || s(b, "identity_id") == null) {
            r.json(400, m("error", m("code", 400, "message", "A card or profile link needs a session, an action and a target_id")));
            return true;
        }
        // The link is built directly from target_id on the app's own host. Branch instead answers
        // with a short link on the app's Branch link domain, whose path does not carry the target
        // id.
        r.json(m("url", "http://appsite.example" + path + s(data, "target_id")));
        return true;
    }

    /** POST /api/payments: the receipt is stored; the reply is the payment id as a JSON string. */
    static boolean payments(Store s, Backend.Req r) {
        if (!r.path.equals("/api/payments") || !r.method.equals("POST"))
            return false;
        Map<String, Object> rec = body(r);
        if (rec.get("sku") == null || rec.get("receipt") == null) {
            r.json(400, "sku and receipt are required");
            return true;
        }
        String id = "payment-" + s.next("payment", 1);
        rec.put("id", id);
        s.record("payment", rec);
        r.json(id);
        return true;
    }
}
