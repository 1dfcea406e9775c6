/*
 * Wallet home screen: on every resume it asks PacketHomePresenter.userMe for the balance shown in
 * tvPrice, and its two withdraw buttons call withdrawVery with 1 or 2. The chosen number is kept
 * in type. onWithdrawVerySuccess opens CrashActivity directly when the matching account field
 * (alipay_username for 1, wx_number otherwise) is non-empty; otherwise a bind dialog starts
 * BindAliActivity or BindWxActivity with request code 116. If that screen returns RESULT_OK,
 * onActivityResult opens CrashActivity with the stored type.
 */
package com.drasadex.group.mall.ui.packet

import android.content.Intent
import android.text.TextUtils
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.AliBindSettingDialog
import com.drasadex.group.mall.ui.mvp.bean.CrashVeryBean
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.packet.PacketHomePresenter
import com.drasadex.group.mall.ui.mvp.packet.PacketHomeView
import com.drasadex.group.mall.ui.setting.BindAliActivity
import com.drasadex.group.mall.ui.setting.BindWxActivity
import kotlinx.android.synthetic.main.activity_packet.*

class PacketHomeActivity : MVPBaseActivity<PacketHomeView, PacketHomePresenter>(), PacketHomeView {
    override fun getLayoutResId(): Int {
        return R.layout.activity_packet
    }

    override fun onBtnTextAction() {
        super.onBtnTextAction()
        val intent = Intent(this, BillOrderActivity::class.java)
        startActivity(intent)
    }

    override fun onBtnTextVisibility(): Boolean {
        return true
    }

    // Reloading here refreshes the balance each time the user comes back from the recharge, bind
    // or withdraw screens.
    override fun onResume() {
        super.onResume()
        mPresenter.userMe()
    }

    override fun btnTextString(): String {
        return "账单明细"
    }


    protected override fun title(): String {
        return "钱包余额"
    }

    protected override fun initView() {

    }

    protected override fun initListener() {
        super.initListener()
        btn_refuse.setOnClickListener {
            val intent = Intent(this, RechargeActivity::class.java)
            startActivity(intent)
        }
        btn_agreee.setOnClickListener {
            showLoadingDialog()
            // type is set before the request because onActivityResult reads this field later,
            // after a bind screen returns, when the callback's own parameter is no longer
            // available.
            type = 1
            mPresenter.withdrawVery(1)
        }
        btn_wx.setOnClickListener {
            showLoadingDialog()
            type = 2
            mPresenter.withdrawVery(2)
        }
    }

    override fun createPresenter(): PacketHomePresenter {
        return PacketHomePresenter()
    }

    // The loading dialog shown by the button is closed on this error path as well as on success; a
    // toast appears only for a non-empty message.
    override fun onWithdrawVeryError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both bind screens use request code 116, so either one returning RESULT_OK leads to
        // CrashActivity with whichever type was last chosen.
        if (resultCode == RESULT_OK && requestCode == 116) {
            val intent = Intent(this, CrashActivity::class.java)
            intent.putExtra("type", type)
            startActivity(intent)
        }
    }

    private var type = 1
    // The parameter type shadows the field of the same name, so this method branches on the value
    // passed back by the presenter.
    override fun onWithdrawVerySuccess(type: Int, data: CrashVeryBean?) {
        dismissLoadingDialog()
        if (type == 1) {
            if (!TextUtils.isEmpty(data?.alipay_username)) {
                val intent = Intent(this, CrashActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            } else {
                // With no bound account, the dialog's confirm opens the bind screen for result
                // instead of going straight to CrashActivity.
                val dialog = AliBindSettingDialog(this)
                dialog.setUi(1)
                dialog.setOnConfirmListener(object : AliBindSettingDialog.OnConfirmListener {
                    override fun onConfirm(i: Int) {
                        val intent = Intent(this@PacketHomeActivity, BindAliActivity::class.java)
                        intent.putExtra("type", 1)
                        startActivityForResult(intent, 116)
                    }
                })
                dialog.show()
            }
        } else {
            if (!TextUtils.isEmpty(data?.wx_number)) {
                val intent = Intent(this, CrashActivity::class.java)
                intent.putExtra("type", 2)
                startActivity(intent)
            } else {
                val dialog = AliBindSettingDialog(this)
                dialog.setUi(2)
                dialog.setOnConfirmListener(object : AliBindSettingDialog.OnConfirmListener {
                    override fun onConfirm(i: Int) {
                        val intent = Intent(this@PacketHomeActivity, BindWxActivity::class.java)
                        intent.putExtra("type", 1)
                        startActivityForResult(intent, 116)
                    }
                })
                dialog.show()
            }
        }
    }

    override fun onPacketSuccess(loginBean: UserMeBean) {
        // The balance is shown as received, with only a yuan sign prepended.
        tvPrice.text = "¥" + loginBean.balance
    }

}
