/*
 * Consent dialog, centered with a fixed side margin, that blocks both of its buttons until the
 * agreement checkbox is ticked. Two links open the user agreement and privacy policy pages in the
 * in-app browser. Once agreed, each button reports its own code to the listener, stores the
 * is_first_into preference and closes the dialog; if no listener is set, the buttons do nothing at
 * all.
 */
package com.drasadex.group.mall.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com.common.library.util.ToastUtils;
import com.common.library.util.sp.SPHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.BrowserActivity;

public class UserUseDialog extends Dialog {

    /**
     * Mirrors the checkbox through its change listener; the button handlers read this field rather
     * than the checkbox itself.
     */
    private boolean isAgree = false;
    private CheckBox checkBox;

    public interface OnConfirmListener {
        void onConfirm(int type);
    }

    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public UserUseDialog(Context context) {
        // Defaults to the DialogTheme style.
        this(context, R.style.DialogTheme);
    }

    public UserUseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected UserUseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.wht_dialog_useruse);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        // Width is the screen width minus 100 pixels, for example 980 on a 1080-pixel-wide screen,
        // leaving about 50 pixels on each side once centered.
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels - 100,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkBox = findViewById(R.id.rbtnAgree);
        // Reports 0 and stores true for is_first_into, while sbtnOk reports 1 and stores false;
        // the preference is written after the listener runs and before the dialog closes.
        findViewById(R.id.sbtnCancel).setOnClickListener(v -> {
            if (onConfirmListener != null) {
                if (!isAgree) {
                    ToastUtils.show("请先同意隐私政策概要和权限提示");
                    return;
                }
                onConfirmListener.onConfirm(0);
                SPHelper.getInstance().put("is_first_into", true);
                dismiss();
            }
        });
        findViewById(R.id.tvProtocol).setOnClickListener(v -> {
            BrowserActivity.Companion.forwardUrl(context, "http://app.example/h5/#/package/packageA/pages/protocol/protocol?id=1", "用户协议");
        });
        findViewById(R.id.tvYinSi).setOnClickListener(v -> {
            BrowserActivity.Companion.forwardUrl(context, "http://app.example/h5/#/package/packageA/pages/protocol/protocol?id=2", "隐私政策");
        });
        findViewById(R.id.sbtnOk).setOnClickListener(v -> {
            if (onConfirmListener != null) {
                if (!isAgree) {
                    ToastUtils.show("请先同意隐私政策概要和权限提示");
                    return;
                }
                onConfirmListener.onConfirm(1);
                SPHelper.getInstance().put("is_first_into", false);
                dismiss();
            }
        });

        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            isAgree = checked;
        });
    }

}
