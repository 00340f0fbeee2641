package com.dortevik.widgets.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.idling.DialogAnimator;
import app.calendar.dialog.DateItemClickListener;
import app.calendar.dialog.NextMonthClickListener;
import app.calendar.dialog.PreviousMonthClickListener;
import app.core.widgets.calendar.adapter.DayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Custom CalendarView for displaying and selecting dates
 */
public class CalendarView
        extends LinearLayout {
    /**
     * Locale override, forces all formatting to obey this locale.
     */
    public Locale             locale;


    /**
     * Header date format
     */
    public String             headerFormat = "MMMM yyyy";

    /**
     * Date adapter default Adapter.
     */
    public DayAdapter         dayAdapter;

    /**
     * Navigation buttons
     */
    public ImageView          nextButton,
            prevButton;

    /**
     * Date Display
     */
    public TextView           dateDisplay;

    /**
     * Animates the month transition
     */
    public DialogAnimator         helper;

    /**
     * Calendar object for the current month displayed
     */
    public Calendar           calendar     = Calendar.getInstance();

    /**
     * Grid of day cells
     */
    public GridView           grid;
    public OnDateSelectedListener listener;
    public View               header;
    public TextView           mondayLabel,
            tuesdayLabel,
            wednesdayLabel,
            thursdayLabel,
            fridayLabel,
            saturdayLabel,
            sundayLabel;

    /**
     * Calendar View constructor
     *
     * @see View
     */
    public CalendarView(final Context context) {

        // Like the other constructors, this one calls initViews, so the child views and
        // dayAdapter are set once it runs.
        super(context);

        helper = new DialogAnimator(context);

        initViews(context);
    }

    /**
     * Calendar View constructor
     *
     * @see View
     */
    public CalendarView(final Context context, final AttributeSet attributes) {

        super(context, attributes);

        this.helper = new DialogAnimator(context);

        initViews(context);

    }

    /**
     * Calendar View constructor
     *
     * @see View
     */
    public CalendarView(final Context context, final AttributeSet attributes, final int styles) {

        super(context, attributes, styles);

        this.helper = new DialogAnimator(context);

        initViews(context);
    }

    /**
     * Initialize views on the view
     */
    public final void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_calendar, this);


        ImageLoader imageLoader = new ImageLoader();

        prevButton = findViewById(R.id.calendar_prev_button);
        imageLoader.loadImageWithDescription(prevButton, R.string.alias_calendar_previous_button_txt, null);
        nextButton = findViewById(R.id.calendar_next_button);
        imageLoader.loadImageWithDescription(nextButton, R.string.alias_calendar_next_button_txt, null);
        dateDisplay = findViewById(R.id.calendar_date_display);
        grid = findViewById(R.id.calendar_grid);
        header = findViewById(R.id.calendar_header);
        sundayLabel = header.findViewById(R.id.sunday);
        mondayLabel = header.findViewById(R.id.monday);
        tuesdayLabel = header.findViewById(R.id.tuesday);
        wednesdayLabel = header.findViewById(R.id.wednesday);
        thursdayLabel = header.findViewById(R.id.thursday);
        fridayLabel = header.findViewById(R.id.friday);
        saturdayLabel = header.findViewById(R.id.saturday);

        nextButton.setOnClickListener(new NextMonthClickListener(this));
        prevButton.setOnClickListener(new PreviousMonthClickListener(this));
        grid.setOnItemClickListener(new DateItemClickListener(this));

        // Creates dayAdapter. The data source setters write its fields and need this to have run.
        populateDays(false);
    }

    /**
     * Populate dates on the CalendarView
     */
    public void populateDays(boolean animate) {
        ArrayList<Date> cells = new ArrayList<>();
        // Six weeks always cover a month: a 31-day month starting on Saturday needs 6 + 31 = 37
        // cells.
        int maxCells = 6 * 7; // total of 42 calendar cells.

        // remove milliseconds from calendar date selection
        calendar.set(Calendar.MILLISECOND, 0);

        // also remove time selection
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // The clone walks the grid, so the displayed calendar keeps its own day of month.
        Calendar calendarCopy = (Calendar) calendar.clone();

        // Set the calendar to the first day of each month to keep positioning of Dates even throughout all months.
        calendarCopy.set(Calendar.DAY_OF_MONTH, 1);

        // Shift back to the beginning of the week in circumstances where day of week is other than Sunday.
        int dayOfWeek = calendarCopy.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) shifts back 3 days.
        // The grid always starts on Sunday.
        calendarCopy.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - 1));

        // Populate cell data starting from the start of week, even if this includes Date values from the previous month.
        while (cells.size() < maxCells) {
            cells.add(calendarCopy.getTime());
            calendarCopy.add(Calendar.DATE, 1);
        }

        // Later calls reuse the adapter, keeping its limits, selection and date sets. Only the
        // first call creates it.
        if (dayAdapter != null) {
            dayAdapter.clear();
            dayAdapter.addAll(cells);
            dayAdapter.notifyDataSetChanged();
        } else {
            dayAdapter = new DayAdapter(getContext(), cells);
            grid.setAdapter(dayAdapter);
        }


        // Relies on dayAdapter being set by the block above.
        updateMonthDisplay(animate);
    }

    /**
     * Update the selected month display above the calendar
     */
    public final void updateMonthDisplay(boolean animate) {
        SimpleDateFormat dateFormat;
        if (locale != null) {
            dateFormat = new SimpleDateFormat(headerFormat, locale);
        } else {
            // Without a locale override, headers always use English month names.
            dateFormat = new SimpleDateFormat(headerFormat, new Locale("en"));
        }

        // Update the accessibility descriptions of the navigation buttons

        Calendar previousMonth = (Calendar) calendar.clone();
        previousMonth.add(Calendar.MONTH, -1);

        Calendar nextMonth = (Calendar) calendar.clone();
        nextMonth.add(Calendar.MONTH, 1);

        prevButton.setContentDescription(ResourceResolver.instance.getString(R.string.alias_calendar_previous_month_accessibility_txt)
                .concat(", ")
                .concat(dateFormat.format(previousMonth.getTime())));
        nextButton.setContentDescription(ResourceResolver.instance.getString(R.string.alias_calendar_next_month_accessibility_txt)
                .concat(", ")
                .concat(dateFormat.format(nextMonth.getTime())));

        dateDisplay.setText(dateFormat.format(calendar.getTime()));

        // For month transition, set the new month to DayAdapter
        dayAdapter.currentMonth = calendar.getTime();
        dayAdapter.notifyDataSetChanged();

        // Animate the month transition
        if (animate) {
            helper.animateView(dateDisplay);
            helper.animateView(header);
            helper.animateView(grid);
        }
    }

    //region Data source setters
    public void setDisabledDates(HashSet<String> disabledDates) {
        // These setters only store the value. The grid is not redrawn until the next notify or
        // populateDays.
        dayAdapter.disabledDates = disabledDates;
    }

    /**
     * Refresh the day cells; the given events are not used.
     *
     * @param events Set of event dates.
     */
    public void setEventDays(HashSet<Date> events) {
        if (dayAdapter == null) {
            throw new NullPointerException();
        }
        dayAdapter.notifyDataSetChanged();
    }

    public void setEnabledDates(HashSet<String> enabledDates) {
        dayAdapter.enabledDates = enabledDates;
    }

    /**
     * Set the maximum selectable date
     *
     * @param maximumDay Maximum used for disabling days past this date.
     */
    public void setMaximumDay(Date maximumDay) {
        dayAdapter.maximumDay = maximumDay;
    }

    /**
     * Set the minimum selectable date
     *
     * @param minimumDay Minimum date used for disabling days before this date.
     */
    public void setMinimumDay(Date minimumDay) {
        dayAdapter.minimumDay = minimumDay;
    }

    /**
     * Set the predicted delivery date
     *
     * @param predictedDeliveryDates Predicted delivery date
     */
    public void setPredictedDeliveryDates(HashMap<String, Date> predictedDeliveryDates) {
        dayAdapter.predictedDeliveryDates = predictedDeliveryDates;
    }

    /**
     * Update selected date
     *
     * @param selectedDate Selected date
     */
    public void setSelectedDate(Date selectedDate) {
        dayAdapter.selectedDate = selectedDate;
        // Moves the displayed month to the selected date and rebuilds without animation. A null
        // date throws in Calendar.setTime.
        calendar.setTime(selectedDate);
        populateDays(false);
    }
    //endregion

    /**
     * Set the listener when date is selected in the calendar.
     *
     * @param listener Listener
     */
    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Update labels
     *
     * @param label         Label
     * @param contentLabel  Accessibility label
     * @param text          Text
     * @param color         Text Color
     */
    public final void setLabel(TextView label, String contentLabel, String text, int color) {
        label.setText(text);
        label.setTextColor(color);
        label.setContentDescription(contentLabel);
    }


    /**
     * Update locale
     *
     * @param locale Locale
     */
    public void setLocale(Locale locale) {
        // The header picks up the new locale on the next updateMonthDisplay. Nothing is redrawn
        // here.
        this.locale = locale;

        if (dayAdapter != null) {
            // Only an existing adapter receives the new day format.
            dayAdapter.dateFormat = new SimpleDateFormat(("EEEE, MMMM dd yyyy"), locale);
        }
    }


    /**
     * Date selected listener
     */
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }
}
