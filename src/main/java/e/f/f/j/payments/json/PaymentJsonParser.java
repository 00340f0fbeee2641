/*
 * Turns org.json objects and arrays into payment, tax-bill, payee, statement, request-option and
 * transfer-workflow model objects through static methods that keep no state between calls.
 * parsePayment is the widest path: it calls parseBatch for ACH batch entries, which in turn uses
 * parsePayees for line items, and parsePayeeDetails for the payee block, then resolves recurrence
 * against the caller's PaymentOptions. parseStatementAccounts builds on parseStatement, and
 * parseTaxPayments builds a synthetic form object for BillDetailsParser. toIdEnumMap supplies id
 * lookups for enum-backed codes such as termination types and bill actions. Required keys are read
 * with getString or getJSONObject, which throw JSONException when absent, while optional keys go
 * through isNull checks or UiHelper.optStringOrNull.
 */
package e.f.f.j.payments.json;

import android.text.TextUtils;
import android.util.Base64;

import shared.parsing.JsonParsers;

import app.data.KeyedStore;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.Identifiable;
import e.f.f.j.billpay.Named;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.core.data.model.options.RequestOptions;
import e.f.f.j.transfers.Category;
import e.f.f.j.transfers.Label;
import e.f.f.j.transfers.Transfer;
import e.f.f.j.transfers.Workflow;
import app.bank.client.model.identity.AccountId;
import payments.model.OriginatingAccount;
import payments.model.Payee;
import payments.model.PayeeContact;
import payments.model.Payment;
import payments.model.PaymentEvent;
import payments.model.PaymentItem;
import payments.model.PaymentMethod;
import payments.model.PaymentNote;
import payments.model.PaymentOptions;
import payments.model.PaymentRequest;
import app.core.data.model.payments.mapping.TerminateConditionMapper;
import app.model.bill.BillDetailsParser;
import app.model.bill.IdentifiedBill;
import app.model.bill.IdentifiedBill.BillAction;
import app.model.bill.IdentifiedBill.BillWithId;
import app.model.bill.NumberOnlyAccount;
import app.model.receipt.Receipt;
import app.model.receipt.Section;
import app.ui.util.UiHelper;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses payment-specific JSON.
 */
public class PaymentJsonParser {

    /**
     * Builds a fresh KeyedStore for an enum that also implements Identifiable, keying each
     * constant by its getId() value so that a server code wrapped in an AccountId can be resolved
     * back to the constant. A new store is built on each call, so callers that parse many items
     * either hoist it, as parseTaxPayments does, or rebuild it per item, as parsePayment does.
     */
    public static <T extends Enum<T> & Identifiable> KeyedStore<T> toIdEnumMap(Class<T> enumType) {
        KeyedStore<T> map = new KeyedStore<T>();
        for (T value : enumType.getEnumConstants()) {
            map.valuesByKey.put(value.getId(), value);
        }
        return map;
    }

