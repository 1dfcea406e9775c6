/*
 * Runs the app inside a Robolectric test as a user would, keeping its own stack of activity
 * controllers in place of the system's. tap, type and search change views and then idle the main
 * looper. follow turns the intents the app started into opened screens, and destroys finished
 * screens, handing results to the screen below and resuming it. find, texts and front read
 * whatever window is in front. The stub server is static and started once per JVM, while each
 * test's driver holds its own screens, and the waits poll because network answers come from other
 * threads.
 */
package com.drasadex.group.mall.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drasadex.group.mall.MainActivity;
import com.drasadex.group.mall.section.login.activity.LoginActivity;
import com.drasadex.group.mall.section.splash.SplashActivity;
import com.hyphenate.chat.EMClient;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Drives the app under Robolectric as a user would: the stub server on 127.0.0.1, the app's
 * server setting pointed at it, screens opened as the app starts them, taps, typing, and what the
 * screen shows. A test holds it as a rule.
 */
public class AppDriver extends ExternalResource {
    /**
     * Started once and shared by every test in the JVM. http and the other static helpers need it
     * to have started.
     */
    private static StubServer server;
    /**
     * The screen in front, kept by open and follow. It is null until the first screen opens, and
     * login uses that to tell a test's first screen.
     */
    public Activity activity;
    /** The open screens, the last on top; those below it are stopped. */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * The controllers already stopped. The set keeps any screen from being paused or stopped twice
     * and tells follow which one to restart.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** The intent each screen was started with by the app. */
    private final Map<Activity, Intent> requests = new HashMap<>();
    /** The PictureSelector intent that {@link #pick} answers, or null. */
    private Intent picker;

    /**
     * A fresh event bus for each test's app: the bus is static and outlives the test, and screens of
     * earlier tests, which are never destroyed, would still get its events.
     */
    public AppDriver() {
        // Clears the static field by reflection, so EventBus.getDefault builds a new bus on its
        // next call.
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
    }

    /** As a test's rule: the stub server before each test, and after it the chat session ended. */
    @Override
    protected void before() throws IOException {
        server(0);
    }

    @Override
    protected void after() {
        logoutChat();
    }

