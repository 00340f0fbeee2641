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
}
