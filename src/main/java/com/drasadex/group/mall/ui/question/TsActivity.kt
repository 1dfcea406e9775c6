/*
 * Lists TsListInfo groups whose open state toggles on tap, and opens CommitQuestionAct for a
 * picked entry inside a group. A refresh started in initView leads to onInitRefresh, which asks
 * TsPresenter for the list; the presenter answers through onSuccess or onError. A successful
 * return from the submit screen closes this one.
 */
package com.drasadex.group.mall.ui.question

import android.content.Intent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.drasadex.group.mall.R
import com.drasadex.group.mall.section.base.BaseListActivity
import com.drasadex.group.mall.ui.adapter.TsClsItemAdapter
import com.drasadex.group.mall.ui.mvp.bean.TsListInfo
import com.drasadex.group.mall.ui.mvp.question.TsPresenter
import com.drasadex.group.mall.ui.mvp.question.TsView

import uni.UNI2A8B709.adapter.TsClsAdapter

class TsActivity : BaseListActivity<TsView, TsPresenter>(), TsView {

    override fun createPresenter() = TsPresenter()

    override fun initView() {
        super.initView()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onInitRefresh() {
        super.onInitRefresh()
        mPresenter.tsList()
    }

    override fun initAdapter(): TsClsAdapter {
        return TsClsAdapter()
    }

    override fun initListener() {
        super.initListener()
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position) as TsListInfo
            // Flips the tapped group's isOpen flag and redraws the whole list, so the adapter can
            // draw it open or closed.
            item.isOpen = !(mAdapter.getItem(position) as TsListInfo).isOpen
            mAdapter.notifyDataSetChanged()
        }

        (mAdapter as TsClsAdapter).setOnItemChildListener { adapter, _, position ->
            val itemAdapter = adapter as TsClsItemAdapter
            val intent = Intent(this@TsActivity, CommitQuestionAct::class.java)
            // type and userName come from this screen's own intent, with type defaulting to 0.
            intent.putExtra("type", this.intent.getIntExtra("type", 0))
            intent.putExtra("userName", this.intent.getStringExtra("userName"))
            intent.putExtra("management_id", itemAdapter.getItem(position).id.toString())
            startActivityForResult(intent, 110)
        }

    }

    override fun title(): String {
        return "投诉"
    }

    override fun onSuccess(loginBean: List<TsListInfo>?) {
        showContentView()
        setData(loginBean)
    }

    /**
     * Every error shows the empty view, whatever its code or message.
     */
    override fun onError(code: Int, errorMsg: String) {
        showEmptyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for request 110 reloads the list and then closes this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                finish()
            }
        }
    }
}
