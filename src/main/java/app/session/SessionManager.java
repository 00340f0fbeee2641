package app.session;

import org.json.JSONException;

import app.branding.StartScreenManager;
import app.model.sami.CustomerInfo;
import app.shortcut.ShortcutSpec;

/**
 * Supplies the session-usage facts that the shutdown report sends.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    /** The customer's last used screen, or null before any screen was recorded. */
    public CustomerInfo getCustomer() {
        final ShortcutSpec recorded = StartScreenManager.getInstance().getRecordedConfig();
        return recorded == null ? null : new CustomerInfo(recorded.name);
    }

    /** How often each screen was used, as JSON. */
    public String getLastActivity() throws JSONException {
        return StartScreenManager.getInstance().toJSON();
    }
}
