/*
 * Filter row offering five date choices, one active at a time: last 7 days, last 14 days, month to
 * date, one picked date, or a range with picked ends. Each choice's click handler writes the
 * option and dates into the single DateFilter in filter and calls updateSelection, which sets the
 * check boxes, the specific-date text and the range details from that option. Picked dates come
 * from a calendar dialog opened by openDatePicker, whose request code selects one of three
 * listener classes that write into filter and this fragment's views. The filter is saved in
 * onSaveInstanceState and read back in onViewStateRestored.
 */
package io.form.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.ui.util.UiHelper;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.filter.DateFilter;
import app.model.filter.FilterCriteria;
import app.resources.ResourceResolver;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.core.util.format.DateFormatter;

import java.util.Calendar;
import java.util.Date;

/**
 * An {@link app.calronex.row.FormRow} that captures a date filter: a preset period, a specific date or a date range.
 */
public class DateFilterFragment extends BaseFilterFragment<DateFilter, View> {

   /**
    * Created once and never replaced; getValue hands out this object and setValue copies fields
    * into it, so the listeners and callers share one instance.
    */
   public final DateFilter filter;

   public CheckBox lastSevenBox;
   public CheckBox lastFourteenBox;
   public CheckBox monthToDateBox;
   public TextView specificDateText;
   public CheckBox dateRangeBox;
   public ViewGroup dateRangeDetails;
   public TextView loDateText;
   public TextView hiDateText;
   /**
    * Label of the range end row; both range date listeners clear any error shown on it.
    */
   public TextView hiLabel;

   public DateFilterFragment()
   {
      filter = new DateFilter();
   }

   /**
    * The bundle holds only "label", which setupSwitch reads to title the switch.
    */
   public static DateFilterFragment newInstance(String label)
   {
      Bundle arguments = new Bundle();
      arguments.putString("label", label);

      DateFilterFragment fragment = new DateFilterFragment();
      fragment.setArguments(arguments);
      return fragment;
   }

