/*
 * Drives A's profile of B through the app's screens and checks each action against the backend,
 * asked through Friends, or against the local contact model. Every test starts from two fresh
 * users who are made friends on the server, with A logged in. Each test then goes through
 * openProfile first, because otherwise the profile's own contact reload would overwrite a change
 * made too early. Remark, star and delete are checked both on screen and on the server.
 * Blacklisting is checked by how the IM service answers B's message to A.
 */
package com.drasadex.group.mall.section.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.common.livedatas.LiveDataBus;
import com.drasadex.group.mall.common.widget.SwitchItemView;
import com.drasadex.group.mall.section.contact.activity.ContactDetailActivity;
import com.drasadex.group.mall.section.search.SearchFriendsActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.AddFriendInfoActivity;
import com.drasadex.group.mall.ui.StartListActivity;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend's profile: remark (and friend search), star, blacklist, delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Phones of the two fresh users: A is the one logged in, and B is the friend whose profile is
     * opened.
     */
    private String a;
    private String b;
    /**
     * B's nickname as the server reports it, which is also the text showing that the profile has
     * loaded.
     */
    private String nickname;

    @Before
    public void setUp() throws Exception {
        a = Friends.newUser("阿甲");
        b = Friends.newUser("阿乙");
        nickname = Friends.nickname(b);
        Friends.befriend(a, b);
        Friends.login(app, a);
    }

    /**
     * A's profile of B, as a chat avatar opens it, once the card has loaded and the contact cache
     * has been reloaded as the profile asks: a change made before that reload lands is undone by it.
     */
    private void openProfile() {
        // Waits for the friendship made in setUp to reach the local contact model before the
        // profile opens.
        AppDriver.waitFor(() -> DemoHelper.getInstance().getModel().isContact(b));
        // The current bus value is kept so the wait below can tell when a new one is posted. The
        // comparison is by reference, so even an equal value posted anew counts.
        Object reloaded = LiveDataBus.get().with("contact_change").getValue();
        ContactDetailActivity.actionStart(app.activity, new EaseUser(b), true);
        assertTrue(app.follow() instanceof ContactDetailActivity);
        AppDriver.waitFor(() -> app.texts().contains(nickname) && LiveDataBus.get().with("contact_change").getValue() != reloaded);
    }

    /**
     * Casts without checking, so the id must name a SwitchItemView on the front screen.
     */
    private SwitchItemView switchOf(String id) {
        return (SwitchItemView) app.find(id);
    }

    @Test
    public void aRemarkShowsInTheFriendListAndFriendSearchFindsIt() {
        openProfile();
        app.tap("tvUserDesc");
        assertTrue(app.follow() instanceof AddFriendInfoActivity);
        app.type("etInputTopDesc", "老李");
        app.tap("btn_send");
        // The save is confirmed by its toast before the server's friend list is read. The remark
        // shows in that list as a remark_name field inside the JSON text.
        AppDriver.waitFor(() -> "备注设置成功".equals(AppDriver.lastToast()));
        assertTrue(Friends.friendsOf(a).contains("\"remark_name\":\"老李\""));

        // Saving closes the input screen and leaves the profile in front. Going back from there
        // returns to the main screen, whose contact tab holds the search.
        assertTrue(app.follow() instanceof ContactDetailActivity);
        app.back();
        app.tap("tab_contact");
        app.tap("搜索");
        assertTrue(app.follow() instanceof SearchFriendsActivity);
        app.search("et_search_query", "老李");
        // Passes once the search results have a row showing the remark, so the friend search
        // matches on remarks.
        assertNotNull(AppDriver.row(app.front(), "老李"));
    }

    @Test
    public void aStarredFriendIsInTheStarredListUntilTheStarGoes() {
        openProfile();
        app.tap("item_switch_start");
        // Waits for loading to end as well as for the switch to show on, so the server has
        // answered before the starred list is opened.
        AppDriver.waitFor(() -> !app.loading() && switchOf("item_switch_start").getSwitch().isChecked());
        app.activity.startActivity(new android.content.Intent(app.activity, StartListActivity.class));
        app.follow();
        AppDriver.waitAsTimePasses(() -> app.texts().contains(nickname));

        app.back();
        app.tap("item_switch_start");
        AppDriver.waitFor(() -> !app.loading() && !switchOf("item_switch_start").getSwitch().isChecked());
        // With the star removed, the server's starred list for A is an empty JSON array.
        assertEquals("[]", Friends.api(a, "GET", "yw_api/v1/im/star/list", null).get("data").toString());
    }

    @Test
    public void aBlacklistedFriendsMessagesAreRefusedUntilRemoved() {
        openProfile();
        app.tap("itemBlackSwitch");
        // Switching the blacklist on closes the profile without asking, so the test waits for the
        // finish before asking the IM service.
        AppDriver.waitFor(() -> app.activity.isFinishing());
        // B's message to A is answered with code 210 while A blacklists B, and with 200 once B is
        // removed from the blacklist.
        assertEquals(210, Friends.imSend(b, a));

        // Opens the profile afresh, so the switch is read from the reloaded state.
        openProfile();
        assertTrue(switchOf("itemBlackSwitch").getSwitch().isChecked());
        app.tap("itemBlackSwitch");
        // Lets the confirmation dialog, which only removal asks for, appear before its button is
        // tapped.
        AppDriver.idle();
        app.tap("btn_dialog_confirm");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        assertEquals(200, Friends.imSend(b, a));
    }

    @Test
    public void deletingAFriendEndsTheFriendshipOnBothSides() {
        openProfile();
        app.tap("删除好友");
        app.tap("btn_dialog_confirm");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        // friendsOf returns the raw JSON text, so contains checks that the other phone appears
        // nowhere in it.
        assertFalse(Friends.friendsOf(a).contains(b));
        assertFalse(Friends.friendsOf(b).contains(a));
        // The local contact model catches up later than the server, hence a wait rather than a
        // direct assert.
        AppDriver.waitFor(() -> !DemoHelper.getInstance().getModel().isContact(b));
    }
}
