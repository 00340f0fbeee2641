/*
 * Runs background SmartText calls through WorkManager and keeps a failure counter per tag in
 * default SharedPreferences. Each work's tag, built by buildWorkTag as action//ClassNames, tells
 * doWork whether to run the input call through runCall or to recreate a periodic sync through
 * onRunSync. runCall resolves the call and an optional callback from class names, resets the
 * counter on success and raises it on failure. After five failures, enqueueResumeWork cancels the
 * tag's work and schedules a one-time RESUME work. When a network is connected, that work enqueues
 * a new periodic SYNC work using the interval stored under the SYNC tag.
 */
package com.dortevik.sami.smarttext;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dortevik.App;
import com.dortevik.annotations.exception.FactoryNotSupportedException;
import app.account.Callback;
import app.account.EmptyCallback;
import app.data.AppState;
import app.idling.AppContext;
import app.idling.SessionChecker;
import app.model.media.impl.GuestAccount;
import app.core.api.model.response.ApiResponse2;
import app.requests.CreateSmartTextSessionRequest;
import app.sami.calls.SamiCall;
import app.sami.calls.SamiCallFactory;
import app.widget.BalanceWidgetUpdater;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SmartTextControllerServiceWorkManager extends Worker {

    private static final String ACTION_RESUME = "action.RESUME";
    private static final String ACTION_ONCE = "action.ONCE";
    private static final String ACTION_SYNC = "action.SYNC";
    /**
     * KEY_CALL and the receiver key name the same entries in Bundle arguments and in WorkManager
     * input Data.
     */
    private static final String KEY_CALL = "com.dortevik.sami.smarttext.CALL";
    private static final String EXTRA_RESULT_RECEIVER = "com.dortevik.sami.smarttext.RECEIVER";
    private static final String PREF_ERROR_COUNT_SUFFIX = "_error_count";
    private static final String PREF_INTERVAL_SUFFIX = "_interval";

    /**
     * Every constructor sets this to the application context, so it holds the context of the
     * latest worker created; the static runCall reads it when it builds a SessionChecker.
     */
    public static  Context appContext;
    public WorkerParameters workerParams;


    public SmartTextControllerServiceWorkManager (@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.workerParams = workerParams;
        appContext = getApplicationContext();
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork () {
        // The action is the text before the first "//" of the work tag, so
        // "action.SYNC//BalanceCall" gives "action.SYNC". A work with no such tag gives "", which
        // falls to default and succeeds without doing anything.
        final String action = workTag(workerParams).split("//")[0];
        switch (action) {
            case 	ACTION_ONCE:
            case 	ACTION_SYNC: {
                final Bundle workerData = new Bundle();
                // Each input value becomes a string through String.valueOf, so runCall sees only
                // string extras; a null value becomes the text "null".
                final Map<String, Object> data = workerParams.getInputData().getKeyValueMap();
                for (final Map.Entry<String, Object> entry : data.entrySet()){
                    final String stringValue = String.valueOf(entry.getValue());
                    workerData.putString(entry.getKey(), stringValue);
                }

                // The full tag, not just the action, is passed so the failure counter is kept per
                // call.
                return runCall(workerData, workTag(workerParams));
            }
            case 	ACTION_RESUME: {
                return onRunSync(workerParams);
            }
            default: {
                return new ListenableWorker.Result.Success();
            }
        }
    }

    /**
     * The work's own tag ("action.SYNC//call", see buildWorkTag), which carries the action and keys
     * the failure counter; "" when the work has no such tag.
     */
    public static String workTag(@NonNull final WorkerParameters workerParams) {
        for (final String tag : workerParams.getTags()) {
            if (tag.contains("//")) {
                return tag;
            }
        }
        return "";
    }

    /**
     * Callable without a worker instance, and returns Success, Failure or Retry to WorkManager.
     * The count is read once under tag plus "_error_count", so every later increment writes this
     * read value plus one.
     */
    public static ListenableWorker.Result runCall (@NonNull final Bundle intentData, final String tag) {

        final Application app = App.sharedInstance;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());

        int errorCount = preferences.getInt(tag + PREF_ERROR_COUNT_SUFFIX, 0);

        final String callString = intentData.getString(KEY_CALL);
        String receiverString = null;
        Callback callback = null;

        // Empty call. Something has gone terribly wrong
        if (callString == null) {
            if (AppContext.getInstance() == null) {
                throw null;
            }
            // With no call in the input, all work sharing the tag is cancelled and Success is
            // returned, so WorkManager does not rerun it.
            WorkManagerImpl.getInstance(AppContext.context).cancelAllWorkByTag(tag);

            return new ListenableWorker.Result.Success();
        }

        try {

            //Retrieve the Sami request to be called
            final SamiCallFactory samiCallFactory = new SamiCallFactory();
            // The call string is the class name that buildArgs stores, and the factory builds the
            // SamiCall from it.
            final SamiCall call = samiCallFactory.create(callString);

            //Retrieve the call back object to be notified after request is finished
            receiverString = intentData.getString(EXTRA_RESULT_RECEIVER);

            // Without a receiver name, no callback is notified. Two receiver names both map to
            // BalanceWidgetUpdater, and an unknown name throws.
            if (receiverString != null) {
                switch (receiverString) {
                    case "com.dortevik.sami.receivers.AccountListReceiver":
                    case "app.widget.BalanceWidgetUpdater":
                        callback = new BalanceWidgetUpdater();
                        break;
                    case "com.dortevik.sami.DefaultReceiver":
                        callback = new EmptyCallback();
                        break;
                    default:
                        throw new FactoryNotSupportedException("SamiResultReceiverFactory", receiverString);
                }
            }

            //Discontinue task if it has failed 5 times.
            if (errorCount >= 5) {
                // This check runs before the call, so the run that reads a count of 5 ends the
                // loop. It finishes the callback, replaces the tag's work with a RESUME work and
                // resets the counter to 0.
                if (callback != null) {
                    callback.onFinish();
                }

                //Schedule this task to be resumed
                enqueueResumeWork(tag, callString, receiverString);

                preferences.edit()
                        .putInt(tag + PREF_ERROR_COUNT_SUFFIX, 0)
                        .apply();

                return new ListenableWorker.Result.Failure();
            }

            //Create new banking session if needed. If request fails counter is incremented.
            final boolean isGuest = ! ( AppState.appData.session instanceof GuestAccount );

            // isGuest is true when the session is not a GuestAccount, and then isAlive is true
            // without any request. For a GuestAccount session, a CreateSmartTextSessionRequest is
            // sent and its success decides whether the call runs.
            boolean isAlive = ! isGuest ? new CreateSmartTextSessionRequest(new SessionChecker(appContext).getSessionData()).call().isSuccess() : isGuest;
            if (isAlive) {

                // The response is handed to the callback unchecked, and a returning call counts as
                // success and resets the counter to 0.
                final ApiResponse2 response = call.call();

                //Pass successful response to call back object
                if (callback != null) {
                    callback.onResult(response);
                }

                preferences.edit()
                        .putInt(tag + PREF_ERROR_COUNT_SUFFIX, 0)
                        .apply();

                return new ListenableWorker.Result.Success();

            } else {
                //Increment counter if request fails
                preferences.edit()
                        .putInt(tag + PREF_ERROR_COUNT_SUFFIX, errorCount + 1)
                        .apply();

                // A failed session request raises the count by one and returns Failure, so the
                // next scheduled run reads the higher count.
                if (callback != null) {
                    callback.onFinish();
                }

                return new ListenableWorker.Result.Failure();
            }

        } catch (RuntimeException ex) {

            // A fatal error
            // Cancel worker.
            if (AppContext.getInstance() == null) {
                throw null;
            }
            // Any RuntimeException cancels all work with this tag and ends as Failure, leaving the
            // counter unchanged.
            WorkManagerImpl.getInstance(AppContext.context).cancelAllWorkByTag(tag);

            return new ListenableWorker.Result.Failure();

        } catch (Exception e) {
            //Catch other errors. Increment error count and retry
            if (callback != null) {
                callback.onFinish();
            }

            // Other exceptions count as a failure and return Retry, so WorkManager runs the work
            // again after its backoff.
            preferences.edit()
                    .putInt(tag + PREF_ERROR_COUNT_SUFFIX, errorCount + 1)
                    .apply();

            return new ListenableWorker.Result.Retry();
        }
    }

    /**
     * Recreates the periodic sync from a RESUME work. It needs AppContext set up, a call name in
     * the input and a positive interval in seconds saved under the SYNC tag plus "_interval".
     * Without the call or the interval, it returns Failure and schedules nothing.
     */
    private ListenableWorker.Result onRunSync (@NonNull final WorkerParameters workerParams) {

        if (AppContext.getInstance() == null) {
            throw null;
        }

        // If there hasn't been a call configured, don't schedule another.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.context);
        final String call = workerParams.getInputData().getString(KEY_CALL);
        if (call == null) {
            return new ListenableWorker.Result.Failure();
        }

        // The periodic work gets the SYNC tag rather than this work's RESUME tag, so its runs go
        // through runCall and share the original sync's failure counter.
        final String tag = buildWorkTag(call, ACTION_SYNC);

        final long interval = preferences.getLong(tag + PREF_INTERVAL_SUFFIX, 0);
        if (interval <= 0) {
            return new ListenableWorker.Result.Failure();
        }
        final String receiver = workerParams.getInputData().getString(EXTRA_RESULT_RECEIVER);
        final Bundle data = new Bundle();
        data.putString(KEY_CALL, call);

        if (receiver != null) {
            data.putString(EXTRA_RESULT_RECEIVER, receiver);
        }

        final WorkManager manager = WorkManagerImpl.getInstance(getApplicationContext());

        // Only the call and receiver strings carry over into the new work's input data.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        for (String key : data.keySet()) {
            map.put(key, data.getString(key));
        }

        final Data.Builder builder = new Data.Builder();
        builder.putAll(map);
        final Data dataEntries = builder.build();

        final Constraints.Builder constraintsBuilder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(false);
        final Constraints constraints = constraintsBuilder.build();

        // The interval is read as seconds, and WorkManager raises any interval below its minimum
        // period. A plain enqueue is used rather than unique work, so each successful RESUME adds
        // another periodic request under the tag.
        final PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(SmartTextControllerServiceWorkManager.class, interval, TimeUnit.SECONDS)
                .addTag(tag)
                .setConstraints(constraints)
                .setInputData(dataEntries)
                .build();
        manager.enqueue(work);

        return new ListenableWorker.Result.Success();
    }

    /**
     * Cancels all work under smartTextWorkTag, then enqueues one RESUME work that runs once a
     * network is connected and carries the call and callback names.
     */
    public static void enqueueResumeWork (final String smartTextWorkTag, final String smartTextCall, final String callback) {

        final AppContext appContext = AppContext.getInstance();
        if (appContext == null) {
            throw null;
        }

        // Cancel work.
        final WorkManager manager = WorkManagerImpl.getInstance(appContext.context);
        manager.cancelAllWorkByTag(smartTextWorkTag);

        final Bundle intentData = new Bundle();
        intentData.putString(KEY_CALL, smartTextCall);
        intentData.putString(EXTRA_RESULT_RECEIVER, callback);

        final HashMap<String, Object> map = new HashMap<String, Object>();
        for (String key : intentData.keySet()) {
            map.put(key, intentData.getString(key));
        }

        final Data.Builder builder = new Data.Builder();
        builder.putAll(map);
        final Data data = builder.build();

        final Constraints.Builder constraintsBuilder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);
        final Constraints constraints = constraintsBuilder.build();

        // The RESUME tag is built from the call, so doWork routes this work to onRunSync, which
        // rebuilds the matching SYNC tag.
        final OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(SmartTextControllerServiceWorkManager.class)
                .addTag(buildWorkTag(smartTextCall, ACTION_RESUME))
                .setConstraints(constraints)
                .setInputData(data)
                .build();
        manager.enqueue(work);
    }

    /**
     * Builds a work's input: the call's canonical class name under KEY_CALL and, if given, the
     * callback's under the receiver key; runCall later resolves these names.
     */
    public static <T extends ApiResponse2> Bundle buildArgs (
            @NonNull final Class<? extends SamiCall> call,
            @Nullable final Class<? extends Callback> callback) {

        final Bundle result = new Bundle();
        result.putString(KEY_CALL, call.getCanonicalName());

        if (callback != null) {
            result.putString(EXTRA_RESULT_RECEIVER, callback.getCanonicalName());
        }

        return result;
    }

    /** The same as {@link #buildWorkTag}: the tag of the work for a call and action. */
    public static String buildWorkName (final String callClassName, @NonNull final String action) {
        return buildWorkTag(callClassName, action);
    }

    /**
     * Builds "type//" followed by the dot-separated parts of call that start with an uppercase
     * letter. For example, call "com.example.calls.BalanceCall" with type "action.SYNC" gives
     * "action.SYNC//BalanceCall".
     */
    public static String buildWorkTag (final String call, @NonNull final String type) {

        final StringBuilder tag = new StringBuilder(type + "//");
        // An empty part, such as one from two dots in a row or a leading dot, makes charAt(0)
        // throw.
        for (final String reference: call.split("\\.")) {
            if (Character.isUpperCase(reference.charAt(0))) {
                tag.append(reference).append(".");
            }
        }

        // Drops the trailing dot after the last kept part. If no part was kept, the removed dot is
        // the last one in type, so "action.SYNC" becomes "actionSYNC//".
        tag.deleteCharAt(tag.lastIndexOf("."));

        // Tags are cut to 100 characters, so two long calls with the same first 100 characters get
        // the same tag and counter.
        if (tag.length() > 100) {
            tag.delete(100, tag.length());
        }

        return tag.toString();

    }

}
