/*
 * Static helpers shared by the app's screens: they build the custom action bar and its buttons,
 * style form errors, inputs and buttons, and decode images (scaled and EXIF-rotated files, SVG,
 * nine-patch, Base64, NV21). They also manage Android Keystore RSA keys and ciphers, format
 * account labels, bind RxJava streams to lifecycles, open and describe cameras for the fotoapparat
 * library, flatten crash-report FlatBuffers into JSON, and wrap native attribute reads. The
 * methods keep no state of their own except the static logSink and cachedLocale fields, and they
 * read the singletons ResourceResolver.instance, AppContext and App.instance. Many later methods
 * are one-line aliases that forward to an earlier method, so behaviour changes belong in the
 * target method. setupActionBar or setupSimpleActionBar must run before showActionButton, because
 * both reset the action-bar buttons to invisible.
 */
package app.ui.util;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import android.graphics.RectF;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.miteksystems.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2;
import com.talratia.tas.TAS_DRA_ITEM_INFO;
import com.talratia.tas.TAS_LONG_REF;
import com.talratia.tas.TAS_OBJECT;
import com.talratia.tas.TAS_STRING_REF;
import com.talratia.tas.e_2;

import e.f.f.j.account.AccountSummary;
import app.data.AppState;
import app.dialog.ConfirmDialogBuilder;
import app.widget.dialog.ErrorDialogs;
import app.form.binding.AccountSummaryFilter;
import app.form.binding.AccountSummaryMapper;
import app.form.binding.AccountSummaryObserver;
import calronex.widget.CurrencyWidget;
import app.core.util.format.MoneyParser;
import app.form.state.StrokeState;
import io.form.widget.TextWidget;
import app.idling.AppContext;
import app.idling.IntegerResourceIds;
import app.data.ResourceIds;
import app.idling.ViewAnimator;
import app.idling.crypto.CipherPadding;
import app.core.idling.options.ImageRequestOptions;
import app.idling.graphics.NinePatchSegment;
import app.log.LogSink;
import app.idling.log.NoopLogSink;
import app.image.ImageLoader;
import app.navigation.BaseActivity;
import app.navigation.SpringboardClickListener;
import app.resources.ResourceResolver;
import app.shortcut.RankedItem;
import app.core.ui.sidebar.menu.SidebarItems;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.characteristic.Characteristics;
import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.concurrent.CompletableValue;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.exception.camera.InvalidConfigurationException;
import io.fotoapparat.exception.camera.UnsupportedConfigurationException;
import io.fotoapparat.exception.camera.UnsupportedLensException;
import io.fotoapparat.hardware.CameraDevice;
import io.fotoapparat.hardware.Device;
import io.fotoapparat.hardware.ExecutorKt;
import io.fotoapparat.hardware.orientation.Orientation;
import io.fotoapparat.hardware.orientation.OrientationSensor;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.SupportedParameters;
import io.fotoapparat.parameter.Zoom;
import io.fotoapparat.parameter.camera.convert.AntiBandingConverterKt;
import io.fotoapparat.preview.PreviewStream;
import io.fotoapparat.routine.camera.FocalPointListener;
import io.fotoapparat.routine.camera.UpdateConfigurationRoutineKt;
import io.fotoapparat.routine.orientation.DisplayOrientationListener;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocalPointSelector;

import com.newrelic.com.google.flatbuffers.Table;
import com.newrelic.mobile.fbs.BoolSessionAttribute;
import com.newrelic.mobile.fbs.DoubleSessionAttribute;
import com.newrelic.mobile.fbs.HexAgentData;
import com.newrelic.mobile.fbs.HexAgentDataBundle;
import com.newrelic.mobile.fbs.LongSessionAttribute;
import com.newrelic.mobile.fbs.StringSessionAttribute;
import com.newrelic.mobile.fbs.hex.HandledException;

