package backend;

import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.s;
import static backend.Backend.session;
import static backend.Backend.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The older app API (the BASE_URLS hosts): snake_case bodies carrying auth_token, replies with a
 * "status" of 1 for success and -1 for a session the server does not know.
 */
final class AppApi {
    private static final int PAGE = 20;

    private AppApi() {
    }

    static boolean handle(Store s, Backend.Req r) throws IOException {
        switch (r.path) {
            case "/v2/users/configurations": configure(s, r); break;
            case "/users/facebooklogin": social(s, r, "facebook"); break;
            case "/users/twitterlogin": social(s, r, "twitter"); break;
            case "/users/skiplogin": social(s, r, "skip"); break;
            case "/v2/authorise/forgotpassword": forgot(s, r); break;
            case "/v2/users/update": update(s, r); break;
            case "/profile/updateusername": updateUsername(s, r); break;
            case "/profile/uploadpicture": uploadPicture(s, r); break;
            case "/users/logout": logout(s, r); break;
            case "/api/session": sessionInfo(s, r); break;
            case "/api/stickerplans": plans(s, r); break;
            case "/api/purchasestickersandroid": purchase(s, r); break;
            case "/api/restorestickers": restore(s, r); break;
            case "/posts/uploadbase64": uploadImage(s, r); break;
            case "/posts/uploadvideo": uploadVideo(s, r); break;
            case "/posts/create": create(s, r); break;
            case "/api/bulkvote": bulkVote(s, r); break;
            case "/v2/posts/reportspam": reportSpam(s, r); break;
            case "/api/deletepost": deletePost(s, r); break;
            case "/search/defaultsearch": searchUsers(s, r, null); break;
            case "/search/user": searchUsers(s, r, r.str("q") == null ? "" : r.str("q")); break;
            case "/search/image": searchImage(s, r); break;
            case "/follower/follow": follow(s, r); break;
            case "/follower/unfollow": unfollow(s, r); break;
            case "/follower/followerlist": followList(s, r, true); break;
            case "/follower/followinglist": followList(s, r, false); break;
            case "/v2/follower/verify": verify(s, r); break;
            case "/user/search": userDetails(s, r); break;
            case "/users/sendsms": sendCode(s, r); break;
            case "/users/verifysms": verifyCode(s, r); break;
            case "/v2/profile/setpassword": setPassword(s, r); break;
            case "/v2/users/saveinstagram": linked(s, r, "instagram"); break;
            case "/v2/share/sms": linked(s, r, "invite"); break;
            case "/v2/background/synccontacts": linked(s, r, "contacts"); break;
            case "/images/default_avatar.png": r.send(200, "image/png", s.blobFor(s.defaultImage).bytes()); break;
            default:
                if (r.seg.length == 3 && r.seg[0].equals("user") && r.seg[2].equals("follows"))
                    mutual(s, r);
                else if (r.seg.length == 2 && r.seg[0].equals("post"))
                    chatCard(s, r);
                else if (r.path.startsWith("/v2/users/view/id/") && r.seg.length == 5)
                    userView(s, r);
                else
                    return false;
        }
        return true;
    }

    private static void invalid(Backend.Req r) {
        r.json(m("status", -1, "message", "Invalid session"));
    }

    private static void fail(Backend.Req r, int status, String message) {
        r.json(m("status", status, "message", message));
    }

    private static void configure(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        Map<String, Object> device = PlatformApi.body(r);
        device.put("userId", u == null ? null : u.id);
        s.record("device", device);
        r.json(m("status", 1, "params", new LinkedHashMap<>(s.config)));
    }

