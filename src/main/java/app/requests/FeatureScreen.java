package app.requests;

import android.os.Bundle;
import android.util.Base64;

import app.common.CloseableRef;
import app.common.OptionalValue;
import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import e.f.f.j.account.AccountSummary;

import java.util.Map;

import org.json.JSONObject;

/**
 * Opens a server-defined feature screen by its code ("accountdetails", "personnelinfo",
 * "tickets", the e-form feature codes). The server answers with an e-form (203), a message, or a
 * document; call id 1004 is shown by BaseActivity. A document reply ({@code document} base64 and
 * {@code mime_type} in the message) is handed on as the extras {@code MIME_TYPE} and
 * {@code DOCUMENT} (an {@link OptionalValue} holding the bytes) for the confirm-save dialog.
 */
public class FeatureScreen extends SamiCall<ApiResponse2> {

    public final String featureCode;
    /** The selected account, when the feature is about one; may be null or empty. */
    public final CloseableRef<?> accountRef;

    public FeatureScreen(String featureCode, CloseableRef<?> accountRef) {
        super(1004);
        this.featureCode = featureCode;
        this.accountRef = accountRef;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        final Map<String, String> sessionParams = AppState.getSessionParams(new BasicRequest(params));
        sessionParams.put("feature_code", featureCode);
        final Object account = accountRef == null ? null : accountRef.get();
        if (account instanceof AccountSummary) {
            sessionParams.put("account_id", ((AccountSummary) account).getInternalId());
        }
        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("featurescreen", sessionParams), true);
        if (response.isSuccessful() && response.getBody() != null) {
            try {
                final JSONObject body = new JSONObject(response.getBody());
                if (body.has("document") && body.has("mime_type")) {
                    final Bundle extras = response.getExtras();
                    extras.putString("com.dortevik.intent.extra.MIME_TYPE", body.getString("mime_type"));
                    extras.putParcelable("com.dortevik.intent.extra.DOCUMENT",
                            new OptionalValue<>(Base64.decode(body.getString("document"), Base64.DEFAULT)));
                }
            } catch (Exception ignored) {
                // a plain text message is shown as it is
            }
        }
        return response;
    }
}
