// Stand-in for the UI kit's EaseTitleBar: a screen's top bar with a back button, a title and a right-hand menu.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/** The title comes from android:text in XML or from setTitle. */
public class EaseTitleBar extends RelativeLayout {
    private final TextView titleView;
    private final View menuView;
    private OnBackPressListener backPressListener;

    public interface OnBackPressListener {
        void onBackPress(View view);
    }

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_title_bar, this);
        titleView = findViewById(R.id.ease_title_text);
        menuView = findViewById(R.id.ease_title_menu);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
        findViewById(R.id.ease_title_back).setOnClickListener(v -> {
            if (backPressListener != null) {
                backPressListener.onBackPress(v);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows or hides the right-hand menu (View.VISIBLE, GONE ...). */
    public void setTitleMenuVisibility(int visibility) {
        menuView.setVisibility(visibility);
    }

    /** What a tap on the right-hand menu does. */
    public void setOnMenuClickListener(View.OnClickListener listener) {
        menuView.setOnClickListener(listener);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        this.backPressListener = listener;
    }
}
