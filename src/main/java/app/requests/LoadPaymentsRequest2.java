/*
 * Hands the whole payment load to PaymentsRequest.execute with the LOAD_PAYMENTS action, passing
 * it the app config's journal and the data store itself, and returns whatever response that call
 * builds.
 */
package app.requests;

import com.dortevik.App;

import app.core.api.model.response.ApiResponse2;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import api.request.PaymentsRequest;
import api.request.params.RequestParams;

public class LoadPaymentsRequest2 extends SamiCall<ApiResponse2>
{
    public LoadPaymentsRequest2() {
        super(21);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        PaymentsRequest request = new PaymentsRequest(requestParams);

        DataStore store = App.sharedInstance.appConfig;
        return request.execute(store.journal, store, PaymentsRequest.Action.LOAD_PAYMENTS);
    }
}
