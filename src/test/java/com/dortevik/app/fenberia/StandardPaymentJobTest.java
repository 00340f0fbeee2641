/*
 * Drives one business's payments through the app from end to end: an ACH payment is refused above
 * the limit, then made for less through the create, calendar and submit screens; a processed
 * payment from the History tab is paid again as a weekly one, which is then edited; and the first
 * payment is deleted. After each step the test checks the screen shown and the payments in the
 * server's business record. Later checks read the newest record as the last in the list, so the
 * steps must run in this order.
 */
package com.dortevik.app.fenberia;

import static com.dortevik.app.fenberia.BusinessScreens.business;
import static com.dortevik.app.fenberia.BusinessScreens.listed;
import static com.dortevik.app.fenberia.BusinessScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaSubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A standard (ACH) business payment: its form with the amount over the limit refused, the calendar, submitted; a
 * processed wire paid again as a weekly one, which is then changed; the first one deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class StandardPaymentJobTest {

    /**
     * A single test, because each step works on records that the earlier steps left on the server.
     */
    @Test
    public void anAchPaymentIsCreatedAndAwaitsApproval() throws Exception {
        try (AppDriver app = BusinessScreens.open("Business Payments", "Harbor Office Supply")) {
            app.press("parallax_button_1");
            app.pressText("Single payment");
            shows(app, FenbeRiaCreatePayment.class);
            for (String pick : new String[]{"value:Harbor Office Supply", "value@2:ACH", "value@3:Credit",
                    "value@4:Operating Account *0200"}) {
                // Each pick is split at its first colon into a view name and an item:
                // "value@2:ACH" presses the item "ACH" in the view "value@2".
                app.pressItem(pick.substring(0, pick.indexOf(':')), pick.substring(pick.indexOf(':') + 1));
                app.settle();
            }
            app.type("currency", "12000.00");
            ((TextInputLayout) app.view("layout_wrapper@2")).getEditText().performClick();
            app.settle();
            app.press("button_ok");
            app.press("button_done");
            // The failure message is the list of texts on the screen, so a failed run shows what
            // appeared instead of the refusal.
            assertTrue(app.texts().toString(), app.texts().contains("The amount is above your limit."));
            // The form is still open after the refusal, so only the amount is typed again before
            // submitting.
            app.type("currency", "640.00");
            app.press("button_done");

            shows(app, FenbeRiaSubmitPayment.class);
            assertTrue(app.texts().toString(), app.texts().contains("$640.00"));
            app.press("grp_submit_button");
            listed(app, "Harbor Office Supply");
            // The newest payment is taken to be the last one in the business's list.
            JsonObject made = business(app).payments.get(business(app).payments.size() - 1);
            assertEquals("640.00", made.get("amount").getAsString());
            assertEquals("RP1", made.get("payee_id").getAsString());
            assertEquals("Awaiting Approval", made.get("status").getAsString());

            // a processed wire paid again, now weekly
            app.pressItem("sliding_tabs", "History");
            app.settle();
            // The history list is found by going up the parents from a row showing $640.00 until a
            // RecyclerView is reached.
            View row = BatchPaymentJobTest.find(app.current.getWindow().getDecorView(), "$640.00");
            while (!(row instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            ((RecyclerView) row).scrollToPosition(((RecyclerView) row).getAdapter().getItemCount() - 1); // the processed ones last
            app.settle();
            row = BatchPaymentJobTest.find(app.current.getWindow().getDecorView(), "$5,000.00");
            assertTrue(app.texts().toString(), row != null);
            // The search climbs from the amount's text to the row that holds a history_menu, so
            // the menu opened belongs to this payment and not to another row.
            while (row.findViewById(app.view("history_menu").getId()) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(app.view("history_menu").getId()).performClick();
            app.pressText("Pay again");
            shows(app, FenbeRiaCreatePayment.class);
            // pick tries each spinner in turn, because the position of the frequency and end
            // choices on this form is not fixed.
            pick(app, "Weekly");
            pick(app, "Until I cancel");
            ((TextInputLayout) app.view("layout_wrapper@2")).getEditText().performClick();
            app.settle();
            app.press("button_ok");
            app.press("button_done");
            shows(app, FenbeRiaSubmitPayment.class);
            app.press("grp_submit_button");
            listed(app, "Keystone Logistics");
            // This record is kept in made and is not read again after the edit, so the edit must
            // change this same object.
            made = business(app).payments.get(business(app).payments.size() - 1);
            assertEquals("RP2", made.get("payee_id").getAsString());
            assertEquals("5000.00", made.get("amount").getAsString());
            assertEquals("Weekly", made.get("recurring_frequency").getAsString());

            // the weekly one changed from its review; the first one deleted from its review
            app.pressItem("viewpager", "$5,000.00");
            shows(app, FenbeRiaReviewPayment.class);
            PaymentReviewJobTest.action(app, "action_more", "Edit");
            shows(app, FenbeRiaCreatePayment.class);
            app.type("currency", "4800.00");
            app.press("button_done");
            shows(app, FenbeRiaSubmitPayment.class);
            app.press("grp_submit_button");
            listed(app, "$4,800.00");
            // The amount changes on the object read before the edit, so the edit updates the
            // record and adds no new one.
            assertEquals("4800.00", made.get("amount").getAsString());
            assertEquals("Weekly", made.get("recurring_frequency").getAsString());
            app.pressItem("viewpager", "$640.00");
            shows(app, FenbeRiaReviewPayment.class);
            PaymentReviewJobTest.action(app, "action_main", "Delete");
            app.pressText("OK");
            listed(app, "Harbor Office Supply");
            // The deletion is waited for, up to 20000 ms, until the list holds five payments.
            assertTrue(app.waitFor(() -> business(app).payments.size() == 5, 20000));
            // The has check skips records without an amount, which would otherwise fail on get.
            assertTrue(business(app).payments.stream().noneMatch(p -> p.has("amount") && "640.00".equals(p.get("amount").getAsString())));
        }
    }

    /** Picks the choice in the form's spinner that offers it. */
    static void pick(AppDriver app, String choice) {
        // Tries "value@1", "value@2" and so on until a spinner offers the choice; a
        // RuntimeException from pressItem means this spinner does not offer it.
        for (int i = 1; ; i++) {
            try {
                app.pressItem("value@" + i, choice);
                app.settle();
                return;
            } catch (RuntimeException notThere) {
                // When i reaches 20 without a match, the test fails with the choice and the
                // screen's texts, so at most 19 spinners are tried.
                assertTrue(choice + " " + app.texts(), i < 20);
            }
        }
    }
}
