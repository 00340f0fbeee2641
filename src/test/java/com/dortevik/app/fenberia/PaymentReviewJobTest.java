/*
 * Takes three kinds of business payment through the review screen: a single payment, a batch
 * payment and an uploaded file. Each is opened from the History tab by what its row shows and
 * checked against the bank's record by id. action opens a footer button's sheet and clicks the row
 * with the given label; payment looks a record up by id and returns null once it is gone;
 * assertNoPayeeRows checks that the single-payee routing label is hidden. Each step starts from
 * the list the previous one returned to, so the steps must run in order in one session.
 */
package com.dortevik.app.fenberia;

import static com.dortevik.app.fenberia.BusinessScreens.business;
import static com.dortevik.app.fenberia.BusinessScreens.listed;
import static com.dortevik.app.fenberia.BusinessScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment;
import com.dortevik.firstunited.R;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaSubmitBatchPayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaSubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import app.resources.ResourceResolver;

/**
 * A business payment's review: denied without and with a reason, edited and sent again, approved; a batch payment
 * denied, edited and sent again, approved (money leaves the account); an uploaded file deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class, qualifiers = "h1400dp")
public class PaymentReviewJobTest {

    /** Opens the footer button's sheet and presses its action with that label. */
    static void action(AppDriver app, String footer, String label) {
        // The footer button is pressed and the screen settled first, so the sheet's rows exist
        // before they are searched.
        app.press(footer);
        app.settle();
        // The loop has no end test: it tries template_action@1, @2 and so on, and only ends by
        // finding the label.
        for (int i = 1; ; i++) {
            View row = app.view("template_action@" + i);
            // The label id is taken from the first template_action_label view, and each row is
            // searched for a view with that id.
            if (label.contentEquals(((TextView) row.findViewById(app.view("template_action_label").getId())).getText())) {
                row.performClick();
                app.settle();
                return;
            }
        }
    }

    /** A batch or a file has many payees: no one payee's routing or account number is shown. */
    private static void assertNoPayeeRows(AppDriver app) {
        // The label is resolved through ResourceResolver, as the app resolves it; if no such line
        // is shown, there is no routing row.
        String routing = ResourceResolver.instance.getString(R.string.alias_fenberia_edit_payment_routing_number_txt);
        assertFalse(app.texts().toString(), app.texts().contains(routing));
    }

    private static JsonObject payment(AppDriver app, String id) {
        // Returns null when no record has the id, which is how the last step sees that a deletion
        // happened.
        return business(app).payments.stream().filter(p -> p.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    @Test
    public void paymentsAreDeniedApprovedAndDeleted() throws Exception {
        try (AppDriver app = BusinessScreens.open("Business Payments", "Harbor Office Supply")) {
            app.pressItem("sliding_tabs", "History");
            app.settle();
            app.pressItem("viewpager", "$1,250.00");
            shows(app, FenbeRiaReviewPayment.class);
            assertTrue(app.texts().toString(), app.texts().contains("Harbor Office Supply"));
            // The first OK, with no reason entered, must not deny the payment: the status stays as
            // it was and the reason input stays open for the second try.
            action(app, "action_main", "Deny");
            app.pressText("OK");
            assertEquals("Awaiting Approval", payment(app, "BP1").get("status").getAsString());
            ((EditText) app.view("reason_input")).setText("Wrong invoice");
            app.pressText("OK");
            listed(app, "Harbor Office Supply");
            // The status is read from the bank until it becomes Denied.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> "Denied".equals(payment(app, "BP1").get("status").getAsString()), 20000));

            // a denied payment is edited and sent again
            app.pressItem("viewpager", "$1,250.00");
            shows(app, FenbeRiaReviewPayment.class);
            app.press("action_more"); // its one other action: edit
            shows(app, FenbeRiaCreatePayment.class);
            // The amount changes from 1,250 to 900, and the bank then stores "900.00".
            app.type("currency", "900.00");
            app.press("button_done");
            shows(app, FenbeRiaSubmitPayment.class);
            app.press("grp_submit_button");
            // The list must show the row's new amount once the payment is sent again.
            listed(app, "$900.00");
            assertEquals("Awaiting Approval", payment(app, "BP1").get("status").getAsString());
            assertEquals("900.00", payment(app, "BP1").get("amount").getAsString());
            app.pressItem("viewpager", "$900.00");
            shows(app, FenbeRiaReviewPayment.class);
            // Approve sits in the action_more sheet.
            action(app, "action_more", "Approve");
            listed(app, "Harbor Office Supply");
            assertTrue(app.waitFor(() -> "Approved".equals(payment(app, "BP1").get("status").getAsString()), 20000));

            // a batch payment denied with a reason, then edited and sent again
            app.pressItem("viewpager", "$2,550.00");
            shows(app, FenbeRiaReviewPayment.class);
            // A batch has many payees, so no single routing row may show.
            assertNoPayeeRows(app);
            action(app, "action_main", "Deny");
            ((EditText) app.view("reason_input")).setText("Bonus missing");
            app.pressText("OK");
            listed(app, "Harbor Office Supply");
            assertTrue(app.waitFor(() -> "Denied".equals(payment(app, "BP2").get("status").getAsString()), 20000));
            app.pressItem("viewpager", "$2,550.00");
            shows(app, FenbeRiaReviewPayment.class);
            app.press("action_more"); // edit
            shows(app, FenbeRiaCreateBatchPayment.class);
            // The batch is sent again without changes and must go back to Awaiting Approval.
            app.press("grp_next_button");
            shows(app, FenbeRiaSubmitBatchPayment.class);
            app.press("action_submit_button");
            listed(app, "Harbor Office Supply");
            assertTrue(app.waitFor(() -> "Awaiting Approval".equals(payment(app, "BP2").get("status").getAsString()), 20000));

            // BigDecimal equality also compares scale, so the balance after approval must equal
            // this value minus 2550.00 exactly, with the same number of decimals.
            BigDecimal before = app.server.bank().account("3000100300").balance;
            app.pressItem("viewpager", "$2,550.00");
            shows(app, FenbeRiaReviewPayment.class);
            // On each poll the entry list is scrolled to its last item until the expected entry's
            // name shows, so the whole batch has loaded before it is approved.
            assertTrue(app.texts().toString(), app.waitFor(() -> {
                RecyclerView list = app.view("template_list");
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return app.texts().toString().contains("Cara Lin");
            }, 20000));
            action(app, "action_more", "Approve");
            listed(app, "Harbor Office Supply");
            assertEquals("Approved", payment(app, "BP2").get("status").getAsString());
            assertEquals(before.subtract(new BigDecimal("2550.00")), app.server.bank().account("3000100300").balance);

            // The uploaded file's row is found by its file name; like a batch, it shows no payee
            // rows.
            app.pressItem("viewpager", "payroll_0412.ach");
            shows(app, FenbeRiaReviewPayment.class);
            assertNoPayeeRows(app);
            app.press("action_main"); // its one negative action: delete
            app.pressText("OK");
            listed(app, "Harbor Office Supply");
            // Deleting removes the record, so the lookup returns null.
            assertTrue(app.waitFor(() -> payment(app, "BP3") == null, 20000));
        }
    }
}
