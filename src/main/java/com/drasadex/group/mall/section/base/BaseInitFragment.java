/*
 * Fragment counterpart of BaseInitActivity: onCreateView inflates the layout, and onViewCreated
 * runs the hooks once the view exists.
 */
package com.drasadex.group.mall.section.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Inflates getLayoutId(), then runs initView, initListener and initData.
 */
public abstract class BaseInitFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks run here rather than in onCreate, so findViewById has a view; each time the
        // view is recreated, they run again.
        initView(savedInstanceState);
        initListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    protected <T extends View> T findViewById(int id) {
        // requireView throws when there is no view, that is before onCreateView has returned or
        // after the view is destroyed.
        return requireView().findViewById(id);
    }
}
