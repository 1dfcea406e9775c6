/*
 * Shows another user's profile and lets the current user send a friend request, answer a received
 * one or set a remark. The int extra under TYPE_APPLY_KEY picks one of these three modes. The
 * companion's helpers build the intents. initView lays out the mode's widgets, asks the presenter
 * for the profile, which comes back in onVerySuccess, and observes the view model's addContact
 * result, which closes the screen with RESULT_OK. Button handlers call the presenter for privacy
 * checks, request logs and remarks, and call the view model for the contact request itself;
 * `userName` is forced non-null in initView, so the screen needs that extra.
 */
package com.drasadex.group.mall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.common.library.base.MVPBaseActivity
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.enums.Status
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback
import com.drasadex.group.mall.common.net.Resource
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.section.contact.viewmodels.AddContactViewModel
import com.drasadex.group.mall.ui.mvp.AddFriendInfoPresenter
import com.drasadex.group.mall.ui.mvp.AddFriendInfoView
import com.drasadex.group.mall.ui.mvp.bean.ImInfoBean
import com.drasadex.group.mall.ui.mvp.event.ContactEvent
import com.drasadex.group.mall.ui.utils.PageUtils

import kotlinx.android.synthetic.main.activity_add_friend_info.*

import org.greenrobot.eventbus.EventBus

/**
 *    AddFriendInfoActivity页面
 */
