/*
 * Runs the wallet's flows end to end under Robolectric. Each test makes its own funded user
 * through WalletApp, drives the screens with the AppDriver rule, and checks both what the screen
 * shows and the server's state line. Money moved outside the app, by withdrawn or a paid red
 * packet, is set up before openWallet, so the wallet's first load already shows the new balance.
 * Checks on WalletApp.state compare only the start or end of that one line, so each test states
 * only the fields it cares about.
 */
package com.drasadex.group.mall.section.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.me.MeTab;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.AlterPayPwdActivity;
import com.drasadex.group.mall.ui.RedDetailActivity;
import com.drasadex.group.mall.ui.packet.BillOrderActivity;
import com.drasadex.group.mall.ui.packet.BillOrderDetailActivity;
import com.drasadex.group.mall.ui.packet.CrashActivity;
import com.drasadex.group.mall.ui.packet.CrashDetailActivity;
import com.drasadex.group.mall.ui.packet.CrashOrderActivity;
import com.drasadex.group.mall.ui.packet.RechargeActivity;
import com.drasadex.group.mall.ui.setting.BindAliActivity;
import com.drasadex.group.mall.ui.setting.BindPhoneActivity;
import com.drasadex.group.mall.ui.setting.BindWxActivity;

import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.WalletSeed;

