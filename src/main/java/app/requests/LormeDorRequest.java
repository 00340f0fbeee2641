/*
 * Posts the session parameters to the account_reconciliation_positive_pay_sso endpoint. On success
 * it turns the JSON reply into a PageSettings whose key is the returned url and whose values are
 * the returned params. The settings are stored in the DataStore's lormeDor field, wrapped in a
 * BillPayState, and are also handed back inside an ObjectResponse. On a failed call nothing is
 * stored and the payload is null.
 */
package app.requests;

import app.data.AppState;
import app.core.data.model.BillPayState;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ObjectResponse;
import app.data.config.PageSettings;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The {@link SamiCall} to fetch the positive pay url encapsulated
 * in an {@link ObjectResponse}
 */
public class LormeDorRequest extends SamiCall {
    public LormeDorRequest() {
        super(1);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse buildResult(RequestParams requestParams) {
        try {
            Map<String, String> params = AppState.getSessionParams(new BasicRequest(requestParams));
            // Stays null unless the call succeeds, so readers of the ObjectResponse payload must
            // handle null.
            PageSettings settings = null;
            ApiResponse apiResponse = new ApiResponse(HttpHelper.postJsonRequest("account_reconciliation_positive_pay_sso", params), false);
            if (apiResponse.isSuccessful()) {
                JSONObject jsonResponse = new JSONObject(apiResponse.getBody());

                settings = new PageSettings();
                // getBoolean and getString throw when a key is absent or of the wrong type, so
                // account_refresh, format, method, transaction_refresh and url must all be
                // present. If one is missing, the exception leaves buildResult before the store is
                // touched.
                boolean accountRefresh = jsonResponse.getBoolean("account_refresh");
                String format = jsonResponse.getString("format");
                String method = jsonResponse.getString("method");

                Map<String, String> parameters = new HashMap<>();
                // A params value of JSON null or the text "null" leaves the map empty instead of
                // failing. Otherwise each key is copied with its value read through getString.
                if (jsonResponse.get("params") != null && !jsonResponse.get("params").equals("null") && !jsonResponse.get("params").equals(JSONObject.NULL)) {
                    JSONObject paramJson = jsonResponse.getJSONObject("params");
                    for (Iterator<String> iterator = paramJson.keys(); iterator
                            .hasNext(); ) {
                        String key = iterator.next();
                        parameters.put(key, paramJson.getString(key));
                    }
                }
                settings.values = parameters;

                boolean transactionRefresh = jsonResponse.getBoolean("transaction_refresh");
                String url = jsonResponse.getString("url");

                settings.key = url;

                DataStore store = (DataStore) AppState.environment;
                // Earlier lormeDor state is replaced only here, after every required field has
                // been read.
                store.lormeDor = new BillPayState(settings);
            }
            return new ObjectResponse<>(apiResponse, settings);
        } catch (Throwable t) {
            // Any throwable, checked or not, reaches the caller unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
