package app.crash;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Records handled exceptions and custom crash-report values in the device log.
 */
public final class CrashReporter {

    /** Custom values attached to later reports. */
    public static final Map<String, String> attributes = new HashMap<>();

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static synchronized void log(String key, String value) {
        attributes.put(key, value);
    }

    public static void log(Throwable error, Map<String, ?> details) {
        report(error, details);
    }

    public static void logException(Throwable error, Map<String, ?> details) {
        report(error, details);
    }

    public static void reportException(Throwable error, Map<String, ?> details) {
        report(error, details);
    }

    /**
     * Writes the exception with its details and the recorded attributes to the log.
     */
    public static synchronized void report(Throwable error, Map<String, ?> details) {
        Log.w(TAG, "handled exception " + details + " " + attributes, error);
    }
}
