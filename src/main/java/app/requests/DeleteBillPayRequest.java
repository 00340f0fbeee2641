/*
 * Deletes a bill payment by posting its id and the nextOnly flag as next_only to deletebillpayment
 * on top of the session parameters. A successful delete marks the cached profile stale.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import app.data.AppState;
import app.core.api.model.billpay.BillPayment;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class DeleteBillPayRequest extends SamiCall<ApiResponse2> {
    public final boolean nextOnly;
    public final BillPayment payment;

    public DeleteBillPayRequest( boolean nextOnly, BillPayment payment ){
        super( 10 );
        this.timeoutMs = 102;

        this.nextOnly = nextOnly;
        this.payment = payment;
    }

    @Override
    public ApiResponse2 buildResult( RequestParams reqParams ){
        BasicRequest context = new BasicRequest( reqParams );

        boolean nextOnly = this.nextOnly;
        // payment must be non-null: its id is read before any request is built, so a null payment
        // fails with NullPointerException before the call.
        String id = this.payment.id;

        Map<String, String> queryParams = AppState.getSessionParams( context );
        queryParams.put( "impl", "RALTEVIA_IPAY" );
        // The flag is sent as the text "true" or "false".
        queryParams.put( "next_only", String.valueOf( nextOnly ) );
        queryParams.put( "billpayment_id", id );

        // Make the call
        Map<String, String> body = HttpHelper.postJsonRequest( "deletebillpayment", queryParams );

        ApiResponse2 response = new ApiResponse2( body, true );
        if( response.isSuccess() ) {

            // Only a successful response invalidates the profile; a failure leaves the cache as it
            // was.
            App.sharedInstance.appConfig.profile.stale = true;
        }
        return response;
    }
}
