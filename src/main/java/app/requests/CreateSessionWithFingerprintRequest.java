/*
 * Logs in with a password and enrols fingerprint login in one call. buildResult posts the
 * credentials, security answer and push token to createfingerprintsession; on success it updates
 * the session, records whether terms must be shown and calls storeToken, whose outcome becomes
 * WAS_ENROLLMENT_PERFORMED. storeToken encrypts the reply's fingerprint token with the public key
 * of the key store pair KEY_ALIAS, saves it Base64 in FingerprintHelper's preferences and switches
 * the login method to fingerprint. postProcess hands the result to ApiHelper.checkResponse.
 */
package app.requests;

import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.dortevik.App;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONException;

import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.idling.FingerprintHelper;
import app.idling.LoginType;
import app.idling.LoginTypeResolver;
import app.idling.crypto.CipherPadding;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.ui.util.UiHelper;
import api.request.SessionInfoRequest;
import api.request.params.RequestParams;
import support.api.ApiHelper;

/**
 * Password login that also enrols fingerprint login (call id 99905, service
 * {@code createfingerprintsession}). Parameters as {@link CreateSessionRequest}. On success the
 * reply's {@code fingerprint_token} is encrypted with the public half of the AndroidKeyStore key
 * {@value #KEY_ALIAS} (its private half needs the user's biometric) and stored Base64 in the
 * preference {@code fingerprint_token}; the login method becomes FINGERPRINTLOGIN and the extra
 * {@code WAS_ENROLLMENT_PERFORMED} is set.
 */
public class CreateSessionWithFingerprintRequest extends SamiCall<ApiResponse2> {

    /**
     * The key pair whose public half encrypts the stored token is looked up in the key store by
     * this alias.
     */
    public static final String KEY_ALIAS = "com.dortevik.utils.fingerprint_authenticated_keypair";

    public final String username;
    public final String password;
    public final String loginField3;
    public final String loginField4;
    public final String questionId;
    public final String answer;

    public CreateSessionWithFingerprintRequest(String username, String password, String loginField3,
            String loginField4, String questionId, String answer) {
        super(99905);
        this.timeoutMs = 101;
        this.username = username;
        this.password = password;
        this.loginField3 = loginField3;
        this.loginField4 = loginField4;
        this.questionId = questionId;
        this.answer = answer;
    }

    @Override
    public void postProcess(ApiResponse2 result) throws JSONException {
        ApiHelper.checkResponse(result);
    }

    @Override
    public ApiResponse2 buildResult(RequestParams reqParams) {
        // The push registration token saved under FCMRegistrationToken, with an empty default when
        // none was saved.
        final String fcmToken = PreferenceManager.getDefaultSharedPreferences(App.sharedInstance.getApplicationContext())
                .getString("FCMRegistrationToken", "");
        final Map<String, String> queryParams = AppState.getSessionParams(new SessionInfoRequest(reqParams));
        queryParams.put("uid", username);
        queryParams.put("pwd", password);
        queryParams.put("loginfield3", loginField3);
        queryParams.put("loginfield4", loginField4);
        queryParams.put("notificationtoken", fcmToken);
        queryParams.put("question_id", questionId);
        // An answer already among the session parameters is kept; the constructor's answer is used
        // only when none is there.
        if (!queryParams.containsKey("answer")) {
            queryParams.put("answer", answer);
        }

        final ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest("createfingerprintsession", queryParams), false);
        if (response.isSuccess()) {
            // The reply's session value replaces the current session before the extras are filled.
            AppState.updateSession(response.values.get("session"), true);
            response.getExtras().putBoolean("com.dortevik.intent.extra.SHOW_TERMS",
                    Boolean.parseBoolean(response.values.get("globaltc")));
            // Enrolment counts as done only when storeToken returns true; a missing token or a key
            // store failure gives false while the login itself still succeeds.
            response.getExtras().putBoolean("com.dortevik.intent.extra.WAS_ENROLLMENT_PERFORMED",
                    storeToken(response.values.get("fingerprint_token")));
        }
        // Successful and failed replies alike pass through ApiHelper.parseResponse before being
        // returned.
        return ApiHelper.parseResponse(response);
    }

    /** Encrypts and stores the token; false when there is none or the key store fails. */
    public static boolean storeToken(String token) {
        // Without a token there is no enrolment: a null or empty token returns false before the
        // key store is touched.
        if (token == null || token.isEmpty()) {
            return false;
        }
        try {
            final PublicKey key = UiHelper.getKeyPair(UiHelper.getKeyStore(), KEY_ALIAS).getPublic();
            final Cipher cipher = UiHelper.createCipher(Cipher.ENCRYPT_MODE, key, CipherPadding.LOCAL_STORAGE);
            // The token is encoded as UTF-8 before encryption.
            final byte[] encrypted = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
            final FingerprintHelper helper = new FingerprintHelper(App.sharedInstance.getApplicationContext());
            // Stored as Base64 text with the DEFAULT flags, which break long output into lines,
            // because preferences hold strings.
            helper.getPreferences().edit()
                    .putString(FingerprintHelper.TOKEN_KEY, Base64.encodeToString(encrypted, Base64.DEFAULT))
                    .apply();
            // The login method changes only after the encrypted token has been saved.
            new LoginTypeResolver(App.sharedInstance.getApplicationContext()).setLoginMethod(LoginType.FINGERPRINTLOGIN);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
