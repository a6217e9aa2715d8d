package backend;

import static backend.Backend.iso;
import static backend.Backend.m;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The JSON shapes the app reads, built from what the store holds. */
final class Views {
    private Views() {
    }

    static String displayName(Store.User u) {
        return u.fullname == null || u.fullname.trim().isEmpty() ? (u.username == null ? "" : u.username) : u.fullname;
    }

    static long totalVotes(Store s, Store.Post p) {
        long n = 0;
        for (Store.Reaction r : p.reactions)
            n += s.count(r);
        return n;
    }

    static Map<String, Object> reaction(Store s, Store.Reaction r) {
        return m("id", r.id, "type", r.type, "count", s.count(r), "media", r.mediaId, "post", r.postId);
    }

    static Map<String, Object> postCard(Store s, Store.Post p) {
        List<Object> media = new ArrayList<>(), reactions = new ArrayList<>();
        for (Store.Media x : p.media)
            media.add(m("type", x.type, "url", x.url, "pos", x.pos));
        for (Store.Reaction r : p.reactions)
            reactions.add(reaction(s, r));
        Store.User o = s.users.get(p.ownerId);
        long votes = totalVotes(s, p);
        return m("id", p.id, "labels", new String[]{p.label}, "createdAt", iso(p.createdAt), "modifiedAt", iso(p.createdAt),
                "meta", m("distributionId", p.distributionId, "votes", votes, "whitespace", 0, "featured", false, "bonus", false,
                        "keywords", p.label == null ? "" : p.label),
                "score", votes, "public", p.isPublic, "type", p.type, "media", media, "mediaReactions", reactions,
                "owner", o == null ? null : m("id", o.id, "username", o.username, "avatar", o.avatar, "verified", o.verified));
    }

    static Map<String, Object> pack(Store.Pack p) {
        Store.Topic t = p.topic;
        return m("id", p.id, "name", p.name, "startDate", p.startDate, "endDate", p.endDate, "topic",
                m("id", t.id, "name", t.name, "displayName", t.displayName, "icon", t.icon, "topColor", t.topColor, "bottomColor", t.bottomColor));
    }

    /** The profile of the newer API; e-mail and phone only for the user's own profile. */
    static Map<String, Object> profile(Store s, Store.User u, Store.User viewer) {
        boolean self = viewer != null && viewer.id.equals(u.id);
        Store.Follow f = viewer == null ? null : s.follow(viewer.id, u.id);
        Map<String, Object> p = m("id", u.id, "username", u.username, "fullname", u.fullname, "gender", u.gender, "bio", u.bio,
                "link", u.link, "avatar", u.avatar, "coverPicUrl", u.cover, "profileUrl", "http://appsite.example/profile/" + u.id,
                "followerCount", s.followers(u.id).size(), "followingCount", s.following(u.id).size(), "verified", u.verified,
                "following", f != null, "unFollowId", f == null ? null : String.valueOf(f.key));
        if (self) {
            p.put("email", u.email);
            p.put("mobileNumber", u.mobile);
        }
        return p;
    }

    /** A user row of the older API (follow lists, friend search). */
    static Map<String, Object> legacyUser(Store s, Store.User u, Store.User viewer) {
        Store.Follow f = viewer == null ? null : s.follow(viewer.id, u.id);
        return m("uid", u.id, "auth_token", u.id, "username", u.username, "name", displayName(u), "image", u.avatar,
                "verified", u.verified ? "1" : "0", "is_following", f == null ? "0" : "1", "unfollow_key", f == null ? "0" : String.valueOf(f.key));
    }

    /** A member row of the direct-message screens. */
    static Map<String, Object> dmUser(Store.User u) {
        return m("user_id", u.id, "username", u.username, "name", displayName(u), "profile_picture_url", u.avatar,
                "verified", u.verified ? "1" : "0");
    }

    static String mediaUrl(Store.Post p, String type) {
        for (Store.Media x : p.media)
            if (x.type.equals(type))
                return x.url;
        return null;
    }

    /** The post_data of the card-creation reply. */
    static Map<String, Object> postData(Store s, Store.Post p) {
        Store.User o = s.users.get(p.ownerId);
        List<Object> images = new ArrayList<>(), media = new ArrayList<>();
        for (Store.Reaction r : p.reactions) {
            String url = s.blobs.get(r.mediaId).url();
            String votes = String.valueOf(s.count(r));
            if (p.type.equals("VIDEOCLASSIC"))
                media.add(m("media_id", String.valueOf(r.mediaId), "url", url, "type", "video", "votes", votes));
            else
                images.add(m("image_id", String.valueOf(r.mediaId), "image_link", url, "votes", votes));
        }
        return m("post_id", String.valueOf(p.id), "card_type", p.type, "uid", p.ownerId, "label", p.label,
                "timestamp", String.valueOf(p.createdAt / 1000), "is_owner", "1", "posted_by_user", o == null ? "" : o.username,
                "joined_image", mediaUrl(p, "joined_image"), "joined_video", mediaUrl(p, "joined_video"),
                "sprited_image", mediaUrl(p, "sprited_image"), "is_bonus", 0, "total_votes", totalVotes(s, p),
                "image", images, "media", media, "shareText", p.label);
    }

    /** A card shared into a conversation: who is involved and which side each of them voted. */
    static Map<String, Object> chatCard(Store s, Store.Post p, Store.User viewer) {
        Store.User o = s.users.get(p.ownerId);
        Set<String> involved = new LinkedHashSet<>();
        involved.add(p.ownerId);
        involved.addAll(p.recipients);
        List<Object> images = new ArrayList<>(), users = new ArrayList<>();
        for (Store.Reaction r : p.reactions) {
            List<String> voters = new ArrayList<>();
            for (Store.Vote v : s.votes)
                if (v.reactionId == r.id) {
                    voters.add(v.userId);
                    involved.add(v.userId);
                }
            images.add(m("image_link", s.blobs.get(r.mediaId).url(), "image_id", String.valueOf(r.mediaId), "votes",
                    String.valueOf(voters.size()), "votedUsers", voters));
        }
        for (String id : involved) {
            Store.User u = s.users.get(id);
            Store.Vote v = s.voteOf(id, p.id);
            Store.Reaction r = v == null ? null : s.reaction(v.reactionId);
            if (u != null)
                users.add(m("auth_token", u.id, "fname", displayName(u), "image", u.avatar,
                        "voted_image_id", r == null ? null : String.valueOf(r.mediaId)));
        }
        return m("status", 1, "post_data", m("post_id", String.valueOf(p.id), "label", p.label, "posted_by_user",
                o == null ? "" : o.username, "share_url", "http://appsite.example/share/" + p.id, "shareText", p.label,
                "timestamp", String.valueOf(p.createdAt / 1000), "total_votes", totalVotes(s, p),
                "is_owner", viewer != null && viewer.id.equals(p.ownerId) ? 1 : 0, "joined_image", mediaUrl(p, "joined_image"),
                "image", images, "creator", o == null ? null : m("auth_token", o.id, "fname", displayName(o), "image", o.avatar),
                "involved_users", users));
    }
}
