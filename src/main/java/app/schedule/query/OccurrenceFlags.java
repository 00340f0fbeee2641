/*
 * Mutable pair of flags marking an occurrence as past due or as the last one.
 */
package app.schedule.query;

public class OccurrenceFlags {
    public boolean pastDue;
    public boolean isLast;

}