    /** Facebook, Twitter or skip sign-in: finds or makes the account, links it to a signed-in one. */
    private static void social(Store s, Backend.Req r, String kind) {
        JsonObject b = r.obj();
        String extId = s(b, kind.equals("facebook") ? "fbid" : "twitter_id");
        if (!kind.equals("skip") && (extId == null || extId.trim().isEmpty())) {
            fail(r, 0, "Missing " + kind + " account id");
            return;
        }
        Store.User u = null;
        for (Store.User x : s.users.values())
            if (extId != null && extId.equals(kind.equals("facebook") ? x.fbId : x.twitterId))
                u = x;
        if (u == null)
            u = session(s, r);
        boolean created = u == null;
        if (created) {
            String first = s(b, "fname") == null ? "" : s(b, "fname").trim();
            u = s.newUser(kind.equals("skip") ? "" : freeUsername(s, first));
            u.usernameAutoGenerated = !kind.equals("skip");
            u.fullname = (first + " " + (s(b, "lname") == null ? "" : s(b, "lname"))).trim();
            String email = s(b, "email") == null ? "" : s(b, "email").trim();
            if (validEmail(email) && s.byName(email) == null)
                u.email = email;
        }
        if (kind.equals("facebook"))
            u.fbId = extId;
        else if (kind.equals("twitter"))
            u.twitterId = extId;
        if (s(b, "timezone") != null)
            u.timezone = s(b, "timezone");
        if (s(b, "google_advertiser_id") != null)
            u.adId = s(b, "google_advertiser_id");
        boolean choose = u.usernameAutoGenerated || u.username == null || u.username.isEmpty();
        r.json(m("status", 1, "auth_token", s.issueToken(u), "uid", u.id, "username", u.username == null ? "" : u.username,
                "created_at", u.createdAt, "usernameAutoGenerated", u.usernameAutoGenerated ? "1" : "0",
                "androidChooseUsername", choose ? "1" : "0", "is_new_user", created ? "1" : "0"));
    }

    static String freeUsername(Store s, String name) {
        String base = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        if (base.length() < 3)
            base = "user" + base;
        String candidate = base;
        for (int n = 1; s.byName(candidate) != null; n++)
            candidate = base + n;
        return candidate;
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Why the user may not take this username, or null when it is free. */
    static String usernameProblem(Store s, Store.User u, String name) {
        if (name == null || !name.matches("[A-Za-z0-9_.]{3,30}"))
            return "Username must be 3 to 30 letters, digits, '.' or '_'";
        for (Store.User x : s.users.values())
            if (name.equalsIgnoreCase(x.username) && (u == null || !x.id.equals(u.id)))
                return "Username already taken";
        return null;
    }

    /** A four-digit code for the number, kept until it is confirmed. */
    private static void sendCode(Store s, Backend.Req r) {
        // The code is only recorded under "sms". This stub sends no text message, though its reply
        // says one was sent.
        Store.User u = session(s, r);
        String number = r.str("mobile_number") == null ? "" : r.str("mobile_number").replaceAll("[^0-9+]", "");
        if (u == null || number.length() < 6) {
            if (u == null)
                invalid(r);
            else
                fail(r, 0, "Not a valid phone number");
            return;
        }
        s.record("sms", m("userId", u.id, "mobile_number", number, "code", String.format("%04d", new SecureRandom().nextInt(10000))));
        r.json(m("status", 1, "message", "Code sent to " + number));
    }

    private static void verifyCode(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        String number = r.str("mobile_number") == null ? "" : r.str("mobile_number").replaceAll("[^0-9+]", "");
        Object code = null;
        for (Map<String, Object> sms : s.records.getOrDefault("sms", new ArrayList<>()))
            if (u.id.equals(sms.get("userId")) && number.equals(sms.get("mobile_number")))
                code = sms.get("code");
        if (code == null || !code.equals(r.str("code"))) {
            fail(r, 0, "Invalid code");
            return;
        }
        u.mobile = number;
        r.json(m("status", 1, "message", "Phone number verified"));
    }

    private static void setPassword(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        String next = r.str("new_password");
        if (u == null)
            invalid(r);
        else if (u.passwordHash != null && !s.checkPassword(u, r.str("old_password")))
            fail(r, 0, "The current password is wrong");
        else if (next == null || next.length() < 6)
            fail(r, 0, "Password must be at least 6 characters");
        else {
            s.setPassword(u, next);
            r.json(m("status", 1, "message", "Password changed"));
        }
    }

    /** Stores what came (an Instagram link, an SMS invite, an address book) for the signed-in user. */
    private static void linked(Store s, Backend.Req r, String kind) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        Map<String, Object> rec = PlatformApi.body(r);
        rec.remove("auth_token");
        rec.put("userId", u.id);
        s.record(kind, rec);
        r.json(m("status", 1, "message", "Saved"));
    }

