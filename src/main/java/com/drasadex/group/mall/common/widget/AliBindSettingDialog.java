/*
 * Shows a non-cancelable, full-width, centered prompt with cancel and submit buttons, whose icon
 * and texts can be swapped by a numeric UI state. The public constructors build the views through
 * init; setUi may then switch the content, and setOnConfirmListener registers the callback. Submit
 * passes the current state to the listener and closes the dialog, while cancel only closes it.
 */
package com.drasadex.group.mall.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasadex.group.mall.R;

public class AliBindSettingDialog extends Dialog {


    private TextView btnCancel, btnSubmit, tvTitle, tvCrashTip;

    private ImageView icIcon;

    private OnConfirmListener onConfirmListener;
    /**
     * Defaults to 1, which keeps the layout's own icon and texts, and this is the value submit
     * reports unless setUi changes it.
     */
    private int uiState = 1;


    public AliBindSettingDialog(Context context) {
        super(context);
        init(context);
    }

    public AliBindSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected AliBindSettingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_setting_bind_al_t);
        // Back press and outside taps are both disabled, so the dialog closes only through its two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        //设置窗口宽度充满屏幕并居中
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvTitle = findViewById(R.id.tvTitle);
        tvCrashTip = findViewById(R.id.tvCrashTip);
        icIcon = findViewById(R.id.icIcon);

        btnCancel.setOnClickListener(v -> dismiss());

        btnSubmit.setOnClickListener(v -> {
            // The listener is optional, so it is checked for null, and the dialog dismisses either
            // way.
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(uiState);
            }
            dismiss();
        });

    }

    /**
     * @param uiState 2=微信
     */
    public void setUi(int uiState) {
        // Any value is stored and later reported on submit, but only 2 changes the views; other
        // values leave the current icon and texts as they are.
        this.uiState = uiState;
        if (uiState == 2) {
            icIcon.setImageResource(R.drawable.ic_crash_bind);
            tvTitle.setText("绑定微信号");
            tvCrashTip.setText("请先绑定微信号以方便零钱提现");
        }
    }

    public interface OnConfirmListener {
        void onConfirm(int uiState);
    }

}
