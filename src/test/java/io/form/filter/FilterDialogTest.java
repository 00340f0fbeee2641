/*
 * Robolectric shows the real FilterHost dialog over a Host activity and presses its apply button.
 * Host records each FilterCriteria passed to onSelected, so an empty list means apply was refused.
 * Before each test the process-wide ResourceResolver resources are swapped for a fresh
 * MarketingManager, and they are restored afterwards. The main looper is idled after the dialog is
 * shown and after each click, so posted work has run before anything is read.
 */
package io.form.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.core.data.model.filter.FilterCriteria;
import app.model.filter.FilterCriteria.DateOption;
import app.ralrovel.dashboard.filter.FilterHost;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.sami.calls.CallHost;
import com.dortevik.firstunited.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The payments list's filter dialog: only switched-on rows count, and a reversed amount range is refused. */
@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

    /** The screen the dialog reports its choice to. */
    public static class Host extends AppCompatActivity implements CallHost, FilterDialog.FilterListener<FilterCriteria> {
        /**
         * Every accepted apply adds one entry; the tests read the first.
         */
        final List<FilterCriteria> chosen = new ArrayList<>();

        public void onSelected(FilterCriteria value) {
            chosen.add(value);
        }

        public void dismissLoading() {
        }

        /**
         * An empty observable, so the dialog never sees a back event during a test.
         */
        public rx.Observable<Integer> getBackEvents() {
            return rx.Observable.empty();
        }

        public void showLoginDialog() {
        }
    }

    private Host host;
    private FilterHost dialog;

    private MarketingManager saved;

    @Before
    public void openDialog() {
        // The resolver is a shared singleton. Keeping its old resources lets dropContent put them
        // back, so later tests do not inherit this MarketingManager.
        saved = ResourceResolver.instance.resources;
        ResourceResolver.instance.resources = new MarketingManager();
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DortevikThemeLight);
        dialog = FilterHost.newInstance(null, null);
        dialog.show(host.getSupportFragmentManager(), "filter");
        // Idling commits the fragment transaction, so the dialog's rows exist before a test
        // touches amountFilter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void dropContent() {
        ResourceResolver.instance.resources = saved;
    }

    private void amounts(String lo, String hi) {
        // The amount row counts only while its switch is on, so the helper turns it on before
        // filling both ends.
        dialog.amountFilter.setSwitchValue(true);
        dialog.amountFilter.loAmountFragment.setAmount(new BigDecimal(lo));
        dialog.amountFilter.hiAmountFragment.setAmount(new BigDecimal(hi));
    }

    private void apply() {
        dialog.applyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reversedAmountRangeIsRefused() {
        // With a low end of 50.00 above a high end of 20.00, apply is refused. No criteria reach
        // the host, and the error appears on the high-amount field.
        amounts("50.00", "20.00");
        apply();
        assertEquals(0, host.chosen.size());
        assertEquals(ResourceResolver.instance.getTextValue(R.string.alias_global_filter_change_amount_txt),
                dialog.amountFilter.hiAmountFragment.layout.getError().toString());
    }

    @Test
    public void switchedOnRowsMakeTheQuery() {
        amounts("20.00", "50.00");
        apply();
        FilterCriteria criteria = host.chosen.get(0);
        assertEquals(new BigDecimal("20.00"), criteria.amount.loAmount);
        assertEquals(new BigDecimal("50.00"), criteria.amount.hiAmount);
        // The date and status rows were never switched on, so they stay null even though the
        // dialog has default values for them.
        assertNull("date row off", criteria.date);
        assertNull(criteria.status);
    }

    @Test
    public void dateRowStartsWithTheLastSevenDays() {
        // Only the date switch is turned on, so the amount row is off and gives null. The date
        // falls back to LAST_07_DAYS with a start date already filled in.
        dialog.dateFilter.setSwitchValue(true);
        apply();
        FilterCriteria criteria = host.chosen.get(0);
        assertNull(criteria.amount);
        assertEquals(DateOption.LAST_07_DAYS, criteria.date.dateOption);
        assertNotNull(criteria.date.startDate);
    }
}
