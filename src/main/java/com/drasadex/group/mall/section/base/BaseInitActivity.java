/*
 * Screens that extend this only fill in hooks: onCreate sets the layout and then calls them in a
 * fixed order. Fields set in initIntent are therefore ready in initView, and views exist before
 * initListener and initData use them.
 */
package com.drasadex.group.mall.section.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Sets getLayoutId() as the content, then runs initSystemFit, initIntent, initView, initListener
 * and initData in that order.
 */
public abstract class BaseInitActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set before any hook runs, so findViewById inside the hooks finds the
        // layout's views.
        setContentView(getLayoutId());
        initSystemFit();
        initIntent(getIntent());
        initView(savedInstanceState);
        initListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initSystemFit() {
    }

    protected void initIntent(Intent intent) {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /** Colours the status bar; with fitSystemForTheme the content stays below it. */
    public void setFitSystemForTheme(boolean fitSystemForTheme, @ColorRes int colorRes) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        // With true, the content view is padded by the system bars, so the content starts below
        // the status bar.
        findViewById(android.R.id.content).setFitsSystemWindows(fitSystemForTheme);
    }
}
