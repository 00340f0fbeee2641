/*
 * Lists the payment method codes, each wrapped in an AccountId, and builds BY_CODE once at class
 * load to find a constant by its lower-cased code.
 */
package e.f.f.j.payments;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public enum PaymentMethod implements Named {
    ACH("ach"), RDC("rdc"), CC("cc"), RECURRING_CC("recurring_cc"),
    RECURRING_ACH("recurring_ach"), UNKNOWN("unknown");

    /**
     * A fixed-size list from Arrays.asList: set works, but add and remove throw.
     */
    public static final List<PaymentMethod> SUPPORTED_METHODS =
            Arrays.asList(ACH, RDC, CC);
    public static final Map<String, PaymentMethod> BY_CODE;

    public AccountId id;
    public String label;

    private PaymentMethod(String key) {
        this.id = new AccountId(key);
    }

    @Override
    public AccountId getId() {
        return this.id;
    }

    @Override
    public String getName() {
        // Returns the empty string while label is null; the constructor sets only id.
        return this.label == null ? "" : this.label;
    }

    static {
        Map<String, PaymentMethod> map = new HashMap<>(3);
        for (PaymentMethod method : PaymentMethod.values()) {
            // Every constant, UNKNOWN included, is keyed by its lower-cased id, so "recurring_ach"
            // maps to RECURRING_ACH; the initial capacity of 3 only sizes the first table.
            map.put(method.id.value.toLowerCase(Locale.US), method);
        }
        BY_CODE = Collections.unmodifiableMap(map);
    }
}
