/*
 * Shows one transfer's detail and lets the receiving side accept it or send it back. A caller
 * opens it through actionStart. initView reads the extras, resolves the user name and asks the
 * presenter for the detail, and onRedDetailSuccess then lays out the amount, state icon, tips and
 * times. After a receive or a return succeeds, the detail is fetched again so the screen redraws
 * from the new status, and each detail result is posted on the default EventBus together with the
 * chat message.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.common.library.base.MVPBaseActivity
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.EaseIM
import com.hyphenate.easeui.provider.EaseUserProfileProvider
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.mvp.BillDetailPresenter
import com.drasadex.group.mall.ui.mvp.BillDetailView
import com.drasadex.group.mall.ui.mvp.bean.BillDetailBean
import com.drasadex.group.mall.ui.mvp.event.BillEvent

import kotlinx.android.synthetic.main.activity_forward_detail.*

import org.greenrobot.eventbus.EventBus

/**
 * Description:账单详情
 */
class BillDetailActivity : MVPBaseActivity<BillDetailView, BillDetailPresenter>(), BillDetailView {

    /**
     * Resolved in initView through the user provider, not taken as the raw conversation id; every
     * presenter call passes it.
     */
    private var userName: String? = null
    /**
     * True when the viewer sent the transfer; it picks which layout branch onRedDetailSuccess
     * uses.
     */
    private var isSend: Boolean = false
    private var orderSign: String? = null
    /**
     * The chat message the transfer belongs to, handed back out in each BillEvent.
     */
    private var message: EMMessage? = null

    companion object {
        /**
         * The extra keys written here must match the ones read in initView; the message goes in as
         * a Parcelable extra.
         */
        fun actionStart(context: Context, isSend: Boolean, userName: String, orderSign: String, message: EMMessage) {
            val intent = Intent(context, BillDetailActivity::class.java)
            intent.putExtra("isSend", isSend)
            intent.putExtra("userName", userName)
            intent.putExtra("orderSign", orderSign)
            intent.putExtra("message", message)
            context.startActivity(intent)
        }
    }

    override fun createPresenter() = BillDetailPresenter()

    override fun getLayoutResId() = R.layout.activity_forward_detail

    override fun title() = "转账详情"

    override fun initView() {
        isSend = intent.getBooleanExtra("isSend", false)
        val conversationId = intent.getStringExtra("userName")
        orderSign = intent.getStringExtra("orderSign")
        message = intent.getParcelableExtra("message")
        // Maps the conversation id to that user's username; if no provider is set, userName stays
        // null.
        val userProvider: EaseUserProfileProvider? = EaseIM.getInstance().userProvider
        if (null != userProvider) {
            userName = userProvider.getUser(conversationId).username
        }
        // First detail load; the views stay as the layout defines them until onRedDetailSuccess
        // arrives.
        mPresenter.billDetail(orderSign!!,userName!!)
    }

    override fun initListener() {
        super.initListener()
        // Sends the transfer back; the loading dialog is closed in onRedReturedSuccess or onError.
        tvBillBack.setOnClickListener {
            showLoadingDialog()
            mPresenter.returnedTransfer(userName!!, orderSign!!)
        }
        // Accepts the transfer; the result comes back in onRedReceiveSuccess or onError.
        btn_login.setOnClickListener {
            showLoadingDialog()
            mPresenter.getTransfer(userName!!, orderSign!!)
        }
    }

    /**
     * 领取成功
     */
    override fun onRedReceiveSuccess() {
        dismissLoadingDialog()
        // Reloads the detail rather than patching the views, so the new status drives the whole
        // layout.
        mPresenter.billDetail(orderSign!!,userName!!)
    }

    /**
     * 退回成功
     */
    override fun onRedReturedSuccess() {
        dismissLoadingDialog()
        mPresenter.billDetail(orderSign!!,userName!!)
    }

    /**
     * Only hides the loader; an empty message shows no toast.
     */
    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)){
            ToastUtils.showToast(errorMsg)
        }
    }

    /**
     * 红包详情
     */
    override fun onRedDetailSuccess(data: BillDetailBean?) {
        tvPrice.text = "¥${data?.price}"
        // Sender side: the accept button and its tip row are always hidden, and only the state
        // display varies.
        if (isSend) {
            btn_login.visibility = View.GONE
            rlTip.visibility = View.GONE
            // Statuses "0" and "1" show as waiting and "-1" as returned; any other value,
            // including a null data, shows as received with the receive time row.
            when (data?.status) {
                "0", "1" -> {
                    tvTip.visibility = View.VISIBLE
                    tvTip.text = "24小时内未收款，将退回给你"
                    rlReceiveTime.visibility = View.GONE
                    tvState.text = "待收款"
                    ivState.setImageResource(R.drawable.ic_bill_wait)
                }
                "-1" -> {
                    tvTip.visibility = View.VISIBLE
                    tvTip.text = "24小时未收款，已退回"
                    rlReceiveTime.visibility = View.GONE
                    tvState.text = "已退回"
                    ivState.setImageResource(R.drawable.ic_bill_wait)
                }
                else -> {
                    tvTip.visibility = View.GONE
                    rlReceiveTime.visibility = View.VISIBLE
                    tvState.text = "已收款"
                    ivState.setImageResource(R.drawable.ic_bill_finish)
                }
            }
        } else {
            // Receiver side: "0" and "1" show the accept button, "2" shows received with the
            // receive time, and "-1" shows returned; an unmatched status leaves the views as they
            // were.
            when (data?.status) {
                "0" -> {
                    tvTip.visibility = View.GONE
                    rlReceiveTime.visibility = View.GONE
                    tvState.text = "待收款"
                    btn_login.visibility = View.VISIBLE
                    rlTip.visibility = View.VISIBLE
                    ivState.setImageResource(R.drawable.ic_bill_wait)

                }
                "1" -> {
                    tvTip.visibility = View.GONE
                    rlReceiveTime.visibility = View.GONE
                    tvState.text = "待收款"
                    btn_login.visibility = View.VISIBLE
                    rlTip.visibility = View.VISIBLE
                    ivState.setImageResource(R.drawable.ic_bill_wait)

                }
                "2" -> {
                    rlTip.visibility = View.GONE
                    btn_login.visibility = View.GONE
                    tvTip.visibility = View.VISIBLE
                    rlReceiveTime.visibility = View.VISIBLE
                    tvTip.text = "已存入零钱，可直接消费"
                    tvState.text = "已收款"
                    ivState.setImageResource(R.drawable.ic_bill_finish)

                }
                "-1" -> {
                    tvTip.visibility = View.VISIBLE
                    tvTip.text = "24小时未收款，已退回"
                    rlReceiveTime.visibility = View.GONE
                    btn_login.visibility = View.GONE
                    rlTip.visibility = View.GONE
                    tvState.text = "已退回"
                    ivState.setImageResource(R.drawable.ic_bill_wait)

                }
            }
        }
        tvBillTime.text = data?.created_at
        tvReceiveTime.text = data?.receipt_time

        // Posted on every detail result, even when data is null, so the status and message go out
        // again after each reload.
        EventBus.getDefault().post(BillEvent(data?.status, message))
    }

}
