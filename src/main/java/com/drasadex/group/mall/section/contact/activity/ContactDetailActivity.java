/*
 * Displays another user's profile and, depending on whether that user is a contact and whether the
 * screen was opened from a group, offers chatting, adding, deleting, blacklisting, starring,
 * muting, red-packet blocking and removal from the group. The static actionStart overloads pack
 * the user and flags into an intent. initIntent reads them, initView picks one of four layouts
 * from isGroup and mIsFriend, initListener wires the controls to view-model calls, and initData
 * registers observers before issuing the first profile and group-status requests. Server responses
 * come back through LiveData observers that refresh the widgets, broadcast change events on
 * LiveDataBus or EventBus, and in several cases finish the screen.
 */
package com.drasadex.group.mall.section.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.common.library.util.ToastUtils;
import com.common.library.util.ViewUtils;
import com.common.library.util.ime.bar.ImmersionBar;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.widget.EaseImageView;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.db.DemoDbHelper;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.common.livedatas.LiveDataBus;
import com.drasadex.group.mall.common.widget.SwitchItemView;
import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.section.chat.activity.SelectUserCardActivity;
import com.drasadex.group.mall.section.contact.viewmodels.AddContactViewModel;
import com.drasadex.group.mall.section.contact.viewmodels.ContactBlackViewModel;
import com.drasadex.group.mall.section.contact.viewmodels.ContactDetailViewModel;
import com.drasadex.group.mall.section.dialog.SimpleDialogFragment;
import com.drasadex.group.mall.section.group.GroupHelper;
import com.drasadex.group.mall.section.group.viewmodels.GroupMemberAuthorityViewModel;
import com.drasadex.group.mall.ui.AddFriendInfoActivity;
import com.drasadex.group.mall.ui.mvp.event.ContactEvent;
import com.drasadex.group.mall.ui.mvp.event.GroupChangeEvent;
import com.drasadex.group.mall.ui.mvp.event.StartEvent;
import com.drasadex.group.mall.ui.question.TsActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the title bar back listener and a shared click handler for the action button and the
 * description text.
 */
