/*
 * Checks what ResponseMapper puts into the extras of its result for each reply code. The map
 * helper builds an ApiResponse2 from name/value pairs, runs it through the mapper and returns the
 * extras, so each test reads only the Bundle a screen would get. Code 200 yields refresh hints and
 * message text, 202 the question fields, 203 an e-form with its session and target, and 211 the
 * user id. The other codes yield the server message or a general error text.
 */
package app.sami.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.core.api.model.response.ApiResponse2;
import app.eform.dialog.EFormDialogFragment;
import app.eform.model.EForm;
import app.shortcut.StatusInfo;

/** What a screen receives for each reply code: refresh hints (200), security question (202), e-form (203), registration (211), error text. */
@RunWith(RobolectricTestRunner.class)
public class ResponseMapperTest {

    /**
     * Pairs alternate name and value, so callers must pass an even count; an odd count would index
     * past the array. With no pairs, the reply has no fields at all.
     */
    private static Bundle map(boolean includeBody, String... pairs) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // includeBody goes straight to ApiResponse2 together with the field map, and the mapper's
        // result is read only for its extras.
        return new ResponseMapper<ApiResponse2>().call(new ApiResponse2(values, includeBody)).getExtras();
    }

    @Test
    public void successCarriesTheRefreshHintsAndTheMessageText() throws Exception {
        // For code 200, the message field is itself JSON text carrying refresh flags, an account
        // to refresh and a display text.
        Bundle extras = map(true, "code", "200", "message", new JSONObject().put("account_refresh", true)
                .put("refresh_account", "1001").put("transaction_refresh", "maybe").put("message_text", "Transfer scheduled").toString());
        StatusInfo info = (StatusInfo) extras.getSerializable("com.dortevik.intent.extra.SAMI_DATA");
        // account_refresh true sets selected, and refresh_account's value becomes title; the
        // non-boolean transaction_refresh value maybe leaves visible false.
        assertTrue(info.selected);
        assertEquals("1001", info.title);
        assertFalse(info.visible);
        assertEquals("Transfer scheduled", extras.getString("com.dortevik.intent.extra.MESSAGE"));
        // EXTRA_TEXT only has to contain the message text, so it may hold more around it.
        assertTrue(extras.getString(Intent.EXTRA_TEXT).contains("Transfer scheduled"));

        // A plain-text message with includeBody false yields a StatusInfo with selected false and
        // neither text extra.
        Bundle plain = map(false, "code", "200", "message", "Saved");
        assertFalse(((StatusInfo) plain.getSerializable("com.dortevik.intent.extra.SAMI_DATA")).selected);
        assertNull(plain.getString(Intent.EXTRA_TEXT));
        assertNull(plain.getString("com.dortevik.intent.extra.MESSAGE"));
    }

    @Test
    public void questionFormAndRegistrationRepliesHandOnTheirFields() throws Exception {
        // A 202 reply passes the question id, question text and error text on unchanged, each
        // under its own extra.
        Bundle question = map(false, "code", "202", "question_id", "q7", "question", "Your first pet?", "error", "Answer needed");
        assertEquals("q7", question.getString("com.dortevik.extra.QUESTION_ID"));
        assertEquals("Your first pet?", question.getString("com.dortevik.extra.QUESTION"));
        assertEquals("Answer needed", question.getString("com.dortevik.extra.ERROR_MESSAGE"));

        // For 203, the message is the e-form JSON: title becomes EForm.title and template_id
        // becomes formId, while session, target_url and initial_params travel beside it.
        Bundle form = map(false, "code", "203", "message", new JSONObject().put("title", "Verify identity").put("template_id", 12)
                .put("questions", new JSONArray()).toString(), "session", "S5", "target_url", "newaccts", "initial_params", "{\"a\":\"1\"}");
        EForm eform = (EForm) form.getSerializable(EFormDialogFragment.eformKeyExtra);
        assertEquals("Verify identity", eform.title);
        assertEquals(12, eform.formId);
        assertEquals("newaccts", form.getString("target_url"));
        // initial_params stays the raw JSON string and is not parsed.
        assertEquals("{\"a\":\"1\"}", form.getString("initial_params"));
        assertEquals("S5", form.getString(EFormDialogFragment.sessionKeyExtra));

        // For 211, the uid is what EXTRA_TEXT carries.
        assertEquals("ann", map(false, "code", "211", "uid", "ann").getString(Intent.EXTRA_TEXT));
    }

    @Test
    public void failuresShowTheServerTextOrTheGeneralError() {
        // A non-success code with a non-empty message shows the server's text.
        assertEquals("Insufficient funds", map(false, "code", "201", "message", "Insufficient funds").getString(Intent.EXTRA_TEXT));
        // An empty message, or no fields at all as in the next line, gives the general error text
        // instead.
        assertEquals("An error has occurred. Please try again.", map(false, "code", "500", "message", "").getString(Intent.EXTRA_TEXT));
        assertEquals("An error has occurred. Please try again.", map(false).getString(Intent.EXTRA_TEXT));
    }
}
