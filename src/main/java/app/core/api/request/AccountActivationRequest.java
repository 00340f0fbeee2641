/*
 * Posts the caller's parameters as a JSON request to the named service and wraps the reply with
 * includeBody set, so its text reaches the screen; send is static and needs no instance.
 */
package app.core.api.request;

import api.request.BaseRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;

import java.util.Map;

/**
 * Posts the activation of an external account (its two trial deposits).
 */
public class AccountActivationRequest extends BaseRequest {

    public AccountActivationRequest(RequestParams params) {
        super(params);
    }

    public static ApiResponse2 send(String service, Map<String, String> params) {
        return new ApiResponse2(HttpHelper.postJsonRequest(service, params), true);
    }
}
