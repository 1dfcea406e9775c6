/*
 * Shows the signed-in user's avatar, nickname, Lepai ID and real-name state, and opens the user's
 * account screens from the rows. load fetches the profile each time the tab becomes visible, from
 * onResume when the tab is not hidden and from onHiddenChanged when it is shown. The reply is kept
 * in user so the click handlers can pass nickname, avatar and identity on. Every request goes into
 * subscriptions, which is cleared when the view is destroyed, so no reply is handled after that.
 */
package com.drasadex.group.mall.section.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.base.BaseResult;
import com.common.library.net.RetrofitManager;
import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.net.calllback.RequestCallBack;
import com.common.library.net.util.TransformUtils;
import com.common.library.util.ToastUtils;
import com.common.library.util.glide.ImageUtils;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.widget.ArrowItemView;
import com.drasadex.group.mall.section.base.BaseInitFragment;
import com.drasadex.group.mall.section.me.activity.UserDetailActivity;
import com.drasadex.group.mall.ui.AboutMeActivity;
import com.drasadex.group.mall.ui.AlterPayPwdActivity;
import com.drasadex.group.mall.ui.MineBarActivity;
import com.drasadex.group.mall.ui.RealNameAuthActivity;
import com.drasadex.group.mall.ui.UserManagerBillActivity;
import com.drasadex.group.mall.ui.mvp.bean.UserMeBean;
import com.drasadex.group.mall.ui.net.ApiInterface;
import com.drasadex.group.mall.ui.packet.BillPwdActivity;
import com.drasadex.group.mall.ui.packet.PacketHomeActivity;
import com.drasadex.group.mall.ui.question.OftenQuestionAct;
import com.drasadex.group.mall.ui.setting.BillLogoutActivity;
import com.drasadex.group.mall.ui.setting.ChooseUserActivity;

import rx.subscriptions.CompositeSubscription;

/**
 * The me tab: the user from v1/member (read again each time the tab shows) and a row for each
 * screen of the user's own account.
 */
public class MineFragment extends BaseInitFragment {
    /**
     * Cleared in onDestroyView rather than unsubscribed: in RxJava a cleared CompositeSubscription
     * still accepts new requests, so loads made after the view is created again keep working.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The last profile received. It is null until the first load succeeds, and becomes null again
     * if a reply carries no data, so every handler that reads it checks for null.
     */
    private UserMeBean user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initListener() {
        // Hands over what the tab already shows, so the detail screen can fill in before its own
        // request returns. Before the first load both values are empty strings.
        findViewById(R.id.ll_mine_user).setOnClickListener(v -> UserDetailActivity.actionStart(mContext,
                user == null ? "" : user.getNickname(), user == null ? "" : user.getIcon()));
        findViewById(R.id.item_mine_account).setOnClickListener(v -> startActivity(new Intent(mContext, UserManagerBillActivity.class)));
        findViewById(R.id.item_mine_qrcode).setOnClickListener(v -> MineBarActivity.Companion.actionStart(mContext));
        // A submitted record opens read-only ("0"), none yet the form ("1").
        findViewById(R.id.item_mine_real_name).setOnClickListener(v -> RealNameAuthActivity.Companion.forward(mContext,
                user != null && "1".equals(user.getIdentity()) ? "0" : "1"));
        findViewById(R.id.item_mine_pwd).setOnClickListener(v -> BillPwdActivity.Companion.actionStart(mContext));
        findViewById(R.id.item_mine_wallet).setOnClickListener(v -> startActivity(new Intent(mContext, PacketHomeActivity.class)));
        findViewById(R.id.item_mine_pay_pwd).setOnClickListener(v -> startActivity(new Intent(mContext, AlterPayPwdActivity.class)));
        // The login name is read when the row is tapped, not when the listener is set, so it
        // follows any account switch.
        findViewById(R.id.item_mine_switch).setOnClickListener(v -> startActivity(new Intent(mContext, ChooseUserActivity.class)
                .putExtra("userName", DemoHelper.getInstance().getCurrentLoginUser())));
        findViewById(R.id.item_mine_logoff).setOnClickListener(v -> startActivity(new Intent(mContext, BillLogoutActivity.class)));
        findViewById(R.id.item_mine_about).setOnClickListener(v -> startActivity(new Intent(mContext, AboutMeActivity.class)));
        findViewById(R.id.item_mine_help).setOnClickListener(v -> startActivity(new Intent(mContext, OftenQuestionAct.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for a tab that is hidden behind another one. The check keeps such a
        // tab from fetching, and onHiddenChanged covers the moment it is shown.
        if (!isHidden()) load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Loads only on becoming visible. Together with onResume this reads the profile again
        // after switching tabs or returning from UserDetailActivity.
        if (!hidden) load();
    }

    private void load() {
        subscriptions.add(RetrofitManager.getInstance().getApiService(ApiInterface.class).userMe()
                .compose(TransformUtils.<BaseResult<UserMeBean>>defaultSchedulers())
                .subscribe(new DefaultHttpSubscriber<>(new RequestCallBack<BaseResult<UserMeBean>>() {
                    @Override
                    public void onSuccess(BaseResult<UserMeBean> result) {
                        // Stored before the checks below, so the click handlers get the newest
                        // data even when the views can no longer be updated.
                        user = result.getData();
                        // A null view means the fragment's view is gone, so there are no views to
                        // fill. Null data leaves the shown fields as they were.
                        if (user == null || getView() == null) return;
                        ImageUtils.loadImage(user.getIcon(), R.drawable.ease_default_avatar, (ImageView) findViewById(R.id.iv_mine_avatar));
                        ((TextView) findViewById(R.id.tv_mine_nickname)).setText(user.getNickname());
                        ((TextView) findViewById(R.id.tv_mine_lepai)).setText("乐派号：" + user.getL_id());
                        ((ArrowItemView) findViewById(R.id.item_mine_real_name)).setContent("1".equals(user.getIdentity()) ? "已提交" : "未认证");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure only a toast appears. The fields and user keep their earlier
                        // values.
                        ToastUtils.show(msg);
                    }
                })));
    }

    @Override
    public void onDestroyView() {
        // Clearing before super ends pending profile requests, so onSuccess never runs against a
        // view that has been torn down.
        subscriptions.clear();
        super.onDestroyView();
    }
}
