/*
 * Posts a TC type and its new value with the session parameters to updatetc. The response is
 * returned unchanged, with no cache updates and no postProcess step.
 */
package app.requests;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.core.api.model.response.ApiResponse2;

import java.util.Map;

/**
 * Sends an updated TC value.
 */
public class UpdateTcRequest extends SamiCall<ApiResponse2> {
  /**
   * Sent unchanged as the tctype parameter next to value.
   */
  public final String tcType;
  /**
   * The new value.
   */
  public final String value;

  public UpdateTcRequest( String tcType, String value ) {
    super( 1001 );
    this.tcType = tcType;
    this.value = value;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final BasicRequest request = new BasicRequest( params );

    final Map<String, String> call = AppState.getSessionParams( request );
    call.put( "tctype", tcType );
    call.put( "value", value );

    return new ApiResponse2( HttpHelper.postJsonRequest( "updatetc",
        call ),
        true);
  }
}
