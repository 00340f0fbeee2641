package app.navigation;

import android.content.Intent;
import app.crash.CrashReporter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.firstunited.R;

import app.data.feature.FeatureGroup;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.shortcut.StatusInfo;
import app.sami.calls.BundleCallListener;
import app.sami.calls.CallHost;
import app.sami.calls.CallManagerFragment;
import app.sami.calls.SamiCall;
import app.sami.calls.SamiCallHelper;
import app.resources.ResourceResolver;
import app.idling.AnalyticsLogger;
import app.widget.dialog.ErrorDialogs;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;

/**
 * Base fragment that owns a shared call manager and shows error dialogs, alerts and snackbars
 * through the hosting {@link BaseActivity}.
 */
public class BaseFragment extends RxFragment
            implements ErrorDialogs.ErrorDialogHost,
                BundleCallListener{
    /**
     * The tag is "call_manager_" plus the concrete class name. For this class itself that is
     * "call_manager_app.navigation.BaseFragment", so every instance of one subclass builds the
     * same tag.
     */
    public CallManagerFragment callManager;

    /**
     * Lets {@link #checkSessionTimeout()} dismiss the progress dialogs while the fragment is not visible.
     */
    public boolean keepAlive = false;

    /**
     * Logs the creation and sets up the call manager.
     *
     * @param savedInstanceState The saved navigation data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsLogger.logEvent("base_fragment_on_create",
                "fragment_to_be_created", getClass().getCanonicalName());
        // This runs after super.onCreate so a fragment manager exists. A non-null host activity
        // that does not implement CallHost throws ClassCastException here.
        initCallManager();
    }

    /**
     * Show a error dialog using specified text.
     *
     * @param message The error message to display.
     */
    public void showErrorMessage(String message) {
        // The dialog does not end the fragment; use showFatalError() for that.
        showErrorDialog(message, false, null, -1);
    }

    /**
     * Show a error dialog using specified text that ends the fragment when dismissed.
     *
     * @param message The error message to display.
     */
    public void showFatalError(String message) {
        // Passes no target fragment and -1 as the error code, like showErrorMessage. Only the
        // finish flag differs.
        showErrorDialog(message, true, null, -1);
    }

    /**
     * Shows a snackbar with a reminder
     *
     * @param value the reminder to show
     */
    public Snackbar showSnackbar(String value) {
        // Cast without a check: with no activity this throws NullPointerException, and with any
        // host other than BaseActivity it throws ClassCastException.
        return ((BaseActivity)getActivity()).showSettingsSnackbar(value, false);
    }

    /**
     * Dismisses the activity's progress dialogs when the fragment is visible or kept alive.
     */
    public void checkSessionTimeout() {
        // A hidden fragment clears the progress dialogs only when keepAlive is set.
        if (isVisible() || keepAlive) {
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).dismissProgressDialogs();
            }
        }
    }

    /**
     * Introduce a call manager fragment as a headless Fragment to manages the lifecycle of a call
     */
    public final void initCallManager(){
        // Attempt to recover any previously created call manager from the fragment manager
        callManager = (CallManagerFragment)
                getFragmentManager().findFragmentByTag("call_manager_" + getClass().getName());

        // Create and attach a new call manager fragment if one doesn't already exist
        if (callManager == null) {
            callManager = new CallManagerFragment();

            androidx.fragment.app.FragmentManager fm = getFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(callManager, "call_manager_" + getClass().getName());
            transaction.commit();
        }
        // Listener and host are set on every call, also for a recovered manager, so it reports to
        // this instance and the current activity.
        callManager.setListener(this);
        callManager.setHost((CallHost)this.getActivity());
    }

    /**
     * Show a message dialog alert to the user and dismiss it after the user clicks OK.
     *
     * @param title Title string to display in the error dialog.
     * @param message Message string to display in the alert dialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // With a title, the message appears only in the dialog. Without a title but with a
        // message, it is also announced on the content view after 200 ms.
        if(title != null){
            builder.setTitle(title);
        } else if(message != null) {
            // Still want to make an announcement if there's no title but there is a valid message
            UiHelper.announceDelayed(((BaseActivity)getActivity()).findContentView(), message, 200L);
        }

        // A null message leaves the body empty. When both title and message are null, the dialog
        // shows only the acknowledge button.
        if(message != null)
           builder.setMessage(message);

        builder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
        builder.create().show();
    }

    /**
     * Show a error dialog using specified text, by starting the ErrorDialogFragment instead of
     * using a simple modal AlertDialog.
     *
     * @param message The error message to display.
     * @param shouldFinish Boolean flag as to whether to end the Fragment after the error dialog
     *                     is dismissed, or to no do anything beyond the dialog dismissal.
     * @param receivingFragment Fragment waiting on the result from the ErrorDialog.
     * @param errorCode Error code value associated with the error dialog.
     */
    public void showErrorDialog(String message, boolean shouldFinish,
                                   Fragment receivingFragment, int errorCode) {
        // With no fragment manager, as when detached, nothing is shown and the message is dropped.
        if (getFragmentManager() != null) {
            // Build the arguments to the ErrorDialog
            Bundle args = new Bundle();
            args.putString("com.dortevik.extra.ERROR_MESSAGE", message);
            args.putBoolean("com.dortevik.extra.ERROR_ENDS_FRAGMENT", shouldFinish);
            args.putInt("com.dortevik.extra.ERROR_CODE", errorCode);

            // Build and configure the dialog
            ErrorDialogs alert = new ErrorDialogs();
            // Back presses and outside touches cannot dismiss it, so shouldFinish cannot be
            // skipped that way.
            alert.setCancelable(false);
            alert.setArguments(args);

            // The receiving fragment may be provided, or null
            if (receivingFragment != null) {
                // The target always gets request code 0, so it cannot tell two such dialogs apart
                // by request code.
                alert.setTargetFragment(receivingFragment, 0);
            }

            // Show the error dialog within a try/catch block
            try {
                // show commits a transaction, which throws IllegalStateException once state is
                // saved. The exception is logged with this class name instead of crashing.
                alert.show(getFragmentManager(), "errorDialogFragment");
            } catch (IllegalStateException ex) {
                CrashReporter.report(ex, Collections.singletonMap(
                        "Exception onReceiveResult ",
                        getClass().getCanonicalName()));
            }
        }
    }

    /**
     *  Forces the current activity to refresh its progress UI.
     */
    public void refreshActivity(){
        ((BaseActivity)getActivity()).refreshSami();
    }

    /**
     * Callback for you to implement if needed.
     *
     * @param resultCode The result code associated with the call
     * @param errorCode The error code returned by the call
     *
     */
    @Override
    public void onCallStarted(int resultCode, int errorCode){
        // Each start raises the activity's progress count and onCallFinished lowers it, so the two
        // must stay paired.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).incrementProgress();
        }

        forwardErrorCode(errorCode);
    }

    @Override
    public void onCancelled(int actionCode) { }

    @Override
    public void onCallResult(SamiCall call, ApiResponse2 response) {
        SamiCallHelper.notifyCallResult(this, call, response);
    }

    public void forwardToActivity(FeatureGroup.DepositChannel channel) {
        ((BaseActivity)getActivity()).handleDepositChannel(channel);
    }

    /**
     * Callback for SAMI calls to return errors if needed.
     *
     * @param errorCode The result errorCode associated with the call
     *
     */
    public void forwardErrorCode(int errorCode) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).forwardErrorCode(errorCode);
        }
    }

    @Override
    public void onCallFinished() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).decrementProgress();

            // Dialogs stay up while other calls are pending, so only the last finishing call
            // reaches checkSessionTimeout. A host that is not a BaseActivity gets the check at
            // once.
            if(((BaseActivity)getActivity()).hasPendingProgress()) {
                return;
            }
        }

        checkSessionTimeout();
    }

    @Override
    public void onCallStartedExtras(int resultCode, int errorCode, Bundle extras) {
        // extras must be non-null. A missing key gives null, and nothing is processed. A stored
        // value of another Serializable type throws ClassCastException.
        StatusInfo data = (StatusInfo)extras.getSerializable("com.dortevik.intent.extra.SAMI_DATA");
        // A non-null host is assumed to be a BaseActivity.
        if (data != null && getActivity() != null) {
            ((BaseActivity)getActivity()).getFragmentHost().processData(data);
        }
    }

    /**
     * A callback for activity requests that result in a result
     *
     * @param requestCode The result code associated with the call
     * @param resultCode The errorCode returned by the call
     * @param data The intent received from the activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 103 goes to the activity's handler instead of the fragment's super.
        if (requestCode == 103) {
            ((BaseActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wraps the super class's startActivity.
     *
     * @param intent The intent that represents the activity you want to use.
     * @param extras Any extra data you want to pass on to the next activity
     */
    @Override
    public void startActivity(Intent intent, Bundle extras) {
        if (!(getActivity() instanceof BaseActivity)) {
        }
        super.startActivity(intent, extras);
    }

    /**
     * Wraps the super class's startActivityForResult; the extras are not passed on.
     *
     * @param intent The intent that represents the activity you want to use.
     * @param requestCode The request code you want to use to identify the activity
     * @param extras Any extra data you want to pass on to the next activity
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle extras) {
        if (!(getActivity() instanceof BaseActivity)) {
        }
        super.startActivityForResult(intent, requestCode, null);
    }

    /**
     * Return a shared call manager instance for the fragment.
     *
     * @return The CallManagerFragment to return.
     */
    public void showError(String message) {
        showErrorMessage(message);
    }

    /** Dismisses the host activity's progress dialogs. */
    public void hideProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialogs();
        }
    }

    public CallManagerFragment getCallManager() {
        // Builds the manager lazily if onCreate has not run. This needs a fragment manager, so
        // calling before attach throws NullPointerException.
        if (callManager == null) {
            initCallManager();
        }
        return callManager;
    }
}
