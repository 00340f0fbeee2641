/*
 * Drives a tax payment through the business screens: a month, an amount and a date are set, the
 * payment is submitted, and the server's tax payment list must then hold it; then the $4,200.00
 * payment from History is deleted from its review. The two halves are linked by the list's size,
 * which is two after the addition and one after the deletion.
 */
package com.dortevik.app.fenberia;

import static com.dortevik.app.fenberia.BusinessScreens.business;
import static com.dortevik.app.fenberia.BusinessScreens.listed;
import static com.dortevik.app.fenberia.BusinessScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.fenberia.tax.activity.TaxPaymentCreateActivity;
import com.dortevik.app.fenberia.tax.activity.TaxPaymentReviewActivity;
import com.dortevik.app.fenberia.tax.activity.TaxPaymentSubmitActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tax payment: its form, submitted and scheduled; a scheduled one deleted from its review. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class TaxPaymentJobTest {

    @Test
    public void aTaxPaymentIsMadeAndOneIsDeleted() throws Exception {
        try (AppDriver app = BusinessScreens.open("Business Payments", "Harbor Office Supply")) {
            app.press("parallax_button_1");
            app.pressText("Tax payment");
            shows(app, TaxPaymentCreateActivity.class);
            // The fifth spinner holds the month.
            app.pressItem("value@5", "September");
            app.type("currency", "3800.00");
            app.press("text_input_end_icon");
            app.settle();
            app.press("button_ok");
            app.press("btn_submit");
            shows(app, TaxPaymentSubmitActivity.class);
            assertTrue(app.texts().toString(), app.texts().contains("$3,800.00"));
            // On the submit screen, action_more is the button that sends the payment.
            app.press("action_more");
            listed(app, "Harbor Office Supply");
            // The new payment is second in the list, after the one already there.
            assertEquals(2, business(app).taxPayments.size());
            assertEquals("3800.00", business(app).taxPayments.get(1).get("amount").getAsString());
            assertEquals("941", business(app).taxPayments.get(1).get("form_number").getAsString());

            app.pressItem("sliding_tabs", "History");
            app.settle();
            app.pressItem("viewpager", "$4,200.00");
            shows(app, TaxPaymentReviewActivity.class);
            app.press("action_main");
            app.pressText("Confirm");
            listed(app, "Harbor Office Supply");
            // The $4,200.00 row is expected to be the record with id TP1; the test waits up to
            // 20000 ms for the server to drop it.
            assertTrue(app.waitFor(() -> business(app).taxPayments.stream().noneMatch(t -> t.get("id").getAsString().equals("TP1")), 20000));
            // Only the payment made above is left.
            assertEquals(1, business(app).taxPayments.size());
        }
    }
}
