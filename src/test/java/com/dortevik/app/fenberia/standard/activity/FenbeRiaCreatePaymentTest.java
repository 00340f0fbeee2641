/*
 * Tests three rules of the standard payment form on their own, setting the screen's fields or the
 * app's shared session directly instead of opening the activity. calculateLimit picks the amount
 * ceiling from the limits of the payment's method and of its scheduled state; isValidPaymentDate
 * refuses holidays, disabled weekend days and null; loadEligibleAccounts filters the session's
 * payees.
 */
package com.dortevik.app.fenberia.standard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortevik.App;

import app.core.data.model.BillPayState;
import core.app.domain.model.calendar.CalendarInfo;
import core.app.domain.model.calendar.TransactionLimits;
import payments.model.Payee;
import payments.model.Payment;
import payments.model.PaymentData;
import payments.model.PaymentMethod;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Standard business payments (ACH / wire): the amount ceiling, the dates that can be paid on and the payees offered. */
@RunWith(RobolectricTestRunner.class)
public class FenbeRiaCreatePaymentTest {

    /**
     * The credit flag is stored as isScheduled, which decides whether the ACH edit limits apply.
     */
    private static Payment payment(String method, boolean credit) {
        Payment payment = new Payment();
        payment.paymentMethod = new PaymentMethod();
        payment.paymentMethod.setIdString(method);
        payment.isScheduled = credit;
        return payment;
    }

    @Test
    public void amountCeilingIsTheLowestLimitOfTheMethod() {
        FenbeRiaCreatePayment screen = new FenbeRiaCreatePayment();
        TransactionLimits limits = new TransactionLimits();
        limits.achMin = "";
        limits.achMax = "25000";
        limits.achOther = "10000.50";
        limits.achEditMin = "0";
        limits.achEditMax = "5000";
        limits.wireMin = "100000";
        limits.wireMax = "";
        limits.wireOther = "0.00";
        screen.amountLimits = limits;
        // An unscheduled ACH payment ignores the empty minimum and gets the lower of 25000 and
        // 10000.50.
        assertEquals(new BigDecimal("10000.50"), FenbeRiaCreatePayment.calculateLimit(screen, payment("ACH", false)));
        // The method name's case does not matter here; a scheduled ACH payment uses the edit
        // limits, where the 0 is skipped and 5000 is left.
        assertEquals(new BigDecimal("5000"), FenbeRiaCreatePayment.calculateLimit(screen, payment("ach", true)));
        // For a wire, the empty maximum and the 0.00 are skipped, so 100000 is the ceiling.
        assertEquals(new BigDecimal("100000"), FenbeRiaCreatePayment.calculateLimit(screen, payment("Wire", false)));
        limits.wireMin = null;
        // With the last usable limit removed, no ceiling is returned.
        assertNull(FenbeRiaCreatePayment.calculateLimit(screen, payment("I_Wire", false)));
    }

    @Test
    public void paymentDatesSkipDisabledWeekendsAndHolidays() {
        FenbeRiaCreatePayment screen = new FenbeRiaCreatePayment();
        screen.calendarInfo = new CalendarInfo();
        screen.calendarInfo.disableSaturday = true;
        // The holiday list holds one date; the dates checked below are the day after it, the
        // holiday itself and the next two days.
        screen.calendarInfo.holidays = Arrays.asList(new GregorianCalendar(2024, 6, 4).getTime());
        // The day after the holiday is a weekday and can be paid on.
        assertTrue(FenbeRiaCreatePayment.isValidPaymentDate(screen, new GregorianCalendar(2024, 6, 5).getTime()));
        assertFalse(FenbeRiaCreatePayment.isValidPaymentDate(screen, new GregorianCalendar(2024, 6, 4).getTime()));
        // Two days after the holiday is a Saturday, which is disabled.
        assertFalse(FenbeRiaCreatePayment.isValidPaymentDate(screen, new GregorianCalendar(2024, 6, 6).getTime()));
        // The next day is a Sunday, allowed until disableSunday is set below.
        assertTrue(FenbeRiaCreatePayment.isValidPaymentDate(screen, new GregorianCalendar(2024, 6, 7).getTime()));
        screen.calendarInfo.disableSunday = true;
        assertFalse(FenbeRiaCreatePayment.isValidPaymentDate(screen, new GregorianCalendar(2024, 6, 7).getTime()));
        // A null date is refused rather than throwing.
        assertFalse(FenbeRiaCreatePayment.isValidPaymentDate(screen, null));
    }

    @Test
    public void payeesNeedAMethodTheBankOffers() {
        // Both ACH and wire initiation are switched on (bools_a5.xml).
        PaymentData data = new PaymentData();
        // Three payees: one active, one deleted and one with neither flag set.
        Payee ach = new Payee();
        ach.isActive = true;
        Payee wire = new Payee();
        wire.isDeleted = true;
        Payee none = new Payee();
        data.payees = Arrays.asList(ach, none, wire);
        // The payees are put in the shared session, where loadEligibleAccounts reads them.
        App.sharedInstance.appConfig.sessions = new BillPayState<>(data);
        List<Payee> eligible = new FenbeRiaCreatePayment().loadEligibleAccounts();
        // The active and the deleted payee are kept in their list order, and the payee with
        // neither flag is dropped.
        assertEquals(Arrays.asList(ach, wire), eligible);
    }
}
