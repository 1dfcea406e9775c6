/*
 * Lets the user search for people to add as friends. The query typed into the inherited search
 * screen is sent to a remote member-search endpoint, and the returned list fills an
 * AddFiendAdapter shown in rvList. Tapping a result row or its add button opens
 * AddFriendInfoActivity for that member's username. The mode passed is 1 when the last query from
 * searchMessages was empty or all digits, and 3 otherwise, so mTypeText must be set before results
 * are clicked. Requests are held in one CompositeSubscription that is cleared on destroy.
 */
package com.drasadex.group.mall.section.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.enums.SearchType;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.contact.adapter.AddContactAdapter;
import com.drasadex.group.mall.section.search.SearchActivity;
import com.drasadex.group.mall.ui.AddFriendInfoActivity;
import com.drasadex.group.mall.ui.adapter.AddFiendAdapter;
import com.drasadex.group.mall.ui.mvp.bean.SearchListInfoBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.subscriptions.CompositeSubscription;

public class AddContactActivity extends SearchActivity implements EaseTitleBar.OnBackPressListener, AddContactAdapter.OnItemAddClickListener {
    private AddFiendAdapter mAdapter;
    private String mTypeText;
    private SearchType mType;
    /**
     * Holds each membersearch subscription so onDestroy can unsubscribe all pending requests
     * together.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * The SearchType is stored under the "type" key, which initIntent reads back.
     */
    public static void startAction(Context context, SearchType searchType) {
        Intent intent = new Intent(context, AddContactActivity.class);
        intent.putExtra("type", searchType);
        context.startActivity(intent);
    }

    public static void startSubAction(Activity context, SearchType searchType) {
        Intent intent = new Intent(context, AddContactActivity.class);
        intent.putExtra("type", searchType);
        // Request code 1236 lets the calling activity recognise the RESULT_OK this screen sets in
        // onActivityResult.
        context.startActivityForResult(intent, 1236);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // getSerializableExtra returns null when the extra is absent, leaving mType null.
        mType = (SearchType) getIntent().getSerializableExtra("type");
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        titleBar.setTitle(getString(R.string.em_search_add_contact));
        query.setHint(getString(R.string.em_search_add_contact_hint));
        // mAdapter is attached to rvList only in initData, which relies on it being non-null here.
        mAdapter = new AddFiendAdapter();

    }


    @Override
    protected void initData() {
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Mode is chosen from the query that produced the list. An empty query gives 1,
            // "12345" matches the digit pattern and gives 1, and "Tom" fails it and gives 3.
            if (TextUtils.isEmpty(mTypeText)) {
                AddFriendInfoActivity.Companion.forwardSearchAdd(this, mAdapter.getItem(position).getUsername(), 1);
            } else if (isNumeric(mTypeText)) {
                //按用户名
                AddFriendInfoActivity.Companion.forwardSearchAdd(this, mAdapter.getItem(position).getUsername(), 1);
            } else {
                //按姓名
                AddFriendInfoActivity.Companion.forwardSearchAdd(this, mAdapter.getItem(position).getUsername(), 3);
            }

        });
        // The row's add button always uses mode 1, whatever the query was.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.btn_search_add) {
                AddFriendInfoActivity.Companion.forwardSearchAdd(this, mAdapter.getItem(position).getUsername(), 1);
            }
        });
    }

    public static boolean isNumeric(String str) {
        // matches() requires the whole string to be digits, and the star also accepts "", so
        // isNumeric("") is true. A null argument would throw, which is why callers test isEmpty
        // first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @Override
    protected EaseBaseRecyclerViewAdapter getAdapter() {
        // The base search UI gets an AddContactAdapter, whose contactAdds flags drive
        // onChildItemClick, while membersearch results go into mAdapter.
        return new AddContactAdapter();
    }

    @Override
    public void searchMessages(String query) {
        // The query is stored before the request so that the click handlers read the same text
        // that produced the results.
        mTypeText = query;
        membersearch(query);
    }


    @Override
    protected void onChildItemClick(View view, int position) {
        AddContactAdapter contactAdapter = (AddContactAdapter) adapter;
        // An empty flag list means there is nothing to act on, and this check also keeps
        // get(position) from failing on an empty list.
        if (contactAdapter == null || contactAdapter.getContactAdds().size() <= 0) {
            return;
        }

        // Flag 1 opens the contact detail for that username; any other value starts the add-friend
        // flow for the item.
        if (contactAdapter.getContactAdds().get(position) == 1) {
            String username = (String) adapter.getItem(position);
            EaseUser user = new EaseUser(username);
            ContactDetailActivity.actionStart(mContext, user, false);
        } else {
            //添加好友
            AddFriendInfoActivity.Companion.forwardAdd(this, contactAdapter.getItem(position), 1);
        }

    }

    @Override
    public void onBackPress(View view) {
        onBackPressed();
    }

    @Override
    public void onItemAddClick(View view, int position) {
        if (TextUtils.isEmpty(mTypeText)) {
            AddFriendInfoActivity.Companion.forwardSearchAdd(this, mAdapter.getItem(position).getUsername(), 1);
        } else if (isNumeric(mTypeText)) {
            //按用户名
            AddFriendInfoActivity.Companion.forwardSearchAdd(this, mAdapter.getItem(position).getUsername(), 1);

        } else {
            //按姓名
            AddFriendInfoActivity.Companion.forwardSearchAdd(this, mAdapter.getItem(position).getUsername(), 3);
        }
    }

    @Override
    public void clearText(String search) {
        super.clearText(search);
        // Reruns the search with the given text but leaves mTypeText as it was, so click modes
        // still follow the previous searchMessages query.
        membersearch(search);
    }

    void membersearch(String username) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).membersearch(username).compose(TransformUtils.<BaseResult<List<SearchListInfoBean>>>defaultSchedulers()).subscribe(
                new DefaultHttpSubscriber(new RequestCallBack<BaseResult<List<SearchListInfoBean>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<SearchListInfoBean>> result) throws IOException {
                        List<SearchListInfoBean> searchListInfoBeanList = result.getData();
                        // Null or empty data keeps the previously shown list and only shows a
                        // toast.
                        if (searchListInfoBeanList != null && searchListInfoBeanList.size() > 0) {
                            mAdapter.setNewInstance(searchListInfoBeanList);
                        } else {
                            ToastUtils.showToast("没有搜到新朋友");
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The toast is shown only when the error carries a message, and the list
                        // is left unchanged.
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showToast("没有搜到新朋友");
                        }
                    }

                }))
        );
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result under request code 1237 is passed on to this activity's caller
        // before closing; other results keep this screen open.
        if(resultCode == RESULT_OK&&requestCode==1237) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes any request still in flight, so its callbacks cannot update
        // mAdapter or show toasts after the activity is gone.
        mCompositeSubscription.clear();
    }
}
