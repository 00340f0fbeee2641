/*
 * Holds items whose two ordering numbers come from a "first,second" string resource named by
 * parentId, and re-reads that string on every accessor call. filterRanked keeps usable items that
 * have both numbers and sorts them by the first. mergeRanked combines a base and an overlay array
 * by matching first values, placing each overlay item before the base items it matches. merge and
 * build both pass the entries as base and the sections as overlay.
 */
package app.shortcut;

import app.resources.ResourceResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RankedItem {

    public final boolean enabled;
    public final int order;
    public final int groupId;
    public final int start;

    public final int flags;
    public final int parentId;
    /**
     * Both are overwritten by parseRange whenever either accessor runs; -1 marks a missing or
     * malformed range.
     */
    public int firstValue;
    public int secondValue;

    public final boolean inverted;

    // -----------------------------
    // Accessors
    // -----------------------------

    public int getSecondValue() {

        // Parses first, so the value returned reflects the current resource string rather than an
        // earlier one.
        parseRange(ResourceResolver.instance.getString(this.parentId));

        return secondValue;
    }

    public int getFirstValue() {

        parseRange(ResourceResolver.instance.getString(this.parentId));

        return firstValue;
    }

    public boolean isUsable() {
        // Items with no flag resource are always usable; otherwise the flag resource must be true
        // and the second value non-negative.
        return (this.flags == 0 || ResourceResolver.instance
                .getBoolean(this.flags, false) && getSecondValue() >= 0);
    }

    public static List<RankedItem> mergeRanked(RankedItem[] baseRanked, RankedItem[] overlayRanked) {
        List<RankedItem> baseMapRes = RankedItem.filterRanked(baseRanked);

        List<RankedItem> baseList = new ArrayList<>();
        for (RankedItem item : baseMapRes) {
            if (item.isUsable()) {
                baseList.add(item);
            }
        }
        // Collections.sort is stable, so base items sharing a first value keep their second-value
        // order in the output.
        Collections.sort(baseList, new RankComparator());

        List<RankedItem> overlayListRes = RankedItem.filterRanked(overlayRanked);
        List<Integer> overlayIntegers = new ArrayList<>();
        for (RankedItem item : overlayListRes) {
            overlayIntegers.add(item.getFirstValue());
        }

        List<Integer> baseIntegers = new ArrayList<>();
        for (RankedItem item : baseList) {
            baseIntegers.add(item.getFirstValue());
        }

        List<Integer> reconIntegers = new ArrayList<>();
        // Overlay first values that also occur among the usable base items.
        for (int value : overlayIntegers) {
            if (baseIntegers.contains(value)) {
                reconIntegers.add(value);
            }
        }

        List<RankedItem> realisticOverlay = new ArrayList<>();
        for (int i = 0; i < overlayListRes.size(); i++) {
            if (reconIntegers.contains(overlayListRes.get(i).getFirstValue())) {
                realisticOverlay.add(overlayListRes.get(i));
            }
        }

        List<RankedItem> mixedList = new ArrayList<>();

        // Each matched overlay item is followed by every base item with the same first value. For
        // example, overlay firsts {2, 5} and base firsts {1, 2, 3} give overlay 2 then base 2, and
        // base 1 and 3 are left out.
        for (RankedItem item : realisticOverlay) {
            mixedList.add(item);
            for (RankedItem baseItem : baseList) {
                if (item.getFirstValue() == baseItem.getFirstValue()) {
                    mixedList.add(baseItem);
                }
            }
        }

        // The whole sorted base list is returned only when no overlay item matches.
        if (realisticOverlay.size() == 0) {
            mixedList.addAll(baseList);
        }

        return mixedList;
    }

    /** {@link #mergeRanked} with the entries first and the section headers second. */
    public static List<RankedItem> merge(RankedItem[] items, RankedItem[] sections) {
        return mergeRanked(items, sections);
    }

    /** {@link #mergeRanked} with the section headers first and the entries second. */
    public static List<RankedItem> build(RankedItem[] sections, RankedItem[] items) {
        return mergeRanked(items, sections);
    }

    // -----------------------------
    // Constructor
    // -----------------------------

    public RankedItem(boolean enabled, int order, int groupId, int start, int flags, int parentId, boolean inverted) {
        this.enabled = enabled;
        this.order = order;
        this.groupId = groupId;
        this.start = start;
        this.flags = flags;
        this.parentId = parentId;
        this.inverted = inverted;
    }

    public static List<RankedItem> filterRanked(RankedItem[] ranked) {

        List<RankedItem> filteredResult = new ArrayList<>();

        for (RankedItem item : ranked) {
            if (item.isUsable()) {
                // Drops items whose range string is missing or does not have exactly two
                // comma-separated parts.
                if (item.getFirstValue() != -1 && item.getSecondValue() != -1) {
                    filteredResult.add(item);
                }
            }
        }

        // Sort items by firstValue
        Collections.sort(filteredResult, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((RankedItem) o1).getFirstValue() - ((RankedItem) o2).getFirstValue();
            }

        });

        return filteredResult;
    }

    public final void parseRange(String range) {
        if (range != null) {
            // For example, "3,7" gives firstValue 3 and secondValue 7, while "3" or "1,2,3" fall
            // through to -1 for both. Non-numeric parts make Integer.parseInt throw
            // NumberFormatException.
            String[] parts = range.split(",");

            if (parts.length == 2) {
                firstValue = Integer.parseInt(parts[0]);
                secondValue = Integer.parseInt(parts[1]);
                return;
            }
        }
        firstValue = secondValue = -1;
    }


}
