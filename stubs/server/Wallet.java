// Stand-in for the app's backend: the wallet (recharges, withdrawal accounts, withdrawals, bills and
// the payment password check and change), on the shared money model of Store (balances, ledger).
package server;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A recharge is paid through Alipay, whose payment reaches v1/recharge/notify as Alipay's notice
 * would, and only then credits the balance. A withdrawal debits its amount at once and waits
 * under review; its fee comes out of the amount paid out. Bills list the caller's ledger.
 */
final class Wallet {
    private static final String V = "yw_api/v1/";
    /** Withdrawal rules: amount limits, applications a day and the fee in percent. */
    private static final BigDecimal MIN_PRICE = new BigDecimal("1.00"), MAX_PRICE = new BigDecimal("5000.00");
    private static final BigDecimal FEE_PERCENT = new BigDecimal("0.6");
    private static final int DAY_NUMBER = 3;
    private static final String RECHARGE = "3", WITHDRAWAL = "5", ALIPAY = "1";

    private final Store store;

    Wallet(Store store) {
        this.store = store;
    }

    /** v1/ali/pay and v1/pay hand any order but a recharge on to the handler registered before. */
    void register(StubServer s) {
        s.route("POST", V + "recharge/order", this::rechargeOrder);
        handOn(s, "ali/pay", req -> pay(req, false));
        handOn(s, "pay", req -> pay(req, true));
        s.route("POST", V + "recharge/notify", this::rechargeNotify);
        s.route("POST", V + "member/alipay", req -> bind(req, true));
        s.route("POST", V + "member/wechat", req -> bind(req, false));
        s.route("POST", V + "withdraw/alipay/verify", this::verify);
        s.route("GET", V + "withdraw/detail", this::withdrawDetail);
        s.route("POST", V + "withdraw/apply", this::withdrawApply);
        s.route("GET", V + "withdraw/log/list", this::withdrawList);
        s.prefix("GET", V + "withdraw/log/detail/", this::withdrawLog);
        s.route("GET", V + "member/change", this::bills);
        s.prefix("GET", V + "member/change/detail/", this::bill);
        s.route("POST", V + "member/validate/password", this::validatePassword);
        s.route("PUT", V + "member/update/password", this::updatePassword);
    }

    /** POST v1/recharge/order: price, type ("1" Alipay, "2" WeChat). data is RechargeOrderSign. */
    private void rechargeOrder(Req req) throws IOException {
        Store.User u = store.auth(req);
        BigDecimal price = u == null ? null : Money.amount(req);
        if (price == null) {
            return;
        }
        if (!"1".equals(req.param("type")) && !"2".equals(req.param("type"))) {
            req.fail(400, "请选择支付方式");
            return;
        }
        Store.Recharge r = new Store.Recharge();
        r.orderSn = "R" + System.currentTimeMillis() + Store.randomHex(3);
        r.phone = u.phone;
        r.price = price.setScale(2, RoundingMode.HALF_UP).toPlainString();
        r.type = req.param("type");
        r.createdAt = r.updatedAt = Store.now();
        store.recharges.put(r.orderSn, r);
        req.ok(Req.map("created_at", r.createdAt, "id", String.valueOf(store.recharges.size()), "order_sn", r.orderSn,
                "price", r.price, "type", r.type, "updated_at", r.updatedAt));
    }

    /**
     * POST v1/ali/pay and v1/pay (wx) of a recharge: order_sn, order_type "5". data is the order
     * string for Alipay's PayTask, naming v1/recharge/notify for Alipay to report the payment to,
     * or what WeChat's app payment needs (WeChat is not rebuilt: nothing reports its payment).
     */
    private void handOn(StubServer s, String path, StubServer.Handler mine) {
        StubServer.Handler[] before = new StubServer.Handler[1];
        before[0] = s.route("POST", V + path, req -> {
            if (before[0] != null && !store.recharges.containsKey(req.param("order_sn"))) {
                before[0].handle(req);
            } else {
                mine.handle(req);
            }
        });
    }

