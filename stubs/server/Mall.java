// Stand-in for the backend's mall: the mall home's lists from a small seeded catalogue, and the mall
// orders that the H5 shop makes (here made by POST test/mall/order) paid by balance, Alipay or WeChat.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The lists need no login. A mall order belongs to one user; balance/pay takes its price from the
 * user's balance with the payment password and writes a shopping entry (type 4) to the ledger;
 * ali/pay and pay only answer the payment SDK's parameters, and with no Alipay or WeChat here to
 * call back, the order stays unpaid. The three pay paths hand any other order to the handler that
 * was registered for them before (red packets, transfers, recharges).
 */
final class Mall {
    private static final String V = "yw_api/v1/";
    private static final String[] CATEGORIES = {"手机数码", "家用电器", "服装鞋包", "美妆个护", "食品生鲜",
            "母婴玩具", "运动户外", "家居家纺", "图书文具", "汽车用品"};
    private static final String[] BANNERS = {"新品上市", "限时秒杀", "拼团特惠"};
    private static final int GOODS = 30;

    /** A mall order: whose it is, its price and whether it is paid. */
    private static final class Order {
        String sn, phone, price;
        boolean paid;
    }

    private final Store store;
    private final Map<String, Order> orders = new HashMap<>();
    private int nextOrder = 1;

