/*
 * Posts to billpay_payees and parses the reply into an AccountData that is kept in appConfig.
 * parseAccountData fills the settings and accounts first, because parsePayee and parsePayment look
 * up funding accounts by id in data.accounts. Payees are parsed before payments so that
 * parsePayment can resolve payee_id through data.findTransfer. The small helpers supply zero for
 * missing amounts, match ids against lists and enum types, and build recurring schedules. The
 * parse methods are public and static and accept a null AccountData, in which case every
 * cross-reference comes back null.
 */
package app.requests;

import com.dortevik.App;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.data.model.calendar.DeliveryOption;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.BillPayState;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.ui.util.UiHelper;
import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.transfers.Account;
import e.f.f.j.transfers.AccountData;
import e.f.f.j.transfers.Installment;
import e.f.f.j.transfers.Label;
import e.f.f.j.transfers.Payment;
import e.f.f.j.transfers.Settings2;
import e.f.f.j.transfers.Transfer;
import shared.parsing.JsonParsers;

/**
 * Loads the MibeRa bill pay summary (billpay_payees, call id 1): the settings, funding accounts,
 * payees with their rules, payments, frequencies and end conditions. The result replaces
 * appConfig.locations (an AccountData) and clears its stale flag.
 * <p>
 * Reply: {settings: {scheduled_date_enabled}, accounts: [{id, name, primary, account_number,
 * account_type, balance}], payees: [payee, see {@link #parsePayee}], payments: [payment, see
 * {@link #parsePayment}], frequencies: [{id, label}], terminate_conditions: [id or {id, label}],
 * tags: [{code, description}]}.
 */
public class RefreshRequest extends SamiCall<ApiResponse2> {

