/*
 * Callback interface that hands a RedStateBean result to the receiver.
 */
package com.drasadex.group.mall.section;

import com.drasadex.group.mall.ui.mvp.bean.RedStateBean;

public interface OnResultListener {
    void onResult(RedStateBean bean);
}
