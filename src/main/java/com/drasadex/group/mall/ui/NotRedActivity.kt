/*
 * BaseListActivity drives the paging. onInitRefresh and onInitLoadMore request the page it keeps
 * through returnedPacketList, and onRedMemberSuccess hands the total and the rows back to it. A
 * tap on a row's child view calls grouppacketone with that row's type and order_sn behind a
 * loading dialog. onRedLeadMemberSuccess or onError closes the dialog, and success starts a new
 * refresh.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.library.util.ToastUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.section.base.BaseListActivity
import com.drasadex.group.mall.ui.adapter.RedNotItemAdapter
import com.drasadex.group.mall.ui.mvp.NotRedPresenter
import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The group's red packets that are not all claimed yet (未领取的红包); a row's button claims one
 * share of that packet, and the list shows again.
 */
class NotRedActivity : BaseListActivity<NotRedView, NotRedPresenter>(), NotRedView {
    /**
     * Null when the screen is started without the extra; every request reads it with !!, which
     * then throws.
     */
    private var groupId: String? = null

    override fun initAdapter(): BaseQuickAdapter<*, *> = RedNotItemAdapter()

    override fun createPresenter() = NotRedPresenter()

    override fun title() = "未领取的红包"

    override fun initView() {
        super.initView()
        groupId = intent.getStringExtra("groupId")
        // Shows the refresh header and starts a refresh, the same way a successful claim does.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initListener() {
        super.initListener()
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mAdapter.getItem(position) as TuiRedItem
            showLoadingDialog()
            mPresenter.grouppacketone(groupId!!, item.type, item.order_sn)
        }
    }

    override fun onInitRefresh() {
        // super runs first, so whatever it does to page is done before page is read for the
        // request.
        super.onInitRefresh()
        mPresenter.returnedPacketList(groupId!!, page.toString())
    }

    override fun onInitLoadMore() {
        super.onInitLoadMore()
        mPresenter.returnedPacketList(groupId!!, page.toString())
    }

    override fun onRedMemberSuccess(count: Int, data: List<TuiRedItem>?) {
        // The total is set before the rows; data may be null.
        setTotal(count)
        setData(data)
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) ToastUtils.show(errorMsg)
    }

    override fun onRedLeadMemberSuccess() {
        dismissLoadingDialog()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    companion object {
        fun actionStart(context: Context, groupId: String?) {
            context.startActivity(Intent(context, NotRedActivity::class.java).putExtra("groupId", groupId))
        }
    }
}
