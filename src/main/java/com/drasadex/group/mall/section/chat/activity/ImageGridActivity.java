/*
 * Hosts an ImageGridFragment in the fl_fragment container of its layout. initData adds the
 * fragment only when none with this tag exists yet.
 */
package com.drasadex.group.mall.section.chat.activity;

import androidx.fragment.app.FragmentTransaction;

import com.drasadex.group.mall.R;
import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.chat.fragment.ImageGridFragment;

public class ImageGridActivity extends BaseInitActivity {
    private static final String TAG = "ImageGridActivity";

    @Override
    protected void initData() {
        super.initData();
        // The tag lookup stops a second fragment being added when the activity is recreated and
        // the fragment manager has already restored the earlier one.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ImageGridFragment fragment = new ImageGridFragment();
            ft.add(R.id.fl_fragment, fragment, TAG);
            ft.commit();
        }

    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the fl_fragment container used by initData.
        return R.layout.demo_activity_image_grid;
    }
}
