/*
 * withdrawDetail loads a CrashInfo each time the screen resumes; onWithdrawVerySuccess keeps it in
 * info and shows the balance, the note and the current channel's account. type, 1 or 2, decides
 * which of info's two accounts showAccount shows, which bind screen the account row opens and
 * which account withdrawApply receives. Submitting needs a number in the amount field and a loaded
 * info. The password dialog then sends the request, and success opens the history and closes this
 * screen.
 */
package com.drasadex.group.mall.ui.packet

import android.content.Intent
import android.text.TextUtils
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.CrashBindTypeDialog
import com.drasadex.group.mall.common.widget.CrashPwdDialog
import com.drasadex.group.mall.common.widget.navagation.CrashInfo
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.packet.CrashDetailView
import com.drasadex.group.mall.ui.mvp.packet.CrashHomePresenter
import com.drasadex.group.mall.ui.setting.BindAliActivity
import com.drasadex.group.mall.ui.setting.BindWxActivity
import kotlinx.android.synthetic.main.activity_crash.*

/**
 * Withdraws from the wallet to the bound Alipay (extra "type" 1) or WeChat (2) account: the amount,
 * then the payment password in CrashPwdDialog with the fee. CrashBindTypeDialog switches the
 * channel, the account row opens its bind screen and the title button the history.
 */
class CrashActivity : MVPBaseActivity<CrashDetailView, CrashHomePresenter>(), CrashDetailView {
    private var info: CrashInfo? = null
    // Set from the extra, with 1 when the extra is missing, and changed afterwards only by the
    // channel dialog.
    private var type = 1

    override fun getLayoutResId(): Int = R.layout.activity_crash

    override fun title(): String = "提现"

    override fun btnTextString(): String = "提现记录"

    override fun onBtnTextVisibility(): Boolean = true

    override fun onBtnTextAction() {
        super.onBtnTextAction()
        startActivity(Intent(this, CrashOrderActivity::class.java))
    }

    override fun initView() {
        type = intent.getIntExtra("type", 1)
    }

    // Read again whenever this screen returns to the front, e.g. after binding an account.
    override fun onResume() {
        super.onResume()
        mPresenter.withdrawDetail()
    }

    override fun initListener() {
        super.initListener()
        item_type.setOnClickListener {
            val dialog = CrashBindTypeDialog(this)
            // The new channel shows at once from the cached info, which already holds both
            // accounts, so nothing is reloaded.
            dialog.setOnConfirmListener { t ->
                type = t
                showAccount()
            }
            dialog.show()
        }
        // The bind screen without a "type" shows the bound account and offers to replace it.
        item_account.setOnClickListener {
            // After binding and returning here, onResume reloads info, so the new account shows.
            startActivity(Intent(this, if (type == 1) BindAliActivity::class.java else BindWxActivity::class.java))
        }
        btn_agreee.setOnClickListener {
            val price = etInputTopDesc.text.toString()
            val detail = info
            if (price.toDoubleOrNull() == null || detail == null) {
                ToastUtils.show("请输入金额")
                return@setOnClickListener
            }
            val dialog = CrashPwdDialog(this)
            // The dialog receives the typed amount and the fee from the details to show both
            // before the password is entered.
            dialog.setUiData(price, detail.service_price)
            dialog.setOnConfirmListener { pwd ->
                showLoadingDialog()
                // Only the chosen channel's account is sent and the other slot is empty; price
                // goes as the typed string.
                mPresenter.withdrawApply(type, if (type == 1) detail.alipay_username else "",
                    if (type == 2) detail.wx_number else "", price, pwd)
            }
            dialog.show()
        }
    }

    private fun showAccount() {
        item_type.setContent(if (type == 1) "支付宝" else "微信")
        val account = if (type == 1) info?.alipay_username else info?.wx_number
        // TextUtils.isEmpty is also true for null, so details not yet loaded and an unbound
        // account both show 去绑定.
        item_account.setContent(if (TextUtils.isEmpty(account)) "去绑定" else account)
    }

    override fun onWithdrawVerySuccess(data: CrashInfo) {
        info = data
        showAccount()
        // balance is shown as the server sends it, after the ¥ sign.
        tvPrice.text = "可提现余额 ¥" + data.balance
        tvNote.text = data.note
    }

    override fun onError(code: Int, errorMsg: String) {
        // Dismisses even when no dialog is showing, because this also serves the detail load and
        // not only the apply.
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun onWithdrawApplySuccess() {
        dismissLoadingDialog()
        ToastUtils.show("提现申请已提交")
        // Opening the history and then finishing means Back from the history skips this form.
        startActivity(Intent(this, CrashOrderActivity::class.java))
        finish()
    }

    override fun onPwdBindSuccess(loginBean: UserMeBean) {
    }

    override fun createPresenter(): CrashHomePresenter = CrashHomePresenter()
}
