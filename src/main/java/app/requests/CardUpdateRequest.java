/*
 * Sets one control on a card by posting the card id, control id and a value to card_update; the
 * value's runtime type decides how it is encoded.
 */
package app.requests;

import java.math.BigDecimal;
import java.util.Map;

import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public final class CardUpdateRequest extends SamiCall<ApiResponse2>
{
    public final AccountId card;
    public final AccountId control;
    /**
     * Expected to be a BigDecimal or a Boolean; buildResult treats anything that is not a
     * BigDecimal as a Boolean, so any other type throws ClassCastException and null throws on
     * unboxing.
     */
    public final Object value;

    public CardUpdateRequest(AccountId card, AccountId control, Object value)
    {
        super(2);
        timeoutMs = 104;

        this.card = card;
        this.control = control;
        this.value = value;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params)
    {
        Object value = this.value;
        if (value instanceof BigDecimal)
        {
        	BasicRequest context = new BasicRequest(params);
            // intValue drops any fraction and wraps on overflow; for example, 12.9 is sent as
            // "12".
            int intValue = ((BigDecimal) value).intValue();

            Map<String, String> sessionParams = AppState.getSessionParams(context);
            sessionParams.put("card_id", this.card.id);
            sessionParams.put("control_id", this.control.id);
        	sessionParams.put("value", String.valueOf(intValue));

	        return new ApiResponse2(HttpHelper.postJsonRequest("card_update", sessionParams), true);
        }
        else
        {
        	BasicRequest context = new BasicRequest(params);
            // The Boolean branch sends the literal text "true" or "false" under the same value
            // key.
            boolean boolValue = (Boolean) value;

            Map<String, String> sessionParams = AppState.getSessionParams(context);
            sessionParams.put("card_id", this.card.id);
            sessionParams.put("control_id", this.control.id);
            sessionParams.put("value", Boolean.toString(boolValue));

	        return new ApiResponse2(HttpHelper.postJsonRequest("card_update", sessionParams), true);
        }
    }
}
