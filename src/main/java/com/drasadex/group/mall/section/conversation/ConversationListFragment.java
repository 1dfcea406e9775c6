package com.drasadex.group.mall.section.conversation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseInitFragment;

import java.util.ArrayList;

/**
 * The chat service's conversations, refreshed whenever the tab shows.
 */
public class ConversationListFragment extends BaseInitFragment {
    private final BaseQuickAdapter<EMConversation, BaseViewHolder> adapter =
            new BaseQuickAdapter<EMConversation, BaseViewHolder>(R.layout.item_conversation) {
                @Override
                protected void convert(BaseViewHolder holder, EMConversation conversation) {
                    holder.setText(R.id.tvConversationName, conversation.conversationId());
                }
            };
    private TextView tvNoData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.rvConversation);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        tvNoData = findViewById(R.id.tvNoData);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refresh();
    }

    private void refresh() {
        adapter.setNewInstance(new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values()));
        tvNoData.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
