package app.sami.calls;

import app.core.api.model.response.ApiResponse2;

/**
 * A generalized base interface that depicts how a call should be handled.
 *
 */
public interface CallListener {

	/**
	 * Callback to be ran when the call returns, independent of the call's outcome.
	 */
	void onCallFinished();

	/**
	 * Callback to be ran when the call starts, supplied with an estimate of the
	 * timeout.
	 *
	 * @param method_id Id for the method to be ran.
	 * @param timeout_ms Timeout estimate.
	 */
	void onCallStarted(int method_id, int timeout_ms);

	/**
	 * Callback to be ran when the caller has been completed. The response can
	 * represent a success or failure.
	 *
	 * @param call The call that prompted the response.
	 * @param response The response from the call.
	 */
	void onCallResult(SamiCall call, ApiResponse2 response);

	default void onCallStartedExtras(int method_id, int code, android.os.Bundle extras) {
	}

	default void onCallCancelled(int actionCode) {
		onCancelled(actionCode);
	}

	default void onCancelled(int actionCode) {
	}

	default void onProgressUpdate(int responseCode) {
	}
}
