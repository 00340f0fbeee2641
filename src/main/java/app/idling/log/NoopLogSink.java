package app.idling.log;

import app.log.LogSink;

/**
 * A log sink that drops everything; used before the app installs its own.
 */
public class NoopLogSink implements LogSink {

    @Override
    public void logCode(int code) {
    }

    @Override
    public void logEvent(int code) {
    }

    @Override
    public void logMessage(int code, String message) {
    }

    @Override
    public void logException(Throwable throwable) {
    }

    @Override
    public void cancelPending(int code) {
    }

    @Override
    public String toJson() {
        return "[]";
    }

    @Override
    public void clear() {
    }
}
