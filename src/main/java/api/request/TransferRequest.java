/*
 * Posts account-to-account transfer services and wraps each reply. After a success, handleSuccess
 * marks the stored payments in the DataStore environment as stale so they are loaded again.
 * handleSuccess does not read the reply it is given.
 */
package api.request;

import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse;
import app.core.data.store.DataStore;
import app.data.AppState;
import app.net.security.HttpHelper;

import java.util.Map;

/**
 * Posts the account-to-account transfer services.
 */
public class TransferRequest extends BaseRequest {

    public TransferRequest(RequestParams params) {
        super(params);
    }

    public static ApiResponse post(String service, Map<String, String> params) {
        return new ApiResponse(HttpHelper.postJsonRequest(service, params), true);
    }

    /** A transfer changed: the account-to-account data is loaded again. */
    public static void handleSuccess(ApiResponse response) {
        ((DataStore) AppState.environment).payments.stale = true;
    }
}
