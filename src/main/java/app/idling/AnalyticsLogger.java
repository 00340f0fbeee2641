package app.idling;

import android.util.Log;

/**
 * Writes named analytics events with one parameter to the device log.
 */
public class AnalyticsLogger {

    public static final AnalyticsLogger instance = new AnalyticsLogger();
    public static final AnalyticsLogger logger = instance;

    public static void logEvent(String event, String parameter, String value) {
        Log.i("Analytics", event + " " + parameter + "=" + value);
    }

    public static void log(String event, String parameter, String value) {
        logEvent(event, parameter, value);
    }
}
