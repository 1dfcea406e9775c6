/*
 * Builds a bottom-sheet style menu from a list of VoiceBeanMenu entries supplied through its
 * Builder. onCreateView inflates one row per entry into a LinearLayout. setUpWindow, run from
 * onStart, stretches the window across the bottom with a transparent background. The listener gets
 * the tapped row's position in data after the dialog is dismissed.
 */
package com.drasadex.group.mall.section.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.net.VoiceBeanMenu;
import com.drasadex.group.mall.section.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each an icon and a name, above a cancel button, at the bottom of the screen.
 * Tapping an item closes it and reports the item's position.
 */
public class DemoListDialogFragment extends BaseBuilderDialogFragment {
    /**
     * Defaults to an empty list, so without setData only the cancel button shows.
     */
    private List<VoiceBeanMenu> data = new ArrayList<>();
    @ColorRes
    private int cancelColor;
    /**
     * 0 leaves the window's default animation.
     */
    @StyleRes
    private int windowAnimations;
    private OnDialogItemClickListener listener;

    public interface OnDialogItemClickListener {
        void onItemClick(View view, int position);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        LinearLayout items = view.findViewById(R.id.ll_dialog_list_items);
        for (int i = 0; i < data.size(); i++) {
            View item = inflater.inflate(R.layout.item_dialog_list, items, false);
            VoiceBeanMenu menu = data.get(i);
            ImageView icon = item.findViewById(R.id.iv_dialog_list_icon);
            // A menu value of 0 means no icon, and the image view is hidden instead of being left
            // blank.
            if (menu.menu != 0) {
                icon.setImageResource(menu.menu);
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) item.findViewById(R.id.tv_dialog_list_name)).setText(menu.name);
            // A final copy of the loop index for the click lambda; the first row reports 0.
            int position = i;
            item.setOnClickListener(v -> {
                // dismiss runs first, so the dialog is already closing when the listener is told.
                dismiss();
                if (listener != null) listener.onItemClick(v, position);
            });
            items.addView(item);
        }
        TextView cancel = view.findViewById(R.id.btn_dialog_list_cancel);
        // Only the colour is changed; passing null keeps the cancel text from the layout.
        setUpButton(cancel, null, cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    protected void setUpWindow(Window window) {
        // With a transparent window background only the layout's own background shows, full width
        // and pinned to the bottom.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        if (windowAnimations != 0) window.setWindowAnimations(windowAnimations);
    }

    /**
     * Each setter writes directly into the fragment it will show, and calls can come in any order
     * before show().
     */
    public static class Builder extends BaseBuilder<DemoListDialogFragment> {
        public Builder(BaseActivity context) {
            super(context, new DemoListDialogFragment(), "DemoListDialogFragment");
        }

        public Builder setData(List<VoiceBeanMenu> data) {
            fragment.data = data;
            return this;
        }

        public Builder setCancelColorRes(@ColorRes int color) {
            fragment.cancelColor = color;
            return this;
        }

        public Builder setWindowAnimations(@StyleRes int style) {
            fragment.windowAnimations = style;
            return this;
        }

        public Builder setOnItemClickListener(OnDialogItemClickListener listener) {
            fragment.listener = listener;
            return this;
        }
    }
}
