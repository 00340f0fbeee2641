/*
 * Checks how OccurrenceIndex answers, for each form row given by action number, whether an edit
 * may change it, what its limit is and whether it is required, and also which delete options the
 * reply allows. A row's answer comes from its field entries in occurrences. Entries that share a
 * row are merged, and defaults apply when occurrences is unset or lacks the row. The delete
 * options come from the tags list.
 */
package app.schedule.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The transfer settings of the transfers reply: which form rows an edit may change (flags.last), their
 * limits (sequence) and whether they are required (pending), and the delete options.
 */
public class OccurrenceIndexTest {

    /** A field_attributes entry as TransfersRequest builds it: editableOnCreate = flag omitted. */
    private static OccurrenceSummary field(int action, Boolean editableOnUpdate, int maxLimit, boolean required) {
        // sequence carries the field's max limit, and pending carries whether the field is
        // required.
        OccurrenceSummary.Builder b = new OccurrenceSummary.Builder();
        b.action = action;
        b.sequence = maxLimit;
        b.pending = required;
        // The two flags come from the nullable editableOnUpdate: null gives (true, false), true
        // gives (false, true) and false gives (false, false). Only the second flag, read as
        // flags.last, decides whether an edit may change the row.
        b.flags = new OccurrenceSummary.OccurrenceOptions(editableOnUpdate == null,
                editableOnUpdate != null && editableOnUpdate);
        return b.build();
    }

    @Test
    public void withoutFieldAttributesOnlyAccountsAndStartDateAreLocked() {
        OccurrenceIndex index = new OccurrenceIndex();
        // With occurrences unset, rows 0 to 2 are locked and rows 3 to 6 are editable, all with
        // limit -1 and none required.
        for (int action = 0; action <= 6; action++) {
            OccurrenceSummary s = index.findOccurrence(action);
            assertEquals("editable on update: " + action, action > 2, s.flags.last);
            assertEquals(-1, s.sequence);
            assertFalse(s.pending);
        }
    }

    @Test
    public void eachFieldTakesItsOwnEditableFlagLimitAndRequirement() {
        OccurrenceIndex index = new OccurrenceIndex();
        index.occurrences = Arrays.asList(field(5, true, 500, true), field(4, false, 32, false), field(0, null, -1, false));

        OccurrenceSummary amount = index.findOccurrence(5);
        assertTrue(amount.flags.last);
        assertEquals(500, amount.sequence);
        assertTrue(amount.pending);
        assertFalse("explicitly not editable", index.findOccurrence(4).flags.last);
        assertEquals(32, index.findOccurrence(4).sequence);
        assertFalse("flag omitted: editable on create only", index.findOccurrence(0).flags.last);
        // Once occurrences is set, a row it does not list is locked with limit -1 instead of
        // taking the no-attributes defaults.
        OccurrenceSummary absent = index.findOccurrence(2);
        assertFalse("a field the reply leaves out is locked", absent.flags.last);
        assertEquals(-1, absent.sequence);
    }

    @Test
    public void recurrenceFieldsSharingOneRowAreMerged() {
        OccurrenceIndex index = new OccurrenceIndex();
        // recurring_frequency, total_transfers and recurring_terminate_option all describe row 3.
        index.occurrences = new ArrayList<>(Arrays.asList(field(3, true, 10, false), field(3, true, 52, true)));
        // The merged row reports 52 rather than 10, and it is required because one of its parts
        // is.
        OccurrenceSummary row = index.findOccurrence(3);
        assertTrue(row.flags.last);
        assertEquals(52, row.sequence);
        assertTrue(row.pending);

        index.occurrences.add(field(3, false, -1, false));
        // A single non-editable entry is enough to lock a row that the other entries mark
        // editable.
        assertFalse("one locked part locks the row", index.findOccurrence(3).flags.last);
    }

    @Test
    public void deleteOptionsOfferNextOccurrenceAndSeries() {
        OccurrenceIndex index = new OccurrenceIndex();
        // With no tags, neither delete option is offered; each one appears only when its tag
        // string is listed.
        assertFalse(index.isNextOccurrence());
        assertFalse(index.isSeries());
        index.tags = new ArrayList<>(Arrays.asList("next_occurrence"));
        assertTrue(index.isNextOccurrence());
        assertFalse(index.isSeries());
        index.tags.add("series");
        assertTrue(index.isSeries());
    }
}
