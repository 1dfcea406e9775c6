/*
 * Loads one bill's detail by its id extra and shows its title, price, creation time, payment label
 * and any linked goods. initView starts the presenter request, and onDetailSuccess fills the views
 * when the result arrives.
 */
package com.drasadex.group.mall.ui.packet

import android.text.TextUtils
import android.view.View

import com.common.library.base.MVPBaseActivity
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.BrowserActivity
import com.drasadex.group.mall.ui.mvp.bean.BillOrderDetail
import com.drasadex.group.mall.ui.mvp.packet.BillOrderDetailPresenter
import com.drasadex.group.mall.ui.mvp.packet.BillOrderDetailView

import kotlinx.android.synthetic.main.activity_bill_ordr_detail.*

class BillOrderDetailActivity : MVPBaseActivity<BillOrderDetailView, BillOrderDetailPresenter>(),
    BillOrderDetailView {


    override fun getLayoutResId(): Int {
        return R.layout.activity_bill_ordr_detail
    }

    override fun title(): String {
        return "账单详情"
    }


    override fun initView() {


        // The id extra is required: the !! throws if the starting intent has no string under "id".
        mPresenter.changeDetail(intent.getStringExtra("id")!!)

    }

    override fun onDetailSuccess(loginBean: BillOrderDetail) {

        tvState.text = loginBean.title
        tvPrice.text = "￥${loginBean.price}"
        tvBillTime.text = loginBean.created_at

        // Status codes 1 to 3 each pick a payment label. Any other value leaves the view's current
        // text unchanged.
        when (loginBean.status) {
            "1" -> tvReceiveTime.text = "支付宝"
            "2" -> tvReceiveTime.text = "微信"
            "3" -> tvReceiveTime.text = "余额"
        }

        // The goods name row appears only when value is non-empty. Tapping it opens
        // BrowserActivity with the fixed page address and this bill's goods_id.
        if (!TextUtils.isEmpty(loginBean.value)) {
            tvGoodSName.visibility = View.VISIBLE
            tvGoodSName.text = loginBean.value
            tvGoodSName.setOnClickListener {
                BrowserActivity.forwardZtd(
                    this,
                    "http://shop.example/h5/#/package/packageB/pages/generalProductDetails/generalProductDetails?",
                    loginBean.goods_id
                )
            }

        } else {
            tvGoodSName.visibility = View.GONE
        }
    }

    override fun createPresenter(): BillOrderDetailPresenter {
        return BillOrderDetailPresenter()
    }
}
