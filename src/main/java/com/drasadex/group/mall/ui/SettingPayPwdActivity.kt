/*
 * Drives the screen for setting or resetting a payment password by phone number, SMS code and a
 * password typed twice. Click listeners check the input and hand it to SettingPayPwdPresenter,
 * whose results come back through the SettingPayPwdView callbacks. onCodeSuccess starts the resend
 * countdown, onSuccess posts a PayPwdEvent and closes the screen, and onError hides the loading
 * dialog and shows the message.
 */
package com.drasadex.group.mall.ui

import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import com.common.library.base.MVPBaseActivity
import com.common.library.util.SmsCountDownTimer
import com.common.library.util.ToastUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.SettingPayPwdPresenter
import com.drasadex.group.mall.ui.mvp.SettingPayPwdView
import com.drasadex.group.mall.ui.mvp.event.PayPwdEvent
import kotlinx.android.synthetic.main.activity_setting_pay_pwd.*
import org.greenrobot.eventbus.EventBus

class SettingPayPwdActivity : MVPBaseActivity<SettingPayPwdView, SettingPayPwdPresenter>(),
    SettingPayPwdView {

    /**
     * Lazy, so tvCodeMsg is first read on use, after the layout is set; 60000 ms total with 1000
     * ms ticks gives 60 ticks.
     */
    private val timer: SmsCountDownTimer by lazy {
        SmsCountDownTimer(tvCodeMsg, "", 60000, 1000)
    }

    /**
     * Only the extra's presence matters, not its value: with it the title reads "forgot", without
     * it "set".
     */
    override fun title(): String? {
        if (intent.hasExtra(EXTRA_KEY_PWD)) {
            return "忘记交易密码"
        }
        return "设置交易密码"
    }

    /**
     * Both flags start false, so the first tap on each eye icon switches that field to visible
     * text.
     */
    private var isShowPwd: Boolean = false
    private var isShowPwdAgain: Boolean = false
    private var eyeClose: Drawable? = null
    private var eyeOpen: Drawable? = null
    override fun initView() {
        eyeClose = ResourcesCompat.getDrawable(resources, R.drawable.p_pwd_hide, null)
        eyeOpen = ResourcesCompat.getDrawable(resources, R.drawable.p_pwd_show, null)
        // 129 = text | textPassword (hidden), 1 = plain text (visible)
        ivPwd.setOnClickListener {
            if (isShowPwd) {
                // The icon shows the action a tap will take, so visible text shows the hide icon
                // and hidden text shows the open eye.
                ivPwd.setImageDrawable(eyeOpen)
                isShowPwd = false
                et_login_pwd.inputType = 129
            } else {
                ivPwd.setImageDrawable(eyeClose)
                isShowPwd = true
                et_login_pwd.inputType = 1
            }
        }
        ivPwdAgain.setOnClickListener {
            if (isShowPwdAgain) {
                ivPwdAgain.setImageDrawable(eyeOpen)
                isShowPwdAgain = false
                et_login_pwd_again.inputType = 129
            } else {
                ivPwdAgain.setImageDrawable(eyeClose)
                isShowPwdAgain = true
                et_login_pwd_again.inputType = 1
            }
        }
    }

    override fun initListener() {
        super.initListener()
        tvCodeMsg.setOnClickListener {
            val phone: String = et_login_name.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }
            // Either onCodeSuccess or onError later dismisses this dialog.
            showLoadingDialog()
            mPresenter.sms(phone)
        }
        btn_login.setOnClickListener {
            val phone: String = et_login_name.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }
            val code: String = et_code_msg.text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("请输入验证码")
                return@setOnClickListener
            }
            val password: String = et_login_pwd.text.toString()
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show("请输入密码")
                return@setOnClickListener
            }
            val password2: String = et_login_pwd_again.text.toString()
            if (TextUtils.isEmpty(password2)) {
                ToastUtils.show("请再次输入密码")
                return@setOnClickListener
            }
            // Checks run in order and the first failure shows its toast and stops, so only fully
            // filled, matching input reaches the presenter.
            if (password != password2) {
                ToastUtils.show("两次密码输入不一致，请重新输入")
                return@setOnClickListener
            }
            showLoadingDialog()
            mPresenter.settingPayPwd(phone, code, password, password2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    override fun createPresenter(): SettingPayPwdPresenter {
        return SettingPayPwdPresenter()
    }

    /**
     * The loading dialog is not dismissed here; finish closes the whole screen.
     */
    override fun onSuccess() {
        ToastUtils.show("设置成功")
        // Posted before finish so subscribers on other screens learn the password was set.
        EventBus.getDefault().post(PayPwdEvent(1))
        finish()
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // An empty message shows no toast, but the dialog is still hidden.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun onCodeSuccess() {
        dismissLoadingDialog()
        // The countdown starts only after the code request succeeds, not when tapped.
        timer.start()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_setting_pay_pwd
    }

    companion object {
        /**
         * Callers only need to add this key; its value is never read.
         */
        const val EXTRA_KEY_PWD = "payPwdKeyLs"
    }
}
