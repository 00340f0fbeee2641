/*
 * Shows a web page in a WebView, building its address from the page settings in the shared app
 * config. The request is posted either with the settings' parameters or with the session. When the
 * settings are stale, a LormeDorRequest is sent, and its success reply (request 1, result 200)
 * loads the page and sets a flag so that the history is cleared once the page finishes. Swipe to
 * refresh either reloads the current page or fetches the settings again, and the WebView's state
 * is saved and restored when the fragment is recreated.
 */
package app.lormedor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.core.util.web.BaseWebViewClient;
import app.navigation.BaseFragment;
import app.net.security.HttpHelper;
import app.requests.LormeDorRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.data.config.PageSettings;

/**
 * Fragment class to display the positive pay web page.
 */
public class LormeDorFragment extends BaseFragment {

    public LormeDorPageClient pageClient;
    public WebView webView;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Post the query params from the settings request to the web view.
     */
    public void loadPage() {
        // Builds the URI from the settings key. Non-null settings values are posted as parameters;
        // otherwise only the session is posted.
        PageSettings settings = App.sharedInstance.appConfig.getSettingsHolder().value;
        String uri = ResourceResolver.instance.getDataUri(settings.key).toString();

        if (settings.values != null) {
            HttpHelper.postParamsToWebView (webView, uri, settings.values);

        } else {
            HttpHelper.postSessionToWebView (webView, uri);
        }
    }

    @Override
    public void onCallStartedExtras(int request, int result, Bundle extras) {
        super.onCallStartedExtras(request, result, extras);

        if (request == 1) {

            if (result == 200) {
                // Set before loading so that onPageFinished clears the history, which makes back
                // navigation start from this freshly loaded page.
                pageClient.clearHistoryOnFinish = true;
                loadPage();

            } else if (result == 201){
                showFatalError(extras.getString(Intent.EXTRA_TEXT));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UiHelper.setupActionBar(getActivity(), ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitle_positive_pay_txt), true);

        // web view
        View view = inflater.inflate(R.layout.fragment_positive_pay, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        pageClient = new LormeDorPageClient();
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings settings = webView.getSettings();
        // JavaScript is on, while file access and saving of passwords and form data are off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        // Fits the page to the screen width and allows pinch zoom without showing on-screen zoom
        // buttons.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // handle back navigation
        webView.setOnKeyListener((v, keyCode, event) -> {

            // Back key presses go back within the web history when possible and consume the event;
            // otherwise returning false leaves back handling to the activity.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                WebView webView = (WebView) v;

                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }

            return false;
        });

        // swipe refresh layout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Swipe to refresh is enabled only while the page is scrolled to the top, so pulling down
        // mid-page scrolls the page instead.
        webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            refreshLayout.setEnabled(webView.getScrollY() == 0);
        });
        refreshLayout.setOnRefreshListener(() -> {

            // With web history, reloading the current page is enough; on the first page the
            // settings are fetched again, and the reply reloads the page.
            if (webView.canGoBack()) {
                webView.reload();

            } else {
                getCallManager().call(false, new LormeDorRequest(), false);
            }
        });

        // request settings, or load page if we already have the settings
        if (savedInstanceState == null) {

            // check if settings need to be refreshed.
            if (App.sharedInstance.appConfig.getSettingsHolder().stale) {

                getCallManager().call(false, new LormeDorRequest(), false);

            } else {
                loadPage();
            }
        }

        return view;
    }

    @Override
    public void onCallStarted(int request, int result) {
        // Don't show the wait UI when doing a refresh, allow OS drag indicator to show instead
        if (!refreshLayout.isRefreshing()) {
            super.onCallStarted(request, result);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onCallFinished() {
        super.onCallFinished();
        // Ends the swipe refresh indicator once the request finishes, whatever its result.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Inner class so it can reach the fragment's webView, refreshLayout and getActivity.
     */
    public class LormeDorPageClient extends BaseWebViewClient {
        public boolean clearHistoryOnFinish = false;

        /**
         * Clear the swipe to refresh view, and see if the page contains a session time out.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            checkSessionTimeout();
            refreshLayout.setRefreshing(false);

            // The flag is cleared after one use, so only the first load after a settings reply
            // wipes the history and later navigation keeps it.
            if (clearHistoryOnFinish) {
                webView.clearHistory();
                clearHistoryOnFinish = false;
            }
        }

        /**
         * Notify the fragment that a page load started, unless a swipe refresh is in progress.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Reports code 104 only when no swipe refresh is running and the fragment is still
            // attached to an activity.
            if (!refreshLayout.isRefreshing() && (getActivity() != null)) {
                forwardErrorCode(104);
            }
        }
    }
}
