/*
 * Routes the app's toasts to the common library's ToastUtils. The resource variant resolves its
 * string through the application, so it needs no Activity. showSuccessToast shows the same plain
 * toast as showToast.
 */
package com.drasadex.group.mall.common.utils;

import androidx.annotation.StringRes;

import com.common.library.BaseApp;

/**
 * The app's toasts, over the common library's.
 */
public class ToastUtils {
    public static void showToast(String msg) {
        com.common.library.util.ToastUtils.show(msg);
    }

    public static void showToast(@StringRes int msg) {
        com.common.library.util.ToastUtils.show(BaseApp.application.getString(msg));
    }

    public static void showSuccessToast(String msg) {
        com.common.library.util.ToastUtils.show(msg);
    }
}
