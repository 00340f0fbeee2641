// Stand-in for the bank's servers: iPay bill pay (impl RALTEVIA_IPAY): its frequency and termination options in billpayments.
package bank;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IpayServices {
    /** iPay's frequencies by id, with their labels; Once does not repeat. */
    static final Map<String, String> FREQUENCIES = new LinkedHashMap<>();

    static {
        FREQUENCIES.put("Once", "Once");
        FREQUENCIES.put("Weekly", "Weekly");
        FREQUENCIES.put("Monthly", "Monthly");
    }

    private IpayServices() {
    }

    static void register(BankServer server) {
    }

    /** Adds iPay's frequencyOptions, frequencyOptionParams and terminateOptions to a billpayments reply. */
    static void options(JsonObject m) {
        m.add("frequencyOptions", BillPayServices.options(FREQUENCIES));
        m.add("terminateOptions", BillPayServices.options(BillPayServices.TERMINATIONS));
    }
}
