/*
 * Maps the chosen card control category to its toggle name and posts the card number, that name
 * and the new on/off state to "setdebitcardfilter". On success it records the toggle name in the
 * response extras, so the caller can tell which control changed.
 */
package app.requests;

import java.util.Map;

import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import api.request.CardFilterType;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

/**
 * Turns one of a debit card's single controls (purchase limit, ATM limit, foreign use) on or off.
 * On success the item key of the control is in the TOGGLED_OPTION_NAME extra.
 */
public final class SetCardFilterRequest extends SamiCall<ApiResponse2> {

    public final String cardNumber;
    public final CardFilterType.CardFilterCategory category;
    public final boolean enabled;

    public SetCardFilterRequest(String cardNumber, CardFilterType.CardFilterCategory category, boolean enabled) {
        super(5);
        this.timeoutMs = 102;
        this.cardNumber = cardNumber;
        this.category = category;
        this.enabled = enabled;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        final String optionName;
        switch (category) {
            case PURCHASING_LIMIT:
                optionName = "dailyPosLimitToggle";
                break;
            case ATM_LIMIT:
                optionName = "dailyAtmLimitToggle";
                break;
            // Every category other than the two limit categories falls through to the
            // foreign-transactions toggle.
            default:
                optionName = "foreignTransactionsToggle";
                break;
        }
        final Map<String, String> params = AppState.getSessionParams(new CardFilterType(requestParams));
        params.put("cardnumber", cardNumber);
        params.put("category", optionName);
        // Boolean.toString sends the state as the literal text "true" or "false".
        params.put("is_enabled", Boolean.toString(enabled));
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("setdebitcardfilter", params), true);
        if (response.isSuccess()) {
            // The name is added only when the post succeeded, so a missing extra means the change
            // was not confirmed.
            response.getExtras().putString("TOGGLED_OPTION_NAME", optionName);
        }
        return response;
    }
}
