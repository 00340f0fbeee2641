/*
 * Updates an existing one-time bill payment by sending the payment id, payee template, account,
 * amount, date, delivery option and memo to ppupdateonetimebillpayment. On success the
 * confirmation number and expected delivery date from the response values are appended to the body
 * text, and contacts are marked stale. postProcess ignores its argument and reports a qualifying
 * rating event to the app's store.
 */
package app.requests;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.model.payee.Payment;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.rating.RatingManager;
import app.rating.RatingStore;
import app.rating.model.RatingEvent;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.Map;

public class UpdateOneTimeBillPaymentRequest extends SamiCall<ApiResponse2> {

    public final Payment payment;

    public UpdateOneTimeBillPaymentRequest(Payment payment) {
        super(4);
        this.payment = payment;
        this.timeoutMs = 102;
    }

    @Override
    public void postProcess(ApiResponse2 result) {

        RatingStore store = App.sharedInstance.getStore();
        // Nothing is reported without a store; a non-null store must be a RatingManager, or the
        // cast throws.
        if (store != null) {
            ((RatingManager) store).onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {

        BasicRequest request = new BasicRequest(requestParams);

        Map<String, String> params = AppState.getSessionParams(request);
        params.put("payment_id", payment.id);
        // The payee's id is sent as template_id.
        params.put("template_id", payment.payee.id);
        params.put("accountnumber", payment.account.getAccountNumber());
        params.put("amount", MoneyParser.formatAmount(payment.amount));
        // This date uses formatDate, not the request date format used by the delivery info lookup.
        params.put("date", DateFormatter.formatDate(payment.date));
        // Without a delivery option the key is still put, with a null value.
        params.put("deliveryoption_id", (payment.deliveryOption != null) ? payment.deliveryOption.id : null);
        params.put("memo", payment.memo);

        Map<String, String> response = HttpHelper.postJsonRequest("ppupdateonetimebillpayment", params);
        ApiResponse2 apiResponse = new ApiResponse2(response, true);

        if (apiResponse.isSuccessful()) {
            String confirmationNumber = apiResponse.values.get("confirmationNumber");
            String deliveryDate = apiResponse.values.get("expectedDeliveryDate");

            String body = apiResponse.getBody();
            // Example: body Updated with confirmation A1 and delivery D2 becomes Updated.
            // Confirmation Number: A1. Delivery Date: D2; a missing value prints as null.
            body += ". Confirmation Number: " + confirmationNumber + ". Delivery Date: " + deliveryDate;
            apiResponse.setBody(body);
        }

        // Both the body change and the stale flag happen only on success.
        if (apiResponse.isSuccessful()) {
            //Set Contact Dirty
            App.sharedInstance.appConfig.contacts.stale = true;
        }

        return apiResponse;
    }
}
