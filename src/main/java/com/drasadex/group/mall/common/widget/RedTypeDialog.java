/*
 * Bottom-anchored dialog that the user cannot cancel with back or outside taps, letting them pick
 * one of three red packet types and returning the choice through OnConfirmListener. The three
 * option views behave as a single-choice group: each click highlights the tapped option, resets
 * the other two and records its index in selectedType. Submitting passes the recorded index to the
 * listener and closes the dialog, while cancelling just closes it with no callback.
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

public class RedTypeDialog extends Dialog {
    private TextView btnCancel;
    private TextView btnSubmit;
    private TextView tvNormal;
    private TextView tvShouQi;
    private TextView tvZhuanSu;

    public RedTypeDialog(Context context) {
        super(context);
        init(context);
    }

    public RedTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedTypeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface OnConfirmListener {
        void onConfirm(int type);
    }

    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    // 红包 状态
    private int selectedType = 1;   // 默认 手气红包

    /**
     * With cancelling turned off, btnCancel and btnSubmit are the only ways for the user to close
     * the dialog.
     */
    private void init(Context context) {
        setContentView(R.layout.dialog_choose_red_type);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvNormal = findViewById(R.id.tvNormal);
        tvShouQi = findViewById(R.id.tvShouQi);
        tvZhuanSu = findViewById(R.id.tvZhuanSu);

        btnCancel.setOnClickListener(v -> dismiss());
        // Each option handler sets the background and text color of all three options, not just
        // the tapped one, so whichever was highlighted before is cleared; a new option would need
        // resetting in every handler.
        tvNormal.setOnClickListener(v -> {
            tvNormal.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvShouQi.setBackgroundColor(Color.WHITE);
            tvZhuanSu.setBackgroundColor(Color.WHITE);
            tvNormal.setTextColor(Color.WHITE);
            tvShouQi.setTextColor(Color.parseColor("#A8A8AA"));
            tvZhuanSu.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = 0;
        });

        tvShouQi.setOnClickListener(v -> {
            tvShouQi.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvNormal.setBackgroundColor(Color.WHITE);
            tvZhuanSu.setBackgroundColor(Color.WHITE);
            tvShouQi.setTextColor(Color.WHITE);
            tvNormal.setTextColor(Color.parseColor("#A8A8AA"));
            tvZhuanSu.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = 1;
        });

        tvZhuanSu.setOnClickListener(v -> {
            tvZhuanSu.setBackgroundColor(Color.parseColor("#5E81FF"));
            tvShouQi.setBackgroundColor(Color.WHITE);
            tvNormal.setBackgroundColor(Color.WHITE);
            tvZhuanSu.setTextColor(Color.WHITE);
            tvShouQi.setTextColor(Color.parseColor("#A8A8AA"));
            tvNormal.setTextColor(Color.parseColor("#A8A8AA"));
            selectedType = 2;
        });

        // The dialog closes after submit whether or not a listener is set.
        btnSubmit.setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(selectedType);
            }
            dismiss();
        });
    }
}
