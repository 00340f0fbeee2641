package app.core.common.security.session;

/**
 * The logged-in user's session as the data store keeps it: its id and when it began.
 */
public class Session {

    public String id;
    public long created;
}
