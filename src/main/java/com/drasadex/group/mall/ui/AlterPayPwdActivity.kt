/*
 * Drives the pay-password flow through up to three instances of this activity, told apart by the
 * payPwdKey extra. With no extra it verifies the current password via valiPayPwd, and
 * onVerySuccess opens an "input" copy. That copy passes the entered value under payPwdKeyVal to a
 * "reinput" copy and finishes. The reinput copy compares the two entries and calls updatePayPwd.
 * onUpdateSuccess posts PayPwdEvent(1), and every instance still registered finishes on it,
 * closing the chain.
 */
package com.drasadex.group.mall.ui

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.PayPwdEditText
import com.drasadex.group.mall.ui.mvp.AlterPayPwdPresenter
import com.drasadex.group.mall.ui.mvp.AlterPayPwdView
import com.drasadex.group.mall.ui.mvp.event.PayPwdEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 修改支付密码
 */
class AlterPayPwdActivity : MVPBaseActivity<AlterPayPwdView, AlterPayPwdPresenter>(),
    AlterPayPwdView {
    /**
     * Any extra value other than "input" is treated as the re-entry step.
     */
    override fun title(): String = if (intent.hasExtra(EXTRA_KEY)) {
        if (intent.getStringExtra(EXTRA_KEY) == "input") {
            "输入交易密码"
        } else {
            "再次输入交易密码"
        }
    } else {
        "设置交易密码"
    }

    override fun onBtnTextAction() {
        super.onBtnTextAction()
        var intent: Intent = Intent(this,SettingPayPwdActivity::class.java)
        intent.putExtra("payPwdKeyLs","lspwd")
        startActivity(intent)
        finish()
    }
    /**
     * The forget button appears only on the first, verifying screen. It opens
     * SettingPayPwdActivity with payPwdKeyLs and closes this one.
     */
    override fun onBtnTextVisibility(): Boolean {
        return !intent.hasExtra(EXTRA_KEY)
    }
    override fun btnTextString(): String {
        return "忘记交易密码"
    }
    override fun onVerySuccess() {
        dismissLoadingDialog()

        var intent: Intent = Intent(this,AlterPayPwdActivity::class.java)
        intent.putExtra(EXTRA_KEY,"input")
        startActivity(intent)
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // An empty message leaves tvMsg unchanged and shows no toast.
        if (!(TextUtils.isEmpty(errorMsg))){
            findViewById<TextView>(R.id.tvMsg).text = errorMsg
            ToastUtils.show(errorMsg)
        }
    }

    override fun onUpdateSuccess() {
        dismissLoadingDialog()
        ToastUtils.show("更改成功")
        EventBus.getDefault().post(PayPwdEvent(1))
    }

    override fun initView() {
        // Registration pairs with the unregister in onDestroy. It lets the verifying copy, which
        // stays open under the others, receive the closing event.
        EventBus.getDefault().register(this)
        findViewById<PayPwdEditText>(R.id.payPwd).initStyle(
                R.drawable.edit_num_bg, 6, 5f, R.color.white, R.color.color999999, 20
        )
    }

    override fun initListener() {
        super.initListener()
        findViewById<PayPwdEditText>(R.id.payPwd).setOnTextFinishListener {
            if (intent.hasExtra(EXTRA_KEY)) {
                if (intent.getStringExtra(EXTRA_KEY) == "input") {
                    dismissLoadingDialog()
                    var intent: Intent = Intent(this,AlterPayPwdActivity::class.java)
                    intent.putExtra(EXTRA_KEY,"reinput")
                    intent.putExtra(EXTRA_KEY_VAL,it)
                    startActivity(intent)
                    finish()
                } else {
                    // A mismatch shows the message and stays on this screen without calling the
                    // presenter.
                    if (intent.getStringExtra(EXTRA_KEY_VAL) != it) {
                        findViewById<TextView>(R.id.tvMsg).text = "两次密码输入不一致"
                        return@setOnTextFinishListener
                    }
                    showLoadingDialog()
                    mPresenter.updatePayPwd(it)
                }
            } else {
                showLoadingDialog()
                mPresenter.valiPayPwd(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): AlterPayPwdPresenter = AlterPayPwdPresenter()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayPwdEvent(event: PayPwdEvent) {
        // The subscription already runs on MAIN, so this block runs at once. Only type 1 closes
        // the screen.
        runOnUiThread{
            if (event.type ==1){
                finish()
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_pay_pwd_alter

    companion object {
        const val EXTRA_KEY = "payPwdKey"
        const val EXTRA_KEY_VAL = "payPwdKeyVal"
    }
}
