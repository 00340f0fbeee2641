/*
 * Hosts a web form for creating a payee or batch, or editing one, and returns the page's outcome
 * to the caller. onAfterCreate reads the edit and batch flags and the payee, sets the title and
 * finds the WebView. onPostCreate depends on those fields to pick the URL, record its origin,
 * build POST parameters and configure the view. The view then either restores saved state or posts
 * the parameters. handleAddPayeeResult turns the page's JSON into a 200 or 201 result and
 * finishes. PayeeWebViewClient keeps same-origin navigation in the view, hands other web links to
 * an external app and shows a loading dialog while each page loads.
 */
package com.dortevik.app.fenberia.standard.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.data.AppState;
import app.navigation.BaseActivity;
import app.net.security.HttpHelper;
import app.resources.ResourceResolver;
import app.fenberia.bridge.JavascriptBridge;
import app.ui.util.UiHelper;
import payments.model.Payee;
import app.crash.CrashReporter;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FenbeRiaCreatePayee extends BaseActivity {
    /**
     * Used as the value in the maps sent to CrashReporter.
     */
    public static final String TAG            = FenbeRiaCreatePayee.class.getCanonicalName();
    public boolean isEditPayee = false;
    public boolean isBatch     = false;
    public        Payee payee;
    public        WebView webView;
    /**
     * Set in onPostCreate from the chosen form URL. Until then it is null, and isSameOrigin
     * returns false.
     */
    private       Uri startUri;

    /**
     * Scheme and host are compared ignoring case and ports must be equal; any null gives false.
     * getPort is -1 when no port is written, so an implicit default port and the same port written
     * explicitly do not match.
     */
    private boolean isSameOrigin(Uri uri) {
        return startUri != null && uri != null
                && startUri.getScheme() != null && startUri.getScheme().equalsIgnoreCase(uri.getScheme())
                && startUri.getHost() != null && startUri.getHost().equalsIgnoreCase(uri.getHost())
                && startUri.getPort() == uri.getPort();
    }

    /**
     *
     * @param payeeResult a json object from create payee web view carrying
     *                    the result code and the message to return
     */
    public void handleAddPayeeResult(JSONObject payeeResult) {
        // A payload missing "code" or "message" throws JSONException. That exception is only
        // logged: no result is set and the activity stays open.
        try {
            String code = payeeResult.getString("code");
            String msg = payeeResult.getString("message");

            // Any code other than "200" becomes result 201 carrying the page's message; a code of
            // "404", for example, returns 201.
            if(!code.equalsIgnoreCase("200")){
                Intent intent = new Intent();
                intent.putExtra("com.dortevik.extra.MESSAGE", msg);
                setResult(201, intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("com.dortevik.extra.MESSAGE", msg);
                setResult(200, intent);
                // The sessions are marked stale only on success.
                App.sharedInstance.appConfig.sessions.stale = true;
            }

            finish();
            
        } catch(JSONException e){
            CrashReporter.logException(e, Collections.singletonMap("Exception addPayeeResult ", TAG));
        }
    }
    
    @Override public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.retail_plus_create_payee);
        UiHelper.applyBackground(findViewById(android.R.id.content));
        
        isEditPayee = getIntent().getBooleanExtra("com.dortevik.extra.EDIT_PAYEE", false);
        isBatch = getIntent().getBooleanExtra("com.dortevik.extra.IS_BATCH", false);
        if(isEditPayee) {
            payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
            // In edit mode, payee.isNew picks the edit-batch title; otherwise the edit-payee title
            // is used.
            UiHelper.setupActionBar(this, payee.isNew ? ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_editbatch_txt)
                                                      : ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_editpayee_txt), false);
        } else {
            UiHelper.setupActionBar(this, isBatch ? ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_createbatch_txt)
                                                  : ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitleretailplus_createpayee_txt), false);
        }

        webView = (WebView) findViewById(R.id.webview);
    }

    @Override public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Edit with a new payee and non-edit batch mode both load the create-batch URL. They
        // differ only in the batch_id parameter added below. An existing payee loads the edit URL,
        // and everything else loads the create-payee URL.
        String url = isEditPayee ? (payee.isNew ? ResourceResolver.instance.getDataUrl(R.string.alias_retail_plus_create_batch_url_txt)
                                                : ResourceResolver.instance.getDataUrl(R.string.alias_retail_plus_edit_payee_url_txt))
                 : isBatch ? ResourceResolver.instance.getDataUrl(R.string.alias_retail_plus_create_batch_url_txt)
                           : ResourceResolver.instance.getDataUrl(R.string.alias_retail_plus_create_payee_url_txt);
        startUri = Uri.parse(url);

        // Base parameters are always sent. Edit mode adds either batch_id for a new payee or the
        // full set of payee fields below.
        Map<String, String> postParams = AppState.getBaseParams();
        if(isEditPayee) {
            if(payee.isNew) {
                postParams.put("batch_id", payee.request.paymentId);
            } else {
                postParams.put("payee_id", payee.requestName);
                postParams.put("business_id", payee.email);

                postParams.put("payee_name", payee.requestEmail);
                postParams.put("payee_type", payee.bankName);
                postParams.put("payee_reference_id", payee.country);
                postParams.put("payee_email", payee.state);

                postParams.put("payee_street1", payee.accountNumber);
                postParams.put("payee_street2", payee.routingNumber);
                postParams.put("payee_city", payee.city);
                postParams.put("payee_state", payee.taxId);
                postParams.put("payee_postalcode", payee.zipCode);
                postParams.put("payee_accountnumber", payee.phone);
                postParams.put("payee_accounttype", payee.street1);
                postParams.put("payee_bank_ABA_RT", payee.street2);
                postParams.put("is_ach", Boolean.toString(payee.isActive));
                postParams.put("is_wire", Boolean.toString(payee.isDeleted));
                postParams.put("ach_purpose", payee.name);
                postParams.put("ach_category", payee.id);
            }
        }

        // The clients, settings and bridge below are set up on every start; the POST runs only on
        // a fresh start, and a restore loads the saved state instead.
        {
            // Installed before any load so that the first page already goes through the origin
            // check and the loading dialog.
            webView.setWebViewClient(new PayeeWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.clearFormData();

            // Remote debugging of web contents is enabled only when the app is built debuggable.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // The bridge is exposed to page scripts under the name "Android" and holds this
            // activity.
            webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                HttpHelper.postParamsToWebView(webView, url, postParams);
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the WebView's state here is what lets onPostCreate restore the page instead of
        // posting the form again.
        webView.saveState(outState);
    }

    public class PayeeWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never navigates on its own. Same-origin URLs are
         * reloaded in the view, other http or https URLs go to an ACTION_VIEW intent, and any
         * other scheme is dropped.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri target = Uri.parse(url);
            if (isSameOrigin(target)) {
                view.loadUrl(url);
            } else if ("http".equalsIgnoreCase(target.getScheme()) || "https".equalsIgnoreCase(target.getScheme())) {
                try {
                    FenbeRiaCreatePayee.this.startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    // With no app able to open the link, the failure is only logged and the page
                    // stays where it is.
                    CrashReporter.logException(e, Collections.singletonMap("Exception openExternalUrl ", TAG));
                }
            }
            return true;
        }

        @Override public void onPageFinished(WebView view, String url) {
            FenbeRiaCreatePayee.this.hideLoadingDialog();
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            // Shown at each page start and hidden in onPageFinished.
            FenbeRiaCreatePayee.this.showLoadingDialog(104);
        }
    }

}
