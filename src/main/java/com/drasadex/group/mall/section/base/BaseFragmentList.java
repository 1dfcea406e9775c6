/*
 * Base list fragment that connects a presenter, a RecyclerView fed by an adapter from the
 * subclass, and a pull-to-refresh layout with paging. Refresh sets page to 1 and calls
 * onInitRefresh, and load-more increments page and calls onInitLoadMore. The subclass fetches data
 * and passes it back through setData, which replaces the items or appends to them depending on
 * page. setData turns load-more off once the items received reach total, so setTotal should be
 * called first. The presenter is attached in initView and detached in onDestroy.
 */
package com.drasadex.group.mall.section.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.library.base.BasePresenter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.drasadex.group.mall.R;

import java.util.List;

public abstract class BaseFragmentList<V, T extends BasePresenter<V>> extends com.common.library.base.BaseFragment {
    protected T mPresenter;
    private TextView tvNoData;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private View titlebar;
    private BaseQuickAdapter mAdapter;
    /**
     * Page number starting at 1; setData compares it with 1 to choose between replacing and
     * appending.
     */
    public int page = 1;

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Stays 0 unless setTotal is called, and at 0 the first non-empty page already disables
     * load-more.
     */
    private int total = 0;
    /**
     * Count of items received since the last refresh.
     */
    private int currentSize = 0;

    @Override
    public void initView(Bundle savedInstanceState) {
        smartRefreshLayout = getRootView().findViewById(R.id.refreshLayout);
        recyclerView = getRootView().findViewById(R.id.recyclerView);
        tvNoData = getRootView().findViewById(R.id.tvNoData);
        titlebar = getRootView().findViewById(R.id.titlebar);
        titlebar.setVisibility(View.GONE);
        mPresenter = createPresenter();
        // Unchecked cast, so the subclass must itself implement V.
        mPresenter.attachView((V) this);

        // Load-more stays off until the first refresh turns it on.
        smartRefreshLayout.setEnableLoadMore(false);
        // initAdapter returns null by default, so subclasses must override it, because setData
        // uses mAdapter.
        mAdapter = initAdapter();
        recyclerView.setLayoutManager(intLayoutManager());
        recyclerView.setAdapter(mAdapter);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                onInitLoadMore();
                // The footer is closed as soon as onInitLoadMore returns, even if the data is
                // still loading in the background.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                currentSize = 0;
                // Turns load-more back on in case setData disabled it after reaching the last
                // page.
                refreshLayout.setEnableLoadMore(true);
                onInitRefresh();
                refreshLayout.finishRefresh();
            }
        });
    }

    public RecyclerView.LayoutManager intLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_base_list;
    }

    public BaseQuickAdapter initAdapter() {
        return null;
    }

    public void onInitRefresh() {
    }

    public void onInitLoadMore() {
    }

    public void setData(List<?> data) {
        if (data != null && data.size() > 0) {
            showContentView();
            if (page == 1)
                mAdapter.setNewInstance(data);
            else mAdapter.addData(data);

            // With total 25 and pages of 10: page 1 replaces the items (10), page 2 appends (20),
            // and page 3 appends 5, which gives 25 and disables load-more.
            currentSize += data.size();
            if (currentSize >= total) {
                smartRefreshLayout.setEnableLoadMore(false);
            }
        } else {
            // An empty later page leaves the current items and the load-more setting unchanged.
            if (page == 1) {
                showEmptyView();
            }
        }
    }

    public void showEmptyView() {
        tvNoData.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Both visibility helpers turn on auto load-more, which fires load-more when the list
        // reaches its end.
        smartRefreshLayout.setEnableAutoLoadMore(true);
    }

    public void showContentView() {
        tvNoData.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        smartRefreshLayout.setEnableAutoLoadMore(true);
    }

    protected abstract T createPresenter();

    @Override
    public void onDestroy() {
        // mPresenter is set only in initView, so this depends on initView having run.
        mPresenter.detachView();
        super.onDestroy();
    }
}
