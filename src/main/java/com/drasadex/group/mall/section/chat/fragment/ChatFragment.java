/*
 * Adds the app's own behaviour to the SDK chat screen: custom extend-menu items, red-packet and
 * transfer bubbles, server-side friend checks, recall rules and group mute handling. Most user
 * actions start an asynchronous Retrofit request, for example a friendship check, a packet status
 * query, a forbid query or a group info load. The response then opens a detail screen or a
 * RedStateDialog, or rewrites the "state" param of a custom message, which is saved through the
 * chat manager and redrawn. Results from launched activities come back in onActivityResult, keyed
 * by request code, and become outgoing messages. EventBus subscribers, LiveDataBus observers and
 * an SDK message listener bring in changes from outside. Every request is held in one
 * CompositeSubscription that onDestroy clears.
 */
package com.drasadex.group.mall.section.chat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.permissions.XXPermissions;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.easeui.modules.MessageEvent;
import com.hyphenate.easeui.modules.chat.EaseChatFragment;
import com.hyphenate.easeui.modules.chat.interfaces.IChatExtendMenu;
import com.hyphenate.easeui.modules.chat.interfaces.OnRecallMessageResultListener;
import com.hyphenate.easeui.modules.menu.EasePopupWindowHelper;
import com.hyphenate.easeui.modules.menu.MenuItemBean;
import com.hyphenate.easeui.ui.FriendEvent;
import com.hyphenate.easeui.utils.BannedSettingEvent;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.EMFileHelper;
import com.hyphenate.util.EMLog;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.livedatas.LiveDataBus;
import com.drasadex.group.mall.common.model.EmojiconExampleGroupData;
import com.drasadex.group.mall.common.net.VoiceBeanMenu;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.common.widget.RedStateDialog;
import com.drasadex.group.mall.section.OnContactResultListener;
import com.drasadex.group.mall.section.OnResultListener;
import com.drasadex.group.mall.section.base.BaseActivity;
import com.drasadex.group.mall.section.chat.activity.ForwardMessageActivity;
import com.drasadex.group.mall.section.chat.activity.ImageGridActivity;
import com.drasadex.group.mall.section.chat.activity.PickAtUserActivity;
import com.drasadex.group.mall.section.chat.activity.SelectUserCardActivity;
import com.drasadex.group.mall.section.chat.viewmodel.MessageViewModel;
import com.drasadex.group.mall.section.chat.views.OnGroupResultListener;
import com.drasadex.group.mall.section.conference.ConferenceInviteActivity;
import com.drasadex.group.mall.section.contact.activity.ContactDetailActivity;
import com.drasadex.group.mall.section.dialog.DemoListDialogFragment;
import com.drasadex.group.mall.section.dialog.FullEditDialogFragment;
import com.drasadex.group.mall.section.dialog.SimpleDialogFragment;
import com.drasadex.group.mall.section.group.GroupHelper;
import com.drasadex.group.mall.section.me.activity.UserDetailActivity;
import com.drasadex.group.mall.ui.BillDetailActivity;
import com.drasadex.group.mall.ui.ForwardBillActivity;
import com.drasadex.group.mall.ui.GroupSendRedPackActivity;
import com.drasadex.group.mall.ui.MsgCollectActivity;
import com.drasadex.group.mall.ui.RedDetailActivity;
import com.drasadex.group.mall.ui.SendRedPackActivity;
import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean;
import com.drasadex.group.mall.ui.mvp.bean.Member;
import com.drasadex.group.mall.ui.mvp.bean.RedOpenStateBean;
import com.drasadex.group.mall.ui.mvp.bean.RedStateBean;
import com.drasadex.group.mall.ui.mvp.event.BillEvent;
import com.drasadex.group.mall.ui.mvp.event.GroupChangeEvent;
import com.drasadex.group.mall.ui.mvp.event.RedBillEvent;
import com.drasadex.group.mall.ui.mvp.event.RedEvent;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.subscriptions.CompositeSubscription;

/**
 * Implements OnRecallMessageResultListener so the chat layout can report recall outcomes here once
 * initListener registers it. Both callbacks close the progress dialog that showProgressBar opened.
 */
public class ChatFragment extends EaseChatFragment implements OnRecallMessageResultListener {

    private static final String TAG = "shit";

    /**
     * These request codes are routed in onActivityResult together with the literal codes 1111,
     * 1165, 1166 and 1167 used further down. Any new code must differ from all seven, or its
     * result would land in the wrong case.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_SELECT_USER_CARD = 20;
    private static final int REQUEST_CODE_SELECT_AT_USER = 15;
    /**
     * Every network call below adds its subscription here. onDestroy calls clear(), which
     * unsubscribes whatever is still pending, so late responses are not delivered to a destroyed
     * fragment.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    protected ClipboardManager clipboard;
    //消息撤回dialog
    private Dialog dialog;
    /**
     * Stays null until setOnFragmentInfoListener is called. Until then, onChatError and
     * onOtherTyping drop their events silently.
     */
    private OnFragmentInfoListener infoListener;
    private MessageViewModel viewModel;
    /**
     * Parallel to menuIcons and read by the same index in showSelectDialog. Index 0 must stay the
     * video entry and index 1 the voice entry, because the click switch maps position 0 to a video
     * call and 1 to a voice call.
     */
    private static final String[] calls = {"视频通话", "语音通话"};
    private static final int[] menuIcons = {R.drawable.ic_video_menu, R.drawable.ic_voice_menu};

    /**
     * Undoes the EventBus registration from initView and clears pending requests. The group notice
     * listener is removed for every chat type, although initData only adds it for group
     * conversations.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(groupNoticeListener);
        mCompositeSubscription.clear();
    }

    /**
     * Sends the message text and a user name to the collect endpoint through the view model. The
     * success or failure toast comes from the observer set up in initView. The body is cast to a
     * text body, so this expects a text message.
     */
    @Override
    public void collectMessage(EMMessage message) {
        super.collectMessage(message);
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        if (body != null) {
            // In a group, a message this user sent is credited to the current user and a received
            // one to its sender. A single chat passes message.getUserName() in both directions.
            if (chatLayout.isGroupCon()) {
                if (message.direct() == EMMessage.Direct.SEND) {
                    viewModel.imcollect(DemoHelper.getInstance().getCurrentUser(), body.getMessage());
                } else {
                    viewModel.imcollect(message.getUserName(), body.getMessage());
                }
            } else {
                viewModel.imcollect(message.getUserName(), body.getMessage());
            }
        }
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        super.initView();
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        viewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        viewModel.getCollectObservable().observe(this, result -> {
            if (result.isSuccess()) {
                ToastUtils.showToast("收藏成功");
            } else {
                ToastUtils.showToast("收藏失败");
            }
        });
    }

    /**
     * A single chat starts an asynchronous server check whose answer later reaches setFriend, and
     * meanwhile returns the locally cached answer at once. The return value and the later server
     * answer can therefore differ for one call. Other chat types use the base rule.
     */
    @Override
    public boolean isFriend() {
        if (chatType == CHATTYPE_SINGLE) {
            isImFriend(conversationId, this::setFriend);
           return EaseUserUtils.isFriend(conversationId);
        } else {
            return super.isFriend();
        }
    }


    /**
     * Adds the forward entry, with order 11, to the long-press message menu. onPreMenu then
     * decides for each message whether it is visible, and onMenuItemClick handles the tap by
     * opening ForwardMessageActivity.
     */
    private void addItemMenuAction() {
        MenuItemBean forWardMenu = new MenuItemBean(Menu.NONE, R.id.action_chat_forward,
                11, getString(R.string.action_forward));
        forWardMenu.setResourceId(R.drawable.ease_chat_item_menu_forward);
        chatLayout.addItemMenu(forWardMenu);
    }

    /**
     * The base camera flow runs only when the permission library reports every requested
     * permission as granted. If the user denies the camera permission, the tap does nothing and
     * shows no message.
     */
    @Override
    public void selectPicFromCamera() {
        XXPermissions.with(this).permission("android.permission.CAMERA").request((permissions, all) -> {
            if (all) {
                super.selectPicFromCamera();
            }
        });

    }

