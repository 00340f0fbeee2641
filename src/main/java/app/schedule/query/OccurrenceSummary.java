/*
 * Immutable summary of one occurrence, made by filling the mutable Builder and calling build;
 * Builder.action becomes occurrenceIndex.
 */
package app.schedule.query;

public class OccurrenceSummary {
    public final int occurrenceIndex;
    public final int sequence;
    public final OccurrenceOptions flags;
    public final boolean pending;

    public OccurrenceSummary(final Builder builder) {
        this.occurrenceIndex = builder.action;
        this.sequence = builder.sequence;
        this.pending = builder.pending;
        // flags is the builder's own OccurrenceOptions object, shared rather than copied.
        this.flags = builder.flags;
    }

    public static class Builder {
        public int action;
        public int sequence;
        public boolean pending;
        public OccurrenceOptions flags;

        public OccurrenceSummary build() {
            return new OccurrenceSummary(this);
        }
    }

    /**
     * Immutable first and last markers; findOccurrence sets both true only in its empty-list case.
     */
    public static class OccurrenceOptions {
        public final boolean first, last;

        public OccurrenceOptions(boolean first, boolean last) {
            this.first = first;
            this.last = last;
        }
    }
}
