/*
 * Tests of the real-name verification form, opened in setUp from the me tab of a fresh account
 * that starts unverified. fill types the four fields and taps the submit button, so each call is
 * one submission attempt; pictures are set beforehand through MeTab.pickPicture. The tests cover a
 * complete submission that comes back read-only, leaving during an upload, and the order in which
 * the form names what is missing.
 */
package com.drasadex.group.mall.section.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.RealNameAuthActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Real-name verification: submitted with two pictures, then shown read-only. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private Activity main;

    @Before
    public void setUp() throws Exception {
        MeTab.open(app, MeTab.newAccount("secret1"), "secret1");
        main = app.activity;
        // A fresh account has never submitted, so the me tab's row must show the unverified
        // status.
        assertTrue(app.texts().contains("未认证"));
        app.tap("item_mine_real_name");
        assertTrue(app.follow() instanceof RealNameAuthActivity);
    }

    private void fill(String name, String gender, String id, String contact) {
        app.type("eTName", name);
        app.type("eTGender", gender);
        app.type("eTId", id);
        app.type("eTContact", contact);
        // btn_logout is the id of this form's submit button.
        app.tap("btn_logout");
    }

    @Test
    public void theFormWithTwoPicturesIsSubmittedAndThenShownAsSubmitted() throws Exception {
        MeTab.pickPicture(app, "ivZheng");
        // The placeholder text disappears once the picture is shown, which is the cue to pick the
        // next one.
        AppDriver.waitFor(() -> !app.texts().contains("上传身份证正面"));
        MeTab.pickPicture(app, "ivFan");
        AppDriver.waitFor(() -> !app.texts().contains("上传身份证反面"));
        fill("张小明", "男", "11010519491231002X", "13912345678");
        // Submitting closes the form and returns to the same me tab activity that setUp opened it
        // from.
        AppDriver.waitFor(() -> app.follow() == main);
        AppDriver.waitFor(() -> app.texts().contains("已提交"));
        app.tap("item_mine_real_name");
        app.follow();
        AppDriver.waitFor(() -> app.texts().contains("张小明"));
        assertTrue(app.texts().containsAll(List.of("男", "11010519491231002X", "13912345678")));
        // After submission the form is shown filled and disabled, without its submit label.
        assertFalse(app.find("eTName").isEnabled());
        assertFalse(app.texts().contains("提交认证"));
    }

    @Test
    public void leavingWhileAPictureUploadsReturnsToTheMeTab() throws Exception {
        MeTab.pickPicture(app, "ivZheng");
        assertSame(main, app.back());
        // Waiting here lets the upload's answer and its callbacks run after the form has closed,
        // within this test.
        MeTab.waitForUploads();
    }

    @Test
    public void eachMissingOrShortFieldIsNamedBeforeAnythingIsSent() throws Exception {
        // Each row holds name, gender, ID number, contact and the toast expected for that input;
        // the checks run in this order, so each row fills one more field. The fourth ID has 17
        // characters, one short of the required 18.
        String[][] steps = {
                {"", "", "", "", "请输入姓名"},
                {"张小明", "", "", "", "请输入性别"},
                {"张小明", "男", "", "", "请输入身份证号码"},
                {"张小明", "男", "11010519491231002", "", "身份证号码小于18位，请重新输入"},
                {"张小明", "男", "11010519491231002X", "", "请输入联系方式"},
                {"张小明", "男", "11010519491231002X", "13912345678", "请上传身份证正面"},
        };
        for (String[] step : steps) {
            fill(step[0], step[1], step[2], step[3]);
            assertEquals(step[4], AppDriver.lastToast());
        }
        MeTab.pickPicture(app, "ivZheng");
        AppDriver.waitFor(() -> !app.texts().contains("上传身份证正面"));
        app.tap("btn_logout");
        // With the front picture set, the back picture is the only thing still missing.
        assertEquals("请上传身份证反面", AppDriver.lastToast());
        MeTab.pickPicture(app, "ivFan");
        AppDriver.waitFor(() -> !app.texts().contains("上传身份证反面"));
        fill("张小明", "男", "1101051949123100XX", "13912345678");
        // The 18-character number ending in two letters passes the length check but is refused as
        // malformed; that toast comes later, so it is waited for, and the form stays open.
        AppDriver.waitFor(() -> "身份证号格式不正确".equals(AppDriver.lastToast()));
        assertFalse(app.activity.isFinishing());
    }
}
