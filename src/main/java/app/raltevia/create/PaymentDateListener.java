/*
 * Handles a date picked in the delivery calendar for RalteViaCreatePayment. It logs a tracking
 * event, stores the date in the activity's start date component, then requests delivery info for
 * the spinner's payee and that date. A null date stops after tracking.
 */
package app.raltevia.create;

import e.f.f.j.bills.Payee;
import app.ui.util.UiHelper;
import app.requests.BillPayDeliveryInfoRequest;
import app.calendar.dialog.DeliveryCalendarDialog;

import com.dortevik.app.raltevia.activity.RalteViaCreatePayment;

import java.util.Date;

/**
 * Date selection result listener
 */
public class PaymentDateListener implements DeliveryCalendarDialog.DateSelectedListener {

    /**
     * The activity
     */
    public final RalteViaCreatePayment activity;

    /**
     * @param activity the linked activity
     */
    public PaymentDateListener(RalteViaCreatePayment activity) {
        this.activity = activity;
    }

    /**
     * @param date the date selected or null if none
     */
    @Override
    public void onDateSelected(Date date) {
        UiHelper.getInstance().track(1175);

        if (date != null) {
            activity.startDateComponent.setValue(date);
            // The date is read back from the component, and the spinner value is cast to Payee.
            activity.callManager.startCall(false, new BillPayDeliveryInfoRequest((Payee) activity.payeeSpinner.getValue(), activity.startDateComponent.getSelectedValue()), false);
        }
    }

}
