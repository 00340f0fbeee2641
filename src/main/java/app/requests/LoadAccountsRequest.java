/*
 * Loads all account data by handing DataLoadRequest the app-wide DataStore, its storage and
 * LOAD_ALL. The response execute returns is passed back unchanged.
 */
package app.requests;

import com.dortevik.App;

import app.core.api.request.DataLoadRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import app.core.api.model.response.ApiResponse2;

/**
 * Loads all account data.
 */
public class LoadAccountsRequest extends SamiCall<ApiResponse2> {

  public LoadAccountsRequest() {
    super( 4 );
    timeoutMs = 104;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final DataLoadRequest request = new DataLoadRequest( params );
    final DataStore environment = App.sharedInstance.appConfig;
    return request
        .execute(
            environment.storage,
            environment,
            DataLoadRequest.LoadType.LOAD_ALL);
  }
}
