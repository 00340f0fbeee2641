/*
 * Downloads a payment picture by id: the body's picture field is Base64-decoded and written out
 * through UiHelper.saveImageToFiles, and the resulting file path is put in the response bundle and
 * returned in an ObjectResponse.
 */
package app.requests;

import android.util.Base64;

import java.util.Map;

import org.json.JSONObject;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

public class PaymentPictureRequest extends SamiCall {

	public final String pictureId;

	public PaymentPictureRequest(final String pictureId) {
		super(8);
		this.pictureId = pictureId;
		this.timeoutMs = 104;
	}

	@Override
	@SneakyThrows
	public ApiResponse2 buildResult(final RequestParams key) {
		final BasicRequest handle = new BasicRequest(key);
		final String picPath = pictureId;
		final Map<String, String> params = AppState.getSessionParams(handle);

		params.put("picture_id", picPath);

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("picturepaymentimage", params), false);
		final String picFilePath;
		if (response.isSuccessful()) {

		    final JSONObject dataObject = new JSONObject(response.getBody());

		    // A missing picture key throws JSONException, and malformed Base64 makes decode throw
		    // IllegalArgumentException.
		    final byte[] bitmapData = android.util.Base64.decode(dataObject.getString("picture"), Base64.DEFAULT);
			picFilePath = UiHelper.saveImageToFiles(bitmapData);
			response.getBundle().putString("com.dortevik.intent.extra.IMAGE_FILE_NAME", picFilePath);
		} else {
			// On failure an empty path is returned and no bundle entry is written, so callers
			// should test for an empty string rather than null.
			picFilePath = "";
		}

		return new ObjectResponse<String>(response, picFilePath);
	}
}
