/*
 * Drives the app under Robolectric from the consent dialog to the login screen, then walks each
 * sign-up and third-party login flow by tapping views by id or visible text and checking the
 * screen that follows, the last toast, the stored token and the account state AppDriver reports.
 * setUp leaves every test on one LoginActivity, which later checks compare by identity. The
 * helpers sendSms, verify and setPassword are called in that order, because each works on the
 * screen the previous one leads to. The WeChat, Alipay and one-tap sign-in stubs are static, set
 * inside single tests and cleared in tearDown.
 */
package com.drasadex.group.mall.section.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.carrier.onetap.OneTapAuth;
import com.common.library.util.sp.SPHelper;
import com.drasadex.group.mall.MainActivity;
import com.drasadex.group.mall.section.login.activity.LoginActivity;
import com.drasadex.group.mall.section.splash.SplashActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.RegisterAndPwdActivity;
import com.drasadex.group.mall.ui.RegisterVerifyPwdActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * From the login screen: register, reset a forgotten password, one-tap login, WeChat, Alipay and
 * binding a phone to an unbound WeChat or Alipay account; with their error paths.
 * Each test uses phones of its own (139...), so the tests don't depend on each other.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndOtherLoginsTest {
    /**
     * Every tap, typed text and screen check in this class goes through this rule instance.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * The login screen reached in setUp; later checks use == so that the same instance, not a new
     * login screen, must be the one in front again.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        app.launch(SplashActivity.class);
        // The agree box is ticked before OK; the cast on the next line then fails setup if
        // anything but the login screen comes next.
        app.tap("rbtnAgree");
        app.tap("sbtnOk");
        login = (LoginActivity) app.follow();
    }

    @After
    public void tearDown() {
        // The sign-in stubs are static, so they are reset after each test; otherwise a signed-in
        // state would carry into the refusal tests, which expect none.
        UMShareAPI.setSignedInForTest(SHARE_MEDIA.WEIXIN, null);
        AuthTask.setSignedInForTest(null, null);
        OneTapAuth.setSignedInForTest(null);
    }

    /** On the register/verify/bind screen: phone and picture code, then the SMS code is sent. */
    private void sendSms(String phone) {
        app.type("et_login_name", phone);
        // The picture code is read back from the label that shows it, so the right answer is typed
        // without reading any image.
        app.type("et_code_image", ((TextView) app.find("tvCodeImage")).getText().toString());
        app.tap("tvCodeMsg");
        // Waits until a code exists for this phone and loading has stopped, so the caller's
        // smsCode(phone) returns a real code.
        AppDriver.waitFor(() -> AppDriver.smsCode(phone) != null && !app.loading());
    }

    /** On the register/verify/bind screen: the SMS code typed, the terms agreed, on to the password step. */
    private void verify(String smsCode) {
        app.type("et_code_msg", smsCode);
        app.tap("cb_select");
        app.tap("btn_login");
        // A wrong SMS code still passes this check: aWrongSmsCodeIsRefusedAndChangesNothing shows
        // the code is judged only when the password is submitted.
        assertTrue(app.follow() instanceof RegisterVerifyPwdActivity);
    }

    /**
     * Submits without waiting; callers wait themselves, for a toast that comes at once on a local
     * refusal or for the server's answer.
     */
    private void setPassword(String password, String again) {
        app.type("et_login_pwd", password);
        app.type("et_login_pwd_again", again);
        app.tap("btn_login");
    }

    /** Back on the login screen once the register or reset screens closed. */
    private void backToLogin() {
        // Identity, not type: the screens on top have closed and the setUp login screen is in
        // front again.
        assertTrue(app.follow() == login);
    }

    private void logInWithPassword(String phone, String password) {
        app.type("et_login_name", phone);
        app.type("et_login_pwd", password);
        app.tap("btn_login");
        // The main screen is followed only after the login screen is finishing, which happens once
        // the login request has succeeded.
        AppDriver.waitFor(() -> login.isFinishing());
        assertTrue(app.follow() instanceof MainActivity);
    }

    @Test
    public void registerANewPhoneThenLogInWithIt() {
        String phone = "13900000001";
        app.tap("注册账号");
        assertTrue(app.follow() instanceof RegisterAndPwdActivity);
        // Kept to prove afterwards that finishing the password step also closes this first step.
        Activity first = app.activity;
        assertTrue(app.texts().contains("注册"));
        sendSms(phone);
        verify(AppDriver.smsCode(phone));
        setPassword("secret01", "secret01");
        AppDriver.waitFor(() -> "注册成功".equals(AppDriver.lastToast()));
        assertTrue(app.activity.isFinishing());
        assertTrue("LoginEvent(2) closes the first step", first.isFinishing());
        assertTrue(AppDriver.hasAccount(phone));

        backToLogin();
        logInWithPassword(phone, "secret01");
        // A non-empty app_token shows that the password login stored a session.
        assertFalse(SPHelper.getInstance().getString("app_token").isEmpty());
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithTheNewOne() {
        String phone = "13900000002";
        // The account is created on the server without the UI, so only the reset flow is driven.
        AppDriver.registerDirectly(phone, "oldpass1");
        app.tap("忘记密码");
        assertTrue(app.follow() instanceof RegisterAndPwdActivity);
        assertTrue(app.texts().contains("验证"));
        sendSms(phone);
        verify(AppDriver.smsCode(phone));
        assertTrue(app.texts().contains("设置新密码"));
        setPassword("newpass1", "newpass1");
        AppDriver.waitFor(() -> "密码修改成功".equals(AppDriver.lastToast()));
        assertTrue(app.activity.isFinishing());
        // The old password is tried against the server directly, proving the reset replaced it.
        assertFalse(AppDriver.canLogIn(phone, "oldpass1"));

        backToLogin();
        logInWithPassword(phone, "newpass1");
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndChangesNothing() {
        String phone = "13900000003";
        AppDriver.registerDirectly(phone, "oldpass3");
        app.tap("忘记密码");
        app.follow();
        sendSms(phone);
        // Chooses a six-digit code that never equals the real one: 111111 when the real code is
        // 000000, otherwise 000000 (a real 482913 gives 000000).
        String wrong = AppDriver.smsCode(phone).equals("000000") ? "111111" : "000000";
        // The wrong code still reaches the password step; the refusal comes from the submit below.
        verify(wrong);
        setPassword("newpass3", "newpass3");
        AppDriver.waitFor(() -> "验证码错误或已过期".equals(AppDriver.lastToast()));
        // The password screen stays open, and both checks below show the stored password is
        // unchanged.
        assertFalse(app.activity.isFinishing());
        assertTrue(AppDriver.canLogIn(phone, "oldpass3"));
        assertFalse(AppDriver.canLogIn(phone, "newpass3"));

        // Two presses of back leave the password step and then the verify step.
        app.back();
        app.back();
        backToLogin();
        app.tap("注册账号");
        app.follow();
        String newPhone = "13900000004";
        sendSms(newPhone);
        // The same inverted-code choice in the register flow, which must then create no account.
        verify(AppDriver.smsCode(newPhone).equals("000000") ? "111111" : "000000");
        setPassword("secret04", "secret04");
        AppDriver.waitFor(() -> "验证码错误或已过期".equals(AppDriver.lastToast()));
        assertFalse(AppDriver.hasAccount(newPhone));
    }

    @Test
    public void aMismatchedSecondPasswordIsRefusedWithoutARequest() {
        String phone = "13900000005";
        app.tap("注册账号");
        app.follow();
        sendSms(phone);
        String code = AppDriver.smsCode(phone);
        verify(code);
        setPassword("secret05", "secret06");
        // Asserted with no wait and with loading off: the mismatch is caught locally and no
        // request goes out.
        assertEquals("两次密码输入不一致，请重新输入", AppDriver.lastToast());
        assertFalse(app.loading());
        assertFalse(app.activity.isFinishing());
        assertFalse(AppDriver.hasAccount(phone));
        // The code reported for the phone is unchanged, so nothing used it up.
        assertEquals("the code is still unused", code, AppDriver.smsCode(phone));
    }

    @Test
    public void anEmptyFieldIsNamedAndNothingIsSent() {
        String phone = "13900000006";
        app.tap("注册账号");
        Activity first = app.follow();
        // Each tap on send-code names the first missing or wrong field in turn: the phone, then
        // the picture code, then a picture code that does not match.
        app.tap("tvCodeMsg");
        assertEquals("请输入手机号", AppDriver.lastToast());
        app.type("et_login_name", phone);
        app.tap("tvCodeMsg");
        assertEquals("请输入验证码", AppDriver.lastToast());
        assertNull("no SMS without the picture code", AppDriver.smsCode(phone));
        app.type("et_code_image", "####");
        app.tap("tvCodeMsg");
        assertEquals("请输入正确的验证码", AppDriver.lastToast());
        assertNull(AppDriver.smsCode(phone));

        sendSms(phone);
        // Next with no SMS code, and then with the code but the terms box unticked, both keep the
        // first screen in front.
        app.tap("btn_login");
        assertEquals("请输入验证码", AppDriver.lastToast());
        assertTrue(app.follow() == first);
        app.type("et_code_msg", AppDriver.smsCode(phone));
        app.tap("btn_login");
        assertEquals("请阅读并同意《用户协议》和《隐私政策》", AppDriver.lastToast());
        assertTrue(app.follow() == first);
        app.tap("cb_select");
        app.tap("btn_login");
        app.follow();
        // An empty first password and then an empty second one are each named by their own toast.
        setPassword("", "");
        assertEquals("请输入密码", AppDriver.lastToast());
        setPassword("secret06", "");
        assertEquals("请再次输入密码", AppDriver.lastToast());
        assertFalse(AppDriver.hasAccount(phone));
    }

    @Test
    public void weChatLoginShowsTheRefusalWhenNotSignedIn() {
        // With no WeChat sign-in stubbed the refusal toast is already there without waiting, and
        // the login screen stays.
        app.tap("tv_login_wx");
        assertEquals("微信授权失败", AppDriver.lastToast());
        assertTrue(app.follow() == login);
        assertFalse(login.isFinishing());
    }

    @Test
    public void anUnboundWeChatAccountBindsANewPhoneAndThenLogsInDirectly() {
        String phone = "13900000007";
        // Signs WeChat in with a union id that has no account yet, so the app opens the bind
        // screen instead of logging in.
        UMShareAPI.setSignedInForTest(SHARE_MEDIA.WEIXIN, Map.of("unionid", "wx-union-7", "openid", "wx-open-7", "name", "微信用户"));
        app.tap("tv_login_wx");
        AppDriver.waitFor(() -> app.follow() instanceof RegisterAndPwdActivity);
        assertTrue(app.texts().contains("绑定"));
        sendSms(phone);
        verify(AppDriver.smsCode(phone));
        assertTrue(app.texts().contains("注册并绑定"));
        setPassword("secret07", "secret07");
        AppDriver.waitFor(() -> app.follow() instanceof MainActivity);
        assertTrue(AppDriver.canLogIn(phone, "secret07"));
        assertFalse(SPHelper.getInstance().getString("app_token").isEmpty());

        // Now bound: the same WeChat account logs straight in.
        AppDriver.logoutChat();
        // A fresh login screen is launched and assigned to login, so the wait below watches it and
        // not the one from setUp.
        login = app.launch(LoginActivity.class);
        app.tap("tv_login_wx");
        // No bind screen this time: the union id bound above leads straight to the main screen.
        AppDriver.waitFor(() -> login.isFinishing());
        assertTrue(app.follow() instanceof MainActivity);
    }

    @Test
    public void alipayLoginShowsTheRefusalWhenNotSignedIn() {
        app.tap("tv_login_ali");
        // Unlike the WeChat refusal, the Alipay one is polled for, because it arrives only after a
        // wait.
        AppDriver.waitFor(() -> "支付宝授权失败".equals(AppDriver.lastToast()));
        assertTrue(app.follow() == login);
        assertFalse(login.isFinishing());
    }

    @Test
    public void anUnboundAlipayAccountBindsAPhoneThatHasAnAccount() {
        String phone = "13900000008";
        AppDriver.registerDirectly(phone, "secret08");
        // Alipay hands back these two ids; the last check logs in with the same pair.
        AuthTask.setSignedInForTest("ali-open-8", "ali-user-8");
        app.tap("tv_login_ali");
        AppDriver.waitFor(() -> app.follow() instanceof RegisterAndPwdActivity);
        assertTrue(app.texts().contains("绑定"));
        sendSms(phone);
        // The phone has an account: no password step, the binding goes out at once.
        AppDriver.waitFor(() -> "该手机号已注册".equals(AppDriver.lastToast()));
        app.type("et_code_msg", AppDriver.smsCode(phone));
        app.tap("cb_select");
        app.tap("btn_login");
        AppDriver.waitFor(() -> app.follow() instanceof MainActivity);
        assertNotEquals("", SPHelper.getInstance().getString("app_token"));
        assertTrue("the password stays", AppDriver.canLogIn(phone, "secret08"));
        // Logging in through the server's Alipay endpoint with the same ids gives a true status,
        // so the binding was stored.
        assertTrue(AppDriver.http("yw_api/v1/ali/login", "uuid=ali-user-8&openid=ali-open-8").contains("\"status\":true"));
    }

    @Test
    public void oneTapLoginShowsTheRefusalWhenTheCarrierCannotVouch() {
        app.tap("btn_phone_key_login");
        // The toast is a fixed prefix followed by the carrier SDK's NOT_SIGNED_IN text.
        assertEquals("一键登录失败：" + OneTapAuth.NOT_SIGNED_IN, AppDriver.lastToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void oneTapLoginWithTheCarriersTokenOpensTheMainScreen() {
        String phone = "13900000009";
        // The carrier vouches for a phone that has no account, so the login must also create one.
        OneTapAuth.setSignedInForTest(phone);
        app.tap("btn_phone_key_login");
        AppDriver.waitFor(() -> login.isFinishing());
        assertTrue(app.follow() instanceof MainActivity);
        assertTrue("a new phone gets an account", AppDriver.hasAccount(phone));
        assertFalse(SPHelper.getInstance().getString("app_token").isEmpty());
    }
}
