/*
 * Holds the one app-wide entry to the Hyphenate chat SDK. initSdk starts the SDK at most once for
 * the running application, with auto-login taken from DemoModel, and then initEaseIM wires the UI
 * kit: user names come from getUserInfo, a message listener posts "message_change" on LiveDataBus,
 * and the custom chat rows are registered. updateContactList replaces the LitePal contact cache
 * from the server and posts "contact_change". getUserInfo and DemoModel read that cache to name
 * friends.
 */
package com.drasadex.group.mall;

import android.text.TextUtils;
import android.util.Log;

import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.sp.SPHelper;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.ContactListBean;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.drasadex.group.mall.common.livedatas.LiveDataBus;
import com.drasadex.group.mall.ui.mvp.bean.UseInfo;
import com.drasadex.group.mall.ui.net.ApiInterface;

import org.litepal.LitePal;

import java.util.List;

/**
 * The app's access to the chat SDK, which starts only after the user agreed to the privacy terms.
 */
public class DemoHelper {
    /**
     * Built eagerly, so getInstance never returns null.
     */
    private static final DemoHelper INSTANCE = new DemoHelper();
    /** Tells the conversation list and open chats, through the bus, that messages came or changed. */
    private static final EMMessageListener MESSAGE_CHANGE = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // postValue may be called from the SDK's callback thread, and observers get the event
            // on the main thread.
            LiveDataBus.get().with("message_change").postValue(new EaseEvent("message_change", EaseEvent.TYPE.MESSAGE));
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            // A recall is reported the same way as a new message.
            onMessageReceived(messages);
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            // The list is not used, so null is passed.
            onMessageReceived(null);
        }
    };
    private final DemoModel model = new DemoModel();
    /**
     * The application the SDK was started for, or null before that; compared by reference.
     */
    private DemoApplication sdkInitedFor;

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    /** Starts the chat SDK; called once the user has agreed. */
    public static void initSdkAfterAgree() {
        INSTANCE.initSdk();
    }

    /** Once for the running application. */
    private synchronized void initSdk() {
        // A second call for the same application returns without starting the SDK again.
        if (sdkInitedFor == DemoApplication.getInstance()) return;
        EMOptions options = new EMOptions();
        // With auto-login on, the SDK may restore the session that was last saved.
        options.setAutoLogin(model.isAutoLogin());
        EMClient.getInstance().init(DemoApplication.getInstance(), options);
        // The UI kit is wired only after EMClient.init, because it takes the chat manager from the
        // client.
        initEaseIM();
        // Set last, so if init throws the field stays unset and a later call tries again.
        sdkInitedFor = DemoApplication.getInstance();
    }

    public DemoModel getModel() {
        return model;
    }

    /** Whether a chat session from an earlier login is open and may be resumed. */
    public boolean isLoggedIn() {
        // Checks the start first, so EMClient is never asked before initSdk ran; all three must
        // hold.
        return sdkInitedFor == DemoApplication.getInstance() && model.isAutoLogin() && EMClient.getInstance().isLoggedInBefore();
    }

    public void setAutoLogin(boolean autoLogin) {
        model.setAutoLogin(autoLogin);
    }

    public String getCurrentUser() {
        return EMClient.getInstance().getCurrentUser();
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        // Cleared before the SDK call, so the next launch won't resume the session even if logout
        // fails.
        setAutoLogin(false);
        EMClient.getInstance().logout(unbindToken, callBack);
    }

    /** The chat service's groups; getGroup(id) reads its local copies. */
    public EMGroupManager getGroupManager() {
        return EMClient.getInstance().groupManager();
    }

    /** The logged-in username, which is the user's phone number. */
    public String getCurrentLoginUser() {
        return getCurrentUser();
    }

    /**
     * The logged-in user from the profile saved at login, a cached friend as
     * DemoModel.getContactList() has them, or null for anyone else.
     */
    public EaseUser getUserInfo(String username) {
        // The current user's profile is read from the JSON saved under "user_info" and used for
        // the nickname and avatar.
        if (username == null) return null;
        if (username.equals(getCurrentUser())) {
            EaseUser user = new EaseUser(username);
            String json = SPHelper.getInstance().getString("user_info");
            // With no saved profile, the user carries only the username.
            if (!TextUtils.isEmpty(json)) {
                UseInfo info = new Gson().fromJson(json, UseInfo.class);
                user.setNickname(info.getNickname());
                user.setAvatar(info.getIcon());
            }
            return user;
        }
        // Anyone else is looked up in the local contact cache and gets null when absent.
        return model.getContact(username);
    }

    /** Reloads the friends from the server into the local contact cache. */
    public void updateContactList() {
        // The request runs on the schedulers that defaultSchedulers picks, and the callback works
        // on the cache and the bus.
        RetrofitManager.getInstance().getApiService(ApiInterface.class).getContactFriends()
                .compose(TransformUtils.<BaseResult<List<ContactListBean>>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<List<ContactListBean>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<ContactListBean>> result) {
                        // Null data leaves the existing cache untouched.
                        if (result.getData() == null) return;
                        // All rows are deleted before the save, so friends the server no longer
                        // returns disappear.
                        LitePal.deleteAll(ContactListBean.class);
                        LitePal.saveAll(result.getData());
                        // Tells observers to reload contact names from the cache.
                        LiveDataBus.get().with("contact_change").postValue(new EaseEvent("contact_change", EaseEvent.TYPE.CONTACT));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the old cache stays as it was.
                        Log.e("DemoHelper", "updateContactList: " + msg);
                    }
                }));
    }

    /**
     * Points the chat UI kit at the app: names and avatars come from getUserInfo, and the app's
     * own chat rows (red packets, transfers, red-packet and group notices, contact cards,
     * conference invites, call records) are registered. Call once when the chat SDK starts.
     */
    public void initEaseIM() {
        // The UI kit asks getUserInfo for each username it shows.
        com.hyphenate.easeui.EaseIM.getInstance().setUserProvider(this::getUserInfo);
        getChatManager().addMessageListener(MESSAGE_CHANGE);
        com.hyphenate.easeui.EaseIM.getInstance()
                .addMessageType(com.drasadex.group.mall.section.chat.delegates.EaseRedPackAdapterDelegate.class)
                .addMessageType(com.hyphenate.easeui.delegate.EaseForwardBillAdapterDelegate.class)
                .addMessageType(com.drasadex.group.mall.section.chat.delegates.EaseRedStateDelegate.class)
                .addMessageType(com.drasadex.group.mall.section.chat.views.EaseGredNoticeDelegate.class)
                .addMessageType(com.drasadex.group.mall.section.chat.delegates.ChatUserCardAdapterDelegate.class)
                .addMessageType(com.drasadex.group.mall.section.chat.delegates.ChatConferenceInviteAdapterDelegate.class)
                .addMessageType(com.drasadex.group.mall.section.chat.delegates.ChatVideoCallAdapterDelegate.class)
                .addMessageType(com.drasadex.group.mall.section.chat.delegates.ChatVoiceCallAdapterDelegate.class);
    }

    public com.hyphenate.chat.EMChatManager getChatManager() {
        return EMClient.getInstance().chatManager();
    }
}
