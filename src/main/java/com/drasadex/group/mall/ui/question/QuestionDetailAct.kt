/*
 * Shows one feedback question and its reply. initView opens a loading dialog and asks
 * QuestionDetailPresenter for the detail using the "id" intent extra. The presenter answers
 * through onQuestionDetailSuccess or onError, and both close that dialog. The question's images
 * and the reply's images each fill their own four-column grid, and tapping a cell in either grid
 * opens a full-screen preview.
 */
package com.drasadex.group.mall.ui.question

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.library.base.MVPBaseActivity
import com.common.library.util.GlideEngine
import com.common.library.util.ToastUtils
import com.common.library.widget.SpacesItemDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.adapter.QuestionDetailAdapter
import com.drasadex.group.mall.ui.mvp.bean.FeedQuestionDetail
import com.drasadex.group.mall.ui.mvp.question.QuestionDetailPresenter
import com.drasadex.group.mall.ui.mvp.question.QuestionDetailView

class QuestionDetailAct : MVPBaseActivity<QuestionDetailView, QuestionDetailPresenter>(), QuestionDetailView {

    /**
     * Holds the question's image URLs; reply images go to mReplyAdapter so the two grids never
     * share a list.
     */
    private val mAdapter by lazy { QuestionDetailAdapter() }
    private val mReplyAdapter by lazy { QuestionDetailAdapter() }

    override fun createPresenter() = QuestionDetailPresenter()
    override fun getLayoutResId() = R.layout.activity_question_detail
    override fun title() = "问题反馈详情"
    override fun initView() {
        // Lets the user select and copy the reply text.
        findViewById<TextView>(R.id.tvAnswerContent).setTextIsSelectable(true)

        findViewById<RecyclerView>(R.id.reclyViewCommit).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.reclyViewCommit).adapter = mAdapter
        findViewById<RecyclerView>(R.id.reclyViewCommit).addItemDecoration(SpacesItemDecoration(10))


        findViewById<RecyclerView>(R.id.reclyViewAnswer).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.reclyViewAnswer).adapter = mReplyAdapter
        findViewById<RecyclerView>(R.id.reclyViewAnswer).addItemDecoration(SpacesItemDecoration(10))

        showLoadingDialog()
        mPresenter.feedbackDetail("${intent.getStringExtra("id")}")
    }

    override fun initListener() {
        super.initListener()
        mAdapter.setOnItemClickListener { _, _, position ->
            onItemMethodClick(mAdapter, position)
        }
        mReplyAdapter.setOnItemClickListener { _, _, position ->
            onItemMethodClick(mReplyAdapter, position)
        }
    }

    /**
     * Wraps the tapped URL in a one-element LocalMedia list and previews index 0, so the viewer
     * shows only that image and cannot swipe to the others in the grid.
     */
    private fun onItemMethodClick(adapter: QuestionDetailAdapter, position: Int) {
        val list = arrayListOf<LocalMedia>()
        val media = LocalMedia()
        media.path = adapter.data[position]
        list.add(media)
        PictureSelector.create(this)
            .themeStyle(R.style.picture_default_style)// xml设置主题
            .isNotPreviewDownload(false)// 预览图片长按是否可以下载
            .loadImageEngine(GlideEngine.createGlideEngine())
            .openExternalPreview(0, list)
    }

    /**
     * With null data the question text is blank and its grid is hidden; because null never equals
     * "0", the reply branch then runs with empty text and a hidden reply grid.
     */
    override fun onQuestionDetailSuccess(data: FeedQuestionDetail?) {
        dismissLoadingDialog()
        findViewById<TextView>(R.id.tvContent).text = data?.text
        if (!TextUtils.isEmpty(data?.pic)) {
            // pic is a comma-separated URL list, so "a.jpg,b.jpg" becomes two cells, and a
            // trailing comma adds an empty entry.
            val list = data?.pic?.split(",")?.toMutableList()
            findViewById<RecyclerView>(R.id.reclyViewCommit).visibility = View.VISIBLE
            mAdapter.setNewInstance(list)
        } else {
            findViewById<RecyclerView>(R.id.reclyViewCommit).visibility = View.GONE
        }

        // Status "0" shows the state label and icon and hides every reply view; any other status,
        // null included, shows the reply text.
        if (data?.status == "0") {
            findViewById<TextView>(R.id.tvState).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivState).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAnswerContent).visibility = View.GONE
            findViewById<RecyclerView>(R.id.reclyViewAnswer).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvState).visibility = View.GONE
            findViewById<ImageView>(R.id.ivState).visibility = View.GONE
            findViewById<TextView>(R.id.tvAnswerContent).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.reclyViewAnswer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAnswerContent).text = data?.revert_detail
            // The reply grid was made visible just above, and this check hides it again when there
            // are no reply images.
            if (!TextUtils.isEmpty(data?.revert_pic)) {
                findViewById<RecyclerView>(R.id.reclyViewAnswer).visibility = View.VISIBLE
                val list = data?.revert_pic?.split(",")?.toMutableList()
                mReplyAdapter.setNewInstance(list)
            } else {
                findViewById<RecyclerView>(R.id.reclyViewAnswer).visibility = View.GONE
            }
        }
    }

    override fun showAD() {
    }

    /**
     * A null or empty message closes the dialog without a toast.
     */
    override fun onError(type: Int, msg: String?) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg)
        }
    }
}
