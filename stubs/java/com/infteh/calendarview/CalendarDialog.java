/*
 * Stand-in for the calendar-view library's CalendarDialog: a date picker dialog limited to the
 * given range (epoch seconds) that hands the picked day to the listener.
 */
package com.infteh.calendarview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class CalendarDialog {

    public interface OnDateSelectListener {
        boolean onDateSelected(Date date);
    }

    private final Context context;
    private final long minSeconds;
    private final long maxSeconds;
    private final OnDateSelectListener listener;

    public CalendarDialog(Context context, long minSeconds, long maxSeconds, OnDateSelectListener listener) {
        this.context = context;
        this.minSeconds = minSeconds;
        this.maxSeconds = maxSeconds;
        this.listener = listener;
    }

    public void showWithDate(Date date) {
        Calendar shown = Calendar.getInstance();
        shown.setTime(date);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                listener.onDateSelected(picked.getTime());
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (minSeconds < maxSeconds) {
            dialog.getDatePicker().setMinDate(minSeconds * 1000);
            dialog.getDatePicker().setMaxDate(maxSeconds * 1000);
        }
        dialog.show();
    }
}
