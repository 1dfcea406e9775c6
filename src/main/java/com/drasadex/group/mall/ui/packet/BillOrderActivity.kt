/*
 * Shows a paged bill list filtered by month and bill type, and opens a detail screen for the
 * tapped entry. The filters live in the date and status fields. Each change to them, including the
 * reset button, calls autoRefresh; its onRefresh sets page to 1 and asks BillOrderPresenter for
 * that page. Pulling up increments page and requests the next one. Results come back through
 * onWithdrawApplySuccess, which replaces the list for page "1" and appends otherwise. An empty
 * page or an error turns load-more off until the next refresh.
 */
package com.drasadex.group.mall.ui.packet

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.common.library.base.MVPBaseActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.BillTypeDialog
import com.drasadex.group.mall.ui.RedDetailActivity
import com.drasadex.group.mall.ui.adapter.BillOrderAdapter
import com.drasadex.group.mall.ui.mvp.bean.BillOrder
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.mvp.packet.BillOrderPresenter
import com.drasadex.group.mall.ui.mvp.packet.BillOrderView

import kotlinx.android.synthetic.main.activity_bill_order.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class BillOrderActivity : MVPBaseActivity<BillOrderView, BillOrderPresenter>(), BillOrderView {
    private val mAdapter = BillOrderAdapter()
    private var date = ""//日期
    private var status = ""//类型
    /**
     * Page number sent with the last request. Refresh resets it to 1 and load-more increments it
     * before requesting.
     */
    private var page = 1

    override fun initView() {

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1

                mPresenter.billOrder(page.toString(), status, date)

                // Turns load-more back on after an empty page or an error switched it off.
                // finishRefresh runs right after the request starts, not when its response
                // arrives.
                refreshLayout.setEnableLoadMore(true)
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page advances before the request. Neither onError nor onWithdrawApplySuccess
                // changes page afterwards.
                page++

                mPresenter.billOrder(page.toString(), status, date)
                refreshLayout.finishLoadMore()

            }

        })
        // Fires onRefresh, so the first page loads with empty filters when the screen opens.
        refreshLayout.autoRefresh()


    }

    /**
     * Reset action: an empty date and status mean no filter, both labels show the all text, and
     * the list reloads from page 1.
     */
    override fun onBtnTextAction() {
        super.onBtnTextAction()
        date = ""
        status = ""
        item_time.getTvContent().text = "全部"
        item_type.getTvContent().text = "全部"
        refreshLayout.autoRefresh()
    }

    override fun initListener() {
        super.initListener()

        item_time.setOnClickListener {
            startTime()


        }

        item_type.setOnClickListener {

            val dialog = BillTypeDialog(this)
            // type is the code the dialog returns and is sent as status unchanged. Codes 1 to 4
            // get their own labels; any other value, including an empty one, shows the all label.
            dialog.setOnConfirmListener { type ->
                status = type
                when (type) {
                    "1" -> item_type.getTvContent().text = "红包"
                    "2" -> item_type.getTvContent().text = "转账"
                    "3" -> item_type.getTvContent().text = "充值"
                    "4" -> item_type.getTvContent().text = "购物"
                    else -> item_type.getTvContent().text = "全部"
                }
                refreshLayout.autoRefresh()
            }

            dialog.show()
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)

            // Entries with a red_packet open the red packet detail screen. All others open
            // BillOrderDetailActivity, which reads the id extra put here.
            val redPacket = item.red_packet
            if (redPacket != null) {
                // A group_id of 0 means no group, sent as "".
                RedDetailActivity.actionStart(this, if (redPacket.group_id != 0L) redPacket.group_id.toString() else "",
                    redPacket.order_sn, redPacket.type.toString(), null)
            } else {
                val intent = Intent(this, BillOrderDetailActivity::class.java)
                intent.putExtra("id", item.id)
                startActivity(intent)
            }

        }
    }

    /**
     * Kept in a field so the custom layout's buttons, wired up inside the builder, can reach the
     * built picker. A new picker is built on every tap of the time item.
     */
    var pvTime: TimePickerView? = null
    private fun startTime() {

        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so month index 1 is February; the selectable range
        // starts and ends on the first of that month.
        startDate[2013, 1] = 1
        val endDate = Calendar.getInstance()
        endDate[2050, 1] = 1

        // Runs when the submit button calls returnData. The chosen date is stored as a four-digit
        // year, a dash and a two-digit month; then the list reloads and the time label shows that
        // text.
        pvTime = TimePickerBuilder(this) { date: Date, _ ->

            val dateFormat = SimpleDateFormat("yyyy-MM")
            val format = dateFormat.format(date)
            this@BillOrderActivity.date = format

            refreshLayout.autoRefresh()
            item_time.getTvContent().text = this@BillOrderActivity.date

        }.setLayoutRes(R.layout.pickerview_time) { v ->
            val btnSubmit = v.findViewById<TextView>(R.id.btnSubmit)
            btnSubmit.setOnClickListener {
                pvTime!!.returnData()
                pvTime!!.dismiss()
            }

            val btnCancel = v.findViewById<TextView>(R.id.btnCancel)
            btnCancel.setOnClickListener {
                pvTime!!.dismiss()
            }
        }.setType(booleanArrayOf(true, true, false, false, false, false))
            .setCancelText("取消").setSubmitText("确定").setContentTextSize(18).setTitleSize(20)
            .setTitleText("选择日期").setOutSideCancelable(false).isCyclic(true)//滚动是否循环
            .setTitleColor(Color.BLACK).setSubmitColor(Color.parseColor("#5E81FF"))
            .setCancelColor(Color.parseColor("#A8A8AA")).setTitleBgColor(Color.WHITE)
            .setBgColor(Color.WHITE)
            .setDate(selectedDate).setRangDate(startDate, endDate).isDialog(false)
            .build()
        pvTime!!.show()
    }

    override fun btnTextString(): String {
        return "重置"
    }

    override fun title(): String {
        return "账单明细"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bill_order
    }

    override fun onBtnTextVisibility(): Boolean {
        return true
    }

    /**
     * Only a failure on the first page swaps the list for the empty view. Any failure stops
     * load-more until the next refresh.
     */
    override fun onError(code: Int, errorMsg: String) {
        if (page == 1) {
            tvNodata.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
        refreshLayout.setEnableLoadMore(false)
    }

    override fun onWithdrawApplySuccess(bean: PageLimitBean<BillOrder>) {
        val data = bean.data
        // A null or empty data list counts as the end of the list. On the first page it shows the
        // empty view, and load-more is switched off in both cases.
        if (data != null && data.size > 0) {
            tvNodata.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            // current_page comes back as text, so the first page is matched by the string "1".
            // This match alone decides whether the adapter's data is replaced or appended to.
            if (bean.current_page == "1") {
                mAdapter.setNewInstance(data)
            } else {
                mAdapter.addData(data)
            }
        } else {
            if (bean.current_page == "1") {
                tvNodata.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }
            refreshLayout.setEnableLoadMore(false)
        }
    }

    override fun createPresenter(): BillOrderPresenter {
        return BillOrderPresenter()
    }
}
