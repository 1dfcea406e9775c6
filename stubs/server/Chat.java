// Stand-in for the app's backend, chat part: the friendship check before a send (v1/im/isFriend),
// favourites (v1/im/collect) and the recall of group messages by the app's server (v1/im/reCall).
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Same envelope and token rules as Backend; the favourites list is paged as PageLimitBean. */
final class Chat {
    private static final String V = "yw_api/v1/im/";
    private static final long RECALL_LIMIT_MS = 2 * 60 * 1000L;

    private final Store store;

    Chat(Store store) {
        this.store = store;
    }

    void register(StubServer s) {
        s.route("GET", V + "isFriend", this::isFriend);
        s.route("POST", V + "collect", this::collect);
        s.route("GET", V + "collect", this::collects);
        s.prefix("DELETE", V + "collect/", this::deleteCollect);
        s.route("POST", V + "reCall", this::reCall);
    }

    /** GET isFriend?username= → data true while the two are friends. */
    private void isFriend(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u != null) {
            req.ok(store.friends.get(u.phone).contains(req.param("username")));
        }
    }

    /** POST collect {value, username (the author)} → the new favourite. */
    private void collect(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        if (req.blank("value")) {
            req.fail(400, "收藏内容为空");
            return;
        }
        Store.Collect c = new Store.Collect();
        c.id = store.nextCollectId++;
        c.phone = u.phone;
        c.value = req.param("value");
        c.author = req.blank("username") ? u.phone : req.param("username");
        c.createdAt = Store.now();
        store.collects.add(c);
        req.ok(Req.map("collect_id", String.valueOf(c.id), "created_at", c.createdAt, "id", String.valueOf(c.id),
                "member_id", String.valueOf(u.id), "status", "1", "updated_at", c.createdAt, "value", c.value));
    }

    /** GET collect?page&limit → the caller's favourites, newest first. */
    private void collects(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        int page = Math.max(1, number(req, "page", 1));
        int limit = Math.max(1, number(req, "limit", 20));
        List<Object> mine = new ArrayList<>();
        for (int i = store.collects.size() - 1; i >= 0; i--) {
            Store.Collect c = store.collects.get(i);
            if (c.phone.equals(u.phone)) {
                mine.add(Req.map("app_id", "", "collect_id", String.valueOf(c.id), "collect_name", c.author,
                        "created_at", c.createdAt, "id", String.valueOf(c.id), "member_id", String.valueOf(u.id),
                        "status", "1", "updated_at", c.createdAt, "value", c.value));
            }
        }
        int from = Math.min(mine.size(), (page - 1) * limit);
        int to = Math.min(mine.size(), from + limit);
        int last = Math.max(1, (mine.size() + limit - 1) / limit);
        String path = req.base() + V + "collect";
        req.ok(Req.map("current_page", String.valueOf(page), "data", mine.subList(from, to),
                "first_page_url", path + "?page=1", "from", String.valueOf(from + 1), "last_page", String.valueOf(last),
                "last_page_url", path + "?page=" + last, "next_page_url", page < last ? path + "?page=" + (page + 1) : "",
                "path", path, "per_page", String.valueOf(limit), "prev_page_url", page > 1 ? path + "?page=" + (page - 1) : "",
                "to", String.valueOf(to), "total", mine.size()));
    }

    /** DELETE collect/{id}: one of the caller's favourites. */
    private void deleteCollect(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u != null) {
            if (store.collects.removeIf(c -> c.phone.equals(u.phone) && String.valueOf(c.id).equals(req.rest))) {
                req.ok(null);
            } else {
                req.fail(404, "收藏不存在");
            }
        }
    }

    /**
     * POST reCall {msg_id, to (the group), chat_type=groupchat}: the sender within two minutes, or
     * the group's owner or an admin at any time; every member's chat then shows it recalled.
     */
    private void reCall(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        Store.ImMessage m = store.imMessages.get(req.param("msg_id"));
        Store.ImGroup g = store.imGroups.get(req.param("to"));
        if (m == null || g == null || !"GroupChat".equals(m.chatType) || !g.id.equals(m.to) || !g.members.contains(u.phone)) {
            req.fail(404, "消息不存在");
            return;
        }
        boolean manager = u.phone.equals(g.owner) || g.admins.contains(u.phone);
        if (!manager && !m.from.equals(u.phone)) {
            req.fail(403, "没有权限撤回该消息");
            return;
        }
        if (!manager && System.currentTimeMillis() - m.time > RECALL_LIMIT_MS) {
            req.fail(400, "消息已超过撤回时限");
            return;
        }
        if (!m.recalled) {
            store.recall(m);
        }
        req.ok(null);
    }

    private static int number(Req req, String name, int fallback) {
        try {
            return req.blank(name) ? fallback : Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
