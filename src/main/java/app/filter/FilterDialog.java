/*
 * Presents an account-filter dialog that edits one FilterCriteria object in place and hands it
 * back to the target fragment when the user applies it. onCreateView picks the filter from saved
 * state, then from the arguments, and otherwise builds a default that selects every secondary
 * option of the account. It then builds the amount, date and type sections, each shown only when
 * its SECTION_* argument is true or missing. Listeners write edits straight into the filter, and
 * refreshViews copies the filter back into the widgets. Toggle listeners are kept in each toggle's
 * tag so bindToggle can set checked states without firing them. The apply button validates the
 * amount and date ranges, then sends the filter through onActivityResult, after the close
 * animation when there is one.
 */
package app.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import app.calendar.dialog.DeliveryCalendarDialog;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.idling.DialogAnimator;
import app.idling.DialogShowListener;
import e.f.f.j.account.AccountDetails2;
import app.core.data.model.calendar.CalendarArgs;
import app.model.filter.FilterCriteria;
import app.model.options.AccountFilterOption;
import app.navigation.BaseActivity;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import app.crash.CrashReporter;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Filter Dialog
 * <p/>
 * Used to specify values for filtering items such as transactions. None of the filters are "on"
 * unless a 'Switch' associated with a category is turned on. Each category has a unique view.
 */
public class FilterDialog extends DialogFragment {

    /**
     * Amount section views. They are assigned only when the SECTION_AMOUNT argument is true or
     * missing and stay null otherwise, so every later use checks amountGroup's visibility first.
     */
    public ViewGroup amountGroup;
    public TextView amountTitle;
    public CompoundButton amountToggle;
    public ViewGroup amountDetails;
    public TextView amountLoLabel;
    public CurrencyEditText amountLoInput;
    public TextView amountHiLabel;
    public CurrencyEditText amountHiInput;

    /**
     * Date section views. Like the amount views, they stay null when SECTION_DATE is false, and
     * code guards them with dateGroup's visibility.
     */
    public ViewGroup dateGroup;
    public TextView dateTitle;
    public CompoundButton dateToggle;
    public ViewGroup dateDetails;

    /**
     * One check box per date option, plus the text that shows a picked single date.
     * updateDateOptions and the specific-date picker listener keep exactly one of them marked,
     * matching filter.dateOption.
     */
    public TextView lastSevenLabel;
    public CheckBox lastSevenCheck;
    public TextView lastFourteenLabel;
    public CheckBox lastFourteenCheck;
    public TextView monthLabel;
    public CheckBox monthCheck;
    public TextView specificDateLabel;
    public TextView singleDateText;
    public CheckBox dateRangeCheck;
    public TextView dateRangeLabel;
    public ViewGroup dateRangeDetails;
    public TextView dateLoLabel;
    public TextView dateLoText;
    public TextView dateHiLabel;
    public TextView dateHiText;
    /**
     * Formats every date shown in singleDateText, dateLoText and dateHiText.
     */
    public final DateFormat dateFormat = DateFormatter.create();

    /**
     * The status section is hidden unconditionally in onCreateView, so none of its child views are
     * bound.
     */
    public ViewGroup statusGroup;

    public ViewGroup typeGroup;
    public TextView typeTitle;
    public CompoundButton typeToggle;
    public ViewGroup typeDetails;

    /**
     * Held so later callbacks can read the ACCOUNT_NUMBER key again, for example when resetting
     * the date range or building the type rows.
     */
    public Bundle arguments;
    /**
     * The single working copy of the criteria. Every listener mutates it directly,
     * onSaveInstanceState serializes it, and the apply button sends it back unchanged in type.
     */
    public FilterCriteria filter;

    /**
     * Set by the date-range row to clones of the account's start and end calendars and stored as
     * filter.dateLo/dateHi, so they are the same objects the picker listeners later change with
     * setTime. They stay null until that row is clicked; showDatePicker then falls back to the
     * filter's calendars.
     */
    public Calendar dateLoCalendar;
    public Calendar dateHiCalendar;

