/*
 * Hosts a payee-creation web page in a web view and returns the payee it produces. On create, the
 * view gets its clients and settings, and the URI resolved from the launching intent is passed
 * with it to HttpHelper.postSessionToWebView. Each resource load is checked, and one whose host is
 * CustomEvent becomes a Payee result before the activity finishes. Back presses walk the web
 * view's history first.
 */
package com.dortevik.app.p2p.standard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dortevik.firstunited.R;

import app.data.p2p.Payee;
import app.net.security.HttpHelper;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.core.util.web.BaseWebViewClient;

public class PersonToPersonCreatePayee extends BaseActivity {
    public WebView webView;

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.webview);
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.setWebViewClient(new PayeeWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // The launching intent must carry a data URI, because getData() is converted to a string
        // without a null check.
        HttpHelper.postSessionToWebView(this.webView, ResourceResolver.instance.getDataUri(getIntent().getData().toString()).toString());
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class PayeeWebViewClient extends BaseWebViewClient {
        private PayeeWebViewClient() {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Hosts are compared ignoring case, and a URL with no host goes to the base client
            // like any other resource.
            Uri uri = Uri.parse(url);
            // A resource with the host "CustomEvent" carries the created payee back to the app.
            if (uri.getHost() == null || !uri.getHost().equalsIgnoreCase("CustomEvent")) {
                super.onLoadResource(view, url);
                return;
            }
            PersonToPersonCreatePayee.this.webView.stopLoading();
            Intent intent = new Intent();
            // Absent query parameters become null, and the third argument comes from the app
            // resources rather than the URL, so CustomEvent?payeeId=7&payeeName=X&email=Y gives
            // Payee("7", "X", current p2pOption key, "Y").
            intent.putExtra("com.dortevik.app.extra.RETURNED_DATA", new Payee(uri.getQueryParameter("payeeId"), uri.getQueryParameter("payeeName"), ResourceResolver.instance.resources.p2pOption.key, uri.getQueryParameter("email")));
            // -1 is Activity.RESULT_OK.
            PersonToPersonCreatePayee.this.setResult(-1, intent);
            PersonToPersonCreatePayee.this.finish();
        }
    }
}
