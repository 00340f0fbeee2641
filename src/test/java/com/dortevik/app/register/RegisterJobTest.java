package com.dortevik.app.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.webview.AttachImageBridge;

/** Registration and password reset pages of the login screen, and a login that the server sends to registration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class RegisterJobTest {

    @Test
    public void thePagesArePostedAndTheirAnswersEndTheFlowAtLogin() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.pressItem("springboard", "Accounts");
            assertTrue(app.waitFor(() -> app.current instanceof LoginActivity, 10000));
            String base = app.server.baseUrl();

            // Register: the page gets the app's base parameters and the services' address; it ends with its custom event.
            WebView page = openPage(app, "register_button", base + "/web/register.html");
            Map<String, String> posted = WebPostShadow.posted(page);
            assertEquals(base + "/sami", posted.get("samiurl"));
            assertEquals("firstunited", posted.get("org"));
            assertTrue(posted.toString(), posted.get("did") != null && posted.containsKey("appversionexternalid"));
            app.pressOnPage("Continue to log in");
            assertTrue(app.waitFor(() -> app.current instanceof LoginActivity, 10000));

            // Forgot password: the page answers through the bridge; a malformed answer is dropped, a good one shown at login.
            page = openPage(app, "reset_password_button", base + "/web/usermaintenance.html");
            AttachImageBridge bridge = (AttachImageBridge) shadowOf(page).getJavascriptInterface("Android");
            bridge.smartFormResponse("{code: 200, message:");
            assertTrue(app.current instanceof RegisterActivity);
            app.pressOnPage("Done");
            assertTrue(app.waitFor(() -> app.current instanceof LoginActivity
                    && app.texts().contains("Your password was reset."), 10000));

            // A user without online banking is sent to registration with the name entered.
            app.type("txt_username", "newuser");
            app.type("txt_password", "anything");
            app.press("b_submit");
            assertTrue(app.waitFor(() -> app.current instanceof RegisterActivity, 10000));
            assertEquals("newuser", WebPostShadow.posted(((RegisterActivity) app.current).webView).get("username"));
        }
    }

    private static WebView openPage(AppDriver app, String button, String url) {
        app.press(button);
        assertTrue(app.waitFor(() -> app.current instanceof RegisterActivity, 10000));
        WebView page = ((RegisterActivity) app.current).webView;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        return page;
    }
}
