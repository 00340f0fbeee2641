/*
 * Checks how JsonMapper.parseWeldaZoRules reads the "hrt" object of a reply into WeldaZoRules: the
 * intent, the methods and their targets, the attempt counts and a lock flag. WeldaZoData is then
 * built from those rules and a method number, and gives the flow labelled methods, a maximum
 * attempt count, device data and request parameters. The last test covers missing fields and two
 * kinds of malformed method.
 */
package app.data.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import e.f.b.x.g.WeldaZoData;
import e.f.b.x.g.WeldaZoRules;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The hard-token step-up (reply code 209): the methods offered, the token state and the data the flow runs with. */
public class WeldaZoRulesTest {

    /**
     * A method's options field names a sibling list, such as hrt_phones or hrt_emails. The
     * hard_token method has no options field.
     */
    private static final String BODY = "{hrt:{hrt_intent:'login',"
            + " hrt_methods:[{type:'text', options:'hrt_phones'}, {type:'email', options:'hrt_emails'}, {type:'hard_token'}],"
            + " hrt_phones:['***-***-1234', '***-***-9876'], hrt_emails:['j***@example.com'],"
            + " hrt_hard_token:{credential_count:2, invalid_attempts:1, hard_token_user:'u42',"
            + " hard_token_self_registration_enabled:false}}}";

    @Test
    public void methodsTakeTheirTargetsFromTheNamedLists() throws JSONException {
        WeldaZoRules rules = JsonMapper.parseWeldaZoRules(new JSONObject(BODY));
        assertEquals("login", rules.intent);
        assertEquals(3, rules.methods.size());
        assertEquals("text", rules.methods.get(0).type);
        // The name "hrt_phones" is replaced by the contents of that list.
        assertEquals(Arrays.asList("***-***-1234", "***-***-9876"), rules.methods.get(0).options);
        assertEquals(Collections.singletonList("j***@example.com"), rules.methods.get(1).options);
        // A method without an options field gets null.
        assertNull(rules.methods.get(2).options);
        // attemptsLeft comes from credential_count (2) and attemptsUsed from invalid_attempts (1).
        // locked is true here, where hard_token_self_registration_enabled is false.
        assertEquals(2, rules.attemptsLeft);
        assertEquals(1, rules.attemptsUsed);
        assertTrue(rules.locked);
    }

    @Test
    public void flowDataOffersLabelledMethodsAndResendsTheIntent() throws JSONException {
        // The second constructor argument comes back unchanged from getMethod.
        WeldaZoData data = new WeldaZoData(JsonMapper.parseWeldaZoRules(new JSONObject(BODY)), 1374);
        assertEquals("Text message", data.methods.get(0).getName());
        assertEquals("Email", data.methods.get(1).getName());
        assertEquals("Hard token", data.methods.get(2).getName());
        assertEquals("text", data.methods.get(0).getId().value);
        // The maximum is 2 left + 1 used = 3.
        assertEquals(3, data.getMaxAttempts());
        // The device id comes from hard_token_user, and attempts from the attempts already used.
        assertEquals("u42", data.weldaZoData.deviceId);
        assertEquals(1, data.weldaZoData.attempts);
        assertEquals(1374, data.getMethod());
        // The only parameter is the intent, under hrt_intent.
        assertEquals(Collections.singletonMap("hrt_intent", "login"), data.getParams());
    }

    @Test
    public void missingStateDefaultsAndBadMethodsFail() throws JSONException {
        // Missing counts read as 0. With self-registration enabled, locked is false, and with no
        // intent the parameters are empty.
        WeldaZoRules rules = JsonMapper.parseWeldaZoRules(new JSONObject(
                "{hrt:{hrt_methods:[], hrt_hard_token:{hard_token_self_registration_enabled:true}}}"));
        assertEquals(0, rules.attemptsLeft);
        assertEquals(0, rules.attemptsUsed);
        assertFalse(rules.locked);
        assertTrue(new WeldaZoData(rules, 1).getParams().isEmpty());
        try {
            // A method without a type throws IllegalStateException.
            JsonMapper.parseWeldaZoRules(new JSONObject("{hrt:{hrt_methods:[{options:'x'}], hrt_hard_token:{}}}"));
            fail("a method without a type must be refused");
        } catch (IllegalStateException expected) {
        }
        try {
            // An options name whose list is missing throws JSONException.
            JsonMapper.parseWeldaZoRules(new JSONObject("{hrt:{hrt_methods:[{type:'voice', options:'hrt_voice'}], hrt_hard_token:{}}}"));
            fail("a method whose target list is missing must be refused");
        } catch (JSONException expected) {
        }
    }
}
