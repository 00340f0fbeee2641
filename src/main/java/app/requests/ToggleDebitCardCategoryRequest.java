/*
 * Sets which account types may use a debit card category. The card number and category go as plain
 * fields, and the allowed set is sent as a JSON object that maps each Account's name to true.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.CardFilterType;
import api.request.params.RequestParams;
import app.model.account.Account;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class ToggleDebitCardCategoryRequest extends SamiCall<ApiResponse2>
{
    public final String category;
    public final Set<Account> allowedTypes;

    public final String cardNumber;

    public ToggleDebitCardCategoryRequest(String cardNumber, String category, Set<Account> allowedTypes) {
        super(6);
        timeoutMs = 102;
        this.cardNumber = cardNumber;
        this.category = category;
        // The set is wrapped read-only, so changes through this field throw, while later changes
        // to the caller's original set still show through the view.
        this.allowedTypes = Collections.unmodifiableSet(allowedTypes);
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        final CardFilterType request = new CardFilterType(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("cardnumber", cardNumber);
        postParams.put("category", category);

        final JSONObject json = new JSONObject();
        // Accounts with the same name collapse to one key, and an empty set sends "{}".
        for (Account account : allowedTypes) {
            json.put(account.name, true);
        }
        postParams.put("allowed", json.toString());

        final Map<String, String> result = HttpHelper.postJsonRequest("toggledebitcardcategorytypes", postParams);
        return new ApiResponse2(result, true);
    }
}