    private static void forgot(Store s, Backend.Req r) {
        Store.User u = s.byName(r.str("username"));
        if (u == null) {
            fail(r, 0, "User id not found");
            return;
        }
        if (u.email == null) {
            fail(r, 0, "No e-mail address is set for this account");
            return;
        }
        // Only a reset token is recorded under "passwordReset". This stub sends no e-mail, though
        // its reply says a link was sent.
        byte[] code = new byte[16];
        new SecureRandom().nextBytes(code);
        s.record("passwordReset", m("userId", u.id, "email", u.email, "token", Store.hex(code)));
        r.json(m("status", 1, "message", "Password recovery link sent to " + u.email.replaceAll("(?<=.).(?=[^@]*@)", "*")));
    }

    private static void update(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        JsonObject b = r.obj();
        String username = s(b, "username"), email = s(b, "email"), password = s(b, "password");
        String problem = username == null ? null : usernameProblem(s, u, username.trim());
        if (problem != null) {
            fail(r, 0, problem);
            return;
        }
        if (email != null && !email.trim().isEmpty()) {
            email = email.trim();
            Store.User other = s.byName(email);
            if (!validEmail(email) || (other != null && other != u)) {
                fail(r, -8, validEmail(email) ? "E-mail address already in use" : "Not a valid e-mail address");
                return;
            }
        }
        if (password != null && password.length() < 6) {
            fail(r, 0, "Password must be at least 6 characters");
            return;
        }
        if (username != null) {
            u.username = username.trim();
            u.usernameAutoGenerated = false;
        }
        if (email != null)
            u.email = email.trim().isEmpty() ? null : email;
        if (password != null)
            s.setPassword(u, password);
        if (s(b, "name") != null)
            u.fullname = s(b, "name").trim();
        if (s(b, "gender") != null)
            u.gender = s(b, "gender").trim();
        if (s(b, "bio") != null)
            u.bio = s(b, "bio").trim();
        if (s(b, "link") != null)
            u.link = s(b, "link").trim();
        if (s(b, "mobile_number") != null)
            u.mobile = s(b, "mobile_number").trim();
        r.json(m("status", 1, "message", "Profile updated"));
    }

    private static void updateUsername(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        String name = r.str("username") == null ? null : r.str("username").trim();
        String problem = usernameProblem(s, u, name);
        if (problem != null) {
            fail(r, 0, problem);
            return;
        }
        u.username = name;
        u.usernameAutoGenerated = false;
        r.json(m("status", 1, "username", name));
    }