    /**
     * Picker bounds. minDate is always the account start; a null maxDate means the picker gets no
     * upper limit.
     */
    public Date minDate;
    public Date maxDate;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Set up the dialog.
        final View rootView = inflater.inflate(R.layout.filter_dialog, container);
        // getColor2 yields a boxed value here, hence intValue(); the root view carries the
        // dialog's visible background because the window's own background is made transparent
        // below.
        rootView.setBackground(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_filter_backgroundcolor_txt).intValue()));
        if (getDialog() != null) {
            // The show listener plays the open animation from the top-right corner, the same
            // corner the close animator uses on apply.
            getDialog().setOnShowListener(new DialogShowListener(rootView, DialogAnimator.Corner.TOP_RIGHT_CORNER));
            getDialog()
                    .getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Window features have to be requested before content is added to the window, so this runs
        // while the dialog's view is still being created.
        getDialog().getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);

        // Fetch the filter if it already exists.
        arguments = getArguments();
        // Saved state takes priority over the arguments, so edits made before a configuration
        // change survive instead of being replaced by the caller's original filter.
        if (savedInstanceState != null) {
            filter = (FilterCriteria) savedInstanceState.getSerializable("com.dortevik.extra.FILTER");
        } else if (!arguments.containsKey("com.dortevik.extra.FILTER")) {
            // Initialize a default filter.
            filter = new FilterCriteria();
            // "Turn on" every account option when the filter is created.
            AccountDetails2 account = App.sharedInstance.appConfig.findByCode(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER"));
            // The default filter selects every secondary option id of the account, so with the
            // type toggle on nothing is excluded until the user unticks rows.
            for (AccountFilterOption option : account.secondaryOptions) {
                filter.selectedTypes.add(option.id);
            }
        } else {
            // The caller's filter is used as-is and is modified in place by this dialog.
            filter = (FilterCriteria) arguments.getSerializable("com.dortevik.extra.FILTER");
        }

        // Set the earliest/latest dates for the current account.
        AccountDetails2 account = App.sharedInstance.appConfig.findByCode(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER"));
        // The account looked up by ACCOUNT_NUMBER must exist; its start calendar becomes the
        // earliest date any picker offers.
        minDate = account.startCalendar.getTime();
        // Limit the calendar UI to the latest date only when the account has date range
        // capability and the filter does not use the default range.
        boolean hasDefaultRange = filter.isDefaultRange();
        // Example: hasDateRange true and a non-default range gives maxDate = endCalendar's time;
        // hasDateRange false, or a default range, gives null and the picker is left unbounded
        // above.
        maxDate = account.hasDateRange && !hasDefaultRange ? account.endCalendar.getTime() : null;

        // Set up the apply button.
        MaterialButton applyButton = (MaterialButton) rootView.findViewById(R.id.action_button);
        // The button label comes from the resource resolver rather than the layout.
        UiHelper.stylePositiveFooterButton(applyButton, ResourceResolver.instance.getTextValue(R.string.alias_filter_applybutton_txt));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Logs the apply tap before validation, so rejected attempts are logged as well.
                UiHelper.getLogSink().logEvent(1769);

                // This else-if chain stops at the first failure. When the amount is invalid the
                // date range is not checked here, which is why the block below re-evaluates both
                // conditions.
                boolean isValid = true;
                // An invalid date range parameter is only relevant if the date toggle switch is on, and the 'date range' is selected.
                if (filter.amountEnabled && !isAmountRangeValid(FilterDialog.this)) {
                    isValid = false;
                } else if (filter.dateEnabled && filter.dateOption == FilterCriteria.DateOption.DATE_RANGE && !isDateRangeValid()) {
                    // A date range is validated only when the date toggle is on and DATE_RANGE is
                    // the chosen option; the preset options and a single date always pass.
                    isValid = false;
                }
                if (!isValid) {
                    // Both sections fail: one combined message is shown and both upper-bound
                    // labels get an error mark. The text watchers and picker listeners clear these
                    // marks with setError(null).
                    if (filter.amountEnabled && !isAmountRangeValid(FilterDialog.this)
                            && filter.dateEnabled && filter.dateOption == FilterCriteria.DateOption.DATE_RANGE && !isDateRangeValid()) {
                        // Both date and amount are invalid.
                        StringBuilder message = new StringBuilder();
                        message.append(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_invalid_input_title_txt)).append(": ");
                        message.append(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_change_amount_and_date_txt));
                        showSnackbar(message.toString());
                        amountHiLabel.setError("");
                        dateHiLabel.setError("");
                        return;
                    }
                    // Exactly one section failed. If amount filtering is off or its range is
                    // valid, the date range must be the failing one. Example: amount on, min 50,
                    // max 20, so compareTo gives 1, the amount is invalid and the else branch
                    // shows the amount message.
                    if (!filter.amountEnabled || isAmountRangeValid(FilterDialog.this)) {
                        StringBuilder message = new StringBuilder();
                        message.append(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_invalid_input_title_txt)).append(": ");
                        message.append(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_change_date_txt));
                        showSnackbar(message.toString());
                        dateHiLabel.setError("");
                    } else {
                        StringBuilder message = new StringBuilder();
                        message.append(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_invalid_input_title_txt)).append(": ");
                        message.append(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_change_amount_txt));
                        showSnackbar(message.toString());
                        amountHiLabel.setError("");
                    }
                    // Returning keeps the dialog open with the current edits so the user can
                    // correct them.
                    return;
                }
                // The result carries the filter under the same FILTER key this dialog reads from
                // its arguments and saved state.
                final Intent result = new Intent();
                result.putExtra("com.dortevik.extra.FILTER", filter);
                DialogAnimator.Corner corner = DialogAnimator.Corner.TOP_RIGHT_CORNER;

                // When an animator is returned, the result is delivered only in onAnimationEnd;
                // otherwise it is delivered at once. Both paths need a target fragment to have
                // been set on this dialog.
                final Animator closeAnimator = DialogAnimator.createCloseAnimator(getDialog(), rootView, false, corner);
                if (closeAnimator != null) {
                    closeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
                        }
                    });
                } else {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
                }
            }
        });

        // Amount Details
        amountGroup = (ViewGroup) rootView.findViewById(R.id.grp_amount_range);
        // The flag defaults to true, so a caller must pass false explicitly to hide the amount
        // section.
        if (arguments.getBoolean("com.dortevik.extra.SECTION_AMOUNT", true)) {
            amountGroup.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellbackgroundcolor_txt));
            styleDivider(amountGroup.findViewById(R.id.gen_divider_top));
            amountTitle = (TextView) amountGroup.findViewById(R.id.txt_title);
            amountTitle.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            amountTitle.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_amount_txt));
            // Its checked-change listener is attached in onResume, not here, so the initial state
            // can be set silently first.
            amountToggle = (CompoundButton) amountGroup.findViewById(R.id.btn_checkbox_or_switch);
            // Amount Range Details
            amountDetails = (ViewGroup) amountGroup.findViewById(R.id.grp_details);
            styleDivider(amountDetails.findViewById(R.id.gen_divider_sub_a));
            ViewGroup amountLoGroup = (ViewGroup) amountDetails.findViewById(R.id.grp_amount_lo);
            amountLoLabel = (TextView) amountLoGroup.findViewById(R.id.txt_label);
            amountLoLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            amountLoLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_amount_lo_txt));
            amountLoInput = (CurrencyEditText) amountLoGroup.findViewById(R.id.txt_value);
            amountLoInput.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt).intValue());

            // Only afterTextChanged does work; the other two callbacks are required by the
            // TextWatcher interface.
            amountLoInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {

                    // The amount error mark lives on the upper-bound label, so editing either
                    // bound clears it.
                    amountHiLabel.setError(null);
                    // Compares the stored minimum with the field's amount before the update below;
                    // filter.minAmount must be non-null here. The event is logged only when they
                    // differ.
                    if (!filter.minAmount.equals(amountLoInput.getAmount())) {
                        UiHelper.getLogSink().logEvent(1754);
                    }
                    try {
                        // When MoneyParser returns null the previous minimum is kept. A
                        // NumberFormatException is reported and also leaves the filter unchanged,
                        // so typing never throws out of the watcher.
                        BigDecimal amount = MoneyParser.parse(s.toString());
                        filter.minAmount = amount != null ? amount : filter.minAmount;
                    } catch (NumberFormatException parseException) {
                        parseException.printStackTrace();
                        CrashReporter.report(parseException, Collections.singletonMap("Exception onCreateView ", FilterDialog.this.getClass().getCanonicalName()));
                    }
                }
            });

            ViewGroup amountHiGroup = (ViewGroup) amountDetails.findViewById(R.id.grp_amount_hi);
            amountHiLabel = (TextView) amountHiGroup.findViewById(R.id.txt_label);
            amountHiLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            amountHiLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_amount_hi_txt) + "  ");
            amountHiInput = (CurrencyEditText) amountHiGroup.findViewById(R.id.txt_value);
            amountHiInput.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt).intValue());
            // Mirrors the minimum watcher for maxAmount, logging a different event id.
            amountHiInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    amountHiLabel.setError(null);
                    // filter.maxAmount must be non-null for this comparison.
                    if (!filter.maxAmount.equals(amountHiInput.getAmount())) {
                        UiHelper.getLogSink().logEvent(1755);
                    }
                    try {
                        BigDecimal newValue = MoneyParser.parse(s.toString());
                        // A null parse result keeps the old maximum, just like the minimum
                        // watcher.
                        filter.maxAmount = newValue != null ? newValue : filter.maxAmount;
                    } catch (NumberFormatException parseException) {
                        parseException.printStackTrace();
                        CrashReporter.report(parseException, Collections.singletonMap("Exception onCreateView ", FilterDialog.this.getClass().getCanonicalName()));
                    }
                }
            });
        } else {
            amountGroup.setVisibility(View.GONE);
        }

        // Date Details
        dateGroup = (ViewGroup) rootView.findViewById(R.id.grp_date_range);
        // Same default-true rule as the amount section.
        if (arguments.getBoolean("com.dortevik.extra.SECTION_DATE", true)) {
            dateGroup.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellbackgroundcolor_txt));
            styleDivider(dateGroup.findViewById(R.id.gen_divider_top));
            dateTitle = (TextView) dateGroup.findViewById(R.id.txt_title);
            dateTitle.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            dateTitle.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_txt));
            // As with the amount toggle, its listener is installed in onResume.
            dateToggle = (CompoundButton) dateGroup.findViewById(R.id.btn_checkbox_or_switch);
            // Date Details
            dateDetails = (ViewGroup) dateGroup.findViewById(R.id.grp_details);
            // The date details layout holds four sub-dividers, each styled like the section
            // dividers.
            styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_a));
            styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_b));
            styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_c));
            styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_d));
            ViewGroup lastSevenDaysGroup = (ViewGroup) dateDetails.findViewById(R.id.grp_last_seven);
            // Each preset row follows the same order: set the option, let FilterCriteria compute
            // the dates, then refresh the check marks from the new option.
            lastSevenDaysGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    UiHelper.getLogSink().logEvent(1757);
                    filter.dateOption = FilterCriteria.DateOption.LAST_07_DAYS;
                    filter.setLastSevenDays();
                    updateDateOptions();
                }
            });
            lastSevenLabel = (TextView) lastSevenDaysGroup.findViewById(R.id.txt_label);
            lastSevenLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            lastSevenLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_one_week_txt));
            lastSevenCheck = (CheckBox) lastSevenDaysGroup.findViewById(R.id.img_status);
            // The 14-day preset, wired exactly like the 7-day row but with its own option and date
            // computation.
            ViewGroup lastFourteenDaysGroup = (ViewGroup) dateDetails.findViewById(R.id.grp_last_fourteen);
            lastFourteenDaysGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    UiHelper.getLogSink().logEvent(1758);
                    filter.dateOption = FilterCriteria.DateOption.LAST_14_DAYS;
                    filter.setLastFourteenDays();
                    updateDateOptions();
                }
            });
            lastFourteenLabel = (TextView) lastFourteenDaysGroup.findViewById(R.id.txt_label);
            lastFourteenLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            lastFourteenLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_two_week_txt));
            lastFourteenCheck = (CheckBox) lastFourteenDaysGroup.findViewById(R.id.img_status);
            // Month-to-date preset; FilterCriteria.setMonthToDate computes its dates.
            ViewGroup monthToDateGroup = (ViewGroup) dateDetails.findViewById(R.id.grp_month_to_date);
            monthToDateGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    UiHelper.getLogSink().logEvent(1759);
                    filter.dateOption = FilterCriteria.DateOption.MONTH_TO_DATE;
                    filter.setMonthToDate();
                    updateDateOptions();
                }
            });
            monthLabel = (TextView) monthToDateGroup.findViewById(R.id.txt_label);
            monthLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            monthLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_month_txt));
            monthCheck = (CheckBox) monthToDateGroup.findViewById(R.id.img_status);
            ViewGroup specificDayGroup = (ViewGroup) dateDetails.findViewById(R.id.grp_specific_date);
            // Opens the picker instead of changing the filter immediately; see the listener built
            // for FILTER_ACTION_SPECIFIC_DATE.
            specificDayGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    UiHelper.getLogSink().logEvent(1760);
                    // dateOption, the check marks and the date text change only after a date is
                    // picked in the listener below; closing the picker keeps the current option.
                    showDatePicker(FILTER_ACTION_SPECIFIC_DATE);
                }
            });
            specificDateLabel = (TextView) specificDayGroup.findViewById(R.id.txt_label);
            specificDateLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            specificDateLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_single_txt));
            singleDateText = (TextView) specificDayGroup.findViewById(R.id.txt_value);
            singleDateText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt).intValue());
            ViewGroup dateRangeGroup = (ViewGroup) dateDetails.findViewById(R.id.grp_date_range);
            // Every tap resets the range to the account's full span, discarding any dates picked
            // earlier. The calendars are cloned so that later setTime calls on
            // filter.dateLo/dateHi do not change the account's own calendars.
            dateRangeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    UiHelper.getLogSink().logEvent(1762);
                    filter.dateOption = FilterCriteria.DateOption.DATE_RANGE;
                    // Reset the range to the account's earliest/latest dates.
                    dateLoCalendar = (Calendar) App.sharedInstance.appConfig
                            .findByCode(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER"))
                            .startCalendar
                            .clone();
                    dateHiCalendar = (Calendar) App.sharedInstance.appConfig
                            .findByCode(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER"))
                            .endCalendar
                            .clone();
                    // The filter now shares these calendar objects with
                    // dateLoCalendar/dateHiCalendar.
                    filter.dateHi = dateHiCalendar;
                    filter.dateLo = dateLoCalendar;
                    updateDateOptions();
                }
            });
            dateRangeLabel = (TextView) dateRangeGroup.findViewById(R.id.txt_label);
            dateRangeLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            dateRangeLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_range_txt));
            dateRangeCheck = (CheckBox) dateRangeGroup.findViewById(R.id.img_status);
            // Date Range Details
            dateRangeDetails = (ViewGroup) dateDetails.findViewById(R.id.grp_date_range_details);
            styleDivider(dateRangeDetails.findViewById(R.id.gen_divider_sub_a));
            ViewGroup dateRangeLoGroup = (ViewGroup) dateRangeDetails.findViewById(R.id.grp_date_range_lo);
            // Opens the picker to change the lower bound of the range.
            dateRangeLoGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showDatePicker(FILTER_ACTION_CHANGE_DATE_LO);
                }
            });
            dateLoLabel = (TextView) dateRangeLoGroup.findViewById(R.id.txt_label);
            dateLoLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            dateLoLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_date_lo_txt));
            dateLoText = (TextView) dateRangeLoGroup.findViewById(R.id.txt_value);
            dateLoText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt).intValue());
            ViewGroup dateRangeHiGroup = (ViewGroup) dateRangeDetails.findViewById(R.id.grp_date_range_hi);
            // Opens the picker to change the upper bound of the range.
            dateRangeHiGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showDatePicker(FILTER_ACTION_CHANGE_DATE_HI);
                }
            });
            dateHiLabel = (TextView) dateRangeHiGroup.findViewById(R.id.txt_label);
            dateHiLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            // The upper-bound label also carries the date error mark set by the apply button.
            dateHiLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_date_hi_txt) + "  ");
            dateHiText = (TextView) dateRangeHiGroup.findViewById(R.id.txt_value);
            dateHiText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt).intValue());
        } else {
            dateGroup.setVisibility(View.GONE);
        }

        // Still looked up so the top-divider logic below can test its visibility, which is always
        // GONE.
        statusGroup = (ViewGroup) rootView.findViewById(R.id.grp_status);
        statusGroup.setVisibility(View.GONE);

        // Type Details
        typeGroup = (ViewGroup) rootView.findViewById(R.id.grp_type);
        // Same default-true rule as the other sections.
        if (arguments.getBoolean("com.dortevik.extra.SECTION_TYPE", true)) {
            typeGroup.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellbackgroundcolor_txt));
            styleDivider(typeGroup.findViewById(R.id.gen_divider_top));
            typeTitle = (TextView) typeGroup.findViewById(R.id.txt_title);
            typeTitle.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
            typeTitle.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_type_txt));
            typeToggle = (CompoundButton) typeGroup.findViewById(R.id.btn_checkbox_or_switch);
            // Account Details
            typeDetails = (ViewGroup) typeGroup.findViewById(R.id.grp_details);
        } else {
            typeGroup.setVisibility(View.GONE);
        }

        // One row is inflated per secondary option of the account, so the list reflects the
        // account's current options rather than the filter's selectedTypes.
        if (typeGroup.getVisibility() != View.GONE) {
            for (final AccountFilterOption filterOption : App.sharedInstance.appConfig.findByCode(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER")).secondaryOptions) {
                ViewGroup accountGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_filter, null);
                // The option id in the tag is the key matched against filter.selectedTypes, both
                // on click and in refreshViews.
                accountGroup.setTag(filterOption.id);
                TextView descriptionText = (TextView) accountGroup.findViewById(R.id.txt_description);
                descriptionText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt).intValue());
                descriptionText.setText(filterOption.label);
                final CheckBox typeCheck = (CheckBox) accountGroup.findViewById(R.id.img_status);
                accountGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UiHelper.getLogSink().logEvent(1768);
                        // Flips membership of this row's id in selectedTypes and sets the check
                        // box to match. Example: the id is present, so it is removed and the box
                        // is unchecked.
                        final boolean isPresent = filter.selectedTypes.contains(v.getTag());
                        if (isPresent) {
                            filter.selectedTypes.remove(v.getTag());
                        } else {
                            filter.selectedTypes.add(v.getTag());
                        }
                        typeCheck.setChecked(!isPresent);
                    }
                });
                // Every row gets a styled divider; the first row's divider is hidden just below so
                // the list does not open with a line.
                styleDivider(accountGroup.findViewById(R.id.gen_divider));
                typeDetails.addView(accountGroup);
            }
            // Remove the divider from the first item.
            if (typeDetails.getChildCount() > 0) {
                typeDetails.getChildAt(0).findViewById(R.id.gen_divider).setVisibility(View.GONE);
            }
        }

        // Hide the top divider for the top visible view.
        if (typeGroup.getVisibility() != View.GONE) {
            typeGroup.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (statusGroup.getVisibility() != View.GONE) {
            statusGroup.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (dateGroup.getVisibility() != View.GONE) {
            dateGroup.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (amountGroup.getVisibility() != View.GONE) {
            amountGroup.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        }

        // On a fresh start the widgets are filled here. After a restore, onViewStateRestored does
        // it instead, once the framework has restored widget state, so the saved filter overrides
        // that state.
        if (savedInstanceState == null) {
            refreshViews();
        }
        return rootView;
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the framework restores widget states, so the widgets show the filter rather
        // than stale restored values.
        refreshViews();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog takes 80% of each screen dimension but keeps at least a 150 px margin.
        Window window = getDialog().getWindow();
        int width;
        int height;
        double widthPercentage = 80;
        double heightPercentage = 80;
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        width = size.x;
        height = size.y;

        // width / 100 is integer division before the multiplication. Example: width 1099 gives 10
        // * 80 = 800, not 879.2.
        int adjustedWidth = (int) ((width / 100) * widthPercentage);
        int adjustedHeight = (int) ((height / 100) * heightPercentage);

        // Keep at least a 150 px margin to the screen edges.
        int iPhoneDiff = 150;
        // Example: width 1080 gives 864, and 864 + 150 = 1014 fits, so 864 is kept; width 600
        // gives 480, and 630 exceeds 600, so the width becomes 450.
        width = (adjustedWidth + iPhoneDiff) > width ? width - iPhoneDiff : adjustedWidth;
        height = (adjustedHeight + iPhoneDiff) > height ? height - iPhoneDiff : adjustedHeight;

        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each listener is created here and stored in its toggle's tag before being attached,
        // because bindToggle re-reads the tag to reattach it after a silent state change.
        if (amountGroup.getVisibility() != View.GONE) {
            amountToggle.setTag(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    UiHelper.getLogSink().logEvent(1753);
                    // Toggling writes the enabled flag and shows or hides the section's details
                    // immediately; it does not reset the values already entered.
                    filter.amountEnabled = isChecked;
                    amountDetails.setVisibility(filter.amountEnabled ? View.VISIBLE : View.GONE);
                }
            });
            amountToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) amountToggle.getTag());
        }
        if (dateGroup.getVisibility() != View.GONE) {
            dateToggle.setTag(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    UiHelper.getLogSink().logEvent(1756);
                    filter.dateEnabled = isChecked;
                    dateDetails.setVisibility(filter.dateEnabled ? View.VISIBLE : View.GONE);
                }
            });
            dateToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) dateToggle.getTag());
        }
        if (typeGroup.getVisibility() != View.GONE) {
            typeToggle.setTag(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    UiHelper.getLogSink().logEvent(1767);
                    filter.typeEnabled = isChecked;
                    typeDetails.setVisibility(filter.typeEnabled ? View.VISIBLE : View.GONE);
                }
            });
            typeToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) typeToggle.getTag());
        }
        // Runs on every resume, so the widgets are re-synced from the filter each time the dialog
        // returns to the foreground.
        refreshViews();
    }

    /**
     * Update the various filter 'switches' to reflect the current filter state.
     */
    public final void refreshViews() {
        // Amount
        if (amountGroup.getVisibility() != View.GONE) {
            // bindToggle sets the state without firing the listener, so refreshing does not log
            // toggle events.
            bindToggle(amountToggle, filter.amountEnabled);
            amountDetails.setVisibility(filter.amountEnabled ? View.VISIBLE : View.GONE);
            amountLoInput.setAmount(filter.minAmount);
            amountHiInput.setAmount(filter.maxAmount);
        }

        // Date/Time
        if (dateGroup.getVisibility() != View.GONE) {
            bindToggle(dateToggle, filter.dateEnabled);
            dateDetails.setVisibility(filter.dateEnabled ? View.VISIBLE : View.GONE);
            // Also fills the date texts for SPECIFIC_DATE and DATE_RANGE.
            updateDateOptions();
        }

        // Type
        if (typeGroup.getVisibility() != View.GONE) {
            bindToggle(typeToggle, filter.typeEnabled);
            typeDetails.setVisibility(filter.typeEnabled ? View.VISIBLE : View.GONE);
            // Each row's tag holds its option id; a row is checked exactly when that id is in
            // selectedTypes.
            for (int i = 0; i < typeDetails.getChildCount(); ++i) {
                View view = typeDetails.getChildAt(i);
                CheckBox checkImage = (CheckBox) view.findViewById(R.id.img_status);
                checkImage.setChecked(filter.selectedTypes.contains(view.getTag()));
            }
        }
    }

    /**
     * Update the various date range options to reflect the selected range.
     */
    public final void updateDateOptions() {
        // filter.dateOption must not be null, because a switch on a null enum throws a
        // NullPointerException.
        final FilterCriteria.DateOption option = filter.dateOption;
        switch (option) {
            // For each option, its own check mark is set and the others cleared. Only
            // SPECIFIC_DATE shows the single-date text and only DATE_RANGE shows the range
            // details.
            case LAST_07_DAYS:
                lastSevenCheck.setChecked(true);
                lastFourteenCheck.setChecked(false);
                monthCheck.setChecked(false);
                singleDateText.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;

            case LAST_14_DAYS:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(true);
                monthCheck.setChecked(false);
                singleDateText.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;

            case MONTH_TO_DATE:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthCheck.setChecked(true);
                singleDateText.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;

            // A single date is stored in both dateLo and dateHi, so showing dateHi is enough.
            case SPECIFIC_DATE:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthCheck.setChecked(false);
                singleDateText.setVisibility(View.VISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                singleDateText.setText(dateFormat.format(filter.dateHi.getTime()));
                break;

            case DATE_RANGE:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthCheck.setChecked(false);
                singleDateText.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(true);
                dateRangeDetails.setVisibility(View.VISIBLE);
                // Both bound calendars must be non-null when DATE_RANGE is selected.
                dateLoText.setText(dateFormat.format(filter.dateLo.getTime()));
                dateHiText.setText(dateFormat.format(filter.dateHi.getTime()));
                break;

            default:
                break;
        }
    }

    /**
     * Validate if the Amount range is valid: the minimum amount must not be greater than the
     * maximum amount.
     */
    public static boolean isAmountRangeValid(FilterDialog filterDialog) {
        // BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so the range is valid
        // whenever min <= max. Example: min 10.00 and max 10 compare as 0, which is valid.
        int comparison = filterDialog.filter.minAmount.compareTo(filterDialog.filter.maxAmount);
        return (comparison != 1);
    }

    /**
     * Validate if the Date range is valid: the start date must not be after the end date.
     */
    public final boolean isDateRangeValid() {
        // Equal instants count as valid, so a range starting and ending at the same moment passes.
        return filter.dateLo.getTimeInMillis() <= filter.dateHi.getTimeInMillis();
    }

    /**
     * Style the divider views between each category.
     *
     * @param divider The divider view between two categories
     */
    public final void styleDivider(final View divider) {
        // The divider must already have layout params, which views inflated inside a parent layout
        // have; its height is replaced by the divider_height dimension.
        divider.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellseparatorcolor_txt));
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.divider_height);
        divider.setLayoutParams(layoutParams);
    }

    /**
     * Show a Snackbar with the provided message.
     *
     * @param message The message to display
     */
    public Snackbar showSnackbar(final String message) {
        // The host activity must be a BaseActivity; the snackbar is anchored to this dialog's root
        // view.
        return ((BaseActivity) getActivity()).showViewSnackbar(getView(), message);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key onCreateView checks first, which is how edits survive
        // re-creation.
        outState.putSerializable("com.dortevik.extra.FILTER", filter);
    }

    /**
     * Binds the CompoundButton state to the toggle without calling listeners.
     *
     * @param toggle    {@link CompoundButton} Toggle control.
     * @param isChecked {@link Boolean} New checked state.
     */
    public final void bindToggle(final CompoundButton toggle, final boolean isChecked) {

        // Detaching first keeps setChecked from firing the listener. Before onResume the tag is
        // still null, so the toggle is left with no listener until onResume installs one.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(isChecked);
        toggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) toggle.getTag());
    }

    /**
     * Request codes used only to choose a branch in showDatePicker; any other value makes it
     * return without showing anything.
     */
    private static final int FILTER_ACTION_CHANGE_DATE_LO = 402;
    private static final int FILTER_ACTION_CHANGE_DATE_HI = 403;
    private static final int FILTER_ACTION_SPECIFIC_DATE = 401;

    public final void showDatePicker(int action) {

        // Every picker is bounded below by minDate; the upper bound is set only when maxDate is
        // non-null.
        final CalendarArgs builder = new CalendarArgs();
        builder.setMinDate(minDate);
        if (maxDate != null) {
            builder.setMaxDate(maxDate);
        }
        DeliveryCalendarDialog fragment = new DeliveryCalendarDialog();
        DeliveryCalendarDialog.DateSelectedListener listener;
        switch (action) {

            case FILTER_ACTION_CHANGE_DATE_LO:
                // When the range row was never tapped in this instance, for example after a
                // restore, the filter's own calendar is used and becomes the cached one.
                dateLoCalendar = (dateLoCalendar == null) ? filter.dateLo : dateLoCalendar;
                builder.setSelectedDate(dateLoCalendar.getTime());
                fragment.setArguments(builder.build());
                // Mutates filter.dateLo in place, which is the same object as dateLoCalendar when
                // the range row set it. The error is cleared on the upper label because that is
                // where the date error is shown.
                listener = date -> {

                    UiHelper.getLogSink().logEvent(1763);
                    dateHiLabel.setError(null);
                    filter.dateLo.setTime(date);
                    dateLoText.setText(dateFormat.format(filter.dateLo.getTime()));
                };
                break;

            case FILTER_ACTION_CHANGE_DATE_HI:
                // Same fallback as the lower bound, for the upper calendar.
                dateHiCalendar = (dateHiCalendar == null) ? filter.dateHi : dateHiCalendar;
                builder.setSelectedDate(dateHiCalendar.getTime());
                fragment.setArguments(builder.build());
                listener = date -> {

                    UiHelper.getLogSink().logEvent(1764);
                    dateHiLabel.setError(null);
                    filter.dateHi.setTime(date);
                    dateHiText.setText(dateFormat.format(filter.dateHi.getTime()));
                };
                break;

            case FILTER_ACTION_SPECIFIC_DATE:
                // The specific-date picker always opens on the account's earliest date, not on any
                // date already chosen.
                builder.setSelectedDate(minDate);
                fragment.setArguments(builder.build());
                // Only a picked date switches the option to SPECIFIC_DATE. It sets both bounds to
                // that date and updates the check marks and text the same way updateDateOptions
                // does for this option.
                listener = date -> {

                    UiHelper.getLogSink().logEvent(1761);
                    filter.dateOption = FilterCriteria.DateOption.SPECIFIC_DATE;
                    filter.dateHi.setTime(date);
                    filter.dateLo.setTime(date);
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(false);
                    monthCheck.setChecked(false);
                    singleDateText.setVisibility(View.VISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    singleDateText.setText(dateFormat.format(filter.dateHi.getTime()));
                };
                break;

            default:
                return;
        }
        // The listener is set before the picker is shown, so a date picked at any time reaches the
        // matching branch above.
        fragment.dateSelectedListener = listener;
        fragment.show(getFragmentManager(), DeliveryCalendarDialog.TAG);

    }

}
