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

/**
 * Sets one control on one card to either a numeric or a boolean value, using the same endpoint for
 * both.
 */
public final class CardUpdateRequest extends SamiCall<ApiResponse2>
{
    public final AccountId card;
    public final AccountId control;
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
        // The value must be a BigDecimal or a Boolean. Any other type fails the cast, and a null
        // fails on unboxing.
        if (value instanceof BigDecimal)
        {
        	BasicRequest context = new BasicRequest(params);
            AccountId card = this.card;
            AccountId control = this.control;
            // intValue drops the fraction, so 12.75 is sent as "12". Values outside the int range
            // keep only their low-order bits.
            int value2 = ((BigDecimal) value).intValue();

            Map<String, String> sessionParams = AppState.getSessionParams(context);
            sessionParams.put("card_id", card.id);
            sessionParams.put("control_id", control.id);
        	sessionParams.put("value", String.valueOf(value2));

	        return new ApiResponse2(HttpHelper.postJsonRequest("card_update", sessionParams), true);
        }
        else
        {
        	BasicRequest context = new BasicRequest(params);
            AccountId card2 = this.card;
            AccountId control2 = this.control;
            boolean value3 = (Boolean) value;

            Map<String, String> sessionParams2 = AppState.getSessionParams(context);
            sessionParams2.put("card_id", card2.id);
            sessionParams2.put("control_id", control2.id);
            sessionParams2.put("value", Boolean.toString(value3));

	        return new ApiResponse2(HttpHelper.postJsonRequest("card_update", sessionParams2), true);
        }
    }
}
