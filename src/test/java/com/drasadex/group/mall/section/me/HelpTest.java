/*
 * Robolectric tests of the help centre and feedback, each opened from a fresh account's me tab and
 * left once the server's categories are shown. Feedback goes from the list screen to the form,
 * gets text and pictures, and returns to the list after a successful submit. Test routes on the
 * stub server add a staff reply, and a closed port stands for a lost network. Picture picking and
 * upload waiting go through MeTab.
 */
package com.drasadex.group.mall.section.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.library.util.sp.SPHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.BrowserActivity;
import com.drasadex.group.mall.ui.question.CommitQuestionAct;
import com.drasadex.group.mall.ui.question.FeedQuestionAct;
import com.drasadex.group.mall.ui.question.OftenQuestionAct;
import com.drasadex.group.mall.ui.question.QuestionDetailAct;
import com.drasadex.group.mall.testing.AppDriver;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** The help centre from the me tab, and the user's feedback with its pictures and the staff's reply. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        MeTab.open(app, MeTab.newAccount("secret1"), "secret1");
        app.tap("item_mine_help");
        assertTrue(app.follow() instanceof OftenQuestionAct);
        // The categories arrive from the server, so the setup waits until one is shown.
        AppDriver.waitAsTimePasses(() -> app.texts().contains("账号与安全"));
    }

    @Test
    public void aKeywordNarrowsTheCategoriesAndAnArticleOpensInTheBrowserWithTheToken() {
        // without a keyword the first category is the common questions, the others are listed below
        assertTrue(app.texts().containsAll(java.util.List.of("如何修改登录密码？", "红包与钱包", "群聊")));
        app.type("etSearch", "提现");
        // The search is done once the wallet category shows and the account category is gone.
        AppDriver.waitAsTimePasses(() -> app.texts().contains("红包与钱包") && !app.texts().contains("账号与安全"));
        // In the narrowed list, the header just before the category is the related-questions one.
        assertEquals("相关问题", app.texts().get(app.texts().indexOf("红包与钱包") - 1));
        app.tapRow("红包与钱包");
        app.tapRow("如何提现？");
        Intent browser = shadowOf(AppDriver.app()).peekNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").endsWith("helpCenterDetilas?id=22&token=" + SPHelper.getInstance().getString("app_token")));
        // Confirms that a token is really stored, so the URL check above compared an actual token.
        assertFalse(SPHelper.getInstance().getString("app_token").isEmpty());
    }

    @Test
    public void loadingMorePastTheLastPageKeepsTheCategoriesAndStopsLoadingMore() {
        SmartRefreshLayout layout = (SmartRefreshLayout) app.find("refreshLayout");
        assertTrue(layout.autoLoadMore());
        // Waits until the layout turns off loading more, which is a private field, or until the
        // empty-state text appears, so a wrong outcome also ends the wait.
        AppDriver.waitAsTimePasses(() -> !(boolean) ReflectionHelpers.getField(layout, "mEnableLoadMore")
                || app.texts().contains("没有找到相关问题"));
        assertTrue(app.texts().containsAll(java.util.List.of("如何修改登录密码？", "红包与钱包", "群聊")));
        assertFalse(app.texts().contains("没有找到相关问题"));
        assertFalse(layout.autoLoadMore());
    }

    @Test
    public void feedbackWithTwoPicturesIsSubmittedAndListed() throws Exception {
        submitFeedback("转账一直显示处理中");
        assertTrue(app.texts().contains("待回复"));
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void theDetailShowsTheTextAndPicturesAndThenTheStaffReply() throws Exception {
        submitFeedback("红包领不了");
        list().getChildAt(0).performClick();
        assertTrue(app.follow() instanceof QuestionDetailAct);
        AppDriver.waitAsTimePasses(() -> app.texts().contains("红包领不了"));
        // The detail shows both submitted pictures together with the pending-reply text.
        assertEquals(2, ((RecyclerView) app.find("reclyViewCommit")).getAdapter().getItemCount());
        assertTrue(app.texts().contains("待回复，请耐心等待"));
        // The feedback id comes from the detail screen's intent; the stub server's test route adds
        // a staff reply with one picture to that feedback.
        String id = app.activity.getIntent().getStringExtra("id");
        assertTrue(AppDriver.http("test/feedback/reply", "id=" + id + "&text=已为您处理&pic=http://127.0.0.1/r.jpg").contains("\"code\":200"));
        app.back();
        // The detail is opened again so that it loads anew after the reply.
        list().getChildAt(0).performClick();
        app.follow();
        AppDriver.waitAsTimePasses(() -> app.texts().contains("已为您处理"));
        assertFalse(app.texts().contains("待回复，请耐心等待"));
        assertEquals(1, ((RecyclerView) app.find("reclyViewAnswer")).getAdapter().getItemCount());
    }

    @Test
    public void clearingEmptiesTheList() throws Exception {
        submitFeedback("第一条");
        app.tap("清空记录");
        AppDriver.waitAsTimePasses(() -> app.texts().contains("暂无反馈记录"));
        app.back();
        app.tap("tvFeed");
        app.follow();
        // Reopening the list reads it from the server again, so this shows the clearing was stored
        // there; the clear button is hidden on an empty list.
        AppDriver.waitAsTimePasses(() -> app.texts().contains("暂无反馈记录"));
        assertFalse(app.texts().contains("清空记录"));
    }

    @Test
    public void aClearThatFailsClosesItsLoadingDialog() throws Exception {
        submitFeedback("第一条");
        int port;
        // Binding port 0 gets a free port, which is closed again at once, so connections to it are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("app.server", "http://127.0.0.1:" + port + "/"); // the phone loses its network
        try {
            app.tap("清空记录");
            // This passes only if the loading dialog is dismissed after the failed request.
            AppDriver.waitFor(() -> !app.loading());
        } finally {
            // Called in finally so that the server setting is reset even when the wait fails.
            AppDriver.server(0);
        }
    }

    @Test
    public void aSubmitAfterAFailedUploadSendsThePicturesLeft() throws Exception {
        app.tap("tvFeed");
        app.follow();
        app.tap("tvQuestion");
        app.follow();
        app.type("etContent", "图片发不出去");
        MeTab.pickPicture(app, firstRow("reclyView"), "kept");
        MeTab.pickPicture(app, firstRow("reclyView"), "lost");
        // The second picture's file is emptied after it was picked, so its upload fails.
        Files.write(new File(AppDriver.app().getCacheDir(), "lost.jpg").toPath(), new byte[0]);
        app.tap("tvQuestion");
        MeTab.waitForUploads();
        // The failed upload is reported by this toast; removing the emptied picture from the
        // grid's third cell lets the next submit succeed with the picture left.
        assertEquals("请选择文件", AppDriver.lastToast());
        ((RecyclerView) app.find("reclyView")).getChildAt(2).findViewById(R.id.ivClose).performClick();
        AppDriver.idle();
        app.tap("tvQuestion");
        AppDriver.waitFor(() -> app.activity.isFinishing());
        assertEquals("反馈问题提交成功", AppDriver.lastToast());
    }

    @Test
    public void emptyTextShowsTheMessageAndSendsNothing() throws Exception {
        app.tap("tvFeed");
        app.follow();
        app.tap("tvQuestion");
        assertTrue(app.follow() instanceof CommitQuestionAct);
        MeTab.pickPicture(app, firstRow("reclyView"), "empty");
        // Text made only of spaces counts as empty.
        app.type("etContent", "   ");
        app.tap("tvQuestion");
        assertEquals("请填写反馈内容", AppDriver.lastToast());
        assertFalse(app.loading());
        assertTrue(app.back() instanceof FeedQuestionAct);
        app.back();
        app.tap("tvFeed");
        app.follow();
        // Reopened from the help centre, the list is still empty, so nothing was submitted.
        AppDriver.waitAsTimePasses(() -> app.texts().contains("暂无反馈记录"));
    }

    /** From the help centre: the feedback list, the form, the text, two pictures, and back on the list. */
    private void submitFeedback(String text) throws Exception {
        app.tap("tvFeed");
        assertTrue(app.follow() instanceof FeedQuestionAct);
        app.tap("tvQuestion");
        assertTrue(app.follow() instanceof CommitQuestionAct);
        app.type("etContent", text);
        MeTab.pickPicture(app, firstRow("reclyView"), "first");
        MeTab.pickPicture(app, firstRow("reclyView"), "second");
        // The counter just after the upload label shows how many pictures were picked.
        assertEquals("2", app.texts().get(app.texts().indexOf("上传图片（") + 1));
        app.tap("tvQuestion");
        AppDriver.waitAsTimePasses(() -> app.activity.isFinishing());
        assertEquals("反馈问题提交成功", AppDriver.lastToast());
        assertTrue(app.follow() instanceof FeedQuestionAct);
        // Waits until the new entry's row has been laid out.
        AppDriver.waitAsTimePasses(() -> list().getChildCount() > 0);
    }

    /**
     * The feedback list and the form's picture grid share this id, so this gives the list only
     * while the list screen is showing.
     */
    private RecyclerView list() {
        return (RecyclerView) app.find("reclyView");
    }

    private View firstRow(String list) {
        // Returns the first laid-out child; on the form that is the cell used to pick a picture.
        return ((RecyclerView) app.find(list)).getChildAt(0);
    }
}
