package support.api;

import app.core.api.model.response.ApiResponse2;
import e.f.f.j.billpay.NavigationPolicy;

import org.json.JSONException;

/**
 * Helpers shared by the request classes.
 */
public final class ApiHelper {

    private ApiHelper() {
    }

    /** The reply of a login call as the screens receive it. */
    public static ApiResponse2 parseResponse(ApiResponse2 response) {
        return response;
    }

    /** A successful login must hand back a session. */
    public static void checkResponse(ApiResponse2 response) throws JSONException {
        if (response.isSuccess() && response.values.get("session") == null) {
            throw new JSONException("the login reply has no session");
        }
    }

    /** The server's code of a termination type, e.g. "UntilTotalTransfersMade". */
    public static String terminationCode(NavigationPolicy.TerminationType type) {
        return type.identifier.value;
    }
}
