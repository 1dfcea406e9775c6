/*
 * Lets the user enter an amount, send a transfer to one chat contact and pay for it. Send first
 * checks the account through userMe. Without a payment password, a dialog leads to the password
 * screen, and a later PayPwdEvent of type 1 retries the grant. With one, packetgrant creates an
 * order whose sign feeds the pay window, which picks balance, Alipay or WeChat payment. Balance
 * success ends the screen with a RedBillEvent result, while Alipay and WeChat results return as a
 * PayEvent through EventBus, registered in initView and unregistered in onDestroy.
 */
package com.drasadex.group.mall.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.common.library.base.MVPBaseActivity
import com.common.library.util.StringUtil
import com.common.library.util.ToastUtils
import com.common.library.util.ViewUtils
import com.common.library.util.ali.PayEvent
import com.common.library.util.glide.ImageUtils
import com.common.library.util.wx.WxPayBean
import com.hyphenate.easeui.EaseIM
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.PayPwdSettingDialog
import com.drasadex.group.mall.ui.mvp.ForwardBillPresenter
import com.drasadex.group.mall.ui.mvp.ForwardBillView
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.event.PayPwdEvent
import com.drasadex.group.mall.ui.mvp.event.RedBillEvent
import com.drasadex.group.mall.ui.utils.PageUtils

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_send_forward_bill.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description:发送转账
 */
class ForwardBillActivity : MVPBaseActivity<ForwardBillView, ForwardBillPresenter>(), ForwardBillView {

    /**
     * Target username, falling back to the raw conversation id when no user is found.
     */
    private var username: String? = null
    /**
     * Balance from the last userMe result, shown in the pay window.
     */
    private var balance: String? = null
    /**
     * Sign of the order being paid; it is set before the pay window opens so onPayEvent can finish
     * with it.
     */
    private var orderSign: String? = null

    override fun createPresenter() = ForwardBillPresenter()
    override fun getLayoutResId() = R.layout.activity_send_forward_bill

    override fun title() = "转账"

    override fun initView() {
        EventBus.getDefault().register(this)
        PageUtils.registerWx(this)

        val conversationId = intent.getStringExtra("conversationId")
        // A null user is still handled: the name label and username use the conversation id, and
        // the avatar loads its default image.
        val user = EaseIM.getInstance().userProvider.getUser(conversationId)
        if (null != user) {
            tvUserName.text = user.nickname
        } else {
            tvUserName.text = conversationId
        }
        username = user?.username ?: conversationId
        ImageUtils.loadImage(user?.avatar, R.drawable.ease_default_avatar, iv_userhead)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initListener() {
        super.initListener()
        etInputTopDesc.addTextChangedListener(object : TextWatcher {
            // Rewrites the field to normalise the amount. The watcher removes itself first because
            // setText would call it again, and adds itself back at the end.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val textValue = s.toString()
                if (!TextUtils.isEmpty(textValue)) {
                    etInputTopDesc.removeTextChangedListener(this)
                    // A leading dot, as in ".5", clears the field.
                    if (textValue.startsWith(".")) {
                        etInputTopDesc.setText("")
                    } else if (StringUtil.isInteger(textValue) || StringUtil.isIntegerOrFloat(textValue)) {
                        // Decimal text goes through ViewUtils.getNewValue, and the cursor moves to
                        // the end of its result.
                        if (textValue.contains(".")) {
                            val value: String = ViewUtils.getNewValue(textValue)
                            etInputTopDesc.setText(value)
                            etInputTopDesc.setSelection(value.length)
                        } else {
                            etInputTopDesc.setText(textValue)
                            etInputTopDesc.setSelection(textValue.length)
                        }
                    } else {
                        // Other text is written back unchanged unless it starts with "0.", in
                        // which case it is left as typed.
                        if (!textValue.startsWith("0.")) {
                            etInputTopDesc.setText(textValue)
                        }
                    }
                    etInputTopDesc.addTextChangedListener(this)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        btn_send.setOnClickListener {
            // Only an empty field is rejected here; the amount gets no further check before
            // userMe.
            if (TextUtils.isEmpty(etInputTopDesc.text.toString())) {
                ToastUtils.show("请输入红包金额")
                return@setOnClickListener
            }
            ViewUtils.hideSoftKeyboard(this)
            showLoadingDialog()
            mPresenter.userMe()
        }
    }

    override fun onSuccess(loginBean: UserMeBean) {
        dismissLoadingDialog()
        balance = loginBean.balance
        // A false transaction_status means no payment password yet, so the grant waits for a
        // PayPwdEvent of type 1.
        if (!loginBean.transaction_status) {
            val dialog = PayPwdSettingDialog(this)
            dialog.setOnConfirmListener(object : PayPwdSettingDialog.OnConfirmListener {
                override fun onConfirm(position: Int) {
                    startActivity(Intent(this@ForwardBillActivity, SettingPayPwdActivity::class.java))
                }

            })
            dialog.show()
        } else {
            // Creates the transfer order; the returned sign arrives in ongrantSuccess.
            mPresenter.packetgrant(username!!, etInputTopDesc.text.toString())
        }
    }

    private fun onGrantPay(loginBean: String) {
        orderSign = loginBean
        // Pay window result: type 0 pays from the balance with the entered password, 1 pays by
        // Alipay and any other type by WeChat, each with the order sign.
        PageUtils.payShowWindow(this, etInputTopDesc.text.toString(), balance!!, object : PageUtils.OnPwdFinishListener {
            override fun result(type: Int, pwd: String) {
                when (type) {
                    0 -> mPresenter.balancePay(loginBean, pwd)
                    1 -> mPresenter.aliPay(loginBean)
                    else -> mPresenter.wxPay(loginBean)
                }
            }

        })
    }

    override fun ongrantSuccess(loginBean: String) {
        onGrantPay(loginBean)
    }

    override fun balancePaySuccess(order_sn: String) {
        ToastUtils.show("转账余额支付成功")
        val intent = Intent()
        // Returns the amount and order number to the caller under "redPerson", with type 2.
        intent.putExtra("redPerson", RedBillEvent(2, etInputTopDesc.text.toString(), "转账", order_sn) as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun alipayOrderSuccess(data: String?) {
        dismissLoadingDialog()
        PageUtils.aliPay(this, data!!)
    }

    override fun payOrderSuccess(data: WxPayBean?) {
        dismissLoadingDialog()
        PageUtils.wxPay(data!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PayEvent) {
        // Type 0 counts as paid and reuses balancePaySuccess with the stored order sign, doing
        // nothing if no sign was stored; any other type shows a failure toast.
        runOnUiThread {
            if (event.type == 0) {
                if (!TextUtils.isEmpty(orderSign)) {
                    balancePaySuccess(orderSign!!)
                }
            } else {
                com.drasadex.group.mall.common.utils.ToastUtils.showToast("转账支付失败")
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayPwdEvent(event: PayPwdEvent) {
        // Type 1 retries the grant with the amount now in the field; other types are ignored.
        if (event.type == 1) {
            if (!TextUtils.isEmpty(username)) {
                mPresenter.packetgrant(username!!, etInputTopDesc.text.toString())
            } else {
                ToastUtils.show("用户信息为空")
            }
        }
    }
}
