/*
 * Binds or shows the Alipay payout account. On start the presenter's withdrawVery check decides
 * the mode. Success locks the fields, hides the SMS code row, labels the button for changing the
 * account and loads the saved values through userMe. A 500 error unlocks the fields and shows the
 * code row for a fresh binding. The main button branches on its own label, so those two callbacks
 * are what switch its behaviour. Requesting a code starts a countdown, and a successful binding
 * either returns to the caller or re-runs the check.
 */
package com.drasadex.group.mall.ui.setting

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.common.library.base.MVPBaseActivity
import com.common.library.util.SmsCountDownTimer
import com.common.library.util.ToastUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.packet.BindAliPresenter
import com.drasadex.group.mall.ui.mvp.packet.BindAliView

class BindAliActivity : MVPBaseActivity<BindAliView, BindAliPresenter>(), BindAliView {


    /**
     * Created on first use, after the layout exists. It counts 60000 ms in 1000 ms steps on the
     * code button once onCodeSuccess fires.
     */
    private val timer by lazy { SmsCountDownTimer(findViewById<TextView>(R.id.tvCode), "", 60000, 1000) }

    override fun getLayoutResId() = R.layout.activity_bind_ali
    override fun title() = "绑定支付宝"

    override fun initView() {
        // The presenter replies through onWithdrawVerySuccess or onWithdrawVeryError, which set up
        // the form.
        mPresenter.withdrawVery()
    }

    override fun initListener() {
        super.initListener()
        // Checks only that the phone field is not empty before asking for a code; the countdown
        // starts in onCodeSuccess, not here.
        findViewById<TextView>(R.id.tvCode).setOnClickListener {
            val phone = findViewById<EditText>(R.id.etPhone).text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }
            showLoadingDialog()
            mPresenter.sms(phone)
        }

        findViewById<Button>(R.id.btn_agreee).setOnClickListener {
            // The label is set only by onWithdrawVerySuccess and onWithdrawVeryError, so comparing
            // it tells whether an account is already bound. Before either callback, the label
            // comes from the layout.
            if (findViewById<Button>(R.id.btn_agreee).text == "更换支付宝账号") {
                // Changing the account moves to BindPhoneActivity as type 1, carrying the current
                // field values, which that screen submits with its own verification code.
                val intent = Intent(this, BindPhoneActivity::class.java)
                intent.putExtra("type", 1)
                intent.putExtra("phone", findViewById<EditText>(R.id.etPhone).text.toString())
                intent.putExtra(
                    "aliUserName",
                    findViewById<EditText>(R.id.etInputTopDesc).text.toString()
                )
                intent.putExtra("aliName", findViewById<EditText>(R.id.etName).text.toString())
                startActivity(intent)
            } else {
                bindAli()
            }
        }
    }

    /**
     * Reads all four fields and checks them in order (account, name, phone, code), stopping at the
     * first empty one with its own toast. With every field filled, it shows the dialog and
     * submits.
     */
    private fun bindAli() {
        val aliUserName = findViewById<EditText>(R.id.etInputTopDesc).text.toString()
        val aliName = findViewById<EditText>(R.id.etName).text.toString()
        val phone = findViewById<EditText>(R.id.etPhone).text.toString()
        val code = findViewById<EditText>(R.id.etCode).text.toString()
        if (TextUtils.isEmpty(aliUserName)) {
            ToastUtils.show("请输入支付宝账号")
            return
        }
        if (TextUtils.isEmpty(aliName)) {
            ToastUtils.show("请输入支付宝账号相对应的姓名")
            return
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码")
            return
        }
        showLoadingDialog()
        mPresenter.bindalipay(phone, code, aliUserName, aliName)
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // An empty message produces no toast; the dialog just closes.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun BindAli() {
        dismissLoadingDialog()
        // When opened as type 1, the result goes back to the caller. Otherwise the check is
        // repeated, which flips the form into its locked, bound state.
        if (intent.getIntExtra("type", 0) == 1) {
            ToastUtils.show("绑定成功")
            setResult(RESULT_OK)
            finish()
        } else {
            mPresenter.withdrawVery()
        }

    }

    override fun onPwdBindSuccess(loginBean: UserMeBean) {
        // Fills the locked fields with the saved Alipay account, name and phone returned by
        // userMe.
        findViewById<EditText>(R.id.etInputTopDesc).setText(loginBean.alipay_username)
        findViewById<EditText>(R.id.etName).setText(loginBean.alipay_name)
        findViewById<EditText>(R.id.etPhone).setText(loginBean.phone)
    }


    override fun onWithdrawVeryError(code: Int, errorMsg: String) {
        // Code 500 is handled as the not-yet-bound case: the fields become editable and the code
        // row appears. Any other failure only shows its message.
        if (code == 500) {
            findViewById<EditText>(R.id.etInputTopDesc).isEnabled = true
            findViewById<EditText>(R.id.etName).isEnabled = true
            findViewById<EditText>(R.id.etPhone).isEnabled = true
            findViewById<TextView>(R.id.tvCodeN).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llCode).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_agreee).text = "绑定"
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun onWithdrawVerySuccess() {
        findViewById<EditText>(R.id.etInputTopDesc).isEnabled = false
        findViewById<EditText>(R.id.etName).isEnabled = false
        findViewById<EditText>(R.id.etPhone).isEnabled = false
        findViewById<TextView>(R.id.tvCodeN).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llCode).visibility = View.GONE
        findViewById<Button>(R.id.btn_agreee).text = "更换支付宝账号"
        // The saved values arrive later in onPwdBindSuccess.
        mPresenter.userMe()
    }

    override fun onCodeSuccess() {
        dismissLoadingDialog()
        timer.start()
    }

    override fun createPresenter(): BindAliPresenter {
        return BindAliPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }


}