    /**
     * A null array yields an empty mutable list rather than null, so callers can iterate without a
     * null check; each element is read with getString, which throws JSONException for an element
     * that cannot be read as a string.
     */
    public static List<String> parseStringList(JSONArray jSONArray) throws JSONException {
        if (jSONArray == null) {
            return new ArrayList();
        }
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < jSONArray.length(); i++) {
            result.add(jSONArray.getString(i));
        }
        return result;
    }

    /**
     * Parses every element in array order, delegating each to parsePayment with the same
     * PaymentOptions; the array itself must be non-null, and any element that fails to parse
     * aborts the whole list with the exception.
     */
    public static List<Payment> parsePayments(JSONArray paymentsArray, boolean isPending, PaymentOptions paymentOptions) throws JSONException {
        List<Payment> resultList = new ArrayList();
        for (int i = 0; i < paymentsArray.length(); i++) {
            resultList.add(parsePayment(paymentsArray.getJSONObject(i), paymentOptions));
        }
        return resultList;
    }

    /**
     * Fills one Payment from a flat JSON object, mixing optional keys, which become null or false
     * or zero when missing, with a few keys read by getString that throw when present but
     * unreadable. Recurrence needs paymentOptions to be non-null, because both the recurring and
     * non-recurring branches read from it, and an unknown recurring frequency code ends the parse
     * with IllegalArgumentException.
     */
    public static Payment parsePayment(JSONObject paymentJson, PaymentOptions paymentOptions) throws JSONException {
        Payment payment = new Payment();
        // The assignment inside the condition stores is_fileinfo into isLocked and also gates the
        // file-summary fields; the dollar sign is stripped from the display totals before
        // MoneyParser sees them, so a value shown as "$1,250.00" is parsed as "1,250.00".
        if (payment.isLocked = paymentJson.optBoolean("is_fileinfo")) {
            payment.memo = paymentJson.optString("filename");
            payment.amount = MoneyParser.parse(paymentJson.optString("totaldebits4Display").replace("$", ""));
            payment.feeAmount = MoneyParser.parse(paymentJson.optString("totalcredits4Display").replace("$", ""));
            payment.recurrenceCount = paymentJson.optInt("batchcount");
        }
        // optString returns an empty string rather than null for a missing key, so the equals
        // check below cannot throw and simply fails; the same raw code is later handed to
        // setIdString on the PaymentMethod.
        String paymentMethod = paymentJson.optString("payment_method");
        if (paymentMethod.equals("ACH_BATCH")) {
            payment.paymentRequest = parseBatch(paymentJson);
            payment.isRecurring = paymentJson.optBoolean("prenote");
        }
        payment.paymentId = UiHelper.optStringOrNull(paymentJson, "accountIDFormatted");
        payment.status = UiHelper.optStringOrNull(paymentJson, "accountnumber");
        String achCategory = UiHelper.optStringOrNull(paymentJson, "ach_category");
        String achPurpose = UiHelper.optStringOrNull(paymentJson, "ach_purpose");
        payment.payeeName = UiHelper.optStringOrNull(paymentJson, "allowable_actions");
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves total null instead of reaching getString and MoneyParser.
        payment.total = paymentJson.isNull("amount4Calculation") ? null : MoneyParser.parse(paymentJson.getString("amount4Calculation"));
        payment.reference = UiHelper.optStringOrNull(paymentJson, "amount");
        String businessId = UiHelper.optStringOrNull(paymentJson, "business_id");
        String createdDate = UiHelper.optStringOrNull(paymentJson, "createddate");
        payment.dueDate = paymentJson.isNull("effectivedate") ? null : DateFormatter.parse(paymentJson.getString("effectivedate"));
        String createdTime = UiHelper.optStringOrNull(paymentJson, "createdtime");
        String effectiveDate = UiHelper.optStringOrNull(paymentJson, "effectivedate");
        payment.confirmation = UiHelper.optStringOrNull(paymentJson, "id");
        String initiator = UiHelper.optStringOrNull(paymentJson, "initiator");
        payment.isScheduled = paymentJson.optBoolean("is_credit");
        payment.frequency = UiHelper.optStringOrNull(paymentJson, "memo");
        String reason = UiHelper.optStringOrNull(paymentJson, "reason");
        payment.note = UiHelper.optStringOrNull(paymentJson, "retailpayee_id");
        payment.batchId = UiHelper.optStringOrNull(paymentJson, "status");
        // A missing or null status_id is marked with -1 so the block below can derive a value from
        // the status text instead.
        payment.recurrenceType = paymentJson.isNull("status_id") ? -1 : paymentJson.getInt("status_id");
        // Fallback only when no numeric status came back and a status text is present: any of the
        // three awaiting-approval wordings sets recurrenceType to 1, and every other text leaves
        // it at -1.
        if (payment.recurrenceType == -1 && payment.batchId != null) {
            String str = payment.batchId;
            // 65535 serves as the no-match marker; the hashCode switch only narrows the candidate,
            // equals confirms the exact text, and a marker that is never replaced falls through
            // the second switch without touching recurrenceType.
            char c = 65535;
            switch (str.hashCode()) {
                case -2049185073:
                    if (str.equals("Awaiting 2nd Approval")) {
                        c = 1;
                        break;
                    }
                    break;
                case 363806523:
                    if (str.equals("Awaiting Second Approval")) {
                        c = 0;
                        break;
                    }
                    break;
                case 1478834455:
                    if (str.equals("Awaiting Approval")) {
                        c = 2;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                case 1:
                case 2:
                    payment.recurrenceType = 1;
                    break;
            }
        }
        // originating_id and originating_name are read with optString, so a missing key produces
        // an AccountId and a name built from an empty string rather than null.
        OriginatingAccount originatingAccount = new OriginatingAccount();
        String optString = paymentJson.optString("originating_id");
        AccountId accountId = new AccountId(optString);
        originatingAccount.id = accountId;
        optString = paymentJson.optString("originating_name");
        originatingAccount.name = optString;
        payment.originatingAccount = originatingAccount;
        PaymentMethod paymentMethod2 = new PaymentMethod();
        payment.paymentMethod = paymentMethod2;
        optString = paymentJson.optString("payment_method_4display");
        paymentMethod2.name = optString;
        paymentMethod2.setIdString(paymentMethod);
        payment.isSameDay = paymentJson.optBoolean("unbalanced");
        payment.isExpedited = paymentJson.optBoolean("is_foreign");
        // Currency.getInstance throws IllegalArgumentException for a code it does not recognise,
        // so only null or absent currency is tolerated here.
        payment.currency = paymentJson.isNull("currency") ? null : Currency.getInstance(paymentJson.getString("currency"));
        payment.isApproved = paymentJson.optBoolean("is_from_schedule");
        payment.isEditable = paymentJson.optBoolean("is_recurring");
        // The is_recurring flag decides between resolving the server's frequency and termination
        // rule and falling back to the options' default frequency with no termination.
        if (payment.isEditable) {
            String recurringFrequencyCode = UiHelper.optStringOrNull(paymentJson, "recurring_frequency");
            Frequency frequency = null;
            if (recurringFrequencyCode != null) {
                // Linear search of the supported frequencies for one whose identifier value equals
                // the code; running out of candidates throws, so a code such as one not listed in
                // paymentOptions.recurringFrequencies stops the parse rather than being silently
                // dropped.
                Iterator<Frequency> frequencies = paymentOptions.recurringFrequencies.iterator();
                do {
                    if (!frequencies.hasNext()) {
                        throw new IllegalArgumentException("Frequency not supported: " + recurringFrequencyCode);
                    }
                    frequency = frequencies.next();
                } while (!frequency.identifier.value.equals(recurringFrequencyCode));
            }
            // A null frequency, meaning no recurring_frequency key, skips the recurring schedule
            // entirely, leaving whatever updateEditable state a new Payment already has.
            if (frequency != null) {
                String recurringTerminateCondition = UiHelper.optStringOrNull(paymentJson, "recurring_terminatecondition");
                // The condition text is first mapped to a termination type id by
                // TerminateConditionMapper and then resolved through the id store; a null at
                // either step leaves terminationType null.
                String terminationTypeId = recurringTerminateCondition == null ? null : TerminateConditionMapper.toTerminationTypeId(recurringTerminateCondition);
                KeyedStore<NavigationPolicy.TerminationType> idStore = toIdEnumMap(NavigationPolicy.TerminationType.class);
                NavigationPolicy.TerminationType terminationType = terminationTypeId == null ? null : idStore.valuesByKey.get(new AccountId(terminationTypeId));
                Object obj = null;
                // END_DATE requires recurring_until_end_date, read with getString so its absence
                // throws; NUMBER uses optInt, so a missing count becomes 0. Any other type leaves
                // the limit value null.
                if (terminationType == NavigationPolicy.TerminationType.END_DATE) {
                    obj = DateFormatter.parse(paymentJson.getString("recurring_until_end_date"));
                } else if (terminationType == NavigationPolicy.TerminationType.NUMBER) {
                    obj = Integer.valueOf(paymentJson.optInt("recurring_until_total_payments"));
                }
                // A NavigationPolicy is created only when a termination type was resolved, so a
                // recurring payment with an unknown or missing condition gets a schedule with a
                // null termination.
                NavigationPolicy terminationOption = null;
                if (terminationType != null) {
                    terminationOption = new NavigationPolicy(terminationType, obj);
                }
                payment.updateEditable(new RecurringSchedule(frequency, terminationOption));
            }
        } else {
            // Non-recurring payments still receive a RecurringSchedule, built from the options'
            // default frequency, so downstream code sees a schedule object on both branches.
            RecurringSchedule recurringSchedule = new RecurringSchedule(paymentOptions.defaultFrequency, null);
            payment.updateEditable(recurringSchedule);
        }
        payment.payee = parsePayeeDetails(paymentJson);
        // A missing or null audit log array yields an empty list, so history is non-null after
        // this method returns.
        if (paymentJson.isNull("action_audit_logs")) {
            payment.history = new ArrayList();
        } else {
            PaymentEvent paymentEvent;
            JSONArray actionAuditLogsArray = paymentJson.getJSONArray("action_audit_logs");
            List<PaymentEvent> paymentHistory = new ArrayList();
            // Each audit entry needs name, status and updateddate, read with getString, so one
            // incomplete entry throws and discards the whole payment; only reason is optional.
            for (int i = 0; i < actionAuditLogsArray.length(); i++) {
                JSONObject auditLogJsonObject = actionAuditLogsArray.getJSONObject(i);
                paymentEvent = new PaymentEvent();
                paymentEvent.id = auditLogJsonObject.getString("name");
                paymentEvent.type = auditLogJsonObject.getString("status");
                paymentEvent.date = DateFormatter.parse(auditLogJsonObject.getString("updateddate"));
                paymentEvent.description = UiHelper.optStringOrNull(auditLogJsonObject, "reason");
                paymentHistory.add(paymentEvent);
            }
            payment.history = paymentHistory;
        }
        return payment;
    }

    /**
     * Builds one BillWithId per tax entry, combining the tax authority, the form details, amounts,
     * the originating and source accounts, the tax period, the allowed actions and an approval
     * marker. Accounts are looked up in the caller's store by account number, and a date in the
     * wrong shape ends the parse with ParseException.
     */
    public static List<IdentifiedBill> parseTaxPayments(JSONArray payeesJsonArray, KeyedStore<? extends AccountSummary> accounts) throws ParseException, JSONException {
        int numPayees = payeesJsonArray.length();
        List<IdentifiedBill> payments = new ArrayList(numPayees);
        // Built once before the loop and reused to resolve every entry's allowable_actions codes.
        KeyedStore<BillAction> billActions = toIdEnumMap(BillAction.class);
        for (int payeeIndex = 0; payeeIndex < numPayees; payeeIndex++) {
            JSONObject payeeJson = payeesJsonArray.getJSONObject(payeeIndex);
            BillWithId tax = new BillWithId();
            tax.id = new AccountId(payeeJson.getString("id"));
            Named.NamedImpl type = new Named.NamedImpl();
            type.identifier = new AccountId(payeeJson.getString("tax_authority"));
            type.label = payeeJson.getString("tax_authority");
            tax.type = type;
            // A synthetic form object is assembled here in the shape BillDetailsParser.fromJson
            // reads, with an empty more_info string and an empty valid_months array supplied since
            // the tax entry carries neither.
            JSONObject taxForm = new JSONObject();
            taxForm.put("id", payeeJson.get("form_number"));
            taxForm.put("longname", payeeJson.get("form_name"));
            taxForm.put("more_info", "");
            // The presence of the first label decides whether labels are read; once it exists,
            // labels 1 to 3 are all required. Each label is followed by a comma and space, so
            // labels A, B and C give "A, B, C, " including the trailing separator.
            if (payeeJson.has(String.format(Locale.US, "amount_part%d_label", new Object[]{Integer.valueOf(1)}))) {
                List<String> amountLabels = new LinkedList();
                for (int i = 1; i < 4; i++) {
                    amountLabels.add(payeeJson.getString(String.format(Locale.US, "amount_part%d_label", new Object[]{Integer.valueOf(i)})));
                }
                StringBuilder sb = new StringBuilder();
                for (String label : amountLabels) {
                    sb.append(label).append(", ");
                }
                taxForm.put("amounts", sb.toString());
            }
            taxForm.put("valid_months", new JSONArray());
            tax.details = BillDetailsParser.fromJson(taxForm);
            if (payeeJson.has("excise_tax_type")) {
                type = new Named.NamedImpl();
                type.identifier = new AccountId(payeeJson.getString("excise_tax_type"));
                type.label = payeeJson.getString("excise_tax_type_name");
                tax.subType = type;
            }
            tax.amount = MoneyParser.parse(payeeJson.getString("amount"));
            // Mirrors the label rule: if amount_part1 exists, amount_part1 through amount_part3
            // are all parsed, giving a three-element list in order; otherwise amountList keeps its
            // default.
            if (payeeJson.has("amount_part1")) {
                List amountList = new ArrayList(3);
                for (int i2 = 1; i2 < 4; i2++) {
                    amountList.add(MoneyParser.parse(payeeJson.getString("amount_part" + i2)));
                }
                tax.amountList = amountList;
            }
            Named.NamedImpl primaryType = new Named.NamedImpl();
            primaryType.identifier = new AccountId(payeeJson.getString("originating_id"));
            primaryType.label = payeeJson.getString("originating_name");
            tax.primaryType = primaryType;
            AccountId accountId = new AccountId(payeeJson.getString("accountnumber"));
            // A known account from the caller's store is preferred; when the number is not found,
            // a NumberOnlyAccount wrapping the display form of the number stands in, which may
            // itself be null if accountnumber4display is missing.
            AccountSummary accountSummary = (AccountSummary) accounts.valuesByKey.get(accountId);
            if (accountSummary == null) {
                accountSummary = new NumberOnlyAccount(UiHelper.optStringOrNull(payeeJson, "accountnumber4display"));
            }
            tax.sourceAccount = accountSummary;
            Calendar cal = Calendar.getInstance(Locale.US);
            // The end date must match the two-digit-year yyMMdd pattern, otherwise
            // SimpleDateFormat throws ParseException and the whole list is abandoned.
            cal.setTime(new SimpleDateFormat("yyMMdd", Locale.US).parse(payeeJson.getString("tax_period_end_date")));
            // month and year of the tax period end
            tax.priority = cal.get(2);
            tax.retryCount = cal.get(1);
            tax.date = DateFormatter.parse(payeeJson.getString("effectivedate"));
            String allowableActions = payeeJson.getString("allowable_actions");
            Set<BillAction> bitmask = EnumSet.noneOf(BillAction.class);
            // The comma-separated codes are looked up one at a time exactly as split, with no
            // trimming; codes without a matching BillAction are skipped, and a repeated code adds
            // nothing because the EnumSet holds each action once.
            for (String stringId : allowableActions.split(",")) {
                BillAction action = billActions.valuesByKey.get(new AccountId(stringId));
                if (action != null) {
                    bitmask.add(action);
                }
            }
            tax.actions = bitmask;
            // Same awaiting-approval detection as in parsePayment: any of the three wordings sets
            // count to 1, and any other status, or no status key at all, leaves count at its
            // default.
            if (payeeJson.has("status")) {
                String status = payeeJson.getString("status");
                char c = 65535;
                switch (status.hashCode()) {
                    case -2049185073:
                        if (status.equals("Awaiting 2nd Approval")) {
                            c = 1;
                            break;
                        }
                        break;
                    case 363806523:
                        if (status.equals("Awaiting Second Approval")) {
                            c = 0;
                            break;
                        }
                        break;
                    case 1478834455:
                        if (status.equals("Awaiting Approval")) {
                            c = 2;
                            break;
                        }
                        break;
                }
                switch (c) {
                    case 0:
                    case 1:
                    case 2:
                        tax.count = 1;
                        break;
                    default:
                        break;
                }
            }
            payments.add(tax);
        }
        return payments;
    }

    /**
     * Maps each batch payee to a PaymentItem; amount4Calculation is required and parsed once, then
     * shared by fee and amount, while every other field is optional and becomes null when missing.
     */
    public static List<PaymentItem> parsePayees(JSONArray payeesJsonArray) throws JSONException {
        List<PaymentItem> payees = new ArrayList();
        for (int i = 0; i < payeesJsonArray.length(); i++) {
            JSONObject payeeJson = payeesJsonArray.getJSONObject(i);
            PaymentItem payee = new PaymentItem();
            payee.payeeId = UiHelper.optStringOrNull(payeeJson, "id");
            payee.payeeName = UiHelper.optStringOrNull(payeeJson, "name");
            payee.fee = MoneyParser.parse(payeeJson.getString("amount4Calculation"));
            payee.amount = payee.fee;
            payee.isCredit = payeeJson.optBoolean("is_credit");
            payee.memo = UiHelper.optStringOrNull(payeeJson, "memo");
            payee.invoiceNumber = UiHelper.optStringOrNull(payeeJson, "email");
            payee.referenceCode = UiHelper.optStringOrNull(payeeJson, "street1");
            payee.category = UiHelper.optStringOrNull(payeeJson, "street2");
            payee.department = UiHelper.optStringOrNull(payeeJson, "city");
            UiHelper.optStringOrNull(payeeJson, "state");
            payee.project = UiHelper.optStringOrNull(payeeJson, "postalcode");
            payee.tag = UiHelper.optStringOrNull(payeeJson, "reference_id");
            payee.location = UiHelper.optStringOrNull(payeeJson, "bank_ABA_RT");
            payee.createdBy = UiHelper.optStringOrNull(payeeJson, "accountnumber");
            payee.notes = UiHelper.optStringOrNull(payeeJson, "accounttype");
            payees.add(payee);
        }
        return payees;
    }

    /**
     * The statement_type value, stored in receipt.date, decides how statement_data is read: for
     * PDF, compared ignoring case, it is Base64-decoded into imageBytes, where malformed Base64
     * makes Android's decoder throw IllegalArgumentException; for URL it is kept as text in
     * amountText; for any other type neither field is set.
     */
    public static Receipt parseStatement(JSONObject statementJson) throws JSONException {
        Receipt receipt = new Receipt();
        receipt.title = statementJson.isNull("statement_id") ? null : statementJson.getString("statement_id");
        receipt.merchant = statementJson.isNull("statement_title") ? null : statementJson.getString("statement_title");
        receipt.date = statementJson.isNull("statement_type") ? null : statementJson.getString("statement_type");
        if ("PDF".equalsIgnoreCase(receipt.date)) {
            receipt.imageBytes = statementJson.isNull("statement_data") ? null : Base64.decode(statementJson.getString("statement_data"), Base64.DEFAULT);
        } else if ("URL".equalsIgnoreCase(receipt.date)) {
            receipt.amountText = statementJson.isNull("statement_data") ? null : statementJson.getString("statement_data");
        }
        if (!(statementJson.isNull("statement_mixed_content") || statementJson.getBoolean("statement_mixed_content"))) {
        }
        return receipt;
    }

    /**
     * Builds a PaymentRequest from batch fields. The id comes from batch_id, with batchconfig_id
     * as the fallback when batch_id is null or empty; if both are empty the request keeps its
     * default paymentId. Credit and debit totals and the payee list are set only when their keys
     * are present and non-null.
     */
    public static PaymentRequest parseBatch(JSONObject batchJson) throws JSONException {
        PaymentRequest paymentRequest = new PaymentRequest();
        String paymentId = UiHelper.optStringOrNull(batchJson, "batch_id");
        if (TextUtils.isEmpty(paymentId)) {
            paymentId = UiHelper.optStringOrNull(batchJson, "batchconfig_id");
        }
        if (!TextUtils.isEmpty(paymentId)) {
            paymentRequest.paymentId = paymentId;
        }
        paymentRequest.description = UiHelper.optStringOrNull(batchJson, "business_id");
        paymentRequest.reference = UiHelper.optStringOrNull(batchJson, "name");
        paymentRequest.status = UiHelper.optStringOrNull(batchJson, "description");
        paymentRequest.type = UiHelper.optStringOrNull(batchJson, "batch_type");
        paymentRequest.currency = UiHelper.optStringOrNull(batchJson, "payment_type");
        if (!batchJson.isNull("creditamount4Calculation")) {
            paymentRequest.amount = MoneyParser.parse(batchJson.getString("creditamount4Calculation"));
        }
        if (!batchJson.isNull("debitamount4Calculation")) {
            paymentRequest.fee = MoneyParser.parse(batchJson.getString("debitamount4Calculation"));
        }
        if (!batchJson.isNull("payees")) {
            paymentRequest.lineItems = parsePayees(batchJson.getJSONArray("payees"));
        }
        return paymentRequest;
    }

    /**
     * Every string field is null when its key is missing or JSON null. The three is_ flags count
     * as false unless present and true, and they feed isActive, isVerified and isDeleted. The
     * intermediate-bank name and routing number go into contact, while the receiving bank's
     * routing number and name go into the PaymentNote stored as address.
     */
    public static Payee parsePayeeDetails(JSONObject payeeJson) throws JSONException {
        Payee payee = new Payee();
        Payee result = payee;
        PayeeContact contact = new PayeeContact();
        contact.firstName = payeeJson.isNull("wire_intermediatebank_ABA_RT") ? null : payeeJson.getString("wire_intermediatebank_ABA_RT");
        String intermediateBankCity = payeeJson.isNull("wire_intermediatebank_city") ? null : payeeJson.getString("wire_intermediatebank_city");
        String intermediateBankCountry = payeeJson.isNull("wire_intermediatebank_country") ? null : payeeJson.getString("wire_intermediatebank_country");
        boolean is_ach = !payeeJson.isNull("is_ach") && payeeJson.getBoolean("is_ach");
        boolean is_wire = !payeeJson.isNull("is_wire") && payeeJson.getBoolean("is_wire");
        String receivingRoutingNumber = payeeJson.isNull("wire_receivingbank_ABA_RT") ? null : payeeJson.getString("wire_receivingbank_ABA_RT");
        payee.phone = payeeJson.isNull("payee_accountnumber") ? null : payeeJson.getString("payee_accountnumber");
        payee.street1 = payeeJson.isNull("payee_accounttype") ? null : payeeJson.getString("payee_accounttype");
        // ACH payees take their own bank routing number, and every other payee takes the wire
        // receiving bank's routing number; either one may be null.
        payee.street2 = is_ach ? payeeJson.isNull("payee_bank_ABA_RT") ? null : payeeJson.getString("payee_bank_ABA_RT") : receivingRoutingNumber;
        payee.city = payeeJson.isNull("payee_city") ? null : payeeJson.getString("payee_city");
        payee.state = payeeJson.isNull("payee_email") ? null : payeeJson.getString("payee_email");
        payee.requestEmail = payeeJson.isNull("payee_name") ? null : payeeJson.getString("payee_name");
        payee.zipCode = payeeJson.isNull("payee_postalcode") ? null : payeeJson.getString("payee_postalcode");
        payee.country = payeeJson.isNull("payee_reference_id") ? null : payeeJson.getString("payee_reference_id");
        payee.taxId = payeeJson.isNull("payee_state") ? null : payeeJson.getString("payee_state");
        payee.accountNumber = payeeJson.isNull("payee_street1") ? null : payeeJson.getString("payee_street1");
        payee.routingNumber = payeeJson.isNull("payee_street2") ? null : payeeJson.getString("payee_street2");
        payee.bankName = payeeJson.isNull("payee_type") ? null : payeeJson.getString("payee_type");
        payee.requestName = payeeJson.isNull("payee_id") ? null : payeeJson.getString("payee_id");
        payee.id = payeeJson.isNull("ach_category") ? null : payeeJson.getString("ach_category");
        payee.name = payeeJson.isNull("ach_purpose") ? null : payeeJson.getString("ach_purpose");
        payee.email = payeeJson.isNull("business_id") ? null : payeeJson.getString("business_id");
        boolean is_foreign = !payeeJson.isNull("is_foreign") && payeeJson.getBoolean("is_foreign");
        payee.isActive = is_ach;
        payee.isVerified = is_foreign;
        payee.isDeleted = is_wire;
        contact.lastName = payeeJson.isNull("wire_intermediatebank_name") ? null : payeeJson.getString("wire_intermediatebank_name");
        String intermediateBankPostalCode = payeeJson.isNull("wire_intermediatebank_postalcode") ? null : payeeJson.getString("wire_intermediatebank_postalcode");
        String intermediateBankState = payeeJson.isNull("wire_intermediatebank_state") ? null : payeeJson.getString("wire_intermediatebank_state");
        String intermediateBankStreet1 = payeeJson.isNull("wire_intermediatebank_street1") ? null : payeeJson.getString("wire_intermediatebank_street1");
        String intermediateBankStreet2 = payeeJson.isNull("wire_intermediatebank_street2") ? null : payeeJson.getString("wire_intermediatebank_street2");
        result.contact = contact;
        PaymentNote receivingBank = new PaymentNote();
        receivingBank.code = receivingRoutingNumber;
        String receivingBankCity = payeeJson.isNull("wire_receivingbank_city") ? null : payeeJson.getString("wire_receivingbank_city");
        String receivingBankCountry = payeeJson.isNull("wire_receivingbank_country") ? null : payeeJson.getString("wire_receivingbank_country");
        receivingBank.description = payeeJson.isNull("wire_receivingbank_name") ? null : payeeJson.getString("wire_receivingbank_name");
        String receivingBankPostalCode = payeeJson.isNull("wire_receivingbank_postalcode") ? null : payeeJson.getString("wire_receivingbank_postalcode");
        String receivingBankState = payeeJson.isNull("wire_receivingbank_state") ? null : payeeJson.getString("wire_receivingbank_state");
        String receivingBankStreet1 = payeeJson.isNull("wire_receivingbank_street1") ? null : payeeJson.getString("wire_receivingbank_street1");
        String receivingBankStreet2 = payeeJson.isNull("wire_receivingbank_street2") ? null : payeeJson.getString("wire_receivingbank_street2");
        result.address = receivingBank;
        return result;
    }

    /**
     * Missing or null method becomes an empty string, and missing params or headers become an
     * immutable empty map, so callers get non-null values for these three; url and html stay null
     * when absent.
     */
    public static RequestOptions parseRequestOptions(JSONObject requestOptionsJson) throws JSONException {
        RequestOptions options = new RequestOptions();
        boolean accountSummaryRefresh = requestOptionsJson.optBoolean("account_refresh", false);
        String acceptFormat = UiHelper.optStringOrNull(requestOptionsJson, "format");
        options.method = requestOptionsJson.isNull("method") ? "" : requestOptionsJson.optString("method");
        options.params = requestOptionsJson.isNull("params") ? Collections.emptyMap() : UiHelper.toStringMap(requestOptionsJson.getJSONObject("params"));
        options.headers = requestOptionsJson.isNull("headers") ? Collections.emptyMap() : UiHelper.toStringMap(requestOptionsJson.getJSONObject("headers"));
        boolean transactionRefresh = requestOptionsJson.optBoolean("transaction_refresh", false);
        options.url = UiHelper.optStringOrNull(requestOptionsJson, "url");
        options.html = UiHelper.optStringOrNull(requestOptionsJson, "html");
        return options;
    }

    /**
     * Each account entry becomes a Section that starts collapsed. Its receipts come from
     * parseStatement, and items is null both when statements is absent and when the array is
     * empty, so callers test for null rather than for an empty list.
     */
    public static List<Section> parseStatementAccounts(JSONArray accountsJsonArray) throws JSONException {
        List<Section> accountStatements = new ArrayList();
        for (int i = 0; i < accountsJsonArray.length(); i++) {
            JSONObject accountStatementJson = accountsJsonArray.getJSONObject(i);
            Section accountStatement = new Section();
            accountStatement.id = accountStatementJson.isNull("nickname") ? null : accountStatementJson.getString("nickname");
            accountStatement.title = accountStatementJson.isNull("accountIDformatted") ? null : accountStatementJson.getString("accountIDformatted");
            accountStatement.description = accountStatementJson.isNull("accountnumber") ? null : accountStatementJson.getString("accountnumber");
            accountStatement.expanded = false;
            List<Receipt> receipts = null;
            if (!accountStatementJson.isNull("statements")) {
                JSONArray statementsJsonArray = accountStatementJson.getJSONArray("statements");
                receipts = new ArrayList();
                for (int j = 0; j < statementsJsonArray.length(); j++) {
                    receipts.add(parseStatement(statementsJsonArray.getJSONObject(j)));
                }
            }
            // The cast holds because receipts is either null or the ArrayList built just above.
            accountStatement.items = (ArrayList<Receipt>) receipts;
            if (receipts != null) {
                if (receipts.size() == 0) {
                    accountStatement.items = null;
                }
            }
            accountStatements.add(accountStatement);
        }
        return accountStatements;
    }

    /**
     * Only name and description are copied into each Label, in array order; both are null when
     * missing.
     */
    public static List<Label> parseActionDescriptors(JSONArray actionJsonArray) throws JSONException {
        List<Label> actions = new ArrayList();
        for (int i = 0; i < actionJsonArray.length(); i++) {
            JSONObject actionJson = actionJsonArray.getJSONObject(i);
            Label action = new Label();
            action.code = UiHelper.optStringOrNull(actionJson, "name");
            action.description = UiHelper.optStringOrNull(actionJson, "description");
            String params = UiHelper.optStringOrNull(actionJson, "params");
            actions.add(action);
        }
        return actions;
    }

    /**
     * Mutates and returns the same Transfer. The answers object only acts as a gate, and an empty
     * or missing one counts as no answers; the field values are then read from the top level of
     * answersJson, not from inside answers. Only non-null values overwrite existing transfer
     * fields. One Workflow step is always appended, so transfer.steps must already be a list.
     */
    public static Transfer applyPayeeAnswers(Transfer transfer, JSONObject answersJson) throws JSONException {
        JSONObject answers = null;
        if (!answersJson.isNull("answers")) {
            if (answersJson.getJSONObject("answers").length() <= 0) {
                answers = null;
            } else {
                answers = answersJson.getJSONObject("answers");
            }
        }
        if (answers != null) {
            String routingNumber = UiHelper.optStringOrNull(answersJson, "nickname");
            if (routingNumber != null) {
                transfer.routingNumber = routingNumber;
            }
            String bankName = UiHelper.optStringOrNull(answersJson, "phone");
            if (bankName != null) {
                transfer.status = bankName;
            }
            String phoneNumber = UiHelper.optStringOrNull(answersJson, "account_number");
            if (phoneNumber != null) {
                transfer.phoneNumber = phoneNumber;
            }
            // The address is rebuilt only when at least one of the five address keys is present
            // and non-null; otherwise any address already on the transfer is kept.
            if (!(answersJson.isNull("address1") && answersJson.isNull("address2") && answersJson.isNull("city") && answersJson.isNull("state") && answersJson.isNull("zip_code"))) {
                transfer.address = JsonParsers.parseAddress(answersJson);
            }
            // merchant_name wins over name; when both are missing, bankName keeps its earlier
            // value.
            bankName = UiHelper.optStringOrNull(answersJson, "merchant_name");
            if (bankName == null) {
                bankName = UiHelper.optStringOrNull(answersJson, "name");
            }
            if (bankName != null) {
                transfer.bankName = bankName;
            }
            bankName = UiHelper.optStringOrNull(answersJson, "id");
            if (bankName != null) {
                transfer.payeeName = bankName;
            }
        }
        // Runs whether or not answers were present: payee_id fills payeeName only when neither the
        // id key nor an earlier value has set it.
        if (transfer.payeeName == null) {
            String payeeId = UiHelper.optStringOrNull(answersJson, "payee_id");
            if (payeeId != null) {
                transfer.payeeName = payeeId;
            }
        }
        Workflow step = new Workflow();
        // The step id prefers message and falls back to text, so it is null only when both are
        // missing.
        String text = UiHelper.optStringOrNull(answersJson, "text");
        String message = UiHelper.optStringOrNull(answersJson, "message");
        if (message == null) {
            message = text;
        }
        step.id = message;
        Workflow.WorkflowStep requiredAction = Workflow.WorkflowStep.DONE;
        // A missing or null prompt becomes an empty string so the string switch cannot throw, and
        // it lands in the default case; that case, like any prompt not listed, leaves the step as
        // DONE.
        String prompt = answersJson.isNull("prompt") ? "" : answersJson.optString("prompt");
        switch (prompt) {
            case "Merchant":
                requiredAction = Workflow.WorkflowStep.MERCHANT;
                break;
            case "AccountConfirmation":
                requiredAction = Workflow.WorkflowStep.ACCOUNT_CONFIRMATION;
                break;
            case "AccountAddressPhone":
                requiredAction = Workflow.WorkflowStep.ACCOUNT_ADDRESS_PHONE;
                break;
            case "AddDeliveryMethodProfile":
                requiredAction = Workflow.WorkflowStep.ADD_DELIVERY_METHOD;
                break;
            case "UpdateDeliveryMethodProfile":
                requiredAction = Workflow.WorkflowStep.UPDATE_DELIVERY_METHOD;
                break;
            default:
                break;
        }
        step.step = requiredAction;
        // Merchant choices are attached only when the merchants array is present; each becomes a
        // Category whose selected flag mirrors the merchant's global flag, false when missing.
        if (!answersJson.isNull("merchants")) {
            JSONArray merchantOptions = answersJson.getJSONArray("merchants");
            List<Category> options = new ArrayList();
            for (int i = 0; i < merchantOptions.length(); i++) {
                JSONObject option = merchantOptions.getJSONObject(i);
                Category category = new Category();
                category.name = UiHelper.optStringOrNull(option, "name");
                category.selected = option.optBoolean("global");
                options.add(category);
            }
            step.options = options;
        }
        transfer.steps.add(step);
        return transfer;
    }
}
