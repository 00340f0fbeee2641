/*
 * Builds a list of navigation termination types that starts with three NONE entries.
 */
package app.raltevia.create;

import com.dortevik.app.raltevia.activity.RalteViaCreatePayment;

import e.f.f.j.billpay.NavigationPolicy;

import java.util.ArrayList;

public class PaymentTypeList extends ArrayList<NavigationPolicy.TerminationType> {
    public PaymentTypeList(RalteViaCreatePayment createActivity) {
        add(NavigationPolicy.TerminationType.NONE);
        add(NavigationPolicy.TerminationType.NONE);
        add(NavigationPolicy.TerminationType.NONE);
    }
}
