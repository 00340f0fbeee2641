package app.raltevia.create;

import com.dortevik.app.raltevia.activity.RalteViaCreatePayment;

import e.f.f.j.billpay.TerminationOption;

import java.util.ArrayList;

/**
 * Always starts with exactly three entries, all NONE, whatever activity is passed in.
 */
public class PaymentTypeList extends ArrayList<TerminationOption.TerminationType> {
    public PaymentTypeList(RalteViaCreatePayment createActivity) {
        add(TerminationOption.TerminationType.NONE);
        add(TerminationOption.TerminationType.NONE);
        add(TerminationOption.TerminationType.NONE);
    }
}
