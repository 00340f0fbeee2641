/*
 * Runs the sign-in screen. onAfterCreate inflates a standard credential form, a second copy of
 * that form for business sign-in when dual login is configured, and a PIN form, styles them from
 * resolved branding aliases and shows one of them. The view fields belong to no single form:
 * bindLoginViews repoints them at whichever form it was last given, so applyLoginViews,
 * restoreLoginState, submitLogin and saveLoginState act on that form and must run after the
 * matching bind. Credentials, a security-question answer or a fingerprint-decrypted token go out
 * as calls through callManager, and onCallStartedExtras routes each result by call id and result
 * code to saving state, an error message or a dialog. A successful sign-in records the login
 * method and remembered usernames, then either shows the terms dialog or finishes with result 1;
 * the back key finishes with result 2.
 */
package com.dortevik.app.login.login;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.preference.PreferenceManager;
import androidx.transition.ChangeBounds;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.firstunited.R;
import com.dortevik.utils.view.PartiallyObscuredTextView;
import com.dortevik.widgets.LoginContainerFrameLayout;
import com.dortevik.widgets.MenuItemScrollbar;
import com.mhk.android.passcodeview.PasscodeView;

import platform.core.common.AnimatorResources;
import app.idling.FingerprintHelper;
import platform.core.common.HideViewAnimatorListener;
import app.idling.LoginType;
import app.idling.LoginTypeResolver;
import app.idling.PinSessionChecker;
import app.idling.crypto.CipherPadding;
import app.requests.CreateSessionWithFingerprintRequest;
import app.requests.FingerprintLoginCall;
import app.requests.CreateSessionRequest;
import app.requests.LoginMethodUpdateCall;
import app.requests.PreferenceUpdateCall;
import app.resources.ResourceResolver;
import app.sami.calls.CallManagerFragment;
import app.sami.calls.SamiCall;
import app.image.ImageLoader;
import app.navigation.BaseActivity;
import app.navigation.SpringboardClickListener;
import app.branding.BrandingStyle;
import app.login.entry.IsKeyboardHiddenCheck;
import app.login.entry.PasscodeEntryHandler;
import app.login.entry.IsLayoutOverflowingCheck;
import com.dortevik.app.branding.menu.MenuSource;
import app.login.dialog.LoginConfig;
import platform.core.ui.terms.TermsDialogFragment;
import platform.core.util.Maps;
import app.ui.util.UiHelper;
import app.data.feature.FeatureGroup;
import app.dialog.ConfirmDialogBuilder;
import app.dialog.ConfirmDialog;
import app.core.ui.watchers.InputLayoutWatcher;

