package com.dortevik.app.register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.data.AppState;
import app.net.security.HttpHelper;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.webview.AttachImageBridge;
import app.core.util.web.BaseWebViewClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bare-bones web view container for registration and user maintenance
 */
public class RegisterActivity extends BaseActivity {

	public WebView      webView;

	/**
	 * Creates an {@link Intent} to launch this activity with the provided parameters
	 * 
	 * @param titleKey
	 *            The string key of the page to load
	 * @param parameters
	 *            An optional {@link java.util.Map} of params to send to the back end (when null, defaults to the base
	 *            parameters provided by {@link AppState#getBaseParams()}).
	 * 
	 * @return A fully qualified and configured {@link Intent}
	 */
	public static Intent createIntent(int titleKey, Map<String, String> parameters,
	        CharSequence defaultSuccessMessage, CharSequence defaultFailureMessage) {

		// When a map is supplied, it is the caller's map that gets the "samiurl" entry added.
		if (parameters == null) {
			parameters = AppState.getBaseParams();
		}

		ResourceResolver resolver = ResourceResolver.instance;
		parameters.put("samiurl", resolver.getStaticUri(null).toString());

		return new Intent(App.sharedInstance.getApplicationContext(), RegisterActivity.class)
		        .setData(resolver.getDataUri(resolver.getTextValue(titleKey)))
		        .putExtra("com.dortevik.intent.extra.POST_DATA", HttpHelper.encodeQueryParams(parameters))
		        .putExtra("com.dortevik.intent.extra.DEFAULT_SUCCESS_MESSAGE", defaultSuccessMessage)
		        .putExtra("com.dortevik.intent.extra.DEFAULT_FAILURE_MESSAGE", defaultFailureMessage);
	}

	public static Intent createIntent(int titleKey, Map<String, String> parameters) {
		return createIntent(titleKey, parameters, null, null);
	}

	/*
	 * ================================================ SUPERCLASS OVERRIDES ================================================
	 */

	@Override
	public void onAfterCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview);
		UiHelper.setupSimpleActionBar(this, null);

		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new UserValidatedWebClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.addJavascriptInterface(new AttachImageBridge(this), "Android");

		showProgressDialog(108);

		// The flag picks GET or POST. A GET load uses only the data URI and ignores POST_DATA.
		if (ResourceResolver.instance.getBoolean(R.string.alias_use_get_request_for_user_maintenance_and_registration)) {
			webView.loadUrl(getIntent().getDataString());
		} else {
			HttpHelper.postBytesToWebView(webView, getIntent().getDataString(),
			        getIntent().getByteArrayExtra("com.dortevik.intent.extra.POST_DATA"));
		}
	}

	/**
	 * Dismisses the progress dialogs of the given activity
	 */
	public static void refresh(RegisterActivity activity) {
		activity.dismissProgressDialogs();
	}

	/**
	 * Formulates an {@link Intent} containing the response values, sets the result, and terminates the activity
	 * 
	 * @param jsonobject
	 *            The {@link JSONObject} containing the unpacked results
	 */
	public void handleResponse(JSONObject jsonobject) {

		// A missing code counts as 201. The code goes straight to setResult, so callers receive
		// 200 or 201 as the result code, not RESULT_OK.
		int code = jsonobject.optInt("code", 201);
		CharSequence message = UiHelper.optStringOrNull(jsonobject, "message");

		// The launching intent is reused as the result, so the caller also gets back its original
		// extras, POST_DATA included.
		Intent result = getIntent();

		// With the two-argument createIntent both defaults are null, so an empty message leaves
		// the MESSAGE extra null.
		if (!TextUtils.isEmpty(message)) {
			result.putExtra("com.dortevik.extra.MESSAGE", message);
		} else {
			result.putExtra("com.dortevik.extra.MESSAGE", code == 200
			        ? getIntent().getCharSequenceExtra("com.dortevik.intent.extra.DEFAULT_SUCCESS_MESSAGE") : getIntent()
			                .getCharSequenceExtra("com.dortevik.intent.extra.DEFAULT_FAILURE_MESSAGE"));
		}

		setResult(code, result);
		finish();
	}

	/**
	 * This class implements a WebViewClient such that a request response of "CustomEvent/userValidated" will dismiss
	 * the activity, setting a result code of {@link Activity#RESULT_OK}
	 */
	public class UserValidatedWebClient extends BaseWebViewClient{

		@Override
		public void onLoadResource(WebView view, String url) {
			// Every resource load dismisses the progress dialog shown in onAfterCreate, so it
			// closes as soon as the page starts fetching.
			refresh(RegisterActivity.this);

			Uri uri = Uri.parse(url);

			// The host match ignores case, but the path must be exactly "/userValidated".
			if (uri.getHost() != null && uri.getHost().equalsIgnoreCase("CustomEvent") && uri.getPath() != null
			        && uri.getPath().equals("/userValidated")) {
				// This path sets RESULT_OK with no extras and never goes through handleResponse.
				webView.stopLoading();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				super.onLoadResource(view, url);
			}
		}
	}
}
