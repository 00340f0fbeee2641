/*
 * Drives a DormancyReceiver on Robolectric's paused main looper, moving a fake clock forward with
 * idle and checking the receiver's flags and the local broadcasts it sends. setUp registers a
 * local listener that records each warning or dormant action, then starts a session through
 * AppData.updateState, so every timing in the tests counts from the end of setUp. Screen on and
 * off intents go straight to the receiver's onReceive, and each step then runs the looper so that
 * posted work lands before the asserts.
 */
package app.dormancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.data.AppData;
import app.model.media.impl.GuestAccount;
import app.model.media.impl.ReadyMedia;
import java.util.ArrayList;
import java.util.List;

/** Session dormancy: warning at 1 min (flag), dormant warning at 2 min, logout at 3 min; screen-off pauses, activity restarts. */
@RunWith(RobolectricTestRunner.class)
public class DormancyReceiverTest {

    /**
     * The two actions the receiver is expected to broadcast; the filter built in setUp listens for
     * exactly these.
     */
    private static final String WARNING = "com.dortevik.intent.action.DORMANT_WARNING";
    private static final String DORMANT = "com.dortevik.intent.action.DORMANT";

    /**
     * Actions in arrival order, so the asserts check both which broadcasts came and their
     * sequence.
     */
    private final List<String> heard = new ArrayList<>();
    private DormancyReceiver receiver;
    private Context context;
    private final AppData session = new AppData();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        receiver = new DormancyReceiver(context);
        IntentFilter filter = new IntentFilter(WARNING);
        filter.addAction(DORMANT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        // A ready media state starts the session and its timers; the idle(0) runs anything already
        // posted, which makes this moment t = 0.
        session.updateState(new ReadyMedia("S1"), receiver);
        idle(0);
    }

    /**
     * idleFor advances the fake clock and runs each task that falls due within that span; idle(0)
     * runs only tasks already due.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Calls onReceive directly rather than sending a system broadcast, then drains the looper so
     * the effects show before the next assert.
     */
    private void screen(String action) {
        receiver.onReceive(context, new Intent(action));
        idle(0);
    }

    @Test
    public void timersFireAtOneTwoAndThreeMinutes() {
        // Trace: at 59 s nothing is set; at 60 s pendingWarning is set but nothing is broadcast;
        // at 120 s WARNING goes out and the flag clears; at 180 s DORMANT follows.
        idle(59);
        assertFalse(receiver.pendingWarning);
        idle(1);
        assertTrue(receiver.pendingWarning);
        assertTrue(heard.isEmpty());
        idle(60);
        assertEquals(List.of(WARNING), heard);
        assertFalse(receiver.pendingWarning);
        idle(59);
        assertFalse(receiver.dormant);
        idle(1);
        assertEquals(List.of(WARNING, DORMANT), heard);
        assertTrue(receiver.dormant);
    }

    @Test
    public void screenOffPausesAndScreenOnCatchesUpOnTheTimeGone() {
        // Screen off at 20 s, then 600 s pass with nothing sent; on screen on the 620 s gone is
        // past both 120 and 180, so both broadcasts come at once, in order.
        idle(20);
        screen(Intent.ACTION_SCREEN_OFF);
        idle(600);
        assertTrue(heard.isEmpty());
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(List.of(WARNING, DORMANT), heard);
        assertTrue(receiver.dormant);
    }

    @Test
    public void screenOnBeforeTheLogoutKeepsTheRemainingTime() {
        // 20 + 130 = 150 s at screen on: past 120, so WARNING is sent, leaving 30 s until the
        // logout at 180 s.
        idle(20);
        screen(Intent.ACTION_SCREEN_OFF);
        idle(130);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(List.of(WARNING), heard);
        idle(29);
        assertFalse(receiver.dormant);
        idle(1);
        assertTrue(receiver.dormant);
    }

    @Test
    public void activityRestartsTheTimersAndLoggingOutStopsThem() {
        // refreshState at 170 s restarts the count, so dormant comes 180 s later (170 + 10), not
        // at 180 s from the start.
        idle(170);
        receiver.refreshState();
        idle(170);
        assertFalse(receiver.dormant);
        idle(10);
        assertTrue(receiver.dormant);

        // A new ready session clears dormant; the GuestAccount switch disconnects, and heard is
        // cleared so the last check covers only the 600 s after it.
        session.updateState(new ReadyMedia("S2"), receiver);
        assertFalse(receiver.dormant);
        idle(100);
        session.updateState(new GuestAccount(), receiver);
        heard.clear();
        idle(600);
        assertFalse(receiver.isConnected);
        assertTrue(heard.isEmpty());
    }
}
