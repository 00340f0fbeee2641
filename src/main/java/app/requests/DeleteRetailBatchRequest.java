/*
 * Posts the session parameters plus batch_id to deleteretailbatch and returns the server reply
 * wrapped in an ApiResponse2 with no further handling. No local cache is updated here.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class DeleteRetailBatchRequest extends SamiCall<ApiResponse2>
{
    public final String batchId;

    public DeleteRetailBatchRequest(String batchId) {
        super(27);
        timeoutMs = 102;
        this.batchId = batchId;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(request);
        // batchId is passed through unchanged from the constructor.
        postParams.put("batch_id", batchId);

        return new ApiResponse2(HttpHelper.postJsonRequest("deleteretailbatch", postParams), true);
    }
}