class AddFriendInfoActivity :
    MVPBaseActivity<AddFriendInfoView, AddFriendInfoPresenter>(), AddFriendInfoView {
    /**
     * Created in initView; the click handlers use it with !!, so they rely on initView having run
     * first.
     */
    private var mViewModel: AddContactViewModel? = null
    private var userName: String? = null
    /**
     * Source of the add request, sent to the presenter as a string. forward sets 1 and forwardAdd
     * sets 4, and 4 together with a "dps" extra turns on the privacy check.
     */
    private var isGroup: Int = 0
    /**
     * Set just before setRemark is called, and read in onRemarkSuccess, which passes it on to
     * PageUtils.updateContact.
     */
    private var remark: String? = null

    override fun title(): String? {
        // A missing extra reads as 0, which matches neither send nor receive, so the title falls
        // to the settings text.
        return when (intent.getIntExtra(TYPE_APPLY_KEY, 0)) {
            TYPE_APPLY_SEND -> { "申请添加好友"}
            TYPE_APPLY_RECEIVE -> { "好友申请"}
            else -> {
                "好友设置"
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_friend_info
    }

    override fun createPresenter(): AddFriendInfoPresenter {
        return AddFriendInfoPresenter()
    }


    /**
     * Turns a Resource into callback calls. Success and error both hide loading first. Error shows
     * a toast unless the callback sets hideErrorMsg, and loading passes on whatever data the
     * resource carries. A null response is ignored.
     */
    fun <T> parseResource(
        response: Resource<T>?, callback: OnResourceParseCallback<T>
    ) {
        if (response == null) return
        when (response.status) {
            Status.SUCCESS -> {
                callback.hideLoading()
                callback.onSuccess(response.data)
            }
            Status.ERROR -> {
                callback.hideLoading()
                if (!callback.hideErrorMsg) {
                    ToastUtils.showToast(response.message)
                }
                callback.onError(response.errorCode, response.message)
            }
            Status.LOADING -> {
                callback.onLoading(response.data)
            }
        }
    }

    override fun initView() {


        // The branches match the three modes; any key other than send or receive, including a
        // missing one, gets the remark layout with the "完成" button.
        if (intent.getIntExtra(TYPE_APPLY_KEY, 0) == TYPE_APPLY_SEND) {
            llReceiveBtn.visibility = View.GONE
            etInputTopDesc.visibility = View.GONE
            tvStateSign.text = "个性签名:"
            tvStateTest.visibility = View.VISIBLE
            etInputMsg.visibility = View.VISIBLE
            tvStateDesc.visibility = View.GONE
            etInputDesc.visibility = View.GONE
            btn_send.visibility = View.VISIBLE
            tvSign.visibility = View.VISIBLE
            btn_send.text = "发送"
        } else if (intent.getIntExtra(TYPE_APPLY_KEY, 0) == TYPE_APPLY_RECEIVE
        ) {
            llReceiveBtn.visibility = View.VISIBLE
            tvSign.visibility = View.VISIBLE
            etInputTopDesc.visibility = View.GONE
            tvStateSign.text = "对方留言:"
            tvStateTest.visibility = View.GONE
            etInputMsg.visibility = View.GONE
            tvStateDesc.visibility = View.GONE
            etInputDesc.visibility = View.GONE
            btn_send.visibility = View.GONE
        } else {
            llReceiveBtn.visibility = View.GONE
            tvSign.visibility = View.GONE
            etInputTopDesc.visibility = View.VISIBLE
            tvStateSign.text = "设置备注:"
            tvStateTest.visibility = View.GONE
            etInputMsg.visibility = View.GONE
            tvStateDesc.visibility = View.GONE
            etInputDesc.visibility = View.GONE
            btn_send.visibility = View.VISIBLE
            btn_send.text = "完成"
        }
        userName = intent.getStringExtra("userName")
        isGroup = intent.getIntExtra("isGroup", 0)
        // The profile answer arrives in onVerySuccess, which fills the name, phone, gender, city
        // and signature.
        mPresenter.imInfo(userName!!)
        mViewModel = ViewModelProvider(this).get(AddContactViewModel::class.java)
        // Bound to this activity's lifecycle. Any of the three addContact calls that succeeds sets
        // RESULT_OK and finishes, so a caller that used 1236 or 1237 sees the result. Only
        // onSuccess is overridden here.
        mViewModel!!.addContact.observe(this) { response ->
            parseResource(response, object : OnResourceParseCallback<Boolean?>() {
                override fun onSuccess(data: Boolean?) {
                    setResult(RESULT_OK)
                    // In the receive mode the invitation back accepts the request.
                    ToastUtils.showToast(if (intent.getIntExtra(TYPE_APPLY_KEY, 0) == TYPE_APPLY_RECEIVE) "已添加"
                        else resources.getString(R.string.em_add_contact_send_successful))
                    finish()
                }
            })
        }
    }

    override fun initListener() {
        super.initListener()
        btn_send.setOnClickListener {
            if (intent.getIntExtra(
                    TYPE_APPLY_KEY, 0
                ) == TYPE_APPLY_SETTING
            ) {
                val trim: String = etInputTopDesc.text.toString()
                // TextUtils.isEmpty rejects only a zero-length string, so a remark made of spaces
                // still goes to setRemark.
                if (TextUtils.isEmpty(trim)) {
                    ToastUtils.showToast("请输入备注")
                    return@setOnClickListener
                }
                remark = trim
                mPresenter.setRemark(userName!!, trim)
            } else {
                Log.e("shit", "initListener: ")
                val reason = etInputMsg.text.toString()
                var reason2 = reason
                // An empty message falls back to a default string resource, so every request
                // carries some text.
                if (TextUtils.isEmpty(reason)) {
                    reason2 = resources.getString(R.string.em_add_contact_add_a_friend)
                }
                Log.e("shit", "initListener: $reason2")
                // Only forwardAdd puts "dps" into the intent, so only requests opened through it
                // go through privacyverify.
                if (isGroup == 4 && intent.hasExtra("dps")) {
                    // true means the user does not allow being added this way
                    mPresenter.privacyverify(
                        userName!!,
                        intent.getIntExtra(
                            "dps", 1
                        ).toString()
                    ) {
                        if (!it) {
                            try {
                                // The same pair of calls as the unchecked path below: the view
                                // model sends the contact request and the presenter records it in
                                // the request log with the source and message.
                                mViewModel!!.addContact(userName, reason2)
                                mPresenter.friendLog(
                                    userName!!,
                                    isGroup.toString(),
                                    reason2
                                )
                            } catch (e: Exception) {
                                Log.e("shit", "initListener: ${e.message}")
                            }
                        } else {
                            val i = intent.getIntExtra(
                                "dps", 1
                            )
                            // "dps" values 3, 4 and 5 each pick a refusal toast naming how the
                            // user was found; any other value gets the general one.
                            if (i == 3) {
                                ToastUtils.showToast("该用户禁止群聊添加TA")
                            } else if (i == 4) {
                                ToastUtils.showToast("该用户禁止扫描二维码添加TA")
                            } else if (i == 5) {
                                ToastUtils.showToast("该用户禁止通过名片添加TA")
                            } else {
                                ToastUtils.showToast("该用户禁止添加TA")
                            }
                        }
                    }
                } else {
                    try {
                        mViewModel!!.addContact(userName, reason2)
                        mPresenter.friendLog(
                            userName!!, isGroup.toString(),
                            reason2
                        )
                    } catch (e: Exception) {
                        Log.e("shit", "initListener: ${e.message}")
                    }
                }
            }
        }

        // Refusing writes "2" to the request log and closes with RESULT_OK only once the presenter
        // calls back, which makes AddFriendActivity reload.
        btn_refuse.setOnClickListener({ view ->
            mPresenter.alterFriendLog(userName!!, "2") {
                ToastUtils.showToast("已拒绝")
                setResult(RESULT_OK)
                finish()
            }
        })

        // Accepting answers the request and invites the sender back through the chat service.
        btn_agreee.setOnClickListener({ view ->
            mPresenter.alterFriendLog(userName!!, "1") {}
            mViewModel!!.addContact(userName, resources.getString(R.string.em_add_contact_add_a_friend))
        })
    }

    override fun onVerySuccess(data: ImInfoBean) {
        // A remark name, when set, is shown in place of the nickname.
        if (!TextUtils.isEmpty(data.remark_name)) {
            tvUserName.text = data.remark_name
        } else {
            tvUserName.text = data.nickname
        }
        tvPhone.text = data.phone
        val gender = data.gender
        // Gender "1" and "2" pick an icon; any other value, null included, hides it.
        if (gender == "1") {
            ivGender.visibility = View.VISIBLE
            ivGender.setImageResource(R.drawable.ic_gender_boy)
        } else if (gender == "2") {
            ivGender.visibility = View.VISIBLE
            ivGender.setImageResource(R.drawable.ic_gender_girl)
        } else {
            ivGender.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(data.city)) {
            tvAddr.text = data.city
        } else {
            tvAddr.text = "Ta还没有设置地区"
        }

        if (!TextUtils.isEmpty(data.personalized_signature)) {
            tvSign.text = data.personalized_signature
        } else {
            tvSign.text = "这个人很懒，还没有设置个性签名"
        }

    }

    /**
     * The dialog is dismissed in every case, but a toast appears only when the error text is
     * non-empty.
     */
    override fun onError(code: Int, errorMsg: String) {
        dismissLoadingDialog()
        if (!TextUtils.isEmpty(errorMsg)) com.common.library.util.ToastUtils.show(errorMsg)
    }



    override fun onAddSuccess() {
        dismissLoadingDialog()
    }

    /**
     * Posts ContactEvent(1) to EventBus subscribers and hands the remark stored in `remark` to
     * PageUtils before closing with RESULT_OK.
     */
    override fun onRemarkSuccess() {
        dismissLoadingDialog()
        EventBus.getDefault().post(ContactEvent(1))

        PageUtils.updateContact(userName!!, remark!!)
        ToastUtils.showToast("备注设置成功")
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Intent key for the mode; its values are the three TYPE_APPLY constants below.
         */
        const val TYPE_APPLY_KEY = "INFO"
        const val TYPE_APPLY_SEND: Int = 10 //自己去添加别人
        const val TYPE_APPLY_RECEIVE: Int = 20 //别人添加你
        const val TYPE_APPLY_SETTING: Int = 30 //好友设置

        /**
         * Opens send mode for a result under request code 1237 and passes the caller's isGroup
         * unchanged. No "dps" extra is set, so this path never runs the privacy check.
         */
        fun forwardSearchAdd(context: Activity, userName: String, isGroup: Int) {
            val intent = Intent(context, AddFriendInfoActivity::class.java)
            intent.putExtra(TYPE_APPLY_KEY, TYPE_APPLY_SEND)
            intent.putExtra("userName", userName)
            intent.putExtra("isGroup", isGroup)
            context.startActivityForResult(intent, 1237)
        }

        /**
         * Stores the caller's isGroup argument under "dps" and sets isGroup to 4, which is what
         * turns on the privacy check. It uses startActivity, so no result comes back.
         */
        fun forwardAdd(context: Context, userName: String, isGroup: Int) {
            val intent = Intent(context, AddFriendInfoActivity::class.java)
            intent.putExtra(TYPE_APPLY_KEY, TYPE_APPLY_SEND)
            intent.putExtra("userName", userName)
            intent.putExtra("isGroup", 4)
            intent.putExtra("dps", isGroup)
            context.startActivity(intent)
        }

        /**
         * The mode comes from `key` and isGroup is fixed at 1. Request code 1236 is the one
         * AddFriendActivity.onActivityResult checks before reloading its list.
         */
        fun forward(context: Activity, key: Int, userName: String) {
            val intent = Intent(context, AddFriendInfoActivity::class.java)
            intent.putExtra("userName", userName)
            intent.putExtra("isGroup", 1)
            intent.putExtra(TYPE_APPLY_KEY, key)
            context.startActivityForResult(intent, 1236)
        }
    }
}
