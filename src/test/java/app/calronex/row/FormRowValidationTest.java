/*
 * Tests how form rows validate the text typed into them. Each row is added to a live activity, and
 * its validate method either runs its own check or runs the validators added to it, showing the
 * message on the row's layout and copying the value into the row's arguments. Text rows need some
 * text, amount rows need a value above zero, and number rows need a number. Hidden rows pass, and
 * so do rows that are not required.
 */
package app.calronex.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.number.NumberComponent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How a calronex form row validates what was typed into it (text, amount and number rows). */
@RunWith(RobolectricTestRunner.class)
public class FormRowValidationTest {

    private AppCompatActivity host;
    /**
     * Names of the fake validators whose showError ran, in the order they ran.
     */
    private final List<String> shown = new ArrayList<>();

    private MarketingManager saved;

    @Before
    public void startHost() {
        // The content the app loads at start (here without overrides); row icons are looked up in it.
        saved = ResourceResolver.instance.resources;
        // Rows look up their icons in the shared content while they are created, so a fresh
        // MarketingManager must be in place before any row is shown.
        ResourceResolver.instance.resources = new MarketingManager();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.DortevikThemeLight);
        // A container with the main_content id gives the rows a place to be added.
        LinearLayout rows = new LinearLayout(host);
        rows.setId(R.id.main_content);
        host.setContentView(rows);
    }

    @After
    public void dropContent() {
        ResourceResolver.instance.resources = saved;
    }

    private <F extends Fragment> F show(F row) {
        // commitNow creates the row's view right away, so its widgets exist when the test reads
        // them.
        host.getSupportFragmentManager().beginTransaction().add(R.id.main_content, row).commitNow();
        return row;
    }

    /**
     * A fake validator with a fixed result; it records its name when asked to show an error.
     */
    private FormRow.Validator<Object, View> check(final String name, final boolean invalid, final boolean blocking) {
        return new FormRow.Validator<Object, View>() {
            public boolean isInvalid(Object value) { return invalid; }
            public void showError(View errorView) { shown.add(name); }
            public boolean isBlocking() { return blocking; }
        };
    }

    private EditTextWidget memoRow() {
        EditTextWidget row = new EditTextWidget();
        // The row type must be in the arguments before the row is shown. The arguments bundle can
        // be used right after construction, so the row supplies its own bundle.
        row.getArguments().putSerializable("entry_type", RowType.NOTE);
        return show(row);
    }

    private static String error(EditTextWidget row) {
        // A row with no error gives null instead of a null pointer.
        return row.layout.getError() == null ? null : row.layout.getError().toString();
    }

    @Test
    public void requiredTextRowShowsItsMessageUntilTextIsTyped() {
        EditTextWidget row = memoRow();

        assertFalse(row.validate());
        // An empty required row shows the configured required-field message unless requiredError
        // overrides it.
        assertEquals(ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt), error(row));
        row.requiredError = "Enter a memo";
        assertFalse(row.validate());
        assertEquals("Enter a memo", error(row));

        // Typing clears the error at once, before validate runs again, and validate then copies
        // the text into the row's arguments.
        row.editText.setText("rent");
        assertNull("typing clears the error", row.layout.getError());
        assertTrue(row.validate());
        assertEquals("rent", row.getArguments().getString("text"));
    }

    @Test
    public void hiddenOrSwitchedOffRowsAlwaysPass() {
        EditTextWidget row = memoRow();
        // A row that is GONE passes while it is still empty and required; once it is visible again
        // it passes only because it is no longer required.
        row.setVisibility2(View.GONE);
        assertTrue(row.validate());
        row.setVisibility2(View.VISIBLE);
        row.setRequired(false);
        assertTrue(row.validate());
    }

    @Test
    public void addedValidatorsReplaceTheRowsOwnAndStopAtABlockingFailure() {
        EditTextWidget row = memoRow();
        row.validators.add(check("passes", false, false));
        // Once a validator is added, the row's own empty-text check stops running, so the empty
        // row passes.
        assertTrue("the empty-text check no longer runs", row.validate());

        row.validators.add(check("warning", true, false));
        row.validators.add(check("blocking", true, true));
        row.validators.add(check("after", true, false));
        assertFalse(row.validate());
        // The non-blocking failure shows its error and validation continues; the blocking failure
        // shows its error and stops, so 'after' never runs.
        assertEquals(java.util.Arrays.asList("warning", "blocking"), shown);
    }

    @Test
    public void amountRowReadsTypedMoneyAndRejectsZero() {
        CurrencyWidget row = show(CurrencyWidget.newInstance("Amount", RowType.CURRENCY));

        // '$1,250.75' loses its symbol and grouping comma and becomes 1250.75, which is also
        // stored in the arguments as 'amount'.
        row.amountField.setText("$1,250.75");
        assertEquals(new BigDecimal("1250.75"), row.getValue());
        assertEquals(new BigDecimal("1250.75"), row.getArguments().getSerializable("amount"));
        assertTrue(row.validate());

        // A zero amount fails and shows the amount message, not the required-field message.
        row.amountField.setText("0.00");
        assertFalse(row.validate());
        assertEquals(ResourceResolver.instance.getTextValue(R.string.alias_io_form_amount_error_message_txt),
                row.layout.getError().toString());
    }

    @Test
    public void numberRowReadsDigitsAndTreatsNoTextAsMissing() {
        NumberComponent row = new NumberComponent();
        row.getArguments().putSerializable("entry_type", RowType.NUMBER_GENERIC);
        show(row);
        row.setValue((Number) 12);
        assertEquals(12, row.getValue());
        // The grouping comma is dropped: '1,234' reads as 1234.
        row.editText.setText("1,234");
        assertEquals(1234, row.getValue());

        // Clearing the value leaves no text, so the row reads null and fails validation.
        row.setValue((Number) null);
        assertNull(row.getValue());
        assertFalse(row.validate());
    }
}
