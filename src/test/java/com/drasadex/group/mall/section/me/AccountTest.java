/*
 * Robolectric tests of the me tab's account actions, each starting from a fresh account with the
 * password secret1. Password changes take their SMS code from the stub server. The saved-accounts
 * list is driven through the choose-user screen, and deletion is followed by a login attempt that
 * must fail. Login failures are judged by the toast they show.
 */
package com.drasadex.group.mall.section.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.library.util.sp.SPHelper;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.MainActivity;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.login.activity.LoginActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.setting.ChooseUserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import server.StubServer;

/** The login password by SMS, switching saved accounts, deleting the account; from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private String phone;

    @Before
    public void setUp() throws Exception {
        phone = MeTab.newAccount("secret1");
        MeTab.open(app, phone, "secret1");
    }

    /**
     * Types the three fields and taps submit; an empty string leaves its field blank, so each
     * check can be reached in turn.
     */
    private void fillPasswordForm(String code, String password, String again) {
        app.type("et_code_msg", code);
        app.type("et_login_pwd", password);
        app.type("et_login_pwd_again", again);
        app.tap("btn_agreee");
    }

    @Test
    public void theLoginPasswordChangesWithAnSmsCodeAndTheOldOneThenFails() {
        app.tap("item_mine_pwd");
        app.follow();
        assertTrue(app.texts().contains("当前手机号：" + phone));
        app.tap("tvCodeMsg");
        // The code button turning disabled shows that the request went out, so the stub server has
        // a code to return.
        AppDriver.waitFor(() -> !app.activity.findViewById(R.id.tvCodeMsg).isEnabled());
        fillPasswordForm(StubServer.lastSmsCode(phone), "secret2", "secret2");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        assertEquals("修改成功", AppDriver.lastToast());

        // No plain logout is reachable here yet: the chat session ends as a logout would end it.
        AppDriver.logoutChat();
        app.launch(LoginActivity.class);
        MeTab.login(app, phone, "secret1", false);
        AppDriver.waitFor(() -> "账号或密码错误".equals(AppDriver.lastToast()));
        MeTab.login(app, phone, "secret2", true);
        assertTrue(app.follow() instanceof MainActivity);
    }

    @Test
    public void thePasswordFormChecksEachFieldBeforeTheServerChecksTheCode() {
        app.tap("item_mine_pwd");
        app.follow();
        // Each row holds the code, the new password, the repeat and the expected toast, and the
        // checks run in this order. A missing repeat and a mismatched repeat give the same toast,
        // and a five-digit code such as 12345 fails the six-digit check.
        String[][] steps = {
                {"", "", "", "请输入短信验证码"},
                {"12345", "", "", "请输入6位短信验证码"},
                {"123456", "", "", "请输入新的密码"},
                {"123456", "secret2", "", "请再次输入密码"},
                {"123456", "secret2", "secret3", "请再次输入密码"},
        };
        for (String[] step : steps) {
            fillPasswordForm(step[0], step[1], step[2]);
            assertEquals(step[3], AppDriver.lastToast());
        }
        // A well-formed code passes every local check, so only the server's refusal remains and
        // the screen stays open.
        fillPasswordForm("000000", "secret2", "secret2");
        AppDriver.waitFor(() -> "验证码错误或已过期".equals(AppDriver.lastToast()));
        assertFalse(app.activity.isFinishing());
    }

    /** Taps the row of the account list that shows the text. */
    private void tapAccount(String text) {
        // Climbs from the text view to the list's direct child, so that the click goes to the row
        // itself.
        View row = app.find(text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        AppDriver.idle();
    }

    @Test
    public void anAddedAccountIsSavedAndSwitchingToItLogsItIn() throws Exception {
        String other = MeTab.newAccount("secret9");
        app.tap("item_mine_switch");
        Activity choose = app.follow();
        app.tap("tvAddUser");
        // The intent is peeked rather than taken, so follow can still open the login screen.
        Intent add = shadowOf(AppDriver.app()).peekNextStartedActivity();
        assertEquals(LoginActivity.TYPE_ADD_ACCOUNT, add.getIntExtra("type", 0));
        app.follow();
        MeTab.login(app, other, "secret9", true);
        // Logging in an added account only saves it; the current user is still the first one.
        assertEquals(phone, DemoHelper.getInstance().getCurrentUser());
        assertSame(choose, app.follow());
        // Each account is listed by the part of its phone number from index 7, which is the last
        // four of eleven digits.
        assertEquals(List.of("返回", "切换账号", "管理", "用户" + phone.substring(7), "当前使用", "用户" + other.substring(7), "添加账号"),
                app.texts());

        tapAccount("用户" + other.substring(7));
        // Switching logs in asynchronously and only then starts the main screen.
        AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        assertTrue(app.follow() instanceof MainActivity);
        assertEquals(other, DemoHelper.getInstance().getCurrentUser());
        app.tap("tab_me");
        AppDriver.waitFor(() -> app.texts().contains("用户" + other.substring(7)));
    }

    @Test
    public void aListOfOneAccountHasNothingToManage() {
        app.tap("item_mine_switch");
        assertTrue(app.follow() instanceof ChooseUserActivity);
        app.tap("tvManage");
        assertEquals("列表只有一个登录账号", AppDriver.lastToast());
    }

    @Test
    public void deletingTheAccountLogsOutAndTheAccountCanNoLongerLogIn() {
        app.tap("item_mine_logoff");
        app.follow();
        // Ten seconds of main-looper time run before the notice text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(app.texts().contains("申请注销"));
        app.tap("cb_select");
        app.tap("button_logout_bill");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        assertTrue(app.follow() instanceof LoginActivity);
        // Logging out empties the stored token.
        assertTrue(SPHelper.getInstance().getString("app_token").isEmpty());
        MeTab.login(app, phone, "secret1", false);
        AppDriver.waitFor(() -> "账号或密码错误".equals(AppDriver.lastToast()));
    }

    @Test
    public void deletingNeedsTheNoticeTicked() {
        // Without the notice ticked, submit only shows the toast and the screen stays.
        app.tap("item_mine_logoff");
        app.follow();
        app.tap("button_logout_bill");
        assertEquals("请阅读账号注销须知", AppDriver.lastToast());
        assertFalse(app.activity.isFinishing());
    }
}
