/*
 * Short-toast helpers that ignore empty messages.
 */
package com.common.library.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.library.BaseApp;

public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Shows a short toast from any thread; an empty message shows nothing. */
    public static void show(String msg) {
        // The message is dropped silently while BaseApp.application is unset, such as before the
        // application's onCreate has run.
        if (TextUtils.isEmpty(msg) || BaseApp.application == null) return;
        MAIN.post(() -> Toast.makeText(BaseApp.application, msg, Toast.LENGTH_SHORT).show());
    }

    public static void show(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) return;
        // Unlike show(msg), this builds the toast on the calling thread, which must have a Looper.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
