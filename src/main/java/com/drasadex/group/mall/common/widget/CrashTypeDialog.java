/*
 * Bottom-anchored picker with five text options, each mapped to a string code that is returned on
 * submit. init finds the views and gives each option a click handler. That handler repaints all
 * five so only the tapped one is blue with white text, then stores that option's code in
 * selectedType. Submit forwards the stored code to the OnConfirmListener and closes, while cancel
 * closes with no callback. The codes are tvRed "", tvBill "0", tvRecharge "-1", tvShop "2" and
 * tvCrash "-2".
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

public class CrashTypeDialog extends Dialog {

    /**
     * Filled by findViewById in init. Each of the five options appears in every click handler, so
     * adding or removing one means editing all of them.
     */
    private TextView btnCancel, btnSubmit, tvRed, tvBill, tvRecharge, tvCrash, tvShop;
    private OnConfirmListener onConfirmListener;
    // 选中的类型值，tvRed 对应空字符串
    private String selectedType = "";

    /**
     * Called once per submit with the code as a string. Callers must compare or parse values such
     * as "-1" and "-2" themselves, and "" and "0" are distinct codes.
     */
    public interface OnConfirmListener {
        void onConfirm(String type);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Runs init, which inflates the layout, sizes the window and attaches every click handler.
     */
    public CrashTypeDialog(Context context) {
        super(context);
        init(context);
    }

    public CrashTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CrashTypeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_choose_crash_type);
        // Back-press and outside taps are disabled, so only btnCancel or btnSubmit can close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Applied after setContentView: full screen width, height fitted to content, anchored to
        // the bottom, with a transparent window background.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvRed = findViewById(R.id.tvRed);
        tvBill = findViewById(R.id.tvBill);
        tvRecharge = findViewById(R.id.tvRecharge);
        tvCrash = findViewById(R.id.tvCrash);
        tvShop = findViewById(R.id.tvShop);
        btnCancel.setOnClickListener(view -> dismiss());
        // Every option handler follows the same rule: tapped view blue with white text, the other
        // four white with grey text. Tapping tvRecharge then tvCrash leaves only tvCrash
        // highlighted and selectedType at "-2".
        tvRed.setOnClickListener(view -> {
            tvRed.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvBill.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRecharge.setBackgroundColor(Color.parseColor("#ffffff"));
            tvCrash.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#ffffff"));
            tvBill.setTextColor(Color.parseColor("#A8A8AA"));
            tvRecharge.setTextColor(Color.parseColor("#A8A8AA"));
            tvCrash.setTextColor(Color.parseColor("#A8A8AA"));
            tvShop.setTextColor(Color.parseColor("#A8A8AA"));
            // This equals the field's start value, so tapping tvRed and never tapping any option
            // both submit "".
            selectedType = "";
        });
        tvBill.setOnClickListener(view -> {
            tvBill.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvRed.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRecharge.setBackgroundColor(Color.parseColor("#ffffff"));
            tvCrash.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setBackgroundColor(Color.parseColor("#ffffff"));
            tvBill.setTextColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#A8A8AA"));
            tvRecharge.setTextColor(Color.parseColor("#A8A8AA"));
            tvCrash.setTextColor(Color.parseColor("#A8A8AA"));
            tvShop.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "0";
        });
        tvRecharge.setOnClickListener(view -> {
            tvRecharge.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvCrash.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRed.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setBackgroundColor(Color.parseColor("#ffffff"));
            tvBill.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRecharge.setTextColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#A8A8AA"));
            tvBill.setTextColor(Color.parseColor("#A8A8AA"));
            tvCrash.setTextColor(Color.parseColor("#A8A8AA"));
            tvShop.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "-1";
        });
        tvShop.setOnClickListener(view -> {
            tvShop.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvCrash.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRed.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRecharge.setBackgroundColor(Color.parseColor("#ffffff"));
            tvBill.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setTextColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#A8A8AA"));
            tvBill.setTextColor(Color.parseColor("#A8A8AA"));
            tvCrash.setTextColor(Color.parseColor("#A8A8AA"));
            tvRecharge.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "2";
        });
        tvCrash.setOnClickListener(view -> {
            tvCrash.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvRecharge.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRed.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setBackgroundColor(Color.parseColor("#ffffff"));
            tvBill.setBackgroundColor(Color.parseColor("#ffffff"));
            tvCrash.setTextColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#A8A8AA"));
            tvBill.setTextColor(Color.parseColor("#A8A8AA"));
            tvRecharge.setTextColor(Color.parseColor("#A8A8AA"));
            tvShop.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "-2";
        });

        // The listener runs before dismiss and is skipped when unset, so submit always closes the
        // dialog.
        btnSubmit.setOnClickListener(view -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(selectedType);
            }
            dismiss();
        });
    }
}
