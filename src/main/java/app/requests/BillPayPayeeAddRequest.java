package app.requests;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import e.f.f.j.payments.json.PaymentJsonParser;
import e.f.f.j.transfers.Category;
import e.f.f.j.transfers.Transfer;
import e.f.f.j.transfers.Workflow;

/**
 * Adds a MibeRa payee step by step (billpay_payee_add, call id 5). Each call answers the current
 * prompt (Merchant, AccountConfirmation, AccountAddressPhone) with the fields typed so far; the
 * reply's prompt, merchants and answers are applied to the same payee
 * ({@link PaymentJsonParser#applyPayeeAnswers}); a company typed rather than picked takes its category from the
 * merchant a later step names. The payee comes back as extra
 * com.dortevik.intent.extra.PAYEE. A DONE step carries the server's message as its id.
 */
public class BillPayPayeeAddRequest extends SamiCall<ApiResponse2> {

    public final Transfer payee;

    public BillPayPayeeAddRequest(Transfer payee) {
        super(5);
        this.timeoutMs = 104;
        this.payee = payee;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        try {
            Map<String, String> params = AppState.getSessionParams(new BasicRequest(reqParams));
            params.put("prompts_supported", "Merchant,AccountConfirmation,AccountAddressPhone");
            Map<String, String> answers = new HashMap<>();
            if (payee.hasSteps()) {
                String prompt = promptOf(payee.getCurrentStep().step);
                if (prompt != null) {
                    answers.put("prompt", prompt);
                }
            }
            if (payee.category != null) {
                answers.put("name", payee.category.name);
            } else if (payee.bankName != null) {
                answers.put("name", payee.bankName);
            }
            putIfSet(answers, "nickname", payee.routingNumber);
            putIfSet(answers, "account_number", payee.phoneNumber);
            if (payee.status != null && !payee.status.isEmpty()) {
                answers.put("phone", payee.status.replaceAll("[^\\d]", ""));
            }
            if (payee.address != null) {
                answers.put("address1", payee.address.street);
                answers.put("address2", payee.address.unit);
                answers.put("city", payee.address.city);
                answers.put("state", payee.address.state);
                answers.put("zip_code", payee.address.zipCode);
            }
            if (!answers.isEmpty()) {
                params.put("answers", new JSONObject(answers).toString());
            }
            ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("billpay_payee_add", params), true);
            if (response.isSuccess()) {
                PaymentJsonParser.applyPayeeAnswers(payee, new JSONObject(response.getBody()));
                List<Category> merchants = payee.getCurrentStep().options;
                if (payee.category == null && merchants != null && payee.getCurrentStep().step != Workflow.WorkflowStep.MERCHANT) {
                    payee.category = merchants.get(0); // a typed company: the merchant the bank pays it as
                }
                Bundle extras = new Bundle();
                extras.putSerializable("com.dortevik.intent.extra.PAYEE", payee);
                response.extras = extras;
            }
            return response;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putIfSet(Map<String, String> answers, String key, String value) {
        if (value != null && !value.isEmpty()) {
            answers.put(key, value);
        }
    }

    private static String promptOf(Workflow.WorkflowStep step) {
        switch (step) {
            case MERCHANT:
                return "Merchant";
            case ACCOUNT_CONFIRMATION:
                return "AccountConfirmation";
            case ACCOUNT_ADDRESS_PHONE:
                return "AccountAddressPhone";
            default:
                return null;
        }
    }
}
