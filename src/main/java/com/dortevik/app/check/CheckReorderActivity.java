/*
 * Shows a full-screen WebView with JavaScript enabled and opens the check reorder page in it. The
 * address comes from the app's content under a key, and it is posted to together with the session.
 */
package com.dortevik.app.check;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.net.security.HttpHelper;
import app.resources.ResourceResolver;

/**
 * The check reorder page, opened with the session posted to the address the content holds under
 * "checkreorder_url".
 */
public class CheckReorderActivity extends BaseActivity {

    public WebView webView;

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.webview);
        final ResourceResolver resolver = ResourceResolver.instance;
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        HttpHelper.postSessionToWebView(webView, resolver.getDataUri(resolver.getTextByKey("checkreorder_url")).toString());
    }
}
