/*
 * Drives the app through AppDriver against the bank server it holds (app.server.bank()) to test
 * the check-order e-form and a PDF question fragment. The first test opens the form from the menu
 * and shows that pressing Order with nothing answered only brings up a required-answers alert. It
 * then fills answers by indexed view ids, sends the form, and reads the order the bank recorded to
 * check the answers it kept. The second test rewrites the bank's image content before login, then
 * adds the fragment by hand and checks that its text still shows.
 */
package com.dortevik.app.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dortevik.firstunited.R;
import com.dortevik.test.AppDriver;
import com.google.gson.JsonObject;
import com.dortevik.test.PlayServicesShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.eform.model.EFormQuestion;
import app.eform.question.EformPdfQuestion;
import bank.EformServices;

/** E-forms: the bank answers the menu's Order Checks (featurescreen) with a form (203); its answers go back and are kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class EformJobTest {

    @Test
    public void theCheckOrderFormIsFilledInAndSent() throws Exception {
        // Try-with-resources closes the driver at the end of each test, even when an assertion
        // fails.
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Order Checks");
            // The form loads asynchronously, so the test waits up to 20 seconds for one of its
            // question labels; on timeout the message lists the current screen and its texts.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("First check number"), 20000));
            // the form's required questions are checked before anything is sent
            app.pressText("Order");
            assertTrue(app.texts().toString(), app.texts().contains("Please answer all required questions."));
            app.pressText("OK");

            // Question 2 is answered from a list, 3 and 6 by typing, and 5 by one press, which the
            // bank later records as "true"; question 4 is never touched.
            app.pressItem("answer@2", "2 boxes");
            app.type("answer@3", "1201");
            app.press("answer@5");
            app.type("answer@6", "Blue, please");
            app.pressText("Order");
            // The order number is CO followed by digits the test cannot know ahead, so a pattern
            // is matched; "2 boxes" must be the choice made above.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().stream()
                    .anyMatch(t -> t.matches("Your order CO\\d+ for 2 boxes of checks was received\\.")), 20000));
            // The first recorded order is the one just sent, with its answers stored as strings
            // keyed by question id.
            EformServices.CheckOrder order = app.server.bank().checkOrders.get(0);
            // The test never set the account answer, so this is the value the form started with.
            assertEquals("Everyday Checking *3456", order.answers.get("account"));
            assertEquals("1201", order.answers.get("first_number"));
            assertEquals("Blue, please", order.answers.get("note"));
            // The delivery date was left as the form had it, so only its leading "2" is checked.
            assertTrue(order.answers.toString(), order.answers.get("deliver_by").startsWith("2"));
            assertEquals("true", order.answers.get("express"));
        }
    }

    @Test
    public void aPdfQuestionWithoutIndicatorImagesStillShowsItsText() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // the bank's content names the indicator images as state lists, which draw nothing on their own
            JsonObject stateList = new JsonObject();
            stateList.addProperty("uri", "eform_indicator.xml");
            stateList.addProperty("kind", "STATE_LIST");
            // The image entry goes into the default/en content before login, so the app loads it
            // along with the rest of the bank's content.
            app.server.bank().content.getAsJsonObject("default").getAsJsonObject("en").getAsJsonObject("images")
                    .add("eform_indicator", stateList);
            app.logInToDashboard();
            // The fragment is added directly rather than reached from a menu; its question is
            // parsed from JSON, and both of its label keys name the state-list image.
            EformPdfQuestion pdf = new EformPdfQuestion();
            pdf.getArguments().putSerializable("eform_question", new EFormQuestion(new JSONObject(
                    "{\"id\": \"terms\", \"type\": \"PDF\", \"text\": \"Check order terms\","
                            + " \"checked_label\": \"eform_indicator\", \"unchecked_label\": \"eform_indicator\"}")));
            ((FragmentActivity) app.current).getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, pdf).commitNow();
            // Even with indicator images that draw nothing, the question view must stay visible
            // and hold the question's text.
            View question = pdf.getView().findViewById(R.id.question);
            assertEquals(View.VISIBLE, question.getVisibility());
            assertEquals("Check order terms", ((android.widget.TextView) question).getText().toString());
        }
    }
}
