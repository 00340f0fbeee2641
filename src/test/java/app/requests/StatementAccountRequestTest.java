/*
 * Tests StatementAccountRequest against one statements reply with three accounts: one without a
 * statements key, one with two statements, and one with an empty list. Each call sends the account
 * number, and the request returns a Section in the response extras. The Section holds the chosen
 * account's display fields and one Receipt per statement.
 */
package app.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.api.model.response.ApiResponse2;
import app.model.receipt.Receipt;
import app.model.receipt.Section;

/** Statements: the entry of the requested account is picked out; PDF statements carry bytes, URL ones a link. */
@RunWith(RobolectricTestRunner.class)
public class StatementAccountRequestTest {

    /**
     * The extras key under which the request places the Section.
     */
    private static final String EXTRA = "com.dortevik.intent.extra.STATEMENT_ACCOUNT";
    @Rule
    public final ServiceStub stub = new ServiceStub();

    @Before
    public void setUp() throws Exception {
        // The PDF statement's data is base64 text of a few bytes, and the url statement's data is
        // a plain link.
        JSONArray statements = new JSONArray()
                .put(new JSONObject().put("statement_id", "s1").put("statement_title", "March 2024").put("statement_type", "PDF")
                        .put("statement_data", Base64.encodeToString("%PDF-1.4".getBytes("UTF-8"), Base64.NO_WRAP)))
                .put(new JSONObject().put("statement_id", "s2").put("statement_title", "February 2024").put("statement_type", "url")
                        .put("statement_data", "https://bank.example/st/2"));
        stub.reply("statements", 200, new JSONObject().put("accounts", new JSONArray()
                .put(new JSONObject().put("nickname", "Savings").put("accountIDformatted", "*9876").put("accountnumber", "2002"))
                .put(new JSONObject().put("nickname", "Checking").put("accountIDformatted", "*1234").put("accountnumber", "1001")
                        .put("statements", statements))
                .put(new JSONObject().put("nickname", "Loan").put("accountnumber", "3003").put("statements", new JSONArray()))));
    }

    private static Section statementsOf(String accountNumber) {
        ApiResponse2 response = new StatementAccountRequest(accountNumber).call();
        // The Section comes back through the extras as a Serializable, not as typed response data.
        return (Section) response.getExtras().getSerializable(EXTRA);
    }

    @Test
    public void theRequestedAccountsStatementsAreReturned() throws Exception {
        Section checking = statementsOf("1001");
        // The requested number is sent as accountnumber, and the reply's accounts are then matched
        // against it.
        assertEquals("1001", stub.requests.get("statements").getString("accountnumber"));
        // The nickname is read into id and the formatted account id into title.
        assertEquals("Checking", checking.id);
        assertEquals("*1234", checking.title);
        assertEquals(2, checking.items.size());
        Receipt pdf = checking.items.get(0);
        assertEquals("March 2024", pdf.merchant);
        // PDF data is base64-decoded back to the original bytes.
        assertArrayEquals("%PDF-1.4".getBytes("UTF-8"), pdf.imageBytes);
        Receipt link = checking.items.get(1);
        // A url statement keeps its link in amountText and has no bytes.
        assertEquals("https://bank.example/st/2", link.amountText);
        assertNull(link.imageBytes);
    }

    @Test
    public void accountsWithoutStatementsAndUnknownAccounts() {
        // Savings has no statements key and Loan has an empty array; both give a Section with null
        // items.
        assertNull(statementsOf("2002").items);
        assertNull(statementsOf("3003").items);
        // A number that matches no account gives no Section at all.
        assertNull(statementsOf("4004"));
    }
}
