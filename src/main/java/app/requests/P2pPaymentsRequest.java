/*
 * Loads the user's p2p payments. The returned map's "message" value is parsed as a JSON array into
 * P2pPayments, and an add-payee URL is attached when the map has one. A malformed message gives an
 * empty P2pPayments rather than an error. On success, a new BillPayState built from the payments
 * is stored in the data store's currencies field. Other exceptions leave through rethrow.
 */
package app.requests;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.data.AppState;
import app.core.data.model.BillPayState;
import app.data.p2p.P2pPayments;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.P2pRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.sami.calls.SamiCall;

public final class P2pPaymentsRequest extends SamiCall {
    public P2pPaymentsRequest() {
        super(ID);
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
		try {
			final P2pRequest p2p = new P2pRequest(params);

			final Map<String, String> map = HttpHelper.postJsonRequest(
					"p2ppayments", AppState.getSessionParams(p2p));
			P2pPayments p2pPayments;
			try {
				JSONArray p2pPaymentsResult =
						new JSONArray(map.get("message"));
				p2pPayments = new P2pPayments(p2pPaymentsResult);
				// The URL is looked at only when its key exists. An empty value becomes Uri.EMPTY.
				if (map.containsKey("p2paddpayeeurl")) {
					String url = map.get("p2paddpayeeurl");
					p2pPayments.addPayeeUri = TextUtils.isEmpty(url) ? Uri.EMPTY : Uri
							.parse(new URL(url).toString());
				}
			} catch (JSONException e) {
				// Only JSON parse failures end up here. They still produce a response, with an
				// empty P2pPayments in it.
				p2pPayments = new P2pPayments();
			}

			ApiResponse2 response = new ObjectResponse<>(map, p2pPayments);

			if (response.isSuccess()) {
				DataStore store = (DataStore) AppState.environment;
				// The stored state is replaced only on success, so a failed call keeps the
				// previous state in the store.
				BillPayState newState = new BillPayState(p2pPayments);
				store.currencies = newState;
			}

			return response;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

    private static final int ID = 1;
}
