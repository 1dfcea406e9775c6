/*
 * Recharge screen: the user picks Alipay or WeChat, enters an amount and taps the button, which
 * validates the amount and asks the presenter to create a recharge order. rechargeSuccess then
 * requests payment parameters for the chosen channel, and the two order callbacks pass them to
 * PageUtils to start that payment. The outcome comes back as a PayEvent over EventBus, so
 * registration in initView must be matched by the unregister in onDestroy. The type field is
 * shared state between the channel taps and the order callback.
 */
package com.drasadex.group.mall.ui.packet

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.common.library.base.MVPBaseActivity
import com.common.library.util.StringUtil
import com.common.library.util.ViewUtils
import com.common.library.util.ali.PayEvent
import com.common.library.util.wx.WxPayBean
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.bean.RechargeOrderSign
import com.drasadex.group.mall.ui.mvp.packet.RechargePresenter
import com.drasadex.group.mall.ui.mvp.packet.RechargeView
import com.drasadex.group.mall.ui.utils.PageUtils
import kotlinx.android.synthetic.main.activity_recharge.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeActivity : MVPBaseActivity<RechargeView,RechargePresenter>(),RechargeView{

    /**
     * Payment channel code: "1" leads rechargeSuccess to Alipay and any other value to WeChat; it
     * stays "1" until llWx is tapped.
     */
    private var type : String = "1"

    override fun getLayoutResId(): Int {
        return R.layout.activity_recharge
    }

    override fun title(): String {
        return "充值"
    }

    override fun initView() {
        // Without this registration onPayEvent never receives payment results.
        EventBus.getDefault().register(this)
        PageUtils.registerWx(this)
    }

    override fun initListener() {
        super.initListener()
        // Each channel row swaps both check images and sets type, so exactly one channel shows as
        // selected after any tap.
        findViewById<LinearLayout>(R.id.llAli).setOnClickListener {
            ivZfb.setImageResource(R.drawable.demo_check_selected)
            ivWx.setImageResource(R.drawable.demo_check_unselect)
            type = "1"
        }
        findViewById<LinearLayout>(R.id.llWx).setOnClickListener {
            ivZfb.setImageResource(R.drawable.demo_check_unselect)
            ivWx.setImageResource(R.drawable.demo_check_selected)
            type = "2"
        }
        findViewById<Button>(R.id.btn_agreee).setOnClickListener {
            // Only empty text and values below zero are stopped here; a value of 0 passes on to
            // the order request.
            val money = findViewById<EditText>(R.id.etInputTopDesc).text.toString()
            if (TextUtils.isEmpty(money)){
                ToastUtils.showToast("请输入金额")
                return@setOnClickListener
            }

            if (money.toDouble() < 0){
                ToastUtils.showToast("金额不能小于0")
                return@setOnClickListener
            }

            // The dialog is dismissed by whichever callback answers: rechargeSuccess or onError.
            showLoadingDialog()
            mPresenter.rechargeOrder(money,type)
        }

        // Normalizes the amount input while typing; the watcher is detached to avoid re-entry on setText
        etInputTopDesc.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Input "." or ".5" is cleared; numeric text containing a dot is rewritten through
            // ViewUtils.getNewValue with the cursor moved to the end; whole numbers are set back
            // unchanged with the cursor at the end; other text not starting with "0." is set back
            // as typed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var amount = s.toString()
                if (TextUtils.isEmpty(amount)) {
                    return
                } else {
                    etInputTopDesc.removeTextChangedListener(this)
                    if (amount.startsWith(".")) {
                        etInputTopDesc.setText("")
                    } else if (StringUtil.isInteger(amount) || StringUtil.isIntegerOrFloat(amount)) {
                        if (amount.contains(".")) {
                            amount = ViewUtils.getNewValue(amount)
                            etInputTopDesc.setText(amount)
                            etInputTopDesc.setSelection(amount.length)
                        } else {
                            etInputTopDesc.setText(s.toString())
                            etInputTopDesc.setSelection(amount.length)
                        }
                    } else if (!amount.startsWith("0.")) {
                        etInputTopDesc.setText(s.toString())
                    }
                    // Reattached after every branch, including the ones that change nothing, so
                    // later keystrokes are still normalized.
                    etInputTopDesc.addTextChangedListener(this)
                }
            }
        })
    }

    override fun createPresenter(): RechargePresenter {
        return RechargePresenter()
    }

    /**
     * type is read when the order returns, so the channel selected at that moment decides which
     * payment is requested.
     */
    override fun rechargeSuccess(orderSn: RechargeOrderSign) {
        dismissLoadingDialog()
        if(type == "1"){
            mPresenter.aliPay(orderSn.order_sn)
        }else{
            mPresenter.wxPay(orderSn.order_sn)
        }
    }

    /**
     * Hands the WeChat payment parameters to PageUtils to start the payment.
     */
    override fun payOrderSuccess(data: WxPayBean?) {
        dismissLoadingDialog()
        PageUtils.wxPay(data!!)
    }

    /**
     * The Alipay order string is passed with this activity, which PageUtils uses to start the
     * payment.
     */
    override fun alipayOrderSuccess(data: String?) {
        dismissLoadingDialog()
        PageUtils.aliPay(this,data!!)
    }

    /**
     * Only closes the loading dialog; the code and message are not shown to the user.
     */
    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PayEvent){
        runOnUiThread {
            if (event.type == 0){
                finish()
            }else{
                ToastUtils.showToast("支付失败")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
