/*
 * Shows the detail screen for one red packet. An actionStart overload puts ids, the member, the
 * chat message and a sent flag into the launch intent. initView reads these back and asks
 * RedDetailPresenter for the packet detail, and the presenter answers through onRedMemberSuccess
 * or onError. The success path fills the header, status tip, title, amount and claim list. Unless
 * the screen was opened in history mode, it then posts a RedEvent on EventBus so other subscribers
 * can update that packet's status.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.library.base.MVPBaseActivity
import com.common.library.util.glide.ImageUtils
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.EaseImageView
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.utils.ToastUtils
import com.drasadex.group.mall.ui.adapter.RedDetailItemAdapter
import com.drasadex.group.mall.ui.mvp.RedDetailPresenter
import com.drasadex.group.mall.ui.mvp.RedDetailView
import com.drasadex.group.mall.ui.mvp.bean.Member
import com.drasadex.group.mall.ui.mvp.bean.RedDetailBean
import com.drasadex.group.mall.ui.mvp.event.RedEvent

import org.greenrobot.eventbus.EventBus

class RedDetailActivity : MVPBaseActivity<RedDetailView, RedDetailPresenter>(), RedDetailView {

    /**
     * Receives the packet_log entries from the response and renders them in the recyclerView rows.
     */
    val mAdapter = RedDetailItemAdapter()

    private var member: Member? = null

    /**
     * Chooses between wording addressed to the sender and wording addressed to the receiver in the
     * status tip.
     */
    private var isSend: Boolean = false

    /**
     * Supplies the packet title shown on screen and is passed on unchanged inside the posted
     * RedEvent.
     */
    private var message: EMMessage? = null
    private var record_id: String? = null
    private var groupId: String? = null

    private var packet_type: String? = null

    override fun initView() {
        // An absent or null group id becomes "" here rather than null before the presenter call.
        groupId = intent.getStringExtra(KEY_GROUP_ID) ?: ""
        packet_type = intent.getStringExtra(KEY_PACKET_TYPE)
        record_id = intent.getStringExtra(KEY_RECORD_ID)
        message = intent.getParcelableExtra<EMMessage>(KEY_MESSAGE)
        isSend = intent.getBooleanExtra(KEY_IS_SEND, false)

        // When the extra is absent, member stays null, and the header then falls back to the icon
        // and nickname from the response.
        if (intent.hasExtra(KEY_MEMBER)) {
            member = intent.getSerializableExtra(KEY_MEMBER) as Member?
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // packet_type and record_id must be non-null extras here because of the !! operators.
        // groupId cannot be null at this point because of the "" default above.
        mPresenter.redDetail(groupId!!, packet_type!!, record_id!!)
    }


    override fun createPresenter(): RedDetailPresenter {
        return RedDetailPresenter()
    }

    override fun onRedMemberSuccess(data: RedDetailBean?) {
        // A member passed by the caller takes priority over the response's own icon and nickname.
        if (member != null) {
            ImageUtils.loadImage(member?.icon, R.drawable.ease_default_avatar, findViewById<EaseImageView>(R.id.iv_userhead))
            findViewById<TextView>(R.id.tvUserName).text = member?.nickname
        } else {
            ImageUtils.loadImage(data?.icon, R.drawable.ease_default_avatar, findViewById<EaseImageView>(R.id.iv_userhead))
            findViewById<TextView>(R.id.tvUserName).text = data?.nickname
        }

        // Status "2" means claimed and "3" or "-1" mean expired. Any other status, including null
        // data, shows the waiting text for the chosen side.
        if (isSend) {
            findViewById<TextView>(R.id.tvTip).text = when (data?.status) {
                "2" -> "你的红包对方已领取"
                "3", "-1" -> "你的红包已过期"
                else -> "你的红包等待对方领取"
            }
        } else {

            findViewById<TextView>(R.id.tvTip).text = when (data?.status) {
                "2" -> "已存入零钱，可直接消费"
                "3", "-1" -> "红包已过期"
                else -> "红包等待领取"
            }

        }

        // A custom message body that contains a "chatType" param shows its "title" param.
        // Otherwise, and whenever there is no message, the fixed greeting is shown.
        if (message != null) {
            val body = message?.body as EMCustomMessageBody
            if (body.params.containsKey("chatType")) {
                findViewById<TextView>(R.id.tvName).text = body.params["title"]
            } else {
                findViewById<TextView>(R.id.tvName).text = "恭喜发财，大吉大利"
            }
        } else {
            findViewById<TextView>(R.id.tvName).text = "恭喜发财，大吉大利"
        }

        findViewById<TextView>(R.id.tvPrice).text = "¥${data?.price}"

        findViewById<TextView>(R.id.tvCount).text =
            "已领取${data?.received_number}/${data?.number}，共${data?.price}元"

        val list = data?.packet_log
        // A null or empty claim log hides both the count line and the list, so a packet nobody has
        // claimed shows neither.
        if (list != null && list.size > 0) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCount).visibility = View.VISIBLE
            mAdapter.setNewInstance(list)
        } else {
            findViewById<TextView>(R.id.tvCount).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }

        // Only the history overload sets "type" to 1, which suppresses the event. For example,
        // received_number 0 with status "3" forwards "3", while any received count of 1 or more
        // forwards "2".
        if (intent.getIntExtra("type", 0) != 1) {
            //如果不是查看历史记录修改红包状态
            EventBus.getDefault()
                .post(RedEvent(
                    if ((data?.received_number?.toInt() ?: 0) <= 0) data?.status else "2",
                    packet_type,
                    message
                ))
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_red_detail

    override fun title(): String = "红包详情"

    override fun onError(code: Int, errorMsg: String) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showToast(errorMsg)
        }
    }

    companion object {

        /**
         * Launch from a chat message with a group id. The event is posted, because no "type" extra
         * is set.
         */
        fun actionStart(
            context: Context,
            isSend: Boolean,
            groupId: String?,
            record_id: String?,
            packet_type: String?,
            member: Member?,
            msg: EMMessage
        ) {
            val intent = Intent(context, RedDetailActivity::class.java)
            intent.putExtra(KEY_GROUP_ID, groupId)
            intent.putExtra(KEY_RECORD_ID, record_id)
            intent.putExtra(KEY_PACKET_TYPE, packet_type)
            intent.putExtra(KEY_MEMBER, member)
            intent.putExtra(KEY_IS_SEND, isSend)
            intent.putExtra(KEY_MESSAGE, msg)
            context.startActivity(intent)
        }

        /**
         * History-mode launch. No message or isSend is given, so the screen uses receiver wording
         * and the default greeting, and the "type" value 1 stops the RedEvent post.
         */
        fun actionStart(
            context: Context,
            groupId: String?, record_id: String?, packet_type: String?,
            member: Member?
        ) {

            val intent = Intent(context, RedDetailActivity::class.java)
            intent.putExtra(KEY_GROUP_ID, groupId)
            intent.putExtra(KEY_RECORD_ID, record_id)
            intent.putExtra(KEY_PACKET_TYPE, packet_type)
            intent.putExtra(KEY_MEMBER, member)
            intent.putExtra("type", 1)
            context.startActivity(intent)
        }

        /**
         * Launch without a group id. initView then turns the missing extra into "" before calling
         * the presenter.
         */
        fun actionStart(
            context: Context,
            isSend: Boolean, record_id: String?, packet_type: String?,
            member: Member?,
            msg: EMMessage
        ) {

            val intent = Intent(context, RedDetailActivity::class.java)
            intent.putExtra(KEY_RECORD_ID, record_id)
            intent.putExtra(KEY_PACKET_TYPE, packet_type)
            intent.putExtra(KEY_MEMBER, member)
            intent.putExtra(KEY_IS_SEND, isSend)
            intent.putExtra(KEY_MESSAGE, msg)
            context.startActivity(intent)
        }

        /**
         * These keys link the extras written by actionStart to the reads in initView, so both
         * sides must use the same constants.
         */
        const val KEY_GROUP_ID = "groupId"
        const val KEY_RECORD_ID = "record_id"
        const val KEY_PACKET_TYPE = "packet_type"

        const val KEY_MEMBER = "member"

        const val KEY_IS_SEND = "isSend"

        const val KEY_MESSAGE = "msg"

    }
}
