/*
 * getViewHolder inflates one item_search_result row per holder, and ResultViewHolder fills it by
 * asking the concrete subclass's nameOf and avatarOf for each item. The holder reaches those two
 * methods through its outer adapter, so it is an inner class, not a static one, and each subclass
 * only decides what an item shows.
 */
package com.drasadex.group.mall.section.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.glide.ImageUtils;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.drasadex.group.mall.R;

/**
 * Search results, each row (item_search_result) an avatar and a name; subclasses say which name
 * and which avatar an item shows.
 */
abstract class SearchResultAdapter<T> extends EaseBaseRecyclerViewAdapter<T> {

    /** The name shown in item's row. */
    protected abstract String nameOf(T item);

    /** The avatar URL of item's row; null shows the default avatar. */
    protected abstract String avatarOf(T item);

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself once the holder is
        // returned.
        return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
    }

    private class ResultViewHolder extends ViewHolder<T> {
        private ImageView avatar;
        private TextView name;

        ResultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            // The two views are looked up once per holder; setData then reuses them for every item
            // the holder is recycled onto.
            avatar = findViewById(R.id.iv_search_result_avatar);
            name = findViewById(R.id.tv_search_result_name);
        }

        @Override
        public void setData(T item, int position) {
            name.setText(nameOf(item));
            ImageUtils.loadImage(avatarOf(item), R.drawable.ease_default_avatar, avatar);
        }
    }
}
