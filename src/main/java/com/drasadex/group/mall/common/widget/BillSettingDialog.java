/*
 * Shows a non-cancelable, full-width, centered dialog with cancel and submit buttons and a text
 * field that setUiData fills with a code string. Submit notifies the optional listener and then
 * dismisses, while cancel only dismisses. init binds the views and handlers, and the
 * single-argument constructor runs it.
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

public class BillSettingDialog extends Dialog {


    private TextView btnCancel, btnSubmit,tvCode;

    private OnConfirmListener onConfirmListener;
    private int uiState = 1;


    public BillSettingDialog(Context context) {
        super(context);
        init(context);
    }

    public BillSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BillSettingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_setting_lepai);
        setCancelable(false);
        // Back press and outside taps are disabled, leaving the two buttons as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);

        //设置窗口宽度充满屏幕并居中
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvCode = findViewById(R.id.tvCode);

        btnCancel.setOnClickListener(v -> dismiss());

        // The listener always receives 0 here, and the dialog closes even when no listener is set.
        btnSubmit.setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(0);
            }
            dismiss();
        });

    }

    /**
     * Relies on tvCode having been bound by init; the string is shown exactly as given.
     */
    public void setUiData(String code) {
        tvCode.setText(code);
    }

    public interface OnConfirmListener {
        void onConfirm(int uiState);
    }

}
