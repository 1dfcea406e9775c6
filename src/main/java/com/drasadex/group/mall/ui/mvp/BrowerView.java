/*
 * Callbacks through which BrowerPresenter reports payment and user results to the screen. The type
 * in onError is 1 for WeChat failures and 2 for Alipay failures.
 */
package com.drasadex.group.mall.ui.mvp;

import com.common.library.util.wx.WxPayBean;
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean;

public interface BrowerView  {
    void onError(int type,String msg);
    void onWxPaySuccess(WxPayBean data);
    void onAliPaySuccess(String data);
    void onUserSuccess(String price, UserMeBean data);
    void onYlPaySuccess();
    void onYlPayError(String msg);
    void onYlPayOper(String s);
    void onUploadSuccess(String url);
}
