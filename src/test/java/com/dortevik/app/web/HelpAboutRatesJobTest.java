/*
 * Opens Help, About and Rates after login and checks the page each web screen loads. Help opens
 * RegisterActivity with the user maintenance page and a samiurl value built from the server's base
 * URL. About and Rates open WebViewActivity with the content's pages.
 */
package com.dortevik.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The menu's Help (the user maintenance page, posted), About and Rates (the content's pages). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class HelpAboutRatesJobTest {

    @Test
    public void helpAboutAndRatesOpenTheirPages() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            String base = app.server.baseUrl();
            app.openMenuItem("Help");
            assertTrue(app.waitFor(() -> app.current instanceof RegisterActivity, 10000));
            RegisterActivity help = (RegisterActivity) app.current;
            assertEquals(base + "/web/usermaintenance.html", shadowOf(help.webView).getLastLoadedUrl());
            // The posted form must carry the server's sami address under samiurl.
            assertEquals(base + "/sami", WebPostShadow.posted(help.webView).get("samiurl"));

            // Closing Help returns to the auxiliary menu, where About is picked next.
            help.finish();
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity, 10000));
            app.pressItem("auxiliary_menu_fragment", "About");
            assertTrue(app.waitFor(() -> app.current instanceof WebViewActivity, 10000));
            assertEquals(base + "/images/aboutus.html", shadowOf(((WebViewActivity) app.current).webView).getLastLoadedUrl());

            app.openMenuItem("Rates");
            // Rates opens while the About WebViewActivity may still be current, so the class check
            // alone could pass at once; the wait also demands the rates URL.
            assertTrue(app.waitFor(() -> app.current instanceof WebViewActivity
                    && (base + "/images/rates.html").equals(shadowOf(((WebViewActivity) app.current).webView).getLastLoadedUrl()), 10000));
        }
    }
}
