/*
 * Callback that delivers a single GroupInfoBean group result.
 */
package com.drasadex.group.mall.section.chat.views;

import com.drasadex.group.mall.ui.mvp.bean.GroupInfoBean;

public interface OnGroupResultListener {
    void onGroupResult(GroupInfoBean response);
}
