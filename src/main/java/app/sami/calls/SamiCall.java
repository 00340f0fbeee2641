package app.sami.calls;

import api.request.params.RequestParams;

import app.core.api.model.response.ApiResponse2;
import app.eform.model.EFormResult;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * Base class for all objects that are used to execute a sami method.
 */
public abstract class SamiCall<TResult extends ApiResponse2> implements Callable<TResult>, Serializable {

	/**
	 * The id of the sami method.
	 */
	public final int callId;

	/**
	 * The request parameters of the call; empty parameters are used when none are set.
	 */
	public RequestParams context;

	/**
	 * The timeout estimate passed to the listener when the call starts.
	 */
	public int timeoutMs = 108;

	public String label;

	/**
	 * Constructor for the abstract implementation.
	 *
	 * @param methodIdRef The sami method id associates with this call implementation.
	 */
	public SamiCall(final int methodIdRef) {
		// callId keys the pending set, the result cache and interceptor matching in
		// CallManagerFragment, so calls sharing an id are treated as one there.
		callId = methodIdRef;
	}

	/**
	 * Produces the {@link ApiResponse2} for this call from the request parameters.
	 *
	 * @param apiRequestParams An object containing the request parameters.
	 * @return Returns the specific {@link ApiResponse2} corresponding to this outcome.
	 */
	public abstract TResult buildResult(final RequestParams apiRequestParams);

	/**
	 * Sami method implementations that require post processing of the call result can override
	 * this method and perform whatever task is necessary to render the response into a idiomatic
	 * format, or to emit the data as needed.
	 *
	 * @param response The API response from the call.
	 */
    public void postProcess(TResult response) throws JSONException {
        // Do nothing by default
    }

	/**
	 * {@inheritDoc}
	 *
	 * @return The result of the method call.
	 */
	@Override
	public TResult call() {
		// With no context, an empty parameter set from EFormResultBuilder is used. An interceptor
		// may set context before a rerun.
		if (context == null) {
			return this.buildResult(
					new EFormResult.EFormResultBuilder().build()
			);
		} else {
			return this.buildResult(context);
		}

	}
}
