/*
 * Copies the fields of a parsed P2P entry into the session parameters and posts them to
 * "fullp2paddpayment". The entry's direction name is sent along to tell a payment from a request.
 * On success the shared offers holder is flagged stale.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.p2p.ParsedEntry;
import app.core.util.format.MoneyParser;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

/**
 * Sends a full P2P payment, or a request for money when the entry's direction is RECEIVE.
 */
public class SubmitP2pPaymentRequest extends SamiCall<ApiResponse2> {

    public final ParsedEntry payment;

    public SubmitP2pPaymentRequest(ParsedEntry payment) {
        super(2);
        timeoutMs = 102;
        this.payment = payment;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        Map<String, String> params = AppState.getSessionParams(new BasicRequest(requestParams));
        params.put("direction", payment.direction.name());
        // An entry without an account sends a null account number rather than failing. The payee,
        // transfer method and direction are dereferenced directly and must be non-null.
        params.put("accountnumber", payment.account != null ? payment.account.getAccountNumber() : null);
        params.put("amount", MoneyParser.toRequestAmount(payment.amount));
        params.put("payee_id", payment.payee.id);
        params.put("payee_name", payment.payee.name);
        params.put("payee_contact", payment.payee.contact);
        params.put("transfer_method", payment.transferMethod.name());
        params.put("memo", payment.memo);
        // The secret phrase and the security question pair are sent only when their switches are
        // on. Otherwise those keys carry null, so text left over from a turned-off option is not
        // posted.
        params.put("secret_phrase", payment.secretPhraseEnabled ? payment.secretPhrase : null);
        params.put("security_question", payment.securityQuestionEnabled ? payment.securityQuestion : null);
        params.put("security_response", payment.securityQuestionEnabled ? payment.securityResponse : null);

        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("fullp2paddpayment", params), true);
        // The payments list now lacks the new entry.
        if (response.isSuccess()) {
            App.sharedInstance.appConfig.offers.stale = true;
        }
        return response;
    }
}
