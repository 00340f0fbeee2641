package app.idling;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.biometric.BiometricManager;
import androidx.preference.PreferenceManager;

/**
 * Answers questions about the fingerprint hardware and the stored fingerprint login.
 */
public class FingerprintHelper {

    /** Preference key of the encrypted token that a fingerprint login sends. */
    public static final String TOKEN_KEY = "fingerprint_token";
    /** Preference key of the accepted fingerprint terms. */
    public static final String TERMS_KEY = "fingerprint_terms_accepted";

    public final Context context;

    public FingerprintHelper(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Whether the device has working biometric hardware. */
    public boolean isHardwareAvailable() {
        final int status = BiometricManager.from(context).canAuthenticate();
        return status != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
               && status != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    }

    public boolean isFingerprintSupported() {
        return isHardwareAvailable();
    }

    public boolean isAvailable() {
        return isHardwareAvailable();
    }

    /** Whether the user has enrolled at least one fingerprint on the device. */
    public boolean hasEnrolledFingerprints() {
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** Whether this app holds a fingerprint login token. */
    public boolean isEnrolled() {
        return getPreferences().contains(TOKEN_KEY);
    }

    public boolean isFingerprintLoginEnabled() {
        return isEnrolled() && new LoginTypeResolver(context).getCurrentLoginType() == LoginType.FINGERPRINTLOGIN;
    }

    public boolean isEnabled() {
        return isFingerprintLoginEnabled();
    }

    public boolean areTermsAccepted() {
        return getPreferences().getBoolean(TERMS_KEY, false);
    }

    /** Forgets the token and falls back to password login. */
    public void clearFingerprintState() {
        getPreferences().edit().remove(TOKEN_KEY).apply();
        final LoginTypeResolver resolver = new LoginTypeResolver(context);
        if (resolver.getCurrentLoginType() == LoginType.FINGERPRINTLOGIN) {
            resolver.setLoginMethod(LoginType.PASSWORD);
        }
    }
}
