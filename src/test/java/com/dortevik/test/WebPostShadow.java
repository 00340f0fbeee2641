package com.dortevik.test;

import android.net.Uri;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a WebView's POST (postUrl), which Robolectric's web view drops: the page's URL is kept as a loaded one
 * (getLastLoadedUrl) and the posted form fields are kept for {@link #posted}.
 */
@Implements(WebView.class)
public class WebPostShadow extends ShadowWebView {

    private byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postData = data;
        loadUrl(url);
    }

    /** The form fields the web view last posted (none when its last page was not posted). */
    public static Map<String, String> posted(WebView webView) {
        WebPostShadow shadow = Shadow.extract(webView);
        Map<String, String> fields = new LinkedHashMap<>();
        if (shadow.postData != null) {
            Uri form = Uri.parse("?" + new String(shadow.postData, StandardCharsets.UTF_8));
            for (String name : form.getQueryParameterNames()) {
                fields.put(name, form.getQueryParameter(name));
            }
        }
        return fields;
    }
}
