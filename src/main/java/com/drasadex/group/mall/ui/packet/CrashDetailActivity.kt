/*
 * Shows one cash-withdrawal order. initView sets up the list and asks CrashOrderDetailPresenter
 * for the order whose id came in the launching intent. onWithdrawApplySuccess then fills the
 * status, amount, fee, account name and log list from the returned CrashOrderDetail.
 */
package com.drasadex.group.mall.ui.packet

import androidx.recyclerview.widget.LinearLayoutManager

import com.common.library.base.MVPBaseActivity
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.adapter.CrashItemAdapter
import com.drasadex.group.mall.ui.mvp.bean.CrashOrderDetail
import com.drasadex.group.mall.ui.mvp.packet.CrashOrderDetailPresenter
import com.drasadex.group.mall.ui.mvp.packet.CrashOrderDetailView
import kotlinx.android.synthetic.main.activity_crash_detail.*

class CrashDetailActivity : MVPBaseActivity<CrashOrderDetailView, CrashOrderDetailPresenter>(),
    CrashOrderDetailView {
    private val mAdapter = CrashItemAdapter();
    override fun getLayoutResId(): Int {
        return R.layout.activity_crash_detail
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter;
        // The "id" extra is required; if it is absent, the !! throws before any request is made.
        mPresenter.withdrawLogListDetail(intent.getStringExtra("id")!!)
    }

    override fun onError(code: Int, errorMsg: String) {
    }

    override fun onWithdrawApplySuccess(bean: CrashOrderDetail) {
        // Status arrives as a string code; any value other than the five listed leaves tvState as
        // the layout set it.
        when(bean.status){
            "0"-> tvState.setText("提现申请已提交，请等待审核")
            "1"-> tvState.setText("待打款")
            "2"-> tvState.setText("到账成功")
            "-1"-> tvState.setText("审核失败")
            "-2"-> tvState.setText("到账失败")
        }
        tvBillTime.setText("¥"+bean.price)
        // The fee comes from the launching intent, not from the response, so a missing "fee" extra
        // shows "¥null".
        tvBillFee.setText("¥"+intent.getStringExtra("fee"))
        tvReceiveTime.setText(bean.alipay_username)

        // Replaces the adapter's whole list with the order's log entries.
        mAdapter.setNewInstance(bean.log)
    }

    override fun title(): String {
        return "零钱提现"
    }

    override fun createPresenter(): CrashOrderDetailPresenter {
        return CrashOrderDetailPresenter();
    }
}
