/*
 * Supplies the shared adapter, layout and empty text for pick lists whose rows show an avatar and
 * a name. Subclasses say only how to name and picture an item, and hand over data through
 * setItems, which also switches the empty text. The adapter is a field created once per activity,
 * so getAdapter returns the same instance, as BasePickListActivity needs.
 */
package com.drasadex.group.mall.section.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.common.library.util.glide.ImageUtils;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BasePickListActivity;

import java.util.List;

/**
 * A one-tap pick from a list of users or chats, each row an avatar and a name, with a text in
 * place of the list when there is nothing to pick: ForwardMessageActivity, PickAtUserActivity,
 * SelectUserCardActivity.
 */
public abstract class ChatPickListActivity<T> extends BasePickListActivity<T> {
    /**
     * convert binds each row through nameOf and avatarOf, so the subclass's mapping decides what a
     * row shows.
     */
    private final BaseQuickAdapter<T, BaseViewHolder> adapter =
            new BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_chat_pick_user) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, T item) {
                    holder.setText(R.id.tv_chat_pick_name, nameOf(item));
                    ImageUtils.loadImage(avatarOf(item), R.drawable.ease_default_avatar, holder.getView(R.id.iv_chat_pick_avatar));
                }
            };
    private TextView tvEmpty;

    /** The text shown when there is nothing to pick. */
    @StringRes
    protected abstract int getEmptyRes();

    /** The name shown in item's row. */
    protected abstract String nameOf(T item);

    /** The avatar URL of item's row; null shows the default avatar. */
    protected abstract String avatarOf(T item);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_pick_list;
    }

    @Override
    protected BaseQuickAdapter<T, BaseViewHolder> getAdapter() {
        return adapter;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvEmpty = findViewById(R.id.tv_chat_pick_empty);
        // Set in initView, which runs before initData, where the subclasses call setItems.
        tvEmpty.setText(getEmptyRes());
    }

    /** Shows items, and the empty text when there are none. */
    protected void setItems(List<T> items) {
        // items must not be null, since isEmpty is called on it just below.
        adapter.setNewInstance(items);
        // Relies on tvEmpty, so setItems must not run before initView.
        tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
