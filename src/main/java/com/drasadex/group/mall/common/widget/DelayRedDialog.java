/*
 * Bottom-anchored wheel picker over a list of RedDelayList entries that returns the chosen entry.
 * setData loads the list into the WheelView, and scrolling stores the entry at the selected index.
 * Submit passes that entry, or the first entry if none was picked, to the OnConfirmListener before
 * closing. Cancel closes without a result.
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

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.ui.mvp.bean.RedDelayList;

import java.util.List;

public class DelayRedDialog extends Dialog {

    private TextView btnCancel, btnSubmit;
    private WheelView wheelView;
    private OnConfirmListener onConfirmListener;
    // 当前选中项，未滚动时提交取第一项
    public RedDelayList selected;
    private List<RedDelayList> data;

    public interface OnConfirmListener {
        void onConfirm(RedDelayList delay);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public DelayRedDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_group_red_delay);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wheelView = findViewById(R.id.year);
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel.setOnClickListener(view -> dismiss());
        // The wheel's adapter is built from this same list, so a wheel index addresses the
        // matching element of data directly.
        wheelView.setOnItemSelectedListener(index -> {
            selected = data.get(index);
        });
        btnSubmit.setOnClickListener(view -> {
            // With an empty list, data.get(0) throws IndexOutOfBoundsException here.
            if (selected == null) {
                selected = data.get(0);
            }
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(selected);
            }
            dismiss();
        });
    }

    // 设置数据源
    public void setData(List<RedDelayList> data) {
        // Both the wheel and submit read this list, so it has to be set before the dialog is
        // shown. An earlier selection is cleared, so submit falls back to the new list's first entry.
        this.data = data;
        selected = null;
        wheelView.setCyclic(false); // 关闭循环滚动
        // Replacing the adapter after clearing selected means a new list never submits an entry
        // chosen from the previous one.
        wheelView.setAdapter(new ArrayWheelAdapter<>(data));
    }

    protected DelayRedDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
