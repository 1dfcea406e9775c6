/*
 * initData either shows the consent dialog or goes straight to loginSDK. loginSDK observes
 * SplashViewModel's login result and routes to MainActivity on success or LoginActivity on error,
 * finishing the splash either way. The model is created first because both paths end in loginSDK
 * reading it.
 */
package com.drasadex.group.mall.section.splash;

import androidx.lifecycle.ViewModelProvider;

import com.common.library.util.sp.SPHelper;
import com.drasadex.group.mall.DemoHelper;
import com.drasadex.group.mall.MainActivity;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.common.widget.UserUseDialog;
import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.login.activity.LoginActivity;
import com.drasadex.group.mall.section.login.viewmodels.SplashViewModel;

/**
 * The first screen: asks for consent on the first launch, then resumes the earlier session or
 * opens the login screen.
 */
public class SplashActivity extends BaseInitActivity {
    private SplashViewModel model;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
        model = new ViewModelProvider(this).get(SplashViewModel.class);
        // On this path the SDK is set up through initSdkAfterAgree only after the user agrees. The
        // other path goes straight to loginSDK.
        if (SPHelper.getInstance().getTrueBoolean("is_first_into")) {
            UserUseDialog dialog = new UserUseDialog(this);
            dialog.setOnConfirmListener(type -> {
                // Only type 1 counts as agreement. Any other answer finishes the splash without
                // setting up the SDK or logging in.
                if (type == 1) {
                    DemoHelper.initSdkAfterAgree();
                    loginSDK();
                } else {
                    finish();
                }
            });
            dialog.show();
        } else {
            loginSDK();
        }
    }

    private void loginSDK() {
        model.getLoginData().observe(this, resource -> parseResource(resource, new OnResourceParseCallback<Boolean>(true) {
            @Override
            public void onSuccess(Boolean data) {
                // The contacts are requested before MainActivity starts. The splash then finishes
                // so Back does not return to it.
                model.getContactFriends();
                MainActivity.startAction(mContext);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                // Any login error, not only the lack of an earlier session, lands on
                // LoginActivity.
                LoginActivity.startAction(mContext);
                finish();
            }
        }));
    }
}
