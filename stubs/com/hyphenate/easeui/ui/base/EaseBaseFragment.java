// Stand-in for the UI kit's EaseBaseFragment: the base of the kit's and the app's fragments.
package com.hyphenate.easeui.ui.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class EaseBaseFragment extends Fragment {
    /** The host activity, from onAttach on. */
    protected Activity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }
}
