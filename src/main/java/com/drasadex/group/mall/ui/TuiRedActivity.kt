/*
 * Lists one group's returnable red packets page by page through TuiRedPresenter and shows them
 * with RedTuiItemAdapter. The group id comes in as an Intent extra, is read in initView before the
 * first auto refresh, and goes with every list and return request. A child click starts a return.
 * The view callbacks then fill the list, report errors, or, after a return, reload the list and
 * post a RedTuiEvent.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.library.util.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.drasadex.group.mall.R
import com.drasadex.group.mall.section.base.BaseListActivity
import com.drasadex.group.mall.ui.adapter.RedTuiItemAdapter
import com.drasadex.group.mall.ui.mvp.TuiRedPresenter
import com.drasadex.group.mall.ui.mvp.bean.TuiRedItem
import com.drasadex.group.mall.ui.mvp.event.RedTuiEvent
import org.greenrobot.eventbus.EventBus

class TuiRedActivity : BaseListActivity<TuiRedView, TuiRedPresenter>(), TuiRedView {

    companion object {
        /**
         * The extra key must match the one initView reads back with getStringExtra.
         */
        fun actionStart(context: Context, groupId: String?) {
            val intent = Intent(context, TuiRedActivity::class.java)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)
        }
    }

    override fun initAdapter(): BaseQuickAdapter<*, *> {
        return RedTuiItemAdapter()
    }

    override fun createPresenter(): TuiRedPresenter {
        return TuiRedPresenter()
    }

    /**
     * This is null until initView reads the extra, and the request calls assert it with !!.
     */
    private var groupId:String ?=null

    override fun onInitRefresh() {
        super.onInitRefresh()
        mPresenter.returnedPacketList(groupId!!, page.toString())
    }

    override fun onInitLoadMore() {
        super.onInitLoadMore()
        mPresenter.returnedPacketList(groupId!!, page.toString())
    }

    override fun initView() {
        super.initView()
        groupId = intent.getStringExtra("groupId")
        // The refresh is started only after groupId is assigned, so the first request carries it.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initListener() {
        super.initListener()
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position) as TuiRedItem
            showLoadingDialog()
            // The loading dialog shown above is closed by onError or onRedMemberNotSuccess.
            mPresenter.returnedpacket(item,groupId!!,item.id)

        }

        mAdapter.setOnItemClickListener { adapter, view, position ->

        }
    }

    override fun onRedMemberSuccess(count: Int, data: MutableList<TuiRedItem>?) {
        setTotal(count)
        setData(data)
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // Any code other than 1 replaces the list with the empty view; code 1 keeps the list and
        // toasts the message only if it is non-empty.
        if (code != 1) {
            showEmptyView()
        } else {
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.show(errorMsg)
            }
        }
    }

    override fun onRedMemberNotSuccess(item: TuiRedItem) {
        dismissLoadingDialog()
        // Reloads the list after the return and posts the member's nickname with type 1 to
        // EventBus subscribers.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        EventBus.getDefault().post(RedTuiEvent(item.member.nickname,1))
    }

    override fun title(): String {
        return "可退回的红包"
    }
}
