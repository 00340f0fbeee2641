package app.filter.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import androidx.appcompat.app.AlertDialog;

import app.idling.DialogAnimator;
import app.navigation.BaseActivity;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.core.data.model.calendar.CalendarArgs;
import app.model.filter.FilterCriteria;
import e.f.f.j.transaction.FilterItem;
import e.f.f.j.transaction.TransactionList;
import app.core.util.format.DateFormatter;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple Android Dialog Fragment used for displaying the filter
 * dialog
 */
public class FilterDialogFragment extends DialogFragment {

    /**
     * The format to use for displaying dates
     */
    public final DateFormat dateFormat = DateFormatter.createDateFormat();
    /**
     * The root view hosting the dialog display
     */
    public View rootView;
    /** The current list of items being filtered */
    public List<? extends FilterItem> filterItems;
    /**
     * The filter being configured by this dialog
     */
    public FilterCriteria filter;
    /**
     * The section for amount related filter selections
     */
    public ViewGroup amountSection;
    /**
     * The section for date related filter selections
     */
    public ViewGroup dateSection;
    /**
     * The section for status related filter selections
     */
    public ViewGroup statusSection;
    /**
     * The container for status filter options
     */
    public ViewGroup statusDetails;
    /**
     * The section for type related filter selections
     */
    public ViewGroup typeSection;
    /**
     * The container for type filter options
     */
    public ViewGroup typeDetails;
    /**
     * Captures user input for the low end of the amount range to filter by
     */
    public CurrencyEditText amountLowField;
    /**
     * Captures user input for the high end of the amount range to filter by
     */
    public CurrencyEditText amountHighField;
    /**
     * The switch for toggling the applying amount filter
     */
    public CompoundButton amountToggle;
    /**
     * The section for amount range filter selections
     */
    public ViewGroup amountDetails;
    /**
     * The toggle for applying date filter
     */
    public CompoundButton dateToggle;
    /**
     * The container for the specific and relative date options
     */
    public ViewGroup dateDetails;
    /**
     * The checkbox for selecting a filter of "last 7 days"
     */
    public CheckBox lastSevenDaysBox;
    /**
     * The checkbox for selecting a filter of "last 14 days"
     */
    public CheckBox lastFourteenDaysBox;
    /**
     * The checkbox for selecting a filter of "month to date"
     */
    public CheckBox monthToDateBox;
    /**
     * The text for the specific date selected
     */
    public TextView specificDateText;
    /**
     * The checkbox for selecting a date range
     */
    public CheckBox dateRangeBox;
    /**
     * The container for the date range filter options
     */
    public ViewGroup dateRangeDetails;
    /**
     * The text for the lower end of the date range
     */
    public TextView dateLowText;
    /**
     * The text for the higher end of the date range
     */
    public TextView dateHighText;
    /**
     * The toggle for applying status filter
     */
    public CompoundButton statusToggle;
    /** The toggle for applying type filter */
    public CompoundButton typeToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the Views */
        rootView =  inflater.inflate(R.layout.filter_dialog, container);

        /* Retrieve our filter list */
        TransactionList transactionList = App.sharedInstance.appConfig.branches.value;
        // The items come from the application-wide transaction data, which must be a
        // TransactionList. They are used both for the status and type options and for the match
        // count on apply.
        filterItems = transactionList.transactions;

        /* Remove the title bar */
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Bundle args = getArguments();
        // State is chosen in this order: a saved filter from a recreated instance, then the FILTER
        // argument, then a new default filter. Arguments must be set, because they are read here
        // without a null check and again for each section flag.
        if (savedInstanceState != null && savedInstanceState.getSerializable("com.dortevik.extra.FILTER") != null) {
            filter = (FilterCriteria) savedInstanceState.getSerializable("com.dortevik.extra.FILTER");
        } else if (!args.containsKey("com.dortevik.extra.FILTER")) {
            filter = new FilterCriteria();
        } else {
            filter = (FilterCriteria) args.getSerializable("com.dortevik.extra.FILTER");
        }

