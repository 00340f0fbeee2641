/*
 * Loads payments by passing the app's shared DataStore and its storage to PaymentsRequest.load
 * with the LOAD_PAYMENTS type, and returns that call's ApiResponse2 unchanged; this class only
 * supplies the parameters and the store.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.core.api.model.response.ApiResponse2;
import api.request.PaymentsRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;

/**
 * An asynchronous task used to load payments objects.
 */
public class LoadPaymentsRequest extends SamiCall<ApiResponse2> {

    public LoadPaymentsRequest() {
        super(5);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final PaymentsRequest request = new PaymentsRequest(params);
        DataStore dataStore = App.sharedInstance.appConfig;
        return request.load(dataStore.storage, dataStore, PaymentsRequest.Type.LOAD_PAYMENTS);
    }
}
