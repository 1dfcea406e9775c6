/*
 * Presenter for a web page that starts payments. Three methods are exposed to JavaScript through
 * @JavascriptInterface, so they run on a WebView background thread, not the main thread. wechatPay
 * and aliPay each post the order number and type to the server and hand the returned pay data to
 * the view. ylPay stores the order for the getters and fetches the current user before the view is
 * told the price. banlacePay pays from the balance with a password. Every request is added to the
 * base class's composite subscription.
 */
package com.drasadex.group.mall.ui.mvp;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.common.library.base.BasePresenter;
import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.wx.WxPayBean;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean;
import com.drasadex.group.mall.ui.net.ApiInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BrowerPresenter extends BasePresenter<BrowerView> {


    /**
     * Order number and type saved by ylPay and read back through the getters. Both are null until
     * ylPay runs, and each call overwrites them.
     */
    private String order_sn;
    private String order_type;

    public BrowerPresenter() {
    }


    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_type() {
        return order_type;
    }

    @JavascriptInterface
    public void wechatPay(String snNo, String business) {
        Log.e("shit", "wechatPay: ");
        // The server reads the order_sn and order_type keys; snNo and business are passed
        // unchanged.
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", snNo);
        params.put("order_type", business);

        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).wxPay(params)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<BaseResult<WxPayBean>>(new RequestCallBack<BaseResult<WxPayBean>>() {
                    @Override
                    public void onSuccess(BaseResult<WxPayBean> result) throws IOException {
                        WxPayBean payBean = result.getData();
                        // mvpView is checked for null first. A success with null data is reported
                        // to the view the same way as a request error, with type 1.
                        if (mvpView != null) {
                            if (payBean != null) {
                                mvpView.onWxPaySuccess(payBean);
                            } else {
                                mvpView.onError(1, "微信支付失败");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (mvpView != null) {
                            mvpView.onError(1, "微信支付失败");
                        }
                    }
                })));

    }

    @JavascriptInterface
    public void aliPay(String snNo, String business) {
        Log.e("shit", "aliPay: ");

        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", snNo);
        params.put("order_type", business);

        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).aliPay(params)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<BaseResult<String>>(new RequestCallBack<BaseResult<String>>() {
                    @Override
                    public void onSuccess(BaseResult<String> result) throws IOException {
                        // The pay string goes to the view unchanged; null data counts as a failure
                        // with type 2.
                        String payStr = result.getData();
                        if (mvpView != null) {
                            if (payStr != null) {
                                mvpView.onAliPaySuccess(payStr);
                            } else {
                                mvpView.onError(2, "支付宝支付失败");
                            }
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (mvpView != null) {
                            mvpView.onError(2, "支付宝支付失败");
                        }
                    }
                })));
    }

    @JavascriptInterface
    public void ylPay(String snNo, String business, String price) {
        // Saved before the request so the order is known when the user data arrives later; the
        // price travels separately through the callback.
        order_sn = snNo;
        order_type = business;

        userMe(price);
    }


    /**
     * Fetches the current user. On success, the view gets the price given to ylPay together with
     * the user data. On an empty body, the unqualified onError call resolves to this callback's
     * own onError with code -1, which shows its message as a toast.
     */
    public void userMe(String price) {
        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).userMe()
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<BaseResult<UserMeBean>>(new RequestCallBack<BaseResult<UserMeBean>>() {
                    @Override
                    public void onSuccess(BaseResult<UserMeBean> result) throws IOException {
                        UserMeBean userMe = result.getData();
                        if (userMe != null) {
                            mvpView.onUserSuccess(price, userMe);
                        } else {
                            onError(-1, "个人数据为空");
                        }

                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Errors never reach the view here. A toast shows the message, and nothing
                        // appears when the message is empty.
                        if (!TextUtils.isEmpty(msg))
                            ToastUtils.showToast(msg);
                    }


                }))

        );
    }


    /**
     * Pays from the account balance. payValue is sent as order_sn and type as order_type, type is
     * fixed at 1, and the password is sent as given. Success and failure go to the onYlPay
     * callbacks, and failure carries the server's message.
     */
    public void banlacePay(String payValue, String type, String psd) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", payValue);
        params.put("order_type", type);
        params.put("type", 1);
        params.put("password", psd);


        mCompositeSubscription.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).balancePay(params)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<BaseResult>(new RequestCallBack<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) throws IOException {
                        mvpView.onYlPaySuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mvpView.onYlPayError(msg);
                    }
                }))

        );

    }

    /**
     * 将多个文件转化为多个part对象
     *
     * @param multipartBodyPart 表单字段名
     * @param mediaType         文件类型
     * @param files             文件列表
     */
    public static List<MultipartBody.Part> filesToMultipartBodyParts(String multipartBodyPart, MediaType mediaType, List<File> files) {
        // Each file becomes one part under the same field name, with the file's own name as the
        // filename. An empty list gives no parts, and a null list throws at files.size().
        // RequestBody.create with a File reads the file when the request is written, not at this
        // point.
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(mediaType, file);
            MultipartBody.Part part = MultipartBody.Part.createFormData(multipartBodyPart, file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }

}
