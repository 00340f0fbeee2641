/*
 * Checks how EFormQuestion and EFormButton read their JSON and what request parameters and method
 * an EFormResult gives. The JSON is written with unquoted keys and single quotes, which org.json's
 * lenient parser accepts. The result test fills the public fields of a builder, builds, then
 * compares the full params map.
 */
package app.eform.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** E-forms (reply code 203): how questions and buttons are read and what the answers are sent back as. */
public class EFormTest {

    private static EFormQuestion question(String json) throws JSONException {
        return new EFormQuestion(new JSONObject(json));
    }

    @Test
    public void questionsReadTypeFlagsAndAnswers() throws JSONException {
        // The lower-case 'drop' maps to DROP, and the 'Y'/'N' strings become booleans; enabled
        // comes out true with no enabled key, only hidden:false.
        EFormQuestion drop = question("{id:'q1', name:'state', type:'drop', text:'State?', choices:['NJ','NY'],"
                + " values:['NY'], required:'Y', read_only:'N', hidden:false}");
        assertEquals(EFormQuestion.QuestionType.DROP, drop.type);
        assertEquals("state", drop.name);
        assertEquals("State?", drop.questionText);
        assertEquals(Arrays.asList("NJ", "NY"), drop.choices);
        assertEquals(Arrays.<Object>asList("NY"), drop.values);
        assertTrue(drop.required);
        assertFalse(drop.readOnly);
        assertTrue(drop.enabled);

        // With no name key, question_id is used as the name; the upper-case 'CHECK' still maps,
        // and the single value 'Y' becomes Boolean true in values.
        EFormQuestion check = question("{question_id:'agree', type:'CHECK', value:'Y'}");
        assertEquals("agree", check.name);
        assertEquals(Arrays.<Object>asList(true), check.values);

        // Both the ISO form in values and the MM/dd/yyyy form in value parse to the same leap day;
        // GregorianCalendar months are zero-based, so 1 is February.
        EFormQuestion date = question("{name:'dob', type:'date', values:['1980-02-29']}");
        Calendar dob = (Calendar) date.values.get(0);
        assertEquals(new GregorianCalendar(1980, 1, 29).getTime(), dob.getTime());
        assertEquals(new GregorianCalendar(1980, 1, 29).getTime(),
                ((Calendar) question("{name:'dob', type:'date', value:'02/29/1980'}").values.get(0)).getTime());

        // The password type alone sets masked, and 'numeric_entry' maps to NUMERIC_ENTRY.
        EFormQuestion password = question("{name:'pin', type:'password', display_type:'numeric_entry'}");
        assertTrue(password.masked);
        assertEquals(EFormQuestion.DisplayType.NUMERIC_ENTRY, password.displayType);
        // An unknown type and display type fall back to STRING and TEXT_ENTRY, and a JSON null
        // value leaves values empty.
        EFormQuestion unknown = question("{name:'x', type:'hologram', display_type:'3d', value:null}");
        assertEquals(EFormQuestion.QuestionType.STRING, unknown.type);
        assertEquals(EFormQuestion.DisplayType.TEXT_ENTRY, unknown.displayType);
        assertTrue(unknown.values.isEmpty());
        assertFalse(unknown.masked);
    }

    @Test
    public void buttonsSayWhetherAnswersAreChecked() throws JSONException {
        EFormButton submit = new EFormButton(new JSONObject("{id:'b1', type:1, label:'Submit', requires_validation:true}"));
        assertTrue(submit.requiresValidation);
        // With no requires_validation key the button does not ask for answers to be checked.
        assertFalse(new EFormButton(new JSONObject("{id:'b2', type:2, label:'Later'}")).requiresValidation);
    }

    @Test
    public void answersAreSentWithTheFormAndButton() {
        EFormResult.Builder builder = new EFormResult.Builder();
        builder.formId = 42;
        builder.buttonId = "b1";
        builder.sessionKey = "s-1";
        builder.requestCode = 7;
        builder.answers.put("dob", new GregorianCalendar(1980, 1, 29));
        builder.answers.put("agree", Boolean.TRUE);
        builder.answers.put("photo", new byte[] {1, 2, 3});
        EFormResult result = builder.build();
        // Added after build, so "late" must not appear in the expected params below.
        builder.answers.put("late", "ignored");

        Map<String, String> expected = new HashMap<>();
        expected.put("form_id", "42");
        expected.put("button_id", "b1");
        expected.put("session_key", "s-1");
        // Calendars go out as yyyy-MM-dd, booleans as "true", and bytes as Base64 ({1, 2, 3} gives
        // "AQID"); requestCode is not a param but comes back from getMethod.
        expected.put("dob", "1980-02-29");
        expected.put("agree", "true");
        expected.put("photo", "AQID");
        assertEquals(expected, result.getParams());
        assertEquals(7, result.getMethod());

        // A result from the other builder with nothing set has no params, Integer.MIN_VALUE as
        // method and no button id.
        EFormResult v1 = new EFormResult.EFormResultBuilder().build();
        assertTrue(v1.getParams().isEmpty());
        assertEquals(Integer.MIN_VALUE, v1.getMethod());
        assertNull(v1.buttonId);
    }
}
