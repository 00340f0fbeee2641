/*
 * Advances the calendar view's month by one when clicked and repopulates its days; Calendar.add
 * rolls the year over, so December moves to January of the next year.
 */
package app.calendar.dialog;

import android.view.View;

import com.dortevik.widgets.calendar.CalendarView;

import java.util.Calendar;

public class NextMonthClickListener implements View.OnClickListener {
    public final CalendarView calendarView;

    public NextMonthClickListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public void onClick(View v) {
        calendarView.calendar.add(Calendar.MONTH, 1);
        calendarView.populateDays(true);
    }
}
