package app.navigation;

import android.annotation.SuppressLint;
import app.crash.CrashReporter;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.ViewGroup;
import rx.Observable;
import rx.subjects.PublishSubject;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.dortevik.App;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.marketingmessage.MarketingMessagesActivity;
import com.dortevik.app.smartdashboard.SmartDashboardActivity;
import com.dortevik.firstunited.R;

import app.callback.IntentRouterImpl;
import app.callback.RequestTag;
import app.data.AppState;
import app.eform.callback.EformListener;
import app.eform.dialog.EFormDialogFragment;
import app.idling.AnalyticsLogger;
import app.idling.SessionChecker;
import app.common.CloseableRef;
import app.login.entry.LoginDialogFragment;
import app.core.data.model.BillPayState;
import app.core.data.model.dashboard.DashboardSection;
import app.core.data.model.dashboard.WidgetMap;
import app.data.feature.FeatureGroup;
import app.core.api.model.response.ApiResponse2;
import app.requests.SessionRefreshRequest;
import app.requests.WidgetConfigRequest;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.sami.calls.CallHost;
import app.sami.calls.CallListener;
import app.sami.calls.CallManagerFragment;
import app.sami.calls.SamiCall;
import app.sami.calls.SamiCallHelper;
import app.shortcut.StatusInfo;
import app.ui.util.UiHelper;
import app.permissions.PermissionChecker;
import app.widget.ProgressDialogFactory;
import app.widget.dialog.ConfirmSaveDialogFragment;
import app.widget.dialog.ErrorDialogs;
import app.widget.dialog.SnackbarTextDialogFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all activities of the app.
 */
