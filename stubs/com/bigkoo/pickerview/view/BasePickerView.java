// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.BasePickerView.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * A picker shown as a bottom dialog. Its layout (the builder's, else the app's defaultLayout)
 * may hold a title tvTitle, buttons btnSubmit (returnData, then dismiss) and btnCancel (dismiss)
 * and a title bar rv_topbar; the builder's CustomListener gets the layout last.
 */
public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final View root;
    private final Dialog dialog;

    protected BasePickerView(PickerOptions options, String defaultLayout) {
        this.options = options;
        Context context = options.context;
        int layout = options.layoutRes != 0 ? options.layoutRes
                : context.getResources().getIdentifier(defaultLayout, "layout", context.getPackageName());
        root = LayoutInflater.from(context).inflate(layout, null);
        if (options.bgColorWheel != 0) root.setBackgroundColor(options.bgColorWheel);
        View topBar = find("rv_topbar");
        if (topBar != null && options.bgColorTitle != 0) topBar.setBackgroundColor(options.bgColorTitle);
        style(find("tvTitle"), options.textTitle, options.colorTitle, options.textSizeTitle);
        // The buttons are wired here even in a builder's custom layout; the library wires them
        // only in its own default layout and leaves a custom layout's buttons to the
        // CustomListener.
        View submit = find("btnSubmit");
        style(submit, options.textSubmit, options.colorSubmit, 0);
        if (submit != null) submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        View cancel = find("btnCancel");
        style(cancel, options.textCancel, options.colorCancel, 0);
        if (cancel != null) cancel.setOnClickListener(v -> dismiss());

        // The picker is always a Dialog here; the library by default adds it to the activity's
        // decor view and uses a dialog only when isDialog is set.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Calls the custom listener; subclasses run it once their wheels are set up. */
    protected void customize() {
        if (options.customListener != null) options.customListener.customLayout(root);
    }

    /** Reports the current selection to the builder's listener. */
    public abstract void returnData();

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** The view of the layout with the id of this name in the app's resources, or null. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V find(String idName) {
        Context context = options.context;
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : (V) root.findViewById(id);
    }

    private static void style(View view, String text, int color, int sizeSp) {
        if (!(view instanceof TextView)) return;
        TextView textView = (TextView) view;
        if (text != null) textView.setText(text);
        if (color != 0) textView.setTextColor(color);
        if (sizeSp != 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
