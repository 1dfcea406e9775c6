/*
 * Lets the signed-in user change their account password after confirming an SMS code sent to the
 * number held as DemoHelper's current user. initView loads the two eye drawables, initListener
 * wires the code button, the submit button and the two visibility toggles, and BillPwdPresenter
 * answers through the BillPwdView callbacks. Requesting a code or submitting shows a loading
 * dialog that onCodeSuccess, onRegisterSuccess or onError dismisses. A successful code request
 * starts the lazy countdown on tvCodeMsg, which onDestroy cancels.
 */
package com.drasadex.group.mall.ui.packet

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.TextUtils

import androidx.core.content.res.ResourcesCompat

import com.common.library.base.MVPBaseActivity
import com.common.library.util.SmsCountDownTimer
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.RegisterAndPwdActivity
import com.drasadex.group.mall.ui.mvp.BillPwdPresenter
import com.drasadex.group.mall.ui.mvp.BillPwdView
import kotlinx.android.synthetic.main.activity_bill_pwd.*

class BillPwdActivity : MVPBaseActivity<BillPwdView, BillPwdPresenter>(), BillPwdView {

    // These flags track whether each password field shows plain text; both start false, matching
    // the masked state.
    private var isShowPwdAgain = false
    private var isShowPwd = false
    companion object {
        /**
         * Opens the screen without extras, since everything it needs is read from DemoHelper.
         */
        fun actionStart(context: Context) {
            context.startActivity(Intent(context, BillPwdActivity::class.java))
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_bill_pwd
    }

    override fun initView() {
        // currentUser serves as the phone number here and in both presenter calls below.
        tvPhone.setText("当前手机号："+ DemoHelper.getInstance().currentUser)
        // The toggles below rely on these drawables, so eyeOpen and eyeClose stay null until
        // initView has run.
        eyeClose = ResourcesCompat.getDrawable(
            resources,
            R.drawable.p_pwd_hide,
            null
        )
        eyeOpen = ResourcesCompat.getDrawable(
            resources,
            R.drawable.p_pwd_show,
            null
        )
    }

    override fun title(): String {
        return "修改账号密码"
    }

    override fun initListener() {
        super.initListener()

        tvCodeMsg.setOnClickListener {
            showLoadingDialog()
            mPresenter.sms(DemoHelper.getInstance().currentUser)
        }
        btn_agreee.setOnClickListener {
            val code = et_code_msg.text.toString()
            val pwd1 = et_login_pwd.text.toString()
            val pwd2 = et_login_pwd_again.text.toString()
            // The checks run in order and stop at the first failure, so each tap shows at most one
            // toast.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast("请输入短信验证码")
                return@setOnClickListener
            }
            // This is only a lower bound: "12345" is rejected, while a seven-digit entry still
            // reaches the presenter.
            if (code.length < 6){
                ToastUtils.showToast("请输入6位短信验证码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(pwd1)) {
                ToastUtils.showToast("请输入新的密码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(pwd2)) {
                ToastUtils.showToast("请再次输入密码")
                return@setOnClickListener
            }
            if (pwd2 != pwd1) {
                ToastUtils.showToast("请再次输入密码")
                return@setOnClickListener
            }
            showLoadingDialog()
            // The equality check above guarantees that pwd1 and pwd2 are identical, so the same
            // text is sent twice.
            mPresenter.changepassword(DemoHelper.getInstance().currentUser, code, pwd1, pwd2)
        }
        tvForget.setOnClickListener { RegisterAndPwdActivity.forward(this,"verify")  }

        ivPwd.setOnClickListener {
            // Each tap flips the state: plain text goes back to masked with eyeOpen shown, and
            // masked becomes plain text with eyeClose shown.
            if (isShowPwd) {
                ivPwd.setImageDrawable(eyeOpen);
                isShowPwd = false
                et_login_pwd.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                ivPwd.setImageDrawable(eyeClose);
                isShowPwd = true
                et_login_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_NORMAL

            }
        }
        ivPwdAgain.setOnClickListener {
            if (isShowPwdAgain) {
                ivPwdAgain.setImageDrawable(eyeOpen);
                isShowPwdAgain = false
                et_login_pwd_again.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                ivPwdAgain.setImageDrawable(eyeClose);
                isShowPwdAgain = true
                et_login_pwd_again.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_NORMAL

            }
        }
    }

    // 60-second countdown for the SMS code button
    private val timer: SmsCountDownTimer by lazy { SmsCountDownTimer(tvCodeMsg, "", 1 * 60 * 1000, 1000) }
    // Both drawables are filled in initView and are null before that.
    private var eyeOpen: Drawable? = null
    private var eyeClose: Drawable? = null
    override fun createPresenter(): BillPwdPresenter {
        return BillPwdPresenter()
    }

    // This runs after changepassword succeeds, and finishing the activity returns the user to the
    // previous screen.
    override fun onRegisterSuccess() {
        dismissLoadingDialog()
        ToastUtils.showToast("修改成功")
        finish()
    }

    // Both requests share this handler; an empty message only hides the dialog and shows no toast.
    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showToast(errorMsg)
        }
    }

    override fun onCodeSuccess() {
        dismissLoadingDialog()
        // The countdown starts only after the server accepts the SMS request, so a failed send
        // starts no countdown.
        timer.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown once the screen is destroyed; because timer is lazy, this line also
        // creates it if no code was ever requested.
        timer.cancel()
    }

}
