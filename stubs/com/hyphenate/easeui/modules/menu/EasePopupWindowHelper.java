// Stand-in for the UI kit's EasePopupWindowHelper: the long-press menu of a message, a row of entries in a popup.
package com.hyphenate.easeui.modules.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasePopupWindowHelper {
    /** Told which entry was tapped; the popup is already closed. */
    public interface OnItemClickListener {
        void onItemClick(MenuItemBean item);
    }

    private final List<MenuItemBean> items = new ArrayList<>();
    private PopupWindow popupWindow;

    /** Replaces the entries, all visible. */
    public void setItems(List<MenuItemBean> newItems) {
        items.clear();
        items.addAll(newItems);
        for (MenuItemBean item : items) {
            item.setVisible(true);
        }
        Collections.sort(items, (a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
    }

    /** Shows or hides the entry with this item id before the menu opens. */
    public void findItemVisible(int id, boolean visible) {
        for (MenuItemBean item : items) {
            if (item.getItemId() == id) {
                item.setVisible(visible);
            }
        }
    }

    /** The popup while the menu has been shown, else null. */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /** Opens the visible entries above or below the anchor; nothing when none is visible. */
    public void show(View anchor, OnItemClickListener listener) {
        Context context = anchor.getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor("#E6333333"));
        int pad = dp(context, 8);
        for (MenuItemBean item : items) {
            if (!item.isVisible()) {
                continue;
            }
            TextView view = new TextView(context);
            view.setText(item.getTitle());
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.getResourceId(), 0, 0);
            view.setOnClickListener(v -> {
                dismiss();
                listener.onItemClick(item);
            });
            bar.addView(view);
        }
        if (bar.getChildCount() == 0) {
            return;
        }
        dismiss();
        popupWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
