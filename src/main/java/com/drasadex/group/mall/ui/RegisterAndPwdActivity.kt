/*
 * Runs a phone-number verification screen for registration, verification and account binding, with
 * the mode taken from the "keyType" intent extra. initView sets the title and a locally generated
 * 4-character image code. initListener wires three actions: an SMS request that first checks the
 * typed image code against the local one, a refresh of that code, and a confirm button that needs
 * the agreement checkbox before it forwards to RegisterVerifyPwdActivity or, in bind mode, calls
 * userbinding directly. Presenter results return through the view callbacks: onSuccess starts the
 * 60-second countdown, the bind callbacks toggle isBindWx, and onBindSuccess(data) logs in through
 * LoginFragmentViewModel, whose observer opens MainActivity. EventBus registration in initView is
 * paired with unregistering in onDestroy.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.common.library.base.LoginEvent
import com.common.library.base.MVPBaseActivity
import com.common.library.util.SmsCountDownTimer
import com.common.library.util.ToastUtils
import com.common.library.util.ValidCodeUtils
import com.common.library.util.sp.SPHelper
import com.common.library.util.statusbar.StatusBarCompat
import com.hyphenate.EMError
import com.hyphenate.easeui.domain.EaseUser
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.MainActivity
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.enums.Status
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback
import com.drasadex.group.mall.common.net.Resource
import com.drasadex.group.mall.section.login.viewmodels.LoginFragmentViewModel
import com.drasadex.group.mall.ui.mvp.RegisterAndPwdPresenter
import com.drasadex.group.mall.ui.mvp.RegisterAndPwdView
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBindBean
import java.util.Locale
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterAndPwdActivity : MVPBaseActivity<RegisterAndPwdView, RegisterAndPwdPresenter>(),
    RegisterAndPwdView {

    /**
     * Holds the "keyType" extra read in initView; it stays null if the launching intent had none.
     */
    private var type: String? = null

    companion object {
        /**
         * Extra key for the mode; forward and wxforward write the literal "keyType", so the two
         * must stay equal.
         */
        const val TYPE = "keyType"

        const val TYPE_REGISTER = "register"
        const val TYPE_VERIFY = "verify"
        const val TYPE_BIND = "bind"

        /**
         * Sets only the mode; a bind-mode launch from here lacks bindType, uuid and openid, which
         * the confirm button unwraps with !!.
         */
        fun forward(context: Context, key: String) {
            val intent = Intent(context, RegisterAndPwdActivity::class.java)
            intent.putExtra("keyType", key)
            context.startActivity(intent)
        }

        /**
         * Without a setType extra, a successful bind makes onBindSuccess(data) store the token and
         * log in.
         */
        fun wxforward(context: Context, key: String, type: String, uuid: String, openid: String) {
            val intent = Intent(context, RegisterAndPwdActivity::class.java)
            intent.putExtra("keyType", key)
            intent.putExtra("bindType", type)
            intent.putExtra("uuid", uuid)
            intent.putExtra("openid", openid)
            context.startActivity(intent)
        }

        /**
         * The presence of setType alone makes onBindSuccess(data) post LoginEvent(1) and finish
         * instead of logging in; note that setType comes before type in the parameters.
         */
        fun wxforward(context: Context, key: String, setType: String, type: String, uuid: String, openid: String) {
            val intent = Intent(context, RegisterAndPwdActivity::class.java)
            intent.putExtra("keyType", key)
            intent.putExtra("bindType", type)
            intent.putExtra("uuid", uuid)
            intent.putExtra("openid", openid)
            intent.putExtra("setType", setType)
            context.startActivity(intent)
        }
    }

    private lateinit var mFragmentViewModel: LoginFragmentViewModel

    /**
     * Set true when binding fails with code 500 and false on onBindSuccess(); it decides whether
     * confirm in bind mode calls userbinding or forwards to the next screen.
     */
    private var isBindWx = false

    override fun initView() {
        EventBus.getDefault().register(this)
        mFragmentViewModel = ViewModelProvider(this).get(LoginFragmentViewModel::class.java)
        StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.white))
        type = intent.getStringExtra(TYPE)

        // Any other value, including null, gets the verify title.
        if (type == TYPE_REGISTER) {
            tvTitleSub.text = "注册"
        } else if (type == TYPE_BIND) {
            tvTitleSub.text = "绑定"
        } else {
            tvTitleSub.text = "验证"
        }
        btn_login.text = "验证"

        // The image code is generated on the device and is only checked locally in the SMS click
        // handler.
        localCodeNumber = ValidCodeUtils.generateCode(4)
        tvCodeImage.text = localCodeNumber

        tv_agreement1.setOnClickListener {
            BrowserActivity.forwardUrl(
                context,
                "http://app.example/h5/#/package/packageA/pages/protocol/protocol?id=1",
                "用户协议"
            )
        }

        tv_agreement2.setOnClickListener {
            BrowserActivity.forwardUrl(
                context,
                "http://app.example/h5/#/package/packageA/pages/protocol/protocol?id=2",
                "隐私政策"
            )
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_register

    /**
     * Lazy, so it is created on first use; 60 * 1000 ms total with 1000 ms ticks gives 60 ticks on
     * tvCodeMsg.
     */
    private val timer by lazy {
        SmsCountDownTimer(tvCodeMsg, "", 60 * 1000, 1000)
    }

    override fun title(): String? {
        return ""
    }

    private var localCodeNumber = ""
    /**
     * Mirrors the checkbox and gates the confirm button.
     */
    private var isChooseAgreement = false

    /**
     * Dispatches a resource to the callback according to its status; a null resource is ignored.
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
            // Loading passes any partial data along without hiding the loading state.
            Status.LOADING -> callback.onLoading(response.data)
            else -> {
            }
        }
    }

    override fun initListener() {
        super.initListener()


        // Receives the result of mFragmentViewModel.login, which is started from
        // onBindSuccess(data).
        mFragmentViewModel.getLoginObservable().observe(this, Observer { response ->
            parseResource(response, object : OnResourceParseCallback<EaseUser>(true) {
                override fun onSuccess(data: EaseUser?) {
                    Log.e("shit", "login success")
                    DemoHelper.getInstance().setAutoLogin(true)
                    // Type 1 is one of the types onLoginEvent treats as a reason to finish.
                    EventBus.getDefault().post(LoginEvent(1))
                    MainActivity.startAction(this@RegisterAndPwdActivity)
                    finish()
                }

                override fun onError(code: Int, message: String) {
                    super.onError(code, message)
                    // super.onError runs first; an authentication failure shows a local string
                    // resource, and any other error shows the server message.
                    if (code == EMError.USER_AUTHENTICATION_FAILED) {
                        ToastUtils.show(resources.getString(R.string.demo_error_user_authentication_failed))
                    } else {
                        ToastUtils.show(message)
                    }
                }
            })
        })


        cb_select.setOnCheckedChangeListener { buttonView, isChecked ->
            isChooseAgreement = isChecked
        }
        // Checks run in order: mobile, image code, then a match; for example, a local code "aB3x"
        // with typed "AB3X" passes because both are lowercased with Locale.ROOT.
        tvCodeMsg.setOnClickListener {
            val mobile = et_login_name.text.toString()
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }

            val code = et_code_image.text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("请输入验证码")
                return@setOnClickListener
            }

            if (code.toLowerCase(Locale.ROOT) != localCodeNumber.toLowerCase(
                    Locale.ROOT
                )
            ) {
                ToastUtils.show("请输入正确的验证码")
                return@setOnClickListener
            }
            // The dialog is dismissed by onSuccess or onError when the presenter answers.
            showLoadingDialog()
            mPresenter.sms(mobile)

            // Bind mode also sends the same number to cryptogram, right after the SMS request.
            if (intent.getStringExtra(TYPE)!! == TYPE_BIND) {
                mPresenter.cryptogram(mobile)
            }
        }

        // A new code is issued only once a mobile number is present.
        tvCodeImage.setOnClickListener {
            val mobile = et_login_name.text.toString()
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }
            localCodeNumber = ValidCodeUtils.generateCode(4)
            tvCodeImage.text = localCodeNumber
        }

        // The SMS code is not checked here; it is passed on to the next step or to userbinding.
        btn_login.setOnClickListener {
            val mobile = et_login_name.text.toString()
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.show("请输入手机号")
                return@setOnClickListener
            }

            val smscode = et_code_msg.text.toString()
            if (TextUtils.isEmpty(smscode)) {
                ToastUtils.show("请输入验证码")
                return@setOnClickListener
            }
            if (!isChooseAgreement) {
                ToastUtils.show("请阅读并同意《用户协议》和《隐私政策》")
                return@setOnClickListener
            }
            // The SDK is initialised only after the agreement checkbox has been confirmed.
            DemoHelper.initSdkAfterAgree()

            if (intent.getStringExtra(TYPE)!! == TYPE_BIND) {
                if (isBindWx) {
                    val bindType = intent.getStringExtra("bindType")!!
                    val uuid = intent.getStringExtra("uuid")!!
                    val openid = intent.getStringExtra("openid")!!
                    // Two arguments are passed as empty strings; the rest come from the user input
                    // and the launch extras.
                    mPresenter.userbinding(bindType, mobile, smscode, "", "", uuid, openid)
                } else {
                    RegisterVerifyPwdActivity.wxforward(
                        this,
                        intent.getStringExtra(TYPE)!!,
                        mobile,
                        smscode,
                        intent.getStringExtra("bindType")!!,
                        intent.getStringExtra("uuid")!!,
                        intent.getStringExtra("openid")!!
                    )
                }
            } else {
                // Register and verify modes both hand the mobile and SMS code to
                // RegisterVerifyPwdActivity with the same mode.
                RegisterVerifyPwdActivity.forward(this, intent.getStringExtra(TYPE)!!, mobile, smscode)
            }
        }
    }

    /**
     * After an SMS is sent, the image code is replaced so the previous one cannot request another
     * SMS, and the countdown starts.
     */
    override fun onSuccess() {
        dismissLoadingDialog()
        localCodeNumber = ValidCodeUtils.generateCode(4)
        tvCodeImage.text = localCodeNumber
        timer.start()
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun onBindSuccess(data: WxLoginBindBean) {
        dismissLoadingDialog()
        // The setType extra is present only when the screen was launched through the six-argument
        // wxforward.
        if (intent.hasExtra("setType")) {
            EventBus.getDefault().post(LoginEvent(1))
            finish()
        } else {
            // The token is stored before login so that it is saved before the observer reacts.
            SPHelper.getInstance().put("app_token", data.access_token)
            mFragmentViewModel.login(
                data.username,
                data.password,
                false
            )
        }
    }

    override fun onBindSuccess() {
        dismissLoadingDialog()
        // Binding succeeded, so the next confirm goes back to forwarding.
        isBindWx = false
    }

    override fun onBindError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // Only code 500 switches confirm to binding directly; the message is shown in every case
        // where it is non-empty.
        if (code == 500) {
            isBindWx = true
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun createPresenter(): RegisterAndPwdPresenter {
        return RegisterAndPwdPresenter()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // If no SMS was ever sent, this first access creates the timer and then cancels it.
        timer.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        // Delivery is already on the main thread, so this block runs right away; only types 1, 2
        // and 3 close the screen, and any other type is ignored.
        runOnUiThread {
            if (event.type == 1 || event.type == 2 || event.type == 3) {
                finish()
            }
        }
    }
}
