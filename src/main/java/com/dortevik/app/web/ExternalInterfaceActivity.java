/*
 * Opens a web view on the address held under a key built from the interface id extra, posts the
 * session to it, and lets back go through the page history before leaving.
 */
package com.dortevik.app.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.firstunited.R;

import java.util.Locale;

import app.navigation.BaseActivity;
import app.net.security.HttpHelper;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

/**
 * Opens a partner interface (for example Geezeo or MX) in a web view, posting the session to the
 * address the content holds under "interface_&lt;id&gt;_url".
 */
public class ExternalInterfaceActivity extends BaseActivity {

    public WebView webView;

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.webview);
        UiHelper.setupSimpleActionBar(this, getIntent().getStringExtra("com.dortevik.extra.SCREEN_TITLE"));
        final String id = getIntent().getStringExtra("com.dortevik.extra.INTERFACE_ID");
        final ResourceResolver resolver = ResourceResolver.instance;
        // The id is lowercased with Locale.US, so "MX" gives "interface_mx_url"; a missing id
        // gives "interface_null_url" through String.valueOf.
        final String url = resolver.getDataUri(
                resolver.getTextByKey("interface_" + String.valueOf(id).toLowerCase(Locale.US) + "_url")).toString();
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page is reached by posting the session, not by a plain load.
        HttpHelper.postSessionToWebView(webView, url);
    }

    @Override
    public void onBackPressed() {
        // Back first goes through the web view's history and leaves the screen only when none is
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
