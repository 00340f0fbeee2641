package app.navigation;

import android.app.Application;
import app.crash.CrashReporter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortevik.App;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.shutdown.ShutdownService;
import com.dortevik.firstunited.R;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;

import app.cards.control.BankCardRepository;
import app.data.AppState;
import app.data.feature.FeatureGroup;
import app.data.model.features.FeatureSection;
import app.ui.util.UiHelper;
import app.core.data.store.DataStore;
import app.model.sami.CustomerInfo;
import app.sami.calls.CallManagerFragment;
import app.sami.calls.SamiCall;
import app.requests.CreateSmartTextSessionRequest;
import app.resources.ResourceResolver;
import app.session.SessionManager;
import app.idling.AppContext;
import app.idling.SessionChecker;
import app.common.OptionalValue;
import app.widgets.dialogs.LogoutWarningDialog;

import java.lang.ref.WeakReference;
import java.util.Collections;

import org.json.JSONException;

/**
 * Utility class to handle logout of a session and displaying any dialogs to inform the
 * user of it.
 */
public class SessionLogoutHandler implements SessionLogoutCallback {

    /**
     * Perform a logout, which will include invoking the login call again to restore the
     * session if it is active or redirect back the the login screen if otherwise.
     *
     * @param activity Activity that's visible and used to display any errors if needed
     * @param callback Callback for the (throw away) login call should we need to log back in
     */
    public void performLogout(AppCompatActivity activity, CallManagerFragment callback) {
        // First trigger a cache clear since the logout(s) may redirect back to the login screen
        App.instance.clearAppCaches();

        AppContext appContext = AppContext.getInstance();
        // The shutdown check is cancelled on every path, before the session branches below.
        ShutdownService.cancelShutdownCheck(appContext.context);

        // activity may be null. Then no warning is dismissed and nothing is finished or started.
        FragmentManager fragmentManager = activity == null ? null : activity.getSupportFragmentManager();
        // Three cases. A stored, active session is restored through the callback. A stored,
        // inactive one is cleared and the activity finished. With no stored session, the app
        // returns to the springboard unless it is already there or on login.
        if (new SessionChecker(AppContext.getInstance().context).hasStoredSession() && AppState.appData.session.isUsable()) {
            // callback must be non-null here, since executeCall is invoked on it.
            logoutWithCallback(callback);

            // Dismiss the old warning as well should we have a valid fragment manager that's
            // still holding on to it
            if (fragmentManager != null && fragmentManager.findFragmentByTag("logoutWarningDialogFragment") != null) {
                ((DialogFragment)fragmentManager.findFragmentByTag(
                        "logoutWarningDialogFragment")).dismiss();
            }
        } else if (new SessionChecker(AppContext.getInstance().context).hasStoredSession()) {
                clearSession();
                if (activity != null) {
                    activity.finish();
                }

        } else {
            App.instance.clearSession();
            // Springboard and login screens stay as they are; no redirect is started from them.
            if (!(activity instanceof SpringboardActivity || activity instanceof LoginActivity)) {
                if (activity != null) {

                    // Needs a non-null marketing manager, or this throws NullPointerException.
                    for (final FeatureSection section : ResourceResolver.instance.marketing.featureGroups.sections) {
                        for(final FeatureGroup featureGroup : section.groups) {
                            featureGroup.enabled = false;
                        }
                    }

                    // Go back to the springboard, clearing the activities above it
                    Intent intent = new Intent(activity, SpringboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_right_out);
                    activity.finish();
                }
            }
        }

        // Clear the card/account lists
        BankCardRepository cardRepository = BankCardRepository.getInstance();
        // Runs on every branch, after any redirect has been started.
        cardRepository.accountList = null;
        cardRepository.cardList = null;
    }

    /**
     * Clear the session and execute a session creation call through the given call manager.
     *
     * @param caller The call manager that executes the call.
     */
    public void logout(AppCompatActivity activity, CallManagerFragment callback) {
        performLogout(activity, callback);
    }

