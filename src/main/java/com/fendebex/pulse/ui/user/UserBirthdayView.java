/*
 * A RelativeLayout that inflates dialog_date_picker and wraps its DatePicker for choosing a
 * birthday. setDate pushes a Date into the picker, getDate builds a Date from the picker's year,
 * month and day, and each change made in the picker is passed to the registered listener as a
 * Date. Only the two-argument constructor inflates the layout and finds the picker, so getDate and
 * setDate need a view built that way.
 */
package com.fendebex.pulse.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.fendebex.pulse.R;

import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePicker;

public class UserBirthdayView extends RelativeLayout {
    DatePicker picker;
    Date mDate;
    OnBirthdayChangeListener mListener;

    public UserBirthdayView(Context context) {
        super(context);
    }

    public UserBirthdayView(Context context, AttributeSet attrs) {

        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_date_picker, this, true);

        picker = findViewById(R.id.datePicker);

        if (mDate != null) {
            java.util.Calendar calendar = java.util.Calendar
                .getInstance();//gets a calendar using the default time zone and locale.
            calendar.setTime(mDate);

            int year = calendar.get(java.util.Calendar.YEAR);
            int dayOfTheMonth = calendar.get(java.util.Calendar.MONTH);
            int dayOfTheWeek = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            picker.updateDate(year, dayOfTheMonth, dayOfTheWeek);
        }

        picker.setOnDateChangeListener(new DatePicker.OnDateChangedListener() {


            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                Date date = new Date();
                Calendar cal = Calendar.getInstance();
                // monthOfYear is 0-based, the same as Calendar.MONTH. Only the date fields are
                // set, so the result keeps the current time of day from getInstance.
                cal.set(year, monthOfYear, dayOfMonth);
                date = cal.getTime();

                // A listener must be set with setOnBirthdayChangeListener before the user changes
                // the date, or this call throws a NullPointerException.
                mListener.onBirthdayChanged(date);


            }
        });
    }

    public Date getDate() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        // As in the change callback, only year, month and day are replaced, so the returned Date
        // carries the current time of day.
        cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        date = cal.getTime();
        return date;
    }

    public void setDate(Date date) {

        mDate = date;

        java.util.Calendar calendar = java.util.Calendar
            .getInstance();//gets a calendar using the default time zone and locale.
        // date must be non-null, since setTime throws on null.
        calendar.setTime(mDate);

        // Despite their names, dayOfTheMonth holds the 0-based month and dayOfTheWeek the day of
        // the month, which is the (year, month, day) order updateDate takes.
        int year = calendar.get(java.util.Calendar.YEAR);
        int dayOfTheMonth = calendar.get(java.util.Calendar.MONTH);
        int dayOfTheWeek = calendar.get(java.util.Calendar.DAY_OF_MONTH);

        picker.updateDate(year, dayOfTheMonth, dayOfTheWeek);
    }

    public void setOnBirthdayChangeListener(OnBirthdayChangeListener listener) {
        mListener = listener;
    }

    public interface OnBirthdayChangeListener {
        void onBirthdayChanged(Date date);
    }
}
