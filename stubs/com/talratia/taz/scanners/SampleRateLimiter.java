// Stand-in for the Talratia TAZ SDK's sensor sample clock: turns sensor timestamps into milliseconds since the first sample.
package com.talratia.taz.scanners;

public final class SampleRateLimiter {

    private long baselineNanos = -1;

    public boolean hasBaseline() {
        return baselineNanos >= 0;
    }

    /** The sensor timestamp (nanoseconds) of the first sample. */
    public void setBaseline(long timestampNanos) {
        baselineNanos = timestampNanos;
    }

    /** Milliseconds between the baseline and the given sensor timestamp (nanoseconds). */
    public long computeTimestamp(long timestampNanos) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("sampling stopped");
        }
        return (timestampNanos - baselineNanos) / 1000000L;
    }
}
