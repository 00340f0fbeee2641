/*
 * Builds the Intents that open one of three capture screens for a chosen Side, and turns a
 * finished capture back into a stored image path or file name. The factories are static and need
 * only a Context and a Side. saveImage is the one instance method: it passes the returned Intent,
 * the shared DepositImageState and a front flag to a SaveImagesTask.
 */
package e.f.b.r.alvetec;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.dortevik.app.check.CameraPreview;
import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.app.alvetec.activity.AlvetecCameraActivity;
import com.dortevik.firstunited.R;

import app.deposit.cache.DepositImageState;
import app.deposit.task.SaveImagesTask;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

/**
 * builds the intents of the check image capturing screens for the front or back side and reads their results
 */
public class AlvetecCameraLauncher {

    /**
     * Shared singleton state handed to every SaveImagesTask this launcher starts.
     */
    public DepositImageState defaultConfig = DepositImageState.SingletonHolder.instance;

    public static Intent createAlvetecIntent( Context context, Side side ) {
        Intent intent = new Intent( context, AlvetecCameraActivity.class );
        intent.putExtra( "com.alvetec.deposit.overlay.title", ResourceResolver.instance.getTextValue( side.labelResId ) );
        // True for FRONT and false for BACK.
        intent.putExtra( "com.alvetec.deposit.isFront", side == Side.FRONT );
        return intent;
    }

    public static Intent createMiSnapIntent( Context context, Side side ) {
        return UiHelper.createMiSnapIntent( context, side == Side.FRONT ? "CheckFront" : "CheckBack" );
    }

    public static String getMiSnapImage( Intent intent ) {
        // The picture arrives as raw bytes in the extra, and UiHelper writes them out; the String
        // it returns goes straight back to the caller.
        return UiHelper.saveImageToFiles( intent.getByteArrayExtra( "com.miteksystems.misnap.PICTURE" ) );
    }

    public static String getImageFileName( Intent intent ) {
        return intent.getStringExtra( "IMAGE_FILE_NAME" );
    }

    public static Intent createCameraPreviewIntent( Context context, Side side ) {
        Resources resources = context.getResources();
        return new Intent( context, CameraPreview.class )
                .putExtra( "com.dortevik.app.EXTRA_INSTRUCTIONS_NAME",
                           resources.getString( R.string.alias_camera_check_instructions_txt ) );
    }

    public String saveImage( Side side, CreateDepositActivity activity, Intent intent ) {

        boolean isFront = side == Side.FRONT;
        new SaveImagesTask( activity, defaultConfig, isFront ).execute( intent );

        // Always null, because the outcome is left to the started task and not returned here.
        return null;
    }

    /**
     * Each side carries its own label resource plus a request code and a result code, and the
     * codes differ between the two sides.
     */
    public enum Side {

        FRONT( R.string.alias_alvetec_front_picture_label_txt, 1137, 1142 ),
        BACK( R.string.alias_alvetec_back_picture_label_txt, 1138, 1143 );

        public final int labelResId;
        public final int requestCode;
        public final int resultCode;

        Side( int labelResId, int requestCode, int resultCode ) {
            this.labelResId = labelResId;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }
}
