package core.app.data.config;

import java.util.ArrayList;
import java.util.List;

import app.model.bill.BillDetails;
import e.f.f.j.billpay.Named;

/**
 * Client-side configuration held by the data store.
 */
public abstract class ClientConfig {

    /** The general client configuration. */
    public static class ClientInfo extends ClientConfig {
    }

    /** The choices of the tax payment form. */
    public static class TaxSettings extends ClientConfig {
        public List<Named> jurisdictions = new ArrayList<>();
        public List<BillDetails> formTypes = new ArrayList<>();
    }
}
