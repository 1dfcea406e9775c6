/*
 * Creates and logs in accounts, plays a second phone through the IM service's HTTP endpoints, and
 * works chat gestures in the app. existing builds each instance: the backend login gives appToken
 * and the password the IM login needs, and the IM login gives imToken. Instance methods act for
 * that account through im, which fails the test on any answer code other than 200. recallInGroup
 * calls the backend instead and returns the code. The static methods drive the chat screen in
 * front through AppDriver and Robolectric shadows.
 */
package com.drasadex.group.mall.section.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasadex.group.mall.section.contact.Friends;
import com.drasadex.group.mall.testing.AppDriver;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.easeui.modules.chat.EaseChatLayout;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;

/**
 * What the chat tests start from: fresh users of their own (the stub server lives as long as the
 * JVM), made friends through the IM service, the other side played through the IM service's HTTP
 * calls as a second phone would, and the app's own user logged in from the launcher.
 */
final class ChatUsers {
    /**
     * Shared by all instances; used only to pick the eight digits of a new phone number.
     */
    private static final Random RANDOM = new Random();

    final String phone;
    final String password;
    /**
     * Bearer token for the IM endpoints, sent by every instance call that goes through im.
     */
    final String imToken;
    /**
     * Bearer token for the app's backend, used only by recallInGroup.
     */
    final String appToken;

    private ChatUsers(String phone, String password, String imToken, String appToken) {
        this.phone = phone;
        this.password = password;
        this.imToken = imToken;
        this.appToken = appToken;
    }

    /** A new account, logged in to the IM service here (as its own phone would be). */
    static ChatUsers create() {
        // Zero-padded to eight digits after "137", so nextInt returning 42 gives "13700000042";
        // the result is always 11 characters, which friendName's substring(7) relies on.
        String phone = String.format("137%08d", RANDOM.nextInt(100_000_000));
        AppDriver.registerDirectly(phone, "secret1");
        return existing(phone, "secret1");
    }

    /** An account that exists, logged in to the backend and the IM service here. */
    static ChatUsers existing(String phone, String password) {
        // The backend login comes first because its data carries the password sent to the IM login
        // and the access token kept as appToken.
        JsonObject login = JsonParser.parseString(AppDriver.http("yw_api/v1/login", "username=" + phone + "&password=" + password))
                .getAsJsonObject().getAsJsonObject("data");
        JsonObject body = new JsonObject();
        body.addProperty("username", phone);
        body.addProperty("password", login.get("password").getAsString());
        // The IM login goes out with no token; the token it returns becomes imToken.
        return new ChatUsers(phone, password, im(null, "im/login", body).getAsJsonObject().get("token").getAsString(),
                login.get("access_token").getAsString());
    }

    /** The id of this user's group with the name. */
    String groupId(String name) {
        // Groups come from the same feed as messages(); the first with an equal name wins, and
        // none found fails the test.
        for (JsonElement group : im(imToken, "im/messages?after=0", null).getAsJsonObject().getAsJsonArray("groups")) {
            if (group.getAsJsonObject().get("name").getAsString().equals(name)) return group.getAsJsonObject().get("groupId").getAsString();
        }
        throw new AssertionError("no group " + name);
    }

