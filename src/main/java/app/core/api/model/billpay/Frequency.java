package app.core.api.model.billpay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An iPay payment frequency (frequencyOptions), e.g. "Once" or "Monthly", with its parameters. */
public class Frequency implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The service's id of the frequency, e.g. "Once". */
    public String code;
    public String label;
    public List<BillPayIpayFrequency> options = new ArrayList<>();

    @Override
    public String toString() {
        return label;
    }
}