    private static byte[] base64(String text) {
        try {
            return text == null ? null : Base64.getMimeDecoder().decode(text.replaceAll("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void uploadPicture(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        byte[] data = base64(r.str("base64"));
        String type = Images.contentType(data);
        if (!type.startsWith("image/")) {
            fail(r, 0, "Not a picture");
            return;
        }
        boolean cover = "cover".equals(r.str("photo_type"));
        Store.Blob b = s.blob(data, type, u.id, cover ? "cover" : "avatar");
        if (cover)
            u.cover = b.url();
        else
            u.avatar = b.url();
        r.json(m("status", 1, "url", b.url()));
    }

    private static void logout(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        for (String t : new String[]{r.str("auth_token"), r.header("authtoken")})
            if (t != null)
                s.tokens.remove(t);
        r.json(m("status", 1, "uid", u == null ? null : u.id));
    }

    private static String day(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    private static void sessionInfo(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        Map<String, Object> out = m("status", 1, "uid", u.id, "username", u.username, "name", u.fullname, "email", u.email,
                "mobile_number", u.mobile, "created_at", String.valueOf(u.createdAt), "params", new LinkedHashMap<>(s.config),
                "is_password_set", u.passwordHash == null ? 0 : 1, "is_email_connected", u.email == null ? 0 : 1,
                "is_mobile_number_connected", u.mobile == null || u.mobile.isEmpty() ? 0 : 1,
                "is_facebook_connected", u.fbId == null ? 0 : 1, "is_twitter_connected", u.twitterId == null ? 0 : 1,
                "stickers_left", String.valueOf(u.stickersLeft), "show_stickers", "1", "use_bing", "0",
                "pagination_enabled", "1", "force_load_admin", "0", "lastcard_appsfire_session_count", "0");
        Store.Pack dozen = s.packOfTopic("dailydozen"), community = s.packOfTopic("communityfeed");
        if (dozen != null) {
            out.put("daily_dozen_date", day(dozen.startDate));
            out.put("daily_dozen_session", String.valueOf(dozen.id));
        }
        if (community != null) {
            out.put("community_date", day(community.startDate));
            out.put("community_session", String.valueOf(community.id));
        }
        r.json(out);
    }

    private static void plans(Store s, Backend.Req r) {
        List<Object> plans = new ArrayList<>();
        for (Store.Plan p : s.plans)
            plans.add(m("id", p.id, "android_product_id", p.productId, "number_of_stickers", p.stickers, "price", p.price));
        r.json(m("status", 1, "plans", plans));
    }

    /** No Play signature can be checked here, so every receipt is refused and nothing is credited, as the billing stand-in answers unpaid. */
    private static void purchase(Store s, Backend.Req r) {
        if (session(s, r) == null)
            invalid(r);
        else
            fail(r, 0, "Purchase not verified");
    }

    private static void grant(Store.User u, Store.Plan plan) {
        if (plan.stickers.equals("-1"))
            u.stickersLeft = -1;
        else if (u.stickersLeft != -1)
            u.stickersLeft += Integer.parseInt(plan.stickers);
    }

    /** Gives back what an unlimited plan bought; packs of stickers are used up and stay so. */
    private static void restore(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        boolean any = false;
        for (Map<String, Object> p : s.records.getOrDefault("purchase", new ArrayList<>()))
            if (u.id.equals(p.get("userId")))
                for (Store.Plan plan : s.plans)
                    if (plan.productId.equals(p.get("productId")) && plan.stickers.equals("-1")) {
                        grant(u, plan);
                        any = true;
                    }
        if (any)
            r.json(m("status", 1, "stickers_left", String.valueOf(u.stickersLeft)));
        else
            fail(r, 0, "Nothing to restore");
    }

    private static void uploadImage(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        byte[] data = base64(r.str("base64"));
        String type = Images.contentType(data);
        if (!type.startsWith("image/")) {
            fail(r, 0, "Not a picture");
            return;
        }
        Store.Blob b = s.blob(data, type, u.id, "upload");
        s.record("upload", m("userId", u.id, "blobId", b.id, "imageSource", r.str("image_source"), "bytes", data.length));
        r.json(m("status", 1, "image_id", String.valueOf(b.id), "url", b.url()));
    }

    /** multipart/form-data: the auth_token field and the clip in the "media" field. */
    private static void uploadVideo(Store s, Backend.Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> types = new HashMap<>();
        String ct = r.header("Content-Type");
        String boundary = ct == null || !ct.contains("boundary=") ? null : ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
        if (boundary != null)
            multipart(r.body, boundary, parts, types);
        Store.User u = s.byToken(parts.containsKey("auth_token") ? new String(parts.get("auth_token"), StandardCharsets.UTF_8) : null);
        if (u == null)
            u = session(s, r);
        byte[] clip = parts.get("media");
        if (u == null || clip == null || clip.length == 0) {
            r.json(u == null ? 401 : 400, m("status", u == null ? -1 : 0, "message", u == null ? "Invalid session" : "No media part"));
            return;
        }
        String type = types.get("media") != null && !types.get("media").startsWith("application/octet") ? types.get("media") : Images.contentType(clip);
        Store.Blob b = s.blob(clip, type, u.id, "video");
        s.record("upload", m("userId", u.id, "blobId", b.id, "bytes", clip.length, "contentType", type));
        r.json(m("status", 1, "url", b.url(), "video_id", String.valueOf(b.id)));
    }

    private static void multipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> types) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0)
                break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                int end = next - 2 >= headEnd + 4 ? next - 2 : next;
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, end));
                    if (type.find())
                        types.put(name.group(1), type.group(1).trim());
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /**
     * A new card from two uploaded pictures, from two uploaded clips joined into one video, or an
     * opinion card: one uploaded picture voted on with two emoji reactions (URL-encoded, as sent).
     */
    private static void create(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        JsonObject b = r.obj();
        String label = s(b, "label") == null ? "" : s(b, "label").trim();
        Store.Post p;
        if (b.has("media")) {
            List<Store.Blob> clips = new ArrayList<>();
            List<Boolean> audio = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("media")) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                Store.Blob clip = s.blobFor(s(o, "url"));
                if (clip != null)
                    clips.add(clip);
                audio.add(!"false".equals(s(o, "audio")));
            }
            if (clips.size() != 2) {
                fail(r, 0, "A video card needs two uploaded clips");
                return;
            }
            p = s.newPost(u.id, label, "VIDEOCLASSIC");
            byte[] a = clips.get(0).bytes(), c = clips.get(1).bytes();
            byte[] joined = Arrays.copyOf(a, a.length + c.length);
            System.arraycopy(c, 0, joined, a.length, c.length);
            for (int i = 0; i < 2; i++)
                Store.addMedia(p, "video", clips.get(i), i).audio = audio.get(i);
            Store.addMedia(p, "joined_video", s.blob(joined, clips.get(0).contentType, u.id, "joined_video"), 0);
            s.addReactions(p);
        } else if ("OPINION".equals(s(b, "post_type"))) {
            Store.Blob picture = s.blobs.get(num(s(b, "img1"), -1));
            if (picture == null || s(b, "emoji1") == null || s(b, "emoji2") == null) {
                fail(r, 0, "An opinion card needs its uploaded picture and two reactions");
                return;
            }
            p = s.newPost(u.id, label, "OPINION");
            for (String type : new String[]{"image", "sprited_image", "joined_image", "share_image"})
                Store.addMedia(p, type, picture, 0);
            for (String emoji : new String[]{s(b, "emoji1"), s(b, "emoji2")}) {
                Store.Reaction x = new Store.Reaction();
                x.id = s.next("reaction", 1);
                x.mediaId = picture.id;
                x.postId = p.id;
                x.type = emoji;
                p.reactions.add(x);
            }
            p.moderationRequired = "1".equals(s(b, "is_moderation_required"));
        } else {
            Store.Blob left = s.blobs.get(num(s(b, "img1"), -1)), right = s.blobs.get(num(s(b, "img2"), -1));
            if (left == null || right == null) {
                fail(r, 0, "Both pictures must be uploaded first");
                return;
            }
            int used = (int) num(s(b, "stickers_used"), 0);
            if (used > 0 && u.stickersLeft != -1 && used > u.stickersLeft) {
                fail(r, 0, "Not enough stickers left");
                return;
            }
            if (used > 0 && u.stickersLeft != -1)
                u.stickersLeft -= used;
            p = s.addCard(u.id, label, left, right);
            p.stickersUsed = used;
            p.moderationRequired = "1".equals(s(b, "is_moderation_required"));
            if (b.has("sponsored_image"))
                for (JsonElement e : b.getAsJsonArray("sponsored_image"))
                    p.sponsoredImages.add(e.toString());
            for (String id : strings(b.get("recipient_user_id")))
                if (s.byRef(id) != null)
                    p.recipients.add(s.byRef(id).id);
        }
        if (p.recipients.isEmpty()) {
            Store.Pack community = s.packOfTopic("communityfeed");
            if (community != null) {
                p.distributionId = community.id;
                community.postIds.add(0, p.id);
            }
        } else {
            p.isPublic = false;
        }
        r.json(m("status", 1, "message", "Card created", "details", m("post_data", Views.postData(s, p))));
    }

    private static void bulkVote(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        int saved = 0;
        for (JsonElement e : r.obj().has("votes") && r.obj().get("votes").isJsonArray() ? r.obj().getAsJsonArray("votes") : new JsonArray()) {
            JsonObject v = e.getAsJsonObject();
            Store.Post p = s.posts.get(num(s(v, "post_id"), -1));
            if (p == null)
                continue;
            for (Store.Reaction x : p.reactions)
                for (String side : new String[]{s(v, "image_id"), s(v, "media_id"), s(v, "emoji_id")})
                    if (side != null && (num(side, -1) == x.mediaId || num(side, -1) == x.id)) {
                        s.vote(u, x, p.distributionId, 0, "bulk:" + s(v, "feed_type"));
                        saved++;
                    }
        }
        r.json(m("status", 1, "message", "Votes saved", "saved", saved));
    }

    private static void reportSpam(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        Store.Post p = s.posts.get(num(r.str("post_id"), -1));
        if (u == null || p == null) {
            if (u == null)
                invalid(r);
            else
                fail(r, 0, "No such card");
            return;
        }
        s.record("spamReport", m("userId", u.id, "postId", p.id, "type", r.str("spam_flag_type")));
        r.json(m("status", 1, "message", "Reported"));
    }

    private static void deletePost(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        Store.Post p = s.posts.get(num(r.str("post_id"), -1));
        if (u == null) {
            invalid(r);
        } else if (p == null || !p.ownerId.equals(u.id)) {
            fail(r, 0, p == null ? "No such card" : "Only the owner can delete a card");
        } else {
            p.deleted = true;
            for (Store.Pack k : s.packs)
                k.postIds.remove(p.id);
            r.json(m("status", 1, "message", "Card deleted"));
        }
    }

    /** Friend search; with no query, the most followed users the viewer does not follow yet. */
    private static void searchUsers(Store s, Backend.Req r, String q) {
        Store.User viewer = session(s, r);
        List<Store.User> found = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if ((viewer != null && (u.id.equals(viewer.id) || s.blocked(u.id, viewer.id))) || u.username == null || u.username.isEmpty())
                continue;
            if (q == null ? viewer == null || s.follow(viewer.id, u.id) == null
                    : (u.username + " " + u.fullname).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT).trim()))
                found.add(u);
        }
        if (q == null)
            found.sort((a, b) -> s.followers(b.id).size() - s.followers(a.id).size());
        int page = (int) num(r.str("page"), 0);
        List<Object> rows = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(found.size(), (page + 1) * PAGE); i++)
            rows.add(Views.legacyUser(s, found.get(i), viewer));
        r.json(m("status", "1", "result", rows, "default_image", s.defaultImage));
    }

    private static void searchImage(Store s, Backend.Req r) {
        String q = r.str("q") == null ? "" : r.str("q").toLowerCase(Locale.ROOT);
        List<Object> results = new ArrayList<>();
        for (Store.SearchImage img : s.searchImages) {
            boolean match = false;
            for (String word : q.split("\\W+"))
                match |= !word.isEmpty() && img.keywords.contains(word);
            if (!match)
                continue;
            String url = s.blobs.get(img.blobId).url();
            results.add(m("ID", String.valueOf(img.id), "MediaUrl", url, "is_sponsored", img.sponsored ? "1" : "0",
                    "Thumbnail", m("MediaUrl", r.base() + "/image?media=" + url + "&width=160&height=160"),
                    "__metadata", m("type", "ImageResult", "uri", url)));
        }
        r.json(m("results", results, "d", m("results", results)));
    }

    private static void follow(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        List<Object> details = new ArrayList<>();
        for (String id : strings(r.obj().get("ids_following"))) {
            Store.User target = s.byRef(id);
            if (target == null || target.id.equals(u.id))
                continue;
            Store.Follow f = s.follow(u.id, target.id);
            if (f == null) {
                f = new Store.Follow();
                f.key = s.next("follow", 1);
                f.followerId = u.id;
                f.followingId = target.id;
                f.at = System.currentTimeMillis();
                s.follows.add(f);
                s.followsChangedAt = f.at;
            }
            details.add(m("followed_user_id", target.id, "unfollow_key", String.valueOf(f.key)));
        }
        r.json(m("status", "1", "message", "Following " + details.size(), "follow_details", details));
    }

    private static void unfollow(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        int removed = 0;
        JsonElement keys = r.obj().get("unfollow_keys");
        for (JsonElement e : keys != null && keys.isJsonArray() ? keys.getAsJsonArray() : new JsonArray()) {
            JsonObject k = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String key = e.isJsonPrimitive() ? e.getAsString() : s(k, "unfollow_key");
            Store.User target = s.byRef(s(k, "uid"));
            for (Store.Follow f : new ArrayList<>(s.follows))
                if (f.followerId.equals(u.id) && (String.valueOf(f.key).equals(key) || (target != null && f.followingId.equals(target.id)))) {
                    s.follows.remove(f);
                    removed++;
                }
        }
        s.followsChangedAt = System.currentTimeMillis();
        r.json(m("status", "1", "message", "Unfollowed " + removed));
    }

    private static void followList(Store s, Backend.Req r, boolean followers) {
        Store.User viewer = s.byToken(r.str("current_user_token"));
        Store.User target = s.byRef(r.str("auth_token"));
        if (target == null) {
            invalid(r);
            return;
        }
        List<String> ids = followers ? s.followers(target.id) : s.following(target.id);
        int page = (int) num(r.str("page"), 0);
        List<Object> rows = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(ids.size(), (page + 1) * PAGE); i++)
            rows.add(Views.legacyUser(s, s.users.get(ids.get(i)), viewer));
        r.json(m("status", "1", followers ? "followers" : "following", rows, "default_image", s.defaultImage));
    }

    private static void verify(Store s, Backend.Req r) {
        Store.User u = session(s, r);
        if (u == null) {
            invalid(r);
            return;
        }
        List<Object> rows = new ArrayList<>();
        for (String id : strings(r.obj().get("user_ids"))) {
            Store.User target = s.byRef(id);
            Store.Follow f = target == null ? null : s.follow(u.id, target.id);
            rows.add(m("user_id", id, "is_following", f == null ? 0 : 1, "unfollow_key", f == null ? "0" : String.valueOf(f.key)));
        }
        r.json(m("status", 1, "follow_result", rows));
    }

    /** Members of a conversation by id, global id, or the md5 of a message author's global id. */
    private static void userDetails(Store s, Backend.Req r) {
        List<String> refs = strings(r.obj().get("uid"));
        if (refs.isEmpty() && r.query.get("uid") != null)
            refs = strings(new JsonPrimitive(r.query.get("uid")));
        String md5 = r.str("md5");
        if (md5 != null)
            for (Store.Message msg : s.messages)
                if (md5.equals(msg.authorMd5))
                    refs.add(msg.authorId);
        List<Object> data = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String ref : refs) {
            Store.User u = s.byRef(ref);
            if (u != null && !seen.contains(u.id)) {
                seen.add(u.id);
                data.add(Views.dmUser(u));
            }
        }
        Map<String, Object> out = m("status", "1", "data", data);
        if (seen.size() == 1) {
            Store.User u = s.users.get(seen.get(0));
            out.putAll(m("uid", u.id, "username", u.username, "name", Views.displayName(u), "image", u.avatar));
        }
        r.json(out);
    }

    /** Users who follow this user and whom this user follows; 304 when nothing changed since. */
    private static void mutual(Store s, Backend.Req r) throws IOException {
        Store.User u = s.byRef(r.seg[1]);
        if (u == null) {
            r.json(404, m("success", "0", "message", "No such user"));
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String since = r.header("If-Modified-Since");
        try {
            if (since != null && s.followsChangedAt / 1000 <= http.parse(since).getTime() / 1000) {
                r.send(304, null, null, "Last-Modified", http.format(new Date(s.followsChangedAt)));
                return;
            }
        } catch (ParseException ignored) {
        }
        List<Object> data = new ArrayList<>();
        List<String> followers = s.followers(u.id);
        for (String id : s.following(u.id))
            if (!r.query.containsKey("mutual") || followers.contains(id))
                data.add(Views.dmUser(s.users.get(id)));
        r.ex.getResponseHeaders().set("Last-Modified", http.format(new Date(s.followsChangedAt)));
        r.json(m("success", "1", "data", data));
    }

    /** A comment author's name and picture. */
    private static void userView(Store s, Backend.Req r) {
        Store.User u = s.byRef(r.seg[4]);
        if (u == null)
            r.json(404, m("status", "0", "message", "No such user"));
        else
            r.json(m("status", "1", "uid", u.id, "username", u.username, "name", Views.displayName(u), "image", u.avatar));
    }

    private static void chatCard(Store s, Backend.Req r) {
        Store.Post p = s.posts.get(num(r.seg[1], -1));
        if (p == null || p.deleted) {
            r.json(404, m("status", 0, "message", "No such card"));
            return;
        }
        r.json(Views.chatCard(s, p, session(s, r)));
    }
}
