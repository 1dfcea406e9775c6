/*
 * Centered password-entry dialog that shows an amount, a fee rate and the computed fee, then hands
 * the entered password to a listener. Callers construct it, call setUiData to fill the three
 * labels, and set an OnConfirmListener. When the PayPwdEditText reports its input complete, the
 * listener gets the password, the soft keyboard is hidden and the dialog closes.
 */
package com.drasadex.group.mall.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.library.util.ViewUtils;
import com.drasadex.group.mall.R;

import java.text.MessageFormat;

public class CrashPwdDialog extends Dialog {

    private TextView btnCancel, tvFee, tvServiceFee, tvPrice;
    private PayPwdEditText payPwd;
    private OnConfirmListener onConfirmListener;


    public interface OnConfirmListener {
        void onPayFinish(String pwd);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public CrashPwdDialog(Context context) {
        super(context);
        init(context);
    }

    public CrashPwdDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected CrashPwdDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The context passed here is later cast to Activity to hide the keyboard, so it must be an
     * Activity. Otherwise the cast throws ClassCastException when input completes.
     */
    private void init(Context context) {
        setContentView(R.layout.dialog_tx_pwd);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnCancel = findViewById(R.id.btnCancel);
        payPwd = findViewById(R.id.ms_psw_et);
        tvFee = findViewById(R.id.tvFee);
        tvServiceFee = findViewById(R.id.tvServiceFee);
        tvPrice = findViewById(R.id.tvPrice);
        btnCancel.setOnClickListener(view -> CrashPwdDialog.this.dismiss());
        payPwd.initStyle(R.drawable.edit_num_bg, 6, 5.0F, R.color.white, R.color.color999999, 20);
        // Keyboard hiding and dismiss run whether or not a listener is set, so a completed entry
        // always closes the dialog.
        payPwd.setOnTextFinishListener(pwd -> {
            if (onConfirmListener != null) {
                Log.e("shit", ":onPayFinish ");
                onConfirmListener.onPayFinish(pwd);
            }
            ViewUtils.hideSoftKeyboard((Activity) context);
            CrashPwdDialog.this.dismiss();
        });
    }

    // serviceFee 为费率百分比，服务费 = 金额 * 费率 / 100
    public void setUiData(String price, String serviceFee) {
        // Both strings must parse as doubles, or Double.parseDouble throws NumberFormatException.
        // With price "200" and serviceFee "0.6", the labels receive "¥200", the formatted 0.6
        // followed by "%", and the formatted value of 0.6 * 200 / 100 = 1.2.
        tvPrice.setText(MessageFormat.format("¥{0}", price));
        tvFee.setText(MessageFormat.format("{0}%", ViewUtils.format(Double.parseDouble(serviceFee))));
        tvServiceFee.setText(ViewUtils.format((Double.parseDouble(serviceFee) * Double.parseDouble(price)) / 100));
    }

}
