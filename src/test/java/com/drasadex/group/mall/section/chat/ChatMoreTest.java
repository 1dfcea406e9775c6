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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.device.location.DevicePosition;
import com.device.media.MediaStoreVideos;
import com.drasadex.group.mall.MainActivity;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.section.chat.activity.ChatHistoryActivity;
import com.drasadex.group.mall.section.chat.activity.ImageGridActivity;
import com.drasadex.group.mall.section.chat.activity.PickAtUserActivity;
import com.drasadex.group.mall.section.chat.activity.SelectUserCardActivity;
import com.drasadex.group.mall.section.conference.ConferenceInviteActivity;
import com.drasadex.group.mall.section.contact.activity.ContactDetailActivity;
import com.drasadex.group.mall.section.me.activity.UserDetailActivity;
import com.drasadex.group.mall.section.search.SearchMessageActivity;
import com.drasadex.group.mall.section.splash.SplashActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseLocationActivity;
import com.hyphenate.easeui.utils.EaseUserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * C3 cards, C7 forwarding, C11 message search and history, @mention, video, location and C2
 * calls, as seeded user A (张三) with B (李四), C (王五) and their group 测试群; the other phones
 * are played through the IM service's HTTP calls.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone: the seeded users' chats and lists hold what other tests left there, and lists lay out only what shows
