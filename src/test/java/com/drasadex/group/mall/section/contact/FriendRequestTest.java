/*
 * Tests friend requests between two fresh users through the app: finding a user from the
 * new-friends screen, sending a request, and accepting or refusing it from the receiver's list.
 * Results are checked against the server's friend lists and the IM SDK's local contacts. A test
 * switches sides by logging in again through Friends.login, so one test can act as both users.
 * When only the receiver's side is under test, the request is posted straight to the backend. One
 * test checks the list's refresh and load-more paging after the first page came back empty.
 */
package com.drasadex.group.mall.section.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drasadex.group.mall.section.contact.activity.AddContactActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.AddFriendActivity;
import com.drasadex.group.mall.ui.AddFriendInfoActivity;
import com.hyphenate.chat.EMClient;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding a user, the request, "new friends", accepting or refusing. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private String a;
    /**
     * Phone of the user who receives requests. setUp logs nobody in, so each test picks the side
     * it starts from.
     */
    private String receiver;

    @Before
    public void setUp() throws Exception {
        a = Friends.newUser("阿甲");
        receiver = Friends.newUser("小新");
    }

    /** From "new friends", the search box: the keyword, then the row found. */
    private void find(String keyword, String shown) {
        // Each search starts from a freshly launched new-friends screen, so find works whatever
        // screen is in front.
        app.launch(AddFriendActivity.class);
        app.tap("tv_search");
        assertTrue(app.follow() instanceof AddContactActivity);
        app.search("et_search_query", keyword);
        app.tapRow(shown);
        assertTrue(app.follow() instanceof AddFriendInfoActivity);
        // The info screen fills in only after its request answers; waiting for the shown name
        // keeps later taps from acting on an empty screen.
        AppDriver.waitFor(() -> app.texts().contains(shown));
    }

    /** The login user's "new friends" row of the other user, once it shows its state. */
    private void openNewFriends(String state) {
        app.launch(AddFriendActivity.class);
        // The state text is what the caller expects next: the request's remark before it is
        // handled, then 已添加 or 已拒绝 afterwards.
        AppDriver.waitAsTimePasses(() -> app.texts().contains(state));
    }

    @Test
    public void aRequestFoundByPhoneAndAcceptedMakesBothFriends() {
        Friends.login(app, a);
        // The search keyword is the receiver's phone, but the row is picked by nickname, which is
        // what the result shows.
        find(receiver, Friends.nickname(receiver));
        app.type("etInputMsg", "我是阿甲");
        app.tap("btn_send");
        AppDriver.waitFor(() -> "好友申请已发送".equals(AppDriver.lastToast()));

        Friends.login(app, receiver);
        openNewFriends("我是阿甲");
        app.tapRow("我是阿甲");
        assertTrue(app.follow() instanceof AddFriendInfoActivity);
        String sender = Friends.nickname(a);
        // Both the request's heading and the sender's nickname must show before accepting, so the
        // tap acts on the loaded request.
        AppDriver.waitFor(() -> app.texts().containsAll(java.util.List.of("好友申请", sender)));
        app.tap("btn_agreee");
        AppDriver.waitFor(() -> "已添加".equals(AppDriver.lastToast()));
        assertTrue(Friends.friendsOf(receiver).contains(a));
        assertTrue(Friends.friendsOf(a).contains(receiver));
        // Besides the backend, the IM SDK's local contact list must also gain A, and this wait
        // gives it time to.
        AppDriver.waitFor(() -> EMClient.getInstance().contactManager().getContactsFromLocal().contains(a));
        // The same row now reads 已添加 for the receiver.
        openNewFriends("已添加");
    }

    @Test
    public void aRefusedRequestShowsRefusedToItsSender() {
        // Sends the request straight to the backend as A with remark hello, which then becomes the
        // text on the receiver's row.
        Friends.api(a, "POST", "yw_api/v1/im/friend/log", "username=" + receiver + "&friend_type=2&remark=hello");
        Friends.login(app, receiver);
        openNewFriends("hello");
        app.tapRow("hello");
        app.follow();
        app.tap("btn_refuse");
        AppDriver.waitFor(() -> "已拒绝".equals(AppDriver.lastToast()));

        Friends.login(app, a);
        // The refusal is reported back on the sender's own new-friends list.
        openNewFriends("已拒绝");
        assertFalse(Friends.friendsOf(a).contains(receiver));
    }

    @Test
    public void aListThatEndedLoadsItsNextPagesAgainAfterPullingDown() {
        Friends.login(app, receiver);
        app.launch(AddFriendActivity.class);
        SmartRefreshLayout refresh = (SmartRefreshLayout) app.find("refreshLayout");
        // no requests yet: the list ends at its first page
        AppDriver.waitAsTimePasses(() -> app.find("recyclerView").getVisibility() == View.GONE && refresh.getState() == RefreshState.None);
        // A request arrives while the list has ended at its empty first page.
        Friends.api(a, "POST", "yw_api/v1/im/friend/log", "username=" + receiver + "&friend_type=2&remark=hello");
        // autoRefresh returns true only if the layout starts refreshing. The wait then needs both
        // the new row and the layout back at rest.
        assertTrue(refresh.autoRefresh());
        AppDriver.waitAsTimePasses(() -> app.texts().contains("hello") && refresh.getState() == RefreshState.None);
        // The point of the test is that, after the refresh, the layout accepts a load-more again
        // even though the empty first page had ended the list.
        assertTrue(refresh.autoLoadMore());
    }

    @Test
    public void searchByNicknameFindsTheUserAndSearchingForNobodyShowsTheEmptyResult() {
        Friends.login(app, a);
        find(Friends.nickname(receiver), Friends.nickname(receiver));
        // Going back leaves the info screen for the search screen, whose box is reused for the
        // second search.
        app.back();
        // Prefixing text to a fresh phone gives a keyword that is expected to match no user. The
        // screen answers with a toast instead of a row.
        app.search("et_search_query", "没有这个人" + receiver);
        AppDriver.waitFor(() -> "没有搜到新朋友".equals(AppDriver.lastToast()));
    }

    @Test
    public void aRequestToOneselfIsRefused() {
        Friends.login(app, a);
        find(a, Friends.nickname(a));
        // No message is typed: the send is refused on the target alone.
        app.tap("btn_send");
        AppDriver.waitFor(() -> "不能添加自己为好友".equals(AppDriver.lastToast()));
        // Reads the server's friend list for A with a page size of 20. A total of 0 shows that no
        // friendship with oneself was stored.
        assertEquals(0, Friends.api(a, "GET", "yw_api/v1/im/group/friend/list?limit=20&page=1", null)
                .getAsJsonObject("data").get("total").getAsInt());
    }
}
