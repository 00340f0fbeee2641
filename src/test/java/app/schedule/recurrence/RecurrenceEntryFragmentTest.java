/*
 * Checks that RecurrenceEntryFragment, once attached to a real activity under Robolectric, gives
 * back through getValue the RecurringSchedule passed to setValue, and that it shows or hides its
 * end controls to match. Each test shows the fragment in a fresh activity that offers two
 * frequencies and every TerminationType. The shared resolver is given empty content, so labels
 * come from packaged resources. Round trips show which end conditions survive, how a one-time or
 * unoffered frequency is handled, and how the minimum end date follows the start date.
 */
package app.schedule.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.bank.client.model.identity.AccountId;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import com.dortevik.firstunited.R;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import e.f.f.j.billpay.RecurringSchedule;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recurrence row of transfer and payment forms: frequency, how the series ends, and its end date. */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceEntryFragmentTest {

    private final Frequency oneTime = frequency("OneTime");
    private final Frequency monthly = frequency("Monthly");
    private RecurrenceEntryFragment row;

    private static Frequency frequency(String id) {
        NamedId.NamedIdBuilder b = new NamedId.NamedIdBuilder();
        b.identifier = new AccountId(id);
        b.label = id;
        Frequency.FrequencyBuilder f = new Frequency.FrequencyBuilder(b);
        // repeating is set exactly when the id equals FrequencyParser.ONE_TIME_ID, so of the two
        // offered frequencies only oneTime has it.
        f.repeating = b.identifier.equals(FrequencyParser.ONE_TIME_ID);
        return new Frequency(f);
    }

    private static Date day(int month, int dayOfMonth) {
        // Takes a month counted from 1 and converts it to the calendar's zero-based month; the
        // year is fixed, so tests compare whole days.
        return new GregorianCalendar(2030, month - 1, dayOfMonth).getTime();
    }

    private MarketingManager saved;

    @Before
    public void showRow() {
        saved = ResourceResolver.instance.resources;
        // An empty MarketingManager replaces the shared content for the test, and dropContent puts
        // the saved one back.
        ResourceResolver.instance.resources = new MarketingManager();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.DortevikThemeLight);
        LinearLayout form = new LinearLayout(host);
        // The layout gets the id that the fragment transaction below targets as its container.
        form.setId(R.id.main_content);
        host.setContentView(form);
        row = new RecurrenceEntryFragment();
        // commitNow runs the transaction at once, so the fragment's views, spinners included,
        // exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(R.id.main_content, row).commitNow();
        // Only these two frequencies are offered, so any other frequency given to setValue is not
        // among the items.
        row.frequencySpinner.setItems(Arrays.asList(oneTime, monthly));
        row.terminationTypeSpinner.setItems(Arrays.asList(TerminationType.values()));
    }

    @After
    public void dropContent() {
        ResourceResolver.instance.resources = saved;
    }

    private RecurringSchedule roundTrip(Frequency frequency, TerminationType type, Object value) {
        // Returns what the row reports after setValue, so each test sees the row's own reading of
        // the schedule.
        row.setValue(new RecurringSchedule(frequency, new NavigationPolicy(type, value)));
        return row.getValue();
    }

    @Test
    public void recurringScheduleKeepsHowItEnds() {
        RecurringSchedule count = roundTrip(monthly, TerminationType.NUMBER, 12);
        assertEquals(new AccountId("Monthly"), count.frequency.identifier);
        assertEquals(TerminationType.NUMBER, count.terminationCondition.type);
        assertEquals(12, count.terminationCondition.value);
        // A counted end has a value to enter, so the value switcher is visible.
        assertEquals(View.VISIBLE, row.terminationValueSwitcher.getVisibility());

        RecurringSchedule until = roundTrip(monthly, TerminationType.END_DATE, day(6, 30));
        assertEquals(TerminationType.END_DATE, until.terminationCondition.type);
        assertEquals(day(6, 30), until.terminationCondition.value);

        RecurringSchedule open = roundTrip(monthly, TerminationType.NONE, null);
        assertEquals(TerminationType.NONE, open.terminationCondition.type);
        assertNull(open.terminationCondition.value);
        assertEquals("nothing to enter for an open series", View.GONE, row.terminationValueSwitcher.getVisibility());
    }

    @Test
    public void oneTimeOrUnknownFrequencyHasNoEnd() {
        // A one-time frequency drops the end condition, so the NUMBER 3 given is lost and
        // terminationCondition is null.
        RecurringSchedule once = roundTrip(oneTime, TerminationType.NUMBER, 3);
        assertTrue(once.frequency.oneTime);
        assertNull(once.terminationCondition);

        // Hourly is not among the offered items, so getValue reports OneTime, the first item in
        // the list.
        RecurringSchedule unknown = roundTrip(frequency("Hourly"), TerminationType.NONE, null);
        assertEquals("an offered frequency is chosen instead", new AccountId("OneTime"), unknown.frequency.identifier);
    }

    @Test
    public void endDateStaysAfterTheStartDate() {
        // The end date starts out equal to the start date passed on the next line.
        roundTrip(monthly, TerminationType.END_DATE, day(3, 10));
        // An end date that is not after the new start moves to the day after it, and minEndDate
        // becomes that day too.
        row.updateMinEndDate(day(3, 10));
        assertEquals(day(3, 11), row.endDateComponent.getValue());
        assertEquals(day(3, 11), row.minEndDate);

        // Moving the start earlier lowers minEndDate to the day after the new start but leaves an
        // end date that is already past it unchanged.
        row.updateMinEndDate(day(2, 1));
        assertEquals("an end date after the new minimum is kept", day(3, 11), row.endDateComponent.getValue());
        assertEquals(day(2, 2), row.minEndDate);
    }
}
