/*
 * Fetches a check's front and back images from the checkimage endpoint and stores the decoded
 * bytes in holders the caller supplies. The caller creates both CloseableRef holders and passes
 * them in with the check identifier. buildResult posts the session parameters plus check_image. On
 * success it parses the body as JSON and Base64-decodes the keys F and B into the matching
 * holders. If either holder is already closed, the body is not parsed and nothing is stored.
 */
package app.requests;

import android.util.Base64;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.core.api.model.response.ApiResponse2;
import app.common.CloseableRef;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get images for a check.
 */
public class CheckImageRequest extends SamiCall<ApiResponse2> {

  public final CloseableRef<byte[]> frontImage;
  public final CloseableRef<byte[]> backImage;
  public final String checkImage;

  public CheckImageRequest(
      CloseableRef<byte[]> frontImage,
      CloseableRef<byte[]> backImage,
      String checkImage ) {
    super( 7608 );
    timeoutMs = 104;
    this.frontImage = frontImage;
    this.backImage = backImage;
    this.checkImage = checkImage;
  }

  @Override
  public ApiResponse2 buildResult( RequestParams params ) {
    final BasicRequest request = new BasicRequest( params );
    final CloseableRef<byte[]> frontImage = this.frontImage;
    final CloseableRef<byte[]> backImage = this.backImage;

    Map<String, String> values = AppState.getSessionParams( request );
    values.put( "check_image", checkImage );

    ApiResponse2 response = new ApiResponse2( HttpHelper.postJsonRequest( "checkimage",
        values ),
        false );

    // Parsing is skipped when either holder is closed, because decoded bytes could not be stored
    // in it.
    if ( response.isSuccessful()  &&
          !frontImage.isClosed() &&
          !backImage.isClosed() ) {
      try {
        JSONObject imageContainer = new JSONObject( response.getBody() );

        if ( imageContainer.has( "F" ) ) {
          frontImage.set( Base64.decode( imageContainer.getString( "F" ), Base64.DEFAULT ) );
        }

        if ( imageContainer.has( "B" ) ) {
          // If this set throws ClosedException, a front image stored just above stays in place
          // while the back is dropped.
          backImage.set( Base64.decode( imageContainer.getString( "B" ), Base64.DEFAULT ) );
        }
      } catch ( CloseableRef.ClosedException e ) {
        // The image holder was closed; nothing more to store.
      } catch ( JSONException e ) {
        // buildResult declares no checked exceptions, so the JSONException itself is rethrown
        // unwrapped.
        throw sneakyThrow( e );
      }
    }

    return response;
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
    throw (T) thrown;
  }
}
