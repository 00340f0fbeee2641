/*
 * Reports a marketing message as viewed by posting its id to "updatecampaignmessageview" and
 * returning the response as received.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

public class UpdateCampaignMessageViewRequest extends SamiCall<ApiResponse2> {

    public UpdateCampaignMessageViewRequest(String marketingMessagesId) {
        // No timeoutMs is assigned here, so this request uses whatever value SamiCall starts with.
        super(ID);
        this.marketingMessages = marketingMessagesId;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final BasicRequest r = new BasicRequest(params);

        final Map<String, String> xml = AppState.getSessionParams(r);
        // The id is sent under "marketing_messages" together with the session parameters.
        xml.put("marketing_messages", this.marketingMessages);

        return new ApiResponse2(HttpHelper.postJsonRequest(
                "updatecampaignmessageview", xml), true);
    }

    public final String marketingMessages;

    private static final int ID = 6202;
}
