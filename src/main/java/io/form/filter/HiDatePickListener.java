/*
 * Listener for request code 403 that stores the picked date as the filter's endDate, keeps
 * startDate, clears any error on the end label and shows the date in hiDateText.
 */
package io.form.filter;

import app.ui.util.UiHelper;
import app.core.data.model.filter.DateFilter;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.core.util.format.DateFormatter;

import java.util.Date;

public class HiDatePickListener implements DeliveryCalendarDialog.DateSelectedListener
{

   public final DateFilterFragment owner;

   public HiDatePickListener(DateFilterFragment owner)
   {
      this.owner = owner;
   }

   @Override public void onDateSelected(Date loDate)
   {
      UiHelper.getLogSink().logEvent(1764);
      owner.hiLabel.setError(null);
      DateFilter result = owner.filter;
      DateFilter adapter = result;
      Date loDate2 = loDate;
      // startDate is read and written back unchanged.
      Date hiDate2 = adapter.startDate;
      adapter.endDate = loDate2;
      adapter.startDate = hiDate2;
      owner.hiDateText.setText(DateFormatter.formatDate(loDate));
   }

}
