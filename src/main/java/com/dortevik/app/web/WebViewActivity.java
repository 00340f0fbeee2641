/*
 * Builds intents that carry a URL as data, with optional POST data and a title, and shows that
 * page in a WebView created in code. On recreation the WebView's saved state is restored instead
 * of loading again, and back goes through the page history first.
 */
package com.dortevik.app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.App;

import app.navigation.BaseActivity;
import app.ui.util.UiHelper;

/**
 * Shows one web page, given as the intent's data, in a WebView under a titled action bar. With
 * post data in the intent the page is requested by POST.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Extra keys shared by newIntent and onAfterCreate.
     */
    public static final String EXTRA_TITLE = "screen_title";
    public static final String EXTRA_POST_DATA = "com.dortevik.extra.POST_DATA";

    public WebView webView;

    public static Intent newIntent(String url) {
        // Without post data the page is loaded by GET, and without a title the action bar gets a
        // null title.
        return newIntent(url, null, null);
    }

    public static Intent newIntent(String url, String postData, String title) {
        Intent intent = new Intent(App.sharedInstance.getApplicationContext(), WebViewActivity.class);
        // A null URL leaves the intent without data, and the screen then stays blank.
        intent.setData(url == null ? null : Uri.parse(url));
        intent.putExtra(EXTRA_POST_DATA, postData);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    public static Intent createUrlIntent(String url) {
        return newIntent(url);
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        Intent intent = getIntent();
        UiHelper.setupActionBar(this, intent.getStringExtra(EXTRA_TITLE), false);
        String url = intent.getDataString();
        String postData = intent.getStringExtra(EXTRA_POST_DATA);
        // Restored state wins over the intent, so a recreated screen does not send the POST or
        // load the page a second time.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (url != null && postData != null) {
            // The post body uses the bytes of the platform default charset.
            webView.postUrl(url, postData.getBytes());
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page state that onAfterCreate restores.
        webView.saveState(outState);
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
