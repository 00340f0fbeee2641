package app.idling;

/**
 * Holds the app's idling resource; starting a call marks the app busy.
 */
public final class IdlingControl {

    public static final IdlingResource resource = new IdlingResource();

    private IdlingControl() {
    }

    /** Counts a call that is starting, unless its id is excluded. */
    public static void release(int callId) {
        if (!resource.isExcluded(callId)) {
            resource.pendingIds.add(callId);
            resource.counter.incrementAndGet();
            resource.idle = false;
        }
    }
}
