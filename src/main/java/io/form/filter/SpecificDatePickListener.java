/*
 * Listener for request code 401 that switches the owning DateFilterFragment to a single picked
 * date and updates its views directly.
 */
package io.form.filter;

import android.view.View;

import app.ui.util.UiHelper;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.core.util.format.DateFormatter;
import app.model.filter.FilterCriteria;

import java.util.Date;

public class SpecificDatePickListener implements DeliveryCalendarDialog.DateSelectedListener
{

   public final DateFilterFragment owner;

   public SpecificDatePickListener(DateFilterFragment owner)
   {
      this.owner = owner;
   }

   /**
    * Sets the SPECIFIC_DATE option, without the range of the option before it, and mirrors that
    * case of updateSelection without calling it.
    */
   @Override public void onDateSelected(Date date)
   {
      UiHelper.getLogSink().logEvent(1761);
      DateFilterFragment adapter = owner;
      Date specificDate = date;
      // Each preset and range click handler sets its own range again, so the nulls left here do
      // not carry over when another option is chosen.
      adapter.filter.setRange(null, null);
      adapter.filter.specificDate = specificDate;
      adapter.filter.setDateOption(FilterCriteria.DateOption.SPECIFIC_DATE);

      owner.lastSevenBox.setChecked(false);
      owner.lastFourteenBox.setChecked(false);
      owner.monthToDateBox.setChecked(false);
      owner.specificDateText.setVisibility(View.VISIBLE);
      owner.dateRangeBox.setChecked(false);
      owner.dateRangeDetails.setVisibility(View.GONE);

      // formatDate gets the picked date directly, the same value stored in specificDate.
      owner.specificDateText.setText(DateFormatter.formatDate(date));
   }

}
