/*
 * Tests the business batch payment flow for the seeded business user on a screen 1400dp high.
 * Shared helpers open the batch payment screen, choose the weekly batch on its confirm screen, and
 * change one recipient's amount. pressRow finds a text anywhere in the window and clicks its
 * nearest clickable ancestor. The tests check that a first chosen batch shows no required-field
 * error and that an edited amount can be edited again after the activity is recreated. A full
 * round trip submits a weekly batch, edits it to monthly, and deletes it and the seeded batch
 * payment, checked against the payments the bank records.
 */
package com.dortevik.app.fenberia;

import static com.dortevik.app.fenberia.BusinessScreens.business;
import static com.dortevik.app.fenberia.BusinessScreens.listed;
import static com.dortevik.app.fenberia.BusinessScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.app.fenberia.batch.activity.FenbeRiaConfirmBatch;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaSelectBatch;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaSubmitBatchPayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A batch payment: a batch picked, an entry's amount changed, its calendar, weekly, submitted; it awaits approval with the
 * batch's total. It is changed to monthly and deleted from its review, and so is the seeded batch payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class BatchPaymentJobTest {

    /** Presses the form row that shows the text (its tap listener is on the row). */
    static void pressRow(AppDriver app, String text) {
        // The text must be on screen: if find returns null, the next line throws, and the climb
        // stops at the first ancestor that has a click listener.
        View found = find(app.current.getWindow().getDecorView(), text);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        // Settling after the click lets whatever the row opens finish before the caller goes on.
        found.performClick();
        app.settle();
    }

    /**
     * Depth-first, children in order: returns the first TextView whose whole text equals the given
     * text (contentEquals accepts any CharSequence, such as spanned text), or null if there is
     * none.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void openBatchPayment(AppDriver app) {
        // The first parallax button opens the payment type picker, and Batch payment leads to the
        // create screen.
        app.press("parallax_button_1");
        app.pressText("Batch payment");
        shows(app, FenbeRiaCreateBatchPayment.class);
    }

    private static void chooseWeeklyPayroll(AppDriver app) {
        // The row's label has no listener of its own, so pressRow clicks the row that holds it,
        // which opens the batch list.
        pressRow(app, "Choose a batch");
        shows(app, FenbeRiaSelectBatch.class);
        app.pressItem("list_batches", "Weekly Payroll");
        shows(app, FenbeRiaConfirmBatch.class);
    }

    /** Opens the recipient's row showing that amount and saves the typed one. */
    private static void editAmount(AppDriver app, String shown, String typed) {
        // The recipient's row is found by the amount it shows; the amount typed in its editor
        // replaces that amount on save.
        app.pressText(shown);
        app.type("amount_entry", typed);
        app.press("btn_save");
    }

    @Test
    public void aFirstChosenBatchShowsNoRequiredFieldError() throws Exception {
        try (AppDriver app = BusinessScreens.open("Business Payments", "Harbor Office Supply")) {
            openBatchPayment(app);
            chooseWeeklyPayroll(app);
            // Confirming returns to the create screen with the batch filled in, where no
            // required-field error may show yet.
            app.press("grp_confirm_button");
            shows(app, FenbeRiaCreateBatchPayment.class);
            assertTrue(app.texts().contains("Weekly Payroll"));
            assertFalse(app.texts().toString(), app.texts().contains("This field is required."));
        }
    }

    @Test
    public void anAmountEditedBeforeTheScreenIsRecreatedCanBeEditedAgain() throws Exception {
        try (AppDriver app = BusinessScreens.open("Business Payments", "Harbor Office Supply")) {
            openBatchPayment(app);
            chooseWeeklyPayroll(app);
            editAmount(app, "$850.00", "900.00");
            // recreate rebuilds the activity as a configuration change would; the confirm screen
            // must come back showing the edited $900.00.
            app.recreate();
            shows(app, FenbeRiaConfirmBatch.class);
            // The same entry is edited a second time (900 to 950), then the entry shown as $920.00
            // is changed to 1,000.
            editAmount(app, "$900.00", "950.00");
            editAmount(app, "$920.00", "1000.00");
            // The remaining entries add up to 780 in both tests (2,600 − 900 − 920 here before the
            // edits, 2,730 − 950 − 1,000 now), so the total must follow each edit.
            assertTrue(app.texts().toString(), app.texts().contains("$2,730.00"));
        }
    }

    @Test
    public void aBatchIsPaid() throws Exception {
        try (AppDriver app = BusinessScreens.open("Business Payments", "Harbor Office Supply")) {
            openBatchPayment(app);
            // the one originating id can be picked before a batch is chosen
            assertTrue(((FenbeRiaCreateBatchPayment) app.current).originatingIdSpinner.spinner.isEnabled());
            chooseWeeklyPayroll(app);
            editAmount(app, "$850.00", "900.00");
            // The total after one edit: 900 for the edited entry plus 920 and 780 for the others.
            assertTrue(app.texts().toString(), app.texts().contains("$2,600.00"));
            app.press("grp_confirm_button");
            shows(app, FenbeRiaCreateBatchPayment.class);
            // The end icon opens the calendar; after it settles, OK takes the date it offers.
            app.press("text_input_end_icon");
            app.settle();
            app.press("button_ok");
            app.pressItem("value@5", "Acme Co Payables");
            app.settle();
            // pick is shared with StandardPaymentJobTest: first the frequency, then the end
            // condition.
            StandardPaymentJobTest.pick(app, "Weekly");
            StandardPaymentJobTest.pick(app, "Until I cancel");
            app.press("grp_next_button");
            shows(app, FenbeRiaSubmitBatchPayment.class);
            app.press("action_submit_button");
            listed(app, "Weekly Payroll");
            // One payment was made, so five recorded payments means four were there before; the
            // new one is the last in the list.
            assertEquals(5, business(app).payments.size());
            // The bank's own record object is kept, so the check after the edit below only passes
            // if the edit updates this record in place.
            JsonObject made = business(app).payments.get(business(app).payments.size() - 1);
            assertEquals("RB1", made.get("batch_id").getAsString());
            // The recorded amount is the batch total as a plain decimal string.
            assertEquals("2600.00", made.get("creditamount4Calculation").getAsString());
            assertEquals("Awaiting Approval", made.get("status").getAsString());
            assertEquals("Weekly", made.get("recurring_frequency").getAsString());

            // the weekly one changed to monthly and deleted from its review; the seeded one deleted
            app.pressItem("sliding_tabs", "History");
            app.settle();
            // The History row is found by the amount it shows.
            app.pressItem("viewpager", "$2,600.00");
            shows(app, FenbeRiaReviewPayment.class);
            // Edit sits in the sheet behind the action_more footer button.
            PaymentReviewJobTest.action(app, "action_more", "Edit");
            shows(app, FenbeRiaCreateBatchPayment.class);
            StandardPaymentJobTest.pick(app, "Monthly");
            app.press("grp_next_button");
            shows(app, FenbeRiaSubmitBatchPayment.class);
            app.press("action_submit_button");
            listed(app, "Weekly Payroll");
            assertEquals("Monthly", made.get("recurring_frequency").getAsString());
            // Deletes both batch payments by amount: the one just made (2,600) and the seeded one
            // (2,550); each deletion needs an OK and returns to the list before the next one.
            for (String amount : new String[]{"$2,600.00", "$2,550.00"}) {
                app.pressItem("viewpager", amount);
                shows(app, FenbeRiaReviewPayment.class);
                PaymentReviewJobTest.action(app, "action_main", "Delete");
                app.pressText("OK");
                listed(app, "Weekly Payroll");
            }
            // Five minus the two deleted leaves three, none of them tied to a batch.
            assertTrue(app.waitFor(() -> business(app).payments.size() == 3, 20000));
            assertTrue(business(app).payments.stream().noneMatch(p -> p.has("batch_id")));
        }
    }
}
