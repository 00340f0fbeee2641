/*
 * Posts the chosen statement delivery preference, together with the session parameters, to
 * statementdeliverypreference. It returns the reply as is and changes no app state.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Sets how the user's statements are delivered, e.g. "estatement" for electronic statements.
 */
public class PreferencesRequest extends SamiCall<ApiResponse2> {

    public final String deliveryPreference;

    public PreferencesRequest(String deliveryPreference) {
        super(4);
        timeoutMs = 104;
        this.deliveryPreference = deliveryPreference;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        sessionParams.put("deliverypreference", deliveryPreference);
        // Unlike most calls in this package, this one wraps the reply with false as the second
        // argument.
        return new ApiResponse2(HttpHelper.postJsonRequest("statementdeliverypreference", sessionParams), false);
    }
}
