/*
 * Wraps a Calendar in the device's default time zone so dates can be stored as epoch milliseconds.
 * Constructors build it from the current time, from stored milliseconds, from picker widgets or
 * from fields, and the getters and setters read or change single fields in place.
 */
package com.telnevex.android.billreminder.trail.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSerializer {

    private Calendar mDate;

    public DateSerializer() {
        // Seconds and milliseconds are zeroed, so 10:42:37.512 becomes 10:42:00.000.
        mDate = Calendar.getInstance();
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    public DateSerializer(long date) {
        mDate = Calendar.getInstance();
        // Keeps the stored milliseconds exactly, with no truncation.
        mDate.setTimeInMillis(date);
    }

    public DateSerializer(DatePicker picker) {
        mDate = Calendar.getInstance();
        mDate.set(Calendar.YEAR, picker.getYear());
        mDate.set(Calendar.MONTH, picker.getMonth());
        mDate.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
        // A date-only picker yields midnight local time on the chosen day.
        mDate.set(Calendar.HOUR_OF_DAY, 0);
        mDate.set(Calendar.MINUTE, 0);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
    }

    public DateSerializer(DatePicker picker, TimePicker timePicker) {
        mDate = Calendar.getInstance();
        mDate.set(Calendar.YEAR, picker.getYear());
        mDate.set(Calendar.MONTH, picker.getMonth());
        mDate.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
        // getCurrentHour returns the 0 to 23 hour, matching HOUR_OF_DAY.
        mDate.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        mDate.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);

    }

    public DateSerializer(int year, int month, int day, int hours, int minutes) {
        mDate = Calendar.getInstance();
        // Month is zero-based like Calendar; the lenient Calendar rolls over out-of-range values,
        // so month 12 becomes January of the following year.
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, month);
        mDate.set(Calendar.DAY_OF_MONTH, day);
        mDate.set(Calendar.HOUR_OF_DAY, hours);
        mDate.set(Calendar.MINUTE, minutes);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);

    }

    public long getSerializedDate() {
        // The fields are interpreted in the default time zone, so the same fields give different
        // milliseconds in different zones.
        return mDate.getTimeInMillis();
    }

    public int getYear() {
        return mDate.get(Calendar.YEAR);
    }

    public void setYear(int year) {
        mDate.set(Calendar.YEAR, year);
    }

    public int getMonth() {
        return mDate.get(Calendar.MONTH);
    }

    public void setMonth(int month) {
        mDate.set(Calendar.MONTH, month);
    }

    public int getDay() {
        // Calendar.DATE is the same field as DAY_OF_MONTH.
        return mDate.get(Calendar.DATE);
    }

    public void setDay(int day) {
        mDate.set(Calendar.DATE, day);
    }

    public int getHours() {
        return mDate.get(Calendar.HOUR_OF_DAY);
    }

    public void setHours(int hours) {
        mDate.set(Calendar.HOUR_OF_DAY, hours);
    }

    public int getMinutes() {
        return mDate.get(Calendar.MINUTE);
    }

    public void setMinutes(int minutes) {
        mDate.set(Calendar.MINUTE, minutes);
    }

}
