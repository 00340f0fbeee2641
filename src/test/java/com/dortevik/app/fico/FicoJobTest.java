/*
 * Drives the logged-in user's credit score screen from end to end. It checks the score text, the
 * reason lines, the disclosure and the score image; then the education link, which must open a web
 * view at the server's page; then an opt-out, which returns to the dashboard, is recorded on the
 * server and makes the next visit show the refusal message.
 */
package com.dortevik.app.fico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The menu's FICO Score: the score with its images, reasons and disclosures, and its page on credit scores; an opt-out,
 * after which the bank refuses the score.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class FicoJobTest {

    @Test
    public void theScoreShowsUntilTheUserOptsOut() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("FICO Score");
            // The score arrives from the server, so the test waits up to 20000 ms; the message
            // names the screen and its texts if it never appears.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Your FICO Score this quarter: 742"), 20000));
            List<String> texts = app.texts();
            // A reason's text is expected right after its number label.
            assertEquals("Length of time accounts have been established", texts.get(texts.indexOf("1") + 1));
            // The second reason's advice comes four texts after its number label.
            assertEquals("Keeping balances low compared with limits helps.", texts.get(texts.indexOf("2") + 4));
            assertTrue(texts.contains("Scores are updated once a quarter.\n\nSeeing your score does not affect it."));
            assertTrue("the score's image, from the bank's images, shows",
                    app.waitFor(() -> ((ImageView) app.view("ficoScore")).getDrawable() != null, 20000));

            // Its education link opens the bank's page on credit scores.
            app.press("fico_education_1_textView");
            // Robolectric's shadow reports the URL the web view last loaded, which must be the
            // server's base URL plus the education page's path.
            assertTrue(app.waitFor(() -> app.current instanceof WebViewActivity && (app.server.baseUrl() + "/images/ficoeducation.html")
                    .equals(shadowOf(((WebViewActivity) app.current).webView).getLastLoadedUrl()), 10000));
            // Finishing the web view must bring the score screen back with the score still shown.
            app.current.finish();
            assertTrue(app.waitFor(() -> app.texts().contains("Your FICO Score this quarter: 742"), 20000));

            app.press("fico_optout_textView");
            app.pressText("Opt out");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 20000));
            // The server records the logged-in user's name among the opt-outs.
            assertTrue(app.server.bank().ficoOptOuts.contains("jsmith"));

            app.openMenuItem("FICO Score");
            // After the opt-out, the server refuses the score and the screen shows this message
            // instead.
            assertTrue("the bank no longer gives the score", app.waitFor(() -> app.texts().contains(
                    "You chose not to see your FICO Score. Call us to see it again."), 20000));
        }
    }
}
