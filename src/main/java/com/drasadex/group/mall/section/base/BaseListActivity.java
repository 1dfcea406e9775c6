/*
 * Base screen for paged lists. initView finds the refresh layout, recycler view and empty-text
 * view, creates the presenter and attaches this activity to it as its view. Pull-to-refresh resets
 * the paging state. Load-more moves to the next page. Subclasses fetch data in onInitRefresh or
 * onInitLoadMore, report the server total through setTotal, and hand each batch to setData.
 * setData fills the adapter and turns load-more off once enough rows have arrived. The presenter
 * is detached in onDestroy.
 */
package com.drasadex.group.mall.section.base;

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

public abstract class BaseListActivity<V, T extends BasePresenter<V>> extends com.common.library.base.BaseActivity{
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    public BaseQuickAdapter mAdapter;
    private TextView tvNoData;
    /**
     * Page number the subclass should request. It is 1 for a refresh and grows by one with each
     * load-more.
     */
    public int page = 1;
    private int total = 0;
    /**
     * Running count of rows received since the last refresh, compared against total in setData.
     */
    private int currentSize = 0;
    public SmartRefreshLayout getSmartRefreshLayout(){
        return smartRefreshLayout;
    }
    protected T mPresenter;
    public void setTotal(int total){
        this.total = total;
    }
    @Override
    protected void initView() {
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        tvNoData = findViewById(R.id.tvNoData);
        mPresenter = createPresenter();
        // Unchecked cast, so the concrete activity must implement the view type V.
        mPresenter.attachView((V)this);
        // Load-more stays off until the first refresh turns it on.
        smartRefreshLayout.setEnableLoadMore(false);
        mAdapter = initAdapter();
        recyclerView.setLayoutManager(intLayoutManager());
        recyclerView.setAdapter(mAdapter);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page ++;
                onInitLoadMore();
                // Finishes the footer animation as soon as the callback returns, not when the data
                // arrives.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                // Restarts the count so setData compares only this refresh's rows against total.
                currentSize = 0;
                refreshLayout.setEnableLoadMore(true);
                onInitRefresh();
                refreshLayout.finishRefresh();
            }
        });
    }

    public RecyclerView.LayoutManager intLayoutManager(){
        return new LinearLayoutManager(this);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }
    public void onInitRefresh(){

    }
    public void onInitLoadMore(){
    }
    protected abstract T createPresenter();
    public void setData(List<?> models){
            if (models != null && models.size() > 0){

                showContentView();
                if (page == 1){
                    // The first page replaces the adapter contents, and later pages are appended.
                    mAdapter.setNewInstance(models);
                }else {
                    mAdapter.addData(models);
                }
                currentSize += models.size();
                // With total 25 and pages of 10, currentSize goes 10, 20, 30. Only the third batch
                // reaches 25 and disables load-more. If setTotal was never called, total stays 0
                // and the first batch disables it.
                if (currentSize >= total){
                    smartRefreshLayout.setEnableLoadMore(false);
                }
            }else if (page == 1){
                showEmptyView();
            }

    }
    /**
     * Subclasses override this to supply the adapter that setData fills.
     */
    public BaseQuickAdapter initAdapter(){return null;}
    public void showEmptyView(){
        tvNoData.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        smartRefreshLayout.setEnableAutoLoadMore(true);
    }
    public void showContentView(){
        tvNoData.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        smartRefreshLayout.setEnableAutoLoadMore(true);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_base_list;
    }
}