    public RefreshRequest() {
        super(1);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        // The reply is parsed only when the call succeeded; a failed reply is returned unchanged
        // and the cached data stays as it was.
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("billpay_payees", sessionParams), true);
        if (response.isSuccess()) {
            try {
                AccountData data = parseAccountData(new JSONObject(response.getBody()));
                App.sharedInstance.appConfig.locations = new BillPayState(data);
            } catch (JSONException e) {
                // Malformed JSON in a successful reply is rethrown unchecked instead of being
                // stored as partial data.
                throw new IllegalStateException(e);
            }
        }
        return response;
    }

    /**
     * Each section of the reply is optional. A missing array gives an empty list and a missing
     * settings object gives a fresh Settings2, so the result never holds null lists. getJSONObject
     * still throws when an array element is not an object.
     */
    public static AccountData parseAccountData(JSONObject json) throws JSONException {
        AccountData data = new AccountData();
        data.settings = new Settings2();
        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            // optBoolean reads a missing key as false.
            data.settings.enabled = settings.optBoolean("scheduled_date_enabled");
        }
        data.accounts = new ArrayList<>();
        JSONArray accounts = json.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject item = accounts.getJSONObject(i);
            Account account = new Account();
            account.id = UiHelper.optStringOrNull(item, "id");
            account.name = UiHelper.optStringOrNull(item, "name");
            account.primary = item.optBoolean("primary");
            account.accountNumber = UiHelper.optStringOrNull(item, "account_number");
            account.accountType = UiHelper.optStringOrNull(item, "account_type");
            // MoneyParser.parse receives null when balance is absent; unlike the rule and payment
            // amounts, this is not defaulted to zero here.
            account.balance = MoneyParser.parse(UiHelper.optStringOrNull(item, "balance"));
            data.accounts.add(account);
        }
        data.transfers = new ArrayList<>();
        JSONArray payees = json.optJSONArray("payees");
        for (int i = 0; payees != null && i < payees.length(); i++) {
            // Payees are parsed while data.accounts is already filled, so each rule's
            // funding_account_id can resolve to an Account.
            data.transfers.add(parsePayee(payees.getJSONObject(i), data));
        }
        data.payments = new ArrayList<>();
        JSONArray payments = json.optJSONArray("payments");
        for (int i = 0; payments != null && i < payments.length(); i++) {
            // Runs after the payee loop because parsePayment looks payees up in data.transfers.
            data.payments.add(parsePayment(payments.getJSONObject(i), data));
        }
        JSONArray frequencies = json.optJSONArray("frequencies");
        data.recurrences = frequencies == null ? new ArrayList<Frequency>()
                : new FrequencyParser("id", "label").parseFrequencies(frequencies);
        data.terminationTypes = new ArrayList<>();
        JSONArray conditions = json.optJSONArray("terminate_conditions");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            // An id, or {id, label}.
            JSONObject condition = conditions.optJSONObject(i);
            // For a plain string entry optJSONObject returns null, so the id is read with
            // optString(i); for an object entry it is read from its id field.
            NavigationPolicy.TerminationType type = terminationType(condition != null ? condition.optString("id") : conditions.optString(i));
            if (type != null && condition != null) {
                // Only the object form carries a label, and it is written onto the type object
                // that terminationType returned.
                type.label = condition.optString("label");
            }
            // An id that matches no TerminationType is dropped from the list.
            if (type != null) {
                data.terminationTypes.add(type);
            }
        }
        data.tags = new ArrayList<>();
        JSONArray tags = json.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject item = tags.getJSONObject(i);
            Label label = new Label();
            label.code = UiHelper.optStringOrNull(item, "code");
            label.description = UiHelper.optStringOrNull(item, "description");
            data.tags.add(label);
        }
        return data;
    }

    /**
     * A payee: {id, name | merchant_name, nickname, account_number, phone, address1, address2,
     * city, state, zip_code, editable, scheduled_payment_ids, sent_payment_ids, rules: [{id, type
     * ("Recurring" | "Manual"), rule_type, rule_type_label, amount, date, status,
     * funding_account_id, frequency, frequency_label, terminate_condition, end_date, instances}]}. The payee id is kept in payeeName, as the billpay_* services send
     * it back.
     */
    public static Transfer parsePayee(JSONObject item, AccountData data) throws JSONException {
        Transfer payee = new Transfer();
        // The payee id is stored in payeeName, and the fields below keep the remaining payee data
        // under their existing names: nickname in routingNumber, account_number in both
        // phoneNumber and accountNumber, and phone in status.
        payee.payeeName = UiHelper.optStringOrNull(item, "id");
        String name = UiHelper.optStringOrNull(item, "merchant_name");
        // merchant_name wins when present; otherwise name is used, which may also be null.
        payee.bankName = name != null ? name : UiHelper.optStringOrNull(item, "name");
        payee.routingNumber = UiHelper.optStringOrNull(item, "nickname");
        payee.phoneNumber = UiHelper.optStringOrNull(item, "account_number");
        payee.accountNumber = payee.phoneNumber;
        payee.status = UiHelper.optStringOrNull(item, "phone");
        // The address is parsed only when address1 or zip_code is present and not JSON null;
        // otherwise address is left unset.
        if (!item.isNull("address1") || !item.isNull("zip_code")) {
            payee.address = JsonParsers.parseAddress(item);
        }
        // A payee with no editable key counts as editable.
        payee.editable = item.optBoolean("editable", true);
        // The payee's payments, by id: the ones scheduled and those sent, as its details list them.
        payee.emailAddresses = new ArrayList<>();
        payee.notes = new ArrayList<>();
        JSONArray scheduled = item.optJSONArray("scheduled_payment_ids");
        JSONArray sent = item.optJSONArray("sent_payment_ids");
        // Scheduled payment ids go into emailAddresses and sent payment ids into notes, in the
        // order the reply lists them.
        for (int i = 0; scheduled != null && i < scheduled.length(); i++) {
            payee.emailAddresses.add(scheduled.getString(i));
        }
        for (int i = 0; sent != null && i < sent.length(); i++) {
            payee.notes.add(sent.getString(i));
        }
        payee.installments = new ArrayList<>();
        JSONArray rules = item.optJSONArray("rules");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            Installment installment = new Installment();
            installment.id = UiHelper.optStringOrNull(rule, "id");
            // A rule without a type is treated as "Manual".
            installment.type = rule.optString("type", "Manual");
            installment.label = new Label();
            installment.label.code = UiHelper.optStringOrNull(rule, "rule_type");
            installment.label.description = UiHelper.optStringOrNull(rule, "rule_type_label");
            // amount gives BigDecimal.ZERO when the key is missing or does not parse.
            installment.amount = amount(rule, "amount");
            installment.date = DateFormatter.parse(UiHelper.optStringOrNull(rule, "date"));
            installment.status = UiHelper.optStringOrNull(rule, "status");
            // With a null data, or a funding account id that matches no account, the rule has no
            // account.
            installment.account = data == null ? null : find(data.accounts, UiHelper.optStringOrNull(rule, "funding_account_id"));
            String frequency = UiHelper.optStringOrNull(rule, "frequency");
            // Only rules with a frequency get a schedule; for the others schedule stays unset.
            if (frequency != null) {
                installment.schedule = new RecurringSchedule(frequency(data, frequency, UiHelper.optStringOrNull(rule, "frequency_label")),
                        termination(rule));
            }
            payee.installments.add(installment);
        }
        return payee;
    }

    /**
     * A payment: {id, payee_id, payee_name, account_number (the payee's, when it has several), funding_account_id,
     * amount, date, due_date, memo, confirmation_code, check_number, status, cancelable, recurring, delivery_option:
     * {id, name, fee}}. Its screens show the memo as invoiceNumber, and the status as memo.
     */
    public static Payment parsePayment(JSONObject item, AccountData data) throws JSONException {
        Payment payment = new Payment();
        payment.id = UiHelper.optStringOrNull(item, "id");
        String payeeId = UiHelper.optStringOrNull(item, "payee_id");
        // The payee is resolved only when both data and payee_id are present; otherwise transfer
        // is null.
        payment.transfer = data == null || payeeId == null ? null : data.findTransfer(payeeId);
        // A resolved payee supplies its bankName, so the name is the same one the payee list
        // shows; payee_name from the payment is only a fallback.
        payment.payeeName = payment.transfer == null ? UiHelper.optStringOrNull(item, "payee_name") : payment.transfer.bankName;
        payment.account = data == null ? null : find(data.accounts, UiHelper.optStringOrNull(item, "funding_account_id"));
        payment.accountNumber = UiHelper.optStringOrNull(item, "account_number");
        payment.amount = amount(item, "amount");
        payment.createdDate = DateFormatter.parse(UiHelper.optStringOrNull(item, "date"));
        payment.dueDate = DateFormatter.parse(UiHelper.optStringOrNull(item, "due_date"));
        // memo goes into invoiceNumber and status into memo, as the screens expect.
        payment.invoiceNumber = UiHelper.optStringOrNull(item, "memo");
        payment.memo = UiHelper.optStringOrNull(item, "status");
        payment.confirmationCode = UiHelper.optStringOrNull(item, "confirmation_code");
        payment.checkNumber = UiHelper.optStringOrNull(item, "check_number");
        String status = item.optString("status", "");
        // optString with "" as the default keeps a missing status from being null. The comparison
        // ignores case: "COMPLETE" and "processed" both give true, while "Pending" or a missing
        // status give false.
        payment.processed = status.equalsIgnoreCase("Processed") || status.equalsIgnoreCase("Complete");
        // The screens read cancelled as "can be cancelled" and approved as "part of a recurring series".
        payment.cancelled = item.optBoolean("cancelable");
        payment.approved = item.optBoolean("recurring");
        JSONObject method = item.optJSONObject("delivery_option");
        if (method != null) {
            payment.attachment = new DeliveryOption();
            payment.attachment.id = UiHelper.optStringOrNull(method, "id");
            payment.attachment.name = payment.attachment.label = UiHelper.optStringOrNull(method, "name");
            payment.attachment.fee = amount(method, "fee");
            // The delivery option has no date of its own in the reply, so both of its dates take
            // the payment's due date.
            payment.attachment.date = payment.attachment.deliveryDate = payment.dueDate;
        }
        return payment;
    }

    /**
     * Turns a missing or unparseable amount into ZERO, so callers never hold a null amount.
     */
    private static BigDecimal amount(JSONObject item, String key) {
        BigDecimal amount = MoneyParser.parse(UiHelper.optStringOrNull(item, key));
        return amount == null ? BigDecimal.ZERO : amount;
    }

    /**
     * Linear search by id. It returns null for a null list, a null id or no match, and with
     * duplicate ids the first one wins.
     */
    private static Account find(List<Account> accounts, String id) {
        if (accounts == null || id == null) {
            return null;
        }
        for (Account account : accounts) {
            if (id.equals(account.id)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Reuses the matching Frequency from data.recurrences when there is one. Otherwise it builds a
     * single-entry array {id, label} and parses it with the same FrequencyParser, so the result
     * has the same shape. A null label falls back to the id: id "M" with no label becomes a
     * frequency labelled "M".
     */
    private static Frequency frequency(AccountData data, String id, String label) throws JSONException {
        if (data != null && data.recurrences != null) {
            for (Frequency frequency : data.recurrences) {
                if (new AccountId(id).equals(frequency.getId())) {
                    return frequency;
                }
            }
        }
        JSONArray one = new JSONArray().put(new JSONObject().put("id", id).put("label", label == null ? id : label));
        return new FrequencyParser("id", "label").parseFrequencies(one).get(0);
    }

    private static NavigationPolicy.TerminationType terminationType(String id) {
        for (NavigationPolicy.TerminationType type : NavigationPolicy.TerminationType.values()) {
            // Ids are compared by wrapping the string in an AccountId and testing it against each
            // type's identifier; an id with no match gives null.
            if (type.identifier.equals(new AccountId(id))) {
                return type;
            }
        }
        return null;
    }

    private static NavigationPolicy termination(JSONObject rule) {
        // A rule without terminate_condition is looked up as "UntilCanceled".
        NavigationPolicy.TerminationType type = terminationType(rule.optString("terminate_condition", "UntilCanceled"));
        if (type == NavigationPolicy.TerminationType.NUMBER) {
            // A count-based end uses instances; optInt gives 0 when the key is missing.
            return new NavigationPolicy(type, rule.optInt("instances"));
        }
        if (type == NavigationPolicy.TerminationType.END_DATE) {
            return new NavigationPolicy(type, DateFormatter.parse(UiHelper.optStringOrNull(rule, "end_date")));
        }
        // Any other type, including an id that matches no type, gives a NONE policy with no value.
        return new NavigationPolicy(NavigationPolicy.TerminationType.NONE, null);
    }
}
