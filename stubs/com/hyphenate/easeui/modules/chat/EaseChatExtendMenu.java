// Stand-in for the UI kit's EaseChatExtendMenu: the grid of actions under the "+" button.
package com.hyphenate.easeui.modules.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.modules.chat.interfaces.IChatExtendMenu;

public class EaseChatExtendMenu extends GridLayout implements IChatExtendMenu {
    interface OnItemClickListener {
        void onItemClick(View view, int itemId);
    }

    private OnItemClickListener listener;

    public EaseChatExtendMenu(Context context) {
        super(context);
        setColumnCount(4);
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void clear() {
        removeAllViews();
    }

    @Override
    public void registerMenuItem(int nameRes, int drawableRes, int itemId) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.ease_chat_extend_item, this, false);
        item.setId(itemId);
        ((ImageView) item.findViewById(R.id.ease_extend_icon)).setImageResource(drawableRes);
        ((TextView) item.findViewById(R.id.ease_extend_name)).setText(nameRes);
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, itemId);
            }
        });
        LayoutParams lp = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
        lp.width = 0;
        addView(item, lp);
    }
}
