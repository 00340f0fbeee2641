/*
 * Checks three shared menu buttons. Share on the springboard fires a chooser wrapping a send
 * intent with fixed text. After login, Online Services loads the blog page in ExternalUrlActivity,
 * and Budget loads a web page in ExternalInterfaceActivity whose posted form carries a session the
 * server knows.
 */
package com.dortevik.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Buttons the menus share: Share, a web page of the content, and a partner interface posted with the session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class ButtonDispatcherJobTest {

    @Test
    public void shareExternalUrlAndInterfaceStartTheirScreens() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.pressItem("springboard", "Share");
            // The share goes out as a chooser, and the send intent travels nested inside it under
            // EXTRA_INTENT.
            Intent chooser = app.startedWith(Intent.ACTION_CHOOSER);
            assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("Bank with us on the go.\nGet the app from your app store.", share.getStringExtra(Intent.EXTRA_TEXT));

            app.logIn("Accounts", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.texts().contains("Everyday Checking"), 20000));
            app.openMenuItem("Online Services");
            assertTrue(app.waitFor(() -> app.current instanceof ExternalUrlActivity, 10000));
            // The expected URL is built from the test server's base URL, so the page must be
            // loaded from that server.
            assertEquals(app.server.baseUrl() + "/images/blog.html", shadowOf(((ExternalUrlActivity) app.current).webView).getLastLoadedUrl());
            assertTrue(app.texts().contains("Online Services"));

            // Finishing the web screen returns to the auxiliary menu, where Budget is picked next.
            app.current.finish();
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity, 10000));
            app.pressItem("auxiliary_menu_fragment", "Budget");
            assertTrue(app.waitFor(() -> app.current instanceof ExternalInterfaceActivity, 10000));
            ExternalInterfaceActivity budget = (ExternalInterfaceActivity) app.current;
            assertEquals(app.server.baseUrl() + "/web/budget.html", shadowOf(budget.webView).getLastLoadedUrl());
            // The value posted in the form's session field must be a key of the server's sessions
            // map, meaning a session that login opened.
            assertTrue(app.server.bank().sessions.containsKey(WebPostShadow.posted(budget.webView).get("session")));
        }
    }
}
