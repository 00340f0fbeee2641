package app.log;

import java.util.Date;

/**
 * One numbered log event, stamped with the time it was made.
 */
public class LogEntry {

    public final int code;
    public final String description;
    public final String session;
    public final Date timestamp = new Date();

    public LogEntry(int code, String description, String session) {
        this.code = code;
        this.description = description;
        this.session = session;
    }
}
