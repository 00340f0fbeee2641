/*
 * Refreshes payees by handing the shared PaymentsState and data store to P2pRequest.load in
 * LOAD_PAYEES mode; the response that load builds is returned as is, with no parsing here.
 */
package app.requests;

import com.dortevik.App;

import app.payments.model.PaymentsState;
import app.core.api.model.response.ApiResponse2;
import api.request.P2pRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;

public class PayeesRequest extends SamiCall<ApiResponse2> {

    public PayeesRequest() {
        super(22);
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams key) {
        final P2pRequest request = new P2pRequest(key);
        final DataStore store = App.sharedInstance.appConfig;

        final PaymentsState paymentsState = store.journal;

        return request.load(paymentsState, store, P2pRequest.Mode.LOAD_PAYEES);
    }
}
