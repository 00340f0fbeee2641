/*
 * Enables or disables a card with one POST to card_enable, sending the card id and the flag. It
 * returns an ObjectResponse that carries the same AccountId, so the caller can tell which card the
 * reply concerns.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

public final class CardEnableRequest extends SamiCall {

    public final AccountId card;
    public final boolean enabled;

    public CardEnableRequest(AccountId card, boolean toggle) {
        super(3);
        this.card = card;
        this.enabled = toggle;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        // Build request parameters
        BasicRequest ctx = new BasicRequest(params);
        AccountId c = this.card;
        boolean e = this.enabled;

        Map<String, String> p = AppState.getSessionParams(ctx);
        p.put("card_id", c.id);
        // Sent as the literal "true" or "false".
        p.put("is_enabled", Boolean.toString(e));

        // Build and return the request
        return new ObjectResponse<>(HttpHelper.postJsonRequest("card_enable", p), true, c);
    }

}
