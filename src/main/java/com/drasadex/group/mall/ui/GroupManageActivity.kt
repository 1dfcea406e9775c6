/*
 * Two sources fill the screen. PublicGroupViewModel loads the EMGroup for the name, the members
 * and which rows the user may see, and GroupManagePresenter.groupInfo loads the switch states and
 * red packet expiry into onDetail. A tap on a switch sends its new state through banned or
 * groupSet; onSettingSuccess posts the notice and reloads groupInfo, and a refused change reloads
 * it too, so the switches always end on the server's state. The red packet expiry goes
 * redDelayList, then DelayRedDialog, then groupSet.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.common.library.base.MVPBaseActivity
import com.common.library.util.ToastUtils
import com.hyphenate.chat.EMGroup
import com.drasadex.group.mall.DemoHelper
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.enums.Status
import com.drasadex.group.mall.common.widget.DelayRedDialog
import com.drasadex.group.mall.common.widget.SwitchItemView
import com.drasadex.group.mall.section.contact.viewmodels.PublicGroupViewModel
import com.drasadex.group.mall.section.group.GroupHelper
import com.drasadex.group.mall.ui.mvp.GroupManagePresenter
import com.drasadex.group.mall.ui.mvp.GroupManageView
import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean
import com.drasadex.group.mall.ui.mvp.bean.RedDelayList
import com.drasadex.group.mall.ui.mvp.event.GroupChangeEvent
import com.drasadex.group.mall.ui.question.TsActivity
import org.greenrobot.eventbus.EventBus

/**
 * Group settings (群设置), from the group chat's title bar: the group's name and members, its QR
 * code and report for everyone; for the owner and admins the management screens and the settings.
 * Each change is told to the chat through GroupChangeEvent: 5 the whole group muted or not, 15
 * another setting (both as a notice in the group), 10 the red packet expiry (no notice).
 */
class GroupManageActivity : MVPBaseActivity<GroupManageView, GroupManagePresenter>(), GroupManageView {
    /**
     * Read from the extra with !! in initView, so starting without "groupId" throws; actionStart
     * always sets it.
     */
    private lateinit var groupId: String
    /**
     * Null until showGroup receives a group; until then banned sends an empty admin list.
     */
    private var group: EMGroup? = null

    /** The switches changed through groupSet, by the title that names them in the notice. */
    private val switches by lazy {
        // Each title is also the type onSettingSuccess receives back, and getValue turns it into
        // the switch whose state the notice reads. A type that is neither one of these titles nor
        // "10", "2" or "红包过期时间" makes getValue throw.
        mapOf("消息延迟" to R.id.switchDelay, "显示红包领取状态" to R.id.switchPacketShow,
            "仅群主和管理员可邀请" to R.id.switchInvite)
    }

    override fun getLayoutResId() = R.layout.activity_group_manage

    override fun title() = "群设置"

    override fun createPresenter() = GroupManagePresenter()

    override fun initView() {
        groupId = intent.getStringExtra("groupId")!!
        val viewModel = ViewModelProvider(this).get(PublicGroupViewModel::class.java)
        // SUCCESS fills the header through showGroup and ERROR shows a toast; any other status,
        // such as loading, does nothing.
        viewModel.groupObservable.observe(this) { response ->
            if (response.status == Status.SUCCESS) showGroup(response.data)
            else if (response.status == Status.ERROR) ToastUtils.show(response.message)
        }
        // Both loads start together and may finish in either order: the view model's fills the
        // header, the presenter's fills the switches.
        viewModel.getGroup(groupId)
        mPresenter.groupInfo(groupId)
    }

    override fun initListener() {
        super.initListener()
        open(R.id.tvGroupQr) { GroupBarCodeActivity.actionStart(this, groupId) }
        open(R.id.tvGroupReport) {
            startActivity(Intent(this, TsActivity::class.java).putExtra("type", 2).putExtra("userName", groupId))
        }
        open(R.id.tvSetAdmin) { GroupChildManageActivity.actionStart(this, groupId) }
        open(R.id.tvMuteList) { TuiGroupActivity.actionStart(this, groupId, 1) }
        open(R.id.tvForbidRed) { TuiGroupActivity.actionStart(this, groupId, 2) }
        open(R.id.tvLeftMembers) { TuiGroupActivity.actionStart(this, groupId, 0) }
        open(R.id.tvInactive) { NotHyActivity.actionStart(this, groupId) }
        open(R.id.tvReturnRed) { TuiRedActivity.actionStart(this, groupId) }
        open(R.id.tvUnclaimedRed) { NotRedActivity.actionStart(this, groupId) }
        open(R.id.tvGroupHelper) {
            startActivity(Intent(this, GroupHelperActivity::class.java).putExtra("groupNumber", groupId))
        }
        // The expiry choices are fetched first; onDelayDetail opens the dialog with them.
        open(R.id.tvRedExpiry) { mPresenter.redDelayList() }
        // Only a tap sends a change; the switches follow the server when the group loads.
        switchOf(R.id.switchMuteAll).setOnClickListener {
            // A SwitchCompat flips its checked state before its click listener runs, so flag
            // already reads the new state: tapping the switch of an unmuted group sends "1". The
            // admin ids go along joined by commas, or empty while group is null.
            mPresenter.banned(groupId, flag(R.id.switchMuteAll), TextUtils.join(",", group?.adminList ?: listOf<String>()))
        }
        // Member protection uses the short groupSet form; onSettingSuccess treats type "2" as this
        // switch.
        switchOf(R.id.switchProtect).setOnClickListener { mPresenter.groupSet(groupId, flag(R.id.switchProtect)) }
        switches.forEach { (title, id) ->
            switchOf(id).setOnClickListener {
                // groupSet's slots are the switchDelay flag, the switchPacketShow flag, the expiry
                // hours (see onDelayDetail), the switchInvite flag, then the notice title. Only
                // the tapped switch's slot is filled and the others stay empty, so turning invite
                // on sends "", "", "", "1" with the invite title.
                mPresenter.groupSet(groupId, if (id == R.id.switchDelay) flag(id) else "",
                    if (id == R.id.switchPacketShow) flag(id) else "", "",
                    if (id == R.id.switchInvite) flag(id) else "", title)
            }
        }
    }

