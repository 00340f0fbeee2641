package app.web.links;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.crash.CrashReporter;
import app.navigation.BaseActivity;

import java.util.Collections;

/**
 * Client for handling external links in web views
 */
public class ExternalLinkClient extends WebViewClient {

    public BaseActivity activity;

    public ExternalLinkClient(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Mail and phone links go to system apps; returning true keeps the WebView from loading
        // them itself.
        if (url.startsWith("mailto:")) {
            // mail link... start email client
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            return true;
        } else if (url.startsWith("tel:")) {
            // phone number link
            activity.startActivity(
                    new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;

        } else {

            PackageManager pm = activity.getPackageManager();
            boolean appInstalled;
            try {
                // The package of the app that handles the URL is looked up, so a link an installed
                // app can show opens there through ACTION_VIEW.
                ComponentName handler = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(pm);
                appInstalled = handler != null && pm.getPackageInfo(handler.getPackageName(), PackageManager.GET_ACTIVITIES) != null;
            }
            catch (PackageManager.NameNotFoundException e1) {
                appInstalled = false;
            }

            if (appInstalled) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(myIntent);
                return true;
            } else {
                // Any other URL loads in this same WebView; every branch returns true.
                view.loadUrl(url);
                return true;
            }

        }

    }
}
