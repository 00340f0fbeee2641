/*
 * Loads bill-pay payees and their options from "ralrovel_payees" and parses the JSON body into a
 * StatementPreferences. That object holds the payee statements, an optional payer, one-time and
 * recurring frequencies, and termination types. The session parameter is dropped when the current
 * media is released. On success the call adopts any new session header, notifies every AppState
 * listener, and stores the preferences in the response extras and in the environment DataStore.
 * The result is wrapped in an ObjectResponse and, on success, copied into the app config's shared
 * preferences. A missing required field or an unknown payment option code throws.
 */
package app.requests;

import shared.parsing.JsonParsers;
import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.sami.calls.SamiCall;
import app.resources.ResourceResolver;
import app.data.AppState;
import app.data.KeyedStore;
import app.core.data.model.BillPayState;
import e.f.f.j.address.Address2;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import app.bank.client.model.identity.AccountId;
import app.model.media.MediaHandle;
import app.model.media.impl.SessionMedia;
import e.f.f.j.payments.Payer;
import e.f.f.j.payments.PaymentMethod;
import e.f.f.j.payments.Statement;
import e.f.f.j.payments.StatementPreferences;
import e.f.f.j.payments.json.PaymentJsonParser;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ObjectResponse;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.PaymentRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import lombok.SneakyThrows;
import app.idling.AppContext;
import app.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service loads the available payees for the user.
 */
public class LoadPayees extends SamiCall {

