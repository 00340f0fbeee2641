/*
 * Updates a bill-pay payee by posting payee_id and a JSON object of payee fields to
 * billpay_payee_update on top of the session parameters. Only non-null, non-empty fields go into
 * that object, and the answers key is left out when the object would be empty. A successful
 * response gains a snackbar text extra and marks the cached locations stale.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import e.f.f.j.transfers.Transfer;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class UpdatePayeeRequest2 extends SamiCall<ApiResponse2> {

    public final Transfer payee;

    @Override
    public ApiResponse2 buildResult( RequestParams reqParams ){
        try {
            BasicRequest context = new BasicRequest( reqParams );

            // Start with the session params
            Map<String, String> params = AppState.getSessionParams( context );

            // Add the specific params
            Map<String, String> answers = new HashMap<>();

            if( payee.category != null ) {
                answers.put( "name", payee.category.name );
            }

            if( payee.routingNumber != null && !payee.routingNumber.isEmpty() ) {
                answers.put( "nickname", payee.routingNumber );
            }

            // A non-null address puts all five address keys into the map, whatever their values.
            if( payee.address != null ) {
                answers.put( "address1", payee.address.street );
                answers.put( "address2", payee.address.unit );
                answers.put( "city", payee.address.city );
                answers.put( "state", payee.address.state );
                answers.put( "zip_code", payee.address.zipCode );
            }

            String phone = payee.status;
            if( phone != null && !phone.isEmpty() ) {
                // Every non-digit is stripped, so "(555) 123-4567" is sent as "5551234567".
                answers.put( "phone", payee.status.replaceAll( "[^\\d]", "" ) );
            }

            if( payee.phoneNumber != null && !payee.phoneNumber.isEmpty() ) {
                answers.put( "account_number", payee.phoneNumber );
            }

            if( !answers.isEmpty() ) {
                // The answers map travels as one JSON string inside the form params, for example
                // {"city":"Springfield"}.
                params.put( "answers", new JSONObject( answers ).toString() );
            }
            // payee_id is always set, even when no answers are sent.
            params.put( "payee_id", payee.payeeName );

            // Make the request
            Map<String, String> body = HttpHelper.postJsonRequest( "billpay_payee_update", params );

            ApiResponse2 response = new ApiResponse2( body, true );

            if( response.isSuccess() ) {
                // The reply body must hold a text string; a missing one throws JSONException
                // through sneakyThrow, even though the call itself succeeded.
                JSONObject resp = new JSONObject( response.getBody() );
                Bundle extras = new Bundle();
                extras.putString( "com.dortevik.extra.SNACKBAR_TEXT", resp.getString( "text" ) );
                // The new Bundle replaces any extras already on the response.
                response.extras = extras;
            }

            if( response.isSuccess() ) {
                // This is reached only on success, and only if building the snackbar extra did not
                // throw first.
                App.sharedInstance.appConfig.locations.stale = true;
            }

            return response;
        } catch( JSONException jsonError ) {
            throw sneakyThrow( jsonError );
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        // The cast is erased, so the JSONException itself is rethrown unchecked.
        throw (T) thrown;
    }

    public UpdatePayeeRequest2( Transfer payee ){
        super( 6 );
        this.timeoutMs = 104;
        this.payee = payee;
    }
}
