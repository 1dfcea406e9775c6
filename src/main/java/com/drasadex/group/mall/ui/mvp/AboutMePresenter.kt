/*
 * Drives the about screen: it fetches the latest app version and the admin settings from the API
 * and downloads an APK, passing each result to the AboutMeView. Both requests are added to
 * mCompositeSubscription, so they are held with the presenter, and their responses reach the view
 * through DefaultHttpSubscriber callbacks. A response whose data field is null becomes an error
 * with code -1. The download does not use the subscription and reports through DownloadUtil
 * listener callbacks instead.
 */
package com.drasadex.group.mall.ui.mvp

import android.text.TextUtils
import android.util.Log

import com.common.library.base.BasePresenter
import com.common.library.base.BaseResult
import com.common.library.net.RetrofitManager
import com.common.library.net.calllback.DefaultHttpSubscriber
import com.common.library.net.calllback.RequestCallBack
import com.common.library.net.util.TransformUtils
import com.common.library.util.file.FileUtils
import com.common.library.util.glide.DownloadUtil
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.bean.AboutPhoneBean
import com.drasadex.group.mall.ui.mvp.bean.AppVersionBean
import com.drasadex.group.mall.ui.net.ApiInterface

import java.io.File

class AboutMePresenter : BasePresenter<AboutMeView>() {

    /**
     * Requests the version info; the view receives either onUpdateSuccess with the payload or
     * onError.
     */
    fun appversion() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java
            ).appversion()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<AppVersionBean>> {
                    override fun onSuccess(data: BaseResult<AppVersionBean>) {
                        val version = data.data
                        if (version != null) {
                            mvpView.onUpdateSuccess(version)
                        } else {
                            // Calls this callback's own onError, so an empty payload reaches the
                            // view as an error with code -1.
                            onError(-1, "暂无数据")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                    }
                })))
    }

    /**
     * Requests the setting keyed "admin_setting"; unlike appversion, errors here also show a toast
     * when the message is not empty.
     */
    fun aboutSetting() {
        mCompositeSubscription.add(
            RetrofitManager.getInstance().getApiService(
                ApiInterface::class.java
            ).aboutSetting("admin_setting")
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(DefaultHttpSubscriber(object : RequestCallBack<BaseResult<AboutPhoneBean>> {
                    override fun onSuccess(data: BaseResult<AboutPhoneBean>) {
                        val result = data.data
                        if (result != null) {
                            data.setSuccess(true)
                            mvpView.onAboutSuccess(result)
                        } else {
                            onError(-1, "数据为空")
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mvpView.onError(code, errorMsg)
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.showToast(errorMsg)
                        }
                    }
                })))
    }

    /**
     * Saves the file as groupchat.apk in the directory from FileUtils.getZhilian and reports
     * progress, the finished File or a failure to the view.
     */
    fun download(url : String) {
        Log.e("shit", "download: $url", )
        DownloadUtil.download(
            url,
            FileUtils.getZhilian().absolutePath, "groupchat.apk",
            object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(file: File) {
                    mvpView.onDownloadSuccess(file)
                }

                override fun onDownloading(progress: Long) {
                    mvpView.onDownloading(progress)
                }

                // On failure the view is notified with no details and a fixed toast is shown; the
                // exception message goes only to the log.
                override fun onDownloadFailed(e: Exception) {
                    Log.e("shit", "onDownloadFailed: ${e.message}", )
                    mvpView.onDownloadErr()
                    com.common.library.util.ToastUtils.show("下载出错")
                }
            }
        )
    }

}
