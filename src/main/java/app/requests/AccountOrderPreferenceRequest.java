package app.requests;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.core.api.model.response.ApiResponse2;

import java.util.Map;

/**
 * Call to set the account order preference and return the status of the update.
 */
public class AccountOrderPreferenceRequest extends SamiCall<ApiResponse2> {

    /**
     * The account order preference value
     */
    public String preferenceValue;

    /**
     * Sets the account order preference to be updated.
     * @param preferenceValue the preference to be updated to
     */
    public AccountOrderPreferenceRequest(String preferenceValue) {
        super(3);
        this.preferenceValue = preferenceValue;
        timeoutMs = 105;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest sessionParams = new BasicRequest(params);
        // The field is read once, so the value sent is the one held when the call is built.
        final String preferenceValue = this.preferenceValue;
        final Map<String, String> apiParams = AppState.getSessionParams(sessionParams);
        // The preference kind and its value go as two separate params on top of the session
        // params.
        apiParams.put("valuetype", "ACCOUNTORDER");
        apiParams.put("value", preferenceValue);
        // The outcome is returned as is; no cached data is updated or flagged dirty here.
        return new ApiResponse2(HttpHelper.postJsonRequest("updatecustomerpreference", apiParams), true);
    }

}
