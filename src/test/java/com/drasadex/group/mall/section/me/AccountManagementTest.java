/*
 * Robolectric tests of linking sign-ins to a fresh account from the account-management screen,
 * which the setup leaves once a row shows as unbound. Static test hooks on the UMeng share API and
 * Alipay's AuthTask decide whether a sign-in succeeds and which ids it brings. Each link's state
 * is then read from its row.
 */
package com.drasadex.group.mall.section.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.setting.BindPhoneActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Account management: WeChat and Alipay linked to the account, the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private String phone;

    @Before
    public void setUp() throws Exception {
        phone = MeTab.newAccount("secret1");
        MeTab.open(app, phone, "secret1");
        app.tap("item_mine_account");
        app.follow();
        AppDriver.waitFor(() -> app.texts().contains("未绑定"));
    }

    @After
    public void tearDown() {
        // The sign-in hooks are static, so they are cleared after each test; otherwise a later
        // test would start already signed in.
        UMShareAPI.setSignedInForTest(SHARE_MEDIA.WEIXIN, null);
        AuthTask.setSignedInForTest(null, null);
    }

    /** A row's state on the screen, under any loading dialog. */
    private String state(int id) {
        // Reads the row by its id rather than through the screen's texts, so it works while a
        // loading dialog is showing.
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void weChatAndAlipaySignInsAreLinkedToTheAccount() {
        // The ids are derived from the phone number, so each fresh account brings its own.
        UMShareAPI.setSignedInForTest(SHARE_MEDIA.WEIXIN, Map.of("openid", "wx-open-" + phone, "unionid", "wx-union-" + phone));
        app.tap("tvWxState");
        AppDriver.waitFor(() -> "已绑定".equals(state(R.id.tvWxState)));
        assertEquals("未绑定", state(R.id.tvAliState));
        AuthTask.setSignedInForTest("ali-open-" + phone, "ali-user-" + phone);
        app.tap("tvAliState");
        AppDriver.waitFor(() -> "已绑定".equals(state(R.id.tvAliState)));

        app.tap("tvPhoneState");
        assertTrue(app.follow() instanceof BindPhoneActivity);
        assertTrue(app.texts().contains(phone));
    }

    @Test
    public void withoutASignInNothingIsLinked() {
        app.tap("tvWxState");
        // The WeChat failure toast is checked at once, while Alipay's arrives asynchronously and
        // has to be waited for.
        assertEquals("微信授权失败", AppDriver.lastToast());
        app.tap("tvAliState");
        AppDriver.waitFor(() -> "支付宝授权失败".equals(AppDriver.lastToast()));
        assertEquals("未绑定", state(R.id.tvWxState));
        assertEquals("未绑定", state(R.id.tvAliState));
    }
}
