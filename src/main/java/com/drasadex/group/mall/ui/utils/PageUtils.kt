/*
 * Collects app-wide helpers in one companion object: payment dialogs, Alipay payment and
 * authorisation, WeChat payment, a three-level region picker and local contact storage. Background
 * work, meaning the Alipay calls and the parsing of region data, runs on plain threads and reports
 * back through mHandler. mHandler runs on the main looper and dispatches on msg.what, turning
 * Alipay results into EventBus events and load results into the isLoaded flag. The picker lists
 * are filled by initJsonData after an MSG_LOAD_DATA message and then read by showPickerView.
 * registerWx must run before wxPay, since both use the shared api field.
 */
package com.drasadex.group.mall.ui.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.common.library.BaseApp
import com.common.library.util.ToastUtils
import com.common.library.util.ali.AliEvent
import com.common.library.util.ali.AuthResult
import com.common.library.util.ali.OrderInfoUtil2_0
import com.common.library.util.ali.PayEvent
import com.common.library.util.ali.PayResult
import com.common.library.util.city.ChildrenDTO
import com.common.library.util.city.ChildrenDTOX
import com.common.library.util.city.CityBean
import com.common.library.util.city.CityLabelBean
import com.common.library.util.sp.SPHelper
import com.common.library.util.wx.WxPayBean
import com.google.gson.Gson
import com.hyphenate.easeui.domain.ContactListBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.PayChooseDialog
import com.drasadex.group.mall.common.widget.PayPwdDialog
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

class PageUtils {

