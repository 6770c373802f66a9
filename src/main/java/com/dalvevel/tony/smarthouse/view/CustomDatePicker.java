/*
 * Shows a date-time dialog of five number wheels and passes the chosen time to a ResultHandler as
 * "yyyy-MM-dd HH:mm". The constructor creates the wheels once. show() sets them from a time
 * string, rebuilds the row and opens the dialog. Changing the year or month resizes the day wheel
 * to that month's length. The result is clamped to the start and end, but only the year wheel
 * itself is limited by them.
 */
package com.dalvevel.tony.smarthouse.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dalvevel.tony.smarthouse.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Result format, and the parse format used for inputs longer than a date.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Calendar startTime;
    private final Calendar endTime;
    private final NumberPicker year, month, day, hour, minute;
    /**
     * When false, the hour and minute wheels are hidden and the result always has time 00:00.
     */
    private boolean showTime = true;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        startTime = parse(startDate);
        endTime = parse(endDate);
        // Only the year wheel takes its limits from the range. An unparsable start or end date
        // throws IllegalArgumentException here.
        year = picker(startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR));
        month = picker(1, 12);
        day = picker(1, 31);
        hour = picker(0, 23);
        minute = picker(0, 59);
        // The day limit depends on both year and month, so both wheels recompute it on change.
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
    }

    public void showSpecificTime(boolean show) {
        showTime = show;
    }

    /**
     * Wrapping lets a wheel roll from its maximum back to its minimum.
     */
    public void setIsLoop(boolean isLoop) {
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }

    /**
     * Takes the same formats as the constructor. The month is set and updateDays called before the
     * day. Otherwise the previous month's limit could clamp the day, e.g. showing 31 January after
     * February.
     */
    public void show(String time) {
        Calendar selected = parse(time);
        year.setValue(selected.get(Calendar.YEAR));
        month.setValue(selected.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(selected.get(Calendar.DAY_OF_MONTH));
        hour.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minute.setValue(selected.get(Calendar.MINUTE));
        hour.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minute.setVisibility(showTime ? View.VISIBLE : View.GONE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            // The wheels are reused across calls and a view can have only one parent, so each is
            // detached from the earlier dialog's row first.
            if (picker.getParent() != null) {
                ((LinearLayout) picker.getParent()).removeView(picker);
            }
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.handle(selectedTime());
                    }
                })
                .show();
    }

    /**
     * clear() zeroes seconds and milliseconds before the wheel values are set. A time outside the
     * range snaps to the start or end. E.g. with end "2020-12-31", a choice of 2020-12-31 10:00 is
     * after that midnight and returns "2020-12-31 00:00".
     */
    private String selectedTime() {
        Calendar selected = Calendar.getInstance();
        selected.clear();
        selected.set(year.getValue(), month.getValue() - 1, day.getValue(),
                showTime ? hour.getValue() : 0, showTime ? minute.getValue() : 0);
        if (selected.before(startTime)) {
            selected = startTime;
        } else if (selected.after(endTime)) {
            selected = endTime;
        }
        return new SimpleDateFormat(FORMAT, Locale.getDefault()).format(selected.getTime());
    }

    /**
     * Day 1 of the chosen month gives its real length; e.g. February 2024 gives 29. NumberPicker
     * lowers a current day above the new maximum.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker picker(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private static Calendar parse(String time) {
        // Strings longer than 10 characters are read as date and time, shorter ones as a date
        // only; e.g. "2020-05-01" parses as that day at midnight.
        String pattern = time.length() > 10 ? FORMAT : "yyyy-MM-dd";
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
        return calendar;
    }
}
