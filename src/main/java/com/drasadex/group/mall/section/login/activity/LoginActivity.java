/*
 * Starts each way of logging in and routes the answers, which arrive on the LiveData of
 * LoginFragmentViewModel observed in initData. Password and one-tap login go to the view model
 * directly. WeChat first gets the profile ids through UMShareAPI, and Alipay first fetches app
 * settings, after which the signed-in ids come back through EventBus to onAliEvent. A WeChat or
 * Alipay answer either goes on to the chat login or, for an unbound account, to the binding screen
 * with the ids kept in thirdUuid and thirdOpenid. byPassword, set just before each request,
 * decides whether a successful login also saves the account.
 */
package com.drasadex.group.mall.section.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.carrier.onetap.OneTapAuth;
import com.common.library.util.ali.AliEvent;
import com.common.library.util.sp.SPHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMError;
import com.hyphenate.easeui.domain.EaseUser;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.MainActivity;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.section.base.BaseLoginActivity;
import com.drasadex.group.mall.section.login.viewmodels.LoginFragmentViewModel;
import com.drasadex.group.mall.ui.RegisterAndPwdActivity;
import com.drasadex.group.mall.ui.mvp.bean.AliSettingBean;
import com.drasadex.group.mall.ui.mvp.bean.ChooseUserBean;
import com.drasadex.group.mall.ui.mvp.bean.LoginData;
import com.drasadex.group.mall.ui.mvp.bean.UseInfo;
import com.drasadex.group.mall.ui.mvp.bean.WxLoginBean;
import com.drasadex.group.mall.ui.utils.PageUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Login with account and password, and the starts of the other ways in: register,
 * forgotten password, one-tap phone login, WeChat and Alipay, whose unbound
 * accounts go on to the phone binding. With the extra type 113 (add an account, from the
 * account switch) it only checks the account with the server, keeps the open session, puts the
 * account on the switch list and returns RESULT_OK instead of opening the main screen.
 */
