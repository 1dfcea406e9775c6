/*
 * Tests of transfers and of the payment window's other paths, each checking money against balances
 * read from the stub server. Transfers go through ForwardBillActivity and are accepted or sent
 * back by the receiver from BillDetailActivity; red packets of 1.00 are used only to reach the
 * payment window. The tests that end unpaid check both that the send screen stays open and that
 * the payer's balance is unchanged.
 */
package com.drasadex.group.mall.section.money;

import static com.drasadex.group.mall.section.money.MoneyChat.A;
import static com.drasadex.group.mall.section.money.MoneyChat.B;
import static com.drasadex.group.mall.section.money.MoneyChat.C;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.BillDetailActivity;
import com.drasadex.group.mall.ui.ForwardBillActivity;
import com.drasadex.group.mall.ui.SendRedPackActivity;
import com.drasadex.group.mall.ui.SettingPayPwdActivity;
import com.drasadex.group.mall.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Random;

import server.WalletSeed;

/**
 * A transfer, accepting or returning it, setting the payment password on the way to paying,
 * and the payments that fail: a wrong password, a low balance, Alipay and WeChat unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferAndPaymentTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** The chat's red packet screen with a packet of 1.00, sent: the payment window shows. */
    private Activity sendPacketOfOne(ChatActivity chat) {
        // Unlike sendAndPay this stops after the send tap, leaving the payment window in front for
        // the test to drive.
        Activity send = MoneyChat.open(app, chat, SendRedPackActivity.class, 1165);
        app.type("etInputTopDesc", "1");
        app.tap("btn_send");
        return send;
    }

    private void transfer(ChatActivity chat, String amount) {
        Activity send = MoneyChat.open(app, chat, ForwardBillActivity.class, 1166);
        app.type("etInputTopDesc", amount);
        // A transfer's bubble shows the typed amount after ¥, so 2 shows as ¥2.
        MoneyChat.sendAndPay(app, send, "¥" + amount);
    }

    @Test
    public void aTransferIsAcceptedAndAnotherReturnedToItsSender() {
        BigDecimal balanceA = new BigDecimal(MoneyChat.balance(A));
        BigDecimal balanceB = new BigDecimal(MoneyChat.balance(B));
        ChatActivity chat = MoneyChat.chat(app, A, B, 1);
        // Two transfers, 2 and 3, so the receiver can accept one and send back the other.
        transfer(chat, "2");
        transfer(chat, "3");
        assertEquals(balanceA.subtract(new BigDecimal("5.00")), new BigDecimal(MoneyChat.balance(A)));

        MoneyChat.chat(app, B, A, 1);
        // Waiting for the later ¥3 makes sure both bubbles have loaded before the first is tapped.
        AppDriver.waitFor(() -> app.texts().contains("¥3"));
        MoneyChat.tapBubble(app, "¥2");
        AppDriver.waitFor(() -> app.follow() instanceof BillDetailActivity && app.texts().contains("确认收款"));
        // btn_login is the id of the accept button on the transfer's details.
        app.tap("btn_login");
        AppDriver.waitFor(() -> app.texts().contains("已收款"));
        assertEquals(balanceB.add(new BigDecimal("2.00")), new BigDecimal(MoneyChat.balance(B)));
        // Back returns to the chat to reach the second bubble.
        app.back();
        MoneyChat.tapBubble(app, "¥3");
        AppDriver.waitFor(() -> app.follow() instanceof BillDetailActivity && app.texts().contains("立即退还"));
        app.tap("tvBillBack");
        AppDriver.waitFor(() -> app.texts().contains("已退回"));
        // A paid 5.00 and got the 3.00 back, ending 2.00 down; B keeps only the accepted 2.00.
        assertEquals(balanceA.subtract(new BigDecimal("2.00")), new BigDecimal(MoneyChat.balance(A)));
        assertEquals(balanceB.add(new BigDecimal("2.00")), new BigDecimal(MoneyChat.balance(B)));
    }

    @Test
    public void aFriendTheContactsHaveNotLoadedYetIsPaidUnderTheirNumber() throws Exception {
        BigDecimal balanceA = new BigDecimal(MoneyChat.balance(A));
        // Random digits give a new user each run, since the stub server keeps accounts for the
        // whole JVM.
        String friend = String.format("135%08d", new Random().nextInt(100_000_000));
        AppDriver.registerDirectly(friend, "secret1");
        // The chat opens before the two are friends, so the contact list that chat loads for A
        // lacks this user.
        ChatActivity chat = MoneyChat.chat(app, A, friend, 1);
        // accepted elsewhere after A's contact list loaded
        WalletSeed.befriend(AppDriver.server(0), A, friend);
        Activity send = MoneyChat.open(app, chat, ForwardBillActivity.class, 1166);
        // With no contact data for the friend, the transfer screen shows the friend's phone
        // instead.
        assertTrue(app.texts().toString(), app.texts().contains(friend));
        app.type("etInputTopDesc", "1");
        MoneyChat.sendAndPay(app, send, "¥1");
        assertEquals(balanceA.subtract(BigDecimal.ONE), new BigDecimal(MoneyChat.balance(A)));
    }

    @Test
    public void aUserWithoutPaymentPasswordSetsOneBySmsAndThenPays() {
        BigDecimal balanceC = new BigDecimal(MoneyChat.balance(C));
        // C has no payment password in the seed, unlike A, so the payment window offers to set
        // one.
        ChatActivity chat = MoneyChat.chat(app, C, A, 1);
        Activity send = sendPacketOfOne(chat);
        AppDriver.waitFor(() -> app.find("btnSubmit") != null);
        app.tap("btnSubmit");
        assertTrue(app.follow() instanceof SettingPayPwdActivity);
        app.type("et_login_name", C);
        app.tap("tvCodeMsg");
        // The code is read from the stub server once sent, and loading must end before the field
        // takes it.
        AppDriver.waitFor(() -> AppDriver.smsCode(C) != null && !app.loading());
        app.type("et_code_msg", AppDriver.smsCode(C));
        app.type("et_login_pwd", "654321");
        app.type("et_login_pwd_again", "654321");
        app.tap("btn_login");
        // Setting the password returns to the send screen, with the payment still to be made.
        AppDriver.waitFor(() -> app.follow() == send);
        MoneyChat.payFromBalance(app, "654321");
        MoneyChat.returnTo(app, send);
        AppDriver.waitFor(() -> app.texts().contains("恭喜发财，大吉大利"));
        assertEquals(balanceC.subtract(BigDecimal.ONE), new BigDecimal(MoneyChat.balance(C)));
    }

    @Test
    public void aWrongPasswordOrALowBalanceShowsWhyAndMovesNoMoney() {
        BigDecimal balanceA = new BigDecimal(MoneyChat.balance(A));
        ChatActivity chat = MoneyChat.chat(app, A, B, 1);
        Activity send = sendPacketOfOne(chat);
        // 000000 is not A's 123456, so the payment is refused.
        MoneyChat.payFromBalance(app, "000000");
        AppDriver.waitFor(() -> "支付密码错误".equals(AppDriver.lastToast()));
        // The send screen stays open, so a new amount and send retry there; the test relies on A's
        // balance being below 100000.
        app.type("etInputTopDesc", "100000");
        app.tap("btn_send");
        MoneyChat.payFromBalance(app, "123456");
        AppDriver.waitFor(() -> "余额不足".equals(AppDriver.lastToast()));
        assertFalse(send.isFinishing());
        assertEquals(balanceA, new BigDecimal(MoneyChat.balance(A)));
    }

    @Test
    public void payingThroughAlipayOrWeChatEndsUnpaidAndSendsNothing() {
        BigDecimal balanceA = new BigDecimal(MoneyChat.balance(A));
        ChatActivity chat = MoneyChat.chat(app, A, B, 1);
        Activity send = sendPacketOfOne(chat);
        AppDriver.waitFor(() -> app.find("tvAli") != null);
        app.tap("tvAli");
        // The Alipay path ends as a failed payment here, without any balance change.
        AppDriver.waitFor(() -> "红包支付失败".equals(AppDriver.lastToast()));

        app.tap("btn_send");
        AppDriver.waitFor(() -> app.find("tvWx") != null);
        app.tap("tvWx");
        PayResp cancelled = new PayResp();
        cancelled.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // Waits until the order request has been answered, so the reply below comes after it.
        AppDriver.waitFor(() -> !app.loading());
        // The Alipay step showed the same failure toast, so clearing it lets only the WeChat
        // reply's toast end the wait.
        ShadowToast.reset();
        // as WeChat's SDK answers once it has checked that WeChat sent the result (a test's intent fails that check)
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancelled);
        AppDriver.waitFor(() -> "红包支付失败".equals(AppDriver.lastToast()));
        assertFalse(send.isFinishing());
        assertEquals(balanceA, new BigDecimal(MoneyChat.balance(A)));
    }
}
