/*
 * Runs the account cancellation screen. A countdown starts on the submit button as soon as the
 * view is built. A tap goes through only once the agreement checkbox is ticked: it shows a loading
 * dialog and asks the presenter to cancel the account, which answers through onVerySuccess or
 * onError. On success the chat SDK session is logged out, stored preferences are cleared, the
 * other open activities are finished and the login screen replaces this one. Every failure path
 * dismisses the dialog and shows a toast.
 */
package com.drasadex.group.mall.ui.setting

import android.content.Intent
import android.graphics.Color
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.common.library.base.MVPBaseActivity
import com.common.library.util.SmsCountDownTimer
import com.common.library.util.ToastUtils
import com.common.library.util.sp.SPHelper
import com.hyphenate.EMCallBack
import com.drasadex.group.mall.DemoApplication
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.section.login.activity.LoginActivity
import com.drasadex.group.mall.ui.BrowserActivity
import com.drasadex.group.mall.ui.mvp.BillLogoutPresenter
import com.drasadex.group.mall.ui.mvp.BillLogoutView
import com.drasadex.group.mall.common.utils.ToastUtils as MallToastUtils

class BillLogoutActivity : MVPBaseActivity<BillLogoutView, BillLogoutPresenter>(), BillLogoutView {

    private var isLoading: Boolean = false
    private var isChooseAgreement = false
    /**
     * Built lazily so findViewById runs only after the layout is set. It counts 10000 ms in 1000
     * ms steps, and when it ends it restores the button's label, background and white text and
     * clears isLoading.
     */
    private val timer by lazy {
        SmsCountDownTimer(findViewById<TextView>(R.id.button_logout_bill), "10", 10000, 1000) {
            findViewById<TextView>(R.id.button_logout_bill).text = "申请注销"
            findViewById<TextView>(R.id.button_logout_bill).setBackgroundResource(R.drawable.demo_login_btn_bg)
            findViewById<TextView>(R.id.button_logout_bill).setTextColor(Color.WHITE)
            isLoading = false
        }
    }

    override fun createPresenter(): BillLogoutPresenter {
        return BillLogoutPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown started in initView when the activity goes away.
        timer.cancel()
    }


    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.button_logout_bill).setOnClickListener {
            // The checkbox listener below keeps isChooseAgreement in step with the box, so an
            // unticked box stops the request here with a toast.
            if (!isChooseAgreement) {
                ToastUtils.show("请阅读账号注销须知")
                return@setOnClickListener
            }
            // The dialog stays up until onError or the logout callback in onVerySuccess dismisses
            // it.
            showLoadingDialog()
            mPresenter.logOff()
        }

        findViewById<ConstraintLayout>(R.id.clAgreement).setOnClickListener {
            // Tapping the agreement row opens the cancellation terms in the in-app browser; it
            // does not tick the checkbox.
            BrowserActivity.forwardUrl(
                context,
                "http://groupchat.example/h5/#/package/packageA/pages/protocol/protocol?id=5",
                "账号注销须知"
            )
        }
        findViewById<CheckBox>(R.id.cb_select).setOnCheckedChangeListener { _, isChecked ->
            isChooseAgreement = isChecked
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bill_logout
    }

    override fun initView() {
        // The countdown starts here rather than on a tap, so it runs once each time the screen is
        // created.
        isLoading = true
        timer.start()
    }

    override fun title(): String {
        return "注销账号"
    }


    override fun onVerySuccess() {
        // Called by the presenter after the cancellation request succeeds; local data is wiped
        // only after the chat SDK logout reports success.
        DemoHelper.getInstance().logout(true, object : EMCallBack {
            override fun onSuccess() {
                // The SDK callback may arrive off the main thread, so all dialog, preference and
                // navigation work is posted to the UI thread.
                runOnUiThread {
                    dismissLoadingDialog()
                    // Wipes the SPHelper store before the login screen opens.
                    SPHelper.getInstance().clear()
                    // Other pages are finished first, then LoginActivity is started, then this
                    // page finishes, so the login screen ends up as the only new page.
                    finishOtherActivities()
                    startActivity(Intent(this@BillLogoutActivity, LoginActivity::class.java))
                    finish()
                }
            }

            override fun onError(code: Int, message: String) {
                runOnUiThread {
                    dismissLoadingDialog()
                    // A failed chat logout leaves preferences and the activity stack as they were
                    // and keeps this screen open.
                    MallToastUtils.showToast("退出环信失败")
                }
            }

            override fun onProgress(progress: Int, status: String) {}

        })
    }

    /**
     * Handles presenter failure of the cancellation request: it hides the dialog and shows a fixed
     * message, ignoring code and errorMsg.
     */
    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        MallToastUtils.showToast("注销账号失败")
    }

    //关闭当前页面以外的页面
    private fun finishOtherActivities() {
        // If the application has no lifecycle tracker, or its list is empty, only this activity is
        // finished.
        val lifecycleCallbacks = DemoApplication.getInstance().getLifecycleCallbacks()
        if (lifecycleCallbacks == null) {
            finish()
            return
        }
        val activityList = lifecycleCallbacks.getActivityList()
        if (activityList.isNullOrEmpty()) {
            finish()
            return
        }
        // Every tracked activity except the one current() reports is finished. If this screen is
        // the current one, it survives so onVerySuccess can start LoginActivity and then finish it
        // itself.
        for (activity in activityList) {
            if (activity != lifecycleCallbacks.current()) {
                activity.finish()
            }
        }
    }

}
