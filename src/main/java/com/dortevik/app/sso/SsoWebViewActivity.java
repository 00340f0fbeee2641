package com.dortevik.app.sso;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.data.AppState;
import app.core.data.model.BillPayState;
import app.core.data.model.options.RequestOptions;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import app.requests.A2aSsoRequest;
import app.requests.AutomatedSavingsSsoRequest;
import app.requests.BillPayPayeesSsoRequest;
import app.requests.BillPaySsoRequest;
import app.requests.NewAccountSsoRequest;
import app.requests.P2pSsoRequest;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.webview.FileChooserClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts single-sign-on pages in a WebView. onResume requests SSO data for the type code (FFDC
 * posts directly), and the reply loads the page. resultPending stops the request from repeating on
 * later resumes.
 */
public class SsoWebViewActivity extends BaseActivity {

    //region Member Variables

    public boolean resultPending;
    /**
     * Set up in onPostCreate. onActivityResult uses it to answer the WebView's file chooser
     * request.
     */
    public FileChooserClient fileChooser;
    public WebView webView;
    /**
     * The SSO feature type code passed in the launching intent.
     */
    public String typeCode;
    public String ffdcSsoId;

    //endregion

    //region Factory Methods

    /**
     * Factory method that returns the intent object for the activity for the feature.
     *
     * @param screenTitle     String resource id of the text displayed as the screen title.
     * @param featureTypeCode String code for the targeted feature.
     * @return Intent object for the activity for the feature.
     */
    public static Intent createTypeIntent(final int screenTitle, final String featureTypeCode) {
        final Intent intent = new Intent(App.sharedInstance.getApplicationContext(), SsoWebViewActivity.class);
        intent.putExtra("screen_title",
                ResourceResolver.instance.getTextValue(screenTitle));

        // Set the intent data for the type code.  This data would contain the type
        // of navigation that need to take place when returning from the secure site.
        intent.putExtra("com.dortevik.extra.TYPE_CODE", featureTypeCode);

        return intent;
    }

    /**
     * Factory method that returns the intent object for the FFDC SSO feature.
     *
     * @param screenTitle     String resource id of the text displayed as the screen title.
     * @param featureTypeCode String id of the FFDC SSO.
     * @return Intent object for the activity for the feature.
     */
    public static Intent createFfdcSsoIntent(final int screenTitle, final String featureTypeCode) {
        final Intent intent = new Intent(App.sharedInstance.getApplicationContext(), SsoWebViewActivity.class);
        intent.putExtra("screen_title",
                ResourceResolver.instance.getTextValue(screenTitle));

        // Set the intent data for the type code.  This data would contain the type
        // of navigation that need to take place when returning from the secure site.
        intent.putExtra("com.dortevik.extra.TYPE_CODE", "FFDC_SSO");

        intent.putExtra("com.dortevik.extra.FFDCSSO_ID", featureTypeCode);

        return intent;
    }

    //endregion

