package app.data.p2p;

import android.net.Uri;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The standard P2P payment history and the page where a payee is added.
 */
public class P2pPayments implements Serializable {

    public final List<P2pPayment> payments = new ArrayList<>();
    /** Where new payees are added; set by the p2ppayments call. */
    public transient Uri addPayeeUri;

    public P2pPayments() {
    }

    public P2pPayments(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            payments.add(new P2pPayment(array.optJSONObject(i)));
        }
    }
}
