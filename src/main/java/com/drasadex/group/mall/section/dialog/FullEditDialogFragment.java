/*
 * Collects free text in a dialog that fills the screen. The Builder resolves string resources
 * against the activity and stores them in the fragment before show(). onCreateView applies the
 * title, hint and confirm styling, and setUpWindow, run from onStart, sizes the window to match
 * the parent on a white background. Cancel only dismisses; confirm dismisses and then passes the
 * text on.
 */
package com.drasadex.group.mall.section.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseActivity;

/**
 * A full-screen text editor with a title, a cancel and a confirm button. Confirm closes it and
 * hands the typed text to its listener.
 */
public class FullEditDialogFragment extends BaseBuilderDialogFragment {
    private String title;
    private String hint;
    /**
     * Null until setOnConfirmClickListener runs, which leaves the layout's own confirm label in
     * place.
     */
    private String confirmText;
    @ColorRes
    private int confirmColor;
    private OnConfirmClickListener listener;

    public interface OnConfirmClickListener {
        void onConfirmClick(View view, String content);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_full_edit, container, false);
        ((TextView) view.findViewById(R.id.tv_full_edit_title)).setText(title);
        EditText content = view.findViewById(R.id.et_full_edit_content);
        content.setHint(hint);
        view.findViewById(R.id.btn_full_edit_cancel).setOnClickListener(v -> dismiss());
        TextView confirm = view.findViewById(R.id.btn_full_edit_confirm);
        // A 0 colour keeps the layout's colour, as setUpButton skips it.
        setUpButton(confirm, confirmText, confirmColor);
        confirm.setOnClickListener(v -> {
            dismiss();
            // The text is read after dismiss, from the EditText still held by the lambda; an empty
            // field gives an empty string, never null.
            if (listener != null) listener.onConfirmClick(v, content.getText().toString());
        });
        return view;
    }

    @Override
    protected void setUpWindow(Window window) {
        // A white background over the full screen, so nothing behind the dialog shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static class Builder extends BaseBuilder<FullEditDialogFragment> {
        public Builder(BaseActivity context) {
            super(context, new FullEditDialogFragment(), "FullEditDialogFragment");
        }

        public Builder setTitle(@StringRes int title) {
            fragment.title = context.getString(title);
            return this;
        }

        public Builder setHint(@StringRes int hint) {
            fragment.hint = context.getString(hint);
            return this;
        }

        public Builder setConfirmColor(@ColorRes int color) {
            fragment.confirmColor = color;
            return this;
        }

        /** text names the confirm button. */
        public Builder setOnConfirmClickListener(@StringRes int text, OnConfirmClickListener listener) {
            fragment.confirmText = context.getString(text);
            fragment.listener = listener;
            return this;
        }
    }
}
