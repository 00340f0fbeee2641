/*
 * Sends an attended flag for each payment id by turning the attendance map into a JSON array of id
 * and attended objects, posted as one string parameter. On success it marks the shared session
 * status as having updated transactions.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import org.json.JSONException;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;

public class UpdateTransactionsRequest extends SamiCall<ApiResponse2>
{
    public final Map<String, Boolean> attendance;

    public UpdateTransactionsRequest(Map<String, Boolean> attendance)
    {
        super(7603);
        timeoutMs = 102;
        this.attendance = attendance;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        final App myApp = App.sharedInstance;

        final BasicRequest sr = new BasicRequest(requestParams);

        Map<String, Boolean> att = attendance;

        Map<String, String> params = AppState.getSessionParams(sr);

        org.json.JSONArray jsonArray = new org.json.JSONArray();

        try
        {
            for (String paymentId : att.keySet())
            {
                // Unboxing throws if the map holds a null value for an id, because the primitive
                // boolean cannot hold null.
                boolean isAttended = att.get(paymentId);

                org.json.JSONObject idSetter = new org.json.JSONObject();

                idSetter.put("id", paymentId);
                idSetter.put("attended", isAttended);

                // The array follows the map's key iteration order. For example, a map of "p1" to
                // true yields [{"id":"p1","attended":true}].
                jsonArray.put(idSetter);
            }
        }
        catch (JSONException e)
        {
            //should never happen
            throw new RuntimeException(e);
        }

        // The array is serialized to text because params holds only strings.
        params.put("id_setter_array", jsonArray.toString());

        final Map<String, String> json = HttpHelper.postJsonRequest("updatetransactions", params);

        ApiResponse2 response = new ApiResponse2(json, true);

        if (response.isSuccessful())
        {
            myApp.appConfig.getSessionStatus().transactionsUpdated = true;
        }

        return response;
    }
}
