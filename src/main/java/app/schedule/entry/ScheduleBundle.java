/*
 * Groups the edit models with the available action and item choices, each held as an unmodifiable
 * list.
 */
package app.schedule.entry;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ScheduleBundle implements Serializable {
    public final List<NamedItem> itemList;
    public final List<ScheduleEditModel> entries;
    public final List<NamedEntry> actionList;

    public ScheduleBundle(final List<ScheduleEditModel> entries, final List<NamedEntry> actionList,
                          List<NamedItem> itemList) {
        // These are views, not copies: later changes to the caller's lists show through, and a
        // null list throws NullPointerException here.
        this.entries = Collections.unmodifiableList(entries);
        this.actionList = Collections.unmodifiableList(actionList);
        this.itemList = Collections.unmodifiableList(itemList);
    }
}
