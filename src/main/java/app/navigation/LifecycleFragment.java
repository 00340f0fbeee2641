package app.navigation;

import androidx.preference.PreferenceFragmentCompat;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;
import rx.Observable;
import rx.subjects.BehaviorSubject;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.core.api.model.response.ApiResponse2;
import app.sami.calls.BundleCallListener;
import app.sami.calls.CallHost;
import app.sami.calls.CallManagerFragment;
import app.sami.calls.SamiCall;
import app.sami.calls.SamiCallHelper;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.login.entry.LoginDialogFragment;

import com.trello.rxlifecycle.LifecycleProvider;

/**
 * A preference fragment that emits its lifecycle events to a subject and owns a shared
 * call manager.
 */

public abstract class LifecycleFragment extends PreferenceFragmentCompat implements LoginDialogFragment.DialogResultTarget, BundleCallListener,
        LifecycleProvider<FragmentEvent> {
    /**
     * Uses the same tag scheme as BaseFragment: "call_manager_" plus the concrete class name.
     */
    public CallManagerFragment callManager;

    /**
     * Lifecycle event subject.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject;

    public long lastUpdateTime;

    public LifecycleFragment() {
        // The subject is created in the constructor, so it already exists for ATTACH, the first
        // event.
        lifecycleSubject = BehaviorSubject.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        final MarketingManager marketingManager = ResourceResolver.instance.resources;
        if(marketingManager != null) {
            final long marketingLastUpdateTime = marketingManager.lastUpdated;
            // Only copied when the values differ. With no marketing manager, the previous value is
            // kept.
            if(marketingLastUpdateTime != lastUpdateTime) {
                lastUpdateTime = marketingLastUpdateTime;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (callManager != null) {
            callManager.setHost((CallHost)activity);
        }

        // Start events go out after super, so subscribers see them once the state is reached.
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps callManager, lastUpdateTime and the subject across
        // configuration changes.
        setRetainInstance(true);

        initCallManager();

        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Remove the divider height and redraw the list decorations
        setDividerHeight(0);
        getListView().invalidateItemDecorations();

        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onResume() {
        super.onResume();

        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events go out before super, so subscribers can unbind while the fragment is
        // still in that state.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);

        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);

        super.onDetach();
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
        callManager.setListener(this);
        callManager.setHost((CallHost)this.getActivity());
    }

    /**
     * Callback for you to implement if needed.
     *
     * @param resultCode The result resultCode associated with the call
     * @param errorCode The resultCode returned by the call
     *
     */
    @Override
    public void onCallStarted(int resultCode, int errorCode){
        // Each start raises the activity's progress count and onCallFinished lowers it, so they
        // must stay paired.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).incrementProgress();

            ((BaseActivity)getActivity()).forwardErrorCode(errorCode);
        }
    }

    @Override
    public void onCancelled(int actionCode) { }

    @Override
    public void onCallResult(SamiCall samiCall, ApiResponse2 response) {
        SamiCallHelper.notifyCallResult(this, samiCall, response);
    }

    /**
     * Show a error dialog using specified text.
     *
     * @param errorMessage The error message to display
     */
    public void showErrorMessage(String errorMessage) {
        ((BaseActivity)getActivity()).showErrorDialog(errorMessage, false);
    }

    /**
     * Shows a snackbar with a reminder
     *
     * @param value the reminder to show
     */
    public Snackbar showSnackbar(String value) {
        return ((BaseActivity)getActivity()).showSettingsSnackbar(value, false);
    }

    @Override
    public void onCallStartedExtras(int resultCode, int errorCode, Bundle bundle) { }

    @Override
    public void onCallFinished() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).decrementProgress();


            // Dialogs stay while other calls are pending; only the last finishing call dismisses
            // them.
            if(((BaseActivity)getActivity()).hasPendingProgress()) {
                return;
            }

            ((BaseActivity)getActivity()).dismissProgressDialogs();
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Return a shared instance of the CallManagerFragment. This is live as long as the fragment
     * is alive. It is used to create multiple calls and receive events about it.
     *
     * @return The CallManagerFragment to return.
     */
    public CallManagerFragment getCallManager() {
        if (callManager == null) {
            initCallManager();
        }
        return callManager;
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    public Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * Wraps the super class's startActivity.
     *
     * @param intent The intent that represents the activity you want to use.
     */
    @Override
    public void startActivity(Intent intent) {
        if (!(getActivity() instanceof BaseActivity)) {
        }
        super.startActivity(intent);
    }

    /**
     * Wraps the super class's startActivityForResult.
     *
     * @param intent The intent that represents the activity you want to use.
     * @param requestCode The request code you want to use to identify the activity
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!(getActivity() instanceof BaseActivity)) {
        }
        super.startActivityForResult(intent, requestCode);
    }

    /** {@inheritDoc} */
    @Override
    public void onDialogResult(Bundle resultData, int resultCode, Bundle args) {

        // Result codes other than 1 and 2 are ignored.
        switch(resultCode) {

            // Success
            case 1:
                // Start the intent that was set for onStartActivityForResult
                if (resultData.containsKey("com.dortevik.extra.PENDING_INTENT") &&
                        resultData.containsKey("com.dortevik.extra.REQUEST_CODE")) {

                    // An intent plus a request code replays startActivityForResult. It calls
                    // super, so the overrides in this class are skipped.
                    Intent intent = resultData.getParcelable("com.dortevik.extra.PENDING_INTENT");
                    int code = resultData.getInt("com.dortevik.extra.REQUEST_CODE");
                    super.startActivityForResult(intent, code);
                }
                // Start the intent that was set for onStartActivity
                else if (resultData.containsKey("com.dortevik.extra.PENDING_INTENT")) {

                    // An intent alone replays startActivity, also through super.
                    Intent intent = resultData.getParcelable("com.dortevik.extra.PENDING_INTENT");
                    super.startActivity(intent);
                }
                // Read the pending request data
                else if (resultData.containsKey("com.dortevik.extra.REQUEST_DATA")) {
                    resultData.getBundle("com.dortevik.extra.REQUEST_DATA");
                }
                break;

            // Network error
            case 2:
                // args must be non-null. A missing text passes null on to showErrorMessage.
                showErrorMessage(args.getString(Intent.EXTRA_TEXT));
                break;
        }
    }
}
