/*
 * Runs the send-red-packet screen for one conversation. The user types an amount and an optional
 * title and ticks the agreement, and Send then asks the presenter for the user profile. If no
 * payment password is set, the screen prompts the user to set one. Otherwise it requests a grant
 * order and opens a payment window offering balance, Alipay or WeChat. A successful balance
 * payment, or a successful PayEvent from EventBus, returns a RedBillEvent result and finishes. The
 * fields carry state across these async callbacks, so onSuccess must run before ongrantSuccess,
 * and EventBus is registered in initView and unregistered in onDestroy.
 */
package com.drasadex.group.mall.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import com.common.library.base.MVPBaseActivity
import com.common.library.util.StringUtil
import com.common.library.util.ToastUtils
import com.common.library.util.ViewUtils
import com.common.library.util.ali.PayEvent
import com.common.library.util.wx.WxPayBean
import com.hyphenate.easeui.EaseIM
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.PayPwdSettingDialog
import com.drasadex.group.mall.ui.mvp.SendRedPackPresenter
import com.drasadex.group.mall.ui.mvp.SendRedPackView
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.event.PayPwdEvent
import com.drasadex.group.mall.ui.mvp.event.RedBillEvent
import com.drasadex.group.mall.ui.utils.PageUtils
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_send_red_pack.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SendRedPackActivity : MVPBaseActivity<SendRedPackView, SendRedPackPresenter>(), SendRedPackView {

    /**
     * Mirrors the agreement checkbox; starts true, and Send is refused while it is false.
     */
    private var isAgree = true
    /**
     * Order string returned by the grant call; it stays null until ongrantSuccess, and onPayEvent
     * needs it to report a third-party payment.
     */
    private var orderSign:String?=null
    /**
     * Filled from the profile in onSuccess and force-unwrapped in ongrantSuccess, so the grant
     * must follow a profile load.
     */
    private var balance:String?=null
    private var conversationId:String?=null
    /**
     * Receiver of the packet, resolved in onSuccess and reused by onPayPwdEvent.
     */
    private var userId:String?=null
    override fun getLayoutResId(): Int = R.layout.activity_send_red_pack

    override fun createPresenter(): SendRedPackPresenter = SendRedPackPresenter()

    override fun initView() {
        PageUtils.registerWx(this)

        // May be null if the launching intent omits the extra.
        conversationId = intent.getStringExtra("conversationId")
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun title(): String  = "发红包"

    override fun initListener() {
        super.initListener()
        // Normalizes the amount field on every edit and mirrors it into tvPrice as a price with
        // two decimals.
        etInputTopDesc.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                var number = s.toString()

                if (!TextUtils.isEmpty(number)) {
                    // The watcher detaches itself before calling setText so the rewrite does not
                    // re-enter afterTextChanged; it is attached again after all branches.
                    etInputTopDesc.removeTextChangedListener(this)
                    if (number.startsWith(".")) {
                        etInputTopDesc.setText("")
                    } else if (StringUtil.isInteger(number) || StringUtil.isIntegerOrFloat(number)) { // 判断是否是纯数字或者是小数
                        // 包含小数点时用 getNewValue 处理
                        if (number.contains(".")) {
                            // The processed decimal string is written back, and the cursor is
                            // moved to the end so typing continues after it.
                            number = ViewUtils.getNewValue(number)
                            Log.e("shit", "afterTextChanged: $number")
                            etInputTopDesc.setText(number)
                            etInputTopDesc.setSelection(number.length)
                        } else {
                            etInputTopDesc.setText(number)
                            etInputTopDesc.setSelection(number.length)
                        }
                        // Pads by total length before parsing: "5" becomes "5.00", "5." becomes
                        // "5.00" and "5.1" becomes "5.10", while "12.5" is left as is. Padding
                        // never changes the parsed double, which ViewUtils.format then renders.
                        if (!TextUtils.isEmpty(number)) {
                            if (number.contains(".")) {
                                when {
                                    number.length < 3 -> number += "00"
                                    number.length < 4 -> number += "0"
                                }
                            } else {
                                number += ".00"
                            }
                            tvPrice.text = "¥%s".format(ViewUtils.format(number.toDouble()))
                        } else {
                            tvPrice.text = "¥%s".format("0.00")
                        }
                    } else if (!number.startsWith("0.")) {
                        etInputTopDesc.setText(number)
                    }
                    //更新视图和内部逻辑完毕后再设置监听
                    etInputTopDesc.addTextChangedListener(this)
                }else{
                    // An empty field resets the displayed price to zero without touching the
                    // listener.
                    tvPrice.text = "¥%s".format("0.00")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Checks the amount and the agreement first, then shows loading and fetches the profile;
        // the flow continues in onSuccess.
        btn_send.setOnClickListener {
            if (TextUtils.isEmpty(etInputTopDesc.text.toString())) {
                ToastUtils.show("请输入红包金额")
                return@setOnClickListener
            }
            if (!isAgree) {
                ToastUtils.show("请同意红包协议")
                return@setOnClickListener
            }
            ViewUtils.hideSoftKeyboard(this@SendRedPackActivity)
            showLoadingDialog()
            mPresenter.userMe()
        }
        tv_agreement.setOnClickListener {
            BrowserActivity.forwardUrl(this, "http://app.example/h5/#/package/packageA/pages/protocol/protocol?id=3", "红包协议")
        }
        cb_select.setOnCheckedChangeListener { _, isChecked ->
            isAgree = isChecked
        }
    }

    override fun onSuccess(loginBean: UserMeBean) {
        dismissLoadingDialog()
        // Looks up the conversation peer through the EaseIM user provider and falls back to
        // conversationId when no user is found.
        val us = EaseIM.getInstance().userProvider.getUser(conversationId)

        userId = us?.username ?: conversationId
        balance = loginBean.balance
        //判断是否有支付密码
        if (!loginBean.transaction_status) {
            val payPwdSettingDiaog = PayPwdSettingDialog(this)
            payPwdSettingDiaog.setOnConfirmListener{
                startActivity(Intent(this, SettingPayPwdActivity::class.java))
            }
            payPwdSettingDiaog.show()
        }else{
            // An empty title falls back to the field's hint text, the same rule used in
            // onPayPwdEvent and balancePaySuccess.
            val title = etInputTitle.text.toString()
            if (!TextUtils.isEmpty(title)){
                mPresenter.packetgrant(userId!!,etInputTopDesc.text.toString(),title)
            }else{
                val hintTitle = etInputTitle.hint.toString()
                mPresenter.packetgrant(userId!!,etInputTopDesc.text.toString(),hintTitle)
            }
        }
    }

    override fun ongrantSuccess(loginBean:String) {
        Log.e("shit","ongrantSuccess: $loginBean")
        orderSign = loginBean
        var number = etInputTopDesc.text.toString()
        // The window reports the chosen method as type: 0 pays from balance with the entered
        // password, 1 goes to Alipay, and any other value goes to WeChat. Each receives the grant
        // order string.
        PageUtils.payShowWindow(this,number,balance!!, object :PageUtils.OnPwdFinishListener{
            override fun result(type: Int, pwd: String) {
                when (type) {
                    0 -> {
                        //余额支付
                        mPresenter.balancePay(loginBean,pwd)
                    }
                    1 -> {
                        //支付宝支付
                        mPresenter.aliPay(loginBean)
                    }
                    else -> {
                        //微信支付
                        mPresenter.wxPay(loginBean)
                    }
                }
            }

        })
    }

    /**
     * Also called from onPayEvent with orderSign as order_sn. It returns a RedBillEvent of type 1
     * holding the amount, title and order under "redPerson", then closes.
     */
    override fun balancePaySuccess(order_sn: String) {
        ToastUtils.show("红包余额支付成功")

        val intent = Intent()
        val s1 = etInputTitle.text.toString()
        val content = if (TextUtils.isEmpty(s1)) etInputTitle.hint.toString() else s1

        intent.putExtra("redPerson",RedBillEvent(1,etInputTopDesc.text.toString(),content,order_sn) as Serializable)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun payOrderSuccess(data: WxPayBean?) {
        dismissLoadingDialog()
        // Hands the WeChat order to the SDK; the result comes back later as a PayEvent.
        PageUtils.wxPay(data!!)
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // Empty error messages are swallowed silently after loading is dismissed.
        if (!TextUtils.isEmpty(errorMsg)){
            ToastUtils.show(errorMsg)
        }
    }

    override fun alipayOrderSuccess(data: String?) {
        dismissLoadingDialog()
        // Starts the Alipay flow with the order string; the outcome also arrives as a PayEvent.
        PageUtils.aliPay(this,data!!)
    }
    /**
     * 支付结果回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PayEvent) {
        runOnUiThread {
            // Type 0 means success, but a result is only returned if a grant order has been
            // stored; any other type shows a failure toast.
            if (event.type == 0) {
                //支付成功

                if (!TextUtils.isEmpty(orderSign)){
                    balancePaySuccess(orderSign!!)
                }
            } else {
                com.drasadex.group.mall.common.utils.ToastUtils.showToast("红包支付失败")
            }
        }
    }
    /**
     * 支付密码事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayPwdEvent(event: PayPwdEvent) {
        // Only type 1 resumes sending, and only when onSuccess has already resolved userId.
        if (event.type == 1){
            if (!TextUtils.isEmpty(userId)){
                val title = etInputTitle.text.toString()
                if (!TextUtils.isEmpty(title)){
                    mPresenter.packetgrant(userId!!,etInputTopDesc.text.toString(),title)
                }else{
                    val hintTitle = etInputTitle.hint.toString()
                    mPresenter.packetgrant(userId!!,etInputTopDesc.text.toString(),hintTitle)
                }
            }else{
                ToastUtils.show("用户信息为空")
            }
        }
        }

}
