package com.dortevik.app.a2a.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.a2a.bridge.AddAccountJsBridge;
import app.net.security.HttpHelper;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link BaseActivity} that handles displaying a
 * {@link android.webkit.WebView} containing the portion of the site that
 * allows for adding new external accounts.
 */
public class AccountToAccountCreateExternalAccount extends BaseActivity
{
	//-- Web view containing the site that handles new external accounts. --//
	public WebView webView;

	@Override
	public void onAfterCreate(final Bundle savedState)
	{
        /* Initialize the visual layout. */
		setContentView(R.layout.account_to_account_create_external_account);
		UiHelper.applyGlobalBackground(findViewById(android.R.id.content));

        /* Set up the action bar. */
        UiHelper.setupActionBar(this,
                                ResourceResolver.instance
                                                .getTextValue(R.string.alias_dashboard_screentitleretailplus_createpayee_txt),
                                false);
		/* Get some UI references and other references. */
		this.webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void onPostCreate(final Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		final String createAccountUrl = ResourceResolver.instance
				.getDataUrl(R.string.alias_a2a_create_external_account_url_txt);

		{
            /* Initialize the web view. */
			final WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);

            /* Don't save form data. */
			webSettings.setSaveFormData(false);
			this.webView.clearFormData();

            /* Initialize the web view client. */
			this.webView.setWebViewClient(new CreateAccountWebViewClient());

			final ApplicationInfo applicationInfo = this.getApplicationInfo();
			boolean isDebug = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

			if (isDebug)
			{
				/* Debugging for the web view. */
				WebView.setWebContentsDebuggingEnabled(true);

                /* Set the web chrome client. */
				this.webView.setWebChromeClient(new WebChromeClient()
				{
					@Override
					public boolean onConsoleMessage(ConsoleMessage consoleMessage)
					{
						/* The console messages are read but not logged. */
						consoleMessage.message();
						consoleMessage.lineNumber();
						consoleMessage.sourceId();

						return true;
					}
				});
			}

			/* Add the JavaScript bridge. */
			this.webView.addJavascriptInterface(new AddAccountJsBridge(this), "Android");

			/* Determine if we're restoring from a saved state or not. */
			if (savedInstanceState != null)
			{
				this.webView.restoreState(savedInstanceState);
			}
			else
			{
				HttpHelper.postSessionToWebView(webView, createAccountUrl);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		this.webView.saveState(outState);
	}

	/*
	 * Define and implement the web view client class.
	 */

	private class CreateAccountWebViewClient extends WebViewClient
	{

		@Override
		public void onPageStarted(final WebView view,
                                  final String url,
                                  final Bitmap favicon)
		{
			showProgressDialog(104);
		}

		@Override
		public void onPageFinished(final WebView view, final String url)
		{
			dismissProgressDialogs();
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
			final String allowedHost = Uri.parse(ResourceResolver.instance
					.getDataUrl(R.string.alias_a2a_create_external_account_url_txt)).getHost();
			if (allowedHost != null && allowedHost.equalsIgnoreCase(Uri.parse(url).getHost()))
			{
				view.loadUrl(url);
			}
			else
			{
				/* Other hosts open in another app, away from the JavaScript bridge. */
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e)
				{
					/* No app can open the link, so it is dropped. */
				}
			}
			return true;
		}
	}

	/**
	 * Gets called when the user finishes adding an account. Sets the result (200 on success,
	 * 201 otherwise) with the returned message and finishes the activity.
	 *
	 * @param addAccountResult
	 * 	An instance of {@link JSONObject} with a "code" and a "message" describing the
	 *  				result of adding an external account.
	 */
	public void handleAddAccountResult(final JSONObject addAccountResult)
	{
		try
		{
			final String code = addAccountResult.getString("code");
			final String message = addAccountResult.getString("message");

			if (!code.equalsIgnoreCase("200"))
			{
				final Intent resultIntent = new Intent();
				resultIntent.putExtra(Intent.EXTRA_TEXT, message);
				this.setResult(201, resultIntent);
			}
			else
			{
				final Intent resultIntent = new Intent();
				resultIntent.putExtra(Intent.EXTRA_TEXT, message);
				App.sharedInstance.appConfig.payments.stale = true;
				this.setResult(200, resultIntent);
			}
			finish();
		}
		catch(JSONException je)
		{
			app.crash.CrashReporter.report(je,
					Collections.singletonMap("Exception addAccountResult ",
							com.dortevik.app.a2a.activity.AccountToAccountCreateExternalAccount.class.getCanonicalName()));
			throw new RuntimeException(je);
		}
	}
}
