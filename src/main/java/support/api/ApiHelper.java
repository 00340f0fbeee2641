/*
 * Turns server replies into app state and bill-pay models. A successful login reply's top-level
 * fields replace the shared AppSession.userDetails map, and a successful reply without a session
 * value is rejected. parseFrequencyOptions and fillBillPayment both go through the private
 * parseFrequency. It attaches to a frequency the parameter choices listed under its id in an
 * optional map keyed by frequency code. fillBillPayment copies one history entry into a
 * BillPayment and copies several values into a second field as well.
 */
package support.api;

import app.core.api.model.billpay.BillPayIpayFrequency;
import app.core.api.model.billpay.BillPayment;
import app.core.api.model.billpay.Frequency;
import app.core.api.model.response.ApiResponse2;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.data.AppSession;
import app.data.json.JsonMapper;
import app.ui.util.UiHelper;
import e.f.f.j.billpay.NavigationPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the request classes.
 */
public final class ApiHelper {

    private ApiHelper() {
    }

    /** The reply of a login call as the screens receive it; a login keeps the user's details (the message's fields). */
    public static ApiResponse2 parseResponse(ApiResponse2 response) {
        if (response.isSuccess()) {
            // Cleared before parsing, so details from an earlier login never survive a new
            // successful reply, even one whose body fails to parse.
            AppSession.userDetails.clear();
            try {
                JSONObject details = new JSONObject(response.getBody());
                for (java.util.Iterator<String> keys = details.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every value is stored as text through optString, so a number 2 becomes "2"
                    // and a nested object becomes its JSON text.
                    AppSession.userDetails.put(key, details.optString(key));
                }
            } catch (JSONException | NullPointerException e) {
                // a reply without details keeps none
            }
        }
        return response;
    }

    /** A successful login must hand back a session. */
    public static void checkResponse(ApiResponse2 response) throws JSONException {
        // Only successful replies are checked; a failed reply passes untouched, and a session key
        // mapped to null counts as missing.
        if (response.isSuccess() && response.values.get("session") == null) {
            throw new JSONException("the login reply has no session");
        }
    }

    /** The server's code of a termination type, e.g. "UntilTotalTransfersMade". */
    public static String terminationCode(NavigationPolicy.TerminationType type) {
        return type.identifier.value;
    }

