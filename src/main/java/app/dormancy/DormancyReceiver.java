/*
 * Tracks user inactivity with three handler timers. At increasing delays from the start of a
 * cycle, they raise a warning flag, send a dormant-warning broadcast and send a dormant broadcast.
 * startDormancyTimers, also reached through refreshState, begins a cycle while isConnected is
 * true, and cancelDormancyTimers ends it. Screen-off drops the queued timers; a later screen-on
 * reschedules each one for the time left since the cycle began and fires at once any that is
 * overdue. All timer messages pass through the one Handler into handleTimeout.
 */
package app.dormancy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.AppState;

public class DormancyReceiver extends BroadcastReceiver implements Handler.Callback {

    private static final int DORMANT = 1001;
    private static final int DORMANT_WARNING = 1002;
    private static final int WARNING = 1003;
    /**
     * These delays are read each time a timer is scheduled, so changing them affects the next
     * cycle; the defaults are 3, 2 and 1 minutes.
     */
    public static long DORMANT_DELAY_MS = 180000;
    public static long DORMANT_WARNING_DELAY_MS = 120000;
    public static long WARNING_DELAY_MS = 60000;
    public final LocalBroadcastManager broadcaster;
    /** Whether a logged-in session is running, so the timers count. */
    public boolean isConnected;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * receiver, and that thread must have one.
     */
    public final Handler handler = new Handler(this);
    public long lastScreenOffTime;
    public boolean dormant;
    public boolean warningShown;
    public boolean pendingWarning;
    /** Whether a timer cycle was started and not cancelled since; screen off only pauses it. */
    private boolean timersRunning;

    public DormancyReceiver(Context context) {
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Screen on and off broadcasts reach only receivers registered at runtime, as this one is.
        context.registerReceiver(this, filter);
        this.broadcaster = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Screen-off pauses the timers by dropping their messages but leaves timersRunning and
            // lastScreenOffTime alone, so that screen-on can resume the same cycle.
            handler.removeMessages(WARNING);
            handler.removeMessages(DORMANT_WARNING);
            handler.removeMessages(DORMANT);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && isConnected && timersRunning) {
            long now = SystemClock.elapsedRealtime();
            // The elapsed time is measured from the cycle start. For example, with the screen back
            // on 90 s in, the warning is handled now, the dormant warning is queued for 30 s and
            // dormancy for 90 s.
            long elapsedTime = now - lastScreenOffTime;

            handler.removeMessages(WARNING);
            if (elapsedTime < WARNING_DELAY_MS) {
                handler.sendEmptyMessageDelayed(WARNING, WARNING_DELAY_MS - elapsedTime);
            } else {
                handleTimeout(WARNING);
            }

            handler.removeMessages(DORMANT_WARNING);
            if (elapsedTime < DORMANT_WARNING_DELAY_MS) {
                handler.sendEmptyMessageDelayed(DORMANT_WARNING, DORMANT_WARNING_DELAY_MS - elapsedTime);
            } else {
                handleTimeout(DORMANT_WARNING);
            }

            handler.removeMessages(DORMANT);
            if (elapsedTime < DORMANT_DELAY_MS) {
                handler.sendEmptyMessageDelayed(DORMANT, DORMANT_DELAY_MS - elapsedTime);
            } else {
                handleTimeout(DORMANT);
            }
        }
    }

    public final void handleTimeout(int timeout) {
        switch (timeout) {
            // The warning only raises pendingWarning; unlike the other two timeouts, it sends no
            // broadcast.
            case WARNING:
                pendingWarning = true;
                break;
            case DORMANT_WARNING: {
                pendingWarning = false;
                broadcaster.sendBroadcast(new Intent("com.dortevik.intent.action.DORMANT_WARNING"));
                break;
            }
            case DORMANT: {
                pendingWarning = false;
                // warningShown is set only for a usable session, while dormant and the broadcast
                // happen in either case.
                if (AppState.appData.session.isUsable()) {
                    warningShown = true;
                }

                dormant = true;
                broadcaster.sendBroadcast(new Intent("com.dortevik.intent.action.DORMANT"));
                break;
            }
        }
    }

    /**
     * Starts all the timers that are used for warning the user and logging them out but only if
     * dormancy is set to active internally.
     */
    public void startDormancyTimers() {
        if (isConnected) {
            Handler handler = this.handler;
            // The flags reset right away on the calling thread, but the scheduling is posted so it
            // runs on the handler's thread, in order with timer messages already queued.
            dormant = false;

            pendingWarning = false;

            if (AppState.appData.session.isUsable()) {
                warningShown = false;
            }

            handler.post(() -> {
                lastScreenOffTime = SystemClock.elapsedRealtime();
                timersRunning = true;

                // Clear any pending timeouts
                handler.removeMessages(WARNING);
                handler.removeMessages(DORMANT_WARNING);
                handler.removeMessages(DORMANT);

                // Start the next cycle of timers
                handler.sendEmptyMessageDelayed(WARNING, WARNING_DELAY_MS);
                handler.sendEmptyMessageDelayed(DORMANT_WARNING, DORMANT_WARNING_DELAY_MS);
                handler.sendEmptyMessageDelayed(DORMANT, DORMANT_DELAY_MS);
            });
        } else {
            // When not connected, the timers are cancelled only if dormant is set; otherwise this
            // call does nothing.
            if (dormant) {
                this.dormant = false;
                handler.post(this::cancelDormancyTimers);
            }
        }
    }

    /**
     * Stops all the actively running dormancy timers and resets the last screen off time.
     */
    /** Activity on the session (a call) restarts the timers. */
    public void refreshState() {
        startDormancyTimers();
    }

    public void cancelDormancyTimers() {
        // Clearing timersRunning stops a later screen-on from rescheduling the ended cycle.
        lastScreenOffTime = SystemClock.elapsedRealtime();
        timersRunning = false;

        handler.removeMessages(WARNING);
        handler.removeMessages(DORMANT_WARNING);
        handler.removeMessages(DORMANT);
    }

    @Override
    public boolean handleMessage(Message message) {
        handleTimeout(message.what);
        // Returning true marks each message as handled here, so the Handler does nothing more with
        // it.
        return true;
    }
}
