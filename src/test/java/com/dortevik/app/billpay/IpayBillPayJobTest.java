/*
 * Drives the iPay bill pay screens, opened through the shared helper with the iPay flag on,
 * against the in-process bank. One test edits a seeded payee's nickname from its details and then
 * deletes that payee. The other test builds a weekly series, changes and deletes a single payment,
 * skips the next one and deletes the series, and then edits a one-time payment drawn from savings.
 * The weekly test keeps the series record from the server and polls its remaining count, which
 * each change or skip lowers by one.
 */
package com.dortevik.app.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dortevik.app.billpay.BillPayScreens.changeAmount;
import static com.dortevik.app.billpay.BillPayScreens.shows;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment;
import com.dortevik.app.billpayipay.activity.BillPayIpayReviewPayee;
import com.dortevik.app.billpayipay.activity.BillPayIpayReviewPayment;
import com.dortevik.app.billpayipay.activity.BillPayIpaySubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import bank.Bank;
import bank.Payment;

/**
 * iPay bill pay (is_billpayment_ipay_enabled): a payee's details, changed through the bank's form and deleted; a weekly
 * payment on a chosen weekday, its next payment changed, and the changed one, the next and the series deleted; a one-time
 * payment changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class IpayBillPayJobTest {

    /**
     * Both tests start here, once the list shows the Type Check text.
     */
    private static AppDriver open() throws Exception {
        return BillPayScreens.open("is_billpayment_ipay_enabled", "Bill Pay", "Type Check");
    }

    @Test
    public void aPayeeIsChangedAndDeletedFromItsDetails() throws Exception {
        try (AppDriver app = open()) {
            // The second row's menu belongs to the second seeded payee, which the server holds at
            // index 1.
            app.press("history_menu@2");
            app.pressText("Details");
            app.settle();
            shows(app, BillPayIpayReviewPayee.class);
            assertTrue(app.texts().contains("55102"));
            app.press("action_more");
            app.press("template_action@2");
            assertTrue(app.waitFor(() -> app.texts().contains("Edit Payee"), 10000));
            app.type("answer@2", "Water");
            app.pressText("Save");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().contains("Metro Water is saved."), 20000));
            // The server keeps the new nickname on the same payee, the one at index 1.
            assertEquals("Water", app.server.bank().user("jsmith").payees.get(1).getAsJsonObject().get("nickname").getAsString());

            // The saved message appears first, and the list must show the new nickname before its
            // menu is used again.
            assertTrue(app.waitFor(() -> app.texts().contains("Water"), 10000));
            app.press("history_menu@2");
            app.pressText("Details");
            app.settle();
            shows(app, BillPayIpayReviewPayee.class);
            app.press("action_main");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("Water"), 20000));
            // Deleting the payee leaves one of the two seeded payees.
            assertEquals(1, app.server.bank().user("jsmith").payees.size());
        }
    }

    @Test
    public void aWeeklyPaymentIsChangedAndDeleted() throws Exception {
        try (AppDriver app = open()) {
            Bank bank = app.server.bank();
            app.press("parallax_button_1");
            shows(app, BillPayIpayCreatePayment.class);
            app.type("currency", "30.00");
            // Choosing Weekly brings up a weekday picker, so every choice is followed by settle
            // before the next field is used.
            app.pressItem("value@3", "Weekly");
            app.settle();
            app.pressItem("value@4", "Wednesday");
            app.settle();
            app.press("text_input_end_icon");
            assertTrue("calendarinfo of Wednesdays", app.waitFor(() -> app.texts().contains("Delivery options"), 10000));
            app.press("calendar_next_button"); // a Wednesday of next month, so that no payment leaves today
            // Moving forward from the 8th to a Wednesday lands on a day from the 8th to the 14th;
            // for example, if next month's 8th is a Monday, the 10th is picked. Sent five days
            // earlier, the payment then leaves between the 3rd and the 9th of that month.
            app.pressItem("calendar_grid", String.valueOf(LocalDate.now().plusMonths(1).withDayOfMonth(8)
                    .with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY)).getDayOfMonth()));
            app.press("button_ok");
            app.pressItem("value@6", "Number of payments");
            app.settle();
            app.type("layout_wrapper@3", "1");
            // A count of one payment is below the minimum and must be refused on the spot, before
            // 3 is typed.
            app.press("action_button");
            assertTrue(app.texts().contains("Enter 2 or more payments"));
            app.type("layout_wrapper@3", "3");
            // changeAmount retypes 30.00 and submits through the confirm screen back to the list.
            changeAmount(app, "30.00", "action_button", BillPayIpaySubmitPayment.class);
            Payment series = bank.billPayments.get(0);
            // Because the payment is sent five days before it is delivered on a Wednesday, its
            // date plus five days must be a Wednesday.
            assertEquals("sent five days before it reaches the payee", DayOfWeek.WEDNESDAY, series.date.plusDays(5).getDayOfWeek());
            // None of the three payments has been taken yet, since the first one falls in next
            // month.
            assertEquals(Integer.valueOf(3), series.remaining);

            app.pressItem("recycler_view@2", "$30.00");
            shows(app, BillPayIpayReviewPayment.class);
            app.press("action_more");
            app.press("template_action");
            shows(app, BillPayIpayCreatePayment.class);
            // Editing only the next payment removes it from the series, which drops from 3 to 2.
            changeAmount(app, "35.00", "action_button", BillPayIpaySubmitPayment.class);
            assertEquals(Integer.valueOf(2), series.remaining);

            app.pressItem("recycler_view@2", "$35.00");
            shows(app, BillPayIpayReviewPayment.class);
            app.press("action_main");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("$35.00"), 20000));
            app.settle();

            app.pressItem("recycler_view@2", "$30.00");
            shows(app, BillPayIpayReviewPayment.class);
            app.press("action_main");
            app.press("template_action");
            // Next, under the series' delete option, skips one payment, and the skip is awaited by
            // the remaining count falling to 1.
            app.pressText("Next");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && series.remaining == 1, 20000));
            app.settle();
            app.pressItem("recycler_view@2", "$30.00");
            shows(app, BillPayIpayReviewPayment.class);
            app.press("action_main");
            app.press("template_action@2");
            app.pressText("Confirm");
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("$30.00"), 20000));
            assertTrue(bank.billPayments.isEmpty());
            // Every payment was removed before it was sent, and checking reads 2450.75.
            assertEquals(new BigDecimal("2450.75"), bank.accounts.get("1000123456").balance);

            app.press("parallax_button_1");
            shows(app, BillPayIpayCreatePayment.class);
            // The first picker chooses savings as the source, and its 4321 tail matches the
            // account number 1000654321 checked at the end.
            app.pressItem("value", "High Yield Savings (....4321)");
            app.press("text_input_end_icon");
            assertTrue("calendarinfo", app.waitFor(() -> app.texts().contains("Delivery options"), 10000));
            app.press("calendar_next_button"); // delivered next month (on the 15th, or the 17th after a weekend)
            // getValue() is 6 for Saturday and 7 for Sunday, so a weekend 15th becomes the 17th: a
            // Saturday 15th gives Monday the 17th, and a Sunday 15th gives Tuesday the 17th.
            app.pressItem("calendar_grid", LocalDate.now().plusMonths(1).withDayOfMonth(15).getDayOfWeek().getValue() > 5 ? "17" : "15");
            app.press("button_ok");
            changeAmount(app, "15.75", "action_button", BillPayIpaySubmitPayment.class);
            app.pressItem("recycler_view@2", "$15.75");
            shows(app, BillPayIpayReviewPayment.class);
            // On a one-time payment's review, action_more opens the edit form directly.
            app.press("action_more");
            shows(app, BillPayIpayCreatePayment.class);
            changeAmount(app, "16.25", "action_button", BillPayIpaySubmitPayment.class);
            // The server again holds one record, and its amount has been replaced.
            assertEquals(new BigDecimal("16.25"), bank.billPayments.get(0).amount);
            assertEquals("still drawn from the savings", "1000654321", bank.billPayments.get(0).from.number);
        }
    }
}
