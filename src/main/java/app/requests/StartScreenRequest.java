package app.requests;

import app.core.api.request.ScreenRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.api.model.response.ApiResponse2;

/**
 * Signals to the middle tier that you are starting a new screen.
 */
public class StartScreenRequest extends SamiCall<ApiResponse2> {

  public String screen;

  public StartScreenRequest( String screen ) {
    super( 4 );
    this.screen = screen;
    timeoutMs = 105;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    // screen is public and mutable, so the value sent is whatever it holds when the call runs.
    return new ScreenRequest( params ).send( "STARTSCREEN", screen );
  }
}
