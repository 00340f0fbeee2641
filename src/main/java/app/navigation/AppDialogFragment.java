/*
 * Base dialog for screens that run server calls and need progress and error feedback. onCreate
 * retains a top-level instance, then finds or adds a CallManagerFragment tagged with the concrete
 * class name. It sets itself as that manager's listener and the activity as its host, and onAttach
 * points an existing manager at the new activity. Call callbacks drive a progress counter on the
 * hosting BaseActivity, so overlapping calls share one progress dialog. onActivityCreated sizes
 * the window as a share of the display unless the arguments ask for fullscreen.
 */
package app.navigation;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.crash.CrashReporter;
import app.core.api.model.response.ApiResponse2;
import app.widget.dialog.ErrorDialogs;
import app.sami.calls.BundleCallListener;
import app.sami.calls.CallHost;
import app.sami.calls.CallManagerFragment;
import app.sami.calls.SamiCall;
import app.sami.calls.SamiCallHelper;
import app.shortcut.StatusInfo;
import app.util.DialogHelper;

import java.util.Collections;

public class AppDialogFragment extends DialogFragment implements ErrorDialogs.ErrorDialogHost, BundleCallListener {

    public CallManagerFragment callManager;

    @Override
    public void onCallStartedExtras(final int id, final int title, final Bundle bundle) {
        // When the extra is present and the fragment is still attached, it is handed to the
        // activity's fragment host; a missing extra is ignored.
        StatusInfo statusInfo = (StatusInfo) bundle.getSerializable("com.dortevik.intent.extra.SAMI_DATA");
        if(statusInfo != null && getActivity() != null) {

            ((BaseActivity) getActivity()).getFragmentHost().onResult(statusInfo);
        }
    }

    /**
     * Arguments are percentages of the display. Integer division truncates before scaling: a 1080
     * px width at 95 gives 10 * 95 = 950, not 1026.
     */
    public void setDialogSize(final int widthTemp, final int heightTemp) {

        Point p = DialogHelper.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay());
        int width = p.x;
        int height = p.y;

        // getDialog() must already exist, so this works only once the dialog is created, as it is
        // by the time onActivityCreated runs.
        final Window window = getDialog().getWindow();
        window.setLayout((int) ((double) (width / 100) * widthTemp), (int) ((double) (height / 100) * heightTemp));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onCallStarted(final int id, final int title) {

        // Each started call raises the counter, but a dialog is shown only if none is up, so with
        // overlapping calls the first call's title stays on screen.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).incrementProgress();
        }

        if (!((BaseActivity) getActivity()).isProgressShowing()) {
            ((BaseActivity) getActivity()).showProgressDialog(title);
        }
    }

    @Override
    public void onCallResult(final SamiCall call, final ApiResponse2 response) {

        SamiCallHelper.notifyCallResult(this, call, response);
    }

    /** The same as {@link #showErrorDialog}. */
    public void showErrorMessage(final String errorMsg, final boolean dismiss) {
        showErrorDialog(errorMsg, dismiss);
    }

    public void showErrorDialog(final String errorMsg, final boolean dismiss) {

        Bundle args = new Bundle();
        args.putString("com.dortevik.extra.ERROR_MESSAGE", errorMsg);
        args.putInt("com.dortevik.extra.ERROR_CODE", -1);

        ErrorDialogs error = new ErrorDialogs();
        // Not cancelable, so a back press or an outside touch cannot close the error.
        error.setCancelable(false);
        error.setArguments(args);

        try {

            // show() throws IllegalStateException once state is saved; the catch logs it with the
            // class name, and because dismiss() is then skipped this dialog stays open.
            error.show(getFragmentManager(), "errorDialogFragment");
            if (dismiss) {
                dismiss();
            }
        } catch (IllegalStateException ex) {

            CrashReporter.logException(ex, Collections.singletonMap("Exception showErrorDialog ", getClass().getCanonicalName()));
        }
    }

    public final void requestNoTitle() {
        // It has to be requested before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCloseRequested(final int button) {
        dismiss();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Fullscreen dialogs keep whatever window layout they already have.
        if (getArguments() != null && getArguments().getBoolean("com.dortevik.dialog.FULLSCREEN", false)) {
            return;
        }

        int orientation = getResources().getConfiguration().orientation;
        // 1 and 2 are the portrait and landscape configuration values: portrait uses 95% width by
        // 75% height, and landscape the reverse. Example: a 1080x1920 portrait display gives 10*95
        // = 950 by 19*75 = 1425 px. Any other value leaves the size untouched.
        switch (orientation) {
            case 1: {
                setDialogSize(95, 75);
                break;
            }
            case 2: {
                setDialogSize(75, 95);
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only a dialog without a parent fragment is retained across configuration changes.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
        initCallManager();
    }

    @Override
    public void onAttach(final android.content.Context context) {
        super.onAttach(context);
        // A retained dialog keeps its call manager; it is pointed at the new activity.
        if (callManager != null) {
            callManager.setHost((CallHost) getActivity());
        }
    }

    public final void initCallManager() {

        // The tag includes the runtime class name, so each dialog subclass gets its own manager,
        // and a recreated instance finds the one already in the fragment manager.
        final FragmentManager fragmentManager = getFragmentManager();
        this.callManager = (CallManagerFragment) fragmentManager.findFragmentByTag(
            new StringBuilder().append("call_manager_").append(getClass().getName()).toString());

        if (this.callManager == null) {

            this.callManager = new CallManagerFragment();
            FragmentManager fm = getFragmentManager();
            if (fm == null) {

                throw null;
            }

            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(callManager, new StringBuilder().append("call_manager_").append(getClass().getName()).toString());
            // commit() is asynchronous, so a lookup by this tag finds the new manager only after
            // the transaction has run.
            transaction.commit();
        }
        // Listener and host are set on both found and new managers, so callbacks reach the current
        // instance. The activity must implement CallHost or the cast fails.
        this.callManager.setListener(this);
        this.callManager.setHost(((CallHost) getActivity()));
    }

    @Override
    public void onDestroyView() {

        // For a retained dialog, clearing the dismiss message stops the view teardown during a
        // configuration change from dismissing the dialog.
        if(getDialog() != null && getRetainInstance()) {

            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCallFinished() {

        if (getActivity() instanceof BaseActivity) {

            ((BaseActivity) getActivity()).decrementProgress();
            // Calls still pending keep the progress dialog up; only the last call to finish closes
            // it.
            if (((BaseActivity) getActivity()).hasPendingProgress()) {

                return;
            }
        }
        notifyActivityClosed();
    }

    public void notifyActivityClosed() {
        ((BaseActivity) getActivity()).dismissProgressDialogs();
    }

    public void setWrapContentSize() {

        final Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public CallManagerFragment getCallManager() {

        // Lazy path for callers that ask for the manager before onCreate has run.
        if(callManager == null) {
            initCallManager();
        }
        return callManager;
    }

    public void hideKeyboard() {

        // The token of the dialog's focused view is needed; when nothing has focus the keyboard is
        // left alone.
        final View view = getDialog().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService("input_method");
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
