// Stand-in for the app backend's group endpoints (yw_api/v1/im/group/..., im/banned, im/addMember,
// im/inactive/list, im/member/admin/group): the groups of the IM service with their settings, mutes,
// red packet bans, member log, last activity, assistant token and QR code.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The groups are Store.ImGroup, the same records the IM service serves, so a change here shows in
 * the group's chat at once. Settings change by the owner or an admin; flags are "1"/"0" strings.
 */
final class Groups {
    private static final String V = "yw_api/v1/im/";
    private static final long DAY_MS = 24 * 3600 * 1000L;
    /** The red packet expiry choices, in hours. */
    private static final int[] DELAYS = {1, 6, 12, 24, 48};

    private final Store store;

    Groups(Store store) {
        this.store = store;
    }

    void register(StubServer s) {
        s.route("POST", V + "group/add", this::add);
        s.route("GET", V + "group/detail", this::detail);
        s.route("PUT", V + "group/set", this::set);
        s.route("POST", V + "banned", this::banned);
        s.route("POST", V + "banned/addBanned", this::addBanned);
        s.route("POST", V + "addMember", this::addMember);
        s.route("GET", V + "group/log", this::log);
        s.route("GET", V + "inactive/list/", this::inactive);
        s.route("POST", V + "group/forbid/packet", this::forbid);
        s.route("GET", V + "group/forbid/packet", this::forbidQuery);
        s.route("GET", V + "group/forbid/packet/list", this::forbidList);
        s.route("GET", V + "group/red/delay", this::delays);
        s.route("GET", V + "group/assistant", this::assistant);
        s.route("PUT", V + "group/reset/token", this::resetToken);
        s.route("GET", V + "member/admin/group", this::myGroups);
        s.route("GET", V + "group/mute/status", this::muteStatus);
        s.route("GET", V + "group/unreceived/packet", req -> packets(req, false));
        s.route("GET", V + "group/returned/packet/list", req -> packets(req, true));
        s.route("POST", V + "group/returned/packet", this::returnPacket);
        s.prefix("GET", "group-qr/", this::qr);
    }

    /** POST group/add: name, members (comma phones, friends of the caller) → data group id. */
    private void add(Req req) throws IOException {
        Store.User me = auth(req);
        if (me == null) return;
        List<String> others = new ArrayList<>();
        for (String m : csv(req.param("members"))) {
            if (store.friends.get(me.phone).contains(m)) others.add(m);
        }
        if (others.isEmpty()) {
            req.fail(400, "请选择好友");
            return;
        }
        String name = req.blank("name") ? "群聊" : req.param("name");
        req.ok(store.createGroup(name, me.phone, others).id);
    }

    /** GET group/detail?group_id → GroupInfoBean; anyone logged in may look (joining by QR code). */
    private void detail(Req req) throws IOException {
        Store.User me = auth(req);
        Store.ImGroup g = me == null ? null : group(req);
        if (g == null) return;
        req.ok(Req.map("app_id", "1", "banned_status", g.bannedStatus, "created_at", g.createdAt,
                "delayed_status", g.delayedStatus, "delayed_time", g.delayedTime,
                "member_protection_status", g.memberProtectionStatus, "is_public", g.isPublic, "group_id", g.id,
                "id", g.id, "invite_status", g.inviteStatus, "member_status", g.members.contains(me.phone) ? "1" : "0",
                "name", g.name, "packet_delay_price", "0.00", "packet_show_status", g.packetShowStatus,
                "qrcode", req.base() + "group-qr/" + g.id + ".png", "updated_at", Store.now()));
    }