    /** The app's group recall (v1/im/reCall) as this user asks for it; the answer's code. */
    int recallInGroup(String msgId, String groupId) {
        try {
            // Unlike im, this goes to the backend with the app token and a form body, and returns
            // the answer's code instead of failing on it, so a refusal such as 403 can be
            // asserted.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("app.server") + "yw_api/v1/im/reCall").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + appToken);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // chat_type is fixed to groupchat; msg_id is the id that send returned.
                out.write(("msg_id=" + msgId + "&to=" + groupId + "&chat_type=groupchat").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("code").getAsInt();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Both become friends as the backend makes them: a request and its acceptance (both have the password "secret1"). */
    ChatUsers befriend(ChatUsers other) {
        Friends.befriend(phone, other.phone);
        // Returned so that create() can be chained, as in setUp.
        return this;
    }

    void unfriend(ChatUsers other) {
        JsonObject body = new JsonObject();
        body.addProperty("username", other.phone);
        // Asks the IM service, as this user, to remove other from this user's contacts.
        im(imToken, "im/contacts/delete", body);
    }

    /** Sends a message of the type with its body to the user (chatType Chat) or group (GroupChat) from this one's phone; returns its id. */
    String send(String to, String chatType, String type, JsonObject body) {
        JsonObject message = new JsonObject();
        // The id is made here rather than by the server, so the caller can later find this message
        // with recalled.
        String id = UUID.randomUUID().toString();
        message.addProperty("msgId", id);
        message.addProperty("type", type);
        message.addProperty("chatType", chatType);
        message.addProperty("to", to);
        message.add("body", body);
        JsonObject wrapper = new JsonObject();
        // The service expects the message wrapped under a "message" key.
        wrapper.add("message", message);
        im(imToken, "im/messages/send", wrapper);
        return id;
    }

    /** Sends a text to the user (chatType Chat) or group (GroupChat) from this one's phone; returns its id. */
    String sendText(String to, String text, String chatType) {
        JsonObject textBody = new JsonObject();
        textBody.addProperty("text", text);
        return send(to, chatType, "TXT", textBody);
    }

    void sendText(String to, String text) {
        // One-to-one chat; the returned id is dropped.
        sendText(to, text, "Chat");
    }

    /** Whether this user's copy of the message is recalled. */
    boolean recalled(String msgId) {
        for (JsonElement e : messages()) {
            // The first message with the id decides; an id not in the feed fails the test rather
            // than giving false.
            if (e.getAsJsonObject().get("msgId").getAsString().equals(msgId)) return e.getAsJsonObject().get("recalled").getAsBoolean();
        }
        throw new AssertionError("no message " + msgId);
    }

    /** Every message this user has, as the IM service hands them to its phone, oldest first. */
    JsonArray messages() {
        return im(imToken, "im/messages?after=0", null).getAsJsonObject().getAsJsonArray("messages");
    }

    /** The last message this user has from one user to another (or a group) of the type, or null. */
    JsonObject last(String from, String to, String type) {
        JsonObject found = null;
        for (JsonElement e : messages()) {
            JsonObject message = e.getAsJsonObject();
            if (message.get("from").getAsString().equals(from) && message.get("to").getAsString().equals(to) && message.get("type").getAsString().equals(type)) {
                // Later matches overwrite earlier ones and the feed is oldest first, so the newest
                // match wins; with no match null is returned.
                found = message;
            }
        }
        return found;
    }

    /** The texts of the messages whose sender is from, in order. */
    String textsFrom(String from) {
        StringBuilder texts = new StringBuilder();
        for (JsonElement e : messages()) {
            JsonObject message = e.getAsJsonObject();
            // Only text messages count, each followed by '|', so none gives "" and two give
            // "甲|乙|".
            if (message.get("from").getAsString().equals(from) && message.get("type").getAsString().equals("TXT")) {
                texts.append(message.getAsJsonObject("body").get("text").getAsString()).append('|');
            }
        }
        return texts.toString();
    }

    /** From the launcher: consent and login; the main screen then shows. */
    void open(AppDriver app) {
        app.login(phone, password);
    }

    /** Types a text in the chat in front and sends it, waiting until the chat service has it. */
    static void send(AppDriver app, String text) {
        app.type("ease_primary_edit", text);
        app.tap("ease_primary_send");
        // An emptied input box is the sign that the send was accepted; a refused send leaves the
        // text, and the wait is never met.
        AppDriver.waitFor(() -> ((TextView) app.find("ease_primary_edit")).getText().length() == 0);
    }

    /**
     * Taps an action of the chat's "+" panel that opens a system picker, and answers the picker
     * with a file made here.
     */
    static void pick(AppDriver app, String action, String fileName, byte[] content) throws IOException {
        app.tap("ease_primary_more");
        // The shadow is taken before the tap, so the result goes back to the chat screen that
        // started the picker.
        ShadowActivity chat = shadowOf(app.activity);
        Intent picker = startedForResult(app, () -> tapExtend(app, action)).intent;
        // The picker must be a GET_CONTENT request; on failure the message shows the action
        // actually used.
        assertTrue(picker.getAction(), Intent.ACTION_GET_CONTENT.equals(picker.getAction()));
        File file = new File(AppDriver.app().getCacheDir(), fileName);
        Files.write(file.toPath(), content);
        // The answer carries a file: URI, so the chat reads the bytes just written to the cache
        // dir.
        chat.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Lets the main looper handle the result before returning.
        AppDriver.idle();
    }

    /** Taps an action of the open "+" panel (the item, which holds the action's name). */
    static void tapExtend(AppDriver app, String action) {
        ((View) app.find(action).getParent()).performClick();
        // Runs pending main-looper work so the action's effect is in place on return.
        AppDriver.idle();
    }

    /** Does the step and waits until the screen in front starts another one for a result. */
    static ShadowActivity.IntentForResult startedForResult(AppDriver app, Runnable step) {
        ShadowActivity screen = shadowOf(app.activity);
        // Drains starts already queued, so the entry taken afterwards is the one this step caused.
        while (screen.getNextStartedActivityForResult() != null) {
            // earlier starts, without a result asked for
        }
        step.run();
        // Peeking leaves the entry in place for the final get below.
        AppDriver.waitFor(() -> screen.peekNextStartedActivityForResult() != null);
        // taken from the application's list too, so that AppDriver.follow() does not open it
        shadowOf(AppDriver.app()).getNextStartedActivity();
        return screen.getNextStartedActivityForResult();
    }

    /** Long-presses the message bubble showing text and returns its menu (the popup), or null. */
    static View menuOf(AppDriver app, String text) {
        PopupWindow open = shadowOf(AppDriver.app()).getLatestPopupWindow();
        if (open != null) open.dismiss(); // a tap beside an open menu closes it
        app.hold(text);
        // The chat layout is looked up from the front activity's window on each call.
        EaseChatLayout layout = AppDriver.first(app.activity.getWindow().getDecorView(), EaseChatLayout.class);
        // No menu helper, or a popup that isn't showing, both give null.
        PopupWindow popup = layout.getMenuHelper() == null ? null : layout.getMenuHelper().getPopupWindow();
        return popup == null || !popup.isShowing() ? null : popup.getContentView();
    }

    /** Taps the entry of an open message menu. */
    static void tapMenu(View menu, String entry) {
        // Every child of the menu is cast to TextView; the first whose text equals entry is
        // clicked, and none equal fails the test.
        for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
            TextView item = (TextView) ((ViewGroup) menu).getChildAt(i);
            if (entry.contentEquals(item.getText())) {
                item.performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Whether the open message menu has the entry. */
    static boolean hasMenu(View menu, String entry) {
        for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
            if (entry.contentEquals(((TextView) ((ViewGroup) menu).getChildAt(i)).getText())) return true;
        }
        return false;
    }

    /**
     * Calls app.server plus path: a GET when body is null, otherwise a JSON POST, with the bearer
     * header only when a token is given.
     */
    static JsonElement im(String token, String path, JsonObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("app.server") + path).openConnection();
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                // Any code other than 200 fails the test with the path and the whole answer; only
                // the data member is returned.
                if (answer.get("code").getAsInt() != 200) throw new AssertionError(path + ": " + answer);
                return answer.get("data");
            }
        } catch (IOException e) {
            // Connection and read errors also fail the test, as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
