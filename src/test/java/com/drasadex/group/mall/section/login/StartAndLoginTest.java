/*
 * Runs the launcher flow under Robolectric: the consent dialog on the splash with its agree box
 * and buttons, phone-and-password login, and a later cold start that skips login. Most tests call
 * agree and then login. login only fills in the fields and submits, so each test waits itself for
 * a finishing screen or a toast. Success is judged from the screen that follows and the values
 * stored in SPHelper.
 */
package com.drasadex.group.mall.section.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.common.library.util.sp.SPHelper;
import com.drasadex.group.mall.MainActivity;
import com.drasadex.group.mall.section.login.activity.LoginActivity;
import com.drasadex.group.mall.section.splash.SplashActivity;
import com.drasadex.group.mall.testing.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Consent, the splash resumes the session, password login; from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** The first launch up to the login screen, agreeing to the terms. */
    private void agree() {
        app.launch(SplashActivity.class);
        app.tap("rbtnAgree");
        app.tap("sbtnOk");
        assertTrue(app.follow() instanceof LoginActivity);
    }

    private void login(String phone, String password) {
        app.type("et_login_name", phone);
        app.type("et_login_pwd", password);
        app.tap("btn_login");
    }

    @Test
    public void firstLaunchAsksForConsentAndAgreeingLeadsToLogin() {
        SplashActivity splash = app.launch(SplashActivity.class);
        assertNotNull(app.texts().toString(), app.find("sbtnOk"));
        app.tap("sbtnOk");
        // Tapping OK before the box is ticked leaves the same splash instance in front.
        assertSame("no step before the box is ticked", splash, app.follow());
        app.tap("rbtnAgree");
        app.tap("sbtnOk");
        assertTrue(app.follow() instanceof LoginActivity);
        // The first-launch flag reads false once consent has been given.
        assertFalse(SPHelper.getInstance().getTrueBoolean("is_first_into"));
    }

    @Test
    public void cancellingConsentClosesTheApp() {
        SplashActivity splash = app.launch(SplashActivity.class);
        app.tap("rbtnAgree");
        app.tap("sbtnCancel");
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginWithPhoneAndPasswordOpensTheMainScreen() {
        agree();
        login("13800000001", "pass0001");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        assertTrue(app.follow() instanceof MainActivity);
        assertFalse(SPHelper.getInstance().getString("app_token").isEmpty());
        // The stored expires_in is 604800, a week in seconds (7 × 24 × 3600).
        assertEquals("604800", SPHelper.getInstance().getString("expires_in"));
        assertTrue(app.texts().contains("消息"));
    }

    @Test
    public void aSecondLaunchAfterLoginGoesStraightToTheMainScreen() {
        agree();
        login("13800000002", "pass0002");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        app.follow();
        app.closeAll(); // the app ended, then its icon tapped
        // The session stored by the login above lets the splash go to the main screen with no
        // login step.
        app.launch(SplashActivity.class);
        assertTrue(app.follow() instanceof MainActivity);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        agree();
        login("13800000001", "wrong-password");
        AppDriver.waitFor(() -> "账号或密码错误".equals(AppDriver.lastToast()));
        assertFalse(app.activity.isFinishing());
        // A refused login stores no token.
        assertTrue(SPHelper.getInstance().getString("app_token").isEmpty());
    }

    @Test
    public void anEmptyFieldIsShownAsAnErrorWithoutARequest() {
        agree();
        login("13800000001", "");
        EditText password = (EditText) app.find("et_login_pwd");
        // An empty field is marked with an error on the field itself rather than a toast.
        assertNotNull(password.getError());
        login("", "pass0001");
        assertNotNull(((EditText) app.find("et_login_name")).getError());
        // Runs pending work, so that a request, had one gone out, would have finished the screen
        // before the check below.
        AppDriver.idle();
        assertFalse(app.activity.isFinishing());
    }
}
