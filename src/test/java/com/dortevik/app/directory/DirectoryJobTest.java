/*
 * Walks the contact directory from its groups to a group's list and on to a store's detail, twice:
 * once for an office without a map and once for a partner merchant with one. Screens are left with
 * finish, and each return is awaited by class before the next press, so every press lands on the
 * list that is current.
 */
package com.dortevik.app.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dortevik.app.location.activity.StoreDetailActivity;
import com.dortevik.firstunited.R;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The contact directory: its groups, a group's stores and offices, and a store's detail (with its map when it has one). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class DirectoryJobTest {

    @Test
    public void groupsListTheirOpenStoresAndAStoreShowsItsDetail() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Directory");
            assertTrue(app.waitFor(() -> app.current instanceof DirectoryActivity && app.texts().contains("Partner Merchants"), 10000));
            assertTrue(app.texts().contains("Bank Departments"));

            app.pressItem("listview", "Bank Departments");
            assertTrue(app.waitFor(() -> app.current instanceof DirectoryListActivity, 10000));
            app.settle();
            // The office list shows each listed office together with its phone number.
            assertTrue(app.texts().containsAll(Arrays.asList("Loan Center", "Card Services", "1-800-555-0160")));
            assertFalse("a closed office is not listed", app.texts().contains("Trust Department"));

            app.pressItem("listview", "Loan Center");
            // The contact's name marks the detail as loaded, and the address and phone are checked
            // after it.
            assertTrue(app.waitFor(() -> app.current instanceof StoreDetailActivity && app.texts().contains("Dana Wells"), 10000));
            assertTrue(app.texts().containsAll(Arrays.asList("120 Main Street", "Dover, DE 19901", "302-555-0150")));
            assertEquals("an office without a map shows none", View.GONE, app.current.findViewById(R.id.map).getVisibility());

            app.current.finish(); // back to the groups
            assertTrue(app.waitFor(() -> app.current instanceof DirectoryListActivity, 10000));
            // A second finish leaves the office list for the groups.
            app.current.finish();
            assertTrue(app.waitFor(() -> app.current instanceof DirectoryActivity, 10000));
            app.pressItem("listview", "Partner Merchants");
            assertTrue(app.waitFor(() -> app.current instanceof DirectoryListActivity, 10000));
            app.settle();
            // Corner Coffee is a partner merchant, and unlike the office its detail has a map.
            app.pressItem("listview", "Corner Coffee");
            assertTrue(app.waitFor(() -> app.current instanceof StoreDetailActivity && app.texts().contains("302-555-0111"), 10000));
            // the map takes the top of the screen; the offer is the list's last row
            assertTrue(app.describe().toString().contains("10% off with your First United card"));
            assertEquals(View.VISIBLE, app.current.findViewById(R.id.map).getVisibility());
        }
    }
}
