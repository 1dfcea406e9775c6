/*
 * Shared steps for the mall tests. logIn resets the gallery's open guard, registers a random phone
 * number directly on the server with a fixed password, logs the driver in and returns the number.
 * pick must follow the tap that opened the gallery: it takes that started screen off the queue,
 * checks it, and hands the file to the result listener the screen registered.
 */
package com.drasadex.group.mall.section.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.drasadex.group.mall.testing.AppDriver;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Random;

/** A fresh account of the test's own, logged in from the launcher up to the main screen. */
final class MallUser {
    private static final Random RANDOM = new Random();

    private MallUser() {
    }

    /**
     * Picks the file in PictureSelector's gallery, which can't run here, after the tap that opened
     * it: checks that it opened and hands the screen's own result listener the file.
     */
    static void pick(File file) {
        assertEquals(PictureSelectorActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        // The listener is static and is set when the screen opens the selector; the media given to
        // it carries only its real path.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
    }

    /** The gallery drops an open within 800 ms of its last one, and the clock restarts each test. */
    static void galleryReady() throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, so the receiver is null; zero makes the next open count as long
        // after the last one.
        last.setLong(null, 0);
    }

    static String logIn(AppDriver app) throws Exception {
        AppDriver.server(0);
        galleryReady();
        // Eleven digits: 137, then the random number padded to eight digits, so 42 gives
        // 13700000042.
        String phone = String.format("137%08d", RANDOM.nextInt(100_000_000));
        AppDriver.registerDirectly(phone, "shop0001");
        app.login(phone, "shop0001");
        return phone;
    }
}
