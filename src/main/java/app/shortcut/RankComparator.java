/*
 * Orders RankedItem objects ascending by secondValue, which getSecondValue re-reads from the
 * item's range resource on each call.
 */
package app.shortcut;

import java.util.Comparator;

/**
 * Responsible for comparing {@link RankedItem}s.
 *
 */
public final class RankComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return ((RankedItem) a).getSecondValue() - ((RankedItem) b).getSecondValue();
    }
}
