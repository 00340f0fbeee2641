/*
 * Posts a credential id and the otp1 and otp2 values to hard_token_synchronize on top of the
 * session parameters, and returns the wrapped reply.
 */
package app.requests;

import java.util.Map;

import app.data.AppState;
import app.core.data.store.DataStore;
import app.core.api.model.response.ApiResponse2;
import e.f.b.x.g.WeldaZoCredentials;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class WeldaZoSyncRequest extends SamiCall<ApiResponse2> {
    public final String intent;
    public final WeldaZoCredentials tokenCredentials;

    public WeldaZoSyncRequest( WeldaZoCredentials credentials, String intent ){
        super( 1372 );
        tokenCredentials = credentials;
        this.intent = intent;
    }

    @Override
    public ApiResponse2 buildResult( RequestParams reqParams ){
        // All three credential values are checked before any request is built, so incomplete
        // credentials fail with IllegalArgumentException and nothing is sent; empty strings still
        // pass this check.
        if( tokenCredentials.credentialId == null || tokenCredentials.otp1 == null || tokenCredentials.otp2 == null ) {
            throw new IllegalArgumentException( "Insufficient data provided for sync" );
        }

        BasicRequest context = new BasicRequest( reqParams );

        Map<String, String> params = AppState.getSessionParams( context );

        // Prepare the other query params
        if( ((DataStore) AppState.environment).weldaZoData != null ) {
            params.put( "hrt_intent", intent );

        }
        params.put( "credential_id", tokenCredentials.credentialId );
        params.put( "otp1", tokenCredentials.otp1 );
        params.put( "otp2", tokenCredentials.otp2 );

        // Make the call
        Map<String, String> body = HttpHelper.postJsonRequest( "hard_token_synchronize", params );

        return new ApiResponse2( body, false );
    }
}
