/*
 * Exposes methods to WebView page script for sending form responses and for attaching an image.
 * openCamera shows a dialog that offers camera, gallery or cancel. The camera choice goes through
 * launchCamera, which records where the photo will be written. Both capture paths start an
 * activity through the stored fragment, so the result returns to that fragment. imageName,
 * cameraPath and fileName keep the values from the latest request.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.firstunited.R;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.permissions.PermissionChecker;
import app.navigation.BaseActivity;
import app.navigation.PermissionType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use to expose the given activity as a Javascript WebView plugin so that WebView content can make
 * native callbacks messages back to the activity containing the WebView.
 */
public class AttachImageBridge {

    public final Context context;
    public Fragment fragment;

    //dialog view for choose the path of the image
    public LinearLayout dialogView;
    //camera path from where image has to be fetched.
    public String cameraPath;
    //name by which the image has to be saved.
    public String imageName;
    public String fileName;

	/**
	 * Leaves fragment null; the gallery and camera paths of openCamera need the two-argument
	 * constructor.
	 */
	public AttachImageBridge(Context mContext) {
        context = mContext;
    }

    public AttachImageBridge(Context mContext, Fragment mFragment) {
        context = mContext;
        fragment = mFragment;
    }

    /**
     * Parses the page's JSON and forwards it only when the context is a RegisterActivity;
     * malformed JSON and other contexts are silently ignored.
     */
    @JavascriptInterface
    public void smartFormResponse(String rawResponse) {

        try {
            JSONObject object = new JSONObject(rawResponse);
            if (context instanceof RegisterActivity) {
                ((RegisterActivity) context).handleResponse(object);

            }

        } catch (JSONException ignore) {
        }

    }

    //open the dialog with options to choose the path
    @JavascriptInterface
    public void openCamera(String imgName){
        // Stored before the dialog opens and overwritten on each call.
        imageName = imgName;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = (LinearLayout) inflater.inflate(R.layout.attach_image, null);

        MaterialButton cameraBtn = dialogView.findViewById(R.id.choose_camera);
        cameraBtn.setText(ResourceResolver.instance.getTextValue(
           R.string.alias_accountdetails_take_photo_from_camera_button_txt
        ));

        MaterialButton galleryBtn = dialogView.findViewById(R.id.choose_from_gallery);
        galleryBtn.setText(ResourceResolver.instance.getTextValue(
           R.string.alias_accountdetails_choose_photo_from_gallery_button_txt
        ));

        MaterialButton cancelBtn = dialogView.findViewById(R.id.cancel);
        cancelBtn.setText(ResourceResolver.instance.getTextValue(
           R.string.alias_accountdetails_dismiss_attach_image_dialog_button_txt
        ));

        // The dialog is created before the listeners are set so each lambda can dismiss it; the
        // view is attached afterwards.
        final AlertDialog dialog = builder.create();
        cameraBtn.setOnClickListener(v -> {
            UiHelper.getInstanceOrDefault().trackEvent(2118);
            // The context must be a BaseActivity for this cast. The permission check guards only
            // the try block; launch errors are logged, and the dialog closes either way.
            if (PermissionChecker.checkPermission((BaseActivity) context, PermissionType.CAMERA_AND_STORAGE, R.id.btn_attach_image_from_camera))
                try {
                    launchCamera();
                } catch (Exception  err){
                    String errorMessage = "caught exception: " + err;
                    Log.e("AttachImageBridge", errorMessage, err);
                }
            dialog.dismiss();
        });

        galleryBtn.setOnClickListener(v -> {
            UiHelper.getInstanceOrDefault().trackEvent(2119);
            if (PermissionChecker.checkPermission((BaseActivity) context, PermissionType.STORAGE, R.id.btn_attach_image_from_gallery)) {
                //create the intent to choose the image from external storage.
                //all images can be selected.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Request code 2 marks a gallery pick, and the result goes to the fragment.
                fragment.startActivityForResult(Intent.createChooser(
                        intent,
                        ResourceResolver.instance.getTextValue(
                                R.string.alias_global_select_file_txt
                        )
                ),2);
            }
            dialog.dismiss();
        });

        cancelBtn.setOnClickListener(v -> {
            UiHelper.getInstanceOrDefault().trackEvent(2120);
            dialog.dismiss();
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    //start the camera to take the picture.
    public void launchCamera() {
        // Builds a capture intent for a new file shared through the app's file provider, records
        // the file's absolute path and name, then starts the camera with request code 3.
        Pair<Intent, File> couple = UiHelper.createPhotoCaptureIntent(fragment.getActivity(), "com.dortevik.firstunited.fileprovider");
        cameraPath = couple.second.getAbsolutePath();
        fileName = couple.second.getName();
        fragment.startActivityForResult(couple.first,3);
    }
}
