/*
 * Shows a group's admins as a five-column grid of tiles, headed by an "添加" tile and, when there
 * are admins and members, a "删除" tile. Members load first, then the group, and the group's admin
 * list filters the members into tiles. Tapping a control tile opens a contact picker; its result
 * adds or removes admins through GroupMemberAuthorityViewModel, and success broadcasts
 * "group_change" and reloads. A separate path, started by MyGroupMuteEvent, asks the presenter for
 * group info and then sends mute requests from onDetail. EventBus is registered in initView and
 * unregistered in onDestroy.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.library.base.MVPBaseActivity
import com.hyphenate.chat.EMGroup
import com.hyphenate.easeui.domain.EaseUser
import com.hyphenate.easeui.model.EaseEvent
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.enums.Status
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback
import com.drasadex.group.mall.common.livedatas.LiveDataBus
import com.drasadex.group.mall.common.net.Resource
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.section.contact.viewmodels.GroupContactViewModel
import com.drasadex.group.mall.section.contact.viewmodels.PublicGroupViewModel
import com.drasadex.group.mall.section.group.activity.GroupPickContactsActivity
import com.drasadex.group.mall.section.group.viewmodels.GroupMemberAuthorityViewModel
import com.drasadex.group.mall.ui.adapter.GroupItemHeadAdapter
import com.drasadex.group.mall.ui.mvp.GroupChildManagePresenter
import com.drasadex.group.mall.ui.mvp.GroupChildManageView
import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean
import com.drasadex.group.mall.ui.mvp.event.MyGroupMuteEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupChildManageActivity :
    MVPBaseActivity<GroupChildManageView, GroupChildManagePresenter>(), GroupChildManageView {
    private var viewModel: GroupMemberAuthorityViewModel? = null
    /**
     * initView replaces this instance before attaching it to the RecyclerView, so listeners must
     * be set on the instance that exists after initView.
     */
    var mAdapter = GroupItemHeadAdapter()
    var groupId: String? = null
    /**
     * Set only by onMyGroupMuteEvent; onDetail treats 1 as a request to mute the whole group.
     */
    private var type = 0
    /**
     * Latest member list, null until the first member load succeeds; the group observer reads it
     * to pick out admins.
     */
    var usrdata: List<EaseUser>? = null
    var viewGrouoModel: PublicGroupViewModel? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_group_manage_child
    }

    override fun title(): String {
        return "设置管理员"
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        groupId = intent.getStringExtra("groupId")
        viewModel = ViewModelProvider(this).get(GroupMemberAuthorityViewModel::class.java)
        viewGrouoModel = ViewModelProvider(this).get(PublicGroupViewModel::class.java)
        // Rebuilds all tiles on each group result. Example: admins [a, b] and members [a, c, b]
        // give [添加, 删除, a, b].
        viewGrouoModel?.groupObservable!!.observe(this) { response ->
            parseResource(response, object : OnResourceParseCallback<EMGroup?>() {
                override fun onSuccess(data: EMGroup?) {
                    var adminCount: Int? = null
                    if (data?.adminList != null) {
                        adminCount = data?.adminList?.size
                    }
                    Log.e("shit", "onSuccess: " + adminCount)
                    // When there are no admins or no members, the grid holds only the add tile.
                    if (data?.adminList != null && data?.adminList?.size!! > 0) {

                        if (usrdata != null) {
                            var size = 0
                            if (usrdata?.size!! != null) {
                                size = usrdata?.size!!
                            }

                            if (size > 0) {
                                var mlist = ArrayList<EaseUser>()
                                for (member in usrdata!!) {
                                    Log.e("shit", "onSuccess: " + member.username)
                                    // Matching is by username, so an admin who is absent from the
                                    // loaded member list gets no tile.
                                    if (data?.adminList?.contains(member.username) == true){
                                        mlist.add(member)
                                    }
                                }

                                val easeUser = EaseUser()
                                easeUser.username = "添加"
                                easeUser.avatar = ""
                                // Control tiles are inserted at the front, so position 0 is always
                                // "添加" and "删除" sits at position 1 when present; the click handler
                                // depends on this.
                                mlist.add(0, easeUser)
                                if (usrdata?.size!! > 0) {
                                    val easeUser = EaseUser()
                                    easeUser.username = "删除"
                                    easeUser.avatar = ""
                                    mlist.add(1, easeUser)
                                }
                                mAdapter.setNewInstance(mlist)
                            } else {
                                val mlist = ArrayList<EaseUser>()

                                val easeUser = EaseUser()
                                easeUser.username = "添加"
                                easeUser.avatar = ""
                                mlist.add(0, easeUser)
                                mAdapter.setNewInstance(mlist)
                            }
                        } else {
                            val mlist = ArrayList<EaseUser>()

                            val easeUser = EaseUser()
                            easeUser.username = "添加"
                            easeUser.avatar = ""
                            mlist.add(0, easeUser)
                            mAdapter.setNewInstance(mlist)
                        }
                    } else {
                        val mlist = ArrayList<EaseUser>()

                        val easeUser = EaseUser()
                        easeUser.username = "添加"
                        easeUser.avatar = ""
                        mlist.add(0, easeUser)
                        mAdapter.setNewInstance(mlist)
                    }

                }
            })
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(this, 5).apply {
                orientation = RecyclerView.VERTICAL
            }
        mAdapter = GroupItemHeadAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        val model = ViewModelProvider(this)[GroupContactViewModel::class.java]

        // Fires after an admin add or remove succeeds. Other screens are told through
        // "group_change", then the group and members are reloaded so the grid shows the new
        // admins.
        viewModel!!.refreshObservable.observe(this) { response ->
            parseResource(response, object : OnResourceParseCallback<String?>() {
                override fun onSuccess(message: String?) {
                    LiveDataBus.get().with("group_change").postValue(
                        EaseEvent.create(
                            "group_change",
                            EaseEvent.TYPE.GROUP,
                            true
                        )
                    )
                    viewGrouoModel!!.getGroup(groupId)
                    model.getGroupMembers(groupId)
                }
            })
        }
        // Each member result is stored before the group is fetched, so the group observer sees
        // current members. A refresh therefore fetches the group twice, once directly and once
        // from here.
        model.groupMember.observe(this) { response ->
            parseResource(response, object : OnResourceParseCallback<List<EaseUser>?>() {
                override fun onSuccess(data: List<EaseUser>?) {
                    usrdata = data
                    Log.e("shit", ": " + data!!.size)
                    viewGrouoModel!!.getGroup(groupId)
                }
            })
        }
        // Starts the load chain: members, then group, then tiles.
        model.getGroupMembers(groupId)
    }

    override fun initListener() {
        super.initListener()
        val activity = this
        // Collects every tile's username, control tiles included, as one comma-joined string for
        // the picker. Example: tiles [添加, 删除, a] give "添加,删除,a".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            var usernames = ""
            if (mAdapter.data != null) {
                for (tile in mAdapter.data!!) {
                    usernames += tile!!.username + ","
                }
                // A click can only come from an existing tile, so the list is non-empty and
                // removing the trailing comma is possible.
                usernames = usernames!!.substring(0, usernames!!.length - 1)
            }
            // The add tile opens the picker with request code 227; the "删除" tile uses 228 and a
            // true first flag. Both codes are matched in onActivityResult.
            if (position == 0) {
                GroupPickContactsActivity.actionAvaStartForResult(
                    activity,
                    groupId,
                    usernames,
                    false,
                    true,
                    true,
                    227
                )
            }
            if (item!!.username == "删除") {
                GroupPickContactsActivity.actionAvaStartForResult(
                    activity,
                    groupId,
                    usernames,
                    true,
                    true,
                    true,
                    228
                )
            }
        }
    }

    /**
     * Only RESULT_OK with data is acted on. The picked usernames arrive in "newmembers" as a
     * single string and are passed on unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            Log.e("shit", "onActivityResult: " + data?.getStringExtra("newmembers"))
            if (requestCode == 227 && data != null) {
                viewModel!!.addGroupAdmin(groupId, data.getStringExtra("newmembers"))
            }
            if (requestCode == 228 && data != null) {
                // The removed names are also kept in mutemembers, which onDetail later sends to
                // addBanned.
                mutemembers = data.getStringExtra("newmembers")!!
                viewModel!!.removeGroupAdmin(groupId, mutemembers)
            }
        }
    }

    override fun createPresenter(): GroupChildManagePresenter {
        return GroupChildManagePresenter()
    }

    /**
     * Maps a Resource to the callback. A null response is ignored; SUCCESS and ERROR hide loading
     * first; ERROR shows a toast unless hideErrorMsg is set and then calls onError; LOADING passes
     * any partial data.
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
                    ToastUtils.showToast(response.message)
                }
                callback.onError(response.errorCode, response.message)
            }

            Status.LOADING -> callback.onLoading(response.data)
            else -> {}
        }
    }

    override fun onSettingSuccess(code: String) {
        // After a mute setting succeeds, group info is requested again with an empty type, so
        // onDetail runs with typel "".
        mPresenter!!.groupInfo("", groupId)
    }

    override fun onError(code: String, status: Int, errorMsg: String) {
        if (!TextUtils.isEmpty(errorMsg)) ToastUtils.showToast(errorMsg)
    }

    /**
     * Joins the admin list of the locally held group into a comma string, for example [a, b] gives
     * "a,b", and sends it with each mute request. If the group is already fully muted, only typel
     * "1" lifts the mute and any other typel does nothing. Otherwise type 1 mutes everyone, and
     * any other type mutes mutemembers.
     */
    override fun onDetail(typel: String, groupInfoBean: GroupInfoBean?) {
        val emGroup =
            DemoHelper.getInstance().groupManager.getGroup(groupId!!)
        val allMembers = emGroup.adminList
        var maddmember = ""
        if (allMembers != null && allMembers.size > 0) {
            for (addMember in allMembers) {
                maddmember += "$addMember,"
            }
        }
        //删除最后一个","
        if (!TextUtils.isEmpty(maddmember)) {
            maddmember = maddmember.substring(0, maddmember!!.length - 1)
        }
        //是全体禁言
        if (groupInfoBean?.banned_status == "1") {
            if (typel == "1") { //解除全体禁言
                mPresenter!!.banned(groupId!!, "0", maddmember)
            }
        } else {
            if (type == 1) { //全体禁言
                mPresenter!!.banned(groupId!!, "1", maddmember)
            } else {
                if (TextUtils.isEmpty(mutemembers)) {
                    return
                }
                mPresenter!!.addBanned(groupId!!, mutemembers, maddmember)
            }
        }
    }

    /**
     * Empty until a removal result arrives; onDetail stops early while it is empty.
     */
    private var mutemembers = ""
    override fun onGroupError(code: Int, errorMsg: String) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showToast(errorMsg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMyGroupMuteEvent(event: MyGroupMuteEvent) {
        type = event.type
        mPresenter!!.groupInfo("1", groupId)
    }

    companion object {
        /**
         * Puts groupId under the "groupId" key that initView reads.
         */
        fun actionStart(context: Context, groupId: String?) {
            val intent = Intent(context, GroupChildManageActivity::class.java)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)

        }
    }
}
