/*
 * A payment-password input: a FrameLayout holding a row of TextView boxes under a transparent,
 * full-size EditText. Taps and keystrokes reach the EditText. Its TextWatcher redraws the dots
 * from the text length and calls the finish listener when the length reaches pwdLength. initStyle
 * must be called before use: until then no boxes exist and pwdLength is 0, so nothing is shown and
 * nothing finishes.
 */
package com.drasadex.group.mall.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A row of boxes for a numeric payment password: each typed digit shows as a dot in its box,
 * and the finish listener gets the password once every box is filled. The digits go to a
 * hidden EditText over the boxes, so the keyboard's delete key works as usual.
 */
public class PayPwdEditText extends FrameLayout {
    /**
     * Holds one TextView per digit, in order; showDots addresses the boxes by position.
     */
    private final LinearLayout boxes;
    /**
     * Added after the boxes so it lies on top and gets the taps. Its transparent text and
     * background leave only the dots visible.
     */
    private final EditText editText;
    private int pwdLength;
    /**
     * May stay null; filling the boxes then only draws dots.
     */
    private OnTextFinishListener listener;

    public interface OnTextFinishListener {
        void onFinish(String pwd);
    }

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redrawing from the whole length, not from the change, keeps the dots right for
                // typing and deleting alike.
                showDots(s.length());
                // The pwdLength > 0 guard stops an empty text from counting as complete before
                // initStyle has run. onFinish fires each time the text reaches full length, for
                // example after the sixth digit is deleted and typed again.
                if (pwdLength > 0 && s.length() == pwdLength && listener != null) {
                    listener.onFinish(s.toString());
                }
            }
        });
        // Tapping the field brings the keyboard back after it was dismissed.
        editText.setOnClickListener(v -> showKeyboard());
    }

    /**
     * Builds the boxes.
     *
     * @param bgDrawable     background of each box
     * @param pwdLength      number of digits
     * @param splitLineWidth gap between boxes, in dp
     * @param splitLineColor colour resource of the gaps
     * @param pwdColor       colour resource of the dots
     * @param pwdTextSize    dot size, in sp
     */
    public void initStyle(int bgDrawable, int pwdLength, float splitLineWidth, int splitLineColor, int pwdColor, int pwdTextSize) {
        this.pwdLength = pwdLength;
        boxes.removeAllViews();
        // The container's background shows through the margins between the boxes, so the gaps
        // appear as lines of splitLineColor.
        boxes.setBackgroundColor(ContextCompat.getColor(getContext(), splitLineColor));
        // Converts dp to whole pixels, truncating; for example, 1 dp at density 2 gives a 2 px
        // gap.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, splitLineWidth, getResources().getDisplayMetrics());
        for (int i = 0; i < pwdLength; i++) {
            TextView box = new TextView(getContext());
            box.setBackgroundResource(bgDrawable);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(ContextCompat.getColor(getContext(), pwdColor));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdTextSize);
            // Zero width with weight 1 splits the row's width evenly among the boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Only boxes after the first get a left margin, so there are pwdLength - 1 gaps and
            // none at the edges.
            if (i > 0) {
                lp.leftMargin = gap;
            }
            boxes.addView(box, lp);
        }
        // Replaces any earlier filters; digits beyond pwdLength are rejected, so the text never
        // outgrows the boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        // Clearing triggers the watcher, which blanks the new boxes; a restyle therefore also
        // discards a partly typed password.
        editText.setText("");
        editText.requestFocus();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    /**
     * A count of 0 clears every box; a count at or above the number of boxes fills them all.
     */
    private void showDots(int count) {
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(i < count ? "●" : "");
        }
    }

    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT makes this an implicit request for the soft keyboard, not a forced
            // one.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
