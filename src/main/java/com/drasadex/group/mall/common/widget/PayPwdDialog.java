/*
 * Collects a payment password, or lets the user switch to the option behind llYl. init inflates
 * the layout, styles the PayPwdEditText and wires the listeners. Finishing the entry sends the
 * text to onPayFinish, hides the soft keyboard and closes the dialog. Tapping llYl reports code 0
 * through onConfirm instead. setUiGoodsData shows the price and hides that option.
 */
package com.drasadex.group.mall.common.widget;

import android.app.Activity;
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

import com.common.library.util.ViewUtils;
import com.drasadex.group.mall.R;

import java.text.MessageFormat;

public class PayPwdDialog extends Dialog {
    private TextView btnCancel,tvPrice;
    private PayPwdEditText payPwd;
    private LinearLayout llYl;
    private int payType = 1;
    public PayPwdDialog(Context context) {
        super(context);
        init(context);
    }

    public PayPwdDialog(Context context, int themeResId) {

        super(context, themeResId);
        init(context);

    }

    protected PayPwdDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private OnConfirmListener onConfirmListener;

    /**
     * Both callbacks are optional, because each call site checks for a null listener.
     */
    public interface OnConfirmListener {
        void onConfirm(int payType);
        void onPayFinish(String pwd);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    private void init(final Context context) {
        setContentView(R.layout.dialog_yl_pay_pwd);
        // Only btnCancel, llYl or a finished password entry close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnCancel = findViewById(R.id.btnCancel);
        payPwd = findViewById(R.id.payPwd);
        tvPrice = findViewById(R.id.tvPrice);
        llYl = findViewById(R.id.llYl);
        btnCancel.setOnClickListener(v -> {
            PayPwdDialog.this.dismiss();
        });
      // The dialog closes after the callback whether or not a listener is set.
      llYl.setOnClickListener(v -> {
        if (onConfirmListener != null) {
            Log.e("shit",":onConfirmListener ");
            onConfirmListener.onConfirm(0);
        }
        PayPwdDialog.this.dismiss();
    });

        payPwd.initStyle(R.drawable.edit_num_bg, 6, 5f, R.color.white, R.color.color999999, 20);

        //设置监听
        payPwd.setOnTextFinishListener(str -> {
            if (onConfirmListener != null) {
                Log.e("shit",":onPayFinish ");
                onConfirmListener.onPayFinish(str);
            }
            // The context passed to the constructor must be an Activity, since this cast would
            // throw otherwise.
            ViewUtils.hideSoftKeyboard((Activity) context);
            PayPwdDialog.this.dismiss();
        });
    }

    public void setUiData(String price){
        tvPrice.setText(MessageFormat.format("¥{0}",price));
    }

    /**
     * With llYl gone, the only ways out are entering the password or cancelling.
     */
    public void setUiGoodsData(String price){
        tvPrice.setText(MessageFormat.format("¥{0}",price));
        llYl.setVisibility(View.GONE);
    }
}
