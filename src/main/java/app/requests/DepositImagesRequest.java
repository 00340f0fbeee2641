/*
 * Lists the deposit images tied to one check image id. The id is posted with the session
 * parameters, each element of the body's deposit_images array becomes a DepositItem, and the list
 * is both put into the response bundle and wrapped in the returned ApiResponse.
 */
package app.requests;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppState;
import app.model.deposit.DepositItem;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

public class DepositImagesRequest extends SamiCall {

	public final String checkImageId;

	public DepositImagesRequest(final String checkImageId) {
		super(1);
		this.timeoutMs = 104;

		this.checkImageId = checkImageId;
	}

	@Override
	@SneakyThrows
	public ApiResponse2 buildResult(final RequestParams key) {
		final BasicRequest request = new BasicRequest(key);
		final String id = checkImageId;
		final Map<String, String> params = AppState.getSessionParams(request);

		params.put("check_image", id);

		final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("deposit_images_list", params), false);

		// Starts empty so that a failed call, or a body without deposit_images, still yields a
		// non-null list in the bundle and in the result.
		ArrayList<DepositItem> depositItems = new ArrayList<DepositItem>();
		if (response.isSuccessful()) {
			final JSONObject responseBody = new JSONObject(response.getBody());
			// optJSONArray returns null instead of throwing when the key is absent or does not
			// hold an array.
			final JSONArray depositImagesList = responseBody.optJSONArray("deposit_images");

			if (depositImagesList != null) {
				depositItems = new ArrayList<DepositItem>(depositImagesList.length());

				for (int i=0; i<depositImagesList.length(); i++) {
					final JSONObject depositImageObject = depositImagesList.getJSONObject(i);

					// Get values pertaining to the current deposit image.
					final String depositImageId = depositImageObject.getString("deposit_image_id");
					// Every field is read with getString, so one element missing any of these keys
					// aborts the whole list with a JSONException.
					final String date = depositImageObject.getString("date");
					final String sequenceNumber = depositImageObject.getString("sequence_number");
					final String routingNumber = depositImageObject.getString("routing_number");
					final String accountNumber = depositImageObject.getString("account_number");
					final String checkNumber = depositImageObject.getString("check_number");
					final String amount = depositImageObject.getString("amount");

					// Create and add a DepositItem that represents the current deposit image.
					depositItems.add(new DepositItem(depositImageId, "type_deposit_image", date, sequenceNumber,
							routingNumber, accountNumber, checkNumber, amount));
				}
			}
		}

		// Written in both branches, so readers of extra_deposit_images_list always find a list,
		// possibly empty.
		response.getBundle().putSerializable("extra_deposit_images_list", depositItems);

		return new ApiResponse<>(response, depositItems);
	}
}
