package lib.mobile.core.feature.retailplus;

import app.core.data.model.BillPayState;
import payments.model.PaymentData;
import payments.model.PaymentMethod;

/**
 * The Retail Plus (FenbeRia business payments) profile of the session: the loaded PaymentData
 * held by a DataStore holder (appConfig.sessions).
 */
public final class RetailPlusProfile {

    public final PaymentData data;

    public RetailPlusProfile(PaymentData data) {
        this.data = data;
    }

    /** The profile of the data a holder carries. */
    public static RetailPlusProfile of(BillPayState<?> holder) {
        return new RetailPlusProfile((PaymentData) holder.value);
    }

    /** The method batch (ACH) payments are sent with. */
    public PaymentMethod achBatchMethod() {
        return data.achBatchMethod();
    }
}
