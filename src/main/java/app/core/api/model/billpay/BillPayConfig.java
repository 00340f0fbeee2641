package app.core.api.model.billpay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.api.model.option.NamedOption;

/** The iPay bill pay profile (billpayments with impl RALTEVIA_IPAY). */
public class BillPayConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Flags of the bill pay service. */
    public static class Options implements Serializable {
        private static final long serialVersionUID = 1L;
        /** Calendars come in the RalteVia form. */
        public boolean ralteVia;
    }

    public DeliveryInfo deliveryInfo;
    public Options options = new Options();
    public boolean enableHistory;
    public List<Account> accounts = new ArrayList<>();
    public List<BillPayIpayPayee> payees = new ArrayList<>();
    public List<BillPayment> history = new ArrayList<>();
    /** The parameters of each frequency, by frequency code. */
    public HashMap<String, List<BillPayIpayFrequency>> frequencyParams = new HashMap<>();
    public List<Frequency> frequencyOptions = new ArrayList<>();
    /** frequencyOptions without "Once". */
    public List<Frequency> recurringFrequencies = new ArrayList<>();
    public List<NamedOption> terminationOptions = new ArrayList<>();

    /** The payee with this id, or null. */
    public BillPayIpayPayee findPayee(String payeeId) {
        for (BillPayIpayPayee payee : payees) {
            if (payee.id.equals(payeeId)) {
                return payee;
            }
        }
        return null;
    }
}
