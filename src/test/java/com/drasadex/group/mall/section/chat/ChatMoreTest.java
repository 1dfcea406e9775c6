/*
 * Each test drives the real screens under Robolectric through the AppDriver rule, logged in as A
 * by setUp. openChat starts ChatActivity, app.tap and app.follow move from screen to screen, and
 * AppDriver.waitFor polls until the asynchronous IM traffic has landed. What the other side
 * received is read through ChatUsers, whose last(sender, chat, type) returns an account's newest
 * message of that type. Chats on the server outlive a test, so texts carry a random UUID part and
 * checks look only at the newest message.
 */
package com.drasadex.group.mall.section.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.device.location.DevicePosition;
import com.device.media.MediaStoreVideos;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.section.chat.activity.ChatHistoryActivity;
import com.drasadex.group.mall.section.chat.activity.ImageGridActivity;
import com.drasadex.group.mall.section.chat.activity.PickAtUserActivity;
import com.drasadex.group.mall.section.chat.activity.SelectUserCardActivity;
import com.drasadex.group.mall.section.conference.ConferenceInviteActivity;
import com.drasadex.group.mall.section.contact.activity.ContactDetailActivity;
import com.drasadex.group.mall.section.me.activity.UserDetailActivity;
import com.drasadex.group.mall.section.search.SearchMessageActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.modules.chat.EaseChatLayout;
import com.hyphenate.easeui.ui.EaseLocationActivity;
import com.hyphenate.easeui.utils.EaseUserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * Cards, forwarding, message search and history, @mention, video, location and calls, as seeded
 * user A (张三) with B (李四), C (王五) and their group 测试群; the other phones
 * are played through the IM service's HTTP calls.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone: the seeded users' chats and lists hold what other tests left there, and lists lay out only what shows
