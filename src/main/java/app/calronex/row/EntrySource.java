package app.calronex.row;

/**
 * A source of form entries
 */
public interface EntrySource
{
    /**
     * Each entry pairs a label and id with an optional payload.
     */
    rx.Observable<FormEntry> loadEntries();
}
