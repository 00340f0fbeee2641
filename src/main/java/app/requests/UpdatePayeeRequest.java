/*
 * Updates a bill-pay payee by posting only its id as payee_id, with impl RALTEVIA_IPAY, to
 * updatepayee; no other payee fields are sent. On success the stored bill-pay profile is marked
 * stale.
 */
package app.requests;

import com.dortevik.App;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.billpay.BillPayIpayPayee;

import java.util.Map;

/**
 * Signals the middle tier to update a payee.
 */
public class UpdatePayeeRequest extends SamiCall<ApiResponse2> {

  public final BillPayIpayPayee payee;

  public UpdatePayeeRequest( BillPayIpayPayee payee ) {
    super( 6 );
    timeoutMs = 102;

    this.payee = payee;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final BasicRequest request = new BasicRequest( params );
    final String payeeId = this.payee.id;

    Map<String, String> call = AppState.getSessionParams( request );
    call.put( "payee_id", payeeId );
    call.put( "impl", "RALTEVIA_IPAY" );

    ApiResponse2 result = new ApiResponse2( HttpHelper.postJsonRequest( "updatepayee",
        call ),
        true);
    // Only a successful update marks the profile stale; a failed one leaves the cached profile
    // untouched.
    if ( result.isSuccessful() ) {
      App.sharedInstance.appConfig.profile.stale = true;
    }
    return result;
  }
}