        /* Button to apply filter choices */
        final TextView filterButton = rootView.findViewById(R.id.action_button);
        /* Apply button color */
        filterButton.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_applybuttoncolor_txt));
        filterButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_applybutton_txt));
        filterButton.setOnClickListener(view -> {
            /* Analytic: apply button clicked */
            UiHelper.getLogSink().logEvent(1769);
            boolean isValid = true;
            String errorMessage = "";
            // The three checks are mutually exclusive: this one excludes the case where the date
            // range is also invalid, the next excludes the case where the amount is also invalid,
            // and the third covers both. Exactly one message is therefore built, and the snackbar
            // shows a single combined text.
            if (filter.amountEnabled && !isAmountRangeValid() && !(filter.dateEnabled && filter.dateOption == FilterCriteria.DateOption.DATE_RANGE && !isDateRangeValid())) {
                /* Amount is the only non-valid criteria */
                errorMessage = new StringBuilder()
                        .append(ResourceResolver.instance
                                .getTextValue(R.string.alias_global_filter_invalid_input_title_txt))
                        .append(": ")
                        .append(ResourceResolver.instance
                                .getTextValue(R.string.alias_global_filter_change_amount_txt))
                        .toString();
                // Flags the high amount field as the one in error. The wording itself is shown in
                // the snackbar, not on the field.
                amountHighField.setError("");
                isValid = false;
            }
            if (filter.dateEnabled && filter.dateOption == FilterCriteria.DateOption.DATE_RANGE && !isDateRangeValid() && !(filter.amountEnabled && !isAmountRangeValid())) {
                    /* Date is the only non-valid criteria */
                errorMessage = new StringBuilder()
                        .append(ResourceResolver.instance
                                .getTextValue(R.string.alias_global_filter_invalid_input_title_txt))
                        .append(": ")
                        .append(ResourceResolver.instance
                                .getTextValue(R.string.alias_global_filter_change_date_txt))
                        .toString();
                dateHighText.setError("");
                isValid = false;
            }
            // Runs only when both amount and date range fail, so the combined message and both
            // field flags are set together.
            if (filter.amountEnabled && !isAmountRangeValid() && filter.dateEnabled && filter.dateOption == FilterCriteria.DateOption.DATE_RANGE && !isDateRangeValid()) {
                    /* Both criteria are invalid */
                errorMessage = new StringBuilder()
                        .append(ResourceResolver.instance
                                .getTextValue(R.string.alias_global_filter_invalid_input_title_txt))
                        .append(": ")
                        .append(ResourceResolver.instance
                                .getTextValue(R.string.alias_global_filter_change_amount_and_date_txt))
                        .toString();
                amountHighField.setError("");
                dateHighText.setError("");
                isValid = false;
            }
            if (isValid) {
                /* Check if any items will pass this filter */
                int passCount = 0;
                for (FilterItem item : filterItems) {
                    if (filter.matches(item)) {
                        passCount++;
                    }
                }
                // When the list has items but none pass, the no-items alert (id 400) is shown and
                // this dialog stays open so the criteria can be changed. An empty list skips the
                // alert, so the filter is returned even though nothing can match.
                if (passCount <= 0 && !filterItems.isEmpty()) {
                    showFilterDialog(400);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("com.dortevik.extra.FILTER", filter);
                    // Requires a target fragment set by the caller. The result code 1 and the
                    // FILTER extra are how the target receives the configured criteria.
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(),
                            1, intent
                    );
                    // The filter dialog is dismissed only after the result has been delivered to
                    // the target fragment.
                    DialogAnimator.animateDismiss(getDialog(), rootView, false, DialogAnimator.Corner.TOP_RIGHT_CORNER);
                }
            } else {
                // Reached only when one of the three checks above failed, so errorMessage has been
                // set.
                showSnackbar(errorMessage);
            }
        });

        /* Amount Range Section */
        amountSection = rootView.findViewById(R.id.grp_amount_range);
        if (getArguments().getBoolean("com.dortevik.extra.SECTION_AMOUNT", true)) {
            amountSection.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellbackgroundcolor_txt));

            /* Top Divider */
            applyDividerStyle(amountSection.findViewById(R.id.gen_divider_top));

            /* Title */
            final TextView amountTitle = amountSection.findViewById(R.id.txt_title);
            /* Apply the label color */
            amountTitle.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            amountTitle.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_amount_txt));

            /* Toggle */
            amountToggle = amountSection.findViewById(R.id.btn_checkbox_or_switch);
            // The listener is kept in the view tag so setToggleChecked can detach and reattach it.
            // It uses amountDetails, which is assigned a few lines below, before any toggle change
            // can reach it.
            amountToggle.setTag((CompoundButton.OnCheckedChangeListener) (toggle, isChecked) -> {
                /* Analytic: amount switch clicked */
                UiHelper.getLogSink().logEvent(1753);
                filter.amountEnabled = isChecked;
                amountDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });
            /* Set the actual on checked listener */
            amountToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) amountToggle.getTag());

            /* Details */
            amountDetails = amountSection.findViewById(R.id.grp_details);
            /* Top Divider */
            applyDividerStyle(amountDetails.findViewById(R.id.gen_divider_sub_a));

            /* Amount Low */
            final ViewGroup amountLowSection = amountDetails.findViewById(R.id.grp_amount_lo);
            /* Label */
            final TextView amountLow = amountLowSection.findViewById(R.id.txt_label);
            /* Apply the label color */
            amountLow.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            amountLow.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_amount_lo_txt));
            /* Value */
            amountLowField = (CurrencyEditText) amountLowSection.findViewById(R.id.txt_value);
            /* Apply the value color */
            amountLowField.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt));
            amountLowField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Logs only when the amount read from the field differs from the stored one.
                    // filter.minAmount must be non-null, because equals is called on it.
                    if (!filter.minAmount.equals(amountLowField.getAmount())) {
                        /* Analytic: low amount changed */
                        UiHelper.getLogSink().logEvent(1754);
                    }
                    filter.minAmount = amountLowField.getAmount();
                }
            });

            /* Amount High */
            final ViewGroup amountHighSection = amountDetails.findViewById(R.id.grp_amount_hi);
            /* Label */
            final TextView amountHigh = amountHighSection.findViewById(R.id.txt_label);
            /* Apply the label color */
            amountHigh.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            amountHigh.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_amount_hi_txt));
            /* Value */
            amountHighField = (CurrencyEditText) amountHighSection.findViewById(R.id.txt_value);
            /* Apply the value color */
            amountHighField.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt));
            amountHighField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Logs only when the amount read from the field differs from the stored one.
                    // filter.maxAmount must be non-null, because equals is called on it.
                    if (!filter.maxAmount.equals(amountHighField.getAmount())) {
                    /* Analytic: high amount changed */
                        UiHelper.getLogSink().logEvent(1755);
                    }
                    filter.maxAmount = amountHighField.getAmount();
                }
            });
        } else {
            // A section turned off by its argument stays GONE. restoreSelections and the divider
            // logic both skip GONE sections.
            amountSection.setVisibility(View.GONE);
        }

        /* Date Range Section */
        dateSection = rootView.findViewById(R.id.grp_date_range);
        if (getArguments().getBoolean("com.dortevik.extra.SECTION_DATE", true)) {
            dateSection.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellbackgroundcolor_txt));

            /* Top Divider */
            applyDividerStyle(dateSection.findViewById(R.id.gen_divider_top));

            /* Title */
            final TextView dateTitle = dateSection.findViewById(R.id.txt_title);
            /* Apply the label color */
            dateTitle.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            dateTitle.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_txt));

            /* Toggle */
            dateToggle = dateSection.findViewById(R.id.btn_checkbox_or_switch);
            dateToggle.setTag((CompoundButton.OnCheckedChangeListener) (toggle, isChecked) -> {
                /* Analytic: date switch clicked */
                UiHelper.getLogSink().logEvent(1756);
                filter.dateEnabled = isChecked;
                dateDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });
            /* Set the actual on checked listener */
            dateToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) dateToggle.getTag());

            /* Details */
            dateDetails = dateSection.findViewById(R.id.grp_details);
            /* Dividers */
            applyDividerStyle(dateDetails.findViewById(R.id.gen_divider_sub_a));
            applyDividerStyle(dateDetails.findViewById(R.id.gen_divider_sub_b));
            applyDividerStyle(dateDetails.findViewById(R.id.gen_divider_sub_c));
            applyDividerStyle(dateDetails.findViewById(R.id.gen_divider_sub_d));

            /* Last 7 Days */
            final ViewGroup lastSevenDays = dateDetails.findViewById(R.id.grp_last_seven);
            // The date options behave as a single choice. Each click sets dateOption, checks only
            // its own box, hides the specific date text and collapses the range details.
            lastSevenDays.setOnClickListener(view -> {
                /* Analytic: last 7 days clicked */
                UiHelper.getLogSink().logEvent(1757);
                filter.dateOption = FilterCriteria.DateOption.LAST_07_DAYS;
                filter.setLastSevenDays();
                lastSevenDaysBox.setChecked(true);
                lastFourteenDaysBox.setChecked(false);
                monthToDateBox.setChecked(false);
                specificDateText.setVisibility(View.INVISIBLE);
                dateRangeBox.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
            });
            final TextView lastSevenDaysLabel = lastSevenDays.findViewById(R.id.txt_label);
            /* Apply the label color */
            lastSevenDaysLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            lastSevenDaysLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_one_week_txt));
            lastSevenDaysBox = (CheckBox) lastSevenDays.findViewById(R.id.img_status);
            // Initial state only. restoreSelections decides which date option ends up checked.
            lastSevenDaysBox.setChecked(true);

            /* Last 14 Days */
            final ViewGroup lastFourteenDays = dateDetails.findViewById(R.id.grp_last_fourteen);
            lastFourteenDays.setOnClickListener(view -> {
                /* Analytic: last 14 days clicked */
                UiHelper.getLogSink().logEvent(1758);

                filter.dateOption = FilterCriteria.DateOption.LAST_14_DAYS;
                filter.setLastFourteenDays();
                lastSevenDaysBox.setChecked(false);
                lastFourteenDaysBox.setChecked(true);
                monthToDateBox.setChecked(false);
                specificDateText.setVisibility(View.INVISIBLE);
                dateRangeBox.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
            });
            final TextView lastFourteenDaysLabel = lastFourteenDays.findViewById(R.id.txt_label);
            /* Apply the label color */
            lastFourteenDaysLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            lastFourteenDaysLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_two_week_txt));
            lastFourteenDaysBox = (CheckBox) lastFourteenDays.findViewById(R.id.img_status);
            // All four date option boxes start checked. restoreSelections then leaves only the box
            // for filter.dateOption checked.
            lastFourteenDaysBox.setChecked(true);

            /* Month To Date */
            final ViewGroup monthToDate = dateDetails.findViewById(R.id.grp_month_to_date);
            monthToDate.setOnClickListener(view -> {
                /* Analytic: month to date clicked */
                UiHelper.getLogSink().logEvent(1759);

                filter.dateOption = FilterCriteria.DateOption.MONTH_TO_DATE;
                filter.setMonthToDate();
                lastSevenDaysBox.setChecked(false);
                lastFourteenDaysBox.setChecked(false);
                monthToDateBox.setChecked(true);
                specificDateText.setVisibility(View.INVISIBLE);
                dateRangeBox.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
            });
            final TextView monthToDateLabel = monthToDate.findViewById(R.id.txt_label);
            /* Apply the label color */
            monthToDateLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            monthToDateLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_month_txt));
            monthToDateBox = (CheckBox) monthToDate.findViewById(R.id.img_status);
            monthToDateBox.setChecked(true);

            /* Specific Date */
            final ViewGroup specificDate = dateDetails.findViewById(R.id.grp_specific_date);
            // The option changes only when a date is picked in the calendar. Dismissing the picker
            // leaves the previous date option in place.
            specificDate.setOnClickListener(view -> {
                /* Analytic: specific date clicked */
                UiHelper.getLogSink().logEvent(1760);
                showFilterDialog(401);
            });
            final TextView specificDateLabel = specificDate.findViewById(R.id.txt_label);
            /* Apply the label color */
            specificDateLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            specificDateLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_single_txt));
            specificDateText = (TextView) specificDate.findViewById(R.id.txt_value);
            /* Apply the value color */
            specificDateText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt));

            /* Date Range */
            final ViewGroup dateRange = dateDetails.findViewById(R.id.grp_date_range);
            // Choosing a date range does not change dateLow or dateHigh. It only shows the current
            // bounds, and the bounds change through the low and high pickers (ids 402 and 403).
            dateRange.setOnClickListener(view -> {
                /* Analytic: date range clicked */
                UiHelper.getLogSink().logEvent(1762);

                filter.dateOption = FilterCriteria.DateOption.DATE_RANGE;
                lastSevenDaysBox.setChecked(false);
                lastFourteenDaysBox.setChecked(false);
                monthToDateBox.setChecked(false);
                specificDateText.setVisibility(View.INVISIBLE);
                dateRangeBox.setChecked(true);
                dateRangeDetails.setVisibility(View.VISIBLE);
                // Shows the bounds the filter currently holds, formatted with dateFormat.
                dateLowText.setText(dateFormat.format(filter.dateLo.getTime()));
                dateHighText.setText(dateFormat.format(filter.dateHi.getTime()));
            });
            final TextView dateRangeLabel = dateRange.findViewById(R.id.txt_label);
            /* Apply the label color */
            dateRangeLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            dateRangeLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_date_range_txt));
            dateRangeBox = (CheckBox) dateRange.findViewById(R.id.img_status);
            dateRangeBox.setChecked(true);

            /* Date Range Details */
            dateRangeDetails = dateDetails.findViewById(R.id.grp_date_range_details);
            /* Top Divider */
            applyDividerStyle(dateRangeDetails.findViewById(R.id.gen_divider_sub_a));

            /* Low Date */
            final ViewGroup dateLow = dateRangeDetails.findViewById(R.id.grp_date_range_lo);
            // Opens the calendar for the low bound, with id 402.
            dateLow.setOnClickListener(view -> showFilterDialog(402));
            final TextView dateLowLabel = dateLow.findViewById(R.id.txt_label);
            /* Apply the label color */
            dateLowLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            dateLowLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_date_lo_txt));
            dateLowText = (TextView) dateLow.findViewById(R.id.txt_value);
            /* Apply the value color */
            dateLowText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt));
            /* Date High */
            final ViewGroup dateHigh = dateRangeDetails.findViewById(R.id.grp_date_range_hi);
            // Opens the calendar for the high bound, with id 403.
            dateHigh.setOnClickListener(view -> showFilterDialog(403));
            final TextView dateHighLabel = dateHigh.findViewById(R.id.txt_label);
            /* Apply the label color */
            dateHighLabel.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            dateHighLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_date_hi_txt));
            dateHighText = (TextView) dateHigh.findViewById(R.id.txt_value);
            /* Apply the value color */
            dateHighText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_valuetextcolor_txt));
        } else {
            dateSection.setVisibility(View.GONE);
        }

        /* Status Section */
        statusSection = rootView.findViewById(R.id.grp_status);
        // Status options are built from the items, so the section is hidden when there are none.
        // This also guarantees that statusDetails has a first child when its divider is removed
        // below.
        if (getArguments().getBoolean("com.dortevik.extra.SECTION_STATUS", true) && !filterItems.isEmpty()) {
            statusSection.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellbackgroundcolor_txt));

            /* Top Divider */
            applyDividerStyle(statusSection.findViewById(R.id.gen_divider_top));

            /* Title */
            final TextView statusTitle = statusSection.findViewById(R.id.txt_title);
            /* Apply the label color */
            statusTitle.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            statusTitle.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_status_txt));

            /* Toggle */
            statusToggle = statusSection.findViewById(R.id.btn_checkbox_or_switch);
            statusToggle.setTag((CompoundButton.OnCheckedChangeListener) (toggle, isChecked) -> {
                /* Analytic: status switch clicked */
                UiHelper.getLogSink().logEvent(1765);
                filter.statusEnabled = isChecked;
                statusDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });
            /* Set the actual on checked listener */
            statusToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) statusToggle.getTag());

            /* Details */
            statusDetails = statusSection.findViewById(R.id.grp_details);
        } else {
            statusSection.setVisibility(View.GONE);
        }

        /* Type Section */
        typeSection = rootView.findViewById(R.id.grp_type);
        // Type options are built from the items, so the section is hidden when there are none.
        // This also guarantees that typeDetails has a first child when its divider is removed
        // below.
        if (getArguments().getBoolean("com.dortevik.extra.SECTION_TYPE", true) && !filterItems.isEmpty()) {
            typeSection.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellbackgroundcolor_txt));

            /* Top Divider */
            applyDividerStyle(typeSection.findViewById(R.id.gen_divider_top));

            /* Title */
            final TextView typeTitle = typeSection.findViewById(R.id.txt_title);
            /* Apply the label color */
            typeTitle.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
            typeTitle.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_title_type_txt));

            /* Toggle */
            typeToggle = typeSection.findViewById(R.id.btn_checkbox_or_switch);
            typeToggle.setTag((CompoundButton.OnCheckedChangeListener) (toggle, isChecked) -> {
                /* Analytic: type switch clicked */
                UiHelper.getLogSink().logEvent(1767);
                filter.typeEnabled = isChecked;
                typeDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });
            /* Set the actual on checked listener */
            typeToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) typeToggle.getTag());

            /* Details */
            typeDetails = typeSection.findViewById(R.id.grp_details);
        } else {
            typeSection.setVisibility(View.GONE);
        }

        if (statusSection.getVisibility() != View.GONE) {
            /* Gather up all the possible statuses from the filter items */
            final Map<Object, String> statuses = new HashMap<>();
            for (FilterItem item : filterItems) {
                // Keying the map by the status object collapses duplicates to one row per distinct
                // status. Rows follow the map's iteration order, not the order of the items. Every
                // item must have a non-null status, because toString is called on it.
                statuses.put(item.getStatus(), item.getStatus().toString());
            }
            for (Map.Entry<Object, String> curStatus : statuses.entrySet()) {
                final ViewGroup item = (ViewGroup) LayoutInflater
                        .from(getActivity()).inflate(R.layout.list_item_filter,
                                null);
                /* Set tag to current status */
                item.setTag(curStatus.getKey());

                /* Title */
                final TextView description = item
                        .findViewById(R.id.txt_description);
                /* Apply the label color */
                description.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
                description.setText(curStatus.getValue());

                final CheckBox checkBox = item
                        .findViewById(R.id.img_status);
                item.setOnClickListener(clickedStatus -> {
                    /* Analytic: status option clicked */
                    UiHelper.getLogSink().logEvent(1766);
                    boolean isChecked = false;
                    // Each click flips membership of this row's status, which is held in the row's
                    // tag, and the checkbox follows the new membership.
                    if (filter.selectedStatuses.contains(clickedStatus.getTag())) {
                        filter.selectedStatuses.remove(clickedStatus.getTag());
                    } else {
                        filter.selectedStatuses.add(clickedStatus.getTag());
                        isChecked = true;
                    }
                    checkBox.setChecked(isChecked);
                });
                /* Divider */
                applyDividerStyle(item.findViewById(R.id.gen_divider));
                statusDetails.addView(item);
            }
            /* Remove the top divider on the first item */
            statusDetails.getChildAt(0).findViewById(R.id.gen_divider).setVisibility(View.GONE);
        }

        if (typeSection.getVisibility() != View.GONE) {
            /* Gather up all the possible types from the filter items */
            final Map<Object, String> types = new HashMap<>();
            for (FilterItem item : filterItems) {
                // Keying the map by the type object collapses duplicates to one row per distinct
                // type. Every item must have a non-null type, because toString is called on it.
                types.put(item.getType(), item.getType().toString());
            }
            for (Map.Entry<Object, String> curType : types.entrySet()) {
                final ViewGroup item = (ViewGroup) LayoutInflater
                        .from(getActivity()).inflate(R.layout.list_item_filter,
                                null);
                /* Set tag to current type */
                item.setTag(curType.getKey());

                /* Title */
                final TextView description = item
                        .findViewById(R.id.txt_description);
                /* Apply the label color */
                description.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_filter_labeltextcolor_txt));
                description.setText(curType.getValue());

                final CheckBox checkBox = item
                        .findViewById(R.id.img_status);
                /* Default to checked */
                checkBox.setChecked(true);
                item.setOnClickListener(clickedType -> {
                    /* Analytic: type option clicked */
                    UiHelper.getLogSink().logEvent(1768);
                    // Each click flips membership of this row's type, which is held in the row's
                    // tag, and the checkbox follows the new membership.
                    if (filter.selectedTypes.contains(clickedType.getTag())) {
                        filter.selectedTypes.remove(clickedType.getTag());
                        checkBox.setChecked(false);
                    } else {
                        filter.selectedTypes.add(clickedType.getTag());
                        // Makes the checkbox visible before checking it, so a row that becomes
                        // selected shows its mark.
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(true);
                    }
                });
                /* Divider */
                applyDividerStyle(item.findViewById(R.id.gen_divider));
                typeDetails.addView(item);
            }
            /* Remove the top divider on the first item */
            typeDetails.getChildAt(0).findViewById(R.id.gen_divider).setVisibility(View.GONE);
        }

        /* Remove the top divider on the first visible module */
        if (typeSection.getVisibility() != View.GONE) {
            typeSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (statusSection.getVisibility() != View.GONE) {
            statusSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (dateSection.getVisibility() != View.GONE) {
            dateSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (amountSection.getVisibility() != View.GONE) {
            amountSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        }

        // On recreation, onViewStateRestored applies the saved filter after the widgets have
        // restored their own state. That way the filter, not the widget state, decides what is
        // shown.
        if (savedInstanceState == null) {
            restoreSelections();
        }
        return rootView;
    }

    /**
     * Apply specific quick style attributes to each divider
     * @param divider the View that should be styled as a divider
     */
    public final void applyDividerStyle(View divider) {
        /* Divider Color */
        divider.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellseparatorcolor_txt));
        /* Divider Height */
        final ViewGroup.LayoutParams params = divider.getLayoutParams();
        // The divider height is read in pixels from the dimension resource and replaces whatever
        // height the layout gave the divider.
        params.height = getResources().getDimensionPixelSize(R.dimen.divider_height);
        divider.setLayoutParams(params);
    }

    /**
     * Sizes the dialog window relative to the display and centers it
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the dialog and its window already exist
        // here.
        Window window = getDialog().getWindow();
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        /* Grab the current display size */
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        /* Calculate height and width based on percentage of display  */
        width = (int) (width / 100 * 80.0);
        height = (int) (height / 100 * 80.0);
        /* Keep a margin of 150 pixels to the display size */
        width = width + 150 >
                point.x ? point.x - 150 : width;
        // The 80% size is reduced only when it would come within 150 px of the display edge. For
        // example, a height of 600 gives 6 * 80 = 480, and since 480 + 150 > 600 the height
        // becomes 450. A height of 1920 gives 1520, and since 1670 ≤ 1920 it is kept.
        height = height + 150 >
                point.y ? point.y - 150 : height;
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Restores the display with the previous state saved
     */
    public final void restoreSelections() {
        /* Restore selected states */

        if (amountSection.getVisibility() != View.GONE) {
/* Update amount range UI */
            setToggleChecked(amountToggle, filter.amountEnabled);
            // The details are shown only while the amount filter is enabled, matching the toggle
            // listener.
            amountDetails.setVisibility(filter.amountEnabled ? View.VISIBLE : View.GONE);
            amountLowField.setAmount(filter.minAmount);
            amountHighField.setAmount(filter.maxAmount);
        }

        if (dateSection.getVisibility() != View.GONE) {
            /* Update date range UI */
            setToggleChecked(dateToggle, filter.dateEnabled);
            // The details are shown only while the date filter is enabled, matching the toggle
            // listener.
            dateDetails.setVisibility(filter.dateEnabled ? View.VISIBLE : View.GONE);
            // Mirrors the click handlers, so that exactly one date option appears selected for the
            // restored dateOption.
            switch (filter.dateOption) {
                case MONTH_TO_DATE:
                    lastSevenDaysBox.setChecked(false);
                    lastFourteenDaysBox.setChecked(false);
                    monthToDateBox.setChecked(true);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeBox.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    break;
                case SPECIFIC_DATE:
                    lastSevenDaysBox.setChecked(false);
                    lastFourteenDaysBox.setChecked(false);
                    monthToDateBox.setChecked(false);
                    specificDateText.setVisibility(View.VISIBLE);
                    dateRangeBox.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    // A specific date is stored in both bounds, and only dateHigh is displayed.
                    specificDateText.setText(dateFormat.format(filter.dateHi.getTime()));
                    break;
                case DATE_RANGE:
                    lastSevenDaysBox.setChecked(false);
                    lastFourteenDaysBox.setChecked(false);
                    monthToDateBox.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeBox.setChecked(true);
                    dateRangeDetails.setVisibility(View.VISIBLE);
                    dateLowText.setText(dateFormat.format(filter.dateLo.getTime()));
                    dateHighText.setText(dateFormat.format(filter.dateHi.getTime()));
                    break;
                case LAST_14_DAYS:
                    lastSevenDaysBox.setChecked(false);
                    lastFourteenDaysBox.setChecked(true);
                    monthToDateBox.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeBox.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    break;
                case LAST_07_DAYS:
                    lastSevenDaysBox.setChecked(true);
                    lastFourteenDaysBox.setChecked(false);
                    monthToDateBox.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeBox.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    break;
                default:
                    /* Do Nothing. Intentional no-op. */
                    break;
            }
        }

        if (statusSection.getVisibility() != View.GONE) {
            /* Update status UI */
            setToggleChecked(statusToggle, filter.statusEnabled);
            // The details are shown only while the status filter is enabled, matching the toggle
            // listener.
            statusDetails.setVisibility(filter.statusEnabled ? View.VISIBLE : View.GONE);
            // Each row's tag holds its status, so its checkbox is set from membership in
            // filter.selectedStatuses.
            for (int i = 0; i < statusDetails.getChildCount(); i++) {
                final View child = statusDetails.getChildAt(i);
                final CheckBox checkBox = child.findViewById(R.id.img_status);
                checkBox.setChecked(filter.selectedStatuses.contains(child.getTag()));
            }
        }

        if (typeSection.getVisibility() != View.GONE) {
            /* Update type UI */
            setToggleChecked(typeToggle, filter.typeEnabled);
            // The details are shown only while the type filter is enabled, matching the toggle
            // listener.
            typeDetails.setVisibility(filter.typeEnabled ? View.VISIBLE : View.GONE);
            // Each row's tag holds its type, so its checkbox is set from membership in
            // filter.selectedTypes.
            for (int i = 0; i < typeDetails.getChildCount(); i++) {
                final View child = typeDetails.getChildAt(i);
                final CheckBox checkBox = child.findViewById(R.id.img_status);
                checkBox.setChecked(filter.selectedTypes.contains(child.getTag()));
            }
        }
    }

    /**
     * Validates the user input for the Amount Range
     *
     * @return If the user input is valid
     */
    public final boolean isAmountRangeValid() {
        // Low equal to high is accepted. Only a low amount that compares above the high amount is
        // rejected.
        return filter.minAmount.compareTo(filter.maxAmount) != 1;
    }

    /**
     * Validates the user input for the Date Range
     *
     * @return If the user input is valid
     */
    public final boolean isDateRangeValid() {
        // Equal bounds are valid, which covers a range where both ends are the same day.
        return filter.dateLo.getTimeInMillis() <= filter.dateHi.getTimeInMillis();
    }

    /**
     * Displays the requested dialog based on the provided dialogId
     * @param dialogId The unique identifier for this dialog
     * @return the dialog shown, or null for an unknown id
     */
    public final Dialog showFilterDialog(int dialogId) {
        /* Arguments to pass along to the calendar picker */
        CalendarArgs calendarArgs = new CalendarArgs();
        DeliveryCalendarDialog calendarFragment = new DeliveryCalendarDialog();
        AlertDialog.Builder builder;
        Dialog dialog = null;
        switch (dialogId) {
            case 402:
                /* Low date of the range */
                calendarArgs.setSelectedDate(filter.dateLo.getTime());
                calendarFragment.setArguments(calendarArgs.build());
                // The listener is assigned before show, so a date picked in the calendar updates
                // filter.dateLo and the low date text.
                calendarFragment.dateSelectedListener = date -> {
                    /* Analytic: low date changed */
                    UiHelper.getLogSink().logEvent(1763);
                    /* Set low date time to date selected from calendar picker */
                    filter.dateLo.setTime(date);
                    /* Show the selected low date */
                    dateLowText.setText(dateFormat
                            .format(filter.dateLo
                                    .getTime()));
                };
                calendarFragment.show(getFragmentManager(), DeliveryCalendarDialog.TAG);
                // The value returned to the caller is the calendar fragment's dialog as read right
                // after show.
                dialog = calendarFragment.getDialog();
                break;
            case 403:
                /* High date of the range */
                calendarArgs.setSelectedDate(filter.dateHi.getTime());
                calendarFragment.setArguments(calendarArgs.build());
                // The listener updates only dateHigh. Validation of the range against dateLow
                // happens when the apply button is pressed.
                calendarFragment.dateSelectedListener = date -> {
                    /* Analytic: high date changed */
                    UiHelper.getLogSink().logEvent(1764);
                    filter.dateHi.setTime(date);
                    dateHighText.setText(dateFormat.format(filter.dateHi
                            .getTime()));
                };
                calendarFragment.show(getFragmentManager(), DeliveryCalendarDialog.TAG);
                dialog = calendarFragment.getDialog();
                break;
            case 401:
                /* Specific date */
                calendarArgs.setSelectedDate(filter.dateHi.getTime());
                calendarFragment.setArguments(calendarArgs.build());
                calendarFragment.dateSelectedListener = date -> {
                    /* Analytic: specific date changed */
                    UiHelper.getLogSink().logEvent(1761);
                    /* Set the filter to use the selected specific date */
                    filter.dateHi.setTime(date);
                    // A specific date sets both ends of the range to the same date. That makes the
                    // range a single day, and restoreSelections displays it from dateHigh.
                    filter.dateLo.setTime(date);
                    filter.dateOption = FilterCriteria.DateOption.SPECIFIC_DATE;
                    /* Set relative date text to date selected from specific date */
                    lastSevenDaysBox.setChecked(false);
                    lastFourteenDaysBox.setChecked(false);
                    monthToDateBox.setChecked(false);
                    specificDateText.setVisibility(View.VISIBLE);
                    dateRangeBox.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    specificDateText.setText(dateFormat
                            .format(filter.dateHi.getTime()));
                };
                calendarFragment.show(getFragmentManager(), DeliveryCalendarDialog.TAG);
                dialog = calendarFragment.getDialog();
                break;
            // Shown only from the apply button, when items exist but none match the filter.
            case 400:
                /* No items pass the filter */
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(ResourceResolver.instance
                        .getTextValue(R.string.alias_filter_usrmsgtitlenoitems_txt));
                builder.setMessage(ResourceResolver.instance
                        .getTextValue(R.string.alias_filter_usrmsgnoitems_txt));
                builder.setPositiveButton(ResourceResolver.instance
                        .getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
                dialog = builder.create();
                dialog.show();
                break;
            default:
                break;
        }
        // Returns null for an id not handled by the switch.
        return dialog;
    }

    /**
     * Utility function for displaying the given message in a Snackbar
     * @param message the message to show in the Snackbar
     * @return the Snackbar object for chaining methods
     */
    public Snackbar showSnackbar(String message) {
        // The host activity must be a BaseActivity, otherwise the cast throws ClassCastException.
        return ((BaseActivity) getActivity()).showViewSnackbar(getView(), message);
    }

    /**
     * Set the checked state of the toggle, preventing its listeners to be
     * triggered
     * @param toggle The toggle to set
     * @param isChecked If the toggle should be turned on
     */
    public final void setToggleChecked(CompoundButton toggle, boolean isChecked) {
        // The listener is detached while the state changes, so a programmatic change does not log
        // analytics or write back into the filter. It is then reattached from the view tag, so the
        // tag must already hold the listener.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(isChecked);
        // The same listener object that onCreateView stored in the tag.
        toggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) toggle.getTag());
    }

    /**
     * The onSaveInstanceState() callback is called by Android if the Activity
     * hosting this Fragment ever receives the onSaveInstanceState() call. This
     * method will simply save the data that we want to restore later.
     *
     * @param outState A bundle passed in by Android to place simple information
     * into
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /* Place the current settings into the outgoing state bundle */
        outState.putSerializable("com.dortevik.extra.FILTER", filter);
    }

    /**
     * Called when the state has been restored. We use this callback to restore
     * the state of the value fields.
     * @param state A bundle containing the data previously saved into outState
     * by onSaveInstanceState. This may be null if no data was saved
     */
    @Override
    public void onViewStateRestored(Bundle state) {
        // Runs after the view hierarchy restores its saved widget state. Calling restoreSelections
        // here makes the checkboxes, toggles and fields reflect the filter.
        super.onViewStateRestored(state);
        /* Restore the state */
        restoreSelections();
    }
}
