/*
 * Tests of the profile screen reached from the me tab: editing nickname, gender, region and
 * avatar, and the two-step change of the Lepai ID guarded by the login password. Each test starts
 * from a fresh account that setUp opens on the profile, and main keeps the me tab's activity so
 * reopenProfile can check that back returns to it. reopenProfile waits on the me tab for the new
 * value before reopening, so assertions after it see data the server sent back rather than what
 * the screen still held.
 */
package com.drasadex.group.mall.section.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.drasadex.group.mall.common.widget.ArrowItemView;
import com.drasadex.group.mall.section.me.activity.UserDetailActivity;
import com.drasadex.group.mall.ui.AlterLepaiActivity;
import com.drasadex.group.mall.testing.AppDriver;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user's own profile and the Lepai ID, from the me tab's header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private Activity main;

    @Before
    public void setUp() throws Exception {
        MeTab.open(app, MeTab.newAccount("secret1"), "secret1");
        // Kept before openProfile switches screens, so reopenProfile can check that back lands on
        // this same instance.
        main = app.activity;
        openProfile();
    }

    private void openProfile() {
        app.tap("ll_mine_user");
        assertTrue(app.follow() instanceof UserDetailActivity);
        // The ID row fills in only once the profile has loaded, so an empty row means the screen
        // is not ready for taps.
        AppDriver.waitFor(() -> ((ArrowItemView) app.find("item_user_lepai")).getTvContent().length() > 0);
    }

    /** Goes back from the profile to the me tab, which reloads as it resumes, and opens the profile again. */
    private void reopenProfile(String nickname) {
        assertSame(main, app.back());
        // The me tab reloads as it resumes, so seeing the nickname here shows that the edit
        // reached the server.
        AppDriver.waitFor(() -> app.texts().contains(nickname));
        openProfile();
    }

    @Test
    public void editsOfNicknameGenderRegionAndAvatarShowAgainAfterReopening() throws Exception {
        app.tap("item_user_nickname");
        MeTab.typeInDialog(app, "小明");
        app.tap("确定");
        AppDriver.waitFor(() -> app.texts().contains("小明"));
        app.tap("item_user_gender");
        app.tap("女");
        AppDriver.waitFor(() -> app.texts().contains("女"));
        app.tap("item_user_region");
        // Submitting the region picker unchanged keeps its initial selection, which is the region
        // the next line waits for.
        app.tap("btnSubmit");
        AppDriver.waitFor(() -> app.texts().contains("北京市 北京市 东城区"));
        // Clearing earlier toasts means only a toast shown after the picture upload can end the
        // wait below.
        ShadowToast.reset();
        MeTab.pickPicture(app, "item_user_avatar");
        AppDriver.waitFor(() -> "修改成功".equals(AppDriver.lastToast()));

        reopenProfile("小明");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("小明", "女", "北京市 北京市 东城区")));
        // The avatar handed to the profile screen must now be a URL under the stub server's files
        // path, that is, the uploaded picture.
        assertTrue(app.activity.getIntent().getStringExtra("avatar").startsWith(System.getProperty("app.server") + "files/"));
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        app.tap("item_user_nickname");
        // A lone space counts as empty, so the dialog refuses it with a toast.
        MeTab.typeInDialog(app, " ");
        app.tap("确定");
        assertEquals("内容不能为空", AppDriver.lastToast());
    }

    @Test
    public void theLepaiIdChangesOnceAfterTheLoginPasswordIsConfirmed() {
        app.tap("item_user_lepai");
        assertTrue(app.follow() instanceof AlterLepaiActivity);
        app.type("et_login_pwd", "secret1");
        app.tap("btn_login");
        // The ID screen opens again for the second step with type 1 in its intent; type 0, or
        // none, is the password step.
        AppDriver.waitFor(() -> app.follow().getIntent().getIntExtra("type", 0) == 1);
        app.type("et_login_pwd", "lepai_2024");
        app.tap("btn_login");
        assertTrue(app.texts().contains("lepai_2024"));
        app.tap("btnSubmit");
        // the verifying step closes, and the first step with it when it gets the step's result
        AppDriver.waitFor(() -> app.follow() instanceof UserDetailActivity);

        // The me tab's header shows the ID after its label, so this waits for the new ID to reach
        // it.
        reopenProfile("乐派号：lepai_2024");
        assertTrue(app.texts().contains("lepai_2024"));
        app.tap("item_user_lepai");
        app.follow();
        app.type("et_login_pwd", "secret1");
        app.tap("btn_login");
        // The password step still passes on the second attempt; the refusal comes only when the
        // new ID is submitted.
        AppDriver.waitFor(() -> app.follow().getIntent().getIntExtra("type", 0) == 1);
        app.type("et_login_pwd", "lepai_again");
        app.tap("btn_login");
        app.tap("btnSubmit");
        AppDriver.waitFor(() -> "ID只能修改一次".equals(AppDriver.lastToast()));
        // The refusal is both toasted and written into the screen's message line.
        assertEquals("ID只能修改一次", ((TextView) app.find("tv_action_name")).getText().toString());
    }

    @Test
    public void theLoginPasswordIsTypedMasked() {
        app.tap("item_user_lepai");
        app.follow();
        assertTrue(((EditText) app.find("et_login_pwd")).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void aWrongLoginPasswordIsShownAndAnEmptyOneSendsNothing() {
        app.tap("item_user_lepai");
        app.follow();
        // With the password field empty the tap sends nothing, so no toast appears at all.
        app.tap("btn_login");
        assertNull(AppDriver.lastToast());
        app.type("et_login_pwd", "wrong1");
        app.tap("btn_login");
        // Waiting for loading to end as well as for the message ensures the request has been
        // answered before the checks below.
        AppDriver.waitFor(() -> !app.loading() && "密码错误".equals(((TextView) app.find("tv_action_name")).getText().toString()));
        assertTrue(app.follow() instanceof AlterLepaiActivity);
        // The screen stays on the password step, its intent carrying no type 1.
        assertEquals(0, app.activity.getIntent().getIntExtra("type", 0));
    }
}
