package app.core.data;

import app.views.SectionHeader;

/**
 * A record of a {@link SectionHeader} item and an integer index.
 */
@Deprecated
public class SlotRef {
    /**
     * Both fields are final, so the pairing is fixed at construction.
     */
    public final SectionHeader item;
    public final int index;

    public SlotRef(SectionHeader item, int index) {
        this.item = item;
        this.index = index;
    }
}