public class ContactDetailActivity extends BaseInitActivity
        implements EaseTitleBar.OnBackPressListener, View.OnClickListener {

    private EaseTitleBar mEaseTitleBar;
    private EaseImageView mAvatarUser;
    private TextView mTvName;
    private TextView tvAddr;
    private ImageView ivGender;
    private TextView tvPhone;
    private TextView tvSign;
    private SwitchItemView itemBlackSwitch;
    private SwitchItemView item_red_switch;
    private SwitchItemView item_call_switch;
    private SwitchItemView item_switch_start;
    private View groupline;
    private View fromline;
    private View startline;
    private View signline;
    private TextView tvGroupNum;
    private LinearLayout llStart;
    private LinearLayout llGroup;
    private LinearLayout llFrom;
    private View tvGroupline;
    private Button btn_refuse;
    private TextView tvUserDesc;
    private TextView tvTiRen;
    private TextView tvRecommend;
    ContactDetailViewModel viewModel;
    /**
     * Equal to 1 when the screen belongs to a group; any other value, including the default 0 when
     * the extra is absent, selects the non-group layouts in initView and the non-group actions in
     * onClick.
     */
    private int isGroup = 0;
    /**
     * Stays empty unless the intent carries a groupId extra; isAdmin, isOwner and the mute and
     * red-packet handlers treat an empty id as no group.
     */
    String groupId = "";
    /**
     * Filled from the icon returned by imInfo; until then a tap on the avatar is ignored.
     */
    private String mAvaterUrl = "";
    private TextView tvTs;
    private boolean isRedCheck = false;
    private boolean isStartCheck = false;
    private GroupMemberAuthorityViewModel viewGroupModel;
    /**
     * Marks the user as a friend when getContact() returns 0 and passes the caller's isGroup flag;
     * no groupId is sent, so isAdmin and isOwner return false and the admin rows stay hidden.
     */
    public static void actionStart(Context context, EaseUser user, int isGroup) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("isFriend", user.getContact() == 0);
        intent.putExtra("isGroup", isGroup);
        context.startActivity(intent);
    }

    /**
     * Same friend test as above but without isGroup, so initIntent falls back to 0 and a non-group
     * layout is used.
     */
    public static void actionStart(Context context, EaseUser user) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("isFriend", user.getContact() == 0);
        context.startActivity(intent);
    }

    /**
     * The only overload that passes groupId and isHu; here friendship comes from the model's
     * contact check on the username rather than from getContact().
     */
    public static void actionStart(Context context,String groupId, boolean isHu, int isGroup, EaseUser user) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("isHu", isHu);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isFriend", DemoHelper.getInstance().getModel().isContact(user.getUsername()));
        context.startActivity(intent);
    }

    /**
     * Lets the caller decide friendship; when it is false, initIntent still re-checks the local
     * contact table and may turn it to true.
     */
    public static void actionStart(Context context, EaseUser user, boolean isFriend) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("isFriend", isFriend);
        context.startActivity(intent);
    }

    private LiveDataBus contactChangeLiveData;
    private ContactBlackViewModel blackViewModel;
    private AddContactViewModel addContactViewModel;

    /**
     * Whether the viewed user is a contact; it decides the layout in initView and the button
     * action in onClick.
     */
    private boolean mIsFriend;
    /**
     * Set in initView when the cached contact entry reports getContact() == 1, which also
     * pre-checks the blacklist switch.
     */
    private boolean mIsBlack;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return mIsFriend && !mIsBlack;
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        mUser = (EaseUser) getIntent().getSerializableExtra("user");
        // A missing extra counts as a friend; only an explicit false leads to the database check
        // below.
        mIsFriend = getIntent().getBooleanExtra("isFriend", true);
        if (!mIsFriend) {
            List<String> contactsList = null;
            // If the user DAO is unavailable the list stays null and the user is treated as a
            // non-friend.
            if(DemoDbHelper.getInstance(mContext).getUserDao() != null) {
                contactsList = DemoDbHelper.getInstance(mContext).getUserDao().loadContactUsers();
            }
            mIsFriend = contactsList != null && contactsList.contains(mUser.getUsername());
        }
        isGroup = getIntent().getIntExtra("isGroup", 0);
        // Without the extra, groupId keeps its empty default, which disables the group-only
        // features.
        if(getIntent().hasExtra("groupId")){
            groupId = getIntent().getStringExtra("groupId");
        }
        Log.e("shit", "initIntent: "+isGroup );
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        mEaseTitleBar = findViewById(R.id.title_bar_contact_detail);
        mAvatarUser = findViewById(R.id.img_user_header);
        mTvName = findViewById(com.hyphenate.easeui.R.id.tvUserName);
        tvAddr = findViewById(R.id.tvAddr);
        ivGender = findViewById(R.id.ivGender);
        tvPhone = findViewById(R.id.tvPhone);
        tvSign = findViewById(R.id.tvSign);
        itemBlackSwitch = findViewById(R.id.itemBlackSwitch);
        item_red_switch = findViewById(R.id.item_red_switch);
        item_call_switch = findViewById(R.id.item_call_switch);
        item_switch_start = findViewById(R.id.item_switch_start);
        groupline = findViewById(R.id.groupline);
        fromline = findViewById(R.id.fromline);
        tvGroupNum = findViewById(R.id.tvGroupNum);
        signline = findViewById(R.id.signline);
        startline = findViewById(R.id.startline);
        tvGroupline = findViewById(R.id.tvGroupline);
        btn_refuse = findViewById(R.id.btn_refuse);
        tvUserDesc = findViewById(R.id.tvUserDesc);
        llGroup = findViewById(R.id.llGroup);
        llStart = findViewById(R.id.llStart);
        llFrom = findViewById(R.id.llFrom);
        tvTs = findViewById(R.id.tvTs);
        tvTiRen = findViewById(R.id.tvTiRen);
        tvRecommend = findViewById(R.id.tvRecommend);
        // Hides the title bar menu for all four layouts set up below.
        mEaseTitleBar.setTitleMenuVisibility(View.GONE);
        // Group layout: isAddContact shows the group section and the admin-only switches, then the
        // friend check picks between a send-message button and the add-contact setup in addUi.
        if(isGroup ==1){
            isAddContact();
            if(mIsFriend){
                // For a group member who is already a contact, the action button opens a chat (see
                // onClick), and the start, from and signature rows are hidden.
                btn_refuse.setText("\u53d1\u6d88\u606f");
                llStart.setVisibility(View.GONE);
                startline.setVisibility(View.GONE);
                signline.setVisibility(View.GONE);
                llFrom.setVisibility(View.GONE);
                tvGroupline.setVisibility(View.VISIBLE);
                tvUserDesc.setVisibility(View.VISIBLE);
            }else{
                addUi(true);
                tvUserDesc.setVisibility(View.GONE);
            }
        }else{
            // Non-group friend layout: the group section and the group-admin switches are hidden,
            // and the blacklist, recommend and star controls are shown.
            if(mIsFriend){
                llStart.setVisibility(View.VISIBLE);
                llFrom.setVisibility(View.VISIBLE);
                tvGroupline.setVisibility(View.VISIBLE);
                tvUserDesc.setVisibility(View.VISIBLE);
                llGroup.setVisibility(View.GONE);
                item_red_switch.setVisibility(View.GONE);
                item_call_switch.setVisibility(View.GONE);
                groupline.setVisibility(View.GONE);
                fromline.setVisibility(View.GONE);
                itemBlackSwitch.setVisibility(View.VISIBLE);
                tvTiRen.setVisibility(View.GONE);
                // In this layout tvTs is re-anchored directly below the blacklist switch.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvTs.getLayoutParams();
                params.topToBottom = itemBlackSwitch.getId();
                tvTs.setLayoutParams(params);
                tvRecommend.setVisibility(View.VISIBLE);
                item_switch_start.setVisibility(View.VISIBLE);
                if (mIsFriend) {
                    // The blacklist state comes from the in-memory contact map; a user missing
                    // from it leaves the switch unchecked.
                    EaseUser user = DemoHelper.getInstance().getModel().getContactList().get(mUser.getUsername());
                    if (user != null && user.getContact() == 1) {
                        mIsBlack = true;
                        itemBlackSwitch.getSwitch().setChecked(true);
                    }
                } else {
                    itemBlackSwitch.getSwitch().setChecked(false);
                }
            }else{
                // Non-group stranger: reuses the group setup in isAddContact, which hides the
                // admin rows when groupId is empty, and then shows the add-contact button together
                // with the from row.
                tvUserDesc.setVisibility(View.GONE);
                isAddContact();
                addUi(false);
            }
        }
    }

    /**
     * Configures the action button for a user who is not yet a contact; isAddGroupMember is true
     * for the group layout.
     */
    private void addUi(boolean isAddGroupMember){
        if(isAddGroupMember){
            llFrom.setVisibility(View.GONE);
            // With isHu set, the add button appears when isOwner() or isAdmin() holds, or failing
            // that when the viewed user is the group's owner or one of its admins; otherwise it is
            // hidden, as it is for an empty username.
            if(getIntent().getBooleanExtra("isHu",false)){
                if(isOwner()||isAdmin()){
                    btn_refuse.setVisibility(View.VISIBLE);
                    btn_refuse.setText("\u6dfb\u52a0\u5230\u901a\u8baf\u5f55");
                }else{
                    String username = mUser. getUsername();
                    if(!TextUtils.isEmpty(username)) {
                        // Looks the group up by groupId in the group manager, so its owner and
                        // admin list can be compared with the viewed username.
                        EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(groupId);
                        if(group.getOwner().equals(username)||GroupHelper.isAdmin(group.getAdminList(), username)){
                            btn_refuse.setVisibility(View.VISIBLE);
                            btn_refuse.setText("\u6dfb\u52a0\u5230\u901a\u8baf\u5f55");
                        }else{
                            btn_refuse.setVisibility(View.GONE);
                        }
                    }else{
                        btn_refuse.setVisibility(View.GONE);
                    }
                }
            }else{
                // Without isHu the add button is shown for any group member.
                btn_refuse.setVisibility(View.VISIBLE);
                btn_refuse.setText("\u6dfb\u52a0\u5230\u901a\u8baf\u5f55");
            }
        }else{
            btn_refuse.setVisibility(View.VISIBLE);
            btn_refuse.setText("\u6dfb\u52a0\u5230\u901a\u8baf\u5f55");
            llFrom.setVisibility(View.VISIBLE);
        }
        // Common to both branches: the start row is shown while its separator and the signature
        // separator are hidden.
        llStart.setVisibility(View.VISIBLE);
        signline.setVisibility(View.GONE);
        startline.setVisibility(View.GONE);
    }

    /**
     * Returns false for an empty groupId, so the group manager is not queried without an id;
     * otherwise GroupHelper decides, using the group fetched by id.
     */
    private boolean isAdmin(){
        if (TextUtils.isEmpty(groupId)){
            return false;
        }
        else
            return GroupHelper.isAdmin(DemoHelper.getInstance().getGroupManager().getGroup(groupId));
    }

    /**
     * Same empty-id guard as isAdmin, with GroupHelper.isOwner deciding for a real group.
     */
    private boolean isOwner(){
        if (TextUtils.isEmpty(groupId)){
            return false;
        }
        else
            return GroupHelper.isOwner(DemoHelper.getInstance().getGroupManager().getGroup(groupId));
    }

    /**
     * Shared setup for the group layout and the non-group stranger layout. It shows the group
     * section and reveals the red-packet and mute switches plus the remove text only when isAdmin
     * or isOwner is true. It also hides the blacklist, recommend and star controls.
     */
    private void isAddContact(){
        btn_refuse.setBackgroundResource(R.drawable.demo_login_btn_bg);
        llGroup.setVisibility(View.VISIBLE);
        if(isAdmin()||isOwner()){
            item_red_switch.setVisibility(View.VISIBLE);
            item_call_switch.setVisibility(View.VISIBLE);
            groupline.setVisibility(View.VISIBLE);
            tvTiRen.setVisibility(View.VISIBLE);
            // Seeds the mute switch from the group's cached mute list; the groupmutestatus query
            // in initData later overwrites it with the server's answer.
            EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(groupId);
            boolean contain = GroupHelper.isInMuteList(mUser.getUsername(),group.getMuteList());
            item_call_switch.getSwitch().setChecked(contain);
        }else{
            item_red_switch.setVisibility(View.GONE);
            item_call_switch.setVisibility(View.GONE);
            groupline.setVisibility(View.GONE);
            tvTiRen.setVisibility(View.GONE);
        }
        itemBlackSwitch.setVisibility(View.GONE);
        tvRecommend.setVisibility(View.GONE);
        item_switch_start.setVisibility(View.GONE);
        // Anchors the action button 20 dp below the remove text in both the admin and the
        // non-admin case.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btn_refuse.getLayoutParams();
        params.topToBottom = tvTiRen.getId();
        params.topMargin = ViewUtils.dp2px(this,20);
        btn_refuse.setLayoutParams(params);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mEaseTitleBar.setOnBackPressListener(this);
        btn_refuse.setOnClickListener(this);
        tvUserDesc.setOnClickListener(this);
        // Removing the member reports back through viewGroupModel's refresh observable, whose
        // success handler posts group-change events and closes the screen.
        tvTiRen.setOnClickListener(v->viewGroupModel.removeUserFromGroup(groupId, mUser.getUsername()));
        // Opens the card picker with request code 20; the chosen user is handled in
        // onActivityResult.
        tvRecommend.setOnClickListener(v->{
            Intent intent =  new Intent(this,SelectUserCardActivity.class);
            intent.putExtra("toUser", mUser.getUsername());
            startActivityForResult(intent,20);
        });
        // Unchecking asks for confirmation before removing the user from the blacklist through
        // blackViewModel; checking adds the user at once through viewModel, whose blackObservable
        // then finishes the screen.
        itemBlackSwitch.setOnCheckedChangeListener((v,isChecked)-> {
            if (!isChecked) {
                removeBlack();
            } else {
                viewModel.addUserToBlackList(mUser.getUsername(), false);
            }
        });
        // A CompoundButton toggles before its click listener runs, so isChecked below is the new
        // state: checked mutes this single user for 60000L, unchecked lifts the mute.
        item_call_switch.getSwitch().setOnClickListener(v->{
            if(TextUtils.isEmpty(groupId)){
                return;
            }
            List<String> chatRoomList = new ArrayList<>();
            chatRoomList.add(mUser.getUsername());
            if(item_call_switch.getSwitch().isChecked()){
                viewGroupModel.muteGroupMembers(groupId, chatRoomList, 60000L);
            }else{
                viewGroupModel.unMuteGroupMembers(groupId, chatRoomList);
            }
        });
        // Also reads the state after the toggle: unchecked sends 0 and checked sends 1 to
        // forbidpacket; the forbid-red observer dismisses the loading indicator and re-queries the
        // stored state.
        item_red_switch.getSwitch().setOnClickListener(v->{
            Log.e("shit", ": "+groupId );
            if (TextUtils.isEmpty(groupId))return;
            showLoading();
            if(!item_red_switch.getSwitch().isChecked()){
                viewModel.forbidpacket(groupId, mUser.getUsername(),0);
            }else{
                viewModel.forbidpacket(groupId, mUser.getUsername(),1);
            }
        });
        // Toggles the star on the server; the star observer then reloads imInfo, whose response
        // sets the switch from star_status.
        item_switch_start.getSwitch().setOnClickListener(v -> {
            if (mUser==null)return;
            showLoading();
            viewModel.imstar(mUser.getUsername());
        });
        // Opens TsActivity with type 1 for this username.
        tvTs.setOnClickListener(v->{
            if (mUser==null)return;
            Intent intent = new Intent(mContext, TsActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("userName",mUser.getUsername());
            startActivity(intent);
        });
        // Shows the avatar full size from its remote URL, and does nothing until imInfo has
        // supplied one.
        mAvatarUser.setOnClickListener(v->{
            if(TextUtils.isEmpty(mAvaterUrl))return;
            Intent intent = new Intent(this, EaseShowBigImageActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("remoteUrl", mAvaterUrl);
            startActivity(intent);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 returns the card picker's selection; a non-null user is posted on EventBus
        // and the screen closes.
        if (data!=null&&requestCode == 20) {
            EaseUser user = (EaseUser) data.getSerializableExtra("user");
            if (user!=null){
                EventBus.getDefault().post(user);
                finish();
            }
        }
        // Any OK result for request 1236 reloads both the contact record and the profile details.
        if (resultCode == RESULT_OK&&requestCode == 1236){
            viewModel.getUserInfoById(mUser.getUsername());
            viewModel.imInfo(mUser.getUsername());
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Kept for sendEvent, which posts contact_update through it.
        contactChangeLiveData = LiveDataBus.get();
        // viewGroupModel is created before viewModel, but its callback uses viewModel only after a
        // response arrives, and by then viewModel has been assigned below.
        viewGroupModel = new ViewModelProvider(this).get(GroupMemberAuthorityViewModel.class);
        viewGroupModel.getRefreshObservable().observe(this,response ->{
            parseResource(response, new OnResourceParseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // Posts a GroupChangeEvent with code 6, the group id and the returned string,
                    // notifies group_change listeners, asks for the mute status, then closes the
                    // screen.
                    EventBus.getDefault().post(new GroupChangeEvent(6, groupId, data));
                    LiveDataBus.get().with("group_change").postValue(EaseEvent.create("group_change", EaseEvent.TYPE.GROUP));
                    viewModel.groupmutestatus(mUser.getUsername(), groupId);
                    finish();
                }
            });
        });
        viewModel = new ViewModelProvider(this).get(ContactDetailViewModel.class);
        // Blacklisting succeeded, so contact lists are told to refresh and the screen closes.
        viewModel.blackObservable().observe(this, response -> {
            parseResource(response, new OnResourceParseCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    LiveDataBus.get().with("contact_change").postValue(EaseEvent.create("contact_change", EaseEvent.TYPE.CONTACT));
                    finish();
                }
            });
        });
        // Deletion confirmed in showDeleteDialog succeeded; besides the contact_change broadcast,
        // ContactEvent(1) goes out on EventBus before the screen closes.
        viewModel.deleteObservable().observe(this, response -> {
            parseResource(response, new OnResourceParseCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    LiveDataBus.get().with("contact_change").postValue(EaseEvent.create("contact_change", EaseEvent.TYPE.CONTACT));
                    EventBus.getDefault().post(new ContactEvent(1));
                    finish();
                }
            });
        });

        // The refreshed contact record replaces mUser, then sendEvent reloads the contact list and
        // announces the update.
        viewModel.userInfoObservable().observe(this, response -> {
            parseResource(response, new OnResourceParseCallback<EaseUser>() {
                @Override
                public void onSuccess(EaseUser data) {
                    if(data != null) {
                        mUser = data;
                        sendEvent();
                    }
                }
            });
        });
        viewModel.getImInfoObservable().observe(this, response -> {
            // Fills the profile. The remark name takes precedence over the nickname, the avatar
            // URL is stored for full-size viewing, and Glide shows the default avatar while
            // loading or on error.
            if (response.isSuccess()){
                tvPhone.setText(response.getData().getL_id());
                if (!TextUtils.isEmpty(response.getData().getRemark_name()))
                    mTvName.setText(response.getData().getRemark_name());
                else mTvName.setText(response.getData().getNickname());
                mAvaterUrl = response.getData().getIcon();
                Glide.with(mContext).load(response.getData().getIcon())
                        .placeholder(R.drawable.ease_default_avatar)
                        .error(R.drawable.ease_default_avatar)
                        .into(mAvatarUser);
                // A missing common group count is shown as 0; for example a count of "3" is
                // formatted by MessageFormat into "3" followed by the same unit suffix.
                if (!TextUtils.isEmpty(response.getData().getCommon_group_count()) )
                    tvGroupNum.setText(MessageFormat.format("{0}\u4e2a",response.getData().getCommon_group_count()));
                else
                    tvGroupNum.setText("0\u4e2a");

                // Gender "1" and "2" pick the two gender icons; any other value hides the icon.
                if (response.getData().getGender().equals("1")){
                    ivGender.setVisibility(View.VISIBLE);
                    ivGender.setImageResource(R.drawable.ic_gender_boy);
                }else if (response.getData().getGender().equals("2")){
                    ivGender.setVisibility(View.VISIBLE);
                    ivGender.setImageResource(R.drawable.ic_gender_girl);
                }else {
                    ivGender.setVisibility(View.GONE);
                }
                // An empty city or signature is replaced by a fixed placeholder text.
                if (!TextUtils.isEmpty(response.getData().getCity()))
                    tvAddr.setText(response.getData().getCity());
                else
                    tvAddr.setText("Ta\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u5730\u533a");
                if (!TextUtils.isEmpty(response.getData().getPersonalized_signature()))
                    tvSign.setText(response.getData().getPersonalized_signature());
                else
                    tvSign.setText("\u8fd9\u4e2a\u4eba\u5f88\u61d2\uff0c\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u4e2a\u6027\u7b7e\u540d");
                // Syncs the star switch with star_status from the server.
                item_switch_start.getSwitch().setChecked(response.getData().getStar_status());
            }else {
                // On failure a toast appears only when the response carries a message.
                if (!TextUtils.isEmpty(response.getMessage()))
                    ToastUtils.show(response.getMessage());
            }
        });
        // Runs after imstar: the loading indicator goes away, and on success the profile is
        // reloaded so the switch follows the server, and StartEvent(1) is posted.
        viewModel.getStartObservable().observe(this,response -> {
            dismissLoading();
            isStartCheck = true;
            if (response.isSuccess()){
                viewModel.imInfo(mUser.getUsername());
                EventBus.getDefault().post(new StartEvent(1));
            }else {
                if (!TextUtils.isEmpty(response.getMessage()))
                    ToastUtils.show(response.getMessage());
            }
        });
        viewModel.getForbidRedObservable().observe(this,response -> {
            dismissLoading();
            // The outcome is not inspected; the red-packet state is queried again and the query
            // observer sets the switch.
            isRedCheck = true;
            viewModel.forbidpacketquery(mUser.getUsername(), groupId);
        });

        // Scoped to mContext rather than this; the add-contact result shows a toast only when data
        // is true.
        addContactViewModel = new ViewModelProvider(mContext).get(AddContactViewModel.class);
        addContactViewModel.getAddContact().observe(mContext, response -> {
            parseResource(response, new OnResourceParseCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if(data) {
                        showToast(getResources().getString(R.string.em_add_contact_send_successful));
                    }
                }
            });
        });

        blackViewModel = new ViewModelProvider(this).get(ContactBlackViewModel.class);
        // Removal from the blacklist succeeded, so contacts are told to refresh and the screen
        // closes.
        blackViewModel.resultObservable().observe(this, response -> {
            parseResource(response, new OnResourceParseCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    LiveDataBus.get().with("contact_change").postValue(EaseEvent.create("contact_change", EaseEvent.TYPE.CONTACT));
                    finish();
                }
            });
        });
        // Sets the red-packet switch from the server's block state for this user in the group.
        viewModel.getForbidpacketqueryObservable().observe(this,response -> {
            if (response.isSuccess()){
                item_red_switch.getSwitch().setChecked(response.getData());
            }
        });
        // The server's mute state overrides the value seeded from the cached mute list in
        // isAddContact.
        viewModel.getMutequeryObservable().observe(this,response -> {
            if (response.isSuccess()){
                item_call_switch.getSwitch().setChecked(response.getData());
            }
        });
        // The initial loads run after every observer above is registered, so their first responses
        // reach the UI; the two group status queries are skipped when no groupId was passed.
        viewModel.getUserInfoById(mUser.getUsername());
        viewModel.imInfo(mUser.getUsername());
        if (!TextUtils.isEmpty(groupId)){
            viewModel.groupmutestatus(mUser.getUsername(), groupId);
            viewModel.forbidpacketquery(mUser.getUsername(), groupId);
        }
    }

    /**
     * Read from the intent in initIntent and replaced by the refreshed record from
     * getUserInfoById.
     */
    EaseUser mUser;
    /**
     * refresh contact list
     */
    final void sendEvent() {
        // Reloads the helper's contact list before announcing the change, with the username as the
        // event message.
        DemoHelper.getInstance().updateContactList();
        EaseEvent event = EaseEvent.create("contact_update", EaseEvent.TYPE.CONTACT);
        event.message = mUser.getUsername();
        contactChangeLiveData.with("contact_update").postValue(event);
    }

    /**
     * On confirm, deletes the friend through viewModel; the result arrives through
     * deleteObservable.
     */
    private void showDeleteDialog(EaseUser user) {
        new SimpleDialogFragment.Builder(mContext)
                .setTitle(R.string.ease_friends_delete_contact_hint)
                .setOnConfirmClickListener(v -> {
                    viewModel.delImFriend(user.getUsername());
                }).showCancelButton(true)
                .show();
    }

    @Override
    public void onBackPress(View view) {
        // The title bar back arrow behaves like the system back button.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The action button's meaning follows the layout chosen in initView. In a group it opens a
        // chat of type 1 with a contact, or calls forwardAdd with 3 for a non-contact. Outside a
        // group it offers deletion for a friend, or calls forwardAdd with 5.
        switch (v.getId()) {
            case R.id.btn_refuse:
                if(isGroup ==1) {
                    if (mIsFriend) {
                        ChatActivity.actionStart(mContext, mUser.getUsername(), 1);
                    } else {
                        AddFriendInfoActivity.Companion.forwardAdd(this,mUser.getUsername(),3);
                    }
                }
                else if (mIsFriend) {
                    showDeleteDialog(mUser);
                } else
                    AddFriendInfoActivity.Companion.forwardAdd(this,mUser.getUsername(),5);
                break;
            case R.id.tvUserDesc:
                // Opens AddFriendInfoActivity.forward with 30 for this username.
                AddFriendInfoActivity.Companion.forward(this,30,mUser.getUsername());
                break;
        }
    }

    /**
     * Confirm removes the user from the blacklist through blackViewModel, whose result observer
     * closes the screen.
     */
    private void removeBlack() {
        new SimpleDialogFragment.Builder(mContext)
                .setTitle(R.string.em_friends_move_out_the_blacklist_hint)
                .setOnConfirmClickListener(view -> {
                    blackViewModel.removeUserFromBlackList(mUser.getUsername());
                }).showCancelButton(true)
                .show();
    }

    @Override
    protected void initSystemFit() {
        super.initSystemFit();
        // Sets a white status bar with dark icons and a black navigation bar.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.black)
                .init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.demo_activity_friends_contact_detail;
    }
}
