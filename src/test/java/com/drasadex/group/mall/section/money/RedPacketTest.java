/*
 * Tests of red packets sent in chats, each checking the screens and the balances read from the
 * stub server. A test records balances first, sends as one user through MoneyChat, switches login
 * to the receiver or another member to claim, then compares balances again. The last two tests
 * make their own group through GroupStore so packets and bans from other tests stay out, and work
 * through the owner's admin rows in the group settings. BigDecimal.equals compares scale too, so
 * expected amounts are written with two decimals, as the balances they are compared with must
 * carry.
 */
package com.drasadex.group.mall.section.money;

import static com.drasadex.group.mall.section.money.MoneyChat.A;
import static com.drasadex.group.mall.section.money.MoneyChat.B;
import static com.drasadex.group.mall.section.money.MoneyChat.C;
import static com.drasadex.group.mall.section.money.MoneyChat.GROUP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.drasadex.group.mall.R;

import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.GroupSendRedPackActivity;
import com.drasadex.group.mall.ui.NotRedActivity;
import com.drasadex.group.mall.ui.RedDetailActivity;
import com.drasadex.group.mall.ui.SendRedPackActivity;
import com.drasadex.group.mall.ui.TuiRedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.math.BigDecimal;

import server.GroupStore;

/**
 * A one-to-one red packet, group red packets, claiming, the details; in a group, a barred member's
 * claim, returning and claiming from the unclaimed list.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void aRedPacketPaidFromTheBalanceIsClaimedOnceByItsReceiver() {
        BigDecimal balanceA = new BigDecimal(MoneyChat.balance(A));
        BigDecimal balanceB = new BigDecimal(MoneyChat.balance(B));
        // Chat type 1 is one-to-one, with the peer's phone as the conversation id.
        ChatActivity chat = MoneyChat.chat(app, A, B, 1);
        Activity send = MoneyChat.open(app, chat, SendRedPackActivity.class, 1165);
        app.type("etInputTopDesc", "5");
        // With no title typed the bubble shows this text, which sendAndPay waits for.
        MoneyChat.sendAndPay(app, send, "恭喜发财，大吉大利");
        // A paid exactly the typed 5, so its balance drops by 5.00.
        assertEquals(balanceA.subtract(new BigDecimal("5.00")), new BigDecimal(MoneyChat.balance(A)));

        MoneyChat.chat(app, B, A, 1);
        AppDriver.waitFor(() -> app.texts().contains("恭喜发财，大吉大利"));
        MoneyChat.tapBubble(app, "恭喜发财，大吉大利");
        MoneyChat.openPacket(app);
        // The claim is done once the server shows B's balance up by the same 5.00.
        AppDriver.waitFor(() -> new BigDecimal(MoneyChat.balance(B)).equals(balanceB.add(new BigDecimal("5.00"))));
        assertTrue("back closes the dialog, not the chat", app.back() instanceof ChatActivity);
        AppDriver.waitFor(() -> app.texts().contains("已领取"));

        // A claimed packet's bubble opens its details instead of the open dialog.
        MoneyChat.tapBubble(app, "恭喜发财，大吉大利");
        // The details count one claim out of one share, totalling 5.00.
        AppDriver.waitFor(() -> app.follow() instanceof RedDetailActivity && app.texts().contains("已领取1/1，共5.00元"));
        assertTrue(app.texts().toString(), app.texts().contains("已存入零钱，可直接消费"));
        assertEquals(balanceB.add(new BigDecimal("5.00")), new BigDecimal(MoneyChat.balance(B)));
    }

    @Test
    public void aLuckyGroupPacketSplitsItsTotalBetweenTwoClaimsAndTheThirdFindsItFinished() {
        BigDecimal balanceB = new BigDecimal(MoneyChat.balance(B));
        BigDecimal balanceC = new BigDecimal(MoneyChat.balance(C));
        // Chat type 2 is a group chat, with the group id as the conversation.
        ChatActivity chat = MoneyChat.chat(app, A, GROUP, 2);
        Activity send = MoneyChat.open(app, chat, GroupSendRedPackActivity.class, 1167);
        // These three taps switch the packet's type to the one on tvShouQi before the count and
        // total are typed.
        app.tap("llRedInfo");
        app.tap("tvShouQi");
        app.tap("btnSubmit");
        app.type("etNum", "2");
        app.type("etInputTopDesc", "3");
        app.type("etInputTitle", "拼手气");
        MoneyChat.sendAndPay(app, send, "拼手气");

        for (String claimer : new String[]{B, C}) {
            MoneyChat.chat(app, claimer, GROUP, 2);
            AppDriver.waitFor(() -> app.texts().contains("拼手气"));
            MoneyChat.tapBubble(app, "拼手气");
            MoneyChat.openPacket(app);
            // Each claim is waited for by B's or C's balance moving from its start, since a
            // share's size is not known beforehand.
            AppDriver.waitFor(() -> !MoneyChat.balance(claimer).equals((claimer.equals(B) ? balanceB : balanceC).toPlainString()));
        }
        // The two shares must add up to the typed total: with B up 1.37 and C up 1.63, claimed is
        // 3.00.
        BigDecimal claimed = new BigDecimal(MoneyChat.balance(B)).subtract(balanceB).add(new BigDecimal(MoneyChat.balance(C))).subtract(balanceC);
        assertEquals(new BigDecimal("3.00"), claimed);

        // A sent the packet but claims nothing; tapping it now shows the finished state with a
        // link to its details.
        MoneyChat.chat(app, A, GROUP, 2);
        AppDriver.waitFor(() -> app.texts().contains("拼手气"));
        MoneyChat.tapBubble(app, "拼手气");
        AppDriver.waitFor(() -> app.texts().contains("查看详情"));
    }

    @Test
    public void anExclusivePacketIsNotForAnotherMember() {
        BigDecimal balanceC = new BigDecimal(MoneyChat.balance(C));
        ChatActivity chat = MoneyChat.chat(app, A, GROUP, 2);
        GroupSendRedPackActivity send = (GroupSendRedPackActivity) MoneyChat.open(app, chat, GroupSendRedPackActivity.class, 1167);
        app.tap("llRedInfo");
        // Here the type is switched to tvZhuanSu, which then needs a receiver chosen through
        // llObjInfo.
        app.tap("tvZhuanSu");
        app.tap("btnSubmit");
        app.tap("llObjInfo");
        Activity pick = app.follow();
        app.tapRow("李四");
        app.tap("btn_group_pick_confirm");
        MoneyChat.returnTo(app, pick);
        // The picked member is shown by phone, so B's number here shows the row picked was B.
        assertTrue(app.texts().toString(), app.texts().contains(B));
        app.type("etInputTopDesc", "2");
        app.type("etInputTitle", "给李四");
        MoneyChat.sendAndPay(app, send, "给李四");

        MoneyChat.chat(app, C, GROUP, 2);
        AppDriver.waitFor(() -> app.texts().contains("给李四"));
        MoneyChat.tapBubble(app, "给李四");
        // C's bubble names B as the only one who may claim.
        AppDriver.waitFor(() -> app.texts().contains("仅限" + B + "可领取"));
        MoneyChat.openPacket(app);
        // The restriction line opens the details, which still show the packet waiting, while C's
        // balance is untouched.
        app.tap("仅限" + B + "可领取");
        AppDriver.waitFor(() -> app.follow() instanceof RedDetailActivity && app.texts().contains("红包等待领取"));
        assertEquals(balanceC, new BigDecimal(MoneyChat.balance(C)));
    }

    /** A new group of A, B and C in which A sends a normal packet of two 1.00 shares, from A's chat. */
    private String groupWithPacket(String title) throws IOException {
        // A fresh group keeps bans and unclaimed packets of other tests out of these lists.
        String group = GroupStore.newGroup(A, B, C);
        ChatActivity chat = MoneyChat.chat(app, A, group, 2);
        Activity send = MoneyChat.open(app, chat, GroupSendRedPackActivity.class, 1167);
        app.type("etNum", "2");
        // In this packet the amount is each share's, so two shares of 1 total the 2.00 that the
        // owner's lists show later.
        app.type("etInputTopDesc", "1");
        app.type("etInputTitle", title);
        MoneyChat.sendAndPay(app, send, title);
        return group;
    }

    /** Opens the chat's group settings, and from them the admin row. */
    private Activity adminRow(String id) {
        app.tap("ease_title_menu");
        app.follow();
        // The settings fill in asynchronously, so the row is waited for before it is tapped.
        AppDriver.waitFor(() -> app.find(id).isShown());
        app.tap(id);
        return app.follow();
    }

    /** Whether the list in front shows the text, once its refresh has had a moment to run. */
    private boolean listShows(String text) {
        // The wait that calls this repeats it, so each try gives the list another 100 ms to
        // refresh.
        AppDriver.idleFor(100);
        return app.texts().contains(text);
    }

    @Test
    public void aBarredMemberIsRefusedAndTheOwnerClaimsAShareFromTheUnclaimedList() throws IOException {
        BigDecimal balanceA = new BigDecimal(MoneyChat.balance(A));
        BigDecimal balanceC = new BigDecimal(MoneyChat.balance(C));
        String group = groupWithPacket("不给王五");
        // The ban is set on the server after the packet was sent, straight through GroupStore.
        GroupStore.barFromPackets(group, C);
        MoneyChat.chat(app, C, group, 2);
        AppDriver.waitFor(() -> app.texts().contains("不给王五"));
        MoneyChat.tapBubble(app, "不给王五");
        // the packet shows as not for C, and opening it claims nothing (the owner's list below still holds both shares)
        Drawable barred = app.activity.getDrawable(R.drawable.ic_red_state_not);
        // Drawables loaded from one resource share a constant state, so comparing it tells whether
        // the barred picture is the one showing.
        AppDriver.waitFor(() -> app.find("ivRedState") != null
                && ((ImageView) app.find("ivRedState")).getDrawable().getConstantState() == barred.getConstantState());
        MoneyChat.openPacket(app);

        MoneyChat.chat(app, A, group, 2);
        assertTrue(adminRow("tvUnclaimedRed") instanceof NotRedActivity);
        // Both shares, 2.00, remain, and C's balance has not moved.
        AppDriver.waitFor(() -> listShows("剩余：2.00"));
        assertEquals(balanceC, new BigDecimal(MoneyChat.balance(C)));
        // The owner's claim takes one share: the 2.00 left drops to 1.00.
        app.tap("tvTuiLead");
        AppDriver.waitFor(() -> listShows("剩余：1.00"));
        // A paid 2.00 and got one 1.00 share back, so it ends 1.00 below its start.
        assertEquals(balanceA.subtract(new BigDecimal("1.00")), new BigDecimal(MoneyChat.balance(A)));
    }

    @Test
    public void theOwnerReturnsAnUnclaimedPacketToItsSender() throws IOException {
        BigDecimal balanceA = new BigDecimal(MoneyChat.balance(A));
        String group = groupWithPacket("没人领");
        // A is still logged in from groupWithPacket, so the owner's row opens from A's chat.
        assertTrue(adminRow("tvReturnRed") instanceof TuiRedActivity);
        AppDriver.waitFor(() -> listShows("可退回：2.00"));
        app.tap("tvTuiAct");
        // Returning gives back the 2.00 A paid, so its balance is back where it started.
        AppDriver.waitFor(() -> balanceA.equals(new BigDecimal(MoneyChat.balance(A))));
        // Once returned, the packet leaves the list.
        AppDriver.waitFor(() -> !listShows("可退回：2.00"));
    }
}
