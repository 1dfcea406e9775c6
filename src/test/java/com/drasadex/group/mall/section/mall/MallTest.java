package com.drasadex.group.mall.section.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.library.util.sp.SPHelper;
import com.common.library.widget.mzbanner.MZBannerView;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.login.activity.LoginActivity;
import com.drasadex.group.mall.section.splash.SplashActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.BrowserActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.WalletSeed;
import start.JsBridge;

/**
 * M1 the mall tab, M2 the H5 browser's bridge "mall", S11 logging out from H5, M3 paying a mall
 * order from H5 (bridge "mallpay"), D1 the discover tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
    @Rule
    public final AppDriver app = new AppDriver();

    private RecyclerView goods() {
        return app.activity.findViewById(R.id.recyclerView);
    }

    private void openMall() {
        app.tap("tab_mall");
        AppDriver.waitAsTimePasses(() -> goods().getAdapter().getItemCount() > 0);
    }

    @Test
    public void theMallShowsTheBannerCategoriesTopicsAndGoodsAndLoadsTheNextPageOnPullingUp() throws Exception {
        MallUser.logIn(app);
        openMall();
        assertEquals(20, goods().getAdapter().getItemCount());
        AppDriver.waitFor(() -> app.texts().contains("手机数码"));
        assertTrue(app.texts().containsAll(java.util.List.of("全部", "为你推荐", "家居家纺")));
        AppDriver.waitFor(() -> app.activity.findViewById(R.id.clsZt).getVisibility() == View.VISIBLE);
        assertEquals("11", app.activity.findViewById(R.id.ivLimitTh).getContentDescription());
        MZBannerView banner = app.activity.findViewById(R.id.banner);
        androidx.viewpager.widget.ViewPager pages = (androidx.viewpager.widget.ViewPager) banner.getChildAt(0);
        // the banner loads apart from the rest too
        AppDriver.waitFor(() -> pages.getAdapter() != null);
        assertEquals(3, pages.getAdapter().getCount());

        SmartRefreshLayout refresh = app.activity.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoLoadMore());
        AppDriver.waitAsTimePasses(() -> goods().getAdapter().getItemCount() == 30 && refresh.getState() == RefreshState.None);
        // the catalogue has 30 goods: the third page is empty and the heading goes
        assertTrue(refresh.autoLoadMore());
        AppDriver.waitAsTimePasses(() -> app.activity.findViewById(R.id.tvGoodsN).getVisibility() == View.GONE);
        assertEquals(30, goods().getAdapter().getItemCount());
    }

    @Test
    public void aCategoryAndAProductOpenTheBrowserOnTheirPagesWithTheToken() throws Exception {
        MallUser.logIn(app);
        openMall();
        String token = SPHelper.getInstance().getString("app_token");
        AppDriver.waitFor(() -> app.texts().contains("家用电器"));
        // the category's cell takes the tap, not its name
        ((View) app.find("家用电器").getParent()).performClick();
        BrowserActivity page = (BrowserActivity) app.follow();
        assertEquals("http://mall.example/h5/#package/packageB/pages/classification/classification?token=" + token + "&index=1",
                page.getIntent().getStringExtra("url"));
        assertEquals(page.getIntent().getStringExtra("url"), shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(token, shadowOf(web(page)).getLastAdditionalHttpHeaders().get("Payment-Token"));
        app.back();

        goods().measure(0, 0);
        goods().layout(0, 0, 1080, 4000);
        goods().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("http://mall.example/h5/#/package/packageB/pages/generalProductDetails/generalProductDetails?id=2&token="
                + token + "&isShare=0", app.follow().getIntent().getStringExtra("url"));
    }

    /** Waits for the app's next call to the page and tells it, as the js step does. */
    private static String pageGets(BrowserActivity page) throws Exception {
        String[] got = {"page got: []"};
        AppDriver.waitFor(() -> {
            try {
                got[0] = JsBridge.call(page, "");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !got[0].equals("page got: []");
        });
        return got[0];
    }

    private static android.webkit.WebView web(BrowserActivity page) {
        return (android.webkit.WebView) page.getMWebView().getView();
    }

    private BrowserActivity openProduct() {
        BrowserActivity.Companion.forwardZtd(app.activity,
                "http://mall.example/h5/#/package/packageB/pages/generalProductDetails/generalProductDetails?", "1");
        return (BrowserActivity) app.follow();
    }

    @Test
    public void theBridgeAnswersTheVersionCopiesAndUploadsATakenPhoto() throws Exception {
        MallUser.logIn(app);
        BrowserActivity page = openProduct();
        assertEquals("returned 1.0.1; page got: []", JsBridge.call(page, "mall.version()"));

        JsBridge.call(page, "mall.copy('LP-2024')");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LP-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", AppDriver.lastToast());

        JsBridge.call(page, "mall.takePhoto()");
        File photo = new File(AppDriver.app().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        MallUser.pick(photo);
        String url = pageGets(page);
        assertTrue(url, url.matches("page got: \\[javascript:uploadImg\\('http://127\\.0\\.0\\.1:\\d+/files/\\w+\\.jpg'\\)]"));
    }

    @Test
    public void exitLoginEndsAtTheLoginScreenAndTheNextStartAsksForALogin() throws Exception {
        MallUser.logIn(app);
        BrowserActivity page = openProduct();
        JsBridge.call(page, "mall.exitLogin()");
        assertTrue(app.follow() instanceof LoginActivity);
        assertTrue(page.isFinishing());

        AppDriver again = new AppDriver();
        again.launch(SplashActivity.class);
        if (again.find("rbtnAgree") != null) {
            again.tap("rbtnAgree");
            again.tap("sbtnOk");
        }
        AppDriver.waitFor(() -> again.follow() instanceof LoginActivity);
    }

    private String order(String phone, String price) {
        Matcher m = Pattern.compile("\"order_sn\":\"(\\w+)\"")
                .matcher(AppDriver.http("test/mall/order", "phone=" + phone + "&price=" + price));
        assertTrue(m.find());
        return m.group(1);
    }

    private void payByBalance(BrowserActivity page, String sn, String password) throws Exception {
        JsBridge.call(page, "mallpay.ylPay('" + sn + "', '2', '30.00')");
        AppDriver.waitFor(() -> app.front().findViewById(R.id.payPwd) != null);
        android.widget.EditText digits = (android.widget.EditText) ((android.view.ViewGroup) app.front().findViewById(R.id.payPwd)).getChildAt(1);
        digits.setText(password);
    }

    @Test
    public void aMallOrderPaidByBalanceDebitsTheWalletAndAWrongPasswordDoesNot() throws Exception {
        String phone = MallUser.logIn(app);
        WalletSeed.fund(AppDriver.server(0), phone, "100.00", "123456");
        BrowserActivity page = openProduct();
        String sn = order(phone, "30.00");

        payByBalance(page, sn, "654321");
        AppDriver.waitFor(() -> "支付密码错误".equals(AppDriver.lastToast()));
        assertEquals("100.00", WalletSeed.balance(AppDriver.server(0), phone));
        assertEquals("page got: []", JsBridge.call(page, ""));

        payByBalance(page, sn, "123456");
        assertEquals("page got: [javascript:payEnd('1')]", pageGets(page));
        assertEquals("70.00", WalletSeed.balance(AppDriver.server(0), phone));
    }

    @Test
    public void alipayLeavesTheOrderUnpaidAndThePageGetsPayEnd2() throws Exception {
        String phone = MallUser.logIn(app);
        BrowserActivity page = openProduct();
        assertEquals("page got: [javascript:payEnd('2')]", JsBridge.call(page, "mallpay.aliPay('" + order(phone, "12.50") + "', '2')"));
    }

    @Test
    public void theDiscoverTabShows() throws Exception {
        MallUser.logIn(app);
        app.tap("tab_discover");
        assertTrue(app.texts().contains("购物车暂无商品"));
    }
}
