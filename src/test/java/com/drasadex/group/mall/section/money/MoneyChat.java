/*
 * Shared steps for the red packet and transfer tests, which switch between the seeded users A, B
 * and C within one test. chat logs a user in and opens a chat, open starts a money screen from the
 * chat fragment so its result comes back to the chat, and sendAndPay, payFromBalance and returnTo
 * carry a payment through the payment window back to the chat. balance reads a user's balance
 * straight from the stub server over HTTP, apart from what the app shows, and the bubble and
 * dialog helpers act on the chat's message list. Each step assumes the previous one left the
 * expected screen in front of the AppDriver.
 */
package com.drasadex.group.mall.section.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.common.widget.RedStateDialog;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.section.chat.fragment.ChatFragment;
import com.drasadex.group.mall.testing.AppDriver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the red packet and transfer tests start from: the seeded users A, B and C (all friends, A
 * with the payment password 123456) and their group, each logged in through the login screen in
 * turn, with a chat open.
 */
final class MoneyChat {
    /**
     * The seeded users' passwords are pass000 followed by the phone's last digit, so A's is
     * pass0001.
     */
    static final String A = "13800000001", B = "13800000002", C = "13800000003";
    /** The seeded group of A, B and C: the stub server's first group. */
    static final String GROUP = "100000001";

    private MoneyChat() {
    }

    /** Ends the last user's session, logs the phone in and opens its chat with the conversation. */
    static ChatActivity chat(AppDriver app, String phone, String conversationId, int chatType) {
        // A dialog left open by the previous user would still sit in front, so it is dismissed
        // before the next login.
        if (ShadowDialog.getLatestDialog() != null) closeDialog();
        app.login(phone, "pass000" + phone.charAt(phone.length() - 1));
        // the friends, as the contacts tab keeps them
        DemoHelper.getInstance().updateContactList();
        // Whoever logs in, the wait is for a friend other than themselves: A when B logs in, B
        // otherwise, including for C.
        AppDriver.waitFor(() -> DemoHelper.getInstance().getUserInfo(B.equals(phone) ? A : B) != null);
        ChatActivity.actionStart(app.activity, conversationId, chatType);
        ChatActivity chat = (ChatActivity) app.follow();
        // A one-to-one chat (type 1) has no group to wait for; for a group the manager must know
        // it before the chat's screens can use it.
        AppDriver.waitFor(() -> chatType == 1 || DemoHelper.getInstance().getGroupManager().getGroup(conversationId) != null);
        return chat;
    }

    /** The chat's red packet (or transfer, bill true) item, as the extend menu opens it once the peer is a friend. */
    static Activity open(AppDriver app, ChatActivity chat, Class<? extends Activity> screen, int requestCode) {
        // Starting from the fragment rather than the activity sends the screen's result back to
        // the fragment.
        ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentByTag("chat");
        Intent intent = new Intent(chat, screen);
        // Screens whose class name starts with Group, such as GroupSendRedPackActivity, take the
        // id as groupId; the others take it as conversationId.
        intent.putExtra(screen.getSimpleName().startsWith("Group") ? "groupId" : "conversationId", fragment.getArguments().getString("conversationId"));
        fragment.startActivityForResult(intent, requestCode);
        return app.follow();
    }

    /** Chooses the balance in the payment window and types the payment password. */
    static void payFromBalance(AppDriver app, String pin) {
        // The payment window appears only after the send request returns, so its balance row is
        // waited for before the tap.
        AppDriver.waitFor(() -> app.find("llYl") != null);
        app.tap("llYl");
        // The window's first text field takes the password; idling then lets the window act on the
        // complete text.
        AppDriver.first(app.front(), EditText.class).setText(pin);
        AppDriver.idle();
    }

    /** Sends what the screen holds, pays it from the balance with A's password and waits for the chat to show it. */
    static void sendAndPay(AppDriver app, Activity send, String shown) {
        app.tap("btn_send");
        payFromBalance(app, "123456");
        returnTo(app, send);
        AppDriver.waitFor(() -> app.texts().contains(shown));
    }

    /** Waits for the screen to close and hand its result to the one below. */
    static void returnTo(AppDriver app, Activity screen) {
        // Closing and delivering the result are separate; follow moves the driver to the screen
        // beneath once this one is finishing.
        AppDriver.waitFor(screen::isFinishing);
        app.follow();
    }

    /** The user's balance as the stub server holds it. */
    static String balance(String phone) {
        // Logging in over HTTP with the seeded password gives a token for this request alone,
        // leaving the app's own session as it is.
        String token = JsonParser.parseString(AppDriver.http("yw_api/v1/login", "username=" + phone + "&password=pass000"
                + phone.charAt(phone.length() - 1))).getAsJsonObject().getAsJsonObject("data").get("access_token").getAsString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("app.server") + "yw_api/v1/member").openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            try (InputStream in = connection.getInputStream()) {
                JsonObject member = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                return member.getAsJsonObject("data").get("balance").getAsString();
            }
        } catch (IOException e) {
            // Rethrown unchecked so the lambdas passed to waitFor can call this method.
            throw new AssertionError(e);
        }
    }

    /** Taps the last message bubble in front that shows the text. */
    static void tapBubble(AppDriver app, String text) {
        // A one-element array lets the recursive search hand back the match it found.
        View[] last = new View[1];
        findBubbles(app.front(), text, last);
        // The message lists the texts in front so a failure shows what the chat held.
        if (last[0] == null) throw new AssertionError("no bubble shows " + text + " in " + app.texts());
        last[0].performClick();
        AppDriver.idle();
    }

    /** Waits for the red packet's dialog that a bubble opens, and taps its picture to open the packet. */
    static void openPacket(AppDriver app) {
        // The dialog opens asynchronously and the latest dialog may be an older one, so both its
        // type and that it is showing are checked.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedStateDialog && ShadowDialog.getLatestDialog().isShowing());
        app.tap("ivRedState");
    }

    /** Closes the dialog in front, as a tap outside it does. */
    static void closeDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.idle();
    }

    private static void findBubbles(View view, String text, View[] last) {
        // Each matching bubble overwrites the previous one, so the depth-first walk leaves the one
        // latest in view order; the walk also continues inside a bubble.
        if (view.getId() == com.drasadex.group.mall.R.id.bubble && AppDriver.findText(view, text) != null) last[0] = view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findBubbles(((ViewGroup) view).getChildAt(i), text, last);
        }
    }
}
