// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date and time wheels (ids year, month, day, hour, min, second; shown as the builder's type
 * says), limited to the builder's range. returnData() reports the chosen time, kept in range.
 */
public class TimePickerView extends BasePickerView {
    private static final String[] NAMES = {"year", "month", "day", "hour", "min", "second"};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};
    private final WheelView[] wheels = new WheelView[6];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options, "pickerview_time");
        start = options.startDate != null ? (Calendar) options.startDate.clone() : calendar(1900, 0, 1, 0, 0, 0);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : calendar(2100, 11, 31, 23, 59, 59);
        Calendar date = clamp(options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance());
        int[] value = {date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND)};
        int[] first = {start.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        // Only the year wheel keeps to the range here, and returnData clamps the result; the
        // library also narrows the month, day and later wheels at the range's first and last year.
        int[] last = {end.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            wheels[i] = find(NAMES[i]);
            if (wheels[i] == null) continue;
            wheels[i].setCyclic(options.cyclic);
            wheels[i].setVisibility(options.type.length > i && options.type[i] ? View.VISIBLE : View.GONE);
            fill(i, first[i], i == 2 ? daysIn(value[0], value[1]) : last[i], value[i]);
        }
        for (int i = 0; i < 2; i++) {
            if (wheels[i] != null) wheels[i].setOnItemSelectedListener(index -> refreshDays());
        }
        customize();
    }

    @Override
    public void returnData() {
        if (options.timeSelectListener == null) return;
        Calendar chosen = calendar(value(0, start.get(Calendar.YEAR)), value(1, 1) - 1, value(2, 1),
                value(3, 0), value(4, 0), value(5, 0));
        // root is passed here; the library passes the view that was clicked.
        options.timeSelectListener.onTimeSelect(clamp(chosen).getTime(), root);
    }

    /** The day wheel follows the chosen year and month, keeping the day where it can. */
    private void refreshDays() {
        if (wheels[2] == null) return;
        int day = value(2, 1);
        int max = daysIn(value(0, start.get(Calendar.YEAR)), value(1, 1));
        fill(2, 1, max, Math.min(day, max));
    }

    private void fill(int wheel, int from, int to, int selected) {
        List<String> items = new ArrayList<>();
        for (int v = from; v <= to; v++) items.add((wheel == 0 ? String.valueOf(v) : String.format("%02d", v)) + UNITS[wheel]);
        wheels[wheel].setAdapter(new ArrayWheelAdapter<>(items));
        wheels[wheel].setCurrentItem(Math.max(0, Math.min(selected, to) - from));
        wheels[wheel].setTag(from);
    }

    private int value(int wheel, int fallback) {
        WheelView view = wheels[wheel];
        return view == null ? fallback : (Integer) view.getTag() + view.getCurrentItem();
    }

    private Calendar clamp(Calendar calendar) {
        if (calendar.before(start)) return (Calendar) start.clone();
        if (calendar.after(end)) return (Calendar) end.clone();
        return calendar;
    }

    private static int daysIn(int year, int month) {
        Calendar calendar = calendar(year, month - 1, 1, 0, 0, 0);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }
}
