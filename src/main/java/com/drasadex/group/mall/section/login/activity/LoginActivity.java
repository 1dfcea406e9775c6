package com.drasadex.group.mall.section.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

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
import com.drasadex.group.mall.ui.mvp.bean.ChooseUserBean;
import com.drasadex.group.mall.ui.mvp.bean.LoginData;
import com.drasadex.group.mall.ui.mvp.bean.UseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Login with account and password. With the extra type 113 (add an account, from the account
 * switch) it only checks the account with the server, keeps the open session, puts the account on
 * the switch list and returns RESULT_OK instead of opening the main screen.
 */
public class LoginActivity extends BaseLoginActivity {
    public static final int TYPE_ADD_ACCOUNT = 113;
    private LoginFragmentViewModel viewModel;
    private EditText etAccount;
    private EditText etPassword;
    private int type;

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
    }

    private void loginPwd() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            etAccount.setError(getString(R.string.login_account_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etPassword.setError(getString(R.string.login_password_empty));
            return;
        }
        showLoading();
        viewModel.loginPwd(type != TYPE_ADD_ACCOUNT, account, password);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(LoginFragmentViewModel.class);
        viewModel.getLoginObservable().observe(this, resource -> parseResource(resource, new OnResourceParseCallback<EaseUser>(true) {
            @Override
            public void onSuccess(EaseUser data) {
                DemoHelper.getInstance().setAutoLogin(true);
                saveAccount(new Gson().fromJson(SPHelper.getInstance().getString("user_info"), UseInfo.class));
                MainActivity.startAction(mContext);
                finish();
            }

            @Override
            public void onError(int code, String message) {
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
            if (!result.isSuccess()) {
                dismissLoading();
                ToastUtils.showToast(result.getMessage());
            } else if (result.getData() instanceof LoginData) {
                dismissLoading();
                saveAccount(((LoginData) result.getData()).getUser());
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /** Puts the account just logged in or checked on the account-switch list, replacing an older entry. */
    private void saveAccount(UseInfo user) {
        String account = etAccount.getText().toString().trim();
        List<ChooseUserBean> accounts = new Gson().fromJson(SPHelper.getInstance().getString("ad_task_type_time"),
                new TypeToken<ArrayList<ChooseUserBean>>() {}.getType());
        if (accounts == null) accounts = new ArrayList<>();
        accounts.removeIf(bean -> account.equals(bean.getUserName()));
        accounts.add(new ChooseUserBean(account, etPassword.getText().toString().trim(),
                user == null ? "" : user.getIcon(), user == null ? "" : user.getNickname()));
        SPHelper.getInstance().put("ad_task_type_time", new Gson().toJson(accounts));
    }
}