    Mall(Store store) {
        this.store = store;
        // placeholder pictures, one solid colour each: banners, topics, categories, goods
        int[] colours = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x00897B, 0x8E24AA};
        String[] names = {"banner1", "banner2", "banner3", "topic", "category", "goods"};
        for (int i = 0; i < names.length; i++) {
            store.files.put("mall-" + names[i] + ".png", png(colours[i]));
            store.fileTypes.put("mall-" + names[i] + ".png", "image/png");
        }
    }

    void register(StubServer s) {
        s.route("GET", V + "marketAdvertise", this::banners);
        s.route("GET", V + "subject/activity/list", this::subjects);
        s.prefix("GET", V + "homeCategory/", this::categories);
        s.prefix("GET", V + "random/", this::goods);
        s.route("POST", "test/mall/order", this::newOrder);
        handOn(s, "balance/pay", this::balancePay);
        handOn(s, "ali/pay", this::aliPay);
        handOn(s, "pay", this::wxPay);
    }

    private void handOn(StubServer s, String path, StubServer.Handler mine) {
        StubServer.Handler[] before = new StubServer.Handler[1];
        before[0] = s.route("POST", V + path, req -> {
            if (orders.containsKey(req.param("order_sn"))) {
                mine.handle(req);
            } else if (before[0] != null) {
                before[0].handle(req);
            } else {
                req.fail(400, "订单不存在");
            }
        });
    }

    /** GET v1/marketAdvertise: the banner's advertisements. */
    private void banners(Req req) throws IOException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < BANNERS.length; i++) {
            list.add(Req.map("advertise_subject", Req.map(), "name", BANNERS[i],
                    "pic", req.base() + "files/mall-banner" + (i + 1) + ".png", "subject_id", String.valueOf(i + 1),
                    "url", "http://mall.example/h5/#/package/packageB/pages/topicList/topicList?id=" + (i + 1)));
        }
        req.ok(list);
    }

    /** GET v1/subject/activity/list: the three topic tiles. */
    private void subjects(Req req) throws IOException {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            list.add(Req.map("id", i, "subject_id", i,
                    "subject_list", Req.map("album_pics", "", "id", 10 + i, "pic", req.base() + "files/mall-topic.png")));
        }
        req.ok(list);
    }

    /** GET v1/homeCategory/{row}: the first row categories. */
    private void categories(Req req) throws IOException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Math.min(number(req.rest, CATEGORIES.length), CATEGORIES.length); i++) {
            list.add(Req.map("icon", req.base() + "files/mall-category.png", "id", String.valueOf(i + 1), "name", CATEGORIES[i]));
        }
        req.ok(list);
    }

    /** GET v1/random/{row}?page&limit: one page of the goods, limit (else row) a page. */
    private void goods(Req req) throws IOException {
        int limit = Math.max(1, number(req.param("limit"), number(req.rest, 20)));
        int page = Math.max(1, number(req.param("page"), 1));
        int last = (GOODS + limit - 1) / limit;
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(GOODS, page * limit); i++) {
            String price = new BigDecimal(19.9 + i * 10).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            data.add(Req.map("id", String.valueOf(i + 1), "member_name", "会员价", "member_price", price,
                    "name", CATEGORIES[i % CATEGORIES.length] + "好物" + (i + 1), "original_price", price,
                    "pic", req.base() + "files/mall-goods.png", "price", price, "promotion_price", price,
                    "sub_title", CATEGORIES[i % CATEGORIES.length]));
        }
        String path = req.base() + V + "random/" + req.rest;
        req.ok(Req.map("current_page", String.valueOf(page), "data", data, "first_page_url", path + "?page=1",
                "from", String.valueOf((page - 1) * limit + 1), "last_page", String.valueOf(last),
                "last_page_url", path + "?page=" + last, "next_page_url", page < last ? path + "?page=" + (page + 1) : "",
                "path", path, "per_page", String.valueOf(limit), "prev_page_url", page > 1 ? path + "?page=" + (page - 1) : "",
                "to", String.valueOf((page - 1) * limit + data.size()), "total", GOODS));
    }

    /** POST test/mall/order: phone and price; makes the user an unpaid order as the H5 shop would. */
    private void newOrder(Req req) throws IOException {
        Store.User u = req.blank("phone") ? null : store.users.get(req.param("phone"));
        BigDecimal price = req.blank("price") ? null : new BigDecimal(req.param("price"));
        if (u == null || price == null || price.signum() <= 0) {
            req.fail(400, "用户或金额错误");
            return;
        }
        Order o = new Order();
        o.sn = "M" + (System.currentTimeMillis() / 1000) + nextOrder++;
        o.phone = u.phone;
        o.price = price.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        orders.put(o.sn, o);
        req.ok(Req.map("order_sn", o.sn, "price", o.price));
    }

    /** The unpaid order of the request's user, or null once the failure is answered. */
    private Order payable(Req req) throws IOException {
        Store.User u = store.userForToken(req.bearer());
        Order o = orders.get(req.param("order_sn"));
        if (u == null) {
            req.unauthorized();
        } else if (!o.phone.equals(u.phone)) {
            req.fail(400, "订单不存在");
        } else if (o.paid) {
            req.fail(400, "订单已支付");
        } else {
            return o;
        }
        return null;
    }

    /** POST v1/balance/pay: order_sn, order_type, type, password. */
    private void balancePay(Req req) throws IOException {
        Order o = payable(req);
        if (o == null) {
            return;
        }
        Store.User u = store.users.get(o.phone);
        BigDecimal price = new BigDecimal(o.price);
        if (u.payPassword == null) {
            req.fail(400, "请先设置支付密码");
        } else if (!u.payPassword.equals(req.param("password"))) {
            req.fail(400, "支付密码错误");
        } else if (new BigDecimal(u.balance).compareTo(price) < 0) {
            req.fail(400, "余额不足");
        } else {
            store.move(u, price.negate(), "4", "3", "商城购物", o.sn);
            o.paid = true;
            req.ok(null);
        }
    }

    /** POST v1/ali/pay: the order string that Alipay's SDK would pay. */
    private void aliPay(Req req) throws IOException {
        Order o = payable(req);
        if (o != null) {
            req.ok("app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.sn + "&total_amount=" + o.price
                    + "&subject=" + req.param("order_type") + "&sign=" + Store.randomHex(16));
        }
    }

    /** POST v1/pay: the parameters that WeChat's SDK would pay. */
    private void wxPay(Req req) throws IOException {
        Order o = payable(req);
        if (o != null) {
            req.ok(Req.map("appid", "stub", "partnerid", "stub", "prepayid", "wx" + o.sn, "packages", "Sign=WXPay",
                    "noncestr", Store.randomHex(8), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", Store.randomHex(16)));
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
