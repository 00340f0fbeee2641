/*
 * Steps the calendar view back one month when clicked and repopulates its days; Calendar.add rolls
 * the year back, so January becomes December of the previous year.
 */
package app.calendar.dialog;

import android.view.View;

import com.dortevik.widgets.calendar.CalendarView;

import java.util.Calendar;

public class PreviousMonthClickListener implements View.OnClickListener {
    public final CalendarView calendarView;

    public PreviousMonthClickListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public void onClick(View view) {
        calendarView.calendar.add(Calendar.MONTH, -1);
        calendarView.populateDays(true);
    }
}
