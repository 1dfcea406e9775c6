/*
 * Checks the current user's QR card screen, reached from the me tab. It must show the nickname and
 * the code, save the card into the media store and a QR picture to disk, and report a share
 * failure. Storage and the all-files permission are set up on Robolectric's shadows, and the media
 * store insert is redirected into an in-memory stream so the saved bytes can be counted. qrIn
 * reads the saved picture back with ZXing to check the encoded text. A second test only requires
 * that tapping save before the profile has loaded throws nothing.
 */
package com.drasadex.group.mall.section.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.common.library.util.file.FileUtils;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.MineBarActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My QR code, from the me tab: it shows, saves as a picture, and sharing is refused. */
@RunWith(RobolectricTestRunner.class)
public class MineBarTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void myQrCodeShowsAndSavesAsAPictureAndSharingIsRefused() throws Exception {
        String a = Friends.newUser("阿甲");
        Friends.login(app, a);
        app.tap("tab_me");
        app.tap("item_mine_qrcode");
        assertTrue(app.follow() instanceof MineBarActivity);
        String nickname = Friends.nickname(a);
        // Waits for both the nickname and the QR image, because saving needs the loaded card.
        AppDriver.waitAsTimePasses(() -> app.texts().contains(nickname) && ((ImageView) app.find("ivQr")).getDrawable() != null);

        // a phone's shared storage, and the user allowing the app all-files access in the settings
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(AppDriver.app()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // the gallery's new picture (the card with the downloaded QR code), which Robolectric's media store keeps nowhere
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(app.activity.getContentResolver());
        // With the id counter at 0, the next insert gets id 1, which is the URI registered below,
        // so the saved card lands in saved.
        media.setNextDatabaseIdForInserts(0);
        media.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        app.tap("tvSaveBic");
        // Waits for any toast and then checks that it is the success one, so a failure toast fails
        // at the assert instead of timing out.
        AppDriver.waitFor(() -> AppDriver.lastToast() != null);
        assertEquals("保存成功", AppDriver.lastToast());
        assertTrue(saved.size() > 0);
        // The QR file is named qr_ plus the phone, and its code holds the phone followed by
        // &member.
        assertEquals(a + "&member", qrIn(ImageIO.read(new File(FileUtils.getZhilian(), "qr_" + a + ".png"))));

        // Clears the recorded toasts, so the earlier success toast cannot be taken as the share
        // result.
        ShadowToast.reset();
        app.tap("tvShareWx");
        AppDriver.waitFor(() -> "分享失败".equals(AppDriver.lastToast()));
    }

    @Test
    public void savingBeforeTheProfileHasArrivedDoesNothing() {
        Friends.login(app, Friends.newUser("阿甲"));
        ShadowEnvironment.addExternalDir("sdcard");
        // The screen is then only created, not resumed, and the test passes as long as the click
        // throws nothing.
        shadowOf(AppDriver.app()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // the screen just opened: its profile request has not answered yet, and the tap does nothing
        Robolectric.buildActivity(MineBarActivity.class).create().get().findViewById(R.id.tvSaveBic).performClick();
    }

    /** The text of the QR code in the picture. */
    private static String qrIn(BufferedImage image) throws Exception {
        // Reads all pixels row by row, with the image width as the scan width, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // decode throws when no QR code is found, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }
}