   /**
    * Replaces the base onCreateView instead of calling it, so initWidgets, entryRows, the stored
    * "visibility" argument and restoreOnStart go unused here; setupSwitch still keeps main_content
    * hidden until the switch turns on.
    */
   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.io_form_widget_date_filter, container, false);
      setupSwitch(view);
      applyDivider(view.findViewById(R.id.gen_divider_sub_a));
      applyDivider(view.findViewById(R.id.gen_divider_sub_b));
      applyDivider(view.findViewById(R.id.gen_divider_sub_c));
      applyDivider(view.findViewById(R.id.gen_divider_sub_d));

      ViewGroup lastSevenWrapper = view.findViewById(R.id.grp_last_seven);
      lastSevenWrapper.setOnClickListener(new View.OnClickListener()
      {
         @Override public void onClick(View onClick)
         {
            UiHelper.getLogSink().logEvent(1757);
            // daysAgo(7) is the current moment minus 604,800,000 ms, keeping the current time of
            // day.
            filter.setRange(daysAgo(7));
            filter.setDateOption(FilterCriteria.DateOption.LAST_07_DAYS);
            DateFilterFragment.this.updateSelection();
         }
      });

      TextView label = lastSevenWrapper.findViewById(R.id.txt_last_seven_label);
      DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_filter_labeltextcolor_txt, label);
      lastSevenBox = (CheckBox) DialogHelper.applyTextAndFind(ResourceResolver.instance, R.string.alias_filter_title_date_one_week_txt, label, lastSevenWrapper, R.id.last_seven_checkbox);


      ViewGroup lastFourteenWrapper = (ViewGroup) view.findViewById(R.id.grp_last_fourteen);
      lastFourteenWrapper.setOnClickListener(new View.OnClickListener()
      {
         @Override public void onClick(View onClick)
         {
            UiHelper.getLogSink().logEvent(1758);
            filter.setDateOption(FilterCriteria.DateOption.LAST_14_DAYS);
            filter.setRange(daysAgo(14));
            DateFilterFragment.this.updateSelection();
         }
      });
      label = (TextView) lastFourteenWrapper.findViewById(R.id.txt_last_fourteen_label);
      DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_filter_labeltextcolor_txt, label);
      lastFourteenBox = (CheckBox) DialogHelper.applyTextAndFind(ResourceResolver.instance, R.string.alias_filter_title_date_two_week_txt, label, lastFourteenWrapper, R.id.last_fourteen_checkbox);

      ViewGroup monthToDateWrapper = (ViewGroup) view.findViewById(R.id.grp_month_to_date);
      monthToDateWrapper.setOnClickListener(new View.OnClickListener()
      {
         @Override public void onClick(View onClick)
         {
            UiHelper.getLogSink().logEvent(1759);
            filter.setDateOption(FilterCriteria.DateOption.MONTH_TO_DATE);
            // DAY_OF_MONTH counts from 1, so on the 5th this goes back 5 whole days, 432,000,000
            // ms, from the current moment.
            filter.setRange(daysAgo(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            DateFilterFragment.this.updateSelection();
         }
      });
      label = (TextView) monthToDateWrapper.findViewById(R.id.txt_month_to_date_label);
      DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_filter_labeltextcolor_txt, label);
      monthToDateBox = (CheckBox) DialogHelper.applyTextAndFind(ResourceResolver.instance, R.string.alias_filter_title_date_month_txt, label, monthToDateWrapper, R.id.month_to_date_checkbox);

      ViewGroup specificDateWrapper = (ViewGroup) view.findViewById(R.id.grp_specific_date);
      specificDateWrapper.setOnClickListener(new View.OnClickListener()
      {
         @Override public void onClick(View onClick)
         {
            UiHelper.getLogSink().logEvent(1760);
            // The option and the check boxes change only once SpecificDatePickListener receives
            // a date; closing the picker without one keeps the current option.
            openDatePicker(DateFilterFragment.this, 401);
         }
      });
      label = (TextView) specificDateWrapper.findViewById(R.id.txt_specific_date_label);
      DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_filter_labeltextcolor_txt, label);
      specificDateText = (TextView) DialogHelper.applyTextAndFind(ResourceResolver.instance, R.string.alias_filter_title_date_single_txt, label, specificDateWrapper, R.id.txt_specific_date_value);


      // This call is handed specificDateText with the value colour alias and returns the
      // date-range row found under view.
      ViewGroup dateRangeWrapper = (ViewGroup) DialogHelper.applyTextColorAndFind(ResourceResolver.instance, R.string.alias_filter_valuetextcolor_txt, specificDateText, view, R.id.grp_date_range);
      dateRangeWrapper.setOnClickListener(new View.OnClickListener()
      {
         @Override public void onClick(View onClick)
         {
            UiHelper.getLogSink().logEvent(1762);
            filter.setDateOption(FilterCriteria.DateOption.DATE_RANGE);
            Calendar calendar = Calendar.getInstance();
            Calendar zero = Calendar.getInstance();
            // daysAgo(21) is the current moment minus 1,814,400,000 ms.
            zero.setTime(daysAgo(21));
            // Now is passed before the date 21 days back, the same argument order setValue uses
            // with endDate before startDate.
            filter.setRange(calendar.getTime(), zero.getTime());
            DateFilterFragment.this.updateSelection();
         }
      });
      label = (TextView) dateRangeWrapper.findViewById(R.id.txt_date_range_label);
      DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_filter_labeltextcolor_txt, label);
      dateRangeBox = (CheckBox) DialogHelper.applyTextAndFind(ResourceResolver.instance, R.string.alias_filter_title_date_range_txt, label, dateRangeWrapper, R.id.date_range_checkbox);

      // Both range end rows sit inside these details, which updateSelection shows only for
      // DATE_RANGE.
      ViewGroup details = dateRangeDetails = (ViewGroup) view.findViewById(R.id.grp_date_range_details);
      applyDivider(details.findViewById(R.id.gen_divider_sub_e));
      ViewGroup loDateWrapper = (ViewGroup) details.findViewById(R.id.grp_date_range_lo);
      loDateWrapper.setOnClickListener(new View.OnClickListener()
      {
         @Override public void onClick(View onClick)
         {
            // 402 selects LoDatePickListener, which writes startDate and loDateText.
            openDatePicker(DateFilterFragment.this, 402);
         }
      });

      label = (TextView) loDateWrapper.findViewById(R.id.txt_date_lo_label);
      DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_filter_labeltextcolor_txt, label);
      loDateText = (TextView) DialogHelper.applyTextAndFind(ResourceResolver.instance, R.string.alias_filter_label_date_lo_txt, label, loDateWrapper, R.id.txt_date_lo_value);
      DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_filter_valuetextcolor_txt, loDateText);

      ViewGroup hiDateWrapper = (ViewGroup) details.findViewById(R.id.grp_date_range_hi);
      hiDateWrapper.setOnClickListener(new View.OnClickListener()
      {
         @Override public void onClick(View onClick)
         {
            // 403 selects HiDatePickListener, which writes endDate and hiDateText.
            openDatePicker(DateFilterFragment.this, 403);
         }
      });

      hiLabel = (TextView) hiDateWrapper.findViewById(R.id.txt_date_hi_label);
      DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_filter_labeltextcolor_txt, hiLabel);
      hiLabel.setText(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_date_hi_txt) + "  ");
      hiDateText = (TextView) hiDateWrapper.findViewById(R.id.txt_date_hivalue);
      View separator = DialogHelper.applyTextColorAndFind(ResourceResolver.instance, R.string.alias_filter_valuetextcolor_txt, hiDateText, view, R.id.l_separator);
      if(separator != null) {
         DialogHelper.applyBackgroundColor(ResourceResolver.instance, R.string.alias_io_form_separator_color_txt, separator);
      }

      return view;
   }

   /**
    * The dialog allows dates from the current date moved to the year 2015 up to the current
    * moment. Codes 401, 402 and 403 choose the specific-date, range start and range end listeners;
    * any other code returns without showing a dialog.
    */
   public static void openDatePicker(DateFilterFragment self, int requestCode) {
      Calendar baseCalendar = Calendar.getInstance();
      // Only the year changes, so month, day and time stay those of the current moment.
      baseCalendar.set(Calendar.YEAR, 2015);
      CalendarArgs calArgs = new CalendarArgs();
      calArgs.setMinDate(baseCalendar.getTime());
      calArgs.setMaxDate(Calendar.getInstance().getTime());

      DeliveryCalendarDialog fragment = new DeliveryCalendarDialog();
      DeliveryCalendarDialog.DateSelectedListener listener;
      switch (requestCode) {
         case 401:
            fragment.setArguments(calArgs.toBundle());
            listener = new SpecificDatePickListener(self);
            break;
         case 402:
            fragment.setArguments(calArgs.toBundle());
            listener = new LoDatePickListener(self);
            break;
         case 403:
            fragment.setArguments(calArgs.toBundle());
            listener = new HiDatePickListener(self);
            break;
         default:
            return;
      }
      fragment.dateSelectedListener = listener;
      // getFragmentManager is the manager holding this fragment, so the dialog is not one of its
      // child fragments.
      fragment.show(self.getFragmentManager(), DeliveryCalendarDialog.TAG);
   }

   /**
    * Forces the height to the divider_height dimension in pixels; the view must already have
    * layout params, as views inflated inside a parent layout do.
    */
   public final void applyDivider(View divider)
   {
      divider.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_filter_cellseparatorcolor_txt));
      ViewGroup.LayoutParams params = divider.getLayoutParams();
      params.height = getResources().getDimensionPixelSize(R.dimen.divider_height);
      divider.setLayoutParams(params);
   }

   /**
    * setupSwitch shows and hides main_content here rather than the base class's filter_contents.
    */
   @Override public View getContentView(View view)
   {
      return view.findViewById(R.id.main_content);
   }

   /**
    * Empty because onCreateView here never calls it and builds every row itself.
    */
   @Override public void initWidgets()
   {
   }

   /**
    * Runs after onCreateView, so all views exist when updateSelection is called. With saved state
    * the filter is read back from the "filter" key written by onSaveInstanceState; without it the
    * row starts at the last 7 days.
    */
   @Override public void onViewStateRestored(Bundle savedInstanceState)
   {
      super.onViewStateRestored(savedInstanceState);
      if (savedInstanceState != null)
      {
         setValue((DateFilter) savedInstanceState.getSerializable("filter"));
      }
      else
      {
         filter.setRange(daysAgo(7));
         filter.setDateOption(FilterCriteria.DateOption.LAST_07_DAYS);
      }
      updateSelection();
   }

   @Override public void restoreValues(boolean isFirstLoad)
   {
      //noop. This implementation relies on the view state to be restored
   }

   /**
    * Stores the filter object itself under "filter", which is why DateFilter has to be
    * Serializable.
    */
   @Override public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      outState.putSerializable("filter", filter);
   }

   /**
    * Derives every view from filter.dateOption alone: each preset or range option checks exactly
    * its own box, SPECIFIC_DATE checks none and shows the date text instead, and the range details
    * show only for DATE_RANGE. Date texts are rewritten only in the DATE_RANGE and SPECIFIC_DATE
    * cases.
    */
   public final void updateSelection()
   {
      switch (filter.dateOption)
      {
         case LAST_07_DAYS:
            lastSevenBox.setChecked(true);
            lastFourteenBox.setChecked(false);
            monthToDateBox.setChecked(false);
            specificDateText.setVisibility(View.INVISIBLE);
            dateRangeBox.setChecked(false);
            dateRangeDetails.setVisibility(View.GONE);
            break;
         case LAST_14_DAYS:
            lastSevenBox.setChecked(false);
            lastFourteenBox.setChecked(true);
            monthToDateBox.setChecked(false);
            specificDateText.setVisibility(View.INVISIBLE);
            dateRangeBox.setChecked(false);
            dateRangeDetails.setVisibility(View.GONE);
            break;
         case MONTH_TO_DATE:
            lastSevenBox.setChecked(false);
            lastFourteenBox.setChecked(false);
            monthToDateBox.setChecked(true);
            specificDateText.setVisibility(View.INVISIBLE);
            dateRangeBox.setChecked(false);
            dateRangeDetails.setVisibility(View.GONE);
            break;
         case DATE_RANGE:
            lastSevenBox.setChecked(false);
            lastFourteenBox.setChecked(false);
            monthToDateBox.setChecked(false);
            specificDateText.setVisibility(View.INVISIBLE);
            dateRangeBox.setChecked(true);
            dateRangeDetails.setVisibility(View.VISIBLE);
            loDateText.setText(DateFormatter.formatDate(filter.startDate));
            hiDateText.setText(DateFormatter.formatDate(filter.endDate));
            break;
         case SPECIFIC_DATE:
            lastSevenBox.setChecked(false);
            lastFourteenBox.setChecked(false);
            monthToDateBox.setChecked(false);
            specificDateText.setVisibility(View.VISIBLE);
            dateRangeBox.setChecked(false);
            dateRangeDetails.setVisibility(View.GONE);
            specificDateText.setText(DateFormatter.formatDate(filter.specificDate));
            break;
      }
   }

   /**
    * A new view is built on each call and is not part of this row's layout.
    */
   @Override public View getErrorView()
   {
      return new View(getActivity());

   }

   /**
    * Returns the live object, not a copy; later clicks change what the caller holds.
    */
   @Override public DateFilter getValue()
   {
      return filter;
   }

   /**
    * Copies the fields into filter, passing endDate before startDate as the range click does, and
    * needs the views because it ends with updateSelection. A null value fails on the first field
    * read.
    */
   public void setValue(DateFilter value) {
      filter.setRange(value.endDate, value.startDate);
      filter.specificDate = value.specificDate;
      filter.setDateOption(value.dateOption);
      updateSelection();
   }


   /**
    * Subtracts whole 24-hour spans from the current moment; days times the long constant is
    * computed in long, so 14 gives 1,209,600,000 ms with no int overflow.
    */
   public final Date daysAgo(int days) {
      Calendar now = Calendar.getInstance();
      Date today = now.getTime();

      long miliSecInDay = 60 * 60 * 24 * 1000;

      return new Date(today.getTime() - days * miliSecInDay);

   }

}
