/*
 * Centered update prompt with two layouts, one for the offer and one for the in-progress state,
 * switched by setTvDes; the user cannot cancel it with back or outside taps. Both confirm buttons
 * call the same OnVersionListener and share a 3-second guard on the time field, so a second tap on
 * either within that window shows a toast instead of firing again. The cancel button is wired,
 * shown and enabled only when setTvDes is called with isLoading false, so setTvDes should follow
 * construction to give the user a way to close the dialog.
 */
package com.drasadex.group.mall.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.library.util.ToastUtils;
import com.drasadex.group.mall.R;

public class VersionUpdateDialog extends Dialog {
    private TextView tvDes;
    private TextView tvConfirm, tvCancel, tvConfirm1;
    private LinearLayout llDp1, llDp2;

    public VersionUpdateDialog(Context context) {
        super(context);
        init(context);
    }

    public VersionUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected VersionUpdateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface OnVersionListener {
        void onVersion();
    }

    private OnVersionListener onVersionListener;

    public void setOnVersionListener(OnVersionListener onVersionListener) {
        this.onVersionListener = onVersionListener;
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_version_update);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvCancel = findViewById(R.id.tvCancel);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvConfirm1 = findViewById(R.id.tvConfirm1);
        llDp1 = findViewById(R.id.llDp1);
        llDp2 = findViewById(R.id.llDp2);
        tvDes = findViewById(R.id.tvDes);
        tvConfirm.setOnClickListener(v -> {
            Log.e("shit", "init:1 ");
            if (onVersionListener != null) {
                // time starts at 0, so the first tap always passes; a tap at t followed by one at
                // t plus 2500 ms is rejected, while one at t plus 3100 ms fires. Without a
                // listener, taps are ignored and do not reset the timer.
                if (System.currentTimeMillis() - time < 3000) {
                    ToastUtils.show("请不要重复点击");
                    return;
                }
                time = System.currentTimeMillis();
                onVersionListener.onVersion();
            }
        });

        // Shares the timer with tvConfirm, so alternating between the two buttons is throttled as
        // well.
        tvConfirm1.setOnClickListener(v -> {
            Log.e("shit", "init:3 ");
            if (onVersionListener != null) {
                if (System.currentTimeMillis() - time < 3000) {
                    ToastUtils.show("请不要重复点击");
                    return;
                }
                time = System.currentTimeMillis();
                onVersionListener.onVersion();
            }
        });
    }

    private long time = 0;

    /**
     * isLoading true shows llDp1, hides llDp2 and removes the cancel button so the dialog cannot
     * be closed; false restores llDp2 and the cancel button. The description text is set in both
     * cases.
     */
    public void setTvDes(String des, boolean isLoading) {
        if (isLoading) {
            llDp1.setVisibility(View.VISIBLE);
            llDp2.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvCancel.setEnabled(false);
            tvCancel.setClickable(false);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            llDp1.setVisibility(View.GONE);
            llDp2.setVisibility(View.VISIBLE);
            tvCancel.setEnabled(true);
            tvCancel.setClickable(true);
            // A new cancel listener is attached on every non-loading call, replacing any earlier
            // one, and it only closes the dialog without notifying the listener.
            tvCancel.setOnClickListener(v -> {
                Log.e("shit", "init:2 ");
                dismiss();
            });
        }
        tvDes.setText(des);
    }
}
