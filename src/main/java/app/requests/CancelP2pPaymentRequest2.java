/*
 * Cancels one scheduled peer-to-peer payment on the server. On success, buildResult drops the same
 * ScheduledPayment object from the app's journal so the local list matches. postProcess then
 * raises a rating event whatever the outcome.
 */
package app.requests;

import app.data.AppState;
import app.payments.model.PaymentsState;
import app.payments.model.ScheduledPayment;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import com.dortevik.App;

import java.util.List;
import java.util.Map;

/**
 * Cancels a P2P payment.
 */
public class CancelP2pPaymentRequest2 extends SamiCall<ApiResponse2> {
    /**
     * Payment to cancel.
     */
    public final ScheduledPayment payment;

    /**
     * Creates a request to cancel the given payment.
     *
     * @param payment the peer-to-peer payment to cancel
     */
    public CancelP2pPaymentRequest2(final ScheduledPayment payment) {
        super(24);
        timeoutMs = 106;
        this.payment = payment;
    }

    @Override
    public void postProcess(final ApiResponse2 result) {
        // The result is ignored, so the event fires even when cancellation failed.
        RatingStore store = App.sharedInstance.getStore();
        if (store != null) {
            ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest call =  new BasicRequest(params);
        // The journal is read before the call but touched only after a successful response.
        PaymentsState state = App.sharedInstance.appConfig.journal;

        final Map<String, String> sessionParams = AppState.getSessionParams(call);

        sessionParams.put("paymentId", payment.getId().id);

        final ApiResponse2 result = new ApiResponse2(
                HttpHelper.postJsonRequest("internal_p2p_payment_cancel", sessionParams),
                true);

        // Removal uses the payment's equals through a raw List cast; if no entry matches, the list
        // stays as it was.
        if (result.isSuccessful()) {
            ((List) state.scheduledPayments.value).remove(payment);
        }

        return result;
    }
}
