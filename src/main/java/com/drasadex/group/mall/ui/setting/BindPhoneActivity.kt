/*
 * Sends an SMS code to a phone number and submits it through the presenter, in a mode chosen by
 * the integer "type" extra. Type 1 changes the Alipay account, 2 changes the WeChat account, and
 * any other value binds a phone number typed into the input. Types 1 and 2 hide the input and use
 * the "phone" extra instead. A requested code starts a countdown; a successful submit sets
 * RESULT_OK and closes the screen.
 */
package com.drasadex.group.mall.ui.setting

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.common.library.base.MVPBaseActivity
import com.common.library.util.SmsCountDownTimer
import com.common.library.util.ToastUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.packet.BindPhonePresenter
import com.drasadex.group.mall.ui.mvp.packet.BindPhoneView

class BindPhoneActivity : MVPBaseActivity<BindPhoneView, BindPhonePresenter>(), BindPhoneView {


    /**
     * Created lazily on the code button, counting 60000 ms in 1000 ms steps, and started by
     * onCodeSuccess.
     */
    private val timer by lazy { SmsCountDownTimer(findViewById<TextView>(R.id.tvCode), "", 60000, 1000) }

    override fun getLayoutResId() = R.layout.activity_bind_phone
    override fun title(): String {
        return if (intent.getIntExtra("type", 0) == 1)
            "更换支付宝账号"
        else if (intent.getIntExtra("type", 0) == 2)
            "更换微信号"
        else {
            "绑定手机号"
        }
    }

    override fun initView() {
        // Only types 1 and 2 hide the number input; the title branches on the same values.
        if (intent.getIntExtra("type", 0) == 1 || intent.getIntExtra("type", 0) == 2) {
            findViewById<EditText>(R.id.etInputTopDesc).visibility = View.GONE
        } else {
            findViewById<EditText>(R.id.etInputTopDesc).visibility = View.VISIBLE
        }
        // The "phone" extra is required for every type, even type 0, because the non-null
        // assertion throws when it is missing.
        findViewById<TextView>(R.id.tvPhone).text = intent.getStringExtra("phone")!!
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tvCode).setOnClickListener {
            val phone: String
            // Type 0 takes the typed number and rejects an empty one; all other types send to the
            // number passed in the "phone" extra.
            if (intent.getIntExtra("type", 0) == 0) {
                phone = findViewById<EditText>(R.id.etInputTopDesc).text.toString()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号")
                    return@setOnClickListener
                }
            } else {
                phone = intent.getStringExtra("phone")!!
            }
            showLoadingDialog()
            mPresenter.sms(phone)
        }

        findViewById<Button>(R.id.btn_agreee).setOnClickListener {
            val code = findViewById<EditText>(R.id.etCode).text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("请输入验证码")
                return@setOnClickListener
            }
            showLoadingDialog()
            // Type 1 (change Alipay) calls bindalipay; every other type calls wxcrashpay. Both need
            // the "phone", "aliUserName" and "aliName" extras, and throw if any is missing.
            if (intent.getIntExtra("type", 0) == 1) {
                mPresenter.bindalipay(
                    intent.getStringExtra("phone")!!,
                    code,
                    intent.getStringExtra("aliUserName")!!,
                    intent.getStringExtra("aliName")!!
                )
            } else {
                // For type 0 the number comes from the input field, otherwise from the extra,
                // matching the number the code was sent to.
                mPresenter.wxcrashpay(
                    if (intent.getIntExtra("type", 0) == 0) findViewById<EditText>(R.id.etInputTopDesc).text.toString() else intent.getStringExtra("phone")!!,
                    code,
                    intent.getStringExtra("aliUserName")!!,
                    intent.getStringExtra("aliName")!!
                )
            }
        }
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // An empty message only closes the dialog.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    /**
     * Called after either submit succeeds; the caller gets RESULT_OK with no data.
     */
    override fun BindAli() {
        dismissLoadingDialog()
        setResult(RESULT_OK)
        finish()
    }


    override fun onCodeSuccess() {
        dismissLoadingDialog()
        timer.start()
    }

    override fun createPresenter(): BindPhonePresenter {
        return BindPhonePresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

}
