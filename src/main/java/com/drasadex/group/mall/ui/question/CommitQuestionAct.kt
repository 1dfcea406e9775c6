/*
 * Collects complaint or feedback text plus up to eight pictures and sends it through
 * CommitQuestionPresenter, choosing the endpoint by the intent's "type" extra. A grid adapter
 * holds the picked pictures, with an add tile of type -1 kept at the front while there is room.
 * Submitting with no pictures calls the presenter at once; otherwise each picture is posted with
 * postFile, and onUploadSuccess counts the returned URLs and sends the form once all have arrived.
 * Either success callback closes the activity with RESULT_OK, while onError dismisses the dialog
 * and shows the message.
 */
package com.drasadex.group.mall.ui.question

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.recyclerview.widget.GridLayoutManager
import com.common.library.base.MVPBaseActivity
import com.common.library.util.GlideEngine
import com.common.library.util.ToastUtils
import com.common.library.widget.SpacesItemDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.adapter.CommitQuestionAdapter
import com.drasadex.group.mall.ui.mvp.bean.ChooseQuestionBean
import com.drasadex.group.mall.ui.mvp.bean.QuestionCommit
import com.drasadex.group.mall.ui.mvp.bean.SubmitComplainBean
import com.drasadex.group.mall.ui.mvp.bean.UploadQuestionBean
import com.drasadex.group.mall.ui.mvp.question.CommitQuestionPresenter
import com.drasadex.group.mall.ui.mvp.question.CommitQuestionView
import kotlinx.android.synthetic.main.activity_commit_question.*
import java.io.File

/**
 * The activity is its own CommitQuestionView, so presenter callbacks arrive in the override
 * methods below on this instance.
 */
