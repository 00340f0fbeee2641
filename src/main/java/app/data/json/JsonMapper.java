/*
 * Converts JSON objects and arrays from the server into the app's model objects: account options,
 * transaction limits, e-forms, remote deposits, card controls, WeldaZo rules, location contacts,
 * transfers, scheduled payments, named options and account entries. Every method is static and the
 * class keeps no fields, so no state passes between calls. Most optional keys are read through
 * isNull checks or opt* calls, so a missing or JSON-null value becomes null or a default, while
 * required keys go through get* calls that throw JSONException. Some parsers reuse others: card
 * controls use the coded-option parser, scheduled payments use the payee-name builder, and remote
 * deposits send all failures through the rethrow helper.
 */
package app.data.json;

import android.text.TextUtils;

import app.data.KeyedStore;
import api.model.location.LocationFeatures;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.account.EmptyAccountSummary;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.model.account.Statement;
import app.eform.model.EForm;
import app.eform.model.EFormButton;
import app.eform.model.EFormQuestion;
import app.bank.online.core.entries.EntryDefinition;
import app.core.data.model.p2p.ParsedEntry;
import app.bank.online.core.weldazo.WeldaZoInfo;
import app.bank.online.core.weldazo.WeldaZoMethod;
import e.f.b.x.g.WeldaZoRules;
import app.bank.client.model.identity.AccountId;
import app.bank.client.model.calendar.TransactionLimits;
import api.model.location.LocationContact;
import api.model.location.LocationDetail;
import app.core.api.model.option.NamedOption;
import app.payments.model.Account;
import app.payments.model.Payee;
import app.payments.model.ScheduledPayment;
import app.model.transaction.Transaction;
import app.loans.model.ScheduledBill;
import app.loans.model.AccountEntry;
import app.ui.util.UiHelper;
import app.core.util.errors.UnknownCategoryException;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.util.DialogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {

    /**
     * Maps each array element to an Account used as a coded option: "code" goes to name,
     * "displayLabel" to currency and "enabled" to enabled. Every element must be a JSON object or
     * getJSONObject throws. The list keeps input order and is presized to the array length, so an
     * empty array gives an empty list.
     */
    public static ArrayList<app.model.account.Account> parseCodedOptions(JSONArray array) throws JSONException {
        ArrayList<app.model.account.Account> options = new ArrayList<>(array.length());

        for(int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            app.model.account.Account option = new app.model.account.Account();
            String code;
            if (item.isNull("code")) {
                code = null;
            } else {
                code = item.getString("code");
            }

            option.name = code;
            Boolean enabled;
            if (item.isNull("enabled")) {
                enabled = null;
            } else {
                enabled = item.getBoolean("enabled");
            }

            // A missing or null "enabled" yields null, which Boolean.TRUE.equals turns into false,
            // so only an explicit true enables the option; getBoolean throws JSONException for a
            // value that is neither a boolean nor the text "true"/"false".
            option.enabled = Boolean.TRUE.equals(enabled);
            String displayLabel;
            if (item.isNull("displayLabel")) {
                displayLabel = null;
            } else {
                displayLabel = item.getString("displayLabel");
            }

            option.currency = displayLabel;
            options.add(option);
        }

        return options;
    }

    /**
     * Copies nine limit values as raw strings, each null when its key is missing or JSON null;
     * nothing is parsed to a number here. Field names do not follow key names: user, business and
     * organization debit go to achMin, achMax and achOther; business, user and organization credit
     * go to achEditMax, achEditMin and achEditOther; wire user, business and organization go to
     * wireMin, wireMax and wireOther.
     */
    public static TransactionLimits parseTransactionLimits(JSONObject object) throws JSONException {
        TransactionLimits limits = new TransactionLimits();

        String limit;
        if (object.isNull("ach_user_debit_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("ach_user_debit_transaction_limit");
        }

        // The one local is reused for every key, so each field must be assigned before the next
        // lookup overwrites it.
        limits.achMin = limit;
        if (object.isNull("ach_business_debit_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("ach_business_debit_transaction_limit");
        }

        limits.achMax = limit;
        if (object.isNull("ach_organization_debit_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("ach_organization_debit_transaction_limit");
        }

        limits.achOther = limit;
        if (object.isNull("ach_business_credit_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("ach_business_credit_transaction_limit");
        }

        limits.achEditMax = limit;
        if (object.isNull("ach_user_credit_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("ach_user_credit_transaction_limit");
        }

        limits.achEditMin = limit;
        if (object.isNull("ach_organization_credit_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("ach_organization_credit_transaction_limit");
        }

        limits.achEditOther = limit;
        if (object.isNull("wire_user_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("wire_user_transaction_limit");
        }

        limits.wireMin = limit;
        if (object.isNull("wire_business_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("wire_business_transaction_limit");
        }

        limits.wireMax = limit;
        if (object.isNull("wire_organization_transaction_limit")) {
            limit = null;
        } else {
            limit = object.getString("wire_organization_transaction_limit");
        }

        limits.wireOther = limit;
        return limits;
    }

    /**
     * Builds an EForm in which "title" and "questions" are required, since get* throws
     * JSONException when they are missing, and every other key falls back to a default. Each
     * question and button element is handed whole to the EFormQuestion or EFormButton constructor,
     * which does its own parsing, in array order.
     */
    public static EForm parseForm(JSONObject object) throws JSONException {
        EForm form = new EForm();
        form.title = object.getString("title");
        int number;
        // A missing or null template_id gives form id 0.
        if (object.isNull("template_id")) {
            number = 0;
        } else {
            number = object.getInt("template_id");
        }

        form.formId = number;
        JSONArray questionArray = object.getJSONArray("questions");
        ArrayList<EFormQuestion> questions;
        if (questionArray != null) {
            questions = new ArrayList<>(questionArray.length());

            for(int i = 0; i < questionArray.length(); ++i) {
                questions.add(new EFormQuestion(questionArray.getJSONObject(i)));
            }
        } else {
            questions = null;
        }

        form.questions = questions;
        // optJSONArray gives null when the key is missing or not an array, and buttons then stays
        // null rather than becoming an empty list.
        JSONArray buttonArray = object.optJSONArray("buttons");
        ArrayList<EFormButton> buttons = null;
        if (buttonArray != null) {
            buttons = new ArrayList<>(buttonArray.length());

            for(int i = 0; i < buttonArray.length(); ++i) {
                buttons.add(new EFormButton(buttonArray.getJSONObject(i)));
            }
        }

        form.buttons = buttons;
        String text;
        if (object.isNull("subtitle")) {
            text = null;
        } else {
            text = object.getString("subtitle");
        }

        form.subtitle = text;
        if (object.isNull("titleimage")) {
            text = null;
        } else {
            text = object.getString("titleimage");
        }

        form.imageUrl = text;
        if (object.isNull("type_to_send")) {
            text = null;
        } else {
            text = object.getString("type_to_send");
        }

        form.typeToSend = text;
        // A missing eform_version defaults to layout version 1, not 0.
        if (object.isNull("eform_version")) {
            number = 1;
        } else {
            number = object.getInt("eform_version");
        }

        form.layoutVersion = number;
        // A missing value counts as cancelable.
        boolean cancelable = true;
        if (!object.isNull("cancelable")) {
            // Only "Y" in either case counts as true; any other text, such as "N" or "yes", makes
            // the form non-cancelable.
            cancelable = object.getString("cancelable").equalsIgnoreCase("Y");
        }

        form.cancelable = cancelable;
        return form;
    }

    /**
     * Turns each element's nested "rdc" object into a Transaction and tries to attach one of the
     * given accounts to it. The account list is only read, and only when the deposit has an
     * account number or a formatted id. Any exception, including a checked JSONException, leaves
     * through rethrow unwrapped even though the signature declares none.
     */
    public static List<Transaction> parseRemoteDeposits(JSONArray array, List<AccountDetails2> accounts) {
        try {
            ArrayList<Transaction> deposits = new ArrayList<>();

            for(int i = 0; i < array.length(); ++i) {
                // Each element must wrap its data in an "rdc" object; a missing one raises
                // JSONException, which reaches the caller unchanged through the catch below.
                JSONObject deposit = array.getJSONObject(i).getJSONObject("rdc");
                Transaction transaction = new Transaction();
                transaction.id = UiHelper.optStringOrNull(deposit, "transaction_id");
                BigDecimal amount;
                if (deposit.isNull("amount4display")) {
                    amount = null;
                } else {
                    amount = MoneyParser.parse(deposit.getString("amount4display"));
                }

                transaction.amount = amount;
                Date date;
                if (deposit.isNull("rdcdate")) {
                    date = null;
                } else {
                    date = DateFormatter.parse(deposit.getString("rdcdate"));
                }

                transaction.date = date;
                String text;
                if (deposit.isNull("status")) {
                    text = null;
                } else {
                    text = deposit.getString("status");
                }

                // The status text is stored as the description and the formatted account id as the
                // memo; the memo value is reused below as the fallback match key.
                transaction.description = text;
                if (deposit.isNull("accountIDFormatted")) {
                    text = null;
                } else {
                    text = deposit.getString("accountIDFormatted");
                }

                transaction.memo = text;
                String accountNumber;
                if (deposit.isNull("accountnumber")) {
                    accountNumber = null;
                } else {
                    accountNumber = deposit.getString("accountnumber");
                }

                String formattedAccountId = transaction.memo;
                Iterator<AccountDetails2> iterator;
                AccountDetails2 account;
                // Match by account number, else by formatted id; no match leaves the account unset.
                matchAccount: {
                    // TextUtils.isEmpty also covers null, so an empty "accountnumber" counts as
                    // missing and switches to the formatted-id branch. Once an account number is
                    // present the formatted id is never tried, even when no account number
                    // matches.
                    if (accountNumber != null && !TextUtils.isEmpty(accountNumber)) {
                        iterator = accounts.iterator();

                        // hasNext is checked before next, so an empty list exits at once, and the
                        // scan stops at the first equal accountNumber, so with duplicates the
                        // earliest wins. Example: accounts A("111") and B("222") with key "222": A
                        // fails, B matches and becomes the transaction's account.
                        do {
                            if (!iterator.hasNext()) {
                                break matchAccount;
                            }

                            account = iterator.next();
                        } while(!accountNumber.equals(account.accountNumber));

                        transaction.account = account;
                    } else if (formattedAccountId != null) {
                        iterator = accounts.iterator();

                        // Same first-match scan, comparing the formatted id with each account's
                        // internalId.
                        do {
                            if (!iterator.hasNext()) {
                                break matchAccount;
                            }

                            account = iterator.next();
                        } while(!formattedAccountId.equals(account.internalId));

                        transaction.account = account;
                    }
                }

                deposits.add(transaction);
            }

            return deposits;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads one card's control settings into a Statement, reusing its generic fields: "cardnumber"
     * goes to id, "cardIDFormatted" to title, "card_03_on" to type, "card_03_off" to date, and
     * three flags to reviewed, pending and hidden. It then builds one item per listed option, the
     * two coded-option lists via parseCodedOptions, and the limit texts cut to whole numbers.
     */
    public static Statement parseCardControls(JSONObject object) throws JSONException {
        Statement statement = new Statement();
        String text;
        if (object.isNull("cardnumber")) {
            text = null;
        } else {
            text = object.getString("cardnumber");
        }

        statement.id = text;
        if (object.isNull("cardIDFormatted")) {
            text = null;
        } else {
            text = object.getString("cardIDFormatted");
        }

        statement.title = text;
        if (object.isNull("card_03_on")) {
            text = null;
        } else {
            text = object.getString("card_03_on");
        }

        statement.type = text;
        if (object.isNull("card_03_off")) {
            text = null;
        } else {
            text = object.getString("card_03_off");
        }

        statement.date = text;
        // optBoolean gives false when a flag is missing or not boolean-like, so each of these
        // three flags defaults to off.
        statement.reviewed = object.optBoolean("card_status", false);
        statement.pending = Boolean.valueOf(object.optBoolean("is_toggleable", false));
        statement.hidden = object.optBoolean("is_locked", false);
        JSONArray optionArray = object.optJSONArray("options");
        ArrayList<Statement.Item> items = new ArrayList<>();
        if (optionArray != null) {
            for(int i = 0; i < optionArray.length(); ++i) {
                String option = optionArray.getString(i);
                int optionIndex;
                // Each known option name gets a fixed index; any other name gets -1 and is still
                // processed below, using its own name as the value key.
                switch(option) {
                    case "filterMerchantTypes":
                        optionIndex = 3;
                        break;
                    case "dailyPosLimitToggle":
                        optionIndex = 1;
                        break;
                    case "dailyAtmLimitToggle":
                        optionIndex = 0;
                        break;
                    case "foreignTransactionsToggle":
                        optionIndex = 2;
                        break;
                    case "filterTransactionTypes":
                        optionIndex = 4;
                        break;
                    case "filterTransactionAmount":
                        optionIndex = 5;
                        break;
                    default:
                        optionIndex = -1;
                        break;
                }

                // The toggle options keep their value under a different key.
                String valueKey;
                // Indices 0, 1 and 2 read from "incATM", "incPOS" and "fgnUse"; every other index,
                // -1 included, reads the key named by the option itself. Example:
                // "filterTransactionAmount" reads its value from "filterTransactionAmount" and its
                // lock from the key built with "_locked".
                if (optionIndex != 0) {
                    if (optionIndex != 1) {
                        if (optionIndex != 2) {
                            valueKey = option;
                        } else {
                            valueKey = "fgnUse";
                        }
                    } else {
                        valueKey = "incPOS";
                    }
                } else {
                    valueKey = "incATM";
                }

                String lockedKey = DialogHelper.concat(option, "_locked");
                Statement.Item item;
                // An option is skipped when its value key is missing; when present, both booleans
                // use optBoolean, so a missing lock key or a non-boolean value reads as false.
                // Example: "dailyAtmLimitToggle" with incATM true and no lock key gives an item
                // built from the option name, true and false.
                if (!object.has(valueKey)) {
                    item = null;
                } else {
                    item = new Statement.Item(option, object.optBoolean(valueKey), object.optBoolean(lockedKey));
                }

                if (item != null) {
                    items.add(item);
                }
            }
        }

        // Order follows the options array; if two items share a key, the later one replaces the
        // value while the key keeps its first position.
        LinkedHashMap<String, Statement.Item> itemsByKey = new LinkedHashMap<>(items.size());

        for (Statement.Item item : items) {
            itemsByKey.put(item.key, item);
        }

        statement.itemsByKey = itemsByKey;
        ArrayList<app.model.account.Account> codedOptions;
        // A missing or null list leaves debits or credits null; a present value goes through
        // parseCodedOptions, which throws if it is not an array of objects.
        if (object.isNull("allowedMerchantTypes")) {
            codedOptions = null;
        } else {
            codedOptions = parseCodedOptions(object.getJSONArray("allowedMerchantTypes"));
        }

        statement.debits = codedOptions;
        if (object.isNull("allowedTransactionTypes")) {
            codedOptions = null;
        } else {
            codedOptions = parseCodedOptions(object.getJSONArray("allowedTransactionTypes"));
        }

        statement.credits = codedOptions;
        String limit;
        if (object.isNull("transactionLimit")) {
            limit = null;
        } else {
            limit = object.getString("transactionLimit");
        }

        statement.memo = limit;
        // Limits are kept as whole numbers.
        if (limit == null) {
            statement.memo = "0";
        } else if (limit.contains(".")) {
            // split with limit 2 keeps only the text before the first dot, so "1500.75" becomes
            // "1500" with no rounding.
            statement.memo = statement.memo.split("\\.", 2)[0];
        }

        String maxLimit;
        if (object.isNull("transactionLimitMax")) {
            maxLimit = null;
        } else {
            maxLimit = object.getString("transactionLimitMax");
        }

        statement.category = maxLimit;
        // A missing maximum defaults to "3000", and a value such as "5000.00" is cut to "5000" the
        // same way.
        if (maxLimit == null) {
            statement.category = "3000";
        } else if (maxLimit.contains(".")) {
            statement.category = statement.category.split("\\.", 2)[0];
        }

        return statement;
    }

    /**
     * Reads the required "hrt" object, its "hrt_methods" array, the option arrays those methods
     * point to and the "hrt_hard_token" object; if any of these is missing, JSONException is
     * thrown. The methods and info go to the WeldaZoRules constructor, and the intent string is
     * set on the result afterwards.
     */
    public static WeldaZoRules parseWeldaZoRules(JSONObject object) throws JSONException {
        JSONObject hrt = object.getJSONObject("hrt");
        ArrayList<WeldaZoMethod> methods = new ArrayList<>();
        JSONArray methodArray = hrt.getJSONArray("hrt_methods");

        WeldaZoRules rules;
        for(int i = 0; i < methodArray.length(); ++i) {
            JSONObject methodObject = methodArray.getJSONObject(i);
            String type = UiHelper.optStringOrNull(methodObject, "type");
            // A method without a type aborts the whole parse with IllegalStateException rather
            // than being skipped.
            if (type == null) {
                throw new IllegalStateException("Invalid method provided by server");
            }

            WeldaZoMethod method = new WeldaZoMethod(type);
            // For every type except "hard_token", "options" holds the name of another array inside
            // "hrt", not the options themselves: {"type":"x","options":"x_list"} reads
            // hrt["x_list"] and copies its elements as strings, throwing JSONException if that
            // array is missing. "hard_token" methods leave options unset.
            String optionsKey = UiHelper.optStringOrNull(methodObject, "options");
            if (!type.equals("hard_token")) {
                ArrayList<String> options = new ArrayList<>();
                JSONArray optionArray = hrt.getJSONArray(optionsKey);

                for(int j = 0; j < optionArray.length(); ++j) {
                    options.add(optionArray.getString(j));
                }

                method.options = options;
            }

            methods.add(method);
        }

        JSONObject weldaZo = hrt.getJSONObject("hrt_hard_token");
        WeldaZoInfo info = new WeldaZoInfo();
        // optInt and optBoolean give 0 and false for missing keys, so an empty "hrt_hard_token"
        // object still fills every numeric and boolean field.
        info.credentialCount = weldaZo.optInt("credential_count");
        info.invalidAttempts = weldaZo.optInt("invalid_attempts");
        info.user = UiHelper.optStringOrNull(weldaZo, "hard_token_user");
        info.selfRegistrationEnabled = weldaZo.optBoolean("hard_token_self_registration_enabled");
        rules = new WeldaZoRules(info, methods);
        rules.intent = UiHelper.optStringOrNull(hrt, "hrt_intent");
        return rules;
    }

    /**
     * Builds a LocationDetail whose contacts all share the given feature type, which also decides
     * the key holding each item's value. A missing items array gives an empty list, not null.
     */
    public static LocationDetail parseLocationFeatures(JSONObject object, LocationContact.FeatureType featureType) throws JSONException {
        LocationDetail detail = new LocationDetail();
        detail.title = UiHelper.optStringOrNull(object, "name");
        JSONArray itemArray = object.optJSONArray("location_feature_items");
        ArrayList<LocationContact> contacts;
        if (itemArray == null) {
            contacts = new ArrayList<>();
        } else {
            int length = itemArray.length();
            contacts = new ArrayList<>(length);

            for(int i = 0; i < length; ++i) {
                JSONObject itemObject = itemArray.getJSONObject(i);
                LocationContact contact = new LocationContact();
                // The choice follows the enum's ordinal, so reordering the FeatureType constants
                // changes which key is read: 0 reads "email", 1 "number", 2 "value", and any later
                // constant throws UnknownCategoryException. Because the check sits inside the
                // loop, an unsupported type throws only when at least one item exists.
                int ordinal = featureType.ordinal();
                String valueKey;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new UnknownCategoryException(featureType);
                        }

                        valueKey = "value";
                    } else {
                        valueKey = "number";
                    }
                } else {
                    valueKey = "email";
                }

                contact.type = featureType;
                LocationFeatures.FeatureItem item = new LocationFeatures.FeatureItem();
                // Both "name" and the chosen value key are required in every item; getString
                // throws JSONException if either is missing.
                item.name = itemObject.getString("name");
                item.value = itemObject.getString(valueKey);
                contact.item = item;
                contacts.add(contact);
            }
        }

        detail.contacts = contacts;
        return detail;
    }

    /**
     * Converts each element into a ScheduledBill, with "id", "amount" and "start_date" required.
     * Several values land in fields whose names differ from their keys: "is_recurring" sets
     * active, "can_edit" sets paid, "can_delete" sets recurring, the chosen frequency text goes to
     * accountId, "recurrence_option" to categoryId and "recurrence_count" to amountText.
     */
    public static List<ScheduledBill> parseTransfers(JSONArray array) throws JSONException {
        ArrayList<ScheduledBill> transfers = new ArrayList<>();

        for(int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            ScheduledBill transfer = new ScheduledBill();
            transfer.id = new AccountId(item.getString("id"));
            transfer.accountKey = UiHelper.optStringOrNull(item, "from_account_id");
            transfer.description = UiHelper.optStringOrNull(item, "from_account_formatted");
            transfer.payeeKey = UiHelper.optStringOrNull(item, "to_account_id");
            transfer.note = UiHelper.optStringOrNull(item, "to_account_formatted");
            transfer.amount = MoneyParser.parse(item.getString("amount"));
            BigDecimal percentage;
            if (item.isNull("percentage")) {
                percentage = null;
            } else {
                // The BigDecimal constructor is used here instead of MoneyParser, so the
                // percentage must be plain numeric text such as "12.5" or NumberFormatException is
                // thrown; the result is stored in balance.
                percentage = new BigDecimal(item.getString("percentage"));
            }

            transfer.balance = percentage;
            transfer.nextDate = DateFormatter.parse(item.getString("start_date"));
            transfer.status = UiHelper.optStringOrNull(item, "status");
            transfer.reference = UiHelper.optStringOrNull(item, "description");
            item.optBoolean("is_pending");
            transfer.active = item.optBoolean("is_recurring");
            transfer.paid = item.optBoolean("can_edit");
            transfer.recurring = item.optBoolean("can_delete");
            transfer.paymentTypeKey = UiHelper.optStringOrNull(item, "type");
            // Falls back to the frequency option when there is no recurring exception.
            String frequency = UiHelper.optStringOrNull(item, "recurring_exception");
            // An empty string counts like a missing exception, so
            // {"recurring_exception":"","frequency_option":"Monthly"} stores "Monthly".
            if (frequency == null || frequency.isEmpty()) {
                frequency = UiHelper.optStringOrNull(item, "frequency_option");
            }

            transfer.accountId = frequency;
            transfer.categoryId = UiHelper.optStringOrNull(item, "recurrence_option");
            String recurrenceCount;
            if (item.isNull("recurrence_count")) {
                recurrenceCount = null;
            } else {
                // optString turns a non-string value into text, so a numeric count of 12 is stored
                // as "12".
                recurrenceCount = item.optString("recurrence_count");
            }

            transfer.amountText = recurrenceCount;
            Date endDate;
            if (item.isNull("end_date")) {
                endDate = null;
            } else {
                endDate = DateFormatter.parse(item.getString("end_date"));
            }

            transfer.endDate = endDate;
            transfers.add(transfer);
        }

        return transfers;
    }

    /**
     * Converts each element into a ScheduledPaymentImpl and resolves its payee and source account
     * by key against the caller's stores. "id", "amount" and "date" are required; "frequency" maps
     * to one of seven fixed Frequency values or an error value, and endDate and count decide when
     * the schedule stops. The stores are only read: a missing payee or account is replaced by an
     * object built from the element and is not added to any store.
     */
    public static List<ScheduledPayment> parseScheduledPayments(JSONArray array, KeyedStore<Payee> payees, KeyedStore<Account> accountTypes, KeyedStore<? extends AccountSummary> accounts) throws JSONException {
        ArrayList<ScheduledPayment> payments = new ArrayList<>();

        ScheduledPayment.ScheduledPaymentImpl payment;
        for(int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            payment = new ScheduledPayment.ScheduledPaymentImpl();
            AccountId paymentId = new AccountId(item.getString("id"));
            payment.id = paymentId;
            payment.amount = MoneyParser.parse(item.getString("amount"));
            payment.description = UiHelper.optStringOrNull(item, "memo");
            Date date = DateFormatter.parse(item.getString("date"));
            payment.nextDate = date;
            // optString returns "" for a missing key, so status and memo are never null.
            String status = item.optString("status");
            payment.status = status;
            String frequencyKey = item.optString("frequency");
            byte frequencyIndex = -1;
            // The first switch turns the frequency text into an index and the second builds the
            // matching Frequency. A missing frequency, which optString returns as "", or any
            // unknown text keeps -1 and falls to the "Error" frequency instead of failing.
            // Matching is case sensitive, so "monthly" counts as unknown.
            switch(frequencyKey) {
                case "Every2Weeks":
                    frequencyIndex = 3;
                    break;
                case "OneTime":
                    frequencyIndex = 0;
                    break;
                case "Quarterly":
                    frequencyIndex = 5;
                    break;
                case "Annually":
                    frequencyIndex = 6;
                    break;
                case "Daily":
                    frequencyIndex = 1;
                    break;
                case "Monthly":
                    frequencyIndex = 4;
                    break;
                case "Weekly":
                    frequencyIndex = 2;
            }

            Frequency frequency;
            NamedId.NamedIdBuilder namedId;
            Frequency.FrequencyBuilder frequencyBuilder;
            switch(frequencyIndex) {
                // OneTime is the only case built with repeating set to true; every other case, the
                // fallback included, sets it false.
                case 0:
                    namedId = new NamedId.NamedIdBuilder();
                    namedId.identifier = new AccountId("OneTime");
                    namedId.label = "One Time";
                    frequencyBuilder = new Frequency.FrequencyBuilder(namedId);
                    frequencyBuilder.repeating = true;
                    frequency = new Frequency(frequencyBuilder);
                    break;
                case 1:
                    namedId = new NamedId.NamedIdBuilder();
                    namedId.identifier = new AccountId("Daily");
                    namedId.label = "Daily";
                    frequencyBuilder = new Frequency.FrequencyBuilder(namedId);
                    frequencyBuilder.repeating = false;
                    frequency = new Frequency(frequencyBuilder);
                    break;
                case 2:
                    namedId = new NamedId.NamedIdBuilder();
                    namedId.identifier = new AccountId("Weekly");
                    namedId.label = "Weekly";
                    frequencyBuilder = new Frequency.FrequencyBuilder(namedId);
                    frequencyBuilder.repeating = false;
                    frequency = new Frequency(frequencyBuilder);
                    break;
                case 3:
                    namedId = new NamedId.NamedIdBuilder();
                    namedId.identifier = new AccountId("Every2Weeks");
                    namedId.label = "Every Two Weeks";
                    frequencyBuilder = new Frequency.FrequencyBuilder(namedId);
                    frequencyBuilder.repeating = false;
                    frequency = new Frequency(frequencyBuilder);
                    break;
                case 4:
                    namedId = new NamedId.NamedIdBuilder();
                    namedId.identifier = new AccountId("Monthly");
                    namedId.label = "Monthly";
                    frequencyBuilder = new Frequency.FrequencyBuilder(namedId);
                    frequencyBuilder.repeating = false;
                    frequency = new Frequency(frequencyBuilder);
                    break;
                case 5:
                    namedId = new NamedId.NamedIdBuilder();
                    namedId.identifier = new AccountId("Quarterly");
                    namedId.label = "Every Three Months";
                    frequencyBuilder = new Frequency.FrequencyBuilder(namedId);
                    frequencyBuilder.repeating = false;
                    frequency = new Frequency(frequencyBuilder);
                    break;
                case 6:
                    namedId = new NamedId.NamedIdBuilder();
                    namedId.identifier = new AccountId("Annually");
                    namedId.label = "Annually";
                    frequencyBuilder = new Frequency.FrequencyBuilder(namedId);
                    frequencyBuilder.repeating = false;
                    frequency = new Frequency(frequencyBuilder);
                    break;
                default:
                    namedId = new NamedId.NamedIdBuilder();
                    namedId.identifier = new AccountId("Error");
                    namedId.label = "Error";
                    frequencyBuilder = new Frequency.FrequencyBuilder(namedId);
                    frequencyBuilder.repeating = false;
                    frequency = new Frequency(frequencyBuilder);
            }

            payment.frequency = frequency;
            payment.active = Boolean.valueOf(item.optBoolean("isActive"));
            String referenceNumber = item.optString("referenceNumber");
            payment.memo = referenceNumber;
            // endDate and count are read only when non-empty. count goes through Integer.parseInt,
            // so a non-numeric count throws NumberFormatException instead of being skipped.
            if (!TextUtils.isEmpty(item.optString("endDate"))) {
                payment.endDate = DateFormatter.parse(item.optString("endDate"));
            }

            if (!TextUtils.isEmpty(item.optString("count"))) {
                payment.occurrences = Integer.parseInt(item.optString("count"));
            }

            // An end date wins over an occurrence count.
            Date endDate = payment.endDate;
            NavigationPolicy termination;
            // Example: endDate "" and count "5" give a NUMBER termination carrying 5, while count
            // "0" leaves occurrences at 0 and gives NONE with a null value.
            if (endDate != null) {
                termination = new NavigationPolicy(NavigationPolicy.TerminationType.END_DATE, endDate);
            } else {
                int occurrences = payment.occurrences;
                if (occurrences != 0) {
                    Integer count = occurrences;
                    termination = new NavigationPolicy(NavigationPolicy.TerminationType.NUMBER, count);
                } else {
                    termination = new NavigationPolicy(NavigationPolicy.TerminationType.NONE, null);
                }
            }

            Frequency scheduledFrequency = payment.frequency;
            payment.statusInfo = new RecurringSchedule(scheduledFrequency, termination);
            String payeeId = item.optString("payeeId");
            AccountId payeeKey = new AccountId(payeeId);
            Payee payee = payees.valuesByKey.get(payeeKey);
            if (payee == null) {
                // A payee not found in the store is built from the element. firstName and lastName
                // are required here, unlike nickname and accountTo, and displayName comes from
                // parsePayeeName. Each payment with an unknown payee gets its own instance.
                Payee.PayeeImpl newPayee = new Payee.PayeeImpl();
                payee = newPayee;
                newPayee.nickname = item.optString("nickname");
                newPayee.firstName = item.getString("firstName");
                newPayee.lastName = item.getString("lastName");
                newPayee.displayName = parsePayeeName(item);
                newPayee.accountNumber = item.optString("accountTo");
                // The account type is only looked up in accountTypes; nothing is created for a
                // type the store lacks.
                if (item.has("accountType")) {
                    String accountType = item.getString("accountType");
                    AccountId accountTypeKey = new AccountId(accountType);
                    newPayee.account = accountTypes.valuesByKey.get(accountTypeKey);
                }

                // The payment's own "id" is written to the id field first and payeeId is then
                // passed to setId, so whatever setId does is applied last.
                String id = item.getString("id");
                newPayee.id = new AccountId(id);
                String newPayeeId = item.optString("payeeId");
                payee.setId(new AccountId(newPayeeId));
            }

            payment.payee = payee;
            String accountFromId = item.getString("accountFromId");
            AccountId accountKey = new AccountId(accountFromId);
            AccountSummary account = accounts.valuesByKey.get(accountKey);
            // A source account missing from the store is replaced by an EmptyAccountSummary that
            // carries only the raw accountFromId as its account number and a null internalId, so
            // bankAccount is never null.
            if (account == null) {
                EmptyAccountSummary emptyAccount = new EmptyAccountSummary();
                account = emptyAccount;
                emptyAccount.accountNumber = item.getString("accountFromId");
                emptyAccount.internalId = null;
            }

            payment.bankAccount = account;
            payments.add(payment);
        }

        return payments;
    }

    /**
     * Builds a NamedOption from two key pairs: the id comes from "id", or from "name" when "id" is
     * missing, and the label comes from "label", or from "description" when "label" is missing.
     * When both keys of a pair exist, the first wins. If neither key of a pair exists, a
     * JSONException carrying the object's full JSON text is thrown, and a missing id is reported
     * before the label is checked.
     */
    public static NamedOption parseNamedOption(JSONObject object) throws JSONException {
        NamedOption option = new NamedOption();
        String key;
        String label;
        if (object.has("id")) {
            key = "id";
        } else {
            if (!object.has("name")) {
                StringBuilder message = DialogHelper.builderOf("Object must have \"id\" or \"name\"! The shameful object in question: ");
                message.append(object.toString());
                throw new JSONException(message.toString());
            }

            key = "name";
        }

        // has() is also true for a JSON null value, so {"id": null} selects "id" and does not fall
        // back to "name".
        option.id = object.getString(key);
        if (object.has("label")) {
            key = "label";
        } else {
            if (!object.has("description")) {
                StringBuilder message = DialogHelper.builderOf("Object must have \"label\" or \"description\"! The shameful object in question: ");
                message.append(object.toString());
                throw new JSONException(message.toString());
            }

            key = "description";
        }

        label = object.getString(key);
        option.label = label;
        return option;
    }

    /**
     * Maps each element to an AccountEntry: "account_id" goes to accountNumber,
     * "account_formatted" to bankCode, "account_nickname" to name, and "is_loan" to eligible,
     * which is false when missing. "balances" is required, and each element is read as text and
     * parsed by MoneyParser, so positions in amounts match positions in the array.
     */
    public static ArrayList<AccountEntry> parseAccountSummaries(JSONArray array) throws JSONException {
        ArrayList<AccountEntry> summaries = new ArrayList<>();

        for(int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            AccountEntry summary = new AccountEntry();
            summary.accountNumber = UiHelper.optStringOrNull(item, "account_id");
            summary.bankCode = UiHelper.optStringOrNull(item, "account_formatted");
            summary.name = UiHelper.optStringOrNull(item, "account_nickname");
            UiHelper.optStringOrNull(item, "account_category");
            summary.eligible = item.optBoolean("is_loan");
            ArrayList<BigDecimal> amounts = new ArrayList<>();
            JSONArray balances = item.getJSONArray("balances");

            for(int j = 0; j < balances.length(); ++j) {
                amounts.add(MoneyParser.parse(balances.getString(j)));
            }

            summary.amounts = amounts;
            summaries.add(summary);
        }

        return summaries;
    }

    /**
     * Appends one ParsedEntry per element, in order, to the caller's list, which is changed in
     * place; each ParsedEntry constructor parses its own object. If an element fails, the entries
     * added before it stay in the list.
     */
    public static void appendEntries(List<ParsedEntry> entries, JSONArray array, Map<String, EntryDefinition> definitions, boolean flag) throws JSONException {
        for(int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            entries.add(new ParsedEntry(item));
        }

    }

    /**
     * Returns a non-empty nickname, or else the result of DialogHelper.concat on the first name, a
     * single space and the last name. firstName and lastName are read first, so they are required
     * even when a nickname exists, and their absence throws JSONException.
     */
    public static String parsePayeeName(JSONObject object) throws JSONException {
        String firstName = object.getString("firstName");
        String lastName = object.getString("lastName");
        String name = object.optString("nickname");
        if (TextUtils.isEmpty(name)) {
            name = DialogHelper.concat(firstName, " ", lastName);
        }

        return name;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable propagates unchanged
        // and no ClassCastException can arise here. T is inferred as RuntimeException at the call
        // site, so no checked exception has to be declared. The method never returns; its
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
