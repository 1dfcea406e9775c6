/*
 * Wraps the library's ImmersionBar so callers use this type. Each setter forwards to the wrapped
 * builder and returns this for chaining.
 */
package com.common.library.util.ime.bar;

import android.app.Activity;

import androidx.annotation.ColorRes;

/**
 * The app's entry to com.gyf.immersionbar.ImmersionBar; each call is passed through.
 */
public class ImmersionBar {
    private final com.gyf.immersionbar.ImmersionBar bar;

    /**
     * Private, so instances only come from with.
     */
    private ImmersionBar(com.gyf.immersionbar.ImmersionBar bar) {
        this.bar = bar;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(com.gyf.immersionbar.ImmersionBar.with(activity));
    }

    public ImmersionBar transparentStatusBar() {
        bar.transparentStatusBar();
        return this;
    }

    /**
     * color is a color resource id, not a packed color int.
     */
    public ImmersionBar statusBarColor(@ColorRes int color) {
        bar.statusBarColor(color);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        bar.statusBarDarkFont(dark);
        return this;
    }

    public ImmersionBar navigationBarColor(@ColorRes int color) {
        bar.navigationBarColor(color);
        return this;
    }

    /**
     * The library applies the chained settings when init runs, so it goes last in the chain.
     */
    public void init() {
        bar.init();
    }
}
