// Stand-in for Android-PickerView's com.contrarywind.interfaces.IPickerViewData.
package com.contrarywind.interfaces;

/** An item that tells a wheel the text to show for it. */
public interface IPickerViewData {
    String getPickerViewText();
}
