/*
 * Adds a C2C payee on the server and mirrors it into the shared payee directory. buildResult
 * starts from the session parameters and adds the payee's nickname, account number and optional
 * account type. It posts them to addc2cpayee, and on success appends a new payee entry to the
 * directory's items.
 */
package app.requests;

import com.dortevik.App;

import java.util.List;
import java.util.Map;

import app.data.AppState;
import app.bank.client.model.identity.AccountId;
import mobile.banking.model.data.c2c.PayeeDirectory;
import core.mobile.model.data.transfers.PayeeInfo;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class AddC2cPayeeRequest extends SamiCall<ApiResponse2> {
    public final PayeeInfo payee;

    @Override
    public ApiResponse2 buildResult( RequestParams reqParams ){
        BasicRequest context = new BasicRequest( reqParams );

        PayeeDirectory directory = App.sharedInstance.appConfig.storage;

        // Start with the session params
        Map<String, String> params = AppState.getSessionParams( context );

        // Add mandatory fields
        params.put( "nickname", payee.getNickname() );
        params.put( "accountnumber", payee.getAccountNumber() );
        // The account type is optional; when it is absent the accounttype key is left out entirely
        // rather than sent empty.
        if( payee.getAccountType() != null ) {
            params.put( "accounttype", payee.getAccountType().getId().value );

        }
        // Make the call
        Map<String, String> body = HttpHelper.postJsonRequest( "addc2cpayee", params );

        ApiResponse2 response = new ApiResponse2( body, true );

        if( response.isSuccess() ) {
            // Add the payee to the cache
            PayeeInfo.NewPayee newPayee = new PayeeInfo.NewPayee();
            // The server-assigned id from the response values becomes the cached payee's account
            // id, and the account number is cached only in masked form.
            newPayee.accountId = new AccountId( response.values.get( "id" ) );
            newPayee.nickname = payee.getNickname();
            newPayee.maskedNumber = UiHelper.maskAccountNumber( payee.getAccountNumber() ).toString();
            newPayee.accountType = payee.getAccountType();
            ( (List) directory.payees.items ).add( newPayee );
        }
        return response;
    }

    public AddC2cPayeeRequest( PayeeInfo payee ){
        super( 1 );
        this.timeoutMs = 102;

        this.payee = payee;
    }
}
