/*
 * Reports a session's screen usage to the recordsessioninfo endpoint and clears the log sink
 * afterwards. A static helper RSA-encrypts bytes with a public key and returns the result as
 * Base64.
 */
package api.request;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import api.request.params.RequestParams;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import app.idling.crypto.CipherPadding;

public class SessionInfoRequest extends BaseRequest {

    public SessionInfoRequest() {
    }

    public SessionInfoRequest(RequestParams parameters) {
        super(parameters);
    }

    public ApiResponse2 recordSessionInfo(String sessionId, String event, String delimitedScreens, String delimitedTimes) {
        Map<String, String> params = AppState.getSessionParams(this);

        params.put("session", sessionId);
        // The times string is sent under events and the event under lastscreen, so the server keys
        // do not match the parameter names.
        params.put("events", delimitedTimes);
        params.put("lastscreen", event);
        params.put("screenusage", delimitedScreens);

        Map<String, String> response = HttpHelper.postJsonRequest("recordsessioninfo", params);
        ApiResponse2 result = new ApiResponse2(response, false);

        // The sink is cleared whether or not the post succeeded, because the result is not checked
        // first.
        UiHelper.getLogSink().clear();
        return result;
    }

    public static String encryptForSami(byte[] data, PublicKey publicKey) {
        try {

            Cipher cipher = UiHelper.createRsaCipher(Cipher.ENCRYPT_MODE, publicKey, CipherPadding.SAMI);
            byte[] encryptedData = cipher.doFinal(data);

            // Base64.DEFAULT wraps its output with line breaks, so the returned string may contain
            // newlines.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException
                | InvalidAlgorithmParameterException
                | NoSuchAlgorithmException e) {
            // Any crypto failure becomes an AssertionError, an unchecked Error that callers are
            // not forced to catch.
            throw new AssertionError("encryption for sami failed - " + e);
        }
    }

}
