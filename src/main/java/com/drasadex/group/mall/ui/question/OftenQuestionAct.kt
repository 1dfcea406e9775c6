/*
 * Builds a help-center screen with a search box, a top list of common questions and a list of
 * expandable categories. Both lists are filled from one paged call,
 * commonProblemClassification(page, keyword). The call runs on refresh, on load-more and after
 * every edit of the search box. onClsSuccess puts the first category's questions into the top list
 * and the remaining categories into the category adapter. Tapping a question in either list opens
 * a web page in BrowserActivity with the question id and the stored app token. Tapping a category
 * that has questions toggles its isOpen flag. page and keyword are shared between the listeners
 * and the success callback.
 */
package com.drasadex.group.mall.ui.question

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.common.library.util.ViewUtils
import com.common.library.util.sp.SPHelper
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.BrowserActivity
import com.drasadex.group.mall.ui.adapter.QuestionAdapter
import com.drasadex.group.mall.ui.mvp.bean.OftenQuestionList
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.mvp.question.OftenQuestionPresenter
import com.drasadex.group.mall.ui.mvp.question.OftenQuestionView
import kotlinx.android.synthetic.main.activity_often_question.*
import uni.UNI2A8B709.adapter.QuestionClsAdapter

/**
 * 描述: 常见问题
 */
class OftenQuestionAct : MVPBaseActivity<OftenQuestionView, OftenQuestionPresenter>(), OftenQuestionView {
    private val mAdapter: QuestionAdapter by lazy { QuestionAdapter() }
    private val mClsAdapter: QuestionClsAdapter by lazy { QuestionClsAdapter() }
    var pagePos = -1
    var page = 1
    /**
     * An empty keyword means no search is active. onClsSuccess checks this to decide whether to
     * move the first category out of the category list.
     */
    var keyword = ""

    override fun getLayoutResId() = R.layout.activity_often_question

    override fun title() = "常见问题"

    override fun showAD() {
    }

    override fun createPresenter(): OftenQuestionPresenter = OftenQuestionPresenter()

    override fun initView() {
        reclyViewOften.layoutManager = LinearLayoutManager(this)
        reclyViewOften.adapter = mAdapter
        reclyView.layoutManager = LinearLayoutManager(this)
        reclyView.adapter = mClsAdapter
        // The listener is registered before autoRefresh below, so the first refresh reaches
        // onRefresh and loads page 1.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                mPresenter.commonProblemClassification(page, keyword)
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                mPresenter.commonProblemClassification(page, keyword)
                refreshLayout.finishLoadMore()
            }

        })
        refreshLayout.autoRefresh()
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit that leaves text in the box reloads from page 1, using the whole text
                // as the keyword. The top list is hidden because search results appear only in the
                // category list.
                if (!TextUtils.isEmpty(s)) {
                    tvOften.text = "相关问题"
                    reclyViewOften.visibility = View.GONE
                    tvCls.visibility = View.GONE
                    keyword = s.toString()
                    refreshLayout.autoRefresh()
                } else {
                    // When the box is cleared, the keyboard is hidden, the top list comes back,
                    // and the unfiltered list reloads.
                    ViewUtils.hideSoftKeyboard(this@OftenQuestionAct)
                    reclyViewOften.visibility = View.VISIBLE
                    tvCls.visibility = View.VISIBLE
                    tvOften.text = "常见问题"
                    keyword = ""
                    refreshLayout.autoRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The listener consumes only ENTER key-down events. It returns false for all other editor
        // actions.
        etSearch.setOnEditorActionListener { _, _, event ->
            event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        }
    }

    override fun initListener() {
        super.initListener()
        tvFeed.setOnClickListener {
            val intent = Intent(this, FeedQuestionAct::class.java)
            startActivity(intent)
        }
        // The token is read from SPHelper under "app_token" at the moment of the tap and is added
        // to the page query together with the question id.
        mAdapter.setOnItemClickListener { _, _, position ->
            BrowserActivity.forwardUrl(this, "https://app.example/h5/#/package/packageA/pages/helpCenterDetilas/helpCenterDetilas?id=${mAdapter.data[position].id}&token=${SPHelper.getInstance().getString("app_token")}")
        }
        // The adapter passed here is cast to QuestionAdapter. position therefore indexes a
        // question in a category's nested list, not a category.
        mClsAdapter.setOnItemChildListener { adapter, _, position ->
            val itemAdapter = adapter as QuestionAdapter
            BrowserActivity.forwardUrl(this, "https://app.example/h5/#/package/packageA/pages/helpCenterDetilas/helpCenterDetilas?id=${itemAdapter.data[position].id}&token=${SPHelper.getInstance().getString("app_token")}")
        }
        mClsAdapter.setOnItemClickListener { _, _, position ->
            if (mClsAdapter.data[position].help_list != null && mClsAdapter.data[position].help_list.size > 0) {
                mClsAdapter.data[position].isOpen = !mClsAdapter.data[position].isOpen
                mClsAdapter.notifyDataSetChanged()
            } else {
                // A tapped category with no questions only records its index in pagePos.
                pagePos = position
            }
        }
    }

    override fun onClsSuccess(dataSub: PageLimitBean<OftenQuestionList>) {
        val data = dataSub.data
        if (data != null && data.size > 0) {
            scContent.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
            if (page == 1) {
                // setOfenQuestionUi runs before removeAt, so data[0] is still the first category.
                // For example, 4 categories with no keyword: the first category's help_list fills
                // the top list and the other 3 go to the category adapter. With a keyword, all 4
                // stay in the category list while the top list is hidden.
                setOfenQuestionUi(data)
                // Without a keyword the first category is shown as the common-question list
                if (TextUtils.isEmpty(keyword)) {
                    data.removeAt(0)
                }
                mClsAdapter.setNewInstance(data)
                // A first page with results turns load-more back on after an earlier empty page
                // turned it off.
                refreshLayout.setEnableLoadMore(true)
            } else {
                mClsAdapter.addData(data)
            }
        } else if (page > 1) {
            // An empty later page keeps the categories already shown and only stops load-more.
            refreshLayout.setEnableLoadMore(false)
        } else {
            scContent.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        }
    }

    /**
     * This replaces the top list with the first category's questions. It needs data to be
     * non-empty, which onClsSuccess checks before calling it.
     */
    private fun setOfenQuestionUi(data: MutableList<OftenQuestionList>) {
        mAdapter.setNewInstance(data[0].help_list)
    }

    /**
     * Errors only show a toast when a message exists. The lists, views and load-more state stay as
     * they were.
     */
    override fun onError(type: Int, errorMsg: String?) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }
}
