package app.core.ui.requests;

/**
 * Counts the SAMI calls in flight (CallManagerFragment counts each call from subscription to
 * termination), so background work such as the shutdown service can wait while the user's
 * calls run.
 */
public final class PendingRequests {

    private static final PendingRequests INSTANCE = new PendingRequests();

    /** Calls running now. */
    public volatile int count;

    public static PendingRequests getInstance() {
        return INSTANCE;
    }

    public synchronized void begin() {
        count++;
    }

    public synchronized void end() {
        if (count > 0) count--;
    }
}
