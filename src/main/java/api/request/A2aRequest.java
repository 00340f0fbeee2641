/*
 * Wraps the account-to-account posts: postRequest sends a service name with its parameters as JSON
 * and wraps the reply, and parseResponse reads that reply's body as one JSON object.
 */
package api.request;

import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the account-to-account account services.
 */
public class A2aRequest extends BaseRequest {

    public A2aRequest(RequestParams params) {
        super(params);
    }

    public static ApiResponse2 postRequest(String service, Map<String, String> params) {
        return new ApiResponse2(HttpHelper.postJsonRequest(service, params), true);
    }

    /** The reply's message object. */
    public static JSONObject parseResponse(ApiResponse2 response) throws JSONException {
        // A body that is not the text of a JSON object throws JSONException to the caller.
        return new JSONObject(response.getBody());
    }
}
