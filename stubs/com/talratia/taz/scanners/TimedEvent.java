// Stand-in for the Talratia TAZ SDK's timed sample base.
package com.talratia.taz.scanners;

public class TimedEvent {

    /** When the sample was taken, in the unit of its source. */
    public final long timestamp;

    public TimedEvent(long timestamp) {
        this.timestamp = timestamp;
    }
}
