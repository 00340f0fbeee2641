/*
 * Parses the payments bootstrap JSON into options, payment methods, payees, scheduled and history
 * payments, batches and tax payments. It then derives the recurring list and an
 * OriginatingAccountFilter from what was parsed. The JSON constructor builds PaymentOptions first
 * and assigns it before the payment parsers, which receive it. The no-arg constructor gives empty
 * defaults. achBatchMethod and nonBatchMethods separate the "ACH_BATCH" method from the rest.
 */
package payments.model;

import app.data.KeyedStore;
import core.app.data.config.ClientConfig;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NavigationPolicy;
import app.core.data.model.payments.mapping.TerminateConditionMapper;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.bank.client.model.identity.AccountId;

import app.model.bill.IdentifiedBill;
import com.dortevik.App;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentData implements Serializable {
    /**
     * The no-arg constructor keeps this default, whose originatingAccounts is null;
     * OriginatingAccountFilter turns that into an empty list.
     */
    public PaymentOptions options = new PaymentOptions();
    public List<PaymentMethod> paymentMethods = new ArrayList<>();
    public List<Payee> payees = new ArrayList<>();
    public List<Payment> scheduledPayments = new ArrayList<>();
    /**
     * Filled only by the JSON constructor and null after the no-arg one.
     */
    public List<Payment> recurringPayments;
    /**
     * Empty after the no-arg constructor; after the JSON one it stays null unless the "batches"
     * key is present.
     */
    public List<PaymentRequest> batches;
    /** The scheduled tax payments (taxpayments), their accounts matched by account number. */
    public List<IdentifiedBill> taxPayments = new ArrayList<>();
    /**
     * Built last in both constructors from options.originatingAccounts, so it reflects the options
     * that were in place at that point.
     */
    public final OriginatingAccountFilter originatingFilter;
    public final ClientConfig localeFormatter = new ClientConfig.ClientInfo();

    /**
     * Returns the server-supplied method with id "ACH_BATCH" when present. Otherwise it returns a
     * new method named "Batch Payment" with that id, which is not added to paymentMethods. Every
     * listed method needs a non-null id, because equals is called on getIdString.
     */
    public PaymentMethod achBatchMethod() {
        for (PaymentMethod m : paymentMethods) {
            if (m.getIdString().equals("ACH_BATCH")) return m;
        }
        PaymentMethod batchMethod = new PaymentMethod();
        batchMethod.name = "Batch Payment";
        batchMethod.setIdString("ACH_BATCH");
        return batchMethod;
    }

    /**
     * New list of every method except "ACH_BATCH", in their original order.
     */
    public List<PaymentMethod> nonBatchMethods() {
        List<PaymentMethod> methods = new ArrayList<>();
        for (PaymentMethod m : paymentMethods) {
            if (!m.getIdString().equals("ACH_BATCH")) methods.add(m);
        }
        return methods;
    }

    /**
     * The keys "options", "paymentoptions", "payees", "scheduledpayments" and "historypayments"
     * are required, and a missing one throws JSONException; "batches" and "taxpayments" are
     * optional.
     */
    public PaymentData(JSONObject json) throws JSONException {

        JSONObject ops = json.getJSONObject("options");

        PaymentOptions po = new PaymentOptions();
        // optBoolean gives false for a missing key, so absent flags simply mean off.
        po.payeeManagement = ops.optBoolean("payee_management");
        po.achUnbalancedEnabled = ops.optBoolean("is_ach_unbalanced_enabled");
        po.recurringWiresEnabled = ops.optBoolean("is_recurring_wires_enabled");
        po.recurringAchEnabled  = ops.optBoolean("is_recurring_ach_enabled");
        po.achCutoffEnabled = ops.optBoolean("is_ach_cutoff_enabled");
        po.wireCutoffEnabled = ops.optBoolean("is_wire_cutoff_enabled");
        po.offsetAccountMustBeValid = ops.optBoolean("offset_account_must_be_valid");

        // Each originating entry needs all four keys; getString and getBoolean throw when one is
        // missing, aborting the whole parse.
        JSONArray origins = ops.optJSONArray("originating_ids");
        List<OriginatingAccount> accounts = new ArrayList<>();

        if (origins != null) {
            for(int i = 0; i < origins.length(); i++){
                JSONObject accountJson = origins.getJSONObject(i);

                OriginatingAccount account = new OriginatingAccount();
                account.id = new AccountId(accountJson.getString("originating_identifier"));
                account.name = accountJson.getString("originating_name");
                account.achUseEnabled = accountJson.getBoolean("is_ach_use_enabled");
                account.wireUseEnabled = accountJson.getBoolean("is_wire_use_enabled");

                accounts.add(account);
            }
        }

        po.originatingAccounts = accounts;

        FrequencyParser parser = new FrequencyParser("id", "name");
        po.recurringFrequencies = parser.parseFrequencies(ops.optJSONArray("recurring_frequencies"));
        po.otherFrequencies = new ArrayList<>();

        // The one-time frequency becomes the default and the rest are other choices. If several
        // are one-time, the last wins; if none is, defaultFrequency stays null.
        for (Frequency f : po.recurringFrequencies) {
            if (!f.oneTime) {
                po.otherFrequencies.add(f);
            } else {
                po.defaultFrequency = f;
            }
        }

        // Rewrites each termination option's id in place through TerminateConditionMapper.
        // optJSONArray returns the stored array, so the pass below reads the mapped ids.
        JSONArray locales = ops.optJSONArray("recurring_terminateconditionoptions");
        if (locales != null) {
            for (int i = 0; i < locales.length(); i++) {
                JSONObject l = locales.getJSONObject(i);
                l.put("id", TerminateConditionMapper.mapId(l.getString("id")));
            }
        }

        JSONArray terminateConditions = ops.optJSONArray("recurring_terminateconditionoptions");
        List<NavigationPolicy.TerminationType> conditions = new ArrayList<>();
        KeyedStore<NavigationPolicy.TerminationType> typeIds = PaymentJsonParser.toIdEnumMap(NavigationPolicy.TerminationType.class);

        if (terminateConditions != null) {
            for(int i = 0; i < terminateConditions.length(); i++){
                JSONObject t = terminateConditions.getJSONObject(i);
                AccountId id = new AccountId(t.getString("id"));
                // Ids with no matching type are skipped. A matched type gets its label set from
                // the option's name on the object held in the map, so anything sharing that object
                // sees the new label.
                NavigationPolicy.TerminationType type = typeIds.valuesByKey.get(id);
                if (type != null)
                    type.label = t.getString("name");
                if (type != null) conditions.add(type);
            }
        }
        po.terminateConditions = conditions;

        // getBoolean makes both same-day flags required; a missing one throws JSONException.
        po.sameDayCreditEnabled = ops.getBoolean("is_same_day_ach_credit_enabled");
        po.sameDayDebitEnabled = ops.getBoolean("is_same_day_ach_debit_enabled");

        JSONArray curs = ops.optJSONArray("currencies");
        List<Currency> currencies = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        if (curs != null) {
            for(int i = 0; i < curs.length(); i++){
                // Each entry must be a string, or the cast throws ClassCastException.
                String curStr = (String) curs.get(i);
                Currency cur = null;
                // Currency.getInstance throws for codes it does not know, and the catch turns that
                // into null, so parsing goes on. For example, ["USD", "usd"] yields currencies
                // [USD] and errors ["usd"], since the lookup is case-sensitive.
                try { cur = Currency.getInstance(curStr); }
                catch (Exception e) { }
                if (cur != null)
                    currencies.add(cur);
                else
                    errors.add(curStr);
            }
        }
        po.currencies = currencies;

        // Assigned before the payment parsers below, which receive the options.
        options = po;

        JSONArray pays = json.getJSONArray("paymentoptions");
        List<PaymentMethod> paymentMethods = new ArrayList<>();
        for (int i = 0; i < pays.length(); i++) {
            JSONObject pm = pays.getJSONObject(i);
            PaymentMethod m = new PaymentMethod();
            // Each method needs both "id" and "name"; there is no default.
            m.setIdString(pm.getString("id"));
            m.name = pm.getString("name");
            paymentMethods.add(m);
        }
        this.paymentMethods = paymentMethods;

        JSONArray ps = json.getJSONArray("payees");

        List<Payee> payees = new ArrayList<>();
        for (int i = 0; i < ps.length(); i++) {
            JSONObject o = ps.getJSONObject(i);
            payees.add(PaymentJsonParser.parsePayeeDetails(o));
        }

        this.payees = payees;


        PaymentJsonParser.parsePayments(json.getJSONArray("scheduledpayments"), true, options);
        // Scheduled payments are parsed with true and history payments with false, then the
        // history ones are appended. scheduledPayments thus holds both, scheduled first.
        scheduledPayments = PaymentJsonParser.parsePayments(json.getJSONArray("scheduledpayments"), true, options);
        List<Payment> historyPays = PaymentJsonParser.parsePayments(json.getJSONArray("historypayments"), false, options);
        scheduledPayments.addAll(historyPays);

        if (json.has("batches")) {
            JSONArray batches = json.getJSONArray("batches");
            List<PaymentRequest> requests = new ArrayList<>();
            for (int i = 0; i < batches.length(); i++) {
                requests.add(PaymentJsonParser.parseBatch(batches.getJSONObject(i)));
            }
            this.batches = requests;
        }

        if (json.has("taxpayments")) {
            try {
                // The ParseException is rethrown as a JSONException carrying only its message, so
                // callers deal with one exception type.
                taxPayments = PaymentJsonParser.parseTaxPayments(json.getJSONArray("taxpayments"), App.sharedInstance.appConfig.entryIndex);
            } catch (ParseException e) {
                throw new JSONException(e.getMessage());
            }
        }

        recurringPayments = new ArrayList<>();

        // Scans the combined list, so a history payment with recurrenceType 1 also lands in
        // recurringPayments.
        for (Payment p : scheduledPayments) {
            if (p.recurrenceType == 1) {
                recurringPayments.add(p);
            }
        }

        // Built last, from the originating accounts parsed above.
        originatingFilter = new OriginatingAccountFilter(options.originatingAccounts);
    }


    /**
     * Gives an empty batches list and a filter over no accounts. recurringPayments and the other
     * parsed lists keep their field defaults.
     */
    public PaymentData() {
        batches = new ArrayList<>();
        originatingFilter = new OriginatingAccountFilter(options.originatingAccounts);
    }

}
