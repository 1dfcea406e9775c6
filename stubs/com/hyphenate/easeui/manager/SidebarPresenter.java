// Stand-in for the UI kit's SidebarPresenter: scrolls a contact list to the letter touched on the sidebar and shows that letter.
package com.hyphenate.easeui.manager;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hyphenate.easeui.domain.ContactListBean;
import com.hyphenate.easeui.widget.EaseSidebar;

import java.util.List;

/** The list's adapter must be a BaseQuickAdapter of ContactListBean (their getInitialLetter is used). */
public class SidebarPresenter implements EaseSidebar.OnTouchEventListener {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<?> adapter;
    private TextView floatingHeader;

    public void setupWithRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, TextView floatingHeader) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.floatingHeader = floatingHeader;
    }

    @Override
    public void onActionDown(MotionEvent event, String letter) {
        jump(letter);
    }

    @Override
    public void onActionMove(MotionEvent event, String letter) {
        jump(letter);
    }

    @Override
    public void onActionUp(MotionEvent event) {
        if (floatingHeader != null) {
            floatingHeader.setVisibility(View.GONE);
        }
    }

    private void jump(String letter) {
        if (floatingHeader != null) {
            floatingHeader.setText(letter);
            floatingHeader.setVisibility(View.VISIBLE);
        }
        if (!(adapter instanceof BaseQuickAdapter) || recyclerView == null) {
            return;
        }
        List<?> data = ((BaseQuickAdapter<?, ?>) adapter).getData();
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            if (item instanceof ContactListBean && letter.equals(((ContactListBean) item).getInitialLetter())) {
                int position = i + ((BaseQuickAdapter<?, ?>) adapter).getHeaderLayoutCount();
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } else {
                    recyclerView.scrollToPosition(position);
                }
                return;
            }
        }
    }
}
