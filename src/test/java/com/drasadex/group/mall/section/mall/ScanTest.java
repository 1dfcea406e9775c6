/*
 * Robolectric tests of the QR scanner, each run as a fresh logged-in user with the camera
 * permission. scan opens the scanner through the chat tab's popup and draws a ZXing code of the
 * given text into a PNG in the cache. It picks that PNG through the gallery, waits for an outcome
 * and returns whichever screen comes next. Native graphics let the app decode the picture's real
 * pixels.
 */
package com.drasadex.group.mall.section.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.drasadex.group.mall.R;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.AddFriendInfoActivity;
import com.drasadex.group.mall.ui.AddGroupActivity;
import com.drasadex.group.mall.ui.ScanAct;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Scanning a picture of a QR code, from the chat tab's "+" menu (扫一扫). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private String phone;

    @Before
    public void setUp() throws Exception {
        phone = MallUser.logIn(app);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the scanner from the "+" menu and picks a picture of the text's QR code (none: a blank picture). */
    private Activity scan(String text) throws Exception {
        app.tap("ivAddMenu");
        // The menu is a popup window outside the activity's views, so its scan row is found
        // through the latest popup.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tvScan).performClick();
        ScanAct scanner = (ScanAct) app.follow();
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // ZXing scales the code to the 300 by 300 image; each set bit is drawn black and every
        // other pixel white, so a null text leaves the picture blank.
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) image.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xFFFFFF);
        }
        File picture = new File(AppDriver.app().getCacheDir(), "code.png");
        ImageIO.write(image, "png", picture);
        // A test can open the gallery more than once within 800 ms, and the gallery would ignore
        // the later open.
        MallUser.galleryReady();
        app.tap("icBarPic");
        // Earlier toasts are cleared so that the wait below ends on this scan's own toast.
        ShadowToast.reset();
        MallUser.pick(picture);
        // a picture without a code leaves no sign: the decoding is given two seconds
        long end = System.currentTimeMillis() + 2000;
        // The wait ends when the scanner closes after handling a code, or when a toast reports a
        // refusal or error. Only for the blank picture does it also end at the deadline.
        AppDriver.waitFor(() -> scanner.isFinishing() || AppDriver.lastToast() != null
                || text == null && System.currentTimeMillis() > end);
        return app.follow();
    }

    @Test
    public void aUsersCodeSendsAFriendRequestAndAGroupsOpensTheJoinScreen() throws Exception {
        // Text of the form number&member opens the friend request for that number with 4 in dps;
        // id&group opens the join screen for that group.
        Activity request = scan("13800000002&member");
        assertTrue(request instanceof AddFriendInfoActivity);
        assertEquals("13800000002", request.getIntent().getStringExtra("userName"));
        assertEquals(4, request.getIntent().getIntExtra("dps", 0));
        app.type("etInputMsg", "扫码加你");
        app.tap("btn_send"); // asks the privacy check first: nobody forbids being added by code here
        AppDriver.waitFor(() -> "好友申请已发送".equals(AppDriver.lastToast()));
        app.follow();

        Activity join = scan("100000001&group");
        assertTrue(join instanceof AddGroupActivity);
        assertEquals("100000001", join.getIntent().getStringExtra("groupId"));
    }

    @Test
    public void onesOwnCodeIsRefused() throws Exception {
        // The logged-in user's own number is refused with a toast instead of the request screen.
        assertFalse(scan(phone + "&member") instanceof AddFriendInfoActivity);
        assertEquals("不能添加自己为好友", AppDriver.lastToast());
    }

    @Test
    public void aCodeWithoutTheKindIsAFormatErrorAndAPictureWithoutACodeKeepsScanning() throws Exception {
        // Text without the &kind suffix closes the scanner with a format-error toast.
        assertFalse(scan("http://example.org/") instanceof ScanAct);
        assertEquals("二维码格式错误", AppDriver.lastToast());

        ScanAct scanner = (ScanAct) scan(null);
        assertFalse(scanner.isFinishing());
    }
}