    /**
     * Replaces the SDK's default extend items with the app's set, registered in display order.
     * Some items depend on the conversation: bill appears only outside group conversations,
     * one-to-one call only in single chats, conference only in group chats. Taps on these ids
     * reach extractedBottomMenu after the base class handles them.
     */
    private void resetChatExtendMenu() {
        IChatExtendMenu chatExtendMenu = chatLayout.getChatInputMenu().getChatExtendMenu();
        chatExtendMenu.clear();
        chatExtendMenu.registerMenuItem(R.string.attach_red, R.drawable.ease_chat_red_selector,
                R.id.extend_item_red);

        // The bill entry is gated on chatLayout.isGroupCon(), while the call and conference
        // entries below test chatType. A change to either check should keep the two consistent.
        if (!chatLayout.isGroupCon()) {
            chatExtendMenu.registerMenuItem(R.string.attach_bill, R.drawable.ease_chat_bull_selector, R.id.extend_item_bill);
        }
        chatExtendMenu.registerMenuItem(R.string.attach_collet, R.drawable.ease_chat_collect_selector, R.id.extend_item_collect);
        chatExtendMenu.registerMenuItem(R.string.attach_video, R.drawable.em_chat_video_selector, R.id.extend_item_video);
        chatExtendMenu.registerMenuItem(R.string.attach_take_pic, R.drawable.ease_chat_takepic_selector, R.id.extend_item_take_picture);
        chatExtendMenu.registerMenuItem(R.string.attach_picture, R.drawable.ease_chat_image_selector, R.id.extend_item_picture);
        chatExtendMenu.registerMenuItem(R.string.attach_user_card, R.drawable.em_chat_user_card_selector, R.id.extend_item_user_card);
        if (chatType == CHATTYPE_SINGLE) {//单聊中可进行音视频通话
            chatExtendMenu.registerMenuItem(R.string.attach_media_call, R.drawable.em_chat_video_call_selector, R.id.extend_item_video_call);
        }

        if (chatType == CHATTYPE_GROUP) {
            chatExtendMenu.registerMenuItem(R.string.voice_and_video_conference, R.drawable.em_chat_video_call_selector, R.id.extend_item_conference_call);

        }
        chatExtendMenu.registerMenuItem(R.string.attach_location, R.drawable.ease_chat_location_selector, R.id.extend_item_location);
        chatExtendMenu.registerMenuItem(R.string.attach_file, R.drawable.em_chat_file_selector, R.id.extend_item_file);
        // Adds the example emoji group each time this method runs. initData is its only caller
        // here.
        chatLayout.getChatInputMenu().getEmojiconMenu().addEmojiconGroup(EmojiconExampleGroupData.getData());
    }

    @Override
    public void initListener() {
        super.initListener();
        // Without this registration, recallSuccess and recallFail would never be called, and the
        // recall progress dialog would only close through reCallMessage's own response.
        chatLayout.setOnRecallMessageResultListener(this);
    }

    @Override
    public void onGroupRed() {
        super.onGroupRed();
        // The group id travels as the "groupId" extra. The result returns under 1167, which
        // onActivityResult handles in the same branch as 1165 and 1166, choosing the message by
        // redPerson.type.
        Intent intent = new Intent(requireContext(), GroupSendRedPackActivity.class);
        intent.putExtra("groupId", conversationId);
        startActivityForResult(intent, 1167);
    }

    @Override
    public void onChatRed() {
        super.onChatRed();
        // The friend check runs on the server first. If that request fails, isImFriend reports
        // false, so a network error also shows the "removed from friends" toast.
        isImFriend(conversationId, isFriend -> {
            if (isFriend) {
                EaseUser user = DemoHelper.getInstance().getModel().getContactList().get(conversationId);
                // Even for a confirmed friend, a locally cached contact whose contact value is 1
                // stops the action with a toast. A missing local entry, null user, lets the action
                // go ahead.
                if (user != null && user.getContact() == 1) {
                    ToastUtils.showToast("当前好友在黑名单中，请在隐私设置→黑名单 移除后再试。");
                    return;
                }
                Intent intent = new Intent(requireContext(), SendRedPackActivity.class);
                intent.putExtra("conversationId", conversationId);
                // The result returns to onActivityResult under 1165, where redPerson.type 1 sends
                // the single-chat "redPack" message.
                startActivityForResult(intent, 1165);
            } else {
                ToastUtils.showToast("对方已将您移除好友列表");
            }
        });
    }

