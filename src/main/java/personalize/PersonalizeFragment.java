/*
 * Builds a settings screen from a preference XML resource, removing each row whose feature flag in
 * ResourceResolver is off and wiring the remaining rows to click and change listeners. Changes
 * that wait on a server call (login type, start screen, PIN login, account edits) are not saved by
 * the preference itself. Their listeners return false, keep the pending value in a field, and send
 * a request through the call manager. onCallStartedExtras then applies the value on a 200 result
 * or shows an error on 201. Dialogs are built in onStart from generalCategory, which
 * onCreatePreferences fills in, so onCreatePreferences must run first. The sync interval row
 * schedules or cancels periodic WorkManager sync and keeps app shortcuts and the shortcut-sync
 * checkbox in step with it.
 */
package personalize;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dortevik.App;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.firstunited.R;
import com.dortevik.sami.smarttext.SmartTextControllerServiceWorkManager;
import com.dortevik.widgets.balance.BalanceWidgetProvider;

import app.navigation.AppShortcuts;
import app.navigation.BaseActivity;
import app.navigation.LifecycleFragment;
import app.sync.SyncInterval;
import app.requests.SecurityRequest;
import app.requests.StartScreenRequest;
import app.requests.AccountListRequest;
import app.requests.LoginRequest;
import app.requests.PasswordVerifyRequest;
import app.receivers.SyncResultReceiver;
import app.idling.AppContext;
import app.idling.WidgetSyncHelper;
import app.idling.PinSessionChecker;
import app.data.ResourceIds;
import app.idling.LoginType;
import app.idling.LoginTypeResolver;
import app.idling.FingerprintHelper;
import app.core.util.errors.UnknownCategoryException;
import app.core.util.format.MoneyParser;
import app.resources.ResourceResolver;
import app.shortcut.ShortcutItem;
import app.branding.StartScreenManager;
import app.login.dialog.FingerprintLoginDialog;
import app.dorvonor.AccountOrderDialog;
import app.dorvonor.AccountPreferencesDialog;
import app.dorvonor.PinCreateDialog;
import app.dorvonor.DorvoNorDialog;
import app.ui.util.UiHelper;
import app.data.language.LanguageEntry;
import e.f.f.j.account.AccountSummary;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;

import rx.Observable;
import rx.functions.Action1;
import rx.observables.BlockingObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The preference fragment for the dashboard.
 * Pulls preferences set in the personalize.xml file.
 */
