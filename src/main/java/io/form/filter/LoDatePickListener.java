/*
 * Listener for request code 402 that stores the picked date as the filter's startDate, keeps
 * endDate, clears any error on the end label and shows the date in loDateText.
 */
package io.form.filter;

import app.ui.util.UiHelper;
import app.core.data.model.filter.DateFilter;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.core.util.format.DateFormatter;

import java.util.Date;

public class LoDatePickListener implements DeliveryCalendarDialog.DateSelectedListener
{

   public final DateFilterFragment owner;

   public LoDatePickListener(DateFilterFragment owner)
   {
      this.owner = owner;
   }

   @Override public void onDateSelected(Date hiDate)
   {
      UiHelper.getLogSink().logEvent(1763);
      owner.hiLabel.setError(null);
      DateFilter result = owner.filter;
      DateFilter adapter = result;
      // endDate is read and written back unchanged.
      Date loDate2 = adapter.endDate;
      Date hiDate2 = hiDate;
      adapter.endDate = loDate2;
      adapter.startDate = hiDate2;
      owner.loDateText.setText(DateFormatter.formatDate(hiDate));
   }

}
