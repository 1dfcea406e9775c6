/*
 * Shows a member list for one group, and the "type" extra picks where the rows come from:
 * presenter calls for types 0 and 2, and the view model's mute list for any other type. Refresh
 * and load-more both go through onInitRefresh and onInitLoadMore. Results come back either through
 * the TuiGroupView callbacks or through the LiveData observers registered in initView, and both
 * paths end in setData or showEmptyView. The header button opens GroupPickContactsActivity with
 * request code 3563 or 3562, and onActivityResult turns the picked members into a mute or a
 * red-packet ban request. A successful change posts a GroupChangeEvent and starts autoRefresh
 * again.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.library.util.ToastUtils
import com.hyphenate.easeui.domain.EaseUser
import com.hyphenate.easeui.model.EaseEvent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.db.entity.EmUserEntity
import com.drasadex.group.mall.common.enums.Status
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback
import com.drasadex.group.mall.common.livedatas.LiveDataBus
import com.drasadex.group.mall.common.net.Resource
import com.drasadex.group.mall.section.base.BaseListActivity
import com.drasadex.group.mall.section.group.activity.GroupPickContactsActivity
import com.drasadex.group.mall.section.group.viewmodels.GroupMemberAuthorityViewModel
import com.drasadex.group.mall.ui.adapter.ContactPersonAdapter
import com.drasadex.group.mall.ui.mvp.TuiGroupPresenter
import com.drasadex.group.mall.ui.mvp.bean.Member
import com.drasadex.group.mall.ui.mvp.bean.MemberData
import com.drasadex.group.mall.ui.mvp.event.GroupChangeEvent
import org.greenrobot.eventbus.EventBus

/**
 * Lists group members for the "type" extra: 0 uses groupLogList, 2 uses forbidPacketList,
 * anything else shows the mute list. The actionStart overload without a type leaves it at 0.
 */
class TuiGroupActivity : BaseListActivity<TuiGroupView, TuiGroupPresenter>(), TuiGroupView {
    /**
     * Set from the intent in initView before the first autoRefresh, which the later non-null
     * assertions depend on.
     */
    private var groupId: String? = null
    /**
     * Cached copy of the "type" extra, used for the data source and the request code; other
     * methods read the extra again, and they agree only because neither value changes after
     * initView.
     */
    private var type = 0
    /**
     * Loads the mute list and sends mute and unmute requests; its results arrive through the
     * observers set up in initView.
     */
    private lateinit var viewModel: GroupMemberAuthorityViewModel

    override fun initAdapter(): BaseQuickAdapter<*, *> {
        return ContactPersonAdapter()
    }