    public final void logoutWithCallback(CallManagerFragment caller) {
        App.instance.clearSession();

        UiHelper.getInstance().cancelPending(1336);

        SamiCall call =
                new CreateSmartTextSessionRequest(new SessionChecker(AppContext.getInstance().context).getStoredSession());
        // Request code 108 marks this session call's result for the caller.
        call.timeoutMs = 108;
        caller.executeCall(false, call, false);
    }

    /**
     * Clear any in session object stored at the application level.
     */
    public void clearSession() {
        App.instance.clearSession();

        // One new DataStore is assigned to both AppState.environment and App.sharedInstance.appConfig, so
        // they stay the same object.
        AppState.environment = App.sharedInstance.appConfig = new DataStore();

        BankCardRepository cardRepository = BankCardRepository.getInstance();
        cardRepository.accountList = null;
        cardRepository.cardList = null;

        OptionalValue.clear();
    }

    /**
     * Broadcast receiver that handles the dormant session warning and the dormant session itself.
     */
    public class DormantReceiver extends BroadcastReceiver {

        /**
         * Weak reference to the activity that's being used for displaying any dialogs.
         */
        public final WeakReference<AppCompatActivity> activityRef;

        /**
         * Weak reference to the call manager used for the logout calls.
         */
        public final WeakReference<CallManagerFragment> callbackRef;

        /**
         * Create the receiver with the bindings to the caller and the activity.
         *
         * @param activity The activity to associate back to it.
         * @param caller The caller fragment to associated back to it.
         */
        public DormantReceiver(AppCompatActivity activity, CallManagerFragment caller) {
            // Weak references let the activity and call manager be collected while the receiver
            // stays registered. A cleared activity makes every broadcast a no-op, and a cleared
            // caller makes DORMANT a no-op.
            activityRef = new WeakReference<>(activity);
            callbackRef = new WeakReference<>(caller);
        }

        /**
         * Handle the dormant and dormant warning broadcasts.
         *
         * @param context The context the onReceive method is running in.
         * @param intent The intent that's broadcasting.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final AppCompatActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (action == null || fragmentManager == null) {
                return;
            }

            switch (action) {
                case "com.dortevik.intent.action.DORMANT":
                    CallManagerFragment caller = callbackRef.get();
                    if (caller != null) {
                        // An active session goes through performLogout, which may also finish or
                        // redirect the activity. An inactive one only sends the session call.
                        if (AppState.appData.session.isUsable()) {
                            performLogout(activity, caller);
                        } else {
                            logoutWithCallback(caller);
                        }
                    }
                    break;
                case "com.dortevik.intent.action.DORMANT_WARNING":
                    // 1. Display the logout warning to the user
                    // 2. Schedule the shutdown check for the upcoming timeout
                    if (AppState.appData.session.isUsable() &&
                            fragmentManager.findFragmentByTag("logoutWarningDialogFragment") == null) {
                        DialogFragment warningFragment = new LogoutWarningDialog();
                        // Back presses cannot dismiss the warning.
                        warningFragment.setCancelable(false);
                        warningFragment.show(fragmentManager, "logoutWarningDialogFragment");

                        final Application application = App.instance;
                        try {
                            CustomerInfo customer = SessionManager.getInstance().getCustomer();
                            // A missing customer is passed as a null id rather than skipping the
                            // schedule. On JSONException the warning stays shown with no check
                            // scheduled.
                            ShutdownService.scheduleShutdownCheck(application.getApplicationContext(), 60000L,
                                    AppState.appData.session.path,
                                    customer != null ? customer.id : null,
                                    SessionManager.getInstance().getLastActivity(),
                                    UiHelper.getInstance().getPending());
                        } catch (JSONException ex) {
                            CrashReporter.report(ex,
                                    Collections.singletonMap("Exception onSessionNearExpiration ",
                                    App.class.getCanonicalName()));
                        }
                    }
                    break;
            }
        }
    }

}