    private void pay(Req req, boolean wx) throws IOException {
        Store.User u = store.auth(req);
        Store.Recharge r = u == null ? null : store.recharges.get(req.param("order_sn"));
        if (u == null) {
            return;
        }
        if (r == null || !r.phone.equals(u.phone) || !"5".equals(req.param("order_type"))) {
            req.fail(400, "订单不存在");
        } else if (r.paid) {
            req.fail(400, "订单已支付");
        } else if (wx) {
            req.ok(Req.map("appid", "YOUR_WX_APP_ID", "partnerid", "stub-partner", "prepayid", "wx" + r.orderSn,
                    "packages", "Sign=WXPay", "noncestr", Store.randomHex(8),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Store.randomHex(16)));
        } else {
            req.ok("app_id=stub-app-id&method=alipay.trade.app.pay&charset=utf-8&notify_url="
                    + URLEncoder.encode(req.base() + V + "recharge/notify", StandardCharsets.UTF_8)
                    + "&out_trade_no=" + r.orderSn + "&total_amount=" + r.price + "&subject=" + URLEncoder.encode("充值", StandardCharsets.UTF_8));
        }
    }

    /** POST v1/recharge/notify: Alipay's notice of a payment (out_trade_no, trade_status); credits once. */
    private void rechargeNotify(Req req) throws IOException {
        Store.Recharge r = store.recharges.get(req.param("out_trade_no"));
        if (r != null && !r.paid && "TRADE_SUCCESS".equals(req.param("trade_status"))) {
            r.paid = true;
            r.updatedAt = Store.now();
            store.move(store.users.get(r.phone), new BigDecimal(r.price), RECHARGE, ALIPAY, "充值", r.orderSn);
        }
        req.send(200, "text/plain", (r == null ? "fail" : "success").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * POST v1/member/alipay (phone, code, alipay_username, alipay_name) and v1/member/wechat (phone,
     * code, wx_number, wx_name): binds or replaces the withdrawal account after the SMS code.
     */
    private void bind(Req req, boolean ali) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        String account = req.param(ali ? "alipay_username" : "wx_number"), name = req.param(ali ? "alipay_name" : "wx_name");
        String phone = req.param("phone");
        if (account == null || account.isEmpty() || name == null || name.isEmpty()) {
            req.fail(400, ali ? "请输入支付宝账号和姓名" : "请输入微信号和姓名");
        } else if (phone == null || req.blank("code") || !store.smsValid(phone, req.param("code"))) {
            req.fail(400, "验证码错误或已过期");
        } else {
            store.sms.remove(phone);
            if (ali) {
                u.alipayUsername = account;
                u.alipayName = name;
            } else {
                u.wxNumber = account;
                u.wxName = name;
            }
            req.ok(Req.map(ali ? "alipay_username" : "wx_number", account, ali ? "alipay_name" : "wx_name", name));
        }
    }

    /** POST v1/withdraw/alipay/verify: the bound accounts (CrashVeryBean), "" when not bound. */
    private void verify(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u != null) {
            req.ok(Req.map("alipay_username", u.alipayUsername, "wx_number", u.wxNumber));
        }
    }

