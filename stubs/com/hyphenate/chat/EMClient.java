// Stand-in for the Hyphenate SDK's EMClient: IM login state and the managers, speaking HTTP to the
// stub server's IM service (im/...) instead of loading the SDK's native libraries.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server address is the system property app.server (e.g. "http://127.0.0.1:8080/"), the same
 * setting the app's Retrofit client uses. A successful login is kept in SharedPreferences, so
 * after init on a later launch {@link #isLoggedInBefore()} and {@link #getCurrentUser()} know the
 * user. Callbacks run on one worker thread, never on the main thread. While a user is logged in,
 * a polling thread fetches what changed for it about once a second (see EMChatManager).
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private static final String PREFS = "em_client";

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EMClient");
        t.setDaemon(true);
        return t;
    });
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private SharedPreferences prefs;
    private Context context;
    /** Changes at every login and logout; a polling thread stops when it no longer matches. */
    private volatile int session;
    private volatile String currentUser;
    private volatile String token;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Opens the saved session and, when options allow auto-login, restores it. */
    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (currentUser == null && (options == null || options.getAutoLogin())) {
            currentUser = prefs.getString("user", null);
            token = prefs.getString("token", null);
            if (currentUser != null) {
                startPolling();
            }
        }
    }

    /** Logs in with the IM password the app's backend returned; fails if someone is logged in. */
    public void login(String username, String password, EMCallBack callback) {
        execute(() -> {
            if (currentUser != null) {
                callback.onError(EMError.USER_ALREADY_LOGIN, "已有用户登录");
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("username", username);
            body.addProperty("password", password);
            try {
                JsonObject data = call("POST", "im/login", body).getAsJsonObject();
                saveSession(username, data.get("token").getAsString());
                int s = startPolling();
                try {
                    chatManager.sync(s);
                } catch (HyphenateException e) {
                    // The polling thread fetches again shortly.
                }
                callback.onSuccess();
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getMessage());
            } catch (RuntimeException e) {
                callback.onError(EMError.NETWORK_ERROR, "登录应答无效");
            }
        });
    }

    /**
     * Ends the session on the server and forgets it here; blocks, so call it off the main thread.
     * There is no push service, so unbindToken changes nothing. On a network failure the session
     * is kept, so the caller can retry. Returns an EMError code.
     */
    public int logout(boolean unbindToken) {
        if (currentUser == null) {
            return EMError.EM_NO_ERROR;
        }
        try {
            call("POST", "im/logout", null);
        } catch (HyphenateException e) {
            if (e.getErrorCode() != EMError.USER_NOT_LOGIN) {
                return e.getErrorCode();
            }
        }
        synchronized (this) {
            session++;
        }
        saveSession(null, null);
        chatManager.clear();
        groupManager.clear();
        contactManager.clear();
        return EMError.EM_NO_ERROR;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        execute(() -> {
            int code = logout(unbindToken);
            if (code == EMError.EM_NO_ERROR) {
                callback.onSuccess();
            } else {
                callback.onError(code, "退出登录失败");
            }
        });
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** The logged-in username, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    void execute(Runnable task) {
        worker.execute(task);
    }

    Context getContext() {
        return context;
    }

    boolean isSession(int s) {
        return session == s && currentUser != null;
    }

    /** Starts a new polling thread (an older one ends at its next turn); returns its session. */
    private synchronized int startPolling() {
        int s = ++session;
        Thread t = new Thread(() -> {
            while (isSession(s)) {
                try {
                    chatManager.sync(s);
                } catch (HyphenateException e) {
                    // Offline or the server restarted: try again at the next turn.
                }
                try {
                    // A new message shows up only at the next turn, up to about a second late,
                    // whereas the SDK has messages pushed to it over its open connection.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "EMClient-poll");
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** Uploads a file's bytes to the IM service; returns the file's URL. */
    JsonElement upload(byte[] data, String name, String contentType) throws HyphenateException {
        String query = name == null ? "" : "?name=" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        return request("POST", "im/files" + query, data, contentType == null ? "application/octet-stream" : contentType);
    }

    /**
     * One call to the IM service with a JSON body (or none) and the session token; returns the
     * envelope's data. Envelope errors, HTTP 401 and network failures become HyphenateException.
     */
    JsonElement call(String method, String path, JsonObject body) throws HyphenateException {
        return request(method, path, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    private JsonElement request(String method, String path, byte[] body, String contentType) throws HyphenateException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server() + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(30_000);
            String t = token;
            if (t != null) {
                conn.setRequestProperty("Authorization", "Bearer " + t);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : read(in);
            if (status == 401) {
                throw new HyphenateException(EMError.USER_NOT_LOGIN, "未登录");
            }
            JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
            int code = envelope.get("code").getAsInt();
            if (code != 200) {
                JsonElement msg = envelope.get("message");
                throw new HyphenateException(code, msg == null || msg.isJsonNull() ? "请求失败" : msg.getAsString());
            }
            JsonElement data = envelope.get("data");
            return data == null ? JsonNull.INSTANCE : data;
        } catch (IOException | RuntimeException e) {
            throw new HyphenateException(EMError.NETWORK_ERROR, "连接服务器失败: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void saveSession(String user, String newToken) {
        currentUser = user;
        token = newToken;
        if (prefs != null) {
            prefs.edit().putString("user", user).putString("token", newToken).commit();
        }
    }

    private static String server() {
        String s = System.getProperty("app.server", "http://server.invalid/");
        return s.endsWith("/") ? s : s + "/";
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
