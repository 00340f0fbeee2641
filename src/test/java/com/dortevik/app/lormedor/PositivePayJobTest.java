/*
 * Logs in, opens Positive Pay from the menu and inspects the LormeDorFragment's WebView: the page
 * it loaded from the bank's base URL, and the form fields WebPostShadow captured from the post.
 * The posted token is looked up in the bank's SSO tokens to check its service and user, and the
 * posted session must be one the bank holds.
 */
package com.dortevik.app.lormedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.lormedor.LormeDorFragment;
import bank.SsoServices;

/** Positive pay: the bank signs the user on to its page, which the screen posts to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class PositivePayJobTest {

    @Test
    public void thePageIsPostedWithTheTokenTheBankIssued() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Positive Pay");
            String url = app.server.baseUrl() + "/web/positivepay.html";
            // fragment(app) is null until the fragment is added, so it is checked before its
            // WebView is read.
            assertTrue(app.waitFor(() -> fragment(app) != null && url.equals(shadowOf(fragment(app).webView).getLastLoadedUrl()), 10000));
            assertTrue(app.texts().contains("Positive Pay"));

            Map<String, String> posted = WebPostShadow.posted(fragment(app).webView);
            // A token the bank never issued would give null here and fail on the next line.
            SsoServices.Token token = app.server.bank().ssoTokens.get(posted.get("token"));
            assertEquals("account_reconciliation_positive_pay_sso", token.service);
            assertEquals("jsmith", token.uid);
            assertTrue(app.server.bank().sessions.containsKey(posted.get("session")));
        }
    }

    /**
     * Finds the fragment by its tag in the current activity, which must be a FragmentActivity;
     * gives null while the fragment is not yet added.
     */
    private static LormeDorFragment fragment(AppDriver app) {
        return (LormeDorFragment) ((FragmentActivity) app.current).getSupportFragmentManager()
                .findFragmentByTag("positive_pay_account_reconciliation");
    }
}