    //region Life-Cycle Methods

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri[] results = null;
        // -1 is RESULT_OK. Results for request code 55555 are treated as the file chooser's.
        if (resultCode == -1 && requestCode == 55555) {

            if (fileChooser.filePathCallback == null) {
                return;
            }

            // With no returned data, the pick is taken to be the camera capture at photoPath.
            // Otherwise the returned content URI is used.
            if (data == null || data.getData() == null) {
                if (fileChooser.photoPath != null) {
                    results = new Uri[]{Uri.parse(fileChooser.photoPath)};
                }
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        // Only the file chooser's own request answers it, and only while one is pending.
        if (requestCode != 55555 || fileChooser.filePathCallback == null) return;
        // A null array tells the WebView the pick was cancelled. Clearing the callback lets the
        // next file input open a chooser.
        fileChooser.filePathCallback.onReceiveValue(results);
        fileChooser.filePathCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once a reply has loaded, coming back to this screen (for example from the chooser) must
        // not send the SSO request again and reload the page.
        if (resultPending) {
            return;
        }

        // Unknown type codes do nothing and leave the WebView empty.
        switch (typeCode) {
            case "FEATURE_A2A_SSO":
                callManager.executeCall(false, new A2aSsoRequest(), false);
                break;
            case "FEATURE_BILLPAY_SSO":
                callManager.executeCall(false, new BillPaySsoRequest(), false);
                break;
            case "FEATURE_BRATEVAN_SSO":
                callManager.executeCall(false, new P2pSsoRequest(), false);
                break;
            case "FEATURE_NEW_ACCOUNT_SSO":
                callManager.executeCall(false, new NewAccountSsoRequest(), false);
                break;
            case "FFDC_SSO":
                String url = HttpHelper.getSsoUrl();

                String ffdcSsoType = ffdcSsoId;

                Map<String, String> paramMap = new HashMap<String, String>();

                // The default is written into shared app state, so the same value is used
                // afterwards.
                if (AppState.appData.deviceExternalId == null) {
                    AppState.appData.deviceExternalId = "4";
                }

                paramMap.put("deviceexternalid", AppState.appData.deviceExternalId);
                paramMap.put("session", AppState.appData.session.path);
                paramMap.put("cms_route", AppState.appData.cmsRoute);
                paramMap.put("did", AppState.appData.getDid());
                paramMap.put("type", ffdcSsoType);

                // Uri.Builder percent-encodes each value. HashMap gives no order, so the field
                // order in the body can vary.
                Uri.Builder builder = Uri.EMPTY.buildUpon();

                for (Map.Entry<String, String> pair : paramMap.entrySet()) {
                    builder.appendQueryParameter(pair.getKey(), pair.getValue());
                }

                String query = builder.build().getEncodedQuery();

                // The encoded query is pure ASCII, so the default charset yields the same bytes.
                // It is posted as a form-encoded body.
                final byte[] data = query.getBytes();
                Uri prepURI = ResourceResolver.instance.getDataUri(url);
                url = prepURI.toString();

                resultPending = true;
                webView.postUrl(url, data);
                break;
            case "BILLPAY_PAYEES_SSO":
                callManager.executeCall(false, new BillPayPayeesSsoRequest(), false);
                break;
            case "FEATURE_MONOTTO_SSO":
                callManager.executeCall(false, new AutomatedSavingsSsoRequest(), false);
                break;
        }
    }


    /**
     * The {@code SsoWebViewClient} class keeps page loads inside the WebView and shows the
     * loading state while a page loads.
     */
    public class SsoWebViewClient extends WebViewClient {


        //region Web View Lifecycle Methods

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Load every url inside this WebView.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, final String url, Bitmap favicon) {
            startLoading(104);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Hide the loading indicator.
            dismissProgressDialogs();
        }

        //endregion
    }

