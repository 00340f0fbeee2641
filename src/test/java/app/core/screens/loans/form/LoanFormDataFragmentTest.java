/*
 * Checks LoanFormDataFragment.buildOptions, which maps integer field keys to LoanFormOption flags:
 * editable, hidden, required and maxLength. The options helper marks the form as editing by giving
 * the fragment a loan. It also wraps the transfer type in a PaymentMethod named after it, or
 * leaves the type null. Each test compares the maps that different combinations produce.
 */
package app.core.screens.loans.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.loans.model.PaymentMethod;
import app.loans.model.PaymentSetup;
import app.loans.model.ScheduledBill;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** The loan transfer form: which fields may change, show and are required, by editing state and transfer type. */
public class LoanFormDataFragmentTest {

    /**
     * Setting data.loan is the only difference between creating and editing here. A null type
     * leaves transferType null instead of building a PaymentMethod.
     */
    private static Map<Integer, LoanFormOption> options(boolean editing, PaymentSetup.PaymentType type) {
        LoanFormDataFragment data = new LoanFormDataFragment();
        if (editing) {
            data.loan = new ScheduledBill();
        }
        LoanFormState state = new LoanFormState();
        state.transferType = type == null ? null : new PaymentMethod(type, type.name());
        return data.buildOptions(state);
    }

    @Test
    public void editingLocksAccountsAndType() {
        Map<Integer, LoanFormOption> create = options(false, PaymentSetup.PaymentType.regular);
        Map<Integer, LoanFormOption> edit = options(true, PaymentSetup.PaymentType.regular);
        // Keys 0, 1 and 6 are editable when creating and locked when editing.
        for (int key : new int[] {0, 1, 6}) {
            assertTrue(create.get(key).editable);
            assertFalse(edit.get(key).editable);
        }
        // Keys 2, 3 and 5 stay editable while editing.
        assertTrue(edit.get(2).editable && edit.get(3).editable && edit.get(5).editable);
        // Key 4 has the memo length limit and is optional.
        assertEquals(LoanFormDataFragment.MEMO_MAX_LENGTH, edit.get(4).maxLength);
        assertFalse(edit.get(4).required);
    }

    @Test
    public void transferTypeChoosesAmountPercentageAndRecurrence() {
        Map<Integer, LoanFormOption> regular = options(false, PaymentSetup.PaymentType.regular);
        assertTrue(regular.get(5).required);
        assertTrue(regular.get(7).hidden);
        assertTrue(regular.get(3).required);

        // percent_of_balance hides key 5 and makes it optional, and shows key 7 and makes it
        // required. This is the reverse of the regular case above.
        Map<Integer, LoanFormOption> percent = options(false, PaymentSetup.PaymentType.percent_of_balance);
        assertTrue(percent.get(5).hidden);
        assertFalse(percent.get(5).required);
        assertTrue(percent.get(7).required);
        assertFalse(percent.get(7).hidden);

        Map<Integer, LoanFormOption> payoff = options(false, PaymentSetup.PaymentType.payoff_loan);
        // payoff_loan hides key 3 and makes it optional.
        assertTrue(payoff.get(3).hidden);
        assertFalse(payoff.get(3).required);

        // With no transfer type, key 5 stays required, as it is for regular.
        assertTrue(options(false, null).get(5).required);
    }
}
