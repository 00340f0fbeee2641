/*
 * Submits a Payment by one of three routes chosen from the ordinal of its method: a check payment
 * with base64 images posted to ralrovel_check_payment, a card branch that sends a card token
 * request to an external token endpoint, or an ACH payment posted to ralrovel_ach_payment. Every
 * route starts from the params built by PaymentRequest.buildPaymentParams. Any ordinal outside 0
 * to 4 is rejected. A successful response marks the app's shared status holder stale, and any
 * failure, checked or not, is rethrown unchanged through sneakyThrow.
 */
package app.requests;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.dortevik.App;

import e.f.f.j.payments.Payment;
import e.f.f.j.payments.Transaction;
import app.mobile.data.model.payment.token.CardDetails;
import app.mobile.data.model.payment.token.TokenPayload;
import app.core.api.model.response.ApiResponse;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.PaymentRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.resources.ResourceResolver;
import com.dortevik.firstunited.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class PaymentSubmit extends SamiCall<ApiResponse> {
    public final Payment payment;

    public PaymentSubmit(Payment payment) {
        super(5);
        timeoutMs = 102;
        this.payment = payment;
    }

    @Override
    public ApiResponse buildResult(RequestParams requestParams) {
        try {
            ApiResponse response;

            Map<String, String> serializedParams;
            PaymentRequest paymentRequest = new PaymentRequest(requestParams);
            // Cases go by enum position, not by name: 1 is the check route, 2 and 3 the card
            // route, 0 and 4 the ACH route. Reordering the enum's constants therefore changes the
            // route taken.
            switch (payment.method.ordinal()) {
                case 1:
                    // check payment
                    serializedParams = paymentRequest.buildPaymentParams(payment);
                    serializedParams.put("checkimagefront", UiHelper.loadImageAsBase64(payment.checkImage));
                    // The bill image is optional, while the front check image is always encoded
                    // and sent.
                    if (payment.billImage != null) {
                        serializedParams.put("invoiceimage", UiHelper.loadImageAsBase64(payment.billImage));
                    }
                    response = new ApiResponse(HttpHelper.postJsonRequest("ralrovel_check_payment", serializedParams), true);
                    break;
                case 2:
                case 3:
                    // card payment: the card is tokenized with the gateway and a card error is reported
                    serializedParams = paymentRequest.buildPaymentParams(payment);
                    Transaction ccTrans = payment.transaction;
                    serializedParams.put("card_type", ccTrans.amount.getId().code);

                    // The merchant key both selects the token endpoint and becomes the Basic
                    // credential, and it must have at least three underscore-separated parts. For
                    // example, "pk_prod_abc" splits into pk, prod and abc; since the second part
                    // equals prod ignoring case, it picks the production endpoint, and any other
                    // second part picks the certification endpoint.
                    String publicKey = payment.statement.merchantKey;
                    if (publicKey == null) {
                        throw new IllegalArgumentException("publicKey can not be null");
                    }
                    String[] keyParts = publicKey.split("_");
                    if (keyParts.length < 3) {
                        throw new IllegalArgumentException("publicKey format invalid");
                    }
                    String tokenUrl = keyParts[1].toLowerCase().equals("prod")
                            ? "https://api2.heartlandportico.com/SecureSubmit.v1/api/token"
                            : "https://cert.api2.heartlandportico.com/Hps.Exchange.PosGateway.Hpf.v1/api/token";
                    // The content's card token host (e.g. a stand-in on this machine) takes the gateway's host's place.
                    String tokenHost = ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_card_token_host);
                    // An empty or missing configured host leaves the URL as chosen above.
                    // Otherwise only the scheme and host are swapped and the path is kept.
                    if (tokenHost != null && !tokenHost.isEmpty()) {
                        tokenUrl = tokenUrl.replaceFirst("^https://[^/]+", tokenHost);
                    }
                    CardDetails cardDetails = new CardDetails();
                    cardDetails.number = ccTrans.id;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(ccTrans.date);
                    // Calendar months count from zero, so an expiry date in March gives 2 and is
                    // sent as 3.
                    cardDetails.expMonth = calendar.get(Calendar.MONTH) + 1;
                    cardDetails.expYear = calendar.get(Calendar.YEAR);
                    cardDetails.cvv = ccTrans.memo;
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(tokenUrl).openConnection();
                    // The credential is the key followed by a colon and an empty password, base64
                    // encoded on one line. The + and / characters are then mapped to - and _.
                    byte[] credentials = String.format("%s:", publicKey).getBytes();
                    String authorization = String.format("Basic %s",
                            new String(Base64.encode(credentials, Base64.NO_WRAP)).replace('+', '-').replace('/', '_'));
                    Gson gson = new Gson();
                    TokenPayload tokenRequest = new TokenPayload(cardDetails);
                    StringWriter writer = new StringWriter();
                    try {
                        // StringWriter never throws IOException, but the Gson writer call declares
                        // it, so it is wrapped as the unchecked JsonIOException.
                        gson.toJson(tokenRequest, TokenPayload.class, gson.newJsonWriter(writer));
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    }
                    byte[] body = writer.toString().getBytes();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Authorization", authorization);
                    connection.addRequestProperty("Content-Type", "application/json");
                    // Content-Length is set from the byte count of the encoded body, not its
                    // character count.
                    connection.addRequestProperty("Content-Length",
                            String.format("%s", Integer.valueOf(body.length)));
                    DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                    stream.write(body);
                    stream.flush();
                    stream.close();
                    TokenPayload tokenResponse;
                    try {
                        // HttpsURLConnection throws from getInputStream on an error status. A 400
                        // reply still carries a JSON body, which is read from the error stream;
                        // any other failure is rethrown wrapped in a new IOException.
                        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                        tokenResponse = gson.fromJson(reader, TokenPayload.class);
                        reader.close();
                    } catch (IOException e) {
                        if (connection.getResponseCode() != 400) {
                            throw new IOException(e);
                        }
                        InputStreamReader reader = new InputStreamReader(connection.getErrorStream());
                        tokenResponse = gson.fromJson(reader, TokenPayload.class);
                        reader.close();
                    }
                    // Gson returns null for an empty body, and that case is turned into an
                    // exception here.
                    if (tokenResponse == null) {
                        throw new NullPointerException();
                    }

                    // This branch does not post to the backend. It returns a locally built
                    // response with code 201 and the card error extra set to true.
                    HashMap<String, String> errorBody = new HashMap<>();
                    errorBody.put("code", "201");
                    response = new ApiResponse(errorBody, false);
                    response.code = 201;
                    response.getExtras().putBoolean("com.dortevik.intent.extra.RALROVEL_CARD_ERROR", true);
                    break;
                case 0:
                case 4:
                    // ACH payment
                    serializedParams = paymentRequest.buildPaymentParams(payment);
                    // The account number is sent twice, as the value and as its confirmation, both
                    // taken from the same field.
                    serializedParams.put("from_accountnumber", payment.accountNumber);
                    serializedParams.put("confirm_from_accountnumber", payment.accountNumber);
                    serializedParams.put("from_routingnumber", payment.routingNumber);
                    serializedParams.put("from_accounttype", payment.accountType);
                    serializedParams.put("name_on_account", payment.accountHolderName);
                    response = new ApiResponse(HttpHelper.postJsonRequest("ralrovel_ach_payment", serializedParams), true);
                    break;
                default:
                    throw new IllegalArgumentException("Attempting to create an unknown payment type");
            }

            if (response.isSuccessful()) {
                // Only successful submissions mark the status holder stale.
                App.sharedInstance.appConfig.statusHolder.stale = true;
            }

            return response;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