    /**
     * The iPay frequency options [{"id", "label"}], each with the parameter choices listed for its
     * id in frequencyOptionParams (none when params is null).
     */
    public static List<Frequency> parseFrequencyOptions(JSONArray array, Map<String, List<BillPayIpayFrequency>> params) throws JSONException {
        // One Frequency per array entry, in array order; a missing id or label in any entry makes
        // getString throw JSONException, and nothing is returned.
        List<Frequency> frequencies = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            frequencies.add(parseFrequency(array.getJSONObject(i), params));
        }
        return frequencies;
    }

    private static Frequency parseFrequency(JSONObject json, Map<String, List<BillPayIpayFrequency>> params) throws JSONException {
        Frequency frequency = new Frequency();
        frequency.code = json.getString("id");
        frequency.label = json.getString("label");
        // With a null map, or a code absent from it, options keeps whatever a new Frequency starts
        // with; e.g. params {"Monthly": [a, b]} gives the entry with id "Monthly" both choices.
        List<BillPayIpayFrequency> options = params == null ? null : params.get(frequency.code);
        if (options != null) {
            frequency.options = options;
        }
        return frequency;
    }

    /**
     * Fills a payment from an entry of billpaymentHistory: billpayment_id, billpaymentAmount4calculation,
     * billpaymentDate, billpaymentPayee, billpaymentPayeeID, billpaymentPayeeAccountIDFormatted,
     * billpaymentFromAccountIDFormatted, billpaymentFromAccountNumber, billpaymentType,
     * billpaymentStatus, billpaymentPending ("1"), is_recurring, billpaymentFrequency {id, label,
     * values: [one per parameter]}, billpaymentRemainingCount, recurring_end_date,
     * recurring_terminate_condition {id, label}, billpaymentSendDate, billpaymentEstDeliveryDate,
     * billpaymentMemo, billpaymentNotice, allowModification, allowNextPaymentOnlyModification,
     * allowCancel, allowNextPaymentOnlyDelete.
     */
    public static void fillBillPayment(BillPayment payment, JSONObject json, Map<String, List<BillPayIpayFrequency>> frequencies) throws JSONException {
        // Only the id and the calculation amount are required; getString throws JSONException when
        // either is missing, and any field set before that stays written.
        payment.id = json.getString("billpayment_id");
        payment.amount = MoneyParser.parse(json.getString("billpaymentAmount4calculation"));
        payment.payeeName = UiHelper.optStringOrNull(json, "billpaymentPayee");
        payment.payeeId = UiHelper.optStringOrNull(json, "billpaymentPayeeID");
        payment.payeeAccountNumber = UiHelper.optStringOrNull(json, "billpaymentPayeeAccountIDFormatted");
        payment.sourceAccountId = UiHelper.optStringOrNull(json, "billpaymentFromAccountIDFormatted");
        payment.sourceAccountNumber = UiHelper.optStringOrNull(json, "billpaymentFromAccountNumber");
        // accountNumber mirrors the source account number, so both read the same value.
        payment.accountNumber = payment.sourceAccountNumber;
        payment.paymentType = UiHelper.optStringOrNull(json, "billpaymentType");
        payment.status = UiHelper.optStringOrNull(json, "billpaymentStatus");
        // Only the exact text "1" marks the payment pending; any other value or an absent key
        // gives false.
        payment.pending = "1".equals(UiHelper.optStringOrNull(json, "billpaymentPending"));
        payment.recurring = json.optBoolean("is_recurring");
        JSONObject schedule = json.optJSONObject("billpaymentFrequency");
        if (schedule != null) {
            // The history's schedule is read like a frequency option, using the given parameter
            // map, and recurringFrequency then copies its code.
            payment.schedule = parseFrequency(schedule, frequencies);
            payment.recurringFrequency = payment.schedule.code;
            JSONArray values = schedule.optJSONArray("values");
            // Values are appended to the list the payment already holds, one string per parameter,
            // in reply order.
            for (int i = 0; values != null && i < values.length(); i++) {
                payment.scheduleValues.add(values.getString(i));
            }
        }
        payment.paymentCount = UiHelper.optStringOrNull(json, "billpaymentRemainingCount");
        payment.recurringCount = payment.paymentCount;
        // recurringStartDate is taken from billpaymentDate, not from a recurring-specific key.
        payment.recurringStartDate = DateFormatter.parse(UiHelper.optStringOrNull(json, "billpaymentDate"));
        payment.endDate = DateFormatter.parse(UiHelper.optStringOrNull(json, "recurring_end_date"));
        payment.recurringEndDate = payment.endDate;
        JSONObject endCondition = json.optJSONObject("recurring_terminate_condition");
        // An absent termination object leaves endCondition null rather than an empty option.
        payment.endCondition = endCondition == null ? null : JsonMapper.parseNamedOption(endCondition);
        payment.sendDate = DateFormatter.parse(UiHelper.optStringOrNull(json, "billpaymentSendDate"));
        payment.deliveryDate = DateFormatter.parse(UiHelper.optStringOrNull(json, "billpaymentEstDeliveryDate"));
        payment.memo = UiHelper.optStringOrNull(json, "billpaymentMemo");
        payment.notice = UiHelper.optStringOrNull(json, "billpaymentNotice");
        // The four permission flags default to false when their keys are absent, as optBoolean
        // does.
        payment.editable = json.optBoolean("allowModification");
        payment.nextEditable = json.optBoolean("allowNextPaymentOnlyModification");
        payment.cancelable = json.optBoolean("allowCancel");
        payment.nextPaymentDeletable = json.optBoolean("allowNextPaymentOnlyDelete");
    }
}