    /** GET v1/withdraw/detail: the rules and the caller's accounts and balance (CrashInfo). */
    private void withdrawDetail(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u != null) {
            req.ok(Req.map("alipay_username", u.alipayUsername, "wx_number", u.wxNumber, "balance", u.balance,
                    "day_number", String.valueOf(DAY_NUMBER), "hour_number", "0", "integer", "0", "max_day", "",
                    "max_price", MAX_PRICE.toPlainString(), "min_day", "", "min_price", MIN_PRICE.toPlainString(),
                    "note", "单笔" + MIN_PRICE + "-" + MAX_PRICE + "元，每天最多" + DAY_NUMBER + "次，服务费" + FEE_PERCENT + "%",
                    "service_price", FEE_PERCENT.toPlainString()));
        }
    }

    /**
     * POST v1/withdraw/apply: type (1 Alipay, 2 WeChat), alipay_username or wx_number, price,
     * password. Checks the bound account, the payment password, the limits and the balance.
     */
    private void withdrawApply(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        boolean ali = "1".equals(req.param("type"));
        String account = ali ? u.alipayUsername : u.wxNumber;
        if (!ali && !"2".equals(req.param("type"))) {
            req.fail(400, "请选择提现方式");
            return;
        } else if (account.isEmpty() || !account.equals(req.param(ali ? "alipay_username" : "wx_number"))) {
            req.fail(400, ali ? "请先绑定支付宝账号" : "请先绑定微信号");
            return;
        } else if (u.payPassword == null) {
            req.fail(400, "请先设置支付密码");
            return;
        } else if (!u.payPassword.equals(req.param("password"))) {
            req.fail(400, "支付密码错误");
            return;
        }
        BigDecimal price = Money.amount(req);
        String today = Store.now().substring(0, 10);
        if (price == null) {
            return;
        } else if (price.compareTo(MIN_PRICE) < 0 || price.compareTo(MAX_PRICE) > 0) {
            req.fail(400, "单笔提现金额须为" + MIN_PRICE + "-" + MAX_PRICE + "元");
        } else if (store.withdrawals.stream().filter(w -> w.phone.equals(u.phone) && w.createdAt.startsWith(today)).count() >= DAY_NUMBER) {
            req.fail(400, "今日提现次数已用完");
        } else if (new BigDecimal(u.balance).compareTo(price) < 0) {
            req.fail(400, "余额不足");
        } else {
            Store.Withdrawal w = new Store.Withdrawal();
            w.id = store.withdrawals.size() + 1;
            w.phone = u.phone;
            w.type = ali ? "1" : "2";
            w.account = account;
            w.name = ali ? u.alipayName : u.wxName;
            w.price = price.setScale(2, RoundingMode.HALF_UP).toPlainString();
            BigDecimal fee = price.multiply(FEE_PERCENT).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            w.fee = fee.toPlainString();
            w.arrivalPrice = price.subtract(fee).setScale(2, RoundingMode.HALF_UP).toPlainString();
            w.createdAt = Store.now();
            w.log.add(Req.map("app_id", "1", "created_at", w.createdAt, "id", "1", "note", "", "status", "0",
                    "updated_at", w.createdAt, "username", u.phone, "withdraw_id", String.valueOf(w.id)));
            store.withdrawals.add(w);
            Store.Ledger l = store.move(u, price.negate(), WITHDRAWAL, w.type, ali ? "提现到支付宝" : "提现到微信", "W" + w.id);
            l.value = "服务费¥" + w.fee;
            req.ok(Req.map("id", String.valueOf(w.id)));
        }
    }

    /** GET v1/withdraw/log/list?page&status&time&limit: the caller's withdrawals (CrashRecordBean). */
    private void withdrawList(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        List<Object> rows = new ArrayList<>();
        for (int i = store.withdrawals.size() - 1; i >= 0; i--) {
            Store.Withdrawal w = store.withdrawals.get(i);
            if (w.phone.equals(u.phone) && matches(req, "status", w.status) && matches(req, "time", w.createdAt)) {
                rows.add(withdrawal(w, "arrival_price", w.arrivalPrice, "service_price", w.fee));
            }
        }
        req.ok(page(req, rows));
    }

    /** GET v1/withdraw/log/detail/{id}: one of the caller's withdrawals with its log (CrashOrderDetail). */
    private void withdrawLog(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.Withdrawal w = u == null ? null : find(store.withdrawals, x -> String.valueOf(x.id).equals(req.rest) && x.phone.equals(u.phone));
        if (w != null) {
            req.ok(withdrawal(w, "log", w.log));
        } else if (u != null) {
            req.fail(404, "记录不存在");
        }
    }

    /** GET v1/member/change?page&type&time&limit: the caller's ledger, newest first (BillOrder). */
    private void bills(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        List<Object> rows = new ArrayList<>();
        for (int i = store.ledger.size() - 1; i >= 0; i--) {
            Store.Ledger l = store.ledger.get(i);
            if (l.phone.equals(u.phone) && matches(req, "type", l.type) && matches(req, "time", l.createdAt)) {
                Map<String, Object> row = bill(l, u);
                row.put("img", "");
                row.put("red_packet", "1".equals(l.type) ? redPacket(store.moneyOrders.get(l.orderSn)) : null);
                rows.add(row);
            }
        }
        req.ok(page(req, rows));
    }

    /** GET v1/member/change/detail/{id}: one of the caller's ledger entries (BillOrderDetail). */
    private void bill(Req req) throws IOException {
        Store.User u = store.auth(req);
        Store.Ledger l = u == null ? null : find(store.ledger, x -> String.valueOf(x.id).equals(req.rest) && x.phone.equals(u.phone));
        if (l != null) {
            Map<String, Object> row = bill(l, u);
            row.put("goods_id", "");
            row.put("order_id", l.orderSn);
            req.ok(row);
        } else if (u != null) {
            req.fail(404, "账单不存在");
        }
    }

    /** POST v1/member/validate/password: password, the payment password. */
    private void validatePassword(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        if (u.payPassword == null) {
            req.fail(400, "请先设置支付密码");
        } else if (!u.payPassword.equals(req.param("password"))) {
            req.fail(400, "支付密码错误");
        } else {
            req.ok(null);
        }
    }

    /** PUT v1/member/update/password: password, the new six-digit payment password. */
    private void updatePassword(Req req) throws IOException {
        Store.User u = store.auth(req);
        if (u == null) {
            return;
        }
        String pwd = req.param("password");
        if (pwd == null || !pwd.matches("\\d{6}")) {
            req.fail(400, "支付密码须为6位数字");
        } else {
            u.payPassword = pwd;
            req.ok(null);
        }
    }

    private static Map<String, Object> bill(Store.Ledger l, Store.User u) {
        return Req.map("app_id", "1", "created_at", l.createdAt, "id", String.valueOf(l.id), "member_id", String.valueOf(u.id),
                "price", l.price, "status", l.status, "title", l.title, "type", l.type, "updated_at", l.createdAt, "value", l.value);
    }

    /** A red packet's order as a bill row carries it (RedInfo), null for none; group_id 0 for none. */
    private static Map<String, Object> redPacket(Store.MoneyOrder o) {
        return o == null ? null : Req.map("order_sn", o.orderSn, "type", String.valueOf(o.type),
                "group_id", o.groupId.isEmpty() ? "0" : o.groupId, "number", String.valueOf(o.number),
                "received_number", String.valueOf(o.claims.size()), "title", o.title, "record_id", o.recordId);
    }

    /** A withdrawal's common fields, then the given ones. */
    private static Map<String, Object> withdrawal(Store.Withdrawal w, Object... more) {
        Map<String, Object> m = Req.map("alipay_name", w.name, "alipay_username", w.account, "app_id", "1",
                "created_at", w.createdAt, "id", String.valueOf(w.id), "member_id", "", "note", "", "phone", w.phone,
                "price", w.price, "status", w.status, "updated_at", w.createdAt);
        m.putAll(Req.map(more));
        return m;
    }

    /** Whether the filter parameter is blank or the value starts with it (a month matches its days). */
    private static boolean matches(Req req, String param, String value) {
        return req.blank(param) || value.startsWith(req.param(param));
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    /** One page of rows (PageLimitBean) for page and limit. */
    private static Map<String, Object> page(Req req, List<Object> rows) {
        int limit = Math.max(1, Integer.parseInt(req.blank("limit") ? "10" : req.param("limit")));
        int page = Math.max(1, Integer.parseInt(req.blank("page") ? "1" : req.param("page")));
        int from = Math.min(rows.size(), (page - 1) * limit), to = Math.min(rows.size(), from + limit);
        int last = Math.max(1, (rows.size() + limit - 1) / limit);
        return Req.map("current_page", String.valueOf(page), "data", new ArrayList<>(rows.subList(from, to)),
                "first_page_url", "", "from", String.valueOf(from + 1), "last_page", String.valueOf(last), "last_page_url", "",
                "next_page_url", "", "path", "", "per_page", String.valueOf(limit), "prev_page_url", "", "to", String.valueOf(to),
                "total", rows.size());
    }
}
