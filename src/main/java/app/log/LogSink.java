package app.log;

/**
 * Receives numbered log events for the session-usage report.
 */
public interface LogSink {

    void logCode(int code);

    void logEvent(int code);

    void logMessage(int code, String message);

    void logException(Throwable throwable);

    /** Drops the pending entries with the given code. */
    void cancelPending(int code);

    /** The pending entries as a JSON array. */
    String toJson();

    void clear();

    default void log(int code) {
        logEvent(code);
    }

    default void trackEvent(int code) {
        logEvent(code);
    }

    default void track(int code) {
        logEvent(code);
    }

    default void logInteraction(int code) {
        logEvent(code);
    }

    default void recordEvent(int code) {
        logEvent(code);
    }

    default void dispatch(int code) {
        logEvent(code);
    }

    default void dpToPx(int code) {
        logEvent(code);
    }

    default void cancelEvent(int code) {
        cancelPending(code);
    }

    default String toJSON() {
        return toJson();
    }

    default String getPending() {
        return toJson();
    }

    default void reset() {
        clear();
    }
}