    /** PUT group/set: group_id and any of the settings below. */
    private void set(Req req) throws IOException {
        Store.ImGroup g = managed(req);
        if (g == null) return;
        for (String k : new String[]{"delayed_status", "packet_show_status", "invite_status",
                "member_protection_status", "assistant_status"}) {
            String v = req.param(k);
            if (v != null && !v.equals("0") && !v.equals("1")) {
                req.fail(400, k + " 无效");
                return;
            }
        }
        String delay = req.param("delayed_time");
        if (delay != null && Arrays.stream(DELAYS).noneMatch(d -> String.valueOf(d).equals(delay))) {
            req.fail(400, "delayed_time 无效");
            return;
        }
        g.delayedStatus = or(req.param("delayed_status"), g.delayedStatus);
        g.packetShowStatus = or(req.param("packet_show_status"), g.packetShowStatus);
        g.inviteStatus = or(req.param("invite_status"), g.inviteStatus);
        g.memberProtectionStatus = or(req.param("member_protection_status"), g.memberProtectionStatus);
        g.assistantStatus = or(req.param("assistant_status"), g.assistantStatus);
        g.delayedTime = or(delay, g.delayedTime);
        req.ok(null);
    }

    /** POST banned: group_id, banned_status "1" mutes the whole group but its owner and admins. */
    private void banned(Req req) throws IOException {
        Store.ImGroup g = managed(req);
        if (g == null) return;
        String status = req.param("banned_status");
        if (!"1".equals(status) && !"0".equals(status)) {
            req.fail(400, "banned_status 无效");
            return;
        }
        g.bannedStatus = status;
        req.ok(null);
    }

    /** POST banned/addBanned: group_id, member_array (comma phones) muted until unmuted. */
    private void addBanned(Req req) throws IOException {
        Store.ImGroup g = managed(req);
        if (g == null) return;
        for (String m : csv(req.param("member_array"))) {
            if (g.members.contains(m) && !m.equals(g.owner)) g.mutes.put(m, Long.MAX_VALUE);
        }
        req.ok(null);
    }

    /**
     * POST addMember: username, group_id → true. A user joins by themselves when the group is public;
     * when invite_status is "1" only the owner and admins add others.
     */
    private void addMember(Req req) throws IOException {
        Store.User me = auth(req);
        Store.ImGroup g = me == null ? null : group(req);
        if (g == null) return;
        String user = req.param("username");
        boolean manager = me.phone.equals(g.owner) || g.admins.contains(me.phone);
        boolean self = me.phone.equals(user);
        if (!store.imAccounts.containsKey(user)) {
            req.fail(204, "用户不存在");
        } else if (self ? !"1".equals(g.isPublic) : !manager && (!g.members.contains(me.phone) || "1".equals(g.inviteStatus))) {
            req.fail(603, "没有权限");
        } else {
            g.members.add(user);
            g.lastActive.put(user, System.currentTimeMillis());
            req.ok(true);
        }
    }

    /** GET group/log?group_id&status=-1&page&limit → the members who left, newest first. */
    private void log(Req req) throws IOException {
        Store.ImGroup g = member(req);
        if (g == null) return;
        List<Object> rows = new ArrayList<>();
        for (int i = g.log.size() - 1; i >= 0; i--) {
            Store.GroupLog l = g.log.get(i);
            if (req.blank("status") || l.status.equals(req.param("status"))) rows.add(memberData(l.id, l.user, l.createdAt));
        }
        req.ok(page(req, rows));
    }

