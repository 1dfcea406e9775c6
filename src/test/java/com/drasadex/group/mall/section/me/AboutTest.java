/*
 * Robolectric tests of the about screen, opened from the me tab of a fresh account and left once
 * the server's newer version is flagged. One test confirms the update and waits for the installer
 * to be started. It then checks the downloaded file's content and the installer intent's type and
 * file-provider URI. The other test grants the call permission and checks the dial intent of the
 * hotline row.
 */
package com.drasadex.group.mall.section.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.drasadex.group.mall.testing.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** About: the version check finds the server's newer version and downloads its file; the hotline dials. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        MeTab.open(app, MeTab.newAccount("secret1"), "secret1");
        app.tap("item_mine_about");
        app.follow();
        // Waiting for the new-version badge means the server's version reply has arrived before
        // any tap.
        AppDriver.waitFor(() -> app.texts().contains("有新版本"));
    }

    @Test
    public void checkingTheVersionDownloadsTheNewerPackageAndOpensTheInstaller() throws Exception {
        assertTrue(app.texts().contains("版本号：1.0.1"));
        app.tap("item_version");
        AppDriver.waitFor(() -> app.texts().contains("发现新版本"));
        app.tap("tvConfirm");
        File apk = new File(AppDriver.app().getExternalFilesDir(null), "download/groupchat.apk");
        // The file is read only once the installer has been started.
        AppDriver.waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        assertEquals("stand-in package for version 1.0.2\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        Intent install = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file provider exposes the download under its download path, with the same file name.
        assertEquals("content://com.drasadex.group.mall.fileprovider/download/groupchat.apk", install.getData().toString());
    }

    @Test
    public void theHotlineFromTheServerIsDialled() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The row shows the server's hotline masked, while the dial intent carries the number in
        // full.
        AppDriver.waitFor(() -> app.texts().contains("400****-0000"));
        app.tap("item_contact");
        Intent dial = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());
    }
}
