package app.core.api.request;

import api.request.BaseRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;

import java.util.Map;

/**
 * Saves a customer preference (updatecustomerpreference).
 */
public class ScreenRequest extends BaseRequest {

    public ScreenRequest(RequestParams params) {
        super(params);
    }

    /** Stores value under the preference type, e.g. STARTSCREEN and the start screen's key. */
    public ApiResponse2 send(String type, String value) {
        Map<String, String> params = AppState.getSessionParams(this);
        params.put("valuetype", type);
        params.put("value", value);
        return new ApiResponse2(HttpHelper.postJsonRequest("updatecustomerpreference", params), true);
    }
}
