/*
 * Base for screens with a title bar. onCreate sets a shared frame, inflates the subclass layout
 * into it, fills the title bar from overridable hooks, then runs the presenter, view, listener and
 * ad hooks in a fixed order. One ProgressDialog is shared by the show and dismiss methods, which
 * both switch to the UI thread.
 */
package com.common.library.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.drasadex.group.mall.R;

/**
 * A screen with the app's title bar (back, title, and an optional text button) above the
 * subclass's layout. onCreate runs layoutBeforeOperation, sets the content, then
 * initImmersionBar, the title, initView, initListener and showAD.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Runs before setContentView, so no view can be looked up from it yet.
        layoutBeforeOperation();
        setContentView(R.layout.activity_base);
        // The subclass layout is attached as a child of flBaseContent inside activity_base.
        getLayoutInflater().inflate(getLayoutResId(), findViewById(R.id.flBaseContent), true);
        initImmersionBar();
        String title = title();
        ((TextView) findViewById(R.id.tvTitle)).setText(title == null ? "" : title);
        TextView btnText = findViewById(R.id.tvBtnText);
        btnText.setVisibility(onBtnTextVisibility() ? View.VISIBLE : View.GONE);
        btnText.setText(btnTextString());
        // The presenter is made before initView, so initView and the listeners can already use it.
        attachPresenter();
        initView();
        initListener();
        showAD();
    }

    public abstract int getLayoutResId();

    protected String title() {
        return "";
    }

    protected abstract void initView();

    /** Wires the title bar: back and the text button. */
    protected void initListener() {
        // A subclass that overrides initListener without calling super loses these two handlers.
        findViewById(R.id.ivTitleBack).setOnClickListener(v -> backPageAction());
        findViewById(R.id.tvBtnText).setOnClickListener(v -> onBtnTextAction());
    }

    /** Runs before the content view is set. */
    public void layoutBeforeOperation() {
    }

    public void initImmersionBar() {
    }

    public boolean onBtnTextVisibility() {
        return false;
    }

    public String btnTextString() {
        return "";
    }

    public void onBtnTextAction() {
    }

    public void showAD() {
    }

    public void backPageAction() {
        finish();
    }

    /** MVPBaseActivity makes its presenter here, before initView. */
    void attachPresenter() {
    }

    public void showLoadingDialog() {
        runOnUiThread(() -> {
            // Skips when the activity is finishing or a dialog is already up, so repeated calls
            // never stack dialogs.
            if (isFinishing() || loadingDialog != null && loadingDialog.isShowing()) return;
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        });
    }

    public void dismissLoadingDialog() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            // Cleared even when not showing, so the next show builds a new dialog.
            loadingDialog = null;
        });
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    }
}
