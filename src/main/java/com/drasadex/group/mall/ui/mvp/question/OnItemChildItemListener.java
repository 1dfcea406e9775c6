/*
 * Callback taking the BaseQuickAdapter, the clicked view and the item position of a click.
 */
package com.drasadex.group.mall.ui.mvp.question;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildItemListener {

    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

}
