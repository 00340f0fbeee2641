/*
 * Logs in, presses the dashboard's floating button, and checks the smart dashboard screen. The
 * checks cover its title, the two web views in the widget list, the URL each view loaded from the
 * test server, and the form fields each view posted, which are read back through WebPostShadow.
 * The greeting's posted session must be a key of the server's live sessions.
 */
package com.dortevik.app.smartdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The dashboard's floating button opens the smart dashboard: the server's section with its web widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class SmartDashboardJobTest {

    @Test
    public void theSectionShowsItsWidgetsPostedWithTheirParameters() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.press("floating_action_button");
            // The screen change can take up to 20 s, and settle then lets the list lay out its
            // children before they are counted.
            assertTrue(app.waitFor(() -> app.current instanceof SmartDashboardActivity, 20000));
            app.settle();
            assertTrue(app.texts().contains("My Dashboard"));

            RecyclerView widgets = app.view("widget_list");
            // getChildCount counts only laid-out children, so both widgets must fit on the screen
            // for this to be 2.
            assertEquals(2, widgets.getChildCount());
            WebView greeting = (WebView) widgets.getChildAt(0);
            assertEquals(app.server.baseUrl() + "/web/widget_greeting.html", shadowOf(greeting).getLastLoadedUrl());
            Map<String, String> posted = WebPostShadow.posted(greeting);
            assertEquals("John", posted.get("firstname"));
            assertTrue(app.server.bank().sessions.containsKey(posted.get("session")));
            WebView rates = (WebView) widgets.getChildAt(1);
            assertEquals(app.server.baseUrl() + "/web/widget_rates.html", shadowOf(rates).getLastLoadedUrl());
            assertEquals("firstunited", WebPostShadow.posted(rates).get("org"));
        }
    }
}
