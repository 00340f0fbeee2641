package api.request.params;

import java.util.Map;

/**
 * Implementers of this interface can be used to initialize a request.
 */
public interface RequestParams {

    /**
     * Gets the HTTP method for the request.
     */
    int getMethod();

    /**
     * Get the parameters to be be sent with the request.
     *
     * @return A map of the parameters needed for this request.
     */
    Map<String, String> getParams();
}
