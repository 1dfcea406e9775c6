/*
 * Shows a small confirm dialog whose settings the nested Builder writes straight into a fresh
 * fragment instance before it is shown. onCreateView reads them once when it inflates
 * dialog_simple, so setters called after the view exists do not reach it. The cancel button and
 * its divider appear together only when showCancel is set, and both buttons dismiss. setUpWindow
 * makes the window background transparent and sizes the window relative to the screen.
 */
package com.drasadex.group.mall.section.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseActivity;

/**
 * A title with a confirm button and, if asked for, a cancel button. Either button closes it;
 * confirm then calls its listener.
 */
public class SimpleDialogFragment extends BaseBuilderDialogFragment {
    private String title;
    private String confirmText;
    @ColorRes
    private int confirmColor;
    private boolean showCancel;
    /**
     * Null when no listener was given; confirm then only dismisses.
     */
    private OnConfirmClickListener listener;

    public interface OnConfirmClickListener {
        void onConfirmClick(View view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simple, container, false);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        TextView cancel = view.findViewById(R.id.btn_dialog_cancel);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // The divider goes with the cancel button, so a lone confirm button has no stray divider.
        view.findViewById(R.id.v_dialog_divider).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = view.findViewById(R.id.btn_dialog_confirm);
        setUpButton(confirm, confirmText, confirmColor);
        confirm.setOnClickListener(v -> {
            // The dialog is dismissed before the listener is called, so the listener always runs
            // with the dismissal already requested.
            dismiss();
            if (listener != null) listener.onConfirmClick(v);
        });
        return view;
    }

    @Override
    protected void setUpWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width is 80% of the screen width, truncated: a 1080 px wide screen gives (int) 864.0 =
        // 864 px; the height wraps the content.
        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Builder extends BaseBuilder<SimpleDialogFragment> {
        public Builder(BaseActivity context) {
            // Each Builder owns one new fragment, which all its setters write into.
            super(context, new SimpleDialogFragment(), "SimpleDialogFragment");
        }

        public Builder setTitle(String title) {
            fragment.title = title;
            return this;
        }

        public Builder setTitle(@StringRes int title) {
            // The resource is resolved through the builder's context and stored as a plain String.
            return setTitle(context.getString(title));
        }

        public Builder setConfirmColor(@ColorRes int color) {
            fragment.confirmColor = color;
            return this;
        }

        /** text replaces the default "确定" on the confirm button. */
        public Builder setOnConfirmClickListener(String text, OnConfirmClickListener listener) {
            fragment.confirmText = text;
            fragment.listener = listener;
            return this;
        }

        /**
         * Only the listener changes; any confirmText set earlier is kept.
         */
        public Builder setOnConfirmClickListener(OnConfirmClickListener listener) {
            fragment.listener = listener;
            return this;
        }

        public Builder showCancelButton(boolean show) {
            fragment.showCancel = show;
            return this;
        }
    }
}
