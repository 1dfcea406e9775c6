/*
 * Receives one page of withdrawal history from CrashOrderPresenter, or the code and message of a
 * failed load.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.drasadex.group.mall.ui.mvp.bean.CrashRecordBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean

interface CrashOrderView {


    fun onError(code: Int, errorMsg: String)

    fun onWithdrawApplySuccess(bean:PageLimitBean<CrashRecordBean>)//提现历史

}
