// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.OptionsPickerView.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * Up to three linked wheels (ids options1..options3): the second lists the children of the first's
 * choice, the third those of the second's. returnData() reports the three indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    private List<?> options2 = Collections.emptyList();
    private List<?> options3 = Collections.emptyList();

    public OptionsPickerView(PickerOptions options) {
        super(options, "pickerview_options");
        wheel1 = find("options1");
        wheel2 = find("options2");
        wheel3 = find("options3");
        for (WheelView wheel : new WheelView[]{wheel1, wheel2, wheel3}) {
            if (wheel != null) wheel.setCyclic(options.cyclic);
        }
        if (wheel1 != null) wheel1.setOnItemSelectedListener(index -> fillSecond());
        if (wheel2 != null) wheel2.setOnItemSelectedListener(index -> fillThird());
        customize();
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        options2 = options2Items == null ? Collections.emptyList() : options2Items;
        options3 = options3Items == null ? Collections.emptyList() : options3Items;
        if (wheel2 != null) wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        if (wheel3 != null) wheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        if (wheel1 != null) wheel1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        fillSecond();
    }

    @Override
    public void returnData() {
        if (options.optionsSelectListener != null) {
            // v is the whole layout here; the library passes the view that was clicked.
            options.optionsSelectListener.onOptionsSelect(current(wheel1), current(wheel2), current(wheel3), root);
        }
    }

    private void fillSecond() {
        // Refilling puts the wheel back on its first item here; the library keeps the current
        // index where the new list is long enough.
        if (wheel2 != null) wheel2.setAdapter(new ArrayWheelAdapter<>(at(options2, current(wheel1))));
        fillThird();
    }

    private void fillThird() {
        if (wheel3 != null) wheel3.setAdapter(new ArrayWheelAdapter<>(at(at(options3, current(wheel1)), current(wheel2))));
    }

    private static int current(WheelView wheel) {
        return wheel == null ? 0 : wheel.getCurrentItem();
    }

    /** The list at index of a list of lists, or an empty list. */
    private static List<?> at(List<?> lists, int index) {
        Object item = index < lists.size() ? lists.get(index) : null;
        return item instanceof List ? (List<?>) item : Collections.emptyList();
    }
}
