package io.form.filter;

import android.view.View;

import app.ui.util.UiHelper;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.core.util.format.DateFormatter;

import java.util.Date;

public class SpecificDatePickListener implements DeliveryCalendarDialog.DateSelectedListener
{

   public final DateFilterFragment owner;

   public SpecificDatePickListener(DateFilterFragment owner)
   {
      this.owner = owner;
   }

   /**
    * Mirrors the SPECIFIC_DATE case of updateSelection without calling it. dateOption was already
    * set when the row was clicked.
    */
   @Override public void onDateSelected(Date date)
   {
      UiHelper.getLogSink().logEvent(1761);
      DateFilterFragment adapter = owner;
      Date specificDate = date;
      adapter.filter.specificDate = specificDate;

      owner.lastSevenBox.setChecked(false);
      owner.lastFourteenBox.setChecked(false);
      owner.monthToDateBox.setChecked(false);
      owner.specificDateText.setVisibility(View.VISIBLE);
      owner.dateRangeBox.setChecked(false);
      owner.dateRangeDetails.setVisibility(View.GONE);

      owner.specificDateText.setText(DateFormatter.formatDate(date));
   }

}
