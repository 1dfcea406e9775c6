// Stand-in for Android-PickerView's com.contrarywind.adapter.WheelAdapter.
package com.contrarywind.adapter;

/** The items of a WheelView. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
