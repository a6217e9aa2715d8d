package backend;

import static backend.Backend.iso;
import static backend.Backend.m;
import static backend.Backend.num;
import static backend.Backend.s;
import static backend.Backend.strings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The messaging service (conversations, their members, messages and comments on cards, inboxes)
 * and the acknowledgement service that records what each user has read. Conversations and
 * inboxes are addressed by the MD5 of their global ids; messages hang off an object id, which is
 * a conversation's global id or a card's.
 */
final class Messaging {
    private Messaging() {
    }

    static boolean handle(Store s, Backend.Req r) throws IOException {
        String[] g = r.seg;
        String kind = g[0];
        if ((kind.equals("conversations") || kind.equals("conversation")) && g.length == 1 && r.method.equals("POST"))
            create(s, r);
        else if (kind.equals("conversations") && g.length == 2)
            conversation(s, r);
        else if (kind.equals("conversations") && g.length == 4 && g[2].equals("messages") && g[3].equals("count"))
            r.json(countFor(s, g[1]));
        else if (kind.equals("messages") && g.length == 1)
            messages(s, r);
        else if (kind.equals("messages") && g.length == 2 && g[1].equals("search"))
            search(s, r);
        else if (kind.equals("messages") && g.length == 2 && g[1].equals("count"))
            counts(s, r);
        else if (kind.equals("messages") && g.length == 2)
            message(s, r);
        else if (kind.equals("inbox") && g.length == 2)
            inbox(s, r, g[1]);
        else
            return false;
        return true;
    }

    /** POST /acknowledgements {object: [...ids], actor_id}: the actor has read those objects. */
    static boolean acknowledge(Store s, Backend.Req r) throws IOException {
        if (!r.path.equals("/acknowledgements") && !r.path.equals("/acknowledgement"))
            return false;
        String actor = r.str("actor_id");
        List<String> objects = strings(r.obj().get("object"));
        if (actor == null) {
            r.json(400, m("error", "actor_id is required"));
            return true;
        }
        s.acks.computeIfAbsent(actor, k -> new HashSet<>()).addAll(objects);
        r.send(204, null, null);
        return true;
    }

    private static Store.Conversation byMd5(Store s, String md5) {
        for (Store.Conversation c : s.conversations.values())
            if (c.md5.equals(md5))
                return c;
        return null;
    }

