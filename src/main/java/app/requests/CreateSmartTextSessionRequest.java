/*
 * Creates a SmartText session for a device by posting a token with the session parameters to
 * createsmarttextsession. On success, the returned session value is handed to
 * AppState.updateSession. The response is then passed through ApiHelper.parseResponse before it is
 * returned. postProcess runs ApiHelper.checkResponse, which may throw JSONException.
 */
package app.requests;

import api.request.SessionInfoRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import support.api.ApiHelper;
import app.core.api.model.response.ApiResponse2;

import java.util.Map;

import org.json.JSONException;

/**
 * Establishes a SmartText session for a device.
 */
public class CreateSmartTextSessionRequest extends SamiCall<ApiResponse2> {

  public final String token;

  public CreateSmartTextSessionRequest( String token ) {
    super( 99903 );
    timeoutMs = 101;
    this.token = token;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final SessionInfoRequest request = new SessionInfoRequest( params );
    final String securityToken = this.token;

    Map<String, String> call = AppState.getSessionParams( request );
    call.put( "token", securityToken );

    ApiResponse2 result = new ApiResponse2( HttpHelper.postJsonRequest( "createsmarttextsession",
        call ),
        false );
    // Pick up the returned session data.
    if ( result.isSuccessful() ) {
      AppState.updateSession( result.values.get( "session" ), false );
    }
    // A failed response is still passed through parseResponse; only the session update depends on
    // success.
    return ApiHelper.parseResponse( result );
  }

  @Override
  public void postProcess( ApiResponse2 response ) throws JSONException {
    ApiHelper.checkResponse( response );
  }
}
