/*
 * Sends the given marketing_messages value to the closecampaignmessage endpoint as a JSON POST and
 * returns the raw response map wrapped in an ApiResponse2, without changing any local state.
 */
package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class CloseCampaignMessageRequest extends SamiCall<ApiResponse2> {

    public final String marketingMessages;

    public CloseCampaignMessageRequest(String marketingMessages) {
        super(6201);
        this.marketingMessages = marketingMessages;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        BasicRequest request = new BasicRequest(params);

        // The request key is added to the session parameter map, so if that map already held
        // marketing_messages, the constructor value replaces it.
        final Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("marketing_messages", marketingMessages);

        Map<String, String> response = HttpHelper.postJsonRequest("closecampaignmessage",
                postParams);
        return new ApiResponse2(response, true);
    }
}
