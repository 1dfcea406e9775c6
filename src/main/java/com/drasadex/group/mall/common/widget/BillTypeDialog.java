/*
 * Bottom-anchored, full-width picker that lets the user tap one of five text options and returns a
 * string code for the last one tapped. init finds the views and gives each option a click handler.
 * That handler repaints all five options so only the tapped one is blue with white text, and
 * stores its code in selectedType. Submit hands the stored code to the registered
 * OnConfirmListener and then closes the dialog, while cancel just closes it. The listener must be
 * set before the user presses submit, because the code is delivered only at that moment.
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

public class BillTypeDialog extends Dialog {

    /**
     * Filled by findViewById in init. The five option views share one highlight scheme, so adding
     * an option means updating every click handler below.
     */
    private TextView btnCancel, btnSubmit, tvRed, tvBill, tvRecharge, tvAll, tvShop;
    private OnConfirmListener onConfirmListener;
    // 选中的类型，空字符串表示全部
    private String selectedType = "";

    /**
     * Receives the code once per submit press: "1", "2", "3" or "4" for the single options, or ""
     * for the all option.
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
    public BillTypeDialog(Context context) {
        super(context);
        init(context);
    }

    public BillTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BillTypeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_choose_packet_type);
        // Back-press and outside taps are disabled, so the dialog closes only through btnCancel or
        // btnSubmit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The window attributes are applied after setContentView so the dialog spans the screen
        // width, sizes to its content and sits at the bottom. The transparent drawable replaces
        // the default window background so only the inflated layout is drawn.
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
        tvAll = findViewById(R.id.tvAll);
        tvShop = findViewById(R.id.tvShop);
        // Cancel closes without calling the listener, so the caller gets no result.
        btnCancel.setOnClickListener(view -> dismiss());
        // Each option handler gives the tapped view a blue background and white text, and gives
        // the other four a white background and grey text, so after any tap exactly one option
        // looks selected. Tapping tvBill then tvShop leaves only tvShop highlighted and
        // selectedType at "4".
        tvRed.setOnClickListener(view -> {
            tvRed.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvBill.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRecharge.setBackgroundColor(Color.parseColor("#ffffff"));
            tvAll.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#ffffff"));
            tvBill.setTextColor(Color.parseColor("#A8A8AA"));
            tvRecharge.setTextColor(Color.parseColor("#A8A8AA"));
            tvAll.setTextColor(Color.parseColor("#A8A8AA"));
            tvShop.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "1";
        });
        tvBill.setOnClickListener(view -> {
            tvBill.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvRed.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRecharge.setBackgroundColor(Color.parseColor("#ffffff"));
            tvAll.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setBackgroundColor(Color.parseColor("#ffffff"));
            tvBill.setTextColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#A8A8AA"));
            tvRecharge.setTextColor(Color.parseColor("#A8A8AA"));
            tvAll.setTextColor(Color.parseColor("#A8A8AA"));
            tvShop.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "2";
        });
        tvRecharge.setOnClickListener(view -> {
            tvRecharge.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvAll.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRed.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setBackgroundColor(Color.parseColor("#ffffff"));
            tvBill.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRecharge.setTextColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#A8A8AA"));
            tvBill.setTextColor(Color.parseColor("#A8A8AA"));
            tvAll.setTextColor(Color.parseColor("#A8A8AA"));
            tvShop.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "3";
        });
        tvShop.setOnClickListener(view -> {
            tvShop.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvAll.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRed.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRecharge.setBackgroundColor(Color.parseColor("#ffffff"));
            tvBill.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setTextColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#A8A8AA"));
            tvBill.setTextColor(Color.parseColor("#A8A8AA"));
            tvAll.setTextColor(Color.parseColor("#A8A8AA"));
            tvRecharge.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "4";
        });
        // This handler resets selectedType to "", the value the field starts with, so submitting
        // without any tap also reports the all option.
        tvAll.setOnClickListener(view -> {
            tvAll.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvRecharge.setBackgroundColor(Color.parseColor("#ffffff"));
            tvRed.setBackgroundColor(Color.parseColor("#ffffff"));
            tvShop.setBackgroundColor(Color.parseColor("#ffffff"));
            tvBill.setBackgroundColor(Color.parseColor("#ffffff"));
            tvAll.setTextColor(Color.parseColor("#ffffff"));
            tvRed.setTextColor(Color.parseColor("#A8A8AA"));
            tvBill.setTextColor(Color.parseColor("#A8A8AA"));
            tvRecharge.setTextColor(Color.parseColor("#A8A8AA"));
            tvShop.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = "";
        });

        // The listener runs before dismiss and is skipped when unset, so submit still closes the
        // dialog even when no result is delivered.
        btnSubmit.setOnClickListener(view -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(selectedType);
            }
            dismiss();
        });
    }
}
