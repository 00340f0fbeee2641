package app.log;

import com.dortevik.App;

import app.data.AppState;

import app.log.LogEntry;
import app.log.LogSink;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects log entries in memory, each tagged with the current session id. The write methods,
 * toJson and clear are synchronized, and clear drops only the entries the last toJson wrote.
 */
public class ErrorLog implements LogSink {

    // -----------------------------
    // Members
    // -----------------------------

    public List<LogEntry> entries = new ArrayList<>();

    /** The entries the last toJson wrote. */
    public List<LogEntry> written = new ArrayList<>();

    // -----------------------------
    // Implementation of LogSink
    // -----------------------------

    @Override
    public synchronized void logCode(int code) {

        entries.add(new LogEntry(code, (String) null, AppState.appData.session.path));

        // Every logging call also asks the app to schedule a shutdown if needed, so logging can
        // have effects beyond storing the entry.
        App.instance.scheduleShutdownIfNeeded();
    }

    @Override
    public synchronized void logEvent(int code) {
        entries.add(new LogEntry(code, (String) null, AppState.appData.session.path));

        App.instance.scheduleShutdownIfNeeded();
    }

    @Override
    public synchronized void logMessage(int code, String message) {
        entries.add(new LogEntry(code, message, AppState.appData.session.path));
        App.instance.scheduleShutdownIfNeeded();
    }

    @Override
    public synchronized void logException(Throwable throwable) {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter writer = new PrintWriter(stringWriter);

        throwable.printStackTrace(writer);
        String error = stringWriter.toString();
        entries.add(new LogEntry(1355, error, AppState.appData.session.path));
        App.instance.scheduleShutdownIfNeeded();
    }

    @Override
    public synchronized void cancelPending(int code) {
        final List<LogEntry> kept = new ArrayList<>();
        for (LogEntry entry : entries) {
            if (entry.code != code) {
                kept.add(entry);
            }
        }
        entries = kept;
    }

    @Override
    public synchronized String toJson() {

        try {
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Timestamps are always written in UTC, whatever the device time zone. Locale.US keeps
            // the digits ASCII.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            final JSONArray logData = new JSONArray();
            // The loop runs over a copy of the list, not the live list.
            final List<LogEntry> local = new ArrayList<>(entries);
            written = local;
            for (LogEntry entry : local) {
                // A session that is null or the literal string "null" is written as JSON null
                // rather than as a string.
                logData.put(entry.session!=null && !entry.session.equals("null")? new JSONObject().put(
                        "code", entry.code
                ).put(
                        "description", entry.description
                ).put(
                        "timestamp", dateFormat.format(entry.timestamp)
                ).put(
                        "session", entry.session
                ) : new JSONObject().put(
                        "code", entry.code
                ).put(
                        "description", entry.description
                ).put(
                        "timestamp", dateFormat.format(entry.timestamp)
                ).put(
                        "session", JSONObject.NULL
                ));
            }

            return logData.toString();
        } catch (Throwable e) {
            // Any failure, including a checked JSONException, is rethrown unchanged without being
            // declared.
            throw sneakyThrow(e);
        }
    }

    @Override
    public synchronized void clear() {
        // Entries logged since the last toJson stay for the next report. This replaces the list
        // instead of emptying it, so a copy already taken in toJson is unaffected.
        final List<LogEntry> kept = new ArrayList<>(entries);
        kept.removeAll(written);
        entries = kept;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
