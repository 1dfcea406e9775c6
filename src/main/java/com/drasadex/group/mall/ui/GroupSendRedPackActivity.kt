/*
 * Lets a user build and pay for a red packet in a group chat, then return a description of it to
 * the caller. The screen collects a packet type, a count, an amount, an optional title and an
 * optional recipient, and keeps the total shown in tvPrice in step as each of these changes.
 * Sending first asks the presenter for the user's profile. onSuccess then either prompts the user
 * to set a payment password or asks the presenter to create the packet, and ongrantSuccess opens a
 * payment window that routes to balance, ali or wx payment. The flow ends in balancePaySuccess,
 * reached either directly or through a PayEvent on EventBus, and that method reads the fields
 * filled by the earlier steps.
 */
package com.drasadex.group.mall.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.common.library.base.MVPBaseActivity
import com.common.library.util.StringUtil
import com.common.library.util.ToastUtils
import com.common.library.util.ViewUtils
import com.common.library.util.ali.PayEvent
import com.common.library.util.wx.WxPayBean
import com.hyphenate.chat.EMGroup
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.PayPwdSettingDialog
import com.drasadex.group.mall.common.widget.RedTypeDialog
import com.drasadex.group.mall.section.group.activity.GroupPickContactsActivity
import com.drasadex.group.mall.ui.mvp.GroupRedPackPresenter
import com.drasadex.group.mall.ui.mvp.GroupRedPackView
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean
import com.drasadex.group.mall.ui.mvp.event.PayPwdEvent
import com.drasadex.group.mall.ui.mvp.event.RedBillEvent
import com.drasadex.group.mall.ui.utils.PageUtils
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_group_send_red_pack.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupSendRedPackActivity : MVPBaseActivity<GroupRedPackView, GroupRedPackPresenter>(), GroupRedPackView {

    private var groupId: String? = null
    /**
     * Recipient ids returned by the contact picker in onActivityResult; passed to packetgrant, or
     * replaced by "" when blank.
     */
    private var userName: String? = null
    /**
     * Type code sent to the server: 2 means normal, where the shown price is amount times count; 0
     * and 1 show the amount alone, and 1 also skips the count checks on send. The default of 2
     * matches the count of "1" set in initView.
     */
    private var redType: Int = 2
    /**
     * Mirrors cb_select and starts true, so sending is blocked only after the box is unchecked.
     */
    var isAgree=true


    private var group: EMGroup? = null
    /**
     * Set in onSuccess and passed to the payment window in ongrantSuccess, whose !! relies on
     * onSuccess having run first.
     */
    private var balance: String? = null
    /**
     * Saved in ongrantSuccess so that onPayEvent can finish the flow after an external payment
     * reports back.
     */
    private var orderSign: String? = null


    override fun getLayoutResId(): Int {
        return R.layout.activity_group_send_red_pack
    }

    override fun title(): String {
        return "发红包"
    }

    override fun initView() {
        // Registered before anything else so that payment and password events can reach this
        // screen; onDestroy undoes it.
        EventBus.getDefault().register(this)
        PageUtils.registerWx(this)
        groupId = intent.getStringExtra("groupId")
        llObjInfo.visibility = View.GONE
        group = DemoHelper.getInstance().groupManager.getGroup(groupId)
        etNum.setText("1")
        // The !! assumes the group lookup found a group; the member count shown here is also the
        // upper bound used by the count watcher.
        tvNumSize.text = "(本群共${group!!.memberCount}人)"



    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initListener() {
        super.initListener()

        // Caps the count at the group's member count and, for normal packets, recomputes the
        // total. With 5 members, typing 12 sets the text to "5", which re-enters this watcher once
        // and then passes; an amount of 0.50 then shows ¥2.50 after ViewUtils.format.
        etNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val input = etInputTopDesc.text.toString()
                var num = if (TextUtils.isEmpty(s.toString())) 0 else s.toString().toInt()
                if (num > group!!.memberCount) {
                    num = group!!.memberCount
                    etNum.setText(num.toString())
                }
                if (redType == 2) {
                    if (!TextUtils.isEmpty(input)&&!TextUtils.isEmpty(s.toString())) {
                        tvPrice.text = String.format("¥%s", ViewUtils.format(input.toDouble() * num))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })


        llObjInfo.setOnClickListener {
            if (!TextUtils.isEmpty(tvObjInfo.text.toString())) {
                // Request code 228 is matched in onActivityResult; the current selection is passed
                // along when there is one, otherwise the longer overload is used.
                GroupPickContactsActivity.actionStartForResult(this,
                        groupId, tvObjInfo.text.toString(), true, true, 228)
            } else {
                GroupPickContactsActivity.actionStartForResult(this,
                        groupId, "", true, true, true, 228)
            }

        }


        // Normalises the typed amount and refreshes the total. For normal packets a positive count
        // must be entered first, otherwise a toast is shown and nothing is updated.
        etInputTopDesc.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val input = etNum.text.toString()

                if (redType != 1&&redType !=0 ) {
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.show("请输入红包数量")
                        return
                    }
                    if (input.toInt() <= 0) {
                        ToastUtils.show("输入的红包数量不能小于0个")
                        return
                    }
                }

                val amount = s.toString()
                if (TextUtils.isEmpty(amount)) {
                    tvPrice.text = String.format("¥%s", "0.00")
                } else {
                    // Detached while the text is rewritten so that setText does not re-enter this
                    // watcher; it is re-attached at the end of this branch.
                    etInputTopDesc.removeTextChangedListener(this)
                    if (amount.startsWith(".")){
                        etInputTopDesc.setText("")
                    } else if (StringUtil.isInteger(amount) || StringUtil.isIntegerOrFloat(amount)) {
                        var srtValue = amount
                        if (amount.contains(".")) {
                            srtValue = ViewUtils.getNewValue(amount)
                            Log.e("shit", "afterTextChanged: "+srtValue )
                            etInputTopDesc.setText(srtValue)
                            etInputTopDesc.setSelection(srtValue.length)
                        } else {
                            etInputTopDesc.setText(amount)
                            etInputTopDesc.setSelection(srtValue.length)
                        }
                        if (!TextUtils.isEmpty(srtValue)) {
                            // Pad the amount to two decimal places
                            val value = if (srtValue.contains(".")) {
                                // Padding depends on total length, not on digits after the point:
                                // "5." has length 2 and becomes "5.00", and "5.5" has length 3 and
                                // becomes "5.50". For a normal packet with count 3, "5.50" gives
                                // ¥16.50.
                                if (srtValue.length < 3) {
                                    "00"
                                } else if (srtValue.length < 4) {
                                    "0"
                                } else {
                                    ""
                                }
                            } else {
                                ".00"
                            }
                            val inputValue = srtValue + value
                            if (redType != 0&&redType !=1 ) {
                                tvPrice.text = String.format("¥%s", ViewUtils.format(inputValue.toDouble() * input.toInt()))
                            } else {
                                tvPrice.text = String.format("¥%s", ViewUtils.format(inputValue.toDouble()))
                            }
                        } else {
                            tvPrice.text = String.format("¥%s", "0.00")
                        }
                    } else {
                        // Text that fails both numeric checks is written back unchanged unless it
                        // starts with "0."; the price is not updated on this path.
                        if (!amount.startsWith("0.")){

                        etInputTopDesc.setText(amount)
                        }

                    }

                    etInputTopDesc.addTextChangedListener(this)

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        llRedInfo.setOnClickListener {
            val redTypeDialog = RedTypeDialog(this)
            // Each branch assigns redType before calling etNum.setText, so the count watcher that
            // this triggers already sees the new type.
            redTypeDialog.setOnConfirmListener { type ->
                if (type == 2) {
                    // Exclusive packets show the recipient row and hide the count row; the count
                    // text is also cleared below.
                    llObjInfo.visibility = View.VISIBLE

                    rlNumInfo.visibility = View.GONE
                    etNum.visibility = View.GONE
                    etInputTopDesc.visibility = View.VISIBLE
                } else {
                    llObjInfo.visibility = View.GONE
                    // Only an exclusive packet has a recipient.
                    userName = null
                    tvObjInfo.text = ""
                    etNum.visibility = View.VISIBLE
                    rlNumInfo.visibility = View.VISIBLE
                    etInputTopDesc.visibility = View.VISIBLE
                }
                // Dialog index 0: normal, 1: lucky, other: exclusive
                tvRedType.text = when (type) {
                    0 -> {
                        redType = 2
                        etNum.setText("1")
                        "普通红包"
                    }
                    1 -> {
                        redType = 0
                        etNum.setText("1")
                        "拼手气红包"
                    }
                    else -> {
                        redType = 1
                        etNum.setText("")
                        "专属红包"
                    }
                }

                // Recomputes the total under the new type: count times amount for normal packets,
                // and the amount alone for the others.
                val input = etInputTopDesc.text.toString()
                if (redType==2){
                    val numInput = etNum.text.toString()
                    if (!TextUtils.isEmpty(input)&&!TextUtils.isEmpty(numInput)){
                        tvPrice.text = String.format("¥%s", ViewUtils.format(input.toDouble() * numInput.toInt()))
                    }
                }else{
                    if (!TextUtils.isEmpty(input)){
                        tvPrice.text = String.format("¥%s", ViewUtils.format(input.toDouble()))
                    }
                }
            }

            redTypeDialog.show()
        }

        // Validates the input, then starts the send chain. Count checks apply to every type except
        // exclusive (1); an amount and agreement are required for all types. The loading dialog is
        // dismissed in onSuccess or onError.
        btn_send.setOnClickListener {
            val num=etNum.text.toString()
            if (redType !=1) {

                if (TextUtils.isEmpty(num)) {
                    com.drasadex.group.mall.common.utils.ToastUtils.showToast("请输入数量")
                    return@setOnClickListener
                }
                if (num.toInt()<=0){
                    com.drasadex.group.mall.common.utils.ToastUtils.showToast("红包数量不能小于0个")
                    return@setOnClickListener
                }
            }
            if (TextUtils.isEmpty(etInputTopDesc.text.toString())) {
                com.drasadex.group.mall.common.utils.ToastUtils.showToast("请输入红包金额")
                return@setOnClickListener
            }
            if (!isAgree){
                com.drasadex.group.mall.common.utils.ToastUtils.showToast("请同意红包协议")
                return@setOnClickListener
            }
            ViewUtils.hideSoftKeyboard(this)
            showLoadingDialog()
            mPresenter.userMe()

        }
        cb_select.setOnCheckedChangeListener { compoundButton, b ->
            isAgree=b
        }
        tv_agreement.setOnClickListener {
            // Opens the red packet agreement page in BrowserActivity.
            BrowserActivity.forwardUrl(this,"http://app.example/h5/#/package/packageA/pages/protocol/protocol?id=3","红包协议")
        }
    }

    /**
     * Receives the profile requested by the send button. If transaction_status is false, the user
     * is sent to SettingPayPwdActivity, and the grant is retried later from onLoginEvent.
     * Otherwise the packet is created, using the title hint when the title is empty.
     */
    override fun onSuccess(loginBean: UserMeBean) {
        dismissLoadingDialog()
        balance = loginBean.balance
        if (!loginBean.transaction_status) {
            val payPwdDialog = PayPwdSettingDialog(this)
            payPwdDialog.setOnConfirmListener {
                startActivity(Intent(this, SettingPayPwdActivity::class.java))
            }
            payPwdDialog.show()
        } else {
            val title = etInputTitle.text.toString()
            val titleHidden = if (TextUtils.isEmpty(title)) etInputTitle.hint.toString() else title
            if (!TextUtils.isEmpty(userName)) {
                mPresenter.packetgrant(etNum.text.toString(), groupId!!, userName!!, redType.toString(), etInputTopDesc.text.toString(), titleHidden)
            } else {
                mPresenter.packetgrant(etNum.text.toString(), groupId!!,"", redType.toString(), etInputTopDesc.text.toString(), titleHidden)
            }
        }
    }

    /**
     * The returned string is the order sign. The payment amount is the price label without its ¥
     * sign, so it reflects the last recomputed total. Choice 0 pays from balance with the entered
     * password, 1 uses ali, and any other value uses wx.
     */
    override fun ongrantSuccess(loginBean: String) {
        val orderPrice=tvPrice.text.toString()
        orderSign = loginBean
        PageUtils.payShowWindow(this,orderPrice.replace("¥",""),balance!!, object : PageUtils.OnPwdFinishListener{
            override fun result(type: Int, pwd: String) {
                when(type){
                    0 ->{
                        mPresenter.balancePay(loginBean,  pwd)
                    }
                    1 ->{
                        mPresenter.aliPay( loginBean)
                    }
                    else ->{
                        mPresenter.wxPay(  loginBean)
                    }
                }
            }
        })

    }

    /**
     * Builds the result for the caller and closes the screen. When the count is empty the amount
     * is used as is; for normal packets the total is amount times count in BigDecimal, so "0.50" ×
     * "3" gives "1.50"; other types use the amount alone.
     */
    override fun balancePaySuccess(order_sn: String) {
        ToastUtils.show("红包余额支付成功")
        val intent = Intent()
        val title = etInputTitle.text.toString()
        val titleHidden = if (TextUtils.isEmpty(title)) etInputTitle.hint.toString() else title
        val numInfo = if (TextUtils.isEmpty(etNum.text.toString())) {
            etInputTopDesc.text.toString()
        } else {
            if (redType == 2) {
                (etInputTopDesc.text.toString().toBigDecimal() * etNum.text.toString().toBigDecimal()).toPlainString()
            } else {
                etInputTopDesc.text.toString()
            }
        }
        // This local redType shadows the field and maps type codes to event codes: 1 becomes 5, 0
        // becomes 3, and 2 becomes 4.
        val redType = when (redType) {
            1 -> 5
            0 -> 3
            else -> 4
        }
        val redBillEvent  = RedBillEvent(redType, numInfo, titleHidden, order_sn, userName
                ?: "")
        intent.putExtra("redPerson", redBillEvent as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: PayPwdEvent) {
        // Type 1 repeats the grant step of onSuccess, resuming the send once the payment password
        // has been set.
        if (event.type ==1){
            if (!TextUtils.isEmpty(groupId)) {
                val title = etInputTitle.text.toString()
                val titleHidden = if (TextUtils.isEmpty(title)) etInputTitle.hint.toString() else title
                if (!TextUtils.isEmpty(userName)) {
                    mPresenter.packetgrant(etNum.text.toString(), groupId!!, userName!!, redType.toString(), etInputTopDesc.text.toString(), titleHidden)
                } else {
                    mPresenter.packetgrant(etNum.text.toString(), groupId!!,"", redType.toString(), etInputTopDesc.text.toString(), titleHidden)
                }
            } else {
                ToastUtils.show("群信息为空")
            }
        }

    }


    override fun createPresenter(): GroupRedPackPresenter {
        return GroupRedPackPresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The same extra fills both the label and userName; with no data both become null.
        if (resultCode == Activity.RESULT_OK && requestCode == 228) {
            tvObjInfo.text = data?.getStringExtra("newmembers")
            userName = data?.getStringExtra("newmembers")
        }
    }

    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        // Clears the loading dialog started by any presenter call, and shows the message only when
        // it is non-empty.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg)
        }
    }

    override fun alipayOrderSuccess(data: String?) {
        dismissLoadingDialog()
        // Hands the order string to PageUtils.aliPay; the !! assumes the presenter delivered a
        // non-null value.
        PageUtils.aliPay(this, data!!)

    }

    override fun payOrderSuccess(data: WxPayBean?) {
        dismissLoadingDialog()
        // Starts wx payment with the returned bean; the !! assumes it is non-null.
        PageUtils.wxPay(data!!)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PayEvent) {
        // The subscription already runs on the main thread, so this block runs at once.
        this@GroupSendRedPackActivity.runOnUiThread{
            // Type 0 finishes through balancePaySuccess using the saved order sign, and does
            // nothing if no order was created yet; any other type shows a failure toast.
            if (event.type == 0) {
                if (!TextUtils.isEmpty(orderSign)) {
                    balancePaySuccess(orderSign!!)

                }
            } else {
                com.drasadex.group.mall.common.utils.ToastUtils.showToast("支付失败")
            }
        }
    }
}
