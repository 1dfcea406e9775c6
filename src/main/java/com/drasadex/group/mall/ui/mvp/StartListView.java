/*
 * Callbacks for the starred friends list: the data on success, or a message on failure or an empty
 * list.
 */
package com.drasadex.group.mall.ui.mvp;

import com.drasadex.group.mall.ui.mvp.bean.StartFriendItem;

import java.util.List;

public interface StartListView {

    public void ondata(List<StartFriendItem> list);
    public void onerror(String msg);
}
