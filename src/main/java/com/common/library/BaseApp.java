/*
 * Stores the running Application in a static field during onCreate, so helpers such as ToastUtils
 * and ViewUtils can reach a context.
 */
package com.common.library;

import android.app.Application;

/**
 * The application base: holds the global context that the library's context-free helpers use.
 */
public class BaseApp extends Application {
    public static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
