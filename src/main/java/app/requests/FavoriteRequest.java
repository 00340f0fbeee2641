package app.requests;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

import e.f.f.j.payments.Statement;

/**
 * Marks a merchant (its "closed" flag holds the favorite state) as favorite, or removes the mark
 * when it is one already.
 */
public class FavoriteRequest extends SamiCall<ApiResponse2> {

    public final Statement merchant;

    public FavoriteRequest(Statement merchant) {
        super(3);
        timeoutMs = 102;
        this.merchant = merchant;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> requestParams = AppState.getSessionParams(new BasicRequest(params));
        requestParams.put("payee_id", merchant.id);
        requestParams.put("favorite", String.valueOf(!merchant.closed));
        return new ApiResponse2(HttpHelper.postJsonRequest("ralrovel_favorite", requestParams), true);
    }
}
