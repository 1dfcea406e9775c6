/*
 * Hosts an X5 WebView that shows the shop's H5 pages and connects them to native payment, sharing
 * and navigation. layoutBeforeOperation parses the "url" extra into mIntentUrl, and init relies on
 * that value when it builds the WebView, loads the page with token headers and decides which
 * pop-up links stay in the app. Pages call native code through two JavaScript interfaces: "mall"
 * (AndroidtoJs) and "mallpay" (the presenter). The presenter answers through the BrowerView
 * callbacks here, which start WeChat Pay, Alipay or a balance payment with a password dialog.
 * Results go back to the page through AndroidtoJs.payEnd. EventBus is registered in initView and
 * unregistered in onDestroy, and it delivers PayEvent and PayPwdEvent on the main thread.
 */
package com.drasadex.group.mall.ui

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
import android.view.ViewGroup
import android.view.WindowManager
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
import com.common.library.widget.webview.X5WebView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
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
 * @Description: 网页，有悬浮分享按钮
 */
class BrowserActivity : MVPBaseActivity<BrowerView, BrowerPresenter>(), BrowerView {


    /**
     * Created in init and set to null in onDestroy, which is why onKeyDown checks it for null
     * before use.
     */
    var mWebView: X5WebView? = null

    /**
     * Stays null if the "url" extra is missing or malformed; then init loads nothing. Its host
     * also decides whether links from pop-up windows open in this app or in another one.
     */
    private var mIntentUrl: URL? = null

    /**
     * Created in initView; onWxPaySuccess dereferences it with !!, so it relies on initView having
     * run first.
     */
    private var msgApi: IWXAPI? = null

    /**
     * Price kept by onUserSuccess so that onPayPwdEvent can reopen the password dialog later
     * without asking the presenter again.
     */
    private var ylPayPrice = ""


    /**
     * The WebView is built here, after the base class has set up the layout, because init looks up
     * views from activity_brower.
     */
    override fun initListener() {
        super.initListener()
        init()
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_brower
    }

    override fun createPresenter(): BrowerPresenter {
        return BrowerPresenter()
    }


