/*
 * Handles a tap on a day cell. The adapter's item at that position must be a Date. Only dates the
 * calendar's day adapter reports as selectable become the selection, redraw the days and reach the
 * calendar's listener.
 */
package app.calendar.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.dortevik.widgets.calendar.CalendarView;

import java.util.Date;

public class DateItemClickListener implements AdapterView.OnItemClickListener {
    public final CalendarView calendarView;

    public DateItemClickListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Date date = (Date) parent.getItemAtPosition(position);
        if (calendarView.dayAdapter.isSelectable(date)) {
            calendarView.setSelectedDate(date);
            calendarView.populateDays(false);
            // With no listener set, the selection and redraw still happen.
            CalendarView.OnDateSelectedListener listener = calendarView.listener;
            if (listener != null) {
                listener.onDateSelected(date);
            }
        }
    }
}
