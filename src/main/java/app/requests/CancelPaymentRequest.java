/*
 * Cancels one payment on the server: buildResult adds the payment's id to the session parameters,
 * posts them, and returns the response as received.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import app.data.AppState;
import e.f.f.j.payments.Payment;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.PaymentRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class CancelPaymentRequest extends SamiCall<ApiResponse2> {

	public final Payment payment;

	public CancelPaymentRequest(final Payment payment) {
		super(7);
		this.timeoutMs = 106;
		this.payment = payment;
	}

	@Override
	public ApiResponse2 buildResult(final RequestParams key) {
		final PaymentRequest handle = new PaymentRequest(key);
		final Payment paymentToCancel = payment;
		final Map<String, String> params = AppState.getSessionParams(handle);

		// The id is read when the call runs, so a null payment fails here with a
		// NullPointerException rather than in the constructor.
		params.put("payment_id", paymentToCancel.id);

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("ralrovel_cancel_payment", params), true);
		if (response.isSuccessful()) {
			// Only a successful cancel marks the shared status holder stale; a failed one leaves
			// the cached status as it was.
			App.sharedInstance.appConfig.statusHolder.stale = true;
		}

		return response;
	}

}
