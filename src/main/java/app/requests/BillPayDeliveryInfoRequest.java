/*
 * Asks the billpaydeliverbyinfo endpoint for the estimated send date of a payment to one payee on
 * a chosen date. The constructor captures the payee and date. buildResult formats the date and
 * adds it, with the payee id, to the session parameters before posting. On success the returned
 * date is wrapped in a DeliveryOption and stored in the response extras under the DATE key.
 */
package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import e.f.f.j.bills.Payee;
import app.core.data.model.calendar.DeliveryOption;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.PayeeRequest;
import api.request.params.RequestParams;
import app.core.util.format.DateFormatter;

import java.util.Date;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Delivery Information Request
 */
public class BillPayDeliveryInfoRequest extends SamiCall<ApiResponse2> {

    /**
     * Both inputs are captured at construction and read only in buildResult: the payee's id and
     * the formatted date become the request fields.
     */
    public final Payee payee;
    public final Date date;

    public BillPayDeliveryInfoRequest(Payee payee, Date date) {
        super(104);
        this.timeoutMs = 104;
        this.payee = payee;
        this.date = date;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {

        PayeeRequest request = new PayeeRequest(requestParams);

        String payeeId = this.payee.payeeId;
        // The date uses the request date format, the same one the scheduled bill payment update
        // uses for its until date.
        String date = DateFormatter.formatRequestDate(this.date);

        Map<String, String> params = AppState.getSessionParams(request);
        params.put("payee_id", payeeId);
        params.put("date", date);

        // The extra payee_id and date keys are added to the session map before posting, so they
        // travel with the session values.
        Map<String, String> response = HttpHelper.postJsonRequest("billpaydeliverbyinfo", params);

        ApiResponse2 apiResponse = new ApiResponse2(response, true);
        if (apiResponse.isSuccessful()) {
            JSONObject jsonObject = new JSONObject(apiResponse.getBody());

            Bundle bundle = new Bundle();
            // Only the dates are filled: the estimated send date is also the option's date and
            // delivery date, which the payment screens read. The other fields keep their defaults.
            DeliveryOption option = new DeliveryOption();
            // getString throws JSONException when estimated_send_date is absent; with
            // @SneakyThrows that exception escapes buildResult rather than becoming a failed
            // response.
            option.estimatedSendDate = DateFormatter.parseDate(jsonObject.getString("estimated_send_date"));
            option.date = option.deliveryDate = option.estimatedSendDate;
            bundle.putSerializable("com.dortevik.intent.extra.DATE", option);
            apiResponse.extras = bundle;
        }

        return apiResponse;
    }
}
