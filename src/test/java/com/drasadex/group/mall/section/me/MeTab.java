/*
 * Helpers shared by the me-tab tests that set up an account and drive the screens it reaches.
 * newAccount registers a fresh phone on the stub server, open logs it in and waits until the me
 * tab shows the user, and the other helpers act on whatever screen or dialog is in front of the
 * AppDriver. pickPicture and waitForUploads work as a pair: the first answers the picker with a
 * small local file, which the app then uploads, and the second waits for those calls and runs
 * their callbacks.
 */
package com.drasadex.group.mall.section.me;

import android.view.View;
import android.widget.EditText;

import com.common.library.net.RetrofitManager;
import com.drasadex.group.mall.testing.AppDriver;

import com.luck.picture.lib.tools.DoubleUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.OkHttpClient;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the me-tab tests start from: a fresh account of their own (the stub server lives as long as
 * the JVM, and these tests change or delete accounts), logged in through the login screen, with
 * the me tab showing.
 */
public final class MeTab {
    private static final Random RANDOM = new Random();

    private MeTab() {
    }

    /** Registers a new phone with the password through the stub server's SMS and register calls. */
    static String newAccount(String password) {
        // nextInt gives 0 to 99,999,999 and %08d pads it to eight digits, so the phone always has
        // eleven characters; 42 becomes 13900000042.
        String phone = String.format("139%08d", RANDOM.nextInt(100_000_000));
        AppDriver.registerDirectly(phone, password);
        return phone;
    }

    /** From the launcher: consent, login, and the me tab once it shows the user. */
    public static void open(AppDriver app, String phone, String password) {
        app.login(phone, password);
        app.tap("tab_me");
        // The header's ID line appears only once the user's data has loaded, so its prefix marks
        // the tab as ready.
        AppDriver.waitFor(() -> app.texts().stream().anyMatch(text -> text.startsWith("乐派号：")));
    }

    /** Logs in on the login screen in front; when it should succeed, waits until the screen closes. */
    static void login(AppDriver app, String phone, String password, boolean succeeds) {
        app.type("et_login_name", phone);
        app.type("et_login_pwd", password);
        app.tap("btn_login");
        // A failed login leaves the screen open, so callers that expect failure check the screen
        // themselves rather than wait here.
        if (succeeds) AppDriver.waitFor(() -> app.activity.isFinishing());
    }

    /**
     * Taps the view that opens PictureSelector's gallery, which can't run here, and answers it with
     * a picture file made here.
     */
    static void pickPicture(AppDriver app, String id) throws Exception {
        pickPicture(app, app.find(id), id);
    }

    /** The same for a view found otherwise, e.g. a row of a list; name names the picture file. */
    static void pickPicture(AppDriver app, View view, String name) throws Exception {
        // The library drops a second open within 800 ms of its last one; its clock restarts each test.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, hence the null target; zero puts the last open far enough in the
        // past for the next click to pass.
        last.setLong(null, 0);
        view.performClick();
        app.follow();
        // Each name gets its own file in the cache directory, so pickers with different names in
        // one test keep their own pictures.
        File picture = new File(AppDriver.app().getCacheDir(), name + ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        app.pick(picture);
    }

    /** Waits until the app's uploads have been answered, then runs what their answers posted. */
    static void waitForUploads() {
        // The client is private to RetrofitManager, so it is read by reflection to reach its
        // dispatcher.
        OkHttpClient client = ReflectionHelpers.getField(RetrofitManager.getInstance(), "client");
        AppDriver.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // A zero count means the responses are in, but their callbacks are posted to the main
        // looper, which only runs when idled.
        AppDriver.idle();
    }

    /** Types into the first text field of the dialog in front. */
    static void typeInDialog(AppDriver app, String text) {
        AppDriver.first(app.front(), EditText.class).setText(text);
        // Idling lets work posted in response to the new text run before the caller's next tap.
        AppDriver.idle();
    }
}
