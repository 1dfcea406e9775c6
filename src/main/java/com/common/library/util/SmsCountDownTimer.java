/*
 * Drives a verification-code button through Android's CountDownTimer. onTick disables the view and
 * shows the whole seconds left; onFinish restores it and runs the optional callback. Counting
 * begins only when start() is called.
 */
package com.common.library.util;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Counts down on a button: while running it shows the seconds left ("59s") and cannot be tapped.
 * At the end it is enabled again and shows text ("重新获取" when text is empty), then onFinish
 * runs if given.
 */
public class SmsCountDownTimer extends CountDownTimer {
    private final TextView textView;
    private final String text;
    private final Runnable onFinish;

    public SmsCountDownTimer(TextView textView, String text, long millisInFuture, long countDownInterval) {
        this(textView, text, millisInFuture, countDownInterval, null);
    }

    public SmsCountDownTimer(TextView textView, String text, long millisInFuture, long countDownInterval,
                             Runnable onFinish) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.text = text;
        this.onFinish = onFinish;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so the button stays locked even if something re-enables it during the
        // count.
        textView.setEnabled(false);
        // Rounds up: 58400 ms left gives (58400+999)/1000 = 59, so a tick never shows 0s.
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(TextUtils.isEmpty(text) ? "重新获取" : text);
        if (onFinish != null) onFinish.run();
    }
}
