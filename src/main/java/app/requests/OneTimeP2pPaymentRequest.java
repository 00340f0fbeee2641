/*
 * Sends one immediate P2P payment built from a P2pPayment, and on success marks the cached
 * accounts and the store's getAll() data stale. After the call, postProcess reports a qualifying
 * action to the rating manager when one is available.
 */
package app.requests;

import com.dortevik.App;

import java.util.Date;
import java.util.Map;

import app.data.AppState;
import app.data.p2p.P2pPayment;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.rating.RatingManager;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import app.core.util.format.DateFormatter;

public final class OneTimeP2pPaymentRequest extends SamiCall<ApiResponse2> {

	public final P2pPayment p2pTransfer;

	public OneTimeP2pPaymentRequest(final P2pPayment transfer) {
		super(4);

		this.timeoutMs = 102;
		this.p2pTransfer = transfer;
	}

	@Override
	public ApiResponse2 buildResult(final RequestParams key) {
		final BasicRequest request = new BasicRequest(key);
		final P2pPayment transfer = p2pTransfer;
		final Map<String, String> params = AppState.getSessionParams(request);

		params.put("accountnumber_from", transfer.fromAccount.getAccountNumber());
		// The payee id is sent twice, as accountnumber_to and as p2ppayee_id.
		params.put("accountnumber_to", transfer.payee.id);
		params.put("accounttype_to", transfer.payee.accountType);
		params.put("lastname", transfer.payee.lastName);
		params.put("p2ppayee_id", transfer.payee.id);
		// The amount's own toString decides its wire format.
		params.put("amount", transfer.amount.toString());
		params.put("p2ptype", transfer.type);
		params.put("description", transfer.description);
		// futuredate is always the current date, so the payment is dated on the day it is sent.
		params.put("futuredate", DateFormatter.formatForApi(new Date()));

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("onetimep2ppayment", params), true);
		if (response.isSuccessful()) {
			final DataStore store = App.sharedInstance.appConfig;
			store.accounts.stale = true;
			store.getAll().stale = true;
		}

		return response;
	}

	@Override
	public void postProcess(final ApiResponse2 response) {
		// The response is not checked, so the rating event is reported even when the payment
		// failed; getStore must return a RatingManager or null, or the cast throws
		// ClassCastException.
		final RatingManager mRatingManager = (RatingManager) App.sharedInstance.getStore();
		if (mRatingManager != null) {
			mRatingManager.onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
		}
	}
}