    /**
     * Runs before the layout is set, so the window format and flags are applied before any view
     * exists.
     */
    override fun layoutBeforeOperation() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        if (intent != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    )
                }
                // The URL constructor throws on a null or malformed string; the catch below then
                // leaves mIntentUrl null.
                mIntentUrl = URL(intent.getStringExtra("url"))

                // 查询参数中带有 token，不写入日志
                Log.e("shit", "layoutBeforeOperation: " + intent.getStringExtra("url")?.substringBefore('?'))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun initView() {
        // Required for the @Subscribe methods below to receive events, and paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this)
        msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi!!.registerApp("YOUR_WX_APP_ID")
    }


    /**
     * 初始化进度条
     */
    private fun initProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar1).max = 100// 设置进度条的最大幅度为100%
        findViewById<ProgressBar>(R.id.progressBar1).progressDrawable =
            ContextCompat.getDrawable(this, R.drawable.color_progressbar)
        findViewById<ProgressBar>(R.id.progressBar1).visibility = View.VISIBLE // 设置ProgressBar可见
    }

    private fun init() {


        initProgressBar()
        // The WebView is built in code and then placed in the webView1 FrameLayout so that it
        // fills the container.
        mWebView = X5WebView(this, null)
        //绑定js和android交互方法
        mWebView!!.addJavascriptInterface(
            AndroidtoJs(this, mIntentUrl?.toString()),
            "mall"
        )
        // Exposes the presenter to page scripts as "mallpay", so a page can start orders and
        // payments whose results come back through the BrowerView callbacks in this class.
        mWebView!!.addJavascriptInterface(
            mPresenter,
            "mallpay"
        )
        findViewById<FrameLayout>(R.id.webView1).addView(
            mWebView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Sends key-down events that reach the WebView to onKeyDown, so the back key walks the web
        // history even when the WebView has focus; it returns true only when the event is handled.
        mWebView!!.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            event.action == KeyEvent.ACTION_DOWN && onKeyDown(
                keyCode,
                event
            )
        })
        mWebView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                Log.e("shit", "onPageFinished: " + view.title)
                Log.e("shit", "onPageFinished: " + view.url?.substringBefore('?'))
                // The floating share button appears only on product detail pages. For example, a
                // URL that contains ".../groupProductDetails/groupProductDetails" shows the
                // button, and a tap calls the page's own sharePopOpen function. Any other page
                // hides the button.
                if (view.url!!
                        .contains("/package/packageB/pages/generalProductDetails/generalProductDetails") || view.url!!
                        .contains("package/packageB/pages/groupProductDetails/groupProductDetails")
                ) {//打开普通商品复团商品详情
                    findViewById<ImageView>(R.id.tvBtnText1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.tvBtnText1).setOnClickListener {
                        mWebView!!.loadUrl("javascript:sharePopOpen()")
                    }
                } else {
                    findViewById<ImageView>(R.id.tvBtnText1).visibility = View.GONE
                }
                findViewById<ProgressBar>(R.id.progressBar1).visibility = View.GONE // 加载完网页进度条消失
            }
        }
        // webview加载进度与标题
        mWebView!!.webChromeClient = object : WebChromeClient() {
            // If the page title is null or empty, the "title" extra from forwardUrl is shown
            // instead.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!TextUtils.isEmpty(title)) {
                    findViewById<TextView>(R.id.tvTitle).text = title
                } else {
                    findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress <= 100) {
                    findViewById<ProgressBar>(R.id.progressBar1).progress = newProgress
                }

            }

            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                return super.onJsAlert(null, url, message, result)
            }

            // Left empty, so requests from a page to show a custom full-screen view have no effect
            // here.
            override fun onShowCustomView(
                view: View,
                customViewCallback: IX5WebChromeClient.CustomViewCallback
            ) {
            }

            override fun onHideCustomView() {
            }

            // Opens a new window: a separate X5WebView is handed back through the WebViewTransport
            // in resultMsg, and the message is then sent so that the engine directs the pop-up
            // into it. That view is not added to any layout here; its client only redirects each
            // URL the pop-up tries to load.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                val webView = X5WebView(context)
                // 设置点击图片监听

                webView.addJavascriptInterface(MyTagJavaInterface(context), "imagelistner")
                webView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // If request is null, this produces the string "null" rather than failing.
                        val url = request?.url.toString()
                        // 只有打开者本站的页面带 token，其他网站交给系统浏览器
                        if (request?.url?.host == mIntentUrl?.host) {
                            BrowserActivity.forward(context, url + if (url.contains('?')) "&" else "?")
                        } else {
                            startActivity(Intent(Intent.ACTION_VIEW, request?.url))
                        }
                        // Returning false lets the pop-up WebView go on to load the URL itself as
                        // well.
                        return false
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        // Turns on JavaScript in the pop-up view before each page starts.
                        view?.settings?.javaScriptEnabled = true

                        super.onPageStarted(view, url, favicon)
                    }
                }
                // The as-cast throws if resultMsg or its obj is null or of another type;
                // WebView.WebViewTransport is the type the engine puts in this message.
                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.setWebView(webView)
                resultMsg.sendToTarget()
                return true
            }
        }


        val start = System.currentTimeMillis()
        // With no parsed URL the WebView stays blank, and no headers or cookies are set up.
        if (mIntentUrl == null) {
            return
        }

        // Every load sends the stored "app_token" as the Payment-Token header and "img_referer" as
        // the Referer; onNewIntent builds the same map.
        val map = HashMap<String, String>()
        var token = SPHelper.getInstance().getString("app_token")
        map.put("Payment-Token", token)
        map.put("Referer", SPHelper.getInstance().getString("img_referer"))
        mWebView!!.loadUrl(mIntentUrl.toString(), map)

        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - start))


        // Cookies are synced after loadUrl has been called.
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().sync()

    }

    /**
     * Goes back in web history first, and leaves the activity only when there is no earlier page.
     */
    override fun backPageAction() {
        if (mWebView!!.canGoBack()) {
            mWebView!!.goBack()
        } else {
            super.backPageAction()
        }
    }


    override fun onKeyDown(keyCode: Int, msg: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null) {
            if (mWebView!!.canGoBack()) {
                mWebView!!.goBack()
                true
            } else {
                super.onKeyDown(keyCode, msg)
            }
        } else super.onKeyDown(keyCode, msg)

    }

    /**
     * Reloads the existing WebView with the new intent's data URI. The "url" extra is not read
     * here, so a new intent that carries only the extra changes nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && mWebView != null && intent.data != null) {
            val map = HashMap<String, String>()
            var token = SPHelper.getInstance().getString("app_token")
            map.put("Payment-Token", token)
            map.put("Referer", SPHelper.getInstance().getString("img_referer"))
            mWebView!!.loadUrl(intent.data.toString(), map)

        }
    }


    /**
     * EventBus is unregistered before the WebView is destroyed; the field is then set to null so
     * that later key handling skips it.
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

    /**
     * Builds a WeChat PayReq from the server's prepay fields, with the package value fixed to
     * "Sign=WXPay". If data is null, every field is null, but the request is still sent.
     */
    override fun onWxPaySuccess(data: WxPayBean?) {
        dismissLoadingDialog()
        val req: PayReq = PayReq()
        req.appId = data?.appid
        req.partnerId = data?.partnerid
        req.prepayId = data?.prepayid
        req.packageValue = "Sign=WXPay"
        req.nonceStr = data?.noncestr
        req.timeStamp = data?.timestamp
        req.sign = data?.sign
        msgApi!!.sendReq(req)
    }

    /**
     * Shows the balance password dialog for the given price. When the user finishes entering the
     * password, it is sent to banlacePay together with the order number and order type the
     * presenter already holds; onConfirm does nothing.
     */
    override fun onYlPayOper(price: String) {
        val payPwdDialog = PayPwdDialog(context)
        payPwdDialog.setUiGoodsData(price)
        payPwdDialog.setOnConfirmListener(object : PayPwdDialog.OnConfirmListener {
            override fun onConfirm(result: Int) {

            }

            override fun onPayFinish(password: String?) {
                mPresenter.banlacePay(mPresenter.order_sn, mPresenter.order_type, password!!)
            }
        })
        payPwdDialog.show()
    }

    /**
     * Reports success to the page as payEnd(1) through a new AndroidtoJs bound to this activity
     * and the opening URL.
     */
    override fun onYlPaySuccess() {
        AndroidtoJs(this, mIntentUrl?.toString()).payEnd(1)
    }

    override fun onYlPayError(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg)
        }
    }

    /**
     * If transaction_status is false, the user has no payment password yet, so a dialog leads to
     * SettingPayPwdActivity; otherwise the password dialog opens at once. A null loginBean throws
     * at the !!.
     */
    override fun onUserSuccess(price: String, loginBean: UserMeBean?) {
        ylPayPrice = price
        if (!loginBean?.transaction_status!!) {
            val showSettingPwdDialog = PayPwdSettingDialog(this)
            showSettingPwdDialog.setOnConfirmListener { dialog ->
                startActivity(Intent(this, SettingPayPwdActivity::class.java))
            }
            showSettingPwdDialog.show()
        } else {//已经设置了支付密码，直接返回支付
            onYlPayOper(price)
        }
    }

    /**
     * An event of type 1 reopens the password dialog with the price stored by onUserSuccess; if no
     * price was stored, an error toast is shown instead. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayPwdEvent(event: PayPwdEvent) {
        if (event.type == 1) {
            if (!TextUtils.isEmpty(ylPayPrice)) {
                onYlPayOper(ylPayPrice)
            } else {
                ToastUtils.show("余额信息错误")
            }
        }
    }

    /**
     * Passes the upload result to the page's uploadImg function inside single quotes, so the value
     * becomes a JavaScript string literal.
     */
    override fun onUploadSuccess(data: String?) {
        Log.e("shit", "onUploadSuccess:${data} ")
        mWebView!!.loadUrl("javascript:uploadImg('${data}')")
    }

    /**
     * Hands the order string from the server to PageUtils.aliPay; the !! throws if it is null.
     */
    override fun onAliPaySuccess(data: String?) {

        dismissLoadingDialog()
        PageUtils.aliPay(this, data!!)
    }

    override fun onError(type: Int, msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 258: 从相册选择图片
        if (requestCode == 258 && resultCode == RESULT_OK) {
            if (data != null) {
                // Resolves the picked image's path from the returned intent; an empty result is
                // reported with a toast.
                val photoPath = PhotoAlbumUtils.getUriFromPhotoAlbum(this, data)

                if (TextUtils.isEmpty(photoPath)) {
                    ToastUtils.show(context, "获取的图片路径为空")
                }

            }
        }

    }

    companion object {
        fun forwardUrl(context: Context, url: String?) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)


        }
        fun forwardUrl(context: Context, url: String?, title: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)


        }


        /**
         * 对h5上的跳转方法进行包装的
         */
        fun forward(context: Context, url: String?) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url + "token=" + SPHelper.getInstance().getString("app_token"))
            context.startActivity(intent)
        }
        fun forward(context: Context, url: String?, index: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url + "token=" + SPHelper.getInstance().getString("app_token")+ "&index=" + index)
            context.startActivity(intent)
        }
        fun forwardSearch(context: Context, url: String?, index: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url + "id=" + index +"&token=" + SPHelper.getInstance().getString("app_token"))
            context.startActivity(intent)
        }
        fun forwardZt(context: Context, url: String?, index: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url + "id=" + index + "&token=" + SPHelper.getInstance().getString("app_token"))
            context.startActivity(intent)
        }
        fun forwardZtd(context: Context, url: String?, index: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url + "id=" + index + "&token=" + SPHelper.getInstance().getString("app_token")+ "&isShare=0")
            context.startActivity(intent)
        }
        fun forwardMs(context: Context, url: String?, index: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url + "token=" + SPHelper.getInstance().getString("app_token")+ "&indexs=" + index)
            context.startActivity(intent)
        }

    }

    /**
     * Maps the payment result to the page's code: type 0 sends payEnd(1) and any other type sends
     * payEnd(2). The work is wrapped in runOnUiThread even though the subscription already runs on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PayEvent) {

        runOnUiThread {
            when (event.type) {
                0 -> {
                    AndroidtoJs(this, mIntentUrl?.toString()).payEnd(1)
                }
                else -> {
                    AndroidtoJs(this, mIntentUrl?.toString()).payEnd(2)
                }
            }
        }
    }
}
