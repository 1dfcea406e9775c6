/*
 * Bottom-anchored two-option picker that reports an int code for the chosen option. Tapping
 * tvNormal or tvZhuanSu highlights that view in blue, greys the other and stores 2 or 1 in
 * selectedType. Submit passes the stored code to the OnConfirmListener and closes, while cancel
 * closes without a result.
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

public class CrashBindTypeDialog extends Dialog {

    private TextView btnCancel, btnSubmit, tvNormal,tvZhuanSu;
    private OnConfirmListener onConfirmListener;
    // tvNormal 选中为 2，tvZhuanSu 选中为 1
    private int selectedType = 1;

    public interface OnConfirmListener {
        void onConfirm(int type);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Runs init, which builds the bottom-anchored window and wires the cancel, option and submit
     * click handlers.
     */
    public CrashBindTypeDialog(Context context) {
        super(context);
        init(context);
    }

    public CrashBindTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CrashBindTypeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_choose_red_bind_type);
        // Back-press and outside taps are ignored, so only the cancel and submit buttons close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvNormal = findViewById(R.id.tvNormal);
        tvZhuanSu = findViewById(R.id.tvZhuanSu);
        btnCancel.setOnClickListener(view -> CrashBindTypeDialog.this.dismiss());
        // The two handlers mirror each other: the tapped view turns blue with white text and the
        // other turns white with grey text, so the last tap decides both the look and the code.
        tvNormal.setOnClickListener(view -> {
            tvNormal.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvZhuanSu.setBackgroundColor(Color.parseColor("#ffffff"));
            tvNormal.setTextColor(Color.parseColor("#ffffff"));
            tvZhuanSu.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = 2;
        });
        tvZhuanSu.setOnClickListener(view -> {
            tvZhuanSu.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvNormal.setBackgroundColor(Color.parseColor("#ffffff"));
            tvZhuanSu.setTextColor(Color.parseColor("#ffffff"));
            tvNormal.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = 1;
        });
        // Submitting without tapping either option reports 1, the field's start value, which is
        // the same code tvZhuanSu gives. The listener runs before dismiss and is skipped when
        // unset.
        btnSubmit.setOnClickListener(view -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(selectedType);
            }
            CrashBindTypeDialog.this.dismiss();
        });
    }
}
