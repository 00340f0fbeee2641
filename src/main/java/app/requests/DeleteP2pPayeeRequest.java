/*
 * Deletes a P2P payee by posting its id as p2ppayee_id to deletep2ppayee. On success it marks the
 * limits data stale.
 */
package app.requests;

import com.dortevik.App;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.data.p2p.Payee;
import app.core.api.model.response.ApiResponse2;

import java.util.Map;

/**
 * Delete a P2P payee.
 */
public final class DeleteP2pPayeeRequest extends SamiCall<ApiResponse2> {

  public final Payee payee;

  public DeleteP2pPayeeRequest( Payee payee ) {
    super( 3 );
    timeoutMs = 102;
    this.payee = payee;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final BasicRequest request = new BasicRequest( params );

    Map<String, String> call = AppState.getSessionParams( request );
    call.put( "p2ppayee_id", payee.id );

    final ApiResponse2 result = new ApiResponse2( HttpHelper.postJsonRequest( "deletep2ppayee",
        call ),
        true);
    // Only a successful delete invalidates the limits data; a failed one leaves the cached limits
    // untouched.
    if ( result.isSuccessful() ) {
      App.sharedInstance.appConfig.limits.stale = true;
    }
    return result;
  }
}