    /** Starts the stub server once (port 0: a free one) and points the app at it. */
    public static synchronized StubServer server(int port) throws IOException {
        // The port counts only at the first start. Later calls return the running server whatever
        // port they pass.
        if (server == null) server = StubServer.start(port);
        // each Robolectric sandbox has its own server, and the property is the JVM's
        System.setProperty("app.server", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** Ends the chat session that a test left open: the SDK stand-in lives as long as the JVM. */
    public static void logoutChat() {
        if (EMClient.getInstance().isLoggedInBefore()) EMClient.getInstance().logout(true);
    }

    /**
     * Asks the stub server directly, as a tester would with curl: GET when form is null, else a
     * form POST. Returns the answer's body whatever its status.
     */
    public static String http(String path, String form) {
        try {
            // Reads the server field directly, so server must have run first.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status of 400 or more is read from the error stream, so failures still return
            // their JSON. A null stream, as when there is no body, gives an empty string.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Wrapped in an AssertionError so that callers fail the test without declaring
            // IOException.
            throw new AssertionError(e);
        }
    }

    /** The last SMS code the stub server made for the phone, or null. */
    public static String smsCode(String phone) {
        return StubServer.lastSmsCode(phone);
    }

    /** Whether the backend logs the phone in with this password. */
    public static boolean canLogIn(String phone, String password) {
        // Only an answer carrying a token counts. Any other body, such as an error, gives false.
        return http("yw_api/v1/login", "username=" + phone + "&password=" + password).contains("access_token");
    }

    /** Whether the phone has an account (v1/cryptogram answers 500 for a taken phone). */
    public static boolean hasAccount(String phone) {
        return http("yw_api/v1/cryptogram?phone=" + phone, null).contains("\"code\":500");
    }

    /** Makes an account through the backend (SMS code, then v1/registered), outside the app. */
    public static void registerDirectly(String phone, String password) {
        http("yw_api/sms", "phone=" + phone);
        // smsCode is read right after the SMS request, so it is that request's code.
        String answer = http("yw_api/v1/registered", "phone=" + phone + "&code=" + smsCode(phone)
                + "&password=" + password + "&password_confirmation=" + password);
        // Checks through hasAccount rather than the answer's text. On failure, the registration
        // answer becomes the message.
        if (!hasAccount(phone)) throw new AssertionError(answer);
    }

    /**
     * Ends the chat session, then logs the phone in as a user does: from the launcher and its
     * consent on a test's first screen, else from the login screen; up to the main screen.
     */
    public void login(String phone, String password) {
        logoutChat();
        // No screen yet means this is the test's first screen. The splash and its consent taps
        // come first, then follow opens the login screen.
        if (activity == null) {
            launch(SplashActivity.class);
            tap("rbtnAgree");
            tap("sbtnOk");
            follow();
        } else {
            launch(LoginActivity.class);
        }
        type("et_login_name", phone);
        type("et_login_pwd", password);
        tap("btn_login");
        // Polls follow, because the main screen opens only after the login answer arrives.
        waitFor(() -> follow() instanceof MainActivity);
    }

    /** Whether a loading dialog shows. */
    public boolean loading() {
        return texts().contains("加载中...");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public <T extends Activity> T launch(Class<T> type) {
        // open with no intent starts the screen as a launch. idle then runs what its setup posted.
        T started = open(type, null);
        idle();
        return started;
    }

    /** Opens a screen over the one in front, which is paused and stopped, as Android does. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> below = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
        // The screen below is paused before the new one is created and stopped after it is set up,
        // which is the order Android uses. The stopped set keeps a screen that is already stopped
        // from being paused or stopped again.
        if (below != null && !stopped.contains(below)) below.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null && stopped.add(below)) below.stop();
        controllers.add(controller);
        activity = controller.get();
        return controller.get();
    }

    /**
     * Opens the screens the app started, if it started any, and returns the screen in front: the
     * last one opened, or when that one has closed, the one below it that is still open. An intent
     * that leaves the app is printed as "outside: action data-or-type"; one that opens
     * PictureSelector waits for {@link #pick}.
     */
    public Activity follow() {
        // Drains every started intent, including those started by screens opened in this loop.
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (next != null) {
            Class<? extends Activity> type = inApp(next);
            if (type == null) {
                // A chooser is printed as the intent it wraps.
                Intent shown = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                System.out.println("outside: " + shown.getAction() + " " + (shown.getData() != null ? shown.getData() : shown.getType()));
                // The system's file picker cannot open here, so its intent is kept for pick to
                // answer.
                if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) picker = next;
            } else if (type.getName().startsWith("com.luck.picture.lib.")) {
                picker = next;
            } else {
                open(type, next);
                // Kept per screen, so that the screen's result can go back through this intent
                // when it finishes.
                requests.put(activity, next);
            }
            idle();
            next = shadowOf(app()).getNextStartedActivity();
        }
        // a finished screen is destroyed; the one below gets its result and is resumed, as Android does
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (!controller.get().isFinishing()) continue;
            controllers.remove(i);
            // A screen below another was already stopped. Only a screen in front is paused now and
            // stopped later.
            boolean wasStopped = stopped.remove(controller);
            if (!wasStopped) controller.pause();
            Intent request = requests.remove(controller.get());
            ActivityController<? extends Activity> below = i > 0 ? controllers.get(i - 1) : null;
            // The result goes back only when a screen lies below and the intent was started for a
            // result, that is, with a request code of 0 or more.
            if (below != null && request != null && requestCode(request) >= 0) {
                shadowOf(below.get()).receiveResult(request, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
            }
            // After the removal, i == size means the finished screen was on top, so the one below
            // is restarted and resumed unless it is finishing too. Example: with screens A, B and
            // B finishing, i is 1, the list shrinks to size 1, and A resumes. If A finishes under
            // B instead, i is 0, nothing lies below, and B stays as it is.
            if (below != null && i == controllers.size() && !below.get().isFinishing() && stopped.remove(below)) {
                below.restart().resume().topActivityResumed(true);
            }
            // The finished screen is stopped and destroyed only after the one below has resumed,
            // as Android does.
            if (!wasStopped) controller.stop();
            controller.destroy();
        }
        idle();
        // With every screen closed, activity keeps the last screen it named.
        if (!controllers.isEmpty()) activity = controllers.get(controllers.size() - 1).get();
        return activity;
    }

    /** The app's activity class that the intent opens, or null when it leaves the app. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> inApp(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An intent without a component is resolved through the package manager. A match in
            // another package counts as outside.
            ActivityInfo info = intent.resolveActivityInfo(app().getPackageManager(), 0);
            if (info == null || !info.packageName.equals(app().getPackageName())) return null;
            component = new ComponentName(info.packageName, info.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            // A class that is not on the test's classpath also counts as outside.
            return null;
        }
    }

    /** The request code the intent was started with, -1 when no result was asked for. */
    private static int requestCode(Intent intent) {
        // Robolectric's instrumentation shadow keeps the target and request code of each intent
        // started for a result. This reads the code back by reflection.
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Object target = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(target, "requestCode");
    }

    /**
     * Answers the picture or video picker (PictureSelector, which can't run here, through the
     * listener the screen gave it) or the system's file picker that the app has just opened with the file.
     */
    public void pick(File file) {
        if (picker == null) throw new AssertionError("no picture picker is open");
        Intent request = picker;
        // Cleared first, so each opened picker is answered once and a second pick fails.
        picker = null;
        if (Intent.ACTION_GET_CONTENT.equals(request.getAction())) { // the system's picker answers the screen
            // The result goes to the screen in front, with the file's URI as its data.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
            idle();
            return;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        // Picks the type by file extension, ignoring case: clip.MOV counts as video, and photo.png
        // counts as image/jpeg.
        media.setMimeType(file.getName().matches("(?i).*\\.(mp4|3gp|mov|mkv)") ? "video/mp4" : "image/jpeg");
        // Answers through the static listener that the screen gave the picker.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        idle();
    }

    /** The system back key: it closes the dialog or popup in front, else the screen; returns the screen in front afterwards. */
    public Activity back() {
        View front = front();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The activity or the dialog gets the back key when it is the front window. Otherwise the
        // latest popup is dismissed.
        if (front == activity.getWindow().getDecorView()) activity.onBackPressed();
        else if (dialog != null && front == dialog.getWindow().getDecorView()) dialog.onBackPressed();
        else shadowOf(app()).getLatestPopupWindow().dismiss();
        idle();
        // follow destroys the screen if back finished it and returns the screen then in front.
        return follow();
    }

    /** Closes every open screen, as when the app is left and ended; what it saved stays. */
    public void closeAll() {
        // Every screen is finished, then follow destroys them from the top down.
        for (ActivityController<? extends Activity> controller : controllers) controller.get().finish();
        follow();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        // Runs only the tasks due now. Delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on by ms, as time passes on a phone, and runs what is due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Waits (10 s at most) while requests and the chat service answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Uses wall-clock time, since answers from other threads take real time while the looper's
        // clock stands still.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            // The condition is checked before the deadline, so it gets one last check after 10 s
            // before the timeout.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The sleep gives the other threads time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits as waitFor does while the app's clock runs on too, so that what the app puts off (a
     * list's first refresh, its animation) runs.
     */
    public static void waitAsTimePasses(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the app's clock on 100 ms, so a wait of 30 polls lets about 3 s of
            // app time pass.
            idleFor(100);
            return condition.getAsBoolean();
        });
    }

    /** The front window's root: the popup or the dialog that shows, else the activity. */
    public View front() {
        android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // a menu (not a field's error bubble) of the screen in front
        if (popup != null && popup.isShowing() && popup.isFocusable() && owner(popup.getContentView().getContext()) == activity) {
            return popup.getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it shows.
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        // A FragmentActivity is idled first, so its posted work has run before its views are read.
        if (activity instanceof FragmentActivity) idle();
        return activity.getWindow().getDecorView();
    }

    private static Activity owner(android.content.Context context) {
        // Unwraps wrapper contexts until it reaches an Activity. When the chain ends without one,
        // the result is null.
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A view of the front window by id name, or by its text. */
    public View find(String idOrText) {
        View root = front();
        // getIdentifier gives 0 for a name that is not an id. In that case, or when the id is not
        // in the front window, the text is searched instead.
        int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        return view != null ? view : findText(root, idOrText);
    }

    /** The first visible view under view that shows the text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The text must match in full; a view that only contains it does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the view, or as a finger would, the nearest clickable view that holds it (a list row):
     * the switch of a settings row (the row or its title), an item of a list (a dialog's).
     */
    public void tap(String idOrText) {
        View view = find(idOrText);
        if (view == null) throw new AssertionError("nothing shows " + idOrText);
        // The row is the view itself when the view is a group, else its parent.
        ViewGroup row = (ViewGroup) (view instanceof ViewGroup ? view : view.getParent());
        // A row's title is not clickable, so tapping it reaches the row's SwitchCompat when there
        // is one.
        for (int i = 0; i < row.getChildCount() && !view.isClickable(); i++) {
            if (row.getChildAt(i) instanceof androidx.appcompat.widget.SwitchCompat) view = row.getChildAt(i);
        }
        // Climbs to the nearest clickable ancestor. If the climb meets an AdapterView, the item's
        // click runs in place of the view's.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        // If nothing up the tree is clickable, the top view gets performClick.
        view.performClick();
        idle();
    }

    /** A long press on the view, or on the nearest long-clickable view that holds it (a message bubble). */
    public void hold(String idOrText) {
        View view = find(idOrText);
        if (view == null) throw new AssertionError("nothing shows " + idOrText);
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performLongClick();
        idle();
    }

    /** Taps the list row that shows the text, once it shows (lists load after a delay). */
    public void tapRow(String text) {
        // Waits with the clock running, since lists fill after a delay.
        waitAsTimePasses(() -> row(front(), text) != null);
        row(front(), text).performClick();
        idle();
    }

    /** The innermost row of a list under the view that shows the text, or null. */
    public static View row(View view, String text) {
        if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = row(child, text);
            // Children are searched first, so the innermost RecyclerView row that holds the text
            // wins over an outer list's row.
            if (found == null && view instanceof RecyclerView && findText(child, text) != null) found = child;
            if (found != null) return found;
        }
        return null;
    }

    /** Types into the view, or into the first text field inside it (a password box of six cells). */
    public void type(String id, String text) {
        // When the view found is not a field, its first EditText is typed into, as in a six-cell
        // password box.
        first(find(id), EditText.class).setText(text);
        idle();
    }

    /** Types and presses the keyboard's search key. */
    public void search(String id, String text) {
        EditText field = first(find(id), EditText.class);
        field.setText(text);
        // Sends the search action that the field's editor listener reacts to.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The view itself or the first view under it of the type, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts that show in the front window, in order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(front(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field is counted by its hint, so placeholders show up in texts.
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null until a toast has shown.
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Draws the front window at a phone's size into a PNG (needs @GraphicsMode(NATIVE)). */
    public void png(File file) throws IOException {
        View root = front();
        int width = 1080;
        // The screen is drawn at 1080 by 1920. A dialog or popup gets its own measured height
        // instead.
        int height = root == activity.getWindow().getDecorView() ? 1920 : 0;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                height == 0 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, root.getMeasuredHeight());
        // At least 1 pixel high, since createBitmap refuses a height of 0.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // Gives a white background under views that draw none.
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(bitmap));
        // Creates the folder if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