public class PersonalizeFragment extends LifecycleFragment implements Preference.OnPreferenceChangeListener,
                                                                     Preference.OnPreferenceClickListener,
                                                                     FingerprintLoginDialog.CredentialsListener {
    //region Properties
    public static final String TAG = PersonalizeFragment.class.getCanonicalName();

    //The highest level preference category for general preferences.
    public PreferenceCategory generalCategory;

    //The log in type preference
    public ListPreference loginTypePreference;

    //The login method that was selected
    public String selectedLoginType;

    //The highest level preference category for account preferences.
    public PreferenceCategory accountCategory;

    //The code associated with the selected start screen override
    public String pendingStartScreen;

    //The code used to lookup a selected language override.
    public String pendingLanguage;

    // Dialog shown when auto login is selected
    public ConfirmDialog smartTextDialog;

    //Dialog shown for enabled and not-enrolled fingerprint login
    public ConfirmDialog fingerprintActionDialog;

    //Dialog shown after a successful fingerprint enrollment
    public ConfirmDialog fingerprintEnrollmentDialog;

    /**
     * Asks for confirmation before PIN login is turned off, and is shown only when its message
     * text is non-empty. It is built in onStart, and a positive answer opens the security flow.
     */
    public ConfirmDialog pinLoginDisableDialog;

    /**
     * Asks for confirmation before PIN creation starts, and is shown only when its message text is
     * non-empty. It is built in onStart, and a positive answer calls createDialog(603).
     */
    public ConfirmDialog pinLoginEnableDialog;

    /**
     * Acknowledge-only error dialog built in onStart and shown by createDialog(604).
     */
    public ConfirmDialog pinMismatchDialog;

    /**
     * Built in onStart. A positive answer stores pendingLanguage, restarts at the splash screen
     * and kills the process.
     */
    public ConfirmDialog languageChangeDialog;

    /**
     * Built in onStart and shown by the sync interval listener only when sync moves from DISABLED
     * to an interval that schedules work.
     */
    public ConfirmDialog syncEnabledDialog;

    //endregion

    //region Lifecycle Methods

    // Clears the background of the activity's content view.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is dereferenced without a null check, so the fragment must already be
        // attached to its activity when it is created.
        getActivity().findViewById(android.R.id.content).setBackgroundDrawable(null);
    }
    //endregion

    //region Base Class Methods

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Inflating the XML must come first because every findPreference below looks up rows it
        // defines. A key missing from the XML would give null and fail at the first call on it.
        setPreferencesFromResource(R.xml.personalize, rootKey);

        ResourceResolver resolver = ResourceResolver.instance;
        // Kept in a field because onStart, setupSyncInterval and setShortcutSyncEnabled all look
        // rows up in this category later.
        generalCategory = (PreferenceCategory) getPreferenceScreen().findPreference("generalSettingsCategory");
        generalCategory.setTitle(resolver.getTextValue(R.string.alias_personalize_titlegeneralsettings_txt));

        //The primary account preferences
        Preference primaryAccount = generalCategory.findPreference(getString(R.string.preference_key_primary_account));
        // The row is hidden when the feature flag is off or there are no accounts. Otherwise its
        // summary shows the account at index 0, which is treated as the primary one and is
        // refreshed again after a reorder result in onCallStartedExtras.
        if (!resolver.getBooleanOr(R.string.alias_is_primaryaccountselection_enabled, false) || App.getInstance().getAppConfig().getAccountMap().getAccounts().isEmpty()) {
            generalCategory.removePreference(primaryAccount);
        } else {
            primaryAccount.setTitle(resolver.getTextValue(R.string.alias_personalize_titleprimaryaccount_txt));
            primaryAccount.setSummary(UiHelper.getAccountDisplayName(App.getInstance().getAppConfig().getAccountMap().getAccounts().get(0)));
            primaryAccount.setOnPreferenceClickListener(this);
        }

        ListPreference startScreen = (ListPreference) generalCategory.findPreference(getString(R.string.preference_key_startscreen));
        if (!resolver.getBoolean2(R.string.alias_is_custom_start_screen_enabled)) {
            generalCategory.removePreference(startScreen);
        } else {
            startScreen.setTitle(resolver.getTextValue(R.string.alias_personalize_titlestartscreen_txt));
            startScreen.setSummary(resolver.getTextValue(R.string.alias_personalize_titlestartscreen_txt));

            //Request the values from the start screen manager
            StartScreenManager manager = StartScreenManager.getInstance();
            // The blocking wrapper runs the Rx chain synchronously on this thread. toList emits
            // exactly one list, even when it is empty, so single() always has one item to return.
            List<String> screens = BlockingObservable.from(Observable.from(manager.getConfigs().values())
                    .filter(manager::enabled)
                    .map(manager::name)
                    .toList())
                    .single();
            startScreen.setEntries(screens.toArray(new CharSequence[0]));
            // ListPreference pairs entries with values by index. This list keeps configs passing
            // manager::flag while the entries keep those passing manager::enabled, so both must
            // select the same configs in the same order.
            startScreen.setEntryValues(BlockingObservable.from(Observable.from(manager.getConfigs().values())
                    .filter(manager::flag)
                    .map(manager::key)
                    .toList()).single().toArray(new CharSequence[0]));

            //Get the current selected value
            startScreen.setValue(manager.getConfig(manager.getPending()).key);
            // Both listeners go to this fragment. onPreferenceChange holds the choice and sends a
            // StartScreenRequest, while onPreferenceClick returns false for this key, so the
            // standard list dialog still opens.
            startScreen.setOnPreferenceChangeListener(this);
            startScreen.setOnPreferenceClickListener(this);
        }

        PreferenceGroup languageGroup = generalCategory;
        ListPreference language = (ListPreference) languageGroup.findPreference(AppContext.context.getString(ResourceIds.preference_key_language));
        // The row is removed unless languages are enabled and at least one language entry exists,
        // so the list dialog never opens empty.
        if (!(ResourceResolver.instance.getBoolean2(R.string.alias_is_languages_enabled) && !resolver.getResourceSet().getLanguageEntries().isEmpty())) {
            generalCategory.removePreference(language);
        } else {
            language.setTitle(resolver.getTextValue(R.string.alias_personalize_titlelanguages_txt));
            language.setSummary(resolver.getTextValue(R.string.alias_personalize_titlelanguages_txt));

            //Request the language entries and values from the resolver
            List<LanguageEntry> languageEntries = ResourceResolver.instance.getResourceSet().getLanguageEntries();
            // Labels and codes come from two passes over the same list, so entry i and value i
            // always belong to the same language.
            List<String> keys = new ArrayList<>();
            for (LanguageEntry languageEntry : languageEntries) {
                keys.add(languageEntry.getLabel());
            }
            language.setEntries(keys.toArray(new String[0]));

            List<String> values = new ArrayList<>();
            for (LanguageEntry languageEntry : languageEntries) {
                values.add(languageEntry.getCode());
            }
            language.setEntryValues(values.toArray(new String[0]));
            // Preselects the stored language code. A code that is not among the values leaves the
            // list at its current value.
            selectListPreferenceValue(language, UiHelper.getLanguagePreference());
            language.setOnPreferenceChangeListener(this);
            language.setOnPreferenceClickListener(this);
        }

        //SmartText UI
        Preference dorvonor = generalCategory.findPreference(getString(R.string.preference_key_dorvonor));
        if (!resolver.getBoolean2(R.string.alias_is_text_banking_enabled)) {
            generalCategory.removePreference(dorvonor);
        } else {
            dorvonor.setTitle(resolver.getTextValue(R.string.alias_personalize_titletextbanking_txt));
            // The summary lists the configured phone labels. onResume rebuilds it, so it stays
            // current when the user comes back to this screen.
            updateDorvoNorSummary(dorvonor, resolver);
            dorvonor.setOnPreferenceClickListener(this);
            generalCategory.addPreference(dorvonor);
        }

        LoginTypeResolver loginTypeResolver = new LoginTypeResolver(requireContext());

        // PASSWORD is always offered, and the other types are added only when supported. EnumSet
        // iterates in enum declaration order, so the list order does not depend on the order of
        // these adds.
        EnumSet<LoginType> enabledTypes = EnumSet.of(LoginType.PASSWORD);
        if (loginTypeResolver.getFingerprint().isAvailable()) {
            enabledTypes.add(LoginType.FINGERPRINTLOGIN);
        }
        if (loginTypeResolver.getAutoLogin().isEnabled()) {
            enabledTypes.add(LoginType.AUTOLOGIN);
        }
        int size = enabledTypes.size();
        ListPreference loginType = (ListPreference) generalCategory.findPreference(loginTypeResolver.getLoginTypeKey());
        // With only PASSWORD there is nothing to choose, so the row is removed. With fingerprint
        // available and auto login enabled, size is 3 and the list shows three entries.
        if (size <= 1) {
            generalCategory.removePreference(loginType);
        } else {
            CharSequence preferenceLabel = resolver.getTextValue(R.string.alias_personalize_login_type_settings_label_txt);
            loginType.setTitle(preferenceLabel);
            loginType.setSummary(preferenceLabel);
            int i = 0;
            String[] labels = new String[size];
            String[] values = new String[size];
            for (LoginType availableLoginType : enabledTypes) {
                // Labels use toString() for display while values use name(). LoginType.fromString
                // below and the preselection by getCurrentLoginType().name() therefore both work
                // on the constant names.
                labels[i] = availableLoginType.toString();
                values[i] = availableLoginType.name();
                i++;
            }
            loginType.setEntries(labels);
            loginType.setEntryValues(values);
            selectListPreferenceValue(loginType, loginTypeResolver.getCurrentLoginType().name());
            // The listener always returns false, so picking an entry never changes the stored
            // login type. selectedLoginType keeps the choice, and the value is written later in
            // onCallStartedExtras once the matching result arrives.
            loginType.setOnPreferenceChangeListener((changedPreference, newValue) -> {
                selectedLoginType = (String) newValue;

                ListPreference listPreference = (ListPreference) changedPreference;
                String currentValue = listPreference.getValue();
                // Picking the entry that is already selected does nothing.
                if (!newValue.equals(currentValue)) {
                    LoginType newLoginType = LoginType.fromString(newValue.toString());
                    switch (newLoginType) {
                        case PASSWORD: {
                            UiHelper.getLogSink().logEvent(1332);
                            // Switching back to password sends a password verification carrying
                            // the current login type's value, with false as its flag.
                            getCallManager().executeCall(false, new PasswordVerifyRequest(currentValue, false), false);
                            break;
                        }
                        case FINGERPRINTLOGIN: {
                            UiHelper.getLogSink().logEvent(1329);
                            // On a device with enrolled fingerprints, a fingerprint login dialog
                            // targets this fragment so the credentials come back through submit.
                            // Otherwise the action-required dialog is shown with the chosen type
                            // stored as its payload.
                            if (loginTypeResolver.getFingerprint().hasEnrolledFingerprints()) {
                                FingerprintLoginDialog fingerprintLoginDialog = new FingerprintLoginDialog();
                                fingerprintLoginDialog.setTargetFragment(PersonalizeFragment.this, -1);
                                fingerprintLoginDialog.show(getFragmentManager(), FingerprintLoginDialog.TAG);
                            } else {
                                // fingerprintActionDialog is created in onStart, so this branch
                                // relies on onStart having run before the user can change the
                                // value.
                                ConfirmDialog dialog = fingerprintActionDialog;
                                dialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", newLoginType);
                                dialog.show(getFragmentManager());
                            }
                            break;
                        }
                        case AUTOLOGIN: {
                            UiHelper.getLogSink().logEvent(1329);
                            // The chosen type is stored in the dialog's arguments.
                            // LoginTypeListener reads it back as the dialog payload on a positive
                            // answer and sends the password verification for it.
                            ConfirmDialog dialog = smartTextDialog;
                            dialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", newLoginType);
                            dialog.show(getFragmentManager());
                            break;
                        }
                        default:
                            // Reached only for a LoginType constant that none of the cases above
                            // handle.
                            throw new UnknownCategoryException(newLoginType);
                    }
                }
                return false;
            });
            // Clearing the click listener leaves the default ListPreference behaviour, which opens
            // the choice dialog on tap.
            loginType.setOnPreferenceClickListener(null);
        }

        Preference pinLogin = generalCategory.findPreference(getString(R.string.preference_key_pin));
        ResourceResolver pinResolver = ResourceResolver.instance;
        // The PIN row needs both the feature flag and pin session support in the config. Its title
        // then names the action, enable or disable, for the current state.
        if (!(pinResolver.getBooleanOr(R.string.alias_is_pinsession_enabled, false) && pinResolver.getConfig().isPinSessionSupported())) {
            generalCategory.removePreference(pinLogin);
        } else {
            updatePinPreferenceTitle(pinLogin);
            pinLogin.setOnPreferenceClickListener(this);
        }

        // Adds, updates or removes the sync interval row and the shortcut sync row, depending on
        // whether background sync is enabled.
        setupSyncInterval();

        //The account preferences (AccountSummary Nicknames and Hide AccountSummary)
        accountCategory = (PreferenceCategory) getPreferenceScreen().findPreference("accountSettingsCategory");
        // The account category is removed only when nicknames and hiding are both off. If either
        // is on, it is filled with one row per visible account.
        if (!resolver.getBoolean2(R.string.alias_is_accountnickname_enabled) && !resolver.getBoolean2(R.string.alias_is_hideaccount_enabled)) {
            getPreferenceScreen().removePreference(accountCategory);
        } else {
            accountCategory.setTitle(resolver.getTextValue(R.string.alias_personalize_titleaccountsettings_txt));
            populateAccountPreferences(accountCategory, resolver);
        }

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the PIN, primary account and text banking rows are handled here. Start screen and
        // language clicks reach the final return false, which lets their list dialogs open.
        if (getString(R.string.preference_key_pin).equals(preference.getKey())) {
            UiHelper.getLogSink().logEvent(1732);
            // With PIN login on, a tap turns it off: the confirmation shows first unless its
            // message text is empty, in which case the security flow starts at once. With PIN
            // login off, the same rule decides between pinLoginEnableDialog and opening PIN
            // creation directly.
            if (new PinSessionChecker().isPinLoginEnabled()) {
                String confirmPinLoginOff = ResourceResolver.instance.getTextValue(R.string.alias_personalize_confirmpinloginoff_txt);
                if (TextUtils.isEmpty(confirmPinLoginOff)) {
                    openSecurityFlow();
                } else {
                    pinLoginDisableDialog.show(getFragmentManager());
                }
                return true;
            } else {
                String confirmPinLoginOn = ResourceResolver.instance.getTextValue(R.string.alias_personalize_confirmpinloginon_txt);
                if (TextUtils.isEmpty(confirmPinLoginOn)) {
                    createDialog(603);
                } else {
                    pinLoginEnableDialog.show(getFragmentManager());
                }
                return true;
            }
        } else if (getString(R.string.preference_key_primary_account).equals(preference.getKey())) {
            UiHelper.getLogSink().logEvent(1216);
            DialogFragment accountOrderDialog = new AccountOrderDialog();
            // The dialog is shown on the activity's fragment manager. The new order is picked up
            // in onCallStartedExtras under request code 7601.
            accountOrderDialog.show(getActivity().getSupportFragmentManager(), AccountOrderDialog.TAG);
            return true;
        } else if (getString(R.string.preference_key_dorvonor).equals(preference.getKey())) {
            DialogFragment dorvoNorDialog = new DorvoNorDialog();
            dorvoNorDialog.show(getActivity().getSupportFragmentManager(), DorvoNorDialog.TAG);
            return true;
        }
        return false;
    }

    /**
     * Suppresses lint's restricted-API check, because PreferenceGroupAdapter is used directly
     * here.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {

                // The override does not call super; it binds the preference itself and then
                // adjusts the view. Any change here therefore replaces the library's default
                // binding.
                Preference preference = getItem(position);
                preference.onBindViewHolder(holder);
                Preference preference1 = getItem(position);
                // Category headers lose their left padding through applyPadding. Other rows hide
                // the icon frame when the preference has no icon, so the title is not indented by
                // an empty slot. The null check covers row layouts without an icon_frame view.
                if (preference1 instanceof PreferenceCategory) {
                    applyPadding(holder.itemView);
                } else {
                    View findViewById = holder.itemView.findViewById(R.id.icon_frame);
                    if (findViewById != null) {
                        if (preference1.getIcon() == null) {
                            findViewById.setVisibility(View.GONE);
                        } else {
                            findViewById.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        };
    }

    /**
     * Dispatches by code. 603 builds, shows and returns a PinCreateDialog that is given this
     * fragment. 604 shows the PIN mismatch dialog and returns null. Any other code returns null
     * without showing anything.
     */
    public Dialog createDialog(int number) {
        if (number == 603) {
            Dialog pinCreateDialog;
            pinCreateDialog = new PinCreateDialog(this, getActivity());
            pinCreateDialog.show();
            return pinCreateDialog;
        }
        if (number == 604) {
            pinMismatchDialog.show(getFragmentManager());
        }
        return null;
    }

    // Removes the left padding of the view's nested view groups.
    public final void applyPadding(View view) {
        // Recurses depth first. Each ViewGroup with at least one child gets its left padding set
        // to zero, keeping its top, right and bottom padding. A ViewGroup with no children, and
        // any plain view, keeps its padding.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyPadding(viewGroup.getChildAt(i));
                viewGroup.setPadding(0, viewGroup.getPaddingTop(), viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
            }
        }
    }

    /**
     * Handles results of calls sent from this screen. For most codes, a 200 result applies the
     * change and returns, 201 breaks out to the error message at the end, and any other result
     * returns silently. Unknown request codes also return without any message.
     */
    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle bundle) {
        if (requestCode == 7601) {
            if (resultCode == 200) {
                //Update the primary account based on the new order
                Preference primaryAccount = findPreference(getString(R.string.preference_key_primary_account));
                if (primaryAccount != null) {
                    primaryAccount.setSummary(UiHelper.getAccountDisplayName(App.getInstance().getAppConfig().getAccountMap().getAccounts().get(0)));
                }
                //Update any account preferences to show the new order when the user opens the account list
                populateAccountPreferences(accountCategory, ResourceResolver.instance);

                SyncInterval interval = SyncInterval.getCurrent(getActivity());
                // Account shortcuts are published only when sync is not DISABLED and the user has
                // opted in. Otherwise the shortcut list is rebuilt without accounts.
                boolean optedIn = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preference_key_app_shortcut_sync", false);
                updateAppShortcuts(interval != SyncInterval.DISABLED && optedIn);
                return;
            }
            if (resultCode != 201) {
                return;
            }
        } else if (requestCode == 99905) {
            // A performed enrollment takes priority: the login type becomes FINGERPRINTLOGIN and
            // the success dialog is shown. A 200 without enrollment, with the terms not accepted,
            // shows a non-cancelable acknowledge dialog instead.
            if (resultCode == 200 && bundle.getBoolean("com.dortevik.intent.extra.WAS_ENROLLMENT_PERFORMED")) {
                loginTypePreference.setValue("FINGERPRINTLOGIN");
                UiHelper.getLogSink().logEvent(2185);
                fingerprintEnrollmentDialog.show(getFragmentManager());
                return;
            }
            if (resultCode == 200 && !new FingerprintHelper(App.getInstance().getApplicationContext()).areTermsAccepted()) {
                ConfirmDialog termsDeclinedDialog = ConfirmDialog.create(getFragmentManager(),
                        "terms_declined_dialog",
                        new ConfirmDialogBuilder().setCancelable(false)
                                .setMessage(R.string.alias_fingerprint_terms_declined_dialog_txt)
                                .setConfirmLabel(R.string.alias_global_usermsgbuttonacknowledge_txt));
                termsDeclinedDialog.show(getFragmentManager());
                return;
            }
            // Every other outcome for this code, including non-200 results, logs the event and
            // falls through to the error message.
            UiHelper.getLogSink().logEvent(2186);
        } else {
            switch (requestCode) {
                case 1: {
                    // valueType is checked for null before the comparison, so a result without a
                    // type still refreshes the list without renaming any row.
                    String valueType = bundle.getString("com.dortevik.intent.extra.VALUE_TYPE");
                    if (resultCode == 200) {
                        if (valueType != null && valueType.equals("NICKNAME")) {
                            AccountSummary account = App.getInstance().getAppConfig().getAccount(bundle.getString("com.dortevik.intent.extra.KEY"));
                            // The key must match the one built in populateAccountPreferences,
                            // "<account key>_<account number>", for the lookup to find the row.
                            findPreference(getString(R.string.preference_key_account) + "_" + account.getAccountNumber())
                                    .setTitle(bundle.getString("com.dortevik.intent.extra.VALUE"));
                        }
                        // notifyDataSetChanged forces the rows to rebind, so the new title is
                        // drawn.
                        getListView().getAdapter().notifyDataSetChanged();
                        showSnackbar(bundle.getString("android.intent.extra.TEXT"));
                        refreshAccounts();
                        return;
                    }
                    if (resultCode != 201) {
                        return;
                    }
                    break;
                }
                case 2: {
                    if (resultCode == 200) {
                        AccountSummary account = App.getInstance().getAppConfig().getAccount(bundle.getString("com.dortevik.intent.extra.KEY"));
                        findPreference(getString(R.string.preference_key_account) + "_" + account.getAccountNumber())
                                .setTitle(bundle.getString("com.dortevik.extra.ACCOUNT_NICKNAME"));
                        getListView().getAdapter().notifyDataSetChanged();
                        showSnackbar(bundle.getString("android.intent.extra.TEXT"));
                        refreshAccounts();
                        return;
                    }
                    if (resultCode != 201) {
                        return;
                    }
                    //The nickname may have been saved even though the request failed
                    if (bundle.getBoolean("com.dortevik.extra.ACCOUNT_NICKNAME_UPDATE")) {
                        // On 201, when the bundle flags the nickname as saved, the title is still
                        // updated and the accounts refreshed, but no snackbar is shown. The error
                        // message follows after the switch.
                        AccountSummary account = App.getInstance().getAppConfig().getAccount(bundle.getString("com.dortevik.intent.extra.KEY"));
                        findPreference(getString(R.string.preference_key_account) + "_" + account.getAccountNumber())
                                .setTitle(bundle.getString("com.dortevik.extra.ACCOUNT_NICKNAME"));
                        getListView().getAdapter().notifyDataSetChanged();
                        refreshAccounts();
                    }
                    break;
                }
                case 3: {
                    if (resultCode == 200) {
                        showSnackbar(bundle.getString("android.intent.extra.TEXT"));
                        refreshAccounts();
                        return;
                    }
                    if (resultCode != 201) {
                        return;
                    }
                    break;
                }
                case 4: {
                    // The list value is set only now, from pendingStartScreen stored by
                    // onPreferenceChange, because that listener returned false. The manager's
                    // start screen is updated as well.
                    if (resultCode == 200) {
                        ((ListPreference) generalCategory.findPreference(getString(R.string.preference_key_startscreen))).setValue(pendingStartScreen);
                        StartScreenManager.getInstance().setStartScreen(pendingStartScreen);
                        showSnackbar(bundle.getString("android.intent.extra.TEXT"));
                        return;
                    }
                    if (resultCode != 201) {
                        return;
                    }
                    break;
                }
                case 5: {
                    if (resultCode == 200) {
                        // The sync rows are rebuilt first. When background sync is no longer
                        // enabled, all WorkManager work for the app is cancelled and the shortcuts
                        // lose their accounts.
                        setupSyncInterval();
                        if (!App.isBackgroundSyncEnabled()) {
                            //Cancel the background work when the sync is no longer available
                            WorkManagerImpl workManager = WorkManagerImpl.getInstance(getActivity());
                            workManager.cancelAllWork();
                            updateAppShortcuts(false);
                        }
                        // Writes the login type held back by the login type listener, since that
                        // listener returned false.
                        loginTypePreference.setValue(selectedLoginType);
                        showSnackbar(bundle.getString("android.intent.extra.TEXT"));
                        return;
                    }
                    if (resultCode != 201) {
                        return;
                    }
                    break;
                }
                case 6:
                case 7: {
                    if (resultCode == 200) {
                        // Request code 6 enables PIN login and 7 disables it. The config flag is
                        // set first, then the row title is recomputed from PinSessionChecker, and
                        // the success text is chosen to match.
                        boolean enabled = requestCode == 6;
                        ResourceResolver.instance.getConfig().setPinLoginEnabled(enabled);

                        //Update the PIN preference title
                        Preference pinLogin = findPreference(getString(R.string.preference_key_pin));
                        if (pinLogin != null) {
                            updatePinPreferenceTitle(pinLogin);
                        }

                        //Pin Creation Success Msg
                        showSnackbar(ResourceResolver.instance.getTextValue(enabled
                                ? R.string.alias_personalize_pin_login_enabled_success_txt
                                : R.string.alias_personalize_pin_login_disabled_success_txt));
                        return;
                    }
                    if (resultCode != 201) {
                        return;
                    }
                    break;
                }
                default:
                    return;
            }
        }

        // Reached on 201 for the handled codes, and for request 99905 outcomes that did not
        // return. It shows the bundle's text as an error.
        showErrorMessage(bundle.getString("android.intent.extra.TEXT"));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only three keys use this listener: language, start screen and app shortcut sync.
        // Language and start screen return false, so nothing is stored yet. Language waits for the
        // restart dialog, and start screen waits for the StartScreenRequest result.
        if (preference.getKey().equals(AppContext.context.getString(ResourceIds.preference_key_language))) {
            UiHelper.getLogSink().logEvent(1217);
            ListPreference listPreference = (ListPreference) preference;
            String currentValue = listPreference.getValue();
            if (!newValue.equals(currentValue)) {
                pendingLanguage = (String) newValue;
                languageChangeDialog.show(getFragmentManager());
            }
            return false;
        } else if (preference.getKey().equals(getString(R.string.preference_key_startscreen))) {
            UiHelper.getLogSink().logEvent(1844);
            ListPreference listPreference = (ListPreference) preference;
            String currentValue = listPreference.getValue();
            if (!newValue.equals(currentValue)) {
                pendingStartScreen = (String) newValue;
                UiHelper.getLogSink().logEvent(1845);
                getCallManager().executeCall(false, new StartScreenRequest(pendingStartScreen), false);
            }
            return false;
        } else if (preference.getKey().equals(getString(R.string.preference_key_app_shortcut_sync))) {
            // Returning true lets the checkbox persist its new state. Shortcuts are rebuilt with
            // or without accounts to match.
            if (newValue instanceof Boolean) {
                updateAppShortcuts((boolean) newValue);
            }
            return true;
        }

        // Any other preference wired to this listener throws, so a new key that uses it needs its
        // own branch here.
        throw new RuntimeException();
    }

    @Override
    public void onResume() {
        super.onResume();
        ResourceResolver resolver = ResourceResolver.instance;
        // The activity is cast to BaseActivity, so this fragment must be hosted by one.
        UiHelper.setupSimpleActionBar((BaseActivity) getActivity(), resolver.getTextValue(R.string.alias_dashboard_screentitlepersonalize_txt));
        Preference preference = findPreference(getString(R.string.preference_key_dorvonor));
        if (preference != null) {
            // The text banking row is rebuilt on every resume, so its summary shows the phone
            // labels currently in the config.
            updateDorvoNorSummary(preference, resolver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads generalCategory, which onCreatePreferences sets, so that must run before onStart.
        // Each start rebuilds every dialog and replaces the fields.
        loginTypePreference =
                (ListPreference) generalCategory.findPreference(getString(R.string.preference_key_login_type));
        fingerprintEnrollmentDialog =
                ConfirmDialog.create(getFragmentManager(),
                                     "dialog_fingerprint_enrollment_successful",
                                     UiHelper.fingerprintEnrollSuccessDialog());

        //SmartText
        smartTextDialog =
                ConfirmDialog.create(getFragmentManager(),
                                     "dialog_smarttext_enabled",
                        new ConfirmDialogBuilder().setCancelable(false).setOnYesNoButtonMode()
                                                .setMessage(R.string.alias_personalize_login_type_autologin_enable_message_txt)
                                                .setConfirmLabel(R.string.alias_global_usermsgbuttoncontinue_txt)
                                                .setCancelLabel(R.string.alias_global_usermsgbuttoncancel_txt));
        // LoginTypeListener handles the answer. Positive logs 1736 and sends a password
        // verification for the payload type. Negative logs 1331 and rebinds the login type row.
        smartTextDialog.withHost(this)
                       .setResultListener(new LoginTypeListener(smartTextDialog,
                                                                loginTypePreference,
                                                                1736,
                                                                1331));

        //Fingerprint action required
        fingerprintActionDialog =
                ConfirmDialog.create(getFragmentManager(),
                                     "dialog_fingerprint_user_action_required",
                                     new ConfirmDialogBuilder().setCancelable(false)
                                                               .setAcknowledgeLabel(R.string.alias_global_usermsgbuttonacknowledge_txt)
                                                               .setMessage(R.string.alias_personalize_login_type_fingerprint_action_required_to_enable_message_txt));
        fingerprintActionDialog.withHost(this)
                               .setResultListener(result -> {
                                   switch (result) {
                                       case NEGATIVE:
                                           getListView().getAdapter().notifyDataSetChanged();
                                           break;
                                       case POSITIVE:
                                           break;
                                   }
                               });

        //Enable PIN Login
        pinLoginEnableDialog =
                ConfirmDialog.create(getFragmentManager(),
                                     "dialog_pin_login_enabled",
                        new ConfirmDialogBuilder().setCancelable(false).setOnYesNoButtonMode()
                                                .setMessage(R.string.alias_personalize_confirmpinloginon_txt)
                                                .setConfirmLabel(R.string.alias_global_usermsgbuttonagreementaccept_txt)
                                                .setCancelLabel(R.string.alias_global_usermsgbuttonagreementdecline_txt));
        //Disable PIN Login
        pinLoginDisableDialog =
                ConfirmDialog.create(getFragmentManager(),
                                     "dialog_pin_login_disabled",
                        new ConfirmDialogBuilder().setCancelable(false).setOnYesNoButtonMode()
                                                .setMessage(R.string.alias_personalize_confirmpinloginoff_txt)
                                                .setConfirmLabel(R.string.alias_global_usermsgbuttonagreementaccept_txt)
                                                .setCancelLabel(R.string.alias_global_usermsgbuttonagreementdecline_txt));
        //Mismatched Pin error
        pinMismatchDialog =
                ConfirmDialog.create(getFragmentManager(),
                                     "dialog_pin_mismatch",
                        new ConfirmDialogBuilder().setCancelable(false).setAcknowledgeMode()
                                                .setTitle(R.string.alias_global_usermsgerrortitlegeneral_txt)
                                                .setMessage(R.string.alias_personalize_usermsgerrorpinmismatch_txt)
                                                .setConfirmLabel(R.string.alias_global_usermsgbuttonacknowledge_txt));
        //Language Change Warning
        languageChangeDialog =
                ConfirmDialog.create(getFragmentManager(),
                                     "dialog_language changed",
                        new ConfirmDialogBuilder().setCancelable(false).setOnYesNoButtonMode()
                                                .setMessage(R.string.alias_personalize_confirm_language_change_txt)
                                                .setConfirmLabel(R.string.alias_global_usermsgbuttonrestart_txt)
                                                .setCancelLabel(R.string.alias_global_usermsgbuttoncancel_txt));

        //Sync enabled info
        syncEnabledDialog = ConfirmDialog.create(getFragmentManager(),
                "dialog_sync_enabled",
                new ConfirmDialogBuilder().setCancelable(false).setOnYesNoButtonMode()
                        .setMessage(R.string.alias_sync_enable_dialog_info_txt)
                        .setConfirmLabel(R.string.alias_global_usermsgbuttonconfirm_txt));

        // A positive answer starts PIN creation through createDialog(603).
        pinLoginEnableDialog.withHost((BaseActivity) getActivity())
                            .setResultListener(dialogResult -> {
                                if (dialogResult == ConfirmDialog.DialogResult.POSITIVE) {
                                    createDialog(603);
                                }
                            });

        // A positive answer opens the security flow, which sends a SecurityRequest.
        pinLoginDisableDialog.withHost((BaseActivity) getActivity())
                             .setResultListener(dialogResult -> {
                                 if (dialogResult == ConfirmDialog.DialogResult.POSITIVE) {
                                     openSecurityFlow();
                                 }
                             });

        languageChangeDialog.withHost((BaseActivity) getActivity())
                            .setResultListener(dialogResult -> {
                                if (dialogResult == ConfirmDialog.DialogResult.POSITIVE) {
                                    UiHelper.getLogSink().logEvent(1366);
                                    // Marks the session as needing a refresh before the restart.
                                    App.getInstance().getAppConfig().getSessionState().setRefreshRequired(true);
                                    String language = pendingLanguage;

                                    Context context = AppContext.context;
                                    // commit() writes synchronously, which matters because the
                                    // process is killed right after. apply() writes in the
                                    // background and could lose the new language.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putString(context.getString(ResourceIds.preference_key_language), language)
                                            .commit();
                                    // The flags start the splash screen in a new task and clear
                                    // the old one. Killing the process afterwards means the app
                                    // starts again from scratch with the stored language.
                                    context.startActivity(new Intent(context, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    Process.killProcess(Process.myPid());
                                }
                });
    }

    /**
     * Receives the credentials from FingerprintLoginDialog, whose target is this fragment. The
     * last two LoginRequest arguments are passed as null.
     */
    @Override
    public void submit(String firstNonce, String secondNonce, String partialNonce, String firstChallenge) {
        // if user authenticates they've chosen to change their login type to fingerprint
        getCallManager().executeCall(false, new LoginRequest(firstNonce, secondNonce, partialNonce, firstChallenge, null, null), false);
    }

    //endregion

    //region Helper Methods

    public final void openSecurityFlow() {
        // Logs the event and sends a SecurityRequest through the call manager.
        UiHelper.getLogSink().logEvent(1730);
        getCallManager().executeCall(false, new SecurityRequest(), false);
    }

    public final void refreshAccounts() {
        // Reloads the account list. It is called after the successful account results in
        // onCallStartedExtras.
        getCallManager().executeCall(false, new AccountListRequest(), false);
    }

    /**
     * Used to select and highlight a {@code ListPreference}'s entry based on the desired
     * {@code value}.
     *
     * @param listPreference The {@code ListPreference} that should have its entry selected.
     * @param value          The value corresponding to the entry that should be selected.
     */
    public static void selectListPreferenceValue(ListPreference listPreference, String value) {
        // value must be non-null, since equals is called on it. Nothing changes when it already
        // matches, and a value not among the entry values leaves the selection as it is. For
        // example, values [PASSWORD, FINGERPRINTLOGIN] with value "FINGERPRINTLOGIN" give index 1.
        if (!value.equals(listPreference.getValue())) {
            int index = Arrays.asList(listPreference.getEntryValues()).indexOf(value);
            if (index > -1) {
                listPreference.setValueIndex(index);
            }
        }
    }

    /**
     * Causes the {@code Preference}'s View to get rebound, thereby allowing any newly established
     * styling information to take effect.
     *
     * @param preference The {@code Preference} that should be refreshed.
     */
    public static void refreshPreference(Preference preference) {
        // Setting a different summary and then the original one causes two change notifications,
        // so the row is rebound even though its summary ends up the same. A null summary is
        // swapped with " " so the first set is a real change.
        CharSequence summary = preference.getSummary(); preference.setSummary(summary == null ? " " : null); preference.setSummary(summary);
    }

    /**
     * Builds and adds the account preferences.
     *
     * @param accountCategory The category that contains the account preferences.
     */
    public final void populateAccountPreferences(PreferenceCategory accountCategory, ResourceResolver resolver) {
        //Only display this information if account nicknames or hide account is enabled.
        if (resolver.getBoolean2(R.string.alias_is_accountnickname_enabled) || resolver.getBoolean2(R.string.alias_is_hideaccount_enabled)) {
            //Clears the existing account preferences before they are rebuilt.
            accountCategory.removeAll();
            // Rows are rebuilt from scratch on each call, after removeAll, so calling it again
            // after a reorder or a visibility change shows the new state.
            for (final AccountSummary accountSummary : App.getInstance().getAppConfig().getAccountMap().getAccounts()) {
                //Only visible accounts get a preference.
                if (accountSummary.isVisible()) {

                    //Build a single preference for each account.
                    Preference accountPreference = new Preference(getActivity());
                    accountPreference.setLayoutResource(R.layout.preference_material);
                    accountPreference.setTitle(UiHelper.getAccountDisplayName(accountSummary));

                    String accountBalance = null;
                    // Both balances show on two lines when both exist, and one line when only one
                    // exists. The not-available text shows when neither exists and the
                    // hide-balance flag is on; otherwise the row has no summary.
                    if (accountSummary.getAccountMap().getPrimary() != null && accountSummary.getAccountMap().getSecondary() != null) {
                        accountBalance = resolver.getTextValue(accountSummary.getAccountMap().getPrimary().getBalanceLabelId(getContext())) + " " + MoneyParser.format(accountSummary.getAccountMap().getPrimary().getBalance())
                                + "\n" +
                                resolver.getTextValue(accountSummary.getAccountMap().getSecondary().getBalanceLabelId(getContext())) + " " + MoneyParser.format(accountSummary.getAccountMap().getSecondary().getBalance());
                    } else if (accountSummary.getAccountMap().getPrimary() != null) {
                        accountBalance = resolver.getTextValue(accountSummary.getAccountMap().getPrimary().getBalanceLabelId(getContext())) + " " + MoneyParser.format(accountSummary.getAccountMap().getPrimary().getBalance());
                    } else if (accountSummary.getAccountMap().getSecondary() != null) {
                        accountBalance = resolver.getTextValue(accountSummary.getAccountMap().getSecondary().getBalanceLabelId(getContext())) + " " + MoneyParser.format(accountSummary.getAccountMap().getSecondary().getBalance());
                    } else if (accountSummary.getAccountMap().getPrimary() == null &&
                            ResourceResolver.instance.getBoolean2(R.string.alias_is_hide_balance_display_na)) {
                        accountBalance = ResourceResolver.instance.getTextValue(R.string.alias_accountdetails_not_available_label_txt);
                    }
                    if (accountBalance != null) {
                        accountPreference.setSummary(accountBalance);
                    }

                    // The key "<account key>_<account number>" lets onCallStartedExtras find this
                    // row to rename it.
                    accountPreference.setKey(getString(R.string.preference_key_account) + "_" + accountSummary.getAccountNumber());
                    // This repeats the enclosing check, so every row built here gets the click
                    // listener.
                    if (resolver.getBoolean2(R.string.alias_is_accountnickname_enabled) || resolver.getBoolean2(R.string.alias_is_hideaccount_enabled)) {
                        accountPreference.setOnPreferenceClickListener(preference -> {
                            Bundle args = new Bundle();
                            // The account is fetched again by number at click time, so the dialog
                            // receives the config's current object rather than the one captured
                            // when the row was built.
                            args.putSerializable("com.dortevik.extra.ACCOUNT", App.getInstance().getAppConfig().getAccount(accountSummary.getAccountNumber()));
                            AccountPreferencesDialog accountPreferencesDialog = new AccountPreferencesDialog();
                            accountPreferencesDialog.setArguments(args);
                            accountPreferencesDialog.show(getActivity().getSupportFragmentManager(), AccountPreferencesDialog.TAG);
                            return true;
                        });
                    }

                    accountCategory.addPreference(accountPreference);

                }
            }
        }
    }

    /**
     * Builds the summary from the two configured phone labels, showing one or both, or the
     * no-account text when neither is set.
     */
    public void updateDorvoNorSummary(Preference preference, ResourceResolver resolver) {
        String phoneLabels = null;
        String phone1Label = resolver.getConfig().getDorvoNorPhone1();
        String phone2Label = resolver.getConfig().getDorvoNorPhone2();

        // For example, phone1 "A" with phone2 null gives "A", both set gives "A" and the second
        // label on two lines, and both null gives the no-account text.
        if (phone1Label == null && phone2Label == null) {
            phoneLabels = resolver.getTextValue(R.string.alias_dorvonor_summary_no_account_selected_txt);
        } else {
            if (phone1Label != null && phone2Label != null) {
                phoneLabels = phone1Label + "\n" + phone2Label;
            } else if (phone1Label != null) {
                phoneLabels = phone1Label;
            } else {
                phoneLabels = phone2Label;
            }
        }

        preference.setSummary(phoneLabels);
    }

    public final void updateAppShortcuts(boolean addAccounts) {
        // App shortcuts exist from API 25 (N_MR1), so older devices do nothing here. With
        // addAccounts, the base shortcuts are combined with the enabled accounts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            List<ShortcutItem> items = addAccounts
                    ? ShortcutItem.buildList(AppShortcuts.SHORTCUTS, App.getInstance().getAppConfig().getEnabledAccounts())
                    : ShortcutItem.buildList(AppShortcuts.SHORTCUTS);
            WidgetSyncHelper.publishShortcuts(getActivity(), items);
        }
    }

    /**
     * Reuses the row if it exists, or creates it and adds it only after it is configured. When
     * background sync is disabled, an existing row is removed.
     */
    public final void setupSyncInterval() {
        boolean enabled = App.isBackgroundSyncEnabled();
        ResourceResolver resolver = ResourceResolver.instance;

        ListPreference smartTextSyncInterval = (ListPreference) generalCategory.findPreference(getString(R.string.preference_key_sync_interval));

        boolean add = smartTextSyncInterval == null;
        if (enabled) {
            if (add) smartTextSyncInterval = new ListPreference(getActivity());

            // One entry per SyncInterval constant, in declaration order. values[0] becomes the
            // default value.
            final EnumSet<SyncInterval> syncIntervals = EnumSet.allOf(SyncInterval.class);
            int size = syncIntervals.size();

            smartTextSyncInterval.setPersistent(true);
            smartTextSyncInterval.setKey(getString(R.string.preference_key_sync_interval));
            final String titleText = resolver.getTextValue(R.string.alias_sync_interval_setting_txt);
            smartTextSyncInterval.setTitle(titleText);
            smartTextSyncInterval.setSummary(titleText);

            String[] labels = new String[size];
            String[] values = new String[size];
            int i = 0;
            for (SyncInterval entry : syncIntervals) {
                labels[i] = entry.getLabel();
                values[i] = entry.getValue();
                i++;
            }

            smartTextSyncInterval.setEntries(labels);
            smartTextSyncInterval.setEntryValues(values);
            smartTextSyncInterval.setDefaultValue(values[0]);

            smartTextSyncInterval.setOnPreferenceChangeListener((changedPreference, newValue) -> {

                String newSyncValue = (String) newValue;
                ListPreference listPreference = (ListPreference) changedPreference;
                String currentSyncValue = listPreference.getValue();

                // Choosing the current value does nothing but still returns true.
                if (!newValue.equals(currentSyncValue)) {
                    SyncInterval newInterval = SyncInterval.fromValue(newSyncValue);
                    SyncInterval oldInterval = SyncInterval.fromValue(currentSyncValue);

                    //Cancel the scheduled sync and resume work.
                    WorkManager workManager = WorkManagerImpl.getInstance(getActivity());
                    // Both the sync and resume tagged work are cancelled before rescheduling, so
                    // changing the interval does not leave an older periodic sync queued.
                    workManager.cancelAllWorkByTag(SmartTextControllerServiceWorkManager.buildWorkName(AccountListRequest.class.getCanonicalName(), "action.SYNC"));
                    workManager.cancelAllWorkByTag(SmartTextControllerServiceWorkManager.buildWorkName(AccountListRequest.class.getCanonicalName(), "action.RESUME"));
                    BalanceWidgetProvider.onSyncIntervalChanged(newInterval);

                    //Every interval except the first one schedules periodic sync work.
                    if (newInterval.ordinal() != 0) {
                        // Any interval but the first shows the shortcut sync checkbox and
                        // publishes account shortcuts if the user has opted in.
                        setShortcutSyncEnabled(true);

                        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.preference_key_app_shortcut_sync), false)) {
                            updateAppShortcuts(true);
                        }

                        FragmentActivity activity = getActivity();
                        final long delay = newInterval.getDelay();
                        final TimeUnit delayUnit = TimeUnit.SECONDS;
                        WorkManager scheduler = WorkManagerImpl.getInstance(activity);
                        // Stores the interval under "<work name>_interval". Since delayUnit is
                        // SECONDS, toSeconds returns delay unchanged; for example, 3600 is stored
                        // as 3600.
                        PreferenceManager.getDefaultSharedPreferences(AppContext.context).edit()
                                .putLong(SmartTextControllerServiceWorkManager.buildWorkName(AccountListRequest.class.getCanonicalName(),
                                        "action.SYNC") + "_interval", delayUnit.toSeconds(delay))
                                .apply();

                        Bundle extras = new Bundle();
                        extras.putString("com.dortevik.sami.smarttext.CALL", AccountListRequest.class.getCanonicalName());
                        extras.putString("com.dortevik.sami.smarttext.RECEIVER", SyncResultReceiver.NAME);
                        HashMap<String, Object> inputValues = new HashMap<>();
                        // Copies the bundle extras into a map, because Data.Builder.putAll takes a
                        // map. Both values are strings.
                        for (String key : extras.keySet()) {
                            inputValues.put(key, extras.getString(key));
                        }
                        Data inputData = new Data.Builder().putAll(inputValues).build();
                        // The work runs only with a network connection and does not need charging.
                        Constraints constraints = new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .setRequiresCharging(false)
                                .build();
                        // The work is tagged with the same SYNC name cancelled above, so the next
                        // change can cancel it. WorkManager raises periodic intervals below its
                        // 15-minute minimum up to that minimum.
                        PeriodicWorkRequest.Builder requestBuilder = new PeriodicWorkRequest.Builder(SmartTextControllerServiceWorkManager.class, delay, delayUnit)
                                .addTag(SmartTextControllerServiceWorkManager.buildWorkName(AccountListRequest.class.getCanonicalName(),
                                        "action.SYNC"));
                        requestBuilder.setConstraints(constraints);
                        requestBuilder.setInputData(inputData);
                        scheduler.enqueue(requestBuilder.build());
                        // The info dialog appears only when sync is switched on from DISABLED.
                        if (oldInterval == SyncInterval.DISABLED) {
                            syncEnabledDialog.show(getFragmentManager());
                        }

                    } else {
                        // The first interval removes account shortcuts and hides the shortcut sync
                        // checkbox.
                        updateAppShortcuts(false);
                        setShortcutSyncEnabled(false);
                    }
                }
                return true;
            });
            if (add)
                generalCategory.addPreference(smartTextSyncInterval);
        } else if (!add) {
            generalCategory.removePreference(smartTextSyncInterval);
        }

        // The checkbox is shown only when background sync is enabled and the current interval is
        // not DISABLED.
        boolean enableAppShortcutSync = enabled && SyncInterval.getCurrent(getActivity()) != SyncInterval.DISABLED;

        //If the background sync interval is not supported or the option is disabled,
        //  we unconditionally remove the app shortcut sync preference.
        setShortcutSyncEnabled(enableAppShortcutSync);

        // Widgets are updated after every rebuild of the sync rows.
        BalanceWidgetProvider.updateWidgets();
    }

    public final void setShortcutSyncEnabled(boolean enabled) {
        CheckBoxPreference appShortcutSync = (CheckBoxPreference) generalCategory.findPreference(getString(R.string.preference_key_app_shortcut_sync));

        boolean add = appShortcutSync == null;
        // The checkbox needs API 25 and enabled set to true. Otherwise an existing row is removed,
        // and when none is present nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && enabled) {

            if (add) appShortcutSync = new CheckBoxPreference(getActivity());

            appShortcutSync.setPersistent(true);
            appShortcutSync.setKey(getString(R.string.preference_key_app_shortcut_sync));

            ResourceResolver resolver = ResourceResolver.instance;
            String label = resolver.getTextValue(R.string.alias_sync_app_shortcuts_label_txt);
            appShortcutSync.setTitle(label);

            // Changes go to onPreferenceChange, which rebuilds the shortcuts to match.
            appShortcutSync.setOnPreferenceChangeListener(this);
            if (add)
                generalCategory.addPreference(appShortcutSync);
        } else if (!add) {
            generalCategory.removePreference(appShortcutSync);
        }
    }

    public final void updatePinPreferenceTitle(Preference preference) {
        // The title names the action a tap will perform: disable when PIN login is on, enable when
        // it is off.
        String title = new PinSessionChecker().isPinLoginEnabled()
                ? ResourceResolver.instance.getTextValue(R.string.alias_personalize_titlepindisable_txt)
                : ResourceResolver.instance.getTextValue(R.string.alias_personalize_titlepinenable_txt);
        preference.setTitle(title);
    }
    //endregion

    //region Inner Classes

    public class LoginTypeListener implements Action1<ConfirmDialog.DialogResult> {
        /**
         * Event ids logged for a negative and a positive answer.
         */
        public final int failureEventId;
        public final ConfirmDialog dialog;
        public final ListPreference preference;
        public final int successEventId;

        public LoginTypeListener(ConfirmDialog dialog,
                                 ListPreference preference,
                                 int successEventId,
                                 int failureEventId) {
            this.dialog = dialog;
            this.preference = preference;
            this.successEventId = successEventId;
            this.failureEventId = failureEventId;
        }

        @Override
        public void call(ConfirmDialog.DialogResult result) {
            switch (result) {
                case POSITIVE:
                    // On a positive answer it logs success, then sends a password verification
                    // with the payload type's key and true as its flag.
                    UiHelper.getLogSink().logEvent(successEventId);
                    // if user authenticates they've selected to change their login type
                    getCallManager().executeCall(false, new PasswordVerifyRequest(LoginType.toKey((LoginType) dialog.getPayload()),
                                                                              true), false);
                    break;
                case NEGATIVE:
                    UiHelper.getLogSink().logEvent(failureEventId);
                    // On a negative answer it rebinds the row so it shows the previous value,
                    // since the change listener returned false.
                    refreshPreference(preference);
                    break;
                default:
                    // Any DialogResult other than POSITIVE or NEGATIVE throws.
                    throw new AssertionError("unhandled enum constant");
            }
        }
    }
    //endregion
}
