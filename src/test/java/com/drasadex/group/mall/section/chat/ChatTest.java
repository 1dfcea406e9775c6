/*
 * Robolectric tests that drive the app's chat screens through AppDriver while ChatUsers plays the
 * remote side over HTTP. setUp makes two fresh accounts and befriends them before anyone logs in,
 * so each test gets its own conversation; the group test uses accounts that already exist instead.
 * Actions taken in the app are checked against what the friend's account then holds on the server
 * (messages, textsFrom, recalled). Messages sent from the server side are checked by waiting for
 * their texts on the app's screen.
 */
package com.drasadex.group.mall.section.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.section.search.SearchConversationActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.AddFriendActivity;
import com.drasadex.group.mall.ui.MsgCollectActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.modules.chat.EaseChatLayout;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The contacts tab, the conversation list and its search, sending and receiving, the draft,
 * favourites, recall, local delete; the other phone is played through the IM service's HTTP calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private ChatUsers me;
    private ChatUsers friend;

    @Before
    public void setUp() throws Exception {
        me = ChatUsers.create();
        // befriend returns the same instance, so friend is created and made a friend of me in one
        // expression.
        friend = ChatUsers.create().befriend(me);
    }

    /**
     * The name the tests expect the app to show for the friend: "用户" plus the last four digits of
     * the 11-digit phone, so 13712345678 gives "用户5678".
     */
    private String friendName() {
        return "用户" + friend.phone.substring(7);
    }

    /** From the contacts tab to the friend's chat. */
    private void openChatFromContacts() {
        app.tap("tab_contact");
        app.tapRow(friendName());
        assertTrue(app.follow() instanceof ChatActivity);
    }

    @Test
    public void theContactsTabListsTheFriendsUnderTheirLettersAndOpensAChat() {
        ChatUsers.existing("13800000001", "pass0001").open(app);
        app.tap("tab_contact");
        // Waits for the name expected to sort last before reading the texts once, so the order
        // check sees the whole list.
        AppDriver.waitFor(() -> app.texts().contains("王五"));
        List<String> texts = app.texts();
        // Each section letter must come before the names under it and before the next letter; the
        // assertion message prints the whole text list.
        assertTrue(texts.toString(), texts.indexOf("L") < texts.indexOf("李四") && texts.indexOf("李四") < texts.indexOf("W")
                && texts.indexOf("W") < texts.indexOf("王五"));
        app.tapRow("李四");
        assertTrue(app.follow() instanceof ChatActivity);
        assertTrue(app.texts().contains("李四"));
    }

    @Test
    public void textWithEmojiAPictureAndAFileReachTheFriendAndThePictureOpensLarge() throws Exception {
        me.open(app);
        openChatFromContacts();
        // The text ends in a surrogate pair, so the check also covers a character outside the
        // basic plane reaching the friend intact.
        ChatUsers.send(app, "你好\uD83D\uDE00");
        // "相册" and "文件" are item labels in the "+" panel; pick writes these bytes to the cache dir
        // and hands the file back as the picker's answer.
        ChatUsers.pick(app, "相册", "photo.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ChatUsers.pick(app, "文件", "notes.txt", "hello".getBytes(StandardCharsets.UTF_8));
        // The friend's server copy keeps the three messages in send order: text, picture, file.
        AppDriver.waitFor(() -> friend.messages().size() == 3);
        JsonArray got = friend.messages();
        assertEquals("你好\uD83D\uDE00", got.get(0).getAsJsonObject().getAsJsonObject("body").get("text").getAsString());
        assertEquals("IMAGE", got.get(1).getAsJsonObject().get("type").getAsString());
        JsonObject file = got.get(2).getAsJsonObject().getAsJsonObject("body");
        assertEquals("notes.txt", file.get("fileName").getAsString());
        // The file's url is absolute on the test server; stripping app.server leaves the path
        // AppDriver.http takes, fetched with no body, and the answer must be the uploaded "hello".
        String path = file.get("url").getAsString().replace(System.getProperty("app.server"), "");
        assertEquals("hello", AppDriver.http(path, null));

        // The RecyclerView is the first child of the chat's message list layout; its child 1 is
        // the second row, the picture.
        RecyclerView list = (RecyclerView) AppDriver.first(app.front(), EaseChatLayout.class).getChatMessageListLayout().getChildAt(0);
        View image = list.getChildAt(1).findViewById(com.hyphenate.easeui.R.id.bubble);
        assertEquals(View.VISIBLE, image.findViewById(com.hyphenate.easeui.R.id.ease_row_image).getVisibility());
        image.performClick();
        // The large-image screen is read from the application's queue of started activities, not
        // followed.
        assertEquals(EaseShowBigImageActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theConversationListShowsUnreadMessagesAndTheChatAnswers() {
        // Three texts arrive before me logs in, so the conversation row must show an unread count
        // of 3 and the last text.
        friend.sendText(me.phone, "一");
        friend.sendText(me.phone, "二");
        friend.sendText(me.phone, "三");
        me.open(app);
        AppDriver.waitFor(() -> app.texts().contains(friendName()));
        assertTrue(app.texts().toString(), app.texts().contains("3") && app.texts().contains("三"));
        friend.sendText(me.phone, "四");
        // A fourth text arriving while the list shows must raise the count to 4 without reopening.
        AppDriver.waitFor(() -> app.texts().contains("4"));

        app.tapRow(friendName());
        assertTrue(app.follow() instanceof ChatActivity);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.indexOf("一") < texts.indexOf("二") && texts.indexOf("二") < texts.indexOf("三")
                && texts.indexOf("三") < texts.indexOf("四"));
        ChatUsers.send(app, "收到");
        // "收到|" means exactly one text from me has reached the friend.
        AppDriver.waitFor(() -> friend.textsFrom(me.phone).equals("收到|"));
        friend.sendText(me.phone, "五");
        AppDriver.waitFor(() -> app.texts().contains("五"));

        app.back();
        // Back on the list, the row shows whichever of the two texts came last; either one means
        // it refreshed.
        AppDriver.waitFor(() -> app.texts().contains("收到") || app.texts().contains("五"));
        // Once the chat has been read, the row's unread badge must be hidden.
        assertEquals(View.GONE, app.find("tvConversationUnread").getVisibility());
    }

    @Test
    public void thePlusMenuOpensItsScreensAndConversationSearchFindsTheChatByTheFriendsNickname() {
        friend.sendText(me.phone, "你好");
        me.open(app);
        app.tap("ivAddMenu");
        // The "+" menu is a popup window, so its item is reached through Robolectric's latest
        // popup rather than app.tap.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tvAddFriend).performClick();
        assertTrue(app.follow() instanceof AddFriendActivity);
        app.back();
        app.tap("tv_search");
        assertTrue(app.follow() instanceof SearchConversationActivity);
        EditText query = (EditText) app.find("et_search_query");
        // Only the four digits after "用户" are typed, so the search must match part of the
        // nickname.
        query.setText(friendName().substring(2));
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle();
        app.tapRow(friendName());
        assertTrue(app.follow() instanceof ChatActivity);
        assertTrue(app.texts().contains("你好"));
    }

    @Test
    public void aHalfTypedMessageIsStillThereWhenTheChatOpensAgain() {
        me.open(app);
        openChatFromContacts();
        app.type("ease_primary_edit", "写了一半");
        app.back();
        app.tapRow(friendName());
        assertTrue(app.follow() instanceof ChatActivity);
        assertEquals("写了一半", ((TextView) app.find("ease_primary_edit")).getText().toString());
    }

    @Test
    public void aMessageToAFormerFriendIsRefusedAndNotDelivered() {
        friend.sendText(me.phone, "在吗");
        me.open(app);
        // The friend drops me after the conversation exists, so its row is still there to open.
        friend.unfriend(me);
        app.tapRow(friendName());
        assertTrue(app.follow() instanceof ChatActivity);
        app.type("ease_primary_edit", "还在吗");
        app.tap("ease_primary_send");
        // The send is refused with a toast, nothing reaches the friend, and the typed text stays
        // in the box.
        AppDriver.waitFor(() -> "对方已将您移除好友列表".equals(AppDriver.lastToast()));
        assertEquals("", friend.textsFrom(me.phone));
        assertEquals("还在吗", ((TextView) app.find("ease_primary_edit")).getText().toString());
    }

    @Test
    public void favouritesAreSavedListedDeletedAndSentFromTheChat() {
        friend.sendText(me.phone, "甲");
        friend.sendText(me.phone, "乙");
        me.open(app);
        app.tapRow(friendName());
        app.follow();
        for (String text : new String[]{"甲", "乙"}) {
            ChatUsers.tapMenu(ChatUsers.menuOf(app, text), "收藏");
            AppDriver.waitFor(() -> "收藏成功".equals(AppDriver.lastToast()));
            // Clearing toasts keeps the next wait from matching the previous item's success toast.
            org.robolectric.shadows.ShadowToast.reset();
        }

        app.tap("ease_primary_more");
        ChatUsers.tapExtend(app, "收藏");
        // follow is retried inside the wait until the favourites screen is in front.
        AppDriver.waitFor(() -> app.follow() instanceof MsgCollectActivity);
        AppDriver.waitAsTimePasses(() -> app.texts().contains("甲") && app.texts().contains("乙"));

        // Climbs from the text up to its row view; the delete button sits beside it under the
        // row's parent.
        View first = app.find("甲");
        while (first.getId() != R.id.contentMsgHomeView) first = (View) first.getParent();
        ((View) first.getParent()).findViewById(R.id.tv_delete).performClick();
        AppDriver.waitAsTimePasses(() -> !app.texts().contains("甲") && app.texts().contains("乙"));

        View second = app.find("乙");
        while (second.getId() != R.id.contentMsgHomeView) second = (View) second.getParent();
        // Tapping a favourite opens the chat and sends it, so the friend then has exactly "乙|".
        second.performClick();
        assertTrue(app.follow() instanceof ChatActivity);
        AppDriver.waitFor(() -> friend.textsFrom(me.phone).equals("乙|"));
    }

    @Test
    public void aFreshMessageIsRecalledForTheFriendAnOldOneCannotBeAndOneIsDeletedHereOnly() {
        me.open(app);
        openChatFromContacts();
        for (String text : new String[]{"撤回我", "旧消息", "删掉我"}) ChatUsers.send(app, text);
        AppDriver.waitFor(() -> friend.messages().size() == 3);

        ChatUsers.tapMenu(ChatUsers.menuOf(app, "撤回我"), "撤回");
        // The recall must reach the friend's server copy, and the app must show the placeholder
        // instead of the text.
        AppDriver.waitFor(() -> friend.messages().get(0).getAsJsonObject().get("recalled").getAsBoolean());
        AppDriver.waitFor(() -> app.texts().contains("[消息已撤回]"));

        // Only the local copies change: the old message's time goes three minutes back, so the
        // menu built next treats it as old.
        for (EMMessage m : EMClient.getInstance().chatManager().getConversation(friend.phone).getAllMessages()) {
            if (m.getBody() instanceof EMTextMessageBody && ((EMTextMessageBody) m.getBody()).getMessage().equals("旧消息")) {
                m.setMsgTime(System.currentTimeMillis() - 3 * 60 * 1000);
            }
        }
        View menu = ChatUsers.menuOf(app, "旧消息");
        assertFalse(ChatUsers.hasMenu(menu, "撤回"));
        assertTrue(ChatUsers.hasMenu(menu, "删除"));

        ChatUsers.tapMenu(ChatUsers.menuOf(app, "删掉我"), "删除");
        // The second tap answers the confirmation that the menu's delete entry opens.
        app.tap("删除");
        AppDriver.waitFor(() -> !app.texts().contains("删掉我"));
        // The deletion is local only: the friend still has the text.
        assertTrue(friend.textsFrom(me.phone).contains("删掉我"));
    }

    @Test
    public void theGroupOwnerRecallsAMembersMessageForEveryoneButAPlainMemberCannot() {
        ChatUsers owner = ChatUsers.existing("13800000001", "pass0001");
        ChatUsers member = ChatUsers.existing("13800000002", "pass0002");
        ChatUsers other = ChatUsers.existing("13800000003", "pass0003");
        String group = member.groupId("测试群");
        // nanoTime makes the text unique, because the group and its history outlive each test.
        String text = "群消息" + System.nanoTime();
        String msgId = member.sendText(group, text, "GroupChat");
        // A plain member asking the backend to recall another member's message gets code 403.
        assertEquals(403, other.recallInGroup(msgId, group));

        owner.open(app);
        app.tapRow("测试群");
        assertTrue(app.follow() instanceof ChatActivity);
        AppDriver.waitFor(() -> app.texts().contains(text));
        ChatUsers.tapMenu(ChatUsers.menuOf(app, text), "撤回");
        // The owner's recall through the app must mark both members' copies as recalled before the
        // text leaves the owner's screen.
        AppDriver.waitFor(() -> member.recalled(msgId) && other.recalled(msgId));
        AppDriver.waitFor(() -> !app.texts().contains(text));
    }
}
