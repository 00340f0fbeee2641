/*
 * Cancels a scheduled bill payment by posting its template id to "ppcancelschedulebillpayment".
 * When the call succeeds, the shared contacts data is flagged as stale.
 */
package app.requests;

import com.dortevik.App;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;

/**
 * Cancels the schedule of a bill payment.
 */
public class CancelBillPayScheduleRequest extends SamiCall<ApiResponse2> {
    public final String templateId;

    public CancelBillPayScheduleRequest(String tid) {
        super(ID);
        templateId = tid;
        timeoutMs = TIMEOUTID;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final BasicRequest r = new BasicRequest(params);

        final Map<String, String> xml = AppState.getSessionParams(r);
        xml.put("template_id", templateId);

        ApiResponse2 result = new ApiResponse2(HttpHelper.postJsonRequest(
                "ppcancelschedulebillpayment", xml), true);

        if (result.isSuccess()) {
            // The stale flag is set only on success, so a failed cancellation leaves the cached
            // contacts marked current.
            App.sharedInstance.appConfig.contacts.stale = true;
        }

        return result;
    }

    private static final int ID = 7;

    private static final int TIMEOUTID = 106;
}
