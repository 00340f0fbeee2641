/*
 * Asks the p2ppayeefee endpoint for the fee that applies to one payee, identified by payee.id, and
 * returns the fee string in an ObjectResponse. On success the fee is also copied into a Bundle
 * under a person-to-person fee extra key and attached as the result's extras, so callers can read
 * it from either place.
 */
package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.data.p2p.Payee;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.P2pRequest;
import api.request.params.RequestParams;

import java.util.Map;

/**
 * An asynchronous task used to load the Person-To-Person fee.
 */
public final class PersonToPersonFeeRequest extends SamiCall {

    public final Payee payee;

    /**
     * Constructor.
     *
     * @param payee The Payee determining what fee is set.
     */
    public PersonToPersonFeeRequest(Payee payee) {
        super(5);
        this.timeoutMs = 104;
        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final P2pRequest request = new P2pRequest(params);
        final Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("p2ppayee_id", payee.id);
        final Map<String, String> response = HttpHelper.postJsonRequest("p2ppayeefee", postParams);
        // A response without the p2ppayeefee key gives an empty string here rather than null.
        final String fee = response.containsKey("p2ppayeefee") ? response.get("p2ppayeefee") : "";
        final ApiResponse2 result = new ObjectResponse<String>(response, fee);
        if (result.isSuccessful()) {
            final Bundle extras = new Bundle();
            extras.putString("com.dortevik.intent.extra.PERSON_TO_PERSON_FEE", fee);
            result.extras = extras;
        }
        return result;
    }
}
