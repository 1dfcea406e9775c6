// Stand-in for the app's backend: red packets, transfers, paying for them (balance, Alipay, WeChat)
// and the payment password, on the shared money model of Store (balances, ledger, Store.move).
package server;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Orders are made unpaid (v1/im/packet/grant, v1/im/transfer/submit) and paid from the balance
 * with the payment password, or through Alipay, whose payment reaches v1/ali/notify as Alipay's
 * notice would. Every movement of money is a ledger entry. A claim or transfer left 24 hours (a
 * group packet: the group's expiry) is expired; an expired transfer goes back to its sender.
 */
final class Money {
    private static final String V = "yw_api/v1/";
    private static final long DAY_MS = 24 * 3600 * 1000L;
    private static final String PACKET = "1", TRANSFER = "2", BALANCE = "3", ALIPAY = "1";

    private final Store store;

    Money(Store store) {
        this.store = store;
    }

    void register(StubServer s) {
        s.route("POST", V + "im/packet/grant", this::grant);
        s.route("POST", V + "im/transfer/submit", this::submitTransfer);
        s.route("POST", V + "balance/pay", this::balancePay);
        s.route("POST", V + "ali/pay", this::aliPay);
        s.route("POST", V + "ali/notify", this::aliNotify);
        s.route("POST", V + "pay", this::wxPay);
        s.route("POST", V + "im/group/red/record", this::record);
        s.route("POST", V + "im/transfer/record", this::record);
        s.route("POST", V + "im/packet/isGet", this::isGet);
        s.route("POST", V + "im/packet", this::claim);
        s.route("POST", V + "im/group/packet/one", this::claim);
        s.route("GET", V + "im/packet/list", this::packetList);
        s.route("GET", V + "im/transfer/detail", this::transferDetail);
        s.route("POST", V + "im/transfer/getTransfer", req -> endTransfer(req, true));
        s.route("POST", V + "im/transfer/returned", req -> endTransfer(req, false));
        s.route("POST", V + "member/transaction/password", this::setPayPassword);
    }

    /**
     * POST v1/im/packet/grant: number, type (0 lucky, 1 exclusive, 2 normal, 3 one-to-one), price
     * (each packet's for normal, else the total), title, username (the peer, or the exclusive
     * member), group_id for group packets. data is the order number.
     */
    private void grant(Req req) throws IOException {
        Store.User u = store.auth(req);
        BigDecimal price = u == null ? null : amount(req);
        if (price == null) {
            return;
        }
        int type = Integer.parseInt(req.blank("type") ? "-1" : req.param("type"));
        int number = Integer.parseInt(req.blank("number") ? "0" : req.param("number"));
        String receiver = req.blank("username") ? "" : req.param("username");
        Store.ImGroup g = type == 3 ? null : store.imGroups.get(req.param("group_id"));
        if (type < 0 || type > 3 || number < 1 || type % 2 == 1 && number != 1) {
            req.fail(400, "红包参数错误");
        } else if (type == 3 ? !store.friends.get(u.phone).contains(receiver) : g == null || !g.members.contains(u.phone)) {
            req.fail(400, type == 3 ? "对方不是您的好友" : "您不在该群中");
        } else if (g != null && number > g.members.size()) {
            req.fail(400, "红包个数不能超过群人数");
        } else if (type == 1 && !g.members.contains(receiver)) {
            req.fail(400, "请选择领取红包的群成员");
        } else if (type == 0 && price.movePointRight(2).intValue() < number) {
            req.fail(400, "单个红包金额不能低于0.01元");
        } else {
            Store.MoneyOrder o = order(u, type, type == 2 ? price.multiply(BigDecimal.valueOf(number)) : price, receiver);
            o.number = number;
            o.groupId = g == null ? "" : g.id;
            o.title = req.blank("title") ? "恭喜发财，大吉大利" : req.param("title");
            o.shares.addAll(type == 0 ? split(o.total, number) : Collections.nCopies(number, type == 2 ? price : o.total));
            req.ok(o.orderSn);
        }
    }

    /** POST v1/im/transfer/submit: username (the payee), price. data is the order number. */
    private void submitTransfer(Req req) throws IOException {
        Store.User u = store.auth(req);
        BigDecimal price = u == null ? null : amount(req);
        if (price == null) {
            return;
        }
        String payee = req.param("username");
        if (payee == null || payee.equals(u.phone) || !store.users.containsKey(payee)) {
            req.fail(400, "收款人不存在");
            return;
        }
        Store.MoneyOrder o = order(u, 4, price, payee);
        o.title = "转账";
        req.ok(o.orderSn);
    }

    /** POST v1/balance/pay: order_sn, type=1, password, order_type (3 red packet, 4 transfer). */
    private void balancePay(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : unpaid(req, u);
        if (o == null) {
            return;
        }
        if (u.payPassword == null) {
            req.fail(400, "请先设置支付密码");
        } else if (!u.payPassword.equals(req.param("password"))) {
            req.fail(400, "支付密码错误");
        } else if (new BigDecimal(u.balance).compareTo(o.total) < 0) {
            req.fail(400, "余额不足");
        } else {
            store.move(u, o.total.negate(), ledgerType(o), BALANCE, spentTitle(o), o.orderSn);
            o.paid = true;
            req.ok(null);
        }
    }

    /**
     * POST v1/ali/pay: order_sn, order_type. data is the order string for Alipay's PayTask, which
     * names this server's v1/ali/notify for Alipay to report the payment to.
     */
    private void aliPay(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : unpaid(req, u);
        if (o != null) {
            req.ok("app_id=stub-app-id&method=alipay.trade.app.pay&charset=utf-8&notify_url="
                    + URLEncoder.encode(req.base() + V + "ali/notify", StandardCharsets.UTF_8)
                    + "&out_trade_no=" + o.orderSn + "&total_amount=" + o.total.toPlainString()
                    + "&subject=" + URLEncoder.encode(spentTitle(o), StandardCharsets.UTF_8));
        }
    }

    /** POST v1/ali/notify: Alipay's notice of a payment, out_trade_no and trade_status. */
    private void aliNotify(Req req) throws IOException {
        Store.MoneyOrder o = store.moneyOrders.get(req.param("out_trade_no"));
        if (o != null && !o.paid && "TRADE_SUCCESS".equals(req.param("trade_status"))) {
            store.entry(store.users.get(o.sender), o.total.negate(), ledgerType(o), ALIPAY, spentTitle(o), o.orderSn);
            o.paid = true;
        }
        req.send(200, "text/plain", (o == null ? "fail" : "success").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * POST v1/pay: order_sn, order_type. data is what WeChat's app payment needs; WeChat is not
     * rebuilt, so nothing here ever learns of a payment.
     */
    private void wxPay(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : unpaid(req, u);
        if (o != null) {
            req.ok(Req.map("appid", "YOUR_WX_APP_ID", "partnerid", "stub-partner", "prepayid", "wx" + o.orderSn,
                    "packages", "Sign=WXPay", "noncestr", Store.randomHex(8),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Store.randomHex(16)));
        }
    }

    /** POST v1/im/group/red/record and v1/im/transfer/record: order_sn, record_id (the message id). */
    private void record(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : store.moneyOrders.get(req.param("order_sn"));
        if (u == null) {
            return;
        }
        if (o == null || !o.sender.equals(u.phone) || req.blank("record_id")) {
            req.fail(400, "订单不存在");
            return;
        }
        o.recordId = req.param("record_id");
        req.ok(null);
    }

    /**
     * POST v1/im/packet/isGet: order_sn, username, packet_type, [group_id]. Status -3 claimed
     * already, -2 expired, 2 all taken, 1 open to claim.
     */
    private void isGet(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : packet(req);
        if (o == null) {
            return;
        }
        int status = o.claims.containsKey(u.phone) ? -3 : o.shares.isEmpty() ? 2 : expired(o) ? -2 : 1;
        req.ok(Req.map("desc", status == -3 ? "您已领取过该红包" : status == 2 ? "红包已领完" : status == -2 ? "红包已过期" : "可领取",
                "status", status, "title", o.title));
    }

    /**
     * POST v1/im/packet and im/group/packet/one (the unclaimed list's 领取): packet_type, order_sn,
     * [group_id]. Status 1 claimed (the amount is credited), 2 all taken, -2 expired, -1 not for the caller.
     */
    private void claim(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : packet(req);
        if (o == null) {
            return;
        }
        Store.ImGroup g = store.imGroups.get(o.groupId);
        String desc = o.claims.containsKey(u.phone) ? "您已领取过该红包"
                : o.type == 3 || o.type == 1 ? (o.receiver.equals(u.phone) ? null : "该红包仅限指定的人领取")
                : g == null || !g.members.contains(u.phone) ? "您不在该群中" : null;
        desc = desc == null && g != null && g.forbidPacket.contains(u.phone) ? "您已被禁止领取本群红包" : desc;
        int status = desc != null ? -1 : o.shares.isEmpty() ? 2 : expired(o) ? -2 : 1;
        if (status == 1) {
            BigDecimal share = o.shares.remove(0);
            o.claims.put(u.phone, store.move(u, share, PACKET, BALANCE, "领取红包", o.orderSn));
            desc = "领取成功 ¥" + share.toPlainString();
        }
        req.ok(Req.map("desc", status == 2 ? "红包已领完" : status == -2 ? "红包已过期" : desc,
                "status", status, "title", o.title));
    }

    /** GET v1/im/packet/list?order_sn&packet_type[&group_id]: the packet and its claims (RedDetailBean). */
    private void packetList(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : packet(req);
        if (o == null) {
            return;
        }
        Store.User sender = store.users.get(o.sender);
        List<Object> log = new ArrayList<>();
        BigDecimal received = BigDecimal.ZERO.setScale(2);
        for (Map.Entry<String, Store.Ledger> e : o.claims.entrySet()) {
            Store.User m = store.users.get(e.getKey());
            Store.Ledger l = e.getValue();
            received = received.add(new BigDecimal(l.price));
            log.add(Req.map("app_id", "1", "created_at", o.createdAt, "id", String.valueOf(l.id),
                    "member", Req.map("icon", m == null ? "" : m.avatar, "id", m == null ? "" : String.valueOf(m.id),
                            "phone", e.getKey(), "nickname", m == null ? e.getKey() : m.nickname),
                    "member_id", m == null ? "" : String.valueOf(m.id), "originators_id", String.valueOf(sender.id),
                    "packet_id", o.orderSn, "price", l.price.substring(1), "status", "1", "updated_at", l.createdAt));
        }
        Store.Ledger mine = o.claims.get(u.phone);
        req.ok(Req.map("draw_price", mine == null ? "0.00" : mine.price.substring(1), "group_id", o.groupId,
                "status", o.shares.isEmpty() ? "2" : expired(o) ? "3" : "1", "id", o.orderSn, "desc", o.title,
                "icon", sender.avatar, "nickname", sender.nickname, "number", String.valueOf(o.number),
                "originators_id", String.valueOf(sender.id), "packet_log", log, "price", o.total.toPlainString(),
                "received_number", String.valueOf(o.claims.size()), "received_price", received.toPlainString()));
    }

    /**
     * GET v1/im/transfer/detail?order_sn&username: the transfer (BillDetailBean), status 0 unpaid,
     * 1 waiting, 2 received, -1 returned.
     */
    private void transferDetail(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : transfer(req, u, false);
        if (o != null) {
            req.ok(Req.map("created_at", o.createdAt, "id", o.orderSn, "price", o.total.toPlainString(),
                    "receipt_time", o.status == 2 ? o.doneAt : "", "refund_time", o.status == -1 ? o.doneAt : "",
                    "status", o.paid ? String.valueOf(o.status) : "0"));
        }
    }

    /**
     * POST v1/im/transfer/getTransfer and v1/im/transfer/returned: username, order_sn. The payee
     * takes the money, or sends it back to the sender.
     */
    private void endTransfer(Req req, boolean take) throws IOException {
        Store.User u = store.auth(req);
        Store.MoneyOrder o = u == null ? null : transfer(req, u, true);
        if (o == null) {
            return;
        }
        if (!o.paid || o.status != 1) {
            req.fail(400, !o.paid ? "转账未支付" : o.status == 2 ? "转账已收款" : "转账已退回");
            return;
        }
        store.move(take ? u : store.users.get(o.sender), o.total, TRANSFER, BALANCE, take ? "收到转账" : "转账退回", o.orderSn);
        o.status = take ? 2 : -1;
        o.doneAt = Store.now();
        req.ok(null);
    }

    /** POST v1/member/transaction/password: phone (the caller's), code (SMS), password, password_confirmation. */
    private void setPayPassword(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        String phone = req.param("phone");
        String pwd = req.param("password");
        if (!u.phone.equals(phone)) {
            req.fail(400, "请输入本账号的手机号");
        } else if (req.blank("code") || !store.smsValid(phone, req.param("code"))) {
            req.fail(400, "验证码错误或已过期");
        } else if (pwd == null || !pwd.matches("\\d{6}")) {
            req.fail(400, "支付密码须为6位数字");
        } else if (!pwd.equals(req.param("password_confirmation"))) {
            req.fail(400, "两次密码输入不一致");
        } else {
            store.sms.remove(phone);
            u.payPassword = pwd;
            u.updatedAt = Store.now();
            req.ok(null);
        }
    }

    private Store.MoneyOrder order(Store.User u, int type, BigDecimal total, String receiver) {
        Store.MoneyOrder o = new Store.MoneyOrder();
        do {
            o.orderSn = String.valueOf(System.currentTimeMillis()) + String.format("%06d", Store.RANDOM.nextInt(1_000_000));
        } while (store.moneyOrders.containsKey(o.orderSn));
        o.sender = u.phone;
        o.type = type;
        o.total = total.setScale(2, RoundingMode.HALF_UP);
        o.receiver = receiver;
        o.time = System.currentTimeMillis();
        o.createdAt = Store.now();
        store.moneyOrders.put(o.orderSn, o);
        return o;
    }

    /** The caller's unpaid order of order_sn and order_type, or null after answering. */
    private Store.MoneyOrder unpaid(Req req, Store.User u) throws IOException {
        Store.MoneyOrder o = store.moneyOrders.get(req.param("order_sn"));
        String kind = o == null ? null : o.type == 4 ? "4" : "3";
        if (o == null || !kind.equals(req.param("order_type")) || !o.sender.equals(u.phone)) {
            req.fail(400, "订单不存在");
            return null;
        }
        if (o.paid) {
            req.fail(400, "订单已支付");
            return null;
        }
        return o;
    }

    /** The paid red packet of order_sn, or null after answering. */
    private Store.MoneyOrder packet(Req req) throws IOException {
        Store.MoneyOrder o = store.moneyOrders.get(req.param("order_sn"));
        if (o == null || o.type == 4 || !o.paid) {
            req.fail(400, o == null || o.type == 4 ? "红包不存在" : "红包未支付");
            return null;
        }
        return o;
    }

    /**
     * The transfer of order_sn between the caller and another, returned to its sender first when
     * it has waited a day; byPayee: only its payee may act. Null after answering.
     */
    private Store.MoneyOrder transfer(Req req, Store.User u, boolean byPayee) throws IOException {
        Store.MoneyOrder o = store.moneyOrders.get(req.param("order_sn"));
        if (o == null || o.type != 4 || !o.receiver.equals(u.phone) && (byPayee || !o.sender.equals(u.phone))) {
            req.fail(400, "转账不存在");
            return null;
        }
        if (o.paid && o.status == 1 && expired(o)) {
            store.move(store.users.get(o.sender), o.total, TRANSFER, BALANCE, "转账退回", o.orderSn);
            o.status = -1;
            o.doneAt = Store.now();
        }
        return o;
    }

    /** A day for one-to-one packets and transfers; a group packet lives the group's delay in hours. */
    private boolean expired(Store.MoneyOrder o) {
        Store.ImGroup g = store.imGroups.get(o.groupId);
        return System.currentTimeMillis() - o.time > (g == null ? DAY_MS : Long.parseLong(g.delayedTime) * 3600 * 1000L);
    }

    private static String ledgerType(Store.MoneyOrder o) {
        return o.type == 4 ? TRANSFER : PACKET;
    }

    private static String spentTitle(Store.MoneyOrder o) {
        return o.type == 4 ? "转账" : "发红包";
    }

    /** total split at random into n amounts of at least 0.01 each. */
    private static List<BigDecimal> split(BigDecimal total, int n) {
        int cents = total.movePointRight(2).intValueExact();
        TreeSet<Integer> cuts = new TreeSet<>();
        while (cuts.size() < n - 1) {
            cuts.add(1 + Store.RANDOM.nextInt(cents - 1));
        }
        cuts.add(cents);
        List<BigDecimal> shares = new ArrayList<>();
        int last = 0;
        for (int cut : cuts) {
            shares.add(BigDecimal.valueOf(cut - last, 2));
            last = cut;
        }
        return shares;
    }

    /** price as a positive amount of at most two decimals, or null after answering. */
    static BigDecimal amount(Req req) throws IOException {
        try {
            BigDecimal p = new BigDecimal(req.param("price"));
            if (p.signum() > 0 && p.stripTrailingZeros().scale() <= 2) {
                return p;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        req.fail(400, "请输入正确的金额");
        return null;
    }
}
