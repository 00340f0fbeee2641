package app.requests;

import android.os.Bundle;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * Saves an account's nickname and hidden flag together (call 2): two
 * "updateproductinstancepreference" posts, NICKNAME then HIDDEN. The result bundle carries KEY
 * (the account number), ACCOUNT_NICKNAME and ACCOUNT_NICKNAME_UPDATE (true once the nickname was
 * saved, even when the hidden flag then failed).
 */
public class UpdateAccountPreferencesRequest extends SamiCall<ApiResponse2> {

    public final String key;
    public final String nickname;
    public final String hidden;

    public UpdateAccountPreferencesRequest(String key, String nickname, String hidden) {
        super(2);
        this.timeoutMs = 105;
        this.key = key;
        this.nickname = nickname;
        this.hidden = hidden;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        ApiResponse2 result = post(requestParams, "NICKNAME", nickname);
        boolean nicknameSaved = result.isSuccessful();
        if (nicknameSaved) {
            result = post(requestParams, "HIDDEN", hidden);
        }
        Bundle bundle = result.extras != null ? result.extras : new Bundle();
        bundle.putString("com.dortevik.intent.extra.KEY", key);
        bundle.putString("com.dortevik.extra.ACCOUNT_NICKNAME", nickname);
        bundle.putBoolean("com.dortevik.extra.ACCOUNT_NICKNAME_UPDATE", nicknameSaved);
        result.extras = bundle;
        return result;
    }

    private ApiResponse2 post(RequestParams requestParams, String valueType, String value) {
        BasicRequest request = new BasicRequest(requestParams);
        Map<String, String> params = AppState.getSessionParams(request);
        params.put("key", key);
        params.put("valuetype", valueType);
        params.put("value", value);
        return new ApiResponse2(HttpHelper.postJsonRequest("updateproductinstancepreference", params), true);
    }
}
