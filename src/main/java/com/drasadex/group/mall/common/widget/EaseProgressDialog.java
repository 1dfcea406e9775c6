/*
 * Builds a loading dialog that shows a message. Builder collects the cancel flags, the message and
 * the cancel listener, then build creates a new dialog with the Dialog_Light style and applies
 * them. show does the same and also displays the dialog.
 */
package com.drasadex.group.mall.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.StringRes;

import com.drasadex.group.mall.R;

public class EaseProgressDialog extends ProgressDialog {
    /**
     * Theme 0 leaves the choice of theme to the platform's default dialog theme.
     */
    protected EaseProgressDialog(Context context) {
        this(context, 0);
    }
    protected EaseProgressDialog(Context context, int theme) {
        super(context, theme);
    }



    public static class Builder {
        /**
         * Unset flags stay false and unset fields stay null. So a dialog built without setters
         * cannot be cancelled and shows no message.
         */
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private String message;
        private OnCancelListener cancelListener;
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setLoadingMessage(@StringRes int loadingMessageResId) {
            // The string resource is resolved at call time through the builder's context.
            this.message = mContext.getString(loadingMessageResId);
            return this;
        }
        public Builder setLoadingMessage(final String loadingMessage) {
            this.message = loadingMessage;
            return this;
        }

        public Builder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(final boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnCancelListener(final OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
            return this;
        }

        /**
         * Each call creates a new dialog, so one builder can produce several independent dialogs
         * with the same settings.
         */
        public EaseProgressDialog build() {
            EaseProgressDialog dialog = new EaseProgressDialog(mContext, R.style.Dialog_Light);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setMessage(message);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public EaseProgressDialog show() {
            EaseProgressDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

}
