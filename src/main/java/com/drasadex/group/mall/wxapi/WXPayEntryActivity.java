/*
 * onCreate hands the launching intent to the WeChat SDK, which calls back onReq or onResp on this
 * handler, and then finishes so the screen never shows. Only onResp acts.
 */
package com.drasadex.group.mall.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.common.library.util.ali.PayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with the outcome of a WeChat Pay payment (PageUtils.wxPay); it posts
 * the outcome as a PayEvent, 0 paid and 1 not, to the screen that asked, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses to other commands post nothing. For a payment, ERR_OK becomes 0 and any other
        // code, a cancel included, becomes 1.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new PayEvent(resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1));
        }
    }
}
