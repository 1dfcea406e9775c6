/*
 * Hosts a shop web page in a WebView built at runtime, loading the "url" intent extra with a
 * payment token and referer header read from SPHelper. The page calls native code through two
 * JavaScript bridges, "mall" (an AndroidtoJs) and "mallpay" (the presenter). The presenter reports
 * back through the BrowerView callbacks here, which launch WeChat, Alipay or balance-password
 * payment, and results go back to the page through AndroidtoJs.payEnd. The URL must be parsed in
 * layoutBeforeOperation before init builds and loads the WebView, and onDestroy undoes the
 * EventBus registration and tears the view down. The companion helpers build the start URL,
 * usually appending a token query parameter, and launch this activity.
 */
package com.drasadex.group.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Build
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.common.library.util.ali.PayEvent
import com.common.library.util.file.PhotoAlbumUtils
import com.common.library.util.sp.SPHelper
import com.common.library.util.wx.WxPayBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.utils.TbsLog
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.PayPwdDialog
import com.drasadex.group.mall.common.widget.PayPwdSettingDialog
import com.drasadex.group.mall.ui.mvp.BrowerPresenter
import com.drasadex.group.mall.ui.mvp.BrowerView
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.event.AndroidtoJs
import com.drasadex.group.mall.ui.mvp.event.MyTagJavaInterface
import com.drasadex.group.mall.ui.mvp.event.PayPwdEvent
import com.drasadex.group.mall.ui.utils.PageUtils

import java.net.URL
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is its own MVP view, so the presenter's results arrive as direct calls on this
 * instance.
 */
class BrowserOriActivity : MVPBaseActivity<BrowerView, BrowerPresenter>(), BrowerView {