    public LoadPayees() {

        super(2);

        this.timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse buildResult(RequestParams params) {

        ApiResponse response;

        final Map<String, String> requestParams = AppState.getSessionParams(new PaymentRequest(params));

        // The current session media decides two things: whether the request carries a session, and
        // whether a returned session header replaces it.
        MediaHandle media = AppState.appData.session;

        if(media.isReleased()) {

            requestParams.remove("session");
        }

        response = new ApiResponse(HttpHelper.postJsonRequest("ralrovel_payees", requestParams), false);

        // Created before the success check, so a failed response still wraps an empty preferences
        // object below.
        final StatementPreferences preferences = new StatementPreferences();

        if (response.isSuccessful()) {

            final String newSession = response.getHeaders().get("session");

            // A new session is adopted only when the header is present and the current media is
            // either released or already a SessionMedia.
            if(newSession != null && (media.isReleased() ||media instanceof SessionMedia)) {

                AppState.appData.updateState(new SessionMedia(newSession), AppState.updater);

                // Listeners run after updateState, so each one receives the new session read back
                // from AppState.appData.
                for(final AppState.StateListener listener : AppState.listeners) {

                    listener.onEformChanged(AppState.appData.session);
                }
            }

            final JSONObject body = new JSONObject(response.getBody());

            final JSONArray payees = body.getJSONArray("payees");

            final List<Statement> payeeList = new ArrayList<>();

            // Each payee needs name, id, merchant_key, type, favorite and payment_options, because
            // the get* calls throw JSONException when any of these is absent. description, email,
            // phone and profile_image are optional.
            for (int i = 0; i < payees.length(); i++) {

                final JSONObject payeeJson = payees.getJSONObject(i);

                final String profileImg = UiHelper.optStringOrNull(payeeJson, "profile_image");

                final Address2 address = JsonParsers.parseAddress(payeeJson);

                final JSONArray paymentOptions = payeeJson.getJSONArray("payment_options");

                final List<PaymentMethod> restrictions = new ArrayList<>();

                for (int j = 0; j < paymentOptions.length(); j++) {

                    final JSONObject json = paymentOptions.getJSONObject(j);

                    final String id = json.getString("id");

                    // Lowercasing with Locale.US makes the lookup ignore the device locale, for
                    // example Turkish dotless-i rules.
                    final PaymentMethod method = PaymentMethod.BY_CODE.get(id.toLowerCase(Locale.US));

                    // A matched method gets the server's display name as its label. An
                    // unrecognised id aborts the whole load with a JSONException instead of
                    // skipping that option.
                    if (method != null) {
                        method.label = json.getString("name");
                        restrictions.add(method);
                    } else {
                        throw new JSONException(DialogHelper.buildMessage("unidentified payment type sent by sami: ").append(json.getString("id")).toString());
                    }
                }

                final Statement.StatementBuilder statementBuilder = new Statement.StatementBuilder();

                statementBuilder.setName(payeeJson.getString("name"));

                statementBuilder.setId(payeeJson.getString("id"));

                statementBuilder.setMerchantKey(payeeJson.getString("merchant_key"));

                statementBuilder.setType(payeeJson.getString("type"));

                statementBuilder.setPaymentOptions(restrictions);

                statementBuilder.setDescription(UiHelper.optStringOrNull(payeeJson, "description"));

                statementBuilder.setAddress(address);

                statementBuilder.setEmail(UiHelper.optStringOrNull(payeeJson, "email"));

                statementBuilder.setPhone(UiHelper.optStringOrNull(payeeJson, "phone"));

                statementBuilder.setIsFavorite(payeeJson.getBoolean("favorite"));

                ResourceResolver resolver = AppContext.getInstance().resourceResolver;

                // A profile image path is resolved to a local URI through the app context's
                // resolver; without an image the URL stays null.
                statementBuilder.setImageUrl(profileImg == null ? null : resolver.getLocalUri(profileImg).toString());

                payeeList.add(new Statement(statementBuilder));
            }

            preferences.statements = payeeList;

            // A payer is built only when "user" is a non-empty object. If it is absent, null or
            // {}, preferences.payer stays null.
            if(body.has("user") && body.optJSONObject("user") != null && body.optJSONObject("user").length() > 0) {

                final JSONObject json = body.getJSONObject("user");

                final Address2 address = JsonParsers.parseAddress(json);

                Payer payer =
                        Payer
                                .builder()
                                .firstName(json.getString("first_name"))
                                .lastName(json.getString("last_name"))
                                .address(address)
                                .phone(UiHelper.optStringOrNull(json, "phone"))
                                .email(UiHelper.optStringOrNull(json, "email"))
                                .build();

                // "view_customers" is required whenever a user object is present.
                payer.active = json.getBoolean("view_customers");

                preferences.payer = payer;
            }

            // One parser, reading the "id" and "name" keys, handles both frequency arrays.
            final FrequencyParser frequencyParser = new FrequencyParser("id", "name");

            preferences.frequencies = frequencyParser.parseFrequencies(body.getJSONArray("frequencies"));

            preferences.recurringFrequencies = frequencyParser.parseFrequencies(body.getJSONArray("ach_frequencies"));

            final JSONArray termConditionsArray = new JSONArray();

            final JSONArray terminate = body.getJSONArray("terminate_conditions");

            // Two ids are renamed, compared ignoring case, before the enum lookup: "untilenddate"
            // becomes "UntilButNotAfterDate" and "untiltotalpayments" becomes
            // "UntilTotalTransfersMade". All other ids pass through unchanged.
            for (int i = 0; i < terminate.length(); i++) {

                final JSONObject subObject = new JSONObject();

                String JSONTerminateParam = terminate.getJSONObject(i).getString("id");

                if(JSONTerminateParam.equalsIgnoreCase("untilenddate")) {

                    JSONTerminateParam = "UntilButNotAfterDate";

                } else if(JSONTerminateParam.equalsIgnoreCase("untiltotalpayments")) {

                    JSONTerminateParam = "UntilTotalTransfersMade";
                }

                subObject.put("id", JSONTerminateParam);

                final String value = terminate.getJSONObject(i).getString("name");

                subObject.put("name", value);

                termConditionsArray.put(subObject);
            }

            //convert the terminate conditions response...
            final List<TerminationType> terminationOptions = new ArrayList<>();

            // Maps AccountId keys to TerminationType constants. Ids with no matching constant get
            // a null lookup and are left out of terminationOptions without an error.
            final KeyedStore terminationIdMap = PaymentJsonParser.toIdEnumMap(TerminationType.class);

            for (int i = 0; i < termConditionsArray.length(); i++) {

                final JSONObject json = termConditionsArray.getJSONObject(i);

                final AccountId conditionId = new AccountId(json.getString("id"));

                final TerminationType condition = (TerminationType) terminationIdMap.valuesByKey.get(conditionId);

                // The matched constant takes the server's name as its label before it is added to
                // the list.
                if (condition != null) {

                    condition.label = json.getString("name");
                }

                if (condition != null) {

                    terminationOptions.add(condition);
                }
            }

            preferences.terminationTypes = terminationOptions;

            // On success the preferences go both into the response extras and into the environment
            // DataStore, wrapped in a BillPayState.
            response.ensureExtras().putSerializable("com.dortevik.intent.extra.RALROVEL_DATA_BUNDLE", preferences);

            ((DataStore) AppState.environment).statusHolder = new BillPayState<>(preferences);
        }

        // Pairs the raw response with the preferences; on failure the value is the empty object
        // created before parsing.
        final ObjectResponse<StatementPreferences> result = new ObjectResponse<>(response, preferences);

        StatementPreferences cache = result.getValue();

        StatementPreferences preference = App.sharedInstance.appConfig.statusHolder.value;

        // Only on success are statements, frequencies and terminationTypes copied into the app
        // config's shared preferences object.
        if(result.isSuccessful()) {

            preference.statements = cache.statements;

            preference.frequencies = cache.frequencies;

            preference.terminationTypes = cache.terminationTypes;

            final Payer payer = cache.payer;

            // hasPayer is only ever set to true here. A response without a user leaves the earlier
            // payer and flag in place.
            if(payer != null) {

                preference.hasPayer = true;

                preference.payer = payer;
            }

            // The flag is read from a string resource, with false passed as the fallback value.
            preference.fenbeRiaEnabled = ResourceResolver.instance.getBooleanOr(R.string.alias_is_retail_plus_enabled, false);
        }

        return result;
    }
}
