/*
 * Screen that lists starred friends. It refreshes on open, asks the presenter for the list, and
 * shows either the rows or an empty view, depending on which presenter callback arrives. Tapping a
 * row opens a chat with that friend's username. A StartEvent of type 1 posted on EventBus triggers
 * another refresh; registration happens in initView and ends in onDestroy.
 */
package com.drasadex.group.mall.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drasadex.group.mall.section.base.BaseListActivity;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.ui.adapter.StartListAdapter;
import com.drasadex.group.mall.ui.mvp.StartListPresenter;
import com.drasadex.group.mall.ui.mvp.StartListView;
import com.drasadex.group.mall.ui.mvp.bean.StartFriendItem;
import com.drasadex.group.mall.ui.mvp.event.StartEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartListActivity   extends BaseListActivity<StartListView, StartListPresenter>    implements StartListView {

    @Override
    public BaseQuickAdapter initAdapter() {
        return new StartListAdapter();
    }

    @Override
    protected void initView() {
        super.initView();
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        getSmartRefreshLayout().setEnableLoadMore(false);
        // Load more is off, so the list is fetched in one request; autoRefresh starts it as soon
        // as the screen opens.
        getSmartRefreshLayout().autoRefresh();
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            StartFriendItem item= ((StartListAdapter)adapter).getItem(position);
            ChatActivity.actionStart(StartListActivity.this, item.getUsername(), 1);
        });
    }


    @Override
    protected StartListPresenter createPresenter() {
        return new StartListPresenter();
    }

    @Override
    public void onInitRefresh() {
        super.onInitRefresh();
        // Re-requests the whole starred list; the result comes back through ondata or onerror.
        mPresenter.starList();
    }

    @Override
    public void onerror(String msg) {
        // Any failure, an empty list included, shows the empty view; the message itself is not
        // displayed.
        showEmptyView();
    }

    @Override
    protected String title() {
        return "星标好友";
    }

    @Override
    public void ondata(List<StartFriendItem> list) {
        showContentView();
        // Replaces the adapter's data instead of appending, which matches a full reload.
        mAdapter.setNewInstance(list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartEvent(StartEvent event) {
        // Only type 1 reloads the list; any other event type is ignored here.
        if (event.type == 1) {
            getSmartRefreshLayout().autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
