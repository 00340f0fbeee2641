package app.requests;

import android.os.Bundle;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.model.textbanking.TextBankingData;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Loads the text banking settings from the "accounts" service. On success they go into the extra
 * TEXT_BANKING_BUNDLE as a TextBankingData.
 */
public class AccountsRequest extends SamiCall<ApiResponse2> {

    public AccountsRequest() {
        super(8);
        this.timeoutMs = 105;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);
        Map<String, String> params = AppState.getSessionParams(request);
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("accounts", params), false);
        if (response.isSuccessful()) {
            // the settings stand beside the account list (the body) at the reply's top level
            JSONObject json = new JSONObject(response.values);
            Bundle extras = new Bundle();
            extras.putSerializable("com.dortevik.intent.extra.TEXT_BANKING_BUNDLE", new TextBankingData(json));
            response.extras = extras;
        }
        return response;
    }
}
