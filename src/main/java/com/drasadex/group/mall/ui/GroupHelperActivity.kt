/*
 * Shows the current user's nickname and the group number passed in the "groupNumber" intent extra,
 * then asks the presenter for the group's assistant info, which onInfoSuc uses to set the switch
 * and token. Resetting the token and toggling the switch also go through the presenter. Their
 * success callbacks request the info again, so the screen is redrawn from server data.
 */
package com.drasadex.group.mall.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.GroupHelperPresenter
import com.drasadex.group.mall.ui.mvp.GroupHelperView
import com.drasadex.group.mall.ui.mvp.bean.GroupHelperInfo
import kotlinx.android.synthetic.main.activity_group_helper.*

/**
 * Description:群助手
 */
class GroupHelperActivity : MVPBaseActivity<GroupHelperView, GroupHelperPresenter>(), GroupHelperView {
    override fun createPresenter(): GroupHelperPresenter {
        return GroupHelperPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_helper
    }

    override fun title(): String {
        return "群助手"
    }

    override fun initView() {
        tvName.setText("昵称：${DemoHelper.getInstance().getUserInfo(DemoHelper.getInstance().currentUser).nickname}")
        tvNumber.setText("群号：${intent.getStringExtra("groupNumber")}")
        // The !! throws if the intent has no "groupNumber" extra, so callers must always supply
        // it.
        mPresenter.groupassistant(intent.getStringExtra("groupNumber")!!)
    }

    override fun initListener() {
        super.initListener()
        val activity: Context = this
        btn_logout.setOnClickListener {
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
            cmb!!.setPrimaryClip(ClipData.newPlainText("Label", tvNumber.text.toString() + "\n" +tvToken.text.toString()))
            ToastUtils.show("复制成功")
        }
        tvSetting.setOnClickListener {
            showLoadingDialog()
            mPresenter.resetGrouptoken(intent.getStringExtra("groupNumber")!!)
        }
        tvLookSetting.setOnClickListener {
            BrowserActivity.forwardUrl(activity, "http://groupchat.example/h5/#/package/packageA/pages/protocol/protocol?id=4", "API文档")
        }

        // Also fires when onInfoSuc sets isChecked, so apiInfo's visibility follows the loaded
        // status as well as user taps.
        item_switch_group.switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked)
            {
                apiInfo.visibility=View.VISIBLE
            }else{
                apiInfo.visibility=View.GONE
            }
        }

        // A click listener runs only on user taps, after the switch has toggled, so isChecked is
        // the new state: checked sends "1", unchecked "0". The programmatic update in onInfoSuc
        // does not trigger this request.
        item_switch_group.switch.setOnClickListener {
            if( item_switch_group.switch.isChecked)
            {
                mPresenter.groupSet(intent.getStringExtra("groupNumber")!!,"1")
            }else{
                mPresenter.groupSet(intent.getStringExtra("groupNumber")!!,"0")
            }
        }
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        ToastUtils.show(errorMsg)
    }

    override fun onInfoSuc(loginBean: GroupHelperInfo) {
        // Only status "1" counts as on; any other value leaves the switch off.
        item_switch_group.switch.isChecked=loginBean.assistant_status == "1"
        tvToken.setText("令牌：${loginBean.token}")
    }

    override fun onResetSuc() {
        dismissLoadingDialog()
        ToastUtils.show("令牌重置成功")
        // Reloads the info so tvToken shows the new token.
        mPresenter.groupassistant(intent.getStringExtra("groupNumber")!!)
    }

    override fun onSettingError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        ToastUtils.show(errorMsg)
    }

    override fun onSettingSuccess() {
        dismissLoadingDialog()
        // Reloads so the switch matches the stored setting.
        mPresenter.groupassistant(intent.getStringExtra("groupNumber")!!)
    }

}
