/*
 * Previews a captured check image full-width above two buttons, retake and keep, built in code
 * rather than from a layout. Retake launches the capture intent the caller supplied. Whatever that
 * returns is passed straight back as this screen's result, so the caller sees the new capture as
 * if it had started it.
 */
package com.dortevik.app.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

/**
 * Shows a captured check image (IMAGE_FILE_NAME, in the app's files). Retake starts the capture
 * intent given as com.dortevik.extra.RETAKE_INTENT and hands its result back as this screen's
 * result; keep closes the screen without a result, so the image stays.
 */
public class ViewImageActivity extends BaseActivity {

    /**
     * Request code of the retake launch; onActivityResult uses it to tell that result apart from
     * any other.
     */
    private static final int RETAKE = 1;

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(UiHelper.loadPrivateImage(getIntent().getStringExtra("IMAGE_FILE_NAME")));
        // Height 0 with weight 1 lets the image take all the vertical space the button row leaves.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        MaterialButton retake = new MaterialButton(this);
        retake.setText(ResourceResolver.instance.getTextValue(R.string.alias_camera_retakebutton_txt));
        retake.setOnClickListener(v -> startActivityForResult((Intent) getIntent().getParcelableExtra("com.dortevik.extra.RETAKE_INTENT"), RETAKE));
        MaterialButton keep = new MaterialButton(this);
        keep.setText(ResourceResolver.instance.getTextValue(R.string.alias_camera_acceptbutton_txt));
        keep.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        buttons.addView(retake, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(keep, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RETAKE) {
            // The capture result, code and data alike, becomes this screen's result and the screen
            // closes, so a retake never returns to the old preview.
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
