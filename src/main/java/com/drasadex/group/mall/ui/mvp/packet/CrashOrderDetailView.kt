/*
 * Receives either one withdrawal record from CrashOrderDetailPresenter or the code and message of
 * a failed load.
 */
package com.drasadex.group.mall.ui.mvp.packet

import com.drasadex.group.mall.ui.mvp.bean.CrashOrderDetail

interface CrashOrderDetailView {


    fun onError(code: Int, errorMsg: String)

    fun onWithdrawApplySuccess(bean:CrashOrderDetail)//提现详情

}
