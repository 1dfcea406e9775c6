/*
 * Shows a join screen for the group whose id comes in the "groupId" extra, then either adds the
 * current user directly or sends a join request. On start it asks the view model for the EMGroup
 * and the presenter for group info. The presenter's answer sets the title and isPublic, and the
 * view model's answer stores group. The send button reads isPublic: public groups go through
 * addMember, others through viewModel.joinGroup with the stored group. Both success paths end in
 * finish().
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.common.library.base.MVPBaseActivity
import com.hyphenate.chat.EMGroup
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.enums.Status
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback
import com.drasadex.group.mall.common.net.Resource
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.section.contact.viewmodels.PublicGroupViewModel
import com.drasadex.group.mall.ui.mvp.AddGroupPresenter
import com.drasadex.group.mall.ui.mvp.AddGroupView
import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean

class AddGroupActivity : MVPBaseActivity<AddGroupView, AddGroupPresenter>(), AddGroupView {
    //是否公开群，公开群直接加入，私有群请求信息
    private var isPublic = true
    private lateinit var viewModel: PublicGroupViewModel
    //群信息
    var group: EMGroup?=null

    override fun initView() {
        viewModel =
            ViewModelProvider(this).get(PublicGroupViewModel::class.java)
        viewModel.groupObservable.observe(
            this
        ) { response: Resource<EMGroup> ->
            parseResource(response, object : OnResourceParseCallback<EMGroup>() {
                override fun onSuccess(data: EMGroup?) {
                    group = data
                }
            })
        }
        // Both requests read the same extra and their replies may arrive in either order, so
        // isPublic and group are each set by their own reply.
        viewModel.getGroup(intent.getStringExtra("groupId"))
        mPresenter.groupInfo(intent.getStringExtra("groupId"))

        viewModel.joinObservable.observe(this) { response: Resource<Boolean>? ->
            parseResource(response, object : OnResourceParseCallback<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    // Only a true result shows the toast and closes the screen; false leaves it
                    // open.
                    if (data!!) {
                        ToastUtils.showToast(R.string.send_the_request_is)
                        finish()
                    }
                }
            })
        }
    }

    override fun createPresenter(): AddGroupPresenter = AddGroupPresenter()

    override fun initListener() {
        super.initListener()
        findViewById<Button>(R.id.btn_send).setOnClickListener {
            if (isPublic) {
                mPresenter.addMember(
                  DemoHelper.getInstance().currentLoginUser,
                  intent.getStringExtra("groupId")!!)
            }else{
                viewModel.joinGroup(group,"有事，申请加入群，麻烦通过一下")
            }
        }
    }

    override fun onSuccess(data: GroupInfoBean) {
        findViewById<TextView>(R.id.tvGroupName).text = data.name
        // Only the exact string "1" marks the group as public; any other value, null included,
        // sends the button down the request path.
        isPublic = data.is_public=="1"
    }

    override fun onAddSuccess() {
        ToastUtils.showToast("加入成功")
        finish()
    }

    /**
     * Dispatches a Resource by status. A null response is ignored. SUCCESS and ERROR hide loading
     * first, and ERROR toasts the message unless callback.hideErrorMsg is set. LOADING forwards
     * the partial data, and any other status does nothing.
     */
    fun <T> parseResource(
        response: Resource<T>?,
        callback: OnResourceParseCallback<T>
    ) {
        if (response == null) {
            return
        }
        if (response.status == Status.SUCCESS) {
            callback.hideLoading()
            callback.onSuccess(response.data)
        } else if (response.status == Status.ERROR) {
            callback.hideLoading()
            if (!callback.hideErrorMsg) {
                ToastUtils.showToast(response.message)
            }
            callback.onError(response.errorCode, response.message)
        } else if (response.status == Status.LOADING) {
            callback.onLoading(response.data)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_add_group

    override fun title(): String = "加入群聊"

    companion object {
        /**
         * Puts the id under the "groupId" key that initView and the send button both read.
         */
        fun forwardAdd(context: Context, groupId: String) {
            val intent = Intent(context, AddGroupActivity::class.java)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)
        }
    }
}
