// Stand-in for the data kept by the app's backend and by the Hyphenate IM service: users, login
// tokens, SMS codes, friendships, IM accounts, blacklists, groups, messages and uploaded files, all in memory.
package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state shared by {@link Backend} and {@link ImService}. The server runs every request while
 * holding this object's lock, so nothing here synchronises on its own.
 */
final class Store {
    /** How long an SMS code or a login token stays valid. */
    static final long SMS_TTL_MS = 10 * 60 * 1000L;
    static final long TOKEN_TTL_S = 7 * 24 * 3600L;

    static final SecureRandom RANDOM = new SecureRandom();

    /** A backend account. Its IM account has the same username (the phone) and imPassword. */
    static final class User {
        int id;
        String phone, password, nickname, lId, avatar = "", imPassword;
        String gender = "1", city = "", birthday = "", signature = "", personalizedSignature = "";
        String balance = "0.00", createdAt, updatedAt;
        String wxUuid = "", wxOpenid = "", aliUuid = "", aliOpenid = "";
        boolean lpAmended;
        /** The payment password, or null until it is set (v1/member/transaction/password). */
        String payPassword;
        /** The real-name record as sent by member/identity, or null. */
        Map<String, Object> identity;
        /** The wallet's withdrawal accounts (v1/member/alipay, v1/member/wechat), "" until bound. */
        String alipayUsername = "", alipayName = "", wxNumber = "", wxName = "";
    }

    /**
     * One movement of a user's money, as the wallet's bills list it (BillOrder): type 1 red packet,
     * 2 transfer, 3 recharge, 4 shopping, 5 withdrawal; status is how it was paid (1 Alipay, 2
     * WeChat, 3 balance); price is signed, "-" for money out.
     */
    static final class Ledger {
        int id;
        String phone, type, status, title, value = "", price, orderSn = "", createdAt;
    }

    /** A favourite (im/collect): the text of a message and the username of its author. */
    static final class Collect {
        int id;
        String phone, value, author, createdAt;
    }

    /** A recharge order (v1/recharge/order), type 1 Alipay or 2 WeChat, credited once paid. */
    static final class Recharge {
        String orderSn, phone, price, type, createdAt, updatedAt;
        boolean paid;
    }

    /**
     * A withdrawal application (v1/withdraw/apply) to the Alipay (type 1) or WeChat (2) account:
     * price leaves the balance, the fee stays and arrivalPrice is paid out. status is 0 under
     * review, 1 awaiting payout, 2 paid, -1 rejected, -2 payout failed; log holds each step.
     */
    static final class Withdrawal {
        int id;
        String phone, type, account, name, price, fee, arrivalPrice, status = "0", createdAt;
        final List<Map<String, Object>> log = new ArrayList<>();
    }

    /** A friend request (v1/im/friend/log): status 0 waiting, 1 added, 2 refused. */
    static final class FriendRequest {
        int id, status;
        String from, to, remark, friendType, createdAt;
    }

    /** A code sent to a phone, and when. */
    static final class Sms {
        final String code;
        final long time;

