// Stand-in for the app's backend, contacts part: user search, user cards, the privacy check, friend
// requests and their answers, remarks, stars, deleting a friend, and each user's QR code image.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Friendships are Store.friends, which the IM service lists as contacts too. A request waits
 * (status 0) until its receiver answers it: 1 makes both friends, 2 refuses it.
 */
final class Contacts {
    private static final String V = "yw_api/v1/";

    private final Store store;

    Contacts(Store store) {
        this.store = store;
    }

    void register(StubServer s) {
        s.route("GET", V + "im/member/search", this::search);
        s.route("GET", V + "im/postcard", this::postcard);
        s.route("GET", V + "member/privacy/verify", this::privacy);
        s.route("POST", V + "im/friend/log", this::request);
        s.route("GET", V + "im/group/friend/list", this::requests);
        s.route("PUT", V + "im/group/friend/", this::answer);
        s.route("POST", V + "im/setRemark", this::remark);
        s.route("POST", V + "im/star", this::star);
        s.route("GET", V + "im/star/list", this::stars);
        s.route("DELETE", V + "im/delFriend", this::delete);
    }

    /** GET im/member/search?keyword: users whose phone or Lepai ID is the keyword, or whose nickname holds it. */
    private void search(Req req) throws IOException {
        Store.User me = store.auth(req);
        if (me == null) {
            return;
        }
        String k = req.blank("keyword") ? null : req.param("keyword");
        List<Object> list = new ArrayList<>();
        for (Store.User u : k == null ? List.<Store.User>of() : store.users.values()) {
            if (u.phone.equals(k) || u.lId.equals(k) || u.nickname.contains(k)) {
                list.add(Req.map("nickname", u.nickname, "username", u.phone, "remark_name", store.remarkOf(me.phone, u.phone), "icon", u.avatar));
            }
        }
        req.ok(list);
    }

    /** GET im/postcard?username: the user as the caller sees them (ImInfoBean). */
    private void postcard(Req req) throws IOException {
        Store.User me = store.auth(req);
        Store.User u = me == null ? null : other(req, me, false);
        if (u == null) {
            return;
        }
        int common = 0;
        for (Store.ImGroup g : store.imGroups.values()) {
            common += g.members.contains(me.phone) && g.members.contains(u.phone) ? 1 : 0;
        }
        req.ok(Req.map("city", u.city, "common_group_count", String.valueOf(common), "gender", u.gender,
                "id", String.valueOf(u.id), "nickname", u.nickname, "icon", u.avatar,
                "remark_name", store.remarkOf(me.phone, u.phone), "personalized_signature", u.personalizedSignature,
                "l_id", u.lId, "phone", u.phone, "star_status", store.stars.getOrDefault(me.phone, Set.of()).contains(u.phone)));
    }

    /** GET member/privacy/verify?username&type: 0 when the user forbids being added that way, else 1; nobody forbids it here. */
    private void privacy(Req req) throws IOException {
        Store.User me = store.auth(req);
        if (me != null && other(req, me, false) != null) {
            req.ok(1);
        }
    }

    /** POST im/friend/log: username, friend_type (how they were found), remark (the greeting). */
    private void request(Req req) throws IOException {
        Store.User me = store.auth(req);
        Store.User u = me == null ? null : other(req, me, false);
        if (u == null) {
            return;
        }
        if (u == me) {
            req.fail(400, "不能添加自己为好友");
        } else if (store.friends.get(me.phone).contains(u.phone)) {
            req.fail(400, "对方已是您的好友");
        } else {
            Store.FriendRequest r = store.lastRequest(me.phone, u.phone);
            if (r == null || r.status != 0) {
                r = new Store.FriendRequest();
                r.id = store.friendRequests.size() + 1;
                r.from = me.phone;
                r.to = u.phone;
                store.friendRequests.add(r);
            }
            r.remark = req.param("remark") == null ? "" : req.param("remark");
            r.friendType = req.param("friend_type");
            r.createdAt = Store.now();
            req.ok(null);
        }
    }

    /**
     * GET im/group/friend/list?limit&page: the requests the caller sent and got, newest first
     * (FriendLogListBean; type 10 sent, 20 received, as AddFriendInfoActivity's modes).
     */
    private void requests(Req req) throws IOException {
        Store.User me = store.auth(req);
        if (me == null) {
            return;
        }
        List<Object> rows = new ArrayList<>();
        for (int i = store.friendRequests.size() - 1; i >= 0; i--) {
            Store.FriendRequest r = store.friendRequests.get(i);
            Store.User u = store.users.get(r.from.equals(me.phone) ? r.to : r.from);
            if ((r.from.equals(me.phone) || r.to.equals(me.phone)) && u != null) {
                rows.add(Req.map("friend_icon", u.avatar, "friend_id", u.phone, "friend_name", u.nickname,
                        "id", String.valueOf(r.id), "remark", r.remark, "status", String.valueOf(r.status),
                        "type", r.from.equals(me.phone) ? 10 : 20));
            }
        }
        int limit = Math.max(1, number(req, "limit", 20));
        int page = Math.max(1, number(req, "page", 1));
        int last = Math.max(1, (rows.size() + limit - 1) / limit);
        int from = Math.min(rows.size(), (page - 1) * limit);
        int to = Math.min(rows.size(), from + limit);
        String path = req.base() + V + "im/group/friend/list";
        req.ok(Req.map("current_page", String.valueOf(page), "data", rows.subList(from, to),
                "first_page_url", path + "?page=1", "from", String.valueOf(from + 1), "last_page", String.valueOf(last),
                "last_page_url", path + "?page=" + last, "next_page_url", page < last ? path + "?page=" + (page + 1) : "",
                "path", path, "per_page", String.valueOf(limit), "prev_page_url", page > 1 ? path + "?page=" + (page - 1) : "",
                "to", String.valueOf(to), "total", rows.size()));
    }

