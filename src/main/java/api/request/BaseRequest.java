package api.request;

import api.request.params.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the request helpers: holds the parameters a call was started with (e-form answers and
 * the like), which AppState#getSessionParams adds on top of the session parameters.
 */
public abstract class BaseRequest {

    /** The parameters of the call. */
    public final Parameters parameters;

    public BaseRequest() {
        this(null);
    }

    public BaseRequest(RequestParams params) {
        parameters = new Parameters(params);
    }

    /**
     * The call's own parameters.
     */
    public static class Parameters {

        public final RequestParams source;

        public Parameters(RequestParams source) {
            this.source = source;
        }

        /** A new map of the parameters; empty when the call has none. */
        public Map<String, String> toMap() {
            Map<String, String> params = source != null ? source.getParams() : null;
            return params != null ? new HashMap<String, String>(params) : new HashMap<String, String>();
        }
    }
}
