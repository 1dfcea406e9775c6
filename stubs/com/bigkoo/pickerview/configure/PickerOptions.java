// Stand-in for Android-PickerView's com.bigkoo.pickerview.configure.PickerOptions.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What a builder collected for its picker; a color or size of 0 leaves the layout's own. */
public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public boolean[] type = {true, true, true, false, false, false};
    public String textTitle;
    public String textSubmit;
    public String textCancel;
    /**
     * This starts at 0 here; the library's title size starts at 18.
     */
    public int textSizeTitle;
    public int colorTitle;
    public int colorSubmit;
    public int colorCancel;
    public int bgColorTitle;
    public int bgColorWheel;
    public boolean outSideCancelable = true;
    public boolean cyclic;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
