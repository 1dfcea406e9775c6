/*
 * Lets the user pick a payment method for an amount. The constructors that take a context run
 * init, which inflates the layout and sizes the window. init also wires the three option views to
 * report a code through OnConfirmListener before the dialog closes: tvAli reports 1, tvWx reports
 * 2 and llYl reports 0. setUiData fills in the price and balance and flags a balance that is too
 * low.
 */
package com.drasadex.group.mall.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasadex.group.mall.R;

import java.text.MessageFormat;

public class PayChooseDialog extends Dialog {
    private TextView btnCancel, tvAli, tvWx, tvPrice, tvYl;
    private LinearLayout llYl;
    private int payType = 1;

    public PayChooseDialog(Context context) {
        super(context);
        init(context);
    }

    public PayChooseDialog(Context context, int themeResId) {

        super(context, themeResId);
        init(context);
    }

    protected PayChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        /**
         * payType is the code of the tapped option: 1, 2 or 0.
         */
        void onConfirm(int payType);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    private void init(final Context context) {
        setContentView(R.layout.dialog_choose_pay_type);
        // The dialog can only be closed by tapping btnCancel or one of the options.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window spans the full screen width and wraps its content height. The transparent
        // background lets the layout's own background show.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnCancel = findViewById(R.id.btnCancel);
        tvAli = findViewById(R.id.tvAli);
        tvWx = findViewById(R.id.tvWx);
        llYl = findViewById(R.id.llYl);
        tvPrice = findViewById(R.id.tvPrice);
        tvYl = findViewById(R.id.tvYl);
        // Cancel closes the dialog without calling the listener.
        btnCancel.setOnClickListener(v -> {
            PayChooseDialog.this.dismiss();
        });
        tvAli.setOnClickListener(v -> {
            // The listener is read when the click happens, so it may be set after the dialog is
            // built.
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(1);
            }
            PayChooseDialog.this.dismiss();
        });
        tvWx.setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(2);
            }
            PayChooseDialog.this.dismiss();
        });
        llYl.setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(0);
            }
            PayChooseDialog.this.dismiss();
        });
    }

    /**
     * setUiData needs init to have run. Both strings must parse as numbers, or parseDouble throws.
     */
    public void setUiData(String price,String balance){
        tvPrice.setText(MessageFormat.format("¥{0}",price));
        boolean noEnough = Double.parseDouble(balance) < Double.parseDouble(price);
         // For example, price "10.5" and balance "8" show "¥10.5" and "¥8余额不足" (insufficient
         // balance). A balance equal to the price is not flagged.
         if(noEnough){
            tvYl.setText(MessageFormat.format("¥{0}余额不足",balance));
        }else{
            tvYl.setText(MessageFormat.format("¥{0}",balance));
        }
    }
}
