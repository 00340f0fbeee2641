/*
 * Calls HttpHelper.postJsonRequest against ServiceStub, a JUnit rule that replies per service name
 * and records each request body it receives. It checks that the reply comes back as a map of text
 * values with the request added, that only some services carry serviceversion_id, how ApiResponse2
 * reads its code, and that a reply which is not JSON fails.
 */
package app.net.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.core.api.model.response.ApiResponse2;
import app.data.AppState;
import app.requests.ServiceStub;

/** The JSON service envelope: the reply flattened to text values plus the request, and the code rule of ApiResponse2. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /**
     * JUnit requires rule fields to be public.
     */
    @Rule
    public final ServiceStub stub = new ServiceStub();

    /**
     * Arguments alternate key then value; with none the map is empty.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void replyIsFlattenedToTextValuesWithTheRequestAdded() throws Exception {
        // A nested array stays as JSON text, a boolean and a number become their text, and a JSON
        // null becomes a key whose value is null.
        stub.raw("accounts", new JSONObject().put("code", "200").put("message", new JSONArray().put(new JSONObject().put("a", 1)))
                .put("account_refresh", true).put("count", 3).put("gone", JSONObject.NULL).put("session", "S9").toString());
        Map<String, String> reply = HttpHelper.postJsonRequest("accounts", params("session", "S1", "limit", "5"));

        assertEquals("[{\"a\":1}]", reply.get("message"));
        assertEquals("true", reply.get("account_refresh"));
        assertEquals("3", reply.get("count"));
        assertTrue(reply.containsKey("gone"));
        assertNull(reply.get("gone"));
        // The request is added: target_url holds the service name and initial_params the JSON of
        // the params sent, all as strings.
        assertEquals("accounts", reply.get("target_url"));
        JSONObject sent = new JSONObject(reply.get("initial_params"));
        assertEquals("5", sent.getString("limit"));
        // stub.requests holds, per service name, the body that was sent.
        assertEquals("S1", stub.requests.get("accounts").getString("session"));

        // A code of "200" makes the response a success, with the message text as its body.
        ApiResponse2 response = new ApiResponse2(reply, false);
        assertTrue(response.isSuccess());
        assertEquals(200, response.code);
        assertEquals("[{\"a\":1}]", response.getBody());
    }

    @Test
    public void onlyVersionedServicesCarryTheServiceVersion() throws Exception {
        // createsession gets the service version id from AppState.appData; refreshsession is sent
        // without it.
        stub.reply("createsession", 200, "ok").reply("refreshsession", 200, "ok");
        HttpHelper.postJsonRequest("createsession", params("uid", "ann"));
        assertEquals(AppState.appData.getServiceVersionId(), stub.requests.get("createsession").getString("serviceversion_id"));
        HttpHelper.postJsonRequest("refreshsession", params("session", "S1"));
        assertFalse(stub.requests.get("refreshsession").has("serviceversion_id"));
    }

    @Test
    public void codesOtherThan200AreFailuresAndAMissingCodeCountsAs201() throws Exception {
        // 202 is not a success; the spaces in " 202 " are trimmed, and a missing or non-numeric
        // code reads as 201.
        assertFalse(new ApiResponse2(params("code", "202", "question", "Pet?"), false).isSuccess());
        assertEquals(202, new ApiResponse2(params("code", " 202 "), false).code);
        assertEquals(201, new ApiResponse2(params("message", "oops"), false).code);
        assertEquals(201, new ApiResponse2(params("code", "OK"), false).code);

        // An HTML body is not a JSON object, so the call throws; catching Exception and then
        // checking the type makes any other exception fail as well.
        stub.raw("transactions", "<html>gateway timeout</html>");
        try {
            HttpHelper.postJsonRequest("transactions", params());
            fail("a reply that is not a JSON object must fail the call");
        } catch (Exception expected) {
            assertTrue(expected instanceof JSONException);
        }
    }
}