    @Override
    public void onChatBill() {
        super.onChatBill();
        // Uses the same friend and contact-value gate as onChatRed, then opens ForwardBillActivity
        // for request 1166. The transfer result is handled by the type 2 branch in
        // onActivityResult.
        isImFriend(conversationId, isFriend -> {
            if (isFriend) {
                EaseUser user = DemoHelper.getInstance().getModel().getContactList().get(conversationId);
                if (user != null && user.getContact() == 1) {
                    ToastUtils.showToast("当前好友在黑名单中，请在隐私设置→黑名单 移除后再试。");
                    return;
                }
                Intent intent = new Intent(requireContext(), ForwardBillActivity.class);
                intent.putExtra("conversationId", conversationId);
                startActivityForResult(intent, 1166);
            } else {
                ToastUtils.showToast("对方已将您移除好友列表");
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The extend menu and item menu are rebuilt only after super.initData has set up
        // chatLayout. The draft stored by onStop is then restored into the input box through
        // getUnSendMsg.
        resetChatExtendMenu();
        addItemMenuAction();
        chatLayout.getChatInputMenu().getPrimaryMenu().getEditText().setText(getUnSendMsg());
        //显示输入状态
        chatLayout.turnOnTypingMonitor(DemoHelper.getInstance().getModel().isShowMsgTyping());

        // Posts a message_change event for other observers of this key. The observers below are
        // bound to getViewLifecycleOwner, so they detach when the view is destroyed even if the
        // fragment survives.
        LiveDataBus.get().with("message_change").postValue(new EaseEvent("message_change", EaseEvent.TYPE.MESSAGE));
        // Only an explicit true scrolls the list to the newest message. Null and false values are
        // ignored.
        LiveDataBus.get().with("message_call_save", Boolean.class).observe(getViewLifecycleOwner(), isShow -> {
            if (isShow == null) {
                return;
            }
            if (isShow) {
                chatLayout.getChatMessageListLayout().refreshToLatest();
            }
        });
        // conversation_delete and conversation_read reload the list in place with refreshMessages,
        // whereas message_change scrolls to the newest message with refreshToLatest.
        LiveDataBus.get().with("conversation_delete", EaseEvent.class).observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event.isMessageChange()) {
                chatLayout.getChatMessageListLayout().refreshMessages();
            }
        });
        LiveDataBus.get().with("message_change", EaseEvent.class).observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event.isMessageChange()) {
                chatLayout.getChatMessageListLayout().refreshToLatest();
            }
        });
        LiveDataBus.get().with("conversation_read", EaseEvent.class).observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event.isMessageChange()) {
                chatLayout.getChatMessageListLayout().refreshMessages();
            }
        });
        // contact_add and contact_update reload the list for any non-null event, whatever its
        // type, so avatar or name changes are redrawn.
        LiveDataBus.get().with("contact_add", EaseEvent.class).observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event != null) {
                chatLayout.getChatMessageListLayout().refreshMessages();
            }
        });
        LiveDataBus.get().with("contact_update", EaseEvent.class).observe(getViewLifecycleOwner(), event -> {
            if (event == null) {
                return;
            }
            if (event != null) {
                chatLayout.getChatMessageListLayout().refreshMessages();
            }
        });

        // Loads the group's mute state as soon as a group chat opens, and again at each group notice.
        if (chatLayout.isGroupCon()) {
            // Passes type 0, which is not 12, so the groupInfo callback goes to the mute branch
            // and never closes the screen. onDestroy removes the listener added here.
            extractedGroupChange(0);
            EMClient.getInstance().chatManager().addMessageListener(groupNoticeListener);
        }

    }

    /**
     * 显示群消息已读回执发送框
     */
    private void showDeliveryDialog() {
        // 使用Dialog
        new FullEditDialogFragment.Builder((BaseActivity) mContext)
                .setTitle(R.string.em_chat_group_read_ack)
                .setOnConfirmClickListener(R.string.em_chat_group_read_ack_send, (view, content) -> {
                    chatLayout.sendTextMessage(content, true);
                }).setConfirmColor(R.color.em_color_brand)
                .setHint(R.string.em_chat_group_read_ack_hint)
                .show();
    }

    /**
     * Builds one list row per entry of the parallel arrays. A tap calls the call kit with
     * conversationId as the callee; for example, tapping the second row gives position 1 and
     * starts SINGLE_VOICE_CALL.
     */
    private void showSelectDialog() {
        List<VoiceBeanMenu> data = new ArrayList<>();
        for (int i = 0; i < calls.length; i++) {
            VoiceBeanMenu voiceBeanMenu = new VoiceBeanMenu();
            voiceBeanMenu.menu = menuIcons[i];
            voiceBeanMenu.name = calls[i];
            data.add(voiceBeanMenu);
        }
        new DemoListDialogFragment.Builder((BaseActivity) mContext)
                .setData(data)
                .setCancelColorRes(R.color.black)
                .setWindowAnimations(R.style.animate_dialog)
                .setOnItemClickListener((view, position) -> {
                    switch (position) {
                        case 0:
                            EaseCallKit.getInstance().startSingleCall(EaseCallType.SINGLE_VIDEO_CALL, conversationId, null);
                            break;
                        case 1:
                            EaseCallKit.getInstance().startSingleCall(EaseCallType.SINGLE_VOICE_CALL, conversationId, null);
                            break;
                        default:
                            break;
                    }
                })
                .show();
    }

    @Override
    public void onUserAvatarClick(String username) {
        // Tapping another user's avatar opens a contact detail screen. Tapping your own avatar
        // opens UserDetailActivity with null arguments.
        if (!TextUtils.equals(username, DemoHelper.getInstance().getCurrentUser())) {
            EaseUser easeUser = DemoHelper.getInstance().getUserInfo(username);
            // If no cached profile exists, a bare EaseUser is built from the user name, so the
            // detail screen still gets an object.
            if (easeUser == null) {
                easeUser = new EaseUser(username);
            }
            // The contact value 0 or 3 is set from the local contact model and passed on to
            // ContactDetailActivity.
            if (DemoHelper.getInstance().getModel().isContact(username)) {
                easeUser.setContact(0);
            } else {
                easeUser.setContact(3);
            }
            if (chatLayout.isGroupCon()) {
                // A new final local is needed because easeUser is reassigned above, and a lambda
                // may only capture effectively final locals.
                EaseUser finalEaseUser = easeUser;
                // Each avatar tap in a group first loads group info from the server, so the detail
                // screen opens only when that response arrives. On error, groupInfo shows a toast
                // and nothing opens. Protection counts as on only when member_protection_status
                // equals "1".
                groupInfo(group -> {
                    ContactDetailActivity.actionStart(mContext, conversationId, group.getMember_protection_status().equals("1"),
                            1, finalEaseUser);
                });

            } else {
                ContactDetailActivity.actionStart(mContext, easeUser);
            }
        } else {
            UserDetailActivity.actionStart(mContext, null, null);
        }
    }

    @Override
    public void onUserAvatarLongClick(String username) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The @ picker applies only to group chats, as reported by the message list layout.
        if (!chatLayout.getChatMessageListLayout().isGroupChat()) {
            return;
        }
        // count == 1 limits the trigger to one inserted character. Typing "@" at index 5 gives
        // start 5 and count 1, and s.charAt(5) is '@', so the picker opens. Pasting "a@b" gives
        // count 3 and does not. The chosen name returns under REQUEST_CODE_SELECT_AT_USER.
        if (count == 1 && "@".equals(String.valueOf(s.charAt(start)))) {
            PickAtUserActivity.actionStartForResult(this, conversationId, REQUEST_CODE_SELECT_AT_USER);
        }
    }

    @Override
    protected void selectVideoFromLocal() {
        super.selectVideoFromLocal();
        // ImageGridActivity is expected to return the extras "dur", "path" and "uri", which
        // onActivityResult reads under REQUEST_CODE_SELECT_VIDEO.
        startActivityForResult(new Intent(getActivity(), ImageGridActivity.class), REQUEST_CODE_SELECT_VIDEO);
    }

    @Override
    public boolean onBubbleClick(EMMessage message) {
        Log.e(TAG, ": "+message.getMsgId());
        // Only custom bodies are handled here: "redPack" and "moneyBill" events. Every other
        // bubble falls through to return false.
        if (message.getBody() instanceof EMCustomMessageBody) {
            EMCustomMessageBody customMessageBody = (EMCustomMessageBody) message.getBody();
            if (customMessageBody.event().equals("redPack")) {
                Map<String, String> map = customMessageBody.getParams();
                String price = map.get("price");
                String redpackId = map.get("redpackID");
                String title = map.get("title");
                String type = map.get("type");
                String packetType;
                if (message.direct() == EMMessage.Direct.SEND) {
                    EaseUser user = DemoHelper.getInstance().getUserInfo(DemoHelper.getInstance().getCurrentUser());
                    // The Member avatar falls back to "1" when there is no cached user or its
                    // avatar is empty. The name falls back to the current user id when no cached
                    // user exists.
                    Member member = new Member(user == null || TextUtils.isEmpty(user.getAvatar()) ? "1" : user.getAvatar(),
                            "", "", user == null ? DemoHelper.getInstance().getCurrentUser() : user.getNickname());
                    // A sent red packet whose params lack "chatType" does nothing on tap.
                    // "onlyone" opens the single-chat detail directly, without a status query.
                    if (map.containsKey("chatType")) {
                        if (map.get("chatType").equals("onlyone")) {
                            RedDetailActivity.Companion.actionStart(requireContext(), true, redpackId, "3", member,message);
                        } else {
                            // Sent side mapping: shouqired gives "0", normalred "2", zhushured "1"
                            // and any other type "3". The received side below maps differently:
                            // zhushured and unknown types become "1" in a group and "3" in a
                            // single chat. So a received zhushured in a group also gives "1".
                            switch (type) {
                                case "shouqired":
                                    packetType = "0";
                                    break;
                                case "normalred":
                                    packetType = "2";
                                    break;
                                case "zhushured":
                                    packetType = "1";
                                    break;
                                default:
                                    packetType = "3";
                                    break;
                            }
                            // The server status decides what happens next. -3 opens the group
                            // detail. -4, -2 and 2 first write a final state, and show the dialog
                            // only if updateMessage returns true. Any other status shows the
                            // dialog using the state already stored in the message.
                            ispacketGet(redpackId, DemoHelper.getInstance().getCurrentUser(), packetType, bean -> {
                                if (bean.getStatus() == -3) {
                                    extractedGroupDetail(message, redpackId, type);
                                } else if (bean.getStatus() == -4 || bean.getStatus() == -2 || bean.getStatus() == 2) {
                                    EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
                                    Map<String, String> params = body.getParams();
                                    // Status 2 writes "packefinish", while -4 and -2 write
                                    // "packdaoqi". extractedReceivedRed branches on these same
                                    // state strings.
                                    if (bean.getStatus() == 2) {
                                        params.put("state", "packefinish");
                                    } else {
                                        params.put("state", "packdaoqi");
                                    }
                                    body.setParams(params);
                                    message.setBody(body);
                                    // The dialog is shown only when the local update succeeds. If
                                    // updateMessage returns false, the tap produces nothing
                                    // visible.
                                    if (DemoHelper.getInstance().getChatManager().updateMessage(message)) {
                                        extractedReceivedRed(message, map, price, redpackId, title, type);
                                    }
                                } else {
                                    extractedReceivedRed(message, map, price, redpackId, title, type);
                                }
                            });
                        }
                    }
                } else {
                    // Received side mapping: shouqired gives "0" and normalred "2". Any other
                    // type, including zhushured, gives "1" in a group conversation and "3" in a
                    // single chat.
                    if (type.equals("shouqired")) {
                        packetType = "0";
                    } else if (type.equals("normalred")) {
                        packetType = "2";
                    } else {
                        if (chatLayout.isGroupCon()) {
                            packetType = "1";
                        } else {
                            packetType = "3";
                        }
                    }
                    ispacketGet(redpackId, DemoHelper.getInstance().getCurrentUser(), packetType, bean -> {
                        // For status -3, "onlyone" opens the single-chat detail with the sender as
                        // Member, and any other chatType opens the group detail. Without a
                        // "chatType" key, nothing happens.
                        if (bean.getStatus() == -3) {
                            if (map.containsKey("chatType")) {
                                if (map.get("chatType").equals("onlyone")) {
                                    //红包接收人是你
                                    EaseUser user = DemoHelper.getInstance().getUserInfo(message.getUserName());
                                    Member member = new Member(user == null || TextUtils.isEmpty(user.getAvatar()) ? "1" : user.getAvatar(),
                                            "", "", user == null ? message.getUserName() : user.getNickname());
                                    // The first boolean is false here, marking a received packet,
                                    // whereas the sent single-chat path above passes true.
                                    RedDetailActivity.Companion.actionStart(requireContext(), false, redpackId, "3", member,message);
                                } else {
                                    extractedGroupDetail(message, redpackId, type);
                                }
                            }
                        } else if (bean.getStatus() == -4 || bean.getStatus() == -2 || bean.getStatus() == 2) {
                            EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
                            Map<String, String> params = body.getParams();
                            if (bean.getStatus() == 2) {
                                params.put("state", "packefinish");
                            } else {
                                params.put("state", "packdaoqi");
                            }
                            body.setParams(params);
                            message.setBody(body);
                            if (DemoHelper.getInstance().getChatManager().updateMessage(message)) {
                                extractedReceivedRed(message, map, price, redpackId, title, type);
                            }
                        } else {
                            extractedReceivedRed(message, map, price, redpackId, title, type);
                        }
                    });
                }
            } else if (customMessageBody.event().equals("moneyBill")) {
                Map<String, String> params = customMessageBody.getParams();
                // The transfer order number is stored under the "redpackID" key, the same key red
                // packets use. The detail screen learns from message direction whether this user
                // sent the transfer.
                String orderNum = params.get("redpackID");
                BillDetailActivity.Companion.actionStart(requireContext(), message.direct() == EMMessage.Direct.SEND,
                        conversationId, orderNum, message);
            }
        }
        // Returns false in every branch, including after a detail screen or dialog has been
        // opened.
        return false;
    }

    private void extractedGroupDetail(EMMessage message, String redpackId, String type) {
        String packetType;
        // Example: "shouqired" gives "0", "normalred" gives "2", and "zhushured" or any other type
        // gives "1". This never yields "3", unlike the bubble handlers.
        packetType = type.equals("shouqired") ? "0" : type.equals("normalred") ? "2" : "1";
        // The Member is the current user for a sent message and the sender for a received one. The
        // name fallback uses message.getUserName() in both cases.
        EaseUser user = DemoHelper.getInstance().getUserInfo(message.direct() == EMMessage.Direct.SEND ?
                DemoHelper.getInstance().getCurrentUser() : message.getUserName());
        Member member = new Member(user != null && !TextUtils.isEmpty(user.getAvatar()) ? user.getAvatar() : "1",
                "", "", user == null ? message.getUserName() : user.getNickname());
        RedDetailActivity.Companion.actionStart(requireContext(), false, conversationId, redpackId, packetType, member,message);
    }

    private void extractedReceivedRed(EMMessage message, Map<String, String> map,
                                      String price, String redpackId, String title, String type) {
        // A new dialog is built for every tap. Its contents and its confirm/detail listeners are
        // chosen from the "state" param stored in the message.
        RedStateDialog dialog = new RedStateDialog(requireContext());
        String state = map.get("state");
        String senderName = map.get("name");
        String recieverName = map.get("zsusername");
        switch (state) {
            // "packNo" calls extractedRed with isShow true. That starts the forbid query, which
            // sets the UI state later, and makes confirm claim the packet.
            case "packNo":
                extractedRed(message, true, map, redpackId, title, type, dialog);
                break;
            // "packSuc" and "packFail" set the UI state here, then call extractedRed with isShow
            // false. With isShow false, confirm returns at once and only the detail button does
            // something.
            case "packSuc":
                dialog.setUIState(0, recieverName, senderName,
                        title, "发出的红包", false);
                extractedRed(message, false, map, redpackId, title, type, dialog);
                break;
            // "packefinish" and "packdaoqi" go to gotoRedDetail, whose confirm does nothing, so
            // only the detail button acts.
            case "packefinish":
                dialog.setUIState(0, recieverName, senderName,
                        title, "发出的红包", false);
                gotoRedDetail(type, dialog, map, message, redpackId);
                break;
            case "packFail":
                dialog.setUIState(4, recieverName, senderName,
                        title, "发出的红包", false);
                extractedRed(message, false, map, redpackId, title, type, dialog);
                break;
            case "packdaoqi":
                dialog.setUIState(3, recieverName, senderName,
                        title, "发出的红包", false);
                gotoRedDetail(type, dialog, map, message, redpackId);
                break;
            default:
                // An unknown or missing-key state registers extractedRed's listener first and then
                // gotoRedDetail's, so the dialog is given both, with gotoRedDetail's set last.
                extractedRed(message, false, map, redpackId, title, type, dialog);
                gotoRedDetail(type, dialog, map, message, redpackId);
                break;
        }

        Log.e(TAG, ": " + price);
        // The dialog is shown before any server reply. For "packNo", the UI state is filled in
        // later by packetLeadIf's response.
        dialog.show();
    }

    private void gotoRedDetail(String type, RedStateDialog dialog, Map<String, String> map, EMMessage message, String redpackID) {
        String packetType;
        // Uses the same mapping as extractedGroupDetail: "0", "2", or "1" for every other type.
        packetType = type.equals("shouqired") ? "0" : type.equals("normalred") ? "2" : "1";

        dialog.setOnConfirmListener(new RedStateDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onDetail() {
                // The detail screen opens only when "chatType" is present. "onlyone" uses the
                // sender as Member and packet type "3". Otherwise the current user or the sender
                // is used, depending on direction, together with the mapped packet type and
                // conversationId.
                if (map.containsKey("chatType")) {
                    if (map.get("chatType").equals("onlyone")) {
                        //红包接收人是你
                        EaseUser user = DemoHelper.getInstance().getUserInfo(message.getUserName());
                        Member member = new Member(user != null && !TextUtils.isEmpty(user.getAvatar()) ? user.getAvatar() : "1",
                                "", "", user == null ? message.getUserName() : user.getNickname());
                        RedDetailActivity.Companion.actionStart(requireContext(), false, redpackID, "3", member,message);
                    } else {
                        EaseUser user = DemoHelper.getInstance().getUserInfo(message.direct() == EMMessage.Direct.SEND ?
                                DemoHelper.getInstance().getCurrentUser() : message.getUserName());
                        Member member = new Member(user != null && !TextUtils.isEmpty(user.getAvatar()) ? user.getAvatar() : "1",
                                "", "", user == null ? message.getUserName() : user.getNickname());
                        RedDetailActivity.Companion.actionStart(requireContext(), false, conversationId, redpackID, packetType, member,message);
                    }
                }
            }
        });
    }

    private void extractedRed(EMMessage message, boolean isShow, Map<String, String> map,
                              String redpackID, String title, String type, RedStateDialog redStateDialog) {
        // packetType is fixed here and captured by the confirm and detail listeners below. For
        // example, a "normalred" packet claims with "2".
        String packetType;
        if (type.equals("shouqired")) {
            // When isShow is true, shouqired and normalred load their UI state through the forbid
            // query with the group flag false.
            if (isShow) {
                extractRedState(message, map, redStateDialog, false);
            }
            packetType = "0";
        } else if (type.equals("normalred")) {
            if (isShow) {
                extractRedState(message, map, redStateDialog, false);
            }
            packetType = "2";
        } else {
            if (isShow) {
                // Other types use the forbid query with the group flag true inside a group. In a
                // single chat, UI state 1 is set at once, with the current user or the sender as
                // the name, depending on direction.
                if (chatLayout.isGroupCon()) {
                    extractRedState(message, map, redStateDialog, true);
                } else {
                    redStateDialog.setUIState(1, map.get("zsusername"),
                            message.direct() == EMMessage.Direct.SEND ? DemoHelper.getInstance().getCurrentUser() : message.getUserName(), map.get("title"),
                            "发出的红包", false);
                }

            }
            packetType = "1";
        }


        redStateDialog.setOnConfirmListener(new RedStateDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm claims only when isShow is true, meaning the stored state was "packNo".
                // Otherwise the button is inert.
                if (!isShow) {
                    return;
                }
                if (map.containsKey("chatType")) {
                    if (map.get("chatType").equals("onlyone")) {
                        // A single-chat claim passes packet type "3" and an empty group id, so
                        // packetlead leaves out the group_id param.
                        packetlead(redStateDialog, "3", redpackID, "", message);
                    } else {
                        packetlead(redStateDialog, packetType, redpackID, conversationId, message);
                    }
                }
            }

            @Override
            public void onDetail() {
                // The detail button opens the detail screen whatever the value of isShow, using
                // the same Member rules as gotoRedDetail.
                if (map.containsKey("chatType")) {
                    if (map.get("chatType").equals("onlyone")) {
                        //红包接收人是你
                        EaseUser user = DemoHelper.getInstance().getUserInfo(message.getUserName());
                        Member member = new Member(user != null && !TextUtils.isEmpty(user.getAvatar()) ? user.getAvatar() : "1",
                                "", "", user == null ? message.getUserName() : user.getNickname());
                        RedDetailActivity.Companion.actionStart(requireContext(), false, redpackID, "3", member,message);
                    } else {
                        EaseUser user = DemoHelper.getInstance().getUserInfo(message.direct() == EMMessage.Direct.SEND ?
                                DemoHelper.getInstance().getCurrentUser() : message.getUserName());
                        Member member = new Member(user != null && !TextUtils.isEmpty(user.getAvatar()) ? user.getAvatar() : "1",
                                "", "", user == null ? message.getUserName() : user.getNickname());
                        RedDetailActivity.Companion.actionStart(requireContext(), false, conversationId, redpackID, packetType, member,message);
                    }
                }
            }
        });
    }

    /**
     * Runs the forbid query only when "chatType" is present and is not "onlyone". conversationId
     * is passed as the group id, and an empty id makes packetLeadIf do nothing.
     */
    private void extractRedState(EMMessage message, Map<String, String> map, RedStateDialog dialog, boolean isGroup) {
        if (map.containsKey("chatType")) {
            if (!map.get("chatType").equals("onlyone")) {
                packetLeadIf(dialog, message, conversationId, isGroup);
            }
        }
    }

    @Override
    public void onChatExtendMenuItemClick(View view, int itemId) {
        // In single chats, every extend-menu tap waits for the server friend check and the local
        // contact-value check. Group chats skip both and act at once.
        if (chatType == CHATTYPE_SINGLE) {
            isImFriend(conversationId, isFriend -> {
                if (isFriend) {
                    EaseUser user = DemoHelper.getInstance().getModel().getContactList().get(conversationId);
                    if (user != null && user.getContact() == 1) {
                        ToastUtils.showToast("当前好友在黑名单中，请在隐私设置→黑名单 移除后再试。");
                        return;
                    }
                    // The base class handles the item before extractedBottomMenu, so base-defined
                    // ids still work and app-defined ids get their extra handling.
                    super.onChatExtendMenuItemClick(view, itemId);
                    extractedBottomMenu(itemId);
                } else {
                    ToastUtils.showToast("对方已将您移除好友列表");
                }
            });
        } else {
            super.onChatExtendMenuItemClick(view, itemId);
            extractedBottomMenu(itemId);
        }
    }

    private void extractedBottomMenu(int itemId) {
        if (itemId == R.id.extend_item_conference_call) { //音视频会议
            // The conference screen is started with FLAG_ACTIVITY_NEW_TASK through getContext()
            // and returns no result. The group id is passed as "group_id".
            Intent intent = new Intent(getContext(), ConferenceInviteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("group_id", conversationId);
            getContext().startActivity(intent);
        } else if (itemId == R.id.extend_item_video_call) { //音视频通话
            showSelectDialog();
        } else if (itemId == R.id.extend_item_user_card) {  //用户名片
            Intent intent = new Intent(getContext(), SelectUserCardActivity.class);
            intent.putExtra("toUser", conversationId);
            EMLog.d(TAG, "select user card");
            // The picked card returns under REQUEST_CODE_SELECT_USER_CARD and is sent by
            // sendUserCardMessage.
            startActivityForResult(intent, REQUEST_CODE_SELECT_USER_CARD);
        } else if (itemId == R.id.extend_item_delivery) { //群送达
            // extend_item_delivery is not registered by resetChatExtendMenu, so this branch runs
            // only if something else adds that id.
            showDeliveryDialog();
        } else if (itemId == R.id.extend_item_collect) { //收藏
            Intent intent = new Intent(requireContext(), MsgCollectActivity.class);
            // Opens the collection list with type 1. The chosen text returns under 1111 in the
            // "txtValue" extra and is sent as a text message.
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1111);
        }
    }

    @Override
    public void onChatError(int code, String errorMsg) {
        if (infoListener == null) {
            return;
        }

        infoListener.onChatError(code, errorMsg);
    }

    @Override
    public void onOtherTyping(String action) {
        if (infoListener == null) {
            return;
        }

        infoListener.onOtherTyping(action);
    }

    @Override
    public boolean onBubbleLongClick(View v, EMMessage message) {
        return false;
    }

    @Override
    public void onMessageSuccess(EMMessage message) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so base request codes are handled. Every result that is not RESULT_OK
        // is dropped, for every code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_VIDEO:
                if (data == null) {
                    return;
                }
                int duration = data.getIntExtra("dur", 0);
                String videoPath = data.getStringExtra("path");
                String uriString = data.getStringExtra("uri");
                EMLog.d(TAG, "path = " + videoPath + " uriString = " + uriString);
                // A non-empty file path is preferred and parsed straight into a Uri. Otherwise the
                // "uri" extra is converted with EMFileHelper. The duration defaults to 0 when
                // "dur" is missing.
                if (!TextUtils.isEmpty(videoPath)) {
                    Uri uri = Uri.parse(videoPath);
                    chatLayout.sendVideoMessage(uri, duration);
                } else {
                    Uri uri = EMFileHelper.getInstance().formatInUri(uriString);
                    chatLayout.sendVideoMessage(uri, duration);
                }
                break;
            case REQUEST_CODE_SELECT_AT_USER:
                if (data == null) {
                    return;
                }
                String username = data.getStringExtra("username");
                // The false flag is passed through unchanged to the layout's inputAtUsername.
                chatLayout.inputAtUsername(username, false);
                break;
            case REQUEST_CODE_SELECT_USER_CARD:
                if (data != null) {
                    EaseUser easeUser = (EaseUser) data.getSerializableExtra("user");
                    if (easeUser != null) {
                        sendUserCardMessage(easeUser);
                    }
                }
                break;
            // The collected text is sent as plain text. A missing extra hands null to
            // sendTextMessage.
            case 1111: //收藏
                if (data != null) {
                    String txtValue = data.getStringExtra("txtValue");
                    chatLayout.sendTextMessage(txtValue);
                }
                break;
            // 1166 has no break, so it falls into the branch it shares with 1167 and 1165. The
            // message sent depends only on redPerson.type, not on the request code; for example, a
            // transfer returning type 2 calls sendForwardBillMessage.
            case 1166://转账回调

            case 1167://群红包回调
            case 1165://单聊红包回调
                if (null != data) {
                    RedBillEvent redPerson = (RedBillEvent) data.getSerializableExtra("redPerson");
                    if (redPerson != null) {
                        String myName = DemoHelper.getInstance().getCurrentUser();
                        // Type 1 sends "onlyone" redPack, 2 moneyBill, 3 shouqired, 4 normalred
                        // and 5 zhushured, the last with the target userName. Any other type sends
                        // nothing. Every message starts in state "packNo", which onBubbleClick
                        // reads back later.
                        if (redPerson.type == 1) {//单聊红包
                            Log.e(TAG, ": "+redPerson.title);
                            chatLayout.sendRedPackMessage(redPerson.orderNo, "", "onlyone", redPerson.price, redPerson.title,
                                    myName, "redPack", "packNo");
                        } else if (redPerson.type == 2) {//转账
                            chatLayout.sendForwardBillMessage(redPerson.orderNo, redPerson.price, myName, "moneyBill", "packNo");
                        } else if (redPerson.type == 3) {//拼手气红包
                            chatLayout.sendRedPackMessage(redPerson.orderNo, "", "group", redPerson.price, redPerson.title,
                                    myName, "shouqired", "packNo");
                        } else if (redPerson.type == 4) {//普通红包
                            chatLayout.sendRedPackMessage(redPerson.orderNo, "", "group", redPerson.price, redPerson.title,
                                    myName, "normalred", "packNo");

                        } else if (redPerson.type == 5) {//专属红包
                            chatLayout.sendRedPackMessage(redPerson.orderNo, redPerson.userName, "group", redPerson.price, redPerson.title,
                                    myName, "zhushured", "packNo");
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a custom "userCard" message carrying uid, nickname and avatar, addressed to this
     * conversation. Both the card picker result and EaseUser events posted on EventBus end up
     * here.
     */
    private void sendUserCardMessage(EaseUser userInfo) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        EMCustomMessageBody messageBody = new EMCustomMessageBody("userCard");
        Map<String, String> params = new HashMap<>();
        params.put("uid", userInfo.getUsername());
        params.put("nickname", userInfo.getNickname());
        params.put("avatar", userInfo.getAvatar());
        messageBody.setParams(params);
        message.setBody(messageBody);
        message.setTo(conversationId);
        chatLayout.sendMessage(message);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The draft is saved only when the host activity is finishing, not when the app simply
        // moves to the background. initData restores it on the next open, and "message_not_send"
        // tells other observers that a draft was stored.
        if (mContext != null && mContext.isFinishing() && chatLayout.getChatInputMenu() != null) {
            saveUnSendMsg(chatLayout.getInputContent());
            LiveDataBus.get().with("message_not_send").postValue(true);
        }
    }

    private void saveUnSendMsg(String content) {
        DemoHelper.getInstance().getModel().saveUnSendMsg(conversationId, content);
    }

    private String getUnSendMsg() {
        return DemoHelper.getInstance().getModel().getUnSendMsg(conversationId);
    }

    /**
     * Both isOwner and isAdmin read the group from the local group manager by conversationId, so
     * they reflect the last synced copy, not a fresh server answer.
     */
    private boolean isOwner() {
        return GroupHelper.isOwner(DemoHelper.getInstance().getGroupManager().getGroup(conversationId));
    }

    private boolean isAdmin() {
        return GroupHelper.isAdmin(DemoHelper.getInstance().getGroupManager().getGroup(conversationId));
    }

    @Override
    public void onPreMenu(EasePopupWindowHelper helper, EMMessage message) {

        // Recall rules in a group: your own messages lose recall after two minutes, and received
        // messages show it only to the owner or an admin. In a single chat, received messages
        // never show recall.
        if (chatLayout.isGroupCon()) {//群聊
            if (message.direct() == EMMessage.Direct.SEND) {
                // 2 * 60 * 1000 = 120000 ms. A message sent 90 s ago gives 90000, which is not
                // greater, so the base visibility is kept. A message sent 150 s ago gives 150000
                // and recall is hidden.
                if (System.currentTimeMillis() - message.getMsgTime() > 2 * 60 * 1000) {
                    helper.findItemVisible(R.id.action_chat_recall, false);
                }
            } else {
                if (isOwner() || isAdmin()) {
                    helper.findItemVisible(R.id.action_chat_recall, true);
                } else {
                    helper.findItemVisible(R.id.action_chat_recall, false);
                }
            }
        } else {//单聊
            if (message.direct() == EMMessage.Direct.SEND) {
                if (System.currentTimeMillis() - message.getMsgTime() > 2 * 60 * 1000) {
                    helper.findItemVisible(R.id.action_chat_recall, false);
                }
            } else {
                helper.findItemVisible(R.id.action_chat_recall, false);
            }
        }

        // Custom bodies such as red packets, transfers and cards never offer recall, overriding
        // the branches above.
        if (message.getBody() instanceof EMCustomMessageBody) {
            helper.findItemVisible(R.id.action_chat_recall, false);
        }
        EMMessage.Type type = message.getType();
        // Forward is hidden first and then reshown for text that is not a call record, and for
        // images. In chat rooms, it is shown for every type.
        helper.findItemVisible(R.id.action_chat_forward, false);
        switch (type) {
            case TXT:
                if (!message.getBooleanAttribute("is_video_call", false) &&
                        !message.getBooleanAttribute("is_voice_call", false)) {
                    helper.findItemVisible(R.id.action_chat_forward, true);
                }
                break;
            case IMAGE:
                helper.findItemVisible(R.id.action_chat_forward, true);
                break;
            default:
                break;
        }
        if (chatType == CHATTYPE_CHATROOM) {
            helper.findItemVisible(R.id.action_chat_forward, true);
        }


    }

    @Override
    public boolean onMenuItemClick(MenuItemBean item, EMMessage message) {
        // Handled items return true and anything else returns false, leaving it to other handling.
        if (item.getItemId() == R.id.action_chat_delete) {
            showDeleteDialog(message);
            return true;
        } else if (item.getItemId() == R.id.action_chat_recall) {
            // The progress dialog opens before the request. A group recall goes to the server
            // endpoint with message.getTo() as the group, while a single-chat recall goes through
            // the SDK layout, which reports back through recallSuccess or recallFail.
            showProgressBar();
            if (chatLayout.isGroupCon()) {
                reCallMessage(message.getMsgId(), message.getTo());
            } else {
                chatLayout.recallMessage(message);
            }
            return true;
        } else if (item.getItemId() == R.id.action_chat_forward) {
            ForwardMessageActivity.actionStart(mContext, message.getMsgId());
            return true;
        }
        return false;
    }

    /**
     * Each call builds a new Dialog and overwrites the field, so the recall callbacks and
     * reCallMessage dismiss only the most recent one.
     */
    private void showProgressBar() {
        View view = View.inflate(mContext, R.layout.demo_layout_progress_recall, null);
        dialog = new Dialog(mContext, R.style.dialog_recall);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, layoutParams);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showDeleteDialog(EMMessage message) {
        // 使用Dialog
        new SimpleDialogFragment.Builder((BaseActivity) mContext)
                .setTitle(getString(R.string.em_chat_delete_title))
                .setConfirmColor(R.color.red)
                .setOnConfirmClickListener(getString(R.string.delete), view -> {
                    // The message is deleted only after the user confirms; cancel leaves it in
                    // place.
                    chatLayout.deleteMessage(message);
                })
                .showCancelButton(true)
                .show();
    }

    public void setOnFragmentInfoListener(OnFragmentInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * The isShowing check lets both recall callbacks run safely even when the dialog was never
     * opened or has already closed.
     */
    @Override
    public void recallSuccess(EMMessage message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void recallFail(int code, String error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The host implements this to receive chat errors and the other side's typing state, forwarded
     * from onChatError and onOtherTyping.
     */
    public interface OnFragmentInfoListener {

        void onChatError(int code, String errorMsg);

        void onOtherTyping(String action);
    }

    //红包、转账消息发出后上报记录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Non-custom bodies are ignored. A red packet is reported only when "chatType" exists and
        // is non-empty, while a transfer is reported every time. Both send the order number from
        // "redpackID" together with the SDK message id.
        String redpackId;
        EMMessage message = event.message;
        if (message.getBody() instanceof EMCustomMessageBody) {
            EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
            Map<String, String> params;
            if (body.event().equals("redPack")) {
                params = body.getParams();
                redpackId = params.get("redpackID");
                if (params.containsKey("chatType")) {
                    if (!TextUtils.isEmpty(params.get("chatType"))) {
                        updateredrecord(redpackId, message.getMsgId());
                    }
                }
            } else if (body.event().equals("moneyBill")) {
                params = body.getParams();
                String orderNum = params.get("redpackID");
                transferRecord(orderNum, message.getMsgId());
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillEvent(BillEvent event) {//转账
        Map<String, String> params;
        EMMessage message = event.message;
        // The body is cast without a type check, so BillEvent must carry a custom message. A
        // non-"moneyBill" event leaves the message untouched.
        EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
        if (body.event().equals("moneyBill")) {
            params = body.getParams();
            // "2" becomes packSuc, "-1" packFail, and "0" or "1" packNo. Any other status keeps
            // the old state but still saves and redraws the message.
            switch (event.status) {
                case "2":
                    params.put("state", "packSuc");
                    break;
                case "-1":
                    params.put("state", "packFail");
                    break;
                case "0":
                case "1":
                    params.put("state", "packNo");
                    break;
                default:
                    break;
            }
            body.setParams(params);
            message.setBody(body);
            DemoHelper.getInstance().getChatManager().updateMessage(message);
            chatLayout.refreshMessage(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedEvent(RedEvent event) {//普通红包/拼手气红包

        EMMessage message = event.message;
        EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
        if (body.event().equals("redPack")) {
            Map<String, String> params = body.getParams();
            // "-1" or "3" becomes packdaoqi, "2" packSuc, and "0" or "1" packNo. Any other status
            // keeps the stored state, and the message is still saved and refreshed.
            switch (event.status) {
                case "-1":
                case "3":
                    // 过期
                    params.put("state", "packdaoqi");
                    break;
                case "2":
                    params.put("state", "packSuc");
                    break;
                case "1":
                case "0":
                    params.put("state", "packNo");
                    break;
                default:
                    break;
            }
            body.setParams(params);
            message.setBody(body);
            DemoHelper.getInstance().getChatManager().updateMessage(message);
            chatLayout.refreshMessage(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEaseUserEvent(EaseUser user) {//个人名片
        // Any EaseUser posted on the bus becomes a card in this conversation, on the main thread.
        sendUserCardMessage(user);
    }


    private void updateredrecord(String orderSn, String recordId) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("record_id", recordId);
        // Reports which chat message carries the red packet order. Success and error are both
        // ignored.
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface.class)
                        .redRecord(params)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) throws IOException {

                            }

                            @Override
                            public void onError(int code, String msg) {

                            }
                        }))
        );
    }


    private void ispacketGet(String orderSn, String username, String packetType, OnResultListener onResultListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("username", username);
        // group_id is sent only for group conversations, so one-to-one status queries carry no
        // group.
        if (chatLayout.isGroupCon()) {
            params.put("group_id", conversationId);
        }
        params.put("packet_type", packetType);
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface.class)
                        .ispacketGet(params)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<RedStateBean>>() {
                            @Override
                            public void onSuccess(BaseResult<RedStateBean> result) throws IOException {

                                // The callback runs only when data is non-null. An error or empty
                                // data shows at most a toast, so the bubble tap then produces no
                                // dialog.
                                if (onResultListener != null && result.getData() != null) {
                                    onResultListener.onResult(result.getData());
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showToast(msg);
                                }
                            }
                        }))
        );
    }

    private void packetLeadIf(RedStateDialog dialog, EMMessage message, String groupId, boolean isGroup) {
        // An empty group id skips the query entirely, leaving the dialog in its default UI state.
        if (!TextUtils.isEmpty(groupId)) {
            Map<String, Object> params = new HashMap<>();
            params.put("group_id", groupId);
            String username = DemoHelper.getInstance().getCurrentUser();
            params.put("username", username);
            mCompositeSubscription.add(
                    RetrofitManager.getInstance()
                            .getApiService(ApiInterface.class)
                            .forbidpacketquery(params)
                            .compose(TransformUtils.defaultSchedulers())
                            .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<Boolean>>() {
                                @Override
                                public void onSuccess(BaseResult<Boolean> result) throws IOException {
                                    Boolean data = result.getData();
                                    EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
                                    Map<String, String> map = body.getParams();
                                    // The state is read from the message at response time, so
                                    // changes made since the tap are seen. Example: forbidden true
                                    // gives UI state 2. Not forbidden gives 1, or 3 for
                                    // "packdaoqi", or 0 for "packefinish".
                                    String state = map.get("state");
                                    if (data) {//true 禁止
                                        // In the forbidden case, the current user is passed as the
                                        // name argument, while the other branch uses the current
                                        // user or the sender, depending on direction.
                                        dialog.setUIState(2, map.get("zsusername"),
                                                username, body.getParams().get("title"), "发出的红包", isGroup);
                                    } else {
                                        int uiState = 1;
                                        if (state.equals("packdaoqi")) {
                                            uiState = 3;
                                        }
                                        if (state.equals("packefinish")) {
                                            uiState = 0;
                                        }
                                        dialog.setUIState(uiState, map.get("zsusername"),
                                                message.direct() == EMMessage.Direct.SEND ? DemoHelper.getInstance().getCurrentUser() : message.getUserName(),
                                                map.get("title"), "发出的红包", isGroup);
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    ToastUtils.showToast(msg);
                                }
                            }))
            );
        }
    }

    private void packetlead(RedStateDialog dialog, String packetType, String orderSn, String groupID, EMMessage message) {
        Map<String, Object> params = new HashMap<>();
        params.put("packet_type", packetType);
        params.put("order_sn", orderSn);
        // An empty groupID leaves out group_id, which is how single-chat claims from extractedRed
        // reach the server.
        if (!TextUtils.isEmpty(groupID)) {
            params.put("group_id", groupID);
        }
        leadRed(dialog, params, message);
    }

    private void leadRed(RedStateDialog dialog, Map<String, Object> params, EMMessage message) {
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface.class)
                        .packetlead(params)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<RedOpenStateBean>>() {
                            @Override
                            public void onSuccess(BaseResult<RedOpenStateBean> result) throws IOException {
                                RedOpenStateBean data = result.getData();
                                EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
                                Map<String, String> map = body.getParams();
                                String title = map.get("title");
                                if (data != null) {
                                    map = ((EMCustomMessageBody) message.getBody()).getParams();
                                    // Example: status 1 writes packSuc, sets dialog state 0 and
                                    // sends a red state notice naming the sender and the current
                                    // user. Status 2 does the same with packefinish. -2 writes
                                    // packdaoqi and sends a notice. -1 writes packefinish but
                                    // sends no notice. Other values change nothing.
                                    switch (data.getStatus()) {
                                        case 2://抢完
                                            map.put("state", "packefinish");
                                            dialog.setUIState(0, map.get("zsusername"),
                                                    map.get("name"), title, "发出的红包", false);
                                            chatLayout.sendRedStateMessage(map.get("name"), DemoHelper.getInstance().getCurrentUser(), "packefinish");
                                            break;
                                        case 1://领取成功
                                            map.put("state", "packSuc");
                                            dialog.setUIState(0, map.get("zsusername"),
                                                    map.get("name"), title, "发出的红包", false);
                                            chatLayout.sendRedStateMessage(map.get("name"), DemoHelper.getInstance().getCurrentUser(), "packSuc");
                                            break;
                                        case -1://领取异常
                                            map.put("state", "packefinish");
                                            dialog.setUIState(-1, map.get("zsusername"),
                                                    map.get("name"), title, "发出的红包", true);
                                            break;
                                        case -2://已过期
                                            map.put("state", "packdaoqi");
                                            dialog.setUIState(2, map.get("zsusername"),
                                                    message.getUserName(), title, "发出的红包", false);
                                            chatLayout.sendRedStateMessage(map.get("name"), DemoHelper.getInstance().getCurrentUser(), "packdaoqi");
                                            break;
                                    }
                                }
                                // The params are written back, saved and redrawn even when data is
                                // null or the status is unknown, so the message is refreshed
                                // either way.
                                body.setParams(map);
                                DemoHelper.getInstance().getChatManager().updateMessage(message);
                                chatLayout.refreshMessage(message);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showToast(msg);
                                }
                            }
                        }))
        );
    }

    private void transferRecord(String orderSn, String recordId) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("record_id", recordId);
        // Links the transfer order number to the chat message id. Success and error are both
        // ignored.
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface.class)
                        .transferRecord(params)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) throws IOException {

                            }

                            @Override
                            public void onError(int code, String msg) {

                            }
                        }))
        );
    }

    private void reCallMessage(String msgId, String groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("msg_id", msgId);
        params.put("to", groupId);
        // Asks the server to recall a group message by id and group. The progress dialog closes on
        // both outcomes, and the message list is not changed in this method.
        params.put("chat_type", "groupchat");
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface.class)
                        .reCallMessage(params)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) throws IOException {
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                dialog.dismiss();
                            }
                        }))
        );
    }

    private void isImFriend(String to, OnContactResultListener onResultListener) {
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface.class)
                        .isImFriend(to)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<Boolean>>() {
                            @Override
                            public void onSuccess(BaseResult<Boolean> result) throws IOException {
                                // A successful response passes the server's answer to the caller
                                // and posts a FriendEvent with the same value.
                                if (onResultListener != null) {
                                    onResultListener.onResult(result.getData());
                                    EventBus.getDefault().post(new FriendEvent(result.getData()));
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // On error the caller gets false and no FriendEvent is posted, so
                                // every friend gate treats a failed request as not a friend.
                                if (onResultListener != null) {
                                    onResultListener.onResult(false);
                                }
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showToast(msg);
                                }

                            }
                        }))
        );
    }

    private void groupInfo(OnGroupResultListener onGroupResultListener) {
        mCompositeSubscription.add(
                RetrofitManager.getInstance()
                        .getApiService(ApiInterface.class)
                        .groupInfo(conversationId)
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<GroupInfoBean>>() {
                            @Override
                            public void onSuccess(BaseResult<GroupInfoBean> result) throws IOException {
                                GroupInfoBean data = result.getData();
                                // Null data is routed to onError(-1, ...), so the caller's
                                // callback runs only with real group data and the user sees a
                                // toast instead.
                                if (data != null && onGroupResultListener != null) {
                                    onGroupResultListener.onGroupResult(result.getData());
                                    return;
                                }
                                onError(-1, "群数据为空");
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showToast(msg);
                                }
                            }
                        }))
        );
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupChangeEvent(GroupChangeEvent event) {
        // Builds a custom "geoupNoticeSuccess" message. The groupNoticeListener of other members
        // who have this group open matches that event name and reloads the group state.
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        EMCustomMessageBody body = new EMCustomMessageBody("geoupNoticeSuccess");
        Map<String, String> map = new HashMap<>();

        // Type 10 adds no content. Every other type uses userName as the text.
        switch (event.type) {
            // Types 7 and 71 wrap userName in fixed text. Type 5 and unknown types use userName as
            // it is, and type 10 leaves the params empty.
            case 7: //群主或管理员将xxxx禁止领取红包
                map.put("msgContent", "群主或管理员将" + event.userName + "禁止领取红包");
                break;
            case 10:
                break;
            case 71: //群主或管理员将xxxx解除禁止领取红包
                map.put("msgContent", "群主或管理员将" + event.userName + "解除禁止领取红包");
                break;
            case 5:
                map.put("msgContent", event.userName);
                break;
            default:
                map.put("msgContent", event.userName);
        }

        // The notice is sent only when userName is non-empty, even for type 10, whose params stay
        // empty. It goes to conversationId; the groupId check below applies only to the local
        // refresh.
        if (!TextUtils.isEmpty(event.userName)) {
            body.setParams(map);
            cmdMsg.addBody(body);
            cmdMsg.setTo(conversationId);
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        }

        // Only types 10, 15, 5 and 12 refresh the local state, and only when the event names this
        // conversation's group.
        if (event.type == 10 || event.type == 15 || event.type == 5 || event.type == 12) {
            if (conversationId.equals(event.groupId)) {
                extractedGroupChange(event.type);
            }
        }


    }

    /**
     * synchronized covers only the start of the request; the callback runs later, when the
     * response arrives. Open popup and extend menus are closed first so a newly muted member
     * cannot keep using them.
     */
    synchronized private void extractedGroupChange(int type) {
        groupInfo(groupInfoBean -> {
            if (chatLayout.getMenuHelper() != null && chatLayout.getMenuHelper().getPopupWindow() != null) {
                chatLayout.getMenuHelper().dismiss();
            }
            chatLayout.getChatInputMenu().hideExtendContainer();
            // Type 12 finishes the screen only for the owner. Other members fall through to
            // nothing in this branch.
            if (type == 12) {
                //群主关闭当前聊天页
                if (isOwner()) {
                    requireActivity().finish();
                }
            } else {
                // Owners and admins never update isAllMute here, so it keeps its last value, false
                // at start. For other members, banned_status "1" gives BannedSettingEvent 1 and
                // isAllMute true, and any other value gives 0 and false.
                if (!isOwner() && !isAdmin()) {
                    EventBus.getDefault().post(new BannedSettingEvent(groupInfoBean.getBanned_status().equals("1") ? 1 : 0));
                    isAllMute = groupInfoBean.getBanned_status().equals("1");
                }
            }
        });
    }

    /**
     * Written by extractedGroupChange and read by onExtMenuClick to decide whether the extend menu
     * may open.
     */
    private boolean isAllMute = false;

    /** A notice of another member's change to this group (e.g. all muted): its state is loaded again. */
    private final EMMessageListener groupNoticeListener = messages -> {
        // Only custom notices addressed to this conversation with the "geoupNoticeSuccess" event
        // match. One reload is started per batch, even if several messages match, and
        // chatLayout.post queues it on the UI thread.
        for (EMMessage m : messages) {
            if (conversationId.equals(m.getTo()) && m.getBody() instanceof EMCustomMessageBody
                    && "geoupNoticeSuccess".equals(((EMCustomMessageBody) m.getBody()).event())) {
                chatLayout.post(() -> extractedGroupChange(0));
                return;
            }
        }
    };

    @Override
    public void onSendMenuClick(String content) {
        super.onSendMenuClick(content);
        // In a single chat, the text is sent only after the server confirms the friendship, so it
        // appears after a round trip. A failed check shows the toast and the text is not sent.
        // Group chats send at once.
        if (chatType == CHATTYPE_SINGLE) {
            isImFriend(conversationId, isFriend -> {
                if (isFriend) {
                    chatLayout.onSendMessage(content);
                } else {
                    Toast.makeText(getContext(), "对方已将您移除好友列表", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            chatLayout.onSendMessage(content);
        }
    }


    //全群禁言权限
    @Override
    public void onExtMenuClick(View v) {
        // Java evaluates this as (isOwner() && isAdmin()) || !isAllMute. If isAllMute is false,
        // anyone may open the menu. If it is true, an ordinary member gets the container hidden
        // instead.
        if (isOwner() && isAdmin() || !isAllMute) {
            super.onExtMenuClick(v);
        } else {
            chatLayout.getChatInputMenu().hideExtendContainer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupChangeEvent(ChatMenuEvent event) {
        // Type 1 collapses the bottom extend container, and other types are ignored. This method
        // overloads onGroupChangeEvent by parameter type, so EventBus routes each event class to
        // its own method.
        if (event.type == 1) {//底部菜单栏收起
            chatLayout.getChatInputMenu().hideExtendContainer();
        }
    }
}
