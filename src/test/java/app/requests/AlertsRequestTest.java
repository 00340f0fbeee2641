/*
 * Covers two alert requests. AlertsRequest sends the alert type and account number to
 * alertsallcontent and builds AlertCategory items from the groups: a card_number_ending gives a
 * DescribedAlertCategory, and a parent_id adds the group to its parent's children while it also
 * stays in the flat list. Each alert joins the group named by its group_id, and the full alert
 * list is also placed in the response extras. AlertsContactInfoRequest reads the first email and
 * phone number into a ContactInfo whose verified flag depends on that number being non-empty.
 */
package app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.alerts.settings.AlertCategory;
import app.alerts.settings.AlertSettings;
import app.alerts.settings.AlertType;
import app.alerts.settings.BaseAlertCategory;
import app.alerts.settings.ContactInfo;
import app.alerts.settings.DescribedAlertCategory;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ObjectResponse;

/** Alert settings: groups (card groups described, child groups under their parent) with their alerts; the delivery contacts. */
@RunWith(RobolectricTestRunner.class)
public class AlertsRequestTest {

    @Rule
    public final ServiceStub stub = new ServiceStub();

    @Test
    @SuppressWarnings("unchecked")
    public void groupsNestUnderTheirParentAndHoldTheirAlerts() throws Exception {
        stub.reply("alertsallcontent", 200, new JSONObject()
                .put("groups", new JSONArray().put(new JSONObject().put("group_id", 1).put("name", "Balances"))
                        .put(new JSONObject().put("group_id", 2).put("name", "Debit card").put("card_number_ending", "4321"))
                        .put(new JSONObject().put("group_id", 3).put("name", "Low balance").put("parent_id", "1")))
                .put("alerts", new JSONArray().put(new JSONObject().put("alert_id", 7).put("alert_text", "Below $100")
                        .put("group_id", 3).put("email_enabled", true))
                        .put(new JSONObject().put("alert_id", 8).put("alert_text", "Card used abroad").put("group_id", 2))));
        // AlertType.CARD is sent as the lowercase string card.
        ApiResponse<AlertCategory> response = (ApiResponse<AlertCategory>) new AlertsRequest(AlertType.CARD, "1001").call();

        // stub.requests holds the body sent for each call name, so the outgoing parameters can be
        // checked.
        JSONObject sent = stub.requests.get("alertsallcontent");
        assertEquals("card", sent.getString("alert_type"));
        assertEquals("1001", sent.getString("account_number"));

        List<AlertCategory> groups = response.items;
        // The child group stays in the flat list as well as under its parent, which gives three
        // items rather than two.
        assertEquals(3, groups.size());
        assertEquals("4321", ((DescribedAlertCategory) groups.get(1)).description);
        // parent_id is the string 1, yet it links the group to the one whose numeric group_id is
        // 1.
        assertSame(groups.get(2), ((BaseAlertCategory) groups.get(0)).children.get(0));
        // Alert 7 goes to the child group through group_id 3, not to its parent.
        assertEquals(7, groups.get(2).getAlerts().get(0).alertId);
        assertEquals("Card used abroad", groups.get(1).getAlerts().get(0).alertText);
        // The extras hold every alert under one key, whatever its group.
        List<AlertSettings> alerts = (List<AlertSettings>) response.getExtras().getSerializable("com.dortevik.intent.extra.ALERTS");
        assertEquals(2, alerts.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deliveryContactsTakeTheFirstAddressAndNumber() throws Exception {
        // Two phone numbers are given, and the second is empty; only the first is used.
        stub.reply("alertscontactinfo", 200, new JSONObject()
                .put("alerts_email_addresses", new JSONArray().put("ann@example.com"))
                .put("alerts_phone_numbers", new JSONArray().put("5550100").put("")));
        ContactInfo info = ((ObjectResponse<ContactInfo>) new AlertsContactInfoRequest().call()).data;
        assertEquals("ann@example.com", info.email);
        assertEquals("5550100", info.label);
        // verified is true here because the first number is non-empty, and optedOut stays false.
        assertTrue(info.verified);
        assertFalse(info.optedOut);

        stub.reply("alertscontactinfo", 200, new JSONObject()
                .put("alerts_email_addresses", new JSONArray().put("ann@example.com"))
                .put("alerts_phone_numbers", new JSONArray().put("")));
        // With an empty first number, verified becomes false.
        assertFalse(((ObjectResponse<ContactInfo>) new AlertsContactInfoRequest().call()).data.verified);
    }
}