    /**
     * @param preAPI11 That was passed in the (re) creating of the activity
     */
    @Override
    public void onPostCreate(Bundle preAPI11) {

        super.onPostCreate(preAPI11);
        // On recreation the page and history come from the saved bundle. The client, settings and
        // file chooser are set up on every creation.
        if (preAPI11 != null) {
            webView.restoreState(preAPI11);
        }
        // SSO Config
        WebViewClient webViewClient = new SsoWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        fileChooser = new FileChooserClient(this, webView);

        // Remote WebView debugging is enabled only in debuggable builds.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);

        }
    }

    /**
     * @param screenState To be saved for recreation of the fragment/activity
     */
    @Override
    public void onSaveInstanceState(Bundle screenState) {
        super.onSaveInstanceState(screenState);

        // Save the state of the WebView.
        webView.saveState(screenState);
    }

    //endregion

    //region Loading Methods

    @Override
    public void onCallCancelled(final int code) {
        // Allow the SSO request to be sent again on the next resume.
        if (code == 1) {
            resultPending = false;
        }
    }


    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        setContentView(R.layout.sso_activity);

        // Set the TypeCode.
        typeCode = intent.getStringExtra("com.dortevik.extra.TYPE_CODE");

        ffdcSsoId = intent.getStringExtra("com.dortevik.extra.FFDCSSO_ID");

        UiHelper.setupActionBar(this, intent.getStringExtra("screen_title"), false);

        webView = (WebView) findViewById(R.id.webview);
    }

    //endregion

    //region Call Methods

    public final void showMarketingMessage(final RequestOptions ssoData) {
        // Every SSO URL goes through getDataUri before loading.
        final String url = ResourceResolver.instance.getDataUri(ssoData.url).toString();
        final String method = ssoData.method;

        // GET loads the page, with headers when any are given. EXTERNAL opens the system viewer
        // and closes this screen. Any other method POSTs postData.
        if (method.equalsIgnoreCase("GET")) {
            if (!ssoData.headers.isEmpty()) {
                webView.loadUrl(url, ssoData.headers);
            } else {
                webView.loadUrl(url);
            }
        } else if (method.equalsIgnoreCase("EXTERNAL")) {
            final Uri webpage = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
            // Finishing leaves no blank SSO screen behind when the user comes back from the
            // external viewer.
            finish();
        } else {
            webView.postUrl(url, HttpHelper.encodeQueryParams(ssoData.params));
        }
    }

    //endregion

    //region Callback Methods

    @Override
    public void onCallStartedExtras(int actionResultCode, int resultCode, Bundle result) {
        super.onCallStartedExtras(actionResultCode, resultCode, result);

        // Read before the switch, so it is null when the reply lacks the extra. It is used only on
        // the 200 paths.
        final RequestOptions options
                = (RequestOptions) result.getSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA");

        // Each action code stores the reply in its own appConfig filter slot before loading. Code
        // 5 stores nothing, and code 6 posts formData through HttpHelper instead of
        // showMarketingMessage.
        switch (actionResultCode) {
            case 1:
                if (resultCode == 200) {
                    // Set before loading, so the onResume that follows an external step does not
                    // request again.
                    resultPending = true;
                    App.sharedInstance.appConfig.tertiaryFilter = new BillPayState(options);
                    showMarketingMessage(options);
                } else if (resultCode == 201) {
                    // Result codes other than 200 and 201 are ignored.
                    showErrorDialog(result.getString("android.intent.extra.TEXT"), true);
                }
                return;
            case 2:
                if (resultCode == 200) {
                    resultPending = true;
                    App.sharedInstance.appConfig.quaternaryFilter = new BillPayState(options);
                    showMarketingMessage(options);
                } else if (resultCode == 201) {
                    showErrorDialog(result.getString("android.intent.extra.TEXT"), true);
                }
                return;
            case 3:
                if (resultCode == 200) {
                    resultPending = true;
                    App.sharedInstance.appConfig.quinaryFilter = new BillPayState(options);
                    showMarketingMessage(options);
                } else if (resultCode == 201) {
                    showErrorDialog(result.getString("android.intent.extra.TEXT"), true);
                }
                return;
            case 4:
                if (resultCode == 200) {
                    resultPending = true;
                    App.sharedInstance.appConfig.secondaryFilter = new BillPayState(options);
                    showMarketingMessage(options);
                } else if (resultCode == 201) {
                    showErrorDialog(result.getString("android.intent.extra.TEXT"), true);
                }
                return;
            case 5:
                if (resultCode == 200) {
                    resultPending = true;
                    showMarketingMessage(options);
                } else if (resultCode == 201) {
                    showErrorDialog(result.getString("android.intent.extra.TEXT"), true);
                }
                return;
            case 6:
                if (resultCode == 200) {
                    resultPending = true;
                    App.sharedInstance.appConfig.primaryFilter = new BillPayState(options);
                    final String url = ResourceResolver.instance.getDataUri(options.url).toString();
                    HttpHelper.postParamsToWebView(webView, url, options.params);
                } else if (resultCode == 201) {
                    showErrorDialog(result.getString("android.intent.extra.TEXT"), true);
                }
                return;
            default:
                return;
        }
    }

    //endregion
}
