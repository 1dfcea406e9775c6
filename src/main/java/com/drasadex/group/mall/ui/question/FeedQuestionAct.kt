/*
 * Shows the user's own feedback records page by page, with pull-to-refresh, load-more and a header
 * button that clears all records. The presenter fetches and clears the data, and the results come
 * back through onQuestionSuccess, onQuestionClearSuccess and onError. `page` is shared between the
 * refresh listener and these callbacks: a refresh resets it to 1, load-more increments it, and the
 * success callback reads it to decide whether to replace or append rows. Clearing the records and
 * returning with RESULT_OK from the submit screen both end in autoRefresh, so the list reloads
 * from page 1.
 */
package com.drasadex.group.mall.ui.question

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.library.base.MVPBaseActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.adapter.FeedQuestionAdapter
import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionItem
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.mvp.question.FeedQuestionPresenter
import com.drasadex.group.mall.ui.mvp.question.FeedQuestionView
import kotlinx.android.synthetic.main.activity_question_feed.*

/**
 * 描述: 问题反馈
 */
class FeedQuestionAct : MVPBaseActivity<FeedQuestionView, FeedQuestionPresenter>(), FeedQuestionView {

    private val mAdapter: FeedQuestionAdapter by lazy { FeedQuestionAdapter() }
    // The page last requested. onQuestionSuccess reads it when the response arrives, so it must be
    // updated before each presenter call.
    var page = 1

    override fun getLayoutResId() = R.layout.activity_question_feed

    override fun title() = "问题反馈"

    override fun showAD() {
    }

    override fun createPresenter(): FeedQuestionPresenter = FeedQuestionPresenter()

    override fun initView() {
        reclyView.layoutManager = LinearLayoutManager(this)
        reclyView.adapter = mAdapter
    }

    override fun onBtnTextVisibility() = true

    override fun btnTextString(): String = "清空记录"

    // The loading dialog shown here stays up until onQuestionClearSuccess or onError dismisses it.
    override fun onBtnTextAction() {
        super.onBtnTextAction()
        showLoadingDialog()
        mPresenter.feedbackClear("")
    }

    override fun initListener() {
        super.initListener()
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number goes up before the request, so after page 1 the next load asks
                // for page 2.
                page++
                mPresenter.feedbackList(page)
                refreshLayout.finishLoadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                mPresenter.feedbackList(page)
                refreshLayout.finishRefresh()
            }

        })
        tvQuestion.setOnClickListener {
            val intent = Intent(this, CommitQuestionAct::class.java)
            startActivityForResult(intent, 5438)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, QuestionDetailAct::class.java)
            intent.putExtra("id", mAdapter.data[position].id.toString())
            startActivity(intent)
        }
        // autoRefresh fires onRefresh, so page 1 loads as soon as the screen opens.
        refreshLayout.autoRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reload happens only when the screen started with request code 5438 returns RESULT_OK.
        // A cancelled submission leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 5438) {
            refreshLayout.autoRefresh()
        }
    }

    override fun onQuestionSuccess(data: PageLimitBean<FeedQuestionItem>?) {
        if (data?.data!= null && data.data!!.size> 0) {
            llNoData.visibility = View.GONE
            reclyView.visibility = View.VISIBLE
            tvBtnText?.visibility = View.VISIBLE
            if (page == 1) {
                mAdapter.setNewInstance(data.data)
            } else {
                mAdapter.addData(data.data!!)
            }
            // current_page is converted to Int through its string form. For example, current_page
            // 3 with total 3 turns load-more off, while current_page 2 with total 3 turns it on.
            if (data.current_page.toString().toInt() >= data.total) {
                refreshLayout.setEnableLoadMore(false)
            } else {
                refreshLayout.setEnableLoadMore(true)
            }
        } else {
            // An empty later page keeps the rows already shown and only stops load-more. Only an
            // empty first page switches to the no-data view.
            if (page == 1) {
                llNoData.visibility = View.VISIBLE
                reclyView.visibility = View.GONE
                tvBtnText?.visibility = View.GONE
            }
            refreshLayout.setEnableLoadMore(false)
        }
    }

    override fun onQuestionClearSuccess() {
        dismissLoadingDialog()
        refreshLayout.autoRefresh()
    }

    override fun onError(type: Int, errorMsg: String?) {
        dismissLoadingDialog()
        // Only error type 1 switches to the empty state. Any other type just dismisses the loading
        // dialog.
        if (type == 1) {
            llNoData.visibility = View.VISIBLE
            reclyView.visibility = View.GONE
            tvBtnText?.visibility = View.GONE
            refreshLayout.setEnableLoadMore(false)
        }
    }
}
