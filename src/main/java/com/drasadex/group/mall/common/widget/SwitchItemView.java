/*
 * A settings row: inflates widget_switch_item into this horizontal, vertically centred
 * LinearLayout and takes its title from the switchItemTitle attribute. It exposes the SwitchCompat
 * directly, and through a listener that reports this row instead of the inner switch.
 */
package com.drasadex.group.mall.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.drasadex.group.mall.R;

/**
 * A settings row: a title (app:switchItemTitle) with a switch at the end.
 */
public class SwitchItemView extends LinearLayout {
    private final TextView tvTitle;
    private final SwitchCompat switchView;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchItemView view, boolean isChecked);
    }

    public SwitchItemView(Context context) {
        this(context, null);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with this row as root attaches the layout's views to it, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_switch_item, this);
        tvTitle = findViewById(R.id.tv_switch_item_title);
        switchView = findViewById(R.id.switch_item);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchItemView);
        // When the attribute is absent, getText gives null and the title stays empty.
        tvTitle.setText(a.getText(R.styleable.SwitchItemView_switchItemTitle));
        // The TypedArray has to be recycled once read, and it is no longer used after this.
        a.recycle();
    }

    /** The switch itself, for setChecked, isChecked and its own listeners. */
    public SwitchCompat getSwitch() {
        return switchView;
    }

    /** Reports every change of the switch, by the user or by setChecked. */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The wrapper passes this row rather than the SwitchCompat, so one listener can tell
        // several rows apart. Null removes the listener. Each call replaces the switch's earlier
        // listener, including one set directly through getSwitch().
        switchView.setOnCheckedChangeListener(listener == null ? null
                : (buttonView, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }
}
