/*
 * Requests one deposit image by its id from the "deposit_images" endpoint and returns the response
 * unchanged, without parsing it or touching any cached state.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

public class DepositImageRequest extends SamiCall<ApiResponse2> {

    public DepositImageRequest(String depositImageId) {
        super(ID);
        timeoutMs = 104;
        this.depositImageId = depositImageId;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final BasicRequest i = new BasicRequest(params);

        final Map<String, String> xml = AppState.getSessionParams(i);
        // The id is added under "deposit_image_id" next to the session parameters. A null id is
        // passed to the map as it is.
        xml.put("deposit_image_id", depositImageId);

        return new ApiResponse2(HttpHelper.postJsonRequest("deposit_images", xml),
                false);
    }

    /**
     * The image's id.
     */
    public final String depositImageId;

    private static final int ID = 2;
}
