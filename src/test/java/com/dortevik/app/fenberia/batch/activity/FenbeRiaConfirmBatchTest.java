/*
 * Tests the batch confirm screen's totals without starting the activity. Payees are built in code
 * and put on a new screen together with an adapter, an empty request and two text views.
 * recalculateTotals then puts the credit sum in the request's amount, the debit sum in its fee and
 * the counted payees in its line items, and writes both sums to the views as dollars.
 */
package com.dortevik.app.fenberia.batch.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.batch.list.PayeeAdapter;
import payments.model.PaymentItem;
import payments.model.PaymentRequest;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Confirming a batch: the credit and debit totals sent, with held payees and prenotes. */
@RunWith(RobolectricTestRunner.class)
public class FenbeRiaConfirmBatchTest {

    /**
     * Builds a payee whose fee and amount are the same BigDecimal; a null amount leaves both null.
     */
    private static PaymentItem payee(String id, String amount, boolean credit) {
        PaymentItem payee = new PaymentItem();
        payee.payeeId = id;
        payee.payeeName = id;
        payee.fee = amount == null ? null : new BigDecimal(amount);
        payee.amount = payee.fee;
        payee.isCredit = credit;
        return payee;
    }

    /**
     * Sets only the fields that recalculateTotals reads or writes; the text views need a context,
     * which comes from Robolectric's application.
     */
    private static FenbeRiaConfirmBatch screen(PaymentItem... payees) {
        FenbeRiaConfirmBatch screen = new FenbeRiaConfirmBatch();
        screen.adapter = new PayeeAdapter(Arrays.asList(payees));
        screen.batch = new PaymentRequest();
        screen.creditTotalValue = new TextView(RuntimeEnvironment.getApplication());
        screen.debitTotalValue = new TextView(RuntimeEnvironment.getApplication());
        return screen;
    }

    @Test
    public void totalsLeaveOutHeldPayeesAndEmptyAmounts() {
        PaymentItem held = payee("held", "10.00", true);
        // Setting sent marks this payee as held, so its 10.00 credit must be left out of every
        // total.
        held.sent = true;
        FenbeRiaConfirmBatch screen = screen(payee("a", "100.00", true), payee("b", "25.50", true),
                payee("c", "40.00", false), held, payee("d", null, false));
        screen.recalculateTotals();
        // The credits a and b count: 100.00 + 25.50 = 125.50, and the held 10.00 is left out.
        assertEquals(new BigDecimal("125.50"), screen.batch.amount);
        // Only c counts as a debit, 40.00; d has no amount and adds nothing.
        assertEquals(new BigDecimal("40.00"), screen.batch.fee);
        // Only a, b and c remain as line items, in the order of the adapter's list, so c is third.
        assertEquals(3, screen.batch.lineItems.size());
        assertEquals("c", screen.batch.lineItems.get(2).payeeId);
        assertEquals("$125.50", screen.creditTotalValue.getText().toString());
        assertEquals("$40.00", screen.debitTotalValue.getText().toString());

        screen.setAllHeld(true);
        screen.recalculateTotals();
        // BigDecimal.equals compares scale too, so the empty total must be ZERO itself and not
        // 0.00.
        assertEquals(BigDecimal.ZERO, screen.batch.amount);
        assertEquals(0, screen.batch.lineItems.size());
    }

    @Test
    public void prenoteSendsZeroAmountsAndRestoresThemAfter() {
        FenbeRiaConfirmBatch screen = screen(payee("a", "100.00", true), payee("c", "40.00", false));
        // Prenote mode is switched on before the totals are worked out.
        screen.updateAmounts(true);
        screen.recalculateTotals();
        // signum is used because a zero of any scale passes it.
        assertEquals(0, screen.batch.amount.signum());
        assertEquals(0, screen.batch.fee.signum());
        assertEquals(2, screen.batch.lineItems.size());
        // Switching prenote off puts back the amounts the payees had before.
        screen.updateAmounts(false);
        screen.recalculateTotals();
        assertEquals(new BigDecimal("100.00"), screen.batch.amount);
        assertEquals(new BigDecimal("40.00"), screen.batch.fee);
    }
}
