/*
 * Collects a new password twice and submits it through the presenter in one of three modes, chosen
 * by the keyType extra: register, bind, or (for any other value) password change. The companion
 * launchers put the mode, phone and code into the Intent, and wxforward also adds bindType, uuid
 * and openid; initView reads these back. The button handler validates both fields, shows a loading
 * dialog and calls the presenter, and each presenter callback here dismisses that dialog. A
 * successful bind stores the returned token and starts a login through LoginFragmentViewModel,
 * whose observer, registered in initListener, opens MainActivity. initListener dereferences the
 * view model with !!, so it relies on initView having run first.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.TextUtils

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.common.library.base.LoginEvent
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.common.library.util.sp.SPHelper
import com.hyphenate.EMError
import com.hyphenate.easeui.domain.EaseUser
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.MainActivity
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.enums.Status
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback
import com.drasadex.group.mall.common.net.Resource
import com.drasadex.group.mall.section.login.viewmodels.LoginFragmentViewModel
import com.drasadex.group.mall.ui.mvp.RegisterAndVerifyPresenter
import com.drasadex.group.mall.ui.mvp.RegisterAndVerifyView
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean

import android.util.Log

import kotlinx.android.synthetic.main.activity_register_verify.*
import org.greenrobot.eventbus.EventBus

class RegisterVerifyPwdActivity : MVPBaseActivity<RegisterAndVerifyView, RegisterAndVerifyPresenter>(), RegisterAndVerifyView {

    /**
     * Mode read from the TYPE extra. Kotlin's nullable equals returns false when this is null and
     * the argument is not, so a missing extra falls to the password-change branch.
     */
    private var stringExtra: String? = null
    /**
     * Created in initView, and used with !! both when observing in initListener and when logging
     * in from onBindSuccess.
     */
    private var mFragmentViewModel: LoginFragmentViewModel? = null

    private var eyeOpen: Drawable? = null
    private var eyeClose: Drawable? = null
    /**
     * One visibility flag per password field; both start false, so each field starts out hidden.
     */
    private var isShowPwd: Boolean = false
    private var isShowPwdAgain: Boolean = false
    /**
     * Passed unchanged to every presenter call, which dereferences them with !!, so every launcher
     * must supply them.
     */
    private var phone: String? = null
    private var code: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_register_verify
    }

    override fun initView() {
        mFragmentViewModel = ViewModelProvider(this).get(LoginFragmentViewModel::class.java)
        stringExtra = intent.getStringExtra(TYPE)
        phone = intent.getStringExtra(PHONE)
        code = intent.getStringExtra(CODE)
        // For example, "register" gives the register labels, "bind" gives the register-and-bind
        // labels, and null or any other value gives the new-password labels.
        if (stringExtra.equals(TYPE_REGISTER)) {
            tv_action_name.text = "设置密码"
            btn_login.text = "注册"
        } else if (stringExtra.equals(BIND)) {
            tv_action_name.text = "设置密码"
            btn_login.text = "注册并绑定"
        } else {
            tv_action_name.text = "设置新密码"
            btn_login.text = "完成"
        }
    }

    override fun title(): String {
        return ""
    }

    /**
     * A null response is ignored. SUCCESS and ERROR hide the loading state before calling back,
     * ERROR also shows the message unless hideErrorMsg is set, LOADING forwards the partial data,
     * and any other status does nothing.
     */
    fun <T> parseResource(response: Resource<T>?, callback: OnResourceParseCallback<T>) {
        if (response == null) {
            return
        }

        when (response.status) {
            Status.SUCCESS -> {
                callback.hideLoading()
                callback.onSuccess(response.data)
            }
            Status.ERROR -> {
                callback.hideLoading()
                if (!callback.hideErrorMsg) {
                    ToastUtils.show(response.message)
                }
                callback.onError(response.errorCode, response.message)
            }
            Status.LOADING -> callback.onLoading(response.data)
            else -> {
            }
        }
    }

    override fun initListener() {
        super.initListener()
        // Bound to this activity's lifecycle, so emissions arrive only while it is active; the
        // login started in onBindSuccess reports its result here.
        mFragmentViewModel!!.getLoginObservable().observe(this, Observer { response ->
            parseResource(response, object : OnResourceParseCallback<EaseUser>(true) {

                // On login: enables auto-login, posts LoginEvent(1), opens MainActivity and closes
                // this screen.
                override fun onSuccess(data: EaseUser?) {
                    Log.e("shit", "login success")
                    DemoHelper.getInstance().setAutoLogin(true)
                    EventBus.getDefault().post(LoginEvent(1))
                    MainActivity.startAction(this@RegisterVerifyPwdActivity)
                    finish()
                }

                // The base handling runs first; an authentication failure code is then replaced by
                // a localized string, and any other code shows the server message as is.
                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    if (code == EMError.USER_AUTHENTICATION_FAILED) {
                        ToastUtils.show(resources.getString(R.string.demo_error_user_authentication_failed))
                    } else {
                        ToastUtils.show(message)
                    }
                }
            })
        })
        // Both icons are loaded once here and shared by the two toggles below.
        eyeClose = ResourcesCompat.getDrawable(resources, R.drawable.p_pwd_hide, null);
        eyeOpen = ResourcesCompat.getDrawable(resources, R.drawable.p_pwd_show, null);
        // On the first tap isShowPwd is false, so the field switches to the plain text class, gets
        // eyeClose and the flag becomes true; the next tap restores the 0x80 flag combined with
        // the text class.
        ivPwd.setOnClickListener {
            if (isShowPwd) {
                ivPwd.setImageDrawable(eyeOpen)
                isShowPwd = false
                et_login_pwd.inputType = 0x80 or InputType.TYPE_CLASS_TEXT
            } else {
                ivPwd.setImageDrawable(eyeClose)
                isShowPwd = true
                et_login_pwd.inputType = InputType.TYPE_CLASS_TEXT
            }
        }
        ivPwdAgain.setOnClickListener {
            if (isShowPwdAgain) {
                ivPwdAgain.setImageDrawable(eyeOpen)
                isShowPwdAgain = false
                et_login_pwd_again.inputType = 0x80 or InputType.TYPE_CLASS_TEXT
            } else {
                ivPwdAgain.setImageDrawable(eyeClose)
                isShowPwdAgain = true
                et_login_pwd_again.inputType = InputType.TYPE_CLASS_TEXT
            }
        }
        // The checks run in order (first field empty, second field empty, mismatch), and each one
        // returns before the loading dialog appears, so a failed check never leaves a dialog open.
        btn_login.setOnClickListener {
            val pwd = et_login_pwd.text.toString()
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.show("请输入密码")
                return@setOnClickListener
            }
            val pwdAgain = et_login_pwd_again.text.toString()
            if (TextUtils.isEmpty(pwdAgain)) {
                ToastUtils.show("请再次输入密码")
                return@setOnClickListener
            }
            if (pwd != pwdAgain) {
                ToastUtils.show("两次密码输入不一致，请重新输入")
                return@setOnClickListener
            }
            // Shown only after validation passes; onSuccess, onError, onRegisterSuccess,
            // onBindSuccess and onBindError all dismiss it.
            showLoadingDialog()
            if (stringExtra.equals(BIND)) {
                // pwd is passed twice because both fields are already known to match. The bind
                // extras exist only when the screen was opened with wxforward, and !! throws if
                // any of them is missing.
                mPresenter.userbinding(intent.getStringExtra("bindType")!!, phone!!, code!!, pwd, pwd,
                        intent.getStringExtra("uuid")!!, intent.getStringExtra("openid")!!)
            } else if (stringExtra.equals(TYPE_REGISTER)) {
                mPresenter.registered(phone!!, code!!, pwd, pwd)
            } else {
                mPresenter.changepassword(phone!!, code!!, pwd, pwd)

            }
        }
    }

    /**
     * Posts LoginEvent(2) and closes the screen.
     */
    override fun onSuccess() {
        dismissLoadingDialog()
        ToastUtils.show("注册成功")
        EventBus.getDefault().post(LoginEvent(2))
        finish()
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    /**
     * Posts LoginEvent(3) and closes the screen.
     */
    override fun onRegisterSuccess() {
        dismissLoadingDialog()
        ToastUtils.show("密码修改成功")
        EventBus.getDefault().post(LoginEvent(3))
        finish()
    }

    override fun onBindSuccess(data: WxLoginBindBean) {
        dismissLoadingDialog()
        // 绑定手机号成功
        SPHelper.getInstance().put("app_token", data.access_token)
        // Logs in with the username and password returned by the bind; the outcome arrives through
        // the observer set up in initListener.
        mFragmentViewModel!!.login(data.username, data.password, false)
    }

    override fun onBindError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    companion object {
        const val TYPE_REGISTER = "register"
        const val BIND = "bind"
        const val TYPE = "keyType"
        const val PHONE = "phone"
        const val CODE = "code"
        /**
         * Launches the screen without the bind extras, so it suits the register and
         * password-change modes.
         */
        fun forward(context: Context, key: String, phone: String, code: String) {
            val intent = Intent(context, RegisterVerifyPwdActivity::class.java)
            intent.putExtra(TYPE, key)
            intent.putExtra(PHONE, phone)
            intent.putExtra(CODE, code)
            context.startActivity(intent)
        }

        /**
         * Adds the bindType, uuid and openid extras that the bind branch of the click handler
         * requires.
         */
        fun wxforward(context: Context, key: String, phone: String, code: String, type: String, uuid: String, openid: String) {
            val intent = Intent(context, RegisterVerifyPwdActivity::class.java)
            intent.putExtra(TYPE, key)
            intent.putExtra(PHONE, phone)
            intent.putExtra(CODE, code)
            intent.putExtra("bindType", type)
            intent.putExtra("uuid", uuid)
            intent.putExtra("openid", openid)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): RegisterAndVerifyPresenter {
        return RegisterAndVerifyPresenter()
    }
}
