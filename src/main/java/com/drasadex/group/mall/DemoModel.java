/*
 * Keeps chat-related settings in SPHelper and reads friends from the LitePal contact cache.
 * Auto-login and the typing flag are stored as values, drafts are keyed by the logged-in user and
 * the conversation, and contacts become EaseUser objects through one private mapper. The mapper
 * also marks blacklisted users with the list the chat SDK returns.
 */
package com.drasadex.group.mall;

import com.common.library.util.sp.SPHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.ContactListBean;
import com.hyphenate.easeui.domain.EaseUser;

import org.litepal.LitePal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's chat settings.
 */
public class DemoModel {
    private static final String AUTO_LOGIN = "auto_login";

    public void setAutoLogin(boolean autoLogin) {
        // Stored as the text "true" or "false".
        SPHelper.getInstance().put(AUTO_LOGIN, String.valueOf(autoLogin));
    }

    public boolean isAutoLogin() {
        // A missing value, or any text other than "true" in any case, gives false.
        return Boolean.parseBoolean(SPHelper.getInstance().getString(AUTO_LOGIN));
    }

    /**
     * The friends in the local contact cache by username, each named by its remark or else its
     * nickname. A friend on the chat service's black list has contact 1, the others 0.
     */
    public Map<String, EaseUser> getContactList() {
        // The blacklist is fetched once for the whole map, not once per friend.
        List<String> blocked = EMClient.getInstance().contactManager().getBlackListUsernames();
        Map<String, EaseUser> contacts = new HashMap<>();
        for (ContactListBean bean : LitePal.findAll(ContactListBean.class)) {
            // If two rows share a username, the later row replaces the earlier one in the map.
            contacts.put(bean.getUsername(), toUser(bean, blocked));
        }
        return contacts;
    }

    /** Whether the user is in the local contact cache. */
    public boolean isContact(String username) {
        // Null gives false without a query.
        return username != null && !LitePal.where("username = ?", username).find(ContactListBean.class).isEmpty();
    }

    /** One friend from the local contact cache as getContactList() has it, or null. */
    EaseUser getContact(String username) {
        List<ContactListBean> found = LitePal.where("username = ?", username).find(ContactListBean.class);
        // Takes the first matching row and fetches the blacklist on each call.
        return found.isEmpty() ? null : toUser(found.get(0), EMClient.getInstance().contactManager().getBlackListUsernames());
    }

    private static EaseUser toUser(ContactListBean bean, List<String> blocked) {
        EaseUser user = new EaseUser(bean.getUsername());
        String remark = bean.getRemark_name();
        // Example: remark "" with nickname "Ann" gives "Ann"; remark "Boss" gives "Boss".
        user.setNickname(remark == null || remark.isEmpty() ? bean.getNickname() : remark);
        user.setAvatar(bean.getIcon());
        // A null blacklist marks everyone 0.
        user.setContact(blocked != null && blocked.contains(bean.getUsername()) ? 1 : 0);
        return user;
    }

    private static final String SHOW_MSG_TYPING = "show_msg_typing";
    private static final String UNSENT_MSG = "unsent_msg_";

    /** Whether the peer is told while the user types in a one-to-one chat; on unless turned off. */
    public boolean isShowMsgTyping() {
        return SPHelper.getInstance().getTrueBoolean(SHOW_MSG_TYPING);
    }

    /** Keeps the text left in a chat's input box, per logged-in user and conversation; "" drops it. */
    public void saveUnSendMsg(String conversationId, String content) {
        // A null draft is saved as "".
        SPHelper.getInstance().put(unsentKey(conversationId), content == null ? "" : content);
    }

    /** The draft kept for the chat, or "". */
    public String getUnSendMsg(String conversationId) {
        return SPHelper.getInstance().getString(unsentKey(conversationId));
    }

    private static String unsentKey(String conversationId) {
        // Example: user "alice" in conversation "g1" gives the key "unsent_msg_alice_g1", so each
        // account has its own drafts.
        return UNSENT_MSG + EMClient.getInstance().getCurrentUser() + "_" + conversationId;
    }
}
