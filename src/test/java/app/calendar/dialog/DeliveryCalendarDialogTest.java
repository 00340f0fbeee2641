/*
 * Tests which day the delivery calendar dialog preselects. The dialog reads CalendarArgs from its
 * arguments bundle and works out selectedDate while it is being shown. It starts at the initial
 * date, or at the earliest allowed day if that is later, and skips closed days and excluded
 * weekend days. When delivery options are given, it proposes the first day with a free option. The
 * OK button passes selectedDate to dateSelectedListener.
 */
package app.calendar.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.DeliveryOption;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.sami.calls.CallHost;
import com.dortevik.firstunited.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Which day the delivery calendar proposes: weekends, the earliest day, closed days and free delivery. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryCalendarDialogTest {

    private AppCompatActivity host;

    /** A screen that can host the app's dialogs (they run their calls through it). */
    public static class Host extends AppCompatActivity implements CallHost {
        public void dismissLoading() {
        }

        public rx.Observable<Integer> getBackEvents() {
            return rx.Observable.empty();
        }

        public void showLoginDialog() {
        }
    }

    private MarketingManager saved;

    @Before
    public void startHost() {
        // An empty MarketingManager replaces the shared content for each test, and dropContent
        // puts the saved one back.
        saved = ResourceResolver.instance.resources;
        ResourceResolver.instance.resources = new MarketingManager();
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.setTheme(R.style.DortevikThemeLight);
    }

    @After
    public void dropContent() {
        ResourceResolver.instance.resources = saved;
    }

    /** 2030-03-04 is a Monday. */
    private static Date march(int day) {
        return new GregorianCalendar(2030, 2, day).getTime();
    }

    private DeliveryCalendarDialog open(CalendarArgs args) {
        DeliveryCalendarDialog dialog = new DeliveryCalendarDialog();
        // The dialog sees the arguments only through the bundle, so every field that a test sets
        // must survive toBundle.
        dialog.setArguments(args.toBundle());
        dialog.show(host.getSupportFragmentManager(), DeliveryCalendarDialog.TAG);
        // Showing the dialog only queues the fragment transaction; idling the main looper runs its
        // creation, which is where selectedDate is set.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static CalendarArgs from(Date initial) {
        CalendarArgs args = new CalendarArgs();
        args.setSelectedDate(initial);
        return args;
    }

    private static DeliveryOption option(String fee) {
        DeliveryOption option = new DeliveryOption();
        option.fee = new BigDecimal(fee);
        return option;
    }

    @Test
    public void excludedWeekendDaysMoveToTheNextOpenDay() {
        CalendarArgs both = from(march(9));
        both.excludeSaturdays = true;
        both.excludeSundays = true;
        // Both weekend days are excluded, so Saturday the 9th moves forward two days to Monday the
        // 11th.
        assertEquals("Saturday -> Monday", march(11), open(both).selectedDate);

        CalendarArgs sundays = from(march(10));
        sundays.excludeSundays = true;
        assertEquals(march(11), open(sundays).selectedDate);

        CalendarArgs saturdays = from(march(9));
        saturdays.excludeSaturdays = true;
        // Only Saturday is excluded, so the scan stops on Sunday the 10th.
        assertEquals("Sunday stays allowed", march(10), open(saturdays).selectedDate);
    }

    @Test
    public void earliestDayAndClosedDaysAreSkipped() {
        CalendarArgs args = from(march(1));
        // The initial date of the 1st is before the earliest day, so the scan starts on the 4th.
        // The 4th and 5th are closed (keys are yyyyMMdd), so the 6th is chosen.
        args.setMinDate(march(4));
        args.disabledDates = new HashSet<>(Arrays.asList("20300304", "20300305"));
        assertEquals(march(6), open(args).selectedDate);

        // Earliest day a closed Friday, weekends excluded: the scan lands on Saturday, which moves to Monday.
        CalendarArgs friday = from(march(1));
        friday.setMinDate(march(8));
        friday.disabledDates = new HashSet<>(Arrays.asList("20300308"));
        friday.excludeSaturdays = true;
        friday.excludeSundays = true;
        assertEquals(march(11), open(friday).selectedDate);
    }

    @Test
    public void firstDayWithFreeDeliveryIsProposedAndOkReturnsIt() {
        CalendarArgs args = from(march(4));
        args.deliveryOptions = new HashMap<>();
        // The options are keyed by the yyyyMMdd number. The 4th costs 4.95, the 5th has no
        // options, and the 6th has a free option, so the 6th wins over the free 7th.
        args.deliveryOptions.put(20300304, new ArrayList<>(Arrays.asList(option("4.95"))));
        // '0.00' counts as free although BigDecimal.equals would not match it with zero, because
        // its scale differs.
        args.deliveryOptions.put(20300306, new ArrayList<>(Arrays.asList(option("9.95"), option("0.00"))));
        args.deliveryOptions.put(20300307, new ArrayList<>(Arrays.asList(option("0"))));

        DeliveryCalendarDialog dialog = open(args);
        assertEquals(march(6), dialog.selectedDate);

        // A one-slot array lets the lambda record the date, since a lambda cannot assign to a
        // local variable.
        final Date[] picked = new Date[1];
        dialog.dateSelectedListener = date -> picked[0] = date;
        dialog.okButton.performClick();
        assertEquals(march(6), picked[0]);
    }
}
