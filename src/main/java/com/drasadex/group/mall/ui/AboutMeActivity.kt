/*
 * Shows the app version, a contact phone number and two agreement links, and runs an in-app update
 * through AboutMePresenter. On start it asks the presenter for version and contact data without
 * showing any dialog. A tap on the version item sets isChechk, so the next onUpdateSuccess opens
 * the update dialog. Accepting that dialog starts a download. The onDownloading callbacks build a
 * horizontal progress dialog the first time they run, and onDownloadSuccess dismisses it and
 * installs the file. The download callbacks post their dialog work through runOnUiThread.
 */
package com.drasadex.group.mall.ui

import android.app.ProgressDialog
import android.text.TextUtils
import android.widget.TextView
import java.io.File

import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.common.library.util.ViewUtils
import com.common.library.util.file.FileUtils
import com.common.library.util.file.IOUtils
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.ArrowItemView
import com.drasadex.group.mall.common.widget.VersionUpdateDialog
import com.drasadex.group.mall.ui.mvp.AboutMePresenter
import com.drasadex.group.mall.ui.mvp.AboutMeView
import com.drasadex.group.mall.ui.mvp.bean.AboutPhoneBean
import com.drasadex.group.mall.ui.mvp.bean.AppVersionBean
import com.drasadex.group.mall.ui.mvp.event.AndroidtoJs

class AboutMeActivity: MVPBaseActivity<AboutMeView, AboutMePresenter>(), AboutMeView {
    /**
     * Filled by onAboutSuccess and used as the raw number for dialling; while it is null or empty,
     * a tap on the contact item does nothing.
     */
    private var phone:String ?= null
    override fun initView() {
        findViewById<TextView>(R.id.tv_version).text = "版本号："+ViewUtils.getVersionName()
        // The startup check stays silent: with the flag false, onUpdateSuccess only sets the item
        // label.
        isChechk = false
        mPresenter.appversion();
        mPresenter.aboutSetting()
    }

    override fun title(): String {
        return "关于我们"
    }

    /**
     * Only a tap on the version item sets this; it is cleared after the dialog is shown or on
     * error, so each tap opens at most one dialog.
     */
    private var isChechk = false // 是否进行检查更新
    override fun initListener() {
        super.initListener()
        findViewById<ArrowItemView>(R.id.item_version).setOnClickListener {
            // The loading dialog opened here is closed by onUpdateSuccess or onError.
            showLoadingDialog()
            isChechk = true
            mPresenter.appversion()
        }

        findViewById<TextView>(R.id.tv_agreement1).setOnClickListener {
            BrowserActivity.forwardUrl(context,"http://mall.example/h5/#/package/packageA/pages/protocol/protocol?id=1","软件许可及用户协议")
        }

        findViewById<TextView>(R.id.tv_agreement2).setOnClickListener {
            BrowserActivity.forwardUrl(context,"http://mall.example/h5/#/package/packageA/pages/protocol/protocol?id=2","隐私政策")
        }

        findViewById<ArrowItemView>(R.id.item_contact).setOnClickListener {
            if(!TextUtils.isEmpty(phone)){
                AndroidtoJs(this).callPhone(phone)
            }
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_about_me
    }

    override fun createPresenter(): AboutMePresenter {
        return AboutMePresenter()
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // On failure the label falls back to the up-to-date text, and any pending manual check is
        // cancelled.
        findViewById<ArrowItemView>(R.id.item_version).tvContent.text = "最新版本"
        isChechk = false
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }
    /**
     * Kept only so onDownloading can put the target version in the progress title.
     */
    private var versionBean: AppVersionBean? = null // 版本信息
    override fun onUpdateSuccess(data: AppVersionBean) {
        dismissLoadingDialog()
        versionBean = data
        val an_version = data.an_version
        val version = IOUtils.getVersion(this)
        // An update is offered only when the local version is known and the server's an_version
        // compares greater. An equal or older server version takes the else branch.
        if (!TextUtils.isEmpty(version) && FileUtils.compareVersion(an_version, version) == 1) {
            //1表示v1大于v2
            if (!TextUtils.isEmpty(data.an_url)) {
                findViewById<ArrowItemView>(R.id.item_version).tvContent.text = "有新版本"
                if (isChechk) {
                    val dialog = VersionUpdateDialog(this)
                    // Only a mandatory_upgrade value of 1 passes true to the dialog; any other
                    // value passes false.
                    if (data.mandatory_upgrade == 1) {
                        dialog.setTvDes(data.update_content,true)
                    } else {
                        dialog.setTvDes(data.update_content,false)
                    }
                    dialog.setOnVersionListener {
                        // The download result comes back through onDownloading, onDownloadSuccess
                        // or onDownloadErr.
                        mPresenter.download(data.an_url)
                        dialog.dismiss()
                    }
                    dialog.show()
                    // Clearing the flag stops later silent version results from reopening the
                    // dialog.
                    isChechk = false
                }
            } else {//不需要更新
                findViewById<ArrowItemView>(R.id.item_version).tvContent.text = "最新版本"
            }
        } else {//不需要更新
            findViewById<ArrowItemView>(R.id.item_version).tvContent.text = "最新版本"
        }
    }

    override fun onAboutSuccess(loginBean: AboutPhoneBean) {
        dismissLoadingDialog()
        phone = loginBean.phone
        // The label shows the number as formatted by ViewUtils.eryPhone, while the unformatted
        // value is kept for dialling.
        findViewById<ArrowItemView>(R.id.item_contact).tvContent.text = ViewUtils.eryPhone(loginBean.phone)
    }

    override fun onDownloadSuccess(file: File) {
        runOnUiThread {
            // Nulling the field lets a later download build a fresh dialog.
            progressDialog?.let {
                it.dismiss();
                progressDialog = null;
            }
            FileUtils.installApk(file)
        }
    }

    /**
     * Created by the first progress callback and then reused; null means no download dialog is on
     * screen.
     */
    private var progressDialog: ProgressDialog? = null;
    override fun onDownloading(progress: Long) {
        runOnUiThread {
            // Setup and show run once per download; later callbacks only move the bar.
            if (null == progressDialog) {
                progressDialog = ProgressDialog(this);
                versionBean?.let {
                    progressDialog?.setTitle("目标版本:" + versionBean?.an_version)
                } ?: run {
                    progressDialog?.setTitle("版本更新")
                }
                progressDialog?.setMessage("更新中...");
                progressDialog?.setCancelable(false);
                progressDialog?.setCanceledOnTouchOutside(false)
                progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // With a maximum of 100, progress is read as a percentage, so a callback value of
                // 42 fills 42 of 100 steps.
                progressDialog?.setMax(100);
                progressDialog?.setIndeterminate(false);
                if (progressDialog?.isShowing() == false) {
                    progressDialog?.show();
                }
            }
            progressDialog?.setProgress(progress.toInt())
        }
    }

    /**
     * Also serves as cleanup from onDestroy, so no progress dialog outlives the activity.
     */
    override fun onDownloadErr() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null;
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onDownloadErr()
    }
}