import io.card.payment.CardType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UiHelper {
	/**
	 * Optional sink returned by getLogSink and its aliases. While it is null, those methods hand
	 * out a new NoopLogSink on each call, so callers never receive null.
	 */
	public static LogSink logSink;
	/**
	 * Locale computed once by getLocale from the language preference. It stays cached until
	 * something sets it back to null, so a later change to the preference is not picked up.
	 */
	public static Locale cachedLocale;

	/**
	 * Builds a two-button confirm/cancel dialog for cancelling a payment; the caller shows it.
	 * dialogStyle is set to 1 as it stands.
	 */
	public static ConfirmDialogBuilder cancelPaymentDialog() {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
		builder.showNegativeButton = true;
		builder.dialogStyle = 1;
		builder.setPositiveButton(R.string.alias_global_usermsgbuttonconfirm_txt);
		builder.setNegativeButton(R.string.alias_global_usermsgbuttoncancel_txt);
		builder.setMessage(R.string.alias_io_form_cancel_payment_dialog_message_txt);
		return builder;
	}

	/**
	 * Single-button acknowledgement dialog for a successful fingerprint enrolment;
	 * showNegativeButton false leaves only the positive button. The icon is given as a string
	 * alias id, like the texts.
	 */
	public static ConfirmDialogBuilder fingerprintEnrollSuccessDialog() {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
		builder.showNegativeButton = false;
		builder.setTitle(R.string.alias_fingerprint_enroll_success_dialog_title_txt);
		builder.iconResId = R.string.alias_fingerprint_enroll_success_dialog_icon_img;
		builder.setMessage(R.string.alias_fingerprint_enroll_success_dialog_message_txt);
		builder.setPositiveButton(R.string.alias_global_usermsgbuttonacknowledge_txt);
		return builder;
	}

	/**
	 * Inflates the action-bar layout with no parent, so its layout params come later from
	 * setCustomView in the setup methods. The aux-menu button gets its accessibility text, and
	 * ImageLoader loads its image from the logout-button alias.
	 */
	public static View inflateActionBar(Activity activity) {
		LayoutInflater li = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.action_bar, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		ImageView auxMenu = (ImageView) view.findViewById(R.id.btn_auxmenu);
		auxMenu.setContentDescription(ResourceResolver.instance
		    .getTextValue(R.string.alias_navbar_auxmenubutton_accessibility_txt));
		title.setTextColor(ResourceResolver.instance.getColor2(
				R.string.alias_dashboard_screentitlecolor_txt).intValue());
		ImageLoader loader = new ImageLoader();
		loader.loadImage(auxMenu, loader.context.getString(R.string.alias_navbar_logoutbutton_img));
		return view;
	}

	public static ImageButton showActionButton(Activity activity, int imageResourceId,
			String description) {
		// The activity must be a BaseActivity whose action bar already holds the custom view from
		// setupActionBar or setupSimpleActionBar. Otherwise the cast throws, or the null custom
		// view throws NullPointerException.
		ImageButton actionButton = (ImageButton) ((BaseActivity) activity)
				.getSupportActionBar().getCustomView()
				.findViewById(R.id.action_bar_button_one);

		actionButton.setVisibility(View.VISIBLE);
		// A negative id shows the button with no image and hides it from accessibility services.
		// An id of zero or more is read as a string resource naming the image to load, and
		// description becomes the content description.
		if (imageResourceId < 0) {
			actionButton.setImageDrawable(null);
			actionButton
					.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		} else {
			ImageLoader loader = new ImageLoader();
			loader.loadImage(actionButton, loader.context.getString(imageResourceId));
			actionButton
					.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			actionButton
					.setContentDescription(description);
			// Only a button that has an image is animated in, with 250 passed to
			// ViewAnimator.animate.
			new ViewAnimator(activity).animate(actionButton,
					250);
		}
		return actionButton;
	}

	/**
	 * Uses the given drawable on v when there is one. A null drawable falls back to the activity's
	 * window background, not to v.
	 */
	public static void applyBackgroundOrDefault(Activity activity, int defaultBackground,
			Drawable drawable, View v) {
		if (drawable == null)
			UiHelper.loadWindowBackground(activity, defaultBackground);
		else
			v.setBackground(drawable);
	}

	public static void loadWindowBackground(Activity activity, int defaultBackground) {
		View v = activity.getWindow().getDecorView();
		// The callback receives the loaded image and the decor view. When loading yields null, the
		// global background alias is loaded onto the decor view instead.
		new ImageLoader().loadInto(v, (image, target) -> {
      if (image == null) {
        new ImageLoader().loadBackground(target, R.string.alias_global_background_img, null);
      } else {
        target.setBackground(image);
      }
    }, defaultBackground);
	}

	/**
	 * Installs the custom action bar once, then on every call refreshes the title, the home
	 * button, the spacers and the logout button, and clears both action buttons. hasLogout
	 * controls the spacers, the home button and whether the logout button animates.
	 */
	public static void setupActionBar(Activity activity, CharSequence title,
			boolean hasLogout) {
		BaseActivity springboardActivity = (BaseActivity) activity;
		ActionBar bar = springboardActivity.getSupportActionBar();

		// The home action's content description is the literal "Menu", not a localized resource.
		bar.setHomeActionContentDescription("Menu");

		// The custom view and the background colour are installed only the first time for each
		// action bar. Later calls reuse that view and change only its children.
		if (bar.getCustomView() == null) {
			View actionBar = inflateActionBar(springboardActivity);

			bar.setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance
					.getColor2(R.string.alias_navbar_background_col)
					.intValue()));
			bar.setCustomView(actionBar,
					new ActionBar.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Counts the merged primary and secondary sidebar entries. With none, the home (menu)
		// button stays off even when hasLogout is true.
		int menuItems = RankedItem.mergeRanked(
        SidebarItems.PRIMARY,
        SidebarItems.SECONDARY).size();
		// Example: hasLogout true with 3 merged items enables the home button; hasLogout false, or
		// 0 items, disables it. The custom view is shown in both branches.
		if (hasLogout && menuItems > 0) {
			bar.setDisplayShowCustomEnabled(true);
			bar.setHomeButtonEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
		} else {
			bar.setDisplayShowCustomEnabled(true);
			bar.setHomeButtonEnabled(false);
			bar.setDisplayShowHomeEnabled(false);
		}

		bar.show();

		TextView titleView = (TextView) bar.getCustomView().findViewById(
				R.id.title);
		titleView.setText(title);
		Space titleSpacer = (Space) bar.getCustomView()
				.findViewById(R.id.title_spacer);
		Space actionButtonsSpacer = (Space) bar.getCustomView()
				.findViewById(R.id.action_buttons_spacer);
		// With hasLogout the spacers keep room around the title; without it they collapse with
		// GONE, so the title takes their space.
		if (hasLogout) {
			titleSpacer.setVisibility(View.VISIBLE);
			actionButtonsSpacer.setVisibility(View.VISIBLE);
		} else {
			titleSpacer.setVisibility(View.GONE);
			actionButtonsSpacer.setVisibility(View.GONE);
		}

		ViewAnimator hour = new ViewAnimator(
        springboardActivity);

		ImageView logoutButton = (ImageView) ((RelativeLayout) bar
				.getCustomView()
				.findViewById(R.id.auxmenu_rl))
				.findViewById(R.id.btn_auxmenu);
		logoutButton
		    .setOnClickListener(new SpringboardClickListener(
		        springboardActivity));
		// throw null raises NullPointerException when the app instance is missing, before AppState
		// is read.
		if (App.instance == null) {
			throw null;
		}
		// An unusable session hides the logout button. A usable one shows it and, only when
		// hasLogout is false, animates it in with 400 passed to animate.
		if (!AppState.appData.session.isUsable()) {
			logoutButton.setVisibility(View.GONE);
		} else {
			logoutButton.setVisibility(View.VISIBLE);
			if (!hasLogout) {
				hour.animate(logoutButton, 400);
			}
		}

		// The title is animated with 200 on every call, including calls that reuse the custom
		// view.
		hour.animate(titleView, 200);

		// Both action buttons are reset on every call: no image, no listener, invisible,
		// unfocusable and unclickable. A screen must therefore add its buttons with
		// showActionButton after this method, not before.
		ImageButton leftButton = (ImageButton) bar.getCustomView()
				.findViewById(R.id.action_bar_button_one);
		leftButton.setImageDrawable(null);
		leftButton.setOnClickListener(null);
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setFocusable(false);
		leftButton.setFocusableInTouchMode(false);
		leftButton.setClickable(false);

		ImageButton rightButton = (ImageButton) bar.getCustomView()
				.findViewById(R.id.action_bar_button_two);
		rightButton.setImageDrawable(null);
		rightButton.setOnClickListener(null);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setFocusable(false);
		rightButton.setFocusableInTouchMode(false);
		rightButton.setClickable(false);

	}

	/**
	 * Variant for screens without a menu or logout. It installs the custom view once in the same
	 * way, but the home button is always off, both spacers and the logout button are hidden, and
	 * only the title is animated.
	 */
	public static void setupSimpleActionBar(BaseActivity activity, CharSequence title) {
		ActionBar bar = activity.getSupportActionBar();

		bar.setHomeActionContentDescription("Menu");

		if (bar.getCustomView() == null) {
			View actionBar = inflateActionBar(activity);

			bar.setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance
					.getColor2(R.string.alias_navbar_background_col)
					.intValue()));
			bar.setCustomView(actionBar,
					new ActionBar.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}

		bar.setDisplayShowCustomEnabled(true);
		bar.setHomeButtonEnabled(false);
		bar.setDisplayShowHomeEnabled(false);

		bar.show();

		TextView titleView = (TextView) bar.getCustomView().findViewById(
				R.id.title);
		titleView.setText(title);

		Space titleSpacer = (Space) bar.getCustomView()
				.findViewById(R.id.title_spacer);
		Space actionButtonsSpacer = (Space) bar.getCustomView()
				.findViewById(R.id.action_buttons_spacer);
		titleSpacer.setVisibility(View.GONE);
		actionButtonsSpacer.setVisibility(View.GONE);

		ImageView logoutButton = (ImageView) bar.getCustomView().findViewById(
				R.id.btn_auxmenu);
		logoutButton.setVisibility(View.GONE);

		ViewAnimator hour = new ViewAnimator(
        activity);
		hour.animate(titleView, 200);

		ImageButton leftButton = (ImageButton) bar.getCustomView()
				.findViewById(R.id.action_bar_button_one);
		leftButton.setImageDrawable(null);
		leftButton.setOnClickListener(null);
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setFocusable(false);
		leftButton.setFocusableInTouchMode(false);
		// Unlike setupActionBar, this method also disables both buttons with setEnabled(false).
		leftButton.setEnabled(false);
		leftButton.setClickable(false);

		ImageButton rightButton = (ImageButton) bar.getCustomView()
				.findViewById(R.id.action_bar_button_two);
		rightButton.setImageDrawable(null);
		rightButton.setOnClickListener(null);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setFocusable(false);
		rightButton.setFocusableInTouchMode(false);
		rightButton.setEnabled(false);
		rightButton.setClickable(false);

		// Requests a redraw of the reused custom view after its children changed.
		bar.getCustomView().invalidate();
	}

	/**
	 * Resolves the alias text through ResourceResolver, then applies it through setError(TextView,
	 * CharSequence).
	 */
	public static void setErrorFromResource(TextView target, int resId) {
		setError(target, (CharSequence) ResourceResolver.instance.getTextValue(resId));
	}

	/**
	 * The int overload treats the id as a text alias, exactly like setErrorFromResource.
	 */
	public static void setError(TextView target, int aliasId) {
		setErrorFromResource(target, aliasId);
	}

	/**
	 * A TextInputEditText shows its error on the enclosing TextInputLayout, so the Material error
	 * line appears. Any other TextView uses its own error popup. A null error clears the error in
	 * both cases.
	 */
	public static void setError(TextView target, CharSequence error) {
		if (target instanceof TextInputEditText) {
			TextInputEditText eText = (TextInputEditText) target;
			TextInputLayout lay = getTextInputLayout(eText);
			lay.setError(error);
		} else {
			target.setError(error);
		}
	}

	/**
	 * Returns the direct parent if it is a TextInputLayout, otherwise the grandparent cast to one,
	 * since the layout can wrap the edit text in an inner frame. If the grandparent is not a
	 * TextInputLayout, the cast throws ClassCastException.
	 */
	public static TextInputLayout getTextInputLayout(TextInputEditText editText) {
		ViewParent parent = editText.getParent();
		if (parent instanceof TextInputLayout) {
			return (TextInputLayout) parent;
		} else { return (TextInputLayout) parent.getParent(); }
	}

	public static void applyGlobalBackground(View view) {
		new ImageLoader().loadBackground(view, R.string.alias_global_background_img, null);
	}

	/**
	 * A null source loads an empty string, so only the placeholder can show. Both paths use the
	 * default profile image as the placeholder and crop to a circle. Using the application context
	 * ties the request to the app rather than to the screen's lifecycle.
	 */
	public static void loadProfileImage(ImageView view, String urlOrFS) {
		RequestOptions options = new RequestOptions()
				.placeholder(ResourceResolver.instance.
				getDrawable2(R.string.alias_io_form_profileimage_default_img));
		(urlOrFS == null ?
				Glide.with(App.instance.getApplicationContext()).applyDefaultRequestOptions(options)
						.load("") :
				Glide.with(App.instance.getApplicationContext()).applyDefaultRequestOptions(options)
						.load(urlOrFS)).apply(RequestOptions.circleCropTransform()).into(view);
	}

	public static void styleButton(MaterialButton button, String text,
			Integer backgroundColor, Integer textColor) {
		if (button != null) {
			// A ColorStateList with one empty state set matches every state, so the tint is the
			// same when pressed, disabled or focused. Both colour Integers are unboxed and must be
			// non-null. A null button is ignored.
			button.setBackgroundTintList(new ColorStateList(
          new int[][] { new int[] {}}, new int[] {backgroundColor}));
			button.setTextColor(textColor.intValue());
			button.setText(text);
		}
	}

	public static void setNegativeFooterButton(MaterialButton button, String text) {
		styleNegativeFooterButton(button, text);
	}

	public static void setPositiveFooterButton(MaterialButton button, String text) {
		stylePositiveFooterButton(button, text);
	}

	public static ImageButton configureActionBarButtonOne(Activity activity, int imageResourceId, String description) {
		return showActionButton(activity, imageResourceId, description);
	}

	/**
	 * Same single-state tint as styleButton, but the background and text colours come from the
	 * negative-footer aliases in ResourceResolver. A null button is ignored.
	 */
	public static void styleNegativeFooterButton(MaterialButton button, String text) {
		if (button != null) {
			button.setBackgroundTintList(new ColorStateList(
					new int[][] { new int[] {}},
					new int[] { ResourceResolver.instance
							.getColor2(R.string.alias_io_form_negative_footer_button_background_color_txt) }));

			button.setTextColor(ResourceResolver.instance
					.getColor2(R.string.alias_io_form_negative_footer_button_text_color_txt)
					.intValue());

			button.setText(text);
		}
	}

	/**
	 * Mirror of styleNegativeFooterButton that reads the positive-footer colour aliases.
	 */
	public static void stylePositiveFooterButton(MaterialButton button, String text) {
		if (button != null) {
			button.setBackgroundTintList(new ColorStateList(
					new int[][] { new int[] { } },
					new int[] { ResourceResolver.instance
							.getColor2(R.string.alias_io_form_positive_footer_button_background_color_txt) }));
			
			button.setTextColor(ResourceResolver.instance
					.getColor2(R.string.alias_io_form_positive_footer_button_text_color_txt)
					.intValue());
			
			button.setText(text);
		}
	}

	/**
	 * Returns the TextWidget fragment stored under tag in the activity's fragment manager, and
	 * creates it inside baseView when it is absent. An existing widget is returned as it is, so a
	 * new label is not applied to it. commit is asynchronous, so a newly created widget is not yet
	 * attached when it is returned.
	 */
	public static TextWidget attachTextWidget(ViewGroup baseView,
			String label,
			String tag) {
		if (tag.isEmpty()) {
			throw new IllegalArgumentException("Attempting to initialize fragment with an empty tag");
		}

		baseView.setBackgroundColor(ResourceResolver.instance
				.getColor2(R.string.alias_io_form_row_background_color_txt));

		Context context = baseView.getContext();
		TextWidget widget;
		if (context instanceof AppCompatActivity) {
			FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();

			widget = (TextWidget) fm.findFragmentByTag(tag);
			if (widget == null) {
				widget = new TextWidget<>();

				Bundle args = new Bundle();
				args.putString("widget_label", label);
				// entry_type is stored as an explicit null Serializable in the arguments.
				args.putSerializable("entry_type", null);

				widget.setArguments(args);

				FragmentTransaction ts = fm.beginTransaction();
				ts.add(baseView.getId(), widget, tag);
				ts.commit();
			}
		} else {
			// Any context that is not an AppCompatActivity throws, including a ContextWrapper
			// around one, because only the direct instanceof check is made.
			throw new IllegalStateException("CalroNex added to non-Activity context");
		}

		return widget;
	}

	/**
	 * Writes private fields of TextInputLayout by name through reflection. resetDefaults controls
	 * the hint colour, and resetFocused controls the focused text colour and stroke colour.
	 */
	public static void setTextInputColors(TextInputLayout layout, int defaultColor,
		boolean resetDefaults, int focusedColor, boolean resetFocused) {
		try {
			if (resetDefaults) {
				Field f1 = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
				f1.setAccessible(true);
				// The state set {0} matches any state, because a 0 ends the state spec, so the
				// colour applies everywhere.
				f1.set(layout, new ColorStateList(new int[][] { { 0 } },
						new int[] { defaultColor }));
			}

			if (resetFocused) {
				Field f1 = TextInputLayout.class.getDeclaredField("focusedTextColor");
				f1.setAccessible(true);
				f1.set(layout, new ColorStateList(new int[][] { { 0 } },
						new int[] { focusedColor }));

				Field f2 = TextInputLayout.class.getDeclaredField("focusedStrokeColor");
				f2.setAccessible(true);
				f2.set(layout, focusedColor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Finds the SearchView's inner text field by its framework identifier name, colours it, and
	 * adds a linked accessibility label through addAccessibleLabel. After that it sets the same
	 * label as the query hint.
	 */
	public static void labelSearchView(SearchView textView, CharSequence label,
			Integer textColor, Integer hintColor) {
		int textViewId = textView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);

		addAccessibleLabel(textView, label, textColor, hintColor, textViewId);

		textView.setQueryHint(label);
	}

	/**
	 * The label is inflated with textView as the parent for its layout params but attached with
	 * addView, after the existing children, so each call adds one more label. setLabelFor links
	 * the label to the text field for accessibility. textColor and hintColor are unboxed and must
	 * be non-null.
	 */
	public static void addAccessibleLabel(ViewGroup textView, CharSequence label,
			Integer textColor, Integer hintColor, int textViewId) {
		TextView view = (TextView) textView.findViewById(textViewId);

		view.setHintTextColor(hintColor.intValue());
		view.setTextColor(textColor.intValue());

		LayoutInflater inflater = LayoutInflater.from(textView.getContext());
		TextView labelView = (TextView) inflater.inflate(R.layout.generic_ada_label,
				textView, false);
		textView.addView(labelView);
		labelView.setLabelFor(view.getId());
		labelView.setText(label);
	}

	/**
	 * A non-null message shows a short snackbar and, 200 ms later, an accessibility announcement
	 * of the same text. The error is then set on the selected row when that row is a TextView. A
	 * null message clears the row's error with no snackbar.
	 */
	public static void setSpinnerError(Spinner vSpinner, CharSequence errorMessage) {
		if (errorMessage != null) {
			Snackbar sb = Snackbar
					.make(vSpinner, errorMessage, Snackbar.LENGTH_SHORT);
			sb.show();

			announceDelayed(vSpinner, errorMessage, 200L);
		}

		View selectedView = vSpinner.getSelectedView();
		if (selectedView != null && selectedView instanceof TextView) {
			TextView fakeSpinner = (TextView) selectedView;
			fakeSpinner.setError(errorMessage);
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
	 * has one, normally the main thread. The announcement is made from the root view, so vToIgnore
	 * only supplies the window to speak from.
	 */
	public static void announceDelayed(final View vToIgnore, final CharSequence announce, long delay) {
		new Handler().postDelayed(
        () -> vToIgnore.getRootView().announceForAccessibility(announce), delay);
	}

	/**
	 * 16dp at density 2.0 gives 32.0. "throw null" raises NullPointerException when no
	 * AppContext instance exists, and the other AppContext users share this guard.
	 */
	public static float dpToPx(int dp) {
		float value = dp;
		if (AppContext.getInstance() == null) {
			throw null;
		}
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, AppContext.context.getResources()
								.getDisplayMetrics());
	}

	/**
	 * Opens the platform "AndroidKeyStore" provider. getOrCreateKeyPair needs a store returned
	 * from here, because an unloaded KeyStore throws on use.
	 */
	public static KeyStore loadAndroidKeyStore()
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

		// Keystore must be loaded before it can be used
		keyStore.load(null);
		return keyStore;
	}

	/**
	 * Returns the RSA pair under keyAlias and creates it on first use, so repeated calls with the
	 * same alias return the same stored key.
	 */
	public static KeyPair getOrCreateKeyPair(KeyStore keyStore, String keyAlias)
			throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		if (!keyStore.containsAlias(keyAlias)) {
			KeyPairGenerator generator = KeyPairGenerator
					.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keyStore.getProvider());

			// New keys are 2048-bit RSA with public exponent F4 (65537), ECB mode, the
			// LOCAL_STORAGE padding and SHA-1 and SHA-256 digests, usable for encryption and
			// decryption. Because user authentication is required, private-key operations fail
			// until the user has authenticated.
			generator.initialize(
					new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT |
									KeyProperties.PURPOSE_DECRYPT)
							.setAlgorithmParameterSpec(
									new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
							.setBlockModes(KeyProperties.BLOCK_MODE_ECB)
							.setEncryptionPaddings(CipherPadding.LOCAL_STORAGE.paddingName)
							.setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256)
							.setUserAuthenticationRequired(true)
							.build());
			return generator.generateKeyPair();
		} else {
			// For an existing alias the private key is fetched with no password, which the Android
			// keystore does not use, and the public key comes from the alias's certificate. The
			// stored key's parameters are not compared with the ones above.
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, null);
			PublicKey publicKey = keyStore.getCertificate(keyAlias).getPublicKey();

			return new KeyPair(publicKey, privateKey);
		}
	}

	/**
	 * Builds the transformation as "RSA/ECB/<paddingName>" with Locale.US, so the text does not
	 * depend on the device locale, then initialises the cipher with the padding's parameter spec.
	 * Every Throwable is rethrown unchanged through sneakyThrow, including an undeclared
	 * InvalidKeyException such as the keystore's not-authenticated error.
	 */
	public static Cipher createRsaCipher(int mode, Key key, CipherPadding padding)
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		try {
			Cipher cipher = Cipher
					.getInstance(String.format(Locale.US,
							"%s/%s/%s", KeyProperties.KEY_ALGORITHM_RSA,
							KeyProperties.BLOCK_MODE_ECB, padding.paddingName));

			cipher.init(mode, key, padding.parameterSpec);
			return cipher;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public static void applyStrokeState(Context context, StrokeState state, View term) {
		// The view's background must be a GradientDrawable or the cast throws ClassCastException.
		// A null background skips the whole method.
		GradientDrawable backgroundDrawable = (GradientDrawable) term
				.getBackground();
		if (backgroundDrawable != null) {
			int strokeColor;
			float dpWidth;
			TypedValue value = new TypedValue();
			Resources.Theme theme = context.getTheme();
			// The stroke is chosen by ordinal, so reordering StrokeState's constants changes the
			// result. Ordinal 1 gets the theme accent at 2 dp, ordinal 2 the theme error colour at
			// 1 dp, and any other ordinal colorOnSurface at 38% of its alpha at 1 dp. The width is
			// rounded using the system display density, not the context's: 2 dp at density 2.625
			// gives (int)(5.25 + 0.5) = 5 px.
			switch (state.ordinal()) {
				case 1:
					theme.resolveAttribute(R.attr.colorAccent, value, true);
					strokeColor = value.data;
					dpWidth = 2.0f;
					break;
				case 2:
					theme.resolveAttribute(R.attr.colorError, value, true);
					strokeColor = value.data;
					dpWidth = 1.0f;
					break;
				default:
					theme.resolveAttribute(R.attr.colorOnSurface, value, true);
					int colorOnSurface = value.data;
					// Example: colorOnSurface with alpha 255 gives round(0.38 * 255) = round(96.9)
					// = 97, with the RGB channels unchanged.
					strokeColor = Color.argb(Math.round(.38f * Color.alpha(colorOnSurface)),
							Color.red(colorOnSurface), Color.green(colorOnSurface),
							Color.blue(colorOnSurface));
					dpWidth = 1.0f;
					break;
			}

			// Convert the dps to pixels, based on density scale
			int strokeWidth = (int) (dpWidth * Resources.getSystem()
					.getDisplayMetrics().density + .5f);

			// Apply stroke settings to drawable
			backgroundDrawable.setStroke(strokeWidth, strokeColor);
		}
	}

	/**
	 * Keeps only the ASCII digits of value, then puts a dash after every character except the
	 * last. Example: ("Card", "12a34") gives "Card 1-2-3-4". A value with no digits gives the name
	 * followed by a space.
	 */
	public static String formatWithDashes(String name, String value) {
		String cleanedInput = value;
		cleanedInput = cleanedInput.replaceAll("[^0-9]", "");
		return name.concat(" ").concat(cleanedInput.replaceAll(".(?!$)", "$0-"));
	}

	/**
	 * Decodes the file downsampled by decodeScaledFile, then rotates it by its EXIF orientation.
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeRotatedFile(String filePath) {
		Bitmap bitmap = decodeScaledFile(filePath);
		if (bitmap == null) {
			return null;
		}

		try {
			final ExifInterface ei = new ExifInterface(filePath);
			final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int angle = 0;
			// Only the three pure rotations are handled. Mirrored orientations, and any other
			// value, leave angle 0 and the bitmap unrotated.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;
			}

			if (angle != 0) {
				Matrix matrix = new Matrix();
				int maxWidth = bitmap.getWidth();
				int maxHeight = bitmap.getHeight();

				// Rotating about the centre and then creating a new bitmap lets createBitmap size
				// the result to the rotated bounds, so a 1024x768 bitmap becomes 768x1024 at 90 or
				// 270 degrees. The filter flag smooths the resampling.
				matrix.setRotate(angle, (float) maxWidth / 2, (float) maxHeight / 2);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, maxWidth, maxHeight, matrix, true);
			}
		} catch (IOException ex) {
			// rotation failed, use the original
		}

		return bitmap;
	}

	/**
	 * The first pass with inJustDecodeBounds fills only outWidth and outHeight.
	 * calculateInSampleSize turns those into a sample size for the real decode, aiming at
	 * 1024x768. A missing or undecodable file yields null from the second decode.
	 */
	public static Bitmap decodeScaledFile(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 1024, 768);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	public static Uri getResourceUri(Context context, int resourceId) {
		Resources resources = context.getResources();
		return new Uri.Builder()
				.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
				.encodedAuthority(resources.getResourcePackageName(resourceId))
				.encodedPath(String.valueOf(resourceId))
				.build();
	}

	/**
	 * Parses an SVG stream, plain or gzip-compressed, and renders it into a PictureDrawable sized
	 * from the document's own dimensions. Parse failures propagate as SVGParseException after the
	 * stream is closed.
	 */
	public static Drawable decodeSvgDrawable(InputStream inputStream) throws SVGParseException {
		SVG parsed;
		// A stream without mark support is wrapped, so its first bytes can be peeked and then
		// rewound.
		if (!inputStream.markSupported()) {
			inputStream = new BufferedInputStream(inputStream);
		}
		try {
			inputStream.mark(3);
			// The first two bytes are combined little-endian: gzip starts with 0x1F 0x8B, giving
			// 0x1F + (0x8B << 8) = 35615. An IOException while peeking leaves the stream as it is,
			// and parsing is still tried.
			int magic = inputStream.read() + (inputStream.read() << 8);
			inputStream.reset();
			// gzip header, the document is compressed
			if (magic == 35615) {
				GZIPInputStream gzipStream = new GZIPInputStream(inputStream);
				inputStream = new BufferedInputStream(gzipStream);
			}
		} catch (IOException ignored) {
		}
		try {
			// A 4096-byte mark is left for the parser. The finally block closes the stream whether
			// parsing succeeds or throws.
			inputStream.mark(4096);
			parsed = SVG.getFromInputStream(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
		}

		SVG svg = parsed;
		SVG root = svg;
		RectF viewBox = root.getDocumentViewBox();
		// A negative document width or height is treated as absent, which picks one of the sizing
		// branches below.
		Float width = root.getDocumentWidth() >= 0 ? Float.valueOf(root.getDocumentWidth()) : null;
		Float height = root.getDocumentHeight() >= 0 ? Float.valueOf(root.getDocumentHeight()) : null;
		final Picture picture;
		// Example: width 100 with a 200x50 viewBox and no height gives a height of 50 * 100 / 200
		// = 25, so the picture is 100x25. Both sizes are rounded up with ceil.
		if (width != null
				&& height != null) {
			float widthPixels = width;
			float heightPixels = height;
			picture = svg.renderToPicture((int) Math.ceil(widthPixels), (int) Math.ceil((double) heightPixels));
		} else if (width != null && viewBox != null) {
			float widthPixels = width;
			float heightPixels = viewBox.height() * widthPixels / viewBox.width();
			picture = svg.renderToPicture((int) Math.ceil(widthPixels), (int) Math.ceil((double) heightPixels));
		} else if (height != null && viewBox != null) {
			float heightPixels = height;
			picture = svg.renderToPicture((int) Math.ceil(viewBox.width() * heightPixels / viewBox.height()),
					(int) Math.ceil(heightPixels));
		} else {
			// With no usable size on either axis, the picture is rendered at a fixed 512 x 512.
			picture = svg.renderToPicture(512, 512);
		}

		return new PictureDrawable(picture);
	}

	/**
	 * Decodes a raster stream at density 320 into a BitmapDrawable, or into a NinePatchDrawable
	 * when NINEPATCH is requested. A stream that decodes to null throws IOException.
	 */
	public static Drawable decodeRasterDrawable(int resolution, Resources resources, ImageRequestOptions options,
	BufferedInputStream stream) throws IOException {
		// inScaled is true when resolution is at most 320 or the image is a nine-patch. Example:
		// resolution 320 targets density 240, so an image 100 px wide decodes 75 px wide.
		// Resolution 480 keeps target 480, but inScaled is false, so no density scaling happens.
		boolean noScaling = resolution <= 320 || options == ImageRequestOptions.NINEPATCH;
		int outputResolution = resolution == 320 ? 240 : resolution;

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inMutable = false;
		decodeOptions.inDensity = 320;
		decodeOptions.inTargetDensity = outputResolution;
		decodeOptions.inScaled = noScaling;

		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
		if (bitmap == null) {
			throw new IOException("image stream could not be decoded");
		}

		if (options == ImageRequestOptions.NINEPATCH) {
			NinePatchDrawable result = null;

			byte[] chunks;
			Bitmap chunkBitmap;
			// A bitmap that already carries a compiled nine-patch chunk is used directly;
			// otherwise the chunk is built from its border pixels below.
			if (bitmap.getNinePatchChunk() != null) {
				// use existing chunks data
				chunks = bitmap.getNinePatchChunk();
				chunkBitmap = bitmap;
			} else {
				// derive the chunk from the black marker pixels in the first row and column
				ArrayList<NinePatchSegment> hLengths = new ArrayList<>();
				ArrayList<NinePatchSegment> vLengths = new ArrayList<>();

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				// Scans row 0 for runs of opaque pure-black pixels. A run is recorded only when a
				// non-black pixel follows it, so a run touching the right edge is dropped.
				// Example: runs starting at pixels 3 and 10 yield the segments [0, 3] and [10,
				// width - 1], because the first run sets paddingStart to -1 and the second run
				// copies its own start into paddingStart.
				int segmentStart = -1, paddingStart = 0;
				for (int i = 0; i < width; i++) {
					int pixel = bitmap.getPixel(i, 0);
					int alpha = Color.alpha(pixel);
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					int blue = Color.blue(pixel);
					if (alpha != 0 && red == 0 && green == 0 && blue == 0) {
						if (segmentStart == -1) {
							segmentStart = i;
							if (paddingStart != 0) {
								paddingStart = i;
							}
						}
					} else if (segmentStart != -1) {
						NinePatchSegment seg = new NinePatchSegment();
						if (paddingStart == segmentStart) {
							seg.start = segmentStart;
							seg.end = width - 1;
						} else {
							seg.start = paddingStart;
							seg.end = segmentStart;
							paddingStart = -1;
						}

						segmentStart = -1;
						hLengths.add(seg);
					}
				}

				// Same scan down column 0 for the vertical segments, with segmentStart and
				// paddingStart reset first so the horizontal pass leaves no trace.
				segmentStart = -1;
				paddingStart = 0;
				for (int i = 0; i < height; i++) {
					int pixel = bitmap.getPixel(0, i);
					int alpha = Color.alpha(pixel);
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					int blue = Color.blue(pixel);
					if (alpha != 0 && red == 0 && green == 0 && blue == 0) {
						if (segmentStart == -1) {
							segmentStart = i;
							if (paddingStart != 0) {
								paddingStart = i;
							}
						}
					} else if (segmentStart != -1) {
						NinePatchSegment seg = new NinePatchSegment();
						if (paddingStart == segmentStart) {
							seg.start = segmentStart;
							seg.end = height - 1;
						} else {
							seg.start = paddingStart;
							seg.end = segmentStart;
							paddingStart = -1;
						}

						segmentStart = -1;
						vLengths.add(seg);
					}
				}

				// A chunk is built only when both axes have exactly two marker runs. Any other
				// count returns the plain bitmap, which does not stretch.
				if (hLengths.size() == 2 && vLengths.size() == 2) {
					int colorSize = 4
							* 9;
					// 32 + 8 * 2 + 8 * 2 + 36 = 100 bytes: 4 header bytes, seven zero ints (28),
					// four x-div ints (16), four y-div ints (16) and nine colour ints (36). Native
					// byte order matches what NinePatchDrawable reads.
					ByteBuffer buffer = ByteBuffer.allocate(32 + 8 * hLengths.size() +
							8 * vLengths.size() + colorSize)
							.order(ByteOrder.nativeOrder());
					// chunk header: flag, x div count, y div count, color count
					buffer.put((byte) 0x01);
					buffer.put((byte) (2 * hLengths.size()));
					buffer.put((byte) (2 * vLengths.size()));
					buffer.put((byte) 9);

					// zeroed header fields
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);
					buffer.putInt(0);

					// x divs, then y divs
					for (NinePatchSegment length : hLengths) {
						buffer.putInt(length.start);
						buffer.putInt(length.end);
					}
					for (NinePatchSegment length : vLengths) {
						buffer.putInt(length.start);
						buffer.putInt(length.end);
					}

					// populate color data
					int rgb = 1;
					for (int i = 0; i < 9; i++) {
						buffer.putInt(rgb);
					}

					chunks = buffer.array();
					// With the example segments h = [0, 3], [10, w - 1] and v = [0, 4], [12, h -
					// 1]: left = 2, cropWidth = 10 - 1 - 2 = 7, top = 4 and cropHeight = 12 - 4 =
					// 8.
					int left = hLengths.get(0).end - 1;
					int top = vLengths.get(0).end;
					int cropWidth = hLengths.get(1).start - 1 - left;
					int cropHeight = vLengths.get(1).start - top;

					Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
					int border = 1;
					// Pads the crop with a 1-pixel transparent border on every side and keeps the
					// crop's density, so the chunk's div offsets line up with the new bitmap.
					chunkBitmap = Bitmap
							.createBitmap(cropped.getWidth() + border * 2,
									cropped.getHeight() + border * 2, cropped.getConfig());
					chunkBitmap.setDensity(cropped.getDensity());

					Canvas canvas = new Canvas(chunkBitmap);
					canvas.drawColor(0x00000000); // clear
					canvas.drawBitmap(cropped, border, border, null);

					// Both source bitmaps are recycled here; only chunkBitmap is used from this
					// point on.
					bitmap.recycle();
					cropped.recycle();
				} else {
					// this ninepatch doesn't appear to be ninepatched,
					// default to an unstretchable png
					return new BitmapDrawable(resources, bitmap);
				}
			}

			// The padding is an empty Rect and no source name is given.
			result = new NinePatchDrawable(resources, chunkBitmap, chunks, new Rect(), null);
			if (result != null) {
				return result;
			}
		}

		return new BitmapDrawable(resources, bitmap);
	}

	/**
	 * Returns the first ImageRequestOptions constant, in declaration order, whose namePattern
	 * matches the whole name, so reordering the enum can change the result. RASTER is returned
	 * when none match.
	 */
	public static ImageRequestOptions resolveImageType(String name) {
		for (ImageRequestOptions option : ImageRequestOptions.values()) {
			if (option.namePattern.matcher(name).matches()) {
				return option;
			}
		}

		return ImageRequestOptions.RASTER;
	}

	public static Bitmap decodeBase64Bitmap(String base64Data) {
		// Bad Base64 throws IllegalArgumentException, and undecodable image data returns null.
		byte[] b = Base64.decode(base64Data.getBytes(), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * Checks both arguments for null, then returns RxLifecycle's transformer, which ends the bound
	 * stream when lifecycle emits event.
	 */
	public static <T, R> LifecycleTransformer<T> bindUntilEvent(Observable<R> lifecycle,
			R event) {
		checkNotNull(lifecycle, "lifecycle == null");
		checkNotNull(event, "event == null");
		return RxLifecycle.bindUntilEvent(lifecycle, event);
	}

	/**
	 * publish().refCount() shares one upstream subscription to lifecycle among all its subscribers
	 * while any are active. correspondingEvents maps each lifecycle event to the event that should
	 * end the binding.
	 */
	public static <T, R> LifecycleTransformer<T> bind(Observable<R> lifecycle,
			Func1<R, R> correspondingEvents) {
		checkNotNull(lifecycle, "lifecycle == null");
		checkNotNull(correspondingEvents, "correspondingEvents == null");
		ConnectableObservable<R> published = lifecycle.publish();
		Observable<R> shared = published.refCount();
		return RxLifecycle.bind(shared, correspondingEvents);
	}

	/**
	 * The map step uses AccountSummaryFilter and the filter step uses AccountSummaryMapper, and
	 * the observer updates listener. The caller owns the returned Subscription and must
	 * unsubscribe it to stop the updates.
	 */
	public static Subscription bindAccountSummaries(Observable<AccountSummary> accountSummaryListener,
			CurrencyWidget listener) {
		return accountSummaryListener.map(
        new AccountSummaryFilter(listener))
        .filter(new AccountSummaryMapper())
        .subscribe(new AccountSummaryObserver(
            listener));
	}

	/**
	 * Compares only the year and the day of year against the current time in the date's own time
	 * zone, so the time of day is ignored. Example: in the same year, day 120 against today's day
	 * 100 gives 1, which is true, and the same day gives 0, which is false. An earlier year stays
	 * -1 and a later year is 1.
	 */
	public static boolean isAfterToday(Calendar date) {
        Calendar now = Calendar.getInstance(date.getTimeZone());
		int today = -1;
		if (date.get(Calendar.YEAR) >= now.get(Calendar.YEAR)) {
			if (date.get(Calendar.YEAR) <= now.get(Calendar.YEAR)) {
				if (date.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR)) {
          today = -1;
				} else if (date.get(Calendar.DAY_OF_YEAR) <= now.get(Calendar.DAY_OF_YEAR)) {
					today = 0;
				} else {
					today = 1;
				}
			} else {
				today = 1;
			}
		}
		return today >= 1;
	}

	/**
	 * Label is the name plus a detail: the internal id, or else the account number masked by
	 * maskAccountNumber. Example: "Checking" with no id and number 123456789 gives "Checking
	 * (....6789)". With no detail, the name alone is returned, or "" when the name is null.
	 */
	public static CharSequence formatAccountLabel(AccountSummary account) {
		String name = account.getName();
		CharSequence detail = account.getInternalId();
		if (TextUtils.isEmpty(detail)) {
			String accountNumber = account.getAccountNumber();
			detail = TextUtils.isEmpty(accountNumber) ? null : maskAccountNumber(accountNumber);
		}
		if (detail == null) {
			return name == null ? "" : name;
		}
		return name + " " + detail;
	}

	/**
	 * Same as prefixAccountLabel with no prefix.
	 */
	public static CharSequence describeAccount(AccountSummary account, CharSequence alternateBase) {
		return prefixAccountLabel(null, account, alternateBase);
	}

	/**
	 * An account, when given, always wins over alternateBase; with neither, the base text is "". A
	 * non-null prepend is joined with one space, e.g. "From" and "Savings (....1234)" give "From
	 * Savings (....1234)".
	 */
	public static CharSequence prefixAccountLabel(CharSequence prepend,
			final AccountSummary accountSummary,
			CharSequence alternateBase) {
		CharSequence accountText = alternateBase != null ? alternateBase : "";
		if (accountSummary != null) {
			accountText = formatAccountLabel(accountSummary);
		}
		if (prepend != null) {
			accountText = prepend + " " + accountText;
		}
		return accountText;
	}

	/**
	 * Falls back in order: the name, then the internal id, then the last four characters of the
	 * account number as "(....1234)", and finally "". An UnsupportedOperationException from the
	 * getters on this path also yields "".
	 */
	public static CharSequence getAccountDisplayName(final AccountSummary accountSummary) {
		String accountName = accountSummary.getName();
		if (TextUtils.isEmpty(accountName)) {
			accountName = accountSummary.getInternalId();
			if (TextUtils.isEmpty(accountName)) {
				try {
					accountName = accountSummary.getAccountNumber();
					if (!TextUtils.isEmpty(accountName)) {
						accountName = new StringBuilder().append("(....")
								.append(accountName.subSequence(Math.max(0, accountName.
										length()
										- 4), accountName.length()))
								.append(")").toString();

					} else {
						accountName = "";
					}
				} catch (UnsupportedOperationException ex) {
					accountName = "";
				}
			}
		}
		return accountName;
	}

	/**
	 * Keeps the last four characters inside "(....)": "123456789" gives "(....6789)", and a
	 * shorter input such as "12" is kept whole as "(....12)".
	 */
	public static CharSequence maskAccountNumber(CharSequence endDigits) {
		int dotCount = 4;
		int start = Math.max(0, endDigits.length() - dotCount);
		CharSequence sub = endDigits.subSequence(start, endDigits.length());
		return new StringBuilder().append("(....").append(sub).append(")").toString();
	}

	/**
	 * JPEG quality comes from the image_quality_post integer resource. throw null raises
	 * NullPointerException when no AppContext instance exists.
	 */
	public static byte[] compressToJpeg(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		if (AppContext.getInstance() == null) {
			throw null;
		}
		bitmap.compress(format,
				AppContext.context.getResources()
						.getInteger(IntegerResourceIds.image_quality_post),
				stream);

		return stream.toByteArray();
	}

	/**
	 * Writes the bytes to a new file named by a random UUID plus ".jpg" in the app's private files
	 * directory and returns that name, not a path. An IOException returns null after printing the
	 * stack trace.
	 */
	public static String saveImageToFiles(byte[] cancelledCheck) {
		String fileName = UUID.randomUUID().toString() + ".jpg";
		FileOutputStream fos = null;
		try {
			if (AppContext.getInstance() == null) {
				throw null;
			}
			File file = new File(AppContext.context.getFilesDir(), fileName);
			fos = new FileOutputStream(file);
			fos.write(cancelledCheck);
			return fileName;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					// A return in finally replaces the try block's return, so a failed close
					// yields null even when the write succeeded.
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Loads the private image with EXIF rotation, recompresses it with compressToJpeg, recycles
	 * the bitmap, and returns Base64 text with no line breaks. Returns null when the file cannot
	 * be decoded.
	 */
	public static String loadImageAsBase64(String fileName) {
		Bitmap imageBitmap = loadPrivateImage(fileName);
		if (imageBitmap == null) {
			return null;
		}

		byte[] output = compressToJpeg(imageBitmap);
		imageBitmap.recycle();

		return Base64.encodeToString(output, Base64.NO_WRAP);
	}

	/**
	 * Skips characters of checkForPrefix until one equals pattern's first character, then requires
	 * the rest of pattern to follow contiguously. The first mismatch after a partial match stops
	 * the search with no retry. Example: ("xabc", "abc") gives true; ("aabc", "abc") matches 'a',
	 * then meets 'a' instead of 'b' and gives false.
	 */
	public static boolean containsSequence(String checkForPrefix, String pattern) {
		if (checkForPrefix == null || pattern == null) {
			return false;
		}

		if (pattern.length() > checkForPrefix.length()) {
			return false;
		}

		int willReplaceIndex = 0;
		int willNextIndex = 0;
		do {
			char willDigit = checkForPrefix.charAt(willReplaceIndex);
			char nextDigit = pattern.charAt(willNextIndex);
			if (willDigit == nextDigit) {
				willReplaceIndex++;
				willNextIndex++;
			} else if (willNextIndex > 0) {
				break;
			} else {
				willReplaceIndex++;
			}
		} while (willReplaceIndex < checkForPrefix.length() && willNextIndex < pattern.length());

		return willNextIndex == pattern.length();
	}

	/**
	 * Decodes once for bounds only, then with a sample size from the longer side: (max - 1) / 2048
	 * + 1. Example: 5000 px gives 4999 / 2048 + 1 = 3, 2049 gives 2, and 2048 or less gives 1.
	 */
	public static Bitmap decodeSampledBitmap(byte[] encodedData) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(encodedData, 0, encodedData.length, options);

		options.inJustDecodeBounds = false;
		options.inSampleSize = (Math.max(options.outWidth, options.outHeight) - 1) /  (2 * 1024) + 1;
		return BitmapFactory.decodeByteArray(encodedData, 0, encodedData.length, options);
	}

	/**
	 * getFileStreamPath resolves fileName inside the app's private files directory, so a name
	 * containing a path separator throws IllegalArgumentException. The result is the decoded,
	 * EXIF-rotated bitmap, or null.
	 */
	public static Bitmap loadPrivateImage(String fileName) {
		if (AppContext.getInstance() == null) {
			throw null;
		}
		File filePath = AppContext.context.getFileStreamPath(fileName);
		return decodeRotatedFile(filePath.getAbsolutePath());
	}

	/**
	 * Reads the platform camera info for cameraId and maps its facing to a lens position, 2 being
	 * the external camera. Any other facing value throws IllegalArgumentException. The last
	 * Characteristics argument is true only for the front lens.
	 */
	public static final Characteristics getCameraDescriptor(int cameraId) {
		LensPosition lensPosition;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int facing = info.facing;
		switch (facing) {
			case Camera.CameraInfo.CAMERA_FACING_BACK:
				lensPosition = LensPosition.Back.INSTANCE;
				break;
			case Camera.CameraInfo.CAMERA_FACING_FRONT:
				lensPosition = LensPosition.Front.INSTANCE;
				break;
			case 2:
				lensPosition = LensPosition.External.INSTANCE;
				break;
			default: throw new IllegalArgumentException("Lens position " + facing + " is not supported.");
		}
		return new Characteristics(
				cameraId, lensPosition, toOrientation(info.orientation), Intrinsics.areEqual(lensPosition, LensPosition.Front.INSTANCE));
	}

	/**
	 * Maps the sensor mount angle to an orientation; 0 and 360 both mean portrait. Any other
	 * value, such as 45, throws IllegalArgumentException.
	 */
	public static final Orientation toOrientation(int degrees) {
		switch (degrees) {
			case 0:
			case 360:
				return Orientation.Vertical.Portrait.INSTANCE;
			case 90:
				return Orientation.Horizontal.Landscape.INSTANCE;
			case 180:
				return Orientation.Vertical.ReversePortrait.INSTANCE;
			case 270:
				return Orientation.Horizontal.ReverseLandscape.INSTANCE;
			default: throw new IllegalArgumentException("Cannot convert " + degrees + " to absolute Orientation.");
		}
	}

	/**
	 * Passes the function to fotoapparat's main-thread executor.
	 */
	public static final void runOnMainThread(Function0 function) {
		ExecutorKt.executeMainThread(function);
	}

	/**
	 * A device whose camera was already selected throws IllegalStateException, so each Device can
	 * be started only once. The orientation listener is installed and enabled only after
	 * openCamera succeeds. A CameraException goes to the callback instead of propagating; other
	 * exceptions propagate.
	 */
	public static final void startCamera(Device device, OrientationSensor orientationSensor,
			Function1<? super CameraException, Unit> mainThreadErrorCallback) {
		if (device.selectedCameraDevice.isCompleted()) {
			throw new IllegalStateException("Camera has already started!");
		}
		try {
			openCamera(device, orientationSensor);
			orientationSensor.listener = new DisplayOrientationListener(device);
			orientationSensor.rotationListener.enable();
		} catch (CameraException cameraException) {
			mainThreadErrorCallback.invoke(cameraException);
		}
	}

	/**
	 * Selects a camera from the device's list with its lens selector, finds the matching platform
	 * camera id, opens it and reads its capabilities, applies the configuration and orientation,
	 * sizes the preview view, and starts the preview.
	 */
	public static final void openCamera(Device device, OrientationSensor orientationSensor) {
		device.logger.recordMethod();
		Iterable availableCameras = device.cameras;
		Function1 lensPositionSelector = device.lensPositionSelector;
		// Collects the lens position of every available camera; toSet below removes duplicates
		// before the selector chooses one.
		ArrayList<LensPosition> positions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(availableCameras, 10));
		for (CameraDevice camera : (Iterable<CameraDevice>) availableCameras) {
			positions.add(camera.characteristics.lensPosition);
		}
		LensPosition selectedLensPosition = (LensPosition) lensPositionSelector.invoke(
				CollectionsKt.toSet((Iterable) positions));
		CameraDevice selectedCamera = null;
		for (CameraDevice camera : (Iterable<CameraDevice>) availableCameras) {
			if (Intrinsics.areEqual(camera.characteristics.lensPosition, selectedLensPosition)) {
				selectedCamera = camera;
				break;
			}
		}
		// The first camera with the chosen position completes selectedCameraDevice. When none
		// matches, it completes exceptionally with UnsupportedLensException, and getSelectedCamera
		// below reads that result.
		CompletableValue<CameraDevice> cameraSubject = device.selectedCameraDevice;
		if (selectedCamera != null) {
			cameraSubject.complete(selectedCamera);
		} else {
			cameraSubject.completeExceptionally(new UnsupportedLensException());
		}

		CameraDevice cameraDevice = device.getSelectedCamera();
		cameraDevice.logger.recordMethod();
		LensPosition lensPosition = cameraDevice.characteristics.lensPosition;
		// Tries platform ids 0 up to the camera count and takes the first whose facing maps to the
		// same lens position. No match throws CameraException.
		Iterator cameraIds = RangesKt.until(0, Camera.getNumberOfCameras()).iterator();
		Integer matchingId = null;
		while (cameraIds.hasNext()) {
			Object candidate = cameraIds.next();
			if (Intrinsics.areEqual(lensPosition, getCameraDescriptor(((Number) candidate).intValue()).lensPosition)) {
				matchingId = (Integer) candidate;
				break;
			}
		}
		if (matchingId == null) {
			throw new CameraException("Device has no camera for the desired lens position(s).");
		}
		int cameraId = matchingId;
		try {
			// Any RuntimeException from open, from reading the parameters or from creating the
			// preview stream is wrapped in a CameraException that names the lens position and id.
			Camera openCamera = Camera.open(cameraId);
			cameraDevice.camera = openCamera;
			cameraDevice.capabilities.complete(readCameraParameters(openCamera));
			cameraDevice.previewStream = new PreviewStream(cameraDevice.camera);
		} catch (RuntimeException openException) {
			String message = "Failed to open camera with lens position: " + lensPosition + " and id: " + cameraId;
			throw new CameraException(message, openException);
		}

		// The configuration is applied and the display orientation set before the preview size is
		// read, so the size reflects the applied configuration.
		UpdateConfigurationRoutineKt.updateCameraConfiguration(device, cameraDevice);
		cameraDevice.setDisplayOrientation(orientationSensor.lastKnownOrientationState);
		cameraDevice.logger.recordMethod();
		Camera camera = cameraDevice.camera;
		Orientation previewOrientation = cameraDevice.previewOrientation;
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size previewSize = parameters.getPreviewSize();
		Resolution resolution = new Resolution(previewSize.width, previewSize.height);
		// A horizontal preview orientation swaps width and height, e.g. 1920x1080 becomes
		// 1080x1920. An orientation that is neither Vertical nor Horizontal throws
		// NoWhenBranchMatchedException.
		if (!(previewOrientation instanceof Orientation.Vertical)) {
			if (!(previewOrientation instanceof Orientation.Horizontal)) {
				throw new NoWhenBranchMatchedException();
			}
			// width and height are swapped for this orientation
			resolution = new Resolution(resolution.height, resolution.width);
		}
		cameraDevice.logger.log("Preview resolution is: " + resolution);
		CameraView previewView = device.cameraRenderer;
		previewView.setScaleType(device.scaleType);
		previewView.setPreviewResolution(resolution);
		FocalPointSelector resolutionListener = device.focusPointSelector;
		// A focal-point listener is attached only when the device has a focus-point selector.
		if (resolutionListener != null) {
			resolutionListener.setFocalPointListener(new FocalPointListener(device));
		}
		// An IOException while attaching the surface or starting the preview is only logged, so
		// the camera stays open without a preview. Any other exception is rethrown unchanged
		// through sneakyThrow.
		try {
			cameraDevice.setDisplaySurface(device.cameraRenderer.getPreview());
			cameraDevice.startPreview();
		} catch (Exception previewException) {
			if (!(previewException instanceof IOException)) {
				throw sneakyThrow(previewException);
			}
			device.logger.log("Can't start preview because of the exception: " + previewException);
		}
	}

	/**
	 * Reverse of the focus-mode strings read in readCameraParameters; a mode with no matching
	 * string throws NoWhenBranchMatchedException.
	 */
	public static final String toFocusModeName(FocusMode focusMode) {
		String str;
		if (Intrinsics.areEqual(focusMode, FocusMode.EDOF.INSTANCE)) {
			str = "edof";
		} else if (Intrinsics.areEqual(focusMode, FocusMode.Auto.INSTANCE)) {
			str = "auto";
		} else if (Intrinsics.areEqual(focusMode, FocusMode.Macro.INSTANCE)) {
			str = "macro";
		} else if (Intrinsics.areEqual(focusMode, FocusMode.Fixed.INSTANCE)) {
			str = "fixed";
		} else if (Intrinsics.areEqual(focusMode, FocusMode.Infinity.INSTANCE)) {
			str = "infinity";
		} else if (Intrinsics.areEqual(focusMode, FocusMode.ContinuousFocusVideo.INSTANCE)) {
			str = "continuous-video";
		} else if (Intrinsics.areEqual(focusMode, FocusMode.ContinuousFocusPicture.INSTANCE)) {
			str = "continuous-picture";
		} else {
			throw new NoWhenBranchMatchedException();
		}
		return str;
	}

	/**
	 * Converts the platform Camera.Parameters into fotoapparat's Capabilities, building every
	 * collection as a Set so duplicates collapse.
	 */
	public static final Capabilities readCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		SupportedParameters capabilities = new SupportedParameters(parameters);
		Zoom zoom = capabilities.getSupportedZoom();

		ArrayList<Flash> flashModes = new ArrayList<>();
		// Flash and focus strings without a matching constant, such as an unknown vendor mode, are
		// skipped rather than failing.
		for (String value : capabilities.getFlashModes()) {
			Flash flashMode;
			switch (value) {
				case "on":
					flashMode = Flash.On.INSTANCE;
					break;
				case "off":
					flashMode = Flash.Off.INSTANCE;
					break;
				case "auto":
					flashMode = Flash.Auto.INSTANCE;
					break;
				case "torch":
					flashMode = Flash.Torch.INSTANCE;
					break;
				case "red-eye":
					flashMode = Flash.AutoRedEye.INSTANCE;
					break;
				default:
					flashMode = null;
					break;
			}
			if (flashMode != null) {
				flashModes.add(flashMode);
			}
		}
		Set flashModeSet = CollectionsKt.toSet((Iterable) flashModes);

		ArrayList<FocusMode> focusModes = new ArrayList<>();
		for (String value : capabilities.getFocusModes()) {
			FocusMode focusMode;
			switch (value) {
				case "continuous-video":
					focusMode = FocusMode.ContinuousFocusVideo.INSTANCE;
					break;
				case "auto":
					focusMode = FocusMode.Auto.INSTANCE;
					break;
				case "edof":
					focusMode = FocusMode.EDOF.INSTANCE;
					break;
				case "fixed":
					focusMode = FocusMode.Fixed.INSTANCE;
					break;
				case "macro":
					focusMode = FocusMode.Macro.INSTANCE;
					break;
				case "infinity":
					focusMode = FocusMode.Infinity.INSTANCE;
					break;
				case "continuous-picture":
					focusMode = FocusMode.ContinuousFocusPicture.INSTANCE;
					break;
				default:
					focusMode = null;
					break;
			}
			if (focusMode != null) {
				focusModes.add(focusMode);
			}
		}
		Set focusModeSet = CollectionsKt.toSet((Iterable) focusModes);

		// The supported-parameter values are cast to Number and Boolean and unboxed, so a null
		// from them throws NullPointerException.
		int maxFocusAreas = ((Number) capabilities.getMaxNumFocusAreas()).intValue();
		boolean canSmoothZoom = (Boolean) capabilities.getSupportedSmoothZoom();
		int maxMeteringAreas = ((Number) capabilities.getMaxNumMeteringAreas()).intValue();
		IntRange jpegQualityRange = capabilities.getJpegQualityRange();
		IntRange exposureCompensationRange = capabilities.getExposureCompensationRange();
		Set antiBandingModes = mapNotNullToSet((List) capabilities.getSupportedAutoBandingModes(), AntiBandingConverterKt::toAntiBandingMode);
		Set sensorSensitivities = CollectionsKt.toSet((Iterable) (List) capabilities.getSensorSensitivities());

		ArrayList<FpsRange> fpsRanges = new ArrayList<>();
		// Each platform FPS range is a two-element array, minimum first, in the platform's scaled
		// units, copied without conversion.
		for (int[] range : capabilities.getSupportedPreviewFpsRanges()) {
			int min = range[0];
			int max = range[1];
			fpsRanges.add(new FpsRange(min, max));
		}
		Set fpsRangeSet = CollectionsKt.toSet((Iterable) fpsRanges);

		Set<Resolution> pictureResolutions = toResolutions((List) capabilities.getPictureResolutions());
		Set<Resolution> previewResolutions = toResolutions((List) capabilities.getPreviewResolutions());
		return new Capabilities(zoom, flashModeSet, focusModeSet, canSmoothZoom, maxFocusAreas,
				maxMeteringAreas, jpegQualityRange, exposureCompensationRange, fpsRangeSet,
				antiBandingModes, pictureResolutions, previewResolutions, sensorSensitivities);
	}

	/**
	 * Copies each platform size to a Resolution; equal sizes collapse into one entry in the Set.
	 */
	public static final Set<Resolution> toResolutions(Collection<? extends Camera.Size> sizes) {
		Collection<Resolution> resolutions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sizes, 10));
		for (Camera.Size size : sizes) {
			resolutions.add(new Resolution(size.width, size.height));
		}
		return CollectionsKt.toSet(resolutions);
	}

	/**
	 * Asks the selector for a quality within fullRange. A null answer throws
	 * UnsupportedConfigurationException, and a value outside the range throws
	 * InvalidConfigurationException; e.g. 120 against 0..100 throws the latter.
	 */
	public static final int selectJpegQuality(Function1<? super IntRange, Integer> selector, IntRange fullRange) {
		Comparable valueInRange = selector.invoke(fullRange);
		if (valueInRange == null) {
			throw new UnsupportedConfigurationException("Jpeg quality", fullRange);
		}
		if (!fullRange.contains((Integer) valueInRange)) {
			throw new InvalidConfigurationException(valueInRange, Integer.class, fullRange);
		}
		return ((Number) valueInRange).intValue();
	}

	/**
	 * Applies parameterResolver to each value in order, drops null results and collapses
	 * duplicates into the returned Set.
	 */
	public static final <Parameter, Code> Set<Parameter> mapNotNullToSet(List<? extends Code> values,
			Function1<? super Code, ? extends Parameter> parameterResolver) {
		Collection<Parameter> resolved = new ArrayList<>();
		Iterator<? extends Code> iterator = values.iterator();
		while (iterator.hasNext()) {
			Parameter invoke = parameterResolver.invoke(iterator.next());
			if (invoke != null) {
				resolved.add(invoke);
			}
		}
		return CollectionsKt.toSet(resolved);
	}

	/**
	 * Returns its argument unchanged, or throws a NullPointerException with no message for null;
	 * checkNotNull and checkNotNullReference differ only in carrying a message.
	 */
	public static <T> T requireNotNull(T notNull) {
		if (notNull == null) {
			throw new NullPointerException();
		}
		return notNull;
	}

	public static <T> T checkNotNull(T obj, String message) {
		if (obj == null) throw new NullPointerException(message);
		return obj;
	}

	public static void checkArgument(boolean expression) {
		if (!expression) throw new IllegalArgumentException();
	}

	/**
	 * Decodes Base64 text into an X.509 SubjectPublicKeyInfo and builds an RSA public key from it.
	 * Bad Base64, an invalid key spec or a non-RSA key is rethrown unchanged through sneakyThrow.
	 */
	public static RSAPublicKey decodeRsaPublicKey(String publicKeyString) {
		try {
			byte[] publicKeyData = Base64.decode(publicKeyString, Base64.DEFAULT);

			KeyFactory keyFactory;
			try {
				keyFactory = KeyFactory.getInstance("RSA");
			} catch (NoSuchAlgorithmException ex) {
				throw new AssertionError("jvm is unable to generate RSA keys");
			}

			return (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyData));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Copies every top-level key as a string. Example: {"a":1,"b":null} gives a = "1" and b =
	 * null, and a nested object becomes its JSON text.
	 */
	public static Map<String, String> toStringMap(final JSONObject jsonObj) {
		final Map<String, String> map = new HashMap<>(jsonObj.length());
		final Iterator<String> keys = jsonObj.keys();
		while (keys.hasNext()) {
			final String key = keys.next();
			map.put(key, optStringOrNull(jsonObj, key));
		}
		return map;
	}

	/**
	 * JSON null, and a missing key, both give null, where optString alone would give a string.
	 */
	public static String optStringOrNull(JSONObject object, String key) {
		return object.isNull(key) ? null : object.optString(key);
	}

  /**
   * peek() detects an empty document: EOF before the first token returns JsonNull, while EOF after
   * it means truncated input and becomes JsonSyntaxException. Malformed input and bad numbers also
   * become JsonSyntaxException, and other IO errors become JsonIOException.
   */
  public static com.google.gson.JsonElement parseJson(com.google.gson.stream.JsonReader reader) {
    boolean isEmpty = true;
    try {
      reader.peek();
      isEmpty = false;
      return com.google.gson.internal.bind.TypeAdapters.JSON_ELEMENT.read(reader);
    } catch (EOFException empty) {
        if (isEmpty) return com.google.gson.JsonNull.INSTANCE;
        throw new com.google.gson.JsonSyntaxException(empty);
    } catch (com.google.gson.stream.MalformedJsonException malformed) {
        throw new com.google.gson.JsonSyntaxException(malformed);
    } catch (IOException io) {
        throw new com.google.gson.JsonIOException(io);
    } catch (NumberFormatException number) {
        throw new com.google.gson.JsonSyntaxException(number);
    }
  }

	public static void writeJson(com.google.gson.JsonElement element, com.google.gson.stream.JsonWriter writer) throws IOException {
		com.google.gson.internal.bind.TypeAdapters.JSON_ELEMENT.write(writer, element);
	}

	/**
	 * Each side is divided by the matching requested side, the smaller ratio is taken, and it is
	 * rounded down to a power of two. Example: 4000x3000 against 1024x768 gives min(3, 3) = 3,
	 * hence 2. An image smaller than requested gives 0, which BitmapFactory treats as 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int largerSide = Math.max(height, width);
    int smallerSide = Math.min(height, width);
		int largerReqSide = Math.max(reqHeight, reqWidth);
    int smallerReqSide = Math.min(reqHeight, reqWidth);

        return Integer.highestOneBit(
          Math.min((largerSide / largerReqSide), (smallerSide / smallerReqSide)));
    }

  /**
   * Copies in the collection's iteration order; a null element throws NullPointerException when
   * unboxed.
   */
  public static int[] toIntArray(Collection<Integer> correctQuestions) {
		final int[] correct = new int[correctQuestions.size()];

		int index = 0;
		for (Integer integer : correctQuestions) {
			correct[index] = integer;
			index++;
		}

		return correct;
	}

	/**
	 * Returns the boolean alias through getBooleanOr, with false as its default.
	 */
	public static boolean isMiSnapEnabled(ResourceResolver resources) {
		 boolean mock_misnap_enabled =
         resources.getBooleanOr(R.string.alias_is_misnap_enabled, false);
	    return mock_misnap_enabled;
	}

	public static <T> T checkNotNullReference(T reference, String errorMessage) {
		if (reference == null) {
			throw new NullPointerException(errorMessage);
		}
		return reference;
	}

	/**
	 * Builds the settings JSON for the capture workflow activity: CheckFront also gets config.geo
	 * 0, and every type gets capture mode 2 and torch mode 1. A JSONException is caught and
	 * dropped, keeping the keys already put. The settings travel as one string extra.
	 */
	public static Intent createMiSnapIntent(Context context, String documentType) {
		JSONObject misnapDocConfig = new JSONObject();
		try {
			misnapDocConfig.put("MiSnapDocumentType", documentType);
			if (documentType.equals("CheckFront")) {
				misnapDocConfig.put("config.geo", 0);
			}
			misnapDocConfig.put("MiSnapCaptureMode", 2);
			misnapDocConfig.put("MiSnapTorchMode", 1);
		} catch (JSONException jsonException) {
			jsonException.toString();
		}
		Intent cameraIntent = new Intent(context, MiSnapWorkflowActivity_UX2.class);
		cameraIntent.putExtra("misnap.miteksystems.com.JobSettings", misnapDocConfig.toString()
		);

		return cameraIntent;
	}

	/**
	 * instanceOrDefault, getInstanceOrDefault, getInstance, getTracker, getAnalytics and getLogger
	 * all end in getLogSink.
	 */
	public static LogSink instanceOrDefault() {
		return getInstanceOrDefault();
	}

	/** The same as {@link #getAccountDisplayName}. */
	public static CharSequence getAccountDisplayLabel(final AccountSummary accountSummary) {
		return getAccountDisplayName(accountSummary);
	}

	/** The same as {@link #containsSequence}. */
	public static boolean isSubsequence(String checkForPrefix, String pattern) {
		return containsSequence(checkForPrefix, pattern);
	}

	/** The same as {@link #loadBitmapWithExifRotation}. */
	public static Bitmap loadBitmapFromFile(String filePath) {
		return loadBitmapWithExifRotation(filePath);
	}

	/** The same as {@link #applyGlobalBackground}. */
	public static void styleContentView(View view) {
		applyGlobalBackground(view);
	}

	/** Sets the search field's hint and, when given, its text and hint colours. */
	public static void setupSearchViewHint(android.widget.SearchView searchView, String hint, Integer textColor, Integer hintColor) {
		searchView.setQueryHint(hint);
		final int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		// getIdentifier returns 0 when the framework id is unknown. That case skips the lookup,
		// and a null colour leaves the current one.
		final View field = id == 0 ? null : searchView.findViewById(id);
		if (field instanceof TextView) {
			if (textColor != null) ((TextView) field).setTextColor(textColor);
			if (hintColor != null) ((TextView) field).setHintTextColor(hintColor);
		}
	}

	/**
	 * Adds a read-only form row (a TextWidget labelled label) to container under the fragment tag,
	 * replacing a row with that tag; callers then set its text.
	 */
	public static io.form.widget.TextWidget addCalroNexFragment(ViewGroup container, String label, String tag) {
		final androidx.fragment.app.FragmentManager fm =
				((androidx.fragment.app.FragmentActivity) container.getContext()).getSupportFragmentManager();
		final io.form.widget.TextWidget widget = new io.form.widget.TextWidget();
		widget.setArguments(new Bundle());
		widget.setWidgetLabel(label);
		final androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
		// Removing the old fragment and adding the new one share one transaction, so the old row
		// leaves as the new one arrives. commit runs asynchronously.
		final androidx.fragment.app.Fragment previous = fm.findFragmentByTag(tag);
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.add(container.getId(), widget, tag).commit();
		return widget;
	}

	public static LogSink getInstanceOrDefault() {
		return getLogSink();
	}

	public static LogSink getInstance() {
		return getLogSink();
	}

	public static LogSink getTracker() {
		return getLogSink();
	}

	/**
	 * Returns the static logSink, or a fresh NoopLogSink on each call when it is unset. The no-op
	 * is not stored, so setting logSink later takes effect at once.
	 */
	public static LogSink getLogSink() {
		LogSink sink = UiHelper.logSink;
		return sink == null ? new NoopLogSink() : sink;
	}

	/**
	 * Reads the language from the default shared preferences, using the app's preference key and
	 * default value resources. throw null raises NullPointerException without an AppContext
	 * instance.
	 */
	public static String getLanguagePreference() {
		if (AppContext.getInstance() == null) {
			throw null;
		}
		Context context = AppContext.context;
		return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
				.getString(context.getString(ResourceIds.preference_key_language),
						context.getString(ResourceIds.preference_default_language));
	}

	/**
	 * Computed once and cached in cachedLocale. An empty preference gives the device default
	 * locale.
	 */
	public static Locale getLocale() {
		if (cachedLocale == null) {
			// Underscores become hyphens and every "sp" becomes "es", e.g. "sp_US" gives the tag
			// "es-US".
			String tag = getLanguagePreference().replace('_', '-').replace("sp", "es");
			cachedLocale = tag.equals("") ? Locale.getDefault() : Locale.forLanguageTag(tag);
		}
		return cachedLocale;
	}

	// Converts ARGB pixels to an NV21 (Y plane followed by interleaved V/U) buffer.
	public static byte[] toNv21(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int frameSize = width * height;
		int[] pixels = new int[frameSize];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// NV21 holds a full Y plane plus one V/U byte pair for each 2x2 block, hence frameSize * 3
		// / 2. Example: a 4x2 bitmap gives 8 Y bytes and 4 chroma bytes.
		byte[] yuv = new byte[frameSize * 3 / 2];
		int yIndex = 0;
		int uvIndex = frameSize;
		int index = 0;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int red = (pixels[index] & 0xff0000) >> 16;
				int green = (pixels[index] & 0xff00) >> 8;
				int blue = pixels[index] & 0xff;
				// Integer BT.601 coefficients scaled by 256 with +128 rounding. White (255, 255,
				// 255) gives Y = (220 * 255 + 128 >> 8) + 16 = 235 and U = V = 128.
				int y = ((66 * red + 129 * green + 25 * blue + 128) >> 8) + 16;
				int u = ((-38 * red - 74 * green + 112 * blue + 128) >> 8) + 128;
				int v = ((112 * red - 94 * green - 18 * blue + 128) >> 8) + 128;
				if (y < 0) {
					y = 0;
				} else if (y > 255) {
					y = 255;
				}
				yuv[yIndex++] = (byte) y;
				// Chroma is written only for even rows at an even running pixel index, V before U,
				// each clamped to 0..255.
				if (row % 2 == 0 && index % 2 == 0) {
					if (v < 0) {
						v = 0;
					} else if (v > 255) {
						v = 255;
					}
					yuv[uvIndex++] = (byte) v;
					int clampedU = 255;
					if (u < 0) {
						clampedU = 0;
					} else if (u <= 255) {
						clampedU = u;
					}
					yuv[uvIndex++] = (byte) clampedU;
				}
				index++;
			}
		}
		return yuv;
	}

	/**
	 * Allocates 4 bytes per pixel in native order, so the bitmap must use a 4-byte pixel format.
	 * rewind sets the position back to 0, so readers start at the first pixel.
	 */
	public static ByteBuffer toPixelBuffer(Bitmap bitmap) {
		int width = bitmap.getWidth();
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * width * 4).order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(buffer);
		((Buffer) buffer).rewind();
		return buffer;
	}

	/**
	 * Character.isDigit also accepts non-ASCII digits, such as Arabic-Indic digits, which are kept
	 * as they are.
	 */
	public static String digitsOnly(String value) {
		StringBuilder builder = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (Character.isDigit(c)) {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * The card type, given or inferred from the digits, sets the expected length, and only an
	 * exact length match is regrouped. 16 digits become four groups of four, "1234 5678 9012
	 * 3456"; 15 digits become 4-6-5, "1234 567890 12345". Any other case returns the original
	 * number, non-digits included.
	 */
	public static String formatCardNumber(String number, boolean stripNonDigits, CardType type) {
		String digits = stripNonDigits ? digitsOnly(number) : number;
		int numberLength = (type == null ? CardType.fromCardNumber(digits) : type).numberLength();
		if (digits.length() == numberLength) {
			if (numberLength == 16) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < 16; i++) {
					if (i != 0 && i % 4 == 0) {
						builder.append(' ');
					}
					builder.append(digits.charAt(i));
				}
				return builder.toString();
			}
			if (numberLength == 15) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < 15; i++) {
					if (i == 4 || i == 10) {
						builder.append(' ');
					}
					builder.append(digits.charAt(i));
				}
				number = builder.toString();
			}
		}
		return number;
	}

	/**
	 * Creates the pictures directory under the app's external files when needed. It names the
	 * photo JPEG_ plus a Locale.US timestamp and wraps it in a FileProvider URI for the given
	 * authority. The returned File is where the photo will be after capture. Directory failures
	 * are rethrown unchanged through sneakyThrow.
	 */
	public static Pair<Intent, File> createCaptureIntent(Context context, String authority) {
		try {
			Locale locale = Locale.US;
			String fileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new Date()) + ".jpg";
			String directoryPath = String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			File directory = new File(directoryPath);
			if (directory.exists()) {
				if (!directory.isDirectory()) {
					throw new IOException("file '" + directory.getAbsolutePath()
							+ "' already exists, but is not a directory");
				}
			} else if (!directory.mkdirs()) {
				throw new IOException("failed to create photo directory: " + directory.getAbsolutePath());
			}
			File photoFile = new File(directory, fileName);
			Uri uri = FileProvider.getUriForFile(context, authority, photoFile);
			// Flag 3 is FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION, so the
			// camera app can write to the URI passed as the "output" extra.
			return Pair.create(new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", uri).addFlags(3),
					photoFile);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Uses the application's theme only when asked and when one is set (non-zero); otherwise Holo
	 * Light.
	 */
	@TargetApi(11)
	public static void applyTheme(Activity activity, boolean useApplicationTheme) {
		activity.setTheme(useApplicationTheme && activity.getApplicationInfo().theme != 0
				? activity.getApplicationInfo().theme
				: android.R.style.Theme_Holo_Light);
	}

	/**
	 * Keyed by the ErrorDialogs class name, so at most one error dialog is tracked. An existing
	 * one keeps its original message, and showing is skipped when it is already added. An
	 * IllegalStateException from show, such as after the state was saved, is ignored, so nothing
	 * appears.
	 */
	public static void showErrorDialog(androidx.fragment.app.FragmentManager fragmentManager, boolean finishActivity, Throwable error) {
		String name = ErrorDialogs.class.getName();
		androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag(name);
		if (dialog == null) {
			dialog = ErrorDialogs.newInstance(error.getMessage(), finishActivity, -1);
		}
		if (!dialog.isAdded()) {
			try {
				dialog.show(fragmentManager, name);
			} catch (IllegalStateException ignored) {
			}
		}
	}

	/**
	 * Writes each distinct non-null string into the builder once and records its offset, so later
	 * tables can reuse the same offset.
	 */
	public static void addSharedString(String value, Map<String, Integer> offsets, com.google.flatbuffers.FlatBufferBuilder builder) {
		if (value != null && !offsets.containsKey(value)) {
			offsets.put(value, builder.createString(value));
		}
	}

	/**
	 * Returns the mapped value, or -1 for a null key or a missing entry.
	 */
	public static int getIntOrDefault(Map<String, Integer> map, Object key) {
		Integer result = -1;
		if (key != null) {
			Integer found = map.get(key);
			if (found != null) {
				result = found;
			}
		}
		return result;
	}

	/**
	 * True when java.net.URL accepts the string, meaning a known protocol and parseable syntax;
	 * host and reachability are not checked. null and malformed text give false.
	 */
	public static boolean isValidUrl(final String url) {
		try {
			new URL(url);
			return true;
		}
		catch (final Exception ex) {
			return false;
		}
	}

	// Flattens a crash report table into nested maps and serializes them to JSON.
	public static String crashReportToJson(HexAgentDataBundle report, int index) {
		com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
		gsonBuilder.enableComplexMapKeySerialization();
		gsonBuilder.serializeNulls();
		gsonBuilder.setPrettyPrinting();
		com.google.gson.Gson gson = gsonBuilder.create();
		HexAgentData entry = new HexAgentData();
		// A FlatBuffers vtable slot of 4, 6, 8, 10 or 12 is field 0 to 4, and 0 means absent.
		// __indirect(index * 4 + __vector(o)) follows the index-th 4-byte table offset of that
		// vector.
		int entriesOffset = report.__offset(4);
		if (entriesOffset != 0) {
			int position = report.__indirect(index * 4 + report.__vector(entriesOffset));
			ByteBuffer buffer = report.bb;
			entry.bb_pos = position;
			entry.bb = buffer;
		} else {
			entry = null;
		}
		HashMap<String, Object> map = new HashMap<>();

		// The four attribute loops use vector fields 4, 6, 8 and 10 for string, long, double and
		// boolean attributes, each item's key at slot 4 and value at slot 6.
		int stringIndex = 0;
		while (true) {
			int vectorOffset = entry.__offset(4);
			if (stringIndex >= (vectorOffset != 0 ? entry.__vector_len(vectorOffset) : 0)) {
				break;
			}
			Table item = new StringSessionAttribute();
			int itemOffset = entry.__offset(4);
			if (itemOffset != 0) {
				int position = entry.__indirect(stringIndex * 4 + entry.__vector(itemOffset));
				ByteBuffer buffer = entry.bb;
				item.bb_pos = position;
				item.bb = buffer;
			} else {
				item = null;
			}
			int keyOffset = item.__offset(4);
			String key = keyOffset != 0 ? item.__string(keyOffset + item.bb_pos) : null;
			int valueOffset = item.__offset(6);
			// All kinds share one map, so a key repeated across kinds keeps the value written
			// last. Missing long, double and boolean values become 0, 0.0 and false.
			map.put(key, valueOffset != 0 ? item.__string(valueOffset + item.bb_pos) : null);
			stringIndex++;
		}

		int longIndex = 0;
		while (true) {
			int vectorOffset = entry.__offset(6);
			if (longIndex >= (vectorOffset != 0 ? entry.__vector_len(vectorOffset) : 0)) {
				break;
			}
			Table item = new LongSessionAttribute();
			int itemOffset = entry.__offset(6);
			if (itemOffset != 0) {
				int position = entry.__indirect(longIndex * 4 + entry.__vector(itemOffset));
				ByteBuffer buffer = entry.bb;
				item.bb_pos = position;
				item.bb = buffer;
			} else {
				item = null;
			}
			int keyOffset = item.__offset(4);
			String key = keyOffset != 0 ? item.__string(keyOffset + item.bb_pos) : null;
			int valueOffset = item.__offset(6);
			map.put(key, valueOffset != 0 ? item.bb.getLong(valueOffset + item.bb_pos) : 0L);
			longIndex++;
		}

		int doubleIndex = 0;
		while (true) {
			int vectorOffset = entry.__offset(8);
			if (doubleIndex >= (vectorOffset != 0 ? entry.__vector_len(vectorOffset) : 0)) {
				break;
			}
			Table item = new DoubleSessionAttribute();
			int itemOffset = entry.__offset(8);
			if (itemOffset != 0) {
				int position = entry.__indirect(doubleIndex * 4 + entry.__vector(itemOffset));
				ByteBuffer buffer = entry.bb;
				item.bb_pos = position;
				item.bb = buffer;
			} else {
				item = null;
			}
			int keyOffset = item.__offset(4);
			String key = keyOffset != 0 ? item.__string(keyOffset + item.bb_pos) : null;
			int valueOffset = item.__offset(6);
			map.put(key, valueOffset != 0 ? item.bb.getDouble(valueOffset + item.bb_pos) : 0.0);
			doubleIndex++;
		}

		int booleanIndex = 0;
		while (true) {
			int vectorOffset = entry.__offset(10);
			if (booleanIndex >= (vectorOffset != 0 ? entry.__vector_len(vectorOffset) : 0)) {
				break;
			}
			Table item = new BoolSessionAttribute();
			int itemOffset = entry.__offset(10);
			if (itemOffset != 0) {
				int position = entry.__indirect(booleanIndex * 4 + entry.__vector(itemOffset));
				ByteBuffer buffer = entry.bb;
				item.bb_pos = position;
				item.bb = buffer;
			} else {
				item = null;
			}
			int keyOffset = item.__offset(4);
			String key = keyOffset != 0 ? item.__string(keyOffset + item.bb_pos) : null;
			int valueOffset = item.__offset(6);
			map.put(key, valueOffset != 0 && item.bb.get(valueOffset + item.bb_pos) != 0);
			booleanIndex++;
		}

		// Field 12 holds the handled exceptions; each one's scalar and string fields are read by
		// slot.
		int crashIndex = 0;
		while (true) {
			int vectorOffset = entry.__offset(12);
			if (crashIndex >= (vectorOffset != 0 ? entry.__vector_len(vectorOffset) : 0)) {
				break;
			}
			HandledException crash = new HandledException();
			int itemOffset = entry.__offset(12);
			if (itemOffset != 0) {
				int position = entry.__indirect(crashIndex * 4 + entry.__vector(itemOffset));
				ByteBuffer buffer = entry.bb;
				crash.bb_pos = position;
				crash.bb = buffer;
			} else {
				crash = null;
			}
			// Each exception writes the same keys (timestampMs, appUuidHigh, appUuidLow, name,
			// cause, message), and "thread N" is reused too, so with several exceptions the last
			// one's values remain.
			int timestampOffset = crash.__offset(10);
			map.put("timestampMs", timestampOffset != 0 ? crash.bb.getLong(timestampOffset + crash.bb_pos) : 0L);
			int uuidHighOffset = crash.__offset(6);
			map.put("appUuidHigh", uuidHighOffset != 0 ? crash.bb.getLong(uuidHighOffset + crash.bb_pos) : 0L);
			int uuidLowOffset = crash.__offset(4);
			map.put("appUuidLow", uuidLowOffset != 0 ? crash.bb.getLong(uuidLowOffset + crash.bb_pos) : 0L);
			int nameOffset = crash.__offset(12);
			map.put("name", nameOffset != 0 ? crash.__string(nameOffset + crash.bb_pos) : null);
			int causeOffset = crash.__offset(16);
			map.put("cause", causeOffset != 0 ? crash.__string(causeOffset + crash.bb_pos) : null);
			int messageOffset = crash.__offset(14);
			map.put("message", messageOffset != 0 ? crash.__string(messageOffset + crash.bb_pos) : null);
			int threadIndex = 0;
			while (true) {
				int threadsOffset = crash.__offset(18);
				if (threadIndex >= (threadsOffset != 0 ? crash.__vector_len(threadsOffset) : 0)) {
					break;
				}
				// Frames come from the report, but state, threadNumber, threadId and priority are
				// read from Thread.currentThread(), the thread running this method; crashed is
				// always false.
				Thread thread = Thread.currentThread();
				HashMap<String, Object> threadMap = new LinkedHashMap<>();
				int frameIndex = 0;
				while (true) {
					Table threadTable = crash.threads(threadIndex);
					int framesOffset = threadTable.__offset(4);
					if (frameIndex >= (framesOffset != 0 ? threadTable.__vector_len(framesOffset) : 0)) {
						break;
					}
					HashMap<String, Object> frameMap = new LinkedHashMap<>();
					Table fileFrame = crash.threads(threadIndex).frames(frameIndex);
					int fileNameOffset = fileFrame.__offset(10);
					frameMap.put("fileName", fileNameOffset != 0 ? fileFrame.__string(fileNameOffset + fileFrame.bb_pos) : null);
					Table lineFrame = crash.threads(threadIndex).frames(frameIndex);
					int lineNumberOffset = lineFrame.__offset(12);
					frameMap.put("lineNumber", lineNumberOffset != 0 ? lineFrame.bb.getLong(lineNumberOffset + lineFrame.bb_pos) : 0L);
					Table classFrame = crash.threads(threadIndex).frames(frameIndex);
					int classNameOffset = classFrame.__offset(6);
					frameMap.put("className", classNameOffset != 0 ? classFrame.__string(classNameOffset + classFrame.bb_pos) : null);
					Table methodFrame = crash.threads(threadIndex).frames(frameIndex);
					int methodNameOffset = methodFrame.__offset(8);
					frameMap.put("methodName", methodNameOffset != 0 ? methodFrame.__string(methodNameOffset + methodFrame.bb_pos) : null);
					threadMap.put("frame " + frameIndex, frameMap);
					frameIndex++;
				}
				threadMap.put("crashed", false);
				threadMap.put("state", thread.getState().toString());
				threadMap.put("threadNumber", thread.getId());
				threadMap.put("threadId", thread.getName());
				threadMap.put("priority", thread.getPriority());
				map.put("thread " + threadIndex, threadMap);
				threadIndex++;
			}
			crashIndex++;
		}

		// Serializes with the map's runtime class. The top-level HashMap keeps no key order, while
		// the LinkedHashMaps of threads and frames keep insertion order.
		Class<?> mapType = map.getClass();
		StringWriter writer = new StringWriter();
		try {
			gson.toJson(map, mapType, gson.newJsonWriter(writer));
		} catch (IOException ioException) {
			throw new com.google.gson.JsonIOException(ioException);
		}
		return writer.toString();
	}

  /**
   * Passes 0 for a null object and otherwise its a() value, and returns the native result code
   * unchanged.
   */
  public static int getDraItemInfo(TAS_OBJECT monitor_attributes_ref, int monitor_state,
      TAS_DRA_ITEM_INFO monitor_dra_info) {
    long ref = (monitor_attributes_ref == null) ?
        0 : monitor_attributes_ref.a();
    int tas_err = e_2.a(ref, monitor_state, TAS_DRA_ITEM_INFO.a(monitor_dra_info),
                                                               monitor_dra_info);
    return tas_err;
  }

  /**
   * ret_size is copied into a one-element array for the native call and copied back only when the
   * code is 0, so a failure leaves it untouched.
   */
  public static int getTasKeyValues(TAS_OBJECT monitor_attributes_ref, byte[] keys_key_values, TAS_LONG_REF ret_size)
  {
    long ref = (monitor_attributes_ref == null) ?
        0 : monitor_attributes_ref.a();

    long[] local_ret_size = new long[1];
    local_ret_size[0] = ret_size.get_value();

    int tas_err = e_2.a(ref, keys_key_values, local_ret_size);
    if (tas_err == 0) {
        ret_size.set_value(local_ret_size[0]);
    }
    return tas_err;
  }

  /**
   * Passes 0 for a null object and returns the native result code unchanged.
   */
  public static int releaseTasObject(TAS_OBJECT monitor_attributes_ref)
  {
    long ref = (monitor_attributes_ref == null) ?
        0 : monitor_attributes_ref.a();

    int tas_err = e_2.c(ref);
    return tas_err;
  }

  // The native call is asked twice: once for the length, then with a buffer padded by 5 bytes.
  public static int getStringAttribute(TAS_OBJECT monitor_attributes_ref, String key, TAS_STRING_REF value)
  {
    long ref = (monitor_attributes_ref == null) ?
        0 : monitor_attributes_ref.a();

    long[] value_len = new long[1];
    value_len[0] = 0;

    int tas_err = e_2.a(ref, key, null, value_len);
    if (tas_err == 0) {
      // Example: a reported length of 10 allocates 15 bytes, and the string is decoded from the
      // first 10 whatever the second call writes into value_len. A non-zero code from either call
      // leaves value untouched.
      value_len[0] += 5;
      int buffer_size = (int) value_len[0];
      byte[] local_value = new byte[buffer_size];
      tas_err = e_2.a(ref, key, local_value, value_len);
      if (tas_err == 0) {
          try {
              // UTF-8 is always supported on the platform, so this catch is never entered.
              value.set_value(new String(local_value, 0, buffer_size - 5, "UTF-8"));
          } catch (UnsupportedEncodingException erks) {
          }
      }
    }
    return tas_err;
  }

  /**
   * With value null only the size query runs. Otherwise the buffer is one byte larger than
   * ret_size, e.g. 8 gives 9 bytes, and the string is built in the platform default charset from
   * local_ret_size[0] - 1 bytes as it stands after the call. On success ret_size receives
   * local_ret_size[0] - 1 in both paths.
   */
  public static int readTasString(TAS_STRING_REF value, TAS_LONG_REF ret_size)
  {
    long local_ret_size[] = new long[1];
    local_ret_size[0] = ret_size.get_value();

    int tas_err;
    if (value == null) {
      tas_err = e_2.a(null, local_ret_size);
    } else {
      local_ret_size[0] = local_ret_size[0] + 1;
      byte[] local_value = new byte[(int) local_ret_size[0]];
      tas_err = e_2.a(local_value, local_ret_size);
      if (tas_err == 0) {
        value.set_value(new String(local_value, 0, ((int) local_ret_size[0]) - 1));
      }
    }
    if (tas_err == 0) {
        ret_size.set_value(local_ret_size[0] - 1);
    }
    return tas_err;
  }

	/**
	 * The unchecked cast to T is erased, so a checked exception leaves without being declared. The
	 * RuntimeException return type lets callers write throw sneakyThrow(x) and satisfy flow
	 * analysis.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static LogSink getAnalytics() {
		return getLogSink();
	}

	public static LogSink getLogger() {
		return getLogSink();
	}

	public static TextInputLayout getInputLayout(TextInputEditText editText) {
		return getTextInputLayout(editText);
	}

	public static void setErrorText(TextView target, CharSequence error) {
		setError(target, error);
	}

	public static KeyStore getKeyStore()
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		return loadAndroidKeyStore();
	}

	public static KeyPair getKeyPair(KeyStore keyStore, String keyAlias)
			throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		return getOrCreateKeyPair(keyStore, keyAlias);
	}

	public static Cipher createCipher(int mode, Key key, CipherPadding padding)
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		return createRsaCipher(mode, key, padding);
	}

	public static byte[] compressBitmapToJpeg(Bitmap bitmap) {
		return compressToJpeg(bitmap);
	}

	public static Bitmap loadBitmapWithExifRotation(String filePath) {
		return decodeRotatedFile(filePath);
	}

	public static Drawable decodeDrawable(int resolution, Resources resources, ImageRequestOptions options,
			BufferedInputStream stream) throws IOException {
		return decodeRasterDrawable(resolution, resources, options, stream);
	}

	public static Pair<Intent, File> createPhotoCaptureIntent(Context context, String authority) {
		return createCaptureIntent(context, authority);
	}

	public static ConfirmDialogBuilder createCancelPaymentDialog() {
		return cancelPaymentDialog();
	}

	public static ConfirmDialogBuilder fingerprintEnrollmentSuccessConfig() {
		return fingerprintEnrollSuccessDialog();
	}

	public static void setWindowBackground(Activity activity, int defaultBackground) {
		loadWindowBackground(activity, defaultBackground);
	}

	/** Sets the alias's image as the window background of a window of the given size. */
	public static void setSizedWindowBackground(Activity activity, int background, int width, int height) {
		final Drawable drawable = ResourceResolver.instance.getDrawable2(background);
		if (drawable != null) {
			// The bounds are set before the drawable is installed. A null alias drawable falls
			// back to loadWindowBackground with the same alias.
			drawable.setBounds(0, 0, width, height);
			activity.getWindow().setBackgroundDrawable(drawable);
		} else {
			loadWindowBackground(activity, background);
		}
	}

	/** The login background: the loaded landscape image, or else the window background of the alias. */
	public static void applyCloudImage(Activity activity, int background, Drawable drawable, View view) {
		if (drawable != null) {
			view.setBackground(drawable);
		} else {
			loadWindowBackground(activity, background);
		}
	}

	/**
	 * Always loads the window background from the alias, with no drawable to try first.
	 */
	public static void applyCloudImage(Activity activity, int background) {
		loadWindowBackground(activity, background);
	}

	/** Tints the status bar with the brand colour of the login and springboard screens. */
	public static void styleBrandedScreen(Activity activity, View contentView, ResourceResolver resolver, boolean landscape) {
		final Integer color = resolver.getColor2(R.string.alias_navbar_background_col);
		if (color != null) {
			activity.getWindow().setStatusBarColor(color);
		}
	}

	public static void applyBackground(View view) {
		applyGlobalBackground(view);
	}

	public static void setButtonColors(MaterialButton button, String text, Integer backgroundColor, Integer textColor) {
		styleButton(button, text, backgroundColor, textColor);
	}

	public static void applyButtonStyle(MaterialButton button, String text, Integer backgroundColor, Integer textColor) {
		styleButton(button, text, backgroundColor, textColor);
	}

	public static void applyInputColors(TextInputLayout layout, int defaultColor, boolean resetDefaults,
			int focusedColor, boolean resetFocused) {
		setTextInputColors(layout, defaultColor, resetDefaults, focusedColor, resetFocused);
	}

	/** Focuses the view and announces the text for accessibility after the delay. */
	public static void focusAndAnnounce(View view, CharSequence announce, long delay) {
		view.requestFocus();
		announceDelayed(view, announce, delay);
	}

	/** Outlines a form field by its state: error colour in error, the normal outline otherwise. */
	public static void applyStrokeForState(Context context, app.core.ioform.state.FieldState state, View view) {
		// Every FieldState other than ERROR maps to StrokeState.NORMAL.
		applyStrokeState(context, state == app.core.ioform.state.FieldState.ERROR ? StrokeState.ERROR : StrokeState.NORMAL, view);
	}

	/** Shows the message as the error of the spinner's selected row; null clears it. */
	public static void showSpinnerError(Spinner spinner, CharSequence message) {
		if (spinner.getSelectedView() instanceof TextView) {
			((TextView) spinner.getSelectedView()).setError(message);
		}
	}

	public static byte[] bitmapToYuv(Bitmap bitmap) {
		return toNv21(bitmap);
	}

	/** Shows each selected account's balance as the amount row's helper text; null clears it. */
	public static Subscription observeAccountDetails(Observable<? extends AccountSummary> selections,
			CurrencyWidget amountRow) {
		// A null account or a null primary balance clears the helper text; a row whose layout is
		// null is skipped. The caller owns the Subscription and must unsubscribe it.
		return selections.subscribe(account -> {
			if (amountRow.layout != null) {
				amountRow.layout.setHelperText(account == null || account.getPrimaryBalance() == null ? null
						: MoneyParser.format(account.getPrimaryBalance()));
			}
		});
	}

	/** Whether the day is after today, ignoring the time of day; false for null. */
	public static boolean isDateInFuture(Calendar date) {
		return date != null && isAfterToday(date);
	}

	/** Whether the date is after today, ignoring the time of day; false for null. */
	public static boolean isDateInFuture(java.util.Date date) {
		if (date == null) {
			return false;
		}
		// The Date is placed in a Calendar with the default time zone, so "today" is decided in
		// that zone.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return isAfterToday(calendar);
	}
}
