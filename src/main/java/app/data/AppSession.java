package app.data;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide login state: whether a session is active, and the logged-in user's details.
 */
public class AppSession {

    public static final AppSession current = new AppSession();

    /** Details of the logged-in user; empty when nobody is logged in. */
    public static final Map<String, String> userDetails = new HashMap<>();

    /** Whether a logged-in session is active. */
    public boolean isEnabled() {
        return AppState.appData != null && AppState.appData.session != null && AppState.appData.session.isUsable();
    }
}
