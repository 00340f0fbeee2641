package shared.parsing;

import app.bank.client.model.identity.AccountId;
import app.core.api.request.PaymentParseContext;
import app.model.payee.Payment;
import app.ui.util.UiHelper;
import e.f.f.j.address.Address2;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NavigationPolicy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readers of records that several replies share.
 */
public final class JsonParsers {

    private JsonParsers() {
    }

    /** The address keys address1, address2, city, state and zip_code of an object; absent keys stay null. */
    public static Address2 parseAddress(JSONObject json) {
        Address2 address = new Address2();
        address.street = UiHelper.optStringOrNull(json, "address1");
        address.unit = UiHelper.optStringOrNull(json, "address2");
        address.city = UiHelper.optStringOrNull(json, "city");
        address.state = UiHelper.optStringOrNull(json, "state");
        address.zipCode = UiHelper.optStringOrNull(json, "zip_code");
        return address;
    }

    /** A bill pay frequency option {"id": "Monthly", "label": "Monthly"}. */
    public static Frequency parseFrequency(JSONObject json) throws JSONException {
        return new Frequency(new FrequencyParser("id", "label").parseFrequency(json));
    }

    /**
     * A termination option {"id": "UntilTotalTransfersMade", "label": "Number of payments"}: the known
     * type of that id, labelled; null for an id the app does not know.
     */
    public static NavigationPolicy.TerminationType parseTerminationType(JSONObject json) throws JSONException {
        AccountId id = new AccountId(json.getString("id"));
        for (NavigationPolicy.TerminationType type : NavigationPolicy.TerminationType.values()) {
            if (type.identifier.equals(id)) {
                type.label = json.getString("label");
                return type;
            }
        }
        return null;
    }

    /** The payments of the payee of ctx (picture pay payment objects, with or without their details). */
    public static List<Payment> parsePayments(JSONArray array, boolean withDetails, PaymentParseContext ctx) throws JSONException {
        List<Payment> payments = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Payment payment = Payment.fromJson(array.getJSONObject(i));
            payment.payee = ctx.payee;
            payments.add(payment);
        }
        return payments;
    }
}
