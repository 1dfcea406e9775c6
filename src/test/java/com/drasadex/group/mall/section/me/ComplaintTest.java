/*
 * Robolectric tests of reports against users and groups. A report reaches the category screen
 * either from a profile or by starting that screen directly with a type and a userName extra. A
 * category and a sub-category open the form, which is sent with text and a picture. Success is
 * checked in the stub server's complaint record, read as JSON text and matched by substring.
 */
package com.drasadex.group.mall.section.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drasadex.group.mall.section.contact.activity.ContactDetailActivity;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.question.CommitQuestionAct;
import com.drasadex.group.mall.ui.question.TsActivity;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reporting a user from the profile and a group, each with a category, text and a picture. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {
    /** The stub server's seeded group "测试群". */
    private static final String GROUP = "100000001";
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        MeTab.open(app, MeTab.newAccount("secret1"), "secret1");
    }

    @Test
    public void aUserIsReportedFromTheProfile() throws Exception {
        ContactDetailActivity.actionStart(app.activity, new EaseUser("13800000002"));
        app.follow();
        app.tap("tvTs");
        assertTrue(app.follow() instanceof TsActivity);
        chooseCategory("骚扰广告", "恶意骚扰");
        submit("一直发广告");
        // A user report records the user with an empty group id, and the uploaded picture's
        // address starts with http.
        assertTrue(complaints().contains("\"username\":\"13800000002\",\"group_id\":\"\",\"management_id\":\"32\",\"complain_detail\":\"一直发广告\",\"complain_pic\":\"http://"));
    }

    @Test
    public void aGroupIsReported() throws Exception {
        openReport(2, GROUP);
        chooseCategory("欺诈骗钱", "诱导转账");
        submit("群里有人骗钱");
        // Type 2 carries the group id in the userName extra, and the server records it as group_id
        // with username empty. management_id follows the chosen sub-category: 12 here against 32
        // above.
        assertTrue(complaints().contains("\"username\":\"\",\"group_id\":\"" + GROUP + "\",\"management_id\":\"12\",\"complain_detail\":\"群里有人骗钱\",\"complain_pic\":\"http://"));
    }

    @Test
    public void emptyTextShowsTheMessageAndSendsNothing() throws Exception {
        openReport(1, "13800000003");
        chooseCategory("其他", "其他违规");
        app.tap("tvQuestion");
        assertEquals("请填写投诉内容", AppDriver.lastToast());
        // The empty text is refused before any request is made: no loading dialog shows and
        // nothing is recorded for this user.
        assertFalse(app.loading());
        assertFalse(complaints().contains("\"username\":\"13800000003\""));
    }

    @Test
    public void theServersRefusalIsShownAndTheFormStays() throws Exception {
        openReport(1, "19900000000");
        chooseCategory("其他", "其他违规");
        app.type("etContent", "没有这个人");
        app.tap("tvQuestion");
        // The server does not know this number; its refusal comes back as a toast while the form
        // stays open.
        AppDriver.waitAsTimePasses(() -> "用户不存在".equals(AppDriver.lastToast()));
        assertFalse(app.activity.isFinishing());
        assertFalse(app.loading());
    }

    /** The report screen of that type for a user or group, as the profile and the group settings open it. */
    private void openReport(int type, String userName) {
        app.activity.startActivity(new Intent(app.activity, TsActivity.class).putExtra("type", type).putExtra("userName", userName));
        app.follow();
    }

    /** On the report screen: opens the category and taps its sub-category, which opens the form. */
    private void chooseCategory(String category, String subCategory) {
        app.tapRow(category);
        app.tapRow(subCategory);
        assertTrue(app.follow() instanceof CommitQuestionAct);
        assertTrue(app.texts().contains("投诉内容"));
    }

    /** On the form: the text and a picture, submitted. */
    private void submit(String text) throws Exception {
        app.type("etContent", text);
        // A picture is picked from the grid's first cell.
        MeTab.pickPicture(app, ((RecyclerView) app.find("reclyView")).getChildAt(0), "report");
        app.tap("tvQuestion");
        AppDriver.waitAsTimePasses(() -> app.activity.isFinishing());
        assertEquals("投诉成功", AppDriver.lastToast());
        // After a successful submit the category screen has closed as well.
        assertFalse(app.follow() instanceof TsActivity);
    }

    private static String complaints() {
        // Returns the server's record of every complaint as raw text; the tests match substrings
        // of its JSON.
        return AppDriver.http("test/complaints", null);
    }
}
