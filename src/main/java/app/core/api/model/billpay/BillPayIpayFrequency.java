package app.core.api.model.billpay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of a frequency (frequencyOptionParams), e.g. "Day of month" with its choices. The
 * parameter "boa" is the delivery day.
 */
public class BillPayIpayFrequency implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String label;
    public List<BillPayIpayDeliveryDay> options = new ArrayList<>();

    @Override
    public String toString() {
        return label;
    }
}