class CommitQuestionAct : MVPBaseActivity<CommitQuestionView, CommitQuestionPresenter>(),
    CommitQuestionView {

    private val mAdapter by lazy { CommitQuestionAdapter() }
    /**
     * Number of uploads that have succeeded in the current submit.
     */
    var uploadsize = 0
    /**
     * Number of pictures expected in the current submit; zero means it has not been read yet.
     */
    var adaptersize = 0
    /**
     * URLs returned by the uploads, in the order onUploadSuccess receives them, later joined into
     * one comma-separated string.
     */
    val uploadList = ArrayList<UploadQuestionBean>()
    override fun title(): String {
        // Types 1 and 2 get the complaint title; 0 and any other value get the feedback title.
        return if (intent.getIntExtra("type", 0) == 1 || intent.getIntExtra("type", 0) == 2) "投诉内容" else "我要反馈"
    }

    override fun createPresenter(): CommitQuestionPresenter {
        return CommitQuestionPresenter()
    }

    override fun initView() {
        reclyView.layoutManager = GridLayoutManager(this, 4)
        reclyView.adapter = mAdapter
        reclyView.addItemDecoration(SpacesItemDecoration(10))

        val list = ArrayList<ChooseQuestionBean>()
        // The single starting item, with an empty URL and type -1, is the add tile; the click
        // handlers and the picture counter rely on this marker.
        list.add(ChooseQuestionBean("", -1))
        mAdapter.setNewInstance(list)

    }


    override fun initListener() {
        super.initListener()
        tvQuestion.setOnClickListener {
            // Trimming makes whitespace-only input count as empty.
            if (TextUtils.isEmpty(etContent.text.toString().trim())) {
                if (intent.getIntExtra("type", 0) == 1) {
                    ToastUtils.show("请填写投诉内容")
                } else {
                    ToastUtils.show("请填写反馈内容")
                }
                return@setOnClickListener
            }
            var hasUpload = false
            val data = mAdapter.data
            // Any item whose type is not -1 is a picture, so a grid holding only the add tile has
            // nothing to upload.
            for (data1 in data) {
                if (data1.type != -1) {
                    hasUpload = true
                    break
                }
            }

            showLoadingDialog()
            if (!hasUpload) {
                // Without pictures, type 0 goes to helpSubmit, type 2 goes to submitgroupcomplain
                // and every other value goes to submitcomplain, each with an empty URL string.
                if (intent.getIntExtra("type", 0) == 0) {
                    mPresenter.helpSubmit(etContent.text.toString().trim(), "")
                } else if (intent.getIntExtra("type", 0) == 2) {

                    mPresenter.submitgroupcomplain(
                        intent.getStringExtra("userName"),
                        intent.getStringExtra("management_id"),
                        "",
                        etContent.text.toString().trim()
                    )
                } else {
                    mPresenter.submitcomplain(
                        intent.getStringExtra("userName"),
                        intent.getStringExtra("management_id"),
                        "",
                        etContent.text.toString().trim()
                    )
                }

            } else {
                // The counters are reset before each batch so uploads from an earlier tap are not
                // counted toward this submit.
                uploadsize = 0
                adaptersize = 0
                uploadList.clear()
                // Each picture gets one postFile call, and the form itself is sent later from
                // onUploadSuccess; the loading dialog shown above stays up until then or until
                // onError.
                for (data1 in data) {
                    if (data1.type != -1) {
                        val file = File(data1.url)
                        mPresenter.postFile(file)
                    }
                }
            }
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This only displays the length against 224; the text itself is not cut here.
                tvLimit.text = "${s?.length}/224"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mAdapter.data[position].type == -1) {
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(1)
                    .compressQuality(60)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        override fun onResult(result: MutableList<LocalMedia?>) {
                            // Caps the grid at eight pictures: with the tile and seven pictures
                            // (eight items), the tile at index 0 is dropped, so the picked image
                            // becomes the eighth and no add tile remains.
                            if (mAdapter.data.size >= 8) {
                                mAdapter.removeAt(0)
                            }
                            if (!TextUtils.isEmpty(result[0]!!.realPath)) {
                                // Images over 50 MiB (52,428,800 bytes), by the size
                                // PictureSelector reports, are refused.
                                if (result[0]?.size!! > 50 * 1024 * 1024) {
                                    ToastUtils.show("选择的图片不能超过50M")
                                    return
                                }
                                mAdapter.addData(ChooseQuestionBean(result[0]!!.realPath, 0))
                                // The shown count leaves out the add tile.
                                tvNum.text = "${mAdapter.contentSize()}"

                            } else {
                                ToastUtils.show("选择的图片不能超过50M")
                            }

                        }

                        override fun onCancel() {

                        }

                    })
            } else if (mAdapter.data[position].type == 0) {
                val list = java.util.ArrayList<LocalMedia>()
                val media = LocalMedia()
                media.path = mAdapter.data[position].url
                list.add(media)
                PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(false)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(0, list)

            } else {
                PictureSelector.create(this).externalPictureVideo(mAdapter.data[position].url)
            }
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.ivClose) {
                mAdapter.removeAt(position)
                // Restores the add tile at the front once a slot is free. For example, removing
                // one of eight pictures leaves seven items and no tile, so the tile is inserted at
                // index 0.
                if (mAdapter.data.size < 8 && !mAdapter.isHadAddFlag()) {
                    mAdapter.addData(0, ChooseQuestionBean("", -1))
                }
                tvNum.text = "${mAdapter.contentSize()}"
            }
        }
    }

    override fun showAD() {
    }

    override fun onUploadSuccess(data: String) {

        // adaptersize is read from the adapter on the first upload success of each submit; the form
        // is sent only when the number of successful uploads reaches it.
        if (adaptersize == 0) {
            // For example, with three pictures: this reads 3, the third success brings uploadsize
            // to 3, and only then is the form sent.
            adaptersize = mAdapter.contentSize()
        }
        uploadList.add(UploadQuestionBean(0, data))
        uploadsize++

        if (uploadsize == adaptersize) {
            dismissLoadingDialog()
            var urlStr = ""
            // After upload, type 2 goes to submitgroupcomplain, type 1 goes to submitcomplain and
            // any other value goes to helpSubmit.
            if (intent.getIntExtra("type", 0) == 2) {
                for (mBean in uploadList) {
                    // Joins the URLs with commas and drops the trailing one, so "a,b," becomes
                    // "a,b"; an empty list leaves the string empty.
                    urlStr += "${mBean.url}" + ","
                }
                if (!TextUtils.isEmpty(urlStr)) {
                    urlStr = urlStr.substring(0, urlStr.length - 1)
                }
                mPresenter.submitgroupcomplain(
                    intent.getStringExtra("userName"),
                    intent.getStringExtra("management_id"),
                    urlStr,
                    etContent.text.toString().trim()
                )
            } else if (intent.getIntExtra("type", 0) == 1) {
                for (mBean in uploadList) {
                    urlStr += "${mBean.url}" + ","
                }
                if (!TextUtils.isEmpty(urlStr)) {
                    urlStr = urlStr.substring(0, urlStr.length - 1)
                }
                mPresenter.submitcomplain(
                    intent.getStringExtra("userName"),
                    intent.getStringExtra("management_id"),
                    urlStr,
                    etContent.text.toString().trim()
                )
            } else {
                showLoadingDialog()
                for (mBean in uploadList) {
                    urlStr += "${mBean.url}" + ","
                }
                if (!TextUtils.isEmpty(urlStr)) {
                    urlStr = urlStr.substring(0, urlStr.length - 1)
                }
                mPresenter.helpSubmit(etContent.text.toString().trim(), urlStr)
            }
        }
    }

    /**
     * Handles a QuestionCommit result by closing the screen and reporting RESULT_OK to the caller.
     */
    override fun onQuestionCommitSuccess(data: QuestionCommit) {
        dismissLoadingDialog()
        ToastUtils.show("反馈问题提交成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * This overload takes SubmitComplainBean results and closes the screen the same way, with the
     * complaint message.
     */
    override fun onQuestionCommitSuccess(data: SubmitComplainBean) {
        dismissLoadingDialog()
        ToastUtils.show("投诉成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * A failed upload or submit ends the wait here but leaves the counters as they are; the next
     * submit tap resets them.
     */
    override fun onError(type: Int, msg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_commit_question
    }
}
