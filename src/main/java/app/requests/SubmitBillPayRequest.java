/*
 * Builds and posts a one-time bill payment. On success it attaches the reply's message text to the
 * response extras and flags the shared settings holder as stale. postProcess separately reports a
 * qualifying action to the rating store, and replyText is a shared helper that
 * SubmitPaymentRequest also calls.
 */
package app.requests;

import android.content.Intent;

import com.dortevik.App;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.calendar.DeliveryOption;
import app.core.util.format.DateFormatter;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import e.f.f.j.bills.Account;
import e.f.f.j.bills.Payee;

/**
 * Submits a one-time basic bill payment (addbillpayment, call id 2: payee_id, accountnumber,
 * amount, date (MM/dd/yyyy send date), deliveryoption_id). The reply's text (or message) comes
 * back as extra android.intent.extra.TEXT; success marks the basic bill pay data stale and counts
 * toward the rating prompt, as the other payment requests do.
 */
public class SubmitBillPayRequest extends SamiCall<ApiResponse2> {

    public final Account account;
    public final Payee payee;
    public final String amount;
    public final DeliveryOption deliveryOption;
    public final Date date;

    public SubmitBillPayRequest(Account account, Payee payee, String amount, DeliveryOption deliveryOption, Date date) {
        super(2);
        timeoutMs = 102;
        this.account = account;
        this.payee = payee;
        this.amount = amount;
        this.deliveryOption = deliveryOption;
        this.date = date;
    }

    @Override
    public void postProcess(ApiResponse2 response) {
        final RatingStore store = App.sharedInstance.getStore();
        // The store may be null, in which case nothing is recorded. The response argument is never
        // inspected, so the event is sent whenever a store exists.
        if (store != null) {
            ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        Map<String, String> postParams = AppState.getSessionParams(new BasicRequest(params));
        postParams.put("payee_id", payee.payeeId);
        postParams.put("accountnumber", account.accountNumber);
        postParams.put("amount", amount);
        postParams.put("date", DateFormatter.format(date));
        // The delivery option is optional: the key is left out entirely, rather than sent empty,
        // when there is no option or the option has no id.
        if (deliveryOption != null && deliveryOption.id != null) {
            postParams.put("deliveryoption_id", deliveryOption.id);
        }
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("addbillpayment", postParams), false);
        if (response.isSuccess()) {
            response.ensureExtras().putString(Intent.EXTRA_TEXT, replyText(response));
            // The stale flag is set only after success, so a failed post leaves the cached data
            // marked current.
            App.sharedInstance.appConfig.settings.stale = true;
        }
        return response;
    }

    /** The reply's "text" or "message", else null. */
    static String replyText(ApiResponse2 response) {
        try {
            JSONObject body = new JSONObject(response.getBody());
            // A "text" key wins even when its value is empty, and "message" counts only when
            // "text" is absent, with null as the fallback. For example, {"message":"Scheduled"}
            // gives "Scheduled" and {} gives null.
            return body.has("text") ? body.optString("text") : body.optString("message", null);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
