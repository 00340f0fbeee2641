/*
 * Verifies a credential through CredentialVerifier and, on success, records the resulting login
 * type through LoginTypeResolver.
 */
package app.requests;

import com.dortevik.App;

import app.core.api.model.response.ApiResponse2;
import app.mobile.api.request.CredentialVerifier;
import api.request.params.RequestParams;
import app.idling.LoginTypeResolver;
import app.idling.LoginType;
import app.sami.calls.SamiCall;

public class PasswordVerifyRequest extends SamiCall<ApiResponse2> {
    /**
     * These fields are not final, so they can change between construction and buildResult.
     */
    public String credential;
    public boolean usePassword;

    @Override
    public ApiResponse2 buildResult( RequestParams reqParams ){
        CredentialVerifier verifier = new CredentialVerifier( reqParams );

        // usePassword is passed on as the text "true" or "false".
        ApiResponse2 response = verifier.verify( credential, Boolean.toString( usePassword ) );
        if( response.isSuccess() ) {
            LoginTypeResolver idler = new LoginTypeResolver( App.sharedInstance );
            // When usePassword is false the mode is set to PASSWORD; when it is true the mode is
            // derived from the credential itself by LoginType.fromCredential.
            LoginType type = usePassword ? LoginType.fromCredential( credential ) : LoginType.PASSWORD;
            idler.setMode( type );
        }
        return response;
    }

    /**
     * Verify the provided password or biometric credential.
     */
    public PasswordVerifyRequest( String password, boolean usePassword ){
        super( 5 );
        this.credential = password;
        this.usePassword = usePassword;

        this.timeoutMs = 105;
    }
}
