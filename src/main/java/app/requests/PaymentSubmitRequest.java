/*
 * Posts a new bill payment to addbillpayment. The session parameters are extended with the payee,
 * account, amount, recurrence and memo taken from the BillPayment, plus the delivery option and
 * recurring parameters passed in separately. A successful reply flags the cached profile in
 * appConfig as stale.
 */
package app.requests;

import com.dortevik.App;

import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.billpay.BillPayment;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.calendar.DeliveryOption;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

/**
 * Creates an iPay bill payment to a payee (updatebillpayment's counterpart for new payments).
 * Success marks the bill pay profile for reloading.
 */
public class PaymentSubmitRequest extends SamiCall<ApiResponse2> {

    public final DeliveryOption deliveryOption;
    public final String recurringParams;
    public final BillPayment billPayment;

    public PaymentSubmitRequest(DeliveryOption deliveryOption, String recurringParams, BillPayment billPayment) {
        super(8);
        timeoutMs = 102;
        this.deliveryOption = deliveryOption;
        this.recurringParams = recurringParams;
        this.billPayment = billPayment;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> postParams = AppState.getSessionParams(new BasicRequest(params));
        // The implementation key is the same fixed value for every payment this class submits.
        postParams.put("impl", "RALTEVIA_IPAY");
        postParams.put("payee_id", billPayment.payeeId);
        postParams.put("accountnumber", billPayment.accountNumber);
        // MoneyParser.toRequestAmount turns the BillPayment amount into the text form the request
        // carries.
        postParams.put("amount", MoneyParser.toRequestAmount(billPayment.amount));
        postParams.put("recurring_frequency", billPayment.recurringFrequency);
        postParams.put("recurring_params", recurringParams);
        postParams.put("recurring_count", billPayment.recurringCount);
        postParams.put("recurring_start_date", DateFormatter.format(billPayment.recurringStartDate));
        // A series with no end date leaves recurring_end_date out instead of sending an empty
        // value.
        if (billPayment.recurringEndDate != null) {
            postParams.put("recurring_end_date", DateFormatter.format(billPayment.recurringEndDate));
        }
        // With no delivery option, or an option whose id is null, deliveryoption_id is left out.
        if (deliveryOption != null && deliveryOption.id != null) {
            postParams.put("deliveryoption_id", deliveryOption.id);
        }
        postParams.put("memo", billPayment.memo);
        final ApiResponse2 result = new ApiResponse2(HttpHelper.postJsonRequest("addbillpayment", postParams), true);
        // Only success flags the profile; a failed reply leaves the cached profile as it was.
        if (result.isSuccessful()) {
            App.sharedInstance.appConfig.profile.stale = true;
        }
        return result;
    }
}