    /** PUT im/group/friend/: username (who asked the caller), friend_status 1 accept or 2 refuse. */
    private void answer(Req req) throws IOException {
        Store.User me = store.auth(req);
        Store.User u = me == null ? null : other(req, me, false);
        if (u == null) {
            return;
        }
        Store.FriendRequest r = store.lastRequest(u.phone, me.phone);
        String status = req.param("friend_status");
        if (r == null) {
            req.fail(400, "好友申请不存在");
        } else if (!"1".equals(status) && !"2".equals(status)) {
            req.fail(400, "状态参数错误");
        } else if (r.status != 0 && r.status != Integer.parseInt(status)) {
            req.fail(400, "该申请已处理");
        } else {
            store.answer(r, Integer.parseInt(status));
            req.ok(null);
        }
    }

    /** POST im/setRemark: username, remark_name (empty clears it), for a friend. */
    private void remark(Req req) throws IOException {
        Store.User me = store.auth(req);
        Store.User u = me == null ? null : other(req, me, true);
        if (u != null) {
            String remark = req.param("remark_name") == null ? "" : req.param("remark_name");
            store.remarks.computeIfAbsent(me.phone, k -> new HashMap<>()).put(u.phone, remark);
            req.ok(null);
        }
    }

    /** POST im/star: username; stars the friend, or takes the star off. */
    private void star(Req req) throws IOException {
        Store.User me = store.auth(req);
        Store.User u = me == null ? null : other(req, me, true);
        if (u != null) {
            Set<String> mine = store.stars.computeIfAbsent(me.phone, k -> new LinkedHashSet<>());
            if (!mine.remove(u.phone)) {
                mine.add(u.phone);
            }
            req.ok(null);
        }
    }

    /** GET im/star/list: the caller's starred friends (StartFriendItem). */
    private void stars(Req req) throws IOException {
        Store.User me = store.auth(req);
        if (me == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (String phone : store.stars.getOrDefault(me.phone, Set.of())) {
            Store.User u = store.users.get(phone);
            if (u != null && store.friends.get(me.phone).contains(phone)) {
                list.add(Req.map("activated", true, "avatarUrl", u.avatar, "created", u.createdAt, "modified", u.updatedAt,
                        "nickname", u.nickname, "type", "1", "remark_name", store.remarkOf(me.phone, phone),
                        "username", u.phone, "uuid", String.valueOf(u.id)));
            }
        }
        req.ok(list);
    }

    /** DELETE im/delFriend?username: ends the friendship both ways, with its remarks and stars. */
    private void delete(Req req) throws IOException {
        Store.User me = store.auth(req);
        Store.User u = me == null ? null : other(req, me, true);
        if (u != null) {
            for (String[] pair : new String[][]{{me.phone, u.phone}, {u.phone, me.phone}}) {
                store.friends.get(pair[0]).remove(pair[1]);
                store.remarks.getOrDefault(pair[0], new HashMap<>()).remove(pair[1]);
                store.stars.getOrDefault(pair[0], new LinkedHashSet<>()).remove(pair[1]);
            }
            req.ok(null);
        }
    }

    /**
     * The URL of the user's QR code, a PNG served under files/ that encodes "phone&member" (what
     * the app's scanner reads), made the first time it is asked for.
     */
    static String qrcode(Store store, Req req, Store.User u) {
        String name = "qr_" + u.phone + ".png";
        if (!store.files.containsKey(name)) {
            try {
                BitMatrix m = new QRCodeWriter().encode(u.phone + "&member", BarcodeFormat.QR_CODE, 360, 360);
                BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < m.getWidth(); x++) {
                    for (int y = 0; y < m.getHeight(); y++) {
                        image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                store.files.put(name, png.toByteArray());
                store.fileTypes.put(name, "image/png");
            } catch (WriterException | IOException e) {
                return "";
            }
        }
        return req.base() + "files/" + name;
    }

    /** The user named by the username parameter (a friend of the caller when friend is set), or null after answering. */
    private Store.User other(Req req, Store.User me, boolean friend) throws IOException {
        Store.User u = req.blank("username") ? null : store.users.get(req.param("username"));
        if (u == null) {
            req.fail(404, "用户不存在");
        } else if (friend && !store.friends.get(me.phone).contains(u.phone)) {
            req.fail(400, "对方不是您的好友");
        } else {
            return u;
        }
        return null;
    }

    private static int number(Req req, String name, int otherwise) {
        try {
            return req.blank(name) ? otherwise : Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
