/*
 * Shows a paged list of friend-request records and leads the user to search, to QR scanning and to
 * the screen that answers a request. The refresh layout drives paging. Each refresh or load-more
 * sets `page` and asks the presenter for that page. The presenter answers through onSuccess or
 * onError, which replace or extend the adapter's rows and hide the list when the first page is
 * empty or fails. A refresh resets both `page` and load-more, and a RESULT_OK return under request
 * code 1236 starts a fresh load.
 */
package com.drasadex.group.mall.ui

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.common.library.util.permissions.XXPermissions
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.enums.SearchType
import com.drasadex.group.mall.section.contact.activity.AddContactActivity
import com.drasadex.group.mall.ui.adapter.ItemRecordAddAdapter
import com.drasadex.group.mall.ui.mvp.AddContactPresenter
import com.drasadex.group.mall.ui.mvp.AddContactView
import com.drasadex.group.mall.ui.mvp.bean.FriendLogListBean

import kotlinx.android.synthetic.main.activity_add_friend.*

/**
 *    AddFriendActivity页面
 */
class AddFriendActivity : MVPBaseActivity<AddContactView, AddContactPresenter>(),
    AddContactView {
    // Holds every row on screen: a first-page result replaces its contents and a later page is
    // appended.
    val adapter = ItemRecordAddAdapter()
    // One-based page number, sent to the presenter as a string; onSuccess and onError read it to
    // tell a first load from a later one, e.g. after two load-mores it is 3.
    var page = 1

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                // A refresh starts paging again, whatever ended it before.
                refreshLayout.setEnableLoadMore(true)
                mPresenter.friendList(page.toString())
                // The spinner closes right after the request is made, not when it answers; rows
                // arrive later through onSuccess or onError.
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                mPresenter.friendList(page.toString())
                // Like onRefresh, this closes the footer at once, and `page` has already moved
                // forward before any answer.
                refreshLayout.finishLoadMore()
            }
        })
        refreshLayout.autoRefresh() //第一次进入触发自动刷新

    }

    override fun initListener() {
        super.initListener()
        // A waiting request made to this user opens the screen that accepts or refuses it.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item.status == "0" && item.type == AddFriendInfoActivity.TYPE_APPLY_RECEIVE) {
                AddFriendInfoActivity.forward(this, item.type, item.friend_id)
            }
        }
        tv_search.setOnClickListener {
            AddContactActivity.startAction(context, SearchType.CHAT)
        }
        tvScan.setOnClickListener {
            // Camera permission is asked for on each tap; the scanner opens only when all
            // requested permissions are granted, and otherwise a toast reports the refusal.
            XXPermissions.with(context)
                .permission("android.permission.CAMERA")
                .request { permissions, all ->
                    if (all) {
                        val intent = Intent(context, ScanAct::class.java)
                        intent.putExtra("type", 0)
                        context.startActivity(intent)
                    } else {
                        ToastUtils.show("权限被拒绝")
                    }
                }
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_add_friend
    }

    override fun createPresenter(): AddContactPresenter {
        return AddContactPresenter()
    }

    override fun title(): String {
        return "新的朋友"
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1236 is the request code that AddFriendInfoActivity.forward uses, so accepting or
        // refusing a request there reloads this list from page 1.
        if (resultCode == RESULT_OK && requestCode == 1236) {
            refreshLayout.autoRefresh()
        }
    }

    override fun onError(code: Int, errorMsg: String) {

        // Only a failure on the first page hides the header and list; a failure on a later page
        // leaves the loaded rows on screen.
        if (page == 1) {
            tvRecord.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
        // A failed load also switches load-more off, until the next refresh.
        refreshLayout.setEnableLoadMore(false)

    }

    override fun onSuccess(total: Int, data: MutableList<FriendLogListBean>?) {

        // A non-empty result shows both views again, since an earlier empty first page may have
        // hidden them; `total` is not read.
        if (data != null && data.size > 0) {
            tvRecord.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            if (page == 1) {
                adapter.setNewInstance(data)
            } else {
                adapter.addData(data)
            }
        } else {
            if (page == 1) {
                tvRecord.visibility = View.GONE
                recyclerView.visibility = View.GONE
            }
            // An empty page ends paging by switching load-more off, until the next refresh.
            refreshLayout.setEnableLoadMore(false)
        }


    }
}
