package app.data.error;

import app.core.api.model.response.ApiResponse2;

/**
 * Carries a server error response out of a call.
 */
public class LocationException extends RuntimeException {

    public final ApiResponse2 response;

    public LocationException(ApiResponse2 response) {
        super(response == null ? null : response.getBody());
        this.response = response;
    }
}
