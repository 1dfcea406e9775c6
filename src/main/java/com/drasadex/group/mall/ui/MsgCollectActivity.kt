/*
 * Lists saved messages with paging and pull-to-refresh, and lets the user delete one or, when
 * opened for picking, return one. Refresh and load-more both call imcollectList with the base
 * class's page. Results go to setData, and errors switch to the empty view. A delete shows the
 * loading dialog and calls imcollectDel, and a successful delete triggers autoRefresh so the list
 * is fetched again.
 */
package com.drasadex.group.mall.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.drasadex.group.mall.R
import com.drasadex.group.mall.section.base.BaseListActivity
import com.drasadex.group.mall.ui.adapter.MsgCollectAdapter
import com.drasadex.group.mall.ui.mvp.MsgCollectPresenter
import com.drasadex.group.mall.ui.mvp.MsgCollectView
import com.drasadex.group.mall.ui.mvp.bean.MsgListBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean

/**
 * 消息收藏
 */
class MsgCollectActivity : BaseListActivity<MsgCollectView, MsgCollectPresenter>(),
    MsgCollectView {

    override fun createPresenter(): MsgCollectPresenter {
        return MsgCollectPresenter()
    }

    override fun initAdapter(): MsgCollectAdapter {
        return MsgCollectAdapter()
    }

    override fun initListener() {
        super.initListener()
        mAdapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.tv_delete -> {
                    // The tapped item is cast to MsgListBean, and its id is the one sent for
                    // deletion.
                    val bean = mAdapter.getItem(i) as MsgListBean
                    showLoadingDialog()
                    mPresenter.imcollectDel(bean.id)
                }
            }

        }
        (mAdapter as MsgCollectAdapter).setOnItemClick(object :
            MsgCollectAdapter.OnSubItemClickListener {
            override fun OnItemClick(position: Int) {
                // Only a launch with the intent extra "type" equal to 1 turns a tap into a pick.
                // In any other case, including a missing extra, the tap does nothing.
                if (intent.getIntExtra("type", 0) == 1) {
                    val item = mAdapter.getItem(position)
                    val bean: MsgListBean = item as MsgListBean
                    // This local intent hides the activity's own intent and carries bean.value
                    // back under "txtValue" with RESULT_OK.
                    val intent = Intent()
                    intent.putExtra("txtValue", bean.value)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    override fun initView() {
        super.initView()
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#F5F5F5")))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onInitRefresh() {
        super.onInitRefresh()
        mPresenter.imcollectList(page)
    }

    override fun onInitLoadMore() {
        super.onInitLoadMore()
        mPresenter.imcollectList(page)
    }

    override fun onError(code: Int, errorMsg: String) {
        showEmptyView()
    }

    override fun onSuccess(loginBean: PageLimitBean<MsgListBean>) {
        showContentView()
        setData(loginBean.data)
    }

    override fun onDelSuccess() {
        dismissLoadingDialog()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * A failed delete only closes the dialog, and the list is left unchanged.
     */
    override fun onDelError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
    }

    override fun title(): String {
        return "消息收藏"
    }
}
