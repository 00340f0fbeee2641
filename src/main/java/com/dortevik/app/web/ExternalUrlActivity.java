/*
 * Finds a page address, either the URL extra or one looked up by type code, and either hands it to
 * an outside viewer and closes or shows it in an in-app web view with a title. Back goes through
 * the page history first.
 */
package com.dortevik.app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

/**
 * Shows a web page: the URL extra, or for a numbered external-URL button the address the content
 * holds under "externalurl&lt;code&gt;_url". With the method EXTERNAL the page opens in the
 * browser instead.
 */
public class ExternalUrlActivity extends BaseActivity {

    public WebView webView;

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        String url = intent.getStringExtra("com.dortevik.extra.URL");
        // The lookup is used only when no URL extra was given; a type code of "3" gives the key
        // "externalurl3_url", and a missing one gives "externalurlnull_url".
        if (url == null) {
            final String reference = ResourceResolver.instance.getTextByKey(
                    "externalurl" + intent.getStringExtra("com.dortevik.extra.TYPE_CODE") + "_url");
            url = ResourceResolver.instance.getWebUri(reference).toString();
        }
        // equalsIgnoreCase on a missing method extra returns false, so the in-app view is the
        // default.
        if ("EXTERNAL".equalsIgnoreCase(intent.getStringExtra("com.dortevik.extra.URL_METHOD"))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // The activity ends right after handing the URL to ACTION_VIEW, so it does not stay
            // behind the browser.
            finish();
            return;
        }
        // The layout is only inflated for the in-app path.
        setContentView(R.layout.webview);
        UiHelper.setupSimpleActionBar(this, intent.getStringExtra("com.dortevik.extra.SCREEN_TITLE"));
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
