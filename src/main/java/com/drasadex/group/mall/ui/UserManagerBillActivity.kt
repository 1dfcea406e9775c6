/*
 * Shows whether the logged-in user has bound WeChat and Alipay, and lets them bind either one or
 * open phone binding. On start it registers with EventBus, sets up the Umeng share API and asks
 * the presenter for the user's status, which onSuccess writes into the two state labels. WeChat
 * binding runs through Umeng authorization, and onComplete sends the unionid and openid to
 * userbinding with type 1. Alipay binding first fetches settings and starts PageUtils.onAliCer,
 * then gets the result as an AliEvent that calls userbinding with type 2. A successful bind
 * queries the status again.
 */
package com.drasadex.group.mall.ui

import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.common.library.base.LoginEvent
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ali.AliEvent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.UserManagerBillPresenter
import com.drasadex.group.mall.ui.mvp.UserManagerBillView
import com.drasadex.group.mall.ui.mvp.bean.AliSettingBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBean
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean
import com.drasadex.group.mall.ui.setting.BindPhoneActivity
import com.drasadex.group.mall.ui.utils.PageUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserManagerBillActivity : MVPBaseActivity<UserManagerBillView, UserManagerBillPresenter>(), UserManagerBillView, UMAuthListener {
    override fun onStart(platform: SHARE_MEDIA?) {}
    private var mShareAPI: UMShareAPI? = null
    /**
     * Holds the two ids of the latest bind attempt under the keys unionid and openid. For Alipay,
     * the event's user id and Alipay open id are stored under those same keys.
     */
    private var wxParams: HashMap<String, String>? = null

    override fun createPresenter(): UserManagerBillPresenter {
        return UserManagerBillPresenter()
    }

    private fun initUmeng() {
        mShareAPI = UMShareAPI.get(this)
        val config = UMShareConfig()
        // Makes Umeng run authorization when user info is requested, so getPlatformInfo in the
        // WeChat click handler starts the WeChat auth flow.
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)
        mPresenter.userMe()
    }

    override fun initView() {
        // Registered before initUmeng so that AliEvent and LoginEvent are received; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        initUmeng()
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tvPhoneState).setOnClickListener {
            startActivity(Intent(this, BindPhoneActivity::class.java).putExtra("phone", DemoHelper.getInstance().currentLoginUser))
        }
        findViewById<TextView>(R.id.tvWxState).setOnClickListener {
            // Clicks do nothing once the label reads 已绑定, the text onSuccess sets when wx_status
            // is true.
            if (findViewById<TextView>(R.id.tvWxState).text.toString() != "已绑定") {
                mShareAPI!!.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
            }
        }
        findViewById<TextView>(R.id.tvAliState).setOnClickListener {
            if (findViewById<TextView>(R.id.tvAliState).text.toString() != "已绑定") {
                showLoadingDialog()
                // The loading dialog is closed by onAliSuccess or onError.
                mPresenter.aliSetting("order_setting")
            }
        }
    }

    override fun onSuccess(loginBean: UserMeBean) {
        if (loginBean.ali_status) {
            findViewById<TextView>(R.id.tvAliState).text = "已绑定"
        } else {
            findViewById<TextView>(R.id.tvAliState).text = "未绑定"
        }
        if (loginBean.wx_status) {
            findViewById<TextView>(R.id.tvWxState).text = "已绑定"
        } else {
            findViewById<TextView>(R.id.tvWxState).text = "未绑定"
        }
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets Umeng deliver the WeChat authorization to onComplete,
        // onCancel or onError.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    override fun onComplete(platform: SHARE_MEDIA?, action: Int, map: MutableMap<String, String>) {
        dismissLoadingDialog()
        // Only the keys are logged; the values carry auth tokens
        Log.e("shit", "onComplete: ${map.keys}")
        // Without an openid the callback ends quietly and no bind request is made.
        if (map.containsKey("openid")) {
            wxParams = HashMap()
            wxParams!!["unionid"] = map["unionid"]!!
            wxParams!!["openid"] = map["openid"]!!
            showLoadingDialog()
            // Type 1 marks a WeChat bind, and both ids are read back from wxParams.
            mPresenter.userbinding("1", DemoHelper.getInstance().currentLoginUser, wxParams!!["unionid"]!!, wxParams!!["openid"]!!)
        }
    }

    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
        dismissLoadingDialog()
        ToastUtils.showToast("微信授权取消")
    }

    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
        dismissLoadingDialog()
        ToastUtils.showToast("微信授权失败")
    }

    override fun onAliSuccess(loginBean: AliSettingBean) {
        dismissLoadingDialog()
        PageUtils.onAliCer(this, loginBean.ALI_APP_ID, loginBean.ALI_COMMERCIAL_ID, loginBean.ALI_PRIVATE_KEY)
    }

    /**
     * Only a true status shows a toast; otherwise just the dialog is closed.
     */
    override fun onLoginSuccess(type: String, loginBean: WxLoginBean) {
        dismissLoadingDialog()
        if (loginBean.status) {
            com.common.library.util.ToastUtils.show("已绑定")
            return
        }
    }

    override fun onBindError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        com.common.library.util.ToastUtils.show(errorMsg)
    }

    override fun onBindSuccess(data: WxLoginBindBean) {
        dismissLoadingDialog()
        // Queries the status again so that onSuccess refreshes both labels after binding.
        mPresenter.userMe()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_manage_user_bill
    }

    override fun title(): String {
        return "账户管理"
    }

    /**
     * Runs on the main thread because it shows a dialog. The Alipay ids fill the unionid and
     * openid slots, and type 2 marks an Alipay bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAliEvent(event: AliEvent) {
        wxParams = HashMap()
        wxParams!!["unionid"] = event.user_id
        wxParams!!["openid"] = event.alipayOpenId
        showLoadingDialog()
        mPresenter.userbinding("2", DemoHelper.getInstance().currentLoginUser, wxParams!!["unionid"]!!, wxParams!!["openid"]!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
       // Only login events with type 1 refresh the binding status.
       if (event.type == 1){
           mPresenter.userMe()
       }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
