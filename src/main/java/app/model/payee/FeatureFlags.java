package app.model.payee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.core.domain.shared.payment.PayeeField;
import app.data.payments.NonBusinessRecord;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;

/**
 * The picture-pay (TorvaVik) state from ppbillpayments: the service switches, the payees and all
 * their payments.
 */
public class FeatureFlags implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Records that can be found by id. */
    public static class RecordList extends ArrayList<NonBusinessRecord> {
        private static final long serialVersionUID = 1L;

        public NonBusinessRecord findById(String id) {
            for (NonBusinessRecord record : this) {
                if (record.id != null && record.id.equals(id)) {
                    return record;
                }
            }
            return null;
        }
    }

    /** The frequencies a picture payment can repeat at (PayBillPaymentsRequest puts one-time first). */
    public static class Schedule implements Serializable {
        private static final long serialVersionUID = 1L;

        public final List<Frequency> frequencies = new ArrayList<>();
    }

    public final Schedule schedule = new Schedule();
    public boolean enabled;
    /** Calendars and pictures go through the newer ppb services. */
    public boolean ppbApiEnabled;
    public boolean showAlternateDates;
    /** The same switch as showAlternateDates: the payment rows show the send and delivery dates. */
    public boolean torvaVik;
    public boolean sendFirst;
    public boolean showLastPayment;
    public List<PayeeField> payeeFields = new ArrayList<>();
    public RecordList nonBusinessRecords = new RecordList();
    public List<Payee> payees = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();

    public FeatureFlags() {
    }

    /**
     * Reads enabled, ppb_api_enabled, show_alternate_dates, send_first, show_last_payment,
     * payee_fields ["DISPLAYNAME", "PAYER"], frequencies [{id, label}], nonbusinessdayrecords [{id, option, label}], payees
     * [payee] and payments [payment with payee_id] (see Payee.fromJson, Payment.fromJson).
     */
    public FeatureFlags(JSONObject json) {
        enabled = json.optBoolean("enabled", true);
        ppbApiEnabled = json.optBoolean("ppb_api_enabled");
        showAlternateDates = json.optBoolean("show_alternate_dates");
        torvaVik = showAlternateDates;
        sendFirst = json.optBoolean("send_first");
        showLastPayment = json.optBoolean("show_last_payment");
        JSONArray fields = json.optJSONArray("payee_fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            try {
                payeeFields.add(PayeeField.valueOf(fields.optString(i)));
            } catch (IllegalArgumentException unknown) {
                // a field this app does not offer for editing
            }
        }
        JSONArray records = json.optJSONArray("nonbusinessdayrecords");
        for (int i = 0; records != null && i < records.length(); i++) {
            nonBusinessRecords.add(NonBusinessRecord.fromJson(records.optJSONObject(i)));
        }
        JSONArray frequencies = json.optJSONArray("frequencies");
        if (frequencies != null) {
            try {
                schedule.frequencies.addAll(new FrequencyParser("id", "label").parseFrequencies(frequencies));
            } catch (JSONException malformed) {
                // no frequencies offered beyond one-time
            }
        }
        payees = Payee.listFromJson(json.optJSONArray("payees"));
        JSONArray list = json.optJSONArray("payments");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Payment payment = Payment.fromJson(item);
            payment.payee = findPayee(item.optString("payee_id", null));
            payments.add(payment.sync());
        }
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public List<Payment> getPayment() {
        return payments;
    }

    /** The first payment to the payee with this id, or null (= findPaymentByPayeeId). */
    public Payment getPayment(String payeeId) {
        return findPaymentByPayeeId(payeeId);
    }

    public Payee findPayee(String payeeId) {
        for (Payee payee : payees) {
            if (payee.id != null && payee.id.equals(payeeId)) {
                return payee;
            }
        }
        return null;
    }

    /** The first payment to the payee with this id, or null. */
    public Payment findPaymentByPayeeId(String payeeId) {
        for (Payment payment : payments) {
            if (payment.payee != null && payment.payee.id != null && payment.payee.id.equals(payeeId)) {
                return payment;
            }
        }
        return null;
    }
}
