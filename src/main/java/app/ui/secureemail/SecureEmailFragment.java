/*
 * Hosts a secure email web page in a WebView and passes photos and documents from the device back
 * to it. onCreateView inflates the layout and finds the WebView. onViewCreated configures it,
 * registers the AttachImageBridge as the page's Android object and opens the start URL through
 * HttpHelper. Navigation and permission requests are allowed only for pages with the start URL's
 * scheme and host, and other links go to outside apps. Activity results for a camera photo or a
 * picked document become a JSON message that reaches the page through a javascript: URL calling
 * nativeCallbacks.cameraResponse.
 */
package app.ui.secureemail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.firstunited.R;

import app.navigation.BaseFragment;
import app.webview.AttachImageBridge;
import app.idling.attachment.AttachmentReader;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import app.image.ImageLoader;
import app.crash.CrashReporter;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureEmailFragment extends BaseFragment {
    public static final String TAG = SecureEmailFragment.class.getCanonicalName();
    public WebView webView;
    public AttachImageBridge bridge;
    public AttachmentReader attachmentHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance survives configuration changes, but the view, the WebView and the
        // attachment reader are recreated on each onCreateView.
        setRetainInstance(true);
        attachmentHelper = new AttachmentReader(getActivity());
        View view = inflater.inflate(R.layout.secure_email_fragment, container, false);
        View content = view.findViewById(R.id.content);

        UiHelper.setupActionBar(getActivity(), ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlesecureemail_txt), true);

        //Set Background
        new ImageLoader().loadBackground(content, R.string.alias_global_background_img, null);

        webView = (WebView) view.findViewById(R.id.webview);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        String url = ResourceResolver.instance.getDataUrl(R.string.alias_secure_email_url_start_txt);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Form data is neither saved nor kept from earlier use of the WebView.
        webView.getSettings().setSaveFormData(false);
        webView.clearFormData();

        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new SecureEmailWebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @TargetApi(21)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Pages with the start URL's scheme and host get every resource they ask for; any
                // other origin is denied outright.
                if (isSecureEmailOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        // Remote WebView debugging is switched on only in debuggable builds; the setting is static
        // and applies to every WebView in the app.
        if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //Add JavaScript bridge
        bridge = new AttachImageBridge(getActivity(), this);
        // The page reaches the bridge as window.Android; onActivityResult later reads the camera
        // path and names that it stores.
        webView.addJavascriptInterface(bridge, "Android");

        // Called last, once the settings, both clients and the bridge are in place.
        HttpHelper.postSessionToWebView(webView, url);
    }

    @Override
    public void onDestroy() {
        // Releases the activity from the orientation requested in onResume.
        super.onDestroy();

        //Reset to an unspecified orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onResume() {
        // Portrait is requested before the lock because the lock keeps whatever orientation is
        // current.
        super.onResume();

        //Request portrait orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Lock the current orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save the current URL of the WebView
        super.onSaveInstanceState(outState);
        // getUrl is null before any page has loaded, and in that case null is stored.
        outState.putString("com.dortevik.extra.URL", webView.getUrl());
    }

    /**
     * Matches on scheme and host only, ignoring case, path and port. If the start URL is https, an
     * https link to the same host with any path matches, but an http link does not. A null URI, or
     * a start URL lacking a host or scheme, never matches.
     */
    private boolean isSecureEmailOrigin(Uri uri) {
        if (uri == null) {
            return false;
        }
        Uri start = Uri.parse(ResourceResolver.instance.getDataUrl(R.string.alias_secure_email_url_start_txt));
        return start.getHost() != null && start.getScheme() != null
                && start.getHost().equalsIgnoreCase(uri.getHost())
                && start.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    public class SecureEmailWebClient extends WebViewClient {

        /**
         * Returns true in every case, so the WebView never navigates on its own. Same-origin links
         * are loaded explicitly, others go to an outside app, and if no app can open them the link
         * is dropped after logging.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (isSecureEmailOrigin(uri)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            checkSessionTimeout();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            forwardErrorCode(104);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // While the WebView has no page yet or is still on the exact start URL, every activity
        // result is dropped and an error snackbar is shown after 100 ms.
        if (webView.getUrl() == null || webView.getUrl().equals(ResourceResolver.instance.getDataUrl(R.string.alias_secure_email_url_start_txt))) {
            // The Handler posts to the looper of the calling thread, so the snackbar appears about
            // 100 ms later on that thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_secure_email_attach_photo_error_message));
                }

            }, 100);
        } else {
            // Request codes 3 and 2 are handled here; any other code goes to the superclass.
            switch (requestCode) {
                case 3: // photo taken with the camera
                    if (resultCode == Activity.RESULT_OK) {
                        //Get file path from bridge
                        String filePath = bridge.cameraPath;

                        // Sent only when the bridge holds an image name; its double quotes are
                        // stripped, so "scan" becomes scan.
                        if (bridge.imageName != null) {
                            //Remove quotes from image name
                            String imageName = bridge.imageName;
                            imageName = imageName.replaceAll("\"", "");

                            //Send photo
                            sendImageToWebView(filePath, imageName, bridge.fileName);
                        }
                    }
                    break;
                case 2: // document picked by the user
                    if (resultCode == Activity.RESULT_OK) {
                        // The document selected by the user won't be returned in the intent.
                        // Instead, a URI to that document will be contained in the return intent
                        // provided to this method as a parameter.  Pull that URI using on data and do
                        // something with it.
                        Uri uri = data.getData();

                        // Determine the scheme of the URI. Should be either 'file' or 'content'
                        String scheme = uri.getScheme();
                        String fileName = "Unknown File";

                        // A file URI gives its name from the last path segment, and a content URI
                        // from the provider's display name. In any other case, or when the query
                        // returns no row, the name stays Unknown File.
                        if (scheme.equals("file")) {
                            // Grab the file name for user progress display
                            fileName = uri.getLastPathSegment();
                        } else if (scheme.equals("content")) {
                            // Grab the file name for user progress display
                            String[] projection = {OpenableColumns.DISPLAY_NAME};
                            Cursor cursor = attachmentHelper.context.getContentResolver().query(uri, projection, null, null, null);

                            if (cursor != null && cursor.getCount() != 0) {
                                int nameColumn = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);

                                cursor.moveToFirst();
                                fileName = cursor.getString(nameColumn);
                            }

                            // Closed whether or not a row was read.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        //Open file
                        byte[] bytes = new byte[0];
                        // bytes starts as an empty array, so a failed read leaves it non-null and
                        // an empty data string is sent. The bitmap fallback below runs only when
                        // readBytes returns null.
                        try {
                            bytes = attachmentHelper.readBytes(data);
                        } catch (IOException e) {
                            CrashReporter.report(e,
                                    Collections.<String, String>singletonMap("Exception onActivityResult ", TAG));
                            e.printStackTrace();
                        }

                        if (bytes != null) {
                            // NO_WRAP keeps the Base64 text on one line inside the JavaScript
                            // string literal.
                            String base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP);

                            JSONObject wrapper = new JSONObject();
                            JSONObject message = new JSONObject();
                            try {
                                wrapper.put("code", "200");
                                // Unlike camera photos, picked documents carry an empty context,
                                // and they are labelled image/jpeg.
                                message.put("context", "");
                                message.put("data", base64Data);
                                message.put("filename", fileName);
                                message.put("mimetype", "image/jpeg");
                                wrapper.put("message", message);
                            } catch (JSONException e) {
                                CrashReporter.report(e,
                                        Collections.<String, String>singletonMap("Exception sendImageToWebview ", TAG));
                                e.printStackTrace();
                            }

                            // Return the photo to the web page, escaped for a single-quoted JavaScript string
                            StringBuilder webString = new StringBuilder();
                            webString.append("javascript:nativeCallbacks.cameraResponse(");
                            // Backslashes are doubled before quotes are escaped. In the other
                            // order, the backslash added before each quote would be doubled too,
                            // leaving the quote unescaped. A file name O'Brien reaches the page as
                            // O\'Brien.
                            webString.append("'" + wrapper.toString().replace("\\", "\\\\").replace("'", "\\'") + "'");
                            webString.append(")");
                            webView.loadUrl(webString.toString());
                        } else {
                            //  File was null
                            sendImageToWebView(uri.getPath(), "", fileName);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Loads the image at filePath turned upright by its EXIF data, compresses it to JPEG and sends
     * it to the page the same way as a picked document, with imageName as the context. The bitmap
     * is recycled after loadUrl is called, so it must not be reused.
     */
    public final void sendImageToWebView(String filePath, String imageName, String fileName) {
        // Get bitmap from the disk
        Bitmap bmp = UiHelper.loadBitmapWithExifRotation(filePath);

        // Compress the bitmap to a byte array
        byte[] bytes = UiHelper.compressBitmapToJpeg(bmp);

        // Encode to base64
        String base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP);

        // encode all the info as JSON
        JSONObject wrapper = new JSONObject();
        JSONObject message = new JSONObject();
        try {
            wrapper.put("code", "200");
            message.put("context", imageName);
            message.put("data", base64Data);
            message.put("filename", fileName);
            message.put("mimetype", "image/jpeg");
            wrapper.put("message", message);
        } catch (JSONException e) {
            CrashReporter.report(e,
                    Collections.<String, String>singletonMap("Exception sendImageToWebview ", TAG));
            e.printStackTrace();
        }

        // Return the photo to the web page, escaped for a single-quoted JavaScript string
        StringBuilder webString = new StringBuilder();
        webString.append("javascript:nativeCallbacks.cameraResponse(");
        webString.append("'" + wrapper.toString().replace("\\", "\\\\").replace("'", "\\'") + "'");
        webString.append(")");
        webView.loadUrl(webString.toString());

        // Clear the memory
        bmp.recycle();
    }
}