public abstract class BaseActivity extends RxAppCompatActivity implements
        LoginDialogFragment.DialogResultTarget,
        EformListener,
        CallListener,
        ErrorDialogs.ErrorDialogHost,
        CallHost,
        KeyEvent.Callback {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public CallManagerFragment callManager;
    /** The same call manager under the names callers use. */
    public CallManagerFragment requestSender, requestManager, serviceManager, taskRunner, callHandler, requestDispatcher;

    @SuppressLint("UseSparseArrays")
    public final Map<Integer, ProgressDialog> progressDialogs = new HashMap<>();

    /**
     * A subject that publishes the request codes of dialog results.
     */
    public final PublishSubject<Integer> dialogIdSubject = PublishSubject.create();

    /**
     * The current delta between incremented pending calls and decremented processed calls.
     */
    public int pendingProgressCount = 0;

    /**
     * Synchronization mutex.
     */
    public final Object progressLock = new Object();

    /**
     * The broadcast receiver that handles the dormant warning and dormant events.
     */
    public BroadcastReceiver receiver;

    /**
     * Keeps track of whether the user was logged in after onResume; used to detect if
     * the session ended while the activity was in the background.
     */
    public boolean sessionActive;

    /**
     * Session handler.
     */
    public final SessionLogoutCallback sessionHandler = new SessionLogoutHandler();

    public final MarketingMessageHandler marketingHandler = new MarketingMessageHandler(this);

    public CloseableRef<?> eformResponse;

    /** The account the current screen is about (read by the account-details feature button); may be null. */
    public CloseableRef<?> accountRef;

    /**
     * Used to track whether the loaded resources have changed between onResumes.
     */
    public long lastSessionTime;

    /**
     * Holds the fragment host for this activity.
     */
    public WeakReference<FragmentHost> fragmentHost = new WeakReference<>(null);

    /**
     * Returns the fragment host for this activity.
     */
    public final FragmentHost getFragmentHost() {
        // The host is held weakly, so callers receive a NullFragmentHost instead of null once it
        // is gone.
        if (fragmentHost.get() != null) {
            return fragmentHost.get();
        }
        return new NullFragmentHost();
    }

    /** Shows the progress dialog of a started call. */
    public void forwardErrorCode(final int progressDialogId) {
        showProgressDialog(progressDialogId);
    }

    public void handleDepositChannel(final FeatureGroup.DepositChannel channel) {
        showMarketingMessages(channel);
    }

    public void dismissLoading() {
        dismissProgressDialogs();
    }

    /**
     * Registers the screen that refreshes on new server data; null unregisters it.
     */
    public final void setFragmentHost(final FragmentHost host) {
        fragmentHost = new WeakReference<>(host);
    }

    /**
     * Decides which intents need a login before they are started.
     */
    public final RequestTag intentRouter = new IntentRouterImpl();

    /**
     * Provides the default navigation behavior for the activity.
     */
    public final Navigator navigationPolicy = new FragmentNavigator(intentRouter);

    /**
     * Opens the marketing messages for the given channel, if resources are loaded.
     */
    public void showMarketingMessages(final FeatureGroup.DepositChannel channel) {
        // The cast requires marketingHandler to be a MarketingMessageHandler. When resources are
        // not loaded or no intent is created, nothing is shown.
        final MarketingMessageHandler handler = marketingHandler;
        final MarketingManager marketingManager = ResourceResolver.instance.resources;
        if (marketingManager != null) {
            final Intent intent = MarketingMessagesActivity.createIntent(
                    marketingManager, channel, true);
            if (intent != null) {
                handler.activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Block screenshots when the secure display flag is enabled
        if (ResourceResolver.instance.getBoolean(R.string.alias_is_secure_display_flag_enabled)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        String className = getClass().getCanonicalName();
        AnalyticsLogger.log(
                "base_activity_on_create",
                "activity_to_be_created", className);
        // Set the app's theme.
        final int theme;
        if (ResourceResolver.instance
                .getBooleanOr(R.string.alias_is_application_dark, true)) {
            theme = R.style.DortevikThemeDark;
        } else {
            theme = R.style.DortevikThemeLight;
        }
        // The theme must be set before super.onCreate, so that the window and any views inflated
        // during creation use it.
        setTheme(theme);

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setIcon(android.R.color.transparent);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().hide();
        }

        // grab the call manager fragment and set the listener
        callManager = (CallManagerFragment) getSupportFragmentManager()
                .findFragmentByTag("call_manager");
        // The fragment is looked up by tag first, so a fragment the fragment manager already holds
        // for this activity is reused and a second call manager is not added.
        if (callManager == null) {
            callManager = new CallManagerFragment();
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(callManager, "call_manager");
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        // set the activity as the call listener for sending callbacks
        callManager.setListener(this);

        // set the activity as the call host
        callManager.setHost(this);
        requestSender = requestManager = serviceManager = taskRunner = callHandler = requestDispatcher = callManager;

        // Outside the splash screen, missing resources mean the process was restarted without
        // going through the splash screen. The activity then finishes without calling
        // onAfterCreate, so subclasses must put setup that reads resources in onAfterCreate rather
        // than in onCreate.
        if (this instanceof SplashScreen == false
                && ResourceResolver.instance.resources == null) {
            // Resources are not loaded.
            // Need to restart the app so the splash screen
            // can be reshown and load the resources.
            Intent splashScreenIntent = new Intent(
                    this,
                    SplashScreen.class);

            splashScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            splashScreenIntent.setAction(Intent.ACTION_MAIN);

            // Restart:
            startActivity(splashScreenIntent);

            // Tear down the old Activity:
            finish();
        } else {
            // Perform the rest of onCreate
            //
            onAfterCreate(savedInstanceState);
        }
    }

    /**
     * The behavior of the activity that occurs after the Activity's onCreate is performed.
     *
     * @param savedInstanceState the saved instance state passed into the activity onCreate
     */
    public void onAfterCreate(Bundle savedInstanceState) {
    }


    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // If we have any pending progress dialogs, restore them here.
        if (savedInstanceState.containsKey("com.dortevik.extra.PROGRESS_DIALOG_IDS")) {

            // We need to recreate them, and add them to the list.
            final ArrayList<Integer> progressDialogIds =
                    savedInstanceState.getIntegerArrayList("com.dortevik.extra.PROGRESS_DIALOG_IDS");

            // createProgressDialog returns null while the activity is finishing, so the map can
            // hold null values here. An id it does not know throws UnsupportedOperationException.
            for (final int progressDialogId : progressDialogIds) {
                progressDialogs.put(progressDialogId,
                        createProgressDialog(progressDialogId));
            }
        }

        // If we had an active session before, this check makes sure the rest of the app knows.
        sessionActive = savedInstanceState.getBoolean("com.dortevik.extra.ACTIVE_SESSION_ON_RESUME");


        // Eform handling
        eformResponse = savedInstanceState.getParcelable("com.dortevik.extra.EFORM_RESPONSE");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // If we have any pending progress dialogs, track them.
        outState.putIntegerArrayList("com.dortevik.extra.PROGRESS_DIALOG_IDS",
                new ArrayList<>(progressDialogs.keySet()));
        // The ids are copied into the bundle before dismissProgressDialogs clears the map.
        // Reversing the two steps would save an empty list. onRestoreInstanceState rebuilds the
        // dialogs from these ids.
        dismissProgressDialogs();

        // We want to do a logout on resume, in case the session is invalid.
        outState.putBoolean(
                "com.dortevik.extra.ACTIVE_SESSION_ON_RESUME",
                sessionActive);

        outState.putParcelable("com.dortevik.extra.EFORM_RESPONSE", eformResponse);
    }

    /**
     * Should be overridden in order to handle the data passed back in the bundle from the
     * login dialog.
     *
     * @param data the data bundle
     */
    public void onRequestDataReceived(final Bundle data) {
        // implementations should check the intent filter type and perform accordingly
    }

    @Override
    public void onBackPressed() {
        // Let the navigation policy handle any necessary logic.
        final DialogOptions result = ((FragmentNavigator) navigationPolicy).handleBack(
                getSupportFragmentManager(), this, findContentView());
        // Logout runs even when the policy consumed the back press. The default back handling runs
        // only when it was not consumed.
        if (result.logout) {
            logout();
        }
        if (!result.consumed) {
            super.onBackPressed();
        }
    }

    /**
     * Navigates to a particular destination, providing the activity an opportunity to use its
     * defined navigation policy to adjust it if necessary.
     *
     * @param destination The desired navigation destination.
     * @param data        Any data necessary.
     */
    public void navigate(final SessionListener destination, final Bundle data) {
        final DialogOptions result = ((FragmentNavigator) navigationPolicy).navigateTo(
                destination, data, getSupportFragmentManager(), findContentView());
        // handle action dialog display
        if (result.dialog) {
            final Bundle dialogArgs = new Bundle();
            dialogArgs.putString("com.dortevik.extra.PENDING_FRAGMENT", result.destination);
            showActionDialog(dialogArgs);
        }
    }

    /**
     * Navigates to the provided fragment name, providing the activity an opportunity to use its
     * defined navigation policy to adjust it if necessary.
     *
     * @param fragmentName The desired destination fragment.
     * @param data         Any data necessary.
     * @param addToBackStack Whether or not to add this fragment to the backstack.
     */
    public void navigateToFragment(final String fragmentName, final Bundle data, final boolean addToBackStack) {
        final DialogOptions result = ((FragmentNavigator) navigationPolicy).startComponent(
                fragmentName, data, addToBackStack, getSupportFragmentManager(), findContentView());
        // handle action dialog display
        if (result.dialog) {
            final Bundle dialogArgs = new Bundle();
            dialogArgs.putString("com.dortevik.extra.PENDING_FRAGMENT", result.destination);
            showActionDialog(dialogArgs);
        }

    }

    @Override
    public void onEformChanged(final EFormDialogFragment eForm) {
        dismissProgressDialogs();
    }

    /**
     * Refreshes the sami data on the fragment host.
     */
    /** Fills the sidebar (drawer) of activities that have one; called on every resume. */
    public void setupSidebar() {
    }

    /** Refreshes the screen's data: the fragment host's sami data. */
    public void refresh(final Object data) {
        refreshSami();
    }

    public void refreshSami() {
        final StatusInfo samiData = new StatusInfo();
        samiData.selected = true;
        getFragmentHost().updateSami(samiData);
    }

    public ProgressDialog createProgressDialog(final int dialogType) {
        // If we are finishing, don't actually create a dialog, as it's not being shown.
        ProgressDialogFactory factory = null;
        // A finishing activity gets no dialog and null is returned. The id check in the default
        // branch runs only when the activity is not finishing.
        if (!isFinishing()) {
            switch (dialogType) {
                case 102:
                    factory = new ProgressDialogFactory(this, true,
                            ResourceResolver.instance.getTextValue(
                                    R.string.alias_global_usermsgprogresssubmit_txt));
                    break;
                case 107:
                    factory = new ProgressDialogFactory(this, true,
                            ResourceResolver.instance.getTextValue(
                                    R.string.alias_global_usermsgprogresssaving_txt));
                    break;
                case 105:
                    factory = new ProgressDialogFactory(this, true,
                            ResourceResolver.instance.getTextValue(
                                    R.string.alias_global_usermsgprogressupdate_txt));
                    break;
                case 106:
                    factory = new ProgressDialogFactory(this, true,
                            ResourceResolver.instance.getTextValue(
                                    R.string.alias_global_usermsgprogresscancel_txt));
                    break;
                case 103:
                    factory = new ProgressDialogFactory(this, true,
                            ResourceResolver.instance.getTextValue(
                                    R.string.alias_global_usermsgprogresssend_txt));
                    break;
                case 101:
                    factory = new ProgressDialogFactory(this, true,
                            ResourceResolver.instance.getTextValue(
                                    R.string.alias_global_usermsgprogresslogin_txt));
                    break;
                case 104:
                    factory = new ProgressDialogFactory(this, true,
                            ResourceResolver.instance.getTextValue(
                                    R.string.alias_global_usermsgprogressload_txt));
                    break;
                case 108:
                    // Id 108 builds a dialog with no message text. The other supported ids, 101 to
                    // 107, each map to one text resource.
                    factory = new ProgressDialogFactory(this, true);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        return factory != null ? factory.dialog : null;
    }

    @Override
    public Dialog onCreateDialog(final int dialogId, final Bundle bundle) {

        String message = null;
        String title = null;

        final ResourceResolver resolver = ResourceResolver.instance;

        final AlertDialog.Builder mainActivityAlertDialog;

        switch (dialogId) {
            // Unable to Load Camera Dialog
            case 304:
                title =
                        resolver.getTextValue(
                                R.string.alias_camera_usermsgerrortitlecameranotfound_txt);

                message =
                        resolver.getTextValue(
                                R.string.alias_camera_usermsgerrorcameranotfound_txt);

                mainActivityAlertDialog =
                        new AlertDialog.Builder(this);

                mainActivityAlertDialog.setPositiveButton(
                        resolver.getTextValue(
                                R.string.alias_global_usermsgbuttonacknowledge_txt),
                        null);

                mainActivityAlertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            // Logout Confirmation Dialog
            case 202:
                title = resolver.getTextValue(
                        R.string.alias_global_usermsgtitlesessionlogoutconfirm_txt);

                message = resolver.getTextValue(
                        R.string.alias_global_usermsgsessionlogoutconfirm_txt);

                mainActivityAlertDialog = new AlertDialog.Builder(this);
                mainActivityAlertDialog.setPositiveButton(
                        resolver.getTextValue(R.string.alias_global_logoutbutton_txt),
                        (dialog, id) -> {
                            UiHelper.getInstanceOrDefault().trackEvent(1018);
                            logout();
                        });
                mainActivityAlertDialog.setNegativeButton(
                        resolver.getTextValue(
                                R.string.alias_global_usermsgbuttoncancel_txt),
                        (dialog, id) -> UiHelper.getInstanceOrDefault().trackEvent(1019));
                mainActivityAlertDialog
                        .setIconAttribute(android.R.attr.alertDialogIcon);
                break;

            // Error Dialog
            case 204:
                // Dialogs 204 and 205 read from the bundle, so they need a non-null bundle.
                message = bundle.getString(Intent.EXTRA_TEXT);
                mainActivityAlertDialog = new AlertDialog.Builder(this);
                mainActivityAlertDialog.setPositiveButton(
                        resolver.getTextValue(
                                R.string.alias_global_usermsgbuttonacknowledge_txt),
                        null);
                mainActivityAlertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                break;
            // Confirm Save
            case 205:
                title = resolver.getTextValue(
                        R.string.alias_global_usermsgtitlewarning_txt);
                message = resolver.getTextValue(
                        R.string.alias_global_usrmsgconfirmsave_txt);
                mainActivityAlertDialog = new AlertDialog.Builder(this);
                mainActivityAlertDialog.setPositiveButton(
                        resolver.getTextValue(
                                R.string.alias_global_usermsgbuttonacknowledge_txt),
                        (dialog, id) -> {
                            UiHelper.getInstanceOrDefault().trackEvent(1821);
                            // The confirm-save action expects eformResponse to hold the document
                            // as a byte array.
                            final byte[] docFile = (byte[]) eformResponse.get();
                            // Save the document
                            File docSaved;
                            String mimeType = bundle.getString("com.dortevik.intent.extra.MIME_TYPE");
                            final File directory = Environment
                                    .getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS);
                            boolean createdDir = false;
                            if (directory != null) {
                                // mkdir returns true only when it created the directory. The flag
                                // limits cleanup on failure to a directory created here, never an
                                // existing Downloads folder.
                                createdDir = directory.mkdir();
                            }
                            try {
                                // Figure out what the file extension is supposed to be
                                final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

                                final String extension =
                                        mimeTypeMap.getExtensionFromMimeType(mimeType);

                                final File newFile;
                                if (extension != null) {
                                    // createTempFile inserts generated characters between
                                    // "document" and the suffix, so repeated saves do not
                                    // overwrite each other. With a null suffix the file ends in
                                    // ".tmp".
                                    newFile = File.createTempFile(
                                            "document",
                                            '.' + extension,
                                            directory);
                                } else {
                                    newFile = File.createTempFile(
                                            "document",
                                            null,
                                            directory);
                                }
                                // try-with-resources closes the stream on both success and
                                // failure. On a failed write, the partly written file and any
                                // directory created here are deleted.
                                try (final BufferedOutputStream outputStream =
                                            new BufferedOutputStream(
                                                    new FileOutputStream(newFile))) {
                                    outputStream.write(docFile);
                                    docSaved = newFile;
                                } catch (final IOException ioException) {
                                    // On saving failure, we should delete the created file
                                    docSaved = null;
                                    CrashReporter.report(ioException, Collections.singletonMap("Exception doWriteDocumentToFile ", getClass().getCanonicalName()));
                                    newFile.delete();
                                    if (createdDir) {
                                        directory.delete();
                                    }
                                }
                            } catch (final IOException ioException) {
                                CrashReporter.report(ioException, Collections.singletonMap("Exception doWriteDocumentToFile ", getClass().getCanonicalName()));
                                docSaved = null;
                                if (createdDir) {
                                    directory.delete();
                                }
                            }

                            if (docSaved != null) {
                                // View the saved file
                                String savedMimeType = bundle.getString("com.dortevik.intent.extra.MIME_TYPE");
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(FileProvider.getUriForFile(BaseActivity.this,
                                        "com.dortevik.firstunited.fileprovider", docSaved), savedMimeType);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // If there are no applications that can handle the intent to view the
                                // file, show an error dialog.
                                PackageManager packageManager = getPackageManager();
                                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                                // Checking for a handler first shows an error dialog rather than
                                // letting startActivity throw ActivityNotFoundException.
                                if (activities.isEmpty()) {
                                    // PDFs get their own message
                                    if (savedMimeType.equals("application/pdf")) {
                                        showErrorDialog(resolver.getTextValue(
                                                R.string.alias_global_usrmsgnoviewerpdf_txt),
                                                false);
                                    } else {
                                        showErrorDialog(resolver.getTextValue(
                                                R.string.alias_global_usermsgerrorgeneral1_txt),
                                                false);
                                    }
                                } else {
                                    startActivity(intent);
                                }
                            } else {
                                showErrorDialog(resolver.getTextValue(
                                        R.string.alias_global_usrmsgsavefailed_txt),
                                        false);
                            }
                        });
                mainActivityAlertDialog.setNegativeButton(
                        resolver.getTextValue(
                                R.string.alias_global_usermsgbuttoncancel_txt),
                        (dialog, id) -> UiHelper.getInstanceOrDefault().trackEvent(1822));
                final DialogInterface.OnCancelListener cancelListener = dialog ->
                        UiHelper.getInstanceOrDefault().trackEvent(1822);
                // Back-press and outside-touch cancellation record the same event, 1822, as the
                // cancel button.
                mainActivityAlertDialog.setOnCancelListener(cancelListener);
                mainActivityAlertDialog
                        .setIconAttribute(android.R.attr.alertDialogIcon);
                break;

            // Multiple Deposit Accounts Required Dialog
            case 302:

                message = resolver.getTextValue(
                        R.string.alias_scheduletransfer_errormultipleaccountsrequired_txt);

                mainActivityAlertDialog = new AlertDialog.Builder(this);

                mainActivityAlertDialog.setPositiveButton(
                        resolver.getTextValue(
                                R.string.alias_global_usermsgbuttonacknowledge_txt),
                        null);

                mainActivityAlertDialog.setIconAttribute(android.R.attr.alertDialogIcon);

                break;

            // Insufficient Eligible Deposit Accounts Dialog
            case 303:

                message = resolver.getTextValue(
                        R.string.alias_deposit_erroraccounteligibility_txt);

                mainActivityAlertDialog = new AlertDialog.Builder(this);

                mainActivityAlertDialog.setPositiveButton(
                        resolver.getTextValue(
                                R.string.alias_global_usermsgbuttonacknowledge_txt),
                        null);
                mainActivityAlertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                break;

            // Insufficient Eligible Scheduletransfer Accounts Dialog
            case 301:

                message = resolver.getTextValue(
                        R.string.alias_scheduletransfer_erroraccounteligibility_txt);

                mainActivityAlertDialog = new AlertDialog.Builder(this);

                mainActivityAlertDialog.setPositiveButton(
                        resolver.getTextValue(
                                R.string.alias_global_usermsgbuttonacknowledge_txt),
                        null);

                mainActivityAlertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                break;

            default:
                // If it's a different dialog that we don't handle, use the super class.
                return super.onCreateDialog(dialogId, bundle);
        }

        // without a title, announce the message for accessibility
        if ((title == null || title.isEmpty()) && message != null) {
            // With no title, the message is announced after 200 ms for accessibility, since it is
            // the only text in the dialog.
            UiHelper.announceDelayed(findContentView(), message, 200L);
        }

        // build the dialog and return it
        final AlertDialog.Builder params = mainActivityAlertDialog;
        // The title and message are applied after the switch so all cases share this step. A null
        // title leaves the dialog without one.
        params.setTitle(title);
        params.setMessage(message);
        return mainActivityAlertDialog.create();
    }

    /**
     * Shows a message dialog with a title and message.
     *
     * @param title   The dialog's title string
     * @param message The dialog's message string
     */
    public void showMessageDialog(final String title, final String message) {
        final AlertDialog.Builder ad = new AlertDialog.Builder(this);
        if (title != null) {
            ad.setTitle(title);
        }
        ad.setMessage(message);
        ad.setNegativeButton(
                ResourceResolver.instance.getTextValue(
                        R.string.alias_global_usermsgbuttonacknowledge_txt),
                (dialog, id) -> {
                    // nothing to do
                });
        ad.create().show();
    }

    /**
     * Shows the error dialog fragment with the provided error message.
     *
     * @param message The error message to display.
     */
    public void showErrorDialog(final String message, final boolean exitOnDismissal) {
        try {
            // Create and show the error dialog
            ErrorDialogs.newInstance(message, exitOnDismissal, -1)
                    .show(getSupportFragmentManager(), "errorDialogFragment");
        } catch (final IllegalStateException illegalStateException) {
            final Map<String, String> attributes = new HashMap<>();
            attributes.put(
                    "Exception showErrorDialog ",
                    BaseActivity.this.getClass().getCanonicalName());
            CrashReporter.report(illegalStateException, attributes);
        }
    }

    /**
     * Shows the login dialog without a pending action.
     */
    @Override
    public void showLoginDialog() {
        showPendingIntentDialog((Intent) null, null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregisters the dormancy receiver registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }


    /**
     * Handles the result of the login dialog.
     *
     * @param data the data bundle
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onDialogResult(final Bundle data,
                               final int requestCode,
                               final Bundle dialogResultData) {
        // Subscribers receive every request code, including ones the switch below ignores, before
        // any handling happens here.
        dialogIdSubject.onNext(requestCode);
        switch (requestCode) {
            case 3:
                dismissProgressDialogs();
                break;
            case 2:
                // Clear any pending progress dialogs
                dismissProgressDialogs();

                showErrorDialog(
                        dialogResultData.getString(Intent.EXTRA_TEXT),
                        false);

                break;
            case 1:
                // The branches run from the most keys to the fewest. Each later test covers a
                // subset of the keys of the earlier ones, so a reordering would drop the request
                // code or the options.
                if (data.containsKey("com.dortevik.extra.PENDING_INTENT")
                        && data.containsKey("com.dortevik.extra.PENDING_OPTIONS")
                        && data.containsKey("com.dortevik.extra.REQUEST_CODE")) {
                    Intent i = data.getParcelable("com.dortevik.extra.PENDING_INTENT");
                    Bundle options = data.getParcelable("com.dortevik.extra.PENDING_OPTIONS");
                    int rc = data.getInt("com.dortevik.extra.REQUEST_CODE");
                    // The super implementation is called so the pending intent skips this class's
                    // permission and login checks after the user has just logged in.
                    super.startActivityForResult(i, rc, options);
                } else if (data.containsKey("com.dortevik.extra.PENDING_INTENT")
                        && data.containsKey("com.dortevik.extra.REQUEST_CODE")) {
                    Intent i = data.getParcelable("com.dortevik.extra.PENDING_INTENT");
                    int rc = data.getInt("com.dortevik.extra.REQUEST_CODE");
                    super.startActivityForResult(i, rc);
                } else if (data.containsKey("com.dortevik.extra.PENDING_INTENT")) {
                    // if it is a service intent, we should show a loading dialog while the
                    // service is processing
                    final Intent pendingIntent = data.getParcelable("com.dortevik.extra.PENDING_INTENT");
                    boolean intentIsService = false;
                    if (pendingIntent.getComponent() != null) {
                        try {
                            // If the class cannot be loaded, the exception is logged,
                            // intentIsService stays false, and the intent is started as an
                            // activity.
                            intentIsService = IntentService.class.isAssignableFrom(
                                    Class.forName(pendingIntent.getComponent().getClassName()));
                        } catch (ClassNotFoundException classNotFoundException) {
                            final Map<String, String> attributes = new HashMap<>();
                            attributes.put(
                                    "Exception isTargetingIntentService ",
                                    BaseActivity.this.getClass().getCanonicalName());
                            CrashReporter.report(classNotFoundException, attributes);
                        }
                    }

                    if (intentIsService) {
                        // don't show if already showing a dialog
                        if (!isProgressShowing()) {
                            // Without the extra, the service gets progress dialog 104, which uses
                            // the load text.
                            showProgressDialog(
                                    pendingIntent.getIntExtra(
                                            "com.dortevik.extra.PENDING_SERVICE_PROGRESS_DIALOG_ID",
                                            104
                                    )
                            );
                        }
                        // super.startService skips this class's override, which would otherwise
                        // show the progress dialog a second time when the extra is present.
                        super.startService(pendingIntent);
                    } else {
                        super.startActivity((Intent) data.getParcelable("com.dortevik.extra.PENDING_INTENT"));
                    }
                } else if (data.containsKey("com.dortevik.extra.REQUEST_DATA")) {
                    // for those requests that are handled from the login dialog and need to pass
                    // information back to the activity
                    onRequestDataReceived(data.getBundle("com.dortevik.extra.REQUEST_DATA"));
                } else if (data.containsKey("com.dortevik.extra.PENDING_FRAGMENT")) {
                    // The user logged in and now needs to go to the fragment.
                    navigateToFragment(data.getString(
                            "com.dortevik.extra.PENDING_FRAGMENT"),
                            null, false);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows the progress dialog for a started call, unless the request is excluded.
     *
     * @param requestId the request id for the call
     * @param callId    the progress dialog id of the call being initialized
     */
    @Override
    public void onCallStarted(final int requestId, final int callId) {
        // Request 99906 neither shows a dialog nor increments the pending count.
        if (requestId == 99906) {
            return;
        }
        showProgressDialog(callId);
        incrementProgress();
    }

    /** The same as {@link #showProgressDialog}. */
    public void startLoading(final int progressDialogId) {
        showProgressDialog(progressDialogId);
    }

    public void showProgressDialog(final int progressDialogId) {
        // if there is already a dialog showing we don't want another one
        if (!isProgressShowing()) {
            final ProgressDialog progressDialog = createProgressDialog(progressDialogId);
            // A null dialog, which happens while the activity is finishing, is neither stored nor
            // shown.
            if (progressDialog != null) {
                // place into the progress dialogs map if we need to dismiss it later for some reason
                progressDialogs.put(progressDialogId, progressDialog);

                progressDialog.show();
            }
        }
    }

    @Override
    public void onCallResult(SamiCall samiCall, ApiResponse2 apiResponse) {
        SamiCallHelper.handleCallResult(this, samiCall, apiResponse);
    }

    @SuppressLint("WrongConstant")
    public Snackbar showScheduleTransferSnackbar(final int statusCode) {
        final View view = findContentView();
        ResourceResolver res = ResourceResolver.instance;
        String snackbarText;
        // Codes 301 to 310 each map to one text. Any other code shows nothing and returns null.
        switch (statusCode) {
            case 301:
                snackbarText =
                        res.getTextValue(
                                R.string.alias_scheduletransfer_erroraccounteligibility_txt);
                break;

            case 302:
                snackbarText =
                        res.getTextValue(
                                R.string.alias_scheduletransfer_errormultipleaccountsrequired_txt);
                break;

            case 303:
                snackbarText =
                        res.getTextValue(
                                R.string.alias_deposit_erroraccounteligibility_txt);
                break;

            case 304:
                snackbarText =
                        res.getTextValue(
                                R.string.alias_camera_usermsgerrorcameranotfound_txt);
                break;

            case 305:
                snackbarText = res.getTextValue(
                        R.string.alias_scheduletransfer_errorinsufficientfunds_txt);
                break;

            case 306:
                snackbarText =
                        res.getTextValue(
                                R.string.alias_scheduletransfer_errorsameaccounts_txt);
                break;

            // If the to-account is from another financial institution
            case 307:
                snackbarText =
                        res.getTextValue(
                                R.string.alias_scheduletransfer_errorinterbanktransfer_txt);
                break;

            case 308:
                snackbarText =
                        res.getTextValue(
                                R.string.alias_scheduletransfer_errorinvaliddate_txt);
                break;

            case 309:
                snackbarText =
                        res.getTextValue(
                                R.string.alias_scheduletransfer_errormultitin_txt);
                break;

            case 310:
                snackbarText = res.getTextValue(
                        R.string.alias_scheduletransfer_errorinvalidrepeatrecurrence_txt);
                break;

            default:
                return null;
        }

        Snackbar snackbar = Snackbar.make(
                view,
                snackbarText,
                Snackbar.LENGTH_LONG
        );
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.setDuration(7000);
        snackbar.show();
        // The text is announced after 2000 ms for accessibility.
        UiHelper.announceDelayed(view, snackbarText, 2 * 1000);
        return snackbar;
    }

    /**
     * Performs the default handling of a finished call: passes sami data on to the fragment host
     * and shows the call's document, message or error.
     *
     * @param requestId  the request id for the call
     * @param resultCode the result code of the call
     * @param extras     the data of the call
     */
    @Override
    public void onCallStartedExtras(final int requestId,
                                    final int resultCode,
                                    final Bundle extras) {
        // pass any sami data from the extras on to the fragment host
        final StatusInfo samiData = (StatusInfo) extras
                .getSerializable("com.dortevik.intent.extra.SAMI_DATA");
        // Sami data is forwarded for every request id, before the request id is checked.
        if (samiData != null) {
            getFragmentHost().updateSami(samiData);
        }

        switch (requestId) {
            case 1004:
            case 7604:
            case 4375:
            case 4376:
                if (resultCode == 200) {

                    String overrideMessageTag = "com.dortevik.intent.extra.MESSAGE";
                    String errorString = extras.getString(overrideMessageTag);
                    String messageString = extras.getString(Intent.EXTRA_TEXT);

                    // Any result that carries a MIME type is treated as a document. The
                    // confirm-save dialog receives all extras and no message is shown for that
                    // result.
                    if (extras.getString("com.dortevik.intent.extra.MIME_TYPE") != null) {
                        // Modal confirmation dialog for any done document views
                        // The document bytes (FeatureScreen) are what the confirm-save action writes.
                        if (extras.getParcelable("com.dortevik.intent.extra.DOCUMENT") != null) {
                            if (eformResponse != null) {
                                eformResponse.release();
                            }
                            eformResponse = extras.getParcelable("com.dortevik.intent.extra.DOCUMENT");
                        }
                        final ConfirmSaveDialogFragment confirmSaveDialog = new ConfirmSaveDialogFragment();
                        confirmSaveDialog.setArguments(extras);
                        confirmSaveDialog.show(getSupportFragmentManager(),
                                "confirmSaveDialogFragment");
                        return;
                    }
                    // A present override message always takes precedence. A blank override
                    // suppresses the fallback to EXTRA_TEXT, so nothing is shown.
                    if (errorString != null) {
                        if (errorString.trim().length() > 0) {
                            showMessageSnackbar(extras.getString(overrideMessageTag));
                        }
                    } else if (messageString != null && messageString.trim().length() > 0) {
                        showMessageSnackbar(extras.getString(Intent.EXTRA_TEXT));
                    }
                }
                if (resultCode == 201) {
                    showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                }
                break;
            case 55555:
                // Remove this flag set in requestSmartDashboardConfig()
                getIntent().putExtra("com.dortevik.extra.SMART_DASHBOARD_CONFIGURATION_PENDING_LOADING", false);
                if (resultCode == 200) {
                    // This has been set in requestSmartDashboardConfig()
                    if (getIntent().hasExtra("com.dortevik.extra.SMART_DASHBOARD_POSITION_ID")) {
                        openSmartDashboard(getIntent().getStringExtra(
                                "com.dortevik.extra.SMART_DASHBOARD_POSITION_ID"));
                    }

                }
                if (resultCode == 201) {
                    showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows a {@link SnackbarTextDialogFragment} if the text to be displayed in the dialog is
     * too long, otherwise it shows a {@link com.google.android.material.snackbar.Snackbar}.
     *
     * @param snackbarText The text to be displayed either in the Snackbar or in the
     *                     {@link SnackbarTextDialogFragment}
     * @return The displayed snackbar or null if {@link SnackbarTextDialogFragment} is shown
     */
    /** The same as {@link #showErrorDialog(String, boolean)}. */
    public void showError(final String message, final boolean exitOnDismissal) {
        showErrorDialog(message, exitOnDismissal);
    }

    /** The same as {@link #showProgressDialog}. */
    public void showProgress(final int progressDialogId) {
        showProgressDialog(progressDialogId);
    }

    /** The same as {@link #showProgressDialog}. */
    public void showLoadingDialog(final int progressDialogId) {
        showProgressDialog(progressDialogId);
    }

    /** The same as {@link #dismissProgressDialogs}. */
    public void hideLoadingDialog() {
        dismissProgressDialogs();
    }

    /** Shows a plain message (snackbar, or a dialog for long texts). */
    public Snackbar showMessage(final String message) {
        return showMessageSnackbar(message);
    }

    /** Shows a success message (snackbar, or a dialog for long texts). */
    public Snackbar showSuccessMessage(final String message) {
        return showMessageSnackbar(message);
    }

    /** The same as {@link #showScheduleTransferSnackbar}: the message of a validation status code. */
    public Snackbar showValidationError(final int statusCode) {
        return showScheduleTransferSnackbar(statusCode);
    }

    /** True when the permission is granted; otherwise asks for it (result by view id). */
    public boolean requestPermission(final PermissionType type, final int viewId) {
        return app.permissions.PermissionChecker.checkPermission(this, type, viewId);
    }

    public Snackbar handleButtonClickText(final String snackbarText) {
        return showMessageSnackbar(snackbarText);
    }

    /** The same as {@link #showShortcutSnackbar}. */
    public Snackbar showSnackbarWithIntent(final String text, final Intent intent, View view) {
        return showShortcutSnackbar(text, intent, view);
    }

    /** The same as {@link #showErrorDialog(String, boolean)}. */
    public void showErrorMessage(final String message, final boolean exitOnDismissal) {
        showErrorDialog(message, exitOnDismissal);
    }

    public Snackbar showMessageSnackbar(final String snackbarText) {
        return showSettingsSnackbar(snackbarText, false);
    }

    /**
     * Shows a {@link SnackbarTextDialogFragment} if the text to be displayed in the dialog is
     * too long, otherwise it shows a {@link com.google.android.material.snackbar.Snackbar}. The snackbar will also
     * contain an action button which navigates the user to the app settings screen in the
     * android device settings.
     *
     * @param snackbarText               The text to be displayed either in the Snackbar or in the
     *                                   {@link SnackbarTextDialogFragment}
     * @param shouldNavigateToAppSetting Whether the action button should navigate to app settings
     *                                   page in the device settings
     * @return The displayed snackbar or null if {@link SnackbarTextDialogFragment} is shown
     */
    public Snackbar showSettingsSnackbar(final String snackbarText, final boolean shouldNavigateToAppSetting) {
        Intent intent = null;
        if (shouldNavigateToAppSetting) {
            // The "package:" URI points the settings screen at this app's own details page.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:"
                            + getApplicationContext().getPackageName()));
        }
        return showShortcutSnackbar(snackbarText, intent, null);
    }

    /**
     * Shows a snackbar
     *
     * @param text   text to show
     * @param intent the intent to launch on click action; null if no action is shown
     * @param view   the view to place the snackbar in
     * @return the created snackbar
     */
    public Snackbar showShortcutSnackbar(final String text,
                                         final Intent intent,
                                         View view) {
        String snackbarText = null;
        final View.OnClickListener viewListener;
        if (intent == null) {
            viewListener = null;
        } else {
            // The action label is set only when there is an intent. Without an intent both the
            // label and the listener stay null and showSnackbar shows no action.
            snackbarText = ResourceResolver.instance.getTextValue(
                    R.string.alias_permission_settings_shortcut_label_txt);

            // shortcut to open the application settings
            viewListener = v -> {
                // try and open it up
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException activityNotFoundException) {
                    // can't open it directly, open up the listing of applications
                    final Map<String, String> attributes = new HashMap<>();
                    attributes.put(
                            "Exception showSnackBar ",
                            BaseActivity.this.getClass().getCanonicalName());
                    CrashReporter.report(activityNotFoundException, attributes);
                    // This fallback start is not wrapped in a try, so it throws if no app-list
                    // settings screen exists either.
                    startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }
            };

        }

        return showSnackbar(text, snackbarText, viewListener, view);
    }

    /**
     * Shows a snackbar.
     *
     * @param snackbarText   The text to be shown in the Snackbar.
     * @param actionText     The text to be shown in the action button.
     * @param actionListener The action to be taken when the action button is clicked.
     * @param view           The {@link View} to display the Snackbar in
     * @return The snackbar that is shown
     */
    public Snackbar showSnackbar(final String snackbarText, final String actionText,
                                 final View.OnClickListener actionListener,
                                 View view) {
        // Null or empty text shows nothing and returns null, the same return value as the dialog
        // path.
        if (TextUtils.isEmpty(snackbarText)) {
            return null;
        }
        // An action is shown only when both the listener and its label are present.
        boolean hasAction = (actionListener != null && actionText != null);
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        paint.getTextBounds(snackbarText, 0, snackbarText.length(), rect);
        int availableWidth;

        // getWidth is 0 before the content view has been laid out. Any non-empty text then exceeds
        // the limit and takes the dialog path.
        if (!hasAction)
            availableWidth = findViewById(android.R.id.content).getWidth();
        else {
            Paint actionPaint = new Paint();
            Rect actionRect = new Rect();
            actionPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_large));
            actionPaint.getTextBounds(actionText, 0, actionText.length(), actionRect);
            availableWidth = findViewById(android.R.id.content).getWidth() - actionRect.width();
        }

        // The text is measured as one unwrapped line and compared with two lines of available
        // width. For example, a content width of 1080 px and an action label 200 px wide leave 880
        // px, so text measuring 1800 px exceeds 1760 px and goes to a dialog. Text above that
        // limit goes to a dialog even though the snackbar allows up to 5 lines.
        if (rect.width() > availableWidth * 2) {
            if (hasAction) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(snackbarText);
                builder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt), null);
                // The dialog button forwards to the snackbar action listener with a null view, so
                // listeners used here must not depend on the clicked view.
                DialogInterface.OnClickListener listener = (dialog, i) -> actionListener.onClick(null);
                AlertDialog.Builder params = builder;
                params.setPositiveButton(actionText, listener);
                builder.show();
            } else {
                final SnackbarTextDialogFragment fragment = new SnackbarTextDialogFragment();
                final Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                bundle.putCharSequence(Intent.EXTRA_TEXT, snackbarText);
                fragment.show(getSupportFragmentManager(), "snackbar_text_dialog");
            }
            return null;
        }

        if (view == null) {
            view = findContentView();
        }

        // The duration is given in milliseconds, 7000 here, rather than as one of the Snackbar
        // length constants.
        final Snackbar mainActivitySnackbar = Snackbar.make(
                view, snackbarText, 7000);

        // Show up to 5 lines on the snackbars
        final TextView textView = mainActivitySnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);

        if (hasAction) {
            // A missing configured color falls back to the tint color resource.
            int textColor = ResourceResolver.instance.getColor(
                    R.string.alias_global_snackbar_action_button_text_color_txt
            ) == null ? getResources().getColor(R.color.global_tintcolor_txt) :
                    ResourceResolver.instance.getColor(
                            R.string.alias_global_snackbar_action_button_text_color_txt).intValue();

            ((SnackbarContentLayout) ((ViewGroup) mainActivitySnackbar
                    .getView()).getChildAt(0)).getActionView()
                    .setTextColor(textColor);
            mainActivitySnackbar.setAction(
                    actionText,
                    actionListener);
        }

        mainActivitySnackbar.show();

        // announce the snackbar's contents for accessibility
        UiHelper.announceDelayed(view, snackbarText, 2 * 1000);


        return mainActivitySnackbar;
    }

    /**
     * Shows a view snackbar.
     *
     * @param view        The snackbar view.
     * @param errorString The error string to show.
     * @return The displayed snackbar.
     */
    public Snackbar showViewSnackbar(final View view, final String errorString) {
        return showShortcutSnackbar(errorString, null, view);
    }

    public void showSlidingError(String message) {
        FrameLayout errorLayout = findViewById(R.id.error_message_sliding_frame);
        // Nothing happens in layouts without the sliding error frame.
        if (errorLayout != null) {
            TextView errorTextView = findViewById(R.id.errorMessageTextView);
            Integer errorTextColor = ResourceResolver.instance.getColor(
                    R.string.alias_sliding_error_message_color_txt);
            errorTextView.setTextColor(errorTextColor.intValue());
            errorTextView.setText(message);

            // mutate gives this view its own copy of the background, so recoloring it does not
            // change other views that share the drawable.
            GradientDrawable background = (GradientDrawable) errorTextView.getBackground().mutate();
            Integer errorBackgroundTextColor = ResourceResolver.instance.getColor(
                    R.string.alias_sliding_error_message_background_color_txt);
            background.setColor(errorBackgroundTextColor.intValue());
            background.invalidateSelf();

            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));
        }
    }

    /**
     * Performs common result handling for all activities.
     *
     * @param requestCode The request code which activity generated the result
     * @param resultCode  The result code that the operation returned
     * @param data        The resulting data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Request 100 always logs out, whatever result code comes back.
                logout();
                break;
            case 103:
                String responseMessage = null;
                String snackbarText = null;
                if (data != null) {
                    if (data.hasExtra("com.dortevik.extra.SNACKBAR_TEXT")) {
                        // This variable holds the extra key, not the text. The message itself is
                        // read with it on the next line.
                        snackbarText = "com.dortevik.extra.SNACKBAR_TEXT";
                    } else if (data.hasExtra(Intent.EXTRA_TEXT)) {
                        snackbarText = Intent.EXTRA_TEXT;
                    }
                    responseMessage = data.getStringExtra(snackbarText);

                    if (snackbarText != null && responseMessage != null) {
                        try {
                            // A JSON object's "text" field takes precedence over "message". JSON
                            // with neither field shows nothing.
                            JSONObject jsonResp = new JSONObject(responseMessage);
                            if (jsonResp.has("text")) {
                                String message = jsonResp.getString("text");
                                showMessageSnackbar(message);
                            } else if (jsonResp.has("message")) {
                                String message = jsonResp.getString("message");
                                showMessageSnackbar(message);
                            }
                        } catch (final JSONException jsonException) {
                            final Map<String, String> attributes = new HashMap<>();
                            attributes.put(
                                    "Exception onActivityResult ",
                                    BaseActivity.this.getClass().getCanonicalName());
                            CrashReporter.report(jsonException, attributes);
                            // A response that is not JSON is shown as the raw extra.
                            String message = data.getStringExtra(snackbarText);
                            showMessageSnackbar(message);
                        }
                    }
                }
                // Sami data is refreshed for request 103 whenever sami is enabled, whether or not
                // a result was returned.
                if (App.sharedInstance.appConfig.getSamiSettings().enabled) {
                    refreshSami();
                }
                break;
            case 700:
                // Check if the eform passed an error message back to be displayed
                String message = null;
                if (data != null) {
                    message = data.getStringExtra("com.dortevik.extra.MESSAGE");
                }
                // The eform message is shown only for result codes 200 and 201, and only when it
                // is not empty.
                if ((resultCode == 200
                        || resultCode == 201)
                        && !TextUtils.isEmpty(message)) {
                    // Using snackbar for eform errors
                    showMessageSnackbar(message);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Logs the user out through the {@link SessionLogoutCallback}.
     */
    public void logout() {
        ((SessionLogoutHandler) sessionHandler).performLogout(this, callManager);
    }

    /**
     * Sends a session refresh request.
     */
    public void refreshSession() {
        callManager.executeCall(false, new SessionRefreshRequest(), false);
    }

    /**
     * Calls the onSessionChanged callback if the loaded resources differ from the ones
     * registered in the last {@link #onResume()} call.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupSidebar();

        // Log out if the session ended while we were away and can't be confirmed as valid.
        if ((!AppState.appData.session.isUsable() || AppState.updater.dormant)
                && sessionActive
                && !new SessionChecker(this).isSessionValid()) {
            logout();
        }

        // The flag is recomputed after any logout above, so the next resume compares against the
        // current session state.
        boolean sessionTimedOut = !AppState.appData.session.isUsable();
        sessionActive = !sessionTimedOut;

        final IntentFilter dormancy = new IntentFilter();
        dormancy.addAction("com.dortevik.intent.action.DORMANT_WARNING");
        dormancy.addAction("com.dortevik.intent.action.DORMANT");
        // A new receiver is built and registered on every resume, and onPause unregisters it, so
        // registrations never pile up.
        receiver = ((SessionLogoutHandler) sessionHandler)
                .new DormantReceiver(this, callManager);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, dormancy);

        MarketingManager marketingManager = ResourceResolver.instance.resources;
        if (marketingManager != null) {
            long currentSessionTime = marketingManager.sessionTime;

            // lastSessionTime starts at 0, so the first resume with loaded resources calls
            // onSessionChanged unless sessionTime is also 0.
            if (currentSessionTime != lastSessionTime) {
                lastSessionTime = currentSessionTime;
                onSessionChanged();
            }
        }
    }

    /**
     * Called when the loaded resources changed between two onResume calls.
     */
    public void onSessionChanged() {
        // nothing to do by default
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // While the dormancy warning is active, every user interaction sends a session refresh.
        if (AppState.updater.isConnected && AppState.updater.pendingWarning) {
            // while the dormancy warning is active, user interaction refreshes the session
            refreshSession();
        }
    }

    /**
     * Hides the soft keyboard if a view has focus.
     */
    public void hideKeyboard() {
        final View view = this.getCurrentFocus();
        if (view != null) {
            final InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager == null) {
                return;
            }
            inputManager.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    0);
        }
    }

    /**
     * Increments the count of currently pending calls in a thread safe manner.
     */
    public void incrementProgress() {
        // The counter is read and written only under progressLock, so calls may arrive from
        // several threads.
        synchronized (progressLock) {
            ++pendingProgressCount;
        }
    }

    /**
     * Decrements the count of currently pending calls in a thread safe manner.
     */
    public void decrementProgress() {
        synchronized (progressLock) {
            --pendingProgressCount;
        }
    }

    /**
     * Checks to see if any pending progress requests remain.
     */
    public boolean hasPendingProgress() {
        synchronized (progressLock) {
            return pendingProgressCount > 0;
        }
    }

    @Override
    public void onProgressUpdate(final int responseCode) {
        // Currently unused
    }

    /**
     * Counts a call as finished and dismisses the progress dialogs once no calls are pending.
     */
    @Override
    public void onCallFinished() {
        decrementProgress();

        // hasPendingProgress treats zero and negative counts alike, so dialogs are dismissed as
        // soon as the count is no longer positive.
        if (!hasPendingProgress()) {
            dismissProgressDialogs();
        }
    }

    @Override
    public Observable<Integer> getBackEvents() {
        return dialogIdSubject;
    }

    @Override
    public ComponentName startService(final Intent intent) {
        // The progress dialog is shown only when the extra is present, so the default of 104 is
        // never used on this path.
        if (intent.hasExtra("com.dortevik.extra.PENDING_SERVICE_PROGRESS_DIALOG_ID")) {
            showProgressDialog(
                    intent.getIntExtra(
                            "com.dortevik.extra.PENDING_SERVICE_PROGRESS_DIALOG_ID",
                            104
                    )
            );
        }

        return super.startService(intent);
    }

    @Override
    public void finish() {
        // overridePendingTransition called right after finish sets the exit animation. The
        // springboard and splash screen use their own pair.
        super.finish();
        final int anim1;
        final int anim2;
        if (this instanceof SpringboardActivity || this instanceof SplashScreen) {
            anim1 = R.anim.app_finish_in;
            anim2 = R.anim.app_finish_out;
        } else {
            anim1 = R.anim.activity_fade_in;
            anim2 = R.anim.activity_slide_right_out;
        }
        overridePendingTransition(anim1, anim2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An activity destroyed for recreation returns here and keeps its eform response and
        // progress state. Both were written to the bundle in onSaveInstanceState. They are
        // released only when the activity is really finishing.
        if (!isFinishing()) {
            return;
        }
        if (eformResponse != null) {
            eformResponse.release();
        }
        // Clear any pending progress dialogs
        dismissProgressDialogs();

    }

    /**
     * Dismisses all progress dialogs and clears them from the progress dialogs list.
     */
    public void dismissProgressDialogs() {
        for (final ProgressDialog dialog : progressDialogs.values()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // The map is cleared even for entries that were already hidden or null, so no dialog id
        // survives this call.
        progressDialogs.clear();
    }

    /**
     * Checks to see if any progress dialogs are still showing.
     *
     * @return True if any are. False otherwise.
     */
    public boolean isProgressShowing() {
        for (final ProgressDialog dialog : progressDialogs.values()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        PermissionChecker.handleResult(BaseActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * Applies common swipe refresh colors to the layout.
     *
     * @param layout The layout which to set them.
     */
    public void applySwipeColors(final SwipeRefreshLayout layout) {
        // Set the refresh circle colors
        layout.setColorSchemeResources(R.color.global_tintcolor_txt);
    }

    /**
     * Gets the fragment placeholder within the layout; if it is not
     * specified explicitly, it will return the content frame.
     *
     * @return a view to be used as the anchor single fragment only activities
     */
    public View findContentView() {
        // Layouts without a content_frame fall back to the window's root content view.
        final View contentView = findViewById(R.id.content_frame);
        if (contentView == null) {
            return findViewById(android.R.id.content);
        }
        return contentView;
    }

    /**
     * Begins a smart dashboard request call, so that the activity can be
     * notified once it is complete, or has failed so a dialog can be shown. If
     * a particular position_id is provided once the widget configuration request is complete,
     * the smart dashboard will attempt to be opened in the specified position.
     *
     * @param positionId The desired position, but may be null for 'default' behavior.
     */
    public void requestSmartDashboardConfig(String positionId) {
        // Only trigger the request if the flag is enabled
        boolean isSmartDashboardEnabled = ResourceResolver.instance.getBooleanOr(
                R.string.alias_is_smart_dashboard_enabled, false);

        if (isSmartDashboardEnabled) {
            if (positionId != null) {
                // The position is stored even when a request is already pending, so the most
                // recent position is the one opened when that request succeeds.
                getIntent().putExtra("com.dortevik.extra.SMART_DASHBOARD_POSITION_ID", positionId);
            }

            // Avoid duplicate config requests.
            if (!getIntent().getBooleanExtra(
                    "com.dortevik.extra.SMART_DASHBOARD_CONFIGURATION_PENDING_LOADING", false)) {
                getIntent().putExtra("com.dortevik.extra.SMART_DASHBOARD_CONFIGURATION_PENDING_LOADING",
                        true);

                // Fetch the resource first
                callManager.executeCall(
                        false,
                        new WidgetConfigRequest(),
                        true);
            }
        }
    }

    /**
     * Opens the smart dashboard.
     *
     * @param positionId A particular position to default to as the primary.
     */
    public void openSmartDashboard(String positionId) {
        // Track the event
        UiHelper.getInstanceOrDefault().trackEvent(2258);

        BillPayState state = App.sharedInstance.appConfig.reminders;
        String message = null;

        // While the configuration still needs loading, the request is sent with the given
        // positionId, or "right-sidebar" when it is null, and the dashboard opens later from the
        // call result.
        if (state.stale) {
            requestSmartDashboardConfig(positionId != null ? positionId : "right-sidebar");
        } else {
            WidgetMap map = (WidgetMap) state.value;
            DashboardSection section = map.sections.get(positionId);

            // A missing section and a section with no widgets are handled the same way: a snackbar
            // is shown and no activity is started.
            if (section == null || section.widgets.size() <= 0) {
                message = ResourceResolver.instance.getTextValue(
                        R.string.alias_smart_dashboard_no_available_widgets_txt);

                showMessageSnackbar(message);
            } else {
                // Present the dashboard
                final Intent smartDashboardIntent = new Intent(
                        this,
                        SmartDashboardActivity.class);
                smartDashboardIntent.putExtra("com.dortevik.extra.SECTION", positionId);
                startActivity(smartDashboardIntent);
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(final Intent pendingIntent, final int requestCode,
                                       final Bundle options) {

        // When the permission check fails, the intent is not started and the caller is not told.
        if (!PermissionChecker.canStart(
                BaseActivity.this,
                pendingIntent,
                null,
                requestCode)) {
            return;
        }

        final boolean requiresLogin = ((IntentRouterImpl) intentRouter).requiresLogin(pendingIntent);
        final boolean shouldDisplayPendingAction =
                requiresLogin && !AppState.appData.session.isUsable();

        if (shouldDisplayPendingAction) {
            // Show the login dialog first; it holds the intent with the same request code
            // and options.
            showPendingIntentDialog(pendingIntent, requestCode, options);
        } else {
            // Starting regular Activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 on, the options bundle is dropped and the custom slide transition is
                // used. Older versions pass the options through and keep the default transition.
                super.startActivityForResult(pendingIntent, requestCode, null);
                overridePendingTransition(R.anim.activity_slide_left_in,
                        R.anim.activity_fade_out);
            } else {
                super.startActivityForResult(pendingIntent, requestCode, options);
            }
        }
    }

    @Override
    public void startActivityFromFragment(final Fragment fragment,
                                          final Intent intent,
                                          final int requestCode,
                                          final Bundle options) {

        if (!PermissionChecker.canStart(
                BaseActivity.this,
                intent,
                fragment,
                requestCode)) {
            return;
        }

        final boolean requiresLogin = ((IntentRouterImpl) intentRouter).requiresLogin(intent);
        final boolean shouldDisplayPendingAction =
                requiresLogin && !AppState.appData.session.isUsable();

        if (shouldDisplayPendingAction) {
            // Show the login dialog first; it holds the intent with the same request code
            // and options.
            final LoginDialogFragment loginDialogFragment = showPendingIntentDialog(
                    intent,
                    requestCode,
                    options);
            // Pass the fragment reference to the login dialog.
            loginDialogFragment.setTargetFragment(fragment, requestCode);
        } else {
            // Starting regular Activity
            boolean shouldAnimate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

            // Unlike startActivityForResult, the options are always forwarded here. The transition
            // is overridden only from API 23 on.
            super.startActivityFromFragment(fragment, intent, requestCode, options);

            if (shouldAnimate) {
                overridePendingTransition(R.anim.activity_slide_left_in,
                        R.anim.activity_fade_out);
            }
        }
    }

    /**
     * Shows the login dialog, holding an intent to start after the user has been
     * successfully authenticated.
     *
     * @param intent The pending intent to fire.
     */
    public LoginDialogFragment showPendingIntentDialog(
            final Intent intent,
            final Integer requestCode,
            final Bundle options) {
        // Each key is written only when its value is non-null, and onDialogResult picks its branch
        // from which keys are present. A null requestCode therefore makes the intent start as a
        // plain activity or service. An all-null call, as in showLoginDialog, leaves the bundle
        // empty, and a successful login then triggers nothing.
        final Bundle data = new Bundle();

        if (intent != null) {
            data.putParcelable("com.dortevik.extra.PENDING_INTENT", intent);
        }
        if (requestCode != null) {
            data.putInt("com.dortevik.extra.REQUEST_CODE", requestCode);
        }
        if (options != null) {
            data.putParcelable("com.dortevik.extra.PENDING_OPTIONS", options);
        }

        return showActionDialog(data);
    }

    public final LoginDialogFragment showActionDialog(final Bundle bundle) {
        // Show the Login Dialog
        LoginDialogFragment loginDialogFragment = (LoginDialogFragment)
                getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG);
        // A login dialog already in the fragment manager is kept with its existing
        // arguments. The bundle passed in is ignored in that case, so the first pending action
        // wins.
        if (loginDialogFragment == null) {
            loginDialogFragment = new LoginDialogFragment();
            loginDialogFragment.setArguments(bundle);
            loginDialogFragment.show(getSupportFragmentManager(), LoginDialogFragment.TAG);
        }

        return loginDialogFragment;
    }

}
