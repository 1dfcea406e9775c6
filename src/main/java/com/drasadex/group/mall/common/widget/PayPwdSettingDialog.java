/*
 * Asks the user whether to set a payment password. The constructors that take a context run init,
 * which inflates the layout, makes the dialog non-cancelable and sizes the window to full width.
 * Cancel just closes the dialog. Submit reports code 0 through OnConfirmListener and then closes
 * it.
 */
package com.drasadex.group.mall.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasadex.group.mall.R;

public class PayPwdSettingDialog extends Dialog {
    private TextView btnCancel, btnSubmit;
    private int payType = 1;
    public PayPwdSettingDialog(Context context) {
        super(context);
        init(context);
    }

    public PayPwdSettingDialog(Context context, int themeResId) {

        super(context, themeResId);
        init(context);

    }

    protected PayPwdSettingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        /**
         * Submit is the only caller, and it always passes 0.
         */
        void onConfirm(int payType);

    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_setting_pay_pwd);
        setCancelable(false);
        // Back presses and outside taps are ignored, so the dialog waits for one of its two
        // buttons.
        setCanceledOnTouchOutside(false);
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel.setOnClickListener(v -> {
            PayPwdSettingDialog.this.dismiss();
        });
        btnSubmit.setOnClickListener(v -> {
            // A missing listener is allowed, and in that case submit just closes the dialog.
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(0);
            }
            PayPwdSettingDialog.this.dismiss();
        });
    }
}
