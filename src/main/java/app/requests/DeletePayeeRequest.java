/*
 * Deletes a bill-pay payee by posting its id as template_id to ppdeletepayee. On success it marks
 * the contacts data stale.
 */
package app.requests;

import com.dortevik.App;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.core.api.model.response.ApiResponse2;

import java.util.Map;

/**
 * Signals the middle tier to delete a payee.
 */
public class DeletePayeeRequest extends SamiCall<ApiResponse2> {

  public final String payeeId;

  public DeletePayeeRequest( String payeeId ) {
    super( 11 );
    this.payeeId = payeeId;
    timeoutMs = 102;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final BasicRequest request = new BasicRequest( params );

    Map<String, String> call = AppState.getSessionParams( request );
    call.put( "template_id", payeeId );

    ApiResponse2 result = new ApiResponse2( HttpHelper.postJsonRequest( "ppdeletepayee",
        call ),
        true);
    // The contacts data is invalidated only when the delete succeeded.
    if ( result.isSuccessful() ) {
      App.sharedInstance.appConfig.contacts.stale = true;
    }
    return result;
  }
}
