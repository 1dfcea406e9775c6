/*
 * Shows a paged list of records fetched through CrashOrderPresenter.withdrawLogList, filtered by a
 * month string and a status code that the user picks. Three fields, status, date and page, are
 * shared state, and every refresh or load-more passes them to the presenter as strings. Picking a
 * filter or pressing the header button changes that state and then calls autoRefresh, which goes
 * through onRefresh and so reloads from page 1. Results arrive in onWithdrawApplySuccess, which
 * replaces the adapter contents for the first page and appends for later ones, while an empty page
 * or onError turns load-more off. Tapping a row opens CrashDetailActivity.
 */
package com.drasadex.group.mall.ui.packet

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ViewUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.ArrowItemView
import com.drasadex.group.mall.common.widget.CrashTypeDialog
import com.drasadex.group.mall.ui.adapter.CrashOrderAdapter
import com.drasadex.group.mall.ui.mvp.bean.CrashRecordBean
import com.drasadex.group.mall.ui.mvp.bean.PageLimitBean
import com.drasadex.group.mall.ui.mvp.packet.CrashOrderPresenter
import com.drasadex.group.mall.ui.mvp.packet.CrashOrderView
import kotlinx.android.synthetic.main.activity_bill_order.*
import java.text.SimpleDateFormat
import java.util.Calendar

class CrashOrderActivity : MVPBaseActivity<CrashOrderView, CrashOrderPresenter>(), CrashOrderView {
    /**
     * Rebuilt on each startTime call; the custom layout's button handlers read it back through !!,
     * so they depend on build() having assigned it before show() makes those buttons reachable.
     */
    private var pvTime: TimePickerView? = null
    private val mAdapter = CrashOrderAdapter()
    override fun getLayoutResId(): Int {
        return R.layout.activity_bill_order
    }

    protected override fun title(): String {
        return "提现记录"
    }

    override fun btnTextString(): String {
        return "重置"
    }

    override fun onBtnTextVisibility(): Boolean {
        return true
    }

    /**
     * Clears both filters, puts both labels back to the fallback text and reloads the list.
     */
    override fun onBtnTextAction() {
        super.onBtnTextAction()
        date = ""
        status = ""
        findViewById<ArrowItemView>(R.id.item_time).tvContent.text="全部"

        findViewById<ArrowItemView>(R.id.item_type).tvContent.text = "全部"
        // autoRefresh runs onRefresh below, so page goes back to 1 with the cleared filters.
        refreshLayout.autoRefresh()
    }

    protected override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Load-more is enabled again here because an earlier empty page or error may have
                // switched it off.
                page = 1
                mPresenter.withdrawLogList(page.toString(), status,date)
                refreshLayout.setEnableLoadMore(true)
                // The spinner is closed as soon as the request is issued, without waiting for the
                // presenter's callback.
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Page is advanced before the request, so after the first page this asks for page
                // 2; if that call fails, onError sees page != 1 and keeps the list already shown.
                page++
                mPresenter.withdrawLogList(page.toString(), status,date)
                refreshLayout.finishLoadMore()
            }
        })
        refreshLayout.autoRefresh()
    }

    override fun createPresenter(): CrashOrderPresenter {
        return CrashOrderPresenter()
    }

    protected override fun initListener() {
        super.initListener()
        item_time.setOnClickListener {
            startTime()
        }
        item_type.setOnClickListener {
            val dialog = CrashTypeDialog(this)
            dialog.setOnConfirmListener (object : CrashTypeDialog.OnConfirmListener{
                // The chosen code is stored in status as sent, and any code outside the four
                // listed falls through to the fallback label.
                override fun onConfirm(string: String) {
                    status = string
                    when (string) {
                        "0" -> {
                            item_type.tvContent.text = "审核中"
                        }
                        "2" -> {
                            item_type.tvContent.text = "提现成功"
                        }
                        "-1" -> {
                            item_type.tvContent.text = "审核失败"
                        }
                        "-2" -> {
                            item_type.tvContent.text = "提现失败"
                        }
                        else -> {
                            item_type.tvContent.text = "全部"
                        }
                    }
                    refreshLayout.autoRefresh()
                }
            })
            dialog.show()
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
                val intent = Intent(this, CrashDetailActivity::class.java)
                intent.putExtra("id", item.id)
                intent.putExtra("fee", ViewUtils.format(item.price.toDouble() - item.arrival_price.toDouble()))
                startActivity(intent)
        }
    }

    private fun startTime() {
        // The picker opens on the current time, and Calendar months start at 0, so the month
        // argument 1 in the range bounds means the second month.
        var selectedDate = Calendar.getInstance()//系统当前时间
        val startDate = Calendar.getInstance()
        startDate.set(2013, 1, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2050, 1, 1)
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->//选中事件回调
            val sdf = SimpleDateFormat("yyyy-MM")
            this.date = sdf.format(date)
            refreshLayout.autoRefresh()
            item_time.tvContent.text = this.date
        }).setType(booleanArrayOf(true, true, false, false, false, false))
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setContentTextSize(18) //滚轮文字大小
            .setLayoutRes(R.layout.pickerview_time, CustomListener { v ->
                val tvSubmit = v.findViewById<TextView>(R.id.btnSubmit)
                tvSubmit.setOnClickListener {
                    // returnData fires the OnTimeSelectListener above, which stores the date and
                    // refreshes, and only then is the picker closed.
                    pvTime!!.returnData()
                    pvTime!!.dismiss()
                }
                val ivCancel = v.findViewById<TextView>(R.id.btnCancel)
                ivCancel.setOnClickListener { pvTime!!.dismiss() }
            }) //设置外部布局
            .setTitleSize(20) //标题文字大小
            .setTitleText("选择日期")
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(Color.BLACK) //标题文字颜色
            .setSubmitColor(Color.parseColor("#5E81FF")) //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#A8A8AA")) //取消按钮文字颜色
            .setTitleBgColor(Color.WHITE) //标题背景颜色
            .setBgColor(Color.WHITE) //滚轮背景颜色
            .setDate(selectedDate)
            .setRangDate(startDate, endDate) //起始终止年月日设定
            .isDialog(false) //是否显示为对话框样式
            .build()

        pvTime!!.show()
    }

    private var status = ""
    private var date = ""
    private var page = 1
    override fun onError(code: Int, errorMsg: String) {
        // The no-data view replaces the list only when the first page fails; a failed later page
        // leaves the loaded rows visible.
        if (page == 1) {
            findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE

            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
        // Load-more stays off after any error until the next onRefresh turns it back on.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    override fun onWithdrawApplySuccess(bean: PageLimitBean<CrashRecordBean>) {
        val data=bean.data
        if (data != null&&data.size>0) {
            findViewById<TextView>(R.id.tvNodata).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            // current_page is compared as a string, so only the exact text "1" replaces the
            // adapter contents.
            if (bean.current_page == "1") {
                mAdapter.setNewInstance(data)
            } else {
                mAdapter.addData(
                    data
                )
            }
        } else {
            // An empty later page keeps the rows already loaded and just stops further load-more.
            if (bean.current_page == "1") {
                findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        }
    }

}