@Config(qualifiers = "h3000dp")
public class ChatMoreTest {
    private static final String A = "13800000001";
    private static final String B = "13800000002";
    private static final String C = "13800000003";
    private static final String GROUP = "100000001";
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server(0);
        app.launch(SplashActivity.class);
        app.tap("rbtnAgree");
        app.tap("sbtnOk");
        app.follow();
        app.type("et_login_name", A);
        app.type("et_login_pwd", "pass0001");
        app.tap("btn_login");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        assertTrue(app.follow() instanceof MainActivity);
    }

    @After
    public void tearDown() {
        DevicePosition.setForTest(null);
        AppDriver.logoutChat();
    }

    private Activity openChat(String id, int chatType) {
        AppDriver.app().startActivity(new Intent(AppDriver.app(), ChatActivity.class).putExtra("conversationId", id)
                .putExtra("chatType", chatType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return app.follow();
    }

    /** Taps an action of the chat's "+" panel (by its id) and opens what it starts after the friend check. */
    private void extend(String action) {
        app.tap("ease_primary_more");
        app.tap(action);
        AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null || AppDriver.lastToast() != null);
        app.follow();
    }

    /** Waits until a text holding part shows. */
    private void waitShows(String part) {
        try {
            AppDriver.waitFor(() -> shows(part));
        } catch (AssertionError e) {
            throw new AssertionError(part + " not in " + app.activity.getClass().getSimpleName() + " " + app.texts()
                    + " toast " + AppDriver.lastToast());
        }
    }

    /** Taps what shows the text as a finger would: the nearest view under it that takes taps. */
    private void tapRow(String text) {
        AppDriver.waitFor(() -> app.find(text) != null);
        View row = app.find(text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        AppDriver.idle();
    }

    private boolean shows(String part) {
        return app.texts().stream().anyMatch(t -> t.contains(part));
    }

    /** Long-presses the bubble showing the text and taps the entry of its menu. */
    private void menu(String text, String entry) {
        View bubble = app.find(text);
        while (bubble.getId() != com.hyphenate.easeui.R.id.bubble) bubble = (View) bubble.getParent();
        bubble.performLongClick();
        AppDriver.idle();
        View menu = com.hyphenate.easeui.modules.chat.EaseChatLayout.class.cast(chatLayout(app.activity.getWindow().getDecorView()))
                .getMenuHelper().getPopupWindow().getContentView();
        View item = findText(menu, entry);
        item.performClick();
        AppDriver.idle();
    }

    private static View chatLayout(View view) {
        if (view instanceof com.hyphenate.easeui.modules.chat.EaseChatLayout) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = chatLayout(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The IM token of a seeded user, as their own phone logs in. */
    private static String token(String phone, String password) {
        JsonObject login = JsonParser.parseString(AppDriver.http("yw_api/v1/login", "username=" + phone + "&password=" + password))
                .getAsJsonObject().getAsJsonObject("data");
        JsonObject body = new JsonObject();
        body.addProperty("username", phone);
        body.addProperty("password", login.get("password").getAsString());
        return ChatUsers.im(null, "im/login", body).getAsJsonObject().get("token").getAsString();
    }

    /** Sends a message from the token's user: type, its body and attributes, to a user (or a group); returns its id. */
    private static String send(String token, String to, String type, JsonObject body, JsonObject attributes) {
        String msgId = UUID.randomUUID().toString();
        JsonObject message = new JsonObject();
        message.addProperty("msgId", msgId);
        message.addProperty("type", type);
        message.addProperty("chatType", to.equals(GROUP) ? "GroupChat" : "Chat");
        message.addProperty("to", to);
        message.add("body", body);
        message.add("attributes", attributes);
        JsonObject wrapper = new JsonObject();
        wrapper.add("message", message);
        ChatUsers.im(token, "im/messages/send", wrapper);
        return msgId;
    }

    private static void sendText(String token, String to, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        send(token, to, "TXT", body, new JsonObject());
    }

    /** The messages the token's user has, oldest first. */
    private static JsonArray messages(String token) {
        return ChatUsers.im(token, "im/messages?after=0", null).getAsJsonObject().getAsJsonArray("messages");
    }

    /** The last message from one user to another (or a group) of the type, or null. */
    private static JsonObject last(String token, String from, String to, String type) {
        JsonObject found = null;
        for (JsonElement e : messages(token)) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("from").getAsString().equals(from) && m.get("to").getAsString().equals(to) && m.get("type").getAsString().equals(type)) {
                found = m;
            }
        }
        return found;
    }

    @Test
    public void aCardSentOrRecommendedReachesTheChatAndOpensTheProfileOrOnesOwn() {
        openChat(B, 1);
        extend("extend_item_user_card");
        assertTrue(app.activity instanceof SelectUserCardActivity);
        assertFalse(shows("李四"));
        tapRow("王五");
        app.tap("btn_dialog_confirm");
        app.follow();
        String b = token(B, "pass0002");
        AppDriver.waitFor(() -> last(b, A, B, "CUSTOM") != null && last(b, A, B, "CUSTOM").getAsJsonObject("body").toString().contains(C));
        tapRow("王五");
        assertTrue(app.follow() instanceof ContactDetailActivity);
        assertEquals(C, ((EaseUser) app.activity.getIntent().getSerializableExtra("user")).getUsername());
        // recommending from the profile sends the picked friend's card to the chat below
        tapRow("把TA推荐给朋友");
        assertTrue(app.follow() instanceof SelectUserCardActivity);
        tapRow("李四");
        app.tap("btn_dialog_confirm");
        assertTrue(app.follow() instanceof ChatActivity);
        AppDriver.waitFor(() -> last(b, A, B, "CUSTOM").getAsJsonObject("body").toString().contains("\"uid\":\"" + B));
        // a card of A, sent from A's other phone (the chat shows it when opened again)
        JsonObject body = new JsonObject();
        body.addProperty("event", "userCard");
        JsonObject params = new JsonObject();
        params.addProperty("uid", A);
        params.addProperty("nickname", "张三");
        params.addProperty("avatar", "");
        body.add("params", params);
        String ownCard = send(token(A, "pass0001"), B, "CUSTOM", body, new JsonObject());
        AppDriver.waitFor(() -> EMClient.getInstance().chatManager().getMessage(ownCard) != null);
        app.back();
        openChat(B, 1);
        tapRow("张三");
        assertTrue(app.follow() instanceof UserDetailActivity);
    }

    @Test
    public void aTextAndAPictureFromAChatAreForwardedToAnother() throws Exception {
        String text = "转发我 " + UUID.randomUUID();
        String b = token(B, "pass0002");
        sendText(b, A, text);
        JsonObject picture = new JsonObject();
        picture.addProperty("fileName", "p.jpg");
        picture.addProperty("url", System.getProperty("app.server") + "files/none.jpg");
        send(b, A, "IMAGE", picture, new JsonObject());
        openChat(B, 1);
        AppDriver.waitFor(() -> app.find(text) != null);
        menu(text, "转发");
        app.follow();
        tapRow("王五");
        app.tap("btn_dialog_confirm");
        app.follow();
        String c = token(C, "pass0003");
        AppDriver.waitFor(() -> last(c, A, C, "TXT") != null && last(c, A, C, "TXT").toString().contains(text));
        View pictureBubble = findImage(app.activity.getWindow().getDecorView());
        pictureBubble.performLongClick();
        AppDriver.idle();
        View menu = ((com.hyphenate.easeui.modules.chat.EaseChatLayout) chatLayout(app.activity.getWindow().getDecorView()))
                .getMenuHelper().getPopupWindow().getContentView();
        findText(menu, "转发").performClick();
        AppDriver.idle();
        app.follow();
        tapRow("王五");
        app.tap("btn_dialog_confirm");
        AppDriver.waitFor(() -> last(c, A, C, "IMAGE") != null
                && last(c, A, C, "IMAGE").getAsJsonObject("body").get("url").getAsString().endsWith("files/none.jpg"));
    }

    /** The last picture bubble on screen. */
    private static View findImage(View view) {
        if (view.getId() == com.hyphenate.easeui.R.id.ease_row_image && view.getVisibility() == View.VISIBLE) {
            return (View) view.getParent();
        }
        View found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = findImage(((ViewGroup) view).getChildAt(i));
                if (f != null) found = f;
            }
        }
        return found;
    }

    @Test
    public void typingAtInAGroupPicksAMemberWhoseNameIsSent() {
        openChat(GROUP, 2);
        EditText input = (EditText) app.find("ease_primary_edit");
        input.getText().insert(input.getSelectionStart(), "@");
        AppDriver.idle();
        app.follow();
        assertTrue(app.activity instanceof PickAtUserActivity);
        String bName = EaseUserUtils.getNickname(B);
        waitShows(bName);
        assertFalse(shows(EaseUserUtils.getNickname(A)));
        tapRow(bName);
        app.follow();
        assertEquals("@" + bName + " ", input.getText().toString());
        app.tap("ease_primary_send");
        String b = token(B, "pass0002");
        AppDriver.waitFor(() -> last(b, A, GROUP, "TXT") != null && last(b, A, GROUP, "TXT").toString().contains("@" + bName));
    }

    @Test
    public void aFoundMessageOpensTheHistoryAtItAndASearchThatFindsNothingShowsNoResult() {
        String word = "旧事" + UUID.randomUUID().toString().substring(0, 6);
        String c = token(C, "pass0003");
        sendText(c, A, "更早的话");
        sendText(c, A, "那件" + word + "还记得吗");
        sendText(c, A, "最新的话");
        openChat(C, 1);
        waitShows("最新的话");
        app.tap("ease_title_menu");
        app.follow();
        assertTrue(app.activity instanceof SearchMessageActivity);
        EditText query = (EditText) app.find("et_search_query");
        query.setText("没有这句" + word);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle();
        assertTrue(ShadowToast.showedToast("没有找到相关结果"));
        assertEquals(0, ((RecyclerView) app.find("rv_search_list")).getAdapter().getItemCount());
        query.setText(word);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShows(word);
        tapRow(app.texts().stream().filter(t -> t.contains(word) && !t.equals(word)).findFirst().get());
        assertTrue(app.follow() instanceof ChatHistoryActivity);
        waitShows("那件" + word);
        assertFalse(shows("更早的话"));
        assertTrue(shows("最新的话"));
    }

    @Test
    public void aLocalVideoIsPickedSentAndShown() throws Exception {
        File video = new File(AppDriver.app().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Robolectric.setupContentProvider(MediaStoreVideos.class, MediaStore.AUTHORITY);
        MediaStoreVideos.addForTest(video, 75);
        shadowOf(AppDriver.app()).grantPermissions("android.permission.READ_MEDIA_VIDEO");
        openChat(GROUP, 2);
        extend("extend_item_video");
        assertTrue(app.activity instanceof ImageGridActivity);
        waitShows("1:15");
        tapRow("1:15");
        app.follow();
        waitShows("[视频] 75\"");
        String b = token(B, "pass0002");
        AppDriver.waitFor(() -> last(b, A, GROUP, "VIDEO") != null);
        assertEquals(75, last(b, A, GROUP, "VIDEO").getAsJsonObject("body").get("duration").getAsInt());
    }

    @Test
    public void theSetPlaceIsSentAsALocationAndWithoutOneTheItemSaysSo() {
        openChat(GROUP, 2);
        extend("extend_item_location");
        assertTrue(ShadowToast.showedToast("无法获取到您的位置信息"));
        DevicePosition.setForTest(new DevicePosition.Place(39.9087, 116.3975, "天安门", "北京市东城区东长安街"));
        extend("extend_item_location");
        assertTrue(app.activity instanceof EaseLocationActivity);
        assertTrue(shows("天安门"));
        app.tap("ease_location_send");
        app.follow();
        waitShows("[位置]北京市东城区东长安街");
        String b = token(B, "pass0002");
        AppDriver.waitFor(() -> last(b, A, GROUP, "LOCATION") != null);
        assertEquals("北京市东城区东长安街", last(b, A, GROUP, "LOCATION").getAsJsonObject("body").get("address").getAsString());
    }

    @Test
    public void aVideoCallReachesTheCallKitAndLeavesItsRecordInBothChats() {
        openChat(B, 1);
        app.tap("ease_primary_more");
        app.tap("extend_item_video_call");
        tapRow("视频通话");
        EaseCallKit.Call call = EaseCallKit.getInstance().getLastCall();
        assertEquals(EaseCallType.SINGLE_VIDEO_CALL, call.type);
        assertEquals(List.of(B), call.users);
        waitShows("视频通话 未接通");
        String b = token(B, "pass0002");
        AppDriver.waitFor(() -> last(b, A, B, "TXT") != null && last(b, A, B, "TXT").toString().contains("视频通话"));
    }

    @Test
    public void aConferenceInviteListsTheGroupsMembersAndInvitesThePickedOnes() {
        openChat(GROUP, 2);
        extend("extend_item_conference_call");
        assertTrue(app.activity instanceof ConferenceInviteActivity);
        waitShows(EaseUserUtils.getNickname(B));
        waitShows(EaseUserUtils.getNickname(C));
        assertFalse(shows(EaseUserUtils.getNickname(A)));
        app.tap("btn_conference_invite");
        assertTrue(ShadowToast.showedToast("请至少选择一位成员"));
        tapRow(EaseUserUtils.getNickname(C));
        app.tap("btn_conference_invite");
        EaseCallKit.Call call = EaseCallKit.getInstance().getLastCall();
        assertEquals(EaseCallType.CONFERENCE_CALL, call.type);
        assertEquals(List.of(C), call.users);
        String c = token(C, "pass0003");
        AppDriver.waitFor(() -> last(c, A, C, "TXT") != null && last(c, A, C, "TXT").toString().contains("conferenceId"));
    }
}