    override fun initListener() {
        super.initListener()
        // The row's delete button lifts the red-packet ban by the member's phone with flag "0" for
        // type 2, or unmutes by member id for type 1; for other types it does nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_delete) {
                if (intent.getIntExtra("type", 0) == 2) {
                    showLoadingDialog()
                    mPresenter.forbidpacket(
                        groupId!!, (mAdapter as ContactPersonAdapter).getItem(position).member.phone, "0"
                    )
                } else if (intent.getIntExtra("type", 0) == 1) {
                    viewModel.unMuteGroupMembers(groupId, arrayListOf((mAdapter as ContactPersonAdapter).getItem(position).member.id))
                }
            }
        }
    }

    /**
     * The action button is shown only for types 1 and 2, the two lists this screen can edit.
     */
    override fun onBtnTextVisibility(): Boolean {
        return intent.getIntExtra("type", 0) == 1 || intent.getIntExtra("type", 0) == 2
    }

    override fun btnTextString(): String {
        return "管理"
    }

    override fun onBtnTextAction() {
        super.onBtnTextAction()
        // Comma-joined existing members handed to the picker, phones for type 2 and ids for type
        // 1; ids a and b become "a,b", while phones keep the trailing comma, as in "p1,p2,".
        var ids = ""
        if (mAdapter.data.isNotEmpty()) {
            val contactPersonAdapter: ContactPersonAdapter = mAdapter as ContactPersonAdapter
            if (intent.getIntExtra("type", 0) == 2) {
                contactPersonAdapter.data.forEach {
                    ids += it.member.phone + ","
                }
            } else if (intent.getIntExtra("type", 0) == 1) {
                contactPersonAdapter.data.forEach {
                    ids += it.member.id + ","
                }
                // Removes the final comma; this runs only when the adapter has rows, so the string
                // is never empty here.
                ids = ids.substring(0, ids.length - 1)
            }
            // The request code, 3563 for type 1 and 3562 otherwise, selects which branch of
            // onActivityResult handles the picked members.
            GroupPickContactsActivity.actionStartForResult(
                this, groupId, ids, 1, true, if (type == 1) 3563 else 3562
            )
        } else GroupPickContactsActivity.actionStartForResult(
            this, groupId, 1, true, if (type == 1) 3563 else 3562
        )
    }

    override fun title(): String {
        // Uses the same mapping as onInitRefresh: 0, 2, and every other value.
        return if (intent.getIntExtra("type", 0) == 0) "退群成员"
        else if (intent.getIntExtra("type", 0) == 2) "禁止领取红包成员" else "禁言列表"
    }

    override fun initView() {
        super.initView()
        viewModel = ViewModelProvider(this).get(GroupMemberAuthorityViewModel::class.java)
        groupId = intent.getStringExtra("groupId")
        type = intent.getIntExtra("type", 0)
        // Starts the first load through the refresh layout, which calls onInitRefresh, so it has
        // to come after groupId and type are read.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // The keys of the returned map are the muted usernames; each becomes a MemberData that
        // takes its avatar and nickname from DemoHelper's user info, or uses the username as
        // nickname when there is no info.
        viewModel.muteMembersObservable.observe(this) { response ->
            parseResource(response, object : OnResourceParseCallback<Map<String, Long>>() {
                override fun onSuccess(data: Map<String, Long>?) {
                    val mutes: List<EaseUser> = EmUserEntity.parse(data!!.keys.toList())
                    Log.e("shit", "onSuccess: ${mutes.size}")
                    if (mutes.isNotEmpty()) {
                        val list: MutableList<MemberData> = mutableListOf()
                        mutes.forEach {
                            Log.e("shit", "onSuccess: ${it.avatar}")
                            val userInfo = DemoHelper.getInstance().getUserInfo(it.username)
                            list.add(
                                MemberData(
                                    "",
                                    "",
                                    Member(
                                        icon = if (userInfo == null) "" else userInfo.avatar,
                                        id = it.username,
                                        phone = "",
                                        nickname = if (userInfo == null) it.username else userInfo.nickname,
                                    ),
                                    ""
                                )
                            )
                        }
                        setData(list)
                    } else {
                        showEmptyView()
                    }
                }
            })
        }
        // After a mute or unmute succeeds, posts event code 6 and a group_change event on
        // LiveDataBus, then reloads the list.
        viewModel.refreshObservable.observe(this) { response ->
            parseResource(response, object : OnResourceParseCallback<String>() {
                override fun onSuccess(data: String?) {
                    EventBus.getDefault().post(GroupChangeEvent(6, groupId, data))
                    LiveDataBus.get()
                        .with("group_change")
                        .postValue(EaseEvent.create("group_change", EaseEvent.TYPE.GROUP))
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            })
        }
    }

    override fun onInitRefresh() {
        super.onInitRefresh()
        // Type 1 and every other unmatched value load the whole mute list in one call, so
        // load-more is switched off.
        when (type) {
            0 -> mPresenter.groupLogList(groupId!!, page.toString())
            2 -> mPresenter.forbidPacketList(groupId!!, page.toString())
            else -> {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                viewModel.getMuteMembers(groupId)
            }
        }
    }

    override fun onInitLoadMore() {
        super.onInitLoadMore()
        when (type) {
            0 -> mPresenter.groupLogList(groupId!!, page.toString())
            2 -> mPresenter.forbidPacketList(groupId!!, page.toString())
            else -> {
                viewModel.getMuteMembers(groupId)
            }
        }
    }

    // presenter
    override fun createPresenter(): TuiGroupPresenter {
        return TuiGroupPresenter()
    }

    /**
     * Presenter result for the paged lists of types 0 and 2: passes the server count and the rows
     * to the base list.
     */
    override fun onSuccess(count: Int, data: MutableList<MemberData>?) {
        setTotal(count)
        setData(data)
        Log.e("shit", "onSuccess: ${data?.size}")
    }

    override fun onRedMemberSuccess(count: Int, data: MutableList<MemberData>?) {
        (mAdapter as ContactPersonAdapter).typeSet(1)
        setTotal(count)
        setData(data)
    }

    /**
     * Code 1 keeps the current list and shows a non-empty message as a toast; any other code
     * replaces the list with the empty view.
     */
    override fun onError(i: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (i != 1) {
            showEmptyView()
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    /**
     * Runs after a red-packet ban or unban request: reloads the list, then posts event 7 when
     * status is "1" and 71 otherwise, carrying the affected usernames.
     */
    override fun onRedMemberNotSuccess(status: String, usernames: String) {
        dismissLoadingDialog()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        if (status == "1") EventBus.getDefault().post(GroupChangeEvent(7, groupId, usernames))
        else EventBus.getDefault().post(GroupChangeEvent(71, groupId, usernames))
    }

    /**
     * Routes a Resource by its status: success and error both hide loading first, an error shows a
     * toast unless the callback sets hideErrorMsg, and loading passes any partial data; a null
     * response is ignored.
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
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Keeps only the picked members that are not already in the group's mute list; if every
        // pick is already muted, the full picked list is sent. Picking [a, b] with a muted sends
        // [b], and picking [a] alone sends [a].
        if (resultCode == RESULT_OK && requestCode == 3563 && data != null) {
            val listData: MutableList<String> = mutableListOf()
            val newmembers = data.getStringArrayListExtra("newmembers")
            val mutes = DemoHelper.getInstance().groupManager.getGroup(groupId).muteList
            newmembers?.forEach {
                if (!mutes.contains(it)) {
                    listData.add(it)
                }
            }
            viewModel.muteGroupMembers(groupId, listData.ifEmpty {
                newmembers
            }, 600000L)
        }
        // Joins the picked ids as "x,y," and cuts the last comma to get "x,y", then sends the ban
        // with flag "1".
        if (resultCode == RESULT_OK && requestCode == 3562 && data != null) {
            var ids: String = ""
            val newmembers = data.getStringArrayListExtra("newmembers")
            newmembers?.forEach {
                ids += "$it,"
            }
            ids = ids.substring(0, ids.length - 1)
            showLoadingDialog()
            mPresenter.forbidpacket(groupId!!, ids, "1")
        }
    }
    companion object {
        /**
         * Puts no type extra on the intent, so the activity reads type 0.
         */
        fun actionStart(context: Context, groupId: String?) {
            val intent = Intent(context, TuiGroupActivity::class.java)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)
        }

        fun actionStart(context: Context, groupId: String?, type: Int) {
            val intent = Intent(context, TuiGroupActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
