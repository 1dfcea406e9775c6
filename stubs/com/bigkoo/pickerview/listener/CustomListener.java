// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.CustomListener.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Gets the picker's inflated custom layout, e.g. to wire its buttons. */
public interface CustomListener {
    void customLayout(View v);
}