    private static List<Store.Message> about(Store s, String objectMd5) {
        List<Store.Message> out = new ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0; i--)
            if (s.messages.get(i).objectMd5.equals(objectMd5))
                out.add(s.messages.get(i));
        return out;
    }

    private static int countFor(Store s, String objectMd5) {
        return about(s, objectMd5).size();
    }

    static Map<String, Object> view(Store.Message msg) {
        return m("id", msg.id, "message", msg.text, "author_id", msg.authorId, "author_md5", msg.authorMd5,
                "object_id", msg.objectId, "object_md5", msg.objectMd5, "created_at", iso(msg.createdAt));
    }

    /** The conversation as one member sees it: members with the newest writer first, read state. */
    static Map<String, Object> view(Store s, Store.Conversation c, String viewer) {
        List<Store.Message> msgs = about(s, c.md5);
        Set<String> acked = new HashSet<>();
        for (String o : s.acks.getOrDefault(viewer, new HashSet<>()))
            acked.add(Store.digits(o));
        boolean read = true;
        for (Store.Message msg : msgs) {
            if (acked.contains(String.valueOf(msg.id)))
                break;
            read &= msg.authorId.equals(viewer);
        }
        Set<String> order = new LinkedHashSet<>();
        for (Store.Message msg : msgs)
            if (c.users.containsKey(msg.authorId))
                order.add(msg.authorId);
        order.addAll(c.users.keySet());
        List<Object> users = new ArrayList<>();
        for (String u : order) {
            String last = null;
            for (Store.Message msg : msgs)
                if (last == null && msg.authorId.equals(u))
                    last = msg.text;
            users.add(m("user_id", u, "subscription", c.users.get(u), "last_message", last));
        }
        return m("conversation_id", c.goid, "conversation_md5", c.md5, "name", c.name, "app", c.app,
                "subscription", viewer == null ? 1 : c.users.getOrDefault(viewer, 0), "read", read,
                "conversation_users", users, "created_at", iso(c.createdAt));
    }

    /** The conversation of exactly these members if there is one, else a new one with every member invited (0). */
    private static void create(Store s, Backend.Req r) {
        List<String> users = strings(r.obj().get("users"));
        String app = r.str("app") == null ? "app" : r.str("app");
        if (users.isEmpty()) {
            r.json(400, m("error", "users are required"));
            return;
        }
        for (Store.Conversation c : s.conversations.values())
            if (c.app.equals(app) && c.users.keySet().equals(new HashSet<>(users))) {
                r.json(view(s, c, null));
                return;
            }
        Store.Conversation c = new Store.Conversation();
        c.id = (int) s.next("conversation", 1);
        c.app = app;
        c.goid = "message::" + app + "::conversation::" + c.id;
        c.md5 = Store.md5(c.goid);
        c.createdAt = System.currentTimeMillis();
        for (String u : users)
            c.users.put(u, 0);
        s.conversations.put(c.goid, c);
        r.json(view(s, c, null));
    }

    /** GET reads it; PATCH/PUT/POST renames it or sets members' subscription (1 in, -1 left). */
    private static void conversation(Store s, Backend.Req r) throws IOException {
        Store.Conversation c = byMd5(s, r.seg[1]);
        if (c == null) {
            r.json(404, m("error", "no such conversation"));
            return;
        }
        if (r.method.equals("GET")) {
            r.json(view(s, c, null));
            return;
        }
        JsonObject b = r.obj();
        if (b.has("name"))
            c.name = s(b, "name");
        if (b.has("users") && b.get("users").isJsonArray())
            for (JsonElement e : b.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (s(u, "user_id") != null)
                    c.users.put(s(u, "user_id"), (int) num(s(u, "subscription"), 0));
            }
        r.send(204, null, null);
    }

    /** POST adds a message (the author joins the conversation); GET lists by query, newest first. */
    private static void messages(Store s, Backend.Req r) {
        if (r.method.equals("POST")) {
            JsonObject b = r.obj();
            String author = s(b, "author_id"), object = s(b, "object_id"), text = s(b, "message");
            if (author == null || object == null || text == null) {
                r.json(400, m("error", "message, author_id and object_id are required"));
                return;
            }
            Store.Message msg = new Store.Message();
            msg.id = (int) s.next("message", 1);
            msg.text = text;
            msg.authorId = author;
            msg.authorMd5 = Store.md5(author);
            msg.objectId = object;
            msg.objectMd5 = Store.md5(object);
            msg.createdAt = System.currentTimeMillis();
            s.messages.add(msg);
            Store.Conversation c = s.conversations.get(object);
            if (c != null)
                c.users.putIfAbsent(author, 1);
            r.json(view(msg));
            return;
        }
        String q = r.query.get("query");
        long limit = num(r.query.get("limit"), Long.MAX_VALUE);
        List<Object> out = new ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0 && out.size() < limit; i--) {
            Store.Message msg = s.messages.get(i);
            if (q == null || q.equals(msg.objectMd5) || q.equals(msg.objectId) || q.equals(msg.authorId) || msg.text.contains(q))
                out.add(view(msg));
        }
        r.json(out);
    }

    private static void message(Store s, Backend.Req r) throws IOException {
        Store.Message found = null;
        for (Store.Message msg : s.messages)
            if (msg.id == num(r.seg[1], -1))
                found = msg;
        if (found == null)
            r.json(404, m("error", "no such message"));
        else if (r.method.equals("DELETE")) {
            s.messages.remove(found);
            r.send(204, null, null);
        } else
            r.json(view(found));
    }

    /** filter={"where":{...}} on object_md5, object_id, author_md5 or author_id; page from 1. */
    private static void search(Store s, Backend.Req r) {
        JsonObject where = new JsonObject();
        try {
            JsonElement f = JsonParser.parseString(r.query.getOrDefault("filter", "{}"));
            if (f.isJsonObject() && f.getAsJsonObject().has("where"))
                where = f.getAsJsonObject().getAsJsonObject("where");
        } catch (RuntimeException ignored) {
        }
        List<Store.Message> found = new ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            Store.Message msg = s.messages.get(i);
            Map<String, Object> v = view(msg);
            boolean match = true;
            for (String key : where.keySet())
                match &= String.valueOf(v.get(key)).equals(s(where, key));
            if (match)
                found.add(msg);
        }
        int count = (int) num(r.query.get("count"), 25), page = Math.max(1, (int) num(r.query.get("page"), 1));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++)
            out.add(view(found.get(i)));
        r.json(out);
    }

    private static void counts(Store s, Backend.Req r) {
        List<Object> out = new ArrayList<>();
        for (String md5 : strings(r.obj().get("md5s")))
            out.add(m("md5", md5, "count", countFor(s, md5)));
        r.json(out);
    }

    /** The conversations of the user whose global id hashes to md5, most recently active first. */
    private static void inbox(Store s, Backend.Req r, String md5) {
        String viewer = null;
        for (Store.Conversation c : s.conversations.values())
            for (String u : c.users.keySet())
                if (Store.md5(u).equals(md5))
                    viewer = u;
        List<Store.Conversation> mine = new ArrayList<>();
        for (Store.Conversation c : s.conversations.values())
            if (viewer != null && c.users.containsKey(viewer))
                mine.add(c);
        mine.sort((a, b) -> Long.compare(lastActivity(s, b), lastActivity(s, a)));
        List<Object> entries = new ArrayList<>();
        int unread = 0;
        for (Store.Conversation c : mine) {
            Map<String, Object> v = view(s, c, viewer);
            unread += Boolean.TRUE.equals(v.get("read")) ? 0 : 1;
            entries.add(m("conversation", v));
        }
        r.json(m("unread_count", unread, "conversations", entries));
    }

    private static long lastActivity(Store s, Store.Conversation c) {
        List<Store.Message> msgs = about(s, c.md5);
        return msgs.isEmpty() ? c.createdAt : msgs.get(0).createdAt;
    }
}
