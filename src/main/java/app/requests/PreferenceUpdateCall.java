package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Records a user preference on the server, e.g. ("globaltc", "true") once the global terms are
 * accepted. Same service and call id (1001) as {@link UpdateTcRequest}.
 */
public class PreferenceUpdateCall extends SamiCall<ApiResponse2> {

    public final String key;
    public final String value;

    public PreferenceUpdateCall(String key, String value) {
        super(1001);
        this.key = key;
        this.value = value;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> call = AppState.getSessionParams(new BasicRequest(params));
        call.put("tctype", key);
        call.put("value", value);
        return new ApiResponse2(HttpHelper.postJsonRequest("updatetc", call), true);
    }
}
