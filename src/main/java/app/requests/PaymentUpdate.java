package app.requests;

import com.dortevik.App;

import java.util.Map;

import api.request.PaymentRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import e.f.f.j.payments.Payment;

/**
 * Changes a scheduled RalroVel (merchant) payment (ralrovel_update_payment, call id 6): payment_id
 * and the fields PaymentSubmit sends for a new one (api.request.PaymentRequest#buildPaymentParams)
 * plus, for an ACH payment, its from_* account fields. The reply's body ({text, ...}) comes back
 * as extra android.intent.extra.TEXT; success marks the RalroVel data stale.
 */
public class PaymentUpdate extends SamiCall<ApiResponse2> {

    public final Payment payment;

    public PaymentUpdate(Payment payment) {
        super(6);
        timeoutMs = 102;
        this.payment = payment;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        Map<String, String> params = new PaymentRequest(requestParams).buildPaymentParams(payment);
        params.put("payment_id", payment.id);
        if (payment.accountNumber != null) {
            params.put("from_accountnumber", payment.accountNumber);
            params.put("confirm_from_accountnumber", payment.accountNumber);
            params.put("from_routingnumber", payment.routingNumber);
            params.put("from_accounttype", payment.accountType);
            params.put("name_on_account", payment.accountHolderName);
        }
        ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("ralrovel_update_payment", params), true);
        if (response.isSuccess()) {
            App.sharedInstance.appConfig.statusHolder.stale = true;
        }
        return response;
    }
}
