/*
 * End-to-end group scenarios: creation, settings, muting, admins, removal, red-packet bars,
 * inactive members, the assistant token, the group list, and joining by scanning the group code.
 * Most tests seed a group of A, B and C in GroupStore, log in through GroupSteps, act on the
 * screens, and then check GroupStore or the screen. They wait with until, settle or waitForText,
 * because server changes and screen updates arrive later. The seeded display names matter: 李四 is B
 * and 王五 is C, as the admin and red-packet tests assert. settings, toggle and checked wrap the
 * steps most tests repeat on the group settings screen.
 */
package com.drasadex.group.mall.section.group;

import static com.drasadex.group.mall.section.group.GroupSteps.A;
import static com.drasadex.group.mall.section.group.GroupSteps.B;
import static com.drasadex.group.mall.section.group.GroupSteps.C;
import static com.drasadex.group.mall.section.group.GroupSteps.open;
import static com.drasadex.group.mall.section.group.GroupSteps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bdy.zxing.core.ZXingView;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.widget.SwitchItemView;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.section.contact.activity.ContactDetailActivity;
import com.drasadex.group.mall.section.contact.activity.GroupContactManageActivity;
import com.drasadex.group.mall.section.group.activity.GroupPrePickActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.AddGroupActivity;
import com.drasadex.group.mall.ui.GroupBarCodeActivity;
import com.drasadex.group.mall.ui.GroupHelperActivity;
import com.drasadex.group.mall.ui.GroupManageActivity;
import com.drasadex.group.mall.ui.NotHyActivity;
import com.drasadex.group.mall.ui.ScanAct;
import com.drasadex.group.mall.ui.TuiGroupActivity;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.GroupStore;

