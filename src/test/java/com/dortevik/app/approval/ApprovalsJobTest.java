/*
 * Logs in as business user acmeco and works through the approvals list: two pending items, the
 * list reopened, a sort by amount, the mobile user approved, then a filter to wire type and the
 * wire rejected. Each row is a WebView, and its HTML is read from Robolectric's record of the last
 * loadDataWithBaseURL call. rows counts the items in the adapter of the RecyclerView that holds
 * the row containers. Each result is checked in the dialog text and in the business's approvals
 * JSON in the bank, where index 0 is the wire and index 1 the mobile user.
 */
package com.dortevik.app.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.app.approval.activity.ApprovalDetailsActivity;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Approvals: the pending list, shown again when opened again, sorted by amount, an item approved from its details page;
 * filtered by type, the other rejected from its details page. Each result's dialog closes the details, and the item
 * leaves the pending list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class}, qualifiers = "h1400dp")
public class ApprovalsJobTest {

    @Test
    public void itemsAreApprovedAndRejectedFromTheirDetails() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Accounts", "acmeco", "Passw0rd!");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof DashboardActivity
                    && app.texts().contains("Operating Account"), 20000));
            app.openMenuItem("Approvals");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && rows(app) == 2, 20000));
            app.back(); // opened again, its list already loaded
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 10000));
            app.openMenuItem("Approvals");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> rows(app) == 2, 20000));
            // Row 1 is the top row, and by default the most recent item, the wire, comes first.
            assertTrue(row(app, 1), row(app, 1).contains("Wire to Keystone")); // the latest first
            app.press("sort_button");
            app.pressText("Amount, low to high");
            // Sorting from low to high amount moves the mobile user request above the wire.
            assertTrue(row(app, 1), row(app, 1).contains("New mobile user"));
            // With no index, this presses the first row's container, which opens the details for
            // the top item.
            app.press("history_html_container");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof ApprovalDetailsActivity
                    && shown(app).contains("New mobile user"), 20000));
            app.press("btn_one");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("User AP-502 was approved."), 20000));
            app.pressText("OK");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && rows(app) == 1 && row(app, 1).contains("Wire to Keystone"), 20000));
            // The approvals entry at index 1 is the mobile user, now marked Approved.
            assertEquals("Approved", app.server.bank().businesses.get("acmeco").approvals.get(1).get("status").getAsString());
            app.press("filter_button");
            app.settle();
            ViewGroup type = app.view("grp_type");
            // The type group's switch shares its id with the first btn_checkbox_or_switch on
            // screen, so the id is looked up there and the switch is then found inside grp_type.
            // The Wire option is found by its tag.
            type.findViewById(app.view("btn_checkbox_or_switch").getId()).performClick();
            View wire = type.findViewWithTag("Wire");
            wire.performClick();
            app.pressText("Apply");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> rows(app) == 1, 20000));
            assertTrue(app.texts().toString(), app.texts().contains("Filtered by: Type"));
            assertTrue(row(app, 1), row(app, 1).contains("Wire to Keystone"));
            app.press("history_html_container");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof ApprovalDetailsActivity
                    && shown(app).contains("Wire to Keystone"), 20000));
            app.press("btn_two");
            // The server's status is awaited first, then the dialog text, so a failure tells
            // whether the request or the dialog was missing.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> "Rejected".equals(
                    app.server.bank().businesses.get("acmeco").approvals.get(0).get("status").getAsString()), 20000));
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains("Wire AP-501 was rejected."), 20000));
            app.pressText("OK");
            // With both items handled the list empties, and rows reports zero through its
            // exception path.
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && rows(app) == 0, 20000));
        }
    }

    /** The HTML the list's nth row shows. */
    private static String row(AppDriver app, int n) {
        // The data is taken from the WebView's last load, and a row that never loaded gives no
        // record to read.
        return shadowOf((WebView) app.view("history_html@" + n)).getLastLoadDataWithBaseURL().data;
    }

    private static String shown(AppDriver app) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) app.view("webview")).getLastLoadDataWithBaseURL();
        // Before the first load there is no record, so an empty string lets the waits keep polling
        // instead of failing.
        return page == null ? "" : page.data;
    }

    private static int rows(AppDriver app) {
        try {
            return ((RecyclerView) app.view("history_html_container").getParent()).getAdapter().getItemCount();
        } catch (IllegalStateException e) {
            // An IllegalStateException is taken as zero rows, and the final wait for an emptied
            // list depends on this.
            return 0;
        }
    }
}
