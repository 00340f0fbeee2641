/*
 * Sends a phone number and its position to confirmalertphonenumber on top of the session
 * parameters, and wraps the server reply in an ApiResponse2 with no further handling.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class ConfirmPhoneRequest extends SamiCall<ApiResponse2> {

    public final String phoneNumber;
    public final int position;

    public ConfirmPhoneRequest( String number, int position ){
        // Position 2 passes a different base-call code than every other position.
        super( position == 2 ? 7 : 3 );
        this.phoneNumber = number;
        this.position = position;
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult( RequestParams reqParams ){
        BasicRequest context = new BasicRequest( reqParams );

        // Start with session info
        Map<String, String> queryParams = AppState.getSessionParams( context );

        // Add mandatory fields
        queryParams.put( "phone_number", phoneNumber );
        // The position goes out as its decimal text, so 2 is sent as "2".
        queryParams.put( "position", String.valueOf( position ) );

        Map<String, String> body = HttpHelper.postJsonRequest( "confirmalertphonenumber", queryParams );

        return new ApiResponse2( body, true );
    }
}
