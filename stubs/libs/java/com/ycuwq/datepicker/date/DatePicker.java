// Stand-in for ycuwq's DatePicker (not the real library): a horizontal LinearLayout of three
// android.widget.NumberPicker wheels, year, month (1-12) and day, starting at today. The day wheel
// follows the length of the chosen month; every change is reported to the listener.
package com.ycuwq.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends LinearLayout {
    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnDateSelectedListener onDateSelectedListener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addWheel(context, 1900, 2100);
        monthPicker = addWheel(context, 1, 12);
        dayPicker = addWheel(context, 1, 31);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) -> {
            fitDays();
            if (onDateSelectedListener != null) {
                onDateSelectedListener.onDateSelected(getYear(), getMonth(), getDay());
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);
    }

    /**
     * The wheels are platform NumberPickers in this stub, unlike the library's DatePicker, whose
     * year, month and day wheels are its own WheelPicker-based views.
     */
    private NumberPicker addWheel(Context context, int min, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** month is 1-12; the day is clamped to the month's length. */
    public void setDate(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        fitDays();
        dayPicker.setValue(day);
    }

    private void fitDays() {
        dayPicker.setMaxValue(new GregorianCalendar(getYear(), getMonth() - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }
}