    companion object {
        /**
         * Set only by registerWx; wxPay dereferences it with !!, so calling wxPay first throws.
         */
        private var api: IWXAPI? = null

        /**
         * 开通支付宝权限标志位
         */
        private const val SDK_AUTH_FLAG = 4

        /**
         * 支付宝支付标志位
         */
        private const val SDK_PAY_FLAG = 5
        /**
         * These codes share the what values of mHandler with SDK_AUTH_FLAG (4) and SDK_PAY_FLAG
         * (5), so all five must stay distinct for the when branch to route each message correctly.
         */
        const val MSG_LOAD_DATA = 1
        const val MSG_LOAD_SUCCESS = 2
        const val MSG_LOAD_FAILED = 3
        /**
         * Written only inside mHandler, so it changes on the main thread.
         */
        private var isLoaded = false
        /**
         * The three lists run in parallel: options2Items[i] holds the children of
         * options1Items[i], and options3Items[i][j] holds the children of options2Items[i][j], the
         * shape the linked three-level picker takes in setPicker.
         */
        private var options1Items: List<CityLabelBean> = ArrayList() //一级
        private val options2Items = ArrayList<ArrayList<ChildrenDTOX>>() //二级
        private val options3Items =
            ArrayList<ArrayList<ArrayList<ChildrenDTO>>>() //三级

        /**
         * Labels of the last confirmed picker selection, overwritten on every confirm; a level
         * with no entries leaves an empty string.
         */
        var opt1tx = ""
        var opt2tx = ""
        var opt3tx = ""

        /**
         * When true, the next payShowWindow call only resets it to false, so exactly one call is
         * skipped.
         */
        private var isFinish: Boolean = false

        /**
         * Shows a choice dialog and reports the outcome to listener.result; choice 0 first goes
         * through a password dialog, and the password dialog can reopen this method.
         */
        fun payShowWindow(
            context: Context,
            price: String,
            balance: String,
            listener: OnPwdFinishListener
        ) {
            Log.e("shit", "payShowWindow: ")
            if (isFinish) {
                isFinish = false
                return
            }
            PayChooseDialog(context).apply {
                setUiData(price, balance)
                setOnConfirmListener {
                    // Choice 0 opens a second dialog to collect a password instead of reporting at
                    // once.
                    if (it == 0) {
                        var payPwdDialog = PayPwdDialog(context).apply {
                            setUiData(price)
                            setOnConfirmListener(object : PayPwdDialog.OnConfirmListener {
                                override fun onConfirm(type: Int) {
                                    // it is the outer choice and is already 0 in this branch, so
                                    // this reopens the choice dialog with the same price and
                                    // balance.
                                    if (it == 0) payShowWindow(context, price, balance, listener)
                                }

                                override fun onPayFinish(str: String) {
                                    // Password payment reports type 0 with the entered string,
                                    // while every other choice reaches the else branch with an
                                    // empty string.
                                    listener?.result(0, str)
                                    Log.e("shit", "onPayFinish")
                                }
                            })

                        }
                        payPwdDialog.show()
                    } else {
                        listener.result(it, "")
                    }
                }
            }.show()

        }


        var opv: OptionsPickerView<*>? = null
        /**
         * Bound to the main looper, so handleMessage runs on the main thread whichever thread
         * sends; the toasts and EventBus posts below rely on that.
         */
        val mHandler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            @SuppressLint("NotifyDataSetChanged")
            override fun handleMessage(msg: Message) {

                when (msg.what) {
                    MSG_LOAD_DATA -> {
                        // Once set, thread stays non-null, so later MSG_LOAD_DATA messages never
                        // parse the data again.
                        if (thread == null) { //如果已创建就不再重新创建子线程了
                            thread = Thread(Runnable { initJsonData() })
                            thread!!.start()
                        }
                    }
                    MSG_LOAD_SUCCESS -> {
                        isLoaded = true

                    }
                    MSG_LOAD_FAILED -> {
                        isLoaded = false
                    }
                    SDK_PAY_FLAG -> {
                        // The Alipay result arrives as a string map wrapped in PayResult;
                        // subscribers get PayEvent(0) for status 9000 and PayEvent(1) for any
                        // other status.
                        val msgObj = msg.obj as Map<String?, String?>
                        val payResult = PayResult(msgObj)
                        val resultInfo = payResult.result
                        val resultStatus = payResult.resultStatus
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtils.show("支付宝支付成功")
                            EventBus.getDefault().post(PayEvent(0))
                        } else {
                            ToastUtils.show("支付宝支付失败")
                            EventBus.getDefault().post(PayEvent(1))

                        }
                        Log.e("shit", "handleMessage: ${resultInfo}")
                    }
                    SDK_AUTH_FLAG -> {

                        val msgObj = msg.obj as Map<String?, String?>
                        // Only when both checks pass is AliEvent posted with the open id and user
                        // id; on failure there is just a toast and no event, so subscribers get no
                        // failure signal.
                        val authResult = AuthResult(msgObj, true)
                        val resultStatus = authResult.resultStatus

                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(
                                authResult.resultCode, "200"
                            )
                        ) {
                            val alipayOpenId = authResult.alipayOpenId
                            val user_id = authResult.user_id
                            Log.e("shit", "handleMessage: ${resultStatus}")
                            EventBus.getDefault().post(AliEvent(alipayOpenId, user_id))
                        } else {
                            // 其他状态值则为授权失败
                            ToastUtils.show("支付宝授权失败")

                        }
                    }
                    else -> {}
                }

            }
        }

        private var thread: Thread? = null//如果已创建就不再重新创建子线程了
        var area = ""
        /**
         * Each call replaces the shared api instance used by wxPay.
         */
        fun registerWx(context: Context) {
            api = WXAPIFactory.createWXAPI(context, null)
            api!!.registerApp("YOUR_WX_APP_ID")
        }

        /**
         * Copies the server's prepay fields into a PayReq; a null data gives a request whose
         * fields are all null.
         */
        fun wxPay(data: WxPayBean?) {
            val request = PayReq()
            request.appId = data?.appid
            request.partnerId = data?.partnerid
            request.prepayId = data?.prepayid
            request.packageValue = data?.packages
            request.nonceStr = data?.noncestr
            request.timeStamp = data?.timestamp
            request.sign = data?.sign
            request.extData = "app data"
            api!!.sendReq(request)
        }

        /**
         * PayTask runs on a new thread and its result map goes to mHandler as SDK_PAY_FLAG, so the
         * outcome reaches callers only as a PayEvent on the main thread.
         */
        fun aliPay(context: Activity, info: String) {
            val payRunnable = Runnable {
                val alipay = PayTask(context)
                val result = alipay.payV2(info, true)
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }

            val payThread = Thread(payRunnable)
            payThread.start()
        }



        /**
         * Wipes stored contacts and all SPHelper values except two keys, which are read first and
         * written back after clear.
         */
        fun spSave() {

            try {
                LitePal.deleteAll(
                    ContactListBean::class.java, ""
                )
                val savedAccounts = SPHelper.getInstance().getString("ad_task_type_time")
                val isFirstInto = SPHelper.getInstance().getTrueBoolean("is_first_into")
                // Must come after the two reads, or the kept values would already be gone; an
                // exception here is logged and swallowed, leaving whatever state was reached.
                SPHelper.getInstance().clear()
                SPHelper.getInstance().put("ad_task_type_time", savedAccounts)
                SPHelper.getInstance().put("is_first_into", isFirstInto)
            } catch (e: Exception) {
                Log.e("shit", "spSave: ${e.message}")
            }
        }

        /**
         * Builds a signed auth string from the app id, pid and key, then runs AuthTask on its own
         * thread and posts the map to mHandler as SDK_AUTH_FLAG. The third argument is a Double
         * turned to text: millis 1000000000000 plus 37.5 gives "1.0000000000375E12".
         */
        fun onAliCer(context: Activity, appId: String, pid: String, privateKey: String) {
            val authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(appId, pid, (System.currentTimeMillis() + Math.random() * 100).toString(), true)
            val info = OrderInfoUtil2_0.buildOrderParam(authInfoMap)
            val sign = OrderInfoUtil2_0.getSign(authInfoMap, privateKey,  true)
            val authInfo: String = info + "&" + sign
            val authRunnable = Runnable {
                val authTask = AuthTask(context)
                val result = authTask.authV2(authInfo,true)
                val msg = Message()
                msg.what = SDK_AUTH_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }
            val authThread = Thread(authRunnable)
            authThread.start()
        }

        @Suppress("UNCHECKED_CAST")
        fun showPickerView(context: Activity, listener: OnResultListener) { //弹出三级选择器

            // Builds a new picker on every call, stored in opv so the custom submit button can
            // reach it; the lists must already be loaded or the picker shows nothing.
            opv = OptionsPickerBuilder(
                context
            ) { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置

                opt1tx = if (options1Items.size > 0) options1Items[options1].getPickerViewText() else ""
                // A province without cities yields an empty opt2tx rather than an index error.
                opt2tx = if (options2Items.size >0 && options2Items[options1].size > 0)
                    options2Items[options1][options2].label else ""
                // Checking options2Items.size works here because initJsonData always adds to
                // options2Items and options3Items together, so both have the same length.
                opt3tx = if (options2Items.size >0 && options3Items[options1].size > 0
                    && options3Items[options1][options2].size > 0
                )
                    options3Items[options1][options2][options3].label else ""
                // For positions 0, 1, 2 with labels A, B, C this gives "A B C"; if the province
                // has no cities, it gives "A" followed by two spaces.
                val selected = opt1tx + " " + opt2tx + " " + opt3tx

                listener.Result(opt1tx, opt2tx, opt3tx, selected) //传出数据
                Log.e("shit", "showPickerView: "+selected)

            }
                .setTitleText("城市选择")
                .setLayoutRes(R.layout.pickerview_options) { v -> //添加自定义控件，点击确定可以获取到选中的数据
                    val submitBtn =
                        v.findViewById<TextView>(R.id.btnSubmit)
                    submitBtn.setOnClickListener { view: View? ->
                        opv!!.returnData()
                        opv!!.dismiss()
                    }
                }
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<Any>()
            (opv!! as OptionsPickerView<Any>).setPicker(options1Items, options2Items, options3Items) //三级选择器
            opv!!.show()
        }

        /**
         * Runs on the background thread started by MSG_LOAD_DATA and copies each province's
         * children and grandchildren into the parallel lists, keeping one entry per province even
         * when it has no cities.
         */
        private fun initJsonData() {
            val cityJsonData =
                CityBean.loadCityJsonData(BaseApp.application)

            if (cityJsonData != null) {
                options1Items = cityJsonData
                for (i in 0 until options1Items.size) {
                    val cityList: ArrayList<ChildrenDTOX> =
                        ArrayList<ChildrenDTOX>() //该一级城市列表的二级列表
                    val province_AreaList: ArrayList<ArrayList<ChildrenDTO>> =
                        ArrayList<ArrayList<ChildrenDTO>>() //该二级城市列表的三级列表
                    var c = 0
                    while (c < options1Items[i].children.size) { //遍历该一级城市的所有城市
                        cityList.add(options1Items[i].children[c]) //添加二级城市
                        val City_AreaList =
                            ArrayList<ChildrenDTO>() //该城市的三级列表
                        City_AreaList.addAll(options1Items[i].children[c].children)
                        province_AreaList.add(City_AreaList) //添加三级列表
                        c++
                    }
                    options2Items.add(cityList)

                    //该二级城市列表的三级列表
                    options3Items.add(province_AreaList)
                }
                // Posting through mHandler moves the isLoaded update onto the main thread.
                mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
            }
        }

        /**
         * Replaces the whole contact table with contacts; deleting only runs when rows exist, and
         * an empty list leaves the table empty.
         */
        fun saveContact(contacts: List<ContactListBean>) {

                LitePal.findAll(ContactListBean::class.java)?.let {
                    if(it.size>0)
                    {
                        LitePal.deleteAll(
                            ContactListBean::class.java, ""
                        )
                    }
                }


            LitePal.saveAll(contacts)
        }


        /**
         * Matches username with like, so % or _ in usrName act as wildcards; at least one row must
         * match, since indexing an empty result throws.
         */
        fun updateContact(usrName:String, remark:String) {
            val contact: ContactListBean = LitePal.where("username like ?", usrName)
                .find(ContactListBean::class.java)[0]
            contact.remark_name = remark
            contact.save()

        }

    }



    /**
     * Receives the three labels and their space-joined form from showPickerView.
     */
    interface OnResultListener {

        fun Result(op1:String,op2:String,op3:String,op:String)
    }

    /**
     * type is the choice from the payment dialog; pwd is non-empty only on the password path with
     * type 0.
     */
    interface OnPwdFinishListener {

         fun result(type: Int,pwd: String)
    }
}
