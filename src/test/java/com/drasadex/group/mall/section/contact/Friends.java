/*
 * Sets up and inspects contact-test state directly on the backend. newUser registers a random
 * phone and gives it a nickname, befriend plays both sides of a request, and friendsOf, nickname
 * and imSend read what the server or the IM service says. Every server request goes through call,
 * which opens one HttpURLConnection against the app.server base and parses the JSON answer. api
 * logs in as the user for a bearer token before each request, so no session is kept between calls.
 * login is the only step that goes through the app's screens.
 */
package com.drasadex.group.mall.section.contact;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drasadex.group.mall.testing.AppDriver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;


/**
 * What the contact tests start from: fresh users of their own (the stub server outlives each test
 * and other tests use the seeded ones), the backend asked as a tester would, and logging in.
 */
public final class Friends {
    /**
     * Shared by every fresh user, so api and imSend can log in as any phone that newUser returned.
     */
    static final String PASSWORD = "secret1";
    private static final Random RANDOM = new Random();

    private Friends() {
    }

    /** A new account with a nickname of its own ("name" and the phone's last four digits); returns the phone. */
    static String newUser(String name) {
        // Eleven digits: 137, then the random number zero-padded to eight digits. For example,
        // 1234 gives 13700001234.
        String phone = String.format("137%08d", RANDOM.nextInt(100_000_000));
        AppDriver.registerDirectly(phone, PASSWORD);
        // The nickname suffix is the phone's last four digits: for 13700001234 and 阿甲, the
        // nickname is 阿甲1234.
        api(phone, "PUT", "yw_api/v1/member/detail", "nickname=" + name + phone.substring(7));
        return phone;
    }

    static String nickname(String phone) {
        return api(phone, "GET", "yw_api/v1/member", null).getAsJsonObject("data").get("nickname").getAsString();
    }

    /** Makes them friends as the backend does: a's request, b's acceptance. */
    public static void befriend(String a, String b) {
        // The request carries an empty remark, and the second request is B's answer to A.
        api(a, "POST", "yw_api/v1/im/friend/log", "username=" + b + "&friend_type=2&remark=");
        api(b, "PUT", "yw_api/v1/im/group/friend/", "username=" + a + "&friend_status=1");
    }

    /** The usernames of the user's friends, as v1/im/getFriends lists them. */
    static String friendsOf(String phone) {
        // Returns the data field as raw JSON text, so callers check membership with substring
        // searches.
        return api(phone, "GET", "yw_api/v1/im/getFriends", null).get("data").toString();
    }

    /** Asks the backend as the user (logged in anew); GET/DELETE when form is null, else a form. */
    static JsonObject api(String phone, String method, String path, String form) {
        // Each call logs in again, and the token comes from data.access_token in the login answer.
        JsonObject login = JsonParser.parseString(AppDriver.http("yw_api/v1/login",
                "username=" + phone + "&password=" + PASSWORD)).getAsJsonObject();
        String token = login.getAsJsonObject("data").get("access_token").getAsString();
        // A null form means no body and no Content-Type, because call decides both by whether the
        // body is null.
        return call(method, path, form, "Bearer " + token, "application/x-www-form-urlencoded");
    }

    /** Sends a text to another user through the IM service as the user; returns the answer's code. */
    static int imSend(String from, String to) {
        JsonObject login = JsonParser.parseString(AppDriver.http("yw_api/v1/login",
                "username=" + from + "&password=" + PASSWORD)).getAsJsonObject();
        // The login answer carries a separate password in data.password, which is used to log in
        // to the IM service.
        String imPassword = login.getAsJsonObject("data").get("password").getAsString();
        String imToken = call("POST", "im/login", "{\"username\":\"" + from + "\",\"password\":\"" + imPassword + "\"}",
                null, "application/json").getAsJsonObject("data").get("token").getAsString();
        // The t prefix plus nanoTime gives each send its own msgId.
        String message = "{\"message\":{\"msgId\":\"t" + System.nanoTime() + "\",\"type\":\"TXT\",\"chatType\":\"Chat\",\"to\":\""
                + to + "\",\"body\":{\"text\":\"hi\"}}}";
        // Returns the answer's code field as it is. Error replies are parsed too, since call reads
        // the error stream for statuses of 400 and above.
        return call("POST", "im/messages/send", message, "Bearer " + imToken, "application/json").get("code").getAsInt();
    }

    private static JsonObject call(String method, String path, String body, String auth, String type) {
        try {
            // The path is appended directly to the app.server system property.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("app.server") + path).openConnection();
            connection.setRequestMethod(method);
            if (auth != null) connection.setRequestProperty("Authorization", auth);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Statuses of 400 and above are read from the error stream, so error answers are
            // parsed as JSON instead of throwing. A body that is not JSON still fails in the
            // parser.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError, which fails the test without every caller
            // having to declare IOException.
            throw new AssertionError(e);
        }
    }

    /** Logs the user in through the login screen (after the consent on the first launch) and waits for the main screen. */
    static void login(AppDriver app, String phone) {
        app.login(phone, PASSWORD);
    }
}
