/*
 * Logs in by posting the user's credentials, the stored notification token and a security question
 * answer to createsession. On success it records the returned session id through AppState and puts
 * a flag in the response extras saying whether terms must be shown. The response is then passed
 * through ApiHelper.parseResponse, and postProcess hands a result to ApiHelper.checkResponse.
 */
package app.requests;

import support.api.ApiHelper;
import com.dortevik.App;

import java.util.Map;

import org.json.JSONException;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.SessionInfoRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import androidx.preference.PreferenceManager;

public class CreateSessionRequest extends SamiCall<ApiResponse2> {

    public final String username;
    public final String password;
    public final String loginField3;
    public final String loginField4;
    public final String questionId;
    public final String answer;

    public CreateSessionRequest( String username, String password, String loginField3, String loginField4, String questionId, String answer ){
        super( 99901 );
        this.timeoutMs = 101;

        this.username = username;
        this.password = password;
        this.loginField3 = loginField3;
        this.loginField4 = loginField4;
        this.questionId = questionId;
        this.answer = answer;
    }

    @Override
    public void postProcess( ApiResponse2 result ) throws JSONException{
        ApiHelper.checkResponse( result );
    }

    @Override
    public ApiResponse2 buildResult( RequestParams reqParams ){
        // When no token is stored, the empty string is used, so notificationtoken is still sent,
        // just blank.
        String fcmToken = PreferenceManager.getDefaultSharedPreferences( App.sharedInstance.getApplicationContext() ).getString( "FCMRegistrationToken", "" );

        SessionInfoRequest context = new SessionInfoRequest( reqParams );

        // Start with the session info
        Map<String, String> queryParams = AppState.getSessionParams( context );

        // Add mandatory params
        queryParams.put( "uid", username );
        queryParams.put( "pwd", password );
        queryParams.put( "loginfield3", loginField3 );
        queryParams.put( "loginfield4", loginField4 );
        queryParams.put( "notificationtoken", fcmToken );

        // Add the security question and its answer
        queryParams.put( "question_id", questionId );
        // An answer already present in the session parameters wins; the constructor's answer is
        // used only when that key is absent.
        if( !queryParams.containsKey( "answer" ) ) {
            queryParams.put( "answer", answer );
        }

        // Make the call
        Map<String, String> body = HttpHelper.postJsonRequest( "createsession", queryParams );
        ApiResponse2 response = new ApiResponse2( body, false );

        if( response.isSuccess() ) {
            String sessionId = response.values.get( "session" );
            AppState.updateSession( sessionId, true );

            // Return the global TC info as an extra
            response.getExtras().putBoolean( "com.dortevik.intent.extra.SHOW_TERMS", Boolean.parseBoolean( response.values.get( "globaltc" ) ) );
        }

        return ApiHelper.parseResponse( response );

    }

}
