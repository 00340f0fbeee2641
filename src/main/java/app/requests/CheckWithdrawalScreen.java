package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

/**
 * Opens the check withdrawal request (springboard btn_checkwithdrawal). The server answers with an
 * e-form (203) or a message; call id 4375 is shown by BaseActivity (message snackbar or error).
 */
public class CheckWithdrawalScreen extends SamiCall<ApiResponse2> {

    public CheckWithdrawalScreen() {
        super(4375);
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        return new ApiResponse2(HttpHelper.postJsonRequest("checkwithdrawal",
                AppState.getSessionParams(new BasicRequest(params))), true);
    }
}
