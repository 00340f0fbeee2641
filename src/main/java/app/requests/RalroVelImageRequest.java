/*
 * Downloads an invoice image for a payment, decodes it from base64, re-compresses it as JPEG and
 * saves it to files, then records the saved result in payment.billImage and clears hasImage. On
 * success the updated payment is put in the response bundle and replaces the entry with the same
 * id in the shared status holder's payment list. A failed reply changes nothing locally but still
 * returns the typed response.
 */
package app.requests;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.dortevik.App;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import e.f.f.j.payments.Payment;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.ui.util.UiHelper;
import api.request.PaymentRequest;
import api.request.params.RequestParams;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class RalroVelImageRequest extends SamiCall
{
    public final Payment payment;

    public RalroVelImageRequest(Payment payment) {
        super(12);
        timeoutMs = 104;
        this.payment = payment;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        PaymentRequest request = new PaymentRequest(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(request);
        postParams.put("payment_id", payment.id);
        postParams.put("image_type", "invoice");

        final Map<String, String> result = HttpHelper.postJsonRequest("ralrovel_payment_image", postParams);
        final ApiResponse2 response = new ApiResponse2(result, true);
        if (response.isSuccessful()) {
            Bitmap bitmap = UiHelper.decodeBase64Bitmap(new JSONObject(response.getMessage()).getString("image"));

            String saved = UiHelper.saveImageToFiles(
                    UiHelper.compressToJpeg(bitmap));

            // The payment passed to the constructor is changed in place, so callers holding it see
            // the new image path.
            payment.hasImage = false;
            payment.billImage = saved;

            Bundle bundle = response.getBundle();
            bundle.putSerializable("com.dortevik.intent.extra.PAYMENT", payment);
        }

        final ObjectResponse<Payment> typedResponse = new ObjectResponse<>(response, payment);
        List<Payment> payments = App.sharedInstance.appConfig.statusHolder.value.payments;
        if (!typedResponse.isSuccessful()) {
            return typedResponse;
        }

        String paymentId = payment.id;

        Payment oldPayment = null;
        // Matches by id rather than by identity; entries with a null id are skipped, and only the
        // first match is replaced.
        for (Payment next : App.sharedInstance.appConfig.statusHolder.value.payments) {
            String nextId = next.id;
            if (nextId != null && nextId.equals(paymentId)) {
                oldPayment = next;
                break;
            }
        }

        if (oldPayment != null) {
            int index = payments.indexOf(oldPayment);

            // indexOf finds the matched element, and that position is then overwritten with the
            // response data.
            payments.set(index, typedResponse.data);
        }
        return typedResponse;
    }
}
