/*
 * Fetches the user's accounts by posting the session parameters to the "accounts" endpoint. On
 * success it reads the body as a JSON array whose elements each wrap an "account" object. Each one
 * is mapped field by field into an AccountDetails2.AccountParams and then into an AccountDetails2.
 * The finished list goes to the data store through updateEntries, and the response is returned
 * paired with the list, or with null when the call fails. A missing required key throws
 * JSONException, which ends the whole parse before the store is updated, and every exception
 * leaves through rethrow unchecked.
 */
package app.requests;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.util.format.MoneyParser;
import app.data.AppState;
import app.data.KeyedStore;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;
import e.f.f.j.account.AccountPair;
import e.f.f.j.account.RewardLevel;
import app.model.account.Statement;
import app.bank.client.model.identity.AccountId;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.data.json.JsonMapper;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.Named;
import e.f.f.j.billpay.NavigationPolicy;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.sami.calls.SamiCall;
import support.json.JsonReaders;

public class AccountListRequest extends SamiCall {

    public AccountListRequest() {
        super(ID);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        try {
            final BasicRequest r = new BasicRequest(params);

            ArrayList<AccountDetails2> accounts = null;
            // The session parameters are built from the wrapped request and posted unchanged,
            // because this call adds no fields of its own.
            ApiResponse2 result = new ApiResponse2(HttpHelper.postJsonRequest("accounts", AppState.getSessionParams(r)), false);

            // Only a successful response is parsed. On failure, accounts stays null and is
            // returned as the response data.
            if (result.isSuccess()) {
                final JSONArray accountsArray = new JSONArray(result.getBody());
                accounts = new ArrayList<>();
                for (int i = 0; i < accountsArray.length(); i++) {
                    // Each array element must be an object holding an "account" object, or
                    // getJSONObject throws and the entire list is discarded.
                    JSONObject json = accountsArray.getJSONObject(i).getJSONObject("account");

                    AccountDetails2.AccountParams accountParams = new AccountDetails2.AccountParams();

                    // The display name and the nickname get the same string. The key is required
                    // because getString throws when it is missing.
                    accountParams.displayName = accountParams.nickname = json.getString("nickname");
                    accountParams.internalId = json.getString("accountIDFormatted");
                    // optString returns "" for a missing key, so branchCode is an empty string
                    // rather than null in that case.
                    accountParams.branchCode = json.optString("accountsubtype");
                    accountParams.accountNumber = json.getString("accountnumber");

                    final String customerIdFormatted = UiHelper.optStringOrNull(json, "customernumber");
                    // A missing customer number leaves productId null instead of wrapping a null
                    // string in an AccountId.
                    accountParams.productId = customerIdFormatted != null ? new AccountId(customerIdFormatted)
                            : null;

                    // isNull is true both for an absent key and for an explicit JSON null, so
                    // either case leaves type null.
                    accountParams.type = json.isNull("accountcategory") ? null :
                            new AccountId(json.optString("accountcategory"));

                    // A missing or non-array "balances" value is treated as an empty array, so the
                    // index reads below never run on null.
                    JSONArray balances = json.optJSONArray("balances");
                    if (balances == null) {
                        balances = new JSONArray();
                    }
                    AccountMap accountMap = new AccountMap();
                    // optJSONObject returns null past the end of the array, so with fewer than two
                    // balances a slot may be empty; both are checked before going into accounts.
                    accountMap.primary = JsonReaders.readBalance(balances.optJSONObject(0));
                    if (accountMap.primary != null) {
                        // Entries are keyed by each balance's own type, so accounts is addressed
                        // by category rather than by position in the JSON array.
                        accountMap.accounts.put(accountMap.primary.type, accountMap.primary);
                    }
                    accountMap.secondary = JsonReaders.readBalance(balances.optJSONObject(1));
                    if (accountMap.secondary != null) {
                        accountMap.accounts.put(accountMap.secondary.type, accountMap.secondary);
                    }
                    // Balances from index 2 onward go through addAccount and are read with
                    // getJSONObject, so each of those elements must be an object or the parse
                    // fails.
                    for (int j =2; j < balances.length(); j++) {
                        accountMap.addAccount(JsonReaders.readBalance(balances.getJSONObject(j)));
                    }
                    // Two balances that are not in the array are added as extra entries under
                    // fixed categories, with their string values converted by MoneyParser. They
                    // are added only when their keys are present.
                    if (json.has("picturepaymentbalance4calculation")) {
                        AccountBalance pp = new AccountBalance();
                        pp.type = AccountBalance.AccountCategory.PICTURE_PAYMENT;
                        pp.balance = MoneyParser.parse(json.getString("picturepaymentbalance4calculation"));
                        accountMap.accounts.put(pp.type, pp);
                    }
                    if (json.has("transferbalance4calculation")) {
                        AccountBalance ob = new AccountBalance();
                        ob.type = AccountBalance.AccountCategory.TRANSFERS;
                        ob.balance = MoneyParser.parse(json.getString("transferbalance4calculation"));
                        accountMap.accounts.put(ob.type, ob);
                    }

                    accountParams.accountMap = accountMap;

                    // getBoolean throws when "is_hidden" is absent, so that key is required. It
                    // accepts JSON booleans or the strings "true" and "false".
                    accountParams.hidden = json.getBoolean("is_hidden");
                    // Each flag like this one is true only for the exact string "Y". Values such
                    // as "y" or "N", or an absent key, all give false.
                    accountParams.tax = "Y".equals(UiHelper.optStringOrNull(json, "tax"));
                    accountParams.active = "Y".equals(UiHelper.optStringOrNull(json, "show"));
                    accountParams.hasDetails = "Y".equals(UiHelper.optStringOrNull(json, "enable_inquiry"));

                    String bankIdString = (UiHelper.optStringOrNull(json, "bank"));
                    accountParams.bank = bankIdString != null ? new AccountId(bankIdString) : null;

                    // fromCode receives null when the "transfer" key is missing. The same applies
                    // to "p2p_rule" for sendPolicy below.
                    accountParams.receivePolicy = AccountDetails2.TransferPolicy.fromCode(UiHelper.optStringOrNull(json, "transfer"));
                    accountParams.category = UiHelper.optStringOrNull(json, "dorvonor");

                    accountParams.rdcAllowed = "Y".equals(UiHelper.optStringOrNull(json, "rdc"));
                    accountParams.isDefault = "Y".equals(UiHelper.optStringOrNull(json, "rewards"));
                    accountParams.smartTransferAllowed = "Y".equals(UiHelper.optStringOrNull(json, "sweep_transfers"));
                    accountParams.pictureAllowed = "Y".equals(UiHelper.optStringOrNull(json, "picturepayment"));

                    accountParams.sendPolicy = AccountDetails2.TransferPolicy.fromCode(UiHelper.optStringOrNull(json, "p2p_rule"));

                    accountParams.accountTransfersAllowed = "Y".equals(UiHelper.optStringOrNull(json, "a2a"));
                    accountParams.customerTransfersAllowed = "Y".equals(UiHelper.optStringOrNull(json, "c2c"));

                    accountParams.internalTransfersAllowed = "Y".equals(UiHelper.optStringOrNull(json, "internal_p2p"));

                    accountParams.eligible = "Y".equals(UiHelper.optStringOrNull(json, "ach"));
                    accountParams.wire = "Y".equals(UiHelper.optStringOrNull(json, "wire"));
                    accountParams.wireTransfers = "Y".equals(UiHelper.optStringOrNull(json, "wire"));
                    accountParams.alerts= "Y".equals(UiHelper.optStringOrNull(json, "alerts"));

                    // autoPay has three states. An absent or null key gives null, and so does an
                    // empty string. Any other value goes through getBoolean, so "true" gives TRUE
                    // and a string such as "yes" throws.
                    accountParams.autoPay = json.isNull("check_balance_for_transfer") ? null :
                            json.getString("check_balance_for_transfer").isEmpty() ? null :
                            json.getBoolean("check_balance_for_transfer");

                    // Null and empty are kept apart: an absent key leaves productFeatures null,
                    // while an empty array yields an empty list.
                    JSONArray transferOptions = json.isNull("transferOptions") ? null :
                            json.getJSONArray("transferOptions");

                    if (transferOptions == null) {
                        accountParams.productFeatures = null;
                    } else {
                        ArrayList<Named> options = new ArrayList<>();

                        for (int j = 0; j < transferOptions.length(); j++) {
                            JSONObject pair = transferOptions.getJSONObject(j);
                            Named.NamedImpl named = new Named.NamedImpl();
                            // Every transfer option needs both "id" and "text", or getString
                            // throws.
                            named.identifier = new AccountId(pair.getString("id"));
                            named.label = pair.getString("text");
                            options.add(named);
                        }

                        accountParams.productFeatures = options;
                    }

                    final JSONArray schedules = json.isNull("transferfrequencyoptions") ? null :
                            json.getJSONArray("transferfrequencyoptions");

                    // Limits stay null when the frequency key is absent or null. Otherwise the
                    // array goes to a new FrequencyParser built with the key names "name" and
                    // "description".
                    accountParams.limits = schedules == null ? null :
                            new FrequencyParser("name", "description").parseFrequencies(schedules);

                    ArrayList<NavigationPolicy.TerminationType> terminationTypes;
                    if (json.isNull("transferterminateconditionoptions")) {
                        terminationTypes = null;
                    } else {
                        final JSONArray terminations = json.getJSONArray("transferterminateconditionoptions");
                        terminationTypes = new ArrayList<>();
                        // The index maps AccountId keys to TerminationType values, so each
                        // option's "name" can be matched against the types the app defines.
                        KeyedStore typeIndex = PaymentJsonParser.toIdEnumMap(NavigationPolicy.TerminationType.class);
                        if (terminations != null) {
                            for (int j = 0; j < terminations.length(); j++) {
                                JSONObject option = terminations.getJSONObject(j);
                                AccountId typeId = new AccountId(option.getString("name"));
                                // Only termination types known to the app are kept
                                NavigationPolicy.TerminationType type = (NavigationPolicy.TerminationType) typeIndex.valuesByKey.get(typeId);
                                if (type != null) {
                                    // The description is written onto the object returned by the
                                    // index, not onto a copy, before that object is added to the
                                    // list.
                                    type.label = option.getString("description");
                                    terminationTypes.add(type);
                                }
                            }
                        }
                    }

                    accountParams.terminationTypes = terminationTypes;

                    JSONArray rewards_json = json.optJSONArray("rewardsdata");
                    // A missing "rewardsdata" gives a zero-length array, so rewardLevels is never
                    // null.
                    int len = rewards_json != null ? rewards_json.length() : 0;
                    RewardLevel[] levels = new RewardLevel[len];

                    for (int j = 0; j < len; j++) {
                        // Every reward entry must contain a "reward" object.
                        levels[j] = new RewardLevel(rewards_json.getJSONObject(j)
                                .getJSONObject("reward"));
                    }

                    accountParams.rewardLevels = levels;

                    JSONArray cardControls = json.optJSONArray("carddata");
                    // len is reused for the card data, which gets the same treatment: a missing
                    // array gives an empty result instead of null.
                    len = cardControls != null ? cardControls.length() : 0;
                    Statement[] statements = new Statement[len];

                    for (int j = 0; j < len; j++) {
                        // Each "carddata" element must hold a "card" object, which
                        // parseCardControls turns into one Statement.
                        statements[j] = JsonMapper.parseCardControls(cardControls.getJSONObject(j)
                                .getJSONObject("card"));
                    }

                    accountParams.statements = statements;

                    final JSONArray details = json.isNull("details") ? null :
                            json.getJSONArray("details");

                    // pairs stays null when "details" is absent or null. A present array gives a
                    // list with one AccountPair per entry, even when that list is empty.
                    ArrayList<AccountPair> pairs = null;
                    if (details != null) {
                        pairs = new ArrayList<>();

                        for (int j = 0; j < details.length(); j++) {
                            JSONObject pair = details.getJSONObject(j);
                            AccountPair d = new AccountPair();
                            d.first = pair.getString("label");
                            // "label" is required, but "value" is optional, so second can be null.
                            d.second = UiHelper.optStringOrNull(pair, "value");
                            pairs.add(d);
                        }
                    }

                    accountParams.pairs = pairs;

                    // creditLimit is assigned only when the limit key exists and is not null.
                    // Otherwise the field keeps the value AccountParams already holds.
                    if (json.has("rdc_daily_amount_limit") && !json
                            .isNull("rdc_daily_amount_limit")) {
                       accountParams.creditLimit =
                               MoneyParser.parse(json.getString("rdc_daily_amount_limit"));
                    }

                    // optBoolean gives false when "payment_due" is absent.
                    accountParams.paymentDue = json.optBoolean("payment_due");


                    accounts.add(new AccountDetails2(accountParams));
                }

                ((DataStore) AppState.environment).updateEntries(accounts);
            }

            // The list is null when the call failed and may be empty when the body was "[]".
            return new ApiResponse<>(result, accounts);
        } catch (Throwable thrown) {
            // rethrow never returns. The throw keyword here only tells the compiler that this
            // branch ends.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final int ID = 7601;
}
