package app.core.api.request;

import api.request.BaseRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.store.DataStore;
import app.data.AppState;

/**
 * The sweep transfer delete service.
 */
public class DeleteSweepRequest extends BaseRequest {

    public DeleteSweepRequest(RequestParams params) {
        super(params);
    }

    /** A sweep transfer was deleted: the sweep transfers are loaded again. */
    public static void clearOnSuccess(ApiResponse2 response) {
        ((DataStore) AppState.environment).serviceSelection.stale = true;
    }
}
