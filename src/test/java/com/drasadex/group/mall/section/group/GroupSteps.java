/*
 * Shared user steps for the group tests, all driving one AppDriver and waiting through
 * AppDriver.waitFor or settle. Seeded users log in, and the app is relaunched so the session
 * resumes with friends stored locally for the pickers. openChat also needs the group to be known
 * to the group manager first. settle advances the Robolectric main looper while real time passes
 * for server answers, and waitForText and until build on it and on waitFor.
 */
package com.drasadex.group.mall.section.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.MainActivity;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.section.splash.SplashActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.hyphenate.easeui.domain.ContactListBean;

import org.litepal.LitePal;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the group tests do as a user: log in, open a group chat, pick rows, answer a picker. */
final class GroupSteps {
    /**
     * Seeded phones whose last digit picks the password; for example, A logs in with pass0001.
     */
    static final String A = "13800000001", B = "13800000002", C = "13800000003";

    private GroupSteps() {
    }

    /**
     * From the launcher: consent, then login as a seeded user (password pass000N), up to the main
     * screen; the app started again resumes the session and keeps the friends for the pickers.
     */
    static void login(AppDriver app, String phone) {
        // charAt(10) is the eleventh and last digit of the phone.
        login(app, phone, "pass000" + phone.charAt(10));
        app.launch(SplashActivity.class);
        // LitePal's stored ContactListBean rows are the friends the pickers list, so this wait
        // makes sure they have been saved.
        AppDriver.waitFor(() -> app.follow() instanceof MainActivity && !LitePal.findAll(ContactListBean.class).isEmpty());
    }

    static void login(AppDriver app, String phone, String password) {
        app.login(phone, password);
    }

    /** Opens the group's chat by its intent, once the chat service has the group. */
    static ChatActivity openChat(AppDriver app, String groupId) {
        AppDriver.waitFor(() -> DemoHelper.getInstance().getGroupManager().getGroup(groupId) != null);
        return (ChatActivity) open(app, new Intent(app.activity, ChatActivity.class)
                .putExtra("conversationId", groupId).putExtra("chatType", 2));
    }

    static Activity open(AppDriver app, Intent intent) {
        app.activity.startActivity(intent);
        return app.follow();
    }

    /** Waits for the condition, which may ask the stub server. */
    static void until(Callable<Boolean> condition) {
        AppDriver.waitFor(() -> {
            try {
                // Checked exceptions from server queries become AssertionErrors, so the waiting
                // lambda need not declare them.
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Lets the lists' refresh animations run and the server's answers arrive. */
    static void settle() {
        // Twenty rounds advance the main looper by 100 ms each, 2 seconds in all. Each round also
        // sleeps 30 ms of real time, 600 ms in all, for answers coming from other threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the front screen shows the text, letting time pass for the screen's animations. */
    static void waitForText(AppDriver app, String text) {
        try {
            AppDriver.waitFor(() -> {
                // Each poll settles first, so animations and late answers get looper time before
                // the text is checked.
                settle();
                return app.texts().contains(text);
            });
        } catch (AssertionError e) {
            // On timeout, the message lists the screen's texts and the last toast, to show what
            // was there instead.
            throw new AssertionError(text + " not in " + app.texts() + " " + AppDriver.lastToast(), e);
        }
    }


    /** Picks the members by name in the picker in front; the screen below gets them. */
    static Activity pick(AppDriver app, String... names) {
        // follow brings the picker the caller just opened to the front before its rows are tapped.
        app.follow();
        for (String name : names) app.tapRow(name);
        app.tap("btn_group_pick_confirm");
        return app.follow();
    }
}
