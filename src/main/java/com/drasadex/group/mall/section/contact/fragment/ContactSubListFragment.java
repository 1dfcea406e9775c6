/*
 * Shows the friend list from getContactFriends in a pull-to-refresh list with a letter sidebar,
 * and routes taps to search, add-friend, group, StartListActivity and chat screens. Each reload
 * runs through onRefresh, which can be triggered by resume, a pull-down or a ContactEvent of type
 * 1. It fetches friends over Retrofit, passes the raw list to PageUtils for saving, maps each
 * entry to a ContactSubListBean for the adapter, and asks the shared ContactsViewModel to reload.
 * initListener uses the views and adapter set in initView, so initView must run first.
 */
package com.drasadex.group.mall.section.contact.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.hyphenate.easeui.domain.ContactListBean;
import com.hyphenate.easeui.manager.SidebarPresenter;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseInitFragment;
import com.drasadex.group.mall.section.chat.activity.ChatActivity;
import com.drasadex.group.mall.section.contact.activity.GroupContactManageActivity;
import com.drasadex.group.mall.section.contact.adapter.ContactSubListAdapter;
import com.drasadex.group.mall.section.contact.viewmodels.ContactsViewModel;
import com.drasadex.group.mall.section.search.SearchFriendsActivity;
import com.drasadex.group.mall.ui.AddFriendActivity;
import com.drasadex.group.mall.ui.StartListActivity;
import com.drasadex.group.mall.ui.mvp.bean.ContactSubListBean;
import com.drasadex.group.mall.ui.mvp.event.ContactEvent;
import com.drasadex.group.mall.ui.net.ApiInterface;
import com.drasadex.group.mall.ui.utils.PageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.subscriptions.CompositeSubscription;

/**
 * The fragment is its own click, refresh and item-click listener, so a single onClick tells
 * buttons apart by view id.
 */
public class ContactSubListFragment extends BaseInitFragment implements View.OnClickListener, OnRefreshListener, OnItemClickListener {
    /**
     * Header row, shown only when the last fetch returned at least one friend and hidden after an
     * empty result or an error.
     */
    private RelativeLayout rlReceiveTime;
    private TextView tv_search;
    private TextView tvNew;
    private TextView tvGroup;
    private TextView tvStart;
    private SmartRefreshLayout contactRefresh;
    private EaseSidebar sideBarContact;
    private RecyclerView contactRecyclerView;
    private TextView floatingHeader;
    /**
     * Obtained with mContext as the ViewModelProvider owner, not this fragment, so its lifetime
     * follows that owner.
     */
    private ContactsViewModel contactsViewModel;
    private ContactSubListAdapter mAdapter;
    private SidebarPresenter sidebarPresenter;

    /**
     * Collects every fetch started by initData, so onDestroy can unsubscribe any still running in
     * one clear() call.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The guard keeps a repeated initView on the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tv_search = findViewById(R.id.tv_search);
        tvNew = findViewById(R.id.tvNew);
        tvGroup = findViewById(R.id.tvGroup);
        tvStart = findViewById(R.id.tvStart);
        rlReceiveTime = findViewById(R.id.rlReceiveTime);
        contactRefresh = findViewById(R.id.contactRefresh);
        sideBarContact = findViewById(R.id.side_bar_contact);
        contactRecyclerView = findViewById(R.id.contactRecyclerView);
        floatingHeader = findViewById(R.id.floating_header);

        contactsViewModel = new ViewModelProvider(mContext).get(ContactsViewModel.class);

        // 初始化RecyclerView
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new ContactSubListAdapter();
        contactRecyclerView.setAdapter(mAdapter);

        sidebarPresenter = new SidebarPresenter();
        // Binds the list, adapter and floating header to the presenter, which then receives the
        // sidebar's touch events.
        sidebarPresenter.setupWithRecyclerView(contactRecyclerView, mAdapter, floatingHeader);

        sideBarContact.setOnTouchEventListener(sidebarPresenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; clearing the subscriptions drops any pending
        // friend fetch.
        EventBus.getDefault().unregister(this);
        mCompositeSubscription.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_contact;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactEvent(ContactEvent event) {
        // Only type 1 reloads; any other type is ignored. autoRefresh goes through onRefresh, so
        // this path matches a manual pull.
        if (event.type == 1) {
            contactRefresh.autoRefresh();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Results come back on the threads chosen by defaultSchedulers; the subscription is kept
        // so onDestroy can cancel it.
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).getContactFriends()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber(new RequestCallBack<BaseResult<List<ContactListBean>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<ContactListBean>> result) throws IOException {
                        List<ContactListBean> data = result.getData();
                        // The response is saved before the null check, so a null or empty list is
                        // passed to saveContact unchanged.
                        PageUtils.Companion.saveContact(data);
                        // A null or empty response empties the list and hides the header row.
                        if (data != null && data.size() > 0) {
                            // Copies five fields per friend in response order; for example, three
                            // friends give three rows and a visible header.
                            List<ContactSubListBean> list = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                ContactListBean contactListBean = data.get(i);
                                ContactSubListBean contactSubListBean = new ContactSubListBean();
                                contactSubListBean.setUsername(contactListBean.getUsername());
                                contactSubListBean.setNickname(contactListBean.getNickname());
                                contactSubListBean.setIcon(contactListBean.getIcon());
                                contactSubListBean.setFriend_id(contactListBean.getFriend_id());
                                contactSubListBean.setRemark_name(contactListBean.getRemark_name());
                                list.add(contactSubListBean);
                            }
                            // setNewInstance replaces the whole list rather than appending, so
                            // repeated refreshes do not duplicate rows.
                            mAdapter.setNewInstance(list);
                            rlReceiveTime.setVisibility(View.VISIBLE);
                        } else {
                            // Passing null clears every row from the adapter.
                            mAdapter.setNewInstance(null);
                            rlReceiveTime.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        // On failure only the header is hidden; the adapter keeps whatever rows it
                        // last showed.
                        rlReceiveTime.setVisibility(View.GONE);
                    }
                })));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, first display included, so returning from any opened screen
        // fetches the list again.
        contactRefresh.autoRefresh();
    }

    @Override
    protected void initListener() {
        super.initListener();
        tv_search.setOnClickListener(this);
        tvNew.setOnClickListener(this);
        tvGroup.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        contactRefresh.setOnRefreshListener(this);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids other than these four do nothing.
        if (v.getId() == R.id.tv_search) {
            SearchFriendsActivity.actionStart(mContext);
        } else if (v.getId() == R.id.tvNew) {
            startActivity(new Intent(requireContext(), AddFriendActivity.class));
        } else if (v.getId() == R.id.tvGroup) {
            GroupContactManageActivity.actionStart(mContext);
        } else if (v.getId() == R.id.tvStart) {
            startActivity(new Intent(requireContext(), StartListActivity.class));
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The fragment's own fetch and the ViewModel's loadContactList(true) are both started
        // here, side by side.
        initData();
        contactsViewModel.loadContactList(true);
        // finishRefresh is called as soon as both loads are started, without waiting for their
        // responses.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // position indexes the adapter's current list; that bean's username and the value 1 are
        // passed to ChatActivity.actionStart.
        ContactSubListBean contactSubListBean = mAdapter.getItem(position);
        ChatActivity.actionStart(mContext, contactSubListBean.getUsername(), 1);
    }
}
