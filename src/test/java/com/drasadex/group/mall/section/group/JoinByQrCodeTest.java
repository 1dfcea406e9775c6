package com.drasadex.group.mall.section.group;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bdy.zxing.core.ZXingView;
import com.drasadex.group.mall.testing.AppDriver;
import com.drasadex.group.mall.ui.AddGroupActivity;
import com.drasadex.group.mall.ui.ScanAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.GroupStore;

/** G2 and G3: a new user D scans a picture of the group's QR code and joins. */
@RunWith(RobolectricTestRunner.class)
public class JoinByQrCodeTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server(0);
    }

    @After
    public void tearDown() {
        AppDriver.logoutChat();
    }

    @Test
    public void aNewUserScansThePictureOfTheGroupsCodeAndJoins() throws Exception {
        String groupId = GroupStore.newGroup(GroupSteps.A, GroupSteps.B, GroupSteps.C);
        String d = String.format("1370001%04d", System.nanoTime() / 1000 % 10000);
        AppDriver.registerDirectly(d, "secret01");
        File picture = new File(AppDriver.app().getCacheDir(), "group-code.png");
        try (InputStream in = new URL(System.getProperty("app.server") + "group-qr/" + groupId + ".png").openStream()) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GroupSteps.login(app, d, "secret01");
        GroupSteps.open(app, new Intent(app.activity, ScanAct.class));
        ((ZXingView) app.find("zxingview")).decodeQRCode(picture.getPath());
        AppDriver.waitFor(() -> app.follow() instanceof AddGroupActivity);
        GroupSteps.waitForText(app, GroupStore.name(groupId));
        app.tap("btn_send");
        AppDriver.waitFor(() -> "加入成功".equals(AppDriver.lastToast()));
        assertTrue(GroupStore.members(groupId).contains(d));
    }
}
