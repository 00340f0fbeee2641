/*
 * Checks that SessionStatus reads the device, PIN, smart text and fingerprint flags, the unread
 * count, the phones and the last login from a content reply. It checks that applySettings keeps
 * flags that a later reply omits or nulls, while resetting the unread count and the phones. It
 * also checks that a reply missing devicecount or pinsessionenabledfordevice is rejected.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The session flags read from the content reply after login. */
public class SessionStatusTest {

    @Test
    public void readsCountsFlagsPhonesAndLastLogin() throws JSONException {
        // The body uses org.json's lenient syntax; unreadmessages is the text '3' yet must read as
        // the number 3.
        SessionStatus status = new SessionStatus(new JSONObject("{devicecount:2, pinsessionenabledfordevice:true,"
                + " pinsessionenabledforuser:true, smarttextsessionenabled:false, fingerprintsessionenabled:true,"
                + " unreadmessages:'3', dorvonor_phone1:'5551234', dorvonor_phone2:null,"
                + " lastlogindate4display:'03/14/2024 09:26 AM'}"));

        assertEquals(2, status.deviceCount);
        assertTrue(status.isPinSessionSupported());
        assertTrue(status.pinSessionEnabledForUser);
        assertFalse(status.smartTextSessionEnabled);
        assertTrue(status.fingerprintSessionEnabled);
        assertEquals(3, status.unreadMessages);
        assertEquals("5551234", status.getDorvoNorPhone1());
        assertNull("JSON null is no phone, not the text null", status.getDorvoNorPhone2());
        assertEquals("03/14/2024 09:26 AM", status.lastLoginDate);
    }

    @Test
    public void laterRepliesKeepFlagsTheyOmitButResetMessagesAndPhones() throws JSONException {
        SessionStatus status = new SessionStatus(new JSONObject("{devicecount:1, pinsessionenabledfordevice:false,"
                + " pinsessionenabledforuser:true, fingerprintsessionenabled:true, unreadmessages:5,"
                + " dorvonor_phone1:'5551234'}"));

        // The update sets pinsessionenabledforuser to JSON null and omits unreadmessages and the
        // phones.
        status.applySettings(new JSONObject("{fingerprintsessionenabled:false, pinsessionenabledforuser:null}"));

        assertTrue(status.pinSessionEnabledForUser);
        assertFalse(status.fingerprintSessionEnabled);
        assertEquals(0, status.unreadMessages);
        assertNull(status.getDorvoNorPhone1());
    }

    @Test
    public void replyWithoutDeviceFlagsIsRejected() {
        // Each body lacks one of the two device keys, and the constructor must throw JSONException
        // for both.
        for (String body : new String[] {"{pinsessionenabledfordevice:true}", "{devicecount:1}"}) {
            try {
                new SessionStatus(new JSONObject(body));
                fail(body);
            } catch (JSONException expected) {
                // no status is built from such a reply
            }
        }
    }
}
