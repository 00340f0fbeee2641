/*
 * Builds the session-authenticated request that deletes one alert phone number. It posts the
 * number and its position to the deletealertphonenumber service and returns the reply unchanged.
 */
package app.requests;

import java.util.Map;

import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Removes the alerts phone number at a position: call 8 for the primary (1), 9 for the secondary.
 */
public class DeleteAlertPhoneRequest extends SamiCall<ApiResponse2> {

    public final int position;
    public final String phoneNumber;

    public DeleteAlertPhoneRequest(int position, String phoneNumber) {
        // Only position 2 selects call id 9. Every other value, including 0 or an out-of-range
        // position, falls back to 8.
        super(position == 2 ? 9 : 8);
        this.position = position;
        this.phoneNumber = phoneNumber;
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
        params.put("phone_number", phoneNumber);
        // The position goes out as its decimal text, so 2 is sent as "2".
        params.put("position", String.valueOf(position));
        return new ApiResponse2(HttpHelper.postJsonRequest("deletealertphonenumber", params), true);
    }
}