    /**
     * Stays null when the "url" extra is missing or malformed, because the URL constructor throws
     * and the exception is caught; init then builds the page but loads nothing. Its host is also
     * what popup links are compared against.
     */
    private var mIntentUrl: URL? = null
    private var msgApi: IWXAPI? = null
    /**
     * Price remembered by onUserSuccess so that onPayPwdEvent can reopen the password dialog after
     * the user has set a password; empty means no price was received yet.
     */
    private var ylPayPrice: String = ""
    /**
     * Created in init and set to null in onDestroy, which is why later callers check or force it.
     */
    var mWebView: WebView? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_brower
    }

    override fun layoutBeforeOperation() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        if (intent != null) {
            try {
                // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing
                // with HONEYCOMB (11).
                if (Build.VERSION.SDK!!.toInt() >= Build.VERSION_CODES.HONEYCOMB) {
                    window
                        .setFlags(
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        )
                }
                mIntentUrl = URL(intent.getStringExtra("url"))
                // 地址中带有 token,日志里去掉查询参数
                Log.e("shit", "layoutBeforeOperation: " + intent.getStringExtra("url")?.substringBefore('?'))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun initView() {
        // Subscribes onPayPwdEvent and onPayEvent; this must stay paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        // onWxPaySuccess sends its request through this instance, so it has to exist before any
        // WeChat order comes back.
        msgApi = WXAPIFactory.createWXAPI(context, null)
        msgApi!!.registerApp("YOUR_WX_APP_ID")
    }

    override fun initListener() {
        super.initListener()
        // The WebView is built here, after the view setup in initView.
        init()
    }

    private fun initProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar1).setMax(100)
        findViewById<ProgressBar>(R.id.progressBar1).progressDrawable =
            ContextCompat.getDrawable(this, R.drawable.color_progressbar)
        findViewById<ProgressBar>(R.id.progressBar1).setVisibility(View.VISIBLE)
    }


    /**
     * Steps run in a fixed order: settings, then bridges, then attach and clients, and the load
     * comes last, so the page never runs before its interfaces exist.
     */
    private fun init() {
        initProgressBar()
        mWebView = WebView(this, null)
        initWebSetting()
        // Page scripts reach the presenter as window.mallpay; its results come back through the
        // BrowerView overrides below.
        mWebView!!.addJavascriptInterface(AndroidtoJs(this, mIntentUrl?.toString()), "mall")
        mWebView!!.addJavascriptInterface(mPresenter, "mallpay")
        findViewById<FrameLayout>(R.id.webView1).addView(
            mWebView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        // Only key-down events are forwarded, so one back press moves one step in history instead
        // of two; key-up returns false and falls through.
        mWebView!!.setOnKeyListener { view, keyCode, event -> event.action == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event) }
        mWebView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                Log.e("shit", "onPageFinished: " + view.getTitle())
                Log.e("shit", "onPageFinished: " + view.url?.substringBefore('?'))
                // 商品详情页显示分享按钮
                if (view.url!!.contains("/package/packageB/pages/generalProductDetails/generalProductDetails") || view.url!!.contains(
                        "package/packageB/pages/groupProductDetails/groupProductDetails"
                    )
                ) {
                    findViewById<ImageView>(R.id.tvBtnText1).setVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.tvBtnText1).setOnClickListener {
                        mWebView!!.loadUrl("javascript:sharePopOpen()")
                    }
                    findViewById<ProgressBar>(R.id.progressBar1).setVisibility(View.GONE)

                } else {
                    findViewById<ImageView>(R.id.tvBtnText1).setVisibility(View.GONE)
                    findViewById<ProgressBar>(R.id.progressBar1).setVisibility(View.GONE)
                }

            }

        }
        mWebView!!.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                webView: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // window.open from page script arrives here because multiple windows and
                // script-opened windows are enabled. A throwaway WebView is handed back, and its
                // first navigation is sent elsewhere: same host as mIntentUrl opens a new
                // BrowserOriActivity, any other host goes to the system browser.
                val newWebView = WebView(context)
                newWebView.addJavascriptInterface(MyTagJavaInterface(context), "imagelistner")
                newWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        val url = request?.getUrl().toString()
                        // 只有打开者本站的页面带 token，其他网站交给系统浏览器
                        if (request?.getUrl()?.host == mIntentUrl?.host) {
                            forward(context, url + if (url.contains('?')) "&" else "?")
                        } else {
                            startActivity(Intent(Intent.ACTION_VIEW, request?.getUrl()))
                        }
                        // Returning false lets the throwaway view continue loading the URL as
                        // well.
                        return false
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)

                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        view?.settings?.javaScriptEnabled = true
                        super.onPageStarted(view, url, favicon)
                    }
                }
                // The transport in resultMsg carries the new view back to the opener; sendToTarget
                // completes the window creation, and returning true confirms that a window was
                // supplied.
                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.webView = newWebView

                resultMsg.sendToTarget()
                return true
            }


            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // An empty page title falls back to the "title" extra, which only the
                // three-argument forwardUrl sets.
                if (!TextUtils.isEmpty(title)) {
                    findViewById<TextView>(R.id.tvTitle).setText(title)
                } else {
                    findViewById<TextView>(R.id.tvTitle).setText(intent.getStringExtra("title"))
                }

            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // WebView reports progress from 0 to 100, so every value is passed to the bar.
                if (newProgress <= 100) {
                    findViewById<ProgressBar>(R.id.progressBar1).setProgress(newProgress)
                }

            }

            override fun onJsAlert(
                view: WebView, url: String, message: String,
                result: JsResult
            ): Boolean {
                return super.onJsAlert(null, url, message, result)
            }

            override fun onHideCustomView() {
            }
        }
        // Measures only how long the loadUrl call takes to return, not the page load.
        val currentTimeMillis = System.currentTimeMillis()
        if (mIntentUrl == null) {
            return
        }
        // Extra headers go with this initial request only; links followed later inside the page do
        // not carry them.
        val map = HashMap<String, String>()
        val token = SPHelper.getInstance().getString("app_token")
        map.put("Payment-Token", token)
        val referer = SPHelper.getInstance().getString("img_referer")
        map.put("Referer", referer)
        mWebView!!.loadUrl(mIntentUrl.toString(), map)
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - currentTimeMillis))
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().sync()
    }

    /**
     * layoutAlgorithm is assigned twice, and the later SINGLE_COLUMN is the one that applies;
     * LOAD_NO_CACHE makes every load go to the network even though app cache is enabled.
     */
    private fun initWebSetting() {
        val webSettings = mWebView?.getSettings()
        webSettings!!.javaScriptEnabled = true //支持js
        webSettings!!.javaScriptCanOpenWindowsAutomatically = true  //通过js打开新窗口
        webSettings!!.allowFileAccess = true         //设置可以访问文件
        webSettings!!.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.NARROW_COLUMNS //支持内容重新布局
        webSettings!!.setSupportZoom(true)          //支持缩放
        webSettings!!.builtInZoomControls = true          //设置内置的缩放控件,若为false.则不可缩放
        webSettings!!.useWideViewPort = false
        webSettings!!.setSupportMultipleWindows(true)
        webSettings!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings!!.setAppCacheEnabled(true);//是否使用缓存
        webSettings!!.setDatabaseEnabled(true);//开启数据库存储
        webSettings!!.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings!!.setGeolocationEnabled(true);//开启地理定位
        webSettings!!.setAppCacheMaxSize(java.lang.Long.MAX_VALUE);// 设置缓存大小
        webSettings!!.pluginState = WebSettings.PluginState.ON_DEMAND //支持插件
        webSettings!!.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    /**
     * The title-bar back button walks the page history first and only falls back to the base
     * behaviour when there is none.
     */
    override fun backPageAction() {
        if (mWebView!!.canGoBack()) {
            mWebView!!.goBack()
        } else {
            super.backPageAction()
        }
    }

    /**
     * A back key press with history available is consumed here; otherwise the default handling
     * runs, which usually finishes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode === KeyEvent.KEYCODE_BACK) {
            if (mWebView != null) {
                if (mWebView!!.canGoBack()) {
                    mWebView?.goBack()
                    return true
                }
            }
            super.onKeyDown(keyCode, event)
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Only intents carrying a data URI reload the current WebView, with the same token and referer
     * headers as the first load; the "url" extra is not read here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && mWebView != null && intent.data != null) {
            val map = HashMap<String, String>()
            val token = SPHelper.getInstance().getString("app_token")
            map.put("Payment-Token", token)
            val referer =
                SPHelper.getInstance().getString("img_referer")
            map.put("Referer", referer)
            mWebView!!.loadUrl(intent.data.toString(), map)
        }
    }

    /**
     * Unregistering first keeps EventBus payment events from reaching the WebView after it has
     * been destroyed and set to null.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (mWebView != null) {
            mWebView!!.removeJavascriptInterface("test")
            mWebView!!.removeJavascriptInterface("pay")
            mWebView!!.freeMemory()
            mWebView!!.clearCache(true)
            mWebView!!.clearHistory()
            mWebView!!.destroy()
            mWebView = null
        }

        super.onDestroy()
    }

    override fun createPresenter(): BrowerPresenter {
        return BrowerPresenter()
    }

    /**
     * Fields signed by the server are copied into a WeChat PayReq, and "Sign=WXPay" is the fixed
     * package value; a null bean gives null fields.
     */
    override fun onWxPaySuccess(data: WxPayBean?) {
        dismissLoadingDialog()
        val req = PayReq()
        req.appId = data?.getAppid()
        req.partnerId = data?.getPartnerid()

        req.prepayId = data?.getPrepayid()
        req.packageValue = "Sign=WXPay"
        req.nonceStr = data?.getNoncestr()
        req.timeStamp = data?.getTimestamp()
        req.sign = data?.getSign()
        msgApi!!.sendReq(req)
    }

    override fun onUploadSuccess(data: String?) {
        Log.e("shit", "onUploadSuccess:" + data + " ")
        // 转义后再拼进 js 字符串
        val escaped = data?.replace("\\", "\\\\")?.replace("'", "\\'")
        mWebView!!.loadUrl("javascript:uploadImg('" + escaped + "')")
    }

    /**
     * Shows the balance password dialog for the price; the entered password goes to banlacePay
     * with the order number and type held by the presenter, and onConfirm is ignored.
     */
    override fun onYlPayOper(price: String) {
        val payPwdDialog = PayPwdDialog(context)
        payPwdDialog.setUiGoodsData(price)
        payPwdDialog.setOnConfirmListener(object : PayPwdDialog.OnConfirmListener {

            override fun onConfirm(result: Int) {
            }

            override fun onPayFinish(pwd: String?) {
                mPresenter.banlacePay(
                    mPresenter.order_sn,
                    mPresenter.order_type,
                    pwd!!
                );
            }

        });
        payPwdDialog.show()
    }

    override fun onYlPaySuccess() {
        // A new AndroidtoJs reports success code 1 to the page, the same code a successful SDK
        // payment gives in onPayEvent.
        AndroidtoJs(this, mIntentUrl?.toString()).payEnd(1)
    }

    override fun onYlPayError(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg)
        }
    }

    /**
     * The price is stored before branching so it survives the detour. A true transaction_status
     * means a payment password exists and the dialog opens directly; otherwise the user is sent to
     * SettingPayPwdActivity, and the PayPwdEvent that follows resumes the payment.
     */
    override fun onUserSuccess(price: String, loginBean: UserMeBean?) {
        ylPayPrice = price
        if (loginBean?.transaction_status!!) {
            onYlPayOper(price)
        } else {
            val dialog = PayPwdSettingDialog(this)
            dialog.setOnConfirmListener {
                startActivity(Intent(this, SettingPayPwdActivity::class.java))
            }
            dialog.show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayPwdEvent(event: PayPwdEvent) {
        // Only type 1 resumes a payment; without a stored price a toast is shown instead of a
        // dialog.
        if (event.type == 1) {
            if (!TextUtils.isEmpty(ylPayPrice)) {
                onYlPayOper(ylPayPrice)
            } else {
                ToastUtils.show("余额信息错误")
            }
        }
    }

    override fun onAliPaySuccess(data: String?) {
        dismissLoadingDialog()
        // The order string from the presenter is handed to PageUtils.aliPay, and its outcome is
        // expected back as a PayEvent.
        PageUtils.aliPay(this, data!!)
    }

    override fun onError(type: Int, msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 258 with RESULT_OK is examined; a null data intent is ignored, and an
        // empty image path gives a toast.
        if (requestCode == 258 && resultCode === Activity.RESULT_OK) {
            if (data == null) return
            val uri = PhotoAlbumUtils.getUriFromPhotoAlbum(this, data)
            if (TextUtils.isEmpty(uri)) {
                ToastUtils.show(context, "获取的图片路径为空")
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PayEvent) {
        // Type 0 maps to payEnd(1) and any other type maps to payEnd(2), so the page sees only
        // success or failure.
        runOnUiThread {
            if (event.type == 0) {
                AndroidtoJs(this, mIntentUrl?.toString()).payEnd(1)
            } else {
                AndroidtoJs(this, mIntentUrl?.toString()).payEnd(2)
            }
        }
    }

    companion object {

        fun forward(context: Context, url: String?) {
            var url = url
            url += "token=" + SPHelper.getInstance().getString("app_token")
            val intent = Intent(context, BrowserOriActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * Passes the URL through unchanged, with no token appended.
         */
        fun forwardUrl(context: Context, url: String?) {
            val intent = Intent(context, BrowserOriActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        fun forwardUrl(context: Context, url: String?, title: String) {
            val intent = Intent(context, BrowserOriActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }

        /**
         * Appends the token and an index, e.g. "…?" with index "2" becomes "…?token=abc&index=2";
         * the caller supplies the trailing separator.
         */
        fun forward(context: Context, url: String?, index: String) {
            var url = url
            url += "token=" + SPHelper.getInstance()
                .getString("app_token") + "&index=" + index
            val intent = Intent(context, BrowserOriActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * Puts the id before the token, e.g. "…?id=5&token=abc"; forwardZt builds exactly the same
         * URL.
         */
        fun forwardSearch(context: Context, url: String?, index: String) {
            var url = url
            url += "id=" + index + "&token=" + SPHelper.getInstance()
                .getString("app_token")
            val intent = Intent(context, BrowserOriActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        fun forwardZt(context: Context, url: String?, index: String) {
            var url = url
            url += "id=" + index + "&token=" + SPHelper.getInstance()
                .getString("app_token")
            val intent = Intent(context, BrowserOriActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * Same as forwardZt with "&isShare=0" added after the token.
         */
        fun forwardZtd(context: Context, url: String?, index: String) {
            var url = url
            url += "id=" + index + "&token=" + SPHelper.getInstance()
                .getString("app_token") + "&isShare=0"
            val intent = Intent(context, BrowserOriActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * Like the indexed forward, but the parameter is spelled "indexs".
         */
        fun forwardMs(context: Context, url: String?, index: String) {
            var url = url
            url += "token=" + SPHelper.getInstance()
                .getString("app_token") + "&indexs=" + index
            val intent = Intent(context, BrowserOriActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
