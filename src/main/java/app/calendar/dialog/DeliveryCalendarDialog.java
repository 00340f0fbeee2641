/*
 * Shows a dialog for picking a date and, when the CalendarArgs in the arguments carry delivery
 * options, one of those options. onCreate reads the arguments and any saved state. onCreateView
 * builds the calendar and moves the starting date forward past days it cannot offer.
 * onActivityCreated relies on the views from onCreateView and may search ahead for a free option
 * when none was given. Selection state lives in selectedDate and selectedDeliveryOption, which
 * selectDate and refreshSummary read and update; the OK button hands them to one listener and
 * dismisses the dialog.
 */
package app.calendar.dialog;

import android.animation.Animator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calendar.CalendarView;

import app.util.DialogHelper;
import app.navigation.AppDialogFragment;
import app.idling.CircularRevealListener;
import app.idling.DialogAnimator;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.DeliveryOption;
import app.core.ui.calendar.adapter.DeliveryOptionAdapter;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class DeliveryCalendarDialog extends AppDialogFragment {
    public static final String TAG = DeliveryCalendarDialog.class.getCanonicalName();
    /**
     * Formats a date as the string key used by the enabled and disabled date sets and the
     * predicted delivery map. DeliveryOption.dateKey turns such a string into the Integer key of
     * configuration.deliveryOptions.
     */
    public static final DateFormat dateKeyFormat = CalendarArgs.DATE_KEY_FORMAT;
    /**
     * Header formats use the app's locale; for an English locale they give text like "Tuesday,
     * June", "05", the four-digit year, and "Jun 05" in the option description.
     */
    public final DateFormat weekdayMonthFormat = new SimpleDateFormat("EEEE, MMMM", UiHelper.getLocale());
    public final DateFormat dayOfMonthFormat = new SimpleDateFormat("dd", UiHelper.getLocale());
    public final DateFormat yearFormat = new SimpleDateFormat("yyyy", UiHelper.getLocale());
    public final DateFormat shortDateFormat = new SimpleDateFormat("MMM dd", UiHelper.getLocale());
    /**
     * refreshSummary uses this to announce the header and description views, but only when it is
     * called with true.
     */
    public DialogAnimator accessibilityHelper;
    /**
     * When set, the OK button reports only the date to this listener and skips the delivery option
     * listeners.
     */
    public DateSelectedListener dateSelectedListener;
    public DeliveryOptionListener deliveryOptionListener;
    /** Another name of deliveryOptionListener (used when that one is not set). */
    public DeliveryOptionListener dateListener;
    /**
     * deliveryOptionsFrame holds the option list and is revealed over calendarFrame. calendarFrame
     * turns invisible once the reveal ends and visible again when an option is tapped.
     */
    public ViewGroup deliveryOptionsFrame,
            calendarFrame;
    /**
     * refreshSummary shows deliveryOptionButton only while an option is selected; clicking it
     * reopens the option list for the current date.
     */
    public MaterialButton deliveryOptionButton,
            okButton;
    public TextView dayOfMonthView,
            yearView,
            dayNameView,
            descriptionView;
    public CalendarView calendarView;
    public TextView deliveryOptionsTitle;
    public View detailsView;
    /**
     * Set only on a fresh start without an initial delivery option. onActivityCreated clears it
     * the first time it runs, so the free-option search happens once.
     */
    public boolean needsInitialDate;
    public ListView deliveryOptionsList;
    /**
     * onCreateView moves this date forward to an offerable day. selectDate reads this field, not
     * its parameter, when keying predicted dates.
     */
    public Date selectedDate;
    public CalendarArgs configuration;
    /**
     * May stay null when no option was given, suggested or tapped; the OK button then passes null
     * to DeliveryOptionListener.
     */
    public DeliveryOption selectedDeliveryOption;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWrapContentSize();

        // The option list always starts hidden so the calendar is shown first, including after the
        // activity is recreated.
        deliveryOptionsFrame.setVisibility(View.GONE);

        // Runs once, starting from the date onCreateView already moved forward.
        if (needsInitialDate) {
            needsInitialDate = false;

            Date d = (Date) selectedDate.clone();
            DeliveryOption deliveryOption;
            if (configuration.deliveryOptions != null) {
                // Walks forward until the day has a zero-fee option. Each round steps to the next
                // day whose integer key exists in deliveryOptions, and stops once that day is more
                // than 31 days from selectedDate. For example, if the start day lists only paid
                // options and the next key present is two days later with a free option, d ends
                // there. If no free option exists within range, the range check ends the loop
                // instead.
                while ((deliveryOption = findDeliveryOption(d)) == null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    int month = DeliveryOption.dateKey(dateKeyFormat.format(c.getTime()));
                    // Skips days whose key has no list at all; the range check stops this when the
                    // map has no later keys.
                    while (!configuration.deliveryOptions.containsKey(month)) {
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        month = DeliveryOption.dateKey(dateKeyFormat.format(c.getTime()));
                        if (isBeyondMonthRange(c)) {
                            break;
                        }
                    }
                    d = c.getTime();
                    Calendar cc = Calendar.getInstance();
                    cc.setTime(d);
                    if (isBeyondMonthRange(cc)) {
                        break;
                    }
                }
                // A d within range means a free option was found there, so both suggestions are
                // recorded. Past the range, any suggestions already in configuration are left as
                // they were.
                Calendar cc = Calendar.getInstance();
                cc.setTime(d);
                if (!isBeyondMonthRange(cc)) {
                    configuration.suggestedDate = cc.getTime();
                    deliveryOption = findDeliveryOption(d);
                    if (deliveryOption != null) {
                        configuration.suggestedDeliveryOption = deliveryOption;
                    }
                }
            }

            // Suggestions apply only as a pair. Otherwise selectedDate stays and
            // selectedDeliveryOption stays null, since this path runs only when no initial or
            // saved option exists.
            if (configuration.suggestedDate != null && configuration.suggestedDeliveryOption != null) {
                selectedDate = configuration.suggestedDate;
                selectedDeliveryOption = configuration.suggestedDeliveryOption;
            }

            // With false, selectDate also picks the first option in that key's list as the
            // selected option, so a suggested option is put back afterwards.
            DeliveryOption suggestedOption = selectedDeliveryOption;
            selectDate(selectedDate, false);
            if (suggestedOption != null) {
                selectedDeliveryOption = suggestedOption;
                // The calendar gets a one-entry map from the selected date's key to the option's
                // delivery date.
                final HashMap<String, Date> predictedDeliveryDates = new HashMap<>();
                predictedDeliveryDates.put(dateKeyFormat.format(selectedDate), suggestedOption.deliveryDate);
                calendarView.setPredictedDeliveryDates(predictedDeliveryDates);
                calendarView.populateDays(false);
                refreshSummary(false);
            }
        }
    }

    /**
     * Returns the first option with a zero fee in the list for d's key. Returns null when the key
     * has no list or every option has a fee. compareTo also counts a fee of 0.00, which equals
     * would reject for its different scale. Callers must check that deliveryOptions is not null.
     */
    public final DeliveryOption findDeliveryOption(Date d) {
        int month = DeliveryOption.dateKey(dateKeyFormat.format(d));
        ArrayList<DeliveryOption> options = configuration.deliveryOptions.get(month);
        if (options != null) {
            for (DeliveryOption option : options) {
                if ((option.fee.compareTo(BigDecimal.ZERO) == 0)) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Builds the set of day keys the calendar should enable. Each option contributes its send date
     * key when usesSendDate is set, otherwise its delivery date key. Options sharing a day
     * collapse into one entry.
     */
    public static HashSet<String> collectDateKeys(HashMap<Integer, ArrayList<DeliveryOption>> optionsByMonth) {

        final HashSet<String> dateKeys = new HashSet<>();

        for (final ArrayList<DeliveryOption> options : optionsByMonth.values()) {
            for (final DeliveryOption option : options) {
                dateKeys.add(option.usesSendDate ? option.sendDateKey : option.deliveryDateKey);
            }
        }

        return dateKeys;
    }

    /**
     * With bottomRight true, opens the option list for the date's key over the calendar and waits
     * for a tap. With false, takes the list's first option straight away. With no deliveryOptions,
     * only the final summary refresh runs. The predicted map is keyed by the selectedDate field,
     * so callers pass the field or set it first.
     */
    public final void selectDate(final Date selectedDate, final boolean bottomRight) {

        final HashMap<Integer, ArrayList<DeliveryOption>> deliveryOptions = configuration.deliveryOptions;
        if (deliveryOptions != null) {

            final DateFormat deliveryOptionDateFormat = CalendarArgs.DATE_KEY_FORMAT;
            final String dateKey = deliveryOptionDateFormat.format(selectedDate);
            final int month = DeliveryOption.dateKey(dateKey);
            final ArrayList<DeliveryOption> options = deliveryOptions.get(month);

            if (bottomRight) {

                // The adapter is rebuilt from the list for the date's key each time the list
                // opens.
                final DeliveryOptionAdapter deliveryOptionAdapter = new DeliveryOptionAdapter(options);
                deliveryOptionsList.setAdapter(deliveryOptionAdapter);

                deliveryOptionsFrame.setVisibility(View.VISIBLE);

                deliveryOptionsFrame.requestLayout();

                // reveal the options frame from its bottom left corner
                final View frame = deliveryOptionsFrame;
                // The radius is the diagonal of the calendar dimension resources, so a circle
                // centred on the bottom-left corner covers the whole frame. With width 300 and
                // height 400 pixels it grows from 0 to 500 over 800 ms. The resources are used
                // because the frame was only just made visible and may not have a measured size
                // yet.
                final int width = (int) App.sharedInstance.getResources()
                        .getDimension(R.dimen.dortevik_calendar_width);
                final int height = (int) App.sharedInstance.getResources()
                        .getDimension(R.dimen.dortevik_calendar_height);
                final Animator animator = ViewAnimationUtils.createCircularReveal(frame, 0, height, 0.0F,
                        (float) Math.sqrt(height * height + width * width));
                frame.setVisibility(View.VISIBLE);
                animator.setDuration(800L);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animator) {

                        // Once the frame fully covers it, the calendar is hidden; INVISIBLE keeps
                        // its space in the layout.
                        calendarFrame.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(final Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(final Animator animator) {

                    }
                });

                // Tapping an option makes it the selection and marks its delivery date on the
                // calendar under the selected day's key. It then brings the calendar back, shrinks
                // the frame away and refreshes the summary without announcing.
                deliveryOptionsList.setOnItemClickListener((adapterView, view, position, id) -> {

                    UiHelper.getLogSink().logEvent(1727);

                    DeliveryCalendarDialog.this.selectedDeliveryOption = (DeliveryOption) adapterView
                            .getItemAtPosition(position);
                    final HashMap<String, Date> predictedDeliveryDates = new HashMap<>();
                    predictedDeliveryDates.put(dateKeyFormat.format(DeliveryCalendarDialog.this.selectedDate),
                            selectedDeliveryOption.deliveryDate);
                    calendarView.setPredictedDeliveryDates(predictedDeliveryDates);
                    calendarView.populateDays(false);

                    // The calendar is made visible before the frame shrinks, so it shows through
                    // as the frame disappears.
                    calendarFrame.setVisibility(View.VISIBLE);

                    // hide the options frame towards its bottom left corner
                    final View revealedFrame = deliveryOptionsFrame;
                    // By now the frame has been laid out, so its measured size gives the starting
                    // radius; the circle shrinks from the diagonal to 0 in 500 ms.
                    final int frameWidth = revealedFrame.getWidth();
                    final int frameHeight = revealedFrame.getHeight();
                    final Animator hideAnimator = ViewAnimationUtils.createCircularReveal(revealedFrame, 0,
                            frameHeight, (float) Math.sqrt(frameHeight * frameHeight + frameWidth * frameWidth),
                            0.0F);
                    hideAnimator.addListener(new CircularRevealListener(revealedFrame));
                    hideAnimator.setDuration(500L);
                    hideAnimator.setInterpolator(new AccelerateInterpolator());
                    hideAnimator.start();

                    if (deliveryOptionButton.getVisibility() == View.GONE) {
                        deliveryOptionButton.setVisibility(View.VISIBLE);
                    }
                    refreshSummary(false);
                });

                // Divider colour and height come from resources and are reapplied each time the
                // list opens.
                Drawable deliveryOptionsListDivider = new ColorDrawable(ResourceResolver.instance.getColor2(R
                        .string.alias_global_cellseparatorcolor_txt).intValue());
                deliveryOptionsList.setDivider(deliveryOptionsListDivider);
                final Resources resources = getResources();
                final int dimen = resources.getDimensionPixelSize(R.dimen.divider_height);
                deliveryOptionsList.setDividerHeight(dimen);

            } else {

                UiHelper.getLogSink().logEvent(1727);

                // A missing or empty list leaves the previous option and predicted dates
                // unchanged; the calendar is still redrawn and the summary refreshed.
                if (options != null && options.size() > 0) {
                    DeliveryCalendarDialog.this.selectedDeliveryOption = options.get(0);
                    final HashMap<String, Date> predictedDeliveryDates = new HashMap<>();
                    predictedDeliveryDates.put(dateKeyFormat.format(DeliveryCalendarDialog.this.selectedDate),
                            DeliveryCalendarDialog.this.selectedDeliveryOption.deliveryDate);
                    calendarView.setPredictedDeliveryDates(predictedDeliveryDates);
                }

                calendarView.populateDays(false);
                if (deliveryOptionButton.getVisibility() == View.GONE) {
                    deliveryOptionButton.setVisibility(View.VISIBLE);
                }
                refreshSummary(false);
            }
        }
        // Runs even without delivery options. In the false path it runs a second time, and this
        // call announces the header views.
        refreshSummary(!bottomRight);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsInitialDate = false;
        accessibilityHelper = new DialogAnimator(getActivity());

        final Bundle arguments = getArguments();
        // The fragment must be created with an arguments bundle. A missing configuration entry
        // falls back to a default CalendarArgs, so configuration is never null afterwards.
        configuration = (CalendarArgs) arguments.getSerializable("com.dortevik.extra.CONFIGURATION");

        if (configuration == null) {
            configuration = new CalendarArgs();
        }

        // On a fresh start, the date is the configured initial date or today at midnight; for
        // example, 14:35 becomes 00:00:00.000 of the same day.
        if (savedInstanceState == null) {
            Date initialDate = configuration.initialDate;
            if (initialDate != null) {
                this.selectedDate = initialDate;
            } else {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                this.selectedDate = cal.getTime();
            }

            // A given initial option is selected at once, and its delivery date is seeded into the
            // predicted map that onCreateView passes to the calendar. Without one,
            // onActivityCreated searches for a free option.
            DeliveryOption deliveryOption = configuration.initialDeliveryOption;
            if (deliveryOption != null) {
                selectedDeliveryOption = deliveryOption;
                if (this.selectedDate != null) {
                    final HashMap<String, Date> predictedDeliveryDates = new HashMap<>();
                    predictedDeliveryDates.put(dateKeyFormat.format(this.selectedDate),
                            selectedDeliveryOption.deliveryDate);
                    configuration.predictedDeliveryDates = predictedDeliveryDates;
                }
            } else {
                needsInitialDate = true;
            }
        }

        // Restores what onSaveInstanceState wrote. needsInitialDate stays false, so no search runs
        // after recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("com.dortevik.extra.DATE") != null) {
                this.selectedDate = (Date) savedInstanceState.getSerializable("com.dortevik.extra.DATE");
            }
            if (savedInstanceState.getSerializable("com.dortevik.extra.DELIVERY_OPTION") != null) {
                this.selectedDeliveryOption = (DeliveryOption) savedInstanceState.getSerializable("com.dortevik.extra" +
                        ".DELIVERY_OPTION");
            }
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        // Inflate the proper layout from resources
        View mainView = inflater.inflate(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout
                        .dortevik_calendar_dialog_portrait : R.layout.dortevik_calendar_dialog_landscape, container,
                false);

        // The no-title feature must be requested before the dialog's content is set, which the
        // fragment does after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        calendarFrame = mainView.findViewById(R.id.main_calendar_frame);

        // Extract view references, coloring each text view before looking up the next one
        this.detailsView = mainView.findViewById(R.id.date_details);
        this.dayNameView = mainView.findViewById(R.id.selected_day_date);
        this.dayOfMonthView = (TextView) DialogHelper.applyTextColorAndFind(ResourceResolver.instance,
                R.string.alias_global_calendardialogtitletextcolor_col, dayNameView, mainView,
                R.id.selected_day_of_month_date);
        this.yearView = (TextView) DialogHelper.applyTextColorAndFind(ResourceResolver.instance,
                R.string.alias_global_calendardialogtitletextcolor_col, dayOfMonthView, mainView,
                R.id.selected_year_date);
        this.descriptionView = (TextView) DialogHelper.applyTextColorAndFind(ResourceResolver.instance,
                R.string.alias_global_calendardialogtitletextcolor_col, yearView, mainView,
                R.id.optional_description);
        this.calendarView = (CalendarView) DialogHelper.applyTextColorAndFind(ResourceResolver.instance,
                R.string.alias_global_calendartextdescriptioncolor_col, descriptionView, mainView, R.id.calendar);
        this.calendarView.setLocale(UiHelper.getLocale());

        CalendarView calendarView = this.calendarView;
        // DateFormatSymbols arrays are indexed by Calendar day constants, 1 for Sunday through 7
        // for Saturday, with index 0 unused. Each label gets the full name plus the first letter
        // of the short name, so "Mon" gives "M".
        DateFormatSymbols symbols = new DateFormatSymbols(calendarView.locale);
        String[] shortWeekdays = symbols.getShortWeekdays();
        String[] weekdays = symbols.getWeekdays();
        int headerColor = ResourceResolver.instance.getColor2(R.string.alias_global_calendartextheadercolor_col);
        calendarView.setLabel(calendarView.sundayLabel, weekdays[1], shortWeekdays[1].substring(0, 1), headerColor);
        calendarView.setLabel(calendarView.mondayLabel, weekdays[2], shortWeekdays[2].substring(0, 1), headerColor);
        calendarView.setLabel(calendarView.tuesdayLabel, weekdays[3], shortWeekdays[3].substring(0, 1), headerColor);
        calendarView.setLabel(calendarView.wednesdayLabel, weekdays[4], shortWeekdays[4].substring(0, 1),
                headerColor);
        calendarView.setLabel(calendarView.thursdayLabel, weekdays[5], shortWeekdays[5].substring(0, 1),
                headerColor);
        calendarView.setLabel(calendarView.fridayLabel, weekdays[6], shortWeekdays[6].substring(0, 1), headerColor);
        calendarView.setLabel(calendarView.saturdayLabel, weekdays[7], shortWeekdays[7].substring(0, 1),
                headerColor);
        calendarView.dateDisplay.setTextColor(ResourceResolver.instance.getColor2(R.string
                .alias_global_calendartextheadercolor_col).intValue());
        calendarView.updateMonthDisplay(false);

        this.calendarView.setBackgroundColor(ResourceResolver.instance
                .getColor2(R.string.alias_global_calendarbackgroundnormalcolor_col));

        // Weekend exclusions and date bounds are copied from the configuration before the delivery
        // option keys may replace the enabled set.
        this.calendarView.dayAdapter.excludeSundays = configuration.excludeSundays;
        this.calendarView.dayAdapter.excludeSaturdays = configuration.excludeSaturdays;
        this.calendarView.setMinimumDay(configuration.minimumDay);
        this.calendarView.setMaximumDay(configuration.maximumDay);
        this.calendarView.setDisabledDates(configuration.disabledDates);
        this.calendarView.setEnabledDates(configuration.enabledDates);

        HashMap<Integer, ArrayList<DeliveryOption>> deliveryOptions = configuration.deliveryOptions;
        // When delivery options exist, the days they name become the calendar's enabled dates
        // instead of the configured set. The start-date scans below still test
        // configuration.enabledDates.
        if (deliveryOptions != null) {
            try {
                HashSet<String> deliveryOptionDates = collectDateKeys(deliveryOptions);
                this.calendarView.setEnabledDates(deliveryOptionDates);
            } catch (Exception e) {
                // keep the configured enabled dates
            }
        }

        // Carries the map seeded in onCreate when an initial option was given.
        this.calendarView.setPredictedDeliveryDates(configuration.predictedDeliveryDates);

        Calendar calendar = Calendar.getInstance();
        // starting dateKey by default is selected date
        Date date = this.selectedDate;

        Date minDate = configuration.minimumDay;
        HashSet<String> enabledDates = configuration.enabledDates;
        // The minimum day is used when the selected date is before it. Otherwise today is used
        // when the selected date is outside a non-null enabled set or inside the disabled set.
        if (minDate != null && minDate.after(date)) {
            // starting dateKey is min date
            date = (Date) configuration.minimumDay.clone();
        } else if (enabledDates == null || enabledDates.contains(dateKeyFormat.format(date))) {
            HashSet<String> disabledDates = configuration.disabledDates;
            if (disabledDates != null && disabledDates.contains(dateKeyFormat.format(date))) {
                date = Calendar.getInstance().getTime();
            }
        } else {
            date = Calendar.getInstance().getTime();
        }

        calendar.setTime(date);

        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        // Three forward scans follow, in order: to the first enabled day, past disabled days, and
        // up to the minimum day. Each runs once, so a day reached by a later scan is not tested
        // again by an earlier one. Each is bounded by isTwoYearsAhead, which is checked only after
        // a step.
        do {
            if (enabledDates == null || enabledDates.contains(dateKeyFormat.format(calendar.getTime()))) {
                break;
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } while (!isTwoYearsAhead(calendar));

        do {
            HashSet<String> disabledDates = configuration.disabledDates;

            if (disabledDates != null && disabledDates.contains(dateKeyFormat.format(calendar.getTime()))) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                break;
            }
        } while (!isTwoYearsAhead(calendar));

        do {
            Date dd = configuration.minimumDay;
            if (dd != null && dd.after(calendar.getTime())) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                break;
            }
        } while (!isTwoYearsAhead(calendar));
        weekday = calendar.get(Calendar.DAY_OF_WEEK);

        // With both weekend days excluded, a Saturday jumps two days to Monday, which the checks
        // below leave alone. With only one excluded, a single day is added, so an excluded
        // Saturday becomes Sunday and an excluded Sunday becomes Monday. These steps do not
        // recheck the enabled or disabled sets.
        if (configuration.excludeSaturdays && configuration.excludeSundays && weekday == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            weekday = calendar.get(Calendar.DAY_OF_WEEK);
        }

        if (configuration.excludeSaturdays && weekday == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            weekday = calendar.get(Calendar.DAY_OF_WEEK);
        }

        if (configuration.excludeSundays && weekday == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // This adjusted day becomes the selection that onActivityCreated searches from and
        // onResume shows.
        this.selectedDate = calendar.getTime();

        // A tapped day updates the field before selectDate, which keys predicted dates by the
        // field, then takes that day's first option.
        this.calendarView.setListener(selectedDate -> {
            this.selectedDate = selectedDate;
            selectDate(selectedDate, false);
        });

        // Delivery options button
        this.deliveryOptionButton = mainView.findViewById(R.id.delivery_option);

        deliveryOptionButton.setText(ResourceResolver.instance.getTextValue(R.string
                .alias_calendar_deliveryoptionbuttonlabel_txt));
        // Opens the option list for whatever date is currently selected.
        deliveryOptionButton.setOnClickListener(
                button -> {
                    selectDate(selectedDate, true);
                });

        // OK button
        this.okButton = mainView.findViewById(R.id.button_ok);

        this.okButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_calendar_donebuttonlabel_txt));
        // Only one listener is called, with dateSelectedListener taking precedence; the dialog
        // closes even when none is set.
        this.okButton.setOnClickListener(button -> {
            if (deliveryOptionListener == null) {
                deliveryOptionListener = dateListener;
            }
            if (dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(selectedDate);
            } else if (deliveryOptionListener != null) {
                deliveryOptionListener.onDeliveryOptionSelected(selectedDate, selectedDeliveryOption);
            }
            dismiss();
        });

        this.deliveryOptionsFrame = mainView.findViewById(R.id.delivery_options_frame);
        this.deliveryOptionsFrame.setBackgroundColor(Color.WHITE);

        this.deliveryOptionsTitle = mainView.findViewById(R.id.delivery_options_title);
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_calendardialogtitletextcolor_col,
                deliveryOptionsTitle);
        deliveryOptionsTitle.setText(ResourceResolver.instance.getTextValue(R.string
                .alias_calendar_screentitledeliveryoptions_txt));

        this.deliveryOptionsList = mainView.findViewById(R.id.delivery_options_list);

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause closes the dialog, for example when the app goes to the background.
        this.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pushes the selection into the calendar after creation or restore, then refreshes the
        // header without announcements.
        if (this.selectedDate != null) {
            this.calendarView.setSelectedDate(this.selectedDate);
            this.calendarView.invalidate();
        }
        refreshSummary(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back under the same keys in onCreate.
        outState.putSerializable("com.dortevik.extra.DATE", this.selectedDate);
        outState.putSerializable("com.dortevik.extra.DELIVERY_OPTION", this.selectedDeliveryOption);
    }

    /**
     * Fills the header from selectedDate, or blanks it when there is none, and shows the selected
     * option in descriptionView. multiScreen true also announces each updated view.
     */
    public final void refreshSummary(boolean multiScreen) {

        if (this.selectedDate != null) {
            this.dayNameView.setText(this.weekdayMonthFormat.format(selectedDate));
            this.dayOfMonthView.setText(this.dayOfMonthFormat.format(selectedDate));
            this.yearView.setText(this.yearFormat.format(selectedDate));
            if (multiScreen) {
                accessibilityHelper.announce(dayNameView);
                accessibilityHelper.announce(dayOfMonthView);
                accessibilityHelper.announce(yearView);
            }
        } else {
            this.dayNameView.setText("");
            this.dayOfMonthView.setText("");
            this.yearView.setText("");
        }

        if (this.selectedDeliveryOption != null) {
            deliveryOptionButton.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);

            // The dated form is used only when the option has a delivery date and non-empty send
            // and delivery keys that differ; an option whose two keys are equal shows just its
            // name. Both forms read name (fee), a line break, then a label and the delivery date
            // as in "Jun 05". usesSendDate only changes the label.
            if (selectedDeliveryOption.deliveryDate != null && selectedDeliveryOption.sendDateKey != null
                    && selectedDeliveryOption.deliveryDateKey != null && !selectedDeliveryOption.sendDateKey.isEmpty()
                    && !selectedDeliveryOption.deliveryDateKey.isEmpty()
                    && !selectedDeliveryOption.sendDateKey.equals(selectedDeliveryOption.deliveryDateKey)) {

                if (selectedDeliveryOption.usesSendDate) {
                    StringBuilder builder = new StringBuilder()
                            .append(selectedDeliveryOption.name)
                            .append(" (")
                            .append(selectedDeliveryOption.formattedFee())
                            .append(")\n");
                    DialogHelper.appendText(ResourceResolver.instance,
                            R.string.alias_calendar_deliveryoptionssenddatelabel_txt, builder, " ");
                    descriptionView.setText(
                            builder.append(shortDateFormat.format(selectedDeliveryOption.deliveryDate)).toString());

                } else {
                    StringBuilder builder = new StringBuilder()
                            .append(selectedDeliveryOption.name)
                            .append(" (")
                            .append(selectedDeliveryOption.formattedFee())
                            .append(")\n");
                    DialogHelper.appendText(ResourceResolver.instance,
                            R.string.alias_calendar_deliveryoptionsdatelabel_txt, builder, " ");
                    descriptionView.setText(
                            builder.append(shortDateFormat.format(selectedDeliveryOption.deliveryDate)).toString());
                }
            } else {
                descriptionView.setText(selectedDeliveryOption.name);
            }

            if (multiScreen) {
                accessibilityHelper.announce(descriptionView);
            }
        } else {
            // Without an option, only the button is hidden; descriptionView keeps its current
            // visibility and text.
            deliveryOptionButton.setVisibility(View.GONE);
        }

        // change look and feel to make entire summary section one button
        detailsView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The children lose focus, so accessibility focus lands on detailsView as a single
        // element.
        detailsView.setFocusable(true);
        detailsView.setClickable(true);
        dayNameView.setFocusable(false);
        dayOfMonthView.setFocusable(false);
        yearView.setFocusable(false);
        deliveryOptionButton.setFocusable(false);
    }

    /**
     * Measures the gap between calendar and selectedDate in whole days, truncated, in either
     * direction. For example, 31 days and 23 hours counts as 31 and is in range; 32 days is beyond
     * it.
     */
    public final boolean isBeyondMonthRange(Calendar calendar) {

        long result;

        Calendar cl = Calendar.getInstance();
        cl.setTime(selectedDate);
        long daysBetween = calendar.getTimeInMillis() - cl.getTimeInMillis();
        result = Math.abs(TimeUnit.MILLISECONDS.toDays(Math.abs(daysBetween)));

        return result > 31;
    }

    /**
     * Compares only year fields against selectedDate. From a December start the limit is reached
     * about 13 months later, and from a January start about 24 months later; earlier dates never
     * reach it.
     */
    public final boolean isTwoYearsAhead(Calendar calendar) {

        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate);

        return calendar.get(Calendar.YEAR) - c.get(Calendar.YEAR) >= 2;
    }

    /**
     * Receives only the date when the OK button is pressed.
     */
    public static interface DateSelectedListener {

        public abstract void onDateSelected(Date selectedDate);
    }

    /**
     * Receives the date and the option, which can be null when none was selected.
     */
    public static interface DeliveryOptionListener {

        public abstract void onDeliveryOptionSelected(final Date selectedDate, final DeliveryOption
                selectedDeliveryOption);
    }
}
