/*
 * The chat screens' shared base. parseResource sends a Resource to an OnResourceParseCallback by
 * its status, showing an error message as a toast unless the callback opts out. showLoading and
 * dismissLoading share one EaseProgressDialog field, and onDestroy dismisses that dialog before
 * the activity goes.
 */
package com.drasadex.group.mall.section.base;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.drasadex.group.mall.DemoApplication;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.common.net.Resource;
import com.drasadex.group.mall.common.utils.ToastUtils;
import com.drasadex.group.mall.common.widget.EaseProgressDialog;

import java.util.ArrayList;

/**
 * The chat screens' base: turns a Resource into callbacks and shows a loading dialog.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * A reference to the activity for lambdas and anonymous classes that need it as a Context.
     */
    public BaseActivity mContext = this;
    private EaseProgressDialog dialog;

    public <T> void parseResource(Resource<T> resource, OnResourceParseCallback<T> callback) {
        // A null resource or callback does nothing.
        if (resource == null || callback == null) return;
        switch (resource.getStatus()) {
            case SUCCESS:
                callback.hideLoading();
                callback.onSuccess(resource.getData());
                break;
            case ERROR:
                callback.hideLoading();
                // The toast comes before onError; hideErrorMsg suppresses only the toast, never
                // the callback.
                if (!callback.hideErrorMsg) showToast(resource.getMessage());
                callback.onError(resource.getErrorCode(), resource.getMessage());
                break;
            case LOADING:
                // LOADING does not open the dialog here; the callback's onLoading decides what to
                // show.
                callback.onLoading(resource.getData());
                break;
        }
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String message) {
        // Returns early when the screen is finishing or a dialog is already up, so repeated calls
        // keep one dialog and a second message is ignored.
        if (isFinishing() || dialog != null && dialog.isShowing()) return;
        dialog = new EaseProgressDialog.Builder(this).setLoadingMessage(message).setCancelable(true).show();
    }

    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Cleared even when the dialog was not showing, so the next showLoading always builds a
        // fresh one.
        dialog = null;
    }

    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    /** Finishes every other open screen. */
    public void finishOtherActivities() {
        // Iterates over a copy, so the activity list can change while the others finish.
        for (Activity activity : new ArrayList<>(DemoApplication.getInstance().getLifecycleCallbacks().getActivityList())) {
            if (activity != this) activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
