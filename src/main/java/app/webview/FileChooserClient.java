/*
 * Answers a WebView page's file input by opening a system chooser. The chooser offers any openable
 * file and, when possible, a camera capture into a newly created picture file. The constructor
 * installs the client on the WebView, so creating it is enough to enable the chooser. After the
 * chooser starts on the activity with request code 55555, the pending page callback stays in
 * filePathCallback and the capture location stays in photoPath.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.permissions.PermissionChecker;
import app.navigation.BaseActivity;
import app.navigation.PermissionType;
import app.crash.CrashReporter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class FileChooserClient extends WebChromeClient {


    /**
     * Pending page callback; WebView expects each one to be answered exactly once, and null means
     * no file.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public BaseActivity activity;
    /**
     * file: URI string of the latest capture target, set once a photo file exists.
     */
    public String photoPath;

    /**
     * this is used by system to perform click for choose file from gallery
     */
    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {

        if (PermissionChecker.checkPermission(activity, PermissionType.CAMERA_AND_STORAGE, R.id.btn_sso_new_account)) {
            // An earlier unanswered callback is cancelled with null before the new one replaces
            // it, so the page is not left waiting.
            if (this.filePathCallback != null) {
                this.filePathCallback.onReceiveValue(null);
            }
            this.filePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {

                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", photoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    CrashReporter.logException(ex,
                            Collections.singletonMap("Exception getContentImageDrawable ", FileChooserClient.class.getCanonicalName()));
                    activity.getClass().getSimpleName();
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    String sb = "file:" +
                            photoFile.getAbsolutePath();
                    photoPath = sb;
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(activity, "com.dortevik.firstunited.fileprovider", photoFile));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent[] intentArray;
            // When present, the camera intent appears beside the content picker as an initial
            // option; otherwise the chooser lists only content sources.
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE,
                    ResourceResolver.instance.lookupString(ResourceResolver.instance.context.getString(R.string.alias_accountpane_attach_image_txt),
                            null));

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            /**
             * At this point we will have number of apps which could serve our request. Those options
             * will be provided when we call startActivityForResult() with
             * chooserIntent.
             */
            activity.startActivityForResult(chooserIntent,
                    55555);
        } else {
            // Without permission the request is answered with null at once.
            filePathCallback.onReceiveValue(null);
        }

        // Returning true tells the WebView that this client owns the callback.
        return true;
    }

    /**
     * @param activity  the activity that receives the chooser result.
     * @param webView   this view is required for setting webchromeclient.
     */
    public FileChooserClient(BaseActivity activity, WebView webView) {
        // Registers itself as the WebView's chrome client, forces a hardware layer, and lets
        // secure pages load insecure content in compatibility mode.
        this.activity = activity;
        webView.setWebChromeClient(this);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Creates an empty .jpg in the public Pictures directory, named img_ plus a yyyyMMdd_HHmmss
     * timestamp and an underscore. createTempFile adds random digits, so calls within the same
     * second do not collide. It throws IOException if the file cannot be made.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDirectory = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDirectory      /* directory */
        );
            return file;
    }
}