    /**
     * GET inactive/list/?group_id&day&page&limit → the members without a message in the last day
     * days (all members for a blank day), the longest silent first.
     */
    private void inactive(Req req) throws IOException {
        Store.ImGroup g = member(req);
        if (g == null) return;
        int days;
        try {
            days = req.blank("day") ? 0 : Integer.parseInt(req.param("day"));
        } catch (NumberFormatException e) {
            req.fail(400, "day 无效");
            return;
        }
        long now = System.currentTimeMillis();
        List<String> quiet = new ArrayList<>();
        for (String m : g.members) {
            if (now - g.lastActive.getOrDefault(m, g.created) >= days * DAY_MS) quiet.add(m);
        }
        quiet.sort((a, b) -> Long.compare(g.lastActive.getOrDefault(a, g.created), g.lastActive.getOrDefault(b, g.created)));
        List<Object> rows = new ArrayList<>();
        for (String m : quiet) {
            Store.User u = store.users.get(m);
            long last = g.lastActive.getOrDefault(m, g.created);
            long silent = (now - last) / DAY_MS;
            rows.add(Req.map("active", silent == 0 ? "今日活跃" : silent + "天未活跃", "icon", u == null ? "" : u.avatar,
                    "id", m, "nickname", u == null ? m : u.nickname,
                    "updated_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(last)), "username", m));
        }
        req.ok(page(req, rows));
    }

    /** POST group/forbid/packet: group_id, usernames (comma phones), status "1" bars, "0" lets claim. */
    private void forbid(Req req) throws IOException {
        Store.ImGroup g = managed(req);
        if (g == null) return;
        String status = req.param("status");
        List<String> users = csv(req.param("usernames"));
        if (users.isEmpty() || !"1".equals(status) && !"0".equals(status)) {
            req.fail(400, "参数错误");
            return;
        }
        for (String u : users) {
            if ("0".equals(status)) g.forbidPacket.remove(u);
            else if (g.members.contains(u) && !u.equals(g.owner)) g.forbidPacket.add(u);
        }
        req.ok(null);
    }

    /** GET group/forbid/packet?group_id&username → whether the user is barred from red packets. */
    private void forbidQuery(Req req) throws IOException {
        Store.ImGroup g = member(req);
        if (g != null) req.ok(g.forbidPacket.contains(req.param("username")));
    }

    /** GET group/forbid/packet/list?group_id&page&limit → the barred members. */
    private void forbidList(Req req) throws IOException {
        Store.ImGroup g = member(req);
        if (g == null) return;
        List<Object> rows = new ArrayList<>();
        int i = 0;
        for (String u : g.forbidPacket) rows.add(memberData(++i, u, ""));
        req.ok(page(req, rows));
    }

    /** GET group/red/delay → the red packet expiry choices (hours). */
    private void delays(Req req) throws IOException {
        if (auth(req) == null) return;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < DELAYS.length; i++) list.add(Req.map("delay", DELAYS[i], "id", i + 1));
        req.ok(list);
    }

    /** GET group/assistant?group_id → the assistant's switch and token (members only). */
    private void assistant(Req req) throws IOException {
        Store.ImGroup g = member(req);
        if (g != null) req.ok(Req.map("assistant_status", g.assistantStatus, "id", g.id, "name", g.name, "token", g.token));
    }

    /** PUT group/reset/token: group_id; a new assistant token replaces the old one. */
    private void resetToken(Req req) throws IOException {
        Store.ImGroup g = managed(req);
        if (g == null) return;
        g.token = Store.randomHex(16);
        req.ok(null);
    }

    /** GET member/admin/group → the caller's groups with up to nine members' avatars each. */
    private void myGroups(Req req) throws IOException {
        Store.User me = auth(req);
        if (me == null) return;
        List<Object> list = new ArrayList<>();
        for (Store.ImGroup g : store.imGroups.values()) {
            if (!g.members.contains(me.phone)) continue;
            List<String> avatars = new ArrayList<>();
            for (String m : g.members) {
                Store.User u = store.users.get(m);
                if (avatars.size() < 9) avatars.add(u == null ? "" : u.avatar);
            }
            list.add(Req.map("avatars", avatars, "groupid", g.id, "groupname", g.name));
        }
        req.ok(list);
    }

    /** GET group/mute/status?group_id&username → whether the member is muted now. */
    private void muteStatus(Req req) throws IOException {
        Store.ImGroup g = member(req);
        if (g != null) req.ok(Store.muted(g, String.valueOf(req.param("username"))));
    }

    /** GET group-qr/{id}.png: the group's QR code, "<group id>&group" as the app's scanner reads it. */
    private void qr(Req req) throws IOException {
        Store.ImGroup g = store.imGroups.get(req.rest.replace(".png", ""));
        if (g == null) {
            req.send(404, Req.envelope(404, "群组不存在", null));
            return;
        }
        try {
            BitMatrix m = new QRCodeWriter().encode(g.id + "&group", BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            req.send(200, "image/png", out.toByteArray());
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** GET unreceived/packet and returned/packet/list?group_id: the group's paid packets with shares left (TuiRedItem). */
    private void packets(Req req, boolean forAdmins) throws IOException {
        Store.ImGroup g = forAdmins ? managed(req) : member(req);
        if (g == null) return;
        List<Object> rows = new ArrayList<>();
        for (Store.MoneyOrder o : store.moneyOrders.values()) {
            if (!o.paid || !g.id.equals(o.groupId) || o.shares.isEmpty()) continue;
            java.math.BigDecimal rest = o.shares.stream().reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add);
            Map<String, Object> row = memberData(0, o.sender, o.createdAt);
            row.putAll(Req.map("id", o.orderSn, "order_sn", o.orderSn, "originators_id", o.sender,
                    "price", o.total.toPlainString(), "returned_price", rest.toPlainString(), "type", String.valueOf(o.type)));
            rows.add(row);
        }
        req.ok(page(req, rows));
    }

    /** POST returned/packet: group_id, packet_id; an admin refunds a packet's unclaimed rest to its sender. */
    private void returnPacket(Req req) throws IOException {
        Store.ImGroup g = managed(req);
        Store.MoneyOrder o = g == null ? null : store.moneyOrders.get(req.param("packet_id"));
        if (g == null) return;
        if (o == null || !o.paid || !g.id.equals(o.groupId) || o.shares.isEmpty()) {
            req.fail(400, "红包不存在或已领完");
            return;
        }
        java.math.BigDecimal rest = o.shares.stream().reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add);
        o.shares.clear();
        store.move(store.users.get(o.sender), rest, "1", "3", "红包退回", o.orderSn);
        req.ok(null);
    }

    private Store.User auth(Req req) throws IOException {
        Store.User u = store.userForToken(req.bearer());
        if (u == null) req.unauthorized();
        return u;
    }

    /** The group of the group_id parameter, or null after answering. */
    private Store.ImGroup group(Req req) throws IOException {
        Store.ImGroup g = req.blank("group_id") ? null : store.imGroups.get(req.param("group_id"));
        if (g == null) req.fail(600, "群组不存在");
        return g;
    }

    /** The group if the caller is in it, or null after answering. */
    private Store.ImGroup member(Req req) throws IOException {
        Store.User me = auth(req);
        Store.ImGroup g = me == null ? null : group(req);
        if (g != null && !g.members.contains(me.phone)) {
            req.fail(602, "你不在该群组中");
            return null;
        }
        return g;
    }

    /** The group if the caller is its owner or an admin, or null after answering. */
    private Store.ImGroup managed(Req req) throws IOException {
        Store.User me = auth(req);
        Store.ImGroup g = me == null ? null : member(req);
        if (g != null && !me.phone.equals(g.owner) && !g.admins.contains(me.phone)) {
            req.fail(603, "没有权限");
            return null;
        }
        return g;
    }

    /** MemberData: {created_at, id, member {icon, id, phone, nickname}, member_id}; ids are phones. */
    private Map<String, Object> memberData(int id, String phone, String createdAt) {
        Store.User u = store.users.get(phone);
        return Req.map("created_at", createdAt, "id", String.valueOf(id), "member",
                Req.map("icon", u == null ? "" : u.avatar, "id", phone, "phone", phone, "nickname", u == null ? phone : u.nickname),
                "member_id", phone);
    }

    /** PageLimitBean of the rows for the page and limit parameters (1 and 20 by default). */
    private static Map<String, Object> page(Req req, List<Object> rows) {
        int page = Math.max(1, parse(req.param("page"), 1));
        int limit = Math.max(1, parse(req.param("limit"), 20));
        int from = Math.min(rows.size(), (page - 1) * limit);
        int to = Math.min(rows.size(), from + limit);
        int last = Math.max(1, (rows.size() + limit - 1) / limit);
        return Req.map("current_page", String.valueOf(page), "data", new ArrayList<>(rows.subList(from, to)),
                "first_page_url", "", "from", String.valueOf(from + 1), "last_page", String.valueOf(last),
                "last_page_url", "", "next_page_url", "", "path", "", "per_page", String.valueOf(limit),
                "prev_page_url", "", "to", String.valueOf(to), "total", rows.size());
    }

    private static int parse(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static List<String> csv(String s) {
        Set<String> names = new LinkedHashSet<>();
        if (s != null) {
            for (String n : s.split(",")) {
                if (!n.trim().isEmpty()) names.add(n.trim());
            }
        }
        return new ArrayList<>(names);
    }

    private static String or(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }
}
