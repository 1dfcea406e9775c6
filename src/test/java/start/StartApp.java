package start;

import com.drasadex.group.mall.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the stub server on 127.0.0.1, the app's launcher activity under
 * Robolectric, then the user's steps from -Dsteps, e.g.
 * "tap:rbtnAgree;tap:sbtnOk;type:et_login_name=13800000001;type:et_login_pwd=pass0001;tap:btn_login".
 * Leaves target/screen.png and prints the texts that show. Not one of the tests (surefire leaves it
 * out unless asked for by name). Besides tap, type and wait, a step can be "back" (the back key),
 * "sms:<view id>=<phone>" (types the stub server's last SMS code for the phone),
 * "copy:<view id>=<view id>" (types what the first view shows, e.g. the picture code, into the
 * second), or "signin:wx=<unionid>,<openid>", "signin:ali=<open id>,<user id>",
 * "signin:phone=<phone>" (signs an identity into the WeChat, Alipay or carrier stand-in), or
 * "pick:<file>" (answers the picture or video picker the app has just opened with the file),
 * "search:<view id>=<text>" (types and presses the keyboard's search key) or "grant:<permission>"
 * (the user allows it in the phone's settings), or "js:<bridge>.<method>(<args>)" (calls the
 * bridge the browser screen registered, as its page would; see {@link JsBridge}), "hold:<view id
 * or text>" (a long press) or "launch" (the app's icon tapped again after the app was ended).
 * -Ddevice.videos=<file>,<file> puts videos in the phone's media store.
 * Intents that leave the app print "outside: <action> <data or type>".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen, as target/screen.png draws it
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server is started before the launch; its port comes from -Dport.
        AppDriver.server(Integer.getInteger("port", 0));
        AppDriver app = new AppDriver();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard"); // a phone's shared storage
        // Registers MediaStoreVideos under the MediaStore authority, so the app's media queries
        // resolve to it.
        org.robolectric.Robolectric.setupContentProvider(com.device.media.MediaStoreVideos.class, android.provider.MediaStore.AUTHORITY);
        app.launch(launcher());
        // follow returns the activity now shown. The wait loop below compares this result to see
        // whether a step changed the screen.
        app.follow();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            // The limit of 2 lets a value contain ':' (a file path, or js arguments). A step that
            // needs a value but has none, such as "tap", throws ArrayIndexOutOfBoundsException.
            String[] parts = step.split(":", 2);
            if (parts[0].equals("tap")) app.tap(parts[1]);
            else if (parts[0].equals("hold")) app.hold(parts[1]);
            else if (parts[0].equals("launch")) {
                // Every activity is closed first, so the launcher starts fresh, as after the app
                // was ended.
                app.closeAll();
                app.launch(launcher());
            }
            else if (parts[0].equals("type")) app.type(parts[1].split("=", 2)[0], parts[1].split("=", 2)[1]);
            else if (parts[0].equals("back")) app.back();
            else if (parts[0].equals("wait")) {
                // The real sleep gives other threads, such as the server's, time to run. idleFor
                // advances Robolectric's clock by the same amount.
                Thread.sleep(Long.parseLong(parts[1]));
                AppDriver.idleFor(Long.parseLong(parts[1]));
            }
            else if (parts[0].equals("sms")) app.type(parts[1].split("=", 2)[0], AppDriver.smsCode(parts[1].split("=", 2)[1]));
            else if (parts[0].equals("copy")) app.type(parts[1].split("=", 2)[1],
                    ((android.widget.TextView) app.find(parts[1].split("=", 2)[0])).getText().toString());
            else if (parts[0].equals("pick")) app.pick(new java.io.File(parts[1]));
            else if (parts[0].equals("search")) app.search(parts[1].split("=", 2)[0], parts[1].split("=", 2)[1]);
            else if (parts[0].equals("js")) System.out.println(JsBridge.call(app.activity, parts.length > 1 ? parts[1] : ""));
            else if (parts[0].equals("grant")) org.robolectric.Shadows.shadowOf(AppDriver.app()).grantPermissions(parts[1]);
            else if (parts[0].equals("signin")) signIn(parts[1].split("=", 2)[0], parts[1].split("=", 2)[1].split(","));
            else throw new IllegalArgumentException("unknown step " + step);
            // the app answers within a few seconds: a new screen, or the dialog it waits behind closes
            long end = System.currentTimeMillis() + Long.getLong("stepMillis", 5000);
            // Waits at most stepMillis (default 5000 ms), polling every 100 ms. The loop ends
            // early once follow reports a different activity or "加载中..." no longer shows; if the
            // loading text never showed, it does not wait at all.
            android.app.Activity before = app.activity;
            while (System.currentTimeMillis() < end && app.follow() == before && app.texts().contains("加载中...")) {
                Thread.sleep(100);
                AppDriver.idleFor(100);
            }
            // A fixed 300 ms settle follows, even when the loop ended at once.
            Thread.sleep(300);
            AppDriver.idleFor(300);
            app.follow();
            System.out.println("after " + step + ": " + app.activity.getClass().getSimpleName());
        }
        File png = new File("target/screen.png");
        app.png(png);
        System.out.println("screen: " + app.activity.getClass().getName() + " -> " + png.getAbsolutePath());
        System.out.println("texts: " + app.texts());
        System.out.println("toast: " + AppDriver.lastToast());
    }

    /**
     * "signin:wx=u1,o1" arrives as where "wx" and ids ["u1", "o1"]. wx and ali need two ids, and
     * fewer throws ArrayIndexOutOfBoundsException; phone uses only the first.
     */
    private static void signIn(String where, String[] ids) {
        if (where.equals("wx")) {
            com.umeng.socialize.UMShareAPI.setSignedInForTest(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN,
                    java.util.Map.of("unionid", ids[0], "openid", ids[1]));
        } else if (where.equals("ali")) {
            com.alipay.sdk.app.AuthTask.setSignedInForTest(ids[0], ids[1]);
        } else if (where.equals("phone")) {
            com.carrier.onetap.OneTapAuth.setSignedInForTest(ids[0]);
        } else {
            throw new IllegalArgumentException("signin: wx, ali or phone, not " + where);
        }
    }

    /**
     * Reads the launch intent that the package manager gives for the app's own package and loads
     * its activity class. The cast is unchecked, and an app with no launcher activity fails on the
     * null intent.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> launcher() throws ClassNotFoundException {
        android.content.Intent intent = AppDriver.app().getPackageManager()
                .getLaunchIntentForPackage(AppDriver.app().getPackageName());
        return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
