/*
 * Fetches the user's bank cards and, on success, turns the JSON array body into a StatementList
 * that is attached to the response as a Bundle extra. buildResult posts the session parameters to
 * the "card" operation and wraps the reply in ApiResponse2. It parses the body only when the
 * response reports success, so failed replies come back with no extras set.
 */
package app.requests;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppState;
import app.model.account.Statement;
import app.model.account.StatementList;
import app.data.json.JsonMapper;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.CardFilterType;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

public final class BankCardsRequest extends SamiCall<ApiResponse2>
{
    public BankCardsRequest()
    {
        super(1);

        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        final CardFilterType cfr = new CardFilterType(requestParams);

        final Map<String, String> json = HttpHelper.postJsonRequest("card", AppState.getSessionParams(cfr));

        ApiResponse2 response = new ApiResponse2(json, false);

        if (response.isSuccessful())
        {
            Bundle bundle = new Bundle();

            StatementList data = new StatementList();

            // The body must be a JSON array whose elements each hold a "card" object. A missing
            // key or a non-array body throws, and @SneakyThrows lets that escape unchecked.
            final JSONArray cards = new JSONArray(response.getBody());

            ArrayList<Statement> cardList = new ArrayList<>();

            for (int i = 0; i < cards.length(); i++)
            {
                JSONObject cardFromJson = cards.getJSONObject(i).getJSONObject("card");

                Statement card = JsonMapper.parseCardControls(cardFromJson);

                cardList.add(card);
            }

            data.statements = cardList;

            bundle.putSerializable("com.dortevik.intent.extra.LIST_BANKCARDS", data);

            response.extras = bundle;
        }

        return response;
    }
}
