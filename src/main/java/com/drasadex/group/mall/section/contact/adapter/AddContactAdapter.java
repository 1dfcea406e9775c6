/*
 * Adapts a list of usernames from a user search. setData marks which ones are already contacts in
 * a flag list that parallels the data, and the view holder reads that flag by position to hide or
 * show the add button. Names and avatars come from the cached user info.
 */
package com.drasadex.group.mall.section.contact.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.glide.ImageUtils;
import com.hyphenate.easeui.adapter.EaseBaseRecyclerViewAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Found usernames, each with an add button unless the user is already a contact. The add button
 * reports to the hosting activity when it implements OnItemAddClickListener.
 */
public class AddContactAdapter extends EaseBaseRecyclerViewAdapter<String> {
    /** Per row: 1 when the user is already a contact, else 0. */
    private final List<Integer> contactAdds = new ArrayList<>();

    public interface OnItemAddClickListener {
        void onItemAddClick(View view, int position);
    }

    @Override
    public void setData(List<String> data) {
        // The flags are rebuilt before super.setData, so when rows bind there is exactly one flag
        // per username at the same index. Null data leaves the flags empty.
        contactAdds.clear();
        if (data != null) {
            for (String username : data) {
                // Contact status is read once here. Later changes show only after setData is
                // called again.
                contactAdds.add(DemoHelper.getInstance().getModel().isContact(username) ? 1 : 0);
            }
        }
        super.setData(data);
    }

    /**
     * Returns the live list the rows read, so any edit to it changes add-button visibility on the
     * next bind.
     */
    public List<Integer> getContactAdds() {
        return contactAdds;
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new AddContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_item_search_list, parent, false));
    }

    private class AddContactViewHolder extends ViewHolder<String> {
        private ImageView avatar;
        private TextView name;
        private View add;

        AddContactViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            avatar = findViewById(R.id.iv_search_user_icon);
            name = findViewById(R.id.tv_search_name);
            add = findViewById(R.id.btn_search_add);
        }

        @Override
        public void setData(String username, int position) {
            EaseUser user = DemoHelper.getInstance().getUserInfo(username);
            // A missing user or nickname falls back to the username itself.
            name.setText(user == null || user.getNickname() == null ? username : user.getNickname());
            ImageUtils.loadImage(user == null ? null : user.getAvatar(), R.drawable.ease_default_avatar, avatar);
            // Indexed by the bound position, which relies on the flags lining up with the data.
            add.setVisibility(contactAdds.get(position) == 1 ? View.GONE : View.VISIBLE);
            // The listener is replaced on each bind and captures the position at bind time.
            add.setOnClickListener(v -> {
                // When the view's context does not implement the listener, the click does nothing.
                if (v.getContext() instanceof OnItemAddClickListener) {
                    ((OnItemAddClickListener) v.getContext()).onItemAddClick(v, position);
                }
            });
        }
    }
}
