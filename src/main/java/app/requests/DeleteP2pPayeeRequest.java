package app.requests;

import com.dortevik.App;

import app.core.api.request.P2pPayeeRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.core.api.model.peer.P2pPayee;
import app.core.api.model.response.ApiResponse2;

import java.util.Map;

/**
 * Delete a P2P payee.
 */
public final class DeleteP2pPayeeRequest extends SamiCall<ApiResponse2> {

  public final P2pPayee payee;

  public DeleteP2pPayeeRequest( P2pPayee payee ) {
    super( 3 );
    requestTimeout = 102;
    this.payee = payee;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final P2pPayeeRequest request = new P2pPayeeRequest( params );
    final P2pPayee payee = this.payee;

    Map<String, String> call = AppState.getSessionParams( request );
    // The payee's id is the only payee field sent.
    call.put( "p2ppayee_id", payee.id );

    final ApiResponse2 result = new ApiResponse2( HttpHelper.postJsonRequest( "deletep2ppayee",
        call ),
        true);
    // A successful delete marks the cached limits stale; a failure leaves the cache untouched.
    if ( result.isSuccessful() ) {
      App.sharedInstance.appConfig.limits.dirty = true;
    }
    return result;
  }
}
