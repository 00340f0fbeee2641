package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

/**
 * Opens the check status inquiry (springboard btn_checkstatus). The server answers with an e-form
 * (203) or a message; call id 4376 is shown by BaseActivity (message snackbar or error).
 */
public class CheckStatusScreen extends SamiCall<ApiResponse2> {

    public CheckStatusScreen() {
        super(4376);
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        return new ApiResponse2(HttpHelper.postJsonRequest("checkstatus",
                AppState.getSessionParams(new BasicRequest(params))), true);
    }
}
