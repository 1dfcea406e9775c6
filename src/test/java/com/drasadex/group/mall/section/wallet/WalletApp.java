/*
 * Sets up wallet test users through the stub server rather than the app, and walks the app into
 * the wallet. newUser must come first in a test: it starts the server if needed, which also sets
 * the app.server property that call reads, and it registers and funds the account that state,
 * bind, withdrawn and openWallet then act on. Every backend call logs in again with the fixed
 * login password, so no token is kept between calls.
 */
package com.drasadex.group.mall.section.wallet;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.drasadex.group.mall.section.me.MeTab;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.packet.PacketHomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;
import server.WalletSeed;

/**
 * What the wallet tests start from: a fresh account of their own (the stub server lives as long as
 * the JVM) with a balance and the payment password 123456, logged in, the wallet opened from the
 * me tab.
 */
final class WalletApp {
    static final String PIN = "123456";
    private static final Random RANDOM = new Random();

    private WalletApp() {
    }

    static String newUser(String balance) throws IOException {
        StubServer server = AppDriver.server(0);
        // Always 11 digits: nextInt gives 0 to 99,999,999 and %08d pads it with zeros, so 42
        // becomes 13600000042.
        String phone = String.format("136%08d", RANDOM.nextInt(100_000_000));
        AppDriver.registerDirectly(phone, "secret1");
        // Sets the balance and the payment password PIN on the server before the app ever loads
        // them.
        WalletSeed.fund(server, phone, balance, PIN);
        return phone;
    }

    /** The server's balance, withdrawal accounts and payment password for the phone, one line. */
    static String state(String phone) throws IOException {
        return WalletSeed.state(AppDriver.server(0), phone);
    }

    /** From the launcher: consent, login, the me tab, then the wallet once it shows the balance. */
    static void openWallet(AppDriver app, String phone, String balance) {
        MeTab.open(app, phone, "secret1");
        app.tap("item_mine_wallet");
        assertTrue(app.follow() instanceof PacketHomeActivity);
        // The balance loads after the screen opens, so this polls until the exact text, for
        // example ¥88.50, shows.
        AppDriver.waitFor(() -> app.texts().contains("¥" + balance));
    }

    /** Types the digits into the PayPwdEditText of that id in the front window. */
    static void typePin(AppDriver app, String id, String pin) {
        ((EditText) ((ViewGroup) app.find(id)).getChildAt(1)).setText(pin);
        // The cast above requires the child at index 1 to be an EditText. Idling lets what the
        // field's text change sets off on the main thread run before the caller checks the screen.
        AppDriver.idle();
    }

    /** Asks the stub server as the phone's user: GET when form is null, else a form POST. */
    static String call(String phone, String path, String form) throws IOException {
        // Logs in afresh on every call. The regex takes the token from the JSON body, and a body
        // without one fails the test with that body as the message.
        String login = AppDriver.http("yw_api/v1/login", "username=" + phone + "&password=secret1");
        Matcher token = Pattern.compile("\"access_token\":\"([^\"]+)\"").matcher(login);
        assertTrue(login, token.find());
        // Goes to the address AppDriver.server stored in app.server. Unlike AppDriver.http, a
        // status of 400 or more makes getInputStream throw IOException rather than return the
        // body.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("app.server") + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token.group(1));
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new user with ¥100.00 who withdrew the price to a bound Alipay account, outside the app. */
    static String withdrawn(String price) throws IOException {
        String phone = newUser("100.00");
        bind(phone, true, "ali-" + phone, "ZhangSan");
        // type=1 with alipay_username is the Alipay withdrawal. It leaves the balance at 100.00
        // less price, for example 80.00 for 20.
        String answer = call(phone, "yw_api/v1/withdraw/apply", "type=1&alipay_username=ali-" + phone + "&price=" + price + "&password=" + PIN);
        assertTrue(answer, answer.contains("\"code\":200"));
        return phone;
    }

    /** Binds the phone's Alipay (ali) or WeChat withdrawal account with an SMS code, outside the app. */
    static void bind(String phone, boolean ali, String account, String name) throws IOException {
        // Asks for an SMS code first, so smsCode below has one for this phone.
        AppDriver.http("yw_api/sms", "phone=" + phone);
        String fields = ali ? "&alipay_username=" + account + "&alipay_name=" + name : "&wx_number=" + account + "&wx_name=" + name;
        String answer = call(phone, "yw_api/v1/member/" + (ali ? "alipay" : "wechat"),
                "phone=" + phone + "&code=" + AppDriver.smsCode(phone) + fields);
        assertTrue(answer, answer.contains("\"code\":200"));
    }
}
