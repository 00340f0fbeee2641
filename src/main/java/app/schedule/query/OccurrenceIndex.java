/*
 * Holds a query's tags, occurrence summaries, schedule details and flags. findOccurrence merges
 * the summaries that share an index into one OccurrenceSummary, or builds a default when none
 * match. The tag checks look for marker strings.
 */
package app.schedule.query;

import java.util.ArrayList;
import java.util.List;

public class OccurrenceIndex {

    public ArrayList<String> tags;
    public List<OccurrenceSummary> occurrences = new ArrayList<>();
    public ArrayList<ScheduleDetails> details = new ArrayList<>();
    public OccurrenceFlags flags = new OccurrenceFlags();

    public OccurrenceSummary findOccurrence(int occurrenceIndex) {

        final OccurrenceSummary.Builder builder;

        // With no summaries at all, first is true and last is true for every index except 0, 1 and
        // 2: index 5 gives (true, true), index 1 gives (true, false).
        if (occurrences.isEmpty()) {
            builder = new OccurrenceSummary.Builder();
            builder.action = occurrenceIndex;
            builder.sequence = -1;
            builder.flags = new OccurrenceSummary.OccurrenceOptions(true, occurrenceIndex != 0 &&
                    occurrenceIndex != 1 && occurrenceIndex != 2);
            builder.pending = false;
        } else {
            final ArrayList<OccurrenceSummary> build = new ArrayList<>();
            for (OccurrenceSummary summary : occurrences) {
                if (summary.occurrenceIndex == occurrenceIndex) {
                    build.add(summary);
                }
            }

            if (!build.isEmpty()) {
                int sequence = -1;
                // pending is set if any match is pending, first only if all are first, and last
                // only if each is first or last; sequence takes the largest value, starting from
                // -1.
                boolean first = true, last = true, pending = false;
                for (OccurrenceSummary summary : build) {
                    pending |= summary.pending;
                    first &= summary.flags.first;
                    last &= summary.flags.first || summary.flags.last;
                    if (sequence <= summary.sequence) {
                        sequence = summary.sequence;
                    }
                }

                builder = new OccurrenceSummary.Builder();
                builder.action = occurrenceIndex;
                builder.sequence = sequence;
                builder.pending = pending;
                // A first result is never also last. Example: matches (first, seq 2) and (last,
                // seq 4, pending) merge to first false, last true, sequence 4, pending true.
                builder.flags = new OccurrenceSummary.OccurrenceOptions(first, first ? false :
                        last);
            } else {
                // Summaries exist but none has this index: neither first nor last, sequence -1.
                builder = new OccurrenceSummary.Builder();
                builder.action = occurrenceIndex;
                builder.sequence = -1;
                builder.flags = new OccurrenceSummary.OccurrenceOptions(false, false);
                builder.pending = false;
            }
        }

        return builder.build();
    }

    public boolean isNextOccurrence() {
        return tags != null && !tags.isEmpty() &&
                tags.contains("next_occurrence");
    }

    public boolean isSeries() {
        return tags != null && !tags.isEmpty() && tags.contains("series");
    }
}
