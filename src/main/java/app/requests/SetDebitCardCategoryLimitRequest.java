/*
 * Sets a spending limit for one category on one debit card. It posts the card number, category and
 * amount with the session parameters to "setdebitcardcategorylimit" and returns the wrapped reply
 * without parsing the body.
 */
package app.requests;

import java.math.BigDecimal;
import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.CardFilterType;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public final class SetDebitCardCategoryLimitRequest extends SamiCall<ApiResponse2>
{
    public final String cardNumber;
    public final String category;
    public final BigDecimal amount;

    public SetDebitCardCategoryLimitRequest(String cardNumber, String category, BigDecimal amount)
    {
        super(4);

        timeoutMs = 102;

        this.cardNumber = cardNumber;
        this.category = category;
        this.amount = amount;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        final CardFilterType cfr = new CardFilterType(requestParams);

        Map<String, String> params = AppState.getSessionParams(cfr);

        params.put("cardnumber", cardNumber);

        params.put("category", category);

        // BigDecimal.toString may produce scientific notation: new BigDecimal("1E+2") sends "1E+2"
        // rather than "100". A null amount throws here.
        params.put("amount", amount.toString());

        final Map<String, String> json = HttpHelper.postJsonRequest("setdebitcardcategorylimit", params);

        return new ApiResponse2(json, true);
    }
}
