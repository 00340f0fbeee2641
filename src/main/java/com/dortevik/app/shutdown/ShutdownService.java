/*
 * Runs queued intents on a worker thread and handles two actions: SEND_EVENTS submits event data
 * once, and SHUTDOWN_CHECK is fired by a repeating alarm to send event data and decide whether the
 * session is still alive. startSendEvents arms the one-minute alarm and queues an immediate
 * SEND_EVENTS. Each check either re-arms the alarm with freshly reset screen usage and an empty
 * event list, or clears the app caches and cancels the alarm when no signed-in non-guest session
 * or loaded resources remain. Checks are skipped while any API call is pending, so the next alarm
 * tick retries.
 */
package com.dortevik.app.shutdown;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dortevik.App;

import app.data.AppState;
import app.data.error.LocationException;
import app.model.media.impl.GuestAccount;
import app.core.api.model.response.ApiResponse2;
import api.request.SessionInfoRequest;
import app.resources.ResourceResolver;
import app.core.ui.requests.PendingRequests;
import app.branding.StartScreenManager;
import app.crash.CrashReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ShutdownService extends IntentService {

    /**
     * The action string routes the intent in onHandleIntent; both actions carry the same four
     * extras, keyed by the constants below.
     */
    private static final String ACTION_SHUTDOWN_CHECK = "com.dortevik.app.shutdown.action.SHUTDOWN_CHECK";
    private static final String ACTION_SEND_EVENTS = "com.dortevik.app.shutdown.action.SEND_EVENTS";

    private static final String EXTRA_SESSION_ID = "com.dortevik.app.shutdown.extra.SESSION_ID";
    private static final String EXTRA_LAST_SCREEN = "com.dortevik.app.shutdown.extra.LAST_SCREEN";
    private static final String EXTRA_SCREEN_USAGE = "com.dortevik.app.shutdown.extra.SCREEN_USAGE";
    private static final String EXTRA_EVENT_DATA = "com.dortevik.app.shutdown.extra.EVENT_DATA";

    public ShutdownService() {
        super("ShutdownService");
    }

    /**
     * Builds the intent for the shutdown_check action with the given parameters.
     *
     * @see IntentService
     */
    public static Intent createShutdownCheckIntent(Context context, String param1, String param2, String param3, String param4) {
        // Only the component and action decide which PendingIntent this intent matches, because
        // that matching ignores extras, so one builder serves both scheduling and cancelling.
        Intent intent = new Intent(context, ShutdownService.class);
        intent.setAction(ACTION_SHUTDOWN_CHECK);
        intent.putExtra(EXTRA_SESSION_ID, param1);
        intent.putExtra(EXTRA_LAST_SCREEN, param2);
        intent.putExtra(EXTRA_SCREEN_USAGE, param3);
        intent.putExtra(EXTRA_EVENT_DATA, param4);

        return intent;
    }

    public static void cancelShutdownCheck(Context context) {

        // All four extras are null here, yet the PendingIntent still matches the one registered by
        // scheduleShutdownCheck because the request code 0, component and action are the same.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, ShutdownService.createShutdownCheckIntent(context, null, null, null, null), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleShutdownCheck(Context context, long millis, String sessionId, String lastScreen, String screenUsage, String eventData) {

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so each
        // reschedule swaps in the newest session id, screen usage and event data.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, ShutdownService.createShutdownCheckIntent(context, sessionId, lastScreen, screenUsage, eventData), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // With millis of 60000 the first check fires one minute from now and then every minute,
        // waking the device if it sleeps.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, millis, pendingIntent);
    }

    /**
     * Starts this service to perform action SEND_EVENTS. with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startSendEvents(Context context, String param1, String param2, String param3, String param4) {

        //Set the screen usage counts back to 0.
        StartScreenManager.getInstance().resetCounts();

        //This service starts every minute to see if we should shutdown. This checks to see
        //if we have any data to send.
        ShutdownService.scheduleShutdownCheck(context, 60000, param1, param2, StartScreenManager.getInstance().toJson(), "[]");

        //An explicit intent that sends the current screen component data back to the server.
        Intent intent = new Intent(context, ShutdownService.class);
        // The caller's screen usage (param3) goes with this immediate send, while the alarm above
        // carries the usage JSON taken after the reset.
        intent.setAction(ACTION_SEND_EVENTS);
        intent.putExtra(EXTRA_SESSION_ID, param1);
        intent.putExtra(EXTRA_LAST_SCREEN, param2);
        intent.putExtra(EXTRA_SCREEN_USAGE, param3);
        intent.putExtra(EXTRA_EVENT_DATA, param4);
        context.startService(intent);
    }

    /**
     * Sends Event data to the server.
     */
    public final ApiResponse2 submitEventData(String sessionId, String lastScreen, String screenUsage, String eventData) {
        // Stays null if both the request and building the substitute response fail; onHandleIntent
        // ignores the returned value.
        ApiResponse2 result = null;

        try {
            result = new SessionInfoRequest()
                    .recordSessionInfo(sessionId, lastScreen, screenUsage, eventData);
        } catch (Throwable e) {
            // Any Throwable from the request is reported and turned into a substitute unsuccessful
            // response whose code is 201, both in the values map and in the code field.
            CrashReporter.report(e, Collections.singletonMap("Exception submitEventData ", ShutdownService.class.getCanonicalName()));
            final Map<String, String> values = new HashMap<>();
            values.put("code", "201");
            try {
                result = new ApiResponse2(values, false);
                result.code = 201;
            } catch (LocationException e1) {
                // This line should never get executed.
                CrashReporter.report(e1, Collections.singletonMap("Exception submitEventData ", ShutdownService.class.getCanonicalName()));
            }
        }

        // Return the result.
        return result;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_SHUTDOWN_CHECK:
                    final String sessionId = intent.getStringExtra(ShutdownService.EXTRA_SESSION_ID);
                    final String lastScreen = intent.getStringExtra(ShutdownService.EXTRA_LAST_SCREEN);
                    final String screenUsage = intent.getStringExtra(ShutdownService.EXTRA_SCREEN_USAGE);
                    final String eventData = intent.getStringExtra(ShutdownService.EXTRA_EVENT_DATA);
                    // While any request is pending nothing below runs: no events are sent, and the
                    // alarm is neither re-armed nor cancelled, so it fires again after its
                    // interval with the same extras.
                    boolean bApiCallInProgress = (PendingRequests.getInstance().count > 0);

                    if (!bApiCallInProgress) {

                        // An empty string or the empty JSON array "[]" means there is nothing to
                        // send, which is what every re-armed check carries.
                        if (eventData != null && !eventData.isEmpty() && !eventData.equals("[]")) {
                            submitEventData(sessionId, lastScreen, screenUsage, eventData);
                        }

                        // Re-arming needs a signed-in session that is not a GuestAccount and
                        // loaded resources; otherwise the alarm is cancelled and checks stop until
                        // it is scheduled again.
                        if ((AppState.appData != null) && (AppState.appData.session != null) && !(AppState.appData.session instanceof GuestAccount) && ResourceResolver.instance.resources != null) {
                            //Set the screen usage counts back to 0.
                            StartScreenManager.getInstance().resetCounts();

                            //This service starts every minute to see if we should shutdown. This checks to see
                            //if we have any data to send.
                            ShutdownService.scheduleShutdownCheck(App.sharedInstance.getApplicationContext(), 60000, sessionId, lastScreen, StartScreenManager.getInstance().toJson(), "[]");
                        } else {
                            //Clear this stuff from storage.
                            App.sharedInstance.clearAppCaches();
                            cancelShutdownCheck(App.sharedInstance.getApplicationContext());
                        }
                    }
                    break;
                // Sends the events once, without checking pending requests or touching the alarm.
                case ACTION_SEND_EVENTS:
                    final String sessionIdData = intent.getStringExtra(ShutdownService.EXTRA_SESSION_ID);
                    final String lastScreenData = intent.getStringExtra(ShutdownService.EXTRA_LAST_SCREEN);
                    final String screenUsageData = intent.getStringExtra(ShutdownService.EXTRA_SCREEN_USAGE);
                    final String eventDataData = intent.getStringExtra(ShutdownService.EXTRA_EVENT_DATA);

                    if (eventDataData != null && !eventDataData.isEmpty() && !eventDataData.equals("[]")) {
                        submitEventData(sessionIdData, lastScreenData, screenUsageData, eventDataData);
                    }
                    break;
            }
        }
    }
}