/** Groups, as the owner A and the members would use them. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Reaches the settings screen from the group chat's title menu. The group name filling in
     * shows that the group's data has arrived.
     */
    private Activity settings(String groupId) {
        GroupSteps.openChat(app, groupId);
        app.tap("ease_title_menu");
        Activity screen = app.follow();
        assertTrue(screen instanceof GroupManageActivity);
        AppDriver.waitFor(() -> ((TextView) app.find("tvGroupName")).length() > 0);
        return screen;
    }

    private void toggle(String id) {
        app.tap(id);
        // Settles after each tap, so the switch's server request answers before the next toggle.
        GroupSteps.settle();
    }

    private boolean checked(String id) {
        return ((SwitchItemView) app.find(id)).getSwitch().isChecked();
    }

    @Test
    public void aCreatesAGroupWithTwoFriendsAndChatsInIt() throws Exception {
        GroupSteps.login(app, A);
        GroupPrePickActivity.actionStart(app.activity);
        app.follow();
        // The pre-pick list shows A's friends by name, and picking both makes a group of three.
        app.tapRow("李四");
        app.tapRow("王五");
        app.tap("btn_group_pre_pick_confirm");
        // Creation ends on the new group's chat, whose intent carries the group id.
        AppDriver.waitFor(() -> app.follow() instanceof ChatActivity);
        String groupId = app.activity.getIntent().getStringExtra("conversationId");
        // The server holds the members in order, with the owner first.
        assertEquals(java.util.List.of(A, B, C), GroupStore.members(groupId));
        app.type("ease_primary_edit", "大家好");
        app.tap("ease_primary_send");
        // The sent text has to appear in the chat's own message list.
        waitForText(app, "大家好");
    }

    @Test
    public void settingsShowTheGroupAndKeepEachChange() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupSteps.login(app, A);
        settings(groupId);
        // The assertion message lists all texts, so a mismatch shows what was displayed.
        assertTrue(app.texts().toString(), app.texts().contains("群成员（3）：张三、李四、王五"));
        // The test expects each switch to start off, so one toggle turns it on.
        for (String id : new String[]{"switchDelay", "switchPacketShow", "switchInvite", "switchProtect"}) toggle(id);
        app.tap("tvRedExpiry");
        // The expiry picker's submit button exists only once its dialog has opened.
        AppDriver.waitFor(() -> app.find("btnSubmit") != null);
        // Submits the picker's initial choice, which the test later expects to read 1小时.
        app.tap("btnSubmit");
        GroupSteps.settle();
        // Leaving and reopening settings reloads the screen, so the checks below read what the
        // server kept rather than what was tapped.
        app.back();
        app.tap("ease_title_menu");
        app.follow();
        waitForText(app, "红包过期时间：1小时");
        for (String id : new String[]{"switchDelay", "switchPacketShow", "switchInvite", "switchProtect"}) {
            assertTrue(id, checked(id));
        }
        app.tap("tvGroupQr");
        app.follow();
        // The group code screen shows the group id as its number.
        waitForText(app, "群号：" + groupId);
    }

    @Test
    public void ownerMutesTheWholeGroupAndTheChatSaysSo() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupSteps.login(app, A);
        settings(groupId);
        toggle("switchMuteAll");
        // The evidence is C muted on the server, while the owner stays exempt.
        GroupSteps.until(() -> GroupStore.muted(groupId, C));
        assertFalse("the owner still speaks", GroupStore.muted(groupId, A));
        app.back();
        // Back in the chat, the all-mute notice must show.
        waitForText(app, "群主或管理员开启了全体禁言");
    }

    @Test
    public void aMutedMemberCannotSend() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        // Here the mute comes with a false flag and sending ends in a toast; the next test passes
        // true and expects the input locked instead.
        GroupStore.mute(groupId, C, false);
        GroupSteps.login(app, C);
        GroupSteps.openChat(app, groupId);
        app.type("ease_primary_edit", "你好");
        app.tap("ease_primary_send");
        AppDriver.waitFor(() -> "你已被禁言".equals(AppDriver.lastToast()));
    }

    @Test
    public void aMemberOfAnAllMutedGroupFindsTheInputLocked() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupStore.mute(groupId, C, true);
        GroupSteps.login(app, C);
        GroupSteps.openChat(app, groupId);
        // The hint is compared with contentEquals because getHint returns a CharSequence.
        AppDriver.waitFor(() -> "全员禁言中".contentEquals(((TextView) app.find("ease_primary_edit")).getHint()));
        assertFalse(app.find("ease_primary_edit").isEnabled());
    }

    @Test
    public void ownerMakesBAnAdmin() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupSteps.login(app, A);
        settings(groupId);
        app.tap("tvSetAdmin");
        app.follow();
        // The admin screen's add row opens the member picker, which pick then answers.
        app.tapRow("添加");
        GroupSteps.pick(app, "李四");
        // Picking 李四 has to make B an admin on the server.
        GroupSteps.until(() -> GroupStore.admins(groupId).contains(B));
    }

    @Test
    public void aNonAdminSeesNoAdminRows() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupSteps.login(app, B);
        settings(groupId);
        GroupSteps.settle();
        // B is neither owner nor admin, so the admin section is hidden and a complaint row shows
        // instead.
        assertEquals(View.GONE, app.activity.findViewById(com.drasadex.group.mall.R.id.llGroupAdmin).getVisibility());
        assertTrue(app.texts().contains("投诉该群"));
    }

    @Test
    public void ownerMutesAMemberOnTheProfileThenRemovesThem() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupSteps.login(app, A);
        GroupSteps.openChat(app, groupId);
        // Opens the profile as from the group, with the group id, the flags and C's EaseUser.
        // item_call_switch on this screen mutes C.
        open(app, new Intent(app.activity, ContactDetailActivity.class).putExtra("groupId", groupId)
                .putExtra("isHu", false).putExtra("isGroup", 1).putExtra("user", new EaseUser(C)));
        GroupSteps.settle();
        toggle("item_call_switch");
        GroupSteps.until(() -> GroupStore.muted(groupId, C));
        app.tap("tvTiRen");
        // tvTiRen removes C from the group, and the server's membership is the check.
        GroupSteps.until(() -> !GroupStore.members(groupId).contains(C));
        // With mode 0, this screen then lists C, shown as 王五, after the removal.
        TuiGroupActivity.Companion.actionStart(app.activity, groupId, 0);
        app.follow();
        waitForText(app, "王五");
    }

    @Test
    public void ownerBarsAMemberFromRedPackets() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupSteps.login(app, A);
        GroupSteps.openChat(app, groupId);
        // With mode 2, the screen lists members barred from red packets, and tvBtnText adds to
        // that list.
        TuiGroupActivity.Companion.actionStart(app.activity, groupId, 2);
        app.follow();
        GroupSteps.settle();
        app.tap("tvBtnText");
        GroupSteps.pick(app, "王五");
        waitForText(app, "王五");
        // The list shows 王五 and the server bars C.
        assertTrue(GroupStore.barredFromPackets(groupId, C));
    }

    @Test
    public void inactiveMembersListByPeriod() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        // C has been silent for 10 days, while A and B have not.
        GroupStore.silentFor(groupId, C, 10);
        GroupSteps.login(app, A);
        NotHyActivity.Companion.actionStart(app.activity, groupId);
        app.follow();
        waitForText(app, "10天未活跃");
        app.tap("7天");
        // The 7-day filter includes C, since 10 is at least 7, and excludes the active B.
        waitForText(app, "王五");
        assertFalse(app.texts().contains("李四"));
        app.tap("30天");
        GroupSteps.settle();
        // The 30-day filter drops C, since 10 is less than 30. settle is used because an absence
        // cannot be waited for.
        assertFalse(app.texts().contains("王五"));
    }

    @Test
    public void theAssistantIsSwitchedOnAndItsTokenReset() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        // The token is read before any change, so it can be compared after the reset.
        String token = GroupStore.token(groupId);
        GroupSteps.login(app, A);
        open(app, new Intent(app.activity, GroupHelperActivity.class).putExtra("groupNumber", groupId));
        toggle("item_switch_group");
        // The API info appears once the assistant is switched on.
        AppDriver.waitFor(() -> app.find("apiInfo").getVisibility() == View.VISIBLE);
        app.tap("tvSetting");
        AppDriver.waitFor(() -> "令牌重置成功".equals(AppDriver.lastToast()));
        assertNotEquals(token, GroupStore.token(groupId));
    }

    @Test
    public void myGroupsListTheGroup() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupSteps.login(app, A);
        GroupContactManageActivity.actionStart(app.activity);
        app.follow();
        // The group's name, as GroupStore has it, must appear in A's group list.
        waitForText(app, GroupStore.name(groupId));
    }

    @Test
    public void savingTheGroupsCodeBeforeTheGroupHasArrivedDoesNothing() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        GroupSteps.login(app, A);
        ShadowEnvironment.addExternalDir("sdcard");
        // Gives the same shared storage and all-files grant as the QR card test, so only the
        // unanswered group request keeps the save from running.
        shadowOf(AppDriver.app()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // the screen just opened: its group request has not answered yet, and the tap does nothing
        Robolectric.buildActivity(GroupBarCodeActivity.class, new Intent().putExtra("id", groupId)).create().get()
                .findViewById(R.id.tvSaveBic).performClick();
    }

    @Test
    public void aNewUserScansThePictureOfTheGroupsCodeAndJoins() throws Exception {
        String groupId = GroupStore.newGroup(A, B, C);
        // A fresh 11-digit phone: 1370001 plus four digits from the clock; for example, 42 gives
        // 13700010042.
        String newUser = String.format("1370001%04d", System.nanoTime() / 1000 % 10000);
        AppDriver.registerDirectly(newUser, "secret01");
        File picture = new File(AppDriver.app().getCacheDir(), "group-code.png");
        // Fetches the group's code picture from the stub server into the app's cache dir, where
        // the scanner reads it from a file path.
        try (InputStream in = new URL(System.getProperty("app.server") + "group-qr/" + groupId + ".png").openStream()) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Uses the two-argument login because the password does not follow the seeded pattern. It
        // also skips the wait for stored friends, which a fresh account has none of.
        GroupSteps.login(app, newUser, "secret01");
        GroupSteps.open(app, new Intent(app.activity, ScanAct.class));
        ((ZXingView) app.find("zxingview")).decodeQRCode(picture.getPath());
        // The picture is decoded from the file rather than from a camera frame, and a recognised
        // group code leads to the join screen.
        AppDriver.waitFor(() -> app.follow() instanceof AddGroupActivity);
        GroupSteps.waitForText(app, GroupStore.name(groupId));
        app.tap("btn_send");
        AppDriver.waitFor(() -> "加入成功".equals(AppDriver.lastToast()));
        // Joining must add the new phone to the server's member list.
        assertTrue(GroupStore.members(groupId).contains(newUser));
    }
}