        Sms(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    /** A login token: whose it is and when it stops working. */
    static final class Token {
        final String phone;
        final long expires;

        Token(String phone, long expires) {
            this.phone = phone;
            this.expires = expires;
        }
    }

    /** An IM group. members holds everyone, the owner and the admins included. */
    static final class ImGroup {
        String id, name, owner;
        final Set<String> admins = new LinkedHashSet<>();
        final Set<String> members = new LinkedHashSet<>();
        /** Muted member to the time (epoch ms) the mute ends. */
        final Map<String, Long> mutes = new LinkedHashMap<>();
        /** The backend's settings of the group (v1/im/group/set and others): "1" on, "0" off. */
        String bannedStatus = "0", isPublic = "1", delayedStatus = "0", packetShowStatus = "0", inviteStatus = "0",
                memberProtectionStatus = "0", assistantStatus = "0", delayedTime = "24";
        final String createdAt = now();
        final long created = System.currentTimeMillis();
        /** The group assistant's API token. */
        String token = randomHex(16);
        /** Members barred from claiming the group's red packets. */
        final Set<String> forbidPacket = new LinkedHashSet<>();
        /** Member to the time (epoch ms) of their last group message or joining; others count from creation. */
        final Map<String, Long> lastActive = new HashMap<>();
        /** Who left the group (status -1), oldest first. */
        final List<GroupLog> log = new ArrayList<>();

        /** Whether the whole group is muted for the user: the owner and admins may still speak. */
        boolean allMuted(String user) {
            return "1".equals(bannedStatus) && !user.equals(owner) && !admins.contains(user);
        }

        /** Takes the member out and notes it in the log. */
        void leave(String user) {
            if (members.remove(user)) {
                admins.remove(user);
                mutes.remove(user);
                forbidPacket.remove(user);
                log.add(new GroupLog(log.size() + 1, user, "-1"));
            }
        }
    }

    /** One entry of a group's member log. */
    static final class GroupLog {
        final int id;
        final String user, status, createdAt = now();

        GroupLog(int id, String user, String status) {
            this.id = id;
            this.user = user;
            this.status = status;
        }
    }

    /**
     * A stored IM message. json is the message as the sender sent it (the server sets from and
     * time); seq changes whenever the message changes for its readers (sent, recalled, read).
     */
    static final class ImMessage {
        long seq;
        String id, from, to, chatType;
        long time;
        JsonObject json;
        boolean recalled;
        /** Who gets the message: the peer, or the group's other members when it was sent. */
        final Set<String> recipients = new LinkedHashSet<>();
        final Set<String> readBy = new HashSet<>();
        /** A reader's own changed copy of body and attributes (the SDK's updateMessage). */
        final Map<String, JsonObject> localCopies = new HashMap<>();
        final Set<String> deletedFor = new HashSet<>();
    }

    /**
     * A red packet (type 0 lucky, 1 exclusive, 2 normal, 3 one-to-one) or a transfer (type 4), an
     * unpaid order until paid. receiver is the exclusive member, the one-to-one peer or the payee;
     * shares are the amounts still to hand out, claims the claimer to their claim. A transfer's
     * status is 1 waiting, 2 received, -1 returned.
     */
    static final class MoneyOrder {
        String orderSn, sender, receiver = "", groupId = "", title, recordId = "", createdAt, doneAt = "";
        int type, number, status = 1;
        long time;
        BigDecimal total;
        boolean paid;
        final List<BigDecimal> shares = new ArrayList<>();
        final Map<String, Ledger> claims = new LinkedHashMap<>();
    }

    /** A feedback (v1/help/submit) and the staff's reply; status "0" awaits a reply, "1" is answered. */
    static final class Feedback {
        int id;
        String phone, text, pic, status = "0", revertDetail = "", revertPic = "", revertTime = "", createdAt, updatedAt;
        boolean deleted;
    }

    /** A complaint about a user (username) or a group (groupId), in a complaint category. */
    static final class Complaint {
        int id;
        String phone, username = "", groupId = "", managementId, detail, pic, createdAt;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    /** IM accounts: username to password, and IM tokens: token to username. */
    final Map<String, String> imAccounts = new HashMap<>();
    final Map<String, String> imTokens = new HashMap<>();
    /** Uploaded and served files by name, with their content types. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    /** IM blacklists: username to the users it blocks. */
    final Map<String, Set<String>> blacklists = new HashMap<>();
    final Map<String, ImGroup> imGroups = new LinkedHashMap<>();
    final Map<String, ImMessage> imMessages = new LinkedHashMap<>();
    final List<Ledger> ledger = new ArrayList<>();
    /** Red packets and transfers by order number. */
    final Map<String, MoneyOrder> moneyOrders = new LinkedHashMap<>();
    final List<Collect> collects = new ArrayList<>();
    /** CMD messages waiting for their receiver's next fetch. */
    final Map<String, List<JsonObject>> cmdQueues = new HashMap<>();
    final List<FriendRequest> friendRequests = new ArrayList<>();
    /** Remarks: owner to (friend to remark); stars: owner to starred friends. */
    final Map<String, Map<String, String>> remarks = new HashMap<>();
    final Map<String, Set<String>> stars = new HashMap<>();
    final List<Feedback> feedback = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    long imSeq;
    private int nextId = 1;
    private int nextLedgerId = 1;
    int nextCollectId = 1;
    private long nextGroupId = 100_000_001L;
    final Map<String, Recharge> recharges = new LinkedHashMap<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();

    Store() {
        User a = createUser("13800000001", "pass0001", "张三");
        User b = createUser("13800000002", "pass0002", "李四");
        User c = createUser("13800000003", "pass0003", "王五");
        for (User u : new User[]{a, b, c}) {
            u.lId = String.valueOf(10_000_000 + u.id);
            u.balance = "100.00";
        }
        a.payPassword = "123456";
        befriend(a.phone, b.phone);
        befriend(a.phone, c.phone);
        befriend(b.phone, c.phone);
        createGroup("测试群", a.phone, List.of(b.phone, c.phone));
    }

    /** Creates a user and its IM account. The caller has checked that the phone is free. */
    User createUser(String phone, String password, String nickname) {
        User u = new User();
        u.id = nextId++;
        u.phone = phone;
        u.password = password;
        u.nickname = nickname != null ? nickname : "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.lId = newLId();
        u.imPassword = randomHex(8);
        u.createdAt = u.updatedAt = now();
        users.put(phone, u);
        friends.put(phone, new LinkedHashSet<>());
        imAccounts.put(phone, u.imPassword);
        return u;
    }

    /** Removes a user with its tokens, friendships and IM account. */
    void deleteUser(User u) {
        users.remove(u.phone);
        Set<String> mine = friends.remove(u.phone);
        if (mine != null) {
            for (String f : mine) {
                Set<String> theirs = friends.get(f);
                if (theirs != null) {
                    theirs.remove(u.phone);
                }
            }
        }
        tokens.values().removeIf(t -> t.phone.equals(u.phone));
        imAccounts.remove(u.phone);
        imTokens.values().removeIf(name -> name.equals(u.phone));
        blacklists.remove(u.phone);
        blacklists.values().forEach(b -> b.remove(u.phone));
        cmdQueues.remove(u.phone);
        for (ImGroup g : imGroups.values()) {
            g.members.remove(u.phone);
            g.admins.remove(u.phone);
            g.mutes.remove(u.phone);
        }
    }

    /** Creates an IM group owned by owner with the given other members (existing IM accounts). */
    ImGroup createGroup(String name, String owner, List<String> others) {
        ImGroup g = new ImGroup();
        g.id = String.valueOf(nextGroupId++);
        g.name = name;
        g.owner = owner;
        g.members.add(owner);
        for (String m : others) {
            if (imAccounts.containsKey(m)) {
                g.members.add(m);
            }
        }
        imGroups.put(g.id, g);
        return g;
    }

    /** Whether the user is muted in the group now; the owner and admins never are. */
    static boolean muted(ImGroup g, String user) {
        Long until = g.mutes.get(user);
        return until != null && until > System.currentTimeMillis() && !user.equals(g.owner) && !g.admins.contains(user);
    }

    /** Marks the message as changed, so readers fetch it again. */
    void touch(ImMessage m) {
        m.seq = ++imSeq;
    }

    /**
     * Recalls a message: it becomes an empty text flagged with the attribute message_recall, for
     * everyone, and the readers' own copies are dropped.
     */
    void recall(ImMessage m) {
        JsonObject body = new JsonObject();
        body.addProperty("text", "");
        JsonObject attributes = new JsonObject();
        attributes.addProperty("message_recall", true);
        m.json.addProperty("type", "TXT");
        m.json.add("body", body);
        m.json.add("attributes", attributes);
        m.recalled = true;
        m.localCopies.clear();
        touch(m);
    }

    /**
     * Moves money into (amount &gt; 0) or out of the user's balance and writes the ledger entry.
     * The caller has checked that the balance covers a debit.
     */
    Ledger move(User u, BigDecimal amount, String type, String status, String title, String orderSn) {
        u.balance = new BigDecimal(u.balance).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        return entry(u, amount, type, status, title, orderSn);
    }

    /** Writes a ledger entry for money that moved outside the balance, e.g. paid through Alipay. */
    Ledger entry(User u, BigDecimal amount, String type, String status, String title, String orderSn) {
        Ledger l = new Ledger();
        l.id = nextLedgerId++;
        l.phone = u.phone;
        l.type = type;
        l.status = status;
        l.title = title;
        l.price = (amount.signum() > 0 ? "+" : "") + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        l.orderSn = orderSn;
        l.createdAt = now();
        ledger.add(l);
        return l;
    }

    void befriend(String a, String b) {
        friends.get(a).add(b);
        friends.get(b).add(a);
    }

    /** The latest request from one user to another, or null. */
    FriendRequest lastRequest(String from, String to) {
        for (int i = friendRequests.size() - 1; i >= 0; i--) {
            FriendRequest r = friendRequests.get(i);
            if (r.from.equals(from) && r.to.equals(to)) {
                return r;
            }
        }
        return null;
    }

    /** Answers a request: 1 makes both friends, 2 refuses it. */
    void answer(FriendRequest r, int status) {
        r.status = status;
        if (status == 1) {
            befriend(r.from, r.to);
        }
    }

    /** The owner's remark for the other user, or "". */
    String remarkOf(String owner, String other) {
        return remarks.getOrDefault(owner, Map.of()).getOrDefault(other, "");
    }

    /** Issues a new login token for the user. */
    String issueToken(User u) {
        String token = randomHex(24);
        tokens.put(token, new Token(u.phone, System.currentTimeMillis() + TOKEN_TTL_S * 1000));
        return token;
    }

    /** The user of the request's login token, or null after answering 401. */
    User auth(Req req) throws IOException {
        User u = userForToken(req.bearer());
        if (u == null) {
            req.unauthorized();
        }
        return u;
    }

    /** The user a token belongs to, or null if the token is unknown or expired. */
    User userForToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null) {
            return null;
        }
        if (t.expires < System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        return users.get(t.phone);
    }

    /** Makes and keeps a new 6-digit code for the phone, replacing any earlier one. */
    String sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        sms.put(phone, new Sms(code, System.currentTimeMillis()));
        return code;
    }

    /** Whether code is the phone's last code and still fresh. Callers drop it once it is used. */
    boolean smsValid(String phone, String code) {
        Sms s = sms.get(phone);
        return s != null && s.code.equals(code) && System.currentTimeMillis() - s.time <= SMS_TTL_MS;
    }

    User findByThirdParty(String type, String uuid) {
        for (User u : users.values()) {
            if (uuid.equals("1".equals(type) ? u.wxUuid : u.aliUuid)) {
                return u;
            }
        }
        return null;
    }

    User findByLId(String lId) {
        for (User u : users.values()) {
            if (u.lId.equals(lId)) {
                return u;
            }
        }
        return null;
    }

    private String newLId() {
        String id;
        do {
            id = String.valueOf(10_000_000 + RANDOM.nextInt(90_000_000));
        } while (findByLId(id) != null);
        return id;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
