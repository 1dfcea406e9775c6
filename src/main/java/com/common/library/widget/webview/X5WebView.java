/*
 * Wraps the Tencent X5 WebView so that every instance starts with the same settings, whether it is
 * inflated from XML or built in code. Both constructors call the superclass first and then one
 * private method that adjusts the settings object the WebView returns.
 */
package com.common.library.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 WebView with the settings the app's H5 pages need (JavaScript, DOM storage, wide
 * viewport, zoom without controls, mixed content).
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        // Built in code: applies the shared settings just as the XML constructor does.
        initSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Runs once per instance, after the superclass constructor has made the WebView and its
     * settings.
     */
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        // Works with the wide viewport: the page is laid out at its viewport width and then zoomed
        // out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Built-in zoom is on, so pinch zoom still works while the on-screen zoom buttons stay
        // hidden.
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("utf-8");
        // Uses the platform's android.webkit constant, since this class is imported from the X5
        // SDK.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
