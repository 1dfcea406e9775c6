/*
 * Base fragment that keeps its host as a BaseActivity and passes loading indicators and resource
 * parsing on to it, and also offers toast and confirmation-dialog helpers. mContext is set only in
 * onAttach, so the forwarding helpers do nothing before attachment because they check it for null.
 * The dialog overloads resolve string resources and all end in the two-string builder method. For
 * the screen-adaptation library it declares a design size of 1920 dp measured along the height.
 */
package com.drasadex.group.mall.section.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hyphenate.easeui.ui.base.EaseBaseFragment;
import com.drasadex.group.mall.R;
import com.drasadex.group.mall.common.interfaceOrImplement.DialogCallBack;
import com.drasadex.group.mall.common.interfaceOrImplement.OnResourceParseCallback;
import com.drasadex.group.mall.common.net.Resource;
import com.drasadex.group.mall.common.utils.ToastUtils;

import me.jessyan.autosize.internal.CustomAdapt;

public class BaseFragment extends EaseBaseFragment implements CustomAdapt {
    /**
     * Host activity set in onAttach; it stays null before attachment, which the forwarding helpers
     * check for.
     */
    public BaseActivity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity is a BaseActivity, so this
        // fragment only works inside BaseActivity subclasses.
        mContext = (BaseActivity) context;
    }

    /**
     * 设置自定义返回按钮颜色
     */
    public static void setToolbarCustomColor(final AppCompatActivity activity, int res) {
        // 加载默认的返回按钮图标
        Drawable backIcon = ContextCompat.getDrawable(activity, R.drawable.abc_ic_ab_back_material); // 使用 Android 的默认返回图标
        // getDrawable may return null, and then the toolbar is left unchanged.
        if (backIcon != null) {
            // 修改返回图标的颜色
            backIcon.setColorFilter(ContextCompat.getColor(activity, res), PorterDuff.Mode.SRC_ATOP);

            // 设置返回按钮的图标
            if (activity.getSupportActionBar() != null) {
                // Without a support action bar the tinted icon is built but never shown.
                activity.getSupportActionBar().setHomeAsUpIndicator(backIcon);
            }
        }
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void showToast(int msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * Uses the default dialog title string resource when only a message is given.
     */
    public void showDialog(int msg, DialogCallBack dialogCallBack) {
        showDialog(getResources().getString(R.string.em_dialog_default_title),
                getResources().getString(msg), dialogCallBack);
    }

    public void showDialog(String msg, DialogCallBack dialogCallBack) {
        showDialog(getResources().getString(R.string.em_dialog_default_title),
                msg, dialogCallBack);
    }

    public void showDialog(int title, int msg, DialogCallBack dialogCallBack) {
        showDialog(getResources().getString(title), getResources().getString(msg), dialogCallBack);
    }

    public void showDialog(String title, String msg, DialogCallBack dialogCallBack) {
        // Built on mContext, so the fragment must be attached. Only the positive button runs the
        // callback, and a null callback just closes the dialog; the negative button only dismisses
        // it.
        new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg).setPositiveButton("确定", (dialog, which) -> {
            if (dialogCallBack != null)
                dialogCallBack.onClick(dialog, which);
        }).setNegativeButton("取消", null).show();
    }

    public <T> void parseResource(Resource<T> resource, OnResourceParseCallback<T> callback) {
        if (mContext != null)
            mContext.parseResource(resource, callback);
    }

    public void showLoading() {
        if (mContext != null)
            mContext.showLoading();
    }

    public void showLoading(String msg) {
        if (mContext != null)
            mContext.showLoading(msg);
    }

    public void dismissLoading() {
        if (mContext != null)
            mContext.dismissLoading();
    }

    @Override
    public float getSizeInDp() {
        // Because isBaseOnWidth returns false, layouts are scaled so that the screen height counts
        // as 1920 dp.
        return 1920;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