public class LoginActivity extends BaseLoginActivity {
    public static final int TYPE_ADD_ACCOUNT = 113;
    private LoginFragmentViewModel viewModel;
    private EditText etAccount;
    private EditText etPassword;
    /**
     * Read once from the "type" extra, 0 when absent; only TYPE_ADD_ACCOUNT changes behavior.
     */
    private int type;
    /** Whether the login under way is the password login, whose account joins the switch list. */
    private boolean byPassword;
    /** The ids of the WeChat or Alipay account being signed in, for the binding of an unbound one. */
    private String thirdUuid;
    private String thirdOpenid;

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        etAccount = findViewById(R.id.et_login_name);
        etPassword = findViewById(R.id.et_login_pwd);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_login).setOnClickListener(v -> loginPwd());
        findViewById(R.id.tv_login_register).setOnClickListener(v ->
                RegisterAndPwdActivity.Companion.forward(mContext, RegisterAndPwdActivity.TYPE_REGISTER));
        findViewById(R.id.tv_login_forget_pwd).setOnClickListener(v ->
                RegisterAndPwdActivity.Companion.forward(mContext, RegisterAndPwdActivity.TYPE_VERIFY));
        findViewById(R.id.btn_phone_key_login).setOnClickListener(v -> phoneKeyLogin());
        findViewById(R.id.tv_login_wx).setOnClickListener(v -> wxLogin());
        findViewById(R.id.tv_login_ali).setOnClickListener(v -> {
            showLoading();
            // Alipay starts by fetching the "order_setting" configuration; its answer arrives on
            // aliObservable, which hands the ids to PageUtils.onAliCer.
            viewModel.aliSetting("order_setting");
        });
    }

    /** The carrier vouches for this phone's number with a token, which v1/oauth exchanges. */
    private void phoneKeyLogin() {
        OneTapAuth.getLoginToken(this, new OneTapAuth.TokenListener() {
            @Override
            public void onToken(String token) {
                // One-tap logins never join the switch list.
                byPassword = false;
                showLoading();
                viewModel.phoneKeyLogin(token);
            }

            @Override
            public void onFailure(String message) {
                // A token failure only shows the carrier's message after a fixed prefix; no
                // request is sent.
                ToastUtils.showToast(getString(R.string.login_phone_key_failed) + "：" + message);
            }
        });
    }

    /** The WeChat profile's unionid and openid go to v1/wx/login; the answer comes on wxObservable. */
    private void wxLogin() {
        // The config asks the SDK for authorization while reading user info, so the ids come with
        // the profile.
        UMShareAPI.get(this).setShareConfig(new UMShareConfig().isNeedAuthOnGetUserInfo(true));
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                String unionid = data.get("unionid");
                String openid = data.get("openid");
                // Both ids are required; a profile lacking either stops here with a toast and no
                // request.
                if (TextUtils.isEmpty(unionid) || TextUtils.isEmpty(openid)) {
                    ToastUtils.showToast(R.string.login_wx_failed);
                    return;
                }
                // The ids are kept for the binding screen in case the backend reports the account
                // unbound.
                thirdUuid = unionid;
                thirdOpenid = openid;
                showLoading();
                viewModel.wxLogin(unionid, openid);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.showToast(R.string.login_wx_failed);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtils.showToast(R.string.login_wx_cancelled);
            }
        });
    }

    /** PageUtils.onAliCer posts this once Alipay signed an account in; it failed with a toast otherwise. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliEvent(AliEvent event) {
        // Alipay's user_id and open id take the places of WeChat's unionid and openid.
        thirdUuid = event.user_id;
        thirdOpenid = event.alipayOpenId;
        showLoading();
        viewModel.aliLogin(event.user_id, event.alipayOpenId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the activity result to finish the WeChat authorization started in
        // wxLogin.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initData, so EventBus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loginPwd() {
        String account = etAccount.getText().toString().trim();
        // Both fields are trimmed, so input of spaces alone counts as empty.
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            etAccount.setError(getString(R.string.login_account_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getString(R.string.login_password_empty));
            return;
        }
        // Set before the request so that the success handler knows to save this account.
        byPassword = true;
        showLoading();
        // The first argument is false only in add-account mode, the mode whose RESULT_OK ending is
        // in the loginSubObservable observer.
        viewModel.loginPwd(type != TYPE_ADD_ACCOUNT, account, password);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(LoginFragmentViewModel.class);
        // Registered here and unregistered in onDestroy, so Alipay events reach this screen only
        // while it exists.
        EventBus.getDefault().register(this);
        viewModel.getLoginObservable().observe(this, resource -> parseResource(resource, new OnResourceParseCallback<EaseUser>(true) {
            @Override
            public void onSuccess(EaseUser data) {
                DemoHelper.getInstance().setAutoLogin(true);
                // The switch-list entry takes its icon and nickname from the JSON stored under
                // "user_info"; other logins skip it.
                if (byPassword) saveAccount(new Gson().fromJson(SPHelper.getInstance().getString("user_info"), UseInfo.class));
                // Success always opens the main screen and closes this one.
                MainActivity.startAction(mContext);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                // Authentication failures get a fixed localized message; other errors show the
                // message received.
                if (code == EMError.USER_AUTHENTICATION_FAILED) {
                    ToastUtils.showToast(R.string.demo_error_user_authentication_failed);
                } else {
                    ToastUtils.showToast(message);
                }
            }

            @Override
            public void hideLoading() {
                dismissLoading();
            }
        }));
        viewModel.getLoginSubObservable().observe(this, result -> {
            // Failures hide loading and show the message; a successful result whose data is not
            // LoginData changes nothing here.
            if (!result.isSuccess()) {
                dismissLoading();
                ToastUtils.showToast(result.getMessage());
            } else if (result.getData() instanceof LoginData) {
                dismissLoading();
                // The checked account joins the switch list with the returned user's icon and
                // nickname, and the caller gets RESULT_OK.
                saveAccount(((LoginData) result.getData()).getUser());
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        viewModel.getAliObservable().observe(this, result -> {
            // Loading hides before the Alipay flow starts; the later aliLogin request shows it
            // again from onAliEvent.
            dismissLoading();
            if (!result.isSuccess()) {
                ToastUtils.showToast(result.getMessage());
                return;
            }
            AliSettingBean setting = result.getData();
            PageUtils.Companion.onAliCer(this, setting.getALI_APP_ID(), setting.getALI_COMMERCIAL_ID(),
                    setting.getALI_PRIVATE_KEY());
        });
        viewModel.getWxObservable().observe(this, result -> {
            // A failed answer hides loading and shows the server message.
            if (!result.isSuccess()) {
                dismissLoading();
                ToastUtils.showToast(result.getMessage());
                return;
            }
            WxLoginBean bean = result.getData();
            if (bean.getStatus()) {
                // Bound already: the backend stored the session (app_token); now the chat login.
                byPassword = false;
                viewModel.login(bean.getUsername(), bean.getPassword(), false);
            } else {
                // Bind a phone to this WeChat ("1") or Alipay ("2") account; that screen logs in.
                dismissLoading();
                RegisterAndPwdActivity.Companion.wxforward(mContext, RegisterAndPwdActivity.TYPE_BIND,
                        bean.getType(), thirdUuid, thirdOpenid);
            }
        });
    }

    /** Puts the account just logged in or checked on the account-switch list, replacing an older entry. */
    private void saveAccount(UseInfo user) {
        // The account key is the trimmed text of the account box, so the entry reflects what was
        // typed, not what the server returned.
        String account = etAccount.getText().toString().trim();
        List<ChooseUserBean> accounts = new Gson().fromJson(SPHelper.getInstance().getString("ad_task_type_time"),
                new TypeToken<ArrayList<ChooseUserBean>>() {}.getType());
        // A missing or empty stored list parses to null, and a new list is started.
        if (accounts == null) accounts = new ArrayList<>();
        // Any entry with the same account name is removed first, so each account appears once and
        // the newest moves to the end.
        accounts.removeIf(bean -> account.equals(bean.getUserName()));
        // A null user stores empty strings for icon and nickname.
        accounts.add(new ChooseUserBean(account, etPassword.getText().toString().trim(),
                user == null ? "" : user.getIcon(), user == null ? "" : user.getNickname()));
        // The whole list is written back as JSON under the same key.
        SPHelper.getInstance().put("ad_task_type_time", new Gson().toJson(accounts));
    }
}
