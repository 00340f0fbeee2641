/*
 * Deletes a sweep transfer by id: the id is posted as transfer_id with the session parameters, and
 * on success the response is handed to DeleteSweepRequest.clearOnSuccess before being returned.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.core.api.request.DeleteSweepRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class DeleteSweepTransferRequest extends SamiCall<ApiResponse2> {

	public String transferId;

	public DeleteSweepTransferRequest(final String id) {
		super(5);
		// The field is public and not final, so the value it holds when buildResult runs is the
		// one sent.
		transferId= id;
		this.timeoutMs = 102;
	}

	@Override
	public ApiResponse2 buildResult(final RequestParams key) {
		final DeleteSweepRequest request = new DeleteSweepRequest(key);
		final String id = transferId;
		final Map<String, String> params = AppState.getSessionParams(request);

		params.put("transfer_id", id);

		final ApiResponse2 response = new ApiResponse2(
				HttpHelper.postJsonRequest("deletesweeptransfer", params), false);
		if (response.isSuccessful()) {
			DeleteSweepRequest.clearOnSuccess(response);
		}
		
		return response;
	}
}
