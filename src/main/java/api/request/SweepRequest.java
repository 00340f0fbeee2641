package api.request;

import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.store.DataStore;
import app.data.AppState;

/**
 * The sweep (smart) transfer services.
 */
public class SweepRequest extends BaseRequest {

    public SweepRequest(RequestParams params) {
        super(params);
    }

    /** A sweep transfer was added: the sweep transfers are loaded again. */
    public static void applyResult(ApiResponse2 response) {
        ((DataStore) AppState.environment).serviceSelection.stale = true;
    }

    /** A sweep transfer was changed: the sweep transfers are loaded again. */
    public static void handleResponse(ApiResponse2 response) {
        applyResult(response);
    }
}
