/*
 * Screen for binding a WeChat account number, with its owner's name and a phone number verified by
 * an SMS code. On start it asks the presenter whether a binding already exists.
 * onWithdrawVerySuccess locks the fields, hides the code row, sets the button to change mode and
 * loads the profile to fill the fields. A 500 error from that check instead unlocks the fields for
 * a new binding. After a submission, a launch with type 1 returns RESULT_OK and closes, while any
 * other launch runs the check again.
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
import com.drasadex.group.mall.ui.mvp.packet.BindWxPresenter
import com.drasadex.group.mall.ui.mvp.packet.BindWxView
import kotlinx.android.synthetic.main.activity_bind_wx.*

class BindWxActivity : MVPBaseActivity<BindWxView, BindWxPresenter>(), BindWxView {
    // Built on first use with tvCode, a span of 60000 ms and a step of 1000 ms. It is first
    // touched in onCodeSuccess or onDestroy.
    private val timer: SmsCountDownTimer by lazy {
        SmsCountDownTimer(
            tvCode,
            "",
            60000,
            1000
        )
    }

    override fun getLayoutResId(): Int = R.layout.activity_bind_wx
    override fun title(): String = "绑定微信号"
    override fun initView() {
        // The reply decides the screen mode through onWithdrawVerySuccess or onWithdrawVeryError.
        mPresenter.withdrawVery()
    }

    override fun initListener() {
        super.initListener()
        tvCode.setOnClickListener {
            val phone: String = etPhone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }
            // The dialog is dismissed in onCodeSuccess or onError.
            showLoadingDialog()
            mPresenter.sms(phone)
        }
        btn_agreee.setOnClickListener {
            // The button label shows whether an account is already bound
            if (btn_agreee.text == "更换微信号") {
                // Passes the current field values along, with type fixed at 2.
                val intent = Intent(this, BindPhoneActivity::class.java)
                intent.putExtra("type", 2)
                intent.putExtra("phone", etPhone.text.toString())
                intent.putExtra("aliUserName", etInputTopDesc.text.toString())
                intent.putExtra("aliName", etName.text.toString())
                startActivity(intent)
            } else {
                bindAli()
            }
        }

    }

    // Fields are checked in the order WeChat number, name, phone, code. The first empty one shows
    // its toast and stops, so only one message appears per tap.
    private fun bindAli() {
        var wx = etInputTopDesc.text.toString()
        var name = etName.text.toString()
        var phone = etPhone.text.toString()
        var code = etCode.text.toString()
        if (TextUtils.isEmpty(wx)) {
            ToastUtils.show("请输入微信号");
            return
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入微信号相对应的姓名");
            return
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码");
            return
        }
        showLoadingDialog()
        mPresenter.wechatpay(phone, code, wx, name)
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) ToastUtils.show(errorMsg)
    }

    override fun BindAli() {
        dismissLoadingDialog()
        // The type extra defaults to 0 when absent, so such launches stay on screen and re-run the
        // check, which switches to locked mode on success.
        if (intent.getIntExtra("type", 0) == 1) {
            ToastUtils.show("绑定成功")
            setResult(RESULT_OK)
            finish()
        } else {
            mPresenter.withdrawVery()
        }
    }

    override fun onPwdBindSuccess(loginBean: UserMeBean) {
        etInputTopDesc.setText(loginBean.wx_number)
        etName.setText(loginBean.wx_name)
        etPhone.setText(loginBean.phone)

    }

    override fun onWithdrawVeryError(code: Int, errorMsg: String) {
        // Code 500 is handled as "not yet bound". Any other code only shows its message and leaves
        // the fields as they are.
        if (code == 500) {
            etInputTopDesc.isEnabled = true
            etName.isEnabled = true
            etPhone.isEnabled = true
            tvCodeN.visibility = View.VISIBLE
            llCode.visibility = View.VISIBLE
            btn_agreee.text = "绑定"
        } else {
            if (!TextUtils.isEmpty(errorMsg)) ToastUtils.show(errorMsg)
        }
    }

    override fun onWithdrawVerySuccess() {
        etInputTopDesc.isEnabled = false
        etName.isEnabled = false
        etPhone.isEnabled = false
        tvCodeN.visibility = View.GONE
        llCode.visibility = View.GONE
        btn_agreee.text = "更换微信号"
        // The profile reply arrives in onPwdBindSuccess, which fills the locked fields.
        mPresenter.userMe()
    }

    override fun onCodeSuccess() {
        dismissLoadingDialog()
        timer.start()
    }

    override fun createPresenter(): BindWxPresenter = BindWxPresenter()
    override fun onDestroy() {
        super.onDestroy()
        // Reading the lazy timer here creates it if no code was ever requested.
        timer.cancel()
    }

}
