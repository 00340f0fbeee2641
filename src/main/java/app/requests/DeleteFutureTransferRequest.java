package app.requests;

import com.dortevik.App;

import app.idling.AppContext;
import app.data.AppState;
import app.data.ResourceIds;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

import java.util.Map;
import java.util.Objects;

/**
 * Deletes a scheduled transfer.
 */
public final class DeleteFutureTransferRequest extends SamiCall<ApiResponse2> {


	/**
	 * Creates a request that will delete a future transfer.
	 *
	 * @param bjJobId
	 *            The scheduled transfer to delete.
	 * @param entireSchedule
	 *            Determines whether just one transfer is to be deleted or if the delete is a part of a recurring transfer.
	 */
	public DeleteFutureTransferRequest(AccountId bjJobId, boolean entireSchedule) {
		super(ID);
		timeoutMs = 106;
		this.jobId = bjJobId;
		this.entireSchedule = entireSchedule;
	}

	@Override
	public ApiResponse2 buildResult(RequestParams params) {
		final BasicRequest req = new BasicRequest(params);

		final Map<String, String> m = AppState.getSessionParams(req);

		// Fails with NullPointerException when there is no AppContext instance, before
		// AppContext.context is read.
		Objects.requireNonNull(AppContext.getInstance());
		m.put("serviceversion_id",
				AppContext.context.getResources().getString(ResourceIds.transfers_serviceversionid));
		// A null jobId throws here.
		m.put("bj_job_id", jobId.identifier);
		// "Y" deletes the whole recurring schedule, "N" only this transfer.
		m.put("entire_schedule", this.entireSchedule ? "Y" : "N");

		ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("deletefuturetransfer", m),
					true);

		// The service roster is marked changed only on success, so a failed delete leaves that
		// flag as it was.
		if (response.isSuccess()) {
			App.sharedInstance.appConfig.serviceRoster.stale = true;
		}

		return response;
	}

	/**
	 * The ID number of the scheduled transfer to be deleted.
	 */
	public final AccountId jobId;

	/**
	 * Determines whether just one transfer is to be deleted or if the delete is a part of a recurring transfer.
	 */
	public final boolean entireSchedule;

	private static final int ID = 3;
}