    /**
     * Serves the plain rows whose tap only opens another screen or starts a request.
     */
    private fun open(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    /**
     * Each switch row is a SwitchItemView; the SwitchCompat inside it holds the state.
     */
    private fun switchOf(id: Int): SwitchCompat = findViewById<SwitchItemView>(id).switch

    /**
     * The "1"/"0" form that onDetail also compares against.
     */
    private fun flag(id: Int) = if (switchOf(id).isChecked) "1" else "0"

    /** The name and members; the admin rows for the owner and admins, setting admins for the owner. */
    private fun showGroup(data: EMGroup?) {
        // A null group returns before anything changes, leaving the previous header and rows in
        // place.
        group = data ?: return
        findViewById<TextView>(R.id.tvGroupName).text = data.groupName
        // Members without user info are listed by id. Members "a" with a nickname and "b" without
        // show as a count of 2, then the nickname, 、 and "b".
        val names = data.members.map { DemoHelper.getInstance().getUserInfo(it)?.nickname ?: it }
        findViewById<TextView>(R.id.tvGroupMembers).text = "群成员（${names.size}）：${TextUtils.join("、", names)}"
        // The owner or an admin sees the management block; only the owner also sees the row for
        // setting admins.
        val manager = GroupHelper.isOwner(data) || GroupHelper.isAdmin(data)
        findViewById<View>(R.id.llGroupAdmin).visibility = if (manager) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tvSetAdmin).visibility = if (GroupHelper.isOwner(data)) View.VISIBLE else View.GONE
    }

    override fun onDetail(bean: GroupInfoBean) {
        // Any status but "1", null included, leaves a switch off. This runs after every change as
        // well, so it also undoes a tap the server refused.
        switchOf(R.id.switchMuteAll).isChecked = bean.banned_status == "1"
        switchOf(R.id.switchDelay).isChecked = bean.delayed_status == "1"
        switchOf(R.id.switchPacketShow).isChecked = bean.packet_show_status == "1"
        switchOf(R.id.switchInvite).isChecked = bean.invite_status == "1"
        switchOf(R.id.switchProtect).isChecked = bean.member_protection_status == "1"
        // delayed_time is shown as a number of hours.
        findViewById<TextView>(R.id.tvRedExpiry).text = "红包过期时间：${bean.delayed_time}小时"
    }

    override fun onSettingSuccess(type: String) {
        // type names the change that succeeded: "10" is mute all (event 5), "2" is member
        // protection, the expiry title posts event 10 with no text, and anything else is one of
        // the three switch titles.
        when (type) {
            "10" -> notice(5, "全体禁言", R.id.switchMuteAll)
            "2" -> notice(15, "群成员保护", R.id.switchProtect)
            "红包过期时间" -> EventBus.getDefault().post(GroupChangeEvent(10, groupId, ""))
            else -> notice(15, type, switches.getValue(type))
        }
        // Reloads only after notice, which reads the switch as the user left it.
        mPresenter.groupInfo(groupId)
    }

    private fun notice(type: Int, title: String, switchId: Int) {
        // The switch's current state picks 开启 or 关闭, so the text matches what was sent; protection
        // switched off reads 群主或管理员关闭了群成员保护.
        val text = "群主或管理员${if (switchOf(switchId).isChecked) "开启" else "关闭"}了$title"
        EventBus.getDefault().post(GroupChangeEvent(type, groupId, text))
    }

    override fun onSettingSuccess() {
    }

    override fun onError(code: Int, errorMsg: String?) {
        if (!TextUtils.isEmpty(errorMsg)) ToastUtils.show(errorMsg)
    }

    /** A refused change: the message, and the switches back to what the server keeps. */
    override fun onError(type: String, code: Int, errorMsg: String?) {
        // Reloading groupInfo sets the switch the user flipped back to the server's value.
        onError(code, errorMsg)
        mPresenter.groupInfo(groupId)
    }

    override fun onGroupError(code: Int, errorMsg: String?) {
        onError(code, errorMsg)
    }

    /**
     * Each RedDelayList entry is a choice. Confirming sends its delay in groupSet's expiry slot
     * with only the title besides it, and success comes back as "红包过期时间".
     */
    override fun onDelayDetail(bean: List<RedDelayList>) {
        val dialog = DelayRedDialog(this)
        dialog.setData(bean)
        dialog.setOnConfirmListener { mPresenter.groupSet(groupId, "", "", it.delay.toString(), "", "红包过期时间") }
        dialog.show()
    }

    companion object {
        /**
         * Lets Java callers write GroupManageActivity.actionStart without going through Companion.
         */
        @JvmStatic
        fun actionStart(context: Context, groupId: String) {
            context.startActivity(Intent(context, GroupManageActivity::class.java).putExtra("groupId", groupId))
        }
    }
}
