/*
 * Supplies one TextView per Date of the grid, built in code rather than inflated. The public
 * fields are configuration that isSelectable combines in a fixed order, and getView uses its
 * answer to enable and color each cell. Dates are compared through their day key, so two dates on
 * the same day match whatever their time.
 */
package app.core.widgets.calendar.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.core.data.model.calendar.CalendarArgs;
import app.resources.ResourceResolver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The day cells of CalendarView's 6x7 grid. A day is selectable when it lies in the displayed
 * month, within [minimumDay, maximumDay], in enabledDates (when set) and not in disabledDates
 * (day keys "yyyyMMdd"). The selected day is drawn on a filled circle, predicted delivery days in
 * bold; the content description is the day in {@link #dateFormat}.
 */
public class DayAdapter extends ArrayAdapter<Date> {

    /**
     * Any date inside the shown month identifies it; null treats every day as in the month.
     */
    public Date currentMonth;
    public Date selectedDate;
    public Date minimumDay;
    public Date maximumDay;
    public HashSet<String> enabledDates;
    public HashSet<String> disabledDates;
    /**
     * Only the keys are read here; a day counts as predicted when its day key is present.
     */
    public HashMap<String, Date> predictedDeliveryDates;
    /** Weekend days that are never selectable (delivery calendars). */
    public boolean excludeSaturdays, excludeSundays;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy", Locale.US);

    public DayAdapter(Context context, ArrayList<Date> days) {
        super(context, 0, days);
    }

    /**
     * Every set lookup and every same-day test goes through this key, so the set contents must be
     * built with the same format.
     */
    private static String key(Date date) {
        return CalendarArgs.DATE_KEY_FORMAT.format(date);
    }

    private static boolean sameDay(Date a, Date b) {
        return a != null && b != null && key(a).equals(key(b));
    }

    /**
     * Compares only month and year, in the default calendar and time zone.
     */
    public boolean isInCurrentMonth(Date date) {
        if (currentMonth == null) return true;
        final Calendar day = Calendar.getInstance();
        day.setTime(date);
        final Calendar month = Calendar.getInstance();
        month.setTime(currentMonth);
        return day.get(Calendar.MONTH) == month.get(Calendar.MONTH)
                && day.get(Calendar.YEAR) == month.get(Calendar.YEAR);
    }

    public boolean isSelectable(Date date) {
        if (date == null || !isInCurrentMonth(date)) return false;
        final String k = key(date);
        final Calendar day = Calendar.getInstance();
        day.setTime(date);
        if ((excludeSaturdays && day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                || (excludeSundays && day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) return false;
        // The before test alone would reject a date on the minimum day but earlier in it, e.g.
        // minimumDay at noon and the date at 9:00; sameDay keeps the bound inclusive by day.
        if (minimumDay != null && date.before(minimumDay) && !sameDay(date, minimumDay)) return false;
        if (maximumDay != null && date.after(maximumDay) && !sameDay(date, maximumDay)) return false;
        // enabledDates, when set, is a whitelist checked before the disabledDates blacklist; a day
        // in both is not selectable.
        if (enabledDates != null && !enabledDates.contains(k)) return false;
        return disabledDates == null || !disabledDates.contains(k);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        // 40dp in pixels, e.g. 120 px at density 3.0; the width fills the grid column.
        final int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        cell.setGravity(Gravity.CENTER);
        final Date date = getItem(position);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        cell.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        cell.setContentDescription(dateFormat.format(date));

        final ResourceResolver resolver = ResourceResolver.instance;
        final boolean selectable = isSelectable(date);
        final boolean selected = sameDay(date, selectedDate);
        final boolean predicted = predictedDeliveryDates != null && predictedDeliveryDates.containsKey(key(date));
        // Days of neighbouring months keep their grid slot but are hidden; INVISIBLE keeps the
        // cell's space.
        if (!isInCurrentMonth(date)) {
            cell.setVisibility(View.INVISIBLE);
            return cell;
        }
        cell.setVisibility(View.VISIBLE);
        cell.setEnabled(selectable);
        cell.setTypeface(null, predicted ? Typeface.BOLD : Typeface.NORMAL);
        // Each branch sets both background and text color because a recycled convertView keeps the
        // previous day's look; the oval is a new drawable per bind.
        if (selected) {
            final GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(resolver.resolveColor(R.string.alias_calendar_selected_day_background_color_txt));
            cell.setBackground(circle);
            cell.setTextColor(resolver.resolveColor(R.string.alias_calendar_selected_day_text_color_txt));
        } else {
            cell.setBackground(null);
            cell.setTextColor(resolver.resolveColor(selectable
                    ? R.string.alias_calendar_day_text_color_txt
                    : R.string.alias_calendar_disabled_day_text_color_txt));
        }
        return cell;
    }
}