@Config(qualifiers = "h3000dp")
public class ChatMoreTest {
    /**
     * The seeded accounts and group. chatType 1 opens a one-to-one chat with an account and 2
     * opens the group.
     */
    private static final String A = "13800000001";
    private static final String B = "13800000002";
    private static final String C = "13800000003";
    private static final String GROUP = "100000001";
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Every test starts as A, so anything sent from the screen comes from A.
        app.login(A, "pass0001");
    }

    @After
    public void tearDown() {
        // Clears a place set by a test, because the location test first expects that none is set.
        DevicePosition.setForTest(null);
    }

    private Activity openChat(String id, int chatType) {
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; follow then moves
        // the driver onto the started activity and returns it.
        AppDriver.app().startActivity(new Intent(AppDriver.app(), ChatActivity.class).putExtra("conversationId", id)
                .putExtra("chatType", chatType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return app.follow();
    }

    /** Taps an action of the chat's "+" panel (by its id) and opens what it starts after the friend check. */
    private void extend(String action) {
        app.tap("ease_primary_more");
        app.tap(action);
        // Either a screen starts or a toast says why not, as the location item does when no place
        // is set, so the wait ends in both cases.
        AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null || AppDriver.lastToast() != null);
        app.follow();
    }

    /** Waits until a text holding part shows. */
    private void waitShows(String part) {
        try {
            AppDriver.waitFor(() -> shows(part));
        } catch (AssertionError e) {
            // Rethrown with the screen's class, all its texts and the last toast, so a failed wait
            // shows what was there instead.
            throw new AssertionError(part + " not in " + app.activity.getClass().getSimpleName() + " " + app.texts()
                    + " toast " + AppDriver.lastToast());
        }
    }

    /** Taps what shows the text (a bubble, a button) as a finger would, once it shows. */
    private void tapShown(String text) {
        // Bubbles appear only after messages load, so the tap waits for the text first.
        AppDriver.waitFor(() -> app.find(text) != null);
        app.tap(text);
    }

    private boolean shows(String part) {
        // A substring match, so a nickname also finds a row that holds more than the name.
        return app.texts().stream().anyMatch(text -> text.contains(part));
    }

    @Test
    public void aCardSentOrRecommendedReachesTheChatAndOpensTheProfileOrOnesOwn() {
        openChat(B, 1);
        extend("extend_item_user_card");
        assertTrue(app.activity instanceof SelectUserCardActivity);
        // B is the chat partner and is left out of the card picker.
        assertFalse(shows("李四"));
        app.tapRow("王五");
        app.tap("btn_dialog_confirm");
        app.follow();
        ChatUsers b = ChatUsers.existing(B, "pass0002");
        // Waits until B's newest custom message from A carries C's id in its body, which is the
        // card just sent.
        AppDriver.waitFor(() -> b.last(A, B, "CUSTOM") != null && b.last(A, B, "CUSTOM").getAsJsonObject("body").toString().contains(C));
        // The card bubble shows C's nickname; tapping it opens C's profile with C as the EaseUser
        // extra.
        tapShown("王五");
        assertTrue(app.follow() instanceof ContactDetailActivity);
        assertEquals(C, ((EaseUser) app.activity.getIntent().getSerializableExtra("user")).getUsername());
        // recommending from the profile sends the picked friend's card to the chat below
        tapShown("把TA推荐给朋友");
        assertTrue(app.follow() instanceof SelectUserCardActivity);
        app.tapRow("李四");
        app.tap("btn_dialog_confirm");
        assertTrue(app.follow() instanceof ChatActivity);
        // This time the recommended card must name B by uid.
        AppDriver.waitFor(() -> b.last(A, B, "CUSTOM").getAsJsonObject("body").toString().contains("\"uid\":\"" + B));
        // a card of A, sent from A's other phone (the chat shows it when opened again)
        JsonObject body = new JsonObject();
        body.addProperty("event", "userCard");
        JsonObject params = new JsonObject();
        params.addProperty("uid", A);
        params.addProperty("nickname", "张三");
        params.addProperty("avatar", "");
        body.add("params", params);
        // Sent from A's account over HTTP, so it arrives on this device as A's own message; send
        // returns its message id.
        String ownCard = ChatUsers.existing(A, "pass0001").send(B, "Chat", "CUSTOM", body);
        // Waits until the local SDK has stored that message before the chat is reopened.
        AppDriver.waitFor(() -> EMClient.getInstance().chatManager().getMessage(ownCard) != null);
        // Leaving and reopening reloads the chat, so the new card shows.
        app.back();
        openChat(B, 1);
        tapShown("张三");
        // A card of oneself opens UserDetailActivity, not the contact profile.
        assertTrue(app.follow() instanceof UserDetailActivity);
    }

    @Test
    public void aTextAndAPictureFromAChatAreForwardedToAnother() throws Exception {
        // The random part keeps texts from earlier runs on this chat from matching.
        String text = "转发我 " + UUID.randomUUID();
        ChatUsers b = ChatUsers.existing(B, "pass0002");
        b.sendText(A, text);
        JsonObject picture = new JsonObject();
        picture.addProperty("fileName", "p.jpg");
        // Only the url is checked on C's side, to show that it survives forwarding.
        picture.addProperty("url", System.getProperty("app.server") + "files/none.jpg");
        b.send(A, "Chat", "IMAGE", picture);
        openChat(B, 1);
        AppDriver.waitFor(() -> app.find(text) != null);
        // menuOf opens the text bubble's long-press menu, and tapMenu taps its forward item.
        ChatUsers.tapMenu(ChatUsers.menuOf(app, text), "转发");
        app.follow();
        app.tapRow("王五");
        app.tap("btn_dialog_confirm");
        app.follow();
        ChatUsers c = ChatUsers.existing(C, "pass0003");
        // C's newest text from A must be the forwarded one.
        AppDriver.waitFor(() -> c.last(A, C, "TXT") != null && c.last(A, C, "TXT").toString().contains(text));
        View pictureBubble = findImage(app.activity.getWindow().getDecorView());
        pictureBubble.performLongClick();
        // Lets the long press finish showing its menu.
        AppDriver.idle();
        // The menu lives in a PopupWindow, which is a window of its own, so it is found through
        // the chat layout's menu helper and not among the activity's views.
        ChatUsers.tapMenu(AppDriver.first(app.activity.getWindow().getDecorView(), EaseChatLayout.class)
                .getMenuHelper().getPopupWindow().getContentView(), "转发");
        app.follow();
        app.tapRow("王五");
        app.tap("btn_dialog_confirm");
        // The forwarded picture keeps the original url.
        AppDriver.waitFor(() -> c.last(A, C, "IMAGE") != null
                && c.last(A, C, "IMAGE").getAsJsonObject("body").get("url").getAsString().endsWith("files/none.jpg"));
    }

    /** The last picture bubble on screen. */
    private static View findImage(View view) {
        // A visible ease_row_image marks a picture row; its parent is returned as the bubble that
        // takes the long press.
        if (view.getId() == com.hyphenate.easeui.R.id.ease_row_image && view.getVisibility() == View.VISIBLE) {
            return (View) view.getParent();
        }
        View found = null;
        // Every child is searched and a later match replaces an earlier one, so with two pictures
        // on screen the one later in child order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View image = findImage(((ViewGroup) view).getChildAt(i));
                if (image != null) found = image;
            }
        }
        // Null when no visible picture is found.
        return found;
    }

    @Test
    public void typingAtInAGroupPicksAMemberWhoseNameIsSent() {
        openChat(GROUP, 2);
        EditText input = (EditText) app.find("ease_primary_edit");
        // Inserting at the cursor acts as typing does, and the chat reacts by opening the member
        // picker.
        input.getText().insert(input.getSelectionStart(), "@");
        AppDriver.idle();
        app.follow();
        assertTrue(app.activity instanceof PickAtUserActivity);
        String bName = EaseUserUtils.getNickname(B);
        waitShows(bName);
        // The signed-in user is not offered as someone to mention.
        assertFalse(shows(EaseUserUtils.getNickname(A)));
        app.tapRow(bName);
        app.follow();
        // The typed @ is kept and completed with the nickname and a single space, and nothing
        // else.
        assertEquals("@" + bName + " ", input.getText().toString());
        app.tap("ease_primary_send");
        ChatUsers b = ChatUsers.existing(B, "pass0002");
        // B's copy of the group text must carry the @ and the nickname.
        AppDriver.waitFor(() -> b.last(A, GROUP, "TXT") != null && b.last(A, GROUP, "TXT").toString().contains("@" + bName));
    }

    @Test
    public void aFoundMessageOpensTheHistoryAtItAndASearchThatFindsNothingShowsNoResult() {
        // Six random characters make the word unique to this run.
        String word = "旧事" + UUID.randomUUID().toString().substring(0, 6);
        ChatUsers c = ChatUsers.existing(C, "pass0003");
        // Three texts in order, so the history can be shown to start at the middle one.
        c.sendText(A, "更早的话");
        c.sendText(A, "那件" + word + "还记得吗");
        c.sendText(A, "最新的话");
        openChat(C, 1);
        // The newest text showing means all three have arrived.
        waitShows("最新的话");
        app.tap("ease_title_menu");
        app.follow();
        assertTrue(app.activity instanceof SearchMessageActivity);
        EditText query = (EditText) app.find("et_search_query");
        query.setText("没有这句" + word);
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle();
        // A search with no hit shows a toast and leaves the list empty.
        assertTrue(ShadowToast.showedToast("没有找到相关结果"));
        assertEquals(0, ((RecyclerView) app.find("rv_search_list")).getAdapter().getItemCount());
        query.setText(word);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShows(word);
        // The query field itself reads exactly word, so the result row is the longer text that
        // contains it.
        app.tapRow(app.texts().stream().filter(text -> text.contains(word) && !text.equals(word)).findFirst().get());
        assertTrue(app.follow() instanceof ChatHistoryActivity);
        // The history opens at the found message, so the older text stays off screen while the
        // newer one follows.
        waitShows("那件" + word);
        assertFalse(shows("更早的话"));
        assertTrue(shows("最新的话"));
    }

    @Test
    public void aLocalVideoIsPickedSentAndShown() throws Exception {
        File video = new File(AppDriver.app().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The provider is registered under MediaStore.AUTHORITY, so the picker's media queries
        // reach MediaStoreVideos.
        Robolectric.setupContentProvider(MediaStoreVideos.class, MediaStore.AUTHORITY);
        // 75 is the clip's length in seconds: the grid shows it as 1:15 (60 + 15), the chat as
        // 75", and the sent body carries 75.
        MediaStoreVideos.addForTest(video, 75);
        shadowOf(AppDriver.app()).grantPermissions("android.permission.READ_MEDIA_VIDEO");
        openChat(GROUP, 2);
        extend("extend_item_video");
        assertTrue(app.activity instanceof ImageGridActivity);
        waitShows("1:15");
        app.tapRow("1:15");
        app.follow();
        // The chat shows the sent video with its length in seconds.
        waitShows("[视频] 75\"");
        ChatUsers b = ChatUsers.existing(B, "pass0002");
        AppDriver.waitFor(() -> b.last(A, GROUP, "VIDEO") != null);
        assertEquals(75, b.last(A, GROUP, "VIDEO").getAsJsonObject("body").get("duration").getAsInt());
    }

    @Test
    public void theSetPlaceIsSentAsALocationAndWithoutOneTheItemSaysSo() {
        openChat(GROUP, 2);
        extend("extend_item_location");
        // With no place set, the item shows a toast instead of opening the location screen.
        assertTrue(ShadowToast.showedToast("无法获取到您的位置信息"));
        // setForTest fixes the device's place until tearDown clears it.
        DevicePosition.setForTest(new DevicePosition.Place(39.9087, 116.3975, "天安门", "北京市东城区东长安街"));
        extend("extend_item_location");
        assertTrue(app.activity instanceof EaseLocationActivity);
        assertTrue(shows("天安门"));
        app.tap("ease_location_send");
        app.follow();
        // The sent message shows its address after [位置].
        waitShows("[位置]北京市东城区东长安街");
        ChatUsers b = ChatUsers.existing(B, "pass0002");
        AppDriver.waitFor(() -> b.last(A, GROUP, "LOCATION") != null);
        // B receives the address unchanged.
        assertEquals("北京市东城区东长安街", b.last(A, GROUP, "LOCATION").getAsJsonObject("body").get("address").getAsString());
    }

    @Test
    public void aVideoCallReachesTheCallKitAndLeavesItsRecordInBothChats() {
        openChat(B, 1);
        // The item is tapped directly rather than through extend, because it opens a choice on the
        // same screen and not a new activity.
        app.tap("ease_primary_more");
        app.tap("extend_item_video_call");
        tapShown("视频通话");
        // getLastCall returns the call the kit was last asked to start.
        EaseCallKit.Call call = EaseCallKit.getInstance().getLastCall();
        assertEquals(EaseCallType.SINGLE_VIDEO_CALL, call.type);
        assertEquals(List.of(B), call.users);
        // The chat records the call as 未接通 because B never answers.
        waitShows("视频通话 未接通");
        ChatUsers b = ChatUsers.existing(B, "pass0002");
        // B receives the record as a text that names the video call.
        AppDriver.waitFor(() -> b.last(A, B, "TXT") != null && b.last(A, B, "TXT").toString().contains("视频通话"));
    }

    @Test
    public void aConferenceInviteListsTheGroupsMembersAndInvitesThePickedOnes() {
        openChat(GROUP, 2);
        extend("extend_item_conference_call");
        assertTrue(app.activity instanceof ConferenceInviteActivity);
        waitShows(EaseUserUtils.getNickname(B));
        waitShows(EaseUserUtils.getNickname(C));
        // Members of the group other than A are offered.
        assertFalse(shows(EaseUserUtils.getNickname(A)));
        app.tap("btn_conference_invite");
        // Inviting nobody is refused with a toast.
        assertTrue(ShadowToast.showedToast("请至少选择一位成员"));
        app.tapRow(EaseUserUtils.getNickname(C));
        app.tap("btn_conference_invite");
        EaseCallKit.Call call = EaseCallKit.getInstance().getLastCall();
        assertEquals(EaseCallType.CONFERENCE_CALL, call.type);
        // Only the picked member, C, is in the call.
        assertEquals(List.of(C), call.users);
        ChatUsers c = ChatUsers.existing(C, "pass0003");
        // The invite reaches C as a text carrying a conferenceId.
        AppDriver.waitFor(() -> c.last(A, C, "TXT") != null && c.last(A, C, "TXT").toString().contains("conferenceId"));
    }
}
