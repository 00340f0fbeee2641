package app.requests;

/**
 * The fingerprint enrollment login sent from the settings when the user picks fingerprint login
 * (call 99905, result extra WAS_ENROLLMENT_PERFORMED): the same call as the login screen's
 * {@link CreateSessionWithFingerprintRequest}.
 */
public class LoginRequest extends CreateSessionWithFingerprintRequest {

    public LoginRequest(String username, String password, String extraUsername, String extraPassword,
                        String questionId, String answer) {
        super(username, password, extraUsername, extraPassword, questionId, answer);
    }
}
