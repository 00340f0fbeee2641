/*
 * Shows a non-cancelable login dialog that switches between username and password fields and a
 * passcode view, driven by credentialTypeSubject, a BehaviorSubject of CredentialEntryType.
 * onCreate seeds the type from saved state or PinSessionChecker, and onCreateDialog inflates the
 * layout and calls setUpFields. Once the dialog and its buttons exist, onStart attaches the button
 * handlers and the Rx subscriptions that toggle visibility, enable the login button and set the
 * title; onStop clears them. Both entry modes send session requests through the call manager, and
 * onCallStartedExtras forwards the responses to a DialogResultTarget. onDismiss empties the fields
 * and reseeds the type.
 */
package app.login.entry;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.firstunited.R;
import com.dortevik.utils.view.PartiallyObscuredTextView;
import com.mhk.android.passcodeview.PasscodeView;

import com.jakewharton.rxbinding.view.RxView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import com.jakewharton.rxbinding.widget.RxTextView;
import rx.functions.Action1;
import rx.subjects.Subject;

import app.ui.util.UiHelper;
import app.login.dialog.LoginConfig;
import app.navigation.BaseActivity;
import app.navigation.FragmentNavigator;
import app.navigation.AppDialogFragment;
import app.navigation.Navigator;
import app.requests.CreateSessionWithFingerprintRequest;
import app.requests.CreateSessionRequest;
import app.requests.CreateSessionWithPinRequest;
import app.idling.SessionChecker;
import app.idling.PinSessionChecker;
import app.idling.FingerprintHelper;
import app.core.util.errors.UnknownCategoryException;
import app.resources.ResourceResolver;

import rx.functions.Func1;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

/**
 * A DialogFragment which asks for the login credentials, either as username and password or as a PIN.
 */
public class LoginDialogFragment extends AppDialogFragment {

  public static final String TAG = LoginDialogFragment.class.getCanonicalName();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside taps do not close the dialog; it closes only through the cancel
    // button or a handled login response.
    setCancelable(false);

    // A fresh start picks PIN when the PIN session alert is enabled. A recreation restores the
    // type that onSaveInstanceState stored under the same key.
    if (savedInstanceState == null) {
      credentialTypeSubject.onNext(new PinSessionChecker().isPinSessionAlertEnabled() ?
          CredentialEntryType.PIN :
          CredentialEntryType.PASSWORD);
    } else {
      credentialTypeSubject.onNext((CredentialEntryType) savedInstanceState.getSerializable("com.dortevik.intent.extra.KEY_CREDENTIAL_ENTRY_TYPE"));
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // onCreate always pushes a type first, so the BehaviorSubject replays it at once and this
    // blocking read returns the current type without waiting.
    outState.putSerializable("com.dortevik.intent.extra.KEY_CREDENTIAL_ENTRY_TYPE",
        credentialTypeSubject.toBlocking().firstOrDefault(null));
  }

  /**
   * Assigned in onCreateDialog before setUpFields runs; setUpFields also needs passcodeView and
   * rootView to be set by then.
   */
  public ViewGroup inputContainer;
  /**
   * Holds the subscriptions made in onStart. It is cleared in onStop and onDismiss, so each
   * onStart subscribes again from scratch.
   */
  public final CompositeSubscription subscriptions = new CompositeSubscription();

  public PasscodeView passcodeView;

