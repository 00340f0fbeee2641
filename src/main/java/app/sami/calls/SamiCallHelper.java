package app.sami.calls;

import app.core.api.model.response.ApiResponse2;

public final class SamiCallHelper {

	public static void handleCallResult(final CallListener callListener, final SamiCall samiCall,
			final ApiResponse2 response) {
		callListener.onCallStartedExtras(samiCall.callId, response.code, response.getExtras());
	}

    /**
     * Passes the status code and extras of a call response to the listener.
     *
     * @param callListener The call result listener.
     * @param samiCall     The sami call that prompted the result.
     * @param response     The call response.
     */
	public static void notifyCallResult(
			final BundleCallListener callListener,
			final SamiCall samiCall,
			final ApiResponse2 response
	) {
		// Only the id, code and extras reach the listener; the body is available only through what
		// the extras hold.
		callListener.onCallStartedExtras(samiCall.callId, response.code, response.getExtras());
	}

	/** The same for a listener that is a {@link CallListener} (e.g. a BaseActivity). */
	public static void notifyCallResult(
			final CallListener callListener,
			final SamiCall samiCall,
			final ApiResponse2 response
	) {
		callListener.onCallStartedExtras(samiCall.callId, response.code, response.getExtras());
	}
}