/** The wallet, each case from the me tab as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Opens the withdraw screen of a bound Alipay account from the wallet. */
    private void openWithdrawal() {
        app.tap("btn_agreee");
        // From the wallet, btn_agreee leads to the withdrawal screen. The wait also needs the line
        // starting 可提现余额, so the account data has loaded before the caller goes on.
        AppDriver.waitFor(() -> app.follow() instanceof CrashActivity && app.texts().stream().anyMatch(text -> text.startsWith("可提现余额")));
    }

    /** A new user with ¥100.00 on the recharge screen, ¥50 typed in; the phone. */
    private String rechargeFifty() throws Exception {
        String phone = WalletApp.newUser("100.00");
        WalletApp.openWallet(app, phone, "100.00");
        // btn_refuse is the wallet's way to the recharge screen here.
        app.tap("btn_refuse");
        assertTrue(app.follow() instanceof RechargeActivity);
        app.type("etInputTopDesc", "50");
        return phone;
    }

    @Test
    public void theWalletShowsTheServersBalance() throws Exception {
        WalletApp.openWallet(app, WalletApp.newUser("88.50"), "88.50");
    }

    @Test
    public void anAlipayRechargeLeftUnpaidMovesNoMoney() throws Exception {
        String phone = rechargeFifty();
        app.tap("btn_agreee");
        // Without the paid flag the payment ends in this failure toast. The screen stays and the
        // balance stays at 100.00.
        AppDriver.waitFor(() -> "支付失败".equals(AppDriver.lastToast()));
        assertTrue(app.follow() instanceof RechargeActivity);
        assertTrue(WalletApp.state(phone).startsWith("100.00 "));
    }

    @Test
    public void aPaidAlipayRechargeRaisesTheBalance() throws Exception {
        String phone = rechargeFifty();
        // The finally clears the flag even when the wait times out, so later payments in the same
        // JVM stay unpaid.
        PayTask.setPaidForTest(true);
        try {
            app.tap("btn_agreee");
            AppDriver.waitFor(() -> app.activity.isFinishing());
        } finally {
            PayTask.setPaidForTest(false);
        }
        // 100.00 plus the 50 typed in gives 150.00.
        assertTrue(WalletApp.state(phone), WalletApp.state(phone).startsWith("150.00 "));
    }

    @Test
    public void bindingAlipayThenWithdrawingLowersTheBalanceAndShowsTheFee() throws Exception {
        String phone = WalletApp.newUser("100.00");
        WalletApp.openWallet(app, phone, "100.00");
        app.tap("btn_agreee");
        // With no account bound, tapping shows the 去绑定 link instead of the withdrawal form.
        AppDriver.waitFor(() -> app.texts().contains("去绑定"));
        app.tap("去绑定");
        assertTrue(app.follow() instanceof BindAliActivity);
        AppDriver.waitFor(() -> app.texts().contains("绑定"));
        app.type("etInputTopDesc", "ali-" + phone);
        app.type("etName", "张三");
        app.type("etPhone", phone);
        app.tap("tvCode");
        // The code is read only once the server has one and the loading dialog is gone, so the
        // typed code is the one just sent.
        AppDriver.waitFor(() -> AppDriver.smsCode(phone) != null && !app.loading());
        app.type("etCode", AppDriver.smsCode(phone));
        app.tap("btn_agreee");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        // The bound account shows as its own space-separated field in the state line.
        assertTrue(WalletApp.state(phone).contains(" ali-" + phone + " "));
        // After the bind screen closes, the app may already show the withdrawal screen or be back
        // on the wallet. Only in the latter case is the withdraw button tapped again.
        if (!(app.follow() instanceof CrashActivity)) app.tap("btn_agreee");
        AppDriver.waitFor(() -> app.follow() instanceof CrashActivity && app.texts().contains("可提现余额 ¥100.00"));

        app.type("etInputTopDesc", "10");
        app.tap("btn_agreee");
        // The confirmation shown before the PIN gives the amount and the fee, 0.06 for ¥10.
        assertTrue(app.texts().toString(), app.texts().contains("¥10") && app.texts().contains("0.06"));
        WalletApp.typePin(app, "ms_psw_et", WalletApp.PIN);
        // Waits with the clock running so the order list loads and shows the new order with its
        // 审核中 status.
        AppDriver.waitAsTimePasses(() -> app.follow() instanceof CrashOrderActivity && app.texts().contains("审核中"));
        // 100.00 less the 10. The fee shown does not lower this balance.
        assertTrue(WalletApp.state(phone).startsWith("90.00 "));
    }

    @Test
    public void theHistoryListsTheWithdrawalWithItsDetailAndStatusLog() throws Exception {
        String phone = WalletApp.withdrawn("20");
        // The review, with status -1 and a reason, is made on the server before the app opens, so
        // the list and the detail show it at their first load.
        WalletSeed.review(AppDriver.server(0), phone, "-1", "收款账户姓名不符");
        // withdrawn left 80.00, the 100.00 start less 20.
        WalletApp.openWallet(app, phone, "80.00");
        openWithdrawal();
        app.tap("提现记录");
        assertTrue(app.follow() instanceof CrashOrderActivity);
        AppDriver.waitAsTimePasses(() -> app.texts().contains("审核失败"));
        assertTrue(app.texts().contains("-20.00"));

        // a refresh that a slow network answers after the user pulled up for the next page replaces the rows
        SmartRefreshLayout refresh = app.activity.findViewById(R.id.refreshLayout);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) ((RecyclerView) app.activity.findViewById(R.id.recyclerView)).getAdapter();
        List<?> shown = rows.getData();
        // While the server answers slowly, 重置 starts a refresh. A second later, with that answer
        // still out, autoLoadMore starts a pull-up, so the refresh's answer can come in after the
        // pull-up began.
        WalletSeed.slowly(AppDriver.server(0), () -> {
            app.tap("重置");
            AppDriver.idleFor(1000);
            assertTrue(refresh.autoLoadMore());
            AppDriver.idleFor(1000);
        });
        // the pull-up's finish runs on as on a phone before the user taps on
        AppDriver.waitAsTimePasses(() -> (rows.getData() != shown || rows.getItemCount() != 1) && refresh.getState() == RefreshState.None);
        assertEquals(1, rows.getItemCount());

        app.tapRow("提现到-ali-" + phone);
        assertTrue(app.follow() instanceof CrashDetailActivity);
        AppDriver.waitFor(() -> app.texts().contains("¥20.00"));
        assertTrue(app.texts().toString(), app.texts().contains("¥0.12") && app.texts().contains("ali-" + phone));
        // The submission entry of the status log must show once, not repeated.
        assertEquals(1, app.texts().stream().filter("提现申请已提交，请等待审核"::equals).count());
        assertTrue(app.texts().toString(), app.texts().contains("收款账户姓名不符"));

        app.back();
        // Filtering by a status other than the reviewed withdrawal's leaves the list empty.
        app.tap("item_type");
        app.tap("提现成功");
        app.tap("确定");
        AppDriver.waitAsTimePasses(() -> app.texts().contains("暂无记录"));
    }

    @Test
    public void replacingTheAlipayAccountReachesTheAlipayEndpoint() throws Exception {
        String phone = WalletApp.newUser("100.00");
        WalletApp.bind(phone, true, "ali-" + phone, "ZhangSan");
        WalletApp.openWallet(app, phone, "100.00");
        openWithdrawal();
        // item_account on the withdrawal screen opens the bind screen of the account already
        // bound, which shows its name.
        app.tap("item_account");
        assertTrue(app.follow() instanceof BindAliActivity);
        AppDriver.waitFor(() -> app.texts().contains("ZhangSan"));
        replace(phone, "更换支付宝账号");
        // The spaces after the account are part of the asserted prefix, so the empty fields that
        // follow it are checked too.
        assertTrue(WalletApp.state(phone), WalletApp.state(phone).startsWith("100.00 ali-" + phone + "   "));
    }

    @Test
    public void replacingTheWeChatAccountReachesTheWeChatEndpoint() throws Exception {
        String phone = WalletApp.newUser("100.00");
        WalletApp.bind(phone, false, "wx-" + phone, "LiSi");
        WalletApp.openWallet(app, phone, "100.00");
        // btn_wx picks the WeChat withdrawal. The wait needs the bound number on that screen.
        app.tap("btn_wx");
        AppDriver.waitFor(() -> app.follow() instanceof CrashActivity && app.texts().contains("wx-" + phone));
        app.tap("item_account");
        assertTrue(app.follow() instanceof BindWxActivity);
        AppDriver.waitFor(() -> app.texts().contains("LiSi"));
        replace(phone, "更换微信号");
        assertTrue(WalletApp.state(phone), WalletApp.state(phone).startsWith("100.00  wx-" + phone + " LiSi "));
    }

    /** On a bound account's screen: the replace button, then the SMS code on BindPhoneActivity. */
    private void replace(String phone, String button) {
        app.tap(button);
        assertTrue(app.follow() instanceof BindPhoneActivity);
        // Only the SMS code is typed on this screen.
        app.tap("tvCode");
        AppDriver.waitFor(() -> AppDriver.smsCode(phone) != null && !app.loading());
        app.type("etCode", AppDriver.smsCode(phone));
        app.tap("btn_agreee");
        // The screen finishing marks the replacement as done. The callers then read the state.
        AppDriver.waitFor(() -> app.activity.isFinishing());
    }

    @Test
    public void billsListTheWithdrawalFilterByTypeAndMonthAndOpenItsDetail() throws Exception {
        // Balance 90.00 after withdrawing 10 from 100.00.
        String phone = WalletApp.withdrawn("10");
        WalletApp.openWallet(app, phone, "90.00");
        app.tap("账单明细");
        assertTrue(app.follow() instanceof BillOrderActivity);
        AppDriver.waitAsTimePasses(() -> app.texts().contains("提现到支付宝"));
        // The bill row carries the fee text 服务费¥0.06 for ¥10.
        assertTrue(app.texts().contains("-10.00") && app.texts().contains("服务费¥0.06"));

        app.tap("item_type");
        // This user's only bill is the withdrawal, so the 红包 type empties the list.
        app.tap("红包");
        app.tap("确定");
        AppDriver.waitAsTimePasses(() -> app.texts().contains("暂无记录"));
        app.tap("重置");
        app.tap("item_time");
        // Confirming the time filter as it opens, after 重置, brings the withdrawal back.
        app.tap("确定");
        AppDriver.waitAsTimePasses(() -> app.texts().contains("提现到支付宝"));

        app.tapRow("提现到支付宝");
        assertTrue(app.follow() instanceof BillOrderDetailActivity);
        // The detail screen writes the amount with the full-width ￥, unlike the ¥ of the list.
        AppDriver.waitFor(() -> app.texts().contains("￥-10.00"));
        assertTrue(app.texts().contains("支付宝"));
    }

    @Test
    public void aSentRedPacketsBillRowOpensItsDetails() throws Exception {
        String phone = WalletApp.newUser("100.00");
        WalletSeed.befriend(AppDriver.server(0), phone, "13800000002");
        // The grant answers with the order number in data. The balance payment then pays that
        // order with the PIN, which lowers 100.00 to 95.00.
        String grant = WalletApp.call(phone, "yw_api/v1/im/packet/grant", "number=1&type=3&price=5&title=Hi&username=13800000002");
        String orderSn = JsonParser.parseString(grant).getAsJsonObject().get("data").getAsString();
        String paid = WalletApp.call(phone, "yw_api/v1/balance/pay", "order_sn=" + orderSn + "&type=1&order_type=3&password=" + WalletApp.PIN);
        assertTrue(paid, paid.contains("\"code\":200"));
        WalletApp.openWallet(app, phone, "95.00");
        app.tap("账单明细");
        assertTrue(app.follow() instanceof BillOrderActivity);
        AppDriver.waitAsTimePasses(() -> app.texts().contains("发红包"));

        app.tapRow("发红包");
        assertTrue(app.follow() instanceof RedDetailActivity);
        AppDriver.waitFor(() -> app.texts().contains("¥5.00"));
        // The detail screen's status line for a packet not yet claimed.
        assertTrue(app.texts().toString(), app.texts().contains("红包等待领取"));
    }

    @Test
    public void thePaymentPasswordChangesInThreeStepsAndTheOldOneThenFails() throws Exception {
        String phone = WalletApp.newUser("100.00");
        MeTab.open(app, phone, "secret1");
        app.tap("item_mine_pay_pwd");
        assertTrue(app.follow() instanceof AlterPayPwdActivity);
        // The first step checks the current PIN.
        WalletApp.typePin(app, "payPwd", WalletApp.PIN);
        // Polling follow inside the wait opens the next step's screen once the app starts it.
        AppDriver.waitFor(() -> app.follow() != null && app.texts().contains("输入交易密码"));
        WalletApp.typePin(app, "payPwd", "654321");
        AppDriver.waitFor(() -> app.follow() != null && app.texts().contains("再次输入交易密码"));
        WalletApp.typePin(app, "payPwd", "654321");
        AppDriver.waitFor(() -> "更改成功".equals(AppDriver.lastToast()));
        // The state line ends with the payment password, now the new one.
        assertTrue(WalletApp.state(phone).endsWith(" 654321"));

        // Destroys the finished password screen and goes back to the me tab before the screen is
        // opened again.
        app.follow();
        app.tap("item_mine_pay_pwd");
        app.follow();
        WalletApp.typePin(app, "payPwd", WalletApp.PIN);
        // The old PIN is refused.
        AppDriver.waitFor(() -> app.texts().contains("支付密码错误"));
    }
}