  /**
   * Resets the passcode, labels the fields, prefills saved usernames, decides which extra fields
   * show and rebuilds the fingerprint toggle. It runs from onCreateDialog and again when a login
   * response is 201. It relies on the four field references, inputContainer, passcodeView and
   * rootView being set first.
   */
  public final void setUpFields() {
    final TextInputLayout usernameFieldParent = (TextInputLayout) inputContainer.findViewById(R.id.txt_username);
    final TextInputLayout passwordFieldParent = (TextInputLayout) inputContainer.findViewById(R.id.txt_password);
    final TextInputLayout extraUsernameFieldParent = (TextInputLayout) inputContainer.findViewById(R.id.txt_username_ex);
    final TextInputLayout extraPasswordFieldParent = (TextInputLayout) inputContainer.findViewById(R.id.txt_password_ex);

    passcodeView.reset();
    usernameFieldParent.setHint(ResourceResolver.instance.getTextValue(R.string.alias_global_username_txt));
    passwordFieldParent.setHint(ResourceResolver.instance.getTextValue(R.string.alias_global_password_txt));

    // Copies the username layout's typeface so that the password field's floating hint matches it.
    passwordFieldParent.setTypeface(usernameFieldParent.getTypeface());
    EditText pwEt = passwordFieldParent.getEditText();
    pwEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
    passwordFieldParent.setPasswordVisibilityToggleEnabled(true);

    pwEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's send action taps the login button only while the button is enabled, so it
        // follows the same all-fields-filled rule. callOnClick returns true when a listener ran,
        // which consumes the action.
        if(actionId == EditorInfo.IME_ACTION_SEND) {
          // Do the Login
          AlertDialog dialog = getDialog();
          if(dialog != null) {
            Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (b != null && b.isEnabled()) {
              return b.callOnClick();
            }
          }
        }
        return false;
      }
    });

    ////////// Setting up the extra fields ///////////////
    App app = App.sharedInstance;

    LoginConfig loginConfig = LoginConfig.getInstance();

    final boolean fingerprintEnabled = loginConfig.isRetailEnabled();
    // login method 1 is the PIN login
    final boolean showingPinInput = loginConfig.getLastLoginMethod() == 1;

    // prefill the saved usernames
    if (app.isSaveUsernameChecked() || app.isSaveBusinessUsernameChecked()) {

      // Fingerprint mode with PIN as the last method prefills the business usernames. Otherwise
      // the regular ones are used, masked through setObscuredText when the mask setting is on.
      if (fingerprintEnabled && showingPinInput) {
        if (ResourceResolver.instance.getBoolean(R.string.alias_maskusernameenabled)) {
          ((PartiallyObscuredTextView) usernameFieldParent.getEditText()).setObscuredText(
              App.sharedInstance.getBusinessUsername());
        } else {
          usernameFieldParent.getEditText().setText(App.sharedInstance.getBusinessUsername());
        }
        extraUsernameField.setText(app.getExBusinessUsername());
      } else {
        if (ResourceResolver.instance.getBoolean(R.string.alias_maskusernameenabled)) {
          ((PartiallyObscuredTextView) usernameFieldParent.getEditText()).setObscuredText(App.sharedInstance.getUsername());
        } else {
          usernameFieldParent.getEditText().setText(App.sharedInstance.getUsername());
        }
        extraUsernameField.setText(app.getExUsername());
      }
    }

    // configure the fields

    LoginConfig config = LoginConfig.getInstance();
    final boolean fingerprintEnabled1 = config.isRetailEnabled();
    final boolean isLastLoginPin1 = config.getLastLoginMethod() == 1;

    // Unlike FingerprintLoginDialog, this dialog shows the extra username only when the last login
    // used PIN and the bottom-line setting is on.
    final boolean isBottomLineEnabled = (isLastLoginPin1 && config.isBottomLineEnabled());
    final int bottomLineVisibility = isBottomLineEnabled ? View.VISIBLE : View.GONE;
    extraUsernameFieldParent.setVisibility(bottomLineVisibility);
    extraUsernameFieldParent.getEditText().setVisibility(bottomLineVisibility);
    // Throws AssertionError when the configured field count is not 2, 3 or 4.
    final boolean usesFourLoginFields = config.usesFourLoginFields();
    final int visibility = usesFourLoginFields ? View.VISIBLE : View.GONE;
    extraPasswordFieldParent.setVisibility(visibility);
    extraPasswordFieldParent.getEditText().setVisibility(visibility);

    extraUsernameFieldParent.setHint(ResourceResolver.instance.getTextValue(R.string.alias_global_extrausernamefield_txt));
    extraPasswordFieldParent.setHint(ResourceResolver.instance.getTextValue(R.string.alias_global_extrapasswordfield_txt));

    extraPasswordFieldParent.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
    extraPasswordFieldParent.setPasswordVisibilityToggleEnabled(true);

    extraPasswordFieldParent.setTypeface(extraUsernameFieldParent.getTypeface());

    if (app.isSaveUsernameChecked() || app.isSaveBusinessUsernameChecked()) {

      if (fingerprintEnabled1 && isLastLoginPin1) {
        extraUsernameFieldParent.getEditText().setText(app.getExBusinessUsername());
      } else {
        extraUsernameFieldParent.getEditText().setText(app.getExUsername());
      }
    }

    final ResourceResolver settings = ResourceResolver.instance;

    ////// Rebuild other stuff
    View buttonContainerView = rootView.findViewById(R.id.login_options_container);

    saveUsernameToggle = buttonContainerView.findViewById(R.id.save_username_toggle);
    fingerprintToggle = buttonContainerView.findViewById(R.id.enable_fingerprint_toggle);
    // the Save Username toggle is always hidden
    saveUsernameToggle.setVisibility(View.GONE);

    // only initialize the fingerprint feature when it is supported
    final FingerprintHelper helper = new FingerprintHelper(getActivity());

    // The whole options row, toggle included, is shown only when FingerprintHelper reports
    // support.
    if (helper.isFingerprintSupported()) {
      final String fingerprintCopy = settings.getTextValue(R.string.alias_login_enable_fingerprint_txt);
      fingerprintToggle.setText(fingerprintCopy);
      fingerprintToggle.setChecked(helper.isFingerprintLoginEnabled());
      // Checking the toggle with no enrolled fingerprints offers a snackbar shortcut to the
      // security settings and unchecks the toggle. That uncheck calls this listener again with
      // false, which does nothing.
      fingerprintToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
        if (isChecked) {
          if (helper.hasEnrolledFingerprints()) {
            ((BaseActivity) getActivity()).showMessageSnackbar(settings.getTextValue(R.string.alias_login_enabled_fingerprint_alert_txt));
          } else {
            ((BaseActivity) getActivity()).showShortcutSnackbar(
                settings.getTextValue(R.string.alias_login_no_fingerprints_found_alert_txt),
                new Intent(Settings.ACTION_SECURITY_SETTINGS), null);
            fingerprintToggle.setChecked(false);
          }
        }
      });
      fingerprintToggle.setContentDescription(fingerprintCopy);
      buttonContainerView.setVisibility(View.VISIBLE);
    } else {
      buttonContainerView.setVisibility(View.GONE);
    }
  }

  /**
   * Always emits the username and password fields, then each extra field only if it is VISIBLE, in
   * that order. The login click maps the emitted positions to LoginCredentials slots, and the
   * enable rule watches the same set. Example: with both extras hidden, it emits two fields.
   */
  public final Observable<EditText> getVisibleCredentialFields() {
    Observable<EditText> fields = Observable.just(usernameView, passwordField);
    return Observable.concat(fields, Observable.just(extraUsernameField, extraPasswordField)
        .filter((EditText it) -> it.getVisibility() == View.VISIBLE));
  }

  public View rootView;

  public PartiallyObscuredTextView usernameView;
  public EditText passwordField;
  public EditText extraUsernameField;
  public EditText extraPasswordField;
  public CompoundButton saveUsernameToggle;
  public CompoundButton fingerprintToggle;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    final FragmentActivity activity = getActivity();

    final ResourceResolver settings = ResourceResolver.instance;

    rootView = LayoutInflater.from(activity).inflate(R.layout.login_dialog, null, false);

    inputContainer = rootView.findViewById(R.id.std_input);
    passcodeView = (PasscodeView) rootView.findViewById(R.id.passcode_view);
    // A completed passcode goes straight to a PIN session request through the call manager,
    // without using the login button.
    passcodeView.setPasscodeEntryListener(passcode -> getCallManager().performRequest(false, new CreateSessionWithPinRequest(passcode), false));

    TextInputLayout usernameFieldParent = (TextInputLayout) inputContainer.findViewById(R.id.txt_username);
    TextInputLayout passwordFieldParent = (TextInputLayout) inputContainer.findViewById(R.id.txt_password);
    TextInputLayout extraUsernameFieldParent = (TextInputLayout) inputContainer.findViewById(R.id.txt_username_ex);
    TextInputLayout extraPasswordFieldParent = (TextInputLayout) inputContainer.findViewById(R.id.txt_password_ex);

    usernameView = (PartiallyObscuredTextView) usernameFieldParent.getEditText();
    passwordField = passwordFieldParent.getEditText();
    extraUsernameField = extraUsernameFieldParent.getEditText();
    extraPasswordField = extraPasswordFieldParent.getEditText();

    // Called after the field references are assigned, because setUpFields writes into them.
    setUpFields();

    final AlertDialog.Builder b = new AlertDialog.Builder(activity);

    b.setTitle(settings.getTextValue(R.string.alias_usermsgtitleloginrequired_fingerprint_txt));
    b.setView(rootView);
    // The positive and neutral buttons get null listeners here. onStart replaces their click
    // listeners so that taps do not dismiss the dialog automatically.
    b.setPositiveButton(settings.getTextValue(R.string.alias_usermsgbuttonlogin_fingerprint_txt), null);
    b.setNegativeButton(settings.getTextValue(R.string.alias_io_form_dialog_negative_button_txt), (dialog, which) -> {
      // report the cancellation to the host
      final Object targetFragment = getTargetFragment();
      final DialogResultTarget dialogResultTarget = (DialogResultTarget) (targetFragment instanceof DialogResultTarget ? targetFragment : getActivity());
      if (dialogResultTarget != null) {
        dialogResultTarget.onDialogResult(getArguments(), 3, null);
      }
    });
    b.setNeutralButton(settings.getTextValue(R.string.alias_global_revertstandardloginbutton_txt), null);

    return b.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Clears the onStart subscriptions and the entered values, then reseeds the type from
    // PinSessionChecker so the next showing decides between PIN and password afresh.
    subscriptions.clear();
    usernameView.setText(null);
    passwordField.setText(null);
    extraUsernameField.setText(null);
    extraPasswordField.setText(null);
    passcodeView.reset();
    credentialTypeSubject.onNext(new PinSessionChecker().isPinSessionAlertEnabled() ?
        CredentialEntryType.PIN :
        CredentialEntryType.PASSWORD);
  }

  @Override
  public AlertDialog getDialog() {
    // The cast holds because onCreateDialog always returns an AlertDialog.
    return (AlertDialog) super.getDialog();
  }

  @Override
  public void onStart() {
    super.onStart();

    Window window = getDialog().getWindow();
    // Keeps the soft keyboard shown whenever the dialog window has input focus, and sizes the
    // window to its content.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    Button posButton = getDialog().getButton(DialogInterface.BUTTON_POSITIVE);
    // Replacing the button's click listener stops AlertDialog from dismissing on tap. The dialog
    // stays until a 200 response dismisses it or the cancel button closes it.
    posButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // track the login tap
        UiHelper.getLogSink().logEvent(1068);

        // Reads the obscured text from the username view and plain text from the other fields, in
        // getVisibleCredentialFields order.
        Observable<String> viewTexts = getVisibleCredentialFields()
            .map((EditText it) -> it instanceof PartiallyObscuredTextView ?
                ((PartiallyObscuredTextView) it).getObscuredText().toString() :
                it.getText().toString());
        // An endless null stream pads the texts so that take(4) always yields four entries; with
        // both extras hidden, [user, pass] becomes [user, pass, null, null].
        Observable<String> loginCredentials = Observable.<String>just(null).repeat();

        Observable.concat(viewTexts, loginCredentials)
            .take(4)
            .toList()
            .map((List<String> credentials) -> {

              return new LoginCredentials(
                  credentials.get(0),
                  credentials.get(1),
                  credentials.get(2),
                  credentials.get(3),
                  fingerprintToggle.isChecked());
            })
            .map((LoginCredentials creds) -> {

              Context context = getActivity().getApplicationContext();
              FingerprintHelper helper = new FingerprintHelper(context);
              SessionChecker sessionChecker = new SessionChecker(context);

              // pick the request type by API level and whether fingerprint login was requested
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && creds.fingerprintEnabled) {

                // A fingerprint session request is built only on API 23 or later with the toggle
                // checked; every other case sends a plain session request.
                return new CreateSessionWithFingerprintRequest(creds.username, creds.password, creds.extraUsername,
                    creds.extraPassword, null, null);

              } else {

                return new CreateSessionRequest(creds.username, creds.password, creds.extraUsername,
                    creds.extraPassword, null, null);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(request -> {
              // The request is built on the io scheduler and performed on the main thread.
              getCallManager().performRequest(false, request, false);
            });
      }
    });

    // the login button is enabled only while every visible field has text
    Observable fieldTextChanges = getVisibleCredentialFields()
        .map((EditText it) -> RxTextView.textChanges(it))
        .toList();
    // The list of text-change streams is read synchronously with toBlocking, so the watched fields
    // are fixed at onStart. Each stream starts with the field's current text, and combineLatest
    // emits the latest text of every field whenever any of them changes. all(notEmpty) turns each
    // emission into one Boolean; for example, username "a" with an empty password gives false,
    // which disables the button.
    Observable<Boolean> allFieldsFilled = Observable.combineLatest((List<Observable<CharSequence>>) fieldTextChanges.toBlocking().first(), texts -> {
      Observable<Object> textStream = Observable.from(texts);
      return textStream.cast(CharSequence.class);
    }).flatMap(textStream -> {
      Func1<CharSequence, Boolean> notEmpty = sequence -> !TextUtils.isEmpty(sequence);
      return textStream.all(notEmpty);
    });
    // Throws with this message if the positive button is absent, before the enabled binding is
    // attached.
    java.util.Objects.requireNonNull(posButton, "view == null");
    subscriptions.add(allFieldsFilled.subscribe(RxView.enabled(posButton)));

    Button revertBut = getDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
    revertBut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // track the revert tap
        UiHelper.getLogSink().logEvent(1502);

        // Switches the dialog to password entry; the visibility and title subscriptions react to
        // this value.
        credentialTypeSubject.onNext(CredentialEntryType.PASSWORD);
      }
    });

    // cancel button
    Button cancel = getDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // hide the keyboard
        if (getActivity() instanceof BaseActivity) {
          BaseActivity activity = ((BaseActivity) getActivity());

          // Manual keyboard hide handling
          if (null != getDialog().getCurrentFocus()) {
            // The keyboard is hidden explicitly, because the window was set to keep it always
            // visible.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
          }

          // let the navigator handle the back step first
          Navigator navigator = activity.navigationPolicy;

          // Falls back to onBackPressed only when the navigator's handleBack reports the back step
          // as unhandled.
          if (!((FragmentNavigator) navigator).handleBack(activity.getSupportFragmentManager(),
              activity,
              activity.findContentView()).handled && !(activity instanceof AuxiliaryBaseActivity)) {
            // auxiliary activities don't go back
            activity.onBackPressed();
          }
        }

        // report the cancellation to the host
        final Object targetFragment = getTargetFragment();
        // Uses the target fragment if it implements DialogResultTarget; otherwise it casts the
        // activity, which must then implement it. Every cancel path reports code 3.
        final DialogResultTarget dialogResultTarget = (DialogResultTarget) (targetFragment instanceof DialogResultTarget ? targetFragment : getActivity());
        if (dialogResultTarget != null) {
          dialogResultTarget.onDialogResult(getArguments(), 3, null);
        }

        // cancel closes the dialog, which also triggers onDismiss and its reset.
        getDialog().cancel();
      }
    });

    // PASSWORD maps to true: the login button and text fields show, while the revert button and
    // passcode view go GONE. PIN gives the reverse.
    Observable<Boolean> isPassword = credentialTypeSubject
        .map((CredentialEntryType type) -> type == CredentialEntryType.PASSWORD);

    Action1<? super Boolean> posVisibility = RxView.visibility(posButton, View.GONE);
    Action1<? super Boolean> cont = RxView.visibility(inputContainer, View.GONE);
    Action1<? super Boolean> reverse = RxView.visibility(revertBut, View.GONE);
    Action1<? super Boolean> passcodeListener = RxView.visibility(passcodeView, View.GONE);

    subscriptions.add(isPassword.subscribe((Boolean isP) -> {
      posVisibility.call(isP);
      cont.call(isP);

      Boolean isP1 = !isP;

      reverse.call(isP1);
      passcodeListener.call(isP1);
    }));

    // Because the BehaviorSubject replays the current type, this subscription and the visibility
    // one run at once in onStart, and again on each later value such as a revert.
    subscriptions.add(credentialTypeSubject
        .subscribe((CredentialEntryType type) -> {

          int rid;

          switch (type) {
            case PASSWORD:
              rid = R.string.alias_global_usermsg_title_login_required_txt;
              // move focus to the correct field
              final EditText et;
              // Focus goes to the extra username when it is visible, otherwise to the username,
              // and the keyboard is requested for that field.
              if (extraUsernameField.getVisibility() == View.VISIBLE) {
                et = extraUsernameField;
              } else {
                et = usernameView;
              }
              et.requestFocus();

              InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(et, 0);
              break;
            case PIN:
              rid = R.string.alias_login_pin_required_dialog_title_txt;
              passcodeView.requestToShowKeyboard();
              break;
            default:
              // Any constant other than PASSWORD and PIN throws UnknownCategoryException.
              throw new UnknownCategoryException(type);
          }

          getDialog().setTitle(ResourceResolver.instance.getTextValue(rid));
        }));
  }

  @Override
  public void onStop() {
    // Clearing before super stops the subscriptions that touch the dialog's views while it is not
    // visible; onStart creates them again.
    subscriptions.clear();
    super.onStop();
  }

  /**
   * Holds the current entry type; its values come from onCreate, the revert button and onDismiss.
   */
  public final Subject<CredentialEntryType, CredentialEntryType> credentialTypeSubject = BehaviorSubject.create();

  /**
   * Callback interface that must be implemented by activities or fragments
   * hosting a LoginDialogFragment if they wish to receive its result.
   */
  public interface DialogResultTarget {
    /**
     * resultCode is 1 after a 200 response, 2 after a 201 response and 3 on cancel; resultData
     * carries the call extras or null.
     */
    void onDialogResult(Bundle dialogArguments, int resultCode, Bundle resultData);
  }

  @Override
  public void onCallStartedExtras(int requestCode, int responseCode, Bundle extras) {

    super.onCallStartedExtras(requestCode, responseCode, extras);

    // Only these three request codes are handled; any other code is ignored once the superclass
    // has seen it.
    switch (requestCode) {
    case 99901:
    case 99902:
    case 99905:
      final Object target = getTargetFragment();
      final DialogResultTarget dialogResultTarget = (DialogResultTarget) (target instanceof DialogResultTarget ? target : getActivity());
      // When getActivity returns null and no target fragment implements the interface, nothing
      // happens: no dismiss and no rebuild.
      if (dialogResultTarget != null) {
        final int dialogResultCode;
        switch (responseCode) {
          case 200:
            dialogResultCode = 1;
            // A 200 response closes the dialog before result 1 is reported.
            dismiss();
            break;
          case 201:
            // A 201 response keeps the dialog open and runs setUpFields again, which resets the
            // passcode and refills the labels and saved usernames before result 2 is reported.
            setUpFields();
            dialogResultCode = 2;
            break;
          default:
            // Any other response code for these requests throws.
            throw new IllegalArgumentException("unknown response code from sami - " + responseCode);
        }
        dialogResultTarget.onDialogResult(getArguments(), dialogResultCode, extras);
      }
      break;
    default:
      break;
    }
  }
}
