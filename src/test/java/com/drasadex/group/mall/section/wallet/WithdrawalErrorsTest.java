/*
 * Checks failed withdrawals. Each test has a fresh ¥100.00 user and tries a withdrawal the server
 * refuses. It then checks the toast or answer, and that the state line still starts with 100.00.
 */
package com.drasadex.group.mall.section.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.packet.CrashActivity;
import com.drasadex.group.mall.ui.packet.PacketHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Withdrawals that fail: each shows its message and moves no money. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalErrorsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Withdraws the amount with the PIN from a bound Alipay account; the message it shows. */
    private String withdraw(String phone, String amount, String pin) throws Exception {
        // The account is bound through the backend before the wallet opens, so the withdrawal
        // screen already has it.
        WalletApp.bind(phone, true, "ali-" + phone, "ZhangSan");
        WalletApp.openWallet(app, phone, "100.00");
        app.tap("btn_agreee");
        AppDriver.waitFor(() -> app.follow() instanceof CrashActivity && app.texts().contains("可提现余额 ¥100.00"));
        app.type("etInputTopDesc", amount);
        app.tap("btn_agreee");
        WalletApp.typePin(app, "ms_psw_et", pin);
        // Done when the loading dialog is gone and some toast shows. The screen must still be the
        // withdrawal one.
        AppDriver.waitFor(() -> !app.loading() && AppDriver.lastToast() != null);
        assertTrue(app.follow() instanceof CrashActivity);
        return AppDriver.lastToast();
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefused() throws Exception {
        String phone = WalletApp.newUser("100.00");
        // 100.01 is one cent over the 100.00 balance.
        assertEquals("余额不足", withdraw(phone, "100.01", WalletApp.PIN));
        assertTrue(WalletApp.state(phone).startsWith("100.00 "));
    }

    @Test
    public void aWrongPaymentPasswordIsRefused() throws Exception {
        String phone = WalletApp.newUser("100.00");
        // Any six digits other than the PIN; here 000000.
        assertEquals("支付密码错误", withdraw(phone, "10", "000000"));
        assertTrue(WalletApp.state(phone).startsWith("100.00 "));
    }

    @Test
    public void anUnboundAccountIsAskedToBindFirst() throws Exception {
        String phone = WalletApp.newUser("100.00");
        WalletApp.openWallet(app, phone, "100.00");
        app.tap("btn_wx");
        AppDriver.waitFor(() -> app.texts().contains("请先绑定微信号以方便零钱提现"));
        app.tap("取消");
        assertTrue(app.follow() instanceof PacketHomeActivity);
        // The server is also asked directly, so the refusal does not rest only on the app's
        // dialog.
        String refused = WalletApp.call(phone, "yw_api/v1/withdraw/apply", "type=2&wx_number=wx-1&price=10&password=" + WalletApp.PIN);
        assertTrue(refused, refused.contains("请先绑定微信号"));
        assertTrue(WalletApp.state(phone).startsWith("100.00 "));
    }
}
