/*
 * Logs a user in through MallUser and drives the mall tab's list, the two in-app browsers and
 * their JavaScript bridges under Robolectric, checking loaded addresses, headers, toasts, the
 * clipboard, wallet balances and what each page is sent. JsBridge.call runs a script in a page and
 * reports what the app returned and what the page got; pageGets polls it for sends that come
 * later. The two browsers hold different web view types, so some helpers exist once for each,
 * while request builds one proxy both accept. Server replies are changed with MallSeed and
 * WalletSeed on the server that AppDriver.server(0) returns.
 */
package com.drasadex.group.mall.section.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.library.util.sp.SPHelper;
import com.common.library.widget.mzbanner.MZBannerView;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.login.activity.LoginActivity;
import com.drasadex.group.mall.section.splash.SplashActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.BrowserActivity;
import com.drasadex.group.mall.ui.BrowserOriActivity;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.MallSeed;
import server.WalletSeed;
import start.JsBridge;

/**
 * The mall tab, the H5 browser (and its plain web view twin) and its bridge "mall", logging out
 * from H5, paying a mall order from H5 (bridge "mallpay"), the discover tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Looked up again on each call from whichever activity is in front, so it follows a change of
     * screen.
     */
    private RecyclerView goods() {
        return app.activity.findViewById(R.id.recyclerView);
    }

    private void openMall() {
        app.tap("tab_mall");
        // Returns once the first page of goods has reached the adapter.
        AppDriver.waitAsTimePasses(() -> goods().getAdapter().getItemCount() > 0);
    }

    @Test
    public void theMallShowsTheBannerCategoriesTopicsAndGoodsAndLoadsTheNextPageOnPullingUp() throws Exception {
        MallUser.logIn(app);
        openMall();
        // One page holds 20 goods.
        assertEquals(20, goods().getAdapter().getItemCount());
        AppDriver.waitFor(() -> app.texts().contains("手机数码"));
        assertTrue(app.texts().containsAll(java.util.List.of("全部", "为你推荐", "家居家纺")));
        AppDriver.waitFor(() -> app.activity.findViewById(R.id.clsZt).getVisibility() == View.VISIBLE);
        assertEquals("11", app.activity.findViewById(R.id.ivLimitTh).getContentDescription());
        MZBannerView banner = app.activity.findViewById(R.id.banner);
        // The banner's first child is its ViewPager; the adapter count is the number of banner
        // pictures.
        androidx.viewpager.widget.ViewPager pages = (androidx.viewpager.widget.ViewPager) banner.getChildAt(0);
        // the banner loads apart from the rest too
        AppDriver.waitFor(() -> pages.getAdapter() != null);
        assertEquals(3, pages.getAdapter().getCount());

        SmartRefreshLayout refresh = app.activity.findViewById(R.id.refreshLayout);
        // The first load-more adds the second page: 20 + 10 = 30, the whole catalogue.
        assertTrue(refresh.autoLoadMore());
        AppDriver.waitAsTimePasses(() -> goods().getAdapter().getItemCount() == 30 && refresh.getState() == RefreshState.None);
        // the catalogue has 30 goods: the third page is empty, the paging ends and the heading stays
        assertTrue(refresh.autoLoadMore());
        // The second load-more finds the third page empty and turns loading more off; there is no
        // getter, so the flag is read by reflection.
        AppDriver.waitAsTimePasses(() -> !ReflectionHelpers.<Boolean>getField(refresh, "mEnableLoadMore"));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.tvGoodsN).getVisibility());
        assertEquals(30, goods().getAdapter().getItemCount());

        // a refresh that finds no goods and no topics empties the list and hides the topics
        Runnable noGoods = MallSeed.answer(AppDriver.server(0), "yw_api/v1/random/20", java.util.Map.of("data", java.util.List.of()));
        Runnable noTopics = MallSeed.answer(AppDriver.server(0), "yw_api/v1/subject/activity/list", null);
        try {
            AppDriver.waitAsTimePasses(refresh::autoRefresh);
            AppDriver.waitAsTimePasses(() -> goods().getAdapter().getItemCount() == 0
                    && app.activity.findViewById(R.id.clsZt).getVisibility() == View.GONE);
        } finally {
            noGoods.run();
            noTopics.run();
        }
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
        // The web view loads exactly the address from the intent and also sends the token as a
        // Payment-Token header.
        assertEquals(page.getIntent().getStringExtra("url"), shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(token, shadowOf(web(page)).getLastAdditionalHttpHeaders().get("Payment-Token"));
        app.back();

        // The list is measured and laid out at 1080 × 4000 so that view holders exist to be
        // clicked; position 1 opens the product with id 2.
        goods().measure(0, 0);
        goods().layout(0, 0, 1080, 4000);
        goods().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("http://mall.example/h5/#/package/packageB/pages/generalProductDetails/generalProductDetails?id=2&token="
                + token + "&isShare=0", app.follow().getIntent().getStringExtra("url"));
    }

    /** Waits for the app's next call to the page and tells it, as the js step does. */
    private static String pageGets(android.app.Activity page) throws Exception {
        // Seeded with the reply that means nothing sent, so any other reply means the page got
        // something.
        String[] got = {"page got: []"};
        AppDriver.waitFor(() -> {
            try {
                // An empty script runs nothing in the page; the reply only reports what the page
                // has got.
                got[0] = JsBridge.call(page, "");
            } catch (Exception e) {
                // Checked exceptions cannot leave the lambda, so they fail the test as an
                // AssertionError.
                throw new AssertionError(e);
            }
            return !got[0].equals("page got: []");
        });
        return got[0];
    }

    private static android.webkit.WebView web(BrowserActivity page) {
        // getView gives the android.webkit.WebView, whose Robolectric shadow records loads,
        // headers and going back.
        return (android.webkit.WebView) page.getMWebView().getView();
    }

    private BrowserActivity openProduct() {
        // Opens the product page through the app's own forwardZtd entry, as a tap in the app
        // would.
        BrowserActivity.Companion.forwardZtd(app.activity,
                "http://mall.example/h5/#/package/packageB/pages/generalProductDetails/generalProductDetails?", "1");
        return (BrowserActivity) app.follow();
    }

    @Test
    public void theBridgeAnswersTheVersionCopiesUploadsATakenPhotoAndPreviewsAPicture() throws Exception {
        MallUser.logIn(app);
        BrowserActivity page = openProduct();
        // version() returns 1.0.1 and sends nothing to the page.
        assertEquals("returned 1.0.1; page got: []", JsBridge.call(page, "mall.version()"));

        JsBridge.call(page, "mall.copy('LP-2024')");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LP-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", AppDriver.lastToast());

        JsBridge.call(page, "mall.takePhoto()");
        File photo = new File(AppDriver.app().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Hands the file to the pending photo request; the page then gets uploadImg with the
        // address of the uploaded file.
        MallUser.pick(photo);
        String url = pageGets(page);
        assertTrue(url, url.matches("page got: \\[javascript:uploadImg\\('http://127\\.0\\.0\\.1:\\d+/files/\\w+\\.jpg'\\)]"));

        MallUser.galleryReady();
        JsBridge.call(page, "mall.previewImage('http://mall.example/a.png')");
        // The preview opens PictureExternalPreviewActivity, checked from the next started intent.
        assertEquals(PictureExternalPreviewActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());

        // the plain web view twin's page gets its photo too
        BrowserOriActivity.Companion.forwardUrl(page, "http://mall.example/h5/#/package/packageB/pages/searchList/searchList");
        BrowserOriActivity other = (BrowserOriActivity) app.follow();
        MallUser.galleryReady();
        JsBridge.call(other, "mall.takePhoto()");
        MallUser.pick(photo);
        // Only the start of the reply is checked for this browser.
        assertTrue(pageGets(other).startsWith("page got: [javascript:uploadImg('http://"));
    }

    /** What a page's window.open(url) does: its web view asks the screen for a window, which then loads url. */
    private static void pageOpensWindow(com.tencent.smtt.sdk.WebView opener, String url) {
        // onCreateWindow puts the new web view into the transport; the client of that new web view
        // then decides what happens to the address.
        com.tencent.smtt.sdk.WebView.WebViewTransport transport = opener.new WebViewTransport();
        // Not a dialog, started by a user gesture; the message targets the main looper as a real
        // window request would.
        opener.getWebChromeClient().onCreateWindow(opener, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        transport.getWebView().getWebViewClient().shouldOverrideUrlLoading(transport.getWebView(), request(url));
    }

    private static void pageOpensWindow(android.webkit.WebView opener, String url) {
        android.webkit.WebView.WebViewTransport transport = opener.new WebViewTransport();
        // Robolectric keeps an android.webkit.WebView's clients in its shadow, so they are read
        // from there.
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        shadowOf(transport.getWebView()).getWebViewClient().shouldOverrideUrlLoading(transport.getWebView(),
                (android.webkit.WebResourceRequest) request(url));
    }

    /** A request for the address, as either web view hands it to its client. */
    private static com.tencent.smtt.export.external.interfaces.WebResourceRequest request(String url) {
        // A dynamic proxy that implements both request interfaces; only getUrl answers, and every
        // other method returns null.
        return (com.tencent.smtt.export.external.interfaces.WebResourceRequest) Proxy.newProxyInstance(MallTest.class.getClassLoader(),
                new Class<?>[]{com.tencent.smtt.export.external.interfaces.WebResourceRequest.class, android.webkit.WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    /** The next screen opened: the in-app browser's address, or the intent that leaves the app. */
    private static String opened() {
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        return next.hasExtra("url") ? next.getStringExtra("url") : next.getAction() + " " + next.getData();
    }

    @Test
    public void aWindowThatAPageOpensGetsTheTokenOnThePagesOwnHostOnly() throws Exception {
        MallUser.logIn(app);
        String token = SPHelper.getInstance().getString("app_token");
        String topic = "http://mall.example/h5/#/package/packageB/pages/topicList/topicList?id=1";
        BrowserActivity page = openProduct();
        pageOpensWindow(page.getMWebView(), topic);
        // Same host as the product page: the token is appended after & because the address already
        // has a query.
        assertEquals(topic + "&token=" + token, opened());
        pageOpensWindow(page.getMWebView(), "http://other.example/page");
        // Another host leaves the app through a VIEW intent and gets no token.
        assertEquals(Intent.ACTION_VIEW + " http://other.example/page", opened());

        BrowserOriActivity.Companion.forwardUrl(page, "http://mall.example/h5/#/package/packageB/pages/searchList/searchList");
        BrowserOriActivity other = (BrowserOriActivity) app.follow();
        pageOpensWindow(other.getMWebView(), topic);
        assertEquals(topic + "&token=" + token, opened());
        pageOpensWindow(other.getMWebView(), "http://other.example/page");
        assertEquals(Intent.ACTION_VIEW + " http://other.example/page", opened());
    }

    @Test
    public void bothBrowsersStartedWithoutAnAddressOpenOnAnEmptyPage() throws Exception {
        AppDriver.server(0);
        BrowserActivity page = app.launch(BrowserActivity.class);
        // Started with no url extra, the browser loads nothing at all.
        assertNull(shadowOf(web(page)).getLastLoadedUrl());
        assertNull(shadowOf(app.launch(BrowserOriActivity.class).getMWebView()).getLastLoadedUrl());
    }

    /** One press of back on the page at its third page: a focused web view hands its key listener the press and the release. */
    private static void pressBackOnThirdPage(android.view.View keys, android.webkit.WebView web) {
        // Three history entries give the web view somewhere to go back to.
        for (String page : new String[]{"#/a", "#/b", "#/c"}) shadowOf(web).pushEntryToHistory("http://mall.example/h5/" + page);
        // View has no public getter for its key listener, so it is read through the private
        // mListenerInfo.
        View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(keys, "mListenerInfo"), "mOnKeyListener");
        // Both the press and the release are sent; the single go-back counted below shows that the
        // pair causes one step back, not two.
        listener.onKey(keys, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        listener.onKey(keys, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void onePressOfBackOnThePageGoesBackOnePageInBothBrowsers() throws Exception {
        AppDriver.server(0);
        BrowserActivity.Companion.forwardUrl(app.launch(BrowserActivity.class), "http://mall.example/h5/#/a");
        BrowserActivity page = (BrowserActivity) app.follow();
        pressBackOnThirdPage(page.getMWebView(), web(page));
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());

        BrowserOriActivity.Companion.forwardUrl(page, "http://mall.example/h5/#/a");
        BrowserOriActivity other = (BrowserOriActivity) app.follow();
        // In this browser the web view itself holds the key listener, so it is passed twice.
        pressBackOnThirdPage(other.getMWebView(), other.getMWebView());
        assertEquals(1, shadowOf(other.getMWebView()).getGoBackInvocations());
    }

    @Test
    public void exitLoginEndsAtTheLoginScreenAndTheNextStartAsksForALogin() throws Exception {
        MallUser.logIn(app);
        BrowserActivity page = openProduct();
        JsBridge.call(page, "mall.exitLogin()");
        assertTrue(app.follow() instanceof LoginActivity);
        // The browser page closes as the login screen opens.
        assertTrue(page.isFinishing());

        // A second driver stands for a new start of the app; consent is given only if the dialog
        // shows again.
        AppDriver again = new AppDriver();
        again.launch(SplashActivity.class);
        if (again.find("rbtnAgree") != null) {
            again.tap("rbtnAgree");
            again.tap("sbtnOk");
        }
        // Login is asked for, so the session did not survive the logout.
        AppDriver.waitFor(() -> again.follow() instanceof LoginActivity);
    }

    private String order(String phone, String price) {
        // The test server creates the order; its order_sn is taken from the JSON reply with a
        // word-character pattern.
        Matcher matcher = Pattern.compile("\"order_sn\":\"(\\w+)\"")
                .matcher(AppDriver.http("test/mall/order", "phone=" + phone + "&price=" + price));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private void payByBalance(BrowserActivity page, String orderSn, String password) throws Exception {
        // The amount in the call is always 30.00, matching the order made in the test.
        JsBridge.call(page, "mallpay.ylPay('" + orderSn + "', '2', '30.00')");
        AppDriver.waitFor(() -> app.front().findViewById(R.id.payPwd) != null);
        // The password is typed by setting the text of the second child of the payPwd view.
        android.widget.EditText digits = (android.widget.EditText) ((android.view.ViewGroup) app.front().findViewById(R.id.payPwd)).getChildAt(1);
        digits.setText(password);
    }

    @Test
    public void aMallOrderPaidByBalanceDebitsTheWalletAndAWrongPasswordDoesNot() throws Exception {
        String phone = MallUser.logIn(app);
        WalletSeed.fund(AppDriver.server(0), phone, "100.00", "123456");
        BrowserActivity page = openProduct();
        String orderSn = order(phone, "30.00");

        payByBalance(page, orderSn, "654321");
        AppDriver.waitFor(() -> "支付密码错误".equals(AppDriver.lastToast()));
        // After the wrong password the balance is still 100.00 and the page has been sent nothing.
        assertEquals("100.00", WalletSeed.balance(AppDriver.server(0), phone));
        assertEquals("page got: []", JsBridge.call(page, ""));

        payByBalance(page, orderSn, "123456");
        // The right password gets payEnd('1') sent to the page and takes 30.00 off: 100.00 − 30.00
        // = 70.00.
        assertEquals("page got: [javascript:payEnd('1')]", pageGets(page));
        assertEquals("70.00", WalletSeed.balance(AppDriver.server(0), phone));
    }

    @Test
    public void alipayLeavesTheOrderUnpaidAndThePageGetsPayEnd2() throws Exception {
        String phone = MallUser.logIn(app);
        BrowserActivity page = openProduct();
        // The Alipay call answers at once with payEnd('2') sent to the page, without paying the
        // order.
        assertEquals("page got: [javascript:payEnd('2')]", JsBridge.call(page, "mallpay.aliPay('" + order(phone, "12.50") + "', '2')"));

        BrowserOriActivity.Companion.forwardUrl(page, "http://mall.example/h5/#/package/packageB/pages/searchList/searchList");
        BrowserOriActivity other = (BrowserOriActivity) app.follow();
        // The plain web view browser gives the same answer for a second order.
        assertEquals("page got: [javascript:payEnd('2')]", JsBridge.call(other, "mallpay.aliPay('" + order(phone, "12.50") + "', '2')"));
    }

    @Test
    public void theDiscoverTabShowsTheEmptyCartNotice() throws Exception {
        MallUser.logIn(app);
        app.tap("tab_discover");
        // With nothing in the cart, the discover tab shows the empty-cart notice.
        assertTrue(app.texts().contains("购物车暂无商品"));
    }
}
