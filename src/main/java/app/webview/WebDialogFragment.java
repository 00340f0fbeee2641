/*
 * Shows a page full screen in a dialog, loading the URL from its arguments either as a POST of the
 * given bytes or as a plain load. A nested client watches every resource request and halts loading
 * when the page requests a finished-survey marker URL.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortevik.firstunited.R;

import androidx.fragment.app.DialogFragment;

import app.net.security.HttpHelper;
import app.core.util.web.BaseWebViewClient;

public class WebDialogFragment extends DialogFragment {

	public String url;
	public String title;
	public byte[] postData;
	public boolean mixedContent;

	public WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments must be set before onCreate; URL, POST_DATA, TITLE and MIXED_CONTENT are read
		// once here.
		url = (String) getArguments().getSerializable("URL");
		postData = getArguments().getByteArray("POST_DATA");
		title = getArguments().getString("TITLE");
		mixedContent = getArguments().getBoolean("MIXED_CONTENT");
		
        // Set to full screen style
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview, container, false);
		if (title != null) {
			getDialog().getWindow().setTitle(title);
		}
		
		webView = (WebView) view.findViewById(R.id.webview);
		webView.setWebViewClient(new SurveyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		// Mixed content stays at the WebView default unless the MIXED_CONTENT argument is true.
		if (mixedContent) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Non-null POST bytes are sent to the URL through HttpHelper; otherwise the URL is loaded
		// normally.
		if (postData != null) {
			HttpHelper.postBytesToWebView(webView, url, postData);
		} else {
			webView.loadUrl(url);
		}
		return view;
	}

	public class SurveyWebViewClient extends BaseWebViewClient {

		// Stops loading once the page signals that the survey is finished
		@Override
		public void onLoadResource(WebView view, String url) {
			final Uri uri = Uri.parse(url);
			
			if (uri.getHost() != null 
			&& uri.getHost().equalsIgnoreCase("CustomEvent")
			&& uri.getPath() != null
			&& uri.getPath().equals("/surveyFinished")) {
				webView.stopLoading();
			} else {
				super.onLoadResource(view, url);
			}
		}
	}
}
