package app.core.api.model.billpay;

import java.io.Serializable;

/**
 * The bill pay options of the iPay profile.
 */
public class DeliveryInfo implements Serializable {

    /** Payments are scheduled by the day they arrive (useDeliverByDateModel). */
    public boolean deliverByDateModel;

    /** A one-time payment may be changed to a recurring one (allowOnetimeRecurringModification). */
    public boolean onetimeRecurringModification;
}
