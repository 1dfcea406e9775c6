/*
 * A pick-list screen. initView sets the title bar from getTitleRes, makes back call onBackPressed,
 * and gives rv_pick a vertical LinearLayoutManager and the adapter. initListener then sends row
 * taps to onItemClick with the item and its position. Both steps call getAdapter, so it must
 * return the same adapter each time, or taps would be heard on an adapter the list does not show.
 */
package com.drasadex.group.mall.section.base;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.R;

/**
 * A list to pick from under a title bar whose back button leaves. The layout holds the title bar
 * title_bar_pick and the list rv_pick; subclasses give the title, the adapter and what a tap does.
 */
public abstract class BasePickListActivity<T> extends BaseInitActivity {

    /** The title bar's title. */
    @StringRes
    protected abstract int getTitleRes();

    /** The adapter of the list, the same one each call. */
    protected abstract BaseQuickAdapter<T, BaseViewHolder> getAdapter();

    /** The row at position, showing item, was tapped. */
    protected abstract void onItemClick(T item, int position);

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EaseTitleBar titleBar = findViewById(R.id.title_bar_pick);
        titleBar.setTitle(getString(getTitleRes()));
        titleBar.setOnBackPressListener(view -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.rv_pick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(getAdapter());
    }

    @Override
    protected void initListener() {
        super.initListener();
        BaseQuickAdapter<T, BaseViewHolder> adapter = getAdapter();
        // getItem reads the adapter's current data at the tapped position, so onItemClick gets the
        // row that was tapped.
        adapter.setOnItemClickListener((a, view, position) -> onItemClick(adapter.getItem(position), position));
    }
}