import rx.functions.Func0;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Acts as the click listener for every form button and menu item, funnelling them into
 * handleButtonClick, and as the listener that receives the answer from the terms dialog shown by
 * saveLoginState.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		TermsDialogFragment.Listener
{

	/* -------------------------------------------------------- */
	/* Constants */
	/* -------------------------------------------------------- */

	private static final String EXTRA_PIN_LOGIN_VIEW = "com.dortevik.intent.extra.PIN_LOGIN_VIEW";

	/**
	 * Passed to showDialog. The same id is matched in onCreateDialog to build the dialog and in
	 * onPrepareDialog to fill in the question before each showing.
	 */
	private static final int DIALOG_ID_SECURITY_QUESTION = 1;
	/**
	 * Request code for the registration and password-maintenance pages. onActivityResult handles
	 * only request code 1, so results for this code go to the base class.
	 */
	private static final int REQUEST_CODE_REGISTRATION = 700;

	/**
	 * Keystore alias of the key pair whose private key decrypts the stored fingerprint token. The
	 * entry is deleted when the key is rejected or when decryption fails.
	 */
	private static final String FINGERPRINT_KEY_ALIAS = "com.dortevik.utils.fingerprint_authenticated_keypair";

	/**
	 * Carries a serializable BrandingStyle. onAfterCreate falls back to BrandingStyle.LOGIN when
	 * the extra is absent.
	 */
	public static final String EXTRA_CONTENT_CONFIGURATION = "com.dortevik.intent.extra.CONTENT_CONFIGURATION";
	public static final String EXTRA_FRAGMENT_TO_LAUNCH_AFTER_LOGIN = "com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN";
	public static final String EXTRA_INTENT_TO_LAUNCH_AFTER_LOGIN = "com.dortevik.intent.extra.INTENT_TO_LAUNCH_AFTER_LOGIN";
	/**
	 * Read from the call result bundle handed to saveLoginState, not from the launch intent. When
	 * true, the terms dialog is shown instead of finishing.
	 */
	public static final String EXTRA_SHOW_TERMS = "com.dortevik.intent.extra.SHOW_TERMS";
	/**
	 * Honoured only when dual login is enabled. It forces the business form and may suppress the
	 * PIN form.
	 */
	public static final String EXTRA_SHORTCUT_TO_BUSINESS_LOGIN_VIEW = "com.dortevik.intent.extra.SHORTCUT_TO_BUSINESS_LOGIN_VIEW";

	/**
	 * Shared styler that onAfterCreate uses for the logo, the container background and the menu
	 * background.
	 */
	public final ImageLoader viewStyler = new ImageLoader();

	/* -------------------------------------------------------- */
	/* Fields */
	/* -------------------------------------------------------- */

	public boolean businessMode;
	/**
	 * Set once from LoginConfig in onAfterCreate. When false, businessLoginView is never
	 * inflated and stays null.
	 */
	public boolean dualLogin;
	/**
	 * Starts as true in onAfterCreate, can be lowered by the business shortcut or by saved state,
	 * is cleared by the revert button and is written back in onSaveInstanceState.
	 */
	public boolean pinLoginShown;

	/**
	 * Both tints are resolved at the start of onAfterCreate. bindLoginViews reads
	 * checkBoxTintColor and styleInputLayout reads textTintColor, so both must be set before any
	 * form is bound or styled.
	 */
	public int textTintColor;
	public int checkBoxTintColor;

	/** The dialog to displaying a successful fingerprint enrollment. */
	public ConfirmDialog enrollmentSuccessDialog;

	/** The dialog to displaying a unsuccessful fingerprint enrollment. */
	public ConfirmDialog enrollmentFailureDialog;

	/** The dialog to displaying the security question error. */
	public ConfirmDialog securityQuestionErrorDialog;

	/** The container layout of the user login screen. */
	public ViewGroup containerLayout;
	/**
	 * standardLoginView and businessLoginView are inflated from the same layout, so they hold
	 * identical view ids and differ only in how applyLoginViews styles them.
	 */
	public ViewGroup standardLoginView;
	public ViewGroup businessLoginView;
	public ViewGroup pinLoginView;

	/**
	 * Some TextInputEditTexts allow to obscure part of the text (e.g. username field).
	 */
	public PartiallyObscuredTextView usernameField;
	/**
	 * Typed as TextView but cast to TextInputEditText wherever the enclosing TextInputLayout is
	 * needed, so the layout must supply that class.
	 */
	public TextView passwordField;
	public TextView extraUsernameField;
	public TextView extraPasswordField;

	/**
	 * These refer to the views of the form last bound by bindLoginViews. The revert and PIN
	 * register buttons are looked up once from pinLoginView instead.
	 */
	public MaterialButton submitButton;
	public LinearLayout actionButtonsFrame;
	public MaterialButton resetPasswordButton;
	public MaterialButton registerButton;
	public MaterialButton registerPinVertButton;
	public MaterialButton registerPinHorzButton;
	public CompoundButton saveUsernameToggle;
	public CompoundButton fingerprintToggle;

	public View separatorLeft;
	public View separatorRight;
	public TextView separatorLabel;
	public MaterialButton dualLoginButton;

	public MaterialButton revertButton;

	public PasscodeView passcodeView;
	/**
	 * Set by startFingerprintLogin and wrapped in the CryptoObject that BiometricPrompt
	 * authorises.
	 */
	public Cipher cipher;

	/* -------------------------------------------------------- */
	/* Functionality */
	/* -------------------------------------------------------- */

	public static Intent createLoginIntent(final BrandingStyle contentConfiguration) {
		// Builds an explicit intent from the application context, so callers need no activity
		// context. The branding style chosen here drives the cloud, logo, banner and menu setup in
		// onAfterCreate.
		return new Intent(App.instance.getApplicationContext(), LoginActivity.class)
				.putExtra(EXTRA_CONTENT_CONFIGURATION, contentConfiguration);
	}

	/**
	 * Used by the biometric error callback to surface the prompt's error text as a settings
	 * snackbar.
	 */
	public static void loginWithMessage(@NonNull final LoginActivity loginActivity, @NonNull final String message) {
		loginActivity.showSettingsSnackbar(message, false);
	}

	/**
	 * Exposes the inherited callManager so the biometric callback can send the fingerprint login
	 * call.
	 */
	public static CallManagerFragment getLoginService(@NonNull final LoginActivity loginActivity) {
		return loginActivity.callManager;
	}

	/**
	 * Start the Login Activity, then start the requested Activity.
	 *
	 * @param startedIntent
	 * 		The Intent to launch after the user logged in, NonNull.
	 *
	 * @return The Intent, NonNull.
	 */
	@NonNull
	public static Intent createIntent(@NonNull final Intent startedIntent) {
		// Nests the caller's intent as an extra so it travels with the login screen.
		return createLoginIntent(BrandingStyle.LOGIN)
				.putExtra(EXTRA_INTENT_TO_LAUNCH_AFTER_LOGIN, startedIntent);
	}

	@NonNull
	public static Intent createIntent(@NonNull final String startedFragment) {
		// Same as the intent overload, but it carries a fragment tag string instead of an intent.
		return createLoginIntent(BrandingStyle.LOGIN)
				.putExtra(EXTRA_FRAGMENT_TO_LAUNCH_AFTER_LOGIN, startedFragment);
	}

	/** The login screen for a springboard shortcut: after login the dashboard opens the fragment with this tag. */
	@NonNull
	public static Intent createShortcutIntent(@NonNull final String startedFragment) {
		// Delegates unchanged to createIntent(String), so a shortcut launch and a plain fragment
		// launch produce identical intents.
		return createIntent(startedFragment);
	}

	@NonNull
	public static Intent createSpringboardIntent() {
		// Uses the springboard branding style and adds a boolean extra under a literal key rather
		// than one of the class constants.
		final Intent intent = createLoginIntent(BrandingStyle.SPRINGBOARD);
		intent.putExtra("Extra.EXTRA_RESPECT_STARTSCREEN", true);
		return intent;
	}

	/**
	 * Looks for an image under mainAlias. If one exists, it becomes the parent's background and
	 * the button gets the plain button drawable with the resolved text and colour. If none exists,
	 * the button falls back to a flat style coloured by colorAlias.
	 */
	public static void styleButton(@NonNull final ResourceResolver resolver,
	                               @NonNull final MaterialButton materialButton,
	                               @StringRes final int mainAlias,
	                               @StringRes final int textAlias,
	                               @StringRes final int textColorAlias,
	                               @StringRes final int colorAlias) {
		// Text and text colour are resolved before the load starts so that the callback only has
		// to apply them.
		final String text = resolver.resolveString(textAlias);
		final int textColor = resolver.resolveColor(textColorAlias);
		// The button's parent is cast to FrameLayout, so a button placed in any other parent type
		// fails here with ClassCastException.
		new ImageLoader().loadDrawable((FrameLayout) materialButton.getParent(), (drawable, buttonLayout) -> {
			if (drawable != null) {
				buttonLayout.setBackground(drawable);
				if (materialButton != null) {
					materialButton.setBackgroundResource(R.drawable.button);
					materialButton.setTextColor(textColor);
					materialButton.setText(text);
				}
			} else {
				UiHelper.applyButtonStyle(materialButton, text, resolver.resolveColor(colorAlias), Integer.valueOf(textColor));
			}
		}, mainAlias);
	}

	public final void styleInputLayout(@NonNull final ResourceResolver resolver,
	                                   @NonNull final TextInputLayout inputLayout,
	                                   @StringRes final int hintAlias,
	                                   @StringRes final int textColorAlias,
	                                   final boolean obscureText) {
		inputLayout.setHint(resolver.resolveString(hintAlias));
		// Every input box gets the same shared background alias, whatever the field, so the check
		// below compares against that one colour.
		inputLayout.setBoxBackgroundColor(resolver.resolveColor(R.string.alias_login_box_background_color_txt));
		inputLayout.setStartIconTintList(ColorStateList.valueOf(textTintColor));
		inputLayout.setEndIconTintList(ColorStateList.valueOf(textTintColor));
		int textColor = resolver.resolveColor(textColorAlias);
		// Keep the text readable when it has the same color as the box background.
		if (textColor == resolver.resolveColor(R.string.alias_login_box_background_color_txt).intValue()) {
			// For example, if the username colour alias and the box background alias resolve to
			// the same colour, the text switches to dark grey while the box keeps its colour.
			textColor = Color.DKGRAY;
		}
		UiHelper.applyInputColors(inputLayout, textColor, true, textTintColor, true);
		// All the colours are applied to both the layout and its edit text. UiHelper sets the
		// layout's hint and icon colours, and setTextColor sets the typed text.
		final EditText editText = inputLayout.getEditText();
		editText.setTextColor(textColor);
		// PartiallyObscuredTextView fields handle their own masking. The subscription, bound to
		// this activity's lifecycle, drops the password dots and the eye toggle once the field
		// reports that it is obscured. The cast chain requires the layout's context to wrap this
		// LoginActivity.
		if (obscureText) {
			if (editText instanceof PartiallyObscuredTextView) {
				((PartiallyObscuredTextView) editText).obscuredStateChanges
						.compose(((LoginActivity) ((ContextWrapper) inputLayout.getContext()).getBaseContext()).bindToLifecycle())
						.subscribe(obscured -> {
							if (obscured) {
								editText.setTransformationMethod(null);
								inputLayout.setPasswordVisibilityToggleEnabled(false);
							}
						});
			} else {
				// Ordinary secret fields get dot masking and a visibility toggle.
				editText.setTransformationMethod(new PasswordTransformationMethod());
				inputLayout.setPasswordVisibilityToggleEnabled(true);
			}
		}
	}

	/**
	 * Styles whichever form is currently bound. inBusinessMode decides the extra fields, the reset
	 * and register buttons and the dual-login button text, so it must match the form just passed
	 * to bindLoginViews.
	 */
	public final void applyLoginViews(@NonNull final ResourceResolver resolver, final boolean inBusinessMode) {
		final TextInputLayout usernameInputLayout = UiHelper.getInputLayout(usernameField);
		final TextInputLayout passwordInputLayout = UiHelper.getInputLayout((TextInputEditText) passwordField);
		final TextInputLayout extraUsernameInputLayout = UiHelper.getInputLayout((TextInputEditText) extraUsernameField);
		final TextInputLayout extraPasswordInputLayout = UiHelper.getInputLayout((TextInputEditText) extraPasswordField);
		//@formatter:off
		styleInputLayout(resolver,
						 usernameInputLayout,
						 R.string.alias_global_username_txt,
						 R.string.alias_login_username_color_txt,
						 resolver.resolveBoolean(R.string.alias_maskusernameenabled,
									false));
		styleInputLayout(resolver,
						 passwordInputLayout,
						 R.string.alias_global_password_txt,
						 R.string.alias_login_password_color_txt,
						 true);
		// Gives the password field the username field's typeface so the two fields render alike
		// after the masking set above.
		passwordField.setTypeface(usernameField.getTypeface());
		styleInputLayout(resolver,
						 extraUsernameInputLayout,
						 R.string.alias_global_extrausernamefield_txt,
						 R.string.alias_login_usernameex_color_txt,
						 false);
		styleInputLayout(resolver,
						 extraPasswordInputLayout,
						 R.string.alias_global_extrapasswordfield_txt,
						 R.string.alias_login_passwordex_color_txt,
						 true);
		extraPasswordField.setTypeface(extraUsernameField.getTypeface());

		// On the personal side of a dual login the extra fields are always hidden. Otherwise
		// LoginConfig decides: with dual login off and the extra username enabled, the extra
		// username shows.
		if (dualLogin && !inBusinessMode) {
			extraUsernameInputLayout.setVisibility(View.GONE);
			extraPasswordInputLayout.setVisibility(View.GONE);
		} else {
			final LoginConfig settings = LoginConfig
					.getInstance();
			extraUsernameInputLayout
					.setVisibility(settings.isExtraUsernameEnabled() ? View.VISIBLE : View.GONE);
			extraPasswordInputLayout
					.setVisibility(settings.isExtraPasswordEnabled() ? View.VISIBLE : View.GONE);
		}
		// The edit texts copy their layout's visibility because submitLogin, saveLoginState and
		// restoreLoginState test the edit text's visibility, not the layout's.
		extraUsernameField.setVisibility(extraUsernameInputLayout.getVisibility());
		extraPasswordField.setVisibility(extraPasswordInputLayout.getVisibility());

		// The save-username toggle is hidden unless the alias resolves to true. A hidden toggle
		// also makes restoreLoginState clear every field.
		final int saveUsernameViewVisibility = resolver.resolveBoolean(R.string.alias_saveusernameenabled, false)
				? View.VISIBLE : View.GONE;
		final int fingerprintViewVisibility;
		final String saveUsernameText = resolver.resolveString(R.string.alias_login_saveusername_txt);

		saveUsernameToggle.setText(saveUsernameText);
		saveUsernameToggle.setTextColor(resolver.resolveColor(R.string.alias_login_saveusernamecolor_txt));
		saveUsernameToggle.setVisibility(saveUsernameViewVisibility);

		// Check whether to enable the fingerprint toggle view.
		final FingerprintHelper fingerprintHost = new FingerprintHelper(this);
		// Without fingerprint hardware the toggle stays hidden and gets no listener.
		if (fingerprintHost.isHardwareAvailable()) {
			fingerprintViewVisibility = View.VISIBLE;
			final String fingerprintText = resolver.resolveString(R.string.alias_login_enable_fingerprint_txt);
			fingerprintToggle.setText(fingerprintText);
			fingerprintToggle.setTextColor(resolver.resolveColor(R.string.alias_login_saveusernamecolor_txt));
			// Starts from the currently stored enabled state, before the listener is attached, so
			// this initial setChecked triggers no alert.
			fingerprintToggle.setChecked(fingerprintHost.isFingerprintLoginEnabled());
			// Only checking reacts. With enrolled fingerprints an informational alert is shown.
			// With none, the user is offered the security settings and the toggle is unchecked
			// again, which re-enters this listener with false and does nothing.
			fingerprintToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (isChecked) {
					if (fingerprintHost.hasEnrolledFingerprints()) {
						handleButtonClickText(resolver.resolveString(R.string.alias_login_enabled_fingerprint_alert_txt));
					} else {
						showSnackbarWithIntent(resolver.resolveString(R.string.alias_login_no_fingerprints_found_alert_txt),
											   new Intent(Settings.ACTION_SECURITY_SETTINGS),
											   null);
						fingerprintToggle.setChecked(false);
					}
				}
			});
			fingerprintToggle.setContentDescription(fingerprintText);
		} else {
			fingerprintViewVisibility = View.GONE;
		}
		fingerprintToggle.setVisibility(fingerprintViewVisibility);
		//@formatter:on

		final int separatorColor = resolver.resolveColor(R.string.alias_login_dual_screen_separator_color_col);
		separatorLeft.setBackground(new ColorDrawable(separatorColor));
		separatorRight.setBackground(new ColorDrawable(separatorColor));
		separatorLabel.setTextColor(separatorColor);
		separatorLabel.setText(resolver.resolveString(R.string.alias_login_dual_screen_separator_text_txt));

		// The button offers a switch to the other form: the business form shows the
		// change-to-person text, the personal form shows the change-to-business text.
		final int dualLoginButtonTxtAlias = inBusinessMode
				? R.string.alias_login_dual_screen_button_change_to_person_txt
				: R.string.alias_login_dual_screen_button_change_to_business_txt;
		UiHelper.applyButtonStyle(dualLoginButton,
				  resolver.resolveString(dualLoginButtonTxtAlias),
				  resolver.resolveColor(R.string.alias_login_dual_screen_button_background_color_col),
				  resolver.resolveColor(R.string.alias_login_dual_screen_button_text_color_col));

		// The separator and the switch button are hidden as a group when dual login is off.
		if (!dualLogin) {
			separatorLeft.setVisibility(View.GONE);
			separatorRight.setVisibility(View.GONE);
			separatorLabel.setVisibility(View.GONE);
			dualLoginButton.setVisibility(View.GONE);
		}

		styleButton(resolver,
					submitButton,
					R.string.alias_login_loginbutton_img,
					R.string.alias_login_loginbutton_text_txt,
					R.string.alias_login_loginbutton_text_color_col,
					R.string.alias_login_loginbutton_background_color_col);

		// The stack-buttons alias sets the action buttons frame to vertical or horizontal.
		if (resolver.resolveBoolean(R.string.alias_is_login_stackbuttons_bol)) {
			actionButtonsFrame.setOrientation(LinearLayout.VERTICAL);
		} else {
			actionButtonsFrame.setOrientation(LinearLayout.HORIZONTAL);
		}

		// Shown only when the alias is on, the form is personal, and either dual login is on or
		// the extra username is off. For example, a single login with an extra username hides the
		// button's whole parent container.
		if (resolver.resolveBoolean(R.string.alias_login_reset_password_button_is_enabled_bol) && (dualLogin
		|| !LoginConfig.getInstance()
				.isExtraUsernameEnabled()) && !inBusinessMode)
		{
			styleButton(resolver,
						resetPasswordButton,
						R.string.alias_login_reset_password_button_img,
						R.string.alias_login_reset_password_button_text_txt,
						R.string.alias_login_reset_password_button_text_color_col,
						R.string.alias_login_reset_password_button_background_color_col);
		} else {
			((View) resetPasswordButton.getParent()).setVisibility(View.GONE);
		}

		// The register link appears only on the personal form and only when enabled; its parent
		// frame carries the visibility.
		if (resolver.resolveBoolean(R.string.alias_is_login_registerlink_enabled_bol) && !inBusinessMode) {
			styleButton(resolver,
						registerButton,
						R.string.alias_login_registerlink_img,
						R.string.alias_login_registerlink_text_txt,
						R.string.alias_login_registerlink_text_color_col,
						R.string.alias_login_registerlink_background_color_col);
			((FrameLayout) registerButton.getParent()).setVisibility(View.VISIBLE);
		} else {
			((FrameLayout) registerButton.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the fields of this activity to the views of the given login layout.
	 */
	public final void bindLoginViews(@NonNull final ViewGroup rootView) {
		// Rebinding replaces every field reference, so later code sees only this form. The
		// username edit text must be a PartiallyObscuredTextView or this cast fails.
		usernameField = (PartiallyObscuredTextView) ((TextInputLayout) rootView.findViewById(R.id.txt_username)).getEditText();
		passwordField = ((TextInputLayout) rootView.findViewById(R.id.txt_password)).getEditText();
		extraUsernameField = ((TextInputLayout) rootView.findViewById(R.id.txt_username_ex)).getEditText();
		extraPasswordField = ((TextInputLayout) rootView.findViewById(R.id.txt_password_ex)).getEditText();

		// The fingerprint shortcut icon is added only when fingerprint login is already enabled. A
		// tap still checks shouldUseFingerprint, which also needs API 23 and a stored fingerprint
		// login method.
		if (new FingerprintHelper(this).isFingerprintLoginEnabled()) {
			final TextInputLayout fingerprintButton = rootView.findViewById(R.id.txt_password);
			//@formatter:off
			fingerprintButton.setStartIconVisible(true);
			fingerprintButton.setStartIconDrawable(R.drawable.touchid_fingerprint_icon);
			fingerprintButton.setStartIconOnClickListener(v -> {
				hideKeyboard();
				if (shouldUseFingerprint())
				{
					startFingerprintLogin();
				}
			});
			//@formatter:on
		}

		// Toggles and buttons are fetched again on every bind because both forms share ids; click
		// listeners go to this activity.
		saveUsernameToggle = rootView.findViewById(R.id.save_username_toggle);
		saveUsernameToggle.setButtonTintList(ColorStateList.valueOf(checkBoxTintColor));
		fingerprintToggle = rootView.findViewById(R.id.enable_fingerprint_toggle);
		fingerprintToggle.setButtonTintList(ColorStateList.valueOf(checkBoxTintColor));
		submitButton = rootView.findViewById(R.id.b_submit);
		submitButton.setOnClickListener(this);
		actionButtonsFrame = rootView.findViewById(R.id.action_buttons_frame);
		resetPasswordButton = rootView.findViewById(R.id.reset_password_button);
		resetPasswordButton.setOnClickListener(this);
		registerButton = rootView.findViewById(R.id.register_button);
		registerButton.setOnClickListener(this);
		separatorLeft = rootView.findViewById(R.id.dual_login_separator_left);
		separatorRight = rootView.findViewById(R.id.dual_login_separator_right);
		separatorLabel = rootView.findViewById(R.id.dual_login_separator_label);
		dualLoginButton = rootView.findViewById(R.id.dual_login_button);

		// The keyboard's send action submits like the login button. Returning false leaves the
		// editor's default handling in place.
		passwordField.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				UiHelper.getTracker().track(1097);
				submitLogin();
			}
			return false;
		});

		// Each field's error is cleared and an InputLayoutWatcher is attached to the field's
		// enclosing layout.
		UiHelper.setErrorText(usernameField, null);
		usernameField.addTextChangedListener(new InputLayoutWatcher(UiHelper.getInputLayout(usernameField)));
		UiHelper.setErrorText(passwordField, null);
		passwordField.addTextChangedListener(new InputLayoutWatcher(UiHelper.getInputLayout((TextInputEditText) passwordField)));
		UiHelper.setErrorText(extraUsernameField, null);
		extraUsernameField.addTextChangedListener(new InputLayoutWatcher(UiHelper.getInputLayout((TextInputEditText) extraUsernameField)));
		UiHelper.setErrorText(extraPasswordField, null);
		extraPasswordField.addTextChangedListener(new InputLayoutWatcher(UiHelper.getInputLayout((TextInputEditText) extraPasswordField)));
	}

	/**
	 * Entry point for every click and menu item. The dual-login button flips between the personal
	 * and business forms; any other id is switched on, and unknown ids go to the springboard
	 * handler.
	 */
	public final void
	handleButtonClick(@IdRes final int buttonId) {
		final ResourceResolver resolver = ResourceResolver.instance;

        if (buttonId != R.id.dual_login_button) {
            switch (buttonId) {
                // Revert leaves the PIN form: it hides it, clears pinLoginShown, binds and refills
                // the credential form for the current mode, and fades it in over 1000 ms.
                case R.id.b_revert:
                    UiHelper.getTracker().track(1502);

                    final ViewGroup currentView = pinLoginView;
                    final int shortAnimTime = getResources().getInteger(
                            android.R.integer.config_shortAnimTime);
                    final int longAnimTime = getResources().getInteger(
                            android.R.integer.config_longAnimTime);
                    currentView.setVisibility(View.GONE);
                    pinLoginShown = false;

                    ViewGroup viewToShow;
                    if (dualLogin && businessMode) {
                        viewToShow = businessLoginView;
                    } else {
                        viewToShow = standardLoginView;
                    }
                    bindLoginViews(viewToShow);
                    restoreLoginState(resolver);

                    viewToShow.setVisibility(View.VISIBLE);

                    ObjectAnimator endingView = ObjectAnimator.ofFloat(viewToShow, View.ALPHA, 0.0f, 1.0f);
                    endingView.setDuration(1000);
                    endingView.start();
                    // Uses the switch button of the form just bound, re-arming it for that form.
                    dualLoginButton.setOnClickListener(this);
                    break;
                // The registration page opens only when the resolved URL passes the validity
                // check; otherwise the tap does nothing.
                case R.id.register_button:
                    UiHelper.getTracker().track(1073);
                    final Intent intent = RegisterActivity.createIntent(R.string.alias_registrationurl, null);
                    if (UiHelper.isValidUrl(intent.getDataString
                    ())) {
                        startActivityForResult(intent, REQUEST_CODE_REGISTRATION);
                    }
                    break;
                case R.id.reset_password_button:
                    UiHelper.getTracker().track(1075);
                    final Intent resetPWIntent = RegisterActivity.createIntent(R.string
                            .alias_usermaintenanceurl, null);
                    if (UiHelper.isValidUrl(resetPWIntent.getDataString())) {
                        startActivityForResult(resetPWIntent, REQUEST_CODE_REGISTRATION);
                    }
                    break;
                case R.id.b_submit:
                    UiHelper.getTracker().track(1097);
                    submitLogin();
                    break;
                // Both PIN register buttons share the registration flow of the main register
                // button.
                case R.id.b_regstr_pin_vert:
                case R.id.b_regstr_pin_horz:
                    UiHelper.getTracker().track(1073);
                    Intent registerIntent = RegisterActivity.createIntent(R.string.alias_registrationurl, null);
                    if (UiHelper.isValidUrl(registerIntent.getDataString())) {
                        startActivityForResult(registerIntent, REQUEST_CODE_REGISTRATION);
                    }
                    break;
                default:
                    // Menu ids from the option scrollbar end here, since onAfterCreate routes menu
                    // items through handleButtonClick.
                    new SpringboardClickListener(this).handle(buttonId);
                    break;
            }
        } else {
            // The mode flips before the views are chosen. For example, going from personal to
            // business makes businessMode true, picks the standard form as outgoing and the
            // business form as incoming, and tracks 2136.
            businessMode = !businessMode;

            // The listener is removed so taps during the flip are ignored. The end listener on the
            // incoming animator restores it.
            if (dualLoginButton.hasOnClickListeners()) {
                dualLoginButton.setOnClickListener(null);
            }

            int trackCode;
            ViewGroup currentView;
            ViewGroup viewToShow;
            if (dualLogin && businessMode) {
                trackCode = 2136;
                currentView = standardLoginView;
                viewToShow = businessLoginView;
            } else {
                trackCode = 2137;
                currentView = businessLoginView;
                viewToShow = standardLoginView;
            }

            UiHelper.getTracker().track(trackCode);
            // Binding before restoring makes restoreLoginState fill in the incoming form with the
            // remembered values for the new mode.
            bindLoginViews(viewToShow);
            restoreLoginState(resolver);

            // Load the animators.
            final AnimatorSet startingLeftLayoutToAnim = (AnimatorSet) AnimatorInflater
                    .loadAnimator(currentView.getContext(), AnimatorResources.horizontal_flip_left_out);
            final AnimatorSet endingLeftLayoutFromAnim = (AnimatorSet) AnimatorInflater
                    .loadAnimator(viewToShow.getContext(), AnimatorResources.horizontal_flip_left_in);
            final AnimatorSet startingRightLayoutToAnim = (AnimatorSet) AnimatorInflater
                    .loadAnimator(currentView.getContext(), AnimatorResources.horizontal_flip_right_out);
            final AnimatorSet endingRightLayoutFromAnim = (AnimatorSet) AnimatorInflater
                    .loadAnimator(viewToShow.getContext(), AnimatorResources.horizontal_flip_right_in);

            // Change the camera distance to prevent turning the views "inside" out.
            final float scale = viewToShow.getContext().getResources().getDisplayMetrics().density * 40000;
            // For a display density of 3.0 the distance is 3.0 × 40000 = 120000 pixels.
            currentView.setCameraDistance(scale);
            viewToShow.setCameraDistance(scale);

            // Prepare the ending views
            viewToShow.setVisibility(View.VISIBLE);
            // Starts fully transparent so the incoming form does not appear before its flip
            // animator runs.
            viewToShow.setAlpha(0.0f);
            endingRightLayoutFromAnim.setTarget(viewToShow);
            startingRightLayoutToAnim.setTarget(currentView);

            // Start through the animations
            endingRightLayoutFromAnim.start();
            startingRightLayoutToAnim.start();
            // Hide the old view once its animation is done
            startingRightLayoutToAnim.addListener(new HideViewAnimatorListener(currentView));
            endingRightLayoutFromAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Re-enable the dual login button once the flip has finished.
                    dualLoginButton.setOnClickListener(LoginActivity.this);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Required method implementation.
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Required method implementation.
                }
            });
        }
	}

	/**
	 * Show or hide the fingerprint option
	 */
	public final boolean shouldUseFingerprint() {
		// Both the platform level and the stored login type must agree. Below API 23 it returns
		// false even when the stored method is fingerprint.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& new LoginTypeResolver(this).getLoginMethod() == LoginType.FINGERPRINTLOGIN;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 1 is handled here: result 1 records acceptance and finishes with success,
		// and any other result logs out, tracking only result 2. Other request codes go to the
		// base class.
		switch (requestCode) {
			//Response to the request to accept the global terms and conditions.
			case 1: {
				if (resultCode == 1) {
					UiHelper.getTracker().track(1523);
					callManager.executeCall(false, new PreferenceUpdateCall("globaltc", "true"), false);
					returnResult();
				} else {
					if (resultCode == 2) {
						UiHelper.getTracker().track(1522);
					}
					logout();
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onAfterCreate(@Nullable
	final Bundle savedInstanceState) {
		// Setup order matters. Tints are resolved first, then the forms are inflated and added,
		// each form is bound and styled, and finally one form is bound for display and filled in.
		setContentView(R.layout.activity_login);

		final LayoutInflater inflater = LayoutInflater.from(this);

		// Determine the text tint color.
		textTintColor = ResourceResolver
				.instance
				.resolveColor(R.string.alias_login_text_views_tint_color_txt) != null
				? ResourceResolver
				.instance
				.resolveColor(R.string.alias_login_text_views_tint_color_txt)
				: getResources().getColor(R.color.global_tintcolor_txt);

		// Determine the checkbox tint color.
		checkBoxTintColor = ResourceResolver
				.instance
				.resolveColor(R.string.alias_login_check_boxes_tint_color_txt) != null
				? ResourceResolver
				.instance
				.resolveColor(R.string.alias_login_check_boxes_tint_color_txt)
				: getResources().getColor(R.color.global_tintcolor_txt);

		// Determine the container layout.
		final LoginContainerFrameLayout llContainer = findViewById(R.id.ll_login);
		llContainer.setWidthPercent(.74);
		llContainer.setMinWidthDp(280);
		llContainer.setMaxWidthDp(340);
		containerLayout = llContainer;

		//Determine the dualLogin and businessMode flags.
		final LoginConfig settings = LoginConfig
				.getInstance();
		// Fixed for the life of the activity. When false, the business form is never inflated, and
		// later code guards businessLoginView with this flag.
		dualLogin = settings
				.isDualLoginEnabled();
		// Values other than 0 or 1 leave businessMode unchanged.
		final int loginMethod = settings.getLoginMethod();
		switch (loginMethod) {
			// personal login
			case 0:
				businessMode = false;
				break;

			// business login
			case 1:
				businessMode = true;
				break;

			default:
				break;
		}

		// does the intent/restore state force to restart on a different view?
		final Intent intent = getIntent();
		// For example, with dual login, the shortcut extra and a stored method of 0, businessMode
		// is false, so pinLoginShown becomes false and the business form opens instead of the PIN
		// form. With a stored method of 1 it stays true.
		pinLoginShown = true;
		if (dualLogin && intent.getBooleanExtra(EXTRA_SHORTCUT_TO_BUSINESS_LOGIN_VIEW, false)) {
			pinLoginShown = businessMode;
			businessMode = true;
		}

		// Saved state is consulted only while pinLoginShown is still true, so a business shortcut
		// that suppressed the PIN form is not overridden by it.
		if (pinLoginShown
				&& savedInstanceState != null
				&& savedInstanceState.containsKey(EXTRA_PIN_LOGIN_VIEW))
		{
			pinLoginShown = savedInstanceState.getBoolean(EXTRA_PIN_LOGIN_VIEW, false);
		}

		// initialize all the views and containers
		if (dualLogin) {
			businessLoginView = (ViewGroup) inflater.inflate(R.layout.standard_login_view, containerLayout, false);
		}
		standardLoginView = (ViewGroup) inflater.inflate(R.layout.standard_login_view, containerLayout, false);
		// Add order decides which form the container draws on top. The form for the current mode
		// is added after the other one.
		if (dualLogin && businessMode) {
			containerLayout.addView(standardLoginView);
			containerLayout.addView(businessLoginView);
		} else {
			if (dualLogin) {
				containerLayout.addView(businessLoginView);
			}
			containerLayout.addView(standardLoginView);
		}

		// The PIN form is added last and is therefore drawn above both credential forms.
		pinLoginView = (ViewGroup) inflater.inflate(R.layout.pin_login_view, containerLayout, false);
		containerLayout.addView(pinLoginView);

		// setup the view listeners
		passcodeView = pinLoginView.findViewById(R.id.passcode_view);
		// PIN digits are handed to a PasscodeEntryHandler built with this activity.
		passcodeView.setPasscodeEntryListener(new PasscodeEntryHandler(this));

		// add listeners to the pieces of the pin based layout
		revertButton = pinLoginView.findViewById(R.id.b_revert);
		revertButton.setOnClickListener(this);
		registerPinHorzButton = pinLoginView.findViewById(R.id.b_regstr_pin_horz);
		registerPinHorzButton.setOnClickListener(this);
		registerPinVertButton = pinLoginView.findViewById(R.id.b_regstr_pin_vert);
		registerPinVertButton.setOnClickListener(this);

		// get the style that matches the calling launch intent and override the resources that apply
		final BrandingStyle style;
		if (getIntent().getSerializableExtra(EXTRA_CONTENT_CONFIGURATION) == null) {
			style = BrandingStyle.LOGIN;
		} else {
			style = (BrandingStyle) getIntent().getSerializableExtra(EXTRA_CONTENT_CONFIGURATION);
		}

		// handle device features
		final ResourceResolver resolver = ResourceResolver.instance;

		// check to see if the device is a small phone (not tablet, not normal phone size)
		final int screenLayout = resolver.context.getResources().getConfiguration().screenLayout;
		// The size bits are compared, not equated, so SCREENLAYOUT_SIZE_UNDEFINED (0) counts as
		// small along with SCREENLAYOUT_SIZE_SMALL (1).
		final boolean isSmallPhone = (screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_SMALL;

		// check to see if the device is in landscape orientation
		final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		//set up the landscape clouds regardless of the device
		if (isLandscape) {
			// In landscape the cloud image is loaded against the decor view and placed with the
			// style's final Y alias once the drawable arrives.
			final int pixelPercentAlias = style.pixelPercentImageBottomOffsetAlias;
			final int cloudFinalAlias = style.cloudImageFinalYAlias;
			final View overlayView = getWindow().getDecorView();
			final ImageLoader styler = new ImageLoader();
			styler.loadDrawable(overlayView, (drawable, view2) -> UiHelper.applyCloudImage(this, cloudFinalAlias, drawable, view2), pixelPercentAlias);
		} else {
			UiHelper.applyCloudImage(this, style.cloudImageFinalYAlias);
		}

		// set up the logo background
		final View logoBackground = findViewById(R.id.logo_background);
		viewStyler.styleBackground(logoBackground, style.logoBackgroundResId, null);
		// The logo background must sit in a PercentRelativeLayout. Landscape sets its width
		// percent and portrait its aspect ratio, each parsed from a resolved string, and a
		// non-numeric value throws NumberFormatException.
		final PercentLayoutHelper.PercentLayoutInfo lp = ((PercentRelativeLayout.LayoutParams) logoBackground.getLayoutParams()).getPercentLayoutInfo();
		if (isLandscape) {
			lp.widthPercent = Float.parseFloat(resolver.resolveString(style.logoBackgroundLandscapeWidthAlias));
		} else {
			lp.aspectRatio = Float.parseFloat(resolver.resolveString(style.logoBackgroundPortraitWidthAlias));
		}

		// Style the image logo and decide the visibility
		final ImageView logoImage = logoBackground.findViewById(R.id.iv_logo);
		// On a small screen the logo is removed unless the style's alias says to keep it.
		if (isSmallPhone && !resolver.resolveBoolean(style.logoShowOnLargePhoneAlias, false)) {
			logoImage.setImageDrawable(null);
		} else {
			viewStyler.styleImage(logoImage, style.logoResId);
		}

		// set up the banner
		final ImageView secondaryBanner = findViewById(R.id.iv_banner2);
		// Only the first banner feature group is used, and only when the style enables banners;
		// otherwise the banner view is hidden.
		final List<FeatureGroup> banners = resolver.content.featureStore.getFeatureGroups(FeatureGroup.Type.BANNER, false);
		if (!banners.isEmpty() && style.bannerEnabled) {
			final FeatureGroup bannerFeatureGroup = banners.get(0);

			secondaryBanner.setVisibility(View.VISIBLE);
			Glide
					.with(this)
					.load(resolver.resolveImageUrl(bannerFeatureGroup.image))
					.into(secondaryBanner);
			final Uri bannerUri = resolver.resolveUri(bannerFeatureGroup.link);

			// The banner becomes clickable only for a valid link and then opens it in an external
			// viewer.
			if (UiHelper.isValidUrl(bannerUri.toString()))
			{
				secondaryBanner.setOnClickListener(view2 -> {
					UiHelper.getTracker().track(1711);
					final Intent openWebPage = new Intent(Intent.ACTION_VIEW);
					openWebPage.setData(bannerUri);
					startActivity(openWebPage);
				});
			}
			secondaryBanner.setContentDescription(bannerFeatureGroup.description);
		} else {
			secondaryBanner.setVisibility(View.GONE);
		}

		UiHelper.styleBrandedScreen(this, findContentView(), resolver, isLandscape);

		//Set the container layout background.
		viewStyler.styleBackground(containerLayout, R.string.alias_login_logincontainer_img, null);

		// Each form is bound and styled in turn, and the standard form is styled last. If the PIN
		// form is chosen below, the fields stay bound to the standard form.
		if (dualLogin) {
			bindLoginViews(businessLoginView);
			applyLoginViews(resolver, true);
		}
		bindLoginViews(standardLoginView);
		applyLoginViews(resolver, false);

		// style the main revert button
		styleButton(resolver,
					revertButton,
					R.string.alias_login_revertstandardloginbutton_img,
					R.string.alias_login_revertstandardloginbutton_txt,
					R.string.alias_login_revertstandardloginbutton_text_color_col,
					R.string.alias_login_revertstandardloginbutton_background_color_col);

		// hide the containers of the PIN register buttons
		((View) registerPinVertButton.getParent()).setVisibility(View.GONE);
		((View) registerPinHorzButton.getParent()).setVisibility(View.GONE);

		// content description for accessibility services
		passcodeView.setContentDescription("PIN Entry");

		// end of setup, begin the configuration
		containerLayout.setVisibility(View.VISIBLE);
		// All forms start hidden so that exactly one is made visible below.
		standardLoginView.setVisibility(View.GONE);
		pinLoginView.setVisibility(View.GONE);
		if (dualLogin) {
			businessLoginView.setVisibility(View.GONE);
		}

		final ViewGroup viewToShow;
		// The PIN form needs both an enabled PIN session and pinLoginShown; otherwise the form for
		// the current mode is shown and rebound.
		if (new PinSessionChecker()
				.isPinLoginEnabled() && pinLoginShown)
		{
			viewToShow = pinLoginView;
		} else {
			if (!dualLogin || !businessMode) {
				viewToShow = standardLoginView;
			} else {
				viewToShow = businessLoginView;
			}
			bindLoginViews(viewToShow);
		}

		final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		final int longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);

		viewToShow.setVisibility(View.VISIBLE);

		// Fades the chosen form in from transparent to opaque over 1000 ms.
		ObjectAnimator endingView = ObjectAnimator.ofFloat(viewToShow, View.ALPHA, 0.0f, 1.0f);
		endingView.setDuration(1000);
		endingView.start();

		// Arms the switch button of the form last bound, which is the one being shown.
		if (dualLogin) {
			dualLoginButton.setOnClickListener(this);
		}

		// fill the views with the saved credentials
		restoreLoginState(resolver);

		// Menu styles show the option scrollbar and make the credential area give up space when
		// the keyboard appears.
		if (style.menuEnabled) {
			final ViewGroup menuScrollViewParent = findViewById(R.id.mainoptionsmenu_container);
			menuScrollViewParent.setVisibility(View.VISIBLE);
			viewStyler.styleBackground(menuScrollViewParent, R.string.alias_mainoptionsmenu_backgroundscroll_img, null);

			final MenuItemScrollbar menuItemScrollBar = menuScrollViewParent.findViewById(R.id.mainoptionsmenu);
			menuItemScrollBar.setVisibility(View.VISIBLE);
			menuItemScrollBar.setItems(MenuSource.items,
									 menuItem -> handleButtonClick(menuItem.id));

			final View credentialEntryView;
			if (!isLandscape) {
				credentialEntryView = findViewById(R.id.credentialEntryContainer);
			} else {
				credentialEntryView = findViewById(R.id.credentialEntryContainerHolder);
			}

			// The credential entry view must have a RelativeLayout parent; the
			// ExpandableTransition constructor throws otherwise.
			final ExpandableTransition expanderTransition = new ExpandableTransition(menuScrollViewParent,
																					 credentialEntryView);
			final ExpandCondition expandLayoutCondition = new IsKeyboardHiddenCheck(this,
																		  credentialEntryView);
			final ExpandCondition shrinkLayoutCondition = new IsLayoutOverflowingCheck(this,
																		  credentialEntryView,
																		  menuScrollViewParent);
			final ViewTreeObserver vto = credentialEntryView.getViewTreeObserver();

			// Runs on every layout pass. With the menu detached, the shrink condition can reattach
			// it and place the entry area above it; with the menu attached, the expand condition
			// can detach it and pin the entry area to the bottom.
			vto.addOnGlobalLayoutListener(() -> {
				if (expanderTransition.menuView.getParent() == null) {
					//If the menu is off screen, check if it should be brought back on screen.
					if (shrinkLayoutCondition.call()) {
						TransitionManager.beginDelayedTransition(expanderTransition.container, expanderTransition.transition);
						expanderTransition.container.addView(expanderTransition.menuView);
						final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expanderTransition.expandableView.getLayoutParams();
						params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ABOVE, expanderTransition.menuView.getId());
						expanderTransition.expandableView.setLayoutParams(params);
					}
				} else {
					//If the menu is on screen, check if it should be moved off screen.
					if (expandLayoutCondition.call()) {
						TransitionManager.beginDelayedTransition(expanderTransition.container, expanderTransition.transition);
						expanderTransition.container.removeView(expanderTransition.menuView);
						final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expanderTransition.expandableView.getLayoutParams();
						params.removeRule(RelativeLayout.ABOVE);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						expanderTransition.expandableView.setLayoutParams(params);
					}
				}
			});
		}

		//initialize the dialogs
		enrollmentSuccessDialog = ConfirmDialog.create(getSupportFragmentManager(),
																"fingerprint_enrollment_success_dialog",
																UiHelper.fingerprintEnrollmentSuccessConfig());
		// Before showing, onCallStartedExtras stores the call result bundle as the payload, so
		// acknowledging the dialog resumes saveLoginState with the original extras.
		enrollmentSuccessDialog.bind(this).subscribe((result -> {
			final Bundle extras = (Bundle) enrollmentSuccessDialog.getPayload();
			saveLoginState(extras);
		}));
		// The failure dialog cannot be cancelled, so the user must acknowledge it, which then
		// saves state the same way as on success.
		final ConfirmDialogBuilder failureConfig = new ConfirmDialogBuilder();
		failureConfig.cancelable = false;
		failureConfig.setMessage(R.string.alias_fingerprint_terms_declined_dialog_txt);
		failureConfig.setPositiveButton(R.string.alias_global_usermsgbuttonacknowledge_txt);
		enrollmentFailureDialog = ConfirmDialog.create(getSupportFragmentManager(),
																"fingerprint_enrollment_failure_dialog",
																failureConfig);
		enrollmentFailureDialog.bind(this).subscribe((result -> {
			final Bundle extras = (Bundle) enrollmentFailureDialog.getPayload();
			saveLoginState(extras);
		}));
		final ConfirmDialogBuilder securityQuestionErrorConfig = new ConfirmDialogBuilder();
		securityQuestionErrorConfig.cancelable = false;
		securityQuestionErrorConfig.setTitle(R.string.alias_login_security_question_error_title_txt);
		securityQuestionErrorConfig.setPositiveButton(R.string.alias_global_usermsgbuttonacknowledge_txt);
		securityQuestionErrorDialog = ConfirmDialog.create(getSupportFragmentManager(),
																"security_question_error_dialog",
																securityQuestionErrorConfig);
		// After the error message is acknowledged, the security question dialog opens with the
		// same result bundle as its arguments.
		securityQuestionErrorDialog.bind(this).subscribe((result -> {
			final Bundle extras = (Bundle) securityQuestionErrorDialog.getPayload();
			showDialog(DIALOG_ID_SECURITY_QUESTION, extras);
		}));

		// Check to see whether to launch the fingerprint login.
		if (shouldUseFingerprint()) {
			// Fingerprint login starts automatically only after all the views and dialogs exist,
			// since its callbacks use them.
			startFingerprintLogin();
		}
	}

	/**
	 * Stores the login method used and the remembered usernames, then either shows the terms of use or returns the
	 * result.
	 *
	 * @param extras
	 * 		The extras to check for the show terms flag.
	 */
	public final void saveLoginState(@Nullable final Bundle extras) {
		// && binds tighter than ||, so this reads (dualLogin && businessMode) || (extra username
		// enabled && !dualLogin). For example, a single login with an extra username stores 1, and
		// the personal side of a dual login stores 0.
		final boolean isLoginMethodBusiness = dualLogin && businessMode
		|| LoginConfig
				.getInstance()
				.isExtraUsernameEnabled() && !dualLogin;
		// 1 is the business login method, 0 the personal one
		final int loginMethod = isLoginMethodBusiness
				? 1
				: 0;

		final LoginConfig settings = LoginConfig
				.getInstance();
		// The method is always stored, even when the fields below are not read.
		PreferenceManager.getDefaultSharedPreferences(settings.context)
				.edit()
				.putInt(settings.context.getString(R.string.preference_key_last_login_method_used), loginMethod)
				.apply();

		//if we're not in the standard layout, don't try to retrieve these values
		if (containerLayout.getVisibility() != View.GONE
				&& standardLoginView.getVisibility() != View.GONE
				&& saveUsernameToggle.getVisibility() != View.GONE)
		{

			// If the username should be saved, store it in the settings
			final boolean enabledSave = saveUsernameToggle.isChecked();
			final App app = App
					.instance;
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putBoolean(app.getString(R.string.preference_key_save_username_checked),
							   enabledSave)
					.apply();
			// The username is read with getObscuredText, and the extra username is stored
			// alongside it; an unchecked toggle erases both remembered values.
			if (enabledSave) {
				app.setUsername(usernameField.getObscuredText().toString());
				app.setExUsername(extraUsernameField.getText().toString());
			} else {
				app.setUsername(null);
				app.setExUsername(null);
			}
		}

		//if we're not in the business layout, don't try to retrieve these values
		if (containerLayout.getVisibility() != View.GONE
				&& dualLogin && businessLoginView
				.getVisibility() != View.GONE
				&& saveUsernameToggle.getVisibility() != View.GONE)
		{

			// If the username should be saved, store it in the settings
			final boolean enabledSave = saveUsernameToggle.isChecked();
			final App app = App
					.instance;
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putBoolean(app.getString(R.string.preference_key_save_username_business_checked),
							   enabledSave)
					.apply();
			// The business block writes to separate preference keys and App setters, so personal
			// and business usernames are remembered independently.
			if (enabledSave) {
				app.setBusinessUsername(usernameField.getObscuredText().toString());
				app.setExBusinessUsername(extraUsernameField.getText().toString());
			} else {
				app.setBusinessUsername((String) null);
				app.setExBusinessUsername((String) null);
			}
		}

		final ResourceResolver resolver = ResourceResolver.instance;
		hideKeyboard();
		// Call results can request the terms dialog. An existing fragment with the same tag is
		// reused and given the URL of the terms page.
		if ((extras != null) && extras.getBoolean(EXTRA_SHOW_TERMS, false)) {
			//Get the terms of use.
			final String url = resolver.resolveUrl(R.string.alias_termsofuseurl);
			hideKeyboard();
			Bundle bundle = new Bundle();
			bundle.putString("com.dortevik.extra.URL_TO_LOAD", url);
			// Launch the dialog fragment.
			TermsDialogFragment frag = (TermsDialogFragment) getSupportFragmentManager().findFragmentByTag(
					"termsDialogFragment");
			if (frag == null)
				frag = new TermsDialogFragment();
			frag.setArguments(bundle);
			frag.show(getSupportFragmentManager(), "termsDialogFragment");
		} else {
			// Without the terms flag, success finishes at once with result 1.
			returnResult();
		}
	}

	@Override
	public void onBackPressed() {
		// Result 2 is set before the base handling finishes the activity.
		setResult(2, getIntent());
		super.onBackPressed();
	}

	/**
	 * Store the result in the intent.
	 */
	public void returnResult() {
		// Returns the launching intent unchanged as result data with result code 1, then closes
		// the screen.
		setResult(1, getIntent());
		finish();
	}

	/**
	 * Refills the bound form from the remembered values and sets focus. It is called after each
	 * bind and after failed login results.
	 */
	public final void restoreLoginState(@NonNull final ResourceResolver resolver) {
		// show the container
		containerLayout.setVisibility(View.VISIBLE);

		// The PIN entry is cleared on every restore, whichever form is showing.
		passcodeView.reset();

		// un-wire the listener while the state is restored, then wire it again.
		saveUsernameToggle.setOnCheckedChangeListener(null);
		// A hidden toggle clears all four fields. In this branch the listener removed above is not
		// put back.
		if (saveUsernameToggle.getVisibility() != View.VISIBLE) {
			usernameField.setText(null);
			passwordField.setText(null);
			extraUsernameField.setText(null);
			extraPasswordField.setText(null);
		} else {
			final App app = App
					.instance;
			// With both remembered flags off the toggle is unchecked and the fields are cleared;
			// no field gets focus.
			if (!app.isSaveUsernameChecked() && !app.isSaveBusinessUsernameChecked()) {
				saveUsernameToggle.setChecked(false);
				usernameField.setText(null);
				passwordField.setText(null);
				extraUsernameField.setText(null);
				extraPasswordField.setText(null);
			} else {
				//Fill in the fields with the remembered values.
				if (dualLogin && businessMode) {
					if (resolver.resolveBoolean(R.string.alias_maskusernameenabled)) {
						usernameField.setObscuredText(app.getBusinessUsername());
					} else {
						usernameField.setText(app.getBusinessUsername());
					}
					extraUsernameField.setText(app.getExBusinessUsername());
					saveUsernameToggle.setChecked(app.isSaveBusinessUsernameChecked());
				} else {
					if (resolver.resolveBoolean(R.string.alias_maskusernameenabled)) {
						usernameField.setObscuredText(app.getUsername());
					} else {
						usernameField.setText(app.getUsername());
					}
					extraUsernameField.setText(app.getExUsername());
					saveUsernameToggle.setChecked(app.isSaveUsernameChecked());
				}

				//Do not keep the previously entered password.
				passwordField.setText(null);
				extraPasswordField.setText(null);

				final View viewToFocus;
				// The PIN form takes focus and the keyboard when it is visible and PIN login is
				// enabled.
				if (new PinSessionChecker().isPinLoginEnabled() && (pinLoginView
						.getVisibility() == View.VISIBLE))
				{
					viewToFocus = passcodeView;
					passcodeView.requestToShowKeyboard();
				} else {
					//Decide on the next view to take focus, fields before it may already be filled.
					if ((dualLogin && businessMode && app.isSaveBusinessUsernameChecked())
					|| (!businessMode && app.isSaveUsernameChecked()))
					{
						if (extraPasswordField.getVisibility() == View.VISIBLE) {
							viewToFocus = extraPasswordField; // The usernames are filled in, focus on the extra password.
						} else {
							viewToFocus = passwordField; // The username is filled in, focus on the password.
						}
					} else {
						if (extraUsernameField.getVisibility() == View.VISIBLE) {
							viewToFocus = extraUsernameField;
						} else {
							viewToFocus = usernameField;
						}
					}

				}

				//Focus on the next usable field.
				viewToFocus.requestFocus();
				// Announces the focused field's content description after a 200 ms delay.
				UiHelper.focusAndAnnounce(viewToFocus, viewToFocus.getContentDescription(), 200L);
			}

			// put the listener back
			saveUsernameToggle.setOnCheckedChangeListener(((buttonView, isChecked) -> {
				if (isChecked) {
					UiHelper.getTracker().track(1500);
					handleButtonClickText(resolver
							.resolveString(R.string.alias_login_save_username_alert_message_txt));
				} else {
					UiHelper.getTracker().track(1501);
				}
			}));
		}

	}

	/**
	 * Call the web services to log into a user's profile.
	 */
	public final void submitLogin() {
		//grab the entered values so we can pass them along
		final String username = usernameField.getObscuredText().toString();
		// Every field is checked before returning, so all empty required fields show their errors
		// together. The extra fields count only when they are not GONE.
		final String password = passwordField.getText().toString();
		final String exUsername = extraUsernameField.getText().toString();
		final String exPassword = extraPasswordField.getText().toString();

		// go through the fields and see if they're entered
		boolean errorEncountered = false;
		if (username.length() <= 0) {
			UiHelper.setError(usernameField, R.string.alias_global_username_error_txt);
			errorEncountered = true;
		}

		if (password.length() <= 0) {
			UiHelper.setError(passwordField, R.string.alias_global_password_error_txt);
			errorEncountered = true;
		}

		if (!(extraUsernameField.getVisibility() == View.GONE)) {
			if (exUsername.length() <= 0) {
				UiHelper.setError(extraUsernameField, R.string.alias_login_companyusernamerequired_txt);
				errorEncountered = true;
			}
		}

		if (!(extraPasswordField.getVisibility() == View.GONE)) {
			if (exPassword.length() <= 0) {
				UiHelper.setError(extraPasswordField, R.string.alias_global_password_error_txt);
				errorEncountered = true;
			}
		}

		if (errorEncountered) return;

		hideKeyboard();

		//Make the login request.
		final boolean useFingerprintToLogin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& fingerprintToggle.isChecked();
		final String companyUsername = extraUsernameField.getVisibility() != View.GONE ? exUsername : null;
		final String companyPassword = extraPasswordField.getVisibility() != View.GONE ? exPassword : null;

		final SamiCall loginCall;
		if (useFingerprintToLogin) {
			loginCall = new CreateSessionWithFingerprintRequest(username, password, exUsername, exPassword, null, null);
		} else {
			// Store the preferred login method.
			if (!fingerprintToggle.isChecked()) {
				// PASSWORD is stored only when the toggle is unchecked; with the toggle checked
				// below API 23 the stored login type is left as it was.
				new LoginTypeResolver(this).setLoginMethod(LoginType.PASSWORD);
			}
			loginCall = new CreateSessionRequest(username, password, companyUsername, companyPassword, null, null);
		}

		// The result comes back through onCallStartedExtras.
		callManager.executeCall(false, loginCall, false);
	}

	/* -------------------------------------------------------- */
	/* Handlers */
	/* -------------------------------------------------------- */

	@Override
	@SuppressLint("NewApi")
	public void onCallStartedExtras(final int callId, final int resultCode, final Bundle extras) {
		// Dispatches on call id and then on result code. Several ids share the same result-code
		// handling for success, error and security question.
		super.onCallStartedExtras(callId, resultCode, extras);

		// dismiss the keyboard
		hideKeyboard();

		final ResourceResolver resolver = ResourceResolver.instance;
		final Context context = App.instance.getApplicationContext();
		final FingerprintHelper fingerprintHost = new FingerprintHelper(context);
		switch (callId) {
			case 5: {
				if (resultCode == 201) {
					showErrorMessage(extras.getString(Intent.EXTRA_TEXT), false);
				}
				return;
			}
			// With result 200, a performed enrollment shows the success dialog and a device that
			// is not enrolled shows the failure dialog. Every other case, including non-200
			// results, continues into the handling of call 99901 below.
			case 99905:
				if (resultCode == 200) {
					if (extras.getBoolean("com.dortevik.intent.extra.WAS_ENROLLMENT_PERFORMED")) {
						//Display the fingerprint enrollment success dialog.
						enrollmentSuccessDialog.getArguments().putParcelable("com.dortevik.intent.extra.payload", extras);
						enrollmentSuccessDialog.show(getSupportFragmentManager());
						return;
					}
					if (!fingerprintHost.isEnrolled()) {
						//Display the fingerprint enrollment failure dialog.
						enrollmentFailureDialog.getArguments().putParcelable("com.dortevik.intent.extra.payload", extras);
						enrollmentFailureDialog.show(getSupportFragmentManager());
						return;
					}
				}
				// falls through to the login handling
			case 99901: {
				// Result 211 opens registration with the returned username added as a parameter.
				if (resultCode == 211) {
					final String registrationUsername = extras.getString(Intent.EXTRA_TEXT);
					final Map<String, String> params = Maps.newMap();
					params.put("username", registrationUsername);
					final Intent registerIntent = RegisterActivity.createIntent(R.string.alias_registrationurl, params);
					if (UiHelper.isValidUrl(registerIntent.getDataString())) {
						startActivityForResult(registerIntent, REQUEST_CODE_REGISTRATION);
					}
					return;
				}
				switch (resultCode) {
					// On success with the fingerprint toggle unchecked on a device with a sensor,
					// the server is told to turn fingerprint login off; then the login state is
					// saved.
					case 200:
						if (!fingerprintToggle.isChecked() && resolver.device.hasFingerprintSensor) {
							callManager.executeCall(false, new LoginMethodUpdateCall("FINGERPRINTLOGIN", false), false);
						}
						saveLoginState(extras);
						return;
					// On failure the form is refilled, which clears the passwords, before the
					// error text is shown.
					case 201:
						restoreLoginState(resolver);
						showErrorMessage(extras.getString(Intent.EXTRA_TEXT), false);
						return;
					// Without an error message the security question dialog opens directly. With
					// one, the message goes into the error dialog's config and the bundle becomes
					// its payload for the follow-up question.
					case 202: {
						final String securityQuestionErrorMessage = extras.getString("com.dortevik.extra.ERROR_MESSAGE");
						if (securityQuestionErrorMessage == null) {
							//Show the security question dialog.
							showDialog(DIALOG_ID_SECURITY_QUESTION, extras);
							return;
						}
						//Show the security question error dialog with the error message.
						securityQuestionErrorDialog.getConfig().message = securityQuestionErrorMessage;
						securityQuestionErrorDialog.getArguments().putParcelable("com.dortevik.intent.extra.payload", extras);
						securityQuestionErrorDialog.show(getSupportFragmentManager());
						return;
					}
					default:
						return;
				}
			}
			// On success with a sensor but no enrollment, fingerprint login is turned off on the
			// server before saving state; result 201 refills the form and shows the error.
			case 99902: {
				if (resultCode == 200) {
					if (resolver.device.hasFingerprintSensor && !new FingerprintHelper(this).isEnrolled()) {
						callManager.executeCall(false, new LoginMethodUpdateCall("FINGERPRINTLOGIN", false), false);
					}
					saveLoginState(extras);
				} else if (resultCode == 201) {
					restoreLoginState(resolver);
					showErrorMessage(extras.getString(Intent.EXTRA_TEXT), false);
				}
				return;
			}
			// Result 200 finishes with success; any other result shows the returned text in a
			// snackbar.
			case 99904: {
				if (resultCode == 200) {
					returnResult();
				} else {
					showSettingsSnackbar(extras.getString(Intent.EXTRA_TEXT), false);
				}
				return;
			}
			default:
				return;
		}
	}

	@Override
	public void onCallStarted(final int callId, final int resultCode) {
		// Call id 1001 skips the base class handling entirely.
		if (callId != 1001) {
			super.onCallStarted(callId, resultCode);
		}
	}

	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog = null;
		final ResourceResolver resolver = ResourceResolver.instance;
		switch (id) {
			// the security question dialog
			case DIALOG_ID_SECURITY_QUESTION: {
				// get the layout
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(resolver.resolveString(R.string.alias_login_registerpopuptitle_txt));
				final LayoutInflater inflater = LayoutInflater.from(this);
				final View view = inflater.inflate(R.layout.dialog_security_question, null);
				builder.setView(view);

				// Add the button
				builder.setPositiveButton(resolver.resolveString(R.string.alias_global_usermsgbuttonacknowledge_txt),
							   (dialog2, id2) -> {
								   //Grab the provided answer.
								   final EditText answerEditText = (EditText) ((AlertDialog) dialog2)
										   .findViewById(R.id.answer);
								   // The question id comes from the tag set in onPrepareDialog,
								   // and the credentials are read again at tap time from the bound
								   // form.
								   final String securityQuestionId = answerEditText.getTag().toString();
								   final String securityAnswer = answerEditText.getText().toString();
								   //Grab the provided username/password.
								   final String username = usernameField.getObscuredText().toString();
								   final String password = passwordField.getText().toString();
								   final String exUsername = extraUsernameField.getText().toString();
								   final String exPassword = extraPasswordField.getText().toString();

								   //Submit with this security question answer.
								   final boolean useFingerprintToLogin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
										   && fingerprintToggle.isChecked();
								   final String companyUsername = extraUsernameField
										   .getVisibility() != View.GONE
										   ? exUsername : null;
								   final String companyPassword = extraPasswordField
										   .getVisibility() != View.GONE
										   ? exPassword : null;

								   final SamiCall loginCall;
								   if (useFingerprintToLogin) {
									   loginCall = new CreateSessionWithFingerprintRequest(username, password, exUsername, exPassword, securityQuestionId, securityAnswer);
								   } else {
									   // The request is the same one submitLogin would build, plus
									   // the question id and answer.
									   loginCall = new CreateSessionRequest(username, password, companyUsername, companyPassword, securityQuestionId, securityAnswer);
								   }
								   loginCall.timeoutMs = 103;
								   callManager.executeCall(false, loginCall, false);
							   });
				builder.setNegativeButton(resolver.resolveString(R.string.alias_global_usermsgbuttoncancel_txt), null);

				// the dialog can only be closed through its buttons
				builder.setCancelable(false);

				// Create the dialog
				dialog = builder.create();
				break;
			}

			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		// The question text and id come from the call result bundle passed to showDialog. The
		// answer is cleared on every showing so a previous answer never carries over.
		if (id == DIALOG_ID_SECURITY_QUESTION) {
			final ResourceResolver resolver = ResourceResolver.instance;

			//Grab the security answer and question texts.
			final EditText answerEditText = dialog.findViewById(R.id.answer);
			final TextView questionTextView = dialog.findViewById(R.id.question);

			//Set the text for the security question.
			questionTextView.setText(args
					.getString("com.dortevik.extra.QUESTION"));
			questionTextView.setTextColor(resolver.resolveColor(R.string.alias_io_form_label_text_color_txt));

			//Set the hint for the user response.
			answerEditText.setHint(resolver.resolveString(R.string.alias_global_usermsglabelsecurityanswer_txt));
			//Clear the security question EditText.
			answerEditText.setText(null);
			answerEditText.setTextColor(resolver.resolveColor(R.string.alias_io_form_label_text_color_txt));

			//Store the identifier of the security question to send to the server.
			answerEditText.setTag(args.getString("com.dortevik.extra.QUESTION_ID"));
		}

		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public void onTermsAnswered(final boolean agreedTerms, final String firstName) {
		if (agreedTerms) {
			UiHelper.getTracker().track(1523);
			callManager.executeCall(false, new PreferenceUpdateCall("globaltc", "true"), false);
			returnResult();
		} else {
			UiHelper.getTracker().track(1522);
			logout();
		}
	}

	@Override
	public void onClick(final View clickedView) {
		// Routes every view click through the shared id dispatcher.
		handleButtonClick(clickedView.getId());
	}

	/**
	 * Prepares a decrypt cipher from the keystore private key, then shows a biometric prompt that
	 * authorises it. A rejected key clears the fingerprint state and deletes the key entry before
	 * returning; other key or cipher errors are rethrown unchecked.
	 */
	public final void startFingerprintLogin() {
		try {
			// Create the cipher that decrypts the stored fingerprint token.
			cipher = UiHelper
					.createCipher(Cipher.DECRYPT_MODE,
							UiHelper.getKeyPair(UiHelper.getKeyStore(), FINGERPRINT_KEY_ALIAS).getPrivate(),
							CipherPadding.LOCAL_STORAGE);
		} catch (InvalidKeyException ex) {
			//Clear the user preferences for the fingerprint.
			new FingerprintHelper(this).clearFingerprintState();
			showSettingsSnackbar("Initialization Failed", false);
			try {
				UiHelper.getKeyStore()
						.deleteEntry(FINGERPRINT_KEY_ALIAS);
			} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
				throw new RuntimeException(e);
			}
			return;
		} catch (UnrecoverableEntryException | KeyStoreException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException | IOException ex) {
			throw new RuntimeException(ex);
		}

		final BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
			// Used to read the stored token and to clear the fingerprint state.
			final FingerprintHelper fingerprintHost = new FingerprintHelper(LoginActivity.this);

			@Override
			public void onAuthenticationFailed() {
			}

			@Override
			public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
				// The negative button ("login normally") produces no message; every other error is
				// shown.
				if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
					// Show an error snackbar.
					loginWithMessage(LoginActivity.this, errString.toString());
				}
			}

			@Override
			public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
				try {
					// Only the cipher authorised by the prompt is used; the field of the same name
					// stays untouched.
					final Cipher cipher = result.getCryptoObject().getCipher();
					// The decrypted token.
					final byte[] encryptedPassword;
					// Grab the fingerprint token.
					final String fingerprintToken = fingerprintHost.getPreferences().getString("fingerprint_token", null);
					// With no stored token, null is passed to the login call rather than failing
					// here.
					if (fingerprintToken == null) {
						encryptedPassword = null;
					} else {
						// Decrypt the stored token.
						final byte[] encryptedData = Base64.decode(fingerprintToken, Base64.DEFAULT);
						encryptedPassword = cipher.doFinal(encryptedData);
					}

					//Wireup the login API.
					LoginActivity.this.runOnUiThread(() -> getLoginService(LoginActivity.this)
							.executeCall(false,
									new FingerprintLoginCall(encryptedPassword),
									false));
				} catch (BadPaddingException | IllegalBlockSizeException ex) {
					try {
						//Delete the key pair if decryption failed.
						UiHelper.getKeyStore().deleteEntry(FINGERPRINT_KEY_ALIAS);
						//Update user preferences.
						fingerprintHost.clearFingerprintState();
					} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException exe) {
						exe.printStackTrace();
					}
					ex.printStackTrace();
				}
			}
		};

		//Create the biometric prompt.
		final BiometricPrompt fp = new BiometricPrompt(this,
									  ContextCompat.getMainExecutor(this),
									  callback);

		final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle(ResourceResolver.instance
						.resolveString(R.string.alias_fingerprint_auth_dialog_title_txt))
				.setNegativeButtonText(ResourceResolver.instance
						.resolveString(R.string.alias_fingerprint_auth_dialog_login_normally_btn_text))
				.build();

		// Authentication is posted to run after the current message, using the cipher prepared
		// above.
		new Handler().postDelayed(() -> {
			final BiometricPrompt.CryptoObject cryptoInfo = new BiometricPrompt.CryptoObject(cipher);
			fp.authenticate(promptInfo,
					   cryptoInfo);
		}, 0);
	}

	@Override
	public void onSaveInstanceState(@NonNull
	final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Lets onAfterCreate restore whether the PIN form was showing.
		outState.putBoolean(EXTRA_PIN_LOGIN_VIEW, pinLoginShown);
	}

	/**
	 * Holds the menu view, the entry area that grows or shrinks, their shared RelativeLayout
	 * parent and the transition played when the menu is added or removed.
	 */
	public static class ExpandableTransition
	{
		public final ViewGroup container;
		public final View menuView;
		public final View expandableView;
		public final Transition transition;

		public ExpandableTransition(final View menuView, final View expandableView) {
			// The parent is cast to RelativeLayout, so any other parent type fails with
			// ClassCastException.
			if (expandableView.getParent() == null) {
				throw new IllegalArgumentException(
						"expandable view passed to the ctor for " + ExpandableTransition.class.getName() +
								" must have a parent");
			}
			container = (RelativeLayout) expandableView.getParent();

			if (container == null) {
				throw new IllegalArgumentException(
						"expandable view parent must be an instance of " + RelativeLayout.class.getName());
			}

			this.menuView = menuView;
			this.expandableView = expandableView;

			//Make in and out transitions.
			final TransitionSet transition = new TransitionSet();
			transition.setOrdering(TransitionSet.ORDERING_TOGETHER);

			//Slide the menu in from the bottom of the screen.
			final Transition slideUp = new Slide(Gravity.BOTTOM);
			slideUp.addTarget(menuView);
			transition.addTransition(slideUp);

			final Transition boundsChanged = new ChangeBounds();
			boundsChanged.addTarget(expandableView);
			transition.addTransition(boundsChanged);

			transition.setDuration(500L);
			transition.setStartDelay(0L);
			this.transition = transition;
		}
	}

	/**
	 * A parameterless Boolean condition. The global layout listener evaluates call() to decide
	 * whether to move the menu off or on screen.
	 */
	public abstract static class ExpandCondition implements Func0<Boolean>
	{
		public ExpandCondition() {
		}

		/** The subclasses pass null; there is nothing to keep. */
		public ExpandCondition(Object unused) {
		}
	}


}
