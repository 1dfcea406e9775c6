/*
 * Callbacks the about presenter uses to deliver app version data, settings, errors, and the
 * progress and result of an APK download.
 */
package com.drasadex.group.mall.ui.mvp

import com.drasadex.group.mall.ui.mvp.bean.AboutPhoneBean
import com.drasadex.group.mall.ui.mvp.bean.AppVersionBean

import java.io.File

interface AboutMeView {
    fun onAboutSuccess(loginBean: AboutPhoneBean)
    fun onUpdateSuccess(data: AppVersionBean)
    fun onError(code: Int, errorMsg: String)
    fun onDownloadSuccess(file: File)
    fun onDownloadErr()
    fun onDownloading(progress: Long)
}
